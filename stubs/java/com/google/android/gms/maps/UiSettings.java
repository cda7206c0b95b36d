/*
 * Holds two of the library's switches; the rest are absent.
 */
package com.google.android.gms.maps;

/**
 * Stand-in for the Google Maps Android API v2 UiSettings: keeps the map's control and gesture
 * switches. Both start on.
 */
public final class UiSettings {

	private boolean zoomControlsEnabled = true;
	private boolean rotateGesturesEnabled = true;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public boolean isZoomControlsEnabled() {
		return zoomControlsEnabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
	}

	public boolean isRotateGesturesEnabled() {
		return rotateGesturesEnabled;
	}
}
