/*
 * Drives the estimation screens end to end under Robolectric against the real database. Each test
 * seeds one estimation with two items (2 x 50 and 1 x 100, subtotal 200), opens it from the
 * estimations list, then taps views, menus and dialogs and checks both the shown text and what
 * DBAdapter stored. Screen changes are followed by reading the next started intent and building
 * that activity from it. flush runs queued work on every looper before results are read, so
 * assertions see the outcome of background loading and saving.
 */
package com.dalrora.items;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.dalrora.R;
import com.dalrora.TestPreferences;
import com.dalrora.activity.AddEstimationItemActivity;
import com.dalrora.activity.EstimationActivity;
import com.dalrora.activity.EstimationItemsActivity;
import com.dalrora.database.DBAdapter;
import com.dalrora.domain.Estimation;
import com.dalrora.domain.EstimationItem;
import com.dalrora.domain.Product;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class ItemsFlowTest {
    /**
     * Set anew by seed before each test; estId links the seeded items to their estimation and is
     * used to read back what the screens saved.
     */
    private Context ctx;
    private DBAdapter db;
    private int estId;

    @Before
    public void seed() throws Exception {
        // Called first, before any activity of the test reads settings.
        TestPreferences.reset();
        ctx = RuntimeEnvironment.getApplication();
        db = new DBAdapter(ctx);
        Estimation e = new Estimation("EST0001", "Alice", 0, 0, 0, 0, 0, "05-01-2025", "", "Estimate", "Alice");
        e.setCurrencySymbol("$");
        e.setCustomerAddress("1 Main St");
        e.setCustomerEmail("a@b.c");
        estId = (int) db.insertIntoTblEstimation(e);
        db.insertIntoTblEstimationItem(item("Pipe", 2, 50), estId);
        db.insertIntoTblEstimationItem(item("Tap", 1, 100), estId);
    }

    private static EstimationItem item(String name, double qty, double price) {
        EstimationItem i = new EstimationItem();
        i.setItemName(name);
        i.setQuantity(qty);
        i.setPrice(price);
        i.setQuantityUnit("pcs");
        return i;
    }

    /** Taps the seeded estimation on the estimations screen and opens what it starts. */
    private EstimationItemsActivity open() {
        EstimationActivity list = Robolectric.buildActivity(EstimationActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.estimation_list);
        // Robolectric does not lay out list rows by itself; populateItems creates the children so
        // getChildAt(0) returns the first row to tap.
        shadowOf(lv).populateItems();
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        return next(list, EstimationItemsActivity.class);
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        // Fails the test if the tap started a different screen, then builds that screen from the
        // same intent so its extras reach it.
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    private static void flush() {
        // Background loopers are idled before the main one, so work they post back to the main
        // thread is run by the final idle.
        for (Looper l : ShadowLooper.getAllLoopers()) {
            if (l != Looper.getMainLooper()) shadowOf(l).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((TextInputLayout) a.findViewById(id)).getEditText().setText(s);
    }

    /**
     * Returns the newest dialog, so the link must open one; flush first lets it be created if it
     * is shown through queued work.
     */
    private static AlertDialog clickLink(Activity a, int id) {
        a.findViewById(id).performClick();
        flush();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Opens a summary dialog by its link, types the value and saves. */
    private static AlertDialog save(Activity a, int link, int field, String value) {
        AlertDialog d = clickLink(a, link);
        ((TextInputLayout) d.findViewById(field)).getEditText().setText(value);
        // The positive button saves; a dialog that rejects the value stays showing, which the
        // caller can check on the returned instance.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        flush();
        return d;
    }

    /** Chooses a suggestion of a dropdown field as a tap would. */
    private static void pick(AutoCompleteTextView ac, int pos) {
        // The dropdown is shown and the newest popup window's list is taken as its suggestions;
        // clicking a row there fills the field as a real tap does.
        ac.showDropDown();
        flush();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        list.performItemClick(list.getChildAt(pos), pos, pos);
    }

    @Test
    public void opensEstimationWithItemsHeaderAndSummary() {
        EstimationItemsActivity a = open();
        assertEquals("Alice", text(a, R.id.estimationTitle));
        assertEquals("EST0001", text(a, R.id.estimation_for));
        assertEquals("Date: 05-01-2025", text(a, R.id.estimation_date));
        // Total quantity is 2 + 1 = 3.
        assertEquals("Total Items: 2, Total Quantity:3", text(a, R.id.item_overview));
        ListView items = a.findViewById(R.id.item_list);
        shadowOf(items).populateItems();
        // Three rows for two items: the list holds one more row than there are items, and rows
        // follow insertion order, so Tap is second.
        assertEquals(3, items.getCount());
        assertEquals("Tap", ((TextView) items.getChildAt(1).findViewById(R.id.item_name)).getText().toString());
        assertEquals("$ 200.00", text(a, R.id.sub_total_value));
        assertEquals("$ 200.00", text(a, R.id.total_value));
        Estimation saved = db.getEstimationById(estId);
        // Opening the screen stores the total of the seeded items, 200, while the address and
        // email set in seed survive that save.
        assertEquals(200, saved.getFinalTotal(), 0.001);
        assertEquals("1 Main St", saved.getCustomerAddress());
        assertEquals("a@b.c", saved.getCustomerEmail());
    }

    @Test
    public void addsItemWithProductAutocompleteAndShowsEmptyFieldErrors() {
        db.insertIntoTblProducts(new Product("Cement", "bag", 350, false, 0));
        db.insertIntoTblProducts(new Product("Brick", "pcs", 9, false, 0));
        EstimationItemsActivity a = open();
        a.findViewById(R.id.add_estimation_item_fab).performClick();
        AddEstimationItemActivity add = next(a, AddEstimationItemActivity.class);
        // Saving with every field empty flags the item name.
        shadowOf(add).clickMenuItem(R.id.action_save);
        AutoCompleteTextView name = add.findViewById(R.id.item_name);
        assertEquals(add.getString(R.string.item_name_cant_be_empty), name.getError().toString());
        name.setText("cem");
        flush();
        // Typing cem lists Cement first; choosing it copies its 350 price as 350.0, and its bag
        // unit, checked after saving.
        pick(name, 0);
        assertEquals("Cement", name.getText().toString());
        assertEquals("350.0", ((TextInputLayout) add.findViewById(R.id.price)).getEditText().getText().toString());
        shadowOf(add).clickMenuItem(R.id.action_save);
        assertEquals(add.getString(R.string.quantity_cant_be_empty), ((TextInputLayout) add.findViewById(R.id.quantity)).getError());
        type(add, R.id.quantity, "3");
        // Each save reports one problem at a time: once quantity is filled, clearing the price
        // flags the price.
        type(add, R.id.price, "");
        shadowOf(add).clickMenuItem(R.id.action_save);
        assertEquals(add.getString(R.string.price_cant_be_empty), ((TextInputLayout) add.findViewById(R.id.price)).getError());
        // A lone dot is rejected as a badly formatted quantity rather than an empty one.
        type(add, R.id.quantity, ".");
        type(add, R.id.price, "300");
        shadowOf(add).clickMenuItem(R.id.action_save);
        assertEquals(add.getString(R.string.quantity_wrong_format_error), ((TextInputLayout) add.findViewById(R.id.quantity)).getError());
        type(add, R.id.quantity, "3");
        shadowOf(add).clickMenuItem(R.id.action_save);
        EstimationItemsActivity back = next(add, EstimationItemsActivity.class);
        // 3 x 300 added to the seeded 200 gives 1100, so the typed price, not the product's 350,
        // is saved.
        assertEquals("$ 1100.00", text(back, R.id.sub_total_value));
        EstimationItem saved = db.getAllEstimationItems(estId).get(2);
        assertEquals("Cement", saved.getItemFullName());
        assertEquals("bag", saved.getQuantityUnit());
    }

    @Test
    public void editsDeletesAndMultiDeletesItems() {
        // A ten-million price checks that large values survive the edit screen.
        db.insertIntoTblEstimationItem(item("Valve", 4, 1e7), estId);
        EstimationItemsActivity a = open();
        ListView lv = a.findViewById(R.id.item_list);
        shadowOf(lv).populateItems();
        lv.performItemClick(lv.getChildAt(2), 2, 0);
        AddEstimationItemActivity edit = next(a, AddEstimationItemActivity.class);
        // The edit screen prefills with the double's string form, so 4 shows as 4.0.
        assertEquals("4.0", ((TextInputLayout) edit.findViewById(R.id.quantity)).getEditText().getText().toString());
        // ten million is shown as 1.0E7 and saved as it stands
        assertEquals("1.0E7", ((TextInputLayout) edit.findViewById(R.id.price)).getEditText().getText().toString());
        type(edit, R.id.quantity, "5");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        a = next(edit, EstimationItemsActivity.class);
        // 5 x 10,000,000 + 200 = 50,000,200.
        assertEquals("$ 50000200.00", text(a, R.id.sub_total_value));

        lv = a.findViewById(R.id.item_list);
        shadowOf(lv).populateItems();
        lv.performItemClick(lv.getChildAt(2), 2, 0);
        edit = next(a, AddEstimationItemActivity.class);
        // Deleting asks for confirmation; only the positive button removes the item and returns to
        // the list.
        shadowOf(edit).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        flush();
        a = next(edit, EstimationItemsActivity.class);
        assertEquals(2, db.getAllEstimationItems(estId).size());

        lv = a.findViewById(R.id.item_list);
        shadowOf(lv).populateItems();
        // A long press starts multi-selection; the next plain click adds the second row instead of
        // opening it, and the delete action in the window's action bar removes both.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
        lv.performItemClick(lv.getChildAt(1), 1, 0);
        a.getWindow().getDecorView().findViewById(R.id.action_delete).performClick();
        assertTrue(db.getAllEstimationItems(estId).isEmpty());
        // With no items left, the total shown is zero.
        assertEquals("$ 0.00", text(a, R.id.total_value));
    }

    @Test
    public void searchesItemsByName() {
        EstimationItemsActivity a = open();
        Toolbar bar = a.findViewById(androidx.appcompat.R.id.action_bar);
        android.view.MenuItem search = bar.getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("TA", false);
        flush();
        ListView lv = a.findViewById(R.id.item_list);
        // The query TA matches Tap but not Pipe, so matching ignores case; two rows remain, the
        // one item and the extra row.
        assertEquals(2, lv.getCount());
        assertEquals("Tap", ((EstimationItem) lv.getItemAtPosition(0)).getItemName());
        // the totals saved during a search are those of all items: 2 x 50 + 100 + 100 shipping
        save(a, R.id.shipping_link, R.id.shipping_charges, "100");
        assertEquals(300, db.getEstimationById(estId).getFinalTotal(), 0.001);
    }

    @Test
    public void summaryEditsAreSavedAndRecomputed() {
        EstimationItemsActivity a = open();
        // Picks the first tax type, the one shown below as separate CGST and SGST lines.
        clickLink(a, R.id.tax_type_link).getListView().performItemClick(null, 0, 0);
        AlertDialog tax = clickLink(a, R.id.cgst_link);
        pick(tax.findViewById(R.id.tax_type_autocomplete), 0);
        // The stored option is read while the dialog is open and compared after the cancel and a
        // later save, showing that a pick in a cancelled dialog is never written.
        String option = db.getEstimationById(estId).getTaxOption();
        tax.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // a lone "." is no amount: the dialog stays open
        AlertDialog dot = save(a, R.id.shipping_link, R.id.shipping_charges, ".");
        assertTrue(dot.isShowing());
        dot.dismiss();
        // Saving shipping rewrites the estimation, the point where an unsaved tax pick would
        // otherwise appear.
        save(a, R.id.shipping_link, R.id.shipping_charges, "0");
        assertEquals(option, db.getEstimationById(estId).getTaxOption());
        tax = clickLink(a, R.id.cgst_link);
        pick(tax.findViewById(R.id.tax_type_autocomplete), 0);
        ((TextInputLayout) tax.findViewById(R.id.tax_rate)).getEditText().setText("10");
        tax.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // 10% of 200 = 20 is split in half between CGST and SGST, and the label shows the half
        // rate 5.0.
        assertEquals("$ 10.00", text(a, R.id.cgst_value));
        assertEquals("$ 10.00", text(a, R.id.sgst_value));
        assertEquals("CGST(5.0 %)", text(a, R.id.cgst_link));
        save(a, R.id.shipping_link, R.id.shipping_charges, "50");
        save(a, R.id.loading_link, R.id.et_loading_charges, "30");
        AlertDialog disc = clickLink(a, R.id.discount_link);
        pick(disc.findViewById(R.id.discount_type_autocomplete), 1);
        ((TextInputLayout) disc.findViewById(R.id.discount_rate)).getEditText().setText("10");
        disc.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // (200 - 20) * 10% = 18 tax; 200 - 20 + 18 + 50 + 30 = 278
        assertEquals("$ 278.00", text(a, R.id.total_value));
        clickLink(a, R.id.tax_type_link).getListView().performItemClick(null, 1, 1);
        // The second tax type moves the whole 18 of tax into a single IGST line.
        assertEquals(View.VISIBLE, a.findViewById(R.id.igst_container).getVisibility());
        assertEquals("$ 18.00", text(a, R.id.igst_value));
        save(a, R.id.return_link, R.id.et_return, "8");
        AlertDialog adv = save(a, R.id.advance_link, R.id.advance_charges, "70");
        // Saving an advance opens a further dialog; its positive button shares a text summary.
        AlertDialog slip = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(adv, slip);
        slip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        flush();
        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Balance is 278 - 70 - 8 = 200; amounts in the shared text are plain doubles, not
        // two-decimal strings.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Total: $278.0\nAdvance: $70.0\nReturn: $8.0\nBalance/Due: $200.0"));
        assertEquals("$ 200.00", text(a, R.id.balance_value));
        ((TextInputLayout) a.findViewById(R.id.estimation_note)).getEditText().setText("Call first");
        // The note typed above is stored without any save action.
        Estimation saved = db.getEstimationById(estId);
        // Tax type and option are stored as numeric strings, the second type as 2 and the first
        // option as 1; the rate keeps the full 10, not the half shown per line.
        assertEquals("2", saved.getTaxType());
        assertEquals("1", saved.getTaxOption());
        assertEquals("10", saved.getTaxRate());
        assertEquals("Discount Percentage(%)", saved.getDiscount().getDiscountType());
        assertEquals(278, saved.getFinalTotal(), 0.001);
        assertEquals(200, saved.getBalanceDue(), 0.001);
        assertEquals("Call first", saved.getEstimationNote());
    }

    @Test
    public void taxDialogKeepsThePerItemRate() {
        Estimation e = db.getEstimationById(estId);
        // Stored option 2 with rate 10; confirming the dialog without touching it must leave the
        // rate as it was.
        e.setTaxOption("2");
        e.setTaxRate("10");
        db.updateEstimation(e);
        EstimationItemsActivity a = open();
        clickLink(a, R.id.cgst_link).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        flush();
        assertEquals("10", db.getEstimationById(estId).getTaxRate());
    }

    @Test
    public void changesCurrencyThroughSearchablePicker() {
        EstimationItemsActivity a = open();
        shadowOf(a).clickMenuItem(R.id.action_change_currency);
        flush();
        // The picker is a dialog fragment found by its tag; its own view holds the search field
        // and the list.
        DialogFragment picker = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("CURRENCY_PICKER");
        View v = picker.getView();
        ((TextView) v.findViewById(R.id.currency_search_view)).setText("eur");
        flush();
        // Filtering by eur puts the euro first; choosing it saves the symbol and reformats the
        // totals.
        ListView lv = v.findViewById(R.id.currency_list_view);
        shadowOf(lv).populateItems();
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        flush();
        assertEquals("€", db.getEstimationById(estId).getCurrencySymbol());
        assertEquals("€ 200.00", text(a, R.id.total_value));
    }

    @Test
    public void sendsPaymentReminderFromBuiltInTextOrTemplate() {
        EstimationItemsActivity a = open();
        shadowOf(a).clickMenuItem(R.id.action_reminder);
        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Without a template, the built-in text uses the customer name, the estimation number and
        // the due amount.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hi Alice,\nJust a quick reminder that payment for EST0001 is due. The due amount is $200.0"));
        // Once a template is stored, {0} is replaced by the due amount with its currency symbol.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("payment_reminder_template", "Please pay {0}").commit();
        shadowOf(a).clickMenuItem(R.id.action_reminder);
        assertEquals("Please pay $200.0", shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }
}
