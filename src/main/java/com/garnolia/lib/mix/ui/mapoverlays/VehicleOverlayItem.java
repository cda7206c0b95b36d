/*
 * Pairs a map marker's point, title and snippet with its VehicleStatus, which
 * VehicleItemizedOverlay reads back from the item when it is tapped.
 */
package com.garnolia.lib.mix.ui.mapoverlays;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.garnolia.lib.mix.data.model.VehicleStatus;

/**
 * Overlay item class 
 *
 */
public class VehicleOverlayItem extends OverlayItem {
	VehicleStatus vehicleStatus;

	public VehicleOverlayItem(GeoPoint point, String title, String snippet, VehicleStatus vehicleStatus) {
		super(point, title, snippet);
		this.vehicleStatus = vehicleStatus;
	}
}
