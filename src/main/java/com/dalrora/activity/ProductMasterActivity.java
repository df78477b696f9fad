package com.dalrora.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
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
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.preference.PreferenceManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputLayout;
import com.dalrora.R;
import com.dalrora.database.DBAdapter;
import com.dalrora.domain.Product;
import com.dalrora.utils.AppConstants;
import com.dalrora.utils.ProductMasterListAdapter;
import com.dalrora.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

public class ProductMasterActivity extends MainActivity implements AdapterView.OnItemClickListener,
		SearchView.OnQueryTextListener,
		SearchView.OnCloseListener {

    private DBAdapter estimationDBAdapter;
	private ListView productMasterListView;
	private Spinner yearSpinner;
	ArrayList<String> unitsList;
	ArrayAdapter<String> adapter;

	private ArrayList<Product> products;
	private ProductMasterListAdapter productListAdapter;
	private FloatingActionButton addProductFab;
	private AutoCompleteTextView unitName;

	private ActionMode mActionMode;

	private Product productModel = null;

	/*Dialog Fields */
	private TextInputLayout productName = null;
	private TextInputLayout productPrice = null;
	private MaterialSwitch productTaxable = null;
	private TextInputLayout quantityUnit = null;
	private TextInputLayout taxRate = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The screen layout goes into the content frame provided by MainActivity.
		getLayoutInflater().inflate(R.layout.activity_product_master, contentFrame);
		products = new ArrayList<Product>();
		initializeDB();
		products = new ArrayList<Product>();
		// The database list replaces the empty lists made above. The adapter is built on this list
		// in initializeViewControls.
		products = estimationDBAdapter.getAllProduct();
		initializeViewControls();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super.onBackPressed so the activity is closed either way.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Initialize database object
	 */
	private void initializeDB() {
		estimationDBAdapter = new DBAdapter(this);
		// The database stays open for the life of the activity, because all list edits write
		// through this adapter.
		estimationDBAdapter.openDatabase();
	}

	public void initializeViewControls() {
		yearSpinner = findViewById(R.id.yearSpinner);
		// The year spinner is hidden on this screen.
		yearSpinner.setVisibility(View.GONE);

		productMasterListView = findViewById(R.id.product_list);
		productListAdapter = new ProductMasterListAdapter(this, R.layout.product_master_list_item, products);
		productMasterListView.setAdapter(productListAdapter);
		productMasterListView.setOnItemClickListener(this);
		productMasterListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) {
				onListItemSelect(position);
				return true;
			}
		});
		addProductFab = findViewById(R.id.add_product_fab);
		addProductFab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A blank Product fills the dialog fields with its default values.
				openAddNewDialog(new Product(), ProductAction.ACTION_ADD_NEW);
			}
		});
	}

	/**
	 * A missing preference or unparsable JSON both give an empty list, and the caller falls back
	 * to the defaults.
	 */
	private ArrayList<String> loadUnits() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String unitsJson = prefs.getString("units_list", null);

		ArrayList<String> units = new ArrayList<>();
		if (unitsJson != null) {
			try {
				JSONArray jsonArray = new JSONArray(unitsJson);
				for (int i = 0; i < jsonArray.length(); i++) {
					units.add(jsonArray.getString(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return units;
	}

	/**
	 * Stores the units list in the default shared preferences as a JSON array.
	 *
	 * @param units
	 */
	private void saveUnits(ArrayList<String> units) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ProductMasterActivity.this);
		SharedPreferences.Editor editor = prefs.edit();
		// The whole list is stored as one JSON array string under "units_list", the same key
		// loadUnits reads.
		JSONArray jsonArray = new JSONArray(units);
		editor.putString("units_list", jsonArray.toString());
		// apply() writes asynchronously, and the in-memory list is already up to date.
		editor.apply();
	}

	/**
	 * This function will show dialog window to add a new product or edit an existing one
	 *
	 * @param productModel
	 * @param productAction
	 */
	public void openAddNewDialog(Product productModel, ProductAction productAction) {
		// Final copies so the listeners created below can use them.
		final Product product = productModel;
		final ProductAction action = productAction;

		int actionLabel = (action.equals(ProductAction.ACTION_EDIT)) ? R.string.update_product : R.string.add_new_product;

		LayoutInflater layoutInflater = this.getLayoutInflater();
		// The Save button gets a null listener here and a real one in onShow, because a button
		// given a listener at build time always closes the dialog. This way the dialog stays open
		// when validation fails.
		final AlertDialog dialog = new MaterialAlertDialogBuilder(ProductMasterActivity.this)
				.setTitle(actionLabel)
				.setPositiveButton(R.string.save, null) //Set to null. We override the onclick
				.setNegativeButton(R.string.cancel, null)
				.setView(layoutInflater.inflate(R.layout.add_product_dialog, null))
				.create();
		// The dialog's views can only be looked up once it is shown. They are kept in activity
		// fields, so saveNewProduct and updateProduct always read the dialog shown most recently.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {

				Dialog alertDialog = (Dialog) dialogInterface;
				ProductMasterActivity.this.productName = alertDialog
						.findViewById(R.id.product_name);
				ProductMasterActivity.this.productName.getEditText().setText(product.getProductName());

				ProductMasterActivity.this.productPrice = alertDialog
						.findViewById(R.id.product_price);
				// Concatenating with "" turns the double into text, for example 12.5 becomes
				// "12.5".
				ProductMasterActivity.this.productPrice.getEditText().setText(product.getProductPrice() + "");

				ProductMasterActivity.this.productTaxable = alertDialog
						.findViewById(R.id.product_taxable);
				ProductMasterActivity.this.productTaxable.setChecked(product.getIsTaxable());

				ProductMasterActivity.this.quantityUnit = alertDialog
						.findViewById(R.id.prod_quantity_unit);
				ProductMasterActivity.this.quantityUnit.getEditText().setText(product.getQuantityUnit());

				ProductMasterActivity.this.unitName = alertDialog
						.findViewById(R.id.unit_name);
				// Load initial units list
				unitsList = loadUnits();

				// With no stored units the defaults are offered. They are written to preferences
				// only when a new unit is saved below.
				if (unitsList.isEmpty()) {
					unitsList.addAll(Arrays.asList(AppConstants.defaultUnits));
				}
				adapter = new ArrayAdapter<String>(ProductMasterActivity.this, android.R.layout.simple_dropdown_item_1line, unitsList);
				unitName.setAdapter(adapter);
				unitName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Autofill quantityUnit when unitName is selected
						String selectedUnit = (String) parent.getItemAtPosition(position);
						// The picked unit is copied into the quantity unit field, which is the
						// value the product is saved with.
						ProductMasterActivity.this.quantityUnit.getEditText().setText(selectedUnit);
					}
				});
				// Keeps the unit suggestions closed when the dialog opens.
				unitName.dismissDropDown();

				ProductMasterActivity.this.taxRate = alertDialog.findViewById(R.id.tax_rate);
				ProductMasterActivity.this.taxRate.getEditText().setText(product.getTaxRate() + "");

				Button saveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				saveButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Add new unit to the list and save it if it's not already in it
						String newQuantityUnit = quantityUnit.getEditText().getText().toString().trim();
						// This runs before the product is validated, so a unit typed into a dialog
						// that then fails validation is still added and stored.
						if (!newQuantityUnit.isEmpty() && !unitsList.contains(newQuantityUnit)) {
							unitsList.add(newQuantityUnit);
							saveUnits(unitsList);
							adapter.notifyDataSetChanged();
						}

						// The dialog closes only when saving succeeds. Otherwise it stays open
						// with the field error shown.
						if (action.equals(ProductAction.ACTION_ADD_NEW)) {
							if (saveNewProduct())
								dialog.dismiss();
                        }else {
							if (updateProduct(product))
								dialog.dismiss();
						}
					}
				});
			}
		});

		dialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.product_master_activity_menu, menu);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		if (null != searchView) {
			searchView.setOnQueryTextListener(this);
			searchView.setOnCloseListener(this);
		}
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		productListAdapter.getFilter().filter(query);
		// False lets the SearchView run its own default handling as well.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		if (!newText.isEmpty()) {
			productListAdapter.getFilter().filter(newText);
		} else {
			productListAdapter.getFilter().filter("");
		}
		return false;
	}

	@Override
	public boolean onClose() {
		/** Put code here if you want to perform extra work, otherwise
		 *  it just goes to the default implementation of this event**/
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int itemId = item.getItemId();
		if (itemId == R.id.action_import_export) {
			Intent importExportIntent = new Intent(this, ImportExportProductsActivity.class);
			startActivity(importExportIntent);
			return true;
		}
		// Search is reported as handled so the SearchView expands itself. Other items return
		// false.
		return itemId == R.id.action_search;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		/**
		 * Show open the AddNewDialog only if ActionMode is not visible
		 */
		if (mActionMode == null)
			openAddNewDialog(products.get(position), ProductAction.ACTION_EDIT);
		else
			onListItemSelect(position);
	}

	/**
	 * Toggle the selection state of an item.
	 * <p/>
	 * If the item was the last one in the selection and is unselected, the
	 * selection is stopped. Note that the selection must already be started
	 * (actionMode must not be null).
	 *
	 * @param position
	 *            Position of the item to toggle the selection state
	 */
	private void onListItemSelect(int position) {
		productListAdapter.toggleSelection(position);
		boolean hasCheckedItems = productListAdapter.getSelectedCount() > 0;

		// The first selection starts the action mode and removing the last one finishes it. The
		// title then shows the current count, for example "3 selected".
		if (hasCheckedItems && mActionMode == null)
			// there are some selected items, start the actionMode
			mActionMode = startActionMode(new ActionModeCallback());
		else if (!hasCheckedItems && mActionMode != null)
			// there no selected items, finish the actionMode
			mActionMode.finish();
		if (mActionMode != null)
			mActionMode.setTitle(String.valueOf(productListAdapter.getSelectedCount()) + " selected");
	}

	/**
	 * This function will save details of product to the database
	 * @return false, if product details entered are empty.Hence it will not be saved to database.
	 *         Also false when the insert fails.
	 */
	private boolean saveNewProduct() {
		String productNameStr = productName.getEditText().getText().toString();
		/*
		Product name should not be blank
		 */
		if (TextUtils.isEmpty(productNameStr)) {
			productName.setError(getString(R.string.product_name_error));
			return false;
		}
		String productPriceStr = productPrice.getEditText().getText().toString();
		/*
		Product price should not be blank
		 */
		if (TextUtils.isEmpty(productPriceStr)) {
			productPrice.setError(getString(R.string.product_price_error));
			return false;
		}
		/*
		  Product price should be a number.
		 */
		if (!StringUtils.isNumeric(productPrice.getEditText().getText().toString())) {
			productPrice.setError(getString(R.string.product_price_wrong_format_error));
			return false;
		}
		/*
		  Quantity unit should not be blank
		 */
		String quantityUnitStr = quantityUnit.getEditText().getText().toString();
		if (TextUtils.isEmpty(quantityUnitStr)) {
			quantityUnit.setError(getString(R.string.quantity_error));
			return false;
		}
		/*
		  Tax rate should be numeric
		 */
		String taxRateStr = taxRate.getEditText().getText().toString();
		if (!StringUtils.isNumeric(taxRateStr)) {
			taxRate.setError(getString(R.string.tax_rate_wrong_format_error));
			return false;
		}
		/*
		 * Set blank tax rate to 0.
		 */
		if (TextUtils.isEmpty(taxRate.getEditText().getText().toString())) {
			// The field is rewritten so that Double.parseDouble below reads "0.0" instead of an
			// empty string.
			taxRate.getEditText().setText("0.0");
		}

		productModel = new Product(productName.getEditText().getText().toString(),
				quantityUnit.getEditText().getText() + "",
				Double.parseDouble(productPrice.getEditText().getText().toString()),
				productTaxable.isChecked(),
				Double.parseDouble(taxRate.getEditText().getText().toString()));
		// Insert product into table and return row id
        long id = estimationDBAdapter.insertIntoTblProducts(productModel);
		// An id of -1 means no row was inserted. The product then gets no id and is not added to
		// the list.
		if (id != -1) {
			// The row id is narrowed from long to int to fit the product id.
			productModel.setProductId((int) id);
			productListAdapter.add(productModel);
			Toast.makeText(this, R.string.product_added, Toast.LENGTH_SHORT).show();
		}

		// A failed insert keeps the dialog open with what was entered.
		return id != -1;
	}

	/**
	 * This method will update product details.
	 *
	 * @param product
	 * @return false, if the entered details are invalid
	 */
	private boolean updateProduct(Product product) {
		/*
		Product name should not be blank
		 */
		if (TextUtils.isEmpty(productName.getEditText().getText().toString())) {
			productName.setError(getString(R.string.product_name_error));
			return false;
		}
		/*
		Product price should not be blank
		 */
		if (TextUtils.isEmpty(productPrice.getEditText().getText().toString())) {
			productPrice.setError(getString(R.string.product_price_error));
			return false;
		}
		/*
		 *  Product price should be a number.
		 */
		if (!StringUtils.isNumeric(productPrice.getEditText().getText().toString())) {
			productPrice.setError(getString(R.string.product_price_wrong_format_error));
			return false;
		}

		if (TextUtils.isEmpty(quantityUnit.getEditText().getText().toString())) {
			quantityUnit.setError(getString(R.string.quantity_error));
			return false;
		}
		// Tax rate should be numeric
		String taxRateStr = taxRate.getEditText().getText().toString();
		if (!StringUtils.isNumeric(taxRateStr)) {
			taxRate.setError(getString(R.string.tax_rate_wrong_format_error));
			return false;
		}
		// The product passed in is changed in place and then handed to both the adapter and the
		// database.
		product.setProductName(productName.getEditText().getText().toString());
		product.setProductPrice(Double.parseDouble(productPrice.getEditText().getText() + ""));
		product.setIsTaxable(productTaxable.isChecked());
		product.setQuantityUnit(quantityUnit.getEditText().getText().toString());
		product.setTaxRate(TextUtils.isEmpty(taxRateStr) ? 0 : Double.parseDouble(taxRateStr));
		productListAdapter.update(product);
        estimationDBAdapter.updateProduct(product);
		Toast.makeText(this, R.string.product_updated, Toast.LENGTH_SHORT).show();

		return true;
	}

	/**
	 * ActionMode.Callback which is invoked when ActionMode is created
	 *
	 */
	private class ActionModeCallback implements ActionMode.Callback {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater inflater = mode.getMenuInflater();
			// The contextual menu is handled in onActionItemClicked, where only the delete item is
			// acted on.
			inflater.inflate(R.menu.estimation_cab_menu, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// False means the menu was not changed.
			return false;
		}

		@Override
		public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
			// Any item other than delete is left unhandled.
			if (item.getItemId() != R.id.action_delete) {
				return false;
			}
			// Show AlertDialog to confirm
			new android.app.AlertDialog.Builder(ProductMasterActivity.this)
					.setTitle(R.string.confirm)
					.setMessage(R.string.confirm_delete_message)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							SparseBooleanArray selected = productListAdapter
									.getSelectedIds();
							Product selectedProduct;
							// Loop over all selected items
							for (int i = selected.size() - 1; i >= 0; i--) {
								// A position can sit in the array with a false value, so only true
								// entries are deleted.
								if (selected.valueAt(i)) {
									// Get Product object for it's position
									selectedProduct = productListAdapter.getItem(selected.keyAt(i));
									// remove product object from Adapter
									productListAdapter.remove(selectedProduct);
									// delete product from database
                                    estimationDBAdapter.deleteProduct(selectedProduct.getProductId());
								}
							}
							// Close CAB
							mode.finish();
						}
					})
					.setNegativeButton(R.string.cancel, null)
					.show();
			// Deletion happens only after the user confirms. Cancel leaves the selection and the
			// action mode as they are.
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Clearing the selection and the mode reference makes a later item click open the edit
			// dialog again.
			productListAdapter.removeSelection();
			mActionMode = null;
		}
	}

	/**
	 * Here used simple status codes to determine add/edit action.
	 *
	 */
	public enum ProductAction {
		ACTION_ADD_NEW, ACTION_EDIT
	}
}
