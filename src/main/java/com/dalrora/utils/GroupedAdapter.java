/*
 * Shows a flat list of year headers, month headers and estimation rows in a RecyclerView, and
 * hides rows whose enclosing year or month is collapsed in expandedState. Each count, view-type
 * lookup and bind rebuilds the visible list from items, so positions always refer to that filtered
 * list. Selection is kept by position in a static SparseBooleanArray, which the nested
 * DataViewHolder reads to pick each row's background. Row clicks go to the static ItemListener,
 * and popup menu actions call straight back into the owning EstimationActivity.
 */
package com.dalrora.utils;

import android.graphics.Color;
import android.os.Build;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrora.R;
import com.dalrora.activity.EstimationActivity;
import com.dalrora.domain.Estimation;
import com.dalrora.domain.GroupListItemModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GroupedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static so the static DataViewHolder can reach it from its click lambdas; one listener is
     * shared by all adapter instances, and the last setListener call wins.
     */
    public static ItemListener myListener;
    /**
     * Keyed by year or month header title; a title with no entry counts as expanded, because every
     * lookup defaults to true.
     */
    private final Map<String, Boolean> expandedState = new HashMap<>();
    private final EstimationActivity context;
    private List<GroupListItemModel> items;
    /**
     * Static and shared by every instance, and each constructor call replaces it, which drops
     * selections made through any earlier adapter. It holds only true values, so its size is the
     * selected count.
     */
    private static SparseBooleanArray mSelectedItemsIds;

    public GroupedAdapter(EstimationActivity context, List<GroupListItemModel> items, RecyclerView recyclerView) {
        // The caller's list is stored by reference, so remove() edits that same list.
        this.items = items;
        this.context = context;
        GroupedAdapter.mSelectedItemsIds = new SparseBooleanArray();
    }

    public void toggleSelection(int position) {
        // SparseBooleanArray.get returns false for an absent key, so an unselected position flips
        // to true and a selected one flips to false and is deleted.
        selectView(position, !GroupedAdapter.mSelectedItemsIds.get(position));
    }

    public void selectView(int position, boolean value) {
        // Deletes rather than stores false, so getSelectedCount, which is size(), counts only
        // selected positions; the full refresh redraws every highlight.
        if (value) GroupedAdapter.mSelectedItemsIds.put(position, value);
        else
            GroupedAdapter.mSelectedItemsIds.delete(position);

        notifyDataSetChanged();
    }

    public void removeSelection() {
        GroupedAdapter.mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return GroupedAdapter.mSelectedItemsIds.size();
    }

    public Estimation getItem(int position) {
        return items.get(position).getData();
    }

    public void remove(Estimation estimation) {
        // items holds list models, so remove the model that wraps this estimation
        Iterator<GroupListItemModel> iterator = items.iterator();
        while (iterator.hasNext()) {
            Estimation data = iterator.next().getData();
            // Compares with Estimation.equals and removes only the first match; a null argument
            // removes nothing but still refreshes the list.
            if (estimation != null && estimation.equals(data)) {
                iterator.remove();
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the filtered list rather than items, so the position matches what the RecyclerView
        // shows.
        return getVisibleItems().get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than the two header constants gets a data row layout.
        if (viewType == GroupListItemModel.TYPE_YEAR_HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_year, parent, false);
            return new YearViewHolder(v);
        } else if (viewType == GroupListItemModel.TYPE_MONTH_HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_month, parent, false);
            return new MonthViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.estimation_list_item, parent, false);
            return new DataViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int pos) {
        // The visible list is rebuilt on every bind, which costs one pass over items per row.
        GroupListItemModel item = getVisibleItems().get(pos);
        if (h instanceof YearViewHolder) {
            YearViewHolder vh = (YearViewHolder) h;
            vh.title.setText(item.getTitle());
            vh.tvTotal.setText(item.getGroupTotal());
        } else if (h instanceof MonthViewHolder) {
            MonthViewHolder vh = (MonthViewHolder) h;
            vh.title.setText(item.getTitle());
            vh.tvTotal.setText(item.getGroupTotal());
        } else if (h instanceof DataViewHolder) {
            ((DataViewHolder) h).bind(context, item.getData());
        }
    }

    @Override
    public int getItemCount() {
        return getVisibleItems().size();
    }

    /**
     * Walks items in order and remembers the latest year and month titles, so each month header
     * must follow its year header and each data row must follow its month header. Example: items
     * Y1, M1, r1, Y2, M2, r2 with expandedState {M1=false} yield Y1, M1, Y2, M2, r2.
     */
    private List<GroupListItemModel> getVisibleItems() {
        List<GroupListItemModel> result = new ArrayList<>();
        String currentYear = null;
        String currentMonth = null;

        // type 0 = year header, type 1 = month header, otherwise a data row
        for (GroupListItemModel item : items) {
            // Year headers are always added.
            if (item.getType() == GroupListItemModel.TYPE_YEAR_HEADER) {
                currentYear = item.getTitle();
                result.add(item);
            } else if (item.getType() == GroupListItemModel.TYPE_MONTH_HEADER) {
                currentMonth = item.getTitle();
                // Below Android N (API 24), which Map.getOrDefault needs, neither month headers
                // nor data rows are added, so only year headers appear there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // A month header shows unless its enclosing year is collapsed;
                    // Boolean.TRUE.equals also treats a stored null as collapsed.
                    if (Boolean.TRUE.equals(expandedState.getOrDefault(currentYear, true))) {
                        result.add(item);
                    }
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // A data row checks only its month's flag, so a collapsed year hides its month
                    // headers but keeps their rows unless those months are also collapsed.
                    if (Boolean.TRUE.equals(expandedState.getOrDefault(currentMonth, true))) {
                        result.add(item);
                    }
                }
            }
        }
        return result;
    }

    public SparseBooleanArray getSelectedIds() {
        // Returns the current array itself; removeSelection swaps in a new one, so a reference
        // held across that call goes stale.
        return GroupedAdapter.mSelectedItemsIds;
    }

    public void setListener(ItemListener myListener) {
        GroupedAdapter.myListener = myListener;
    }

    public interface ItemListener {
        void estimationClicked(Estimation item, int position);

        void estimationLongClicked(Estimation item, int position);
    }

    // ---------------- Header Year ----------------
    public static class YearViewHolder extends RecyclerView.ViewHolder {
        TextView title, tvTotal;

        YearViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.headerYearTitle);
            tvTotal = v.findViewById(R.id.tvTotal);
        }
    }

    // ---------------- Header Month ----------------
    public static class MonthViewHolder extends RecyclerView.ViewHolder {
        TextView title, tvTotal;

        MonthViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.headerMonthTitle);
            tvTotal = v.findViewById(R.id.tvTotal);
        }
    }

    // ---------------- Data Item ----------------
    public static class DataViewHolder extends RecyclerView.ViewHolder {
        TextView estimationName, estimationType, creationDate, estimationFinalTotal;
        ImageButton estimationAction;

        DataViewHolder(View v) {
            super(v);
            estimationName = v.findViewById(R.id.estimation_name);
            estimationType = v.findViewById(R.id.estimation_type);
            creationDate = v.findViewById(R.id.creation_date);
            estimationFinalTotal = v.findViewById(R.id.estimation_final_total);
            estimationAction = v.findViewById(R.id.estimation_action);
        }

        /**
         * Runs on every bind, so each listener is replaced and captures this row's Estimation.
         */
        void bind(EstimationActivity context, Estimation item) {
            estimationName.setText(item.getEstimationName());
            creationDate.setText(item.getDateCreated());
            estimationType.setText(item.getEstimationNo());
            // With a positive advance charge the row shows the balance due instead of the final
            // total, prefixed in both cases by the currency symbol and a space.
            if (item.getAdvanceCharge() > 0) {
                estimationFinalTotal.setText(item.getCurrencySymbol() + " " + item.getBalanceDue());
            } else {
                estimationFinalTotal.setText(item.getCurrencySymbol() + " " + item.getFinalTotal());
            }
            // Each tap builds a fresh popup; Delete and Edit pass this row's Estimation to the
            // activity.
            estimationAction.setOnClickListener(v -> {
                //Creating the instance of PopupMenu
                PopupMenu popup = new PopupMenu(context, v);
                //Inflating the Popup using xml file
                popup.getMenuInflater()
                        .inflate(R.menu.estimation_list_popup_menu, popup.getMenu());

                popup.show();
                //registering Popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(menuItem -> {
                    int itemId = menuItem.getItemId();
                    if (itemId == R.id.action_delete) {
                        context.deleteEstimation(item);
                    } else if (itemId == R.id.action_edit) {
                        context.openAddNewDialog(item, EstimationActivity.EstimationAction.ACTION_EDIT);
                    }
                    // Returns true for every menu item, which marks the click handled even when
                    // the id matches neither action.
                    return true;
                });
            });
            // getAdapterPosition is read at click time, so the position is current even if rows
            // moved after binding; myListener must already be set, or the tap throws
            // NullPointerException.
            itemView.setOnClickListener(v -> myListener.estimationClicked(item, getAdapterPosition()));
            itemView.setOnLongClickListener(v -> {
                myListener.estimationLongClicked(item, getAdapterPosition());
                return true;
            });
            // Selection is looked up by adapter position, so the highlight follows positions in
            // the visible list, not the Estimation itself.
            if (mSelectedItemsIds.get(getAdapterPosition())) {
                itemView.setBackgroundColor(0x9934B5E4);
            } else {
                itemView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }
}
