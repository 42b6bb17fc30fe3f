/*
 * Turns a possibly null string into an empty one and returns any other value unchanged.
 */
package com.talteria.clorisapp.util.common;

public class StringUtil {

    /**
     * null 转为空串
     */
    public static String getString(String value) {
        return value == null ? "" : value;
    }
}
