/*
 * Filters Customer objects by name and refills a CustomerMasterListAdapter with the matches, the
 * same way SearchWithCurrency does for currencies.
 */
package com.dalrora.behaviour;

import com.dalrora.domain.Customer;
import com.dalrora.utils.CustomerMasterListAdapter;

import java.util.ArrayList;

public class SearchWithCustomer implements SearchBehaviour {

    private CustomerMasterListAdapter customerMasterListAdapter;

    public SearchWithCustomer(
            CustomerMasterListAdapter customerMasterListAdapter) {
        this.customerMasterListAdapter = customerMasterListAdapter;
    }

    @Override
    public <T> boolean performSearch(T t, String searchString) {
        Customer customer = (Customer) t;
        // Case-insensitive substring match on the customer name, for example "trad" matches "Grand
        // Traders"; an empty search matches every customer.
        return customer.getCustomerName().toLowerCase().contains(searchString.toLowerCase());
    }

    @Override
    public <T> void publishResult(ArrayList<T> filterResult) {
        // The adapter is emptied and refilled in result order before it is invalidated to redraw.
        customerMasterListAdapter.notifyDataSetChanged();
        customerMasterListAdapter.clear();
        for (int i = 0, l = filterResult.size(); i < l; i++) {
            customerMasterListAdapter.addTo(filterResult.get(i));
        }
        customerMasterListAdapter.notifyDataSetInvalidated();
    }

}
