/*
 * Lists estimations over the activity's list, which the super class also displays. Each row is a
 * new inflation showing name, number, date and an amount, with a popup that hands Edit and Delete
 * back to EstimationActivity. add, update and remove change the displayed list and, once getFilter
 * has built it, the filter's full copy, so a search shows changes made after it started. update
 * and remove find rows by estimation id, not by object. Selection is a SparseBooleanArray of
 * positions, as in the items adapter.
 */
package com.dalrora.utils;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dalrora.R;
import com.dalrora.activity.EstimationActivity;
import com.dalrora.behaviour.SearchWithEstimation;
import com.dalrora.domain.Estimation;

import java.util.ArrayList;

/**
 * Estimation list with the row popup menu (Edit, Delete) and a multi-select highlight keyed by row
 * position.
 */
public class EstimationListAdapter extends ArrayAdapter<Estimation> {

    private final EstimationActivity context;
    /**
     * The list handed to super, so edits here are what the view shows after notifyDataSetChanged.
     */
    private ArrayList<Estimation> estimationList;
    private final int rowResourceId;
    /**
     * Null until getFilter is first called; every method that touches its copy checks that first.
     */
    private AppFilter<Estimation> filter;
    private SparseBooleanArray mSelectedItemsIds;

    public EstimationListAdapter(EstimationActivity context, int rowResourceId, ArrayList<Estimation> estimationList) {
        super(context, rowResourceId, estimationList);
        mSelectedItemsIds = new SparseBooleanArray();
        this.context = context;
        this.estimationList = estimationList;
        this.rowResourceId = rowResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row on every call, so a highlight from a selected row never stays on another.
        View rowView = inflater.inflate(rowResourceId, parent, false);

        TextView estimationName = rowView.findViewById(R.id.estimation_name);
        TextView estimationType = rowView.findViewById(R.id.estimation_type);
        TextView creationDate = rowView.findViewById(R.id.creation_date);
        TextView estimationFinalTotal = rowView.findViewById(R.id.estimation_final_total);
        ImageButton estimationAction = rowView.findViewById(R.id.estimation_action);

        final Estimation item = estimationList.get(position);
        estimationName.setText(item.getEstimationName());
        creationDate.setText(item.getDateCreated());
        estimationType.setText(item.getEstimationNo());
        // As in GroupedAdapter: the balance due once an advance is charged, else the final total.
        if (item.getAdvanceCharge() > 0) {
            estimationFinalTotal.setText(item.getCurrencySymbol() + " " + item.getBalanceDue());
        } else {
            estimationFinalTotal.setText(item.getCurrencySymbol() + " " + item.getFinalTotal());
        }
        // Each row gets its own listener that captures the estimation at this position.
        estimationAction.setOnClickListener(v -> {
            PopupMenu popup = new PopupMenu(context, v);
            popup.getMenuInflater().inflate(R.menu.estimation_list_popup_menu, popup.getMenu());
            popup.setOnMenuItemClickListener(menuItem -> {
                int itemId = menuItem.getItemId();
                if (itemId == R.id.action_delete) {
                    context.deleteEstimation(item);
                } else if (itemId == R.id.action_edit) {
                    context.openAddNewDialog(item, EstimationActivity.EstimationAction.ACTION_EDIT);
                }
                // True marks the click as handled for both menu entries.
                return true;
            });
            popup.show();
        });

        if (mSelectedItemsIds.get(position)) {
            rowView.setBackgroundColor(0x9934B5E4);
        }
        return rowView;
    }

    @Override
    public void add(Estimation item) {
        // New estimations go to the top; addTo appends.
        estimationList.add(0, item);
        // The filter's copy gets the same item at its top, so a later search can find it.
        if (filter != null) filter.getSourceObjects().add(0, item);
        notifyDataSetChanged();
    }

    /**
     * Appends to the displayed list only, at the end.
     */
    public <T> void addTo(T item) {
        estimationList.add((Estimation) item);
        notifyDataSetChanged();
    }

    /**
     * Estimation has no equals, so the row is found by estimation id; the grouped view hands in
     * objects that are not in this list. The filter's copy of all rows changes along with it.
     */
    public void update(Estimation item) {
        // -1 both when there is no filter yet and when the id is not in its copy.
        int copyIndex = filter != null ? indexOf(filter.getSourceObjects(), item) : -1;
        if (copyIndex != -1) {
            filter.getSourceObjects().set(copyIndex, item);
        }
        // During a search the row may be hidden, so index is -1; the copy was still updated above.
        int index = indexOf(estimationList, item);
        if (index != -1) {
            estimationList.set(index, item);
            // Redrawn only when a displayed row changed.
            notifyDataSetChanged();
        }
    }

    @Override
    public void remove(Estimation item) {
        int copyIndex = filter != null ? indexOf(filter.getSourceObjects(), item) : -1;
        if (copyIndex != -1) {
            // Removed by index found by id, so an object that is not in the list still removes its
            // row.
            filter.getSourceObjects().remove(copyIndex);
        }
        int index = indexOf(estimationList, item);
        if (index != -1) {
            estimationList.remove(index);
        }
        // Redrawn even when no row matched.
        notifyDataSetChanged();
    }

    /**
     * Linear search by id; the first match wins, so a duplicate id only ever reaches its first
     * row.
     */
    private static int indexOf(ArrayList<Estimation> list, Estimation item) {
        for (int i = 0; i < list.size(); i++) {
            // Only getEstimationId is compared, so two objects with the same id count as the same
            // estimation.
            if (list.get(i).getEstimationId() == item.getEstimationId()) {
                return i;
            }
        }
        return -1;
    }

    public void toggleSelection(int position) {
        // A position never stored reads false, so the first toggle selects.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void removeSelection() {
        // Replaced rather than cleared; a reference from getSelectedIds keeps the old entries.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void selectView(int position, boolean value) {
        // Only true is stored, so getSelectedCount equals the rows selected.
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
            // Built once with the list as it is now; add, update and remove keep its copy in step
            // afterwards.
            filter = new AppFilter<Estimation>(estimationList, new SearchWithEstimation(this));
        }
        return filter;
    }

    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }
}
