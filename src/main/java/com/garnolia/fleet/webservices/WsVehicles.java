/*
 * Fetches the vehicle list for one site from a web service, turns the JSON reply into status
 * objects and keeps them for callers. fetchVehiclesForSite checks that the argument table holds
 * session, site and organisation values, then fetch builds the request URL from the base address
 * set in the constructor plus the encoded arguments and runs it. processResponseData reads the
 * reply as a JSON array, converting each element and filling the list that getVehicles returns.
 * requestError turns a not-found reply into a successful empty array, and getMockResponse supplies
 * a fixed array in the same element shape.
 */
package com.garnolia.fleet.webservices;

import com.cyletix.common.Constants;
import com.cyletix.data.DataListener;
import com.cyletix.http.HttpRequest;
import com.google.gson.stream.JsonReader;
import com.garnolia.fleet.data.gson.FleetGsonVehicle;
import com.garnolia.fleet.debug.Dbug;
import com.garnolia.lib.mix.data.model.AssetStatus;
import com.garnolia.lib.mix.data.model.VehicleStatus;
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
 * Web service for one site's vehicles, built on the shared AMixWebService request and listener
 * machinery, whose inherited url, dataState and dataStateMessage fields it sets.
 */
public class WsVehicles extends AMixWebService {
	
	/**
	 * Result of the most recent parse; it stays null until processResponseData first runs, and
	 * each parse replaces it with a new list, so a list a caller obtained earlier is not changed
	 * by later parses.
	 */
	private List<AssetStatus> vehicles;
	
	/**
	 * Registers this service under the vehicles-for-site service ID with the given host and
	 * listener, then fixes the endpoint address used by every later fetch.
	 */
	public WsVehicles(String host, String hostUrl, DataListener dataListener) {
		super(WSConstants.WebServiceID.GET_VEHICLES_FOR_SITE, host, dataListener);
		
		// The path is appended directly to the given base, so for a base of "api" the endpoint is
		// "api/vehicles"; a trailing slash on the base would give a double slash.
		url = hostUrl + "/vehicles";
	}
	
	/**
	 * Entry point for a fetch; it either reports a validation error to the listeners or starts the
	 * HTTP request, never both.
	 */
	public void fetchVehiclesForSite(Hashtable<String, String> urlArgs) {
		// A null table is a caller error and is thrown rather than reported through the listeners
		// like a missing key.
		if (urlArgs == null)
			throw new IllegalArgumentException("Parameter hashtable args is null.");
		
		String sessionId = null;
		String siteId = null;
		String organisationId = null;
		
		if (urlArgs != null) {
			sessionId = urlArgs.get("auth");
			siteId = urlArgs.get("site_id");
			organisationId = urlArgs.get("organisation_id");
		}
		
		// Keys are looked up exactly as "auth", "site_id" and "organisation_id"; any absent key
		// stops the request before it is built.
		if (sessionId == null || siteId == null || organisationId == null) {
			String msg = null;
			
			// Later checks overwrite earlier ones, so only one message is shown and a missing site
			// ID takes precedence: with both session and site missing, the message is "Missing
			// Site ID"; with only session missing, it is "Missing Session ID".
			if (sessionId == null) msg = "Missing Session ID";
			if (organisationId == null) msg = "Missing Organisation ID";
			if (siteId == null) msg = "Missing Site ID";
			
			// The state and message are set before the listeners are notified, so listeners
			// reading them during the error callback see this validation failure as a toast.
			dataState = DATA_STATE_BROADCAST_TOAST;
			dataStateMessage = msg;
			notifyDataListenersError();
			
		} else {
			// The full table, including the session value, is passed on and becomes part of the
			// query.
			fetch(urlArgs);
		}
	}
	
	/**
	 * Builds the final address from the endpoint and the argument table, then hands the request to
	 * the inherited executor.
	 */
	private void fetch(Hashtable<String, String> urlArgs) {
		String params = urlParametersToString(urlArgs);
		// The parameter string is concatenated with no separator added here, so whatever delimiter
		// the query needs has to come from urlParametersToString.
		String fetchUrl = url + params;
		// This service is given to the request as its second argument, alongside the address built
		// above.
		HttpRequest request = new HttpRequest(fetchUrl , this);
		executeRequest(request);
	}
	
	/**
	 * Parses a reply body into the vehicles list and reports it as handled in every case that
	 * reaches the end, including a body that fails to parse.
	 */
	@Override
	public boolean processResponseData(String responseData) {
	
		// The base class sees the raw body first, before any local parsing starts.
		super.processResponseData(responseData);
		
		// The body is wrapped as a byte stream so it can be read incrementally by the streaming
		// JSON reader instead of being parsed as one tree.
		InputStream is = new ByteArrayInputStream(responseData.getBytes());
		
		// A fresh list is created on every call, so vehicles from an earlier reply never mix with
		// those of this one.
		vehicles = new ArrayList<AssetStatus>();
		
		// Any failure inside this block drops everything already added: with a three-element array
		// whose third element is malformed, the first two vehicles are parsed and then cleared,
		// leaving an empty list.
		try {
			// The reader decodes the bytes as UTF-8 while it walks the array.
			JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
			
			// Running index used only to number the debug log lines, starting at zero.
			int i = 0;
			
			// The top level must be a JSON array; an object or any other value throws here and
			// ends with an empty list, and an empty array "[]" skips the loop and leaves the list
			// empty.
			reader.beginArray();
			
			while (reader.hasNext()) {
				
				// Each call consumes exactly one array element from the shared reader, so the loop
				// advances element by element until hasNext reports the end of the array.
				FleetGsonVehicle fleetVehicle = GSON_PARSER.fromJson(reader, FleetGsonVehicle.class);
				// The parsed JSON form is converted into the library's status model; the list
				// holds AssetStatus, so each VehicleStatus is stored through that type.
				VehicleStatus vehicle = fleetVehicle.toVehicleStatus();
				
				vehicles.add(vehicle);
				
				// The index is incremented after use, so the first vehicle logs as "[0]", the
				// second as "[1]", and so on.
				Dbug.log("[" + (i++) + "] " + vehicle.toJson());
			}
			
			// Closing happens only on a successful read; on an exception the reader is left
			// unclosed while the byte stream is still closed in the finally block.
			reader.close();
			
		} catch (Exception e) {
			// A response that cannot be parsed leaves an empty list, but still counts as handled.
			vehicles.clear();
			
		} finally {
			try {
				// Closing a byte-array stream frees nothing, but this close runs on both the
				// success and failure paths.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// The result is true regardless of whether the list ended up filled or empty.
		return true;
	}
	
	/**
	 * Intercepts failed requests so that a not-found status becomes an ordinary empty result,
	 * while every other failure goes to the base class.
	 */
	@Override
	public void requestError(HttpRequest request) {
		
		// A 404 response is treated as "Success", with the service's response
		// replaced by an empty JSON array.
		if (request != null && request.result != null) {
			HttpRequest.HttpRequestResult result = request.result;
			
			// Only a 404 is rewritten; a null request, a null result or any other status code
			// falls through to the base handling.
			if (HttpURLConnection.HTTP_NOT_FOUND == result.httpResponseCode) {
				// Not an error, but rather "no vehicles".
				result.resultCode = Constants.StatusCodes.SUCCESS;
				result.resultMessage = "Success";
				// Status code, result code, message and body are all rewritten together so the
				// request looks fully successful to the completion path; the "[]" body parses as
				// an empty array with no vehicles.
				result.httpResponseCode = HttpURLConnection.HTTP_OK;
				result.resultData = "[]";
				
				// The rewritten request is sent down the normal completion path instead of the
				// error path.
				requestComplete(request);
				// Returning here keeps the base error handler from also running, so a 404 is not
				// reported as both an empty success and an error.
				return;
			}
		}
		
		// Any failure other than a 404, including a request or result that is null, is left to the
		// base class unchanged.
		super.requestError(request);
	}
	
	/**
	 * Returns the list from the last parse itself, not a copy, so changes a caller makes to it
	 * alter the stored result.
	 */
	public List<AssetStatus> getVehicles() {
		return vehicles;
	}
	
	/**
	 * Canned reply used in place of a real request, with the same array-of-objects shape that
	 * processResponseData expects.
	 */
	@Override
	protected String getMockResponse(Hashtable<String, String> urlArgs) {
		
		// Each element carries SystemType, VehicleId, OrganisationId, SiteId, RegistrationNumber,
		// Description, InstalledDeviceType and InstalledDeviceId as strings; the same array is
		// returned whatever arguments are given, and its entries span several SiteId values rather
		// than only the requested site.
		return "[{\"SystemType\":\"FM\",\"VehicleId\":\"-8723\",\"OrganisationId\":\"119\",\"SiteId\":\"9\",\"RegistrationNumber\":\"Bench Test(Neg)\",\"Description\":\"&Bench Test - Negative ID\",\"InstalledDeviceType\":\"FM3316\",\"InstalledDeviceId\":\"-8723\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"157\",\"OrganisationId\":\"119\",\"SiteId\":\"7\",\"RegistrationNumber\":\"Carl Meyer\",\"Description\":\"Carl Meyer\",\"InstalledDeviceType\":\"FM3316\",\"InstalledDeviceId\":\"157\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"48\",\"OrganisationId\":\"119\",\"SiteId\":\"2\",\"RegistrationNumber\":\"Bella\",\"Description\":\"Bella's CalAmp\",\"InstalledDeviceType\":\"NONFM\",\"InstalledDeviceId\":\"48\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"3000\",\"OrganisationId\":\"119\",\"SiteId\":\"7\",\"RegistrationNumber\":\"SSY469GP\",\"Description\":\"Audi A4 2.0T FSi (Tom Fischer Tech Support)\",\"InstalledDeviceType\":\"FM3316\",\"InstalledDeviceId\":\"3000\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"8723\",\"OrganisationId\":\"119\",\"SiteId\":\"9\",\"RegistrationNumber\":\"Bench\",\"Description\":\"Bench Test\",\"InstalledDeviceType\":\"FM3316\",\"InstalledDeviceId\":\"8723\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"29\",\"OrganisationId\":\"119\",\"SiteId\":\"7\",\"RegistrationNumber\":\"CFM71982\",\"Description\":\"Black Jeep Cherokee - 2005\",\"InstalledDeviceType\":\"FM3316\",\"InstalledDeviceId\":\"29\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"30\",\"OrganisationId\":\"119\",\"SiteId\":\"3\",\"RegistrationNumber\":\"CA147536\",\"Description\":\"CA147536 - Merc Benz C 180\",\"InstalledDeviceType\":\"FM3316\",\"InstalledDeviceId\":\"30\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"39\",\"OrganisationId\":\"119\",\"SiteId\":\"3\",\"RegistrationNumber\":\"CA19035\",\"Description\":\"CA19035 - BMW 318i E46\",\"InstalledDeviceType\":\"FM3316\",\"InstalledDeviceId\":\"39\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"37\",\"OrganisationId\":\"119\",\"SiteId\":\"3\",\"RegistrationNumber\":\"CA788959\",\"Description\":\"CA788959 - Opel Corsa Lite\",\"InstalledDeviceType\":\"FM3316\",\"InstalledDeviceId\":\"37\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"40\",\"OrganisationId\":\"119\",\"SiteId\":\"3\",\"RegistrationNumber\":\"CAR5034\",\"Description\":\"CAR5034 - Chevy Spark\",\"InstalledDeviceType\":\"FM3316\",\"InstalledDeviceId\":\"40\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"34\",\"OrganisationId\":\"119\",\"SiteId\":\"3\",\"RegistrationNumber\":\"CEX2640\",\"Description\":\"CEX2640 - VW Golf Chico\",\"InstalledDeviceType\":\"FM3316\",\"InstalledDeviceId\":\"34\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"38\",\"OrganisationId\":\"119\",\"SiteId\":\"3\",\"RegistrationNumber\":\"CEY39600\",\"Description\":\"CEY39600 - Merc Benz\",\"InstalledDeviceType\":\"FM3316\",\"InstalledDeviceId\":\"38\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"32\",\"OrganisationId\":\"119\",\"SiteId\":\"3\",\"RegistrationNumber\":\"CF155603\",\"Description\":\"CF155603 - Isuzu KB250\",\"InstalledDeviceType\":\"FM3316\",\"InstalledDeviceId\":\"32\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"36\",\"OrganisationId\":\"119\",\"SiteId\":\"3\",\"RegistrationNumber\":\"CF178356\",\"Description\":\"CF178356 - Opel Astra 1.6 2005\",\"InstalledDeviceType\":\"FM3316\",\"InstalledDeviceId\":\"36\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"41\",\"OrganisationId\":\"119\",\"SiteId\":\"3\",\"RegistrationNumber\":\"CL10219\",\"Description\":\"CL10219 - Toyota Hilux\",\"InstalledDeviceType\":\"FM3316\",\"InstalledDeviceId\":\"41\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"31\",\"OrganisationId\":\"119\",\"SiteId\":\"3\",\"RegistrationNumber\":\"CL26240\",\"Description\":\"CL26240 - POLO TDI 2009\",\"InstalledDeviceType\":\"FM3316\",\"InstalledDeviceId\":\"31\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"33\",\"OrganisationId\":\"119\",\"SiteId\":\"3\",\"RegistrationNumber\":\"CN25288\",\"Description\":\"CN25288 - VW Golf\",\"InstalledDeviceType\":\"FM3316\",\"InstalledDeviceId\":\"33\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"1078\",\"OrganisationId\":\"119\",\"SiteId\":\"1\",\"RegistrationNumber\":\"BMW 318i (SW)\",\"Description\":\"CY242891\",\"InstalledDeviceType\":\"FM3310\",\"InstalledDeviceId\":\"1078\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"26\",\"OrganisationId\":\"119\",\"SiteId\":\"3\",\"RegistrationNumber\":\"FM300\",\"Description\":\"FM300 Bench\",\"InstalledDeviceType\":\"FM3310\",\"InstalledDeviceId\":\"26\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"51\",\"OrganisationId\":\"119\",\"SiteId\":\"3\",\"RegistrationNumber\":\"CA607555\",\"Description\":\"Ford Bantum Bakkie\",\"InstalledDeviceType\":\"FM3316\",\"InstalledDeviceId\":\"51\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"14\",\"OrganisationId\":\"119\",\"SiteId\":\"2\",\"RegistrationNumber\":\"DanielR\",\"Description\":\"Daniel Roth\",\"InstalledDeviceType\":\"FM3316\",\"InstalledDeviceId\":\"14\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"8\",\"OrganisationId\":\"119\",\"SiteId\":\"2\",\"RegistrationNumber\":\"Daniel(DR)\",\"Description\":\"Daniel Roth(CalAmp)\",\"InstalledDeviceType\":\"NONFM\",\"InstalledDeviceId\":\"8\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"1055\",\"OrganisationId\":\"119\",\"SiteId\":\"2\",\"RegistrationNumber\":\"CL36046\",\"Description\":\"Honda Jazz(GW)\",\"InstalledDeviceType\":\"FM3316i\",\"InstalledDeviceId\":\"1055\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"27\",\"OrganisationId\":\"119\",\"SiteId\":\"3\",\"RegistrationNumber\":\"Nina\",\"Description\":\"Hyundai i20\",\"InstalledDeviceType\":\"FM3316\",\"InstalledDeviceId\":\"27\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"15\",\"OrganisationId\":\"119\",\"SiteId\":\"2\",\"RegistrationNumber\":\"KL(CalAmp)\",\"Description\":\"KL(CalAmp)\",\"InstalledDeviceType\":\"NONFM\",\"InstalledDeviceId\":\"15\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"1104\",\"OrganisationId\":\"119\",\"SiteId\":\"2\",\"RegistrationNumber\":\"CA79503\",\"Description\":\"Mazda 5\",\"InstalledDeviceType\":\"FM3316\",\"InstalledDeviceId\":\"1104\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"3\",\"OrganisationId\":\"119\",\"SiteId\":\"2\",\"RegistrationNumber\":\"Mia - CA79503\",\"Description\":\"Mazda 5(CalAmp)\",\"InstalledDeviceType\":\"NONFM\",\"InstalledDeviceId\":\"3\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"13\",\"OrganisationId\":\"119\",\"SiteId\":\"2\",\"RegistrationNumber\":\"VH\",\"Description\":\"Victor's car\",\"InstalledDeviceType\":\"FM3316\",\"InstalledDeviceId\":\"13\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"7\",\"OrganisationId\":\"119\",\"SiteId\":\"2\",\"RegistrationNumber\":\"Victor(VH)\",\"Description\":\"Victor's car(CalAmp)\",\"InstalledDeviceType\":\"NONFM\",\"InstalledDeviceId\":\"7\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"9015\",\"OrganisationId\":\"119\",\"SiteId\":\"2\",\"RegistrationNumber\":\"CY107151\",\"Description\":\"Nissan Sentra\",\"InstalledDeviceType\":\"FM3316\",\"InstalledDeviceId\":\"9015\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"2\",\"OrganisationId\":\"119\",\"SiteId\":\"2\",\"RegistrationNumber\":\"9015\",\"Description\":\"Nissan Sentra(CalAmp)\",\"InstalledDeviceType\":\"NONFM\",\"InstalledDeviceId\":\"2\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"28\",\"OrganisationId\":\"119\",\"SiteId\":\"7\",\"RegistrationNumber\":\"CY85619\",\"Description\":\"Renault Modus - 2006\",\"InstalledDeviceType\":\"FM3316\",\"InstalledDeviceId\":\"28\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"17\",\"OrganisationId\":\"119\",\"SiteId\":\"2\",\"RegistrationNumber\":\"CL36046 (TT)\",\"Description\":\"Gretas Honda Jazz (TT)\",\"InstalledDeviceType\":\"NONFM\",\"InstalledDeviceId\":\"17\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"1\",\"OrganisationId\":\"119\",\"SiteId\":\"2\",\"RegistrationNumber\":\"Greta - CL36046\",\"Description\":\"Greta's(CalAmp)\",\"InstalledDeviceType\":\"NONFM\",\"InstalledDeviceId\":\"1\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"46\",\"OrganisationId\":\"119\",\"SiteId\":\"2\",\"RegistrationNumber\":\"Bertie1\",\"Description\":\"Bertie 1\",\"InstalledDeviceType\":\"NONFM\",\"InstalledDeviceId\":\"46\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"47\",\"OrganisationId\":\"119\",\"SiteId\":\"2\",\"RegistrationNumber\":\"Bertie2\",\"Description\":\"Bertie 2\",\"InstalledDeviceType\":\"NONFM\",\"InstalledDeviceId\":\"47\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"49\",\"OrganisationId\":\"119\",\"SiteId\":\"2\",\"RegistrationNumber\":\"Bertie3\",\"Description\":\"Bertie 3\",\"InstalledDeviceType\":\"NONFM\",\"InstalledDeviceId\":\"49\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"50\",\"OrganisationId\":\"119\",\"SiteId\":\"2\",\"RegistrationNumber\":\"Bertie4\",\"Description\":\"Bertie 4\",\"InstalledDeviceType\":\"NONFM\",\"InstalledDeviceId\":\"50\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"44\",\"OrganisationId\":\"119\",\"SiteId\":\"2\",\"RegistrationNumber\":\"Oscar1\",\"Description\":\"Oscar 1\",\"InstalledDeviceType\":\"NONFM\",\"InstalledDeviceId\":\"44\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"43\",\"OrganisationId\":\"119\",\"SiteId\":\"2\",\"RegistrationNumber\":\"Kees2\",\"Description\":\"Oscar 2\",\"InstalledDeviceType\":\"NONFM\",\"InstalledDeviceId\":\"43\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"42\",\"OrganisationId\":\"119\",\"SiteId\":\"2\",\"RegistrationNumber\":\"Leon1\",\"Description\":\"Leon 1\",\"InstalledDeviceType\":\"NONFM\",\"InstalledDeviceId\":\"42\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"45\",\"OrganisationId\":\"119\",\"SiteId\":\"2\",\"RegistrationNumber\":\"Leon2\",\"Description\":\"Leon 2\",\"InstalledDeviceType\":\"NONFM\",\"InstalledDeviceId\":\"45\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"9\",\"OrganisationId\":\"119\",\"SiteId\":\"2\",\"RegistrationNumber\":\"SM 3\",\"Description\":\"SM3(CalAmp)\",\"InstalledDeviceType\":\"NONFM\",\"InstalledDeviceId\":\"9\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"10\",\"OrganisationId\":\"119\",\"SiteId\":\"2\",\"RegistrationNumber\":\"CL27825\",\"Description\":\"Green Valley 1\",\"InstalledDeviceType\":\"FM3316\",\"InstalledDeviceId\":\"10\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"4\",\"OrganisationId\":\"119\",\"SiteId\":\"2\",\"RegistrationNumber\":\"CalAmp(CL27825)\",\"Description\":\"Green Valley 1(CalAmp)\",\"InstalledDeviceType\":\"NONFM\",\"InstalledDeviceId\":\"4\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"5\",\"OrganisationId\":\"119\",\"SiteId\":\"2\",\"RegistrationNumber\":\"CalAmp(CL14749)\",\"Description\":\"Green Valley 2(CalAmp)\",\"InstalledDeviceType\":\"NONFM\",\"InstalledDeviceId\":\"5\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"6\",\"OrganisationId\":\"119\",\"SiteId\":\"2\",\"RegistrationNumber\":\"CalAmp(CL37184)\",\"Description\":\"Green Valley 3(CalAmp)\",\"InstalledDeviceType\":\"NONFM\",\"InstalledDeviceId\":\"6\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"19\",\"OrganisationId\":\"119\",\"SiteId\":\"2\",\"RegistrationNumber\":\"CJ24661\",\"Description\":\"Green Valley 5\",\"InstalledDeviceType\":\"FM3316\",\"InstalledDeviceId\":\"19\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"11\",\"OrganisationId\":\"119\",\"SiteId\":\"2\",\"RegistrationNumber\":\"CL14749\",\"Description\":\"Green Valley2\",\"InstalledDeviceType\":\"FM3316\",\"InstalledDeviceId\":\"11\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"35\",\"OrganisationId\":\"119\",\"SiteId\":\"3\",\"RegistrationNumber\":\"SYK7246P\",\"Description\":\"SYK7246P - Citroen C2\",\"InstalledDeviceType\":\"FM3316\",\"InstalledDeviceId\":\"35\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"23\",\"OrganisationId\":\"119\",\"SiteId\":\"2\",\"RegistrationNumber\":\"Test(UAT)\",\"Description\":\"Test Vehicle\",\"InstalledDeviceType\":\"FM3316i\",\"InstalledDeviceId\":\"23\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"18\",\"OrganisationId\":\"119\",\"SiteId\":\"2\",\"RegistrationNumber\":\"CJ55910\",\"Description\":\"Toyota Hilux(Green Valley 4)\",\"InstalledDeviceType\":\"FM3316\",\"InstalledDeviceId\":\"18\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"12\",\"OrganisationId\":\"119\",\"SiteId\":\"2\",\"RegistrationNumber\":\"CL37184\",\"Description\":\"Toyota Quantum-CL37184\",\"InstalledDeviceType\":\"FM3316\",\"InstalledDeviceId\":\"12\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"20\",\"OrganisationId\":\"119\",\"SiteId\":\"2\",\"RegistrationNumber\":\"Trailer1\",\"Description\":\"Trailer 1\",\"InstalledDeviceType\":\"NONFM\",\"InstalledDeviceId\":\"20\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"21\",\"OrganisationId\":\"119\",\"SiteId\":\"2\",\"RegistrationNumber\":\"Trailer2\",\"Description\":\"Trailer 2\",\"InstalledDeviceType\":\"NONFM\",\"InstalledDeviceId\":\"21\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"22\",\"OrganisationId\":\"119\",\"SiteId\":\"2\",\"RegistrationNumber\":\"Trailer3\",\"Description\":\"Trailer 3\",\"InstalledDeviceType\":\"NONFM\",\"InstalledDeviceId\":\"22\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"24\",\"OrganisationId\":\"119\",\"SiteId\":\"1\",\"RegistrationNumber\":\"UAT(Test)\",\"Description\":\"UAT Test 2\",\"InstalledDeviceType\":\"FM3310\",\"InstalledDeviceId\":\"24\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"25\",\"OrganisationId\":\"119\",\"SiteId\":\"3\",\"RegistrationNumber\":\"V6 Test\",\"Description\":\"UAT V6 Test\",\"InstalledDeviceType\":\"FM3316\",\"InstalledDeviceId\":\"25\"},"
				+ "{\"SystemType\":\"FM\",\"VehicleId\":\"16\",\"OrganisationId\":\"119\",\"SiteId\":\"2\",\"RegistrationNumber\":\"MiaMotorbike\",\"Description\":\"Mias Suzuki V Strom\",\"InstalledDeviceType\":\"NONFM\",\"InstalledDeviceId\":\"16\"}]";
	}
}
