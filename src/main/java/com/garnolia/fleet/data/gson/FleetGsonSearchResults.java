/*
 * Holds the arrays of a search result and flattens its vehicles and drivers into one list of
 * AssetStatus. Sites, organisations, devices and locations are kept on the object but are not used
 * by getAssets.
 */
package com.garnolia.fleet.data.gson;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.garnolia.lib.mix.data.model.AssetStatus;

import java.util.ArrayList;
import java.util.List;

public class FleetGsonSearchResults
{
    private FleetGsonDriver[] Drivers;
    private FleetGsonVehicle[] Vehicles;
    private FleetGsonSite[] Sites;
    private JsonObject[] Organisations;
    private JsonObject[] Devices;
    private JsonObject[] Locations;

    @Override
    public String toString()
    {
        return new Gson().toJson(this);
    }

    public List<AssetStatus> getAssets()
    {
        // Vehicles come first, then drivers, each in array order. A null array is skipped, so a
        // result with neither gives an empty list.
        List<AssetStatus> assets = new ArrayList<>();

        if (Vehicles != null)
            for(FleetGsonVehicle vehicle: Vehicles)
            {
                AssetStatus asset = vehicle.toVehicleStatus();
                assets.add(asset);
            }

        if (Drivers != null)
            for(FleetGsonDriver driver: Drivers)
            {
                AssetStatus asset = driver.toDriverStatus();
                assets.add(asset);
            }

        return assets;
    }
}
