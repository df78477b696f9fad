/*
 * Dialog fragment that lists the currencies Currency.getAvailableCurrencies reports, shows the one
 * matching a given symbol, filters the list as the user types, and reports a tapped currency's
 * code and symbol to a listener. newInstance stores the title and symbol in the arguments bundle.
 * onCreateView reads them, builds a CurrencySpinnerAdapter over the list and wires the search box
 * to that adapter's filter. A tap is reported only if setListener has been called before it.
 */
package com.dalrora.utils;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dalrora.R;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Set;

public class CurrencyPicker extends DialogFragment {
    private ArrayList<Currency> availableCurrenciesList = new ArrayList<>();
    private ListView currencyListView ;
    private CurrencyPickerListener listener;
    private TextView currencySymbolValue, dialogTitle;
    private Button cancelBtn;
    private CurrencySpinnerAdapter adapter;

    private String selectedCurrencySymbol = "";
    private EditText currencySearchView;

    public CurrencyPicker() {
        // The list is filled at construction, so it is ready before onCreateView builds the
        // adapter over it.
        setCurrenciesList();
    }

    public static CurrencyPicker newInstance(String dialogTitle, String selectedCurrencySymbol) {
        CurrencyPicker picker = new CurrencyPicker();
        Bundle bundle = new Bundle();
        bundle.putString("dialogTitle", dialogTitle);
        bundle.putString("selectedCurrencySymbol", selectedCurrencySymbol);
        picker.setArguments(bundle);
        return picker;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /** Getting the arguments passed to this fragment */
        View view = inflater.inflate(R.layout.change_currency_dialog, null);
        Bundle bundle = getArguments();
        String title = "";
        // Arguments are read only when a dialog exists; an embedded fragment keeps the empty title
        // and the empty symbol.
        if (bundle != null && null != getDialog()) {
            title = bundle.getString("dialogTitle");
            selectedCurrencySymbol = bundle.getString("selectedCurrencySymbol");
        }
        /** Setting up the layout for the dialog box */
        currencySymbolValue = view.findViewById(R.id.currency_symbol);
        dialogTitle = view.findViewById(R.id.dialog_title);
        currencyListView = view.findViewById(R.id.currency_list_view);
        currencySearchView = view.findViewById(R.id.currency_search_view);
        cancelBtn = view.findViewById(R.id.cancel_btn);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        if (!TextUtils.isEmpty(title)) {
            dialogTitle.setText(title);
        }

        adapter = new CurrencySpinnerAdapter(getActivity(), R.layout.currency_list_item, R.id.currency_symbol, availableCurrenciesList);
        currencyListView.setAdapter(adapter);

        // If no currency matches the symbol, the first entry is shown; if several share the
        // symbol, the last match wins.
        int selectedItem =0 ;
        for(int i=0;i<availableCurrenciesList.size();i++){
            if (availableCurrenciesList.get(i).getSymbol().equals(selectedCurrencySymbol))
                selectedItem = i;

        }

        currencySymbolValue.setText(availableCurrenciesList.get(selectedItem).getCurrencyCode()+" ("+ availableCurrenciesList.get(selectedItem).getSymbol()+")");
        currencyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // Taps do nothing until a listener is set, and a tap never dismisses the dialog
                // here.
                if (null != listener) {
                    Currency currency = availableCurrenciesList.get(pos);
                    listener.onSelectCurrency(currency.getCurrencyCode(), currency.getSymbol());
                }
            }
        });

        // Each edit re-filters with the whole current text; AppFilter lowercases it, and empty
        // text brings back the full list.
        currencySearchView.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                // Call back the Adapter with current character to Filter
                adapter.getFilter().filter(s.toString());
            }
        });
        return view;
    }

    @Override
    public void dismiss() {
        // A dialog closes normally; without a dialog the fragment is popped from the back stack
        // instead.
        if (null != getDialog()) {
            super.dismiss();
        } else {
            getFragmentManager().popBackStack();
        }
    }

    public void setCurrenciesList() {
        // Copies the set of available currencies into a list, so the rows follow the set's
        // iteration order.
        Set currenciesSet = Currency.getAvailableCurrencies();
        availableCurrenciesList = new ArrayList<Currency>(currenciesSet);
    }

    public String getCurrencySymbol() {
        // Must run after onCreateView, which assigns the list view; with no selected item it falls
        // back to the symbol from the arguments.
        Currency selectedCurrency = (Currency)currencyListView.getSelectedItem();
        return selectedCurrency != null ? selectedCurrency.getSymbol() : selectedCurrencySymbol;
    }

    /**
     * Sets the callback that is notified when a currency is picked from the list.
     * @param listener
     */
    public void setListener(CurrencyPickerListener listener) {
        this.listener = listener;
    }

}
