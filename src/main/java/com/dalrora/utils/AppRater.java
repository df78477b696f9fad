/*
 * Keeps three values in the private "app_rater" preferences: a stop flag, the launch count and the
 * first launch time in milliseconds. Each show() call counts one launch, saves both counters, then
 * opens the dialog once both thresholds are met. The dialog's buttons write back: Rate and No
 * thanks set the stop flag, which makes show() return at once, while Later sets both counters to
 * zero so counting starts over.
 */
package com.dalrora.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Asks for a store rating once the app has been opened often enough over a few days. "No thanks"
 * or Rate stops the prompt for good; Later starts the count again.
 */
public class AppRater {

    private static final String PREFS_NAME = "app_rater";
    private static final String KEY_DONT_SHOW_AGAIN = "dont_show_again";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final int LAUNCHES_UNTIL_PROMPT = 5;
    private static final int DAYS_UNTIL_PROMPT = 3;

    private final Activity activity;
    private final SharedPreferences prefs;

    public AppRater(Activity activity) {
        this.activity = activity;
        this.prefs = activity.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
    }

    /**
     * Counts this launch and shows the prompt when both thresholds are reached.
     */
    public void show() {
        if (prefs.getBoolean(KEY_DONT_SHOW_AGAIN, false)) {
            return;
        }
        // Includes this launch: a stored 4 becomes 5 and meets the threshold.
        long launchCount = prefs.getLong(KEY_LAUNCH_COUNT, 0) + 1;
        long firstLaunch = prefs.getLong(KEY_FIRST_LAUNCH, 0);
        // Zero means unset, on a first run or after Later; the current time becomes the new start.
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
        }
        // Saved before the check, so launches count even when no dialog appears.
        prefs.edit().putLong(KEY_LAUNCH_COUNT, launchCount).putLong(KEY_FIRST_LAUNCH, firstLaunch).apply();

        if (launchCount >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
            showRateDialog();
        }
    }

    private void showRateDialog() {
        new MaterialAlertDialogBuilder(activity)
                .setTitle("Rate this app")
                .setMessage("If you enjoy using this app, please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate", (dialog, which) -> {
                    // Stored before the store is opened, so the prompt stays off even if opening
                    // fails.
                    prefs.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).apply();
                    String packageName = activity.getPackageName();
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                    } catch (ActivityNotFoundException e) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                    }
                })
                .setNeutralButton("Later", (dialog, which) ->
                        prefs.edit().putLong(KEY_LAUNCH_COUNT, 0).putLong(KEY_FIRST_LAUNCH, 0).apply())
                .setNegativeButton("No thanks", (dialog, which) ->
                        prefs.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).apply())
                .show();
    }
}
