/*
 * Groups trips under one asset id and converts them, in array order, into a VehicleMovementList
 * through FleetGsonTrip.toVehicleMovement.
 */
package com.garnolia.fleet.data.gson;

import com.google.gson.Gson;
import com.garnolia.lib.mix.data.model.VehicleMovement;
import com.garnolia.lib.mix.data.model.VehicleMovementList;

import java.util.List;

public class FleetGsonTripArray
{
    private String AssetId;
    private FleetGsonTrip[] Trips;

    public FleetGsonTripArray(List<FleetGsonTrip> gsonTrips)
    {
        // Sizing the array first lets toArray fill it in place; the list passed in must not be
        // null.
        Trips = new FleetGsonTrip[gsonTrips.size()];
        Trips = gsonTrips.toArray(Trips);
    }

    @Override
    public String toString()
    {
        return new Gson().toJson(this);
    }

    public VehicleMovementList toVehicleMovementList()
    {
        VehicleMovementList list = new VehicleMovementList();

        // Every trip goes through the vehicle conversion here; driver movements are never
        // produced.
        for (FleetGsonTrip gsonMov: Trips)
        {
            VehicleMovement vehicleMovement = gsonMov.toVehicleMovement();
            list.add(vehicleMovement);
        }

        return list;
    }

    public void setAssetId(String assetId)
    {
        AssetId = assetId;
    }

    public String getAssetId()
    {
        return AssetId;
    }
}
