package com.google.android.maps;

import android.graphics.Canvas;

/**
 * Stand-in for the Google Maps v1 Overlay: something a MapView draws over the map, in a shadow
 * pass and then a normal pass. The base class draws nothing.
 */
public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
