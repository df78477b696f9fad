package com.dalrora.behaviour;

import android.content.Context;

/**
 * ExportDatabase implementation meant for Google Drive backups.
 */
public class ExportDatabaseToGoogleDrive implements ExportDatabase {

	@Override
	public void exportDb(Context context) {		
		//TODO Export to google drive.
	}

}
