/*
 * mapWidth and mapHeight give GoogleMap its camera and snapshot size, 256 while no view is laid
 * out.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the Google Maps Android API v2 SupportMapFragment: a support-library Fragment whose
 * view is a plain, empty View. getMap() gives this fragment's one GoogleMap, made on the first
 * call, even before the fragment has a view.
 */
public class SupportMapFragment extends Fragment {

	/**
	 * Used for the map's size while the fragment has no laid-out view.
	 */
	private static final int DEFAULT_SIZE = 256;

	private GoogleMap map;

	public SupportMapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(inflater.getContext());
	}

	public GoogleMap getMap() {
		if (map == null) {
			map = new GoogleMap(this);
		}
		return map;
	}

	int mapWidth() {
		View view = getView();
		return view != null && view.getWidth() > 0 ? view.getWidth() : DEFAULT_SIZE;
	}

	int mapHeight() {
		View view = getView();
		return view != null && view.getHeight() > 0 ? view.getHeight() : DEFAULT_SIZE;
	}
}
