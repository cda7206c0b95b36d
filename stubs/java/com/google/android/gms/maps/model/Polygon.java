/*
 * Unlike the Maps API Polygon, this has no setters such as setPoints or setFillColor to change it
 * once added.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps Android API v2 Polygon: what GoogleMap.addPolygon put on the map,
 * with the values its options had then. remove() takes it off the map.
 */
public final class Polygon {

	private final String id;
	private final List<Polygon> mapPolygons;
	private final List<LatLng> points;
	private final float strokeWidth;
	private final int strokeColor;
	private final int fillColor;

	/**
	 * Made by GoogleMap.addPolygon, which has already added it to mapPolygons, the map's list.
	 */
	public Polygon(String id, PolygonOptions options, List<Polygon> mapPolygons) {
		this.id = id;
		this.mapPolygons = mapPolygons;
		this.points = new ArrayList<LatLng>(options.points);
		this.strokeWidth = options.strokeWidth;
		this.strokeColor = options.strokeColor;
		this.fillColor = options.fillColor;
	}

	public String getId() {
		return id;
	}

	/**
	 * A copy of the outline's vertices, in the order they were added.
	 */
	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(points);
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
		mapPolygons.remove(this);
	}
}
