package com.dalrora.utils;

public final class StringUtils {

    /**
     * True for a plain non-negative decimal such as "12", "12.5" or ".5", also with the exponent
     * that a double prints for a large or small amount, such as "1.0E7". An empty string counts as
     * numeric, because a blank tax rate is set to 0 after this check.
     */
    public static boolean isNumeric(String str) {
        return str.matches("((\\d+\\.?\\d*|\\.\\d+)(E-?\\d+)?)?");
    }
}
