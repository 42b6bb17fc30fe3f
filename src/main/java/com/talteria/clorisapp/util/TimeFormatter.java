package com.talteria.clorisapp.util;

import com.talteria.clorisapp.util.common.TimeUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * dayStart is fixed when the instance is built. The current time is moved 28800000 ms (8 h) ahead,
 * truncated to midnight, then moved 8 h back, giving 00:00 in UTC+8.
 */
public class TimeFormatter {

    // 当天零点（东八区）的时间戳
    private final long dayStart = (TimeUtil.now() + 28800000L) / 86400000L * 86400000L - 28800000L;

    public String formatTime(long time) {
        return formatTimeWith(time, false, "yyyy/MM/dd HH:mm:ss");
    }

    public String formatTimeWith(long time, boolean longTimeFormat, String defaultTimeFormat) {
        if (isToday(time)) {
            long diff = time - dayStart;
            // 43200000 ms is 12 h, so anything before local noon is labelled 上午.
            if ((diff >= 0) && (diff < 43200000L)) {
                return String.format(Locale.getDefault(), "上午 %tT", time);
            } else {
                // Shifting back 12 h gives a 12-hour reading, e.g. 14:30:00 shows as "下午
                // 02:30:00".
                return String.format(Locale.getDefault(), "下午 %tT", time - 43200000L);
            }
        } else if (isYesterday(time)) {
            return String.format(Locale.getDefault(), "昨天 %tT", time);
        } else if (isSameWeekAsYesterday(time)) {
            return TimeUtil.formatTime(time, "EEEE HH:mm:ss");
        } else {
            return TimeUtil.formatTime(time, defaultTimeFormat);
        }
    }

    private boolean isToday(long time) {
        // Any time at or after dayStart counts as today, including future times.
        return time >= dayStart;
    }

    private boolean isYesterday(long time) {
        // This is only reached after isToday fails, so the range is the 24 h before dayStart.
        return time >= (dayStart - 86400000);
    }

    private boolean isSameWeekAsYesterday(long time) {
        Calendar calendar = Calendar.getInstance();
        int currentWeek = calendar.get(Calendar.WEEK_OF_YEAR);
        long currentTime = calendar.getTimeInMillis();

        // The time is moved back one day before its week number is compared with the current one.
        // The moved time must also lie within 7 days of now, so an earlier year does not match.
        calendar.setTime(new Date(time - 24 * 60 * 60 * 1000));
        return calendar.get(Calendar.WEEK_OF_YEAR) == currentWeek
                && currentTime - (time - 24 * 60 * 60 * 1000) < 7 * 24 * 60 * 60 * 1000L;
    }
}
