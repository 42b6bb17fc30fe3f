/*
 * Keeps the seven weekdays as selectable entries whose values are powers of two, Monday 1 through
 * Sunday 64, so any set of days is one bit mask. getCurrentValue adds up the selected bits, and
 * getTimerPeriod turns that mask into a display label. reverseValue rebuilds the selection from
 * such a label, and reverseDate rebuilds it from a mask string; both clear every entry first.
 */
package com.talteria.clorisapp.data.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DateCalculationHelper {

    /**
     * List positions 0..6 match bit positions 0..6, Monday to Sunday, and reverseValue and
     * reverseDate rely on this order.
     */
    private List<Date> mDateList = new ArrayList<>();

    public DateCalculationHelper() {
        this(false);
    }

    public DateCalculationHelper(boolean isSelected) {
        mDateList.add(new Date("星期一", 1, isSelected));
        mDateList.add(new Date("星期二", 2, isSelected));
        mDateList.add(new Date("星期三", 4, isSelected));
        mDateList.add(new Date("星期四", 8, isSelected));
        mDateList.add(new Date("星期五", 16, isSelected));
        mDateList.add(new Date("星期六", 32, isSelected));
        mDateList.add(new Date("星期日", 64, isSelected));
    }

    /**
     * Returns the live list, so toggling an entry changes getCurrentValue().
     */
    public List<Date> getDateList() {
        return mDateList;
    }

    public static class Date {

        private String name;
        private int value;
        private boolean isSelected;

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        private Date(String name, int value) {
            this.name = name;
            this.value = value;
        }

        public Date(String name, int value, boolean isSelected) {
            this.name = name;
            this.value = value;
            this.isSelected = isSelected;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }
    }

    /**
     * The bits never overlap, so the sum equals a bitwise OR; for example, Monday, Wednesday and
     * Saturday give 1+4+32 = 37.
     */
    public int getCurrentValue() {
        int value = 0;
        for (Date date : mDateList) {
            if (date.isSelected()) {
                value += date.getValue();
            }
        }
        return value;
    }

    public String getTimerPeriod() {
        String result;
        // 31 is Monday to Friday (1+2+4+8+16), 96 is Saturday plus Sunday (32+64), and 127 is all
        // seven days; any other mask lists the selected names, each followed by a space.
        switch (getCurrentValue()) {
            case 0:
                // 从来不
                result = "永不";
                break;
            case 31:
                // 工作日
                result = "工作日 ";
                break;
            case 96:
                // 周末
                result = "周末 ";
                break;
            case 127:
                // 每天
                result = "每天 ";
                break;
            default:
                StringBuilder builder = new StringBuilder();
                for (Date date : mDateList) {
                    if (date.isSelected()) {
                        builder.append(String.format("%s ", date.getName()));
                    }
                }
                result = builder.toString();
        }
        return result;
    }

    public boolean isEveryDay() {
        return getCurrentValue() == 127;
    }

    public void reverseValue(String date) {
        allUnSelected();
        // Labels must match exactly, trailing space included. Any other text is split on spaces
        // and each name is selected, and a name not in the list gets position -1, which the bounds
        // check drops.
        switch (date) {
            case "永不 ":
                break;
            case "工作日 ":
                // Positions 0 to 4 are Monday to Friday.
                for (int i = 0; i < 5; i ++) {
                    setDataSelected(i);
                }
                break;
            case "周末 ":
                setDataSelected(5);
                setDataSelected(6);
                break;
            case "每天 ":
                allSelected();
                break;
            default:
                String[] selectDays = date.split(" ");
                for (String d: selectDays) {
                    setDataSelected(d);
                }
        }
    }

    public void reverseDate(String slotDateValue) {
        try {
            // Parsing happens before clearing, so non-numeric input leaves the current selection
            // untouched.
            int value = Integer.parseInt(slotDateValue);

            allUnSelected();
            // Writes the mask in binary, reads those digits as a decimal number and pads the
            // result to seven places, so the last character is bit 0. Example: "5" becomes "101",
            // then "0000101", which selects Monday (i = 0) and Wednesday (i = 2). The mask must be
            // 0 to 127 so the string has exactly seven digits.
            String re = String.format(Locale.CHINA, "%07d", Integer.parseInt(Integer.toBinaryString(value)));
            for (int i = 0; i < 7; i++) {
                if (isChecked(String.valueOf(re.charAt(6 - i)))) {
                    setDataSelected(i);
                }
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
    }

    private boolean isChecked(String s) {
        return TextUtils.equals(s, "1");
    }

    private void setDataSelected(String day) {
        int pos = findDataPosition(day);
        setDataSelected(pos);
    }

    private void allSelected() {
        for (int i = 0; i < mDateList.size(); i ++) {
            setDataSelected(i);
        }
    }

    private void allUnSelected() {
        for (int i = 0; i < mDateList.size(); i ++) {
            setDataSelected(i, false);
        }
    }

    private int findDataPosition(String day) {
        for (int i = 0; i < mDateList.size(); i++) {
            if (TextUtils.equals(day, mDateList.get(i).getName())) {
                return i;
            }
        }
        return -1;
    }

    private void setDataSelected(int pos) {
        setDataSelected(pos, true);
    }

    /**
     * Positions out of range, including -1 from findDataPosition, are ignored.
     */
    private void setDataSelected(int pos, boolean selected) {
        if (pos >= 0 && pos < mDateList.size()) {
            mDateList.get(pos).setSelected(selected);
        }
    }
}
