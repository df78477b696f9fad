/*
 * Tests the ways an estimation leaves the items screen: plain text, a CSV file, an HTML preview
 * that can print, and a PDF fetched over HTTP. open() stores business preferences, inserts one
 * estimation with two items and marks it active before building the screen, keeping the controller
 * for recreate(). share() drives the share menu's choice dialog and returns the started intent;
 * preview() opens the full-screen preview fragment. The PDF test starts a local EstimationServer,
 * points the estimation.server.url property at it, and uses awaitStart() to pump the main looper
 * until the asynchronous request answers with an activity start or a toast.
 */
package com.dalrora.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.dalrora.R;
import com.dalrora.activity.EstimationItemsActivity;
import com.dalrora.behaviour.ShareEstimationWithPDF;
import com.dalrora.database.DBAdapter;
import com.dalrora.domain.Discount;
import com.dalrora.domain.Estimation;
import com.dalrora.domain.EstimationItem;
import com.dalrora.utils.Preferences;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import estimationserver.EstimationServer;

@RunWith(RobolectricTestRunner.class)
public class ShareEstimationTest {

    /** FileProvider caches its roots statically; each test has its own storage folder. */
    @Before
    public void clearFileProviderRoots() {
        // Without clearing, a later test could resolve files against roots cached for an earlier
        // test's folder.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Estimation with two items (subtotal 4000), 10% discount, CGST/SGST 18% on the total, shipping 50. */
    private EstimationItemsActivity open() {
        return open("1", "1", new Discount("Discount Percentage(%)", 10), 0, 0, 0);
    }

    /**
     * Tax option and type are stored as passed; option "1" gets rate 18, any other option gets 5.
     * The business name and terms written here open and close the text summary.
     */
    private EstimationItemsActivity open(String taxOption, String taxType, Discount discount, double loading,
                                         double advance, double ret) {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("business_name", "Rao Joinery")
                .putString("estimation_terms_and_conditions", "Valid 30 days").commit();
        DBAdapter db = new DBAdapter(app);
        Estimation e = new Estimation("EST-7", "Asha Rao", 50, 0, loading, advance, ret, "05/03/2025", "", "Door work", "Asha Rao");
        e.setCurrencySymbol("Rs.");
        e.setTaxOption(taxOption);
        e.setTaxType(taxType);
        e.setTaxRate(taxOption.equals("1") ? "18" : "5");
        int id = (int) db.insertIntoTblEstimation(e);
        // The discount goes in through a separate update keyed by the new row id.
        db.updateEstimationDiscountDetail(id, discount);
        db.insertIntoTblEstimationItem(item("Teak door", 2, 1500), id);
        db.insertIntoTblEstimationItem(item("Brass handle", 4, 250), id);
        Preferences prefs = Preferences.getInstance(app);
        // The active id and name are stored before the activity is built, so the screen loads this
        // estimation when it sets up.
        prefs.putInt(Preferences.PrefKey.ACTIVE_ESTIMATION_ID, id);
        prefs.putString(Preferences.PrefKey.ACTIVE_ESTIMATION_NAME, "Asha Rao");
        // Kept in the field so a test can recreate the activity later.
        screen = Robolectric.buildActivity(EstimationItemsActivity.class).setup();
        return screen.get();
    }

    private ActivityController<EstimationItemsActivity> screen;

    /**
     * Every item gets unit "pcs", which the text and CSV show beside the quantity.
     */
    private static EstimationItem item(String name, double qty, double price) {
        EstimationItem i = new EstimationItem();
        i.setItemName(name);
        i.setQuantity(qty);
        i.setQuantityUnit("pcs");
        i.setPrice(price);
        return i;
    }

    /** Share menu, pick a choice in the dialog, OK; returns the started intent. */
    private Intent share(EstimationItemsActivity a, int choice) {
        // In the dialog, choice 0 is plain text and 1 is CSV, as the tests use them; idling runs
        // work posted by OK, and the returned intent is null if nothing started.
        shadowOf(a).clickMenuItem(R.id.action_share);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getListView().performItemClick(null, choice, choice);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void sharesAsSimpleText() {
        Intent sent = share(open(), 0);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        // Worked totals: 2×1500 + 4×250 = 4000; 10% off is 400, leaving 3600; CGST and SGST at 9%
        // each of 3600 are 324 apiece; adding shipping 50 gives 3600 + 648 + 50 = 4298.
        assertTrue(text, text.contains("- Teak door  2.0(pcs)x1500.0 = 3000.0\n- Brass handle  4.0(pcs)x250.0 = 1000.0\n"));
        assertTrue(text, text.contains("Discount(10.0%):  Rs. 400.0\n"));
        assertTrue(text, text.contains("CGST(9.0 %):  Rs. 324.0\nSGST(9.0 %):  Rs. 324.0\n"));
        assertTrue(text, text.startsWith("From: Rao Joinery\n") && text.endsWith("Terms and Conditions:  \nValid 30 days\n"));
        // With no advance or return, no Balance row is written.
        assertTrue(text, text.contains("Total:  Rs. 4298.0\n") && !text.contains("Balance"));
    }

    /** Which tax, discount, charge and balance rows the summary carries, and their amounts. */
    @Test
    public void textSummaryRows() {
        // Tax option 2 yields one IGST row at 5% of the 4000 sub total (200), not of the 3900 left
        // after the flat 100 off; total 4000 − 100 + 200 + 50 + 20 = 4170, and balance 4170 − 1000
        // = 3170.
        String text = share(open("2", "2", new Discount("Flat Amount", 100), 20, 1000, 0), 0).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Discount:  Rs. 100.0\nIGST:  Rs. 200.0\nShipping:  Rs. 50.0\nLoading Charges:  Rs. 20.0\n"
                + "-------------------------\nTotal:  Rs. 4170.0\n-------------------------\n"
                + "Advance:  Rs. 1000.0\n-------------------------\nBalance:  Rs. 3170.0\n"));

        // Option 3 writes no tax row and the "None" discount no discount row; the balance takes
        // off both advance and return: 4050 − 1000 − 300 = 2750.
        text = share(open("3", "1", new Discount("None", 0), 0, 1000, 300), 0).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Sub Total:  Rs. 4000.0\nShipping:  Rs. 50.0\n-------------------------\nTotal:  Rs. 4050.0\n"
                + "-------------------------\nAdvance:  Rs. 1000.0\nReturn:  Rs. 300.0\n-------------------------\nBalance:  Rs. 2750.0\n"));
    }

    @Test
    public void sharesAsCsv() throws Exception {
        EstimationItemsActivity a = open();
        Intent chooser = share(a, 1);
        // CSV goes through a chooser wrapping the send intent that carries the file URI.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is named after the estimation, with the space percent-encoded in the content
        // URI.
        assertEquals("content://com.dalrora.provider/external_files/Asha%20Rao.csv", uri.toString());
        String csv = new String(Files.readAllBytes(new File(a.getExternalFilesDir(null), "Asha Rao.csv").toPath()));
        // Each CSV row holds index, name, quantity, unit, price and amount; the total sits in the
        // fifth and sixth columns.
        assertTrue(csv, csv.contains("1,Teak door,2.0,pcs,Rs. 1500.0, Rs. 3000.0,\n2,Brass handle,4.0,pcs,Rs. 250.0, Rs. 1000.0,\n"));
        assertTrue(csv, csv.contains(",,,,Total,Rs. 4298.0\n"));

        // a "/" in the name, as in "M/s Rao", is no folder
        DBAdapter db = new DBAdapter(a);
        Estimation e = db.getEstimationById(Preferences.getInstance(a).getInt(Preferences.PrefKey.ACTIVE_ESTIMATION_ID));
        e.setEstimationName("M/s Rao");
        db.updateEstimation(e);
        // A fresh activity is built so the renamed estimation is loaded.
        a = Robolectric.buildActivity(EstimationItemsActivity.class).setup().get();
        sent = share(a, 1).getParcelableExtra(Intent.EXTRA_INTENT);
        // The slash becomes an underscore in the file name.
        assertEquals("content://com.dalrora.provider/external_files/M_s%20Rao.csv",
                sent.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    /** Opens the preview from the activity menu; returns the preview dialog fragment. */
    private DialogFragment preview(EstimationItemsActivity a) {
        // Idling lets the fragment transaction commit so the tag lookup finds it.
        shadowOf(a).clickMenuItem(R.id.action_preview);
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(ShareEstimationWithPDF.FullScreenDialog.TAG);
    }

    @Test
    public void previewShowsHtmlAndPrints() throws Exception {
        EstimationItemsActivity a = open();
        DialogFragment f = preview(a);
        WebView web = f.getDialog().findViewById(R.id.web_view);
        File html = new File(a.getExternalFilesDir(null), "estimation.html");
        // The preview writes estimation.html to the external files folder and loads it by file
        // URL.
        assertEquals("file:///" + html.getAbsolutePath(), shadowOf(web).getLastLoadedUrl());
        String page = new String(Files.readAllBytes(html.toPath()));
        // The page shows amounts with two decimals, unlike the text share.
        assertTrue(page.contains("<td>Teak door</td>") && page.contains("<b> Rs. 4298.00 </b>"));
        Toolbar toolbar = f.getDialog().findViewById(R.id.toolbar);
        assertEquals("Door work Preview", toolbar.getTitle().toString());
        // True means the print action was handled.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_print, 0));
        // turning the phone keeps the preview and its title
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        f = (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag(ShareEstimationWithPDF.FullScreenDialog.TAG);
        toolbar = f.getDialog().findViewById(R.id.toolbar);
        assertEquals("Door work Preview", toolbar.getTitle().toString());
    }

    @Test
    public void sharesPdfFromPreview() throws Exception {
        // Port 0 lets the server take any free port; its base URL goes into the property before
        // the screen is opened.
        EstimationServer server = EstimationServer.start(0);
        System.setProperty("estimation.server.url", server.baseUrl());
        EstimationItemsActivity a = open();
        Toolbar toolbar = preview(a).getDialog().findViewById(R.id.toolbar);
        Intent chooser;
        try {
            toolbar.getMenu().performIdentifierAction(R.id.action_share, 0);
            chooser = awaitStart(a);
            // The message is the latest toast, so a failure reports why no chooser started.
            assertNotNull(ShadowToast.getTextOfLatestToast(), chooser);
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running.
            server.stop();
        }
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", sent.getType());
        assertEquals("content://com.dalrora.provider/external_files/estimation.pdf",
                sent.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // PDFBox extracts the PDF text to check both items, the 4000.00 sub total and the 4298.00
        // total.
        try (PDDocument pdf = Loader.loadPDF(new File(a.getExternalFilesDir(null), "estimation.pdf"))) {
            String text = new PDFTextStripper().getText(pdf);
            assertTrue(text, text.contains("Teak door") && text.contains("Brass handle")
                    && text.contains("Rs. 4000.00") && text.contains("Rs. 4298.00"));
        }

        // The stand-in is stopped now: the share fails with the app's message.
        toolbar.getMenu().performIdentifierAction(R.id.action_share, 0);
        // With the server down the chain ends in an error toast and no start, so awaitStart
        // returns null.
        assertNull(awaitStart(a));
        assertEquals("Error while generating estimation PDF.", ShadowToast.getTextOfLatestToast());
        System.clearProperty("estimation.server.url");

        // Robolectric's default network is connected; without one the app asks to connect.
        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        toolbar.getMenu().performIdentifierAction(R.id.action_share, 0);
        // The toast is checked at once, without pumping the looper.
        assertEquals(a.getString(R.string.share_internet_message), ShadowToast.getTextOfLatestToast());
    }

    /** Drives the main looper until the HTTP chain has answered (an activity start or a toast), bounded. */
    private static Intent awaitStart(EstimationItemsActivity a) {
        // Clearing toasts keeps an earlier toast from ending the wait at once.
        ShadowToast.reset();
        ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
        // At most 150 rounds, each polling up to 200 ms for a queued message and then running what
        // is due, about 30 seconds in all.
        for (int i = 0; i < 150; i++) {
            looper.poll(200);
            looper.idle();
            Intent started = shadowOf(a).getNextStartedActivity();
            if (started != null || ShadowToast.getLatestToast() != null) {
                // Null here means a toast arrived without any activity start, the failure path.
                return started;
            }
        }
        // Timed out with neither a start nor a toast.
        return null;
    }
}
