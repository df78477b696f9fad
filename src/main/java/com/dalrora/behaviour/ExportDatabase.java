/*
 * Strategy for exporting the app database to a destination, given a Context.
 */
package com.dalrora.behaviour;

import android.content.Context;

public interface ExportDatabase {
	void exportDb(Context context);
}
