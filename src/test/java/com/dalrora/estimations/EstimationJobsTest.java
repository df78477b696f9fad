/*
 * Drives the estimations screen in Robolectric and checks both its views and the database through
 * DBAdapter: creating from the add button dialog, the free count and subscription rule, number
 * prefill, edit and delete from the row popup, search, delete by selection, grouping by month,
 * picking a saved customer and the rate prompt. setUp resets the Preferences singleton and opens a
 * fresh DBAdapter on this run's application. Helper methods find views, start activities, open the
 * add dialog and read rows; idle runs queued work after each action, so assertions see the result.
 */
package com.dalrora.estimations;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrora.R;
import com.dalrora.TestPreferences;
import com.dalrora.activity.CustomerMasterActivity;
import com.dalrora.activity.EstimationActivity;
import com.dalrora.activity.EstimationItemsActivity;
import com.dalrora.database.DBAdapter;
import com.dalrora.domain.Customer;
import com.dalrora.domain.Estimation;
import com.dalrora.utils.Preferences;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.function.Predicate;

/** The estimations screen. */
@RunWith(RobolectricTestRunner.class)
public class EstimationJobsTest {
    private DBAdapter db;

    @Before
    public void setUp() throws Exception {
        // Preferences keeps the first context it got; the reset makes it use this test's
        // application.
        TestPreferences.reset();
        db = new DBAdapter(RuntimeEnvironment.getApplication());
    }

    static void idle() {
        // Every looper is drained, then the main one once more for work posted back to it.
        for (Looper l : ShadowLooper.getAllLoopers()) shadowOf(l).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View find(View v, Predicate<View> p) {
        // Depth-first; the first match in tree order is returned.
        if (p.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = find(((ViewGroup) v).getChildAt(i), p);
            if (r != null) return r;
        }
        return null;
    }

    static View find(Activity a, String text) {
        // Exact text match; "Delete" does not match "Delete all".
        return find(a.getWindow().getDecorView(), v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    static <T extends Activity> T start(Class<T> c, Intent i) {
        // setup runs create, start and resume; idle then runs what they posted.
        T a = Robolectric.buildActivity(c, i).setup().get();
        idle();
        return a;
    }

    static EstimationActivity start() {
        return start(EstimationActivity.class, null);
    }

    long add(String name, String date, double total) {
        // The name fills several fields and the number is "N" plus the name; the returned value is
        // the row id from the insert.
        return db.insertIntoTblEstimation(new Estimation("N" + name, name, 0, total, 0, 0, 0, date, "", "T", name));
    }

    static AlertDialog fab(Activity a) {
        // Kept to tell a new dialog from one left over from earlier.
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.add_estimation_fab).performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when the button opened no new AlertDialog, as when the subscription prompt shows
        // instead.
        return d != before && d instanceof AlertDialog ? (AlertDialog) d : null;
    }

    static TextInputLayout field(Dialog d, int id) {
        return d.findViewById(id);
    }

    static String text(Dialog d, int id) {
        return field(d, id).getEditText().getText().toString();
    }

    static void set(Dialog d, int id, String s) {
        field(d, id).getEditText().setText(s);
    }

    static void save(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static ListView list(Activity a) {
        return laidOut(a.findViewById(R.id.estimation_list));
    }

    static ListView laidOut(ListView lv) {
        // Without measure and layout the ListView has no child rows; 3000 px is tall enough for
        // every row here.
        lv.measure(0, 0);
        lv.layout(0, 0, 1000, 3000);
        return lv;
    }

    static void popup(Activity a, int row, int item) {
        list(a).getChildAt(row).findViewById(R.id.estimation_action).performClick();
        // The listener is called directly with the menu item, without showing the popup.
        PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().findItem(item));
        idle();
    }

    static String name(ListView lv, int i) {
        return ((Estimation) lv.getAdapter().getItem(i)).getEstimationName();
    }

    @Test
    public void createEstimation() {
        // A saved customer for the autocomplete to suggest.
        db.insertIntoTblCustomer(new Customer("Carol Diaz", "555123", "carol@x.example", "Pune", "TX9", ""));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("estimation_prefix", "QT").commit();
        EstimationActivity a = start();
        AlertDialog d = fab(a);
        // First number: prefix "QT" plus a four-digit counter at 1.
        assertEquals("QT0001", text(d, R.id.estimation_no));
        // customer name autocomplete from the saved customers
        AutoCompleteTextView name = d.findViewById(R.id.customer_name);
        // Lowercase "car" still matches "Carol Diaz".
        name.setText("car");
        idle();
        assertEquals(1, name.getAdapter().getCount());
        name.showDropDown();
        // The drop-down is a ListPopupWindow; its list must be laid out before a row can be
        // clicked.
        ListView drop = laidOut(shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView());
        drop.performItemClick(drop.getChildAt(0), 0, 0);
        assertEquals("Carol Diaz", name.getText().toString());
        // Picking the suggestion also fills the mobile from the customer record.
        assertEquals("555123", text(d, R.id.customer_mobile));
        // date picker
        field(d, R.id.estimation_date).getEditText().performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based here: 2 is March, shown as "14-3-2025" without a leading zero.
        picker.updateDate(2025, 2, 14);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Fri, 14-3-2025", text(d, R.id.estimation_date));
        // each empty required field shows its error and keeps the dialog open
        set(d, R.id.estimation_title, "Kitchen");
        // ids and errors are parallel arrays: entry i of errors is the message for field i.
        int[] ids = {R.id.estimation_no, R.id.estimation_name, R.id.estimation_date, R.id.estimation_title};
        int[] errors = {R.string.estimation_no_error, R.string.estimation_name_error,
                R.string.estimation_date_error, R.string.estimation_title_error};
        // Each pass blanks one field, saves, checks the error, then restores it, so only one field
        // is empty at a time.
        for (int i = 0; i < ids.length; i++) {
            String old = text(d, ids[i]);
            set(d, ids[i], "");
            save(d);
            assertEquals(a.getString(errors[i]), String.valueOf(field(d, ids[i]).getError()));
            assertTrue(d.isShowing());
            set(d, ids[i], old);
        }
        // The more button reveals the extra fields, which hold the e-mail.
        d.findViewById(R.id.show_more_btn).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.more_invoice_field).getVisibility());
        set(d, R.id.customer_email, "c@d.example");
        save(d);
        assertFalse(d.isShowing());
        Estimation e = db.getAllEstimations().get(0);
        assertEquals("QT0001 Carol Diaz Fri, 14-3-2025 Kitchen 555123 c@d.example Pune",
                String.join(" ", e.getEstimationNo(), e.getEstimationName(), e.getDateCreated(),
                        e.getEstimationTitle(), e.getCustomerMobile(), e.getCustomerEmail(), e.getCustomerAddress()));
        // The new estimation is at the top of the list.
        assertEquals("Carol Diaz", name(list(a), 0));
    }

    @Test
    public void freeCountThenSubscriptionPrompt() {
        EstimationActivity a = start();
        // Three saves take the numbers EST0001 to EST0003.
        for (int i = 1; i <= 3; i++) {
            AlertDialog d = fab(a);
            assertEquals("EST000" + i, text(d, R.id.estimation_no));
            set(d, R.id.estimation_name, "C" + i);
            set(d, R.id.estimation_title, "T");
            save(d);
        }
        assertEquals(3, db.getAllEstimations().size());
        // past the free count, also after a restart: the prompt opens, not the dialog, and rows stay closed
        a = start();
        // Null means the button opened no dialog.
        assertNull(fab(a));
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("SubscriptionPromptFullScreenDialogFragment"));
        list(a).performItemClick(list(a).getChildAt(0), 0, 0);
        // Tapping a row starts nothing while the limit applies.
        assertNull(shadowOf(a).getNextStartedActivity());
        // an expired subscription date keeps the rule; a running one lifts it
        Preferences.getInstance(a).putString(Preferences.PrefKey.ESTIMATION_SUBSCRIPTION_DATE, "2020-01-01");
        assertNull(fab(start()));
        Preferences.getInstance(a).putString(Preferences.PrefKey.ESTIMATION_SUBSCRIPTION_DATE, "2999-01-01");
        assertEquals("EST0004", text(fab(start()), R.id.estimation_no));
    }

    @Test
    public void numberPrefillFollowsPrefixAndHighestId() {
        add("A", "Mon, 05-01-2026", 0);
        add("B", "Mon, 05-01-2026", 0);
        long third = add("C", "Mon, 05-01-2026", 0);
        EstimationActivity a = start();
        // Three rows, so the next number is 4.
        assertEquals("EST0004", text(fab(a), R.id.estimation_no));
        // Deleting a middle row leaves the highest at 3, so the number stays EST0004.
        db.deleteEstimation(2);
        assertEquals("EST0004", text(fab(a), R.id.estimation_no));
        db.deleteEstimation(third);
        PreferenceManager.getDefaultSharedPreferences(a).edit().putString("estimation_prefix", "INV-").commit();
        // With only the first row left the next is 2, and the prefix is used as given: "INV-0002".
        assertEquals("INV-0002", text(fab(a), R.id.estimation_no));
    }

    @Test
    public void editFromPopupMenu() {
        long id = add("Alice", "Mon, 05-01-2026", 0);
        Estimation saved = db.getEstimationById((int) id);
        // Set outside the dialog; the asserts below prove an edit keeps them.
        saved.setLoadingCharge(30);
        saved.setEstimationNote("Gate 4");
        db.updateEstimation(saved);
        EstimationActivity a = start();
        popup(a, 0, R.id.action_edit);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Alice", text(d, R.id.estimation_name));
        assertEquals("Mon, 05-01-2026", text(d, R.id.estimation_date));
        set(d, R.id.estimation_name, "Alice Roy");
        set(d, R.id.estimation_title, "Roof");
        set(d, R.id.customer_email, "a@r.example");
        set(d, R.id.customer_city, "Goa");
        save(d);
        assertFalse(d.isShowing());
        Estimation e = db.getEstimationById((int) id);
        assertEquals("Alice Roy Roof a@r.example Goa Gate 4", String.join(" ", e.getEstimationName(),
                e.getEstimationTitle(), e.getCustomerEmail(), e.getCustomerAddress(), e.getEstimationNote()));
        assertEquals(30, e.getLoadingCharge(), 0);
        // The list row shows the new name without a restart.
        assertEquals("Alice Roy", name(list(a), 0));
    }

    @Test
    public void deleteFromPopupAndBySelection() {
        // none in this year, so the grouped view was never built
        add("Old", "Sat, 01-01-2000", 0);
        add("Bob", "Sat, 01-01-2000", 0);
        add("Cid", "Sat, 01-01-2000", 0);
        EstimationActivity a = start();
        // Deleting from the popup asks for confirmation first.
        popup(a, 0, R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, list(a).getAdapter().getCount());
        ListView lv = list(a);
        // A long press on a row starts selection mode with that row selected.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(1), 1, 0);
        idle();
        // The Delete action of selection mode, found by its text.
        find(a, "Delete").performClick();
        idle();
        assertEquals("Bob", name(list(a), 0));
        assertEquals(1, list(a).getAdapter().getCount());
        // Both deletes reached the database, leaving Bob alone.
        assertEquals("Bob", db.getAllEstimations().get(0).getEstimationName());
        assertEquals(1, db.getAllEstimations().size());
    }

    static SearchView search(Activity a) {
        // The search action is found by its text, then the SearchView it opens.
        find(a, "Search").performClick();
        idle();
        return (SearchView) find(a.getWindow().getDecorView(), v -> v instanceof SearchView);
    }

    @Test
    public void searchByName() {
        add("Alice", "Mon, 05-01-2026", 0);
        add("Bob", "Mon, 05-01-2026", 0);
        add("Malina", "Mon, 05-01-2026", 0);
        EstimationActivity a = start();
        SearchView sv = search(a);
        // Upper case "ALI" matches "Alice" and "Malina" by substring, ignoring case.
        sv.setQuery("ALI", false);
        idle();
        ListView lv = list(a);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("Malina", name(lv, 0));
        assertEquals("Alice", name(lv, 1));
        // An empty query brings back all three.
        sv.setQuery("", false);
        idle();
        assertEquals(3, list(a).getAdapter().getCount());
        // an estimation added after the first search is found, a deleted one stays gone
        AlertDialog d = fab(a);
        set(d, R.id.estimation_name, "Anil");
        set(d, R.id.estimation_title, "T");
        save(d);
        // An estimation saved after the first search is still found.
        sv.setQuery("anil", false);
        idle();
        assertEquals(1, list(a).getAdapter().getCount());
        sv.setQuery("bob", false);
        idle();
        popup(a, 0, R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // A row deleted during a search does not come back when the query changes.
        sv.setQuery("b", false);
        idle();
        assertEquals(0, list(a).getAdapter().getCount());
    }

    @Test
    public void searchDoesNotLowerTheFreeCount() {
        add("A", "Mon, 05-01-2026", 0);
        add("B", "Mon, 05-01-2026", 0);
        EstimationActivity a = start();
        // "zzz" hides every row while a new one is saved.
        search(a).setQuery("zzz", false);
        idle();
        AlertDialog d = fab(a);
        set(d, R.id.estimation_name, "C");
        set(d, R.id.estimation_title, "T");
        save(d);
        // The count follows all saved estimations, 3, not the 0 rows the search showed.
        assertEquals(3, Preferences.getInstance(a).getInt(Preferences.PrefKey.ESTIMATION_COUNT));
    }

    @Test
    public void groupByMonth() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("currency_symbol", "$").commit();
        Calendar c = Calendar.getInstance();
        // other is six months away and so never the current month: m = 1 gives 7.
        int y = c.get(Calendar.YEAR), m = c.get(Calendar.MONTH), other = (m + 6) % 12;
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd-MM-yyyy", Locale.ENGLISH);
        // Day 1 exists in every month, so changing the month below never rolls over.
        c.set(Calendar.DAY_OF_MONTH, 1);
        add("A", f.format(c.getTime()), 10);
        add("B", f.format(c.getTime()), 5.5);
        c.set(Calendar.MONTH, other);
        add("C", f.format(c.getTime()), 7);
        // The same month one year back, for the second year.
        c.add(Calendar.YEAR, -1);
        add("Old", f.format(c.getTime()), 3);
        EstimationActivity a = start();
        groupByMonth(a);
        Spinner years = a.findViewById(R.id.yearSpinner);
        assertEquals(View.VISIBLE, years.getVisibility());
        // Years are listed newest first.
        assertEquals(y + "," + (y - 1), years.getItemAtPosition(0) + "," + years.getItemAtPosition(1));
        RecyclerView rv = a.findViewById(R.id.expandableListView);
        // The current month sums 10 + 5.5 = 15.5; the other month is titled by name and year with
        // total 7.
        assertEquals("Current Month=$ 15.5;A;B;" + Estimation.getMonthName(other) + " " + y + "=$ 7;C;", rows(rv));
        // Child 0 is the header, so child 1 is row A.
        rv.getChildAt(1).performClick();
        assertEquals(EstimationItemsActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Opening a row stores its name as the active estimation.
        assertEquals("A", Preferences.getInstance(a).getString(Preferences.PrefKey.ACTIVE_ESTIMATION_NAME));
        // The previous year shows only its own month: Old with total 3.
        years.setSelection(1);
        idle();
        assertEquals(Estimation.getMonthName(other) + " " + (y - 1) + "=$ 3;Old;", rows(rv));
        // a selected row is marked until it is tapped again
        rv.getChildAt(1).performLongClick();
        rows(rv);
        assertEquals(0x9934B5E4, ((ColorDrawable) rv.getChildAt(1).getBackground()).getColor());
        // A tap on a selected row clears its mark instead of opening it.
        rv.getChildAt(1).performClick();
        rows(rv);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) rv.getChildAt(1).getBackground()).getColor());
    }

    @Test
    public void groupByMonthReadsDatesInTheAppLanguage() {
        Locale before = Locale.getDefault();
        // A Hindi default locale checks that dates saved as text still group correctly.
        Locale.setDefault(new Locale("hi"));
        try {
            EstimationActivity a = start();
            groupByMonth(a);
            // no estimations yet, so there is no year to search in
            search(a).setQuery("x", false);
            idle();
            assertEquals(0, list(a).getAdapter().getCount());
            // A fresh screen, so the dialog opens with no grouping.
            a = start();
            AlertDialog d = fab(a);
            set(d, R.id.estimation_name, "Hari");
            set(d, R.id.estimation_title, "T");
            save(d);
            groupByMonth(a);
            RecyclerView rv = a.findViewById(R.id.expandableListView);
            // The new estimation has no items, so its month total ends in 0.
            assertTrue(rows(rv).matches("Current Month=.* 0;Hari;"));
            // deleting the only estimation from its row takes the row away
            rv.getChildAt(1).findViewById(R.id.estimation_action).performClick();
            PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
            shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().findItem(R.id.action_delete));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertFalse(rows(rv).contains("Hari"));
        } finally {
            // Restored so later tests run in the usual locale.
            Locale.setDefault(before);
        }
    }

    static void groupByMonth(Activity a) {
        // Opens the filter dialog and picks list entry 1, grouping by month.
        shadowOf(a).clickMenuItem(R.id.action_filter);
        AlertDialog g = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(g.getListView()).performItemClick(1);
        g.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Header rows give "title=total;", estimation rows give "name;", in on-screen order.
     */
    static String rows(RecyclerView rv) {
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 3000);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i);
            TextView t = v.findViewById(R.id.headerMonthTitle);
            rows.append(t != null ? t.getText() + "=" + ((TextView) v.findViewById(R.id.tvTotal)).getText()
                    : ((TextView) v.findViewById(R.id.estimation_name)).getText()).append(';');
        }
        return rows.toString();
    }

    @Test
    public void pickSavedCustomer() {
        db.insertIntoTblCustomer(new Customer("Dev Rao", "777", "dev@x.example", "Agra", "GST1", "Rao Co"));
        EstimationActivity a = start();
        AlertDialog d = fab(a);
        // The end icon of the name field opens the customer list and closes this screen.
        field(d, R.id.estimation_name).findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(CustomerMasterActivity.class.getName(), pick.getComponent().getClassName());
        assertTrue(a.isFinishing());
        CustomerMasterActivity c = start(CustomerMasterActivity.class, pick);
        ListView customers = c.findViewById(R.id.customer_list);
        shadowOf(customers).performItemClick(0);
        // Picking a customer starts EstimationActivity again and closes the list.
        Intent back = shadowOf(c).getNextStartedActivity();
        assertTrue(c.isFinishing());
        // The controller is kept so the screen can be recreated below.
        ActivityController<EstimationActivity> backController = Robolectric.buildActivity(EstimationActivity.class, back).setup();
        idle();
        EstimationActivity b = backController.get();
        d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog reopens on its own with a fresh number and the customer's fields filled in.
        assertEquals("EST0001", text(d, R.id.estimation_no));
        assertEquals("Dev Rao 777 dev@x.example Agra GST1", String.join(" ", text(d, R.id.estimation_name),
                text(d, R.id.customer_mobile), text(d, R.id.customer_email), text(d, R.id.customer_city),
                text(d, R.id.customer_gst_no)));
        set(d, R.id.estimation_title, "Wiring");
        save(d);
        assertEquals("Dev Rao", db.getAllEstimations().get(0).getCustomerName());
        assertEquals("Dev Rao", name(list(b), 0));
        // turning the phone does not open the dialog again
        backController.recreate();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void rateAppPrompt() {
        // The first start counts launch 1; no prompt yet.
        start();
        assertNull(ShadowDialog.getLatestDialog());
        // Stored count 4, started 4 days ago: the next start makes 5 launches and 4 days passes 3,
        // so the prompt opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_rater", Context.MODE_PRIVATE).edit()
                .putLong("launch_count", 4).putLong("first_launch", System.currentTimeMillis() - 4 * 86400000L).commit();
        EstimationActivity a = start();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Rate", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent rate = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The store link uses the app's package name.
        assertEquals("market://details?id=com.dalrora", rate.getDataString());
    }
}
