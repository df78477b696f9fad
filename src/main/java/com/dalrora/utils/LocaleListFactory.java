/*
 * Wraps a Locale array in an Android LocaleList; noOp does nothing.
 */
package com.dalrora.utils;

import android.os.LocaleList;

import java.util.Locale;

public final class LocaleListFactory {

    public static LocaleList create(Locale[] localeList) {
        return new LocaleList(localeList);
    }

    public static void noOp() {
    }
}
