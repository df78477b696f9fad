package com.dalrora.utils;

import android.widget.Filter;

import com.dalrora.behaviour.SearchBehaviour;

import java.util.ArrayList;

/**
 * Generic search filter that keeps its own copy of the items and leaves matching and publishing to
 * a SearchBehaviour.
 */
class AppFilter<T> extends Filter {
    private ArrayList<T> sourceObjects;
    private SearchBehaviour searchBehaviour;

    public AppFilter(ArrayList<T> objects, SearchBehaviour searchBehaviour) {
        this.searchBehaviour = searchBehaviour;
        // The adapter applies its adds and removes to this copy too (getSourceObjects), so a search
        // runs over the rows that exist.
        sourceObjects = new ArrayList<T>();
        synchronized (this) {
            sourceObjects.addAll(objects);
        }
    }

    ArrayList<T> getSourceObjects() {
        return sourceObjects;
    }

    /**
     * As with any android.widget.Filter, this runs on a worker thread and publishResults runs on
     * the UI thread.
     */
    @Override
    protected FilterResults performFiltering(CharSequence chars) {
// chars will be the search keyword passed by user
        String filterSeq = chars.toString().toLowerCase();
        FilterResults result = new FilterResults();

        // The keyword is already lowercased, so performSearch always receives lowercase text. An
        // empty keyword returns the whole copy unfiltered.
        if (filterSeq != null && filterSeq.length() > 0) {
            ArrayList<T> filter = new ArrayList<>();
// filter from our actual list of data
            for (T object : sourceObjects) {
                if (this.searchBehaviour.performSearch(object, filterSeq)) {
// add the object if our desired text matches something any member of the list
                    filter.add(object);
                }
            }
            result.count = filter.size();
            result.values = filter;
        } else {
            synchronized (this) {
                result.values = sourceObjects;
                result.count = sourceObjects.size();
            }
        }

        return result;
    }

    @Override
    protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
// get the latest list of objects and assign it to relative adapter's list
        ArrayList<T> result = (ArrayList<T>) filterResults.values;
        this.searchBehaviour.publishResult(result);
    }
}
