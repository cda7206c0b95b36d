/*
 * Writes verbose Android log messages under one fixed tag when both constant flags are true.
 */
package com.garnolia.lib.debug;

import android.util.Log;

public class Dbug {
	public final static boolean DEBUG_ON = true; // ONLY ENABLE FOR DEBUG BUILD
	private final static boolean LOGGING_ON = true;


	public static void log(String message) {
		if (DEBUG_ON && LOGGING_ON) Log.v("MiXLib", message);
	}		
}
