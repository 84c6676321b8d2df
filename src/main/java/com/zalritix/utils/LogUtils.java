/*
 * Writes debug messages to Android's log under one tag, when enabled.
 */
package com.zalritix.utils;

import android.util.Log;

public class LogUtils {
	private static boolean showLog = true;
	
	public static void d(Object message) {
		if (showLog) {
			// A null message throws NullPointerException here.
			Log.d("acac", message.toString());
		}
	}

}
