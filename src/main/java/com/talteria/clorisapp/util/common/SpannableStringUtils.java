/*
 * Builds styled text piece by piece. Builder records where each appended piece starts, and each
 * set call spans from that start to the current end.
 */
package com.talteria.clorisapp.util.common;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;

/**
 * 分段拼接带样式的文字：append 一段后，set 系列方法作用于刚 append 的那一段
 */
public class SpannableStringUtils {

    public static class Builder {

        private final SpannableStringBuilder builder = new SpannableStringBuilder();
        /**
         * Start offset of the most recently appended piece. Because setSpan covers start through
         * builder.length(), each styling call must follow the append it targets.
         */
        private int start;

        public Builder append(CharSequence text) {
            start = builder.length();
            builder.append(text);
            return this;
        }

        public Builder setForegroundColor(int color) {
            return setSpan(new ForegroundColorSpan(color));
        }

        /**
         * 可点击的段落；显示它的 TextView 需要 LinkMovementMethod 才能响应点击
         */
        public Builder setClickSpan(ClickableSpan span) {
            return setSpan(span);
        }

        public CharSequence create() {
            // Returns the live builder itself, so later calls on this Builder still change text
            // already handed out.
            return builder;
        }

        private Builder setSpan(Object span) {
            // Example: append("Hi ") then append("Bob") sets start to 3, so a colour span covers
            // offsets 3 to 6. EXCLUSIVE_EXCLUSIVE keeps later appends from extending the span.
            builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }
    }
}
