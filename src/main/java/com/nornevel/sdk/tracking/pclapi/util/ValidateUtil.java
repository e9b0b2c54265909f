package com.nornevel.sdk.tracking.pclapi.util;

import java.util.Map;

/**
 * Checks for required tracking values.
 */
public class ValidateUtil {

    private ValidateUtil() {
    }

    /** A string is valid when it is neither null nor blank. */
    public static boolean isValid(String value) {
        return value != null && value.trim().length() > 0;
    }

    /** A map is valid when it is neither null nor empty. */
    public static boolean isValid(Map<?, ?> value) {
        return value != null && !value.isEmpty();
    }
}
