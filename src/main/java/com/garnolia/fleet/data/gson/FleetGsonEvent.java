/*
 * Converts an event record into a FleetEvent, copying device timestamp, type and value and
 * prefixing the vehicle id with "V" and the driver id with "D". Optional start and end positions
 * are converted, tagged with the event's vehicle or driver and the new event's id, and attached.
 * An id of "0" is handled the same as a missing one.
 */
package com.garnolia.fleet.data.gson;

import com.google.gson.Gson;
import com.garnolia.lib.mix.data.model.FleetEvent;
import com.garnolia.lib.mix.data.model.Position;

public class FleetGsonEvent
{
    private String VehicleId;
    private String DriverId;
    private String DeviceTimestamp;
    private String EventType;
    private String SystemType;
    private FleetGsonPosition EndPosition;
    private FleetGsonPosition StartPosition;
    private int Value;

    @Override
    public String toString()
    {
        return new Gson().toJson(this);
    }

    public FleetEvent toEvent()
    {
        FleetEvent realEvent = new FleetEvent();

        // A null or "0" VehicleId leaves the event's vehicle id unset; otherwise "17" becomes
        // "V17". DriverId follows the same rule below.
        if (VehicleId != null && !VehicleId.equals("0"))
            realEvent.setVehicleId("V" + VehicleId);

        if (DriverId != null && !DriverId.equals("0"))
            realEvent.setDriverId("D" + DriverId);

        realEvent.setDeviceTimestamp(DeviceTimestamp);

        realEvent.setEventType(EventType);

        realEvent.setValue(Value);

        Position position;

        if (StartPosition != null)
        {
            position = StartPosition.toPosition();
            // The vehicle wins when both ids are usable. Only when it is null or "0" does the
            // driver id go on the position, as both driver id and asset id. If neither is usable,
            // the position keeps the "V" plus VehicleId asset id that toPosition set from its own
            // record.
            if (VehicleId != null && !VehicleId.equals("0"))
                position.setAssetId("V" + VehicleId);
            else if (DriverId != null && !DriverId.equals("0"))
            {
                position.setDriverId("D" + DriverId);
                position.setAssetId("D" + DriverId);
            }
            // The event id is read from the freshly built FleetEvent; nothing in this method
            // assigns one.
            position.setEventId(realEvent.getEventId());
            realEvent.setStartPosition(position);
        }

        if (EndPosition != null)
        {
            position = EndPosition.toPosition();
            if (VehicleId != null && !VehicleId.equals("0"))
                position.setAssetId("V" + VehicleId);
            else if (DriverId != null && !DriverId.equals("0"))
            {
                position.setDriverId("D" + DriverId);
                position.setAssetId("D" + DriverId);
            }
            position.setEventId(realEvent.getEventId());
            realEvent.setEndPosition(position);
        }

        return realEvent;
    }

    /**
     * Returns the raw VehicleId, without the "V" prefix that toEvent adds.
     */
    public String getAssetId()
    {
        return VehicleId;
    }
}
