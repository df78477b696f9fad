/*
 * Shows a splash screen with a banner ad for half a second, then routes to setup or to the main
 * estimation screen. onCreate reads the subscription flag and the saved setup state once and
 * starts the Mobile Ads SDK. It loads the banner, hides it for subscribers and posts a delayed
 * task that picks the next activity and finishes this one.
 */
package com.dalrora.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.dalrora.R;
import com.dalrora.utils.Preferences;

public class SplashActivity extends AppCompatActivity {


    /**
     * Delay, in milliseconds, before the posted routing task runs.
     */
    private static int SPLASH_TIME_OUT = 500;
    private SharedPreferences defaultSharedPrefs;
    public Preferences prefs = null;
    private boolean mSubscribedToInfiniteEstimations = false;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        prefs = Preferences.getInstance(this);

        mSubscribedToInfiniteEstimations = prefs.getBoolean("is_subscribed");

        defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        String businessNameValue = defaultSharedPrefs.getString("business_name", "");
        boolean isSetupSkipped = defaultSharedPrefs.getBoolean("setup_skipped_key", false);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        mAdView = findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The ad is requested for all users; subscribers only get it hidden with GONE, so it takes
        // no layout space.
        if (mSubscribedToInfiniteEstimations) {
            mAdView.setVisibility(View.GONE);
        } else {
            mAdView.setVisibility(View.VISIBLE);
        }

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent intent = null;
                // Setup opens only when no business name is saved and setup was never skipped; for
                // example, a skipped setup with an empty name still goes to EstimationActivity.
                if (TextUtils.isEmpty(businessNameValue) && !isSetupSkipped) {
                    intent = new Intent(SplashActivity.this, SetupActivity.class);
                } else {
                    intent = new Intent(SplashActivity.this, EstimationActivity.class);
                }
                startActivity(intent);

                // Finishing removes the splash from the back stack, so Back from the next screen
                // does not return here.
                finish();
            }
        }, SPLASH_TIME_OUT);
    }


}
