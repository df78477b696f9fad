/*
 * Keeps app settings in one private SharedPreferences file through a lazily built singleton.
 * PrefKey values map to stored key strings in switch statements, and each getter supplies its own
 * default when a value is absent. Keys that a method does not map fall back to a fixed value on
 * reads and are skipped on writes. Boolean settings bypass PrefKey and take raw key strings such
 * as IS_SUBSCRIBED.
 */
package com.dalrora.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

    /**
     * Raw key meant for putBoolean and getBoolean.
     */
    public static final String IS_SUBSCRIBED = "is_subscribed";
    public static final String KEY_ESTIMATION_SUBSCRIPTION_DATE = "key_estimation_subscription_date";
    private static final String PREFERENCES_KEY = "com.estimation";

    private static final String KEY_ACTIVE_ESTIMATION_ID = "activeEstimationId";

    private static final String KEY_ACTIVE_ESTIMATION_NAME = "activeEstimationName";
    private static final String KEY_ACTIVE_ESTIMATION_FOR = "activeEstimationFor";
    private static final String KEY_ACTIVE_ESTIMATION_DATE = "activeEstimationDate";


    private static final String KEY_ESTIMATION_COUNT = "key_estimation_count";
    private static Preferences preferences;
    private Context mContext;

    private SharedPreferences prefs = null;

    private Preferences(Context context) {
        mContext = context;
        prefs = mContext.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
    }

    /**
     * Double-checked locking builds the instance once; the context from that first call is kept,
     * and contexts from later calls are ignored.
     */
    public static Preferences getInstance(Context context) {
        if (preferences == null) {
            synchronized (Preferences.class) {
                if (preferences == null) {
                    preferences = new Preferences(context);
                }
            }
        }
        return preferences;
    }

    /**
     * An absent active estimation id reads as -1 and an absent count as 0; any other key also
     * returns -1.
     */
    public int getInt(PrefKey prefKey) {
        switch (prefKey) {
            case ACTIVE_ESTIMATION_ID:
                return prefs.getInt(KEY_ACTIVE_ESTIMATION_ID, -1);
            case ESTIMATION_COUNT:
                return prefs.getInt(KEY_ESTIMATION_COUNT, 0);
            default:
        }
        return -1;
    }

    public void putInt(PrefKey prefKey, int value) {
        // apply() writes asynchronously; a key with no case here still reaches apply, which
        // commits an empty edit.
        SharedPreferences.Editor editor = prefs.edit();
        switch (prefKey) {
            case ACTIVE_ESTIMATION_ID:
                editor.putInt(KEY_ACTIVE_ESTIMATION_ID, value);
                break;
            case ESTIMATION_COUNT:
                editor.putInt(KEY_ESTIMATION_COUNT, value);
            default:
        }
        editor.apply();
    }

    /**
     * An absent value and an unmapped key both read as an empty string, so callers cannot tell
     * them apart here.
     */
    public String getString(PrefKey prefKey) {
        switch (prefKey) {
            case ACTIVE_ESTIMATION_NAME:
                return prefs.getString(KEY_ACTIVE_ESTIMATION_NAME, "");
            case ACTIVE_ESTIMATION_FOR:
                return prefs.getString(KEY_ACTIVE_ESTIMATION_FOR, "");
            case ACTIVE_ESTIMATION_DATE:
                return prefs.getString(KEY_ACTIVE_ESTIMATION_DATE, "");
            case ESTIMATION_SUBSCRIPTION_DATE:
                return prefs.getString(KEY_ESTIMATION_SUBSCRIPTION_DATE, "");
        }
        return "";
    }

    public void putString(PrefKey prefKey, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        switch (prefKey) {
            case ACTIVE_ESTIMATION_NAME:
                editor.putString(KEY_ACTIVE_ESTIMATION_NAME, value);
                break;
            case ACTIVE_ESTIMATION_FOR:
                editor.putString(KEY_ACTIVE_ESTIMATION_FOR, value);
                break;
            case ACTIVE_ESTIMATION_DATE:
                editor.putString(KEY_ACTIVE_ESTIMATION_DATE, value);
                break;
            case ESTIMATION_SUBSCRIPTION_DATE:
                editor.putString(KEY_ESTIMATION_SUBSCRIPTION_DATE, value);
                break;
            default:
        }
        editor.apply();
    }

    /**
     * Takes raw key strings, unlike the PrefKey methods; an absent key reads as false.
     */
    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    /**
     * Only the active id and the subscription date are checked; every other key reports false even
     * when stored.
     */
    public boolean keyContains(PrefKey prefKey) {
        switch (prefKey) {
            case ACTIVE_ESTIMATION_ID:
                return prefs.contains(KEY_ACTIVE_ESTIMATION_ID);
            case ESTIMATION_SUBSCRIPTION_DATE:
                return prefs.contains(KEY_ESTIMATION_SUBSCRIPTION_DATE);
        }
        return false;
    }

    public enum PrefKey {
        ACTIVE_ESTIMATION_ID,
        ACTIVE_ESTIMATION_NAME,
        ACTIVE_ESTIMATION_FOR,
        ACTIVE_ESTIMATION_DATE,
        ESTIMATION_COUNT,
        ESTIMATION_SUBSCRIPTION_DATE
    }
}
