/*
 * Static logging entry points called by the HTTP and data classes; every log overload here has an
 * empty body, so calls produce no output.
 */
package com.cyletix.debug;

public class CobiDbug {

	public static final boolean DEBUG_ON = false;
	private static final boolean LOGGING_ON = false;
	
	private static final String TAG = "CobiSdk";

	public static void log(String logMsg) {
	}

	public static void log(String methodTag, String logMsg) {
	}

	public static void log(String logMsg, Throwable tr) {
	}

	public static void log(String methodTag, String logMsg, Throwable tr) {
	}

}
