/*
 * Form for adding one line to the active estimation, or editing an existing line. onCreate binds
 * the fields and calls initializeDB, which opens the database and feeds stored products to the
 * item-name autocomplete. It also fills the unit dropdown from a JSON list kept in default shared
 * preferences. An "estimation_item_id" intent extra switches the screen to edit mode: the item is
 * loaded and prefilled, and the menu shows delete. Saving validates the fields, inserts or updates
 * against the active estimation id from Preferences, stores any new unit, and returns to the items
 * list. Ads load only when the stored subscription flag is false.
 */
package com.dalrora.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;
import com.dalrora.R;
import com.dalrora.database.DBAdapter;
import com.dalrora.domain.EstimationItem;
import com.dalrora.domain.Product;
import com.dalrora.utils.AppConstants;
import com.dalrora.utils.ItemNameAutocompleteListAdapter;
import com.dalrora.utils.Preferences;
import com.dalrora.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

public class AddEstimationItemActivity extends AppCompatActivity {

    private DBAdapter estimationDBAdapter;
    private EstimationItem estimationItem;
    private AutoCompleteTextView itemName;
    private TextInputLayout quantity;
    private TextInputLayout quantityUnit;
    private AutoCompleteTextView unitName;
    private TextInputLayout price;
    /**
     * Both ids use -1 as "unset". An estimationItemId of -1 selects add mode everywhere: the
     * title, the delete button's visibility, and insert versus update on save.
     */
    private int estimationId = -1;
    private int estimationItemId = -1;

    private Preferences prefs = null;

    private ItemNameAutocompleteListAdapter itemNameAutocompleteListAdapter;
    /**
     * initializeDB replaces this with the database product list. The item-name click listener then
     * reads from it by dropdown position.
     */
    private ArrayList<Product> productList = new ArrayList<>();
    private boolean mSubscribedToInfiniteEstimations=false;
    private AdView mAdView;
    /**
     * Backs the unit dropdown adapter, and createNewEstimationItem appends newly typed units to
     * it.
     */
    ArrayList<String> unitsList;
    ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.add_estimation_item_activity);

        itemName = findViewById(R.id.item_name);
        quantity = findViewById(R.id.quantity);
        quantityUnit = findViewById(R.id.quantity_unit);
        unitName = findViewById(R.id.unit_name);
        price = findViewById(R.id.price);

        estimationItem = new EstimationItem();
        prefs = Preferences.getInstance(this);
        initializeDB();
        mSubscribedToInfiniteEstimations = prefs.getBoolean("is_subscribed");

        estimationId = prefs.getInt(Preferences.PrefKey.ACTIVE_ESTIMATION_ID);
        Intent intent = getIntent();
        estimationItemId = intent.getIntExtra("estimation_item_id", -1);
        itemName.setAdapter(itemNameAutocompleteListAdapter);
        itemName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a product copies its unit and price into the form and moves focus to
                // quantity, so the user only types the amount.
                Product product = productList.get(position);
                quantityUnit.getEditText().setText(product.getQuantityUnit());
                price.getEditText().setText(product.getProductPrice() + "");
                quantity.requestFocus();
            }
        });
        itemName.dismissDropDown();

        // Holds the stored units, or an empty list if none are stored. The defaults are added only
        // in memory here; they reach preferences the first time a new unit is saved along with
        // them.
        unitsList = loadUnits(); // loaded units
        // Add default values if unitsList is empty
        if (unitsList.isEmpty()) {
            unitsList.addAll(Arrays.asList(AppConstants.defaultUnits));
        }
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, unitsList);
        unitName.setAdapter(adapter);
        unitName.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selectedUnit = (String) parent.getItemAtPosition(position);
                // Choosing a unit only copies it into the quantity-unit field, and that field's
                // text is what gets saved.
                quantityUnit.getEditText().setText(selectedUnit);
            }

        });
        unitName.dismissDropDown();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Edit mode replaces estimationItem with the database row, and the title becomes the edit
        // string followed by the item name.
        if (estimationItemId != -1) {
            loadUIControlsWithEstimationItem();
            getSupportActionBar().setTitle(getString(R.string.edit)+estimationItem.getItemName());
        } else {
            getSupportActionBar().setTitle(R.string.add_estimation_item);
        }
        Log.d("my test ",mSubscribedToInfiniteEstimations+"");
        // Ads are initialised, requested and shown only for users without the subscription flag.
        if (!mSubscribedToInfiniteEstimations) {
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    Log.d("my ads : " , initializationStatus.toString());
                }
            });
            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the "units_list" JSON array string. On a parse error the stack trace is printed and
     * the entries read so far are returned; a failure at index 2 returns the first two.
     */
    private ArrayList<String> loadUnits() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(AddEstimationItemActivity.this);
        String jsonString = settings.getString("units_list",null);
        ArrayList<String> items = new ArrayList<>();
        if (jsonString!=null) {
            try {
                JSONArray jsonArray = new JSONArray(jsonString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    items.add( jsonArray.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return items;
    }
    /**
     * Overwrites "units_list" with the whole list as a JSON array; apply() writes it
     * asynchronously.
     */
    private void saveUnits(ArrayList<String> unitsList) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(AddEstimationItemActivity.this);
        SharedPreferences.Editor editor =settings.edit();
        JSONArray jsonArray = new JSONArray(unitsList);
        String jsonString = jsonArray.toString();
        editor.putString("units_list", jsonString);
        editor.apply();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    /**
     * Looks up the row by estimationItemId. When the lookup yields null the fields are left blank.
     */
    private void loadUIControlsWithEstimationItem() {

        estimationItem = estimationDBAdapter.getEstimationItemById(estimationItemId);
        if (estimationItem != null) {

            // The field shows the full item name, but saving stores whatever text is in this field
            // as the item name.
            itemName.setText(estimationItem.getItemFullName());
            quantity.getEditText().setText(estimationItem.getQuantity()+"");
            quantityUnit.getEditText().setText(estimationItem.getQuantityUnit());
            price.getEditText().setText(estimationItem.getPrice() + "");
            itemName.dismissDropDown();
        }

    }

    /**
     * The database stays open for the activity's lifetime, since later loads, saves and deletes
     * all go through this adapter.
     */
    private void initializeDB() {
        estimationDBAdapter = new DBAdapter(this);
        estimationDBAdapter.openDatabase();
        productList = estimationDBAdapter.getAllProduct();
        itemNameAutocompleteListAdapter = new ItemNameAutocompleteListAdapter(this,
                R.layout.product_auto_complete, productList);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.add_item_actionbar_menu, menu);
        MenuItem deleteButton = menu.findItem(R.id.action_delete);

        // Delete is offered only when editing an existing item.
        if (estimationItemId != -1) {
            deleteButton.setVisible(true);
        } else {
            deleteButton.setVisible(false);
        }
        this.invalidateOptionsMenu();
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow behaves like back and closes the screen.
                super.onBackPressed();
                this.finish();
                return true;
            case R.id.action_delete:
                // Deletion waits for confirmation; only the positive button calls
                // deleteEstimationItem.
                new MaterialAlertDialogBuilder(this)
                        .setTitle("Confirmation")
                        .setMessage("Do you really want to delete this item from estimate?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                deleteEstimationItem();
                            }})
                        .setNegativeButton(android.R.string.no, null).show();
                  return true;
            case R.id.action_save:
                createNewEstimationItem();
                return true;
            default:
                return false;
        }
    }

    /**
     * Deletes by the id of the loaded item, then opens the items list. CLEAR_TOP drops any
     * activities stacked above an existing list instance.
     */
    private void deleteEstimationItem() {
        estimationDBAdapter.deleteEstimationItem(estimationItem.getItemId());
        Toast.makeText(this, "Estimation item deleted", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this, EstimationItemsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /* Validates the input, saves the item and returns to the estimation items list */
    private void createNewEstimationItem() {

        // Checks run in order and stop at the first failure, setting an error only on that field.
        // For example, an empty name with a bad quantity shows just the name error. Emptiness
        // checks come before the numeric checks, so a blank field gets the "can't be empty"
        // message.
        if (TextUtils.isEmpty(itemName.getText().toString())) {
            itemName.setError(getString(R.string.item_name_cant_be_empty));
            return;

        } else if (TextUtils.isEmpty(quantity.getEditText().getText().toString())) {
            quantity.setError(getString(R.string.quantity_cant_be_empty));
            return;

        } else if (TextUtils.isEmpty(price.getEditText().getText().toString())) {
            price.setError(getString(R.string.price_cant_be_empty));
            return;

        } else if (!StringUtils.isNumeric(quantity.getEditText().getText().toString())) {
            quantity.setError(getString(R.string.quantity_wrong_format_error));
            return;

        } else if (!StringUtils.isNumeric(price.getEditText().getText().toString())) {
            price.setError(getString(R.string.product_price_wrong_format_error));
            return;

        } else {

            estimationItem.setItemName(itemName.getText().toString());
            // parseDouble relies on StringUtils.isNumeric having accepted the text. The unit is
            // not validated and may be empty.
            estimationItem.setQuantity(Double.parseDouble(quantity.getEditText().getText().toString()));
            estimationItem.setQuantityUnit(quantityUnit.getEditText().getText().toString());
            estimationItem.setPrice(Double.parseDouble(price.getEditText().getText().toString()));

            // Both insert and update are passed estimationId.
            if (estimationItemId == -1) {
                estimationDBAdapter.insertIntoTblEstimationItem(estimationItem, estimationId);
            } else {
                estimationDBAdapter.updateEstimationItem(estimationItem, estimationId);
            }

        }
        // Reached only after a successful save, because every validation failure returns early.
        Toast.makeText(this, R.string.estimation_item_saved_message, Toast.LENGTH_SHORT).show();
        // A trimmed unit is added only if it is non-empty and not already in the list, which uses
        // an exact, case-sensitive contains. For example, "box" with [pcs, kg] becomes [pcs, kg,
        // box], and the whole list is saved.
        String result = quantityUnit.getEditText().getText().toString().trim();
        if (!result.isEmpty()&&!unitsList.contains(result)) {
            unitsList.add(result);
            // save custom units
            saveUnits(unitsList);
            adapter.notifyDataSetChanged();
        }

        // CLEAR_TOP returns to an existing items list rather than stacking a new one above this
        // screen.
        Intent intent = new Intent(this, EstimationItemsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
