package com.google.android.gms.maps.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps Android API v2 PolygonOptions: collects a polygon's outline and
 * colours for GoogleMap.addPolygon. Each setter returns the options so they can be chained.
 */
public final class PolygonOptions {

	final List<LatLng> points = new ArrayList<LatLng>();
	float strokeWidth = 10f;
	int strokeColor = Color.BLACK;
	int fillColor = Color.TRANSPARENT;

	public PolygonOptions() {
	}

	/**
	 * Appends a vertex to the outline.
	 */
	public PolygonOptions add(LatLng point) {
		// One vertex per call; the Maps API add takes any number as varargs.
		points.add(point);
		return this;
	}

	public PolygonOptions strokeWidth(float width) {
		this.strokeWidth = width;
		return this;
	}

	public PolygonOptions strokeColor(int color) {
		this.strokeColor = color;
		return this;
	}

	public PolygonOptions fillColor(int color) {
		this.fillColor = color;
		return this;
	}
}
