/*
 * Shows the user's estimations from DBAdapter, either as a flat list or grouped under month
 * headers for a year picked in a spinner. Creating, editing, opening and deleting estimations all
 * run through dialogs and a contextual action mode. The subscription flag
 * mSubscribedToInfiniteEstimations can be set from several places: a stored expiry date checked by
 * checkForPayuMoneySubscription, Play Billing purchases that are queried or just made, and payment
 * or promo-code callbacks that write a new expiry date. That flag, together with a stored
 * estimation count, decides whether adding or opening an estimation shows the subscription prompt.
 * onCreate sets up preferences, the database and billing, and onResume then rebuilds the lists
 * from the database.
 */
package com.dalrora.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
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
import com.google.android.gms.ads.AdView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.razorpay.PaymentResultListener;
import com.dalrora.R;
import com.dalrora.apiservice.FileUploadDownloadService;
import com.dalrora.application.EstimationApplication;
import com.dalrora.database.DBAdapter;
import com.dalrora.domain.Customer;
import com.dalrora.domain.Estimation;
import com.dalrora.domain.GroupListItemModel;
import com.dalrora.domain.PlanModel;
import com.dalrora.fragment.SubscriptionPromptFullScreenDialogFragment;
import com.dalrora.responsemodel.APIError;
import com.dalrora.responsemodel.ErrorUtils;
import com.dalrora.responsemodel.PromoCodeResponse;
import com.dalrora.utils.AppConstants;
import com.dalrora.utils.AppRater;
import com.dalrora.utils.CustomerNameAutocompleteListAdapter;
import com.dalrora.utils.EstimationListAdapter;
import com.dalrora.utils.GroupedAdapter;
import com.dalrora.utils.Preferences;
import com.dalrora.utils.Preferences.PrefKey;
import com.dalrora.utils.RetrofitClientInstance;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own listener for list clicks, search queries, billing purchase updates, the
 * group-by dialog, the grouped adapter's item callbacks and payment results, so these callbacks
 * all share the fields declared below.
 */
public class EstimationActivity extends MainActivity implements AdapterView.OnItemClickListener,
        SearchView.OnQueryTextListener, SearchView.OnCloseListener, PurchasesUpdatedListener, DialogInterface.OnClickListener, GroupedAdapter.ItemListener, PaymentResultListener {

    public static final String TAG = "EstimationActivity";
    /**
     * When the activity is started with this action and a CREATED_CUSTOMER_ID extra, onCreate
     * opens the add dialog prefilled with that customer's details.
     */
    public static final String CUSTOMER_CREATED_ACTION = "customer_created_action";
    /**
     * Set on the intent that the add dialog's customer-name end icon sends to
     * CustomerMasterActivity.
     */
    public static final String PICK_CUSTOMER_ACTION = "pick_customer_action";
    public static final String CREATED_CUSTOMER_ID = "created_customer_id";

    /**
     * Picks the dialog title, whether the customer-pick icon shows, whether the date field keeps
     * the stored date, and whether Save inserts a new row or updates the given estimation.
     */
    public enum EstimationAction {
        ACTION_ADD_NEW, ACTION_EDIT
    }
    /**
     * Product ids sent in the Play product-details query; purchases are matched against them by
     * their first product only.
     */
    static final String SKU_INFINITE_ESTIMATION_MONTHLY = "estimation_monthly";
    static final String SKU_INFINITE_ESTIMATION_YEARLY = "estimation_yearly";
    /**
     * saveNewEstimation stops refreshing the stored estimation count once it reaches this value,
     * and a confirmed purchase sets mEstimation to it.
     */
    static final int ESTIMATION_MAX = 4;
    /**
     * Armed by the first back press and cleared two seconds later by a posted runnable.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Read by every gate that decides between the subscription prompt and normal behaviour, and
     * also written to preferences as "is_subscribed".
     */
    public boolean mSubscribedToInfiniteEstimations = false;
    public boolean mAutoRenewEnabled = false;
    public ProductDetails mMonthlyInAppSubscriptionDetails;
    public ProductDetails mYearlyInAppSubscriptionDetails;
    /**
     * Stays empty until a Play subscription is recognised; while it is empty, onResume re-reads
     * the stored expiry date.
     */
    String mInfiniteEstimationSku = "";
    public BillingClient billingClient;
    public int selectedItem = -1;
    private int maxEstimationNo = 0;
    private ArrayList<Estimation> estimations;
    /**
     * Created once, together with the activity, and never moved, so getCurrentDate formats the
     * time at which this activity object was built rather than the time of the click.
     */
    private Calendar myCalendar = Calendar.getInstance();
    private Estimation estimationModel = null;
    /**
     * Default-locale pattern with an abbreviated weekday, used to prefill the add dialog's date
     * field with today's date.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("E, dd-MM-yyyy");
    /**
     * Hold the views of the add/edit dialog that is currently shown; they are assigned in its
     * onShow, so saveNewEstimation and updateEstimation only work after a dialog has been shown.
     */
    private TextInputLayout estimationNo, estimationName, estimationDate,
            estimationTitle, customerMobile, customerCity, customerEmail, customerGstNo;
    private EditText estimationFor;
    private EstimationListAdapter estimationListAdapter;
    private CustomerNameAutocompleteListAdapter customerNameAutocompleteListAdapter;
    private ListView estimationListView;
    private RecyclerView expandableListView;
    private AutoCompleteTextView customerName;
    private ActionMode mActionMode;
    private AdView mAdView;
    private DBAdapter estimationDBAdapter;
    private ArrayList<Customer> customerList = new ArrayList<>();
    public Preferences prefs = null;
    private String intentAction = "";
    private int selectedCustomerId = 0;
    private ExtendedFloatingActionButton addEstimationFab;
    public SharedPreferences defaultSharedPrefs;
    int mEstimation;
    /**
     * 0 means a flat list and 1 means grouped by month, the same indices as the options in
     * showGroupByDialog; it is loaded from the "key_estimation_group_by" preference on each
     * resume.
     */
    private int selectedChoiceToGroup = 0;
    /**
     * Backs the year spinner one-to-one, so a spinner position indexes straight into this list.
     */
    List<String> years;
    private Spinner yearSpinner;

    /**
     * Needs two presses within two seconds to leave: the first press only shows a toast and arms
     * the flag.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show();

        // The Handler binds to the calling thread's looper, here the main thread, so the flag is
        // reset on the UI thread after 2000 ms.
        new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
    }

    /**
     * Stores the list as the string form of a JSON array under "units_list" in the default shared
     * preferences, so a list of "kg" and "m" is saved as ["kg","m"].
     */
    private void saveUnits(ArrayList<String> units) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        JSONArray jsonArray = new JSONArray(units);
        editor.putString("units_list", jsonArray.toString());
        editor.apply();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Est", "Inside estimations list");
        // Inflates this screen into the content frame supplied by MainActivity instead of calling
        // setContentView.
        getLayoutInflater().inflate(R.layout.myestimation_activity, contentFrame);

        prefs = Preferences.getInstance(this);
        defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // prefs has to be assigned on the line above before this check runs, because the check
        // reads and writes through it.
        checkForPayuMoneySubscription();

        yearSpinner = findViewById(R.id.yearSpinner);
        // Opens the database before any estimationDBAdapter call here or in onResume, which runs
        // after onCreate.
        initializeDB();
        // Seeds the default unit list only once; later changes to "units_list" are never
        // overwritten.
        if (!defaultSharedPrefs.contains("units_list")) saveUnits(new ArrayList<>(Arrays.asList(AppConstants.defaultUnits)));
        AppRater appRater = new AppRater(this);
        appRater.show();
        initializeBilling();

        Intent intent = getIntent();

        // Only a fresh launch is handled, so a recreated activity (for example after rotation)
        // does not open the prefilled dialog again.
        if (intent != null && savedInstanceState == null) {
            intentAction = intent.getAction() != null
                    ? intent.getAction() : "";

            if (intentAction.equals(CUSTOMER_CREATED_ACTION)) {
                Estimation estimationObj = new Estimation();
                // The next number is the largest stored number plus one, padded to four digits.
                // With no custom prefix and a maximum of 41 this gives "EST0042"; values above
                // 9999 simply get longer.
                maxEstimationNo = estimationDBAdapter.getMaxEstimationNo() + 1;
                String estimationPrefix = defaultSharedPrefs.getString("estimation_prefix", "");
                if (estimationPrefix.isEmpty())
                    estimationPrefix = "EST";
                estimationObj.setEstimationNo(estimationPrefix + String.format("%04d", maxEstimationNo));
                estimationObj.setDateCreated(getCurrentDate());

                int customerId = 0;
                if (intent.hasExtra(CREATED_CUSTOMER_ID))
                    customerId = intent.getIntExtra(CREATED_CUSTOMER_ID, 0);
                selectedCustomerId = customerId;
                Customer customerObj = estimationDBAdapter.getCustomerById(customerId);
                estimationObj.setEstimationName(customerObj.getCustomerName());
                estimationObj.setCustomerName(customerObj.getCustomerName());
                estimationObj.setCustomerEmail(customerObj.getEmail());
                estimationObj.setCustomerMobile(customerObj.getMobileNo());
                estimationObj.setCustomerAddress(customerObj.getAddress());
                estimationObj.setCustomerTaxNo(customerObj.getCustomerTaxNo());
                estimationObj.setCustomerCompany(customerObj.getCustomerCompany());
                // The prefilled object only seeds the dialog; saveNewEstimation builds a fresh
                // Estimation from the dialog fields.
                openAddNewDialog(estimationObj, EstimationAction.ACTION_ADD_NEW);
            }
        }
    }

    /**
     * Reloads estimations, customers and the view mode on every resume, so changes made on other
     * screens show up when the user returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Picks up an expiry date that may have been written while the activity was in the
        // background, for example by a promo code or a payment.
        if (mInfiniteEstimationSku.isEmpty()) checkForPayuMoneySubscription();
        // The preference is stored as a string; a value that is not numeric would make parseInt
        // throw.
        selectedChoiceToGroup = Integer.parseInt(defaultSharedPrefs.getString("key_estimation_group_by", "0"));
        estimations = new ArrayList<>();
        estimations = estimationDBAdapter.getAllEstimations();
        // Builds a new flat adapter over the freshly loaded list and wires the list and FAB
        // listeners again.
        initializeViewControls();
        Intent intent = getIntent();
        // A search intent filters the flat adapter with the query from the intent extras.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            estimationListAdapter.getFilter().filter(query);
        }
        customerList = estimationDBAdapter.getAllCustomer();
        // Rebuilt each resume so the next add/edit dialog autocompletes against the current
        // customer table.
        customerNameAutocompleteListAdapter = new CustomerNameAutocompleteListAdapter(
                this, R.layout.customer_auto_complete, customerList);
        // Any stored value other than 0 or 1 leaves the visibility as the layout defines it.
        if(selectedChoiceToGroup==0){
            estimationListView.setVisibility(View.VISIBLE);
            expandableListView.setVisibility(View.GONE);
            yearSpinner.setVisibility(View.GONE);
            estimations = new ArrayList<>();
            estimations = estimationDBAdapter.getAllEstimations();
            estimationListAdapter = new EstimationListAdapter(
                    this, R.layout.estimation_list_item, estimations);
            estimationListView.setAdapter(estimationListAdapter);
        }
        else if(selectedChoiceToGroup==1){
            estimationListView.setVisibility(View.GONE);
            expandableListView.setVisibility(View.VISIBLE);
            yearSpinner.setVisibility(View.VISIBLE);
        }
        // Attached before refreshYear sets the adapter and selection, so the spinner's selection
        // callback loads the chosen year and builds the grouped list.
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedYear = years.get(position);
                estimations = new ArrayList<>();
                // Replaces the shared estimations list with that year's rows;
                // initGroupRecyclerView reads this field.
                estimations = estimationDBAdapter.getEstimationsByYear(selectedYear);
                initGroupRecyclerView();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        refreshYear();
    }

    /**
     * Reloads the distinct years from the database and preselects the current one. With years "A",
     * "B", current year "B", the spinner moves to position 1; if the current year is absent the
     * spinner keeps its default position.
     */
    private void refreshYear() {
        years = estimationDBAdapter.getUniqueYears();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, years);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearSpinner.setAdapter(adapter);
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        int position = years.indexOf(String.valueOf(currentYear));
        if (position != -1) {
            yearSpinner.setSelection(position);
        }
    }

    /**
     * Turns estimations into one flat list of header rows (type 1, with the month total) and
     * estimation rows (type 2). Current-year rows are grouped by month and other years by year
     * then month. The current month comes first, labelled "Current Month", then the other buckets
     * in HashMap iteration order, which the code does not sort.
     */
    private void initGroupRecyclerView() {
        String localeCurrencySymbol = "";
        try {
            // Currency.getInstance throws for a locale with no country, so the symbol stays empty
            // in that case; a "currency_symbol" preference overrides it either way.
            Currency currency = Currency.getInstance(Locale.getDefault());
            localeCurrencySymbol = currency.getSymbol();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String currencySymbol = defaultSharedPrefs.getString("currency_symbol", localeCurrencySymbol);
        List<GroupListItemModel> groupListItemModelList = new ArrayList<>();
        // The year and month are read before the calendar is reused to parse each estimation's
        // date.
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);

        Map<Integer, List<Estimation>> currentYearGrouped = new HashMap<>();
        Map<Integer, Map<Integer, List<Estimation>>> otherYearsGrouped = new HashMap<>();

        for (Estimation estimation : estimations) {
            calendar.setTime(estimation.parseDateCreated());
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            if (year == currentYear) {
                // putIfAbsent creates each month's bucket only on its first estimation, so later
                // rows append to the same list.
                currentYearGrouped.putIfAbsent(month, new ArrayList<>());
                currentYearGrouped.get(month).add(estimation);
            } else {
                otherYearsGrouped
                        .putIfAbsent(year, new HashMap<>());
                otherYearsGrouped
                        .get(year)
                        .putIfAbsent(month, new ArrayList<>());
                otherYearsGrouped.get(year).get(month).add(estimation);
            }
        }

        // item type 1 is a month header, item type 2 an estimation row
        if (currentYearGrouped.containsKey(currentMonth)) {
            double currentMonthTotal = 0;
            for (Estimation estimation : currentYearGrouped.get(currentMonth)) {
                currentMonthTotal += estimation.getGroupTotal();
            }
            // "#.##" keeps at most two decimals and drops trailing zeros: a total of 12.0 shows as
            // "12" and 12.5 as "12.5", after the symbol and a space.
            groupListItemModelList.add(new GroupListItemModel(1, "Current Month", currencySymbol + " " + new DecimalFormat("#.##").format(currentMonthTotal)));
            for (Estimation estimation : currentYearGrouped.get(currentMonth)) {
                groupListItemModelList.add(new GroupListItemModel(2, estimation));
            }
        }

        for (int month : currentYearGrouped.keySet()) {
            // The current month was already added first above, so it is skipped here to avoid a
            // duplicate header.
            if (month != currentMonth) {
                double currentMonthTotal = 0;
                for (Estimation estimation : currentYearGrouped.get(month)) {
                    currentMonthTotal += estimation.getGroupTotal();
                }
                groupListItemModelList.add(new GroupListItemModel(1, Estimation.getMonthName(month) + " " + currentYear, currencySymbol + " " + new DecimalFormat("#.##").format(currentMonthTotal)));
                for (Estimation estimation : currentYearGrouped.get(month)) {
                    groupListItemModelList.add(new GroupListItemModel(2, estimation));
                }
            }
        }

        // Each past year's months produce headers labelled with that year, for example a month
        // name followed by the year number.
        for (int year : otherYearsGrouped.keySet()) {
            for (int month : otherYearsGrouped.get(year).keySet()) {
                double currentMonthTotal = 0;
                for (Estimation estimation : otherYearsGrouped.get(year).get(month)) {
                    currentMonthTotal += estimation.getGroupTotal();
                }
                groupListItemModelList.add(new GroupListItemModel(1, Estimation.getMonthName(month) + " " + year, currencySymbol + " " + new DecimalFormat("#.##").format(currentMonthTotal)));
                for (Estimation estimation : otherYearsGrouped.get(year).get(month)) {
                    groupListItemModelList.add(new GroupListItemModel(2, estimation));
                }
            }
        }
        expandableListView.setLayoutManager(new LinearLayoutManager(this));
        // A new adapter is built on every call; the groupedAdapter field is what deletion and the
        // action mode later act on.
        groupedAdapter = new GroupedAdapter(this, groupListItemModelList,expandableListView);
        expandableListView.setAdapter(groupedAdapter);
        groupedAdapter.setListener(this);
    }
    /**
     * Null until the first grouped build, which is why the delete paths check it before use.
     */
    GroupedAdapter groupedAdapter;

    /**
     * Sets the subscription flag from the stored "yyyy-MM-dd" expiry date. Both dates are compared
     * at day precision, so an expiry equal to today still counts as active. A missing, empty or
     * unparsable value counts as not subscribed, and the result is always written back as
     * "is_subscribed".
     */
    public void checkForPayuMoneySubscription() {
        if (prefs.keyContains(Preferences.PrefKey.ESTIMATION_SUBSCRIPTION_DATE)) {
            String subscriptionExpiryDate = prefs.getString(Preferences.PrefKey.ESTIMATION_SUBSCRIPTION_DATE);
            if (!TextUtils.isEmpty(subscriptionExpiryDate)) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    SimpleDateFormat currentFormat = new SimpleDateFormat("yyyy-MM-dd");
                    // Formatting today and parsing it back strips the time of day, so the before()
                    // check compares dates only.
                    String today = currentFormat.format(new Date());
                    Date expiryDate = dateFormat.parse(subscriptionExpiryDate);
                    Date currentDate = dateFormat.parse(today);
                    if (expiryDate.before(currentDate)) {
                        mSubscribedToInfiniteEstimations = false; // expired
                    } else {
                        mSubscribedToInfiniteEstimations = true; // active
                    }
                } catch (ParseException e) {
                    Log.d(TAG, "Error: while parsing subscription date format");
                    mSubscribedToInfiniteEstimations = false;
                }
            } else {
                mSubscribedToInfiniteEstimations = false;
            }
        } else {
            mSubscribedToInfiniteEstimations = false;
        }
        prefs.putBoolean("is_subscribed", mSubscribedToInfiniteEstimations);
    }


    private void loadAddsIfEligible() {
        // load ads only if user hasn't subscribed for premium pack
        if (!mSubscribedToInfiniteEstimations) {
            mAdView.setVisibility(View.VISIBLE);
        } else {
            mAdView.setVisibility(View.GONE);
        }
    }

    /**
     * Registers this activity as the listener that receives purchase results;
     * enablePendingPurchases lets purchases arrive in the PENDING state, which onPurchasesUpdated
     * handles.
     */
    public void initializeBilling() {
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this).build();
        startBillingConnection();
    }

    /**
     * After a successful setup the product details are queried, and that query then chains into
     * queryPurchases; a lost connection starts a new one through the same method.
     */
    private void startBillingConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i(TAG, "Billing client successfully set up!");
                    querySubscriptionItems();
                } else {
                    Log.e(TAG, billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                startBillingConnection();
            }
        });
    }

    /**
     * Handles the outcome of a purchase flow. On OK, the first purchase whose first product is a
     * known id and whose state is PURCHASED or PENDING is handled, and the loop stops there; other
     * purchases are skipped by continue. A purchased subscription sets and persists the flag,
     * records the sku and auto-renew state, and is acknowledged. A user cancel and other errors
     * show an alert and hide the wait screen.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Implement a listener responds to user purchase actions in real time.
        // A listener instance must be registered when initializing the BillingClient.
        if ((billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) && purchases != null) {
            // WHEN SUCCESSFULLY MADE PAYMENT AND INFINITE ESTIMATION INAPP ITEM FOR SUBSCRIPTION ONLY
            for (Purchase purchase : purchases) {
                boolean isInfiniteEstimationProduct = purchase.getProducts().get(0).equals(SKU_INFINITE_ESTIMATION_MONTHLY)
                        || purchase.getProducts().get(0).equals(SKU_INFINITE_ESTIMATION_YEARLY);
                if (isInfiniteEstimationProduct
                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    Log.d(TAG, "Infinite estimation subscription purchased." +
                            "Updated");
                    alert("Thank you for subscribing to infinite estimations!");
                    mSubscribedToInfiniteEstimations = true;
                    prefs.putBoolean("is_subscribed", true);
                    mAutoRenewEnabled = purchase.isAutoRenewing();
                    mInfiniteEstimationSku = purchase.getProducts().get(0);
                    mEstimation = ESTIMATION_MAX;
                    // Next line acknowledges purchase to Google Play Billing
                    acknowledgePurchase(purchase.getPurchaseToken());
                } else if (isInfiniteEstimationProduct
                        && purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    // A pending purchase changes no state; it only leaves the loop through the UI
                    // update below.
                    Log.d(TAG, "Infinite estimation subscription purchase is pending.");
                } else {
                    continue;
                }
                updateUi();
                setWaitScreen(false);
                break;
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.i(TAG, "User cancelled purchase flow.");
            complain("You have canceled the purchase ");
            setWaitScreen(false);
        } else {
            Log.i(TAG, "onPurchaseUpdated error:" + billingResult.getDebugMessage());
            complain("Error in purchasing subscription");
            setWaitScreen(false);
        }
    }


    /**
     * Only logs the outcome; a failed acknowledgement is not retried here.
     */
    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = result -> {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Log.d(TAG, "Purchase acknowledged");
        } else {
            Log.d(TAG, "Failed to acknowledge purchase"+" billingResult");
        }
    };

    /**
     * Acknowledgement runs asynchronously, and its result reaches
     * acknowledgePurchaseResponseListener.
     */
    private void acknowledgePurchase(String purchaseToken) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                acknowledgePurchaseResponseListener
        );
    }

    /**
     * Requests details for both subscription ids. The callback fills the application-wide plan
     * list and product details, with the monthly price read from the first pricing phase of the
     * first offer, and then calls queryPurchases so that ownership is checked once product details
     * exist.
     */
    public void querySubscriptionItems() {
        // you can query available subscription items
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

        productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(SKU_INFINITE_ESTIMATION_MONTHLY)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build());

        productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(SKU_INFINITE_ESTIMATION_YEARLY)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build());

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        // Cleared before the async request, so the plan list only ever holds the results of the
        // latest query.
        EstimationApplication.gArrayListPlans.clear();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, skuDetailsList) -> {
            // A product whose id matches neither constant is ignored.
            for (ProductDetails skuDetails : skuDetailsList) {

                if (skuDetails.getProductId().equals(SKU_INFINITE_ESTIMATION_MONTHLY)) {
                    mMonthlyInAppSubscriptionDetails = skuDetails;
                    PlanModel planModel = new PlanModel();
                    planModel.setPlanName(skuDetails.getName());
                    planModel.setPlanPrice(mMonthlyInAppSubscriptionDetails.getSubscriptionOfferDetails().get(0).
                            getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
                    planModel.setPlanDuration("month");
                    EstimationApplication.gArrayListPlans.add(planModel);
                    EstimationApplication.gMonthlyInAppSubscriptionDetails = mMonthlyInAppSubscriptionDetails;
                } else if (skuDetails.getProductId().equals(SKU_INFINITE_ESTIMATION_YEARLY)) {
                    mYearlyInAppSubscriptionDetails = skuDetails;
                    PlanModel planModel = new PlanModel();
                    planModel.setPlanName(skuDetails.getName());
                    // a free first pricing phase is a trial, so the second phase holds the real price
                    if (mYearlyInAppSubscriptionDetails.getSubscriptionOfferDetails().get(0).
                            getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros() != 0) {
                        planModel.setPlanPrice(mYearlyInAppSubscriptionDetails.getSubscriptionOfferDetails().get(0).
                                getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
                    } else {
                        planModel.setPlanPrice(mYearlyInAppSubscriptionDetails.getSubscriptionOfferDetails().get(0).
                                getPricingPhases().getPricingPhaseList().get(1).getFormattedPrice());
                    }
                    // Plan durations "month" and "year" are the strings that label each PlanModel.
                    planModel.setPlanDuration("year");
                    EstimationApplication.gArrayListPlans.add(planModel);
                    EstimationApplication.gYearlyInAppSubscriptionDetails = mYearlyInAppSubscriptionDetails;
                }
            }
            queryPurchases();  // update UI with current and infinite estimation subscription details if available
        });
    }


    /**
     * Fetches owned subscriptions. The first entry is stored application-wide as-is. The loop
     * stops at the first entry that is monthly or yearly, PURCHASED and auto-renewing; each
     * earlier entry clears the sku and auto-renew fields. A subscription that no longer
     * auto-renews therefore does not count here. This callback never sets the flag to false, so a
     * value set earlier from the stored date survives.
     */
    public void queryPurchases() {
        if (!billingClient.isReady()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
            complain("queryPurchases: BillingClient is not ready");
        }
        billingClient.queryPurchasesAsync(QueryPurchasesParams
                            .newBuilder().setProductType(BillingClient.ProductType.SUBS)
                            .build(),
                    (billingResult, list) -> {
                        if (list.size() != 0) {
                            Log.i(TAG, "Existing purchases: " + list.get(0).toString());
                            EstimationApplication.planListJson = list.get(0).toString();
                            EstimationApplication.purchase = list.get(0);
                            // Example: with an unrelated entry followed by an auto-renewing yearly
                            // purchase, the first pass clears the sku and the second sets it to
                            // the yearly id and breaks.
                            for (Purchase purchase : list) {
                                if (purchase.getProducts().get(0).equals(SKU_INFINITE_ESTIMATION_MONTHLY)
                                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                        && purchase.isAutoRenewing()) {
                                    mInfiniteEstimationSku = SKU_INFINITE_ESTIMATION_MONTHLY;
                                    mSubscribedToInfiniteEstimations = true;
                                    mAutoRenewEnabled = true;
                                    EstimationApplication.isUserHavePlan = true;
                                    break;
                                } else if (purchase.getProducts().get(0).equals(SKU_INFINITE_ESTIMATION_YEARLY)
                                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                        && purchase.isAutoRenewing()) {
                                    mInfiniteEstimationSku = SKU_INFINITE_ESTIMATION_YEARLY;
                                    mSubscribedToInfiniteEstimations = true;
                                    mAutoRenewEnabled = true;
                                    EstimationApplication.isUserHavePlan = true;
                                    break;
                                } else {
                                    mInfiniteEstimationSku = "";
                                    mAutoRenewEnabled = false;
                                }
                            }
                            Log.d(TAG, "User " + (mSubscribedToInfiniteEstimations ? "HAS" : "DOES NOT HAVE")
                                    + " infinite estimation subscription.");
                            prefs.putBoolean("is_subscribed", mSubscribedToInfiniteEstimations);
                            if (mSubscribedToInfiniteEstimations) {
                                mEstimation = ESTIMATION_MAX;
                            }
                            updateUi();
                            setWaitScreen(false);
                            Log.d(TAG, "Initial inventory query finished; enabling main UI.");

                        } else {
                            Log.i(TAG, "No existing in app purchases found.");
                            EstimationApplication.isUserHavePlan = false;
                        }
                        // When Play shows no active subscription, the stored expiry date from
                        // promo codes or payments gets the final say.
                        if (!mSubscribedToInfiniteEstimations) {
                            checkForPayuMoneySubscription();
                        }
                    }
            );
    }

    /**
     * Buys the given subscription using the token of its first offer; the details must already
     * have been loaded by querySubscriptionItems.
     */
    public void launchPurchaseFlow(ProductDetails productDetails) {
        // Get the offerToken of the selected offer
        String offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .setOfferToken(offerToken)
                .build());

// Launch the billing flow
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        // launchBillingFlow only reports whether the flow started; the purchase outcome arrives
        // later in onPurchasesUpdated.
        BillingResult responseCode = billingClient.launchBillingFlow(this, billingFlowParams);

        Log.i(TAG, "launchPurchaseFlow result " + responseCode.getResponseCode());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "Destroy all billing related resources");
        // Billing may not have been created if onCreate failed before initializeBilling, hence the
        // null check.
        if (null != billingClient) {
            billingClient.endConnection();
        }
    }

    // Enables or disables the "please wait" screen.
    void setWaitScreen(boolean set) {
        // The two screens are always toggled together, so exactly one of them is visible.
        findViewById(R.id.screen_main).setVisibility(set ? View.GONE : View.VISIBLE);
        findViewById(R.id.screen_wait).setVisibility(set ? View.VISIBLE : View.GONE);
    }

    /**
     * Logs the message as an error and shows it in an alert prefixed with "Error: ".
     */
    void complain(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
        alert("Error: " + message);
    }

    /**
     * A neutral OK button with a null listener just closes the dialog.
     */
    void alert(String message) {
        AlertDialog.Builder bld = new MaterialAlertDialogBuilder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.show();
    }


    /**
     * Must run before any other estimationDBAdapter call; onCreate calls it before onResume can
     * reach the database.
     */
    private void initializeDB() {
        estimationDBAdapter = new DBAdapter(this);
        estimationDBAdapter.openDatabase();
    }

    /**
     * Runs on every resume and replaces the flat adapter and all listeners, so nothing from the
     * previous adapter, including selections, carries over.
     */
    public void initializeViewControls() {
        estimationListView = findViewById(R.id.estimation_list);
        expandableListView = findViewById(R.id.expandableListView);
        estimationListAdapter = new EstimationListAdapter(this, R.layout.estimation_list_item, estimations);
        estimationListView.setAdapter(estimationListAdapter);
        estimationListView.setOnItemClickListener(this);
        // A long press starts the multi-select action mode or adds to it.
        estimationListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                onListItemSelect(position);
                return true;  //Means we handled the input here
            }
        });
        addEstimationFab = findViewById(R.id.add_estimation_fab);
        addEstimationFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // here checks the total estimation count if it is greater 2 then show subscription fragment
                if (!isAllowedForFreeEstimation() && !mSubscribedToInfiniteEstimations) {
                    showNewSubscriptionPrompt();
                } else {
                    Estimation estimationObj = new Estimation();
                    // Numbering matches the onCreate path: prefix (or "EST") plus the next maximum
                    // number padded to four digits, so a maximum of 7 gives "EST0008".
                    maxEstimationNo = estimationDBAdapter.getMaxEstimationNo();
                    maxEstimationNo = maxEstimationNo + 1;
                    String estimationPrefix = defaultSharedPrefs.getString("estimation_prefix", "");
                    if (estimationPrefix.isEmpty())
                        estimationPrefix = "EST";
                    estimationObj.setEstimationNo(estimationPrefix + String.format("%04d", maxEstimationNo));
                    estimationObj.setDateCreated(getCurrentDate());
                    openAddNewDialog(estimationObj, EstimationAction.ACTION_ADD_NEW);
                }
            }
        });
    }

    /**
     * Formats myCalendar as "dd-MM-yyyy"; in the add dialog the date field is refilled from the
     * current time, so this value only travels on the seed Estimation.
     */
    private String getCurrentDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        return sdf.format(myCalendar.getTime());
    }

    private void showNewSubscriptionPrompt() {
        DialogFragment dialogFragment = SubscriptionPromptFullScreenDialogFragment.newInstance();
        FragmentManager fm = getSupportFragmentManager();
        // The fragment tag must match the one onPaymentSuccess uses to find and dismiss this
        // prompt.
        dialogFragment.show(fm, "SubscriptionPromptFullScreenDialogFragment");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.estimation_actionbar_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // The SearchView may be missing from the menu item, so listeners are only attached when it
        // exists.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(this);
        }
        return true;
    }

    /**
     * Filters the flat adapter; returning false lets the SearchView carry out its default submit
     * behaviour.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        estimationListAdapter.getFilter().filter(query);
        return false;
    }

    /**
     * In grouped mode (spinner visible) every keystroke rebuilds the flat adapter from the
     * selected year's estimations. It then shows the flat list while text is present and switches
     * back to the grouped list when the text is cleared. In flat mode only the existing adapter is
     * filtered.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        if(yearSpinner.getVisibility() == View.VISIBLE) {
            estimations = new ArrayList<>();
            // With no estimations there is no year to pick, so nothing is listed.
            estimations = yearSpinner.getSelectedItem() == null ? new ArrayList<>()
                    : estimationDBAdapter.getEstimationsByYear(yearSpinner.getSelectedItem().toString());
            estimationListAdapter = new EstimationListAdapter(
                    this, R.layout.estimation_list_item, estimations);
            estimationListView.setAdapter(estimationListAdapter);
        }
        if (!newText.isEmpty()) {
            if(yearSpinner.getVisibility() == View.VISIBLE) {
                expandableListView.setVisibility(View.GONE);
                estimationListView.setVisibility(View.VISIBLE);
            }
            estimationListAdapter.getFilter().filter(newText);

        }
        else {
            if(yearSpinner.getVisibility() == View.VISIBLE) {
                expandableListView.setVisibility(View.VISIBLE);
                estimationListView.setVisibility(View.GONE);
            }
            // Filtering with an empty string brings back the adapter's full list.
            estimationListAdapter.getFilter().filter("");
        }
        return false;
    }

    /**
     * Returning false keeps the SearchView's default close behaviour.
     */
    @Override
    public boolean onClose() {
        return false;
    }

    /**
     * Shows a dialog with monthly and yearly buttons priced from the loaded product details, a
     * promo-code field and two support-mail links; if billing is not ready, it shows an alert and
     * returns.
     */
    private void showSubscriptionPrompt() {
        if (!billingClient.isReady()) {
            complain("Subscriptions not supported on your device yet. Sorry!");
            return;
        }

        // The title depends on state: not subscribed shows the period prompt, subscribed but not
        // auto-renewing shows the re-signup prompt, and subscribed and renewing shows the update
        // prompt.
        int titleId = !mSubscribedToInfiniteEstimations ?
                R.string.subscription_period_prompt : !mAutoRenewEnabled ?
                R.string.subscription_resignup_prompt : R.string.subscription_update_prompt;
        LayoutInflater inflater = getLayoutInflater();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(titleId)
                .setView(inflater.inflate(R.layout.subscription_dialog, null))
                .setNegativeButton(R.string.cancel, null);

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Dialog dialog = (Dialog) dialogInterface;
                final Button monthly = (Button) dialog.findViewById(R.id.monthly_sibscription_btn);
                final Button yearly = (Button) dialog.findViewById(R.id.yearly_subscription_btn);

                final EditText promo_code = (EditText) dialog.findViewById(R.id.promo_code);
                final Button apply_promotion = (Button) dialog.findViewById(R.id.apply_promotion);
                final TextView txt_payment_difficulty = (TextView) dialog.findViewById(R.id.txt_payment_difficulty);
                TextView txt_get_promo_code = (TextView) dialog.findViewById(R.id.get_promo_code);

                SpannableString content = new SpannableString(getString(R.string.payment_difficulty));
                // The whole text is underlined so the two support labels read as links.
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                txt_payment_difficulty.setText(content);

                SpannableString content2 = new SpannableString(getString(R.string.get_promo_code));
                content2.setSpan(new UnderlineSpan(), 0, content2.length(), 0);
                txt_get_promo_code.setText(content2);


                // The price is appended only when details were loaded, so without them the button
                // keeps its bare label.
                if (mMonthlyInAppSubscriptionDetails != null) {
                    monthly.setText(monthly.getText() + " (  " + mMonthlyInAppSubscriptionDetails.getSubscriptionOfferDetails().get(0).
                            getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice() + " )");
                }
                if (mYearlyInAppSubscriptionDetails != null) {
                    yearly.setText(yearly.getText() + " ( " + mYearlyInAppSubscriptionDetails.getSubscriptionOfferDetails().get(0).
                            getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice() + " )");
                }

                // For a renewing subscriber the current plan's button is hidden; any sku other
                // than monthly hides the yearly button.
                if (mSubscribedToInfiniteEstimations && mAutoRenewEnabled) { // user has subscribed
                    if (mInfiniteEstimationSku.equals(SKU_INFINITE_ESTIMATION_MONTHLY)) {
                        monthly.setVisibility(View.INVISIBLE);
                    } else {
                        yearly.setVisibility(View.INVISIBLE);
                    }
                } else { // user not subscribed
                    Log.d(TAG, "User has not subscribed so both option available");
                }

                monthly.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        // The wait screen stays up until onPurchasesUpdated hides it.
                        setWaitScreen(true);
                        Log.d(TAG, "Launching purchase flow for estimation subscription.");
                        launchPurchaseFlow(mMonthlyInAppSubscriptionDetails);
                    }
                });

                yearly.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        List<String> oldSkus = null;
                        if (!TextUtils.isEmpty(mInfiniteEstimationSku) &&
                                !mInfiniteEstimationSku.equals(SKU_INFINITE_ESTIMATION_YEARLY)) {
                            oldSkus = new ArrayList<>();
                            oldSkus.add(mInfiniteEstimationSku);
                        }
                        setWaitScreen(true);
                        Log.d(TAG, "Launching purchase flow for estimation subscription.");
                        launchPurchaseFlow(mYearlyInAppSubscriptionDetails);
                    }
                });

                apply_promotion.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        applyPromoCode(promo_code.getText().toString());
                    }
                });

                txt_payment_difficulty.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String subject = "Business Estimation App: Payment difficulty";
                        String message = "Dear Sir,\n\n We are facing payment difficulty in estimation app while subscribing a subscription. Please help.";
                        // A plain-text ACTION_SEND to the support address; it is pinned to one
                        // mail app package when that app is installed, and otherwise the system
                        // resolves the intent.
                        Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        if (isAppAvailable(EstimationActivity.this, "com.google.android.gm")) {
                            sendIntent.setPackage("com.google.android.gm");
                        }
                        sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@helpdesk.example"});
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                        startActivity(sendIntent);
                    }
                });

                txt_get_promo_code.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String subject = "Business Estimation App: Promo Code Request";
                        String message = "Dear Sir,\n\n We need promo code so please assist us. How we can get promo code.";
                        Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        if (isAppAvailable(EstimationActivity.this, "com.google.android.gm")) {
                            sendIntent.setPackage("com.google.android.gm");
                        }
                        sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@helpdesk.example"});
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                        startActivity(sendIntent);
                    }
                });

            }
        });
        alertDialog.show();
    }


    /**
     * Sends the code through Retrofit asynchronously. On a successful response the returned expiry
     * date is stored and the flag is re-evaluated from it by checkForPayuMoneySubscription. An
     * error body is parsed by ErrorUtils and its message shown; a network or conversion failure
     * reaches onFailure.
     */
    private void applyPromoCode(String promo_code) {
        FileUploadDownloadService apiService =
                RetrofitClientInstance.getRetrofitInstance().create(FileUploadDownloadService.class);

        Call<PromoCodeResponse> call = apiService.applyPromoCode(promo_code);

        call.enqueue(new Callback<PromoCodeResponse>() {
            @Override
            public void onResponse(Call<PromoCodeResponse> call, Response<PromoCodeResponse> response) {
                if (response.isSuccessful()) {
                    String expiry_date = response.body().getExpiry_date();
                    prefs.putString(PrefKey.ESTIMATION_SUBSCRIPTION_DATE, expiry_date);
                    Toast.makeText(EstimationActivity.this, "Promo code applied successfully. Enjoy unlimited estimations.", Toast.LENGTH_LONG).show();
                    checkForPayuMoneySubscription();
                } else {
                    APIError error = ErrorUtils.parseError(response);
                    Log.d(TAG, error.errors());
                    Log.d(TAG, "Error while applying promo code. Reason:" + error.errors());
                    Toast.makeText(EstimationActivity.this, "Error while applying promo code. Reason:" + error.errors(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<PromoCodeResponse> call, Throwable t) {
                Toast.makeText(EstimationActivity.this, "Promo code doe not work. Reason:" + t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Returns whether the package manager reports the package as installed; getPackageInfo throws
     * NameNotFoundException when it does not.
     */
    public static boolean isAppAvailable(Context context, String appName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(appName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The filter item opens the group-by dialog. The search item is consumed because its
     * SearchView handles input itself, and other items return false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_filter) {
            showGroupByDialog();
            return true;
        }

        if (id == R.id.action_search) {
            return true;
        }
        return false;
    }

    /**
     * Option indices 0 and 1 are the stored grouping values, and the activity listens for both
     * item taps and the two buttons.
     */
    private void showGroupByDialog() {
        CharSequence[] groupByOptions = {"None", "By month"};

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("Group by")
                .setSingleChoiceItems(groupByOptions,selectedChoiceToGroup, this)
                .setPositiveButton("Apply", this)
                .setNegativeButton("Cancel", this);
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Item taps arrive with which equal to the option index (0 or 1), while buttons arrive as
     * negative BUTTON_* constants, so the range check separates a tap from Cancel. Only Apply
     * saves the choice and switches the views.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (which != DialogInterface.BUTTON_POSITIVE) {
            if(which==0 || which==1){
                selectedChoiceToGroup = which;
            }
        }else{
            SharedPreferences.Editor edit = defaultSharedPrefs.edit();
            // Stored as a string because onResume reads the preference with getString and parses
            // it.
            edit.putString("key_estimation_group_by", String.valueOf(selectedChoiceToGroup));
            edit.apply();
            if(selectedChoiceToGroup==0){
                estimationListView.setVisibility(View.VISIBLE);
                expandableListView.setVisibility(View.GONE);
                yearSpinner.setVisibility(View.GONE);
                estimations = new ArrayList<>();
                estimations = estimationDBAdapter.getAllEstimations();
                estimationListAdapter = new EstimationListAdapter(
                        this, R.layout.estimation_list_item, estimations);
                estimationListView.setAdapter(estimationListAdapter);
            }
            else if(selectedChoiceToGroup==1){
                estimationListView.setVisibility(View.GONE);
                expandableListView.setVisibility(View.VISIBLE);
                yearSpinner.setVisibility(View.VISIBLE);
                // refreshYear resets the spinner adapter, and the resulting selection callback
                // builds the grouped list.
                refreshYear();
            }
        }
    }

    /**
     * Free use holds while the stored count is at most 2: a count of 2 returns true and 3 returns
     * false.
     */
    private boolean isAllowedForFreeEstimation() {
        if (getEstimationCountFromPrefs() <= 2)
            return true;
        else
            return false;
    }

    /**
     * The count is written by saveNewEstimation, which caps its updates at ESTIMATION_MAX.
     */
    private int getEstimationCountFromPrefs() {
        return prefs.getInt(PrefKey.ESTIMATION_COUNT);
    }

    /**
     * Asks for confirmation, then removes the estimation from both adapters, deletes its row and
     * its item rows, and refreshes the years because a year may be left with no estimations.
     */
    public void deleteEstimation(Estimation estimation) {
        new MaterialAlertDialogBuilder(this)
                .setTitle("Confirmation")
                .setMessage("Do you really want to delete this estimate?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        estimationListAdapter.remove(estimation);
                        if (groupedAdapter != null) groupedAdapter.remove(estimation);
                        estimationDBAdapter.deleteEstimation(estimation.getEstimationId());
                        estimationDBAdapter.deleteEstimationItemsByEstimationId(estimation.getEstimationId());
                        refreshYear();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /**
     * Builds the add/edit dialog with no Save listener at build time. The real listener is
     * attached in onShow through getButton, so a failed validation leaves the dialog open instead
     * of dismissing it automatically.
     */
    public void openAddNewDialog(final Estimation estimation, final EstimationAction action) {
        int titleId;
        if (action.equals(EstimationAction.ACTION_EDIT)) {
            titleId = R.string.update_estimation;
        } else {
            titleId = R.string.add_new_estimation;
        }
        LayoutInflater inflater = getLayoutInflater();
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new MaterialAlertDialogBuilder(this)
                .setTitle(titleId)
                .setPositiveButton(R.string.save, null)
                .setNegativeButton(R.string.cancel, null)
                .setView(inflater.inflate(R.layout.add_estimation_dialog, null));

        final AlertDialog alertDialog = dialogBuilder.create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Dialog dialog = (Dialog) dialogInterface;
                // The views are kept in activity fields, which saveNewEstimation and
                // updateEstimation read.
                estimationNo = dialog.findViewById(R.id.estimation_no);
                estimationNo
                        .getEditText()
                        .setText(estimation.getEstimationNo());
                estimationName = dialog.findViewById(R.id.estimation_name);
                estimationName.getEditText().setText(estimation.getEstimationName());
                if (action.equals(EstimationAction.ACTION_EDIT)) {
                    // While editing, the icon that jumps to the customer list is hidden.
                    estimationName.setEndIconVisible(false);
                }
                estimationName.setEndIconOnClickListener(view -> {
                    Intent intent = new Intent(EstimationActivity.this, CustomerMasterActivity.class);
                    intent.setAction(PICK_CUSTOMER_ACTION);
                    startActivity(intent);
                    alertDialog.dismiss();
                    // Finishing here discards the unsaved dialog together with this screen.
                    finish();
                });
                customerMobile = dialog.findViewById(R.id.customer_mobile);
                customerCity = dialog.findViewById(R.id.customer_city);
                customerEmail = dialog.findViewById(R.id.customer_email);
                customerGstNo = dialog.findViewById(R.id.customer_gst_no);
                customerMobile.getEditText().setText(estimation.getCustomerMobile());
                customerCity.getEditText().setText(estimation.getCustomerAddress());
                customerEmail.getEditText().setText(estimation.getCustomerEmail());
                customerGstNo.getEditText().setText(estimation.getCustomerTaxNo());
                customerName = dialog.findViewById(R.id.customer_name);
                customerName.setAdapter(customerNameAutocompleteListAdapter);
                // Picking a suggestion copies that customer's name, mobile, address, email and tax
                // number into the dialog fields.
                customerName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                        Customer customerObj = customerList.get(pos);
                        estimationName.getEditText().setText(customerObj.getCustomerName());
                        customerMobile.getEditText().setText(customerObj.getMobileNo());
                        customerCity.getEditText().setText(customerObj.getAddress());
                        customerEmail.getEditText().setText(customerObj.getEmail());
                        customerGstNo.getEditText().setText(customerObj.getCustomerTaxNo());
                    }
                });
                // Keeps the suggestion list from popping up as soon as the dialog opens.
                customerName.dismissDropDown();
                estimationFor = dialog.findViewById(R.id.estimation_detail);
                estimationDate = dialog.findViewById(R.id.estimation_date);
                // Add mode always shows today's date; edit mode replaces it a few lines below with
                // the stored date.
                estimationDate.getEditText()
                        .setText(dateFormat.format(new Date()));
                estimationTitle = dialog.findViewById(R.id.estimation_title);
                estimationTitle.getEditText().setText(estimation.getEstimationTitle());

                if (action.equals(EstimationAction.ACTION_EDIT)) {
                    estimationDate.getEditText()
                            .setText(estimation.getDateCreated());
                }

                // The picker opens on today, or, when editing, on the date parsed from the field
                // with "EEE, dd-MM-yyyy"; if parsing fails, it stays on today.
                estimationDate.getEditText().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Calendar c = Calendar.getInstance();
                        if (action.equals(EstimationAction.ACTION_EDIT)) {
                            SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd-MM-yyyy");
                            try {
                                c.setTime(sdf.parse(estimationDate.getEditText().getText().toString()));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        int mYear = c.get(Calendar.YEAR); // current year
                        int mMonth = c.get(Calendar.MONTH); // current month
                        int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
                        // date picker dialog
                        DatePickerDialog datePickerDialog = new DatePickerDialog(EstimationActivity.this,
                                new DatePickerDialog.OnDateSetListener() {

                                    @Override
                                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                                        Date date = null;
                                        try {
                                            // DatePicker months are zero-based, so March arrives
                                            // as 2. After the increment, day 5 of that month shows
                                            // as "<weekday>, 5-3-<year>", with no zero padding.
                                            monthOfYear++;
                                            date = sdf.parse(dayOfMonth + "-" + monthOfYear + "-" + year);
                                            SimpleDateFormat sdfDay = new SimpleDateFormat("EEE");
                                            estimationDate.getEditText().setText(sdfDay.format(date) + ", " + dayOfMonth + "-" + (monthOfYear) + "-" + year);
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, mYear, mMonth, mDay);
                        datePickerDialog.show();
                    }
                });

                // getButton returns the button only after the dialog is shown, which is why this
                // runs inside onShow.
                Button saveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (action.equals(EstimationAction.ACTION_ADD_NEW)) {
                            if (saveNewEstimation()) {
                                alertDialog.dismiss();
                            }
                        } else {
                            if (updateEstimation(estimation))
                                alertDialog.dismiss();
                        }
                    }
                });

                Button showMore = dialog.findViewById(R.id.show_more_btn);
                Button showLess = dialog.findViewById(R.id.show_less_btn);
                final LinearLayout invoiceFields = dialog.findViewById(R.id.more_invoice_field);
                // Show more reveals the extra invoice fields and hides itself; show less hides the
                // fields and brings show more back.
                showMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        invoiceFields.setVisibility(View.VISIBLE);
                        showMore.setVisibility(View.GONE);
                    }
                });

                showLess.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        invoiceFields.setVisibility(View.GONE);
                        showMore.setVisibility(View.VISIBLE);
                    }
                });

            }
        });

        alertDialog.show();
    }

    /**
     * Builds a new estimation from the dialog with zero totals and checks number, name, date and
     * title in that order, marking the first empty field and returning false so the dialog stays
     * open. It then copies tax and currency defaults from preferences (tax type "3", option "3",
     * rate "0.0") and the contact fields before inserting.
     */
    private boolean saveNewEstimation() {
        estimationModel = new Estimation(estimationNo.getEditText().getText().toString(),
                estimationName.getEditText().getText().toString(), 0.0, 0.0, 0.0, 0.0, 0.0,
                estimationDate.getEditText().getText().toString(), "",
                estimationTitle.getEditText().getText().toString(), customerName.getText().toString());

        if (TextUtils.isEmpty(estimationModel.getEstimationNo())) {
            estimationNo
                    .setError(getString(R.string.estimation_no_error));
            return false;
        }
        if (TextUtils.isEmpty(estimationModel.getEstimationName())) {
            estimationName
                    .setError(getString(R.string.estimation_name_error));
            return false;
        }
        if (TextUtils.isEmpty(estimationModel.getDateCreated())) {
            estimationDate
                    .setError(getString(R.string.estimation_date_error));
            return false;
        }

        if (TextUtils.isEmpty(estimationModel.getEstimationTitle())) {
            estimationTitle
                    .setError(getString(R.string.estimation_title_error));
            return false;
        }

        Toast.makeText(this, R.string.estimation_created, Toast.LENGTH_SHORT).show();
        Toast.makeText(this, getString(R.string.tap_on) + " " + estimationModel.getEstimationName() + " " +
                getString(R.string.to_add_items), Toast.LENGTH_SHORT).show();
        String localeCurrencySymbol = "";
        try {
            Currency currency = Currency.getInstance(Locale.getDefault());
            localeCurrencySymbol = currency.getSymbol();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String taxType = defaultSharedPrefs.getString("tax_type_key", "3");
        String taxOptionType = defaultSharedPrefs.getString("tax_option_key", "3");
        String taxRate = defaultSharedPrefs.getString("tax_rate_key", "0.0");
        String currencySymbol = defaultSharedPrefs.getString("currency_symbol", localeCurrencySymbol);
        estimationModel.setTaxType(taxType);
        estimationModel.setTaxOption(taxOptionType);
        estimationModel.setTaxRate(taxRate);
        estimationModel.setCurrencySymbol(currencySymbol);
        estimationModel.setCustomerMobile(customerMobile.getEditText().getText().toString());
        estimationModel.setCustomerEmail(customerEmail.getEditText().getText().toString());
        estimationModel.setCustomerAddress(customerCity.getEditText().getText().toString());
        estimationModel.setCustomerTaxNo(customerGstNo.getEditText().getText().toString());
        long pos = estimationDBAdapter.insertIntoTblEstimation(estimationModel);
        // A -1 result skips adding to the list; otherwise the row id becomes the estimation id and
        // the year list is refreshed.
        if (pos != -1) {
            estimationModel.setEstimationId((int) pos);
            estimationListAdapter.add(estimationModel);
            refreshYear();
        }
        // The stored count is refreshed to the table size only while it is below ESTIMATION_MAX: a
        // stored 3 is updated, while a stored 4 is left as it is.
        if (getEstimationCountFromPrefs() < EstimationActivity.ESTIMATION_MAX) {
            prefs.putInt(PrefKey.ESTIMATION_COUNT, estimationDBAdapter.getAllEstimations().size());
        }
        return true;
    }

    private boolean updateEstimation(Estimation estimation) {
        // The fields are checked before the listed estimation is changed, so a cancelled edit
        // leaves it as saved.
        if (TextUtils.isEmpty(estimationNo.getEditText().getText())) {
            estimationNo
                    .setError(getString(R.string.estimation_no_error));
            return false;
        }
        if (TextUtils.isEmpty(estimationName.getEditText().getText())) {
            estimationName
                    .setError(getString(R.string.estimation_name_error));
            return false;
        }
        if (TextUtils.isEmpty(estimationDate.getEditText().getText())) {
            estimationDate
                    .setError(getString(R.string.estimation_date_error));
            return false;
        }
        if (TextUtils.isEmpty(estimationTitle.getEditText().getText())) {
            estimationTitle
                    .setError(getString(R.string.estimation_title_error));
            return false;
        }
        // The date is saved as the displayed text, in the weekday-prefixed format that the edit
        // date picker parses back.
        estimation.setEstimationNo(estimationNo.getEditText().getText().toString());
        estimation.setEstimationName(estimationName.getEditText().getText().toString());
        estimation.setCustomerName(customerName.getText().toString());
        estimation.setDateCreated(estimationDate.getEditText().getText().toString());
        estimation.setEstimationTitle(estimationTitle.getEditText().getText().toString());
        estimation.setCustomerMobile(customerMobile.getEditText().getText().toString());
        estimation.setCustomerEmail(customerEmail.getEditText().getText().toString());
        estimation.setCustomerAddress(customerCity.getEditText().getText().toString());
        estimation.setCustomerTaxNo(customerGstNo.getEditText().getText().toString());
        Toast.makeText(this, R.string.estimation_updated, Toast.LENGTH_SHORT).show();
        Toast.makeText(this, getString(R.string.tap_on) + " " + estimation.getEstimationName() + " " +
                getString(R.string.to_add_items), Toast.LENGTH_SHORT).show();

        // The list adapter, the database and the year spinner are updated in that order.
        estimationListAdapter.update(estimation);
        estimationDBAdapter.updateEstimation(estimation);
        refreshYear();
        return true;
    }

    /**
     * Outside action mode, the free-use gate either shows the prompt or stores the tapped
     * estimation's id, number, name and date as the active estimation and opens
     * EstimationItemsActivity. In action mode a tap toggles selection instead.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (mActionMode == null) {
            if (!isAllowedForFreeEstimation() && !mSubscribedToInfiniteEstimations) {
                showNewSubscriptionPrompt();
            } else {
                // position indexes the estimations field, the list given to the flat adapter.
                prefs.putInt(PrefKey.ACTIVE_ESTIMATION_ID, estimations.get(position).getEstimationId());
                prefs.putString(PrefKey.ACTIVE_ESTIMATION_FOR, estimations.get(position).getEstimationNo());
                prefs.putString(PrefKey.ACTIVE_ESTIMATION_NAME, estimations.get(position).getEstimationName());
                prefs.putString(PrefKey.ACTIVE_ESTIMATION_DATE, estimations.get(position).getDateCreated());
                prefs.putBoolean("is_subscribed", mSubscribedToInfiniteEstimations);
                Intent intent = new Intent(this, EstimationItemsActivity.class);
                startActivity(intent);
            }
        } else {
            onListItemSelect(position);
        }
    }

    /**
     * Grouped-list counterpart of onItemClick; it receives the Estimation directly instead of
     * looking it up by position.
     */
    @Override
    public void estimationClicked(Estimation estimation, int position) {
        if (mActionMode == null) {
            if (!isAllowedForFreeEstimation() && !mSubscribedToInfiniteEstimations) {
                showNewSubscriptionPrompt();
            } else {
                prefs.putInt(PrefKey.ACTIVE_ESTIMATION_ID, estimation.getEstimationId());
                prefs.putString(PrefKey.ACTIVE_ESTIMATION_FOR, estimation.getEstimationNo());
                prefs.putString(PrefKey.ACTIVE_ESTIMATION_NAME, estimation.getEstimationName());
                prefs.putString(PrefKey.ACTIVE_ESTIMATION_DATE, estimation.getDateCreated());
                prefs.putBoolean("is_subscribed", mSubscribedToInfiniteEstimations);
                Intent intent = new Intent(this, EstimationItemsActivity.class);
                startActivity(intent);
            }
        } else {
            onListItemSelectRecyclerView(position);
        }
    }

    /**
     * A long press in the grouped list always toggles selection, which starts action mode if none
     * is running.
     */
    @Override
    public void estimationLongClicked(Estimation estimation, int position) {
        onListItemSelectRecyclerView(position);
    }

    /**
     * Toggles a grouped row. The first selection starts action mode and the last deselection
     * finishes it; otherwise the title shows the count, for example "2 selected".
     */
    private void onListItemSelectRecyclerView(int position) {
        groupedAdapter.toggleSelection(position);//Toggle the selection
        boolean hasCheckedItems = groupedAdapter.getSelectedCount() > 0;//Check if any items are already selected or not
        if (hasCheckedItems && mActionMode == null)
            // there are some selected items, start the actionMode
            mActionMode = startActionMode(new EstimationActivity.ActionModeCallback());
        else if (!hasCheckedItems && mActionMode != null)
            // there no selected items, finish the actionMode
            mActionMode.finish();
        if (mActionMode != null)
            //set action mode title on item selection
            mActionMode.setTitle(String.valueOf(groupedAdapter
                    .getSelectedCount()) + " selected");
    }

    /**
     * Same selection flow as onListItemSelectRecyclerView, applied to the flat list adapter.
     */
    private void onListItemSelect(int position) {
        estimationListAdapter.toggleSelection(position);//Toggle the selection
        boolean hasCheckedItems = estimationListAdapter.getSelectedCount() > 0;//Check if any items are already selected or not
        if (hasCheckedItems && mActionMode == null)
            // there are some selected items, start the actionMode
            mActionMode = startActionMode(new EstimationActivity.ActionModeCallback());
        else if (!hasCheckedItems && mActionMode != null)
            // there no selected items, finish the actionMode
            mActionMode.finish();
        if (mActionMode != null)
            //set action mode title on item selection
            mActionMode.setTitle(String.valueOf(estimationListAdapter
                    .getSelectedCount()) + " selected");
    }

    // Handles the callbacks of the contextual action mode used for deleting estimations
    private class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater()
                    .inflate(R.menu.estimation_cab_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        /**
         * Deletes every selected estimation from both the flat and the grouped adapters, together
         * with their database rows and item rows, then refreshes the years and closes the action
         * mode.
         */
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() != R.id.action_delete) {
                return false;
            }
            //Get selected ids on basis of current list adapter
            SparseBooleanArray selectedItems = estimationListAdapter
                    .getSelectedIds();
            // Walking from the highest selected position downwards means that removing a row does
            // not shift the positions of rows still waiting to be removed.
            for (int i = (selectedItems.size() - 1); i >= 0; i--) {
                if (selectedItems.valueAt(i)) {
                    Estimation selectedEstimation = estimationListAdapter
                            .getItem(selectedItems.keyAt(i));
                    //Remove selected items following the ids
                    estimationListAdapter.remove(selectedEstimation);
                    estimationDBAdapter.deleteEstimation(selectedEstimation.getEstimationId());
                    estimationDBAdapter.deleteEstimationItemsByEstimationId(selectedEstimation.getEstimationId());
                }
            }
            // With no grouped adapter an empty array stands in, so the second loop does nothing.
            SparseBooleanArray groupedSelectedIds = groupedAdapter != null ? groupedAdapter
                    .getSelectedIds() : new SparseBooleanArray();
            for (int i = (groupedSelectedIds.size() - 1); i >= 0; i--) {
                if (groupedSelectedIds.valueAt(i)) {
                    Estimation selectedEstimation = groupedAdapter
                            .getItem(groupedSelectedIds.keyAt(i));
                    //Remove selected items following the ids
                    groupedAdapter.remove(selectedEstimation);
                    estimationDBAdapter.deleteEstimation(selectedEstimation.getEstimationId());
                    estimationDBAdapter.deleteEstimationItemsByEstimationId(selectedEstimation.getEstimationId());
                }
            }
            refreshYear();
            //Close the CAB
            mode.finish();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            estimationListAdapter.removeSelection();
            if (groupedAdapter != null) groupedAdapter.removeSelection();
            mActionMode = null;
        }
    }

    /**
     * Marks the user as subscribed and writes an expiry date computed from planDuration, then
     * dismisses the subscription prompt if it is still showing, found by the tag set in
     * showNewSubscriptionPrompt.
     */
    @Override
    public void onPaymentSuccess(String s) {
        Toast.makeText(this, "Payment Successful", Toast.LENGTH_SHORT).show();
        mSubscribedToInfiniteEstimations = true;
        setNextExpiryDate(planDuration);
        Fragment subscriptionFragment =
                getSupportFragmentManager().findFragmentByTag("SubscriptionPromptFullScreenDialogFragment");
        if (subscriptionFragment instanceof DialogFragment) {
            ((DialogFragment) subscriptionFragment).dismiss();
        }
    }

    @Override
    public void onPaymentError(int i, String s) {
        // A failed payment changes no state; it only shows a toast.
        Toast.makeText(this, "Payment failed", Toast.LENGTH_SHORT).show();
    }
    /**
     * Read by onPaymentSuccess to choose how far to push the expiry date.
     */
    public String planDuration = "month";
    /**
     * "month" adds one month, "six_month" adds six, and any other value, null included, adds a
     * year. The result is stored as "yyyy-MM-dd", the format checkForPayuMoneySubscription parses.
     * Calendar clamps the day, so the 31st plus one month in a 30-day month lands on the 30th.
     */
    public void setNextExpiryDate(String planDuration) {
        Calendar cal = Calendar.getInstance();

        if (Objects.equals(planDuration, "month")) {
            cal.add(Calendar.MONTH, 1);
        } else if (Objects.equals(planDuration, "six_month")) {
            cal.add(Calendar.MONTH, 6);
        } else {
            cal.add(Calendar.YEAR, 1);
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String newExpiryDate = sdf.format(cal.getTime());
        Log.d("EXPIRY DATE", newExpiryDate);
        prefs.putString(PrefKey.ESTIMATION_SUBSCRIPTION_DATE, newExpiryDate);
    }

    private void updateUi() {
    }

}
