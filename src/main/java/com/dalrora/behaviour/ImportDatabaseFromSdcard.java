/*
 * Restores the database from a file path through DBAdapter.importDB and tells the user the outcome
 * with a short toast.
 */
package com.dalrora.behaviour;

import android.content.Context;
import android.widget.Toast;

import com.dalrora.database.DBAdapter;

public class ImportDatabaseFromSdcard implements ImportDatabase{
 
    private DBAdapter estimationDBAdapter;
 
 
    @Override
    public void importDb(Context context,String filePath) {
        // A new adapter is created on every call; a false result and a thrown exception both show
        // "Import Failed!".
        estimationDBAdapter = new DBAdapter(context);
        try {
            boolean isImported = estimationDBAdapter.importDB(filePath);
            if(isImported){
                Toast.makeText(context.getApplicationContext(), "Import Successful!", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(context.getApplicationContext(), "Import Failed!", Toast.LENGTH_SHORT).show();
            }
 
        } catch (Exception e) {
            Toast.makeText(context.getApplicationContext(), "Import Failed!", Toast.LENGTH_SHORT).show();
        }
 
    }

}
