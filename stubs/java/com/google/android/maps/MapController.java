/*
 * Maps v1 MapController also has setCenter, zoomIn and zoomOut; this stub lacks them.
 */
package com.google.android.maps;

/**
 * Stand-in for the Google Maps v1 MapController: moves the centre and zoom of its MapView at once
 * (no animation).
 */
public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		mapView.setCenter(point);
	}

	/**
	 * Picks the closest zoom level at which both spans (microdegrees) fit in the view, around the
	 * current centre.
	 */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		mapView.setZoomLevel(mapView.zoomLevelForSpan(Math.abs(latSpanE6), Math.abs(lonSpanE6)));
	}

	/**
	 * Returns the zoom level reached, after clamping to the map's range.
	 */
	public int setZoom(int zoomLevel) {
		return mapView.setZoomLevel(zoomLevel);
	}
}
