/*
 * Robolectric tests of the app's first screens: the splash screen's timed hand-off, the setup form
 * with its counters, validation and currency picker, and the bottom navigation of the estimations
 * screen. Each test builds an activity, drives its views directly, runs the main looper where work
 * is posted, and reads the next started activity through next(), which consumes that intent.
 * Preferences are reset before every test and read back through prefs(). That is the same default
 * store the activities read, as the splash test shows when a stored business name changes where it
 * goes.
 */
package com.dalrora.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;

import com.dalrora.R;
import com.dalrora.TestPreferences;
import com.dalrora.activity.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Currency;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * JUnit runs this before each test; the splash test's first case expects no business_name to
     * be stored at its start.
     */
    @Before
    public void freshPreferences() throws Exception {
        TestPreferences.reset();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Pops the oldest intent the activity started, so a second call sees the next one; with
     * nothing started it throws on the null intent.
     */
    static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Runs posted work so the picker fragment is attached under its tag, then scans the list from
     * position 0 until an item's currency code is EUR; if EUR were absent the scan would run past
     * the end and fail. The click passes the position as both position and id, and the second idle
     * lets the selection reach the screen.
     */
    static void pickEuro(androidx.fragment.app.FragmentActivity a) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("CURRENCY_PICKER");
        ListView list = picker.requireView().findViewById(R.id.currency_list_view);
        int eur = 0;
        while (!"EUR".equals(((Currency) list.getItemAtPosition(eur)).getCurrencyCode())) eur++;
        list.performItemClick(null, eur, eur);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Expects the banner shown, nothing started at 400 ms and the splash finishing by 500 ms, so
     * the hand-off falls between the two; returns the class name it opened.
     */
    private String splashOpens() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.adView).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        return next(splash);
    }

    @Test
    public void splashOpensSetupOnFirstRunElseEstimations() {
        // Preferences are fresh here, so with no business name the splash goes to setup; once a
        // name is stored it goes straight to the estimations.
        assertEquals(SetupActivity.class.getName(), splashOpens());
        prefs().edit().putString("business_name", "Acme").commit();
        assertEquals(EstimationActivity.class.getName(), splashOpens());
    }

    @Test
    public void setupFinishStoresDetailsAndPickedCurrency() {
        Activity a = Robolectric.buildActivity(SetupActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.business_name)).setText("Acme Works");
        ((EditText) a.findViewById(R.id.business_address)).setText("1 Main St");
        // Counters show typed length over the limit: "Acme Works" is 10 characters of 100, "1 Main
        // St" is 9 of 200.
        assertEquals("10/100", ((TextView) a.findViewById(R.id.tvBusinessNameCounter)).getText().toString());
        assertEquals("9/200", ((TextView) a.findViewById(R.id.tvBusinessAddressCounter)).getText().toString());
        // Finishing without a mobile number sets an error on that field and starts nothing.
        a.findViewById(R.id.finish_btn).performClick();
        assertEquals("Please add your mobile number", ((EditText) a.findViewById(R.id.mobile_number)).getError().toString());
        assertNull(shadowOf(a).getNextStartedActivity());
        ((EditText) a.findViewById(R.id.mobile_number)).setText("9876543210");

        a.findViewById(R.id.currency_value).performClick();
        pickEuro((SetupActivity) a);
        // The label keeps a trailing space after the symbol.
        assertEquals("EUR (€) ", ((TextView) a.findViewById(R.id.currency_value)).getText().toString());

        a.findViewById(R.id.finish_btn).performClick();
        assertEquals(EstimationActivity.class.getName(), next(a));
        SharedPreferences p = prefs();
        assertEquals("Acme Works", p.getString("business_name", null));
        assertEquals("9876543210", p.getString("business_mobile", null));
        assertEquals("1 Main St", p.getString("business_address", null));
        assertEquals("EUR", p.getString("currency_code", null));
        assertEquals("€", p.getString("currency_symbol", null));

        // Everything is cleared, then a second setup checks that skipping still stores the skip
        // flag and the picked currency symbol while the other fields are left unfilled.
        p.edit().clear().commit();
        Activity b = Robolectric.buildActivity(SetupActivity.class).setup().get();
        ((EditText) b.findViewById(R.id.mobile_number)).setText("1");
        b.findViewById(R.id.currency_value).performClick();
        pickEuro((SetupActivity) b);
        b.findViewById(R.id.skip_btn).performClick();
        assertTrue(p.getBoolean("setup_skipped_key", false));
        assertEquals("€", p.getString("currency_symbol", null));
        assertEquals(EstimationActivity.class.getName(), next(b));
    }

    @Test
    public void bottomNavigationOpensEachScreen() {
        Activity a = Robolectric.buildActivity(EstimationActivity.class).setup().get();
        // ids and screens pair by index; since next() consumes each intent, every round checks
        // only its own click.
        int[] ids = {R.id.nav_customers, R.id.nav_products, R.id.nav_settings, R.id.nav_subscription};
        Class<?>[] screens = {CustomerMasterActivity.class, ProductMasterActivity.class, SettingActivity.class, MySubscriptionActivity.class};
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), next(a));
        }
    }
}
