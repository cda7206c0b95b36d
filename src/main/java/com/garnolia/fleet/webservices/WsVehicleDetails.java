/*
 * Requests one or more vehicles from the vehicles endpoint and keeps the first vehicle of the
 * reply as a VehicleStatus. fetchVehicleDetails checks and extends the caller's argument table,
 * fetch builds the URL and hands the request to the base class, and processResponseData parses the
 * reply into the field read by getVehicle. requestError completes a 404 as a successful empty
 * reply instead of reporting an error.
 */
package com.garnolia.fleet.webservices;

import com.cyletix.common.Constants;
import com.cyletix.data.DataListener;
import com.cyletix.http.HttpRequest;
import com.google.gson.stream.JsonReader;
import com.garnolia.fleet.data.gson.FleetGsonVehicle;
import com.garnolia.lib.mix.data.model.AssetStatus;
import com.garnolia.lib.mix.data.model.VehicleStatus;
import com.garnolia.lib.mix.webservices.AMixWebService;
import com.garnolia.lib.mix.webservices.WSConstants;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.Hashtable;

public class WsVehicleDetails extends AMixWebService {
	
	/**
	 * Result of the last parsed reply; null before any reply, when the reply array is empty, or
	 * when parsing throws.
	 */
	private VehicleStatus vehicle;
	private Hashtable<String, String> urlArgs; // the args when this wservice was run
	
	public WsVehicleDetails(String webServiceHostName, String webServiceURL, DataListener dataListener) {
		super(WSConstants.WebServiceID.GET_VEHICLE_DETAILS, webServiceHostName, dataListener);
		url = webServiceURL + "/vehicles";	
	}
	
	public void fetchVehicleDetails(Hashtable<String, String> args) {
		boolean validArgs = false;
		if (args == null)
			throw new IllegalArgumentException("Parameter hashtable args is null.");
		
		// The same table object is stored, so the entries added below are also visible through
		// getUrlArgs.
		urlArgs = args;

		String sessionId = null;
		String vehicleIds = null;
		String organisationId = null;
		
		if (args != null) {
			sessionId = args.get("auth");
			vehicleIds = args.get("vehicle_ids");
			organisationId = args.get("organisation_id");
		}
		
		// Only null fails; an empty string counts as present for all three keys.
		if (sessionId != null && vehicleIds != null && organisationId != null)
			validArgs = true;
		
		if (validArgs) {
			// Written back into the caller's table, together with the three include flags, before
			// the table becomes URL parameters.
			vehicleIds = AssetStatus.getApiId(vehicleIds);
			args.put("vehicle_ids", vehicleIds);			
			args.put("include_positions", "t");
			args.put("include_locations", "t");
			args.put("include_associated", "t");
			
			fetch(args);
		} else {
			// If several are missing, the last matching check wins: missing auth and
			// organisation_id gives "Missing Organisation ID", and a missing vehicle_ids always
			// wins.
			String err = null;
			if (sessionId == null) err = "Missing Session ID";
			if (organisationId == null) err = "Missing Organisation ID";
			if (vehicleIds == null) err = "Missing Vehicle ID";
			
			dataState = DATA_STATE_BROADCAST_TOAST;
			dataStateMessage = err;
			notifyDataListenersError();
		}
	}
	
	private void fetch(Hashtable<String, String> args) {
		String urlParameters = urlParametersToString(args);
		
		String urlRequest = url + urlParameters; 
		
		HttpRequest request = new HttpRequest(urlRequest, this);
		super.executeRequest(request);
	}
	
	@Override
	public boolean processResponseData(String data) {
		super.processResponseData(data);
		InputStream in = new ByteArrayInputStream(data.getBytes());
		JsonReader reader = null;
		// Cleared before parsing so a failed or empty reply never leaves the previous vehicle in
		// place.
		vehicle = null;
		try {
			reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
			reader.beginArray(); // only 1 item in list
			
			if (reader.hasNext()) {
				// Only the first array element is read; any later elements are ignored.
				FleetGsonVehicle gson = GSON_PARSER.fromJson(reader, FleetGsonVehicle.class);
				// convert
				vehicle = gson.toVehicleStatus();
			}
			reader.close();
		} catch (Exception e) {
			vehicle = null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return true;
	}
	
	@Override
	public void requestError(HttpRequest request) {
		if (request != null && request.result != null) {
			HttpRequest.HttpRequestResult result = request.result;
			int errorCode = result.httpResponseCode;
			
			// a 404 is treated as a successful, empty result
			if (HttpURLConnection.HTTP_NOT_FOUND == errorCode) {
				// All four fields are overwritten so the completion path sees an ordinary 200
				// reply whose body is an empty JSON array.
				result.resultCode = Constants.StatusCodes.SUCCESS;
				result.resultMessage = "Success";
				result.httpResponseCode = HttpURLConnection.HTTP_OK;
				result.resultData = "[]";
				
				super.requestComplete(request);
				return;
			}
			 
		}
		
		super.requestError(request);
	}
	
	public VehicleStatus getVehicle() {
		return vehicle;
	}
	
	public Hashtable<String, String> getUrlArgs() {
		return urlArgs;
	}

	@Override
	protected String getMockResponse(Hashtable<String, String> args) {
		// A fixed one-element array in the same shape that processResponseData parses.
		return "[{\"SystemType\":\"FM\",\"VehicleId\":\"1504\",\"OrganisationId\":\"126\",\"SiteId\":\"210\",\"RegistrationNumber\":\"CFM48525\",\"Description\":\"CFM48525 Landrover defender 2000 (BB)\"" +
		",\"InstalledDeviceType\":\"FM3316\",\"InstalledDeviceId\":\"1504\",\"IconName\":\"viPassenger\"" +
		",\"LatestPosition\":{\"SystemType\":\"FM\",\"VehicleId\":\"1504\",\"DeviceTimestamp\":\"\\/Date(1333558744000)\\/\",\"DriverId\":\"1504\",\"Longitude\":18.77114,\"Latitude\":-33.98236,\"Location\":\"Baden Powell Drive (R310), Lynedoch, 360 m E of Lynedoch, 9.6 km NW of Stellenbosch, 7603, Western Cape, South Africa\",\"Speed\":19,\"Heading\":50,\"Altitude\":32,\"Hdop\":1,\"Satellites\":9,\"Age\":0}" +
		",\"AssociatedDriver\":{\"SystemType\":\"FM\",\"DriverId\":\"1504\",\"OrganisationId\":\"126\",\"SiteId\":\"116\",\"Name\":\"Automatically created 1504\",\"DeviceDriverId\":\"1504\"}}]";
	}

}
