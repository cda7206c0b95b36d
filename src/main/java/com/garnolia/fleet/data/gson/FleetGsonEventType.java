/*
 * Carries an event type's id, description and system type and copies all three unchanged into a
 * FleetEventType. toString renders the non-null fields as JSON with default Gson settings.
 */
package com.garnolia.fleet.data.gson;

import com.google.gson.Gson;
import com.garnolia.fleet.data.model.FleetEventType;

public class FleetGsonEventType
{
    private String EventTypeId;
    private String Description;
    private String SystemType;

    @Override
    public String toString()
    {
        return new Gson().toJson(this);
    }

    public FleetEventType toEventType()
    {
        FleetEventType realEventType = new FleetEventType();

        realEventType.setSystemType(SystemType);
        realEventType.setEventTypeId(EventTypeId);
        realEventType.setDescription(Description);

        return realEventType;
    }

    public String getEventTypeId()
    {
        return EventTypeId;
    }
}
