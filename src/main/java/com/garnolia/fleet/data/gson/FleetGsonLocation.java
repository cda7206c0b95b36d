/*
 * Holds a location area record and copies it into a FleetLocation. The record has bounds, radius,
 * colour, type and an optional list of coordinate points. Each coordinate becomes a Place through
 * FleetGsonPlace.toPlace, in input order. The radius and the bounds stay strings and are passed
 * through without parsing.
 */
package com.garnolia.fleet.data.gson;

import com.google.gson.Gson;
import com.garnolia.fleet.data.model.FleetLocation;
import com.garnolia.lib.mix.data.model.Place;

import java.util.ArrayList;
import java.util.List;

public class FleetGsonLocation
{
    private String LocationId;
    private String Name;
    private String Colour;
    private String Type;
    private String RadiusMetres;
    private String MinLatitude;
    private String MaxLatitude;
    private String MinLongitude;
    private String MaxLongitude;
    private String SystemType;
    private List<FleetGsonPlace> Coordinates;

    @Override
    public String toString()
    {
        return new Gson().toJson(this);
    }

    public FleetLocation toLocation()
    {
        FleetLocation realLocation = new FleetLocation();

        realLocation.setColour(Colour);

        // When Coordinates is null, no list is set on the FleetLocation at all, whereas an empty
        // input list yields an empty list.
        if (Coordinates != null)
        {
            List<Place> placesList = new ArrayList<>();
            for (FleetGsonPlace gsonPlace: Coordinates)
                placesList.add(gsonPlace.toPlace());
            realLocation.setCoordinates(placesList);
        }

        realLocation.setLocationId(LocationId);
        realLocation.setMaxLatitude(MaxLatitude);
        realLocation.setMinLatitude(MinLatitude);
        realLocation.setMaxLongitude(MaxLongitude);
        realLocation.setMinLongitude(MinLongitude);
        realLocation.setName(Name);
        realLocation.setSystemType(SystemType);
        realLocation.setType(Type);
        realLocation.setRadiusMetres(RadiusMetres);

        return realLocation;
    }

}
