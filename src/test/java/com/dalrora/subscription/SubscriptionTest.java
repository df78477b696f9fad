/*
 * Tests the gate on new estimations once the free count is used up: the subscription prompt with
 * its plans, a failed and a successful payment, Help with its promo code and mail links, My
 * Subscription when unpaid, and purchases handed straight to the screen's billing callback. setUp
 * stores the used count in Preferences; start() builds the estimations screen and idles; fab()
 * presses add and returns the prompt's view or null. Each test tells whether a subscription counts
 * by whether the add button opens the prompt or the new-estimation dialog, which opensNew()
 * checks.
 */
package com.dalrora.subscription;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.dalrora.R;
import com.dalrora.TestPreferences;
import com.dalrora.activity.EstimationActivity;
import com.dalrora.activity.MySubscriptionActivity;
import com.dalrora.activity.SplashActivity;
import com.dalrora.utils.Preferences;
import com.dalrora.utils.Preferences.PrefKey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;

import estimationserver.EstimationServer;

/** The subscription prompt, its Help, My Subscription, and a purchase made by the test. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
    /**
     * Preferences instance that setUp writes the used count into and the tests read the
     * subscription date and flag from.
     */
    private Preferences prefs;

    @Before
    public void setUp() throws Exception {
        TestPreferences.reset();
        prefs = Preferences.getInstance(RuntimeEnvironment.getApplication());
        // the free estimations are used up
        prefs.putInt(PrefKey.ESTIMATION_COUNT, 3);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ActivityController<EstimationActivity> start() {
        // setup() brings the activity to resumed; the idle runs the work it posted.
        ActivityController<EstimationActivity> c = Robolectric.buildActivity(EstimationActivity.class).setup();
        idle();
        return c;
    }

    /** Presses the add button; returns the subscription prompt's view, or null if none opened. */
    static View fab(EstimationActivity a) {
        a.findViewById(R.id.add_estimation_fab).performClick();
        idle();
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager()
                .findFragmentByTag("SubscriptionPromptFullScreenDialogFragment");
        // The fragment can stay in the manager after its dialog closes, so only a showing dialog
        // counts as an open prompt.
        return f != null && f.getDialog() != null && f.getDialog().isShowing() ? f.requireView() : null;
    }

    /** The add button opens the new-estimation dialog, not the prompt. */
    static void opensNew(EstimationActivity a) {
        assertNull(fab(a));
        // The latest dialog must hold the estimation number field, that is, the new-estimation
        // form.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.estimation_no));
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Lets the first plan be preselected, then clicks plan i; returns the plan list. */
    static RecyclerView choose(View prompt, int i) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        RecyclerView rv = prompt.findViewById(R.id.rvPlanList);
        rv.findViewHolderForAdapterPosition(i).itemView.performClick();
        return rv;
    }

    @Test
    public void promptListsPlansAndPayReportsFailure() {
        EstimationActivity a = start().get();
        View prompt = fab(a);
        assertEquals("Subscribe", text(prompt, R.id.lblTitle));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        // With the first plan preselected, the button names its price and term.
        assertEquals("Pay ₹100 per 1 month", text(prompt, R.id.btnGetPlan));
        RecyclerView rv = choose(prompt, 2);
        // Three plans; choosing index 2 switches the button to the yearly price.
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals("Pay ₹1100 per 1 year", text(prompt, R.id.btnGetPlan));
        idle();
        for (int i = 0; i < 3; i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(new String[]{"₹100", "₹550", "₹1100"}[i], text(row, R.id.lblPlanAmount));
            // Only the chosen row, index 2, carries a background.
            assertEquals(i == 2, row.getBackground() != null);
        }
        prompt.findViewById(R.id.btnGetPlan).performClick();
        idle();
        // Paying fails here, reported by a toast, and no subscription date is stored.
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.keyContains(PrefKey.ESTIMATION_SUBSCRIPTION_DATE));
        // A new screen still opens the prompt.
        assertNotNull(fab(start().get()));
    }

    /** A payment reported made (by the test) runs the chosen plan's time from today. */
    @Test
    public void paymentSuccessSetsExpiryOfChosenPlan() {
        // Row i gives the calendar field and the amount that plan i adds: one month, six months,
        // one year.
        int[][] adds = {{Calendar.MONTH, 1}, {Calendar.MONTH, 6}, {Calendar.YEAR, 1}};
        for (int i = 0; i < 3; i++) {
            // Each round writes this before starting, so the previous round's expiry does not
            // carry over and the prompt opens again.
            prefs.putString(PrefKey.ESTIMATION_SUBSCRIPTION_DATE, "");
            EstimationActivity a = start().get();
            View prompt = fab(a);
            choose(prompt, i);
            // The test calls the success callback itself with a payment id.
            a.onPaymentSuccess("pay_" + i);
            idle();
            assertEquals("Payment Successful", ShadowToast.getTextOfLatestToast());
            Calendar c = Calendar.getInstance();
            c.add(adds[i][0], adds[i][1]);
            // Expected expiry is today plus the plan's span, formatted yyyy-MM-dd as the app
            // stores it.
            assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()),
                    prefs.getString(PrefKey.ESTIMATION_SUBSCRIPTION_DATE));
            // Success closes the prompt, and both this screen and a fresh one now open the
            // new-estimation form.
            assertFalse(prompt.isAttachedToWindow());
            opensNew(a);
            opensNew(start().get());
        }
    }

    @Test
    public void helpSendsPromoCodeAndSupportMails() throws Exception {
        EstimationServer server = EstimationServer.start(0);
        System.setProperty("estimation.server.url", server.baseUrl());
        try {
            EstimationActivity a = start().get();
            fab(a).findViewById(R.id.btnHelp).performClick();
            idle();
            View help = ((DialogFragment) a.getSupportFragmentManager()
                    .findFragmentByTag("HelpPromptFullScreenDialogFragment")).requireView();
            EditText code = help.findViewById(R.id.etPromoCode);
            Button apply = help.findViewById(R.id.btnApplyPromotions);
            apply.performClick();
            // Applying an empty code only sets a field error.
            assertEquals("Please enter promo code.", code.getError().toString());
            code.setText("FREE2025");
            ShadowToast.reset();
            apply.performClick();
            // The loader shows while the request runs.
            assertEquals(View.VISIBLE, help.findViewById(R.id.layoutLoader).getVisibility());
            ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
            // Pump the looper for up to 100 rounds of 200 ms until the server's answer produces a
            // toast.
            for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
                looper.poll(200);
                looper.idle();
            }
            // The server rejects this code and its reason is appended to the app's message; the
            // loader hides and no date is stored.
            assertEquals("Error while applying promo code. Reason:Promo code is not valid.",
                    ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, help.findViewById(R.id.layoutLoader).getVisibility());
            assertFalse(prefs.keyContains(PrefKey.ESTIMATION_SUBSCRIPTION_DATE));
            int[] links = {R.id.btnGetPromoCode, R.id.btnPaymentDifficulty};
            String[] subjects = {"Promo Code Request", "Payment difficulty"};
            for (int i = 0; i < 2; i++) {
                // Each link starts a send intent to the support address, with the subject prefixed
                // by the app's name.
                help.findViewById(links[i]).performClick();
                Intent mail = shadowOf(a).getNextStartedActivity();
                assertEquals(Intent.ACTION_SEND, mail.getAction());
                assertEquals("support@company.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
                assertEquals("Business Estimation App: " + subjects[i], mail.getStringExtra(Intent.EXTRA_SUBJECT));
            }
        } finally {
            server.stop();
            System.clearProperty("estimation.server.url");
        }
    }

    @Test
    public void mySubscriptionShowsNoCurrentPlanWhenUnpaid() {
        EstimationActivity a = start().get();
        a.findViewById(R.id.nav_subscription).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        // The activity is built from the very intent the nav click started.
        MySubscriptionActivity m = Robolectric.buildActivity(MySubscriptionActivity.class, open).setup().get();
        idle();
        assertEquals(View.GONE, m.findViewById(R.id.layoutCurrentPlan).getVisibility());
        assertEquals(View.VISIBLE, m.findViewById(R.id.layoutPlanList).getVisibility());
        assertEquals(View.GONE, m.findViewById(R.id.layoutLoader).getVisibility());
        // the store lists no products, so no plan rows
        assertEquals(0, ((RecyclerView) m.findViewById(R.id.rvPlanList)).getAdapter().getItemCount());
        assertEquals("My Subscription", m.getSupportActionBar().getTitle().toString());
    }

    static Purchase purchase(String product, int state) throws Exception {
        // The Purchase is built from the JSON the store would return plus a signature;
        // purchaseState is a number in that JSON.
        return new Purchase("{\"productId\":\"" + product + "\",\"purchaseState\":" + state
                + ",\"purchaseToken\":\"tok\",\"autoRenewing\":true}", "sig");
    }

    static String alert() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Billing is made paid by this test alone, handing the screen a purchase as the store would. */
    @Test
    public void purchaseIsAccepted() throws Exception {
        ActivityController<EstimationActivity> c = start();
        EstimationActivity a = c.get();
        BillingResult ok = BillingResult.newBuilder().setResponseCode(0).build();
        // a pending purchase or another product does not lift the limit; a cancelled flow says so
        a.onPurchasesUpdated(ok, Collections.singletonList(purchase("estimation_monthly", 4)));
        a.onPurchasesUpdated(ok, Collections.singletonList(purchase("other", 0)));
        // The prompt still opens here, so the two purchases above changed nothing; Back closes it.
        fab(a).findViewById(R.id.btnBack).performClick();
        // Response code 1 with a null purchase list is the cancelled flow.
        a.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(1).build(), null);
        assertEquals("Error: You have canceled the purchase ", alert());

        // A purchased yearly plan with an OK result shows the thank-you alert and sets
        // is_subscribed.
        a.onPurchasesUpdated(ok, Collections.singletonList(purchase("estimation_yearly", 0)));
        idle();
        assertEquals("Thank you for subscribing to infinite estimations!", alert());
        assertTrue(prefs.getBoolean("is_subscribed"));
        opensNew(a);
        // also after the screen is left and shown again
        c.pause().resume();
        idle();
        opensNew(a);
        // the splash hides its banner for a subscriber
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.GONE, s.findViewById(R.id.adView).getVisibility());
    }
}
