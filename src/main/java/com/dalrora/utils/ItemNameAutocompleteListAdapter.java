/*
 * Supplies product suggestions for an autocomplete field by matching a case-insensitive substring
 * against the name in a private copy of the starting products. Each filter pass rebuilds the
 * adapter's visible list from that copy, and getView shows the name and price of each match.
 */
package com.dalrora.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.dalrora.R;
import com.dalrora.domain.Product;

import java.util.ArrayList;
import java.util.List;

public class ItemNameAutocompleteListAdapter extends ArrayAdapter<Product> {

    /**
     * Snapshot of the products given at construction; publishResults clears the adapter's own
     * list, so matching must read from here.
     */
    List<Product> mProducts;
    private LayoutInflater layoutInflater;
    private Filter mFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            // Puts the product name into the text field when a suggestion is picked.
            return ((Product) resultValue).getProductName();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();

            // A null constraint leaves count at zero, so publishResults empties the list.
            if (constraint != null) {
                ArrayList<Product> suggestions = new ArrayList<>();

                for (Product product : mProducts) {

                    // Example: the constraint "CE" matches "Cement" and "Fence", because both
                    // sides are lowercased.
                    if (product.getProductName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        suggestions.add(product);
                    }
                }

                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Clears first, so each pass shows only the latest matches.
            clear();
            if (results != null && results.count > 0) {
                //we have filtered results
                addAll((ArrayList<Product>) results.values);
            } else {
                //no matches, leave the list empty
                addAll(new ArrayList<>());
            }
            notifyDataSetChanged();
        }
    };

    public ItemNameAutocompleteListAdapter(Context context, int resource, List<Product> products) {
        super(context, resource, products);
        mProducts = new ArrayList<Product>(products.size());
        mProducts.addAll(products);
        layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // inflate the layout
            view = layoutInflater.inflate(R.layout.product_auto_complete, null);
        }

        Product product = getItem(position);

        TextView name = view.findViewById(R.id.product_name);
        TextView price = view.findViewById(R.id.product_price);


        name.setText(product.getProductName());
        price.setText("Rs." + product.getProductPrice());

        return view;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }
}
