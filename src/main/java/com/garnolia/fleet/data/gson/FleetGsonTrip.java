/*
 * Converts a trip record into either a vehicle movement keyed by "V" plus VehicleId or a driver
 * movement keyed by "D" plus DriverId. The driver movement also records the vehicle as its
 * associated asset. Both methods build the same pieces: a movement id, a derived start odometer, a
 * two-point track, a duration in seconds, and subtrips converted with the same ids. Neither copies
 * the harsh-driving counts, the accelerations or CoDriverId.
 */
package com.garnolia.fleet.data.gson;

import com.google.gson.Gson;
import com.garnolia.fleet.data.model.FleetVehicleMovement;
import com.garnolia.lib.mix.data.model.Position;
import com.garnolia.lib.mix.data.model.PositionList;
import com.garnolia.lib.mix.data.model.Subtrip;
import com.garnolia.lib.mix.data.model.VehicleMovement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FleetGsonTrip
{
    private String VehicleId;
    private String DriverId;
    private String CoDriverId;
    private String SystemType;
    private String TripType;
    private String StartTimestamp;
    private String EndTimestamp;
    private String ReceivedTimestamp;

    private double MaxAcceleration;
    private double MaxDeceleration;
    private double HarshAccelerationCount;
    private double HarshBrakingCount;
    private double OverSpeedingCount;

    private FleetGsonPosition StartPosition;
    private FleetGsonPosition EndPosition;

    private double EndOdometer;
    private double Distance;
    private double MaxSpeed;

    private FleetGsonSubtrip[] SubTrips;

    @Override
    public String toString()
    {
        return new Gson().toJson(this);
    }

    public VehicleMovement toVehicleMovement()
    {
        // The movement id is the prefixed asset id with the raw StartTimestamp appended, so
        // vehicle "7" starting at "T" gives "V7T"; both track points and every subtrip share it.
        String internalId = "V" + VehicleId;
        String movementId = internalId + StartTimestamp;

        VehicleMovement mov = new VehicleMovement();

        mov.setAssetID(internalId);
        mov.setMovementID(movementId);

        // The start reading is derived rather than read: an end odometer of 1500.0 and a distance
        // of 42.5 give "1457.5".
        mov.setStartOdometerReading(String.valueOf(EndOdometer - Distance));
        mov.setMaxSpeed(String.valueOf(MaxSpeed));
        mov.setDistance(String.valueOf(Distance));

        // Only latitude, longitude and device time are copied from the nested position. Without a
        // StartPosition, the point still exists with just its ids.
        Position startPos = new Position();
        startPos.setAssetId(internalId);
        startPos.setMovementId(movementId);
        startPos.setPositionId("0");
        if (StartPosition != null)
        {
            startPos.setLatitude(StartPosition.Latitude);
            startPos.setLongitude(StartPosition.Longitude);
            startPos.setDateTimeFromDeviceTimestamp(StartPosition.DeviceTimestamp);
        }

        Position endPos = new Position();
        endPos.setAssetId(internalId);
        endPos.setMovementId(movementId);
        endPos.setPositionId("1");
        if (EndPosition != null)
        {
            endPos.setLatitude(EndPosition.Latitude);
            endPos.setLongitude(EndPosition.Longitude);
            endPos.setDateTimeFromDeviceTimestamp(EndPosition.DeviceTimestamp);
        }

        // A duration is set only when getDateTime returns a date for both points. Integer division
        // truncates, so 90,500 ms gives "90".
        Date startTime = startPos.getDateTime();
        Date endTime = endPos.getDateTime();
        if (startTime != null && endTime != null)
        {
            long durationSecs = (endTime.getTime() - startTime.getTime()) / 1000;
            mov.setDuration(String.valueOf(durationSecs));
        }

        // The track always holds exactly two points, start then end, whatever the subtrips
        // contain.
        PositionList posList = new PositionList();
        posList.add(startPos);
        posList.add(endPos);
        mov.setMovementTrackPositions(posList);

        // The movement's own date comes from ReceivedTimestamp, not from the start or end time.
        mov.setDateTimeFromDeviceTimestamp(ReceivedTimestamp);

        // A null SubTrips array leaves subtrips unset.
        if (SubTrips != null)
        {
            List<Subtrip> realTrips = new ArrayList<>();
            for (FleetGsonSubtrip gsonSubTrip: SubTrips)
            {
                Subtrip realTrip = gsonSubTrip.toSubtrip(internalId, movementId);
                realTrips.add(realTrip);
            }
            mov.setSubtrips(realTrips);
        }

        return mov;
    }

    /**
     * Mirrors toVehicleMovement but keys everything on the driver. For the same StartTimestamp,
     * the two methods give different movement ids: "D..." here and "V..." there.
     */
    public FleetVehicleMovement toDriverMovement()
    {
        String internalId = "D" + DriverId;
        String movementId = internalId + StartTimestamp;

        FleetVehicleMovement mov = new FleetVehicleMovement();

        mov.setAssetID(internalId);
        mov.setMovementID(movementId);

        mov.setStartOdometerReading(String.valueOf(EndOdometer - Distance));
        mov.setMaxSpeed(String.valueOf(MaxSpeed));
        mov.setDistance(String.valueOf(Distance));
        // The vehicle is recorded with the same "V" prefix that toVehicleMovement uses for its
        // asset id.
        mov.setAssociatedAssetId("V" + VehicleId);

        Position startPos = new Position();
        startPos.setAssetId(internalId);
        startPos.setMovementId(movementId);
        startPos.setPositionId("0");
        if (StartPosition != null)
        {
            startPos.setLatitude(StartPosition.Latitude);
            startPos.setLongitude(StartPosition.Longitude);
            startPos.setDateTimeFromDeviceTimestamp(StartPosition.DeviceTimestamp);
        }

        Position endPos = new Position();
        endPos.setAssetId(internalId);
        endPos.setMovementId(movementId);
        endPos.setPositionId("1");
        if (EndPosition != null)
        {
            endPos.setLatitude(EndPosition.Latitude);
            endPos.setLongitude(EndPosition.Longitude);
            endPos.setDateTimeFromDeviceTimestamp(EndPosition.DeviceTimestamp);
        }

        Date startTime = startPos.getDateTime();
        Date endTime = endPos.getDateTime();
        if (startTime != null && endTime != null)
        {
            long durationSecs = (endTime.getTime() - startTime.getTime()) / 1000;
            mov.setDuration(String.valueOf(durationSecs));
        }

        PositionList posList = new PositionList();
        posList.add(startPos);
        posList.add(endPos);
        mov.setMovementTrackPositions(posList);

        mov.setDateTimeFromDeviceTimestamp(ReceivedTimestamp);

        if (SubTrips != null)
        {
            List<Subtrip> realTrips = new ArrayList<>();
            for (FleetGsonSubtrip gsonSubTrip: SubTrips)
            {
                Subtrip realTrip = gsonSubTrip.toSubtrip(internalId, movementId);
                realTrips.add(realTrip);
            }
            mov.setSubtrips(realTrips);
        }

        return mov;
    }
}
