/*
 * Package-private constructor: only this package makes updates.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Stand-in for the Google Maps Android API v2 CameraUpdate: a change of camera, made by
 * CameraUpdateFactory and applied by GoogleMap.moveCamera.
 */
public abstract class CameraUpdate {

	CameraUpdate() {
	}

	/**
	 * The camera after this change, for a map of the given size in pixels.
	 */
	abstract CameraPosition apply(CameraPosition current, int width, int height);
}
