/*
 * Backs the product master list and shows each Product's name, price per unit and taxable flag.
 * Rows toggle selection by position and are drawn with a highlight background. Additions and
 * removals update both the adapter's list and, once getFilter has been called, the filter's source
 * list, so searches see the same products.
 */
package com.dalrora.utils;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.dalrora.R;
import com.dalrora.activity.ProductMasterActivity;
import com.dalrora.behaviour.SearchWithProduct;
import com.dalrora.domain.Product;

import java.util.ArrayList;

public class ProductMasterListAdapter extends ArrayAdapter<Product> {
    private final ProductMasterActivity context;
    /**
     * The same list object handed to ArrayAdapter, so edits here change what the base adapter
     * counts.
     */
    private ArrayList<Product> productList;
    private final int rowResourceId;
    private AppFilter<Product> filter;
    private SparseBooleanArray mSelectedItemsIds;

    public ProductMasterListAdapter(ProductMasterActivity context, int rowResourceId, ArrayList<Product> products) {
        super(context, rowResourceId, products);
        mSelectedItemsIds = new SparseBooleanArray();
        this.context = context;
        this.productList = products;
        this.rowResourceId = rowResourceId;
    }

    /**
     * Inflates a new row on every call without reusing convertView, so each row starts with the
     * layout's default background and unselected rows need no reset.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 1. Create inflater
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 2. Get rowView from inflater
        View rowView = inflater.inflate(rowResourceId, parent, false);

        // 3. Get the three text views from the rowView
        TextView productName = rowView.findViewById(R.id.product_name);
        TextView isTaxable = rowView.findViewById(R.id.product_taxable);
        TextView productPrice = rowView.findViewById(R.id.product_price);

        // 4. Set the text for textView
        Product product = productList.get(position);
        productName.setText(product.getProductName());
        // Example: a price of 250 with unit kg shows "Rs.250 / kg".
        productPrice.setText("Rs." + product.getProductPrice() + " / " + product.getQuantityUnit());
        isTaxable.setText("Taxable: " + product.getIsTaxable());

        if (mSelectedItemsIds.get(position)) {
            rowView.setBackgroundColor(0x9934B5E4);
        }
        // 5. return rowView
        return rowView;
    }

    @Override
    public void add(Product object) {
        // Inserts at the top rather than appending, both in the list and in the filter's source
        // list.
        productList.add(0, object);
        if (filter != null) filter.getSourceObjects().add(0, object);
        notifyDataSetChanged();
    }

    public <T> void addTo(T object) {
        // Appends only to productList and leaves the filter's source unchanged; an argument that
        // is not a Product fails with ClassCastException.
        productList.add((Product) object);
        notifyDataSetChanged();
    }

    public void update(Product product) {
        // Matches by Product.equals and replaces the first equal entry; when nothing matches there
        // is no change and no refresh.
        if (productList.indexOf(product) != -1) {
            productList.set(productList.indexOf(product), product);
            notifyDataSetChanged();
        }
    }

    @Override
    public void remove(Product product) {
        // Removes the first equal entry from both lists; an absent product only triggers a
        // refresh.
        productList.remove(product);
        if (filter != null) filter.getSourceObjects().remove(product);
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        // An absent position reads as false, so the first toggle selects it.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void removeSelection() {
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void selectView(int position, boolean value) {
        // Deselecting deletes the key, so getSelectedCount counts only selected positions.
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    /**
     * Returns the filter backed by {@link SearchWithProduct}, created on first use.
     *
     * @return filter - filter object defined by {@link SearchWithProduct} class
     */
    @Override
    public Filter getFilter() {
        if (filter == null) {
            // Built once, on first use; add() and remove() keep its copy in step.
            filter = new AppFilter<Product>(productList, new SearchWithProduct(this));
        }
        return filter;
    }

    public ArrayList<Product> getProducts() {
        return productList;
    }

    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }
}
