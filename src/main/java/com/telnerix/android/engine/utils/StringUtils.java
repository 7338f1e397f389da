package com.telnerix.android.engine.utils;

/**
 * String helpers of the engine.
 */
public class StringUtils {

    /**
     * @return the string, or "" for null
     */
    public static String validString(String s) {
        return (s != null) ? s : "";
    }
}
