/*
 * Collects business details on first launch, saves them in default shared preferences and then
 * opens EstimationActivity. onCreate inflates the layout and calls initializeViewControls. That
 * method redirects at once if a business name is already saved or setup was skipped, then wires up
 * the views and saves every keystroke of the name, mobile and address fields. setupCounter then
 * adds the length counters. The currency picker, finish and skip buttons all call
 * storeSelectedCurrencyInPrefs, and both buttons move on only once a mobile number is entered.
 */
package com.dalrora.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.dalrora.R;
import com.dalrora.application.EstimationApplication;
import com.dalrora.utils.CurrencyPicker;
import com.dalrora.utils.CurrencyPickerListener;

import java.util.Currency;
import java.util.Locale;

public class SetupActivity extends AppCompatActivity {

    private EditText businessName;
    private EditText mobileNumber;
    private TextView tvBusinessNameCounter;
    private EditText businessAddress;
    private TextView tvBusinessAddressCounter;
    private Button finishBtn;
    private Button skipBtn;
    private TextView currencyValue;
    /**
     * Currency of the device's default locale, or null when Currency.getInstance throws for that
     * locale; the picker then falls back to the rupee symbol.
     */
    private Currency defaultCurrency = null;
    /**
     * Assigned in initializeViewControls and read by storeSelectedCurrencyInPrefs, so that method
     * must run first.
     */
    private SharedPreferences defaultSharedPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setup);

        // Must run before setupCounter, which attaches listeners to the EditText fields this call
        // looks up.
        initializeViewControls();

        setupCounter();
    }

    /**
     * Shows a live count as the current length over the limit from EstimationApplication; for
     * example, 12 characters in the name field shows "12/100". These watchers are added after the
     * saving watchers in initializeViewControls, so each of these fields has two.
     */
    private void setupCounter() {
        businessName.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                int count_len = s.length();
                tvBusinessNameCounter.setText(count_len + "/" + EstimationApplication.maxLengthBusinessName);

            }
        });

        businessAddress.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                int count_len = s.length();
                tvBusinessAddressCounter.setText(count_len + "/" + EstimationApplication.maxLengthBusinessAddress);

            }
        });
    }


    private void initializeViewControls() {
        defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        String businessNameValue = defaultSharedPrefs.getString("business_name", "");
        boolean isSetupSkipped = defaultSharedPrefs.getBoolean("setup_skipped_key", false);
        // A saved name or the skip flag means setup is done; this is the same test SplashActivity
        // uses, so opening this screen later still leads to EstimationActivity.
        if (!TextUtils.isEmpty(businessNameValue) || isSetupSkipped) {
            startActivity(new Intent(SetupActivity.this, EstimationActivity.class));
            finish();
        }

        // One editor is shared by all three text watchers, and each commit writes synchronously,
        // so every keystroke is saved at once.
        final SharedPreferences.Editor editor = defaultSharedPrefs.edit();

        businessName = findViewById(R.id.business_name);
        mobileNumber = findViewById(R.id.mobile_number);
        tvBusinessNameCounter = findViewById(R.id.tvBusinessNameCounter);
        businessAddress = findViewById(R.id.business_address);
        tvBusinessAddressCounter = findViewById(R.id.tvBusinessAddressCounter);
        finishBtn = findViewById(R.id.finish_btn);
        skipBtn = findViewById(R.id.skip_btn);
        currencyValue = findViewById(R.id.currency_value);

        // Currency.getInstance throws for locales without a supported country, so a failure only
        // leaves defaultCurrency null.
        try {
            defaultCurrency = Currency.getInstance(Locale.getDefault());
        } catch (Exception e) {
            e.printStackTrace();
        }
        currencyValue.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The second argument is the default symbol; the rupee sign is used when
                        // no locale currency was found.
                        final CurrencyPicker currencyPicker = CurrencyPicker.newInstance("Change Currency", defaultCurrency != null ? defaultCurrency.getSymbol() : "₹");  // dialog title
                        currencyPicker.setListener(new CurrencyPickerListener() {
                            @Override
                            public void onSelectCurrency(String name, String symbol) {
                                // The picked name is stored as the currency code, which the finish
                                // and skip buttons later read back.
                                storeSelectedCurrencyInPrefs(name, symbol);

                                // For example, a name of "USD" with symbol "$" shows "USD ($) ",
                                // with a trailing space.
                                String label = String.format("%s (%s) ", name, symbol);

                                currencyValue.setText(label);
                                currencyPicker.dismiss();
                            }
                        });

                        currencyPicker.show(getSupportFragmentManager(), "CURRENCY_PICKER");
                    }
                }
        );


        businessName.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // Fires on every edit, including deletion, so clearing the field stores an empty name
            // and the next launch shows setup again unless it was skipped.
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                editor.putString("business_name", s.toString());
                editor.commit();
            }
        });

        mobileNumber.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                editor.putString("business_mobile", s.toString());
                editor.commit();
            }
        });

        businessAddress.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                editor.putString("business_address", s.toString());
                editor.commit();
            }
        });

        finishBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty mobile number shows an inline error and keeps the user here; the name
                // and address may be left blank.
                if (mobileNumber.getText().toString().isEmpty()) {
                    mobileNumber.setError("Please add your mobile number");
                    return;
                }
                // Re-saves the stored currency, or INR and the rupee sign when none was picked,
                // which also resets app_theme_locale to "-1".
                storeSelectedCurrencyInPrefs(defaultSharedPrefs.getString("currency_code", "INR"), defaultSharedPrefs.getString("currency_symbol", "₹"));

                Intent intent = new Intent(SetupActivity.this, EstimationActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // Same as finish, but also records setup_skipped_key so later launches bypass this screen
        // even with an empty business name.
        skipBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mobileNumber.getText().toString().isEmpty()) {
                    mobileNumber.setError("Please add your mobile number");
                    return;
                }
                storeSelectedCurrencyInPrefs(defaultSharedPrefs.getString("currency_code", "INR"), defaultSharedPrefs.getString("currency_symbol", "₹"));

                editor.putBoolean("setup_skipped_key", true);
                editor.commit();


                Intent intent = new Intent(SetupActivity.this, EstimationActivity.class);
                startActivity(intent);
                finish();
            }
        });


    }

    /**
     * Writes the code and symbol together with app_theme_locale "-1", which EstimationApplication
     * reads on the next start as following the system night mode.
     */
    private void storeSelectedCurrencyInPrefs(String currencyCode, String currencySymbol) {
        final SharedPreferences.Editor editor = defaultSharedPrefs.edit();
        editor.putString("currency_symbol", currencySymbol);
        editor.putString("currency_code", currencyCode);
        editor.putString("app_theme_locale", "-1");
        editor.commit();
    }

}
