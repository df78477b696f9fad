/*
 * Shows a list of unit names in a RecyclerView with edit and delete buttons on each row,
 * forwarding button taps to an OnUnitActionListener. The adapter reads the list it was given
 * directly, so whoever changes that list must also notify the adapter for the rows to update.
 */
package com.dalrora.behaviour;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrora.R;

import java.util.List;

public class UnitsAdapter extends RecyclerView.Adapter<UnitsAdapter.UnitViewHolder> {

    /**
     * Callbacks take the row's current adapter position; onEdit also gets the unit name the row
     * was bound with.
     */
    public interface OnUnitActionListener {
        void onEdit(int position, String oldUnit);
        void onDelete(int position);
    }

    private List<String> units;
    private OnUnitActionListener listener;

    public UnitsAdapter(List<String> units, OnUnitActionListener listener) {
        this.units = units;
        this.listener = listener;
    }

    @NonNull
    @Override
    public UnitViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_unit, parent, false);
        return new UnitViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UnitViewHolder holder, int position) {
        String unitName = units.get(position);
        holder.tvUnitName.setText(unitName);

        // The position is read at click time, since removals above a row do not rebind it.
        holder.btnEdit.setOnClickListener(v -> {
            // The name is the one captured at bind time; the position can be
            // RecyclerView.NO_POSITION (-1) if the row is being removed.
            if (listener != null) listener.onEdit(holder.getAdapterPosition(), unitName);
        });

        holder.btnDelete.setOnClickListener(v -> {
            if (listener != null) listener.onDelete(holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return units.size();
    }

    /**
     * Looks up the three views once when the row is created, so binding does not search the layout
     * again.
     */
    public static class UnitViewHolder extends RecyclerView.ViewHolder {
        TextView tvUnitName;
        ImageView btnEdit, btnDelete;

        public UnitViewHolder(@NonNull View itemView) {
            super(itemView);
            tvUnitName = itemView.findViewById(R.id.tvUnitName);
            btnEdit = itemView.findViewById(R.id.btnEdit);
            btnDelete = itemView.findViewById(R.id.btnDelete);
        }
    }
}
