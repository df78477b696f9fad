package com.dalrora.zzhelper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.dalrora.R;
import com.dalrora.activity.EstimationActivity;
import com.dalrora.activity.MySubscriptionActivity;
import com.dalrora.activity.SplashActivity;
import com.dalrora.fragment.SubscriptionPromptFullScreenDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import estimationserver.EstimationServer;

@RunWith(RobolectricTestRunner.class)
public class HelperCheckTest {

    @Test
    public void splashBanner() {
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View ad = a.findViewById(R.id.adView);
        System.out.println("HC splash ad " + ad.getClass() + " vis=" + ad.getVisibility() + " h=" + ad.getMeasuredHeight());
        assertEquals(View.VISIBLE, ad.getVisibility());
    }

    @Test
    public void estimationsUnpaidThenPaid() throws Exception {
        EstimationActivity a = Robolectric.buildActivity(EstimationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.billingClient.isReady());
        assertFalse(a.mSubscribedToInfiniteEstimations);
        Purchase p = new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"estimation_monthly\",\"purchaseState\":0,"
                + "\"purchaseTime\":1700000000000,\"purchaseToken\":\"tok\",\"autoRenewing\":true,\"acknowledged\":false}", "sig");
        a.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(p));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.mSubscribedToInfiniteEstimations);
        System.out.println("HC toast " + ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mySubscriptionNoPlan() {
        MySubscriptionActivity a = Robolectric.buildActivity(MySubscriptionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, a.findViewById(R.id.layoutCurrentPlan).getVisibility());
    }

    @Test
    public void payReportsFailureAndPromoRefused() throws Exception {
        EstimationActivity a = Robolectric.buildActivity(EstimationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SubscriptionPromptFullScreenDialogFragment.newInstance().show(a.getSupportFragmentManager(), "SubscriptionPromptFullScreenDialogFragment");
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("SubscriptionPromptFullScreenDialogFragment");
        f.getDialog().findViewById(R.id.btnGetPlan).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());

        EstimationServer server = EstimationServer.start(0);
        System.setProperty("estimation.server.url", server.baseUrl());
        try {
            f.getDialog().findViewById(R.id.btnHelp).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment help = f.getFragmentManager().findFragmentByTag("HelpPromptFullScreenDialogFragment");
            View root = ((DialogFragment) help).getDialog().getWindow().getDecorView();
            root.findViewById(R.id.btnApplyPromotions).performClick();
            assertEquals("Please enter promo code.", ((EditText) root.findViewById(R.id.etPromoCode)).getError().toString());
            ((EditText) root.findViewById(R.id.etPromoCode)).setText("FREE");
            root.findViewById(R.id.btnApplyPromotions).performClick();
            long end = System.currentTimeMillis() + 10000;
            String toast = null;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                toast = ShadowToast.getTextOfLatestToast();
                if (toast != null && toast.contains("promo")) break;
                Thread.sleep(50);
            }
            System.out.println("HC promo toast " + toast);
            assertEquals("Error while applying promo code. Reason:Promo code is not valid.", toast);
        } finally {
            server.stop();
            System.clearProperty("estimation.server.url");
        }
    }
}
