package com.google.android.maps;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the Google Maps v1 OverlayItem: a point with a title, a snippet and an optional
 * marker of its own. ItemizedOverlay draws the item's marker, or its default one when none was
 * set.
 */
public class OverlayItem {

	/**
	 * Maps v1 getters getPoint, getTitle, getSnippet are missing here.
	 */
	final GeoPoint point;
	final String title;
	final String snippet;
	Drawable marker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}
}
