/*
 * Holds a driver record and turns it into a DriverStatus. It copies the id, name and employee
 * number, plus the organisation, the linked vehicle's summary and the latest position when
 * present. The vehicle link gets a "V" prefix and the position's asset id a "D" prefix. toString
 * writes the non-null fields as JSON with default Gson settings, so the keys are the field names
 * as written.
 */
package com.garnolia.fleet.data.gson;

import com.google.gson.Gson;
import com.garnolia.lib.mix.data.model.DriverStatus;
import com.garnolia.lib.mix.data.model.Position;

public class FleetGsonDriver
{
    private String DriverId;
    private String OrganisationId;
    private String Name;
    private String OtherDeviceDriverId;
    private String EmployeeNumber;
    private String DeviceDriverId;
    private String SystemType;
    private String SiteId;
    private FleetGsonPosition LatestPosition;
    private FleetGsonVehicle AssociatedVehicle;

    @Override
    public String toString()
    {
        return new Gson().toJson(this);
    }

    public DriverStatus toDriverStatus()
    {
        // The DriverStatus gets the unprefixed DriverId; only the associated vehicle id and the
        // position's asset id carry prefixes.
        DriverStatus realAsset = new DriverStatus(DriverId, Name, EmployeeNumber);
        realAsset.setOrgId(OrganisationId);

        if (AssociatedVehicle != null)
        {
            String assocId = "V" + AssociatedVehicle.getAssetId();
            String assocName = AssociatedVehicle.getAssetName();
            String assocDesc = AssociatedVehicle.getAssetDescription();
            realAsset.setAssociatedAssetId(assocId);
            realAsset.setAssociatedName(assocName);
            realAsset.setAssociatedDescription(assocDesc);
        }

        if (LatestPosition != null)
        {
            Position position = LatestPosition.toPosition();
            // toPosition set the asset id to "V" plus the position's own VehicleId; this replaces
            // it with "D" plus DriverId, so driver "42" gives "D42".
            position.setAssetId("D" + getAssetId());
            realAsset.setPosition(position);
        }
        else
        {
            // Without a latest position an empty Position is still attached, so a position is set
            // in both branches.
            Position position = new Position();
            realAsset.setPosition(position);
        }

        return realAsset;
    }

    public String getAssetId()
    {
        return DriverId;
    }

    public String getAssetName()
    {
        return Name;
    }

    public String getAssetDescription()
    {
        return EmployeeNumber;
    }

    public void setOrgId(String orgId)
    {
        OrganisationId = orgId;
    }

}
