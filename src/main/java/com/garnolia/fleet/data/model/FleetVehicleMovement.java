/*
 * Library VehicleMovement with one added field, an associated asset id, stored as text behind a
 * plain getter and setter.
 */
package com.garnolia.fleet.data.model;

import com.garnolia.lib.mix.data.model.VehicleMovement;

public class FleetVehicleMovement extends VehicleMovement
{
	private String associatedAssetId;
	
	public FleetVehicleMovement()
	{
		super();
	}
	public String getAssociatedAssetId()
	{
		return associatedAssetId;
	}
	public void setAssociatedAssetId(String associatedAssetId)
	{
		this.associatedAssetId = associatedAssetId;
	}
}
