/*
 * Holds app-wide static state shared by other screens, such as billing product details, the loaded
 * plan list and text length limits. When the process starts, it applies the saved night mode and
 * dynamic colours.
 */
package com.dalrora.application;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.android.material.color.DynamicColors;
import com.dalrora.domain.PlanModel;

import java.util.ArrayList;

public class EstimationApplication extends Application {

    public static ArrayList<PlanModel> gArrayListPlans = new ArrayList<>();
    public static ProductDetails gMonthlyInAppSubscriptionDetails;  // monthly subscription details
    public static ProductDetails gYearlyInAppSubscriptionDetails;  // yearly subscription details
    public static boolean isUserHavePlan;
    public static String planListJson = "";
    public static Purchase purchase = null;

    /**
     * These limits feed SetupActivity's counters, for example "12/100" for the name.
     */
    public static int maxLengthBusinessName = 100;  // Max lenght of the business name
    public static int maxLengthBusinessAddress = 200;  // Max lenght of the business address
    public static int maxLengthTermsAndCondition = 500;  // Max lenght of the Terms And Condition
    public static int maxLengthEstimationNote = 200;  // Max lenght of the Estimation Note


    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(EstimationApplication.this);
        String appTheme = defaultSharedPrefs.getString("app_theme_locale", "-1");
        Log.d("App", "Theme:" + appTheme);
        // Only "1", "2" and "-1" reach Integer.parseInt, so it never sees other text; any other
        // value follows the system setting. SetupActivity saves "-1".
        if (appTheme != null && (appTheme.equals("1") || appTheme.equals("2") || appTheme.equals("-1"))) {
            AppCompatDelegate.setDefaultNightMode(Integer.parseInt(appTheme));
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }

        // Applies Material dynamic colours to every activity when the device supports them and
        // otherwise does nothing.
        DynamicColors.applyToActivitiesIfAvailable(this);
    }
}
