/*
 * Holds a vehicle record and turns it into a VehicleStatus. It copies id, registration,
 * description, organisation and icon name, the linked driver's summary, and the latest position
 * with its ignition state. The driver link gets a "D" prefix while the vehicle's own id stays
 * unprefixed. Its getters supply the associated-asset fields when FleetGsonDriver links this
 * vehicle.
 */
package com.garnolia.fleet.data.gson;

import com.google.gson.Gson;
import com.garnolia.lib.mix.data.model.Position;
import com.garnolia.lib.mix.data.model.VehicleStatus;

public class FleetGsonVehicle
{
    private String VehicleId;
    private String RegistrationNumber;
    private String Description;
    private String OrganisationId;
    private String SystemType;
    private String SiteId;
    private String VinOrChassisNumber;
    private String InstalledDeviceId;
    private String InstalledDeviceType;
    private String IconName;
    private FleetGsonPosition LatestPosition;
    private FleetGsonDriver AssociatedDriver;

    @Override
    public String toString()
    {
        return new Gson().toJson(this);
    }

    public VehicleStatus toVehicleStatus()
    {
        // The registration number takes the place of the driver converter's name, and Description
        // that of its employee number.
        VehicleStatus realAsset = new VehicleStatus(VehicleId, RegistrationNumber, Description);
        realAsset.setOrgId(OrganisationId);

        if (AssociatedDriver != null)
        {
            String assocId = "D" + AssociatedDriver.getAssetId();
            String assocName = AssociatedDriver.getAssetName();
            String assocDesc = AssociatedDriver.getAssetDescription();
            realAsset.setAssociatedAssetId(assocId);
            realAsset.setAssociatedName(assocName);
            realAsset.setAssociatedDescription(assocDesc);
        }

        if (LatestPosition != null)
        {
            // The position keeps the "V" plus VehicleId asset id that toPosition set, taken from
            // the position record rather than from this vehicle.
            Position position = LatestPosition.toPosition();
            String ignition = LatestPosition.getIgnitionOn();
            realAsset.setPosition(position);
            realAsset.setIgnitionStatus(ignition);
        }
        else
        {
            // With no latest position an empty Position is set and the ignition status stays
            // unset.
            Position position = new Position();
            realAsset.setPosition(position);
        }

        realAsset.setIconName(IconName);

        return realAsset;
    }

    public String getAssetId()
    {
        return VehicleId;
    }

    public String getAssetName()
    {
        return RegistrationNumber;
    }

    public String getAssetDescription()
    {
        return Description;
    }

    public void setOrgId(String orgId)
    {
        OrganisationId = orgId;
    }

}
