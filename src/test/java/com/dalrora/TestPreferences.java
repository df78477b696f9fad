package com.dalrora;

import com.dalrora.utils.Preferences;

import java.lang.reflect.Field;

/** Preferences keeps the first context it is given: each test gives it its own application. */
public final class TestPreferences {

    public static void reset() throws ReflectiveOperationException {
        Field f = Preferences.class.getDeclaredField("preferences");
        f.setAccessible(true);
        f.set(null, null);
    }
}
