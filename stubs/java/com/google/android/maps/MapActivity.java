package com.google.android.maps;

import android.app.Activity;

/**
 * Stand-in for the Google Maps v1 MapActivity: a plain Activity that asks its subclass whether a
 * route is displayed. It adds no lifecycle behaviour of its own.
 */
public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
