/*
 * Maps v1 MapView extends ViewGroup; this is a plain View, so it can hold no child views.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps v1 MapView: a plain View with a centre, a zoom level and a list of
 * overlays. It loads no tiles: onDraw fills a plain background (darker in satellite mode) and then
 * draws the overlays, shadow pass first. Pixels follow the Web Mercator projection with 256-pixel
 * tiles.
 */
public class MapView extends View {

	private static final int MIN_ZOOM = 1;
	private static final int MAX_ZOOM = 21;
	private static final int TILE_SIZE = 256;
	private static final int STREET_BACKGROUND = Color.rgb(233, 229, 220);
	private static final int SATELLITE_BACKGROUND = Color.rgb(40, 52, 40);

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new MercatorProjection();
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoomLevel = MIN_ZOOM;
	private boolean satellite;
	private boolean builtInZoomControls;

	/**
	 * The apiKey is ignored and any Context is taken; Maps v1 throws IllegalArgumentException
	 * unless the context is a MapActivity.
	 */
	public MapView(Context context, String apiKey) {
		super(context);
	}

	public void setBuiltInZoomControls(boolean on) {
		// Only the flag is stored; unlike Maps v1, no zoom buttons appear.
		builtInZoomControls = on;
	}

	public MapController getController() {
		return controller;
	}

	/**
	 * The live list of overlays, drawn in order.
	 */
	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public Projection getProjection() {
		return projection;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(satellite ? SATELLITE_BACKGROUND : STREET_BACKGROUND);
		List<Overlay> toDraw = new ArrayList<Overlay>(overlays);
		for (Overlay overlay : toDraw) {
			overlay.draw(canvas, this, true);
		}
		for (Overlay overlay : toDraw) {
			overlay.draw(canvas, this, false);
		}
	}

	void setCenter(GeoPoint point) {
		if (point != null) {
			center = point;
			invalidate();
		}
	}

	int setZoomLevel(int level) {
		zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
		invalidate();
		return zoomLevel;
	}

	/**
	 * The highest zoom level at which the spans, in microdegrees around the current centre, fit in
	 * the view. A view not laid out yet counts as one tile square.
	 */
	int zoomLevelForSpan(int latSpanE6, int lonSpanE6) {
		int width = getWidth() > 0 ? getWidth() : TILE_SIZE;
		int height = getHeight() > 0 ? getHeight() : TILE_SIZE;
		double centerLat = center.getLatitudeE6() / 1E6;
		double halfLat = latSpanE6 / 2E6;
		// Fractions of the whole world's width and height at zoom 0.
		double spanX = lonSpanE6 / 1E6 / 360d;
		double spanY = Math.abs(mercatorY(centerLat + halfLat) - mercatorY(centerLat - halfLat));
		int level = MAX_ZOOM;
		while (level > MIN_ZOOM) {
			double worldSize = (double) TILE_SIZE * (1L << level);
			if (spanX * worldSize <= width && spanY * worldSize <= height) {
				break;
			}
			level--;
		}
		return level;
	}

	/**
	 * Latitude in degrees to a vertical position from 0 (north edge) to 1 (south edge).
	 */
	static double mercatorY(double latitude) {
		double lat = Math.max(-85.05112878, Math.min(85.05112878, latitude));
		double sin = Math.sin(Math.toRadians(lat));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	/**
	 * Longitude in degrees to a horizontal position from 0 (180 W) to 1 (180 E).
	 */
	static double mercatorX(double longitude) {
		return (longitude + 180d) / 360d;
	}

	private class MercatorProjection implements Projection {

		@Override
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			double worldSize = (double) TILE_SIZE * (1L << zoomLevel);
			double dx = (mercatorX(in.getLongitudeE6() / 1E6) - mercatorX(center.getLongitudeE6() / 1E6)) * worldSize;
			double dy = (mercatorY(in.getLatitudeE6() / 1E6) - mercatorY(center.getLatitudeE6() / 1E6)) * worldSize;
			out.x = (int) Math.round(getWidth() / 2d + dx);
			out.y = (int) Math.round(getHeight() / 2d + dy);
			return out;
		}
	}
}
