/*
 * Shows the user's current subscription and a list of plans to buy, and uses Google Play Billing
 * to query, buy and acknowledge a monthly and a yearly subscription. On create the activity builds
 * a BillingClient and starts connecting, then at once draws the current plan and plan list from
 * state held in EstimationApplication. Once setup succeeds, the billing callbacks load product
 * details into the local and shared plan lists and the shared ProductDetails fields, then query
 * existing subscriptions to set the subscription flags. Tapping a plan starts the purchase flow
 * with those shared ProductDetails, and the result returns through onPurchasesUpdated, which
 * records and acknowledges the subscription.
 */
package com.dalrora.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.gson.Gson;
import com.dalrora.R;
import com.dalrora.application.EstimationApplication;
import com.dalrora.behaviour.CurrentPlanListAdapter;
import com.dalrora.domain.CurrentPlanModel;
import com.dalrora.domain.MyCurrentPlan;
import com.dalrora.domain.PlanModel;
import com.dalrora.utils.Preferences;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Acts as its BillingClient's purchase listener and as the plan adapter's click listener, so
 * purchase results and plan taps both arrive in this instance.
 */
public class MySubscriptionActivity extends AppCompatActivity implements
        PurchasesUpdatedListener,
        CurrentPlanListAdapter.ItemListener {


    static final String TAG = "MySubscriptionActivity";

    public SharedPreferences defaultSharedPrefs;
    private CurrentPlanListAdapter adapter;

    private RecyclerView rvPlanList;
    private RelativeLayout layoutLoader;
    private LinearLayout layoutCurrentPlan, layoutPlanList;
    private TextView lblExpiryDate, lblPlanDuration, lblPlanDurationUnit, lblPlanAmount;

    public ProductDetails mYearlyInAppSubscriptionDetails;
    public ProductDetails mMonthlyInAppSubscriptionDetails;

    /* SKUs for the products */
    static final String SKU_INFINITE_ESTIMATION_MONTHLY = "estimation_monthly";
    /**
     * Product id of the subscription found or bought, or empty when none matched; written by
     * queryPurchases and onPurchasesUpdated.
     */
    String mInfiniteEstimationSku = "";
    static final String SKU_INFINITE_ESTIMATION_YEARLY = "estimation_yearly";

    /* Does the user have an active subscription to the infinite estimations plan? */
    public boolean mAutoRenewEnabled = false;
    /**
     * Set true by queryPurchases or onPurchasesUpdated; no branch in this class sets it back to
     * false.
     */
    public boolean mSubscribedToInfiniteEstimations = false;

    /* Estimation count */
    static final int ESTIMATION_MAX = 4;
    /**
     * Set to ESTIMATION_MAX, which is 4, when a subscription purchase is received.
     */
    int mEstimation;

    CurrentPlanModel planMonthModel = new CurrentPlanModel();
    CurrentPlanModel planYearModel = new CurrentPlanModel();

    private BillingClient billingClient;

    /**
     * Filled alongside EstimationApplication.gArrayListPlans in the product query, but read here
     * only for its size in a log; the adapter shows the shared list instead.
     */
    private ArrayList<PlanModel> arrayListPlans = new ArrayList<>();
    public Preferences prefs = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_subscription);

        prefs = Preferences.getInstance(MySubscriptionActivity.this);

        defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        setToolbar();

        initialize();
    }

    private void setToolbar() {
        getSupportActionBar().setTitle(getResources().getString(R.string.label_subscriptions));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initialize() {
        layoutLoader = findViewById(R.id.layoutLoader);
        rvPlanList = findViewById(R.id.rvPlanList);
        layoutCurrentPlan = findViewById(R.id.layoutCurrentPlan);
        layoutPlanList = findViewById(R.id.layoutPlanList);
        lblPlanDuration = findViewById(R.id.lblPlanDuration);
        lblPlanDurationUnit = findViewById(R.id.lblPlanDurationUnit);
        lblPlanAmount = findViewById(R.id.lblPlanAmount);
        lblExpiryDate = findViewById(R.id.lblExpiryDate);

        // The loader shown here is hidden again at the start of displayUIBasedPlan, which runs in
        // this same call before any billing callback arrives.
        layoutLoader.setVisibility(View.VISIBLE);

        initializeBilling();

        // initializeBilling returns before the connection is up, so this draws from whatever
        // EstimationApplication already holds; the product list it shows is cleared and refilled
        // later by querySubscriptionItems.
        displayUIBasedPlan();
    }


    public void initializeBilling() {
        // The client is bound to this activity as listener, so every purchase made through
        // launchBillingFlow reports back to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this).build();
        startBillingConnection();
    }

    private void startBillingConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only a successful setup moves on to the product query; any other code is logged
                // and nothing further runs until a later connection succeeds.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i(TAG, "Billing client successfully set up!");
                    querySubscriptionItems();
                } else {
                    Log.e(TAG, billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Starts the same connection again with a new listener, so a later successful
                // setup reruns the product and purchase queries.
                startBillingConnection();
            }
        });
    }

    /**
     * Asks Play for both subscription products, turns each returned one into a PlanModel for the
     * plan list, stores its ProductDetails for the purchase flow, then chains into queryPurchases.
     */
    private void querySubscriptionItems() {

        List<QueryProductDetailsParams.Product> subscriptionItems = new ArrayList<>();
        subscriptionItems.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(SKU_INFINITE_ESTIMATION_MONTHLY)
                .setProductType(BillingClient.ProductType.SUBS)
                .build());

        subscriptionItems.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(SKU_INFINITE_ESTIMATION_YEARLY)
                .setProductType(BillingClient.ProductType.SUBS)
                .build());

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(subscriptionItems)
                        .build();

        // The shared list is emptied before the asynchronous query, while the local arrayListPlans
        // is not, so each reconnect appends fresh entries to the local list.
        EstimationApplication.gArrayListPlans.clear();

        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                (billingResult, list) -> {
                    // Ids other than the two known ones are skipped; each match writes the same
                    // ProductDetails to the activity field and the matching EstimationApplication
                    // field.
                    for (ProductDetails pd : list) {

                        if (pd.getProductId().equals(SKU_INFINITE_ESTIMATION_MONTHLY)) {
                            mMonthlyInAppSubscriptionDetails = pd;

                            PlanModel planModel = new PlanModel();
                            planModel.setPlanName(pd.getName());
                            // The monthly price shown is the formatted price of the first pricing
                            // phase of the first offer.
                            planModel.setPlanPrice(pd.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
                            planModel.setPlanDuration("month");
                            EstimationApplication.gArrayListPlans.add(planModel);
                            arrayListPlans.add(planModel);

                            EstimationApplication.gMonthlyInAppSubscriptionDetails = mMonthlyInAppSubscriptionDetails;
                        } else if (pd.getProductId().equals(SKU_INFINITE_ESTIMATION_YEARLY)) {
                            mYearlyInAppSubscriptionDetails = pd;

                            PlanModel planModel = new PlanModel();
                            planModel.setPlanName(pd.getName());
                            // A yearly offer whose first phase costs zero micros shows the second
                            // phase's price instead: with phases priced 0 and then a paid amount,
                            // the paid amount is displayed.
                            if (pd.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros() != 0)
                                planModel.setPlanPrice(pd.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
                            else
                                planModel.setPlanPrice(pd.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(1).getFormattedPrice());

                            planModel.setPlanDuration("year");
                            EstimationApplication.gArrayListPlans.add(planModel);
                            arrayListPlans.add(planModel);

                            EstimationApplication.gYearlyInAppSubscriptionDetails = mYearlyInAppSubscriptionDetails;
                        }
                    }
                    Log.i(TAG, "My plan list : " + arrayListPlans.size());
                    // Purchases are queried only after product details arrive, so the two queries
                    // always run in this order.
                    queryPurchases();
                });

    }

    public void queryPurchases() {

        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build(),
                (billingResult, list) -> {
                    // An empty result leaves all subscription flags at their current values.
                    if (list.size() != 0) {
                        Log.i(TAG, "Existing purchases: " + list.get(0).toString());

                        for (Purchase purchase : list) {
                            // Only the first product id of each purchase is checked, and the
                            // purchase must be both PURCHASED and auto-renewing to count.
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.getProducts().get(0).equals(SKU_INFINITE_ESTIMATION_MONTHLY) && purchase.isAutoRenewing()) {
                                mInfiniteEstimationSku = SKU_INFINITE_ESTIMATION_MONTHLY;
                                mSubscribedToInfiniteEstimations = true;
                                mAutoRenewEnabled = true;
                                break;
                            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.getProducts().get(0).equals(SKU_INFINITE_ESTIMATION_YEARLY) && purchase.isAutoRenewing()) {
                                mInfiniteEstimationSku = SKU_INFINITE_ESTIMATION_YEARLY;
                                mSubscribedToInfiniteEstimations = true;
                                mAutoRenewEnabled = true;
                                break;
                            } else {
                                mInfiniteEstimationSku = "";
                                mAutoRenewEnabled = false;
                            }
                        }

                        Log.d(TAG, "Initial inventory query finished; enabling main UI.");
                    } else {
                        Log.i(TAG, "No existing in app purchases found.");
                    }
                });
    }


    private void displayUIBasedPlan() {
        layoutLoader.setVisibility(View.GONE);
        // The current-plan card depends only on EstimationApplication.isUserHavePlan and
        // EstimationApplication.purchase, not on the flags this activity sets from billing.
        if (EstimationApplication.isUserHavePlan) {

            // Splits the stored purchase's string form at the marker and takes what follows as
            // JSON; the string must contain the marker, or there is no second element to read.
            String strPurchase[] = EstimationApplication.purchase.toString().split("Purchase. Json: ");
            Gson gson = new Gson();
            MyCurrentPlan myPlan = gson.fromJson(strPurchase[1], MyCurrentPlan.class);

            // An empty order id hides the card just as having no plan does.
            if (!myPlan.getOrderId().isEmpty()) {
                Timestamp timestamp = new Timestamp(myPlan.getPurchaseTime());

                /*Set Plan Details*/
                if (myPlan.getProductId().equalsIgnoreCase(SKU_INFINITE_ESTIMATION_MONTHLY)) {
                    lblPlanDurationUnit.setText("Month");
                    lblPlanAmount.setText("INR 80");
                    Date date = addOneMonth(new Date(timestamp.getTime()));
                    // Twelve-hour clock with AM/PM marker, using the device's default locale and
                    // time zone.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss aa");
                    String strDate = sdf.format(date);
                    lblExpiryDate.setText("Expired on  " + strDate);
                    // Takes the monthly entry out of the shared list so it is not offered again;
                    // this assumes monthly sits at index 0 and the list is not empty.
                    EstimationApplication.gArrayListPlans.remove(0);
                } else {
                    lblPlanDurationUnit.setText("Year");
                    lblPlanAmount.setText("INR 800");
                    Date date = addOnYear(new Date(timestamp.getTime()));
                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss aa");
                    String strDate = sdf.format(date);
                    lblExpiryDate.setText("Expired on  " + strDate);
                    // Assumes the yearly entry sits at index 1, so the shared list must hold at
                    // least two entries here.
                    EstimationApplication.gArrayListPlans.remove(1);
                }
                layoutCurrentPlan.setVisibility(View.VISIBLE);
            } else {
                layoutCurrentPlan.setVisibility(View.GONE);
            }
        } else {
            layoutCurrentPlan.setVisibility(View.GONE);
        }


        layoutPlanList.setVisibility(View.VISIBLE);
        initializeRecyclerView();
    }

    /**
     * Calendar.add clamps the day to the end of the next month, so the 31st followed by a 30-day
     * month gives the 30th, not the 1st of the month after.
     */
    public static Date addOneMonth(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        int incrementDate = 1;
        cal.add(Calendar.MONTH, incrementDate);
        return cal.getTime();
    }

    /**
     * Calendar.add clamps here too, so a leap-day date moves to the 28th of February in the
     * following year.
     */
    public static Date addOnYear(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        int incrementYear = 1;
        cal.add(Calendar.YEAR, incrementYear);
        return cal.getTime();
    }


    private void initializeRecyclerView() {
        Log.d("plan size : ", "" + EstimationApplication.gArrayListPlans.size());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The adapter gets the shared list object itself, the same one querySubscriptionItems
        // later clears and refills.
        adapter = new CurrentPlanListAdapter(this, EstimationApplication.gArrayListPlans);
        rvPlanList.setLayoutManager(layoutManager);
        rvPlanList.setAdapter(adapter);
        adapter.setListener(this);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {
        // A null list with an OK code falls to the generic error branch below.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {

            for (Purchase purchase : list) {
                // Pending and other non-PURCHASED states are skipped, so nothing is granted or
                // acknowledged until the purchase completes.
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    continue;
                }
                // Only the first product id of the purchase decides whether it is one of the two
                // subscriptions.
                if (purchase.getProducts().get(0).equals(SKU_INFINITE_ESTIMATION_MONTHLY) || purchase.getProducts().get(0).equals(SKU_INFINITE_ESTIMATION_YEARLY)) {
                    Log.d(TAG, "Infinite estimation subscription purchased.Updated");
                    alert("Thank you for subscribing to infinite estimations! Now you can create unlimited estimations.");

                    mSubscribedToInfiniteEstimations = true;
                    // Persisting the flag keeps the subscribed state beyond this activity's
                    // in-memory fields.
                    prefs.putBoolean("is_subscribed", true);

                    mAutoRenewEnabled = purchase.isAutoRenewing();
                    mInfiniteEstimationSku = purchase.getProducts().get(0);
                    mEstimation = ESTIMATION_MAX;
                    // Acknowledges with the purchase token; the outcome is only logged by
                    // acknowledgePurchaseResponseListener.
                    acknowledgePurchase(purchase.getPurchaseToken());
                    // Stops after the first qualifying purchase, so later subscriptions in the
                    // same update are neither recorded nor acknowledged.
                    break;
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.i(TAG, "User cancelled purchase flow.");
            complain("You have canceled the purchase ");
        } else {
            Log.i(TAG, "onPurchaseUpdated error:" + billingResult.getDebugMessage());
            complain("Error in purchasing subscription");
        }
    }

    /**
     * Shared by every acknowledge call; it logs success or failure and changes no state.
     */
    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.d(TAG, "Purchase acknowledged");
            } else {
                Log.d(TAG, "Failed to acknowledge purchase billingResult");
            }
        }
    };

    private void acknowledgePurchase(String token) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(token)
                .build();
        billingClient.acknowledgePurchase(params, acknowledgePurchaseResponseListener);
    }

    /**
     * Logs at error level and shows the same message, prefixed with "Error: ", as a short toast.
     */
    void complain(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
        alert("Error: " + message);
    }

    void alert(String message) {
        // Concatenating with an empty string turns a null message into the text "null" instead of
        // passing null.
        Toast.makeText(this, "" + message, Toast.LENGTH_SHORT).show();
        Log.d(TAG, "Showing alert dialog: " + message);
    }


    @Override
    public void planUpgradeClicked(PlanModel plan, int adapterPosition) {

        // The plan name, not the adapter position, decides which product is bought.
        String planDuration = plan.getPlanName().toString();

        Log.d(TAG, "Launching purchase flow for estimation subscription.");

        // Matching is case-sensitive and the two checks are independent, so a name containing both
        // "Month" and "Year" launches two flows and a name with neither launches none.
        if (planDuration.contains("Month")) {
            launchPurchaseFlow(EstimationApplication.gMonthlyInAppSubscriptionDetails);
        }
        if (planDuration.contains("Year")) {
            launchPurchaseFlow(EstimationApplication.gYearlyInAppSubscriptionDetails);
        }
    }

    public void launchPurchaseFlow(ProductDetails productDetails) {

        // Always uses the first offer's token; the product must have at least one subscription
        // offer.
        String offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                .setProductDetails(productDetails)
                // to get an offer token, call ProductDetails.getSubscriptionOfferDetails()
                // for a list of offers that are available to the user
                .setOfferToken(offerToken)
                .build()
        );

        BillingFlowParams billingFlowParams;
        billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();


        // Launch the billing flow
        BillingResult billingResult = billingClient.launchBillingFlow(MySubscriptionActivity.this, billingFlowParams);
        // Only the launch result code is logged here; the purchase outcome arrives later in
        // onPurchasesUpdated.
        Log.i(TAG, "launchPurchaseFlow result " + billingResult.getResponseCode());
    }
}
