/*
 * Array adapter that shows each customer's name and mobile number for CustomerMasterActivity,
 * tracks multi-selection by row position, and supports search through an AppFilter. The adapter
 * and its ArrayAdapter base share the same customerList. Once getFilter has created the filter,
 * add and remove also update the filter's own copy, so later searches see the change. Selection
 * state is a SparseBooleanArray keyed by position, and every selection change calls
 * notifyDataSetChanged so the rows repaint.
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
import com.dalrora.activity.CustomerMasterActivity;
import com.dalrora.behaviour.SearchWithCustomer;
import com.dalrora.domain.Customer;

import java.util.ArrayList;

public class CustomerMasterListAdapter extends ArrayAdapter<Customer> {

    private final CustomerMasterActivity context;
    private ArrayList<Customer> customerList;
    private final int rowResourceId;
    private AppFilter<Customer> filter;
    private SparseBooleanArray mSelectedItemsIds;

    public CustomerMasterListAdapter(CustomerMasterActivity context, int rowResourceId, ArrayList<Customer> customerList) {
        super(context, rowResourceId, customerList);
        mSelectedItemsIds = new SparseBooleanArray();
        this.context = context;
        this.customerList = customerList;
        this.rowResourceId = rowResourceId;
    }

    public Customer getItem(int position) {
        return customerList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A fresh row is inflated on every call; the recycled convertView is ignored.
        convertView = inflater.inflate(rowResourceId, parent, false);

        TextView customerName = convertView.findViewById(R.id.customer_name1);
        TextView customerMobile = convertView.findViewById(R.id.customer_mobile1);

        Customer c = customerList.get(position);

        customerName.setText(c.getCustomerName());
        customerMobile.setText(c.getMobileNo());

        // Selected rows get the highlight colour, and unselected rows need no reset because each
        // row is newly inflated.
        if (mSelectedItemsIds.get(position)) {
            convertView.setBackgroundColor(0x9934B5E4);
        }
        return convertView;
    }

    @Override
    public void add(Customer item) {
        // A new customer goes to the top of both the shown list and the filter's copy, so the two
        // stay in the same order.
        customerList.add(0,item);
        if (filter != null) filter.getSourceObjects().add(0, item);

        notifyDataSetChanged();
    }

    /**
     * Appends at the end of the shown list only; the filter's copy is not touched.
     */
    public <T> void addTo(T item) {
        customerList.add((Customer) item);

        notifyDataSetChanged();
    }

    public void update(Customer item) {
        // Finding the entry uses Customer equality; a customer that is not in the list is ignored,
        // and a match is replaced in place.
        if(this.customerList.indexOf(item) != -1) {
            customerList.set(customerList.indexOf(item), item);
            notifyDataSetChanged();
        }
    }

    @Override
    public void remove(Customer item) {
        customerList.remove(item);
        if (filter != null) filter.getSourceObjects().remove(item);

        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        // Flips the position's state, selecting it if it was unselected and clearing it if it was
        // selected.
        selectView(position, !mSelectedItemsIds.get(position));
    }


    public void removeSelection() {
        // The map is replaced rather than cleared, so an array returned earlier by getSelectedIds
        // keeps its old entries.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void selectView(int position, boolean value) {
        // Only true entries are stored, so size() equals the number of selected rows.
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
            // Cached after the first call; add() and remove() keep its copy in step.
            filter = new AppFilter<Customer>(customerList, new SearchWithCustomer(this));
        }
        return filter;
    }

    public ArrayList<Customer> getCustomer() {
        return customerList;
    }

    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }


}
