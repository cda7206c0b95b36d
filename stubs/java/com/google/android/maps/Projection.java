package com.google.android.maps;

import android.graphics.Point;

/**
 * Stand-in for the Google Maps v1 Projection: turns a GeoPoint into pixel coordinates on the
 * MapView it came from.
 */
public interface Projection {

	/**
	 * Fills out (or a new Point when out is null) with the screen pixel of the point, and returns
	 * it.
	 */
	Point toPixels(GeoPoint in, Point out);
}
