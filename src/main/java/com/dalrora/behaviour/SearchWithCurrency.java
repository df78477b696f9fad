/*
 * Filters Currency objects by code and refills a CurrencySpinnerAdapter with the matches.
 */
package com.dalrora.behaviour;

import com.dalrora.utils.CurrencySpinnerAdapter;

import java.util.ArrayList;
import java.util.Currency;

public class SearchWithCurrency implements SearchBehaviour {

    private CurrencySpinnerAdapter currencySpinnerAdapter;

    public SearchWithCurrency(CurrencySpinnerAdapter currencySpinnerAdapter) {
        this.currencySpinnerAdapter = currencySpinnerAdapter;
    }

    @Override
    public <T> boolean performSearch(T t, String searchString) {
        Currency currency = (Currency) t;
        // Case-insensitive substring match, for example "us" matches "USD"; an empty search
        // matches every currency, and items that are not Currency throw ClassCastException.
        return currency.getCurrencyCode().toLowerCase().contains(searchString.toLowerCase());
    }

    @Override
    public <T> void publishResult(ArrayList<T> filterResult) {
        // Clears the adapter and adds each match in order, then invalidates it so the spinner
        // redraws from the new contents.
        currencySpinnerAdapter.notifyDataSetChanged();
        currencySpinnerAdapter.clear();
        for (int i = 0, l = filterResult.size(); i < l; i++) {
            currencySpinnerAdapter.addTo(filterResult.get(i));
        }
        currencySpinnerAdapter.notifyDataSetInvalidated();
    }
}
