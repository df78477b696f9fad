/*
 * Filters estimations by name for a search and shows the matches: performSearch tests one item
 * against the query, and publishResult rebuilds the adapter's list from the items that passed.
 */
package com.dalrora.behaviour;

import com.dalrora.domain.Estimation;
import com.dalrora.utils.EstimationListAdapter;

import java.util.ArrayList;

public class SearchWithEstimation implements SearchBehaviour {

    private EstimationListAdapter estimationListAdapter;

    public SearchWithEstimation(EstimationListAdapter estimationListAdapter){
        this.estimationListAdapter = estimationListAdapter;
    }

    @Override
    public <T> boolean performSearch(T item, String query) {
        // Only the name is lowercased, so a query holding capitals never matches; an item that is
        // not an Estimation throws ClassCastException.
        String estimationName = ((Estimation)item).getEstimationName().toLowerCase();
        if (estimationName.contains(query)) {
            return true;
        }
        return false;
    }

    @Override
    public <T> void publishResult(ArrayList<T> filteredList) {
        estimationListAdapter.notifyDataSetChanged();
        estimationListAdapter.clear();
        int listSize = filteredList.size();
        for (int i = 0; i < listSize; i++) {
            estimationListAdapter.addTo(filteredList.get(i));
        }
        estimationListAdapter.notifyDataSetInvalidated();
    }

}
