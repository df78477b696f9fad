package com.dalrora.behaviour;

import android.content.Context;

/**
 * ExportDatabase implementation meant for Dropbox backups.
 */
public class ExportDatabaseToDropbox implements ExportDatabase{

	@Override
	public void exportDb(Context context) {
		//TODO Export to the drop box.
		
	}

}
