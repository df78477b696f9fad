/*
 * Holds the names and schema of the local estimation database: the file name and version handed to
 * SQLiteOpenHelper, the table and column names used by DatabaseHelper's queries, and the four
 * CREATE TABLE statements that onCreate runs on a fresh install. Several constants share one
 * string, such as "_id" as the key of every table, the customer columns named twice, and
 * quantity_unit used by both items and products. Either name of such a pair addresses the same
 * column. DATABASE_VERSION and the CREATE statements must move together with the upgrade steps in
 * DatabaseHelper.onUpgrade.
 */
package com.dalrora.database;

/**
 * Class for all the database constants such as table name for estimation,
 * column name and database name
 */
public class DBConstants {

	/**
	 * Passed to SQLiteOpenHelper as the database file name, and DatabaseHelper also derives
	 * DB_FILEPATH from it. Renaming it makes the app open a new empty file, and importDatabase
	 * would then write to that new file.
	 */
	public final static String DATABASE_NAME = "contract_estimation";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade with
	 * the stored number when this one is higher. Raising it needs a matching case there, because
	 * existing installs never rerun the CREATE statements below.
	 */
	public final static int DATABASE_VERSION = 13;			//updated version number

	public final static String DB_PATH = "contract_estimation.sqlite";

	public final static String ESTIMATION_NO_PREFIX = "EST";

	public final static String TABLE_ESTIMATION = "tblEstimations";
	public final static String TABLE_ESTIMATION_ITEM = "tblEstimationItems";
	public final static String TABLE_PRODUCT = "tblProducts";
	public final static String TABLE_CUSTOMER = "tblCustomer";

	//Columns for Estimation Table
	public final static String COLUMN_ESTIMATION_TITLE = "estimationTitle";
	/**
	 * estimation_no is declared not null in the create statement, but upgrade step 11 adds it with
	 * a default instead. That default is what rows written before that step hold.
	 */
	public final static String COLUMN_ESTIMATION_NO = "estimation_no";
	public final static String COLUMN_ESTIMATION_NAME = "estimationName";
	public final static String COLUMN_TAX_TYPE = "tax_type";
	public final static String COLUMN_TAX_OPTION = "taxOption";
	public final static String COLUMN_TAX_RATE = "taxRate";
	public final static String COLUMN_CURRENCY_SYMBOL = "currencySymbol";
	public final static String COLUMN_ESTIMATION_DATE = "estimationDate";
	/**
	 * Every table uses "_id" as its integer autoincrement key, so the estimation, item, customer
	 * and product id constants are interchangeable strings.
	 */
	public final static String COLUMN_ESTIMATION_ID = "_id";
	public final static String COLUMN_DELIVERY_CHARGE = "delivery_charge";
	/**
	 * The constant is called loading charge, but the stored column name is
	 * estimation_loading_total. Queries that read cursors by name must use that string.
	 */
	public final static String COLUMN_LOADING_CHARGE = "estimation_loading_total";

	public final static String COLUMN_ESTIMATION_FINAL_TOTAL = "estimation_final_total";
	public final static String COLUMN_ESTIMATION_ADVANCE_AMOUNT =  "estimation_advance_total";

	public final static String COLUMN_ESTIMATION_REMAINING_AMOUNT =  "estimation_remaining_total";

	public final static String COLUMN_ESTIMATION_RETURN_AMOUNT =  "estimation_return_total";


	public final static String COLUMN_ESTIMATION_NOTE = "estimationNote";

	public final static String COLUMN_DISCOUNT_TYPE = "discount_type";
	public final static String COLUMN_DISCOUNT_VALUE = "discount_value";

	//Columns for Customer Info
	public final static String COLUMN_TBL_CUSTOMER_CUSTOMER_NAME = "customer_name";
	/**
	 * These estimation-row customer constants hold the same strings as the COLUMN_CUSTOMER_
	 * constants further down. Upgrade step 12 relies on that when it adds them to the estimation
	 * table using the customer-table names.
	 */
	public final static String COLUMN_TBL_CUSTOMER_CUSTOMER_ADDRESS = "customer_address";
	public final static String COLUMN_TBL_CUSTOMER_CUSTOMER_EMAIL = "customer_email";

	public final static String COLUMN_CUSTOMER_MOBILE_NO = "customer_mobileno";
	public final static String COLUMN_CUSTOMER_TAX_NO = "customer_tax_no";

	/**
	 * Columns of the standalone customer table. Here the mobile number is not null, while on the
	 * estimation table it may be null.
	 */
	public final static String COLUMN_CUSTOMER_NAME = "customer_name";
	public final static String COLUMN_CUSTOMER_ADDRESS = "customer_address";
	public final static String COLUMN_CUSTOMER_EMAIL= "customer_email";
	public final static String COLUMN_CUSTOMER_MOBILENO = "customer_mobileno";
	public final static String COLUMN_CUSTOMER_TAXNO = "customer_tax_no";
	public final static String COLUMN_CUSTOMER_COMPANY = "customer_company";
	public final static String COLUMN_CUSTOMER_ID = "_id";


	//Columns for Estimation Item Table
	public final static String COLUMN_ESTIMATION_ITEM_ID = "_id";
	/**
	 * Holds the _id of the owning estimation row. The schema declares no foreign key, so this link
	 * is kept only by the code that writes it.
	 */
	public final static String COLUMN_ESTIMATION_REF_ID = "estimationRefID";
	public final static String COLUMN_ESTIMATION_ITEM_NAME = "estimationItemName";
	public final static String COLUMN_QUANTITY_UNIT = "quantity_unit";
	public final static String COLUMN_QUANTITY = "quantity";
	public final static String COLUMN_PRICE = "price";

	//For Product table

	public final static String COLUMN_PRODUCT_NAME = "product_name";
	public final static String COLUMN_PRODUCT_ID = "_id";
	public final static String COLUMN_PRODUCT_PRICE = "product_price";
	/**
	 * DatabaseHelper writes this as 1 for taxable and 0 otherwise.
	 */
	public final static String COLUMN_PRODUCT_TAXABLE = "product_taxable";
	public final static String COLUMN_PRODUCT_TAX_RATE = "product_tax_rate";
	/**
	 * Same column name as the item table's quantity_unit, so one cursor column name reads either
	 * table.
	 */
	public final static String COLUMN_PRODUCT_QUANTITY_UNIT = "quantity_unit";
	
	
	// Create Table Query
	public static final String CREATE_TBL_ESTIMATION = "create table "
			+ TABLE_ESTIMATION + " (" + COLUMN_ESTIMATION_ID
			+ " integer primary key autoincrement, "

			+ COLUMN_TBL_CUSTOMER_CUSTOMER_NAME + " text not null, "
			+ COLUMN_TBL_CUSTOMER_CUSTOMER_ADDRESS + " text null, "
			+ COLUMN_CUSTOMER_MOBILE_NO + " text null, "
			+ COLUMN_TBL_CUSTOMER_CUSTOMER_EMAIL + " text null, "
			+ COLUMN_CUSTOMER_TAX_NO + " text null, "
			+ COLUMN_ESTIMATION_NO + " text not null, "
			+ COLUMN_ESTIMATION_NAME + " text not null, "
			+ COLUMN_ESTIMATION_NOTE + " text null, "
			+ COLUMN_TAX_OPTION + " text  null, "
			+ COLUMN_TAX_RATE + " text  null, "
			+ COLUMN_CURRENCY_SYMBOL + " text  null, "
			+ COLUMN_DELIVERY_CHARGE + " real  null, "
			+ COLUMN_TAX_TYPE + " text  null, "
			+ COLUMN_ESTIMATION_FINAL_TOTAL + " real  null, "
			+ COLUMN_LOADING_CHARGE + " real  null, "
			+ COLUMN_ESTIMATION_ADVANCE_AMOUNT + " real  null, "
			+ COLUMN_ESTIMATION_RETURN_AMOUNT + " real  null, "
			+ COLUMN_ESTIMATION_REMAINING_AMOUNT + " real  null, "
			+ COLUMN_DISCOUNT_TYPE + " text  null, "
			+ COLUMN_DISCOUNT_VALUE + " real  null, "
			+ COLUMN_ESTIMATION_TITLE + " text DEFAULT 'Estimate', "
			+ COLUMN_ESTIMATION_DATE + " text )";

	/**
	 * Run by onCreate on a fresh install and by upgrade step 2 on older files. Any column added
	 * here later also needs its own ALTER step for installs past step 2.
	 */
	public static final String CREATE_TBL_PRODUCTS = "create table "
			+ TABLE_PRODUCT + " (" + COLUMN_PRODUCT_ID
			+ " integer primary key autoincrement, "
			+ COLUMN_PRODUCT_NAME + " text not null, "
			+ COLUMN_PRODUCT_PRICE + " real not null, "
			+ COLUMN_PRODUCT_TAXABLE + " int null, "
			+ COLUMN_PRODUCT_TAX_RATE + " real null, "
			+ COLUMN_PRODUCT_QUANTITY_UNIT + " text null"
			+ ") ";

	//for new customer table
	public static final String CREATE_TBL_CUSTOMER = "create table "
			+ TABLE_CUSTOMER + " (" + COLUMN_CUSTOMER_ID
			+ " integer primary key autoincrement, "
			+ COLUMN_CUSTOMER_NAME + " text not null, "
			+ COLUMN_CUSTOMER_MOBILENO + " text not null, "
			+ COLUMN_CUSTOMER_EMAIL + " text null, "
			+ COLUMN_CUSTOMER_TAXNO + " text null, "
			+ COLUMN_CUSTOMER_COMPANY + " text null, "
			+ COLUMN_CUSTOMER_ADDRESS + " text null"
			+ ") ";


	/**
	 * Also rerun by upgrade step 3 to rebuild the item table. That step copies six named columns
	 * into it, so all six must stay in this statement.
	 */
	public static final String CREATE_TBL_ESTIMATION_ITEM = "create table "
			+ TABLE_ESTIMATION_ITEM + " (" + COLUMN_ESTIMATION_ITEM_ID
			+ " integer primary key autoincrement, "

			+ COLUMN_ESTIMATION_ITEM_NAME + " text not null, "
			+ COLUMN_QUANTITY + " real not null, "
			+ COLUMN_QUANTITY_UNIT + " text null, "
			+ COLUMN_PRICE + " real, "

			+ COLUMN_ESTIMATION_REF_ID + " integer "
			+ ")";

}
