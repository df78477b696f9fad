/*
 * Filters estimation items by item name and shows the matches: performSearch tests one item
 * against the query, and publishResult empties the adapter and refills it from the filtered list
 * in its order.
 */
package com.dalrora.behaviour;

import com.dalrora.domain.EstimationItem;
import com.dalrora.utils.EstimationItemsListAdapter;

import java.util.ArrayList;

public class SearchWithEstimationItem implements SearchBehaviour {

    private EstimationItemsListAdapter estimationItemsListAdapter;

    public SearchWithEstimationItem(EstimationItemsListAdapter estimationItemsListAdapter){
        this.estimationItemsListAdapter = estimationItemsListAdapter;
    }

    @Override
    public <T> boolean performSearch(T item, String query) {
        // The query is used as given while the name is lowercased, so callers pass it in
        // lowercase; an empty query matches every item.
        String itemName = ((EstimationItem)item).getItemName().toLowerCase();
        if (itemName.contains(query)) {
            return true;
        }
        return false;
    }

    @Override
    public <T> void publishResult(ArrayList<T> filteredList) {
        estimationItemsListAdapter.notifyDataSetChanged();
        estimationItemsListAdapter.clear();
        int listSize = filteredList.size();
        for (int i = 0; i < listSize; i++) {
            estimationItemsListAdapter.addTo(filteredList.get(i));
        }
        estimationItemsListAdapter.notifyDataSetInvalidated();
    }

}
