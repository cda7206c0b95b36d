package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for the Google Maps Android API v2 Marker: what GoogleMap.addMarker put on the map,
 * with the values of its options. At most one marker of a map shows its info window at a time.
 * remove() takes it off the map.
 */
public final class Marker {

	private final String id;
	private final List<Marker> mapMarkers;
	private final LatLng position;
	private final String title;
	private final String snippet;
	private final BitmapDescriptor icon;
	private final float anchorU;
	private final float anchorV;
	private boolean infoWindowShown;

	/**
	 * Made by GoogleMap.addMarker, which has already added it to mapMarkers, the map's list.
	 */
	public Marker(String id, MarkerOptions options, List<Marker> mapMarkers) {
		this.id = id;
		this.mapMarkers = mapMarkers;
		this.position = options.position;
		this.title = options.title;
		this.snippet = options.snippet;
		this.icon = options.icon;
		this.anchorU = options.anchorU;
		this.anchorV = options.anchorV;
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	/**
	 * getIcon, getAnchorU and getAnchorV exist only in this stub; the Maps API Marker gives no
	 * getter for its icon or anchor.
	 */
	public BitmapDescriptor getIcon() {
		return icon;
	}

	public float getAnchorU() {
		return anchorU;
	}

	public float getAnchorV() {
		return anchorV;
	}

	/**
	 * Shows this marker's info window and hides any other on the same map. Does nothing once the
	 * marker is off the map.
	 */
	public void showInfoWindow() {
		if (!mapMarkers.contains(this)) {
			return;
		}
		for (Marker other : mapMarkers) {
			other.infoWindowShown = false;
		}
		infoWindowShown = true;
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	public void remove() {
		infoWindowShown = false;
		mapMarkers.remove(this);
	}
}
