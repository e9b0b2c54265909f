/*
 * Null-or-empty test; a string of only spaces counts as not empty.
 */
package com.nornevel.sdk.util;

/**
 * String helpers.
 */
public class StringUtil {

    private StringUtil() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
