/*
 * Package-private constructor; BitmapDescriptorFactory is the only maker here.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for the Google Maps Android API v2 BitmapDescriptor: holds what the marker image was
 * made from, either a drawable resource id or a Bitmap. Nothing is decoded.
 */
public final class BitmapDescriptor {

	private final int resourceId;
	private final Bitmap bitmap;

	BitmapDescriptor(int resourceId, Bitmap bitmap) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
	}

	/**
	 * The resource id given to fromResource, or 0.
	 */
	public int getResourceId() {
		return resourceId;
	}

	/**
	 * The bitmap given to fromBitmap, or null.
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}
}
