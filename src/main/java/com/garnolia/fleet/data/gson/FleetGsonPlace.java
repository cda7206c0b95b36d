/*
 * Holds one longitude/latitude pair as strings and copies both unchanged into a Place;
 * FleetGsonLocation uses it for each of its coordinates.
 */
package com.garnolia.fleet.data.gson;

import com.google.gson.Gson;
import com.garnolia.lib.mix.data.model.Place;

public class FleetGsonPlace
{
    private String Longitude;
    private String Latitude;

    @Override
    public String toString()
    {
        return new Gson().toJson(this);
    }

    public Place toPlace()
    {
        Place realPlace = new Place();

        realPlace.setLongitude(Longitude);
        realPlace.setLatitude(Latitude);

        return realPlace;
    }

}
