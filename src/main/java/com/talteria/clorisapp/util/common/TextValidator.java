/*
 * Checks phone numbers with a regex: exactly eleven digits, the first being 1. A null value,
 * spaces or a plus prefix all fail.
 */
package com.talteria.clorisapp.util.common;

import java.util.regex.Pattern;

public class TextValidator {

    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    /**
     * 11 位、以 1 开头的手机号
     */
    public static boolean isPhoneNumber(String text) {
        return text != null && PHONE.matcher(text).matches();
    }
}
