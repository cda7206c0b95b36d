/*
 * Carries one location record as a full location string or as separate address parts, plus the ids
 * of the asset, movement, subtrip, position and event it belongs to, and turns it into a
 * Geolocation. toString writes the object out as JSON through Gson. toGeoLocation prefers the full
 * string and otherwise trims each part before building the display text.
 */
package com.garnolia.lib.mix.data.gson;

import com.google.gson.Gson;
import com.garnolia.lib.mix.data.model.Geolocation;
import com.garnolia.lib.mix.data.model.Subtrip;

public class GsonGeolocation {
	private String assetId;
	private String movementId;
	/**
	 * Holds Subtrip.NO_SUBTRIP until setSubtripId is called.
	 */
	private int subtripId = Subtrip.NO_SUBTRIP;
	private String positionId;

	private String lat;
	private String lng;
	private String country;
	private String region;
	private String city;
	private String town;
	private String suburb;
	private String zip_postal;	
	private String road;
	private String eventId;
	
	private String fullLocation;
	
	public GsonGeolocation(String fullLocation)
	{
		this.fullLocation = fullLocation;
	}

	public String toString()
	{
		Gson gson = new Gson();
		// Gson leaves null fields out of the JSON by default.
		return gson.toJson(this);
	}

	public Geolocation toGeoLocation()
	{
		Geolocation toRet;
		// A non-null fullLocation wins, and any address parts that are also set are then ignored.
		if (fullLocation != null)
			toRet = new Geolocation(fullLocation);	
		else
		{
			// Each part is trimmed and a null part stays null, so " High St " becomes "High St";
			// the Geolocation constructor then skips blank parts.
			toRet = new Geolocation(
					lat == null ? lat : lat.trim(),
					lng == null ? lng : lng.trim(), 
					country == null ? country : country.trim(),
					region == null ? region : region.trim(),
					city == null ? null : city.trim(),
					town == null ? town : town.trim(),
					suburb == null ? suburb : suburb.trim(),
					zip_postal == null ? zip_postal : zip_postal.trim(),
					road == null ? road : road.trim()
			);
		}
		
		return toRet;
	}

	public String getAssetId() {
		return assetId;
	}

	public void setAssetId(String assetId) {
		this.assetId = assetId;
	}

	public String getMovementId() {
		return movementId;
	}

	public void setMovementId(String movementId) {
		this.movementId = movementId;
	}

	public int getSubtripId() {
		return subtripId;
	}

	public void setSubtripId(int subtripId) {
		this.subtripId = subtripId;
	}

	public String getPositionId() {
		return positionId;
	}

	public void setPositionId(String positionId) {
		this.positionId = positionId;
	}
	public void setEventId(String eventId) {
		this.eventId = eventId;
	}
	public String getEventId() {
		return eventId;
	}
	
}
