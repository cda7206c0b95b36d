/*
 * Shows one rotated vehicle marker per VehicleStatus, and the base class reads the items back
 * through createItem and size after each populate. Each draw call also holds the map zoom between
 * MIN_ZOOM and MAX_ZOOM. A tap on a marker hands its VehicleStatus to the listener.
 */
package com.garnolia.lib.mix.ui.mapoverlays;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.garnolia.fleet.FleetUI;
import com.garnolia.lib.listeners.MixItemizedOverlayListener;
import com.garnolia.lib.mix.data.model.VehicleStatus;

import java.util.ArrayList;

/**
 * Vehicle coordinates overlay list 
 *
 */
public class VehicleItemizedOverlay extends ItemizedOverlay<VehicleOverlayItem> {
	private ArrayList<VehicleOverlayItem> mOverlays = new ArrayList<VehicleOverlayItem>();
	private MixItemizedOverlayListener listener;
	/**
	 * These are the bounds draw enforces: a zoom of 3 is raised to 5, and a zoom of 21 is lowered
	 * to 19.
	 */
	private static final int MAX_ZOOM = 19;
	private static final int MIN_ZOOM = 5;

	/**
	 * Constructor
	 * @param defaultMarker
	 * @param listener
	 */
	public VehicleItemizedOverlay(Drawable defaultMarker, MixItemizedOverlayListener listener) {
		super(boundCenter(defaultMarker));
		this.listener = listener;
		populate();
	}

	/**
	 * Clears the list for it to be used by other vehicle coordinates 
	 */
	public void clear() {
		mOverlays.clear();
		populate();
	}

	/**
	 * Adds a new overlay
	 * @param vs
	 * @param point
	 * @param heading
	 * @param follow
	 */
	public void addOverlay(VehicleStatus vs, GeoPoint point, float heading, boolean follow) {

		if (vs != null && point != null) {

			VehicleOverlayItem overlayItem = new VehicleOverlayItem(point,
						vs.getDescription(), "", vs);

			final Bitmap vehicleImage = FleetUI.getInstance().getVehicleStateImage(vs, follow);
			Matrix m = new Matrix();
			// Rotation is in degrees about the origin. createBitmap with this matrix returns a new
			// bitmap sized to the rotated bounds, so a 40 by 40 image at 45 degrees grows to about
			// 57 by 57 before boundCenter centres it on the point.
			m.postRotate(heading);
			BitmapDrawable d = new BitmapDrawable(Bitmap.createBitmap(vehicleImage, 0, 0,
				vehicleImage.getWidth(), vehicleImage.getHeight(), m, true));

			overlayItem.setMarker(ItemizedOverlay.boundCenter(d));
			mOverlays.add(overlayItem);
			populate();
		}
	}

	@Override
	protected VehicleOverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		int zoomLevel = mapView.getZoomLevel();

		// The clamp runs on both the shadow and the non-shadow pass, before anything is drawn.
		if (zoomLevel < MIN_ZOOM) {
			mapView.getController().setZoom(MIN_ZOOM);
		} else if (zoomLevel > MAX_ZOOM) {
			mapView.getController().setZoom(MAX_ZOOM);
		}

		if (!shadow) {
			super.draw(canvas, mapView, shadow);
		}
	}

	@Override
	public boolean onTap(int index) {
		// The index matches the list order used by createItem.
		VehicleOverlayItem voi = mOverlays.get(index);
		listener.vehicleItemPressed(voi.vehicleStatus);

		return super.onTap(index);
	}

}
