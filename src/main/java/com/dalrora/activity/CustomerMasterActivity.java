/*
 * Lists the customers stored in the local database and lets the user search, add, edit and delete
 * them. A long press opens a contextual selection mode for deleting several customers at once. A
 * tap either edits the customer or, when the activity was started with the "pick_customer_action"
 * action, sends the chosen customer's id back to EstimationActivity. One dialog serves both adding
 * and editing; its input fields are kept in activity fields while it is shown, so saveNewCustomer,
 * updateCustomer and the contact-picker result in onActivityResult all work on the open dialog.
 * Each change is applied to both the list adapter and DBAdapter.
 */
package com.dalrora.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.dalrora.R;
import com.dalrora.database.DBAdapter;
import com.dalrora.domain.Customer;
import com.dalrora.utils.CustomerMasterListAdapter;

import java.util.ArrayList;

public class CustomerMasterActivity extends MainActivity implements AdapterView.OnItemClickListener, SearchView.OnQueryTextListener, SearchView.OnCloseListener {

    private ListView customerMasterListView;
    private CustomerMasterListAdapter customerListAdapter;
    private ArrayList<Customer> customers;
    private DBAdapter estimationDBAdapter;
    private Customer customerModel = null;
    /**
     * These six fields point into the dialog most recently shown by openAddNewDialog. They stay
     * null until a dialog has been shown, and saveNewCustomer, updateCustomer and onActivityResult
     * read or fill them.
     */
    private TextInputLayout customerName = null;
    private TextInputLayout customerTaxNo = null;
    private TextInputLayout customerMobileNo = null;
    private TextInputLayout customerEmail = null;
    private TextInputLayout customerAddress = null;
    private TextInputLayout customerCompany = null;
    private Spinner yearSpinner;
    private LinearLayout addNewCustomerFromContacts;
    /**
     * Request code for the contact picker; onActivityResult only handles results that carry this
     * code.
     */
    private static final int PICK_CONTACT_CODE = 1000;
    /**
     * Non-null only while the contextual selection mode is open; onItemClick and onListItemSelect
     * branch on it to choose between selecting and opening an item.
     */
    private ActionMode mActionMode;
    private FloatingActionButton addCustomerFab;
    /**
     * Starts as "" and is never null, so the equals checks against "pick_customer_action" need no
     * null test.
     */
    private String intentAction = "";

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting filters the same way as typing; returning false leaves the SearchView's own
        // submit handling in place.
        customerListAdapter.getFilter().filter(query);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Both branches run the filter, so emptying the search box filters with an empty string
        // instead of leaving the last filtered result on screen.
        if (!newText.isEmpty()) {
            customerListAdapter.getFilter().filter(newText);
        } else {
            /*To clear the search*/
            customerListAdapter.getFilter().filter("");
        }
        return false;
    }

    /**
     * Sets the dialog's title, whether the contacts shortcut is shown, and whether Save inserts a
     * new row or updates an existing one.
     */
    public enum CustomerAction {
        ACTION_ADD_NEW,
        ACTION_EDIT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated into contentFrame, a container inherited from MainActivity.
        getLayoutInflater().inflate(R.layout.activity_customer_master, contentFrame);
        customers = new ArrayList<>();
        // The database must be open before getAllCustomer reads from it, and the list must be
        // loaded before initializeViewControls hands it to the adapter.
        initializeDB();
        customers = new ArrayList<>();
        customers = estimationDBAdapter.getAllCustomer();
        initializeViewControls();

        Intent receivedIntent = getIntent();
        if (receivedIntent != null) {
            // An intent with no action leaves intentAction as "", which means normal edit
            // behaviour on tap.
            intentAction = (receivedIntent.getAction() != null) ? receivedIntent.getAction() : "";
        }
    }

    private void initializeViewControls() {
        yearSpinner = findViewById(R.id.yearSpinner);
        yearSpinner.setVisibility(View.GONE);

        customerMasterListView = findViewById(R.id.customer_list);
        customerListAdapter = new CustomerMasterListAdapter(this, R.layout.customer_master_list_item, customers);
        customerMasterListView.setAdapter(customerListAdapter);
        customerMasterListView.setOnItemClickListener(CustomerMasterActivity.this);
        // A long press starts or extends a selection instead of opening the item. Returning true
        // consumes the press, so no click follows it.
        customerMasterListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemSelect(position);
                return true;
            }
        });

        addCustomerFab = findViewById(R.id.add_customer_fab);
        addCustomerFab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The FAB opens the shared dialog in add mode with a fresh Customer.
                openAddNewDialog(new Customer(), CustomerAction.ACTION_ADD_NEW);
            }
        });
    }

    /**
     * Toggles one row, then keeps the action mode in step with the selection. The first selected
     * row starts the mode and clearing the last one finishes it. For example, selecting rows 2 and
     * 5 sets the title to "2 selected", and deselecting both closes the mode.
     */
    private void onListItemSelect(int position) {
        customerListAdapter.toggleSelection(position);
        boolean hasCheckedItems = customerListAdapter.getSelectedCount() > 0;

        if (hasCheckedItems && mActionMode == null)
            // there are some selected items, start the actionMode
            mActionMode = startActionMode(new ActionModeCallback());
        else if (!hasCheckedItems && mActionMode != null)
            // there no selected items, finish the actionMode
            mActionMode.finish();

        if (mActionMode != null)
            mActionMode.setTitle(String.valueOf(customerListAdapter.getSelectedCount()) + " selected");
    }

    @Override
    public boolean onClose() {
        return false;
    }


    /**
     * Drives the contextual bar shown while rows are selected. Its only action is delete, and
     * closing the bar clears the selection.
     */
    private class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // inflate contextual menu
            mode.getMenuInflater().inflate(R.menu.estimation_cab_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete:

                    new android.app.AlertDialog.Builder(CustomerMasterActivity.this)
                            .setTitle("Confirm")
                            .setMessage("Do you really want to delete ?")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                // Runs only when the user confirms. The loop walks the selection
                                // from the highest position down, because removing a row shifts
                                // every later row up. With rows 1 and 3 selected, removing 3 first
                                // leaves row 1 in place; removing 1 first would move the item at 3
                                // to 2, and getItem(3) would return the wrong customer.
                                public void onClick(DialogInterface dialog, int whichButton) {
// Selected positions from the adapter
                                    SparseBooleanArray selected = customerListAdapter
                                            .getSelectedIds();
// Captures all selected ids with a loop
                                    for (int i = (selected.size() - 1); i >= 0; i--) {
                                        if (selected.valueAt(i)) {
                                            Customer selectedItem = customerListAdapter
                                                    .getItem(selected.keyAt(i));

                                            // The item is removed from the list and its row is
                                            // deleted from the database by customer id.
                                            customerListAdapter.remove(selectedItem);
                                            estimationDBAdapter.deleteCustomer(selectedItem.getCustomerId());
                                        }
                                    }
// Close CAB
                                    mode.finish();
                                }
                            })
                            .setNegativeButton(android.R.string.no, null).show();
                    // Returning true marks the delete item as handled as soon as the confirmation
                    // is shown, before the user answers.
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // remove selection
            customerListAdapter.removeSelection();
            // Resetting to null lets the next long press start a new mode, and lets taps open
            // items again in onItemClick.
            mActionMode = null;

        }
    }

    private void initializeDB() {
        // Opened once here and used by every later load, insert, update and delete.
        estimationDBAdapter = new DBAdapter(this);
        estimationDBAdapter.openDatabase();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // While the selection mode is open, a tap toggles the row instead of opening it.
        if (mActionMode == null) {
            // In pick mode the tapped customer's id goes to EstimationActivity under
            // "customer_created_action", and this activity finishes so it does not stay on the
            // back stack.
            if (intentAction.equals("pick_customer_action")) {
                Intent intent = new Intent(this, EstimationActivity.class);
                intent.setAction("customer_created_action");
                intent.putExtra("created_customer_id", customerListAdapter.getItem(position).getCustomerId());
                startActivity(intent);
                finish();
            } else {
                openAddNewDialog(customerListAdapter.getItem(position), CustomerAction.ACTION_EDIT);
            }
        } else {
            onListItemSelect(position);
        }
    }

    /**
     * Builds one dialog for both adding and editing, filled from the given customer. The fields
     * are looked up only in onShow, since the dialog's views exist only once it is shown.
     */
    public void openAddNewDialog(final Customer customer, final CustomerAction action) {
        int title = (action.equals(CustomerAction.ACTION_EDIT)) ? R.string.update_customer : R.string.add_new_customer;
        LayoutInflater inflater = this.getLayoutInflater();

        // Save gets a null listener here and a real one in onShow. A builder listener would always
        // close the dialog, while the later listener can keep it open when validation fails.
        final AlertDialog alertDialog = new MaterialAlertDialogBuilder(this)
                .setTitle(title)
                .setPositiveButton(R.string.save, null)
                .setNegativeButton(R.string.cancel, null)
                .setView(inflater.inflate(R.layout.add_customer_dialog, null))
                .create();

        // The positive button can only be fetched after the dialog is shown, so it is wired here.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                Dialog createdDialog = (Dialog) dialog;
                customerName = createdDialog.findViewById(R.id.customer_name1);
                customerName.getEditText().setText(customer.getCustomerName());

                customerTaxNo = createdDialog.findViewById(R.id.customer_tax_no);
                customerTaxNo.getEditText().setText(customer.getCustomerTaxNo());

                customerMobileNo = createdDialog.findViewById(R.id.customer_mobile1);
                customerMobileNo.getEditText().setText(customer.getMobileNo());

                customerEmail = createdDialog.findViewById(R.id.customer_email1);
                customerEmail.getEditText().setText(customer.getEmail());

                customerAddress = createdDialog.findViewById(R.id.customer_address1);
                customerAddress.getEditText().setText(customer.getAddress());

                customerCompany = createdDialog.findViewById(R.id.customer_company);
                customerCompany.getEditText().setText(customer.getCustomerCompany());

                // The contacts shortcut starts a phone-number picker, and onActivityResult writes
                // the chosen name and number into this dialog's fields.
                addNewCustomerFromContacts = createdDialog.findViewById(R.id.txt_add_customer_from_contacts);
                addNewCustomerFromContacts.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                        startActivityForResult(contactPickerIntent, PICK_CONTACT_CODE);
                    }
                });

                // Editing hides the shortcut, so only a new customer can be filled from a contact.
                if (action.equals(CustomerAction.ACTION_EDIT)) {
                    addNewCustomerFromContacts.setVisibility(View.GONE);
                }

                Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The dialog closes only when the save or update reports success;
                        // otherwise it stays open with the error shown on the field.
                        if (action.equals(CustomerAction.ACTION_ADD_NEW)) {
                            if (saveNewCustomer()) {
                                alertDialog.dismiss();
                            }
                        } else {
                            if (updateCustomer(customer)) {
                                alertDialog.dismiss();
                            }
                        }
                    }
                });
            }
        });
        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the contact picker is handled; anything else is ignored
        // after the superclass call.
        if (resultCode == RESULT_OK && requestCode == PICK_CONTACT_CODE) {
            try {
                Uri uri = data.getData();
                Cursor phones = this.getContentResolver().query(uri,
                        null, null, null, null);
                // The picked URI refers to a single phone entry, so only the first row is read.
                phones.moveToFirst();

                //This is the phone number
                int phoneIdx = phones
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

                int nameIdx = phones
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);

                String number = phones.getString(phoneIdx);
                String name = phones.getString(nameIdx);

                // These fields belong to the add dialog that started the picker, since the
                // shortcut only exists there.
                customerName.getEditText().setText(name);
                customerMobileNo.getEditText().setText(number);
                phones.close();

            } catch (Exception e) {
                // Any failure while reading the contact is printed, and the dialog fields keep
                // what they held before.
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.estimation_actionbar_menu, menu);
        // The filter action in the shared menu has no use on this screen and is hidden.
        MenuItem filter = menu.findItem(R.id.action_filter);
        filter.setVisible(false);

        MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat
                .getActionView(item);

        // This activity handles text changes and closing of the search view, so typing runs the
        // adapter's filter.
        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(this);
        }

        return true;
    }

    /**
     * Returns false on a validation failure or a failed insert, which keeps the dialog open.
     * Otherwise it returns true.
     */
    private boolean saveNewCustomer() {
        // The constructor takes name, mobile, email, address, tax number and company in that
        // order, which is not the order the dialog fields are read in onShow.
        customerModel = new Customer(customerName.getEditText().getText().toString(),
                customerMobileNo.getEditText().getText().toString(),
                customerEmail.getEditText().getText().toString(),
                customerAddress.getEditText().getText().toString(),
                customerTaxNo.getEditText().getText().toString(),
                customerCompany.getEditText().getText().toString());

        // Name and mobile are the only required fields, checked in that order; only the first
        // empty one gets an error.
        if (TextUtils.isEmpty(customerModel.getCustomerName())) {
            customerName.setError("Customer Name can not be empty.");
            return false;
        }

        if (TextUtils.isEmpty(customerModel.getMobileNo())) {
            customerMobileNo.setError("Customer Mobile can not be empty.");
            return false;
        }

        // An id of -1 is treated as a failed insert; in that case nothing is added to the list.
        long insertedId = estimationDBAdapter.insertIntoTblCustomer(customerModel);
        if (insertedId != -1) {
            // The new row id is narrowed to int to match the Customer id type.
            customerModel.setCustomerId((int) insertedId);
            customerListAdapter.add(customerModel);

            // In pick mode a newly saved customer is sent straight back to EstimationActivity, the
            // same way as tapping an existing one.
            if (intentAction.equals("pick_customer_action")) {
                Intent intent = new Intent(this, EstimationActivity.class);
                intent.setAction("customer_created_action");
                intent.putExtra("created_customer_id", customerModel.getCustomerId());
                startActivity(intent);
                finish();
            }
            // The toast is shown in both modes, even after finish() has been called in pick mode.
            Toast.makeText(this, "Customer created.", Toast.LENGTH_SHORT).show();
        }

        // A failed insert keeps the dialog open with what was entered.
        return insertedId != -1;
    }

    private boolean updateCustomer(Customer customer) {
        // These are the same required-field rules as for a new customer. They are checked before
        // the listed customer is changed, so a cancelled edit leaves it as saved.
        if (TextUtils.isEmpty(customerName.getEditText().getText())) {
            customerName.setError("Customer Name can not be empty.");
            return false;
        }

        if (TextUtils.isEmpty(customerMobileNo.getEditText().getText())) {
            customerMobileNo.setError("Customer Mobile can not be empty.");
            return false;
        }

        // customer is the object taken from the adapter in onItemClick, so these setters change
        // the listed instance itself.
        customer.setCustomerName(customerName.getEditText().getText().toString());
        customer.setMobileNo(customerMobileNo.getEditText().getText().toString());
        customer.setEmail(customerEmail.getEditText().getText().toString());
        customer.setAddress(customerAddress.getEditText().getText().toString());
        customer.setCustomerTaxNo(customerTaxNo.getEditText().getText().toString());
        customer.setCustomerCompany(customerCompany.getEditText().getText().toString());

        // The list is refreshed before the database row is written.
        customerListAdapter.update(customer);
        estimationDBAdapter.updateCustomer(customer);

        Toast.makeText(this, "Customer Details Updated.", Toast.LENGTH_SHORT).show();

        // Once both required fields are filled the method returns true, so the dialog closes.
        return true;
    }
}
