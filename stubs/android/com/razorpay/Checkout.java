// Stand-in for Razorpay's Checkout (com.razorpay:checkout). The real one sends requests to
// Razorpay's servers as it opens (settings, analytics) and pays on a remote page, none of which
// can be reached here. This one takes no payment: open reports the payment as not made.
package com.razorpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

public class Checkout {

    public static final int NETWORK_ERROR = 2;

    private String key;

    public static void preload(Context context) {
    }

    public final void setKeyID(String key) {
        this.key = key;
    }

    /**
     * Checks the key and options as the real one does, then reports to the activity, if it is a
     * PaymentResultListener, later on the main thread, that no payment was made.
     */
    public final void open(Activity activity, JSONObject options) {
        if (TextUtils.isEmpty(key)) {
            throw new RuntimeException("Please set your Razorpay API key");
        }
        if (options == null || options.length() == 0) {
            throw new RuntimeException("Checkout options cannot be null or empty");
        }
        if (activity instanceof PaymentResultListener) {
            PaymentResultListener listener = (PaymentResultListener) activity;
            new Handler(Looper.getMainLooper()).post(() -> listener.onPaymentError(NETWORK_ERROR,
                    "Payment not made: no payment service can be reached."));
        }
    }
}
