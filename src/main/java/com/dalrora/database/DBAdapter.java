/*
 * Stores and loads estimations, their line items, products and customers in a SQLite database,
 * with each public operation running as one self-contained open, work, close cycle. A method first
 * calls open to get a writable handle from the helper. It then either passes that handle to a
 * helper method that writes or queries, or walks the returned cursor and copies named columns into
 * domain objects. Finally it closes the handle and the helper. Every method shares the single db
 * field, which each open reassigns and each close shuts.
 */
package com.dalrora.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dalrora.domain.Customer;
import com.dalrora.domain.Discount;
import com.dalrora.domain.Estimation;
import com.dalrora.domain.EstimationItem;
import com.dalrora.domain.Product;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DBAdapter {

	private final Context context;
	/**
	 * Null until the first open, so calling close before any open throws a NullPointerException.
	 * Between public calls it refers to a handle that has already been closed.
	 */
	private SQLiteDatabase db;
	/**
	 * Created once per adapter. It performs the actual SQL, and every call receives the current db
	 * handle from this class.
	 */
	private final DatabaseHelper dBHelper;
	
	public DBAdapter(Context context) {
		this.context = context;
		// No database is opened here; the helper is only asked for a handle when open runs.
		dBHelper=new DatabaseHelper(context);
	}

	/**
	 * Opens and closes straight away, so whatever getWritableDatabase does on first use happens
	 * here, and no handle is left open afterwards.
	 */
	public void openDatabase() {
		try {
			open();
		}
		finally {
			close();
		}
	}

	/**
	 * Passes the source path straight to the helper and returns its result. An IOException from
	 * the helper reaches the caller unchanged.
	 */
	public boolean importDB(String sourceFileFullPath) throws IOException {
		return dBHelper.importDatabase(sourceFileFullPath);		
	}
	
	/**
	 * Every data method calls this first. It returns this so calls can be chained, and any
	 * SQLException from getWritableDatabase propagates.
	 */
	public DBAdapter open() throws SQLException
	{
		db=dBHelper.getWritableDatabase();
		return this;
	}
	
	/**
	 * Closes the handle before the helper, and relies on open having already set db.
	 */
	public void close()
	{
		db.close();
		dBHelper.close();        
	}	
	
	//---insert a Estimation into the database---
	public long insertIntoTblEstimation(Estimation e) 
	{	
		open();
		// Arguments are positional and must match the helper's parameter order exactly. Here the
		// customer name is included, and mobile comes before address, then email, then tax number.
		long retId=dBHelper.insertValuesToEstimationTable
				(e.getEstimationNo(),e.getEstimationName(),e.getDateCreated(),e.getTaxType(),e.getTaxOption(),
						e.getTaxRate(),e.getCurrencySymbol(),e.getDeliveryCharge(),e.getFinalTotal(),e.getLoadingCharge(),
						e.getAdvanceCharge(),e.getReturnCharge(),e.getBalanceDue(),e.getEstimationNote(),
						e.getEstimationTitle(),e.getCustomerName(),e.getCustomerMobile(),e.getCustomerAddress(),
						e.getCustomerEmail(),e.getCustomerTaxNo(),
						db);
			
		close();
		return retId; 
	}
	
	public long updateEstimation(Estimation e)
	{
		open();
		// Unlike the insert, this passes no customer name, and email comes before address.
		// Reordering the getters would silently store values in the wrong columns. The helper's
		// return value is handed back as the count of rows changed.
		long rowsUpdated=dBHelper.updateEstimationRecord
				(e.getEstimationNo(), e.getEstimationId(), e.getEstimationName(),e.getDateCreated(),e.getTaxType(),e.getTaxOption(),
						e.getTaxRate(),e.getCurrencySymbol(),e.getDeliveryCharge(),e.getFinalTotal(),e.getLoadingCharge(),
						e.getAdvanceCharge(),e.getReturnCharge(),e.getBalanceDue(),
						e.getEstimationNote(),e.getEstimationTitle(),e.getCustomerMobile(),e.getCustomerEmail(),
						e.getCustomerAddress(),e.getCustomerTaxNo(),
						db);
		close();
		return rowsUpdated;
	}
	
	public void deleteEstimation(long id) 
	{
		open();
		// Removes only the estimation row with this id. Its items are removed separately through
		// deleteEstimationItemsByEstimationId.
		dBHelper.deleteEstimationRecord(id,db);
		close();
	}	
	
	/**
	 * The loop reads from the cursor's current position without moving to the first row, so it
	 * expects the helper to return the cursor already on its first row. List entries do not read
	 * the discount. Use getEstimationById for it.
	 */
	public ArrayList<Estimation> getAllEstimations() {
		Cursor cursor = null;
		ArrayList<Estimation> eList;
		try {
			open();
			eList= new ArrayList<Estimation>();
			cursor = dBHelper.getEstimationCursor(db);
			// If the helper returns null, the result is an empty list rather than an exception.
			if (cursor != null) {
				while (cursor.isAfterLast() == false) {
					Estimation eNew=new Estimation();
					// Each column name must match a column in the helper's query.
					// getColumnIndexOrThrow throws IllegalArgumentException for a name that is
					// absent.
					eNew.setEstimationId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
					eNew.setEstimationNo(cursor.getString(cursor.getColumnIndexOrThrow("estimation_no")));
					eNew.setEstimationName(cursor.getString(cursor.getColumnIndexOrThrow("estimationName")));
					eNew.setDateCreated(cursor.getString(cursor.getColumnIndexOrThrow("estimationDate")));
					eNew.setTaxType(cursor.getString(cursor.getColumnIndexOrThrow("tax_type")));
					eNew.setTaxOption(cursor.getString(cursor.getColumnIndexOrThrow("taxOption")));
					eNew.setTaxRate(cursor.getString(cursor.getColumnIndexOrThrow("taxRate")));
					eNew.setCurrencySymbol(cursor.getString(cursor.getColumnIndexOrThrow("currencySymbol")));
					eNew.setDeliveryCharge(cursor.getDouble(cursor.getColumnIndexOrThrow("delivery_charge")));
					eNew.setAdvanceCharge(cursor.getDouble(cursor.getColumnIndexOrThrow("estimation_advance_total")));
					eNew.setReturnCharge(cursor.getDouble(cursor.getColumnIndexOrThrow("estimation_return_total")));
					eNew.setFinalTotal(cursor.getDouble(cursor.getColumnIndexOrThrow("estimation_final_total")));
					eNew.setLoadingCharge(cursor.getDouble(cursor.getColumnIndexOrThrow("estimation_loading_total")));
					eNew.setBalanceDue(cursor.getDouble(cursor.getColumnIndexOrThrow("estimation_remaining_total")));
					eNew.setEstimationNote(cursor.getString(cursor.getColumnIndexOrThrow("estimationNote")));
					eNew.setEstimationTitle(cursor.getString(cursor.getColumnIndexOrThrow("estimationTitle")));
					eNew.setCustomerName(cursor.getString(cursor.getColumnIndexOrThrow("customer_name")));
					eNew.setCustomerMobile(cursor.getString(cursor.getColumnIndexOrThrow("customer_mobileno")));
					eNew.setCustomerAddress(cursor.getString(cursor.getColumnIndexOrThrow("customer_address")));
					eNew.setCustomerEmail(cursor.getString(cursor.getColumnIndexOrThrow("customer_email")));
					eNew.setCustomerTaxNo(cursor.getString(cursor.getColumnIndexOrThrow("customer_tax_no")));				
					eList.add(eNew);
					cursor.moveToNext();
				}
			}
		}
		finally {
			// Every value was copied into objects during the loop, so closing the database and
			// then the cursor here does not affect the returned list.
			close();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();			
			}
		}
		return eList;
	}
	
	/**
	 * Always returns an Estimation, never null. When no row has this id, the result is a fresh
	 * object with only default values set. The filter is built as text, so id 7 becomes "_id=7".
	 */
	public Estimation getEstimationById(int id) {
		Cursor cursor = null;
		Estimation eNew;
		try {
			open();
			eNew=new Estimation();
			cursor = dBHelper.getEstimationByIdCursor("_id="+id,db);
			if (cursor != null) {
				// The loop overwrites the same object on each row, so if more than one row came
				// back, the last row's values would be kept.
				while (cursor.isAfterLast() == false) {
					eNew.setEstimationId(getIntFromCursor(cursor,"_id"));
					eNew.setEstimationNo(getStringFromCursor(cursor,"estimation_no"));
					eNew.setEstimationName(getStringFromCursor(cursor,"estimationName"));
					eNew.setDateCreated(getStringFromCursor(cursor,"estimationDate"));
					eNew.setTaxType(cursor.getString(cursor.getColumnIndexOrThrow("tax_type")));
					eNew.setTaxOption(cursor.getString(cursor.getColumnIndexOrThrow("taxOption")));
					eNew.setTaxRate(cursor.getString(cursor.getColumnIndexOrThrow("taxRate")));
					eNew.setCurrencySymbol(cursor.getString(cursor.getColumnIndexOrThrow("currencySymbol")));
					eNew.setDeliveryCharge(cursor.getDouble(cursor.getColumnIndexOrThrow("delivery_charge")));
					eNew.setFinalTotal(cursor.getDouble(cursor.getColumnIndexOrThrow("estimation_final_total")));
					eNew.setLoadingCharge(cursor.getDouble(cursor.getColumnIndexOrThrow("estimation_loading_total")));
					eNew.setAdvanceCharge(cursor.getDouble(cursor.getColumnIndexOrThrow("estimation_advance_total")));
					eNew.setReturnCharge(cursor.getDouble(cursor.getColumnIndexOrThrow("estimation_return_total")));
					eNew.setBalanceDue(cursor.getDouble(cursor.getColumnIndexOrThrow("estimation_remaining_total")));
					eNew.setEstimationNote(cursor.getString(cursor.getColumnIndexOrThrow("estimationNote")));
					eNew.setEstimationTitle(cursor.getString(cursor.getColumnIndexOrThrow("estimationTitle")));
					eNew.setCustomerName(cursor.getString(cursor.getColumnIndexOrThrow("customer_name")));
					eNew.setCustomerMobile(cursor.getString(cursor.getColumnIndexOrThrow("customer_mobileno")));
					eNew.setCustomerAddress(cursor.getString(cursor.getColumnIndexOrThrow("customer_address")));
					eNew.setCustomerEmail(cursor.getString(cursor.getColumnIndexOrThrow("customer_email")));
					eNew.setCustomerTaxNo(cursor.getString(cursor.getColumnIndexOrThrow("customer_tax_no")));						
					// This is the only read path that fills the discount, passing the stored type
					// and value to updateDiscount together.
					eNew.updateDiscount(getStringFromCursor(cursor,"discount_type"), getDoubleFromCursor(cursor,"discount_value"));
					cursor.moveToNext();
				}
			}
		}
		finally {
			close();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();			
			}
		}
		return eNew;
	}
	
	//---insert a Estimation Item into the database---
	public long insertIntoTblEstimationItem(EstimationItem estItem,int eID) 
	{	
		open();
		// The item is saved under its full name, and eID links it to its parent estimation row.
		long retId=dBHelper.insertValuesToEstimationItemTable
				(estItem.getItemFullName(),estItem.getQuantity(),estItem.getQuantityUnit(),estItem.getPrice(),eID,db);
			
		close();
		return retId; 
	}
	
	
	public ArrayList<EstimationItem> getAllEstimationItems(int eId) {
		Cursor cursor = null;
		ArrayList<EstimationItem> eItemList;
		try {
			open();
			eItemList= new ArrayList<EstimationItem>();
			// Selects items by parent estimation. For example, eId 5 gives the filter
			// "estimationRefID=5". Rows keep whatever order the helper's query returns.
			cursor = dBHelper.getEstimationItemCursor("estimationRefID="+eId,db);
			if (cursor != null) {
				// As in getAllEstimations, the loop reads from wherever the cursor already is,
				// without calling moveToFirst.
				while (cursor.isAfterLast() == false) {
					EstimationItem eItemNew=new EstimationItem();
					eItemNew.setItemId(getIntFromCursor(cursor,"_id"));
					// The stored name is read back through setItemName, while saving uses
					// getItemFullName.
					eItemNew.setItemName(getStringFromCursor(cursor,"estimationItemName"));
					eItemNew.setQuantity(getDoubleFromCursor(cursor, "quantity"));
					eItemNew.setQuantityUnit(getStringFromCursor(cursor, "quantity_unit"));
					eItemNew.setPrice(getDoubleFromCursor(cursor, "price"));
					eItemList.add(eItemNew);
					cursor.moveToNext();
				}
			}
		}
		finally {
			close();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();			
			}
		}
		return eItemList;
	}
	
		
	/**
	 * Like getEstimationById, returns a blank EstimationItem instead of null when no row has this
	 * id.
	 */
	public EstimationItem getEstimationItemById(int eItemId) 
	{
		Cursor cursor = null;
		EstimationItem eItemNew;
		try {
			open();
			eItemNew=new EstimationItem();
			cursor = dBHelper.getEstimationItemCursor("_id="+eItemId,db);
			if (cursor != null) {
				while (cursor.isAfterLast() == false) {
					eItemNew.setItemId(getIntFromCursor(cursor,"_id"));
					eItemNew.setItemName(getStringFromCursor(cursor,"estimationItemName"));
					eItemNew.setQuantity(getDoubleFromCursor(cursor, "quantity"));
					eItemNew.setQuantityUnit(getStringFromCursor(cursor, "quantity_unit"));
					eItemNew.setPrice(getDoubleFromCursor(cursor, "price"));
					cursor.moveToNext();
				}
			}
		}
		finally {
			close();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();			
			}
		}
		return eItemNew;
	}
	
	public long updateEstimationItem(EstimationItem eItemNew,int eId)
	{
		open();
		// The item's own id picks the row, and eId is written as its parent, so this call can also
		// move an item to another estimation.
		long rowsUpdated=dBHelper.updateEstimationItemRecord
				(eItemNew.getItemId(),eItemNew.getItemFullName(),eItemNew.getQuantity(),eItemNew.getQuantityUnit(),
						eItemNew.getPrice(),eId,
						db);
		close();
		return rowsUpdated;
	}
	
	public void deleteEstimationItem(long eItemId) 
	{
		open();
		// Builds a WHERE clause and hands it to the same helper method as the bulk delete below,
		// so at most the row with this id is removed.
		dBHelper.deleteEstimationItemRecord("_id="+eItemId,db);
		close();
	}	

	public void deleteEstimationItemsByEstimationId(long estimationId) {
		open();
		// Removes every item of one estimation. For example, id 12 gives "estimationRefID=12". The
		// estimation row itself stays.
		dBHelper.deleteEstimationItemRecord("estimationRefID" + "=" + estimationId, db);
		close();
	}

	//---insert a Product into the database---
	public long insertIntoTblProducts(Product product)
	{	
		open();
		// The taxable flag and the tax rate are passed separately; the helper decides how the flag
		// is stored.
		long retId=dBHelper.insertValuesToProductTable
				(product.getProductName(),product.getProductPrice(),product.getIsTaxable(),product.getTaxRate(),product.getQuantityUnit(),
						db);
		close();
		return retId; 
	}
	
	public long updateProduct(Product product)
	{
		open();
		long rowsUpdated=dBHelper.updateProductRecord
				(product.getProductId(),product.getProductName(),product.getProductPrice(),product.getIsTaxable(),product.getTaxRate(),product.getQuantityUnit(),
						db);
		close();
		return rowsUpdated;
	}
	
	public void deleteProduct(long pId) 
	{
		open();
		dBHelper.deleteProductRecord(pId,db);
		close();
	}
	
	public ArrayList<Product> getAllProduct() {
		Cursor cursor = null;
		ArrayList<Product> pList;
		try {
			open();
			pList= new ArrayList<Product>();
			cursor = dBHelper.getProductCursor(db);
			if (cursor != null) {
				while (cursor.isAfterLast() == false) {
					Product pNew;
					// The flag is read from an integer column, and only the value 1 counts as
					// taxable. Zero, or any other number, gives false.
					boolean isTaxable=cursor.getInt(cursor.getColumnIndexOrThrow("product_taxable"))==1;
					// The constructor's order is id, name, taxable, tax rate, unit, price. This is
					// not the order the insert uses, where price comes second.
					pNew= new Product(
							cursor.getInt(cursor.getColumnIndexOrThrow("_id")), 
							cursor.getString(cursor.getColumnIndexOrThrow("product_name")), 
							isTaxable, 
							cursor.getDouble(cursor.getColumnIndexOrThrow("product_tax_rate")), 
							cursor.getString(cursor.getColumnIndexOrThrow("quantity_unit")), 
							cursor.getDouble(cursor.getColumnIndexOrThrow("product_price")));
					pList.add(pNew);
					cursor.moveToNext();
				}
			}
		}
		finally {
			close();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();			
			}
		}
		return pList;
	}
	
	/**
	 * These three helpers are shorthand for reading one named column of the current row. Each
	 * throws IllegalArgumentException if the column is missing.
	 */
	private String getStringFromCursor(Cursor cursor,String columnName) {
		return cursor.getString(cursor.getColumnIndexOrThrow(columnName));		
	}
	
	private int getIntFromCursor(Cursor cursor,String columnName) {
		return cursor.getInt(cursor.getColumnIndexOrThrow(columnName));		
	}
	
	private double getDoubleFromCursor(Cursor cursor,String columnName) {
		return cursor.getDouble(cursor.getColumnIndexOrThrow(columnName));		
	}

	public long updateEstimationDiscountDetail(int id, Discount discount) {
		open();
		// Writes only the discount type and value of the estimation with this id; the other
		// columns are left unchanged.
		long rowsUpdated=dBHelper.updateEstimationDiscountDetailDb
				(id,discount.getDiscountType(),discount.getDiscountValue(),
						db);
		close();
		return rowsUpdated;


	}

	/**
	 * Returns the highest row id in tblEstimations, not a value from the estimation_no column.
	 */
	public int getMaxEstimationNo() {
		open();
		// Runs directly on db instead of through the helper. Because MAX without GROUP BY always
		// yields exactly one row, the loop body runs once.
		String selectQuery = "SELECT MAX(_id) AS max_id FROM tblEstimations";
		Cursor cursor = db.rawQuery(selectQuery, null);
		// Stays 0 only if moveToFirst fails. On an empty table, the single row holds NULL, and
		// max_id becomes whatever getInt returns for it.
		int max_id=0;
		if (cursor.moveToFirst()) {
			do {
				max_id = cursor.getInt(0);
			} while (cursor.moveToNext());
		}
		// Here the cursor is closed before the database, which is the reverse of the order used in
		// the finally blocks.
		cursor.close();
		close();
		return max_id;
	}

	public ArrayList<Customer> getAllCustomer() {
		Cursor cursor = null;
		ArrayList<Customer> cList;
		try {
			open();
			cList= new ArrayList<Customer>();
			cursor = dBHelper.getCustomerCursor(db);
			if (cursor != null) {
				while (cursor.isAfterLast() == false) {
					// Argument order is id, name, mobile, email, address, tax number, company, and
					// it must match the Customer constructor.
					Customer cNew= new Customer(
							cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
							cursor.getString(cursor.getColumnIndexOrThrow("customer_name")),
							cursor.getString(cursor.getColumnIndexOrThrow("customer_mobileno")),
							cursor.getString(cursor.getColumnIndexOrThrow("customer_email")),
							cursor.getString(cursor.getColumnIndexOrThrow("customer_address")),
							cursor.getString(cursor.getColumnIndexOrThrow("customer_tax_no")),
							cursor.getString(cursor.getColumnIndexOrThrow("customer_company"))
							);
					cList.add(cNew);
					cursor.moveToNext();
				}
			}
		}
		finally {
			close();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return cList;
	}

	public long insertIntoTblCustomer(Customer customer) {
		open();
		// Passes the same field order as the constructor above, apart from the id, which the
		// helper's insert returns instead.
		long retId=dBHelper.insertValuesToCustomerTable
				(customer.getCustomerName(),customer.getMobileNo(),customer.getEmail(),customer.getAddress(),customer.getCustomerTaxNo(),
						customer.getCustomerCompany(), db);
		close();
		return retId;
	}

	public void deleteCustomer(long customerId) {
		open();
		dBHelper.deleteCustomerRecord(customerId,db);
		close();
	}

	public long updateCustomer(Customer customer) {
		open();
		// The customer id selects the row, and every other field is written over with the object's
		// current values.
		long rowsUpdated=dBHelper.updateCustomerRecord
				(customer.getCustomerId(),customer.getCustomerName(),customer.getMobileNo(),customer.getEmail(),
						customer.getAddress(),customer.getCustomerTaxNo(),customer.getCustomerCompany(),
						db);
		close();
		return rowsUpdated;
	}

	public Customer getCustomerById(int id) {
		Cursor cursor = null;
		Customer cNew;
		try {
			open();
			// This placeholder is what gets returned when no row matches, so callers receive an
			// empty Customer rather than null.
			cNew=new Customer();
			cursor = dBHelper.getCustomerByIdCursor("_id="+id,db);
			if (cursor != null) {
				while (cursor.isAfterLast() == false) {
					// Each row replaces cNew with a new object, so the last matching row wins.
					cNew= new Customer(
							cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
							cursor.getString(cursor.getColumnIndexOrThrow("customer_name")),
							cursor.getString(cursor.getColumnIndexOrThrow("customer_mobileno")),
							cursor.getString(cursor.getColumnIndexOrThrow("customer_email")),
							cursor.getString(cursor.getColumnIndexOrThrow("customer_address")),
							cursor.getString(cursor.getColumnIndexOrThrow("customer_tax_no")),
							cursor.getString(cursor.getColumnIndexOrThrow("customer_company"))
					);
					cursor.moveToNext();
				}
			}
		}
		finally {
			close();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return cNew;
	}

	public List<String> getUniqueYears() {
		Cursor cursor = null;
		List<String> years;
		try {
			open();
			years = new ArrayList<>();
			cursor = dBHelper.getUniqueYearsCursor(db);
			// The cursor is not checked for null here, unlike in the other list methods.
			// moveToFirst returning false, when there are no rows, yields an empty list.
			if (cursor.moveToFirst()) {
				do {
					// Reads a column named year, which must be produced by the helper's query;
					// values are kept as text in the order returned.
					String year = cursor.getString(cursor.getColumnIndexOrThrow("year"));
					years.add(year);
				} while (cursor.moveToNext());
			}
		} finally {
			close();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return years;
	}

	/**
	 * Unlike the other list methods, this one calls moveToFirst itself. It therefore works however
	 * the helper leaves the cursor, and a cursor with no rows yields an empty list. As in
	 * getAllEstimations, the discount is not read.
	 */
	public ArrayList<Estimation> getEstimationsByYear(String year) {
		Cursor cursor = null;
		ArrayList<Estimation> eList;
		try {
			open();
			eList = new ArrayList<>();
			// The year string is passed to the helper unchanged, and any filtering on it happens
			// there.
			cursor = dBHelper.getEstimationsByYearCursor(year, db);

			// Because of short-circuiting, a null cursor never reaches moveToFirst.
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					Estimation e = new Estimation();
					e.setEstimationId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
					e.setEstimationNo(cursor.getString(cursor.getColumnIndexOrThrow("estimation_no")));
					e.setEstimationName(cursor.getString(cursor.getColumnIndexOrThrow("estimationName")));
					e.setDateCreated(cursor.getString(cursor.getColumnIndexOrThrow("estimationDate")));
					e.setTaxType(cursor.getString(cursor.getColumnIndexOrThrow("tax_type")));
					e.setTaxOption(cursor.getString(cursor.getColumnIndexOrThrow("taxOption")));
					e.setTaxRate(cursor.getString(cursor.getColumnIndexOrThrow("taxRate")));
					e.setCurrencySymbol(cursor.getString(cursor.getColumnIndexOrThrow("currencySymbol")));
					e.setDeliveryCharge(cursor.getDouble(cursor.getColumnIndexOrThrow("delivery_charge")));
					e.setAdvanceCharge(cursor.getDouble(cursor.getColumnIndexOrThrow("estimation_advance_total")));
					e.setReturnCharge(cursor.getDouble(cursor.getColumnIndexOrThrow("estimation_return_total")));
					e.setFinalTotal(cursor.getDouble(cursor.getColumnIndexOrThrow("estimation_final_total")));
					e.setLoadingCharge(cursor.getDouble(cursor.getColumnIndexOrThrow("estimation_loading_total")));
					e.setBalanceDue(cursor.getDouble(cursor.getColumnIndexOrThrow("estimation_remaining_total")));
					e.setEstimationNote(cursor.getString(cursor.getColumnIndexOrThrow("estimationNote")));
					e.setEstimationTitle(cursor.getString(cursor.getColumnIndexOrThrow("estimationTitle")));
					e.setCustomerName(cursor.getString(cursor.getColumnIndexOrThrow("customer_name")));
					e.setCustomerMobile(cursor.getString(cursor.getColumnIndexOrThrow("customer_mobileno")));
					e.setCustomerAddress(cursor.getString(cursor.getColumnIndexOrThrow("customer_address")));
					e.setCustomerEmail(cursor.getString(cursor.getColumnIndexOrThrow("customer_email")));
					e.setCustomerTaxNo(cursor.getString(cursor.getColumnIndexOrThrow("customer_tax_no")));

					eList.add(e);
					cursor.moveToNext();
				}
			}
		} finally {
			close();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return eList;
	}


}
