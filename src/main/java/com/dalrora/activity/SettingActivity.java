/*
 * Hosts the app's settings screen. The activity places a preference fragment in its content area.
 * The fragment loads the preference XML, shows each stored value as that row's summary, and keeps
 * the summaries current through a shared-preference listener that is registered between onResume
 * and onPause. Clicks on the backup, restore and currency rows go back to the activity, which
 * opens option dialogs or the currency picker. Restoring runs through a storage-permission check
 * and a system file chooser, then onActivityResult turns the chosen Uri into a path for an SD-card
 * importer, while exporting picks an SD-card or e-mail exporter from the selected dialog option.
 */
package com.dalrora.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.dalrora.R;
import com.dalrora.application.EstimationApplication;
import com.dalrora.behaviour.ExportDatabase;
import com.dalrora.behaviour.ExportDatabaseToEmail;
import com.dalrora.behaviour.ExportDatabaseToSdcard;
import com.dalrora.behaviour.ImportDatabase;
import com.dalrora.behaviour.ImportDatabaseFromSdcard;
import com.dalrora.utils.CurrencyPicker;
import com.dalrora.utils.CurrencyPickerListener;
import com.dalrora.utils.FileUtils;
import com.dalrora.utils.StringUtils;

import java.net.URISyntaxException;
import java.text.SimpleDateFormat;

/**
 * Extends the base Drive activity, whose sign-in request codes are handled in onActivityResult
 * below; that activity also receives every result through the super call at the end of
 * onActivityResult.
 */
public class SettingActivity extends BaseDriveActivity {

    private final static String TAG = "SettingActivity";

    /**
     * Keys of the two rows that start database export and import. onPreferenceClick compares the
     * clicked key with these strings, so they must match the keys declared in the preference XML.
     */
    public final static String BACKUP_DATABASE_KEY = "backup_database";
    public final static String RESTORE_DATABASE_KEY = "restore_database";

    /**
     * Request codes passed to startActivityForResult or matched in onActivityResult. They differ
     * from each other and from EXTERNAL_STORAGE_REQUEST_CODE, so each result lands in exactly one
     * switch case.
     */
    private static final int REQUEST_CODE_CREATOR = 4;
    private static final int REQUEST_CODE_OPENER = 5;
    private static final String MIME_TYPE_SQLITE = "application/octet-stream";
    private static final int FILE_SELECT_CODE = 6;

    // preferences keys
    public final static String CURRENCY_SYMBOL_KEY = "currency_symbol";
    /**
     * The symbol and code are stored as two separate strings. The currency picker writes them
     * together, and they are read together to build the currency summary, for example "USD ($) "
     * from code USD and symbol $.
     */
    public final static String CURRENCY_CODE_KEY = "currency_code";
    public final static String BUSINESS_NAME_PREF_KEY = "business_name";
    public final static String BUSINESS_MOBILE_PREF_KEY = "business_mobile";
    public final static String BUSINESS_ADDRESS_PREF_KEY = "business_address";
    /**
     * The fragment looks these keys up with findPreference, so each must equal a key in
     * settings_activity_preferences. On a mismatch findPreference returns null and the setSummary
     * calls in the fragment's onCreate throw.
     */
    public final static String APP_LANGUAGE_LOCALE_KEY = "app_language_locale";
    public final static String APP_THEME_LOCALE_KEY = "app_theme_locale";
    public final static String TAX_TYPE_KEY = "tax_type_key";
    public final static String TAX_OPTION_KEY = "tax_option_key";
    public final static String TAX_RATE_KEY = "tax_rate_key";
    public final static String ESTIMATION_PREFIX_KEY = "estimation_prefix";
    public final static String ESTIMATION_TERMS_AND_CONDITIONS_KEY = "estimation_terms_and_conditions";
    public final static String CUSTOMER_TAX_NO_LABEL_KEY = "customer_tax_no_label";
    public final static String KEY_ESTIMATION_GROUP_BY = "key_estimation_group_by";
    public final static String SETUP_SKIPPED_KEY = "setup_skipped_key";
    public final static String PAYMENT_REMINDER_TEMPLATE_KEY = "payment_reminder_template";

    // default value of preferences
    public final static String BUSINESS_NAME_PREF_DEF_VALUE = "";
    public final static String BUSINESS_ADDRESS_PREF_DEF_VALUE = "";
    public final static String APP_LANGUAGE_LOCALE_DEF_VALUE = "en";
    /**
     * Kept as a string because ListPreference stores strings. onSharedPreferenceChanged parses it
     * with Integer.parseInt before passing it to AppCompatDelegate.setDefaultNightMode, where -1
     * is MODE_NIGHT_FOLLOW_SYSTEM.
     */
    public final static String APP_THEME_LOCALE_DEF_VALUE = "-1";
    public final static String TAX_OPTION_DEF_VALUE = "3";
    /**
     * Serves both as the summary fallback and as the value written back when the stored tax rate
     * is empty or not numeric.
     */
    public final static String TAX_RATE_DEF_VALUE = "0";
    public final static String ESTIMATION_PREFIX_DEF_VALUE = "EST";
    public final static String ESTIMATION_TERMS_AND_CONDITIONS_DEF_VALUE = "";
    public final static String CUSTOMER_TAX_NO_LABEL_DEF_VALUE = "Tax No";
    public final static String ESTIMATION_GROUP_BY_DEF_VALUE = "0";
    public final static String PAYMENT_REMINDER_TEMPLATE_DEF_VALUE = "";
    public final static boolean SETUP_SKIPPED_DEF_VALUE = false;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * Set in onCreate. showChangeCurrencyDialog reads the current symbol through it and commits
     * the newly picked symbol and code through it.
     */
    private SharedPreferences defaultSharedPrefs;

    /**
     * Hold the strategy built for the last export or import choice. Each choice replaces them, and
     * they stay null until the first one.
     */
    private ExportDatabase exportDatabase;
    private ImportDatabase importDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment fills android.R.id.content, so the activity needs no layout of its own. The
        // getSupportActionBar calls rely on the theme supplying an action bar.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsPreferenceFragment()).commit();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.action_settings));
        defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    private void showChangeCurrencyDialog() {
        final CurrencyPicker currencyPicker = CurrencyPicker.newInstance("Change Currency", defaultSharedPrefs.getString(SettingActivity.CURRENCY_SYMBOL_KEY, "\u20B9"));
        currencyPicker.setListener(new CurrencyPickerListener() {
            @Override
            public void onSelectCurrency(String name, String symbol) {
                SharedPreferences.Editor editor = defaultSharedPrefs.edit();
                editor.putString(CURRENCY_SYMBOL_KEY, symbol);
                editor.putString(CURRENCY_CODE_KEY, name);
                editor.commit();
                currencyPicker.dismiss();
            }
        });
        currencyPicker.show(getSupportFragmentManager(), "CURRENCY_PICKER");
    }

    /**
     * Builds the restore dialog with null button listeners and attaches the real OK handler in
     * onShow, because getButton returns null until the dialog is shown. A click listener set
     * directly on the button stops the dialog from closing on its own, which is why the handler
     * calls dismiss itself.
     */
    private void importDB() {
        LayoutInflater inflater = getLayoutInflater();
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(inflater.inflate(R.layout.import_database_options_dialog, null))
                .setTitle("Import database")
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                RadioGroup importRadioGroup = ((Dialog) dialog).findViewById(R.id.import_radio_group);
                Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Maps the checked radio button to its position. With nothing checked,
                        // getCheckedRadioButtonId gives -1, findViewById(-1) gives null and
                        // indexOfChild(null) gives -1, so no branch runs and OK just closes the
                        // dialog. Only position 0 does real work, starting the permission then
                        // file-chooser path.
                        int selectedId = importRadioGroup.getCheckedRadioButtonId();
                        View selectedRadioButton = importRadioGroup.findViewById(selectedId);
                        int indexofselectedRadioButton = importRadioGroup.indexOfChild(selectedRadioButton);
                        if (indexofselectedRadioButton == 0) {
                            requestStoragePermission();
                        } else if (indexofselectedRadioButton == 1) {
                            showToastMessage("This feature will be available very soon!");
                        } else if (indexofselectedRadioButton == 2) {
                            showToastMessage("This feature will be available very soon!");
                        }
                        alertDialog.dismiss();
                    }
                });
            }
        });
        alertDialog.show();
    }

    /**
     * Uses the same dialog pattern as importDB but with four options. OK is wired in onShow and
     * dismisses the dialog itself after acting.
     */
    private void exportDB() {
        LayoutInflater inflater = getLayoutInflater();
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(inflater.inflate(R.layout.export_database_options_dialog, null))
                .setTitle("Export database")
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                RadioGroup exportRadioGroup = ((Dialog) dialog).findViewById(R.id.export_radio_group);
                Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int selectedId = exportRadioGroup.getCheckedRadioButtonId();
                        View selectedRadioButton = exportRadioGroup.findViewById(selectedId);
                        int indexofselectedRadioButton = exportRadioGroup.indexOfChild(selectedRadioButton);
                        // Position 0 exports to the SD card and position 1 sends the database by
                        // e-mail. Each builds a fresh exporter and passes this activity as its
                        // context, while positions 2 and 3 only show a toast.
                        if (indexofselectedRadioButton == 0) {
                            exportDatabase = new ExportDatabaseToSdcard();
                            exportDatabase.exportDb(SettingActivity.this);
                        } else if (indexofselectedRadioButton == 1) {
                            exportDatabase = new ExportDatabaseToEmail();
                            exportDatabase.exportDb(SettingActivity.this);
                        } else if (indexofselectedRadioButton == 2) {
                            showToastMessage("This feature will be available very soon!");
                        } else if (indexofselectedRadioButton == 3) {
                            showToastMessage("This feature will be available very soon!");
                        }
                        alertDialog.dismiss();
                    }
                });
            }
        });
        alertDialog.show();
    }

    private void showFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(
                    Intent.createChooser(intent, "Select a File to Upload"),
                    FILE_SELECT_CODE);
        } catch (ActivityNotFoundException ex) {
            showToastMessage("Please install a File Manager.");
        }
    }

    /**
     * Goes straight to the chooser only when read and write storage are both already granted. If
     * either is missing, both are requested together, and the flow continues in
     * onRequestPermissionsResult under EXTERNAL_STORAGE_REQUEST_CODE.
     */
    private void requestStoragePermission() {
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED)) {
            showFileChooser();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    },
                    EXTERNAL_STORAGE_REQUEST_CODE);
        }
    }

    /**
     * Although this is an instance field, it is final and initialised with a constant, which makes
     * it a constant variable that can serve as a case label in onRequestPermissionsResult.
     */
    public final int EXTERNAL_STORAGE_REQUEST_CODE = 1234;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Reached after the system permission dialog closes. Code 1234 opens the file chooser and
        // breaks, and any other code is passed to the base activity.
        switch (requestCode) {
            case EXTERNAL_STORAGE_REQUEST_CODE: {
                showFileChooser();
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        // Apart from the early return for a missing Uri, every path reaches the super call at the
        // end, so the base activity also sees each result.
        switch (requestCode) {
            // Drive sign-in results are only logged here; these request codes are inherited from
            // the base activity.
            case SIGN_IN_FOR_UPLOAD_DRIVE_FILE_REQUEST_CODE:
                Log.i(TAG, "Sign-in request code.");
                if (resultCode == RESULT_OK) {
                    Log.i(TAG, "Signed in successfully.");
                } else {
                    Log.w(TAG, String.format("Unable to sign in, result code %d", resultCode));
                }
                break;
            case SIGN_IN_FOR_SELECT_DRIVE_FILE_REQUEST_CODE:
                Log.i(TAG, "Sign-in request code.");
                break;
            // Confirms a Drive backup only on RESULT_OK, so a cancelled or failed result shows
            // nothing.
            case REQUEST_CODE_CREATOR:
                if (resultCode == RESULT_OK) {
                    Log.d(TAG, "File created successfully");
                    showToastMessage("Database has been successfully backed up on google drive.");
                }
                break;
            case FILE_SELECT_CODE:
                if (resultCode == RESULT_OK) {

                    // Get the Uri of the selected file
                    Uri uri = data.getData();
                    // A RESULT_OK with no Uri in its data returns here and so also skips the super
                    // call below.
                    if (uri == null) {
                        Log.d(TAG, "URI is null from result data");
                        return;
                    }

                    Log.d(TAG, "File Uri: " + uri.toString());

                    // Get the path
                    String path = null;
                    try {
                        // Turns the content Uri into a file path. A null or empty path and a
                        // URISyntaxException both end in the same toast, and only a non-empty path
                        // reaches the SD-card importer.
                        path = FileUtils.getPath(this, uri);
                        if (!TextUtils.isEmpty(path)) {
                            importDatabase = new ImportDatabaseFromSdcard();
                            importDatabase.importDb(SettingActivity.this, path);
                        } else {
                            showToastMessage("Unable to get file path");
                        }
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                        showToastMessage("Unable to get file path");
                    }
                    // Logs the path even when it stayed null after a failure.
                    Log.d(TAG, "File Path: " + path);
                }
                break;
            default:
                break;
        }
        // Lets the base activity handle its own request codes after this switch.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showToastMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * A static nested fragment, so the system can recreate it without an outer instance. It still
     * reaches the activity's private dialog methods by casting getActivity() to SettingActivity,
     * which works only while this activity hosts it. Because it implements both listener
     * interfaces, one object handles summary updates and the three clickable rows.
     */
    public static class SettingsPreferenceFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

        /**
         * Cache the rows found in onCreate. Later, only currencyListPref is read again from here;
         * onSharedPreferenceChanged fetches the other rows afresh with findPreference.
         */
        private Preference backupDatabase;
        private Preference restoreDatabase;
        private Preference currencyListPref;
        private Preference manageUnitsPref;
        private ListPreference languageOptionPref;
        private ListPreference themeOptionPref;
        private ListPreference taxTypePref;
        private ListPreference taxOptionPref;
        private EditTextPreference businessName;
        private EditTextPreference mobileNumber;
        private EditTextPreference businessAddress;
        private EditTextPreference taxRatePref;
        private EditTextPreference estimationPrefix;
        private EditTextPreference estimationTermsAndConditions;
        private EditTextPreference customerTaxNoLabel;
        private EditTextPreference paymentReminderTemplate;
        private ListPreference groupByPref;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Loads the preferences here rather than in onCreatePreferences, which stays empty.
            // setDefaultValues with readAgain false writes the XML defaults only on the first run,
            // and it happens before the stored values are read for the summaries below.
            addPreferencesFromResource(R.xml.settings_activity_preferences);
            PreferenceManager.setDefaultValues(getActivity(), R.xml.settings_activity_preferences, false);
            // Summaries are filled from stored values at creation time, and
            // onSharedPreferenceChanged keeps them current after later edits.
            final SharedPreferences preferences = getPreferenceScreen().getSharedPreferences();
            businessName = findPreference(BUSINESS_NAME_PREF_KEY);
            businessName.setSummary(preferences.getString(BUSINESS_NAME_PREF_KEY, BUSINESS_NAME_PREF_DEF_VALUE));
            // Runs each time the edit dialog binds its EditText. The LengthFilter caps input at
            // maxLengthBusinessName, and a small counter TextView added to the EditText's parent
            // shows current and maximum length, updated on every change; with no parent the
            // counter is updated but not shown.
            businessName.setOnBindEditTextListener(editText -> {
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(EstimationApplication.maxLengthBusinessName)});
                final TextView counter = new TextView(getContext());
                counter.setTextSize(12);
                counter.setText(editText.getText().length() + "/" + EstimationApplication.maxLengthBusinessName);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                counter.setLayoutParams(params);
                counter.setPadding(0, 0, 70, 0);
                // Gravity is set on the params object already attached to the counter, and the
                // counter is added to the layout only afterwards, so END alignment still applies.
                params.gravity = Gravity.END;
                LinearLayout parentLayout = (LinearLayout) editText.getParent();
                if (parentLayout != null) {
                    parentLayout.addView(counter);
                }
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // s holds the whole text after the change, so its length is the new total.
                        // Typing a fifth character into "abcd" makes the counter read 5 followed
                        // by a slash and the limit.
                        int currentLength = s.length();
                        String displayText = currentLength + "/" + EstimationApplication.maxLengthBusinessName;
                        counter.setText(displayText);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            });
            // The phone input type brings up a phone-style keyboard; this field gets no length cap
            // or counter.
            mobileNumber = findPreference(BUSINESS_MOBILE_PREF_KEY);
            mobileNumber.setSummary(preferences.getString(BUSINESS_MOBILE_PREF_KEY, BUSINESS_NAME_PREF_DEF_VALUE));
            if (mobileNumber != null) {
                mobileNumber.setOnBindEditTextListener(editText -> {
                    editText.setInputType(InputType.TYPE_CLASS_PHONE);
                });
            }
            businessAddress = findPreference(BUSINESS_ADDRESS_PREF_KEY);
            businessAddress.setSummary(preferences.getString(BUSINESS_ADDRESS_PREF_KEY, BUSINESS_ADDRESS_PREF_DEF_VALUE));
            // Gives the address the same capped field and live counter as the business name,
            // limited by maxLengthBusinessAddress.
            businessAddress.setOnBindEditTextListener(editText -> {
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(EstimationApplication.maxLengthBusinessAddress)});
                final TextView counter = new TextView(getContext());
                counter.setTextSize(12);
                counter.setText(editText.getText().length() + "/" + EstimationApplication.maxLengthBusinessAddress);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                counter.setLayoutParams(params);
                counter.setPadding(0, 0, 70, 0);
                params.gravity = Gravity.END;
                LinearLayout parentLayout = (LinearLayout) editText.getParent();
                if (parentLayout != null) {
                    parentLayout.addView(counter);
                }
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        int currentLength = s.length();
                        String displayText = currentLength + "/" + EstimationApplication.maxLengthBusinessAddress;
                        counter.setText(displayText);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            });
            currencyListPref = findPreference(CURRENCY_CODE_KEY);
            languageOptionPref = findPreference(APP_LANGUAGE_LOCALE_KEY);
            // List rows show the label of the selected entry rather than the stored value, because
            // getEntry maps the value back to its entry text.
            languageOptionPref.setSummary(languageOptionPref.getEntry());
            themeOptionPref = findPreference(APP_THEME_LOCALE_KEY);
            themeOptionPref.setSummary(themeOptionPref.getEntry());
            taxTypePref = findPreference(TAX_TYPE_KEY);
            taxTypePref.setSummary(taxTypePref.getEntry());
            taxOptionPref = findPreference(TAX_OPTION_KEY);
            taxOptionPref.setSummary(taxOptionPref.getEntry());
            taxRatePref = findPreference(TAX_RATE_KEY);
            taxRatePref.setSummary(preferences.getString(TAX_RATE_KEY, TAX_RATE_DEF_VALUE));
            estimationPrefix = findPreference(ESTIMATION_PREFIX_KEY);
            estimationPrefix.setSummary(preferences.getString(ESTIMATION_PREFIX_KEY, ESTIMATION_PREFIX_DEF_VALUE));
            estimationTermsAndConditions = findPreference(ESTIMATION_TERMS_AND_CONDITIONS_KEY);
            estimationTermsAndConditions.setSummary(preferences.getString(ESTIMATION_TERMS_AND_CONDITIONS_KEY, ESTIMATION_TERMS_AND_CONDITIONS_DEF_VALUE));
            // Applies the same counter pattern, limited by maxLengthTermsAndCondition.
            estimationTermsAndConditions.setOnBindEditTextListener(editText -> {
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(EstimationApplication.maxLengthTermsAndCondition)});
                final TextView counter = new TextView(getContext());
                counter.setTextSize(12);
                counter.setText(editText.getText().length() + "/" + EstimationApplication.maxLengthTermsAndCondition);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                counter.setLayoutParams(params);
                counter.setPadding(0, 0, 70, 0);
                params.gravity = Gravity.END;
                LinearLayout parentLayout = (LinearLayout) editText.getParent();
                if (parentLayout != null) {
                    parentLayout.addView(counter);
                }
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        int currentLength = s.length();
                        String displayText = currentLength + "/" + EstimationApplication.maxLengthTermsAndCondition;
                        counter.setText(displayText);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            });
            customerTaxNoLabel = findPreference(CUSTOMER_TAX_NO_LABEL_KEY);
            customerTaxNoLabel.setSummary(preferences.getString(CUSTOMER_TAX_NO_LABEL_KEY, CUSTOMER_TAX_NO_LABEL_DEF_VALUE));
            groupByPref = findPreference(KEY_ESTIMATION_GROUP_BY);
            groupByPref.setSummary(groupByPref.getEntry());
            // Opens ManageUnitsActivity directly from this fragment and returns true, marking the
            // click as handled.
            manageUnitsPref = findPreference("manage_units");
            if (manageUnitsPref != null) {
                manageUnitsPref.setOnPreferenceClickListener(preference -> {
                    Intent intent = new Intent(getContext(), ManageUnitsActivity.class);
                    startActivity(intent);
                    return true;
                });
            }
            paymentReminderTemplate = findPreference(PAYMENT_REMINDER_TEMPLATE_KEY);
            paymentReminderTemplate.setSummary(preferences.getString(PAYMENT_REMINDER_TEMPLATE_KEY, PAYMENT_REMINDER_TEMPLATE_DEF_VALUE));
            backupDatabase = findPreference(BACKUP_DATABASE_KEY);
            restoreDatabase = findPreference(RESTORE_DATABASE_KEY);
            // These three rows share this fragment's onPreferenceClick, which tells them apart by
            // key.
            backupDatabase.setOnPreferenceClickListener(this);
            restoreDatabase.setOnPreferenceClickListener(this);
            currencyListPref.setOnPreferenceClickListener(this);
            // Builds the currency summary from code and symbol, falling back to code "INR" when
            // nothing is stored. The format leaves a trailing space after the closing parenthesis.
            String currencySymbol = preferences.getString(CURRENCY_SYMBOL_KEY, "\u20B9");
            String currencyCode = preferences.getString(CURRENCY_CODE_KEY, "INR");
            String currencyPrefSumm = String.format("%s (%s) ", currencyCode, currencySymbol);
            currencyListPref.setSummary(currencyPrefSumm);
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        }

        @Override
        public void onResume() {
            super.onResume();
            // Registered in onResume and removed in onPause, so the listener is attached only
            // while the fragment is in the foreground and each registration has a matching
            // removal.
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            super.onPause();
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Called once for each changed key after a commit or apply, and each branch refreshes
            // only the row for that key. Keys not listed, such as CURRENCY_SYMBOL_KEY, change
            // nothing here.
            if (key.equals(BUSINESS_NAME_PREF_KEY)) {
                Preference pref = findPreference(key);
                pref.setSummary(sharedPreferences.getString(key, ""));
            } else if (key.equals(BUSINESS_MOBILE_PREF_KEY)) {
                Preference pref = findPreference(key);
                pref.setSummary(sharedPreferences.getString(key, ""));
            } else if (key.equals(BUSINESS_ADDRESS_PREF_KEY)) {
                Preference pref = findPreference(key);
                pref.setSummary(sharedPreferences.getString(key, ""));
            } else if (key.equals(TAX_OPTION_KEY)) {
                ListPreference pref = findPreference(key);
                pref.setSummary(pref.getEntry());
            } else if (key.equals(TAX_TYPE_KEY)) {
                ListPreference pref = findPreference(key);
                pref.setSummary(pref.getEntry());
            } else if (key.equals(TAX_RATE_KEY)) {
                Preference pref = findPreference(key);
                String taxRate = sharedPreferences.getString(key, TAX_RATE_DEF_VALUE);
                // Clearing the rate, or a rate that is no number such as ".", stores "0" instead.
                // The commit fires this listener again for the same key, but the value is then
                // "0", so the rewrite happens only once and the summary never shows an empty rate.
                if (taxRate.compareTo("") == 0 || !StringUtils.isNumeric(taxRate)) {
                    final SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString(TAX_RATE_KEY, TAX_RATE_DEF_VALUE);
                    editor.commit();
                }
                pref.setSummary(sharedPreferences.getString(key, TAX_RATE_DEF_VALUE));
            } else if (key.equals(CURRENCY_CODE_KEY)) {
                // Runs only for the code key. The picker commits both keys together, so the symbol
                // read here is already the new one.
                String currencySymbol = sharedPreferences.getString(CURRENCY_SYMBOL_KEY, "\u20B9");
                String currencyCode = sharedPreferences.getString(CURRENCY_CODE_KEY, "INR");
                String currencyPrefSumm = String.format("%s (%s) ", currencyCode, currencySymbol);
                currencyListPref.setSummary(currencyPrefSumm);
            } else if (key.equals(APP_LANGUAGE_LOCALE_KEY)) {
                ListPreference pref = findPreference(key);
                pref.setSummary(pref.getEntry());
                // A language change offers a restart. OK starts SplashActivity in a new, cleared
                // task and then exits the process, while Cancel leaves the new value stored and
                // the summary updated without restarting.
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.confirm)
                        .setMessage(R.string.lang_change_warning)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //Restart app
                                Intent mStartActivity = new Intent(getActivity(), SplashActivity.class);
                                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getActivity().startActivity(mStartActivity);
                                Runtime.getRuntime().exit(0);
                                getActivity().finish();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            } else if (key.equals(ESTIMATION_PREFIX_KEY)) {
                Preference pref = findPreference(key);
                pref.setSummary(sharedPreferences.getString(key, ""));
            } else if (key.equals(ESTIMATION_TERMS_AND_CONDITIONS_KEY) || key.equals(CUSTOMER_TAX_NO_LABEL_KEY) || key.equals(PAYMENT_REMINDER_TEMPLATE_KEY)) {
                Preference pref = findPreference(key);
                pref.setSummary(sharedPreferences.getString(key, ""));
            } else if (key.equals(APP_THEME_LOCALE_KEY)) {
                ListPreference pref = findPreference(key);
                pref.setSummary(pref.getEntry());
                // Applies the theme right away. A stored value such as "-1" parses to
                // MODE_NIGHT_FOLLOW_SYSTEM, and a non-numeric value would make parseInt throw
                // NumberFormatException.
                AppCompatDelegate.setDefaultNightMode(Integer.parseInt(pref.getValue()));
            } else if (key.equals(KEY_ESTIMATION_GROUP_BY)) {
                ListPreference pref = findPreference(key);
                pref.setSummary(pref.getEntry());
            }
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Routes the click by key to the host activity. The cast to SettingActivity requires
            // the fragment to be attached to that activity.
            if (preference.getKey().equals(SettingActivity.BACKUP_DATABASE_KEY)) {
                ((SettingActivity) getActivity()).exportDB();
            } else if (preference.getKey().equals(SettingActivity.RESTORE_DATABASE_KEY)) {
                ((SettingActivity) getActivity()).importDB();
            } else if (preference.getKey().equals(SettingActivity.CURRENCY_CODE_KEY)) {
                ((SettingActivity) getActivity()).showChangeCurrencyDialog();
            }
            // Returning false leaves the click unconsumed, so the framework's own handling for the
            // row still runs after the dialog or picker opens.
            return false;
        }
    }
}
