package com.dalrora.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.dalrora.R;
import com.dalrora.behaviour.SearchWithCurrency;

import java.util.ArrayList;
import java.util.Currency;

/**
 * Each row shows the currency code in one view and the symbol in brackets in another, e.g. "(" +
 * symbol + ")".
 */
public class CurrencySpinnerAdapter extends ArrayAdapter<Currency> {

    LayoutInflater inflater;
    int rowResourceId;
    ArrayList<Currency> currencyList = new ArrayList<>();
    private Filter filter;

    /**
     *  this is custom adapter
     *  @param context
     *  @param rowResourceId
     *  @param id
     *  @param objects
     * */

    public CurrencySpinnerAdapter(Context context, int rowResourceId, int id, ArrayList<Currency> objects) {
        // ArrayAdapter receives id, while getView inflates rowResourceId itself, so rowResourceId
        // alone decides the row layout.
        super(context, id, objects);
        // Same list object the caller and ArrayAdapter hold, so addTo changes what all of them
        // see.
        currencyList = objects;
        inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.rowResourceId=rowResourceId;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call; convertView is never reused.
        View itemView=inflater.inflate(rowResourceId,parent,false);
        TextView textViewCurrencyCode= itemView.findViewById(R.id.currency_code);
        TextView textViewCurrency= itemView.findViewById(R.id.currency_symbol);

        String currencyCode = currencyList.get(position).getCurrencyCode();
        String currencySymbol = currencyList.get( position ).getSymbol();
        textViewCurrencyCode.setText(currencyCode);
        textViewCurrency.setText("("+ currencySymbol +")");
        return itemView;
    }

    /**
     * Any item that is not a Currency throws ClassCastException.
     */
    public <T> void addTo(T item) {
        currencyList.add((Currency) item);

        notifyDataSetChanged();
    }

    /**
     * Returns a filter that can be used to constrain data with a filtering
     * pattern.
     * <p>
     * This method is usually implemented by {@link android.widget.Adapter}
     * classes.
     *
     * @return a filter used to constrain data
     */
    @Override
    public Filter getFilter() {
        // Created once and cached, so the filter's copy of the list is taken at the first
        // getFilter call.
        if (filter == null) {
            filter = new AppFilter<Currency>(currencyList, new SearchWithCurrency(this));
        }
        return filter;
    }
}
