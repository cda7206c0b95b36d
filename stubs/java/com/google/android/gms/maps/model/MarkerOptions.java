package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps Android API v2 MarkerOptions: collects a marker's settings for
 * GoogleMap.addMarker. Each setter returns the options so they can be chained.
 */
public final class MarkerOptions {

	LatLng position;
	String title;
	String snippet;
	BitmapDescriptor icon;
	float anchorU = 0.5f;
	float anchorV = 1f;

	public MarkerOptions() {
	}

	public MarkerOptions position(LatLng position) {
		// A null position is kept; the Maps API throws IllegalArgumentException for one.
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	/**
	 * The point of the image placed on the position, as fractions of its width and height.
	 */
	public MarkerOptions anchor(float u, float v) {
		this.anchorU = u;
		this.anchorV = v;
		return this;
	}
}
