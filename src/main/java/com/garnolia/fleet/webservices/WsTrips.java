/*
 * Builds a trip-history request for one vehicle or driver over the last N hours and parses the
 * JSON array reply into VehicleMovement objects. fetch checks the arguments, reports a missing one
 * through the listener error path, computes a UTC time window, picks driver_id or vehicle_id from
 * the id's first character and calls executeRequest. The isDriver flag set by fetch is read by
 * processResponseData, so parsing follows the most recent fetch on the same instance. A 404 is
 * rewritten as a success with a fixed body before reaching requestComplete, and getTrips returns
 * the list built by the last parse.
 */
package com.garnolia.fleet.webservices;

import com.cyletix.common.Constants;
import com.cyletix.data.DataListener;
import com.cyletix.http.HttpRequest;
import com.google.gson.stream.JsonReader;
import com.garnolia.fleet.data.gson.FleetGsonTrip;
import com.garnolia.lib.mix.data.model.AssetStatus;
import com.garnolia.lib.mix.data.model.VehicleMovement;
import com.garnolia.lib.mix.webservices.AMixWebService;
import com.garnolia.lib.mix.webservices.WSConstants;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;

/**
 * Web service to retrieve trip history data.
 *
 */
public class WsTrips extends AMixWebService {

    /** The Constant UTC_TIMEZONE. */
    private static final TimeZone UTC_TIMEZONE = TimeZone.getTimeZone("UTC");
    
    /** The trips. */
    private List<VehicleMovement> trips;

    /** The isDriver. */
    private boolean isDriver;
    
    /**
     * Constructor creates a new http request worker and set the endpoint.
     * 
     * @param host
     *            The MIX server host
     * @param path
     *            The version specific path
     * @param listener
     *            The listener to call when the request is complete
     */
    public WsTrips(String host, String path, DataListener listener) {
        // The host goes to the superclass while url holds only the path plus "/trips", so a path
        // "p" gives "p/trips"; fetch later appends the time window and the query string to it.
        super(WSConstants.WebServiceID.GET_VEHICLE_MOVEMENTS, host, listener);
        url = path+"/trips";
    }
    
    /**
     * Get a list of vehicle movements from a trip search request.
     * 
     * @param args
     *            - {@link Hashtable}. args is a hash table containing the parameters to be sent along with the request.
     *            
     *            Important members:
     *            
     *            auth 					- Authentication
     *            organisation_id 	- the organisation to which the user wants to log in
     *            vehicle_id				- the vehicle id (prefixed by organisation_id) to get trips for
     *            time					- Time in hours to load trips for
     */
    public void fetch(Hashtable<String, String> args){
        // All four start as null so that a null args table falls through to the missing-parameter
        // branch instead of failing on args.get.
        String auth           = null;
        String orgId          = null;
        String vehicleId      = null;
        String timeHours      = null;
        
        if(args != null){
            auth        = args.get("auth");
            orgId       = args.get("organisation_id");
            vehicleId   = args.get("vehicle_id");
            timeHours   = args.get("time");
        }
        
        if(auth == null || orgId == null || vehicleId == null || timeHours == null){
            // When several values are missing, each later check overwrites errorMessage, so only
            // the last missing one in the order auth, organisation, vehicle, time is reported;
            // with both auth and time absent the message is "Missing time period".
            String errorMessage = null;
            if(auth == null)
                errorMessage = "Missing Session ID";
            if(orgId == null)
                errorMessage = "Missing Organisation ID";
            if(vehicleId == null)
                errorMessage = "Missing Vehicle ID";
            if(timeHours == null)
                errorMessage = "Missing time period";
            
            // The error goes to listeners as toast state and the method returns before any request
            // is built, so trips keeps whatever the previous parse left.
            dataState = DATA_STATE_BROADCAST_TOAST;
            dataStateMessage = errorMessage;
            notifyDataListenersError();
            
            return;
        }
        
        int timeHoursAsInt = 0;
        // A non-numeric time such as "12h" is thrown to the caller as an IllegalArgumentException
        // rather than reported through the listeners. A negative value is negated into a positive
        // offset, which moves then forward past now.
        try {
            timeHoursAsInt = Integer.valueOf(timeHours);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("time parameter is not an integer: ["+timeHours+"]", e);
        }
        
        // build date parameters
        Calendar now = Calendar.getInstance();
        // Both calendars start at the current time and then is shifted back by the hour count, so
        // time "24" gives a window of one day ending now.
        Calendar then = Calendar.getInstance();
        then.add(Calendar.HOUR, -timeHoursAsInt);
        
        // The pattern yields a 14-digit string with a 24-hour HH field, used as a path segment
        // rather than a query parameter.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        // Setting UTC on the formatter makes both strings UTC whatever the device zone is; a local
        // hour of 10 in a UTC+2 zone is written as 08.
        dateFormat.setTimeZone(UTC_TIMEZONE);
        
        String toDateStr = dateFormat.format(now.getTime());
        String fromDateStr = dateFormat.format(then.getTime());
        
        // An empty vehicle_id throws StringIndexOutOfBoundsException here. Only an uppercase 'D'
        // selects driver mode, and the result is kept in the field because processResponseData
        // needs it to choose the conversion.
        char prefix = vehicleId.charAt(0);
        isDriver = ('D' == prefix);
        // The value returned by AssetStatus.getApiId, not the raw vehicle_id, is what goes into
        // the request under the key chosen below.
        String strippedVehicleId = AssetStatus.getApiId(vehicleId);
        
        // build parameter hash table
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("auth", auth);
        params.put("organisation_id", orgId);
        // Exactly one of driver_id and vehicle_id is sent, matching the isDriver flag that will
        // later drive parsing.
        if (isDriver) {
        	params.put("driver_id", strippedVehicleId);
        } else {
        	params.put("vehicle_id", strippedVehicleId);
        }
        // Sub-trips are always requested; callers cannot change this because params is built fresh
        // rather than copied from args.
        params.put("include_sub_trips", "t");
        
        String urlParams = urlParametersToString(params);
        // The final URL is url, then "/FROM/TO" with the older time first, then the string that
        // urlParametersToString builds from params.
        String timePathParams = "/"+fromDateStr+"/"+toDateStr;
        String completeUrl = url+timePathParams+urlParams;
        HttpRequest request = new HttpRequest(completeUrl, this);
        executeRequest(request);
    }
    
    @Override
    public boolean processResponseData(String responseData) {
    	// The superclass handles the raw response first; the trip list is rebuilt afterwards from
    	// the same string.
    	super.processResponseData(responseData);
    	
    	InputStream is = new ByteArrayInputStream(responseData.getBytes());    	
        // A new list replaces the previous one on every call, so a reference obtained earlier from
        // getTrips keeps the old trips.
        trips = new ArrayList<VehicleMovement>();
        
        try {
          JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
          // The body must be a top-level JSON array; each element is bound to FleetGsonTrip and
          // converted with the driver or vehicle method according to isDriver.
          reader.beginArray();
          while (reader.hasNext()) {  
        	  FleetGsonTrip gsonTrip = GSON_PARSER.fromJson(reader, FleetGsonTrip.class);
        	  if (isDriver) {
        		  trips.add(gsonTrip.toDriverMovement());
        	  } else {
        		  trips.add(gsonTrip.toVehicleMovement());
        	  }
          
          }
          reader.close();
        } catch (Exception e) {
          // Any failure while reading, including a body that is not an array, empties the list, so
          // getTrips gives either every trip or none. The 404 body "{[]}" opens with an object,
          // beginArray throws, and the result is an empty list through this path.
          trips.clear();
        } finally {
          try {
			// Only the byte stream is closed here; reader.close is skipped when an exception
			// leaves the try block early.
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
        }	
    	
    	// True is returned whether parsing succeeded or the list was cleared, so callers detect
    	// failure only by an empty list.
    	return true;
    }
    
    /*
     * HACK: if the server reports a  404, this means that there is no data
     */
    @Override
    public void requestError(HttpRequest request) {
    	// Only a 404 with a non-null request and result is rewritten; every other error, including
    	// a null request, goes to the superclass handler unchanged.
    	if(request != null && request.result != null && HttpURLConnection.HTTP_NOT_FOUND == request.result.httpResponseCode){
    		// The result code, message, HTTP code and body are all overwritten so that
    		// requestComplete treats the request exactly like a 200 response carrying this body.
    		request.result.resultCode = Constants.StatusCodes.SUCCESS;
    		request.result.resultMessage = "Success";
    		request.result.httpResponseCode = HttpURLConnection.HTTP_OK;
    		request.result.resultData = "{[]}";
    		
    		// Control passes to the normal completion path, which leads to processResponseData
    		// with the substituted body instead of an error callback.
    		requestComplete(request);
    	}else{
    		super.requestError(request);
    	}
		
	}
    
    /**
     * Returns the trips retrieved from the server
     * 
     * @return The trips retrieved from the server.
     */
	public List<VehicleMovement> getTrips() {
		// Null until the first parse finishes; after that it is the list from the most recent
		// response, possibly empty.
		return trips;
	}

	@Override
	protected String getMockResponse(Hashtable<String, String> urlParams) {
		// The fixed reply is a JSON array of trip objects with start and end positions, matching
		// the shape processResponseData reads; urlParams is ignored, so the same trips come back
		// for any request.
		return "[{\"SystemType\":\"FM\",\"VehicleId\":\"48\",\"TripType\":\"0\",\"DriverId\":\"0\",\"StartTimestamp\":\"\\/Date(1339518490000)\\/\",\"StartPosition\":{\"SystemType\":\"FM\",\"VehicleId\":\"48\",\"DeviceTimestamp\":\"\\/Date(1339511290000)\\/\",\"DriverId\":\"0\",\"Longitude\":18.84214,\"Latitude\":-33.97522,\"Speed\":5,\"Heading\":324,\"Altitude\":148,\"Hdop\":1,\"Satellites\":10,\"Age\":1},\"EndTimestamp\":\"\\/Date(1339522293000)\\/\",\"EndPosition\":{\"SystemType\":\"FM\",\"VehicleId\":\"48\",\"DeviceTimestamp\":\"\\/Date(1339515093000)\\/\",\"DriverId\":\"0\",\"Longitude\":18.63351,\"Latitude\":-33.86189,\"Speed\":0,\"Heading\":135,\"Altitude\":177,\"Hdop\":1,\"Satellites\":8,\"Age\":0},\"Distance\":33.849,\"EndOdometer\":0,\"MaxSpeed\":129,\"OverSpeedingCount\":1,\"MaxAcceleration\":18,\"HarshAccelerationCount\":1,\"MaxDeceleration\":4,\"HarshBrakingCount\":0},{\"SystemType\":\"FM\",\"VehicleId\":\"48\",\"TripType\":\"0\",\"DriverId\":\"0\",\"StartTimestamp\":\"\\/Date(1339598477000)\\/\",\"StartPosition\":{\"SystemType\":\"FM\",\"VehicleId\":\"48\",\"DeviceTimestamp\":\"\\/Date(1339591277000)\\/\",\"DriverId\":\"0\",\"Longitude\":18.84163,\"Latitude\":-33.97894,\"Speed\":0,\"Heading\":41,\"Altitude\":172,\"Hdop\":1,\"Satellites\":9,\"Age\":0},\"EndTimestamp\":\"\\/Date(1339598880000)\\/\",\"EndPosition\":{\"SystemType\":\"FM\",\"VehicleId\":\"48\",\"DeviceTimestamp\":\"\\/Date(1339591680000)\\/\",\"DriverId\":\"0\",\"Longitude\":18.84163,\"Latitude\":-33.97898,\"Speed\":0,\"Heading\":41,\"Altitude\":165,\"Hdop\":1,\"Satellites\":9,\"Age\":0},\"Distance\":0,\"EndOdometer\":0,\"MaxSpeed\":0,\"OverSpeedingCount\":0,\"MaxAcceleration\":0,\"HarshAccelerationCount\":0,\"MaxDeceleration\":0,\"HarshBrakingCount\":0},{\"SystemType\":\"FM\",\"VehicleId\":\"48\",\"TripType\":\"0\",\"DriverId\":\"0\",\"StartTimestamp\":\"\\/Date(1339658069000)\\/\",\"StartPosition\":{\"SystemType\":\"FM\",\"VehicleId\":\"48\",\"DeviceTimestamp\":\"\\/Date(1339650869000)\\/\",\"DriverId\":\"0\",\"Longitude\":0,\"Latitude\":0,\"Speed\":0,\"Heading\":0,\"Altitude\":0,\"Hdop\":0,\"Satellites\":0,\"Age\":22327514},\"EndTimestamp\":\"\\/Date(1339659304000)\\/\",\"EndPosition\":{\"SystemType\":\"FM\",\"VehicleId\":\"48\",\"DeviceTimestamp\":\"\\/Date(1339652104000)\\/\",\"DriverId\":\"0\",\"Longitude\":18.70208,\"Latitude\":-33.89014,\"Speed\":2,\"Heading\":264,\"Altitude\":160,\"Hdop\":1,\"Satellites\":8,\"Age\":0},\"Distance\":9.054,\"EndOdometer\":9.054,\"MaxSpeed\":97,\"OverSpeedingCount\":0,\"MaxAcceleration\":3,\"HarshAccelerationCount\":0,\"MaxDeceleration\":4,\"HarshBrakingCount\":0},{\"SystemType\":\"FM\",\"VehicleId\":\"48\",\"TripType\":\"0\",\"DriverId\":\"0\",\"StartTimestamp\":\"\\/Date(1339660422000)\\/\",\"StartPosition\":{\"SystemType\":\"FM\",\"VehicleId\":\"48\",\"DeviceTimestamp\":\"\\/Date(1339653222000)\\/\",\"DriverId\":\"0\",\"Longitude\":18.70206,\"Latitude\":-33.89013,\"Speed\":0,\"Heading\":353,\"Altitude\":156,\"Hdop\":1,\"Satellites\":7,\"Age\":18},\"EndTimestamp\":\"\\/Date(1339661590000)\\/\",\"EndPosition\":{\"SystemType\":\"FM\",\"VehicleId\":\"48\",\"DeviceTimestamp\":\"\\/Date(1339654390000)\\/\",\"DriverId\":\"0\",\"Longitude\":18.73295,\"Latitude\":-33.82473,\"Speed\":5,\"Heading\":65,\"Altitude\":111,\"Hdop\":4,\"Satellites\":4,\"Age\":0},\"Distance\":9.211,\"EndOdometer\":18.265,\"MaxSpeed\":126,\"OverSpeedingCount\":1,\"MaxAcceleration\":9,\"HarshAccelerationCount\":0,\"MaxDeceleration\":2,\"HarshBrakingCount\":0},{\"SystemType\":\"FM\",\"VehicleId\":\"48\",\"TripType\":\"0\",\"DriverId\":\"0\",\"StartTimestamp\":\"\\/Date(1339661959000)\\/\",\"StartPosition\":{\"SystemType\":\"FM\",\"VehicleId\":\"48\",\"DeviceTimestamp\":\"\\/Date(1339654759000)\\/\",\"DriverId\":\"0\",\"Longitude\":18.73233,\"Latitude\":-33.82473,\"Speed\":14,\"Heading\":3,\"Altitude\":101,\"Hdop\":2,\"Satellites\":4,\"Age\":0},\"EndTimestamp\":\"\\/Date(1339663314000)\\/\",\"EndPosition\":{\"SystemType\":\"FM\",\"VehicleId\":\"48\",\"DeviceTimestamp\":\"\\/Date(1339656114000)\\/\",\"DriverId\":\"0\",\"Longitude\":18.64473,\"Latitude\":-33.83192,\"Speed\":2,\"Heading\":248,\"Altitude\":193,\"Hdop\":2,\"Satellites\":5,\"Age\":0},\"Distance\":15.25,\"EndOdometer\":33.515,\"MaxSpeed\":164,\"OverSpeedingCount\":1,\"MaxAcceleration\":18,\"HarshAccelerationCount\":1,\"MaxDeceleration\":3,\"HarshBrakingCount\":0},{\"SystemType\":\"FM\",\"VehicleId\":\"48\",\"TripType\":\"0\",\"DriverId\":\"0\",\"StartTimestamp\":\"\\/Date(1339663631000)\\/\",\"StartPosition\":{\"SystemType\":\"FM\",\"VehicleId\":\"48\",\"DeviceTimestamp\":\"\\/Date(1339656431000)\\/\",\"DriverId\":\"0\",\"Longitude\":18.64499,\"Latitude\":-33.83202,\"Speed\":2,\"Heading\":128,\"Altitude\":247,\"Hdop\":3,\"Satellites\":4,\"Age\":0},\"EndTimestamp\":\"\\/Date(1339663990000)\\/\",\"EndPosition\":{\"SystemType\":\"FM\",\"VehicleId\":\"48\",\"DeviceTimestamp\":\"\\/Date(1339656790000)\\/\",\"DriverId\":\"0\",\"Longitude\":18.64472,\"Latitude\":-33.83189,\"Speed\":0,\"Heading\":147,\"Altitude\":202,\"Hdop\":1,\"Satellites\":7,\"Age\":0},\"Distance\":0.006,\"EndOdometer\":33.521,\"MaxSpeed\":6,\"OverSpeedingCount\":0,\"MaxAcceleration\":0,\"HarshAccelerationCount\":0,\"MaxDeceleration\":0,\"HarshBrakingCount\":0},{\"SystemType\":\"FM\",\"VehicleId\":\"48\",\"TripType\":\"0\",\"DriverId\":\"0\",\"StartTimestamp\":\"\\/Date(1339667285000)\\/\",\"StartPosition\":{\"SystemType\":\"FM\",\"VehicleId\":\"48\",\"DeviceTimestamp\":\"\\/Date(1339660085000)\\/\",\"DriverId\":\"0\",\"Longitude\":18.64474,\"Latitude\":-33.83187,\"Speed\":0,\"Heading\":147,\"Altitude\":205,\"Hdop\":1,\"Satellites\":7,\"Age\":55},\"EndTimestamp\":\"\\/Date(1339667975000)\\/\",\"EndPosition\":{\"SystemType\":\"FM\",\"VehicleId\":\"48\",\"DeviceTimestamp\":\"\\/Date(1339660775000)\\/\",\"DriverId\":\"0\",\"Longitude\":18.67171,\"Latitude\":-33.85685,\"Speed\":0,\"Heading\":336,\"Altitude\":148,\"Hdop\":1,\"Satellites\":10,\"Age\":0},\"Distance\":4.895,\"EndOdometer\":38.416,\"MaxSpeed\":92,\"OverSpeedingCount\":0,\"MaxAcceleration\":3,\"HarshAccelerationCount\":0,\"MaxDeceleration\":2,\"HarshBrakingCount\":0},{\"SystemType\":\"FM\",\"VehicleId\":\"48\",\"TripType\":\"0\",\"DriverId\":\"0\",\"StartTimestamp\":\"\\/Date(1339669716000)\\/\",\"StartPosition\":{\"SystemType\":\"FM\",\"VehicleId\":\"48\",\"DeviceTimestamp\":\"\\/Date(1339662516000)\\/\",\"DriverId\":\"0\",\"Longitude\":18.67177,\"Latitude\":-33.8569,\"Speed\":0,\"Heading\":336,\"Altitude\":141,\"Hdop\":1,\"Satellites\":10,\"Age\":29},\"EndTimestamp\":\"\\/Date(1339671526000)\\/\",\"EndPosition\":{\"SystemType\":\"FM\",\"VehicleId\":\"48\",\"DeviceTimestamp\":\"\\/Date(1339664326000)\\/\",\"DriverId\":\"0\",\"Longitude\":18.73227,\"Latitude\":-33.82483,\"Speed\":2,\"Heading\":9,\"Altitude\":139,\"Hdop\":2,\"Satellites\":4,\"Age\":0},\"Distance\":12.302,\"EndOdometer\":50.718,\"MaxSpeed\":99,\"OverSpeedingCount\":0,\"MaxAcceleration\":3,\"HarshAccelerationCount\":0,\"MaxDeceleration\":3,\"HarshBrakingCount\":0},{\"SystemType\":\"FM\",\"VehicleId\":\"48\",\"TripType\":\"0\",\"DriverId\":\"0\",\"StartTimestamp\":\"\\/Date(1339687911000)\\/\",\"StartPosition\":{\"SystemType\":\"FM\",\"VehicleId\":\"48\",\"DeviceTimestamp\":\"\\/Date(1339680711000)\\/\",\"DriverId\":\"0\",\"Longitude\":18.73208,\"Latitude\":-33.82499,\"Speed\":2,\"Heading\":13,\"Altitude\":147,\"Hdop\":2,\"Satellites\":8,\"Age\":0},\"EndTimestamp\":\"\\/Date(1339688692000)\\/\",\"EndPosition\":{\"SystemType\":\"FM\",\"VehicleId\":\"48\",\"DeviceTimestamp\":\"\\/Date(1339681492000)\\/\",\"DriverId\":\"0\",\"Longitude\":18.70938,\"Latitude\":-33.84237,\"Speed\":2,\"Heading\":174,\"Altitude\":101,\"Hdop\":1,\"Satellites\":7,\"Age\":0},\"Distance\":4.412,\"EndOdometer\":4.412,\"MaxSpeed\":93,\"OverSpeedingCount\":0,\"MaxAcceleration\":2,\"HarshAccelerationCount\":0,\"MaxDeceleration\":5,\"HarshBrakingCount\":0}]";
	}

}
