/*
 * Holds an event type's id, description and system type as fields that are set one at a time, with
 * no checks on the values.
 */
package com.garnolia.fleet.data.model;

/**
 * Plain holder for an event type. Events name their type by eventTypeId.
 */
public class FleetEventType
{
	private String eventTypeId;
	private String description;
	private String systemType;

	public void setEventTypeId(String eventTypeId)
	{
		this.eventTypeId = eventTypeId;
	}
	public String getEventTypeId()
	{
		return eventTypeId;
	}
	public void setDescription(String description)
	{
		this.description = description;
	}
	public String getDescription()
	{
		return description;
	}
	public void setSystemType(String systemType)
	{
		this.systemType = systemType;
	}
}
