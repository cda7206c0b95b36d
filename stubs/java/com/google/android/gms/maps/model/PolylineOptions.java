package com.google.android.gms.maps.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps Android API v2 PolylineOptions: collects a line's points, width and
 * colour for GoogleMap.addPolyline. Each setter returns the options so they can be chained.
 */
public final class PolylineOptions {

	final List<LatLng> points = new ArrayList<LatLng>();
	float width = 10f;
	int color = Color.BLACK;
	boolean geodesic;

	public PolylineOptions() {
	}

	/**
	 * Appends a point to the line.
	 */
	public PolylineOptions add(LatLng point) {
		// One point per call; the Maps API add takes any number as varargs.
		points.add(point);
		return this;
	}

	public PolylineOptions width(float width) {
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions geodesic(boolean geodesic) {
		this.geodesic = geodesic;
		return this;
	}
}
