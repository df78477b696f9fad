/*
 * Checks that DBAdapter opens databases left in older layouts and keeps their rows. For layouts 1
 * and 2 it deletes the database, hand-builds the old estimation and item tables with one row each,
 * stamps the version and closes the file. It then opens it through DBAdapter, reads the old rows
 * back with their defaults, and writes new estimations, products and customers to show the
 * upgraded tables accept them.
 */
package com.dalrora.settings;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalrora.database.DBAdapter;
import com.dalrora.database.DBConstants;
import com.dalrora.domain.Customer;
import com.dalrora.domain.Estimation;
import com.dalrora.domain.EstimationItem;
import com.dalrora.domain.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    @Test
    public void oldDatabasesUpgradeKeepingTheirData() {
        Context c = RuntimeEnvironment.getApplication();
        // Each round deletes the file first so the two layouts never mix.
        for (int version = 1; version <= 2; version++) {
            c.deleteDatabase(DBConstants.DATABASE_NAME);
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(c.getDatabasePath(DBConstants.DATABASE_NAME), null);
            old.execSQL("create table tblEstimations (_id integer primary key autoincrement, estimationName text not null, estimationDate text)");
            // Only layout 2 has the quantity_unit column.
            old.execSQL("create table tblEstimationItems (_id integer primary key autoincrement, estimationItemName text not null, quantity real not null, "
                    + (version == 2 ? "quantity_unit text, " : "") + "price real, estimationRefID integer)");
            old.execSQL("insert into tblEstimations (estimationName, estimationDate) values (?, ?)", new Object[]{"Ann", "01-02-2020"});
            // estimationRefID 1 points at the first id a fresh autoincrement table gives the
            // estimation inserted above.
            old.execSQL("insert into tblEstimationItems (estimationItemName, quantity, price, estimationRefID) values (?, ?, ?, ?)", new Object[]{"Bolt", 2, 3.5, 1});
            // setVersion writes SQLite's user_version, marking which old layout this file has.
            old.setVersion(version);
            old.close();

            DBAdapter db = new DBAdapter(c);
            Estimation e = db.getAllEstimations().get(0);
            assertEquals("Ann", e.getEstimationName());
            assertEquals("01-02-2020", e.getDateCreated());
            // Columns missing from the old tables come back as an empty number and the title
            // "Estimate"; the unit is null even in layout 2, where the column exists but the
            // insert left it out.
            assertEquals("", e.getEstimationNo());
            assertEquals("Estimate", e.getEstimationTitle());
            EstimationItem item = db.getAllEstimationItems(e.getEstimationId()).get(0);
            assertEquals("Bolt", item.getItemName());
            assertEquals(2, item.getQuantity(), 0);
            assertEquals(3.5, item.getPrice(), 0);
            assertNull(item.getQuantityUnit());

            Estimation added = new Estimation("EST2", "Bob", 5, 20, 1, 2, 3, "03-04-2021", "note", "Quote", "Bob");
            assertTrue(db.insertIntoTblEstimation(added) > 0);
            // The newly added estimation is expected first in the list, ahead of the upgraded row.
            assertEquals("Quote", db.getAllEstimations().get(0).getEstimationTitle());
            assertTrue(db.insertIntoTblProducts(new Product("Nut", "kg", 1.5, true, 5)) > 0);
            assertTrue(db.insertIntoTblCustomer(new Customer("Cy", "123", null, null, null, null)) > 0);
            assertEquals("Nut", db.getAllProduct().get(0).getProductName());
            assertEquals("Cy", db.getAllCustomer().get(0).getCustomerName());
        }
    }
}
