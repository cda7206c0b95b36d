package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Maps v1 ItemizedOverlay: populate() reads the subclass's items through
 * size() and createItem(int) and keeps them; draw() paints each kept item's marker at its
 * projected point. There is no shadow and no touch handling; onTap(int) is a hook for subclasses.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable defaultMarker;
	private List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/**
	 * Sets the drawable's bounds so that its centre sits on the point it marks. Returns the same
	 * drawable.
	 */
	protected static Drawable boundCenter(Drawable drawable) {
		if (drawable != null) {
			int width = Math.max(drawable.getIntrinsicWidth(), 0);
			int height = Math.max(drawable.getIntrinsicHeight(), 0);
			int left = -width / 2;
			int top = -height / 2;
			drawable.setBounds(left, top, left + width, top + height);
		}
		return drawable;
	}

	/**
	 * Reads the current items from the subclass and keeps them until the next call.
	 */
	protected final void populate() {
		int count = size();
		List<Item> newItems = new ArrayList<Item>(count);
		for (int i = 0; i < count; i++) {
			newItems.add(createItem(i));
		}
		items = newItems;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) {
			return;
		}
		Projection projection = mapView.getProjection();
		// Items are painted in list order, whereas Maps v1 paints them in the order from
		// getIndexToDraw, by default north to south, so southern markers end on top.
		for (Item item : items) {
			Drawable marker = item.marker != null ? item.marker : defaultMarker;
			if (marker == null || item.point == null) {
				continue;
			}
			Point p = projection.toPixels(item.point, null);
			canvas.save();
			canvas.translate(p.x, p.y);
			marker.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * Called for a tap on the item at the given index. Nothing is done here, and the tap is
	 * reported as not handled.
	 */
	protected boolean onTap(int index) {
		return false;
	}
}
