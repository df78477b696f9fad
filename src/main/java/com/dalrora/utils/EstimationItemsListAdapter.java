/*
 * Shows the items of one estimation over the caller's list, which the super class also holds. Each
 * getView call inflates a new row, fills the name, quantity with unit, price and subtotal, and
 * highlights selected positions. Selection is a SparseBooleanArray of row positions changed
 * through toggleSelection, selectView and removeSelection. The filter is built on first getFilter
 * call; from then on its source list holds every item, and remove and getEstimationItems consult
 * it.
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
import com.dalrora.activity.EstimationItemsActivity;
import com.dalrora.behaviour.SearchWithEstimationItem;
import com.dalrora.domain.EstimationItem;

import java.util.ArrayList;

/**
 * Items of one estimation with a multi-select highlight keyed by row position.
 */
public class EstimationItemsListAdapter extends ArrayAdapter<EstimationItem> {

    private final EstimationItemsActivity context;
    /**
     * The same list the super class displays, so changes here show after notifyDataSetChanged.
     */
    private ArrayList<EstimationItem> estimationItems;
    private final int rowResourceId;
    private AppFilter<EstimationItem> filter;
    /**
     * Holds only true entries, keyed by row position, so its size is the number selected.
     */
    private SparseBooleanArray mSelectedItemsIds;

    public EstimationItemsListAdapter(EstimationItemsActivity context, int rowResourceId, ArrayList<EstimationItem> estimationItems) {
        super(context, rowResourceId, estimationItems);
        mSelectedItemsIds = new SparseBooleanArray();
        this.context = context;
        this.estimationItems = estimationItems;
        this.rowResourceId = rowResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is not reused: every row starts with the layout's background, so the
        // highlight below cannot stay on a row that is no longer selected.
        View rowView = inflater.inflate(rowResourceId, parent, false);

        TextView itemName = rowView.findViewById(R.id.item_name);
        TextView itemQuantity = rowView.findViewById(R.id.item_quantity);
        TextView itemPrice = rowView.findViewById(R.id.item_price);
        TextView itemTotal = rowView.findViewById(R.id.item_total);

        EstimationItem item = estimationItems.get(position);
        itemName.setText(item.getItemName());
        // The unit is null for items saved without one.
        String unit = item.getQuantityUnit() != null ? " " + item.getQuantityUnit() : "";
        itemQuantity.setText(item.getFormattedQty() + unit);
        // Formatted in the default locale: 12.5 shows as "12.50".
        itemPrice.setText(String.format("%.2f", item.getPrice()));
        itemTotal.setText(item.getEstimationSubTotal());

        // get returns false for a position never stored.
        if (mSelectedItemsIds.get(position)) {
            rowView.setBackgroundColor(0x9934B5E4);
        }
        return rowView;
    }

    /**
     * The cast throws ClassCastException for anything that is not an EstimationItem; only the
     * displayed list grows.
     */
    public <T> void addTo(T item) {
        estimationItems.add((EstimationItem) item);
        notifyDataSetChanged();
    }

    @Override
    public void remove(EstimationItem item) {
        estimationItems.remove(item);
        // Also dropped from the filter's full list, so clearing a search does not bring it back.
        if (filter != null) filter.getSourceObjects().remove(item);
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        // An unselected position reads false, so the first toggle selects it and the second
        // removes it.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void removeSelection() {
        // A new array rather than a clear: a reference taken earlier from getSelectedIds keeps the
        // old selection.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void selectView(int position, boolean value) {
        // False deletes the key instead of storing it, so getSelectedCount counts only selected
        // rows.
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            // The source is estimationItems as it is on the first call; the search logic receives
            // this adapter.
            filter = new AppFilter<EstimationItem>(estimationItems, new SearchWithEstimationItem(this));
        }
        return filter;
    }

    public ArrayList<EstimationItem> getEstimationItems() {
        // All of the estimation's items, whatever a search shows.
        return filter != null ? filter.getSourceObjects() : estimationItems;
    }

    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }
}
