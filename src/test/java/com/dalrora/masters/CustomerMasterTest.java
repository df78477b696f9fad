/*
 * Drives the customer master screen under Robolectric through the same dialogs a user sees: a
 * click opens a dialog, helpers fill its text fields and press the positive button, and assertions
 * then read the list adapter, the latest toast and the database through DBAdapter. The static
 * helpers at the top are shared, since ProductMasterTest imports them all statically and
 * ImportExportProductsTest imports idle. Each helper that clicks something drains the main looper
 * afterwards, so that posted work such as dismissing a dialog or refreshing the list has run
 * before anything is asserted. The second test registers a small content provider under the
 * contacts authority that answers one fixed phone row, so the pick-from-contacts path can run end
 * to end.
 */
package com.dalrora.masters;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.dalrora.R;
import com.dalrora.activity.CustomerMasterActivity;
import com.dalrora.database.DBAdapter;
import com.dalrora.domain.Customer;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CustomerMasterTest {

    /**
     * Returns the TextInputLayout wrapper rather than its EditText, because the tests read
     * validation messages through the layout's getError.
     */
    static TextInputLayout field(Dialog d, int id) {
        return d.findViewById(id);
    }

    static void set(Dialog d, int id, String text) {
        // getEditText is dereferenced directly, so each id passed here must wrap an EditText.
        field(d, id).getEditText().setText(text);
    }

    /**
     * The cast requires an androidx AlertDialog. Draining the looper afterwards lets validation,
     * dismissal and any toast finish before the caller asserts.
     */
    static void save(Dialog d) {
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static Dialog tap(View v) {
        v.performClick();
        idle();
        // This is the latest dialog shown anywhere in the run. If the click opened nothing, it
        // returns an earlier dialog or null.
        return ShadowDialog.getLatestDialog();
    }

    static SearchView search(Activity a) {
        // The toolbar is looked up by the appcompat action bar id, and its menu must already hold
        // the search item.
        Toolbar bar = a.findViewById(androidx.appcompat.R.id.action_bar);
        MenuItem item = bar.getMenu().findItem(R.id.action_search);
        // Expanding the item creates and attaches the SearchView. Queries are later set without
        // submitting, so filtering has to react to text changes.
        item.expandActionView();
        return (SearchView) item.getActionView();
    }

    static void idle() {
        // Runs every task already queued on the main looper, which the clicks and query changes
        // only post.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addEditSearchAndDeleteCustomers() {
        // setup() carries the activity through create, start and resume, so its views and menu
        // exist.
        CustomerMasterActivity a = Robolectric.buildActivity(CustomerMasterActivity.class).setup().get();
        ListView list = a.findViewById(R.id.customer_list);

        Dialog d = tap(a.findViewById(R.id.add_customer_fab));
        save(d);
        // With both fields empty, only the name error is checked, which shows that the name is
        // validated before the mobile number.
        assertEquals("Customer Name can not be empty.", field(d, R.id.customer_name1).getError());
        set(d, R.id.customer_name1, "Sitaram Joshi");
        save(d);
        assertEquals("Customer Mobile can not be empty.", field(d, R.id.customer_mobile1).getError());
        set(d, R.id.customer_mobile1, "9845012345");
        save(d);
        // The dialog closes only once both required fields are filled.
        assertFalse(d.isShowing());
        assertEquals("Customer created.", ShadowToast.getTextOfLatestToast());
        // getView with a null convertView inflates a fresh row for position 0, so the check does
        // not depend on the ListView having laid out its children.
        TextView row = list.getAdapter().getView(0, null, list).findViewById(R.id.customer_name1);
        assertEquals("Sitaram Joshi", row.getText().toString());

        d = tap(a.findViewById(R.id.add_customer_fab));
        set(d, R.id.customer_name1, "Meena Patil");
        set(d, R.id.customer_mobile1, "9000000001");
        save(d);
        assertEquals(2, list.getAdapter().getCount());

        // Position 0 opens Meena Patil, the later add, so the list shows the newest customer
        // first.
        shadowOf(list).performItemClick(0);
        idle();
        d = ShadowDialog.getLatestDialog();
        assertEquals("Meena Patil", field(d, R.id.customer_name1).getEditText().getText().toString());
        // The add-from-contacts link is hidden when an existing customer is being edited.
        assertEquals(View.GONE, d.findViewById(R.id.txt_add_customer_from_contacts).getVisibility());
        set(d, R.id.customer_email1, "meena@example.com");
        set(d, R.id.customer_mobile1, "");
        save(d);
        // Editing applies the same mobile check as adding, and the dialog stays open.
        assertEquals("Customer Mobile can not be empty.", field(d, R.id.customer_mobile1).getError());
        set(d, R.id.customer_mobile1, "9000000002");
        save(d);
        assertFalse(d.isShowing());
        // A fresh DBAdapter reads the stored rows. Meena, the later insert, again comes back at
        // index 0.
        ArrayList<Customer> saved = new DBAdapter(a).getAllCustomer();
        assertEquals("9000000002", saved.get(0).getMobileNo());
        assertEquals("meena@example.com", saved.get(0).getEmail());

        SearchView search = search(a);
        // "RAM" matches inside "Sitaram" but not "Meena Patil", so the filter is a
        // case-insensitive substring match.
        search.setQuery("RAM", false);
        idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Sitaram Joshi", ((Customer) list.getAdapter().getItem(0)).getCustomerName());
        search.setQuery("", false);
        idle();
        assertEquals(2, list.getAdapter().getCount());

        // The listener is called directly with position 1, which is Sitaram Joshi in newest-first
        // order. The long press is what makes the delete action reachable.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The delete confirmation is a platform AlertDialog, unlike the appcompat edit dialogs,
        // hence the full class name.
        android.app.AlertDialog confirm = (android.app.AlertDialog) tap(a.findViewById(R.id.action_delete));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Both the adapter and the table drop to the single remaining customer.
        assertEquals(1, list.getAdapter().getCount());
        saved = new DBAdapter(a).getAllCustomer();
        assertEquals(1, saved.size());
        assertEquals("Meena Patil", saved.get(0).getCustomerName());

        // the search runs over the customers as they stand after the delete and an add
        d = tap(a.findViewById(R.id.add_customer_fab));
        set(d, R.id.customer_name1, "Anil Kumbhar");
        set(d, R.id.customer_mobile1, "9000000003");
        save(d);
        search.setQuery("sita", false);
        idle();
        // "sita" finding nothing shows that the deleted row does not linger in the list the filter
        // searches.
        assertEquals(0, list.getAdapter().getCount());
        search.setQuery("anil", false);
        idle();
        assertEquals(1, list.getAdapter().getCount());
    }

    /**
     * query ignores the projection, selection and sort order and always returns a cursor with the
     * display name and number columns. The write methods do nothing.
     */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER});
            // There is a row only when the URI ends in id 7. Any other numeric id yields an empty
            // cursor, and parseId throws NumberFormatException if the last segment is not a
            // number.
            if (ContentUris.parseId(u) == 7) c.addRow(new Object[]{"Asha Rao", "+91 98450 11111"});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void fillNewCustomerFromPhoneContact() {
        // The provider must be registered before the activity is built, so the activity's lookups
        // under this authority reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        CustomerMasterActivity a = Robolectric.buildActivity(CustomerMasterActivity.class).setup().get();
        Dialog d = tap(a.findViewById(R.id.add_customer_fab));
        d.findViewById(R.id.txt_add_customer_from_contacts).performClick();
        // The link starts a pick for result, which is captured here instead of opening a real
        // picker.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(Phone.CONTENT_URI, pick.getData());
        // The result URI ends in 7, so the provider answers with the Asha Rao row.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(Phone.CONTENT_URI, 7)));
        // The name lands in the same dialog that is still open.
        assertEquals("Asha Rao", field(d, R.id.customer_name1).getEditText().getText().toString());
        save(d);
        Customer saved = new DBAdapter(a).getAllCustomer().get(0);
        assertEquals("Asha Rao", saved.getCustomerName());
        // The number is saved exactly as the contact holds it, with the plus sign and spaces kept.
        assertEquals("+91 98450 11111", saved.getMobileNo());
    }
}
