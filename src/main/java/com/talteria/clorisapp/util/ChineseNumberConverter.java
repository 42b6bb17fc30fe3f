/*
 * Rewrites each run of ASCII digits in a string as Chinese numerals and leaves other characters in
 * place. convert walks the text one character at a time and collects digits in the pendingDigits
 * field. It hands the run to formatSection when a non-digit appears or the text ends, then clears
 * the list. Because the buffer lives on the instance, concurrent calls on one converter would mix
 * their digits.
 */
package com.talteria.clorisapp.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ChineseNumberConverter {

    /*中文数字*/
    private final static String[] cnNumbers = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    /*节权位*/
    private final static String[] rightPosition = {"", "十", "百", "千"};

    List<String> pendingDigits = new ArrayList<>();

    public String convert(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            boolean isDigit = false;
            String cha = text.substring(i, i + 1);
            isDigit = isDigitString(cha);
            if (isDigit) {
                pendingDigits.add(cha);
            } else {
                if (pendingDigits.size() > 0) {
                    String result = formatSection();
                    sb.append(result);
                    pendingDigits.clear();
                }
                sb.append(cha);
            }
            // The final run has no following non-digit to flush it, so it is flushed here.
            if (pendingDigits.size() > 0 && i == text.length() - 1) {
                String result = formatSection();
                sb.append(result);
                pendingDigits.clear();
            }
        }
        return String.valueOf(sb);
    }

    private String formatSection() {
        StringBuilder result = new StringBuilder();
        int num = pendingDigits.size() - 1;
        boolean os = false;
        // Only runs of one to three digits that don't start with 0 are spelled out; 0, 007 or 1234
        // are copied as digits.
        if (pendingDigits.size() <= 3 && !TextUtils.equals(pendingDigits.get(0), "0")) {
            for (int i = 0; i < pendingDigits.size(); i++) {
                int n = Integer.parseInt(pendingDigits.get(i));
                // A leading 1 in a two-digit run drops the 一, giving 十五 for 15, and a middle 0
                // keeps 零 without a unit, giving 二百零五 for 205.
                if (n == 1 && pendingDigits.size() == 2 && i == 0) {
                    result.append(rightPosition[num]);
                } else if (n == 0 && i == 1) {
                    result.append(cnNumbers[n]);
                } else {
                    result.append(cnNumbers[n]);
                    result.append(rightPosition[num]);
                }
                if (n == 0 && i ==  pendingDigits.size() - 1) {
                    os = true;
                }
                num--;
            }
        } else {
            for (String item : pendingDigits) {
                result.append(item);
            }
        }
        // A trailing 0 marks every 零 for removal, so 120 becomes 一百二十 and 100 becomes 一百.
        if (os) {
            return String.valueOf(result).replace("零", "");
        } else {
            return String.valueOf(result);
        }
    }

    private boolean isDigitString(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }
}
