/*
 * Forwards analytics calls to FlurryAgent as static methods and supplies the API key only when a
 * session starts. The other calls pass their arguments straight through.
 */
package com.cyletix.lib.flurry.wrapper;

import android.content.Context;

import com.flurry.android.FlurryAgent;

/**
 * Hands analytics calls to FlurryAgent, keeping the API key in one place.
 */
public class FlurryWrapper {

	private static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

	public static void logEvent(String eventName) {
		FlurryAgent.logEvent(eventName);
	}

	public static void onStartSession(Context context) {
		// Every session is started with the one key held in this class.
		FlurryAgent.onStartSession(context, FLURRY_API_KEY);
	}

	public static void onEndSession(Context context) {
		FlurryAgent.onEndSession(context);
	}

	public static void setUserId(String userId) {
		FlurryAgent.setUserId(userId);
	}
}
