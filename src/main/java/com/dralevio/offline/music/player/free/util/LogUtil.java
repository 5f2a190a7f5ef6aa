/*
 * Writes error messages to Logcat under the fixed tag "LogUtil".
 */
package com.dralevio.offline.music.player.free.util;

import android.util.Log;

public class LogUtil {
	
	public static void logError(String msg){
		Log.e("LogUtil",msg);
	}
}
