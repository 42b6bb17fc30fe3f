/*
 * Builds random strings by picking each character uniformly from the 62 digits and ASCII letters
 * in CHARS, using one shared Random.
 */
package com.talteria.clorisapp.util.common;

import java.util.Random;

public class RandomUtil {

    private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final Random RANDOM = new Random();

    /**
     * 由数字和大小写字母组成的随机串
     */
    public static String randomString(int length) {
        // A negative length makes the StringBuilder constructor throw NegativeArraySizeException,
        // and zero returns an empty string.
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return builder.toString();
    }
}
