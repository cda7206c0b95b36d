package com.garnolia.lib.listeners;

import com.garnolia.lib.mix.data.model.Position;
import com.garnolia.lib.mix.data.model.VehicleStatus;

public interface MixItemizedOverlayListener {
	void vehicleItemPressed(VehicleStatus vehicle);
	void myLocationPressed();
	/**
	 * isStartOfMovement is a boxed Boolean, so it may be null.
	 */
	void positionPressed(Position position, Boolean isStartOfMovement);
}
