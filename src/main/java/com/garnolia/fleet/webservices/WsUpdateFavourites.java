package com.garnolia.fleet.webservices;

import com.cyletix.common.Constants;
import com.cyletix.data.DataListener;
import com.cyletix.http.HttpRequest;
import com.google.gson.stream.JsonReader;
import com.garnolia.fleet.data.gson.FleetGsonDriver;
import com.garnolia.fleet.data.gson.FleetGsonVehicle;
import com.garnolia.lib.mix.data.model.AssetStatus;
import com.garnolia.lib.mix.webservices.AMixWebService;
import com.garnolia.lib.mix.webservices.WSConstants;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Web service to update list of favourite vehicles and drivers
 * 
 */
public class WsUpdateFavourites extends AMixWebService {

	/** The Assets. */
	private List<AssetStatus> assets;

	/**
	 * Constructor creates a new http request worker and set the service url.
	 * 
	 * @param host
	 *            The MIX server host
	 * @param path
	 *            The version specific path
	 * @param listener
	 *            The listener to call when the request is complete
	 */
	public WsUpdateFavourites(String host, String path, DataListener listener) {
		// The favourites request uses the search_results endpoint.
		super(WSConstants.WebServiceID.GET_FAVOURITES, host, listener);
		url = path + "/search_results";
	}

	/**
	 * Sets the assets to be updated.
	 * 
	 * @param args
	 *            - {@link Hashtable}. args is a hash table containing the
	 *            parameters to be sent along with the request. Important
	 *            members:
	 * 
	 *            auth - Authentication organisation_id - the organisation to
	 *            which the user wants to log in ids - list of asset ids.
	 * 
	 *            The following parameters cannot be overridden: entity_types,
	 *            match, include_positions, include_associated
	 */
	public void refreshFavourites(Hashtable<String, String> args) {
		// A null table is thrown as an exception here, rather than reported as a toast the way
		// missing keys are.
		if (args == null) {
			throw new IllegalArgumentException("Parameter hashtable args is null.");
		}
		
        String auth           = null;
        String orgId          = null;
        
        if(args != null){
            auth        = args.get("auth");
            orgId       = args.get("organisation_id");
        }
        
        // Only the last missing parameter's message is reported: "Missing Organisation ID" when
        // both auth and the organisation are absent.
        if(auth == null || orgId == null){
            String errorMessage = null;
            if(auth == null)
                errorMessage = "Missing Session ID";
            if(orgId == null)
                errorMessage = "Missing Organisation ID";
            
            dataState = DATA_STATE_BROADCAST_TOAST;
            dataStateMessage = errorMessage;
            notifyDataListenersError();
            
            return;
        }

		// overriding params
		args.put("entity_types", "vehicles,drivers");
		args.put("match", "ids");
		args.put("include_positions", "t");
		args.put("include_associated", "t");
		args.put("include_associated", "t");

		fetch(args);
	}

	/**
	 * Builds the request url from the args and executes the request.
	 * 
	 * @param args
	 *            the args
	 */
	private void fetch(Hashtable<String, String> args) {
		// Every entry in args, including auth and ids, is sent as a URL parameter.
		String urlParams = urlParametersToString(args);
		String completeUrl = url + urlParams;
		HttpRequest request = new HttpRequest(completeUrl, this);
		executeRequest(request);
	}

	@Override
	public boolean processResponseData(String responseData) {
		super.processResponseData(responseData);

		InputStream is = new ByteArrayInputStream(responseData.getBytes());
		assets = new ArrayList<AssetStatus>();

		try {
			JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
			// The body must be one object. Vehicles and drivers are collected into one list, in
			// the order the arrays appear.
			reader.beginObject();
			while (reader.hasNext()) {
				String subobjectName = reader.nextName();
				if ("Vehicles".equals(subobjectName)) {
					reader.beginArray();
					while (reader.hasNext()) {
						FleetGsonVehicle gsonVehicle = GSON_PARSER.fromJson(reader, FleetGsonVehicle.class);
						// Vehicles become vehicle statuses and drivers become driver statuses,
						// both stored as AssetStatus.
						assets.add(gsonVehicle.toVehicleStatus());
					}
					reader.endArray();
				} else if ("Drivers".equals(subobjectName)) {
					reader.beginArray();
					while (reader.hasNext()) {
						FleetGsonDriver gsonDriver = GSON_PARSER.fromJson(reader, FleetGsonDriver.class);
						assets.add(gsonDriver.toDriverStatus());
					}
					reader.endArray();
				} else {
					reader.skipValue();
				}
			}
			reader.close();
		} catch (Exception e) {
			// Any failure drops the assets already parsed, so callers see every asset or none.
			// True is still returned.
			assets.clear();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return true;
	}

	/*
	 * HACK: if the server reports a 404, this means that there is no data
	 */
	@Override
	public void requestError(HttpRequest request) {
		// A 404 is turned into a success carrying empty Vehicles and Drivers arrays, which leaves
		// an empty assets list.
		if (request != null && request.result != null && HttpURLConnection.HTTP_NOT_FOUND == request.result.httpResponseCode) {
			request.result.resultCode = Constants.StatusCodes.SUCCESS;
			request.result.resultMessage = "Success";
			request.result.httpResponseCode = HttpURLConnection.HTTP_OK;
			request.result.resultData = "{\"Vehicles\":[],\"Drivers\":[]}";

			requestComplete(request);
		} else {
			super.requestError(request);
		}

	}

	/**
	 * Returns the assets retrieved from the server
	 * 
	 * @return the assets retrieved from the server.
	 */
	public List<AssetStatus> getAssets() {
		// Null until the first response is processed. After that, it is replaced on every
		// response.
		return assets;
	}

	@Override
	protected String getMockResponse(Hashtable<String, String> urlParams) {
		return "{\"Vehicles\":[{\"SystemType\":\"FM\",\"VehicleId\":\"1504\",\"OrganisationId\":\"126\",\"SiteId\":\"210\",\"RegistrationNumber\":\"CFM48525\",\"Description\":\"CFM48525 Landrover defender 2000 (BB)\",\"InstalledDeviceType\":\"FM3316\",\"InstalledDeviceId\":\"1504\",\"IconName\":\"viPassenger\",\"LatestPosition\":{\"SystemType\":\"FM\",\"VehicleId\":\"1504\",\"DeviceTimestamp\":\"\\/Date(1333558744000)\\/\",\"DriverId\":\"1504\",\"Longitude\":18.77114,\"Latitude\":-33.98236,\"Speed\":19,\"Heading\":50,\"Altitude\":32,\"Hdop\":1,\"Satellites\":9,\"Age\":0},\"AssociatedDriver\":{\"SystemType\":\"FM\",\"DriverId\":\"1504\",\"OrganisationId\":\"126\",\"SiteId\":\"116\",\"Name\":\"Automatically created 1504\",\"DeviceDriverId\":\"1504\"}},{\"SystemType\":\"FM\",\"VehicleId\":\"59\",\"OrganisationId\":\"126\",\"SiteId\":\"141\",\"RegistrationNumber\":\"FM3316i Tracer\",\"Description\":\"Test Tracer\",\"InstalledDeviceType\":\"FM3316i\",\"InstalledDeviceId\":\"59\",\"IconName\":\"viPassenger\",\"LatestPosition\":{\"SystemType\":\"FM\",\"VehicleId\":\"59\",\"DeviceTimestamp\":\"\\/Date(1301923649000)\\/\",\"DriverId\":\"0\",\"Longitude\":24.78094,\"Latitude\":-28.70428,\"Speed\":0,\"Heading\":0,\"Altitude\":1192,\"Hdop\":0,\"Satellites\":11,\"Age\":0}}],\"Drivers\":[{\"SystemType\":\"FM\",\"DriverId\":\"1504\",\"OrganisationId\":\"126\",\"SiteId\":\"116\",\"Name\":\"Automatically created 1504\",\"DeviceDriverId\":\"1504\",\"LatestPosition\":{\"SystemType\":\"FM\",\"VehicleId\":\"1504\",\"DeviceTimestamp\":\"\\/Date(1333558744000)\\/\",\"DriverId\":\"1504\",\"Longitude\":18.77114,\"Latitude\":-33.98236,\"Speed\":19,\"Heading\":50,\"Altitude\":32,\"Hdop\":1,\"Satellites\":9,\"Age\":0},\"AssociatedVehicle\":{\"SystemType\":\"FM\",\"VehicleId\":\"1504\",\"OrganisationId\":\"126\",\"SiteId\":\"210\",\"RegistrationNumber\":\"CFM48525\",\"Description\":\"CFM48525 Landrover defender 2000 (BB)\",\"InstalledDeviceType\":\"FM3316\",\"InstalledDeviceId\":\"1504\",\"IconName\":\"viPassenger\"}}]}";
	}
}
