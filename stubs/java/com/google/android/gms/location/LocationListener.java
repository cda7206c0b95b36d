/*
 * Fed by LocationClient's Relay, which drops fixes that come too often.
 */
package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for the Google Play services LocationListener: receives the fixes asked for through
 * LocationClient.requestLocationUpdates.
 */
public interface LocationListener {

	void onLocationChanged(Location location);
}
