/*
 * The connected flag gates getLastLocation and requestLocationUpdates, which throw
 * IllegalStateException until the posted connect callback has run; each listener owns one Relay in
 * the map, and removal or disconnect unregisters it from LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Google Play services LocationClient, built on the platform LocationManager.
 * connect() reports onConnected through the main Looper, so the caller's current work finishes
 * first. getLastLocation() gives the last known GPS, then network, then passive fix.
 * requestLocationUpdates registers with LocationManager and passes its fixes on, dropping those
 * that come sooner than the request's fastest interval. Missing location permission reads as
 * "no fix".
 */
public class LocationClient {

	private static final String[] LAST_LOCATION_PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
			LocationManager.PASSIVE_PROVIDER };

	private final Context context;
	private final GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Map<LocationListener, Relay> relays = new HashMap<LocationListener, Relay>();
	private boolean connecting;
	private boolean connected;

	/**
	 * The failure listener is not kept, so onConnectionFailed is never called here, whereas the
	 * library calls it when it cannot connect.
	 */
	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks,
			GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener) {
		this.context = context;
		this.connectionCallbacks = connectionCallbacks;
	}

	/**
	 * Does nothing while connected or connecting. A disconnect() before the posted callback runs
	 * cancels the connection.
	 */
	public void connect() {
		if (connected || connecting) {
			return;
		}
		connecting = true;
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				if (!connecting) {
					return;
				}
				connecting = false;
				connected = true;
				connectionCallbacks.onConnected(null);
			}
		});
	}

	/**
	 * Stops every update request. Like the real client, it does not call onDisconnected, which is
	 * meant for connections lost unexpectedly.
	 */
	public void disconnect() {
		connecting = false;
		if (connected) {
			for (LocationListener listener : new ArrayList<LocationListener>(relays.keySet())) {
				removeLocationUpdates(listener);
			}
			connected = false;
		}
	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * The device's last known location, or null if it has none.
	 */
	public Location getLastLocation() {
		checkConnected();
		LocationManager manager = locationManager();
		if (manager == null) {
			return null;
		}
		for (String provider : LAST_LOCATION_PROVIDERS) {
			try {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null) {
					return location;
				}
			} catch (SecurityException e) {
				// No location permission: no fix from this provider.
			} catch (IllegalArgumentException e) {
				// The device has no such provider.
			}
		}
		return null;
	}

	/**
	 * Registers the listener for fixes on the main Looper, replacing its earlier request if any.
	 */
	public void requestLocationUpdates(LocationRequest request, LocationListener listener) {
		checkConnected();
		removeLocationUpdates(listener);
		LocationManager manager = locationManager();
		if (manager == null) {
			return;
		}
		Relay relay = new Relay(listener, request.fastestInterval());
		relays.put(listener, relay);
		List<String> available = manager.getAllProviders();
		String[] wanted = request.isHighAccuracy() ? new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }
				: new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };
		for (String provider : wanted) {
			if (available == null || !available.contains(provider)) {
				continue;
			}
			try {
				manager.requestLocationUpdates(provider, request.interval(), 0f, relay, Looper.getMainLooper());
			} catch (SecurityException e) {
				// No location permission: this provider sends nothing.
			} catch (IllegalArgumentException e) {
				// The provider went away in the meantime.
			}
		}
	}

	public void removeLocationUpdates(LocationListener listener) {
		Relay relay = relays.remove(listener);
		if (relay != null) {
			LocationManager manager = locationManager();
			if (manager != null) {
				manager.removeUpdates(relay);
			}
		}
	}

	private LocationManager locationManager() {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	private void checkConnected() {
		if (!connected) {
			throw new IllegalStateException("LocationClient is not connected: call connect() and wait for onConnected()");
		}
	}

	/**
	 * Passes platform fixes on to a Play services listener, at most one per fastest interval.
	 */
	private static class Relay implements android.location.LocationListener {

		private final LocationListener listener;
		private final long fastestInterval;
		private long lastDelivery = -1;

		Relay(LocationListener listener, long fastestInterval) {
			this.listener = listener;
			this.fastestInterval = fastestInterval;
		}

		@Override
		public void onLocationChanged(Location location) {
			long now = SystemClock.elapsedRealtime();
			if (lastDelivery >= 0 && now - lastDelivery < fastestInterval) {
				return;
			}
			lastDelivery = now;
			listener.onLocationChanged(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}
}
