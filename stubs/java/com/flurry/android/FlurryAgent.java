/*
 * State is static and shared; the session count never goes negative, and logged names pile up
 * until the process ends.
 */
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Flurry analytics FlurryAgent, a service that cannot be reached here: it keeps
 * what it is told (API key, open sessions, user id, logged events) and sends nothing.
 */
public final class FlurryAgent {

	private static final List<String> loggedEvents = new ArrayList<String>();
	private static String apiKey;
	private static int openSessions;
	private static String userId;

	private FlurryAgent() {
	}

	/**
	 * Each start must be matched by an onEndSession; the session lasts while any is open.
	 */
	public static synchronized void onStartSession(Context context, String apiKey) {
		FlurryAgent.apiKey = apiKey;
		openSessions++;
	}

	public static synchronized void onEndSession(Context context) {
		if (openSessions > 0) {
			openSessions--;
		}
	}

	public static synchronized void logEvent(String eventName) {
		loggedEvents.add(eventName);
	}

	public static synchronized void setUserId(String userId) {
		FlurryAgent.userId = userId;
	}

	/**
	 * The names given to logEvent, oldest first (a copy).
	 */
	public static synchronized List<String> getLoggedEvents() {
		return new ArrayList<String>(loggedEvents);
	}

	public static synchronized boolean isSessionActive() {
		return openSessions > 0;
	}

	public static synchronized String getApiKey() {
		return apiKey;
	}

	public static synchronized String getUserId() {
		return userId;
	}
}
