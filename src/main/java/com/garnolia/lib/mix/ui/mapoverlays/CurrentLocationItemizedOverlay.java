package com.garnolia.lib.mix.ui.mapoverlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.brileza.mix.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.garnolia.lib.listeners.MixItemizedOverlayListener;
import com.garnolia.lib.mix.miscellaneous.Strings;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * Custom overlay representing a coordinate item
 *
 */
public class CurrentLocationItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	/**
	 * Holds at most one item, because setPosition replaces index 0 instead of appending.
	 */
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private Context context;
	private MixItemizedOverlayListener listener;

	/**
	 * Constructor
	 * @param context default context
	 * @param defaultMarker initial drawable to use as a marker
	 * @param listener 
	 */
	public CurrentLocationItemizedOverlay(Context context, Drawable defaultMarker, MixItemizedOverlayListener listener) {
		super(boundCenter(defaultMarker));
		this.context = context;
		this.listener = listener;
		// Populating the empty list gives the overlay a valid size of zero before the first
		// position is set.
		populate();
	}

	/**
	 * Clear all the points 
	 */
	public void clear() {
		// populate is not called here. The overlay keeps the items it last populated until the
		// next populate.
		mOverlays.clear();
	}

	/**
	 * Sets a new current position on the map Given a {@link GeoPoint}
	 * @param p the new current position
	 * @throws ParseException
	 */
	public void setPosition(GeoPoint p) throws ParseException {
		OverlayItem overlayItem = new OverlayItem(p, Strings.CURRENT_LOCATION, "");

		Drawable d = context.getResources().getDrawable(R.drawable.icon_mylocation);
		overlayItem.setMarker(ItemizedOverlay.boundCenter(d));

		// The first call appends the marker. Later calls overwrite it, so only one location marker
		// is ever shown.
		if (mOverlays.size() == 0) {
			mOverlays.add(overlayItem);
		} else {
			mOverlays.set(0, overlayItem);
		}

		// Must follow every change so that the overlay reads the new item through createItem.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	public int size() {
		return mOverlays.size();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The shadow pass is skipped, so the marker is drawn without a shadow.
		if (!shadow) {
			super.draw(canvas, mapView, shadow);
		}
	}

	@Override
	public boolean onTap(int index) {
		// The listener must be non-null. It is called for a tap on any index.
		listener.myLocationPressed();
		
		return super.onTap(index);
	}

}
