/*
 * Values are copied from the options once; remove() edits GoogleMap's list, and a second call does
 * nothing.
 */
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for the Google Maps Android API v2 Circle: what GoogleMap.addCircle put on the map,
 * with the values of its options. remove() takes it off the map.
 */
public final class Circle {

	private final String id;
	private final List<Circle> mapCircles;
	private final LatLng center;
	private final double radius;
	private final float strokeWidth;
	private final int strokeColor;
	private final int fillColor;

	/**
	 * Made by GoogleMap.addCircle, which has already added it to mapCircles, the map's list.
	 */
	public Circle(String id, CircleOptions options, List<Circle> mapCircles) {
		this.id = id;
		this.mapCircles = mapCircles;
		this.center = options.center;
		this.radius = options.radius;
		this.strokeWidth = options.strokeWidth;
		this.strokeColor = options.strokeColor;
		this.fillColor = options.fillColor;
	}

	public String getId() {
		return id;
	}

	public LatLng getCenter() {
		return center;
	}

	public double getRadius() {
		return radius;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public int getFillColor() {
		return fillColor;
	}

	public void remove() {
		mapCircles.remove(this);
	}
}
