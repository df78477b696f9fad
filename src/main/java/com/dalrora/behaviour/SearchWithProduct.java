/*
 * Filters products by product name for a search: performSearch tests one product against the
 * query, and publishResult replaces the adapter's rows with the filtered products.
 */
package com.dalrora.behaviour;

import com.dalrora.domain.Product;
import com.dalrora.utils.ProductMasterListAdapter;

import java.util.ArrayList;

public class SearchWithProduct implements SearchBehaviour {

    private ProductMasterListAdapter productMasterListAdapter;

    public SearchWithProduct(ProductMasterListAdapter productMasterListAdapter){
        this.productMasterListAdapter = productMasterListAdapter;
    }

    @Override
    public <T> boolean performSearch(T item, String query) {
        // Substring match on the lowercased name, so "ent" finds "Cement"; a query holding
        // capitals finds nothing, and a null name throws.
        String productName = ((Product)item).getProductName().toLowerCase();
        if (productName.contains(query)) {
            return true;
        }
        return false;
    }

    @Override
    public <T> void publishResult(ArrayList<T> filteredList) {
        productMasterListAdapter.notifyDataSetChanged();
        productMasterListAdapter.clear();
        int listSize = filteredList.size();
        for (int i = 0; i < listSize; i++) {
            productMasterListAdapter.addTo(filteredList.get(i));
        }
        productMasterListAdapter.notifyDataSetInvalidated();
    }

}
