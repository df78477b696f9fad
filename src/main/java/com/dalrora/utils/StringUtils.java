package com.dalrora.utils;

public final class StringUtils {

    /**
     * True for a plain non-negative decimal such as "12", "12.5" or ".5". An empty string counts as
     * numeric, because a blank tax rate is set to 0 after this check.
     */
    public static boolean isNumeric(String str) {
        return str.matches("(\\d+\\.?\\d*|\\.\\d+)?");
    }
}
