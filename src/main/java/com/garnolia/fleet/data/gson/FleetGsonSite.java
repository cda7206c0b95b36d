/*
 * Holds a site record and builds a Site from its id, organisation id, name and its driver and
 * vehicle counts. SystemType appears only in toString output.
 */
package com.garnolia.fleet.data.gson;

import com.google.gson.Gson;
import com.garnolia.lib.mix.data.model.Site;

public class FleetGsonSite
{
    private String SiteId;
    private String OrganisationId;
    private String Name;
    private String SystemType;
    private int DriverCount;
    private int VehicleCount;

    @Override
    public String toString()
    {
        return new Gson().toJson(this);
    }

    public Site toSite()
    {
        return new Site(SiteId, OrganisationId, Name, DriverCount, VehicleCount);
    }
}
