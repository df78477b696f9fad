/*
 * Shows one estimation's items and a running summary, chosen by the active estimation id stored in
 * preferences, and lets the user edit charges, tax, discount, currency and the note through
 * dialogs. onCreate opens the database and reads the items and the Estimation model. It then wires
 * the list, its non-selectable footer and the label listeners before updateSummary runs for the
 * first time. The charge, tax, discount and currency editors change the shared estimationModel and
 * then call updateSummary, which recomputes the final total and balance due, writes the model to
 * the database and redraws the footer. A long press starts a contextual action mode whose delete
 * action removes rows from both the adapter and the database. The menu offers search, currency
 * change, a payment reminder, a PDF preview and sharing as text, CSV or PDF.
 */
package com.dalrora.activity;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputLayout;
import com.dalrora.R;
import com.dalrora.application.EstimationApplication;
import com.dalrora.behaviour.ShareEstimation;
import com.dalrora.behaviour.ShareEstimationWithCSV;
import com.dalrora.behaviour.ShareEstimationWithPDF;
import com.dalrora.behaviour.ShareEstimationWithText;
import com.dalrora.database.DBAdapter;
import com.dalrora.domain.Discount;
import com.dalrora.domain.Estimation;
import com.dalrora.domain.EstimationItem;
import com.dalrora.utils.CurrencyPicker;
import com.dalrora.utils.CurrencyPickerListener;
import com.dalrora.utils.CurrencySpinnerAdapter;
import com.dalrora.utils.EstimationItemsListAdapter;
import com.dalrora.utils.LanguageHelper;
import com.dalrora.utils.Preferences;
import com.dalrora.utils.StringUtils;

import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * The activity is its own listener for list taps, search text, search close and dialog clicks, so
 * onClick(DialogInterface,int) handles the share dialog's rows and buttons and also receives the
 * OK button of the tax type dialog.
 */
public class EstimationItemsActivity extends AppCompatActivity
        implements AdapterView.OnItemClickListener, SearchView.OnQueryTextListener, SearchView.OnCloseListener, DialogInterface.OnClickListener {

    /**
     * Log tag used by the reminder and share handlers; other log calls in this class use their own
     * literal tags.
     */
    static final String TAG = "EstimationItemsActivity";
    /**
     * Header views are filled once in onCreate from preference strings; the summary TextViews
     * below live in the list footer and are rewritten by updateSummary.
     */
    private TextView estimateDate, estimationTitle, estimationFor;
    private TextView itemOverview;
    private TextView subTotal, taxValue, taxTypeValue, advanceValue, returnValue, shippingValue, loadingValue, discountValue;
    private TextView cgstValue, sgstValue, igstValue;
    private TextView totalValue, balanceDueValue;
    /**
     * Underlined labels in the footer: updateSummary rebuilds their text, and a tap opens the
     * matching editor dialog.
     */
    private TextView taxLink, advanceLink, returnLink, shippingLink, cgstLink, sgstLink, igstLink, taxTypeLink, loadingLink, discountLink;
    /**
     * These input layouts are assigned each time their dialog is shown and read by that dialog's
     * Save handler, so they always point into the most recently shown dialog.
     */
    private TextInputLayout estimationNote;
    private TextInputLayout taxRate, taxType;
    private MaterialAutoCompleteTextView taxTypeAutoComplete;
    private TextInputLayout loadingCharges;
    private TextInputLayout etReturn;
    private TextInputLayout advanceCharges;
    private TextInputLayout shippingCharges;
    private TextInputLayout discountRate;
    private TextInputLayout discountType;
    private MaterialAutoCompleteTextView discountTypeAutocomplete;
    private FloatingActionButton addEstimationItemFab;
    private ListView estimationItemListView, currencyListView;
    /**
     * Backing list handed to the adapter; onItemClick reads item ids from it by list position.
     */
    private ArrayList<EstimationItem> estimatedItems;
    private EstimationItemsListAdapter estimationItemsListAdapter;
    /**
     * Opened in initializeDB and used for every read and write in this activity.
     */
    private DBAdapter estimationDBAdapter;

    private boolean mSubscribedToInfiniteEstimations = false;
    private InterstitialAd mInterstitialAd;
    private RelativeLayout cgstContainer, sgstContainer, igstContainer, generalContainer;
    /**
     * Stays -1 until onCreate reads the active estimation id from preferences.
     */
    private int estimationId = -1;
    /**
     * Single in-memory estimation shared by every dialog, the summary and the share code; changes
     * reach the database through updateSummary or explicit updateEstimation calls.
     */
    private Estimation estimationModel;
    /**
     * Non-null while the contextual delete mode is open; list taps then toggle selection instead
     * of opening the item editor.
     */
    private ActionMode mActionMode;
    private String estimationName = "";
    private String estimationNo = "";
    private Preferences prefs = null;
    private ShareEstimation shareEstimation;
    /**
     * Share format picked in the share dialog: 0 is plain text, 1 is CSV, 2 is PDF.
     */
    private int selectedChoiceToShare = 0;
    private String estimationDate = "";
    private CurrencySpinnerAdapter adapter;
    private EditText currencySearchView;
    /**
     * App-wide default preferences, read for the business name and the payment reminder template.
     */
    private SharedPreferences defaultSharedPrefs;

    private TextView currencySymbolValue;
    /**
     * Held in a field so initializeViewControls can attach the same instance to the loading label.
     */
    protected View.OnClickListener loadingLinkOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showLoadingDialog();
        }
    };
    protected View.OnClickListener returnLinkOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showReturnDialog();

        }
    };
    protected View.OnClickListener discountLinkOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showDiscountDialog();

        }
    };
    protected View.OnClickListener advanceLinkOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showAdvanceDialog();

        }
    };

    /**
     * Base context as it arrives, before LanguageHelper wraps it; the share classes receive it
     * alongside the activity.
     */
    private Context originalContext;

    /**
     * Shared by the general tax, CGST, SGST and IGST labels, so tapping any of them opens the same
     * tax settings dialog.
     */
    protected View.OnClickListener taxLinkOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showTaxSettingsDialog();

        }
    };

    /**
     * The order of steps matters. The database must be open before the items and the model are
     * read. The model must exist before initializeViewControls, which reads its note and calls
     * updateSummary. The adapter created there must exist before a search intent can filter it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("Est", "Inside estimation items");
        setContentView(R.layout.estimation_items_activity);
        defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs = Preferences.getInstance(this);
        initializeDB();

        // load active estimation from shared prefs
        estimationId = prefs.getInt(Preferences.PrefKey.ACTIVE_ESTIMATION_ID);
        // The id read just above selects the items and the model that are loaded; these three
        // strings fill the header directly and are not taken from the model.
        estimationNo = prefs.getString(Preferences.PrefKey.ACTIVE_ESTIMATION_FOR);
        estimationName = prefs.getString(Preferences.PrefKey.ACTIVE_ESTIMATION_NAME);
        estimationDate = prefs.getString(Preferences.PrefKey.ACTIVE_ESTIMATION_DATE);


        mSubscribedToInfiniteEstimations = this.prefs.getBoolean("is_subscribed");
        Log.d("Est  ", "" + mSubscribedToInfiniteEstimations);
        // The empty list is replaced by the database result before the adapter is built from it.
        estimatedItems = new ArrayList<>();

        // get estimation items from the DB
        estimatedItems = estimationDBAdapter.getAllEstimationItems(estimationId);

        // The action bar title comes from this model, while the header texts come from the
        // preference strings.
        estimationModel = estimationDBAdapter.getEstimationById(estimationId);
        initializeViewControls();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Look for search
        Intent queryIntent = this.getIntent();
        // When the activity is started with ACTION_SEARCH, the query carried in the intent filters
        // the list at once.
        if (Intent.ACTION_SEARCH.equals(queryIntent.getAction())) {
            String query = queryIntent.getStringExtra(SearchManager.QUERY);
            estimationItemsListAdapter.getFilter().filter(query);
        }
        getSupportActionBar().setTitle(estimationModel.getEstimationTitle());
        estimationTitle.setText(estimationName);
        estimationFor.setText(estimationNo);
        // The label is fixed English text placed in front of the stored date string.
        estimateDate.setText("Date: " + estimationDate);
        // initialize mobile ads
        MobileAds.initialize(this, new OnInitializationCompleteListener() {

            // The completion callback is empty, so no code here waits for ads initialisation to
            // finish.
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        // The callback disables itself and then dispatches the press again, so the dispatcher
        // skips it and falls through to the next enabled callback or the default back behaviour
        // instead of returning here.
        getOnBackPressedDispatcher().addCallback(this,new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                setEnabled(false);
                getOnBackPressedDispatcher().onBackPressed();
            }
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The unwrapped context is saved before the locale-wrapped one from LanguageHelper becomes
        // the base; it is set before onCreate, so it is ready when sharing runs.
        originalContext = newBase;
        super.attachBaseContext(LanguageHelper.onAttach(newBase));
    }

    /**
     * Creates and opens the database adapter; onCreate calls it before any query.
     */
    private void initializeDB() {
        estimationDBAdapter = new DBAdapter(this);
        estimationDBAdapter.openDatabase();
    }

    /**
     * Binds the header, list and footer views, attaches the listeners and ends with the first
     * updateSummary, so estimationModel must already be loaded when this runs.
     */
    public void initializeViewControls() {
        estimationTitle = findViewById(R.id.estimationTitle);
        estimationFor = findViewById(R.id.estimation_for);
        estimateDate = findViewById(R.id.estimation_date);

        itemOverview = findViewById(R.id.item_overview);
        estimationItemListView = findViewById(R.id.item_list);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer is inflated with no parent and added with isSelectable false, so it scrolls
        // under the items without producing item clicks; its child views are therefore looked up
        // through footerView rather than the activity.
        View footerView = inflater.inflate(R.layout.estimation_items_list_footer, null);
        estimationItemListView.addFooterView(footerView, null, false);

        // Initialize the estimation items adapter
        estimationItemsListAdapter = new EstimationItemsListAdapter(this, R.layout.estimation_item, estimatedItems);
        // The adapter wraps estimatedItems; updateSummary, preview and sharing read the items back
        // from the adapter, not from the field.
        estimationItemListView.setAdapter(estimationItemsListAdapter);
        estimationItemListView.setOnItemClickListener(this);
        // A long press starts or extends the selection and returns true, which consumes the press
        // so no normal item click follows.
        estimationItemListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                onListItemSelect(position);
                return true;
            }
        });

        addEstimationItemFab = findViewById(R.id.add_estimation_item_fab);
        // The FAB opens AddEstimationItemActivity without an item id extra, whereas onItemClick
        // passes estimation_item_id.
        addEstimationItemFab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent addEstimationItemIntent = new Intent(EstimationItemsActivity.this,
                        AddEstimationItemActivity.class);
                startActivity(addEstimationItemIntent);
            }
        });

        cgstContainer = footerView.findViewById(R.id.cgst_container);
        sgstContainer = footerView.findViewById(R.id.sgst_container);
        igstContainer = footerView.findViewById(R.id.igst_container);
        generalContainer = footerView.findViewById(R.id.general_container);

        subTotal = footerView.findViewById(R.id.sub_total_value);
        taxTypeLink = footerView.findViewById(R.id.tax_type_link);
        taxTypeValue = footerView.findViewById(R.id.tax_type_value);

        cgstLink = footerView.findViewById(R.id.cgst_link);
        cgstValue = footerView.findViewById(R.id.cgst_value);

        sgstLink = footerView.findViewById(R.id.sgst_link);
        sgstValue = footerView.findViewById(R.id.sgst_value);

        igstLink = footerView.findViewById(R.id.igst_link);
        igstValue = footerView.findViewById(R.id.igst_value);

        taxLink = footerView.findViewById(R.id.tax_link);
        taxValue = footerView.findViewById(R.id.tax_value);
        loadingLink = footerView.findViewById(R.id.loading_link);
        loadingValue = footerView.findViewById(R.id.loading_value);
        shippingLink = footerView.findViewById(R.id.shipping_link);
        shippingValue = footerView.findViewById(R.id.shipping_value);
        advanceLink = footerView.findViewById(R.id.advance_link);
        advanceValue = footerView.findViewById(R.id.advance_value);
        returnLink = footerView.findViewById(R.id.return_link);
        returnValue = footerView.findViewById(R.id.return_value);
        totalValue = footerView.findViewById(R.id.total_value);
        balanceDueValue = footerView.findViewById(R.id.balance_value);
        discountLink = footerView.findViewById(R.id.discount_link);
        discountValue = footerView.findViewById(R.id.discount_value);

        estimationNote = footerView.findViewById(R.id.estimation_note);
        // The stored note is set before the TextWatcher is attached further down, so filling it
        // here does not write back to the database.
        estimationNote.getEditText().setText(estimationModel.getEstimationNote());
        estimationNote.setCounterMaxLength(EstimationApplication.maxLengthEstimationNote);
        // The length filter cuts typed or pasted text at the same maximum that the counter shows.
        estimationNote.getEditText()
                .setFilters(new InputFilter[]{new InputFilter.LengthFilter(EstimationApplication.maxLengthEstimationNote)});

        // The tax type label opens the single-choice tax type dialog, while the four tax amount
        // labels share taxLinkOnClickListener and open the rate dialog.
        taxTypeLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showTaxTypeDialog();
            }
        });
        taxLink.setOnClickListener(taxLinkOnClickListener);
        cgstLink.setOnClickListener(taxLinkOnClickListener);
        sgstLink.setOnClickListener(taxLinkOnClickListener);
        igstLink.setOnClickListener(taxLinkOnClickListener);
        loadingLink.setOnClickListener(loadingLinkOnClickListener);
        returnLink.setOnClickListener(returnLinkOnClickListener);
        discountLink.setOnClickListener(discountLinkOnClickListener);
        advanceLink.setOnClickListener(advanceLinkOnClickListener);
        shippingLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showShippingDialog();

            }
        });

        // Save the estimation note whenever it changes
        estimationNote.getEditText().addTextChangedListener(new TextWatcher() {

            // Every keystroke copies the whole note into the model and writes the estimation to
            // the database; this path does not call updateSummary.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                estimationModel.setEstimationNote(s.toString());
                estimationDBAdapter.updateEstimation(estimationModel);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // First computation of the totals; it also writes the model to the database before the
        // user has edited anything.
        updateSummary();

    }

    /**
     * Loading charge editor. The Save button is created with a null listener and rebound in
     * onShow, so a validation error can return without closing the dialog; a listener set through
     * the builder would dismiss it on every press.
     */
    private void showLoadingDialog() {
        final LayoutInflater inflater = getLayoutInflater();

        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(this);
        dialogBuilder.setTitle(getString(R.string.loading_charges_detail));
        dialogBuilder.setPositiveButton(R.string.save, null);
        dialogBuilder.setNegativeButton(R.string.cancel, null);
        dialogBuilder.setView(inflater.inflate(R.layout.loading_charges_dialog, null));
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                Dialog shownDialog = (Dialog) dialog;

                // Views are looked up on the shown dialog, because the custom view only belongs to
                // it once it is shown; the field is pre-filled with the stored double, for example
                // 25.0.
                loadingCharges = shownDialog.findViewById(R.id.et_loading_charges);
                loadingCharges.getEditText().setText(estimationModel.getLoadingCharge() + "");


                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Save the loading charge
                        String loadingChargeText = "0";
                        // An empty field counts as "0", so clearing the box and saving sets the
                        // charge to zero; text that StringUtils.isNumeric rejects keeps the dialog
                        // open with an error.
                        if (loadingCharges.getEditText().getText().length() > 0) {
                            loadingChargeText = loadingCharges.getEditText().getText().toString();
                        }
                        if (!StringUtils.isNumeric(loadingChargeText)) {
                            loadingCharges.setError(getString(R.string.amount_wrong_format_error));
                            return;
                        }
                        double loadingCharge = TextUtils.isEmpty(loadingChargeText) ? 0 : Double.parseDouble(loadingChargeText);
                        // Only the model changes here; updateSummary writes it to the database and
                        // refreshes the footer before the dialog closes.
                        estimationModel.setLoadingCharge(loadingCharge);
                        Toast.makeText(EstimationItemsActivity.this, R.string.estimation_updated, Toast.LENGTH_SHORT).show();
                        updateSummary();
                        alertDialog.dismiss();
                    }
                });

            }
        });
        alertDialog.show();
    }

    /**
     * Same flow as the loading dialog, but the value is stored as the return charge.
     */
    private void showReturnDialog() {
        final LayoutInflater inflater = getLayoutInflater();

        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(this);
        dialogBuilder.setTitle(getString(R.string.return_detail));
        dialogBuilder.setPositiveButton(R.string.save, null);
        dialogBuilder.setNegativeButton(R.string.cancel, null);
        dialogBuilder.setView(inflater.inflate(R.layout.return_dialog, null));
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                Dialog shownDialog = (Dialog) dialog;

                etReturn = shownDialog.findViewById(R.id.et_return);
                etReturn.getEditText().setText(estimationModel.getReturnCharge() + "");

                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        String returnChargesText = "0";
                        // Empty input becomes "0"; a rejected value shows the error and leaves the
                        // dialog open.
                        if (etReturn.getEditText().getText().length() > 0) {
                            returnChargesText = etReturn.getEditText().getText().toString();
                        }
                        if (!StringUtils.isNumeric(returnChargesText)) {
                            etReturn.setError(getString(R.string.amount_wrong_format_error));
                            return;
                        }
                        double returnCharge = TextUtils.isEmpty(returnChargesText) ? 0 : Double.parseDouble(returnChargesText);
                        // Saved to the database by updateSummary; the return charge appears in the
                        // footer but is not one of the terms of the final total computed there.
                        estimationModel.setReturnCharge(returnCharge);
                        Toast.makeText(EstimationItemsActivity.this, R.string.estimation_updated, Toast.LENGTH_SHORT).show();
                        updateSummary();
                        alertDialog.dismiss();
                    }
                });

            }
        });
        alertDialog.show();
    }

    /**
     * Discount editor. The list of types comes from the dialog layout, and the stored type is
     * compared with two fixed strings to pre-fill the controls.
     */
    private void showDiscountDialog() {
        final LayoutInflater inflater = getLayoutInflater();

        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(this);
        dialogBuilder.setTitle(getString(R.string.discount));
        dialogBuilder.setPositiveButton(R.string.save, null);
        dialogBuilder.setNegativeButton(R.string.cancel, null);
        dialogBuilder.setView(inflater.inflate(R.layout.discount_dialog, null));
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                Dialog shownDialog = (Dialog) dialog;
                discountType = shownDialog.findViewById(R.id.discount_type);
                discountTypeAutocomplete = shownDialog.findViewById(R.id.discount_type_autocomplete);
                discountRate = shownDialog.findViewById(R.id.discount_rate);

                // A stored type that matches neither known string, such as an empty one, clears
                // the type box and hides the rate field.
                if (estimationModel.getDiscount().getDiscountType().equals("Discount Percentage(%)")) {
                    discountRate.getEditText().setText(estimationModel.getDiscount().getDiscountValue() + "");
                    discountTypeAutocomplete.setText("Discount Percentage(%)", false);
                } else if (estimationModel.getDiscount().getDiscountType().equals("Flat Amount")) {
                    discountRate.getEditText().setText(estimationModel.getDiscount().getDiscountValue() + "");
                    discountTypeAutocomplete.setText("Flat Amount", false);
                } else {
                    discountTypeAutocomplete.setText("", false);
                    discountRate.getEditText().setVisibility(View.GONE);
                }
                Log.d("Discount", estimationModel.getDiscount().getDiscountType());
                discountTypeAutocomplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {

                        Log.d("Discount SELECTED1", String.valueOf(position));
                        Log.d("Discount SELECTED2", String.valueOf(id));
                        // 1 for percentage and 2 for
                        // flat amount
                        if (position == 0) {
                            // Hiding changes only the field's visibility; its text stays and is
                            // still read on Save.
                            discountRate.setHint("");
                            discountRate.getEditText().setVisibility(View.GONE);
                        } else if (position == 1) {
                            discountRate.getEditText().setVisibility(View.VISIBLE);
                            discountRate.setHint(getResources().getText(R.string.discount_percentage));
                        } else if (position == 2) {
                            discountRate.getEditText().setVisibility(View.VISIBLE);
                            discountRate.setHint(getResources().getText(R.string.discount_amount));
                        } else {
                            discountRate.setHint("");
                            discountRate.getEditText().setVisibility(View.GONE);
                        }
                    }
                });

                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Save the discount
                        double discountRateToSave = 0;
                        if (!StringUtils.isNumeric(discountRate.getEditText().getText().toString())) {
                            discountRate.setError(getString(R.string.amount_wrong_format_error));
                            return;
                        }
                        // A non-empty valid entry such as "10" is saved as 10.0; an empty field
                        // leaves the rate at 0.
                        if (discountRate.getEditText().getText().length() > 0) {
                            discountRateToSave = Double.parseDouble(discountRate.getEditText().getText().toString());
                        }
                        // The type text and the rate go to the database through a dedicated
                        // discount update and are also copied into the model before updateSummary
                        // recalculates.
                        Discount discountToSave = new Discount(discountType.getEditText().getText().toString(), discountRateToSave);
                        estimationDBAdapter.updateEstimationDiscountDetail(estimationId, discountToSave);
                        estimationModel.updateDiscount(discountType.getEditText().getText().toString(), discountRateToSave);

                        Toast.makeText(EstimationItemsActivity.this, "Discount Saved", Toast.LENGTH_SHORT).show();
                        updateSummary();
                        alertDialog.dismiss();
                    }
                });

            }
        });
        alertDialog.show();
    }

    /**
     * Advance payment editor; after saving, it closes and opens the payment slip dialog.
     */
    private void showAdvanceDialog() {
        final LayoutInflater inflater = getLayoutInflater();

        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(this);
        dialogBuilder.setTitle(getString(R.string.advance_detail));
        dialogBuilder.setPositiveButton(R.string.save, null);
        dialogBuilder.setNegativeButton(R.string.cancel, null);
        dialogBuilder.setView(inflater.inflate(R.layout.advance_dialog, null));
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                Dialog shownDialog = (Dialog) dialog;

                advanceCharges = shownDialog.findViewById(R.id.advance_charges);
                advanceCharges.getEditText().setText(estimationModel.getAdvanceCharge() + "");


                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Save the advance charge
                        String advanceChargeToSave = "0";
                        if (advanceCharges.getEditText().getText().length() > 0) {
                            advanceChargeToSave = advanceCharges.getEditText().getText().toString();
                        }
                        if (!StringUtils.isNumeric(advanceChargeToSave)) {
                            advanceCharges.setError(getString(R.string.amount_wrong_format_error));
                            return;
                        }
                        double advanceCharge = TextUtils.isEmpty(advanceChargeToSave) ? 0 : Double.parseDouble(advanceChargeToSave);
                        estimationModel.setAdvanceCharge(advanceCharge);
                        Toast.makeText(EstimationItemsActivity.this, R.string.estimation_updated, Toast.LENGTH_SHORT).show();
                        updateSummary();
                        alertDialog.dismiss();
                        // Runs after updateSummary, so the slip reads the final total and balance
                        // due that were just set.
                        sendPaymentSlip();

                    }
                });

            }
        });
        alertDialog.show();
    }

    /**
     * Builds a plain-text payment slip from the business name preference ("N/A" when unset) and
     * the model's values, then offers to hand it to an ACTION_SEND activity; the date comes from
     * the model, not from the header's preference string.
     */
    void sendPaymentSlip() {
        String businessName = defaultSharedPrefs.getString("business_name", "N/A");
        String customerName = estimationModel.getCustomerName();
        String estimationNo = estimationModel.getEstimationNo();
        String date = estimationModel.getDateCreated();
        // The "Total" line uses the final total. Amounts are appended as raw doubles, so a symbol
        // "₹" with 1500 gives "₹1500.0", not the two-decimal form used in the summary.
        String total = estimationModel.getCurrencySymbol() + estimationModel.getFinalTotal();
        String advance = estimationModel.getCurrencySymbol() + estimationModel.getAdvanceCharge();
        String returnCharge = estimationModel.getCurrencySymbol() + estimationModel.getReturnCharge();
        String balance = estimationModel.getCurrencySymbol() + estimationModel.getBalanceDue();

        String message =
                "Payment Slip\n" +
                        "----------------------\n" +
                        "Thank you for your payment! We truly appreciate your business and look forward to serving you again\n" +
                        "\n"+
                        "Business Name: " + businessName + "\n" +
                        "Customer Name: " + customerName + "\n" +
                        "Estimation No: " + estimationNo + "\n" +
                        "Date: " + date + "\n" +
                        "Total: " + total + "\n" +
                        "Advance: " + advance + "\n" +
                        "Return: " + returnCharge + "\n" +
                        "Balance/Due: " + balance;

        // Build and show dialog
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(EstimationItemsActivity.this);
        // Nothing is sent unless the user presses the positive button; Cancel only closes the
        // dialog.
        builder.setTitle("Payment Slip");
        builder.setNegativeButton("Cancel", null);
        builder.setPositiveButton("Send Payment Slip", (dialog, which) -> {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        });
        builder.show();
    }

    /**
     * Stored codes map to rows as follows: "1" to row 0 (CGST/SGST), "2" to row 1 (IGST), anything
     * else to row 2 (General). Tapping a row saves at once through updateSummary. The OK button
     * reaches this activity's onClick as BUTTON_NEGATIVE, which does nothing, and row taps go to
     * the inner listener, so selectedChoiceToShare is not touched.
     */
    private void showTaxTypeDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.tax_type);
        builder.setNegativeButton(R.string.ok, this);
        int defaultValue = 0;
        if (estimationModel.getTaxType().equals("1")) {
            defaultValue = 0;
        } else if (estimationModel.getTaxType().equals("2")) {
            defaultValue = 1;
        } else {
            defaultValue = 2;
        }
        builder.setSingleChoiceItems(new String[]{"CGST/SGST", "IGST", "General(Vat,Service Tax)"}, defaultValue,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // Save the taxtype and refresh the estimation summary
                                estimationModel.setTaxType("1");
                                updateSummary();
                                break;
                            case 1:
                                // Save the tax type and refresh the estimation summary
                                estimationModel.setTaxType("2");
                                updateSummary();
                                break;

                            case 2:
                                // Save tax type and refresh the estimation summary
                                estimationModel.setTaxType("3");
                                updateSummary();
                                break;

                            default:
                                break;
                        }
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Tax option and rate editor; option changes stay in pickedTaxOption until Save, so Cancel
     * leaves the model unchanged.
     */
    private void showTaxSettingsDialog() {
        final LayoutInflater inflater = getLayoutInflater();

        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(this);
        dialogBuilder.setTitle(getString(R.string.tax_detail));
        dialogBuilder.setPositiveButton(R.string.save, null);
        dialogBuilder.setNegativeButton(R.string.cancel, null);
        dialogBuilder.setView(inflater.inflate(R.layout.tax_dialog, null));
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                Dialog shownDialog = (Dialog) dialog;
                // initialize the tax settings dialog
                taxRate = shownDialog.findViewById(R.id.tax_rate);
                taxType = shownDialog.findViewById(R.id.tax_type);
                taxTypeAutoComplete = shownDialog.findViewById(R.id.tax_type_autocomplete);
                // A one-element array lets the anonymous item listener replace the picked code
                // while the local variable stays final.
                final String[] pickedTaxOption = {estimationModel.getTaxOption()};

                // Option codes are "1" for on total (rate field shown), "2" for deducted per item,
                // and anything else for none. Only "1" shows the rate field; it holds the current
                // rate for every option, so Save keeps the rate that "2" also uses.
                taxRate.getEditText().setText(estimationModel.getTaxRate());
                if (estimationModel.getTaxOption().equals("1")) {
                    taxRate.setVisibility(View.VISIBLE);
                    taxTypeAutoComplete.setText("On Total", false);
                } else if (estimationModel.getTaxOption().equals("2")) {
                    taxRate.setVisibility(View.GONE);
                    taxTypeAutoComplete.setText("Deducted per item", false);
                } else {
                    taxRate.setVisibility(View.GONE);
                    taxTypeAutoComplete.setText("None", false);

                }

                taxTypeAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The option code is the list position plus one: 0 → "1", 1 → "2", 2 →
                        // "3". 1 + position is added as numbers before the string is appended. The
                        // code reaches the model only on Save.
                        pickedTaxOption[0] = 1 + position + "";
                        if (position == 0) {
                            taxRate.setVisibility(View.VISIBLE);
                        } else if (position == 1) {
                            taxRate.setVisibility(View.GONE);

                        } else {
                            taxRate.setVisibility(View.GONE);

                        }
                    }
                });

                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Save the tax settings
                        String taxRateToSave = "0";
                        // An empty rate becomes "0"; the rate is kept as text in the model and
                        // parsed in updateSummary.
                        if (taxRate.getEditText().getText().length() > 0) {
                            taxRateToSave = taxRate.getEditText().getText().toString();
                        }
                        if (!StringUtils.isNumeric(taxRateToSave)) {
                            taxRate.setError(getString(R.string.tax_rate_wrong_format_error));
                            return;
                        }
                        // Option and rate are written to the model together, and only after
                        // validation; updateSummary then saves them.
                        estimationModel.setTaxOption(pickedTaxOption[0]);
                        estimationModel.setTaxRate(taxRateToSave);
                        Toast.makeText(EstimationItemsActivity.this, R.string.tax_detail_saved, Toast.LENGTH_SHORT)
                                .show();
                        updateSummary();
                        alertDialog.dismiss();
                    }
                });

            }
        });
        alertDialog.show();
    }


    /**
     * Shipping editor; the value is stored as the model's delivery charge.
     */
    private void showShippingDialog() {
        final LayoutInflater inflater = getLayoutInflater();

        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(this);
        dialogBuilder.setTitle(getString(R.string.shpping_detail));
        dialogBuilder.setPositiveButton(R.string.save, null);
        dialogBuilder.setNegativeButton(R.string.cancel, null);
        dialogBuilder.setView(inflater.inflate(R.layout.shipping_dialog, null));
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                Dialog shownDialog = (Dialog) dialog;

                shippingCharges = shownDialog.findViewById(R.id.shipping_charges);
                shippingCharges.getEditText().setText(estimationModel.getDeliveryCharge() + "");
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Save the shipping charge
                        String shippingChargeText = "0";
                        if (shippingCharges.getEditText().getText().length() > 0) {
                            shippingChargeText = shippingCharges.getEditText().getText().toString();
                        }
                        if (!StringUtils.isNumeric(shippingChargeText)) {
                            shippingCharges.setError(getString(R.string.amount_wrong_format_error));
                            return;
                        }
                        double shippingChargeToSave = TextUtils.isEmpty(shippingChargeText) ? 0 : Double.parseDouble(shippingChargeText);
                        // Saved by updateSummary, which adds it to the final total.
                        estimationModel.setDeliveryCharge(shippingChargeToSave);
                        Toast.makeText(EstimationItemsActivity.this, R.string.estimation_updated, Toast.LENGTH_SHORT).show();
                        updateSummary();
                        alertDialog.dismiss();
                    }
                });

            }
        });
        alertDialog.show();
    }


    /**
     * Inflates the menu and sets up the search view with this activity's searchable info. The view
     * is expanded rather than iconified, and its text and close events are routed to this
     * activity.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.estimation_item_activity_menu, menu);
        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) this.getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filters the list, then returns false so the SearchView also runs its default submit
        // handling.
        estimationItemsListAdapter.getFilter().filter(query);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Called when the action bar search text has changed. Update the
        // search filter.
        if (!newText.isEmpty()) {
            estimationItemsListAdapter.getFilter().filter(newText);
        } else {
            estimationItemsListAdapter.getFilter().filter("");
        }
        return false;

    }

    /**
     * Home goes back and finishes. Preview and share first copy the adapter's current items into
     * the model, so the output matches the list on screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go back.
                super.onBackPressed();
                EstimationItemsActivity.this.finish();
                return true;
            case R.id.action_change_currency:
                showChangeCurrencyDialog();
                return true;
            case R.id.action_reminder:
                sendPaymentReminder();
                return true;
            case R.id.action_preview:
                estimationModel.setEstimationItems(estimationItemsListAdapter.getEstimationItems());
                shareEstimation = new ShareEstimationWithPDF();
                shareEstimation.share(this, originalContext, estimationModel);
                return true;
            case R.id.action_search:
                return true;
            case R.id.action_share:
                // Reset to 0 so the stored choice matches the row that is pre-checked in the new
                // dialog; row taps and button presses then arrive in onClick(DialogInterface,int).
                selectedChoiceToShare = 0;
                CharSequence[] items = new CharSequence[]{"Simple Text", "CSV", "PDF"};

                // Creating and Building the Dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Share estimation via").setSingleChoiceItems(items, 0, this)
                        .setPositiveButton(R.string.subscription_prompt_continue, this)
                        .setNegativeButton(R.string.subscription_prompt_cancel, this);
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                return true;

            default:
                return false;
        }
    }

    /**
     * Shares a payment reminder as plain text. The balance string is the currency symbol followed
     * by the raw double, so "$" and 250.5 give "$250.5".
     */
    private void sendPaymentReminder() {
        String customerName = estimationModel.getCustomerName();
        String estimationNo = estimationModel.getEstimationNo();
        String balanceDue = (estimationModel.getCurrencySymbol() + estimationModel.getBalanceDue()).toString();

        String defaultTemplate = "Hi " + customerName + ",\n"
                + "Just a quick reminder that payment for " + estimationNo + " is due. The due amount is " + balanceDue + " "
                + "We\u2019d really appreciate it if you could take care of it at your earliest convenience.\n\n"
                + "If you\u2019ve already sent the payment, please disregard this message. Let us know if you have any questions \u2014 we\u2019re happy to help!\n\n"
                + "Thank you,\n" + defaultSharedPrefs.getString("business_name", "N/A");

        // Only a user-defined template is run through MessageFormat; the default text is sent as is
        String reminderTemplate = defaultSharedPrefs.getString("payment_reminder_template", "");

        if (!reminderTemplate.isEmpty()) {
            // The balance string is the only argument, so {0} in the template becomes that string;
            // for example "Please pay {0}" gives "Please pay $250.5". MessageFormat treats single
            // quotes in the template as quoting.
            String reminderMessage = MessageFormat.format(reminderTemplate, balanceDue);
            Log.d(TAG, "Formatted message " + reminderMessage);
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, reminderMessage);
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        } else {
            Log.d(TAG, "Default message " + defaultTemplate);
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, defaultTemplate);
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        }

    }

    /**
     * The picker opens on the current symbol. Choosing a symbol stores it, writes the estimation,
     * refreshes the footer and closes the picker.
     */
    private void showChangeCurrencyDialog() {
        CurrencyPicker picker = CurrencyPicker.newInstance("Change Currency", estimationModel.getCurrencySymbol());
        picker.setListener(new CurrencyPickerListener() {
            @Override
            public void onSelectCurrency(String name, String symbol) {
                estimationModel.setCurrencySymbol(symbol);
                estimationDBAdapter.updateEstimation(estimationModel);
                updateSummary();
                picker.dismiss();
            }
        });
        picker.show(getSupportFragmentManager(), "CURRENCY_PICKER");
    }

    // Share functions
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Rows 0 to 2 of the share list only record the choice. The button constants are negative,
        // so they never collide with row indices.
        if (which == 0) {
            selectedChoiceToShare = which;
        } else if (which == 1) {
            selectedChoiceToShare = which;
        } else if (which == 2) {
            selectedChoiceToShare = which;
        } else if (which == DialogInterface.BUTTON_POSITIVE) {
            // "OK" button
            estimationModel.setEstimationItems(estimationItemsListAdapter.getEstimationItems());
            // The format comes from the last row tapped, or row 0 if none was tapped.
            if (selectedChoiceToShare == 0) {
                shareEstimation = new ShareEstimationWithText();
                shareEstimation.share(this, originalContext, estimationModel);
            } else if (selectedChoiceToShare == 1) {
                shareEstimation = new ShareEstimationWithCSV();
                shareEstimation.share(this, originalContext, estimationModel);
            } else if (selectedChoiceToShare == 2) {
                shareEstimation = new ShareEstimationWithPDF();
                shareEstimation.share(this, originalContext, estimationModel);
            }

        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            // "Cancel" button

        } else {
            Log.e(TAG, "Unknown button clicked in  dialog: " + which);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // With no action mode open, a tap opens the item editor with the tapped item's id; during
        // selection the tap toggles that row instead.
        if (mActionMode == null) {
            Intent intent = new Intent(this, AddEstimationItemActivity.class);
            intent.putExtra("estimation_item_id", estimatedItems.get(position).getItemId());
            startActivity(intent);
        } else {
            onListItemSelect(position);
        }

    }

    // List view item selection
    private void onListItemSelect(int position) {
        // After the row is flipped, the selected count decides whether action mode starts, stays
        // or ends: the first selection starts it, and clearing the last one finishes it.
        estimationItemsListAdapter.toggleSelection(position);// Toggle the selection


        boolean hasCheckedItems = estimationItemsListAdapter.getSelectedCount() > 0;
        // Implementing the Action Mode if any checkbox is selected
        if (hasCheckedItems && mActionMode == null)
            mActionMode = startActionMode(new ActionModeCallback());
        else if (!hasCheckedItems && mActionMode != null)
            mActionMode.finish();
        // calls the action mode created above and allows to do the
        // required tasks mentioned in it as and when required
        if (mActionMode != null)
            mActionMode.setTitle(String.valueOf(estimationItemsListAdapter.getSelectedCount()) + " selected");
    }

    /**
     * Sets the tax option code in the model and writes the estimation at once, without
     * recalculating the summary.
     */
    public void updateTaxOptionInDB(String checkedId) {
        estimationModel.setTaxOption(checkedId);
        estimationDBAdapter.updateEstimation(estimationModel);

    }

    // Update the tax rate in the DB
    public void updateTaxRateInDB(String taxRate) {
        // As in updateTaxOptionInDB, no summary recalculation follows this write.
        estimationModel.setTaxRate(taxRate);
        estimationDBAdapter.updateEstimation(estimationModel);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Recomputes the totals, stores them in the model, writes the estimation and redraws every
     * footer value and label; callers change the model first and rely on this method to save it.
     * Example: subtotal 1000, discount 100, tax 162, shipping 50 and loading 20 give a total of
     * 1132, while the advance and return amounts are shown but are not terms of this total.
     */
    public void updateSummary() {
        // Calculate the summary data
        String taxType = estimationModel.getTaxType();
        String taxOption = estimationModel.getTaxOption();
        String taxRateText = estimationModel.getTaxRate();
        String currentCurrencySymbol = estimationModel.getCurrencySymbol();

        // Items are copied from the adapter before any total is read, so additions and deletions
        // are counted.
        estimationModel.setEstimationItems(estimationItemsListAdapter.getEstimationItems());
        double totalDiscount = estimationModel.calculateDiscountAmount();

        // Empty rate text counts as 0; otherwise the text is parsed with Double.parseDouble, so
        // "18" becomes 18.0.
        double taxRate = TextUtils.isEmpty(taxRateText) ? 0 : Double.parseDouble(taxRateText);
        // The tax amount depends on the option code and the parsed rate; the same value feeds the
        // total and the tax rows below.
        double taxValueSaved = estimationModel.getTaxValue(taxOption, taxRate);

        double shippingCharges = estimationModel.getDeliveryCharge();
        double loadingCharges = estimationModel.getLoadingCharge();
        double advanceCharges = estimationModel.getAdvanceCharge();
        double returnCharges = estimationModel.getReturnCharge();
        double totalAmount = estimationModel.getSubTotalPrice() - totalDiscount + taxValueSaved + shippingCharges + loadingCharges;
        // The final total is stored first; the balance due is then calculated from the model and
        // stored as well.
        estimationModel.setFinalTotal(totalAmount);
        estimationModel.setBalanceDue(estimationModel.getCalculatedBalanceDue());

        // Save everything in the DB
        estimationDBAdapter.updateEstimation(estimationModel);
        // Update the summary on screen
        itemOverview.setText("Total Items: " + estimationModel.getEstimationItems().size() + ", Total Quantity:"
                + estimationModel.getTotalQuantity());
        // Amounts are formatted with "%s %.2f" in the default locale, so symbol "$" and 81.5 show
        // as "$ 81.50".
        subTotal.setText(String.format("%s %.2f", currentCurrencySymbol, estimationModel.getSubTotalPrice()));
        // Tax type "1" splits the tax evenly, so 162 shows as 81.00 in both the CGST and SGST
        // rows; "2" shows the whole amount as IGST; any other code uses the general row.
        if (estimationModel.getTaxType().equals("1")) {
            cgstContainer.setVisibility(View.VISIBLE);
            sgstContainer.setVisibility(View.VISIBLE);
            igstContainer.setVisibility(View.GONE);
            generalContainer.setVisibility(View.GONE);
            cgstValue.setText(String.format("%s %.2f", currentCurrencySymbol, (taxValueSaved / 2)));
            sgstValue.setText(String.format("%s %.2f", currentCurrencySymbol, (taxValueSaved / 2)));
            taxTypeValue.setText("CGST/SGST");
        } else if (estimationModel.getTaxType().equals("2")) {
            cgstContainer.setVisibility(View.GONE);
            sgstContainer.setVisibility(View.GONE);
            igstContainer.setVisibility(View.VISIBLE);
            generalContainer.setVisibility(View.GONE);
            igstValue.setText(String.format("%s %.2f", currentCurrencySymbol, taxValueSaved));
            taxTypeValue.setText("IGST");
        } else {
            cgstContainer.setVisibility(View.GONE);
            sgstContainer.setVisibility(View.GONE);
            igstContainer.setVisibility(View.GONE);
            generalContainer.setVisibility(View.VISIBLE);
            taxValue.setText(String.format("%s %.2f", currentCurrencySymbol, taxValueSaved));
            taxTypeValue.setText("General(Vat,Service Tax)");
        }

        shippingValue.setText(String.format("%s %.2f", currentCurrencySymbol, shippingCharges));
        totalValue.setText(String.format("%s %.2f", currentCurrencySymbol, totalAmount));
        loadingValue.setText(String.format("%s %.2f", currentCurrencySymbol, loadingCharges));
        advanceValue.setText(String.format("%s %.2f", currentCurrencySymbol, advanceCharges));
        returnValue.setText(String.format("%s %.2f", currentCurrencySymbol, returnCharges));
        discountValue.setText(String.format("%s %.2f", currentCurrencySymbol, totalDiscount));
        balanceDueValue.setText(String.format("%s %.2f", currentCurrencySymbol, estimationModel.getCalculatedBalanceDue()));
        discountValue.setText(String.format("%s %.2f", currentCurrencySymbol, estimationModel.calculateDiscountAmount()));
        // Create strings for links with conditional text
        // tax link
        SpannableString taxLinkString;
        // Only option "1" puts the rate in the label, inserted as stored, for example "Tax(18 %)".
        if (estimationModel.getTaxOption().equals("1")) {
            taxLinkString = new SpannableString(getString(R.string.tax) + "(" + taxRateText + " %)");

        } else if (estimationModel.getTaxOption().equals("2")) {
            taxLinkString = new SpannableString(getString(R.string.tax));
        } else {
            taxLinkString = new SpannableString(getString(R.string.tax));
        }

        SpannableString taxTypeLinkString = new SpannableString(getString(R.string.tax_type));
        // The CGST and SGST labels show half the parsed rate as a double, so rate "18" gives "(9.0
        // %)", while the IGST label shows the stored text, "(18 %)".
        SpannableString cgstLinkString = new SpannableString(getString(R.string.cgst) + "(" + taxRate / 2 + " %)");
        SpannableString sgstLinkString = new SpannableString(getString(R.string.sgst) + "(" + taxRate / 2 + " %)");
        SpannableString igstLinkString = new SpannableString(getString(R.string.igst) + "(" + taxRateText + " %)");
        SpannableString loadingLinkString = new SpannableString(getString(R.string.loading_charges));
        SpannableString advanceLinkString = new SpannableString(getString(R.string.advance));
        SpannableString returnlinkString = new SpannableString(getString(R.string.lbl_return));

        SpannableString discountLinkString;
        // Percentage discounts show their value in the label, so 10.0 gives "(10.0%)"; the
        // comparison ignores case.
        if (estimationModel.getDiscount().getDiscountType().equalsIgnoreCase("Discount Percentage(%)")) {
            discountLinkString = new SpannableString(
                    getString(R.string.discount) + "(" + estimationModel.getDiscount().getDiscountValue() + "%)");
        } else {
            discountLinkString = new SpannableString(getString(R.string.discount));
        }

        SpannableString shippingChargesLinkString = new SpannableString(getString(R.string.shpping));

        // Underline the link strings
        taxTypeLinkString.setSpan(new UnderlineSpan(), 0, taxTypeLinkString.length(), 0);
        // Each label is underlined across its full length so it reads as a link; the spans are
        // rebuilt along with the strings on every refresh.
        cgstLinkString.setSpan(new UnderlineSpan(), 0, cgstLinkString.length(), 0);
        sgstLinkString.setSpan(new UnderlineSpan(), 0, sgstLinkString.length(), 0);
        igstLinkString.setSpan(new UnderlineSpan(), 0, igstLinkString.length(), 0);
        loadingLinkString.setSpan(new UnderlineSpan(), 0, loadingLinkString.length(), 0);
        advanceLinkString.setSpan(new UnderlineSpan(), 0, advanceLinkString.length(), 0);
        returnlinkString.setSpan(new UnderlineSpan(), 0, returnlinkString.length(), 0);
        discountLinkString.setSpan(new UnderlineSpan(), 0, discountLinkString.length(), 0);
        taxLinkString.setSpan(new UnderlineSpan(), 0, taxLinkString.length(), 0);
        shippingChargesLinkString.setSpan(new UnderlineSpan(), 0, shippingChargesLinkString.length(), 0);
        // Set the underlined texts to the links
        taxLink.setText(taxLinkString);
        shippingLink.setText(shippingChargesLinkString);
        taxTypeLink.setText(taxTypeLinkString);
        cgstLink.setText(cgstLinkString);
        sgstLink.setText(sgstLinkString);
        igstLink.setText(igstLinkString);
        loadingLink.setText(loadingLinkString);
        advanceLink.setText(advanceLinkString);
        returnLink.setText(returnlinkString);
        discountLink.setText(discountLinkString);

    }

    // Get a reference to the Estimation model
    public Estimation getEstimationModel() {
        // Returns the field itself, so callers see and change the same object that this activity
        // saves.
        return estimationModel;
    }

    /**
     * Returns false so the SearchView keeps its default close behaviour.
     */
    @Override
    public boolean onClose() {
        return false;
    }

    // Class to handle the action to be performed when the AB is created
    private class ActionModeCallback implements ActionMode.Callback {

        /**
         * Inflates the contextual menu that holds the delete action.
         */
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.estimation_cab_menu, menu);
            return true;
        }

        /**
         * Returns false because nothing in the menu changes after it is created.
         */
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete:
                    // Selected positions are walked from the highest key down. SparseBooleanArray
                    // keeps its keys ascending, so removing later rows first leaves the lower
                    // positions pointing at the right items.
                    SparseBooleanArray selected = estimationItemsListAdapter.getSelectedIds();
                    for (int i = (selected.size() - 1); i >= 0; i--) {
                        if (selected.valueAt(i)) {
                            EstimationItem selectedItem = estimationItemsListAdapter.getItem(selected.keyAt(i));
                            estimationItemsListAdapter.remove(selectedItem);
                            // delete item from the DB
                            estimationDBAdapter.deleteEstimationItem(selectedItem.getItemId());
                            // The summary is recomputed and saved after each removal, so the
                            // totals follow the shrinking list.
                            updateSummary();
                        }
                    }
                    // Finishing the mode triggers onDestroyActionMode, which clears the selection.
                    mode.finish();
                    return true;

                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the selection and the mActionMode field lets the next tap open the editor
            // again and the next long press start a new mode.
            estimationItemsListAdapter.removeSelection();
            EstimationItemsActivity.this.mActionMode = null;

        }

    }

}
