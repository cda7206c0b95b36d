/*
 * LocationClient reads interval(), fastestInterval() and isHighAccuracy(); priority here is either
 * high accuracy or everything else.
 */
package com.google.android.gms.location;

/**
 * Stand-in for the Google Play services LocationRequest: how often and how precisely
 * LocationClient should report fixes. The setters return the request so they can be chained.
 */
public final class LocationRequest {

	public static final int PRIORITY_HIGH_ACCURACY = 100;

	/**
	 * Used until setPriority is called: any value other than PRIORITY_HIGH_ACCURACY means the
	 * cheaper providers only.
	 */
	private static final int DEFAULT_PRIORITY = 102;
	private static final long DEFAULT_INTERVAL = 60L * 60L * 1000L;

	private long interval = DEFAULT_INTERVAL;
	private long fastestInterval = -1;
	private int priority = DEFAULT_PRIORITY;

	private LocationRequest() {
	}

	public static LocationRequest create() {
		return new LocationRequest();
	}

	/**
	 * The wished-for time between fixes, in milliseconds.
	 */
	public LocationRequest setInterval(long millis) {
		if (millis < 0) {
			throw new IllegalArgumentException("interval must not be negative: " + millis);
		}
		interval = millis;
		return this;
	}

	/**
	 * Fixes closer together than this, in milliseconds, are not delivered. Unless set, it is the
	 * interval itself.
	 */
	public LocationRequest setFastestInterval(long millis) {
		if (millis < 0) {
			throw new IllegalArgumentException("fastest interval must not be negative: " + millis);
		}
		fastestInterval = millis;
		return this;
	}

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	long interval() {
		return interval;
	}

	long fastestInterval() {
		return fastestInterval >= 0 ? fastestInterval : interval;
	}

	boolean isHighAccuracy() {
		return priority == PRIORITY_HIGH_ACCURACY;
	}
}
