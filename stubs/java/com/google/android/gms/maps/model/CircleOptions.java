/*
 * Package-visible fields let Circle's constructor copy them directly.
 */
package com.google.android.gms.maps.model;

import android.graphics.Color;

/**
 * Stand-in for the Google Maps Android API v2 CircleOptions: collects a circle's settings for
 * GoogleMap.addCircle. Each setter returns the options so they can be chained.
 */
public final class CircleOptions {

	LatLng center;
	double radius;
	float strokeWidth = 10f;
	int strokeColor = Color.BLACK;
	int fillColor = Color.TRANSPARENT;

	public CircleOptions() {
	}

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	/**
	 * In metres.
	 */
	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions strokeWidth(float width) {
		this.strokeWidth = width;
		return this;
	}

	public CircleOptions strokeColor(int color) {
		this.strokeColor = color;
		return this;
	}

	public CircleOptions fillColor(int color) {
		this.fillColor = color;
		return this;
	}
}
