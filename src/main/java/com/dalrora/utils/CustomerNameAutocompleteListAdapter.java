/*
 * Suggests customers for an AutoCompleteTextView. The list shown is the one passed to the
 * constructor, while mCustomers holds a copy that is the full set searched. performFiltering keeps
 * the customers whose name contains the typed text, ignoring case; publishResults empties the
 * shown list and refills it with those matches. convertResultToString sets what the text field
 * shows once a suggestion is picked.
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
import com.dalrora.domain.Customer;

import java.util.ArrayList;
import java.util.List;

/**
 * Autocomplete adapter that suggests saved customers whose name contains the typed text.
 */
public class CustomerNameAutocompleteListAdapter extends ArrayAdapter<Customer> {

    /**
     * Taken when the adapter is built; customers added to the caller's list later are not
     * searched.
     */
    List<Customer> mCustomers;
    private final int rowResourceId;
    private LayoutInflater layoutInflater;
    private Filter mFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            // Picking a suggestion writes this into the text field, so it shows the name rather
            // than the object's toString.
            return ((Customer) resultValue).getCustomerName();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // A null constraint returns empty results with count 0, so publishResults leaves the
            // list empty.
            if (constraint != null) {
                ArrayList<Customer> suggestions = new ArrayList<>();
                // Searches the private copy, because publishResults clears the displayed list.
                for (Customer customer : mCustomers) {
                    // Both sides are lowercased in the default locale: "car" matches "Carol Diaz".
                    if (customer.getCustomerName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        suggestions.add(customer);
                    }
                }
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The displayed list is the one the caller passed in, so its positions follow the
            // suggestions shown.
            clear();
            if (results != null && results.count > 0) {
                // The values always come from performFiltering above, which stores an ArrayList.
                addAll((ArrayList<Customer>) results.values);
            }
            notifyDataSetChanged();
        }
    };

    public CustomerNameAutocompleteListAdapter(Context context, int rowResourceId, List<Customer> customers) {
        super(context, rowResourceId, customers);
        this.rowResourceId = rowResourceId;
        // Copied because clear() in publishResults empties the caller's list, which the super
        // class displays.
        mCustomers = new ArrayList<Customer>(customers);
        layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Recycled rows are reused; each field is set again below, so no old text is left.
        if (view == null) {
            view = layoutInflater.inflate(rowResourceId, parent, false);
        }
        Customer customer = getItem(position);

        // The row layout passed in must contain both ids, or these are null and setText throws.
        TextView name = view.findViewById(R.id.customer_name1);
        TextView mobile = view.findViewById(R.id.customer_mobile1);
        name.setText(customer.getCustomerName());
        mobile.setText(customer.getMobileNo());
        return view;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }
}
