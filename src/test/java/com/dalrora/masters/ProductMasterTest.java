/*
 * Walks the product master screen through add, edit, search and delete, using the dialog helpers
 * from CustomerMasterTest. Units are kept as a JSON array string under units_list in the default
 * shared preferences. The test seeds that list before the activity starts, picks from it in the
 * unit dropdown, and checks that typing an unknown unit appends it. Invalid input comes before
 * each successful save, so the field-specific messages are checked in the order price, unit, tax
 * rate.
 */
package com.dalrora.masters;

import static com.dalrora.masters.CustomerMasterTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.preference.PreferenceManager;

import com.dalrora.R;
import com.dalrora.activity.ProductMasterActivity;
import com.dalrora.database.DBAdapter;
import com.dalrora.domain.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ProductMasterTest {

    @Test
    public void addEditSearchAndDeleteProductsWithSavedUnits() {
        // commit writes synchronously, and seeding happens before the activity is built, so the
        // unit dropdown sees both entries.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("units_list", "[\"Box\",\"Sack\"]").commit();
        ProductMasterActivity a = Robolectric.buildActivity(ProductMasterActivity.class).setup().get();
        ListView list = a.findViewById(R.id.product_list);

        Dialog d = tap(a.findViewById(R.id.add_product_fab));
        set(d, R.id.product_name, "Cement");
        set(d, R.id.product_price, "1.2.3");
        save(d);
        // "1.2.3" is rejected as a price while the name is already valid.
        assertEquals("Price must be a number", field(d, R.id.product_price).getError());
        set(d, R.id.product_price, "350.5");
        save(d);
        // With a valid price but no unit, the unit error is the one that appears.
        assertEquals("Please select a unit", field(d, R.id.prod_quantity_unit).getError());
        AutoCompleteTextView units = d.findViewById(R.id.unit_name);
        assertEquals(2, units.getAdapter().getCount());
        units.showDropDown();
        idle();
        // Position 1 in ["Box","Sack"] is Sack, and the choice appears in the prod_quantity_unit
        // field.
        assertTrue(ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(1));
        assertEquals("Sack", field(d, R.id.prod_quantity_unit).getEditText().getText().toString());
        set(d, R.id.tax_rate, "18%");
        save(d);
        // A trailing percent sign makes the tax rate fail as a number.
        assertEquals("Tax rate must be a number", field(d, R.id.tax_rate).getError());
        set(d, R.id.tax_rate, "18");
        // This click leaves the product taxable, as checked on the saved row below, so the box
        // starts unchecked in the add dialog.
        d.findViewById(R.id.product_taxable).performClick();
        save(d);
        assertFalse(d.isShowing());
        assertEquals("Product added", ShadowToast.getTextOfLatestToast());
        TextView row = list.getAdapter().getView(0, null, list).findViewById(R.id.product_price);
        // The row text is "Rs." + price + " / " + unit, here 350.5 and Sack.
        assertEquals("Rs.350.5 / Sack", row.getText().toString());

        d = tap(a.findViewById(R.id.add_product_fab));
        set(d, R.id.product_name, "River sand");
        set(d, R.id.product_price, "40");
        set(d, R.id.prod_quantity_unit, "Tractor");
        set(d, R.id.tax_rate, "");
        save(d);
        // The new unit is appended at the end of the stored JSON list.
        assertEquals("[\"Box\",\"Sack\",\"Tractor\"]", PreferenceManager
                .getDefaultSharedPreferences(a).getString("units_list", null));

        // Position 0 is River sand, the newer product, in newest-first order.
        shadowOf(list).performItemClick(0);
        idle();
        d = ShadowDialog.getLatestDialog();
        assertEquals("River sand", field(d, R.id.product_name).getEditText().getText().toString());
        set(d, R.id.product_price, "abc");
        save(d);
        assertEquals("Price must be a number", field(d, R.id.product_price).getError());
        set(d, R.id.product_price, "45");
        set(d, R.id.tax_rate, "");
        save(d);
        ArrayList<Product> saved = new DBAdapter(a).getAllProduct();
        assertEquals(45, saved.get(0).getProductPrice(), 0);
        // An empty tax rate is stored as 0.
        assertEquals(0, saved.get(0).getTaxRate(), 0);
        // Cement at index 1 keeps every value it was saved with, so the edit touched only River
        // sand.
        Product cement = saved.get(1);
        assertEquals("Sack", cement.getQuantityUnit());
        assertEquals(350.5, cement.getProductPrice(), 0);
        assertEquals(18, cement.getTaxRate(), 0);
        assertTrue(cement.getIsTaxable());

        SearchView search = search(a);
        // Upper-case "CEM" still finds Cement, so the search ignores case.
        search.setQuery("CEM", false);
        idle();
        assertEquals(1, list.getAdapter().getCount());
        search.setQuery("", false);
        idle();

        // Position 0 is River sand, which is the product deleted here, leaving Cement.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        idle();
        ((android.app.AlertDialog) tap(a.findViewById(R.id.action_delete)))
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        saved = new DBAdapter(a).getAllProduct();
        assertEquals(1, saved.size());
        assertEquals("Cement", saved.get(0).getProductName());
        assertEquals(1, list.getAdapter().getCount());

        // the search runs over the products as they stand after the delete and an add
        d = tap(a.findViewById(R.id.add_product_fab));
        set(d, R.id.product_name, "Gravel");
        set(d, R.id.product_price, "60");
        set(d, R.id.prod_quantity_unit, "Box");
        save(d);
        search.setQuery("riv", false);
        idle();
        // "riv" finds nothing after the delete, and "grav" finds Gravel, which was added after the
        // search view was opened.
        assertEquals(0, list.getAdapter().getCount());
        search.setQuery("grav", false);
        idle();
        assertEquals(1, list.getAdapter().getCount());
    }
}
