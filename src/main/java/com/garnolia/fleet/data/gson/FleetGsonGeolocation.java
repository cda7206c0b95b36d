/*
 * Holds the parts of an address and converts them into a Geolocation with each part trimmed of
 * surrounding whitespace.
 */
package com.garnolia.fleet.data.gson;

import com.google.gson.Gson;
import com.garnolia.lib.mix.data.model.Geolocation;

public class FleetGsonGeolocation
{
    private String Suburb;
    private String City;
    private String Town;
    private String Region;
    private String Country;
    private String Zip;
    private String Road;

    @Override
    public String toString()
    {
        return new Gson().toJson(this);
    }

    public Geolocation toGeoLocation()
    {
        // The argument order differs from the field order: two leading nulls, then country,
        // region, city, town, suburb, zip and road. Each part is trimmed only when non-null, so a
        // missing part stays null instead of throwing. A value such as " Area " becomes "Area".
        Geolocation realLocation = new Geolocation(null,
                                                   null,
                                                   Country  == null ? null : Country.trim(),
                                                   Region   == null ? null : Region.trim(),
                                                   City     == null ? null : City.trim(),
                                                   Town     == null ? null : Town.trim(),
                                                   Suburb   == null ? null : Suburb.trim(),
                                                   Zip      == null ? null : Zip.trim(),
                                                   Road     == null ? null : Road.trim());
        return realLocation;
    }

}
