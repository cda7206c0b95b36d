/*
 * Wraps an array of per-asset trip groups; the getter returns that array itself, not a copy.
 */
package com.garnolia.fleet.data.gson;

import com.google.gson.Gson;

public class FleetGsonTripList
{
    private FleetGsonTripArray[] TripList;

    @Override
    public String toString()
    {
        return new Gson().toJson(this);
    }

    public FleetGsonTripArray[] getTripList()
    {
        return TripList;
    }
}
