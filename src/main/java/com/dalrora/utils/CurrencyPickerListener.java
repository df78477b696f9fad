package com.dalrora.utils;

/**
 * Set through CurrencyPicker.setListener; without a listener, row taps do nothing.
 */
public interface CurrencyPickerListener {
    /**
     * Called with the code and the symbol of the currency the user picked.
     * @param currencyCode
     * @param symbol
     */
    void onSelectCurrency(String currencyCode, String symbol);
}
