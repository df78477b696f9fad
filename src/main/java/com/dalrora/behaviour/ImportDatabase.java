/*
 * Strategy for restoring the app database from a file path.
 */
package com.dalrora.behaviour;

import android.content.Context;

public interface ImportDatabase {
 
	 void importDb(Context context,String filePath);
}
