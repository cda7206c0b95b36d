/*
 * Lacks the library's tilt and bearing.
 */
package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps Android API v2 CameraPosition: where the map is centred and at
 * which zoom level.
 */
public final class CameraPosition {

	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
