/*
 * Reads the saved language code from the default shared preferences, falling back to the settings'
 * default value. It makes that locale the process default and returns a context built from a copy
 * of the current configuration with that locale set, so resources loaded through it resolve in
 * that language.
 */
package com.dalrora.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import androidx.preference.PreferenceManager;

import com.dalrora.activity.SettingActivity;

import java.util.Locale;

/**
 * Applies the language chosen in the settings. Activities pass their base context through
 * onAttach in attachBaseContext.
 */
public final class LanguageHelper {

    public static Context onAttach(Context context) {
        String language = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(SettingActivity.APP_LANGUAGE_LOCALE_KEY, SettingActivity.APP_LANGUAGE_LOCALE_DEF_VALUE);
        Locale locale = new Locale(language);
        // Changes the process default, so String.format and date formatting anywhere follow it
        // too.
        Locale.setDefault(locale);

        // A copy, so the passed-in context's configuration is left unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        // From API 24 the locale is set as a one-element locale list; older versions take the
        // single locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocales(LocaleListFactory.create(new Locale[]{locale}));
        } else {
            configuration.setLocale(locale);
        }
        return context.createConfigurationContext(configuration);
    }
}
