/*
 * Two synchronized static fields, never cleared once set.
 */
package com.crittercism.app;

import android.content.Context;

/**
 * Stand-in for the Crittercism crash reporter, a service that cannot be reached here: it keeps the
 * app id it was started with and the user name, and sends nothing.
 */
public final class Crittercism {

	private static String appId;
	private static String username;

	private Crittercism() {
	}

	public static synchronized void init(Context context, String appId) {
		Crittercism.appId = appId;
	}

	public static synchronized void setUsername(String username) {
		Crittercism.username = username;
	}

	/**
	 * The app id given to init, or null before it.
	 */
	public static synchronized String getAppId() {
		return appId;
	}

	public static synchronized String getUsername() {
		return username;
	}
}
