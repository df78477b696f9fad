/*
 * Copies the app's database file into a backup folder under the app-specific external Documents
 * directory and reports the result with a toast and a dialog. exportDb creates the folder when
 * needed, copies the file byte for byte and keeps the backup path for getBackupDBFilePath.
 */
package com.dalrora.behaviour;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.dalrora.database.DBConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class ExportDatabaseToSdcard implements ExportDatabase {

    public static final String DB_BACKUP_FOLDER = "estimation_db_backup";
    private String backupDBFilePath;
    /**
     * When false, only the success messages are hidden; the failure toast still appears.
     */
    private boolean shouldShowMessages = true;

    public ExportDatabaseToSdcard() {
    }

    @SuppressWarnings("unused")
    public ExportDatabaseToSdcard(boolean shouldShowMessages) {
        this.shouldShowMessages = shouldShowMessages;
    }

    @Override
    public void exportDb(Context context) {

        try {
            String dirPath = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();

            File file = new File(dirPath + File.separator + DB_BACKUP_FOLDER);
            if (!file.exists()) {
                file.mkdir();
            }

            // If the folder cannot be written, nothing is copied and no message is shown.
            if (file.canWrite()) {
                // The file that DatabaseHelper opens under DATABASE_NAME.
                File currentDB = context.getDatabasePath(DBConstants.DATABASE_NAME);
                File backupDB = new File(file, "contract_estimation");

                // Try-with-resources closes both channels, and the backup named
                // contract_estimation is overwritten on each run.
                try (FileChannel src = new FileInputStream(currentDB).getChannel();
                     FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                    dst.transferFrom(src, 0, src.size());
                }

                backupDBFilePath = backupDB.getAbsolutePath();

                if (shouldShowMessages) {
                    Toast.makeText(context.getApplicationContext(), "Backup Successful!", Toast.LENGTH_SHORT).show();
                    showAlertMessage(context, "Backup Successful!", "Your database has been backup at:" + file.getAbsolutePath());
                }

            }
        } catch (Exception e) {
            // Any failure, including a missing external files directory, ends here, and
            // backupDBFilePath keeps its previous value.
            Toast.makeText(context.getApplicationContext(), "Backup Failed!", Toast.LENGTH_SHORT).show();
        }
    }

    private void showAlertMessage(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Null until an export succeeds.
     */
    public String getBackupDBFilePath() {
        return backupDBFilePath;
    }

}
