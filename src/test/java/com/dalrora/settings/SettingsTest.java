/*
 * Checks the settings screen, a PreferenceFragmentCompat that SettingActivity hosts in
 * android.R.id.content. The helpers click a preference, take the latest dialog, type or pick,
 * confirm with the positive button, and return the preference's summary; stored values are read
 * back through StartTest.prefs. Preferences are reset before every test. The other tests cover the
 * currency picker, a language change that restarts the app through the splash screen, the theme
 * choice, the units manager, and backup and restore through option dialogs and a file chooser.
 */
package com.dalrora.settings;

import static com.dalrora.settings.StartTest.next;
import static com.dalrora.settings.StartTest.prefs;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrora.R;
import com.dalrora.TestPreferences;
import com.dalrora.activity.*;
import com.dalrora.database.DBAdapter;
import com.dalrora.domain.Estimation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Set by open(), which must run before summary, click, edit, pick or chooseOption.
     */
    SettingActivity act;
    PreferenceFragmentCompat frag;

    /**
     * Runs before each test, so stored values from one test never reach the next.
     */
    @Before
    public void freshPreferences() throws Exception {
        TestPreferences.reset();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void open() {
        act = Robolectric.buildActivity(SettingActivity.class).setup().get();
        idle();
        // The cast assumes the fragment in android.R.id.content is a PreferenceFragmentCompat. The
        // looper is drained first so the fragment has been attached.
        frag = (PreferenceFragmentCompat) act.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    String summary(String key) {
        // String.valueOf turns a null summary into "null" instead of throwing.
        return String.valueOf(frag.findPreference(key).getSummary());
    }

    AlertDialog click(String key) {
        frag.findPreference(key).performClick();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * counter, when not null, is the expected text of the length counter, such as "4/100" for
     * "Acme". Pass null for preferences that show no counter.
     */
    String edit(String key, String text, String counter) {
        AlertDialog d = click(key);
        EditText e = d.findViewById(android.R.id.edit);
        e.setText(text);
        if (counter != null) {
            ViewGroup g = (ViewGroup) e.getParent();
            // The counter is taken as the last child of the EditText's parent. It is read after
            // setText, so "1 Main St" with 9 characters gives "9/200".
            assertEquals(counter, ((TextView) g.getChildAt(g.getChildCount() - 1)).getText().toString());
        }
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return summary(key);
    }

    String pick(String key, int i) {
        // Clicking list position i both chooses the entry and closes the dialog, so no positive
        // button is pressed here.
        click(key).getListView().performItemClick(null, i, i);
        idle();
        return summary(key);
    }

    @Test
    public void editedSettingsShowInTheirSummaries() {
        open();
        assertEquals("Acme", edit("business_name", "Acme", "4/100"));
        assertEquals("98765", edit("business_mobile", "98765", null));
        assertEquals("1 Main St", edit("business_address", "1 Main St", "9/200"));
        // Index 1 shows "IGST" but stores "2", so stored values are not the list positions.
        assertEquals("IGST", pick("tax_type_key", 1));
        assertEquals("On Total", pick("tax_option_key", 0));
        assertEquals("18", edit("tax_rate_key", "18", null));
        // An empty rate and a lone "." are both saved and shown as "0".
        assertEquals("0", edit("tax_rate_key", "", null));
        assertEquals("0", edit("tax_rate_key", ".", null));
        assertEquals("QT", edit("estimation_prefix", "QT", null));
        assertEquals("Net 30", edit("estimation_terms_and_conditions", "Net 30", "6/500"));
        assertEquals("GSTIN", edit("customer_tax_no_label", "GSTIN", null));
        assertEquals("Please pay", edit("payment_reminder_template", "Please pay", null));
        assertEquals("By month", pick("key_estimation_group_by", 1));
        assertEquals("2", prefs().getString("tax_type_key", null));
        assertEquals("1", prefs().getString("tax_option_key", null));
        assertEquals("0", prefs().getString("tax_rate_key", null));
        assertEquals("1", prefs().getString("key_estimation_group_by", null));
    }

    @Test
    public void defaultCurrencyFromPicker() {
        open();
        // The summary ends with a space, as in "INR (₹) ".
        assertEquals("INR (₹) ", summary("currency_code"));
        frag.findPreference("currency_code").performClick();
        // StartTest.pickEuro drives the currency picker that the click opened.
        StartTest.pickEuro(act);
        assertEquals("EUR (€) ", summary("currency_code"));
        // The symbol is stored under its own key alongside the code.
        assertEquals("€", prefs().getString("currency_symbol", null));
    }

    @Test
    public void languageRestartsThroughSplashAndThemeApplies() {
        open();
        Locale before = Locale.getDefault();
        assertEquals("Hindi", pick("app_language_locale", 1));
        // Choosing Hindi does not apply at once. It first shows the language change warning, which
        // must be confirmed.
        android.app.AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(act.getString(R.string.lang_change_warning), shadowOf(confirm).getMessage().toString());
        // Lets every permission check pass but turns System.exit into a SecurityException, so the
        // test JVM keeps running when the app exits to restart.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission p) {
            }

            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // Reached only if confirming the language never called System.exit.
            fail("the app should exit to restart");
        } catch (SecurityException expected) {
        } finally {
            // Removing the manager in finally keeps it from outliving this test even when an
            // assertion fails.
            System.setSecurityManager(null);
        }
        Intent restart = shadowOf(act).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // The restart goes to SplashActivity with FLAG_ACTIVITY_CLEAR_TASK set, and it is started
        // before the exit.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        try {
            Configuration c = Robolectric.buildActivity(EstimationActivity.class).setup().get().getResources().getConfiguration();
            // A newly built activity runs in Hindi, so the choice reaches activities created
            // later.
            assertEquals("hi", c.getLocales().get(0).getLanguage());
        } finally {
            // The default Locale is JVM-wide, so it is restored even if the locale assertion
            // fails.
            Locale.setDefault(before);
        }
        assertEquals("Dark", pick("app_theme_locale", 1));
        // Picking Dark sets the process-wide night mode to MODE_NIGHT_YES.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void manageUnitsListsAddsAndDeletes() {
        open();
        frag.findPreference("manage_units").performClick();
        assertEquals(ManageUnitsActivity.class.getName(), next(act));
        // Seeded before the manager activity is built, so the list starts with kg alone.
        prefs().edit().putString("units_list", "[\"kg\"]").commit();
        Activity a = Robolectric.buildActivity(ManageUnitsActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.rvUnits);
        // kg is added again on purpose. The rows come out as kg, box, m and one remains after two
        // deletes, so the duplicate was not appended.
        for (String u : new String[]{"box", "m", "kg"}) {
            a.findViewById(R.id.btnAddUnit).performClick();
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) ((ViewGroup) d.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(u);
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        for (int i = 0; i < 3; i++) {
            // Measuring and laying out on every pass lets the RecyclerView bind holders after each
            // delete. Without it, findViewHolderForAdapterPosition can return null.
            rv.measure(0, 0);
            rv.layout(0, 0, 1000, 2000);
            TextView row = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvUnitName);
            assertEquals(new String[]{"kg", "box", "m"}[i], row.getText().toString());
            // The delete button is found through the row's parent, the item view that holds both.
            if (i < 2) ((View) row.getParent()).findViewById(R.id.btnDelete).performClick();
        }
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("[\"m\"]", prefs().getString("units_list", null));
        // Starting EstimationActivity leaves the stored units list unchanged.
        Robolectric.buildActivity(EstimationActivity.class).setup();
        assertEquals("[\"m\"]", prefs().getString("units_list", null));
    }

    /**
     * Opens a preference's platform AlertDialog, clicks the option view with the given id, and
     * confirms with the positive button.
     */
    void chooseOption(String key, int option) {
        frag.findPreference(key).performClick();
        idle();
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.findViewById(option).performClick();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void backupThenRestoreFromChosenFileBringsEstimationBack() throws Exception {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
        // The estimation row exists before the backup, so the restore has something to bring back.
        long id = db.insertIntoTblEstimation(new Estimation("EST1", "Ann", 0, 150, 0, 0, 0, "01-02-2025", "", "Estimate", "Ann"));
        open();
        chooseOption("backup_database", R.id.export_app_storage);
        assertEquals("Backup Successful!", ShadowToast.getTextOfLatestToast());
        String at = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // Everything after the first colon in the success message is taken as the backup folder,
        // and the database file contract_estimation is expected inside it.
        Uri backup = Uri.fromFile(new File(at.substring(at.indexOf(':') + 1), "contract_estimation"));
        chooseOption("backup_database", R.id.export_email);
        // The started activity is a chooser whose EXTRA_INTENT holds the ACTION_SEND carrying the
        // backup as a stream.
        Intent send = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        chooseOption("backup_database", R.id.export_google_drive);
        assertEquals("This feature will be available very soon!", ShadowToast.getTextOfLatestToast());
        // Clearing toasts means the next matching text must come from the Dropbox click, not from
        // the Google Drive one.
        ShadowToast.reset();
        chooseOption("restore_database", R.id.import_dropbox);
        assertEquals("This feature will be available very soon!", ShadowToast.getTextOfLatestToast());

        // With the row deleted, a successful restore becomes visible in the table.
        db.deleteEstimation(id);
        assertTrue(db.getAllEstimations().isEmpty());
        // Storage permissions are granted before choosing import from file, and the file chooser
        // is expected right after.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chooseOption("restore_database", R.id.import_from_file);
        Intent chooser = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Handing back the backup file restores its contents, bringing Ann's estimation back.
        shadowOf(act).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(backup));
        assertEquals("Import Successful!", ShadowToast.getTextOfLatestToast());
        assertEquals("Ann", db.getAllEstimations().get(0).getEstimationName());

        // a file that is no backup, such as a shared CSV, is refused and the data stays
        File csv = new File(act.getExternalFilesDir(null), "Ann.csv");
        // One CSV line is written, a file that holds no database.
        Files.write(csv.toPath(), "From,Acme,,,,\n".getBytes());
        chooseOption("restore_database", R.id.import_from_file);
        chooser = shadowOf(act).getNextStartedActivityForResult().intent;
        shadowOf(act).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(csv)));
        assertEquals("Import Failed!", ShadowToast.getTextOfLatestToast());
        // Ann is still there, so a refused import leaves the current data untouched.
        assertEquals("Ann", db.getAllEstimations().get(0).getEstimationName());
    }
}
