/*
 * Sends an authenticated reverse-geocoding request and turns the reply into a GsonGeolocation that
 * is tagged with where the coordinate came from. fetch checks the four required arguments, keeps
 * the whole argument table, and then either starts the HTTP request or reports a toast error to
 * the listeners. When the reply arrives, processResponseData parses it and copies the vehicle,
 * movement, position and event ids from the kept table, plus the subtrip id. For that reason
 * setSubtripId must be called before the reply is processed.
 */
package com.garnolia.fleet.webservices;

import com.cyletix.common.StringUtils;
import com.cyletix.data.DataListener;
import com.cyletix.http.HttpRequest;
import com.garnolia.fleet.data.gson.FleetGsonGeolocation;
import com.garnolia.lib.mix.data.gson.GsonGeolocation;
import com.garnolia.lib.mix.data.model.Subtrip;
import com.garnolia.lib.mix.miscellaneous.Strings;
import com.garnolia.lib.mix.webservices.AMixWebService;
import com.garnolia.lib.mix.webservices.WSConstants;

import java.util.Hashtable;

/**
 * Looks up the address of a coordinate from "/geolocation". The result carries the asset,
 * movement, subtrip, position and event the request was made for, so it can be put back where
 * it belongs.
 */
public class WsGeolocation extends AMixWebService {

	private GsonGeolocation gsonGeolocation;
	private Hashtable<String, String> urlArgs; // the args when this wservice was run
	/**
	 * Stays at NO_SUBTRIP unless setSubtripId is called, and the value carries over to later
	 * fetches on the same instance.
	 */
	private int subtripId = Subtrip.NO_SUBTRIP;

	public WsGeolocation(String host, String baseUrl, DataListener dataListener) {
		super(WSConstants.WebServiceID.GET_GEO_LOCATION, host, dataListener);
		url = baseUrl + "/geolocation";
	}

	public void setSubtripId(int subtripId) {
		this.subtripId = subtripId;
	}

	/**
	 * Needs "auth", "organisation_id", "lat" and "lng" in args, and only these are sent.
	 * "vehicleid", "movementid", "positionid" and "eventId" are kept for the result only.
	 */
	public void fetch(Hashtable<String, String> args) {
		// The table is kept even when a required value is missing, and its ids are read back when
		// the reply is processed.
		urlArgs = args;

		String sessionId = null;
		String organisationId = null;
		String lat = null;
		String lng = null;
		if (args != null) {
			sessionId = args.get("auth");
			organisationId = args.get("organisation_id");
			lat = args.get("lat");
			lng = args.get("lng");
		}

		if (sessionId != null && organisationId != null && lat != null && lng != null) {

			Hashtable<String, String> urlParameters = new Hashtable<String, String>();
			urlParameters.put("auth", sessionId);
			urlParameters.put("organisation_id", organisationId);
			urlParameters.put("lat", lat);
			urlParameters.put("lng", lng);

			String fullUrl = url + urlParametersToString(urlParameters);

			HttpRequest request = new HttpRequest(fullUrl, this);
			executeRequest(request);

		} else {
			// When several values are missing, the last check wins.
			String err = null;
			if (sessionId == null) {
				err = "Missing Session ID";
			}
			if (organisationId == null) {
				err = "Missing Organisation ID";
			}
			if (lat == null || lng == null) {
				err = "Missing Coordinates";
			}
			dataState = DATA_STATE_BROADCAST_TOAST;
			dataStateMessage = err;
			notifyDataListenersError();
		}
	}

	/**
	 * A reply that cannot be parsed is reported as an error, so getGsonGeolocation is never null
	 * after a success.
	 */
	@Override
	public boolean processResponseData(String data) {
		super.processResponseData(data);

		// The field is cleared first, so a failed parse never leaves the previous result in place.
		gsonGeolocation = null;
		String locationText;
		try {
			FleetGsonGeolocation fleetGeolocation =
					GSON_PARSER.fromJson(data, FleetGsonGeolocation.class);
			// Gson gives null for empty input; the call on that null then throws and is caught
			// below, like any other parse failure.
			locationText = fleetGeolocation.toGeoLocation().toString();
		} catch (Exception e) {
			return false;
		}

		// An empty address would be looked up again on every redraw, so it is shown as unknown.
		if (StringUtils.isBlankOrNull(locationText)) {
			locationText = Strings.LOCATION_UNKNOWN;
		}

		gsonGeolocation = new GsonGeolocation(locationText);
		// Keys missing from the argument table give null ids.
		gsonGeolocation.setAssetId(urlArgs.get("vehicleid"));
		gsonGeolocation.setMovementId(urlArgs.get("movementid"));
		gsonGeolocation.setPositionId(urlArgs.get("positionid"));
		gsonGeolocation.setEventId(urlArgs.get("eventId"));
		gsonGeolocation.setSubtripId(subtripId);
		return true;
	}

	public GsonGeolocation getGsonGeolocation() {
		return gsonGeolocation;
	}
}
