/*
 * Behaves as an ordinary ArrayList of VehicleMovement and adds only a last-updated date that can
 * be set.
 */
package com.garnolia.lib.mix.data.model;

import java.util.ArrayList;
import java.util.Date;

/**
 * A named list type for an asset's movements, with the time they were last updated.
 */
public class VehicleMovementList extends ArrayList<VehicleMovement> {

	private Date lastUpdated;

	public void setLastUpdated(Date lastUpdated) {
		this.lastUpdated = lastUpdated;
	}
}
