package com.garnolia.lib.mix.data.model;

import java.util.Date;

/**
 * Two events are equal when their event ids match, so AssetStatus.addEvent skips repeats.
 */
public class FleetEvent {

	//	"imageName":"eventOverspeed",
	//	"uberEventName":"Over Speed",
	//	"uberEventNameLocalized":"Over Speed",
	//	"assetId":"3229018",
	//	"eventType":"OVERSPEEDEVENT",
	//	"deviceTimestamp":"/Date(1348754641000+0000)/",
	//	"value":5

	private String vehicleId;

	private String eventType;
	private String deviceTimestamp;
	private int value;

	private String driverId;

	/** Date this was deserialised from deviceTimestamp. */
	private Date date;

	/**
	 * Starting position.
	 */
	private Position startPosition;

	/**
	 * Ending position.
	 */
	private Position endPosition;


	public void setVehicleId(String vehicleId)
	{
		this.vehicleId = vehicleId;
	}

	public String getVehicleId()
	{
		return this.vehicleId;
	}

	/**
	 * Server's JSON representation of date/time is strange.
	 * @param serverString
	 */
	public void setDeviceTimestamp(String serverString) {
		// The raw string is always kept, even if it cannot be parsed.
		deviceTimestamp = serverString;

		if ((serverString != null) && (serverString.startsWith("/Date(")) && (serverString.endsWith("/"))) {
			int startingBracketOffs = serverString.indexOf('(');
			// A '-' after the first digit starts a negative offset.
			int plusOffs = Math.max(serverString.indexOf('+'), serverString.indexOf('-', startingBracketOffs + 2));
			int endBracketOffs = serverString.indexOf(')');
			// Digits end at the offset's sign if present, else at ')'. E.g.
			// "/Date(1348754641000+0000)/" or "/Date(1348754641000-0500)/" yields 1348754641000 ms,
			// and the offset is ignored.
			endBracketOffs = (plusOffs != -1 ? plusOffs : endBracketOffs);

			String timeStr = serverString.substring(startingBracketOffs + 1, endBracketOffs);

			long timeMillis;
			try {
				timeMillis = Long.parseLong(timeStr);
			} catch (NumberFormatException nfe) {
				// An unparsable number leaves the previous date untouched.
				return;
			}

			setDate(new Date(timeMillis));
		}

	}

	public String getDeviceTimestamp() {
		return deviceTimestamp;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public String getEventType() {
		return eventType;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public void setStartPosition(Position position) {
		this.startPosition = position;
	}

	public Position getStartPosition() {
		return startPosition;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Date getDate() {
		return date;
	}

	public void setDriverId(String driverId) {
		this.driverId = driverId;
	}

	public String getDriverId()
	{
		return driverId;
	}

	public void setEndPosition(Position position) {
		this.endPosition = position;

	}

	public Position getEndPosition() {
		return endPosition;
	}

	public String getEventId()
	{
		// Plain concatenation with no separator. Null fields appear as "null".
		return this.driverId + this.vehicleId + this.eventType + this.deviceTimestamp;
	}

	@Override
	public boolean equals(Object other)
	{
		if (other instanceof FleetEvent)
		{
			FleetEvent otherEvent = (FleetEvent) other;

			// See if the important fields of the object are the same, using
			// the event ID.
			if (otherEvent.getEventId().equals(this.getEventId()))
				return true;
		}

		// Without a matching id, this falls back to identity.
		return super.equals(other);
	}
}
