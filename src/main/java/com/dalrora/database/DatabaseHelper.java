/*
 * Opens and evolves the app's SQLite file through SQLiteOpenHelper and offers row-level insert,
 * update, delete and query calls for estimations, their items, products and customers. The
 * constructor opens the file named in DBConstants. onCreate builds all four tables at the current
 * version, and onUpgrade walks an older file forward one falling-through case at a time. Every
 * data method takes an open SQLiteDatabase from the caller instead of opening one, so the caller
 * owns that handle and its lifetime. importDatabase closes the helper, overwrites the file at
 * DB_FILEPATH with a chosen copy after checking its SQLite header, and reopens it.
 */
package com.dalrora.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dalrora.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * This class is used to interact with Sqlite database
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String TAG = "DatabaseHelper";
	/**
	 * importDatabase overwrites this file directly. It must point at the file the constructor
	 * opens under DATABASE_NAME, so the constructor sets it from the context's database path.
	 */
	public static String DB_FILEPATH = "/data/data/com.dalrora/databases/"	+ DBConstants.DATABASE_NAME;

	// To import previously exported database
	public boolean importDatabase(String dbPath) throws IOException {

		// Close the SQLiteOpenHelper so it will commit the created empty
		// database to internal storage.
		close();
		// An IOException from the header check propagates to the caller instead of giving false.
		// The helper has already been closed by that point.
		File newDb = new File(dbPath);
		// DB_FILEPATH holds the real path only after a DatabaseHelper constructor has run; before
		// that the hard-coded default is used.
		File oldDb = new File(DB_FILEPATH);
		// Returns false and leaves the current file untouched when dbPath does not exist or is no
		// SQLite database, such as a shared CSV picked by mistake.
		if (newDb.exists() && isDatabaseFile(newDb)) {
			// Overwrites the database file in place, so the tables and the stored version come
			// from the imported file. If that version is below DATABASE_VERSION, the reopen below
			// runs onUpgrade on it from that version.
			FileUtils.copyFile(new FileInputStream(newDb), new FileOutputStream(
					oldDb));
			// Access the copied database so SQLiteHelper will cache it and mark
			// it as created.
			getWritableDatabase().close();
			return true;
		}
		// Reached with the helper still closed. The next getWritableDatabase or
		// getReadableDatabase call reopens the untouched file.
		return false;
	}

	/** Every SQLite database file starts with this 16-byte header. */
	private static boolean isDatabaseFile(File file) throws IOException {
		// A file shorter than 16 bytes, or a single read that returns fewer bytes, makes the check
		// false even if the first bytes match.
		byte[] header = new byte[16];
		try (FileInputStream in = new FileInputStream(file)) {
			// Compares the bytes as ASCII against the standard SQLite header text, which ends in a
			// NUL character, so a CSV or other text file fails here.
			return in.read(header) == 16 && new String(header, StandardCharsets.US_ASCII).equals("SQLite format 3\0");
		}
	}

	/**
	 * Each instance opens the same file and version from DBConstants; the null argument selects
	 * the default cursor factory.
	 */
	public DatabaseHelper(Context context) {
		super(context, DBConstants.DATABASE_NAME, null,
				DBConstants.DATABASE_VERSION);
		// Replaces the shared static path with this context's real database path, so
		// importDatabase writes over the file this helper opens.
		DB_FILEPATH = context.getDatabasePath(DBConstants.DATABASE_NAME).getPath();
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Creates every table at its current shape, so a fresh install never goes through
		// onUpgrade. These statements must therefore already contain every column that the upgrade
		// steps add.
		database.execSQL(DBConstants.CREATE_TBL_ESTIMATION);
		database.execSQL(DBConstants.CREATE_TBL_ESTIMATION_ITEM);
		database.execSQL(DBConstants.CREATE_TBL_PRODUCTS);
		database.execSQL(DBConstants.CREATE_TBL_CUSTOMER);

	}

	/**
	 * The switch on oldVersion has no breaks, so it runs from the matching case to the end, and
	 * newVersion is never read. For example, oldVersion 9 runs cases 9 to 13: it adds the loading
	 * and return columns, the discount type and value, estimation_no, the five customer columns
	 * and the customer table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {

		// Each case falls through so all later upgrade steps run as well
		switch(oldVersion){

		case 1:{

			// Version 1 item tables lack quantity_unit. The column is added before step 3 copies
			// it into the rebuilt item table.
			String quantityUnitQuery = "ALTER TABLE " + DBConstants.TABLE_ESTIMATION_ITEM + " ADD COLUMN " + DBConstants.COLUMN_QUANTITY_UNIT + " text DEFAULT null";
			database.execSQL(quantityUnitQuery);

			Log.d(TAG, "inside case 1");

		}

		// Adds the tax option, tax rate and currency columns, then creates the product table for
		// files that predate it.
		case 2:
			//ESTIMATION TABLE DATA UPDATED VIA ALTER QUERY

			String taxOptionCol = "ALTER TABLE " + DBConstants.TABLE_ESTIMATION + " ADD COLUMN " +  DBConstants.COLUMN_TAX_OPTION + " text DEFAULT null";
				database.execSQL(taxOptionCol);

			String taxRateCol = "ALTER TABLE " +  DBConstants.TABLE_ESTIMATION + " ADD COLUMN " + DBConstants.COLUMN_TAX_RATE + " text DEFAULT null";
				database.execSQL(taxRateCol);

			String currencySymbolCol = "ALTER TABLE " + DBConstants.TABLE_ESTIMATION + " ADD COLUMN " + DBConstants.COLUMN_CURRENCY_SYMBOL + " text DEFAULT null";
				database.execSQL(currencySymbolCol);
				database.execSQL(DBConstants.CREATE_TBL_PRODUCTS);
				Log.d(TAG, "inside case 2");

		case 3:
			// The rename has to come before the create, because the recreated table takes the
			// original name. The INSERT keeps each _id, so item ids and the estimation links stay
			// unchanged.
			database.execSQL("BEGIN TRANSACTION;");

			//1. Rename tblestimationitem to a temp table
			database.execSQL("ALTER TABLE tblEstimationItems RENAME TO  _tblEstimationItems_old");

			//2. Recreate table tblEstimationItems
			database.execSQL(DBConstants.CREATE_TBL_ESTIMATION_ITEM);

			//3. Move the value from old table to new table

			database.execSQL("INSERT INTO tblEstimationItems (_id, estimationItemName, quantity, quantity_unit,price,estimationRefID)\n" +
					"  SELECT _id, estimationItemName, quantity, quantity_unit,price,estimationRefID  FROM _tblEstimationItems_old;");

			// Ends the rebuild started by BEGIN above, so the rename, create and copy are
			// committed together.
			database.execSQL("COMMIT;");

			Log.d(TAG, "inside case 3");


		case 4:
			// Existing estimations get null in each column added here and in the later steps,
			// unless a default is given.
			String finalTotal = "ALTER TABLE " + DBConstants.TABLE_ESTIMATION + " ADD COLUMN " + DBConstants.COLUMN_ESTIMATION_FINAL_TOTAL + " real DEFAULT null";
			database.execSQL(finalTotal);
			Log.d(TAG, "inside case 4");
		case 5:
			String deliverycharge = "ALTER TABLE " + DBConstants.TABLE_ESTIMATION + " ADD COLUMN " + DBConstants.COLUMN_DELIVERY_CHARGE + " real DEFAULT null";
			database.execSQL(deliverycharge);
			Log.d(TAG, "inside case 5");

		case 6:
			String tax_type = "ALTER TABLE " + DBConstants.TABLE_ESTIMATION + " ADD COLUMN " + DBConstants.COLUMN_TAX_TYPE + " text DEFAULT null";
			database.execSQL(tax_type);

		case 7:
			String estimationNote = "ALTER TABLE " + DBConstants.TABLE_ESTIMATION + " ADD COLUMN " + DBConstants.COLUMN_ESTIMATION_NOTE + " text DEFAULT null";
			database.execSQL(estimationNote);

			String estimationAdvanceAmt = "ALTER TABLE " + DBConstants.TABLE_ESTIMATION + " ADD COLUMN " + DBConstants.COLUMN_ESTIMATION_ADVANCE_AMOUNT + " real DEFAULT null";
			database.execSQL(estimationAdvanceAmt);

			String estimationRemainingAmt = "ALTER TABLE " + DBConstants.TABLE_ESTIMATION + " ADD COLUMN " + DBConstants.COLUMN_ESTIMATION_REMAINING_AMOUNT + " real DEFAULT null";
			database.execSQL(estimationRemainingAmt);

		case 8:
			// Rows that already exist take the title 'Estimate', the same default the create
			// statement uses for new rows.
			String estimationTitle = "ALTER TABLE " + DBConstants.TABLE_ESTIMATION + " ADD COLUMN " + DBConstants.COLUMN_ESTIMATION_TITLE + " text DEFAULT 'Estimate'";
			database.execSQL(estimationTitle);

			Log.d(TAG, "inside case 8");

		case 9:
			Log.d(TAG, "inside case 9");

			String loadingCharge = "ALTER TABLE " + DBConstants.TABLE_ESTIMATION + " ADD COLUMN " + DBConstants.COLUMN_LOADING_CHARGE + " real DEFAULT null";
			database.execSQL(loadingCharge);

			String returnAmountCol = "ALTER TABLE " + DBConstants.TABLE_ESTIMATION + " ADD COLUMN " + DBConstants.COLUMN_ESTIMATION_RETURN_AMOUNT + " real DEFAULT null";
			database.execSQL(returnAmountCol);

		case 10:
			Log.d(TAG, "inside case 10");

			String discountTypeCol = "ALTER TABLE " + DBConstants.TABLE_ESTIMATION + " ADD COLUMN " + DBConstants.COLUMN_DISCOUNT_TYPE + " text DEFAULT null";
			database.execSQL(discountTypeCol);

			String discountValueCol = "ALTER TABLE " + DBConstants.TABLE_ESTIMATION + " ADD COLUMN " + DBConstants.COLUMN_DISCOUNT_VALUE + " real DEFAULT null";
			database.execSQL(discountValueCol);

		case 11:
			Log.d(TAG, "inside case 11");

			// Older estimations receive the default given here rather than a number; the create
			// statement instead requires a value.
			String estimationNo = "ALTER TABLE " + DBConstants.TABLE_ESTIMATION + " ADD COLUMN " + DBConstants.COLUMN_ESTIMATION_NO + " text DEFAULT ''";
			database.execSQL(estimationNo);


		case 12:

			Log.d(TAG, "inside case 12");

			// customer columns on the estimation table and a new customer table

			String customerName = "ALTER TABLE " + DBConstants.TABLE_ESTIMATION + " ADD COLUMN " + DBConstants.COLUMN_CUSTOMER_NAME + " text DEFAULT null";
			// The COLUMN_CUSTOMER_ names below equal the estimation table's customer column
			// strings, so these statements add customer_name, customer_address, customer_mobileno,
			// customer_email and customer_tax_no to tblEstimations. Here they are all nullable,
			// even though the create statement makes customer_name not null.
			database.execSQL(customerName);

			String customerAdd = "ALTER TABLE " + DBConstants.TABLE_ESTIMATION + " ADD COLUMN " + DBConstants.COLUMN_CUSTOMER_ADDRESS + " text DEFAULT null";
			database.execSQL(customerAdd);

			String customerMobNo = "ALTER TABLE " + DBConstants.TABLE_ESTIMATION + " ADD COLUMN " + DBConstants.COLUMN_CUSTOMER_MOBILENO + " text DEFAULT null";
			database.execSQL(customerMobNo);

			String customerEmail = "ALTER TABLE " + DBConstants.TABLE_ESTIMATION + " ADD COLUMN " + DBConstants.COLUMN_CUSTOMER_EMAIL + " text DEFAULT null";
			database.execSQL(customerEmail);

			String customerTaxNo = "ALTER TABLE " + DBConstants.TABLE_ESTIMATION + " ADD COLUMN " + DBConstants.COLUMN_CUSTOMER_TAXNO + " text DEFAULT null";
			database.execSQL(customerTaxNo);

			// Creates the standalone customer table for files older than version 13.
			database.execSQL(DBConstants.CREATE_TBL_CUSTOMER);


		// Reached by every upgrade through fall-through; it changes nothing.
		case 13:
			Log.d(TAG, "inside case 13");


		}



	}



	// Insert values into Estimation table
	// The customer name column is filled from the estimation name

	public long insertValuesToEstimationTable(String estNo, String estName, String estDate, String taxtype, String taxOption, String taxRate, String currencySymbol,
											  double delivery_charges,double estimation_total, double estimation_loading_amt, double estimation_advance_bill_amt, double estimation_return_amt,
											  double estimation_remaining_amt, String estimationNote,
											  String titletemp, String customerName,String customer_mobileNo,
											  String customer_address,
											  String customer_email,
											  String customer_tax_number,
											  SQLiteDatabase database) {
		// The customer_name column gets estName rather than the customerName argument. The
		// discount columns are not set, so they stay null until updateEstimationDiscountDetailDb
		// writes them.
		ContentValues values = new ContentValues();
		values.put(DBConstants.COLUMN_ESTIMATION_NO, estNo);
		values.put(DBConstants.COLUMN_ESTIMATION_NAME, estName);
		values.put(DBConstants.COLUMN_ESTIMATION_DATE, estDate);
		values.put(DBConstants.COLUMN_TAX_TYPE, taxtype);
		values.put(DBConstants.COLUMN_TAX_OPTION, taxOption);
		values.put(DBConstants.COLUMN_TAX_RATE, taxRate);
		values.put(DBConstants.COLUMN_CURRENCY_SYMBOL, currencySymbol);
		// The amounts are primitive doubles, so a zero amount is stored as 0.0 and never as null.
		values.put(DBConstants.COLUMN_DELIVERY_CHARGE, delivery_charges);
		values.put(DBConstants.COLUMN_ESTIMATION_FINAL_TOTAL, estimation_total);
		values.put(DBConstants.COLUMN_LOADING_CHARGE, estimation_loading_amt);
		values.put(DBConstants.COLUMN_ESTIMATION_ADVANCE_AMOUNT, estimation_advance_bill_amt);
		values.put(DBConstants.COLUMN_ESTIMATION_RETURN_AMOUNT, estimation_return_amt);
		values.put(DBConstants.COLUMN_ESTIMATION_REMAINING_AMOUNT, estimation_remaining_amt);
		values.put(DBConstants.COLUMN_ESTIMATION_NOTE, estimationNote);
		values.put(DBConstants.COLUMN_ESTIMATION_TITLE, titletemp);

		values.put(DBConstants.COLUMN_TBL_CUSTOMER_CUSTOMER_NAME, estName);
		values.put(DBConstants.COLUMN_CUSTOMER_MOBILE_NO, customer_mobileNo);
		values.put(DBConstants.COLUMN_TBL_CUSTOMER_CUSTOMER_ADDRESS, customer_address);
		values.put(DBConstants.COLUMN_TBL_CUSTOMER_CUSTOMER_EMAIL, customer_email);
		values.put(DBConstants.COLUMN_CUSTOMER_TAX_NO, customer_tax_number);

		// SQLiteDatabase.insert returns the new _id, or -1 when the row is rejected, for example
		// when estNo or estName is null under a not-null column.
		long rowId = database.insert(DBConstants.TABLE_ESTIMATION, null, values);
		values.clear();
		return rowId;
	}

	//update Estimation table
	public long updateEstimationRecord(String estNo, int estimationID, String estName, String estDate, String taxtype,
									   String taxOption, String taxRate, String currencySymbol,
									   double delivery_charges, double estimation_total, double estimation_loading_amt, double estimation_advance_bill_amt, double estimation_return_amt,
									   double estimation_remaining_amt, String estimationNote,
									   String titletemp, String customer_mobileno,
									   String customer_email,
									   String customer_address,
									   String customer_tax_no,
									   SQLiteDatabase database) {

		// The customer parameters come in the order mobile, email, address, tax number, while
		// insertValuesToEstimationTable takes mobile, address, email. Callers of both must keep
		// the orders apart.
		ContentValues values = new ContentValues();
		values.put(DBConstants.COLUMN_ESTIMATION_NO, estNo);
		values.put(DBConstants.COLUMN_ESTIMATION_NAME, estName);
		values.put(DBConstants.COLUMN_ESTIMATION_DATE, estDate);
		values.put(DBConstants.COLUMN_TAX_TYPE, taxtype);
		values.put(DBConstants.COLUMN_TAX_OPTION, taxOption);
		values.put(DBConstants.COLUMN_TAX_RATE, taxRate);
		values.put(DBConstants.COLUMN_CURRENCY_SYMBOL, currencySymbol);
		values.put(DBConstants.COLUMN_DELIVERY_CHARGE, delivery_charges);
		values.put(DBConstants.COLUMN_ESTIMATION_FINAL_TOTAL, estimation_total);
		values.put(DBConstants.COLUMN_ESTIMATION_FINAL_TOTAL, estimation_total);

		values.put(DBConstants.COLUMN_LOADING_CHARGE, estimation_loading_amt);
		values.put(DBConstants.COLUMN_ESTIMATION_ADVANCE_AMOUNT, estimation_advance_bill_amt);
		values.put(DBConstants.COLUMN_ESTIMATION_RETURN_AMOUNT, estimation_return_amt);
		values.put(DBConstants.COLUMN_ESTIMATION_REMAINING_AMOUNT, estimation_remaining_amt);
		values.put(DBConstants.COLUMN_ESTIMATION_NOTE, estimationNote);

		values.put(DBConstants.COLUMN_ESTIMATION_TITLE,titletemp);
		values.put(DBConstants.COLUMN_TBL_CUSTOMER_CUSTOMER_NAME, estName);
		values.put(DBConstants.COLUMN_CUSTOMER_MOBILE_NO, customer_mobileno);
		values.put(DBConstants.COLUMN_TBL_CUSTOMER_CUSTOMER_EMAIL, customer_email);
		values.put(DBConstants.COLUMN_TBL_CUSTOMER_CUSTOMER_ADDRESS, customer_address);
		values.put(DBConstants.COLUMN_CUSTOMER_TAX_NO, customer_tax_no);

		// Holds the number of rows changed: 0 when no estimation has that _id.
		// Discount columns are left as they are; updateEstimationDiscountDetailDb sets them.
		long rowsUpdated = database.update(DBConstants.TABLE_ESTIMATION, values,
				DBConstants.COLUMN_ESTIMATION_ID + " = ?", new String[] { "" + estimationID });
		// The id is bound as a string argument; SQLite's type affinity still matches it against
		// the integer _id.
		return rowsUpdated;
	}

	/**
	 * Writes only the two discount columns of the estimation whose _id matches, and returns the
	 * count of rows changed: 1, or 0 when no row has that id.
	 */
	public long updateEstimationDiscountDetailDb(int estimationID, String discountType, double discountValue, SQLiteDatabase database) {

		ContentValues values = new ContentValues();
		values.put(DBConstants.COLUMN_DISCOUNT_TYPE, discountType);
		values.put(DBConstants.COLUMN_DISCOUNT_VALUE, discountValue);

		long rowsUpdated = database.update(DBConstants.TABLE_ESTIMATION, values,
				DBConstants.COLUMN_ESTIMATION_ID + " = ?", new String[] { "" + estimationID });
		return rowsUpdated;
	}

	// Delete Estimation Row
	public void deleteEstimationRecord(long rowIndex, SQLiteDatabase database) {
		// Deletes only the estimation row. Item rows whose estimationRefID matches are not touched
		// by this method.
		database.delete(DBConstants.TABLE_ESTIMATION, DBConstants.COLUMN_ESTIMATION_ID + "="
				+ rowIndex, null);

	}

	// Get Estimation Cursor
	public Cursor getEstimationCursor(SQLiteDatabase database) throws SQLException {
		// Returns all columns, newest first (highest _id first), with the cursor on the first row.
		// On an empty table the cursor has count 0 and moveToFirst leaves it after the end.
		Cursor cursor = database.query(true, DBConstants.TABLE_ESTIMATION, null,
				null, null, null, null, DBConstants.COLUMN_ESTIMATION_ID + " DESC",
				null);

		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	// Get Estimation Cursor by id
	public Cursor getEstimationByIdCursor(String selectEstimationbasedOnID,SQLiteDatabase database) throws SQLException {
		// The selection is raw SQL placed into the WHERE clause with no bound arguments, for
		// example "_id=5". A null selection returns every estimation.
		Cursor cursor = database.query(true, DBConstants.TABLE_ESTIMATION, null,
				selectEstimationbasedOnID, null, null, null, DBConstants.COLUMN_ESTIMATION_ID + " DESC",
				null);

		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}


	// Insert values into Estimation Item table
	public long insertValuesToEstimationItemTable(String estName, double estQty, String quantityUnit, double estPrice,
												  int estRefID, SQLiteDatabase database) {
		// estRefID should be the _id returned when the owning estimation was inserted, since that
		// is the value later item selections match on.
		ContentValues values = new ContentValues();
		values.put(DBConstants.COLUMN_ESTIMATION_ITEM_NAME, estName);
		values.put(DBConstants.COLUMN_QUANTITY, estQty);
		values.put(DBConstants.COLUMN_QUANTITY_UNIT, quantityUnit);
		values.put(DBConstants.COLUMN_PRICE, estPrice);
		values.put(DBConstants.COLUMN_ESTIMATION_REF_ID, estRefID);

		long rowId = database.insert(DBConstants.TABLE_ESTIMATION_ITEM, null, values);
		values.clear();
		return rowId;
	}

	//update Estimation Item table
	public long updateEstimationItemRecord(int estimationItemID, String estName,
										   double estQty, String quantityUnit, double estPrice,
										   int estRefID, SQLiteDatabase database) {

		// Rewrites every item column, including estimationRefID, so passing a different reference
		// moves the item to another estimation.
		ContentValues values = new ContentValues();
		values.put(DBConstants.COLUMN_ESTIMATION_ITEM_NAME, estName);
		values.put(DBConstants.COLUMN_QUANTITY, estQty);
		values.put(DBConstants.COLUMN_QUANTITY_UNIT, quantityUnit);
		values.put(DBConstants.COLUMN_PRICE, estPrice);
		values.put(DBConstants.COLUMN_ESTIMATION_REF_ID, estRefID);

		long rowsUpdated = database.update(DBConstants.TABLE_ESTIMATION_ITEM, values,
				DBConstants.COLUMN_ESTIMATION_ITEM_ID + " = ?", new String[] { "" + estimationItemID });
		return rowsUpdated;
	}

	// Delete Estimation Item Row
	public void deleteEstimationItemRecord(String idSelection, SQLiteDatabase database) {
		// The selection is a raw WHERE clause. With a null selection, SQLiteDatabase.delete
		// removes every item row.
		database.delete(DBConstants.TABLE_ESTIMATION_ITEM, idSelection, null);
	}



	// Get Estimation Item Cursor
	public Cursor getEstimationItemCursor(String selection, SQLiteDatabase database) throws SQLException {
		// Ascending _id returns items in insertion order, unlike the newest-first order of the
		// other list queries.
		Cursor cursor = database.query(true, DBConstants.TABLE_ESTIMATION_ITEM, null,
				selection, null, null, null, DBConstants.COLUMN_ESTIMATION_ITEM_ID + " ASC",
				null);

		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}


	// Insert values into Product table
	public long insertValuesToProductTable(String productName, Double productPrice,
										   boolean productTaxable,
									  double product_tax_rate,
										   String product_quantity_unit,
										   SQLiteDatabase database) {
		// productPrice is a boxed Double. A null price breaks the not-null constraint, and insert
		// then returns -1.
		ContentValues values = new ContentValues();
		values.put(DBConstants.COLUMN_PRODUCT_NAME, productName);
		values.put(DBConstants.COLUMN_PRODUCT_PRICE, productPrice);

		// taxable flag is stored as 1 or 0
		int tax_true = 1;
		int tax_false = 0;
		// For example, productTaxable true stores 1 and false stores 0. Readers turn the int back
		// into a boolean.
		int tax_status = productTaxable ? tax_true : tax_false;
		values.put(DBConstants.COLUMN_PRODUCT_TAXABLE, tax_status);

		values.put(DBConstants.COLUMN_PRODUCT_TAX_RATE, product_tax_rate);
		values.put(DBConstants.COLUMN_PRODUCT_QUANTITY_UNIT, product_quantity_unit);

		long rowId = database.insert(DBConstants.TABLE_PRODUCT, null, values);
		values.clear();
		return rowId;
	}

	//update Product table
	public long updateProductRecord(int productID, String productName,
									Double productPrice,  boolean productTaxable,double taxRate,
									String quantityUnit,
									SQLiteDatabase database) {

		ContentValues values = new ContentValues();
		values.put(DBConstants.COLUMN_PRODUCT_NAME, productName);
		values.put(DBConstants.COLUMN_PRODUCT_PRICE, productPrice);

		int tax_true = 1;
		int tax_false = 0;
		// Uses the same 1 or 0 mapping as insertValuesToProductTable, so both paths store one
		// format.
		int tax_status = productTaxable ? tax_true : tax_false;
		values.put(DBConstants.COLUMN_PRODUCT_TAXABLE, tax_status);

		values.put(DBConstants.COLUMN_PRODUCT_TAX_RATE, taxRate);
		values.put(DBConstants.COLUMN_PRODUCT_QUANTITY_UNIT, quantityUnit);


		// Returns 1 when the product with that _id was rewritten, or 0 when none matched.
		long rowsUpdated = database.update(DBConstants.TABLE_PRODUCT, values,
				DBConstants.COLUMN_PRODUCT_ID + " = ?", new String[] { "" + productID });
		return rowsUpdated;
	}



	// Delete Product Row
	public void deleteProductRecord(long rowIndex, SQLiteDatabase database) {
		// The id is concatenated into the WHERE clause; it is a long, so only digits end up in the
		// SQL.
		database.delete(DBConstants.TABLE_PRODUCT, DBConstants.COLUMN_PRODUCT_ID + "="
				+ rowIndex, null);
	}

	// Get Product Cursor
	public Cursor getProductCursor(SQLiteDatabase database) throws SQLException {
		Cursor cursor = database.query(true, DBConstants.TABLE_PRODUCT, null,
				null, null, null, null, DBConstants.COLUMN_PRODUCT_ID + " DESC",
				null);

		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}


	// Get Customer Table Cursor
	public Cursor getCustomerCursor(SQLiteDatabase database) throws SQLException {
		// Returns all customers, newest first, with the cursor already on the first row when one
		// exists.
		Cursor cursor = database.query(true, DBConstants.TABLE_CUSTOMER, null,
				null, null, null, null, DBConstants.COLUMN_CUSTOMER_ID + " DESC",
				null);

		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	// Delete Customer Row
	public void deleteCustomerRecord(long rowIndex, SQLiteDatabase database) {
		// Removes only the customer table row. Estimation rows keep their own copy of the customer
		// fields.
		database.delete(DBConstants.TABLE_CUSTOMER, DBConstants.COLUMN_CUSTOMER_ID + "="
				+ rowIndex, null);
	}

	//update Customer table
	public long updateCustomerRecord(int customerID, String customerName,
									 String customer_mobileno,
									 String customer_email,
									 String customer_address,
									 String customer_tax_no,
									 String company,
									 SQLiteDatabase database) {

		// Rewrites all six customer fields of the row with that _id. A null mobile number breaks
		// the not-null column and makes the update fail.
		ContentValues values = new ContentValues();
		values.put(DBConstants.COLUMN_CUSTOMER_NAME, customerName);
		values.put(DBConstants.COLUMN_CUSTOMER_MOBILENO, customer_mobileno);
		values.put(DBConstants.COLUMN_CUSTOMER_EMAIL, customer_email);
		values.put(DBConstants.COLUMN_CUSTOMER_ADDRESS, customer_address);
		values.put(DBConstants.COLUMN_CUSTOMER_TAXNO, customer_tax_no);
		values.put(DBConstants.COLUMN_CUSTOMER_COMPANY, company);

		long rowsUpdated = database.update(DBConstants.TABLE_CUSTOMER, values,
				DBConstants.COLUMN_CUSTOMER_ID + " = ?", new String[] { "" + customerID });
		return rowsUpdated;
	}

	// Insert values into Customer table

	public long insertValuesToCustomerTable(String customerName, String customer_mobileno,
											String customer_email, String customer_address,
											String customer_tax_number,
											String company,
											SQLiteDatabase database) {
		// Returns the new customer _id, or -1 when the insert is rejected, for example when the
		// name or mobile number is null.
		ContentValues values = new ContentValues();
		values.put(DBConstants.COLUMN_CUSTOMER_NAME, customerName);
		values.put(DBConstants.COLUMN_CUSTOMER_MOBILENO, customer_mobileno);
		values.put(DBConstants.COLUMN_CUSTOMER_EMAIL, customer_email);
		values.put(DBConstants.COLUMN_CUSTOMER_ADDRESS, customer_address);
		values.put(DBConstants.COLUMN_CUSTOMER_TAXNO, customer_tax_number);
		values.put(DBConstants.COLUMN_CUSTOMER_COMPANY, company);

		long rowId = database.insert(DBConstants.TABLE_CUSTOMER, null, values);
		values.clear();
		return rowId;
	}

	//get that customer row clicked in customer table
	public Cursor getCustomerByIdCursor(String selectCustomerbasedOnID,SQLiteDatabase database) throws SQLException {
		// Like getEstimationByIdCursor, the selection is raw SQL such as "_id=3". It may match
		// zero rows, in which case the cursor is empty.
		Cursor cursor = database.query(true, DBConstants.TABLE_CUSTOMER, null,
				selectCustomerbasedOnID, null, null, null, DBConstants.COLUMN_CUSTOMER_ID + " DESC",
				null);

		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	// Distinct years taken from the last four characters of the estimation date
	public Cursor getUniqueYearsCursor(SQLiteDatabase database) throws SQLException {
		// substr(date, -4) keeps the last four characters, so a date stored as "12/03/2021" yields
		// "2021". With distinct set, each year appears once, sorted as text from highest to
		// lowest. A null date gives one null year row.
		Cursor cursor = database.query(true, DBConstants.TABLE_ESTIMATION, new String[]{"substr(" + DBConstants.COLUMN_ESTIMATION_DATE + ", -4) AS year"},
				null, null, null, null, "year DESC", null);

		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	public Cursor getEstimationsByYearCursor(String year, SQLiteDatabase database) throws SQLException {
		// The leading % lets LIKE match any year whose ending matches. For example, "2021" matches
		// only "2021", while "21" also matches "2021" and "1921".
		String selectionArgs = "%" + year;

		// Unlike the other query methods, this cursor is returned before its first row. The caller
		// must call moveToFirst or moveToNext before reading.
		return database.rawQuery("SELECT DISTINCT * FROM " + DBConstants.TABLE_ESTIMATION + " WHERE substr(" + DBConstants.COLUMN_ESTIMATION_DATE + ", -4) LIKE ?", new String[]{selectionArgs});
	}



}
