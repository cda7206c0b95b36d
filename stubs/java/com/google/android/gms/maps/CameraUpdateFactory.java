/*
 * Each update is an anonymous CameraUpdate that runs only when GoogleMap.moveCamera supplies the
 * current camera and view size; bounds that cross the antimeridian (east below west) get 360 added
 * to their span, so 170 to -170 spans 20 degrees.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for the Google Maps Android API v2 CameraUpdateFactory. Zoom levels follow Web
 * Mercator with 256-pixel tiles: at zoom z the world is 256 * 2^z pixels wide.
 */
public final class CameraUpdateFactory {

	private static final double TILE_SIZE = 256d;

	private CameraUpdateFactory() {
	}

	/**
	 * Centres the bounds and picks the highest zoom at which they fit in the map, leaving padding
	 * pixels free on each side. A single point gives the highest zoom.
	 */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
		return new CameraUpdate() {

			@Override
			CameraPosition apply(CameraPosition current, int width, int height) {
				double west = bounds.southwest.longitude;
				double east = bounds.northeast.longitude;
				double lngSpan = east >= west ? east - west : east + 360d - west;
				double northY = mercatorY(bounds.northeast.latitude);
				double southY = mercatorY(bounds.southwest.latitude);

				double availableWidth = Math.max(1, width - 2 * padding);
				double availableHeight = Math.max(1, height - 2 * padding);
				double zoom = GoogleMap.MAX_ZOOM;
				double spanX = lngSpan / 360d;
				double spanY = southY - northY;
				if (spanX > 0) {
					zoom = Math.min(zoom, log2(availableWidth / (TILE_SIZE * spanX)));
				}
				if (spanY > 0) {
					zoom = Math.min(zoom, log2(availableHeight / (TILE_SIZE * spanY)));
				}

				LatLng target = new LatLng(latitudeForMercatorY((northY + southY) / 2d), west + lngSpan / 2d);
				return new CameraPosition(target, GoogleMap.clampZoom((float) zoom));
			}
		};
	}

	/**
	 * Keeps the target and sets the zoom level.
	 */
	public static CameraUpdate zoomTo(final float zoom) {
		return new CameraUpdate() {

			@Override
			CameraPosition apply(CameraPosition current, int width, int height) {
				return new CameraPosition(current.target, GoogleMap.clampZoom(zoom));
			}
		};
	}

	private static double log2(double value) {
		return Math.log(value) / Math.log(2d);
	}

	/**
	 * Latitude in degrees to a vertical position from 0 (north edge) to 1 (south edge).
	 */
	private static double mercatorY(double latitude) {
		double lat = Math.max(-85.05112878, Math.min(85.05112878, latitude));
		double sin = Math.sin(Math.toRadians(lat));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	private static double latitudeForMercatorY(double y) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
	}
}
