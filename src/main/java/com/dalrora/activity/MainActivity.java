/*
 * Builds the screen shell shared by its subclasses: onCreate sets the main layout, keeps the
 * content frame for the subclass to fill, and wires the bottom navigation. The tab of the running
 * subclass is highlighted. A tap resolves the item id to an activity class and starts it unless it
 * is the class already showing. The base context is replaced through LanguageHelper before
 * anything else runs, so every resource follows the saved language.
 */
package com.dalrora.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.dalrora.R;
import com.dalrora.utils.LanguageHelper;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * The shared frame of the Estimations, Customers and Products screens: each inflates its own layout into
 * contentFrame. The bottom navigation leads to those three screens, Settings and My Subscription.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Null until super.onCreate has run, so subclasses must inflate into it only after that call.
     */
    protected FrameLayout contentFrame;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so the layout inflated there already resolves strings in the
        // chosen language.
        super.attachBaseContext(LanguageHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        contentFrame = findViewById(R.id.content_frame);

        BottomNavigationView navigation = findViewById(R.id.bottom_navigation);
        // Matched on the runtime subclass; Settings and My Subscription are not checked, so any
        // other class keeps the navigation's default selection.
        if (this instanceof EstimationActivity) {
            navigation.setSelectedItemId(R.id.nav_estimations);
        } else if (this instanceof CustomerMasterActivity) {
            navigation.setSelectedItemId(R.id.nav_customers);
        } else if (this instanceof ProductMasterActivity) {
            navigation.setSelectedItemId(R.id.nav_products);
        }
        navigation.setOnItemSelectedListener(item -> {
            Class<?> screen;
            int id = item.getItemId();
            if (id == R.id.nav_estimations) {
                screen = EstimationActivity.class;
            } else if (id == R.id.nav_customers) {
                screen = CustomerMasterActivity.class;
            } else if (id == R.id.nav_products) {
                screen = ProductMasterActivity.class;
            } else if (id == R.id.nav_settings) {
                screen = SettingActivity.class;
            } else {
                screen = MySubscriptionActivity.class;
            }
            // Tapping the tab of the current screen starts nothing, so no second copy is stacked.
            if (screen != getClass()) {
                startActivity(new Intent(this, screen));
            }
            // False leaves the tapped item unselected here; the new screen highlights its own tab
            // in its onCreate.
            return false;
        });
    }
}
