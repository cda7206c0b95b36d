/*
 * Unlike the Maps API LatLng, this is not Parcelable and cannot go into a Bundle.
 */
package com.google.android.gms.maps.model;

/**
 * Stand-in for the Google Maps Android API v2 LatLng: an immutable point in degrees. The latitude
 * is clamped to [-90, 90] and the longitude wrapped into [-180, 180).
 */
public final class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = Math.max(-90d, Math.min(90d, latitude));
		if (longitude >= -180d && longitude < 180d) {
			this.longitude = longitude;
		} else {
			this.longitude = ((longitude - 180d) % 360d + 360d) % 360d - 180d;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof LatLng)) {
			return false;
		}
		LatLng other = (LatLng) o;
		return Double.compare(latitude, other.latitude) == 0 && Double.compare(longitude, other.longitude) == 0;
	}

	@Override
	public int hashCode() {
		return 31 * Double.valueOf(latitude).hashCode() + Double.valueOf(longitude).hashCode();
	}

	@Override
	public String toString() {
		return "lat/lng: (" + latitude + "," + longitude + ")";
	}
}
