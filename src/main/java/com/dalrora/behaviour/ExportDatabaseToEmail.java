package com.dalrora.behaviour;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Backs the database up to app storage without messages, then offers the copy to an e-mail app
 * through the FileProvider.
 */
public class ExportDatabaseToEmail implements ExportDatabase {

    @Override
    public void exportDb(Context context) {
        ExportDatabaseToSdcard exportToSdcard = new ExportDatabaseToSdcard(false);
        exportToSdcard.exportDb(context);
        String backupPath = exportToSdcard.getBackupDBFilePath();
        // Null when no copy was made.
        if (backupPath == null) {
            return;
        }
        Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", new File(backupPath));

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("application/octet-stream");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Estimation database backup");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Database backup attached.");
        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(emailIntent, "Send backup by e-mail"));
    }
}
