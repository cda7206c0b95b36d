/*
 * Keeps position markers in a list that the base ItemizedOverlay reads through createItem and
 * size, plus a separate route that draw joins with lines beneath those markers. Each change to the
 * marker list is followed by populate so the base class rebuilds its item cache. Taps are mapped
 * back to the same list index and passed to the listener only for clickable items.
 */
package com.garnolia.lib.mix.ui.mapoverlays;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.brileza.mix.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.garnolia.fleet.FleetUI;
import com.garnolia.lib.listeners.MixItemizedOverlayListener;
import com.garnolia.lib.mix.data.model.Position;
import com.garnolia.lib.mix.data.model.PositionList;

import java.util.ArrayList;

/**
 * Route coordinates overlay list 
 */
public class RouteItemizedOverlay extends ItemizedOverlay<PositionOverlayItem> {
	private ArrayList<PositionOverlayItem> mOverlays = new ArrayList<PositionOverlayItem>();
	private MixItemizedOverlayListener listener;
	private PositionList tracks;
	/**
	 * Resolved once when the class loads, from the FleetUI singleton's application context, so
	 * that instance must exist before this class is first used.
	 */
	private static Resources RES = FleetUI.getInstance().
			getApplicationContext().getResources();

	/**
	 * Constructor
	 * @param defaultMarker default position marker
	 * @param listener
	 */
	public RouteItemizedOverlay(Drawable defaultMarker, MixItemizedOverlayListener listener) {
		super(boundCenter(defaultMarker));
		this.listener = listener;
		populate();
	}

	/**
	 * Clears the list for new positions to be added 
	 */
	public void clear() {
		mOverlays.clear();
		populate();
	}

	/**
	 * Add a route to the overlay list
	 * @param tracks a list of positions
	 */
	public void addRoute(PositionList tracks) {
		// Only the reference is kept; clear does not reset it, and the lines are drawn from it on
		// every draw call.
		this.tracks = tracks;
	}

	/**
	 * Adds a marker for a position
	 * @param pos the position to mark
	 * @param isStartOfMovement
	 */
	public void addOverlay(Position pos, Boolean isStartOfMovement) {
		if (pos != null) {
			GeoPoint point = pos.toGeoPoint();
			if (point != null) {
				PositionOverlayItem overlayItem = new PositionOverlayItem(point, "", "", pos,
					isStartOfMovement);
	
				Drawable d;
				// The Boolean has three states: null picks the plain location icon, true the start
				// icon and false the end icon.
				if (isStartOfMovement == null) {
					d = RES.getDrawable(R.drawable.icon_location);
				} else if (isStartOfMovement == true) {
					d = RES.getDrawable(R.drawable.icon_start);
				} else {
					d = RES.getDrawable(R.drawable.icon_end);
				}
	
				if (d != null) {
					overlayItem.setMarker(ItemizedOverlay.boundCenter(d));
					mOverlays.add(overlayItem);
				}
				populate();
			}
		}
	}

	@Override
	protected PositionOverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (!shadow) {
			if (tracks != null) {
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setStrokeCap(Paint.Cap.ROUND);
				paint.setStrokeWidth(5.0f);
				// Alpha 90 of 255 gives a translucent blue line about 35 percent opaque.
				paint.setARGB(90, 0, 0, 255);
				int numPoints = tracks.size();

				GeoPoint curPoint, lastPoint = null;
				Position curPos = null, prevPos = null;
				Point lastScreenCoords, curScreenCoords;

				for (int i = 0; i < numPoints; i++) {
					curPos = tracks.get(i);
					if (i == 0) {
						prevPos = curPos;
					} else {
						curPoint = curPos.toGeoPoint();
						if (prevPos != null) {
							lastPoint = prevPos.toGeoPoint();
						}
						if (curPoint != null && lastPoint != null) {
							lastScreenCoords = new Point();
							curScreenCoords = new Point();
	
							mapView.getProjection().toPixels(curPoint, curScreenCoords);
							mapView.getProjection().toPixels(lastPoint, lastScreenCoords);
							canvas.drawLine(curScreenCoords.x, curScreenCoords.y, lastScreenCoords.x,
									lastScreenCoords.y, paint);
							// prevPos advances only after a segment is drawn, so a later position
							// without a GeoPoint is bridged: for points A, missing, C the line
							// runs from A to C.
							prevPos = curPos;
						}
					}
				}
	
			}
			// Markers are drawn after the lines so they sit on top of the route.
			super.draw(canvas, mapView, shadow);
		}
	}

	@Override
	public boolean onTap(int index) {
		// The tap index follows the same list order that createItem serves to the base class.
		PositionOverlayItem positionOverlayItem = mOverlays.get(index);
		if (positionOverlayItem.isClickable()) {
			listener.positionPressed(positionOverlayItem.position, positionOverlayItem.isStartOfMovement);
		}
		
		return super.onTap(index);
	}

}
