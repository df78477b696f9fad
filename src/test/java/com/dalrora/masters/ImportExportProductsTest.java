/*
 * Exercises the product CSV export and import screen. open() reaches the screen the way a user
 * does, through a menu item on the product master, and builds the import activity from the intent
 * that click started. Export is checked by registering a byte stream for the Downloads URI the
 * screen inserts. Import is checked by registering an input stream for a document URI and handing
 * that URI back as the picker's result. Assertions read the step texts, the visibility of the last
 * step, the latest toast and the products table.
 */
package com.dalrora.masters;

import static com.dalrora.masters.CustomerMasterTest.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.dalrora.R;
import com.dalrora.activity.ImportExportProductsActivity;
import com.dalrora.activity.ProductMasterActivity;
import com.dalrora.database.DBAdapter;
import com.dalrora.domain.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ImportExportProductsTest {

    /**
     * Column order of every CSV line: name, price, taxable flag, tax rate, unit. This is not the
     * argument order of the Product constructor, which takes the unit second.
     */
    static final String HEADER = "product_name,product_price,product_taxable,product_tax_rate,quantity_unit\n";

    static ImportExportProductsActivity open() {
        ProductMasterActivity p = Robolectric.buildActivity(ProductMasterActivity.class).setup().get();
        // The menu click only records the intent to start the import screen. Building the activity
        // from that intent carries any extras it holds.
        shadowOf(p).clickMenuItem(R.id.action_import_export);
        return Robolectric.buildActivity(ImportExportProductsActivity.class,
                shadowOf(p).getNextStartedActivity()).setup().get();
    }

    static void importCsv(ImportExportProductsActivity a, String csv) {
        a.findViewById(R.id.btnChooseCvsFile).performClick();
        // The choose button must launch ACTION_OPEN_DOCUMENT for a result, which is captured here.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        Uri doc = Uri.parse("content://com.android.providers.downloads.documents/document/products.csv");
        // The stream supplier is registered before the result is delivered, and it builds a fresh
        // stream on each open, so the screen can read the document more than once. getBytes uses
        // the platform default charset.
        shadowOf(a.getContentResolver()).registerInputStreamSupplier(doc,
                () -> new ByteArrayInputStream(csv.getBytes()));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(doc));
        // The import itself starts only on this second button, after the file has been chosen and
        // counted.
        a.findViewById(R.id.btnStartImport).performClick();
        idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void exportProductsThenImportCsvDocument() {
        ImportExportProductsActivity a = open();
        // Product("Tile", "Box", 120.5, true, 18.5) should export as "Tile,120.5,1,18.5,Box":
        // prices keep Java's double text and true becomes 1.
        new DBAdapter(a).insertIntoTblProducts(new Product("Tile", "Box", 120.5, true, 18.5));
        ShadowContentResolver r = shadowOf(a.getContentResolver());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The first insert into the Downloads collection is expected to come back with id 1, so
        // the stream registered there captures the written file.
        r.registerOutputStream(ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 1), out);
        a.findViewById(R.id.btnDownload).performClick();
        assertEquals(HEADER + "Tile,120.5,1,18.5,Box\n", out.toString());
        assertEquals("Product List.csv", r.getInsertStatements().get(0).getContentValues()
                .getAsString(MediaStore.Downloads.DISPLAY_NAME));

        // Two data lines after the header give "2 Products will be imported" and, once imported,
        // the success text.
        importCsv(a, HEADER + "Grout,85.5,0,5.0,Bag\nTile,120.0,1,18.0,Box\n");
        assertEquals("2 Products will be imported", text(a, R.id.tvWillImportCount));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutStep3).getVisibility());
        assertEquals("2 Products imported successfully", text(a, R.id.tvSuccessCount));
        ArrayList<Product> all = new DBAdapter(a).getAllProduct();
        // 3 rows means the earlier Tile plus both imported lines. The second Tile is inserted as a
        // new row rather than merged by name.
        assertEquals(3, all.size());
        assertEquals("Grout", all.get(1).getProductName());
        assertEquals(85.5, all.get(1).getProductPrice(), 0);
        assertEquals("Bag", all.get(1).getQuantityUnit());
        assertFalse(all.get(1).getIsTaxable());
        a.findViewById(R.id.btnGotoProductScreen).performClick();
        assertEquals(ProductMasterActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void importOfMalformedLines() {
        ImportExportProductsActivity a = open();
        // Three awkward lines: quoted fields with an extra sixth column, an empty unit, and a
        // price of "abc". All three are still imported.
        importCsv(a, HEADER + "\"Tile\",\"120\",1,18,Box,extra\nNail,5,0,0,\nBolt,abc,1,18,Box\n");
        ArrayList<Product> all = new DBAdapter(a).getAllProduct();
        assertEquals(3, all.size());
        // Tile, the first line, sits at index 2 and Bolt, the last, at index 0, so getAllProduct
        // lists the latest insert first. The quotes are stripped from name and price.
        assertEquals("Tile", all.get(2).getProductName());
        assertEquals(120, all.get(2).getProductPrice(), 0);
        assertEquals("Box", all.get(2).getQuantityUnit());
        // Nail's empty trailing unit is kept as an empty string.
        assertEquals("", all.get(1).getQuantityUnit());
        // Bolt's unparsable price "abc" is stored as 0 instead of rejecting the line.
        assertEquals(0, all.get(0).getProductPrice(), 0);

        // A second screen instance runs against the same database, which still holds the three
        // rows from above.
        a = open();
        importCsv(a, HEADER + "Screw,2,0,0,Box\nWasher,1\nRivet,3,0,0,Box\n");
        assertEquals("Failed to Import Products", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.layoutStep3).getVisibility());
        all = new DBAdapter(a).getAllProduct();
        // 4 = 3 + Screw. Screw, before the two-column line, stays committed; the short line stops
        // the import with the failure toast, so Rivet after it is never added and step 3 stays
        // hidden.
        assertEquals(4, all.size());
        assertEquals("Screw", all.get(0).getProductName());
    }
}
