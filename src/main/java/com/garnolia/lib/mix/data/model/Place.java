/*
 * Stores a coordinate as latitude, longitude and altitude strings and converts it for display: to
 * a GeoPoint in millionths of a degree, to text labelled by hemisphere, or to a key that joins
 * latitude and longitude. A missing or unparseable value becomes zero in the GeoPoint and text
 * conversions.
 */
package com.garnolia.lib.mix.data.model;

import com.google.android.maps.GeoPoint;

import java.text.DecimalFormat;

public class Place {

	String latitude = null;
	String longitude = null;
	String altitudeMeters = null;

	/**
	 * Return the latitude and longitude as a GeoPoint.
	 */
	public GeoPoint toGeoPoint()
	{
		int latE6 = 0;

		if (latitude != null) {
			try
			{
				float lat = Float.parseFloat(latitude);
				// Parsing as float keeps about seven significant digits; for example "51.5" gives
				// 51500000.
				latE6 = (int) (lat * 1E6);
			}
			catch (NumberFormatException e) {}
		}

		int longE6 = 0;

		if (longitude != null) {
			try
			{
				float longi = Float.parseFloat(longitude);
				longE6 = (int) (longi * 1E6);
			}
			catch (NumberFormatException e) {
			}
		}

		return new GeoPoint(latE6, longE6);
	}
	
	/**
	 * Return a human readable version of the latitude.
	 */
	public String getLatitudeString()
	{
		float latf = 0.0F;

		if (this.latitude != null) {
			try
			{
				latf = Float.parseFloat(latitude);
			}
			catch (NumberFormatException e) {}
		}
		// The pattern after ';' handles negative values, so -33.5 gives "S 33.500000" and 12 gives
		// "N 12.000000".
		DecimalFormat df = new DecimalFormat("N 0.000000;S 0.000000");
		return df.format(latf);
	}

	/**
	 * Return a human readable version of the longitude.
	 */
	public String getLongitudeString()
	{
		float longf = 0.0F;

		if (this.longitude != null) {
			try
			{
				longf = Float.parseFloat(longitude);
			}
			catch (NumberFormatException e) {}
		}
		DecimalFormat df = new DecimalFormat("E 0.000000;W 0.000000");
		return df.format(longf);
	}
	
	/**
	 * Return the unique latitude and longitude as a String.
	 */
	public String getLatLngString(){
		// The two strings are joined with no separator, so "51.5" and "-0.1" give "51.5-0.1", and
		// a null part shows as "null".
		return latitude + longitude;
	}

	public String getLatitude() {
		return latitude;
	}
	
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	
	public void setLatitude(double latitude) {
		// String.valueOf uses Java's double text, so 51.5 is stored as "51.5".
		this.latitude = String.valueOf(latitude);
	}

	public String getLongitude() {
		return longitude;
	}
	
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	
	public void setLongitude(double longitude) {
		this.longitude = String.valueOf(longitude);
	}

	public String getAltitudeMeters() {
		return altitudeMeters;
	}
	
	public void setAltitudeMeters(String altitudeMeters) {
		this.altitudeMeters = altitudeMeters;
	}
}
