package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps Android API v2 LatLngBounds: the box between a south-west and a
 * north-east corner. When west is greater than east the box crosses the 180th meridian.
 */
public final class LatLngBounds {

	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		// Unlike the Maps API, which throws IllegalArgumentException when the south-west latitude
		// is above the north-east one, this takes any corners unchecked.
		this.southwest = southwest;
		this.northeast = northeast;
	}

	/**
	 * Grows the smallest box that holds every included point. Of the two ways to take in a new
	 * longitude, it picks the one that widens the box less.
	 */
	public static final class Builder {

		private double south = Double.POSITIVE_INFINITY;
		private double north = Double.NEGATIVE_INFINITY;
		private double west = Double.NaN;
		private double east = Double.NaN;

		public Builder() {
		}

		public Builder include(LatLng point) {
			south = Math.min(south, point.latitude);
			north = Math.max(north, point.latitude);
			double lng = point.longitude;
			if (Double.isNaN(west)) {
				west = lng;
				east = lng;
			} else if (!containsLongitude(lng)) {
				double widenWest = (west - lng + 360d) % 360d;
				double widenEast = (lng - east + 360d) % 360d;
				if (widenWest < widenEast) {
					west = lng;
				} else {
					east = lng;
				}
			}
			return this;
		}

		/**
		 * @throws IllegalStateException if no point was included
		 */
		public LatLngBounds build() {
			if (Double.isNaN(west)) {
				throw new IllegalStateException("no point was included in the bounds");
			}
			return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
		}

		private boolean containsLongitude(double lng) {
			if (west <= east) {
				return west <= lng && lng <= east;
			}
			return west <= lng || lng <= east;
		}
	}
}
