/*
 * Keeps a user-edited list of unit names in the default shared preferences under the key
 * units_list, stored as one JSON array string. The list is loaded once at creation and shown in a
 * RecyclerView through UnitsAdapter. Each add, edit or delete changes the in-memory list, notifies
 * the adapter at that position, then rewrites the whole array.
 */
package com.dalrora.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrora.R;
import com.dalrora.behaviour.UnitsAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ManageUnitsActivity extends AppCompatActivity {

    /**
     * The order of this list is both the display order and the saved order; adapter positions
     * index into it.
     */
    private ArrayList<String> unitsList;
    private UnitsAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_units_activity);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Manage Units");

        RecyclerView rvUnits = findViewById(R.id.rvUnits);
        Button btnAddUnit = findViewById(R.id.btnAddUnit);

        // Load saved units
        unitsList = loadUnits();

        adapter = new UnitsAdapter(unitsList, new UnitsAdapter.OnUnitActionListener() {
            @Override
            public void onEdit(int position, String currentValue) {
                showEditDialog(position, currentValue);
            }

            @Override
            public void onDelete(int position) {
                // Removal comes before the notify call so the adapter sees the shortened list, and
                // the save follows so the stored array matches.
                unitsList.remove(position);
                adapter.notifyItemRemoved(position);
                saveUnits(unitsList);
            }
        });

        rvUnits.setLayoutManager(new LinearLayoutManager(this));
        rvUnits.setAdapter(adapter);

        btnAddUnit.setOnClickListener(v -> showAddDialog());
    }

    // --- Dialog for adding new unit ---
    private void showAddDialog() {
        EditText input = new EditText(this);
        new AlertDialog.Builder(this)
                .setTitle("Add Unit")
                .setView(input)
                .setPositiveButton("Add", (dialog, which) -> {
                    String newUnit = input.getText().toString().trim();
                    // Blank input and exact duplicates are ignored; the check is case-sensitive,
                    // so Kg and kg can both exist.
                    if (!newUnit.isEmpty() && !unitsList.contains(newUnit)) {
                        unitsList.add(newUnit);
                        // New units go at the end, so the inserted position is the last index.
                        adapter.notifyItemInserted(unitsList.size() - 1);
                        saveUnits(unitsList);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    // --- Dialog for editing existing unit ---
    private void showEditDialog(int position, String currentValue) {
        EditText input = new EditText(this);
        input.setText(currentValue);
        new AlertDialog.Builder(this)
                .setTitle("Edit Unit")
                .setView(input)
                .setPositiveButton("Save", (dialog, which) -> {
                    String updatedUnit = input.getText().toString().trim();
                    // Unlike adding, an edit is not checked against other entries, so it can
                    // produce a duplicate.
                    if (!updatedUnit.isEmpty()) {
                        unitsList.set(position, updatedUnit);
                        adapter.notifyItemChanged(position);
                        saveUnits(unitsList);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }


    /**
     * A missing key yields an empty list. Text that cannot be parsed as a JSON array also leaves
     * the list empty, after the error is printed.
     */
    private ArrayList<String> loadUnits() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String json = prefs.getString("units_list", null);

        ArrayList<String> list = new ArrayList<>();
        if (json != null) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    private void saveUnits(ArrayList<String> units) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        // The whole list is serialized each time; apply writes the preferences in the background
        // without blocking.
        JSONArray array = new JSONArray(units);
        editor.putString("units_list", array.toString());
        editor.apply();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
