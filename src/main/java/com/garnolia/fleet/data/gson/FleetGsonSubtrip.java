/*
 * Converts one segment of a trip into a Subtrip whose start and end positions carry the caller's
 * asset and movement ids, with position ids "0" and "1". FleetGsonTrip calls it for each entry of
 * its SubTrips array.
 */
package com.garnolia.fleet.data.gson;

import com.google.gson.Gson;
import com.garnolia.lib.mix.data.model.Position;
import com.garnolia.lib.mix.data.model.Subtrip;

public class FleetGsonSubtrip
{
    private int Sequence;
    private double Distance;
    private double MaxSpeed;
    private double EndOdometer;
    private FleetGsonPosition StartPosition;
    private FleetGsonPosition EndPosition;
    private String StartTimestamp;
    private String EndTimestamp;

    @Override
    public String toString()
    {
        return new Gson().toJson(this);
    }

    public Subtrip toSubtrip(String assetId, String movementId)
    {
        Subtrip subtrip = new Subtrip();

        subtrip.setSequenceId(Sequence);
        // Numbers become strings through String.valueOf, so a distance of 12.5 is stored as "12.5"
        // and a whole 3 as "3.0".
        subtrip.setDistance(String.valueOf(Distance));
        subtrip.setEndOdometerReading(String.valueOf(EndOdometer));
        subtrip.setMaxSpeed(String.valueOf(MaxSpeed));

        // StartPosition and EndPosition are used without a null check, so both must be present.
        Position startPos = StartPosition.toPosition();
        startPos.setAssetId(assetId);
        startPos.setMovementId(movementId);
        startPos.setPositionId("0");

        subtrip.setStartPos(startPos);

        Position endPos = EndPosition.toPosition();
        endPos.setAssetId(assetId);
        endPos.setMovementId(movementId);
        endPos.setPositionId("1");

        subtrip.setEndPos(endPos);

        return subtrip;
    }
}
