package com.garnolia.lib.mix.ui.mapoverlays;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.garnolia.lib.mix.data.model.Position;

/**
 * Overlay item class 
 *
 */
public class PositionOverlayItem extends OverlayItem {
	/**
	 * Defaults to clickable. RouteItemizedOverlay.onTap only notifies its listener for clickable
	 * items.
	 */
	boolean clickable = true;
	
	Position position;
	/**
	 * Three states: null means a plain position, true a start marker and false an end marker.
	 */
	Boolean isStartOfMovement;
	
	/**
	 * Constructor
	 * @param point
	 * @param title
	 * @param snippet
	 * @param position
	 * @param isStartOfMovement
	 */
	public PositionOverlayItem(GeoPoint point, String title, String snippet, Position position, Boolean isStartOfMovement){
		super(point, title, snippet);
		this.position = position;
		this.isStartOfMovement = isStartOfMovement;
	}
	
	/**
	 * Checks if a position is clickable to the map
	 * @return {@code true} if the position is clickable to the map
	 */
	public boolean isClickable() {
		return clickable;
	}
	
	/**
	 * Sets a new position click ability 
	 * @param clickable {@code true} if the position is clickable into the map
	 */
	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}

}
