/*
 * Unlike the Maps API Polyline, this has no setters such as setPoints or setColor to change it
 * once added.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps Android API v2 Polyline: what GoogleMap.addPolyline put on the map,
 * with the values its options had then. remove() takes it off the map.
 */
public final class Polyline {

	private final String id;
	private final List<Polyline> mapPolylines;
	private final List<LatLng> points;
	private final float width;
	private final int color;
	private final boolean geodesic;

	/**
	 * Made by GoogleMap.addPolyline, which has already added it to mapPolylines, the map's list.
	 */
	public Polyline(String id, PolylineOptions options, List<Polyline> mapPolylines) {
		this.id = id;
		this.mapPolylines = mapPolylines;
		this.points = new ArrayList<LatLng>(options.points);
		this.width = options.width;
		this.color = options.color;
		this.geodesic = options.geodesic;
	}

	public String getId() {
		return id;
	}

	/**
	 * A copy of the line's points, in the order they were added.
	 */
	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(points);
	}

	public float getWidth() {
		return width;
	}

	public int getColor() {
		return color;
	}

	public boolean isGeodesic() {
		return geodesic;
	}

	public void remove() {
		mapPolylines.remove(this);
	}
}
