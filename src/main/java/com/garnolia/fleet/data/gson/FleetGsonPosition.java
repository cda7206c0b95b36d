/*
 * Holds one position fix and builds a Position from part of it: asset id, device time, speed,
 * heading, altitude, coordinates and a Geolocation made from the Location text. Longitude,
 * Latitude and DeviceTimestamp are package-private because FleetGsonTrip reads them directly.
 * toPosition does not copy odometer, satellites, the dilution values or the driver fields.
 */
package com.garnolia.fleet.data.gson;

import com.google.gson.Gson;
import com.garnolia.lib.mix.data.model.Geolocation;
import com.garnolia.lib.mix.data.model.Position;

public class FleetGsonPosition
{
    private String Age;

    String Longitude;
    String Latitude;
    private String Altitude;
    private String Heading;
    private String Speed;
    private String Odometer;
    private String Hdop;
    private String Pdop;
    private String Vdop;

    private String Location;

    private String Satellites;
    private String IgnitionOn;

    private String DriverId;
    private String CoDriverId;
    private String VehicleId;

    private String SystemType;
    String DeviceTimestamp;
    private String ReceivedTimestamp;

    @Override
    public String toString()
    {
        return new Gson().toJson(this);
    }

    public Position toPosition()
    {
        Position pos = new Position();

        // Always "V" plus this record's VehicleId, giving "Vnull" when it is absent; the driver
        // and event converters overwrite it where needed.
        pos.setAssetId("V" + VehicleId);
        pos.setMovementId(null);
        pos.setPositionId(null);

        pos.setDateTimeFromDeviceTimestamp(DeviceTimestamp);

        pos.setSpeed(Speed);
        pos.setHeading(Heading);
        pos.setAltitudeMeters(Altitude);

        pos.setLongitude(Longitude);
        pos.setLatitude(Latitude);

        Geolocation geolocation = new Geolocation(Location);
        pos.setGeolocation(geolocation);

        return pos;
    }

    public String getIgnitionOn()
    {
        return IgnitionOn;
    }


}
