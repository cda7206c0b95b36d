/*
 * Fetches the GPS trail of one trip for a vehicle or a driver from a positions web service, page
 * by page, and turns each JSON reply into Position objects. fetch checks its arguments, builds a
 * URL from the date range and the auth, organisation and asset ids, and starts an HTTP request.
 * The reply arrives in processResponseData, which parses the array and appends it to positions.
 * When a reply fills a whole page, hasRemainingPositions stays set and fetchArgs is kept. A caller
 * can then call fetchRemainingPositions, which refetches from the last received timestamp into the
 * same list, while a fetch with any other table starts a new trail.
 */
package com.garnolia.fleet.webservices;

import com.cyletix.data.DataListener;
import com.cyletix.http.HttpRequest;
import com.google.gson.stream.JsonReader;
import com.garnolia.fleet.data.gson.FleetGsonPosition;
import com.garnolia.lib.mix.data.model.AssetStatus;
import com.garnolia.lib.mix.data.model.Position;
import com.garnolia.lib.mix.webservices.AMixWebService;
import com.garnolia.lib.mix.webservices.WSConstants;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class WsTripGPSTrail extends AMixWebService
{
	private String assetId; // starts with 'D' for a driver
	private String tripId;
	/**
	 * Accumulates every page of the current trail. It is replaced with a new list when a fresh
	 * fetch's reply arrives, and stays null until the first reply.
	 */
	private List<Position> positions;

	/**
	 * Keeps the last request's arguments between pages so fetchRemainingPositions can resend them
	 * with a new "from". It is emptied once a short page ends the trail.
	 */
	private Hashtable<String,String> fetchArgs = new Hashtable<String,String>();
	/**
	 * True while the latest reply was a full page. It decides whether processResponseData appends
	 * to positions or starts a new list.
	 */
	private boolean hasRemainingPositions = false;

	/**
	 * Sets the inherited url to the service's positions endpoint; fetch later appends the date
	 * range and query parameters to it.
	 */
	public WsTripGPSTrail(String host, String baseUrl, DataListener listener)
    {
    	super(WSConstants.WebServiceID.GET_MOVEMENT_TRACK, host, listener);

    	url = baseUrl +"/positions";
    }

    /**
     * Expects "auth", "organisation_id", "vehicle_id", "movementid", "from" and "to"; "vehicle_id"
     * may hold a driver id marked by a leading 'D'.
     */
    public void fetch(Hashtable<String,String> args)
    {
		fetchArgs.putAll(args);
		// Only fetchRemainingPositions passes the kept arguments; any other call is a fresh fetch.
		if (args != fetchArgs)
			hasRemainingPositions = false;

		String err = null;
		String authId = null;
		String organisationId = null;
		String assetId = null;
		String tripId = null;
		String startDate = null;
		String endDate = null;

		if (args != null)
		{
			authId = args.get("auth");
			organisationId = args.get("organisation_id");
			assetId = args.get("vehicle_id");
			tripId = args.get("movementid");
			startDate = args.get("from");
			endDate = args.get("to");
		}

        // If any argument is missing, no request is made and listeners get one error message.
        // Because each later check overwrites err, the message names the last missing item in
        // check order; with "auth" and "to" both absent, it reads "Missing End Date".
        if ((authId == null) || (organisationId == null) || (assetId == null) || (tripId == null) || (startDate == null) || (endDate == null))
        {
    		if (authId == null)
    			err = "Missing Session ID";

    		if (organisationId == null)
    			err = "Missing Organisation ID";

    		if (assetId == null)
    			err = "Missing Vehicle ID";

    		if (tripId == null)
    			err = "Missing Trip ID";

    		if (startDate == null)
    			err = "Missing Start Date";

    		if (endDate == null)
    			err = "Missing End Date";

    		dataState = DATA_STATE_BROADCAST_TOAST;
    		dataStateMessage = err;
    		notifyDataListenersError();

        	return;
        }

        // The fields keep the id as given, including any 'D' prefix, and every parsed Position is
        // tagged with it.
        this.assetId = assetId;
        this.tripId = tripId;

        // The driver flag is taken from the id as given, before AssetStatus.getApiId converts it
        // for the API, and it chooses between the driver_id and vehicle_id parameters.
        boolean isDriver = (assetId.charAt(0) == 'D');
        assetId = AssetStatus.getApiId(assetId);

        Hashtable<String, String> urlParameters = new Hashtable<String,String>();
        urlParameters.put("auth", authId);
        urlParameters.put("organisation_id", organisationId);

        if (isDriver)
        	urlParameters.put("driver_id", assetId);
        else
        	urlParameters.put("vehicle_id", assetId);

        String urlArgs = urlParametersToString(urlParameters);
        // Dates go into the path rather than the query, so the URL takes the form url + "/" + from
        // + "/" + to followed by the encoded parameters.
        String urlDate = "/" + startDate + "/" + endDate;

        String completeURL = url + urlDate + urlArgs;

        // Initiate the HTTP request to get the data
        HttpRequest request = new HttpRequest(completeURL, this);
        executeRequest(request);
    }

    @SuppressWarnings("unchecked")
	@Override
    public boolean processResponseData(String inStreamText)
    {
    	super.processResponseData(inStreamText);

        InputStream is = new ByteArrayInputStream(inStreamText.getBytes());

        List<Position> temporaryPositions = new ArrayList<Position>();

        // A continuation page keeps the earlier positions; any other reply starts a new trail.
        if (!hasRemainingPositions)
        	positions = new ArrayList<Position>();

        try
        {
            JsonReader jsonReader = new JsonReader(new InputStreamReader(is, "UTF-8"));
            jsonReader.beginArray();

            while (jsonReader.hasNext())
            {
            	FleetGsonPosition data = GSON_PARSER.fromJson(jsonReader, FleetGsonPosition.class);

            	Position pos = data.toPosition();
            	pos.setAssetId(assetId);
            	pos.setMovementId(tripId);
            	// Position ids are running indexes over the whole trail, so both lists are counted
            	// because temporaryPositions is only merged after the loop. After a first page of
            	// 500, the second page's first entry gets id "500".
            	pos.setPositionId(String.valueOf(positions.size() + temporaryPositions.size()));

            	temporaryPositions.add(pos);
            }

            jsonReader.close();
        }
        catch (Exception e)
        {
        	// On a parse error the accumulated trail is emptied, while entries parsed before the
        	// error stay in temporaryPositions and are still appended below.
        	positions.clear();
        } // end catch
        finally
        {
            try
            {
            	is.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            } // end catch
        } // end finally

		// A full page of 500 positions means there may be more to load
		if (temporaryPositions.size() >= WSConstants.MAX_POSITIONS)
		{
			hasRemainingPositions = true;
		}
		else
		{
			// A short page ends paging, so the kept arguments are dropped and the next fetch
			// starts from only what its caller passes.
			fetchArgs.clear();
			hasRemainingPositions = false;
		}

		positions.addAll(temporaryPositions);

        return true;
    }

    /**
     * Returns the live list that later pages append to, or null before any reply.
     */
    public List<Position> getPositions()
    {
    	return positions;
    }

    /**
     * Returns the asset id as passed to fetch, including a driver's 'D' prefix, not the converted
     * API id.
     */
    public String getAssetId()
    {
    	return assetId;
    }

    public String getTripId()
    {
    	return tripId;
    }

    public boolean hasRemainingPositions()
    {
    	return hasRemainingPositions;
    }

    /**
     * Call this only while hasRemainingPositions() is true: it reads the last stored position, so
     * an empty list would throw, and it relies on fetchArgs still holding the other arguments.
     * Passing fetchArgs itself makes fetch keep hasRemainingPositions set, so the next reply is
     * appended rather than replacing the trail.
     */
    public void fetchRemainingPositions()
    {
		// The newest received timestamp becomes the new start of the range, and the "to" date is
		// left unchanged.
		String startDate = positions.get(positions.size() - 1).getDateTimeAsTimestamp();

		fetchArgs.put("from", startDate);
        fetch(fetchArgs);
    }

    // -------------------------------------------------------------------------
    // ------- Mock Data -------------------------------------------------------
    // -------------------------------------------------------------------------

	@Override
	protected String getMockResponse(Hashtable<String,String> args)
	{
		return
			"[{\"SystemType\":\"FM\",\"VehicleId\":\"31\",\"DeviceTimestamp\":\"\\/Date(1340596137000)\\/\",\"DriverId\":\"0\",\"Longitude\":18.83575,\"Latitude\":-33.96519,\"Speed\":0,\"Heading\":0,\"Altitude\":144,\"Hdop\":0,\"Satellites\":10,\"Age\":0}," +
			"{\"SystemType\":\"FM\",\"VehicleId\":\"31\",\"DeviceTimestamp\":\"\\/Date(1340596147000)\\/\",\"DriverId\":\"0\",\"Longitude\":18.83575,\"Latitude\":-33.96519,\"Speed\":3,\"Heading\":188,\"Altitude\":143,\"Hdop\":0,\"Satellites\":10,\"Age\":0}," +
			"{\"SystemType\":\"FM\",\"VehicleId\":\"31\",\"DeviceTimestamp\":\"\\/Date(1340596148000)\\/\",\"DriverId\":\"0\",\"Longitude\":18.83575,\"Latitude\":-33.96522,\"Speed\":3,\"Heading\":166,\"Altitude\":143,\"Hdop\":0,\"Satellites\":10,\"Age\":0}," +
			"{\"SystemType\":\"FM\",\"VehicleId\":\"31\",\"DeviceTimestamp\":\"\\/Date(1340596155000)\\/\",\"DriverId\":\"0\",\"Longitude\":18.83575,\"Latitude\":-33.96528,\"Speed\":3,\"Heading\":88,\"Altitude\":141,\"Hdop\":0,\"Satellites\":10,\"Age\":0}," +
			"{\"SystemType\":\"FM\",\"VehicleId\":\"31\",\"DeviceTimestamp\":\"\\/Date(1340596155000)\\/\",\"DriverId\":\"0\",\"Longitude\":18.83578,\"Latitude\":-33.96525,\"Speed\":10,\"Heading\":48,\"Altitude\":141,\"Hdop\":0,\"Satellites\":10,\"Age\":0}," +
			"{\"SystemType\":\"FM\",\"VehicleId\":\"31\",\"DeviceTimestamp\":\"\\/Date(1340596166000)\\/\",\"DriverId\":\"0\",\"Longitude\":18.83625,\"Latitude\":-33.96503,\"Speed\":15,\"Heading\":114,\"Altitude\":138,\"Hdop\":0,\"Satellites\":9,\"Age\":0}," +
			"{\"SystemType\":\"FM\",\"VehicleId\":\"31\",\"DeviceTimestamp\":\"\\/Date(1340596166000)\\/\",\"DriverId\":\"0\",\"Longitude\":18.83628,\"Latitude\":-33.96508,\"Speed\":16,\"Heading\":148,\"Altitude\":138,\"Hdop\":0,\"Satellites\":9,\"Age\":0}," +
			"{\"SystemType\":\"FM\",\"VehicleId\":\"31\",\"DeviceTimestamp\":\"\\/Date(1340596180000)\\/\",\"DriverId\":\"0\",\"Longitude\":18.83669,\"Latitude\":-33.96561,\"Speed\":4,\"Heading\":126,\"Altitude\":133,\"Hdop\":0,\"Satellites\":9,\"Age\":0}," +
			"{\"SystemType\":\"FM\",\"VehicleId\":\"31\",\"DeviceTimestamp\":\"\\/Date(1340596188000)\\/\",\"DriverId\":\"0\",\"Longitude\":18.83675,\"Latitude\":-33.96564,\"Speed\":14,\"Heading\":166,\"Altitude\":131,\"Hdop\":0,\"Satellites\":9,\"Age\":0}," +
			"{\"SystemType\":\"FM\",\"VehicleId\":\"31\",\"DeviceTimestamp\":\"\\/Date(1340596188000)\\/\",\"DriverId\":\"0\",\"Longitude\":18.83675,\"Latitude\":-33.96569,\"Speed\":16,\"Heading\":192,\"Altitude\":131,\"Hdop\":0,\"Satellites\":9,\"Age\":0}," +
			"{\"SystemType\":\"FM\",\"VehicleId\":\"31\",\"DeviceTimestamp\":\"\\/Date(1340596198000)\\/\",\"DriverId\":\"0\",\"Longitude\":18.83653,\"Latitude\":-33.96617,\"Speed\":17,\"Heading\":168,\"Altitude\":129,\"Hdop\":0,\"Satellites\":9,\"Age\":0}," +
			"{\"SystemType\":\"FM\",\"VehicleId\":\"31\",\"DeviceTimestamp\":\"\\/Date(1340596199000)\\/\",\"DriverId\":\"0\",\"Longitude\":18.83653,\"Latitude\":-33.96619,\"Speed\":20,\"Heading\":146,\"Altitude\":129,\"Hdop\":0,\"Satellites\":9,\"Age\":0}," +
			"{\"SystemType\":\"FM\",\"VehicleId\":\"31\",\"DeviceTimestamp\":\"\\/Date(1340596201000)\\/\",\"DriverId\":\"0\",\"Longitude\":18.83667,\"Latitude\":-33.96625,\"Speed\":28,\"Heading\":104,\"Altitude\":128,\"Hdop\":0,\"Satellites\":9,\"Age\":0}," +
			"{\"SystemType\":\"FM\",\"VehicleId\":\"31\",\"DeviceTimestamp\":\"\\/Date(1340596222000)\\/\",\"DriverId\":\"0\",\"Longitude\":18.83894,\"Latitude\":-33.96703,\"Speed\":23,\"Heading\":128,\"Altitude\":112,\"Hdop\":0,\"Satellites\":9,\"Age\":0}," +
			"{\"SystemType\":\"FM\",\"VehicleId\":\"31\",\"DeviceTimestamp\":\"\\/Date(1340596248000)\\/\",\"DriverId\":\"0\",\"Longitude\":18.84217,\"Latitude\":-33.96853,\"Speed\":36,\"Heading\":106,\"Altitude\":104,\"Hdop\":0,\"Satellites\":10,\"Age\":0}," +
			"{\"SystemType\":\"FM\",\"VehicleId\":\"31\",\"DeviceTimestamp\":\"\\/Date(1340596280000)\\/\",\"DriverId\":\"0\",\"Longitude\":18.84425,\"Latitude\":-33.96914,\"Speed\":20,\"Heading\":136,\"Altitude\":103,\"Hdop\":0,\"Satellites\":10,\"Age\":0}," +
			"{\"SystemType\":\"FM\",\"VehicleId\":\"31\",\"DeviceTimestamp\":\"\\/Date(1340596281000)\\/\",\"DriverId\":\"0\",\"Longitude\":18.84431,\"Latitude\":-33.96925,\"Speed\":26,\"Heading\":166,\"Altitude\":103,\"Hdop\":0,\"Satellites\":10,\"Age\":0}," +
			"{\"SystemType\":\"FM\",\"VehicleId\":\"31\",\"DeviceTimestamp\":\"\\/Date(1340596284000)\\/\",\"DriverId\":\"0\",\"Longitude\":18.84431,\"Latitude\":-33.96939,\"Speed\":32,\"Heading\":188,\"Altitude\":102,\"Hdop\":0,\"Satellites\":9,\"Age\":0}," +
			"{\"SystemType\":\"FM\",\"VehicleId\":\"31\",\"DeviceTimestamp\":\"\\/Date(1340596324000)\\/\",\"DriverId\":\"0\",\"Longitude\":18.84211,\"Latitude\":-33.97506,\"Speed\":27,\"Heading\":150,\"Altitude\":108,\"Hdop\":0,\"Satellites\":10,\"Age\":0}," +
			"{\"SystemType\":\"FM\",\"VehicleId\":\"31\",\"DeviceTimestamp\":\"\\/Date(1340596326000)\\/\",\"DriverId\":\"0\",\"Longitude\":18.84219,\"Latitude\":-33.97511,\"Speed\":29,\"Heading\":128,\"Altitude\":109,\"Hdop\":0,\"Satellites\":10,\"Age\":0}," +
			"{\"SystemType\":\"FM\",\"VehicleId\":\"31\",\"DeviceTimestamp\":\"\\/Date(1340596340000)\\/\",\"DriverId\":\"0\",\"Longitude\":18.84325,\"Latitude\":-33.97572,\"Speed\":15,\"Heading\":170,\"Altitude\":112,\"Hdop\":1,\"Satellites\":10,\"Age\":0}," +
			"{\"SystemType\":\"FM\",\"VehicleId\":\"31\",\"DeviceTimestamp\":\"\\/Date(1340596342000)\\/\",\"DriverId\":\"0\",\"Longitude\":18.84322,\"Latitude\":-33.97581,\"Speed\":17,\"Heading\":204,\"Altitude\":112,\"Hdop\":1,\"Satellites\":9,\"Age\":0}," +
			"{\"SystemType\":\"FM\",\"VehicleId\":\"31\",\"DeviceTimestamp\":\"\\/Date(1340596350000)\\/\",\"DriverId\":\"0\",\"Longitude\":18.84294,\"Latitude\":-33.97625,\"Speed\":20,\"Heading\":162,\"Altitude\":114,\"Hdop\":0,\"Satellites\":10,\"Age\":0}," +
			"{\"SystemType\":\"FM\",\"VehicleId\":\"31\",\"DeviceTimestamp\":\"\\/Date(1340596351000)\\/\",\"DriverId\":\"0\",\"Longitude\":18.84297,\"Latitude\":-33.97628,\"Speed\":22,\"Heading\":132,\"Altitude\":115,\"Hdop\":1,\"Satellites\":9,\"Age\":0}," +
			"{\"SystemType\":\"FM\",\"VehicleId\":\"31\",\"DeviceTimestamp\":\"\\/Date(1340596358000)\\/\",\"DriverId\":\"0\",\"Longitude\":18.84336,\"Latitude\":-33.97656,\"Speed\":13,\"Heading\":168,\"Altitude\":118,\"Hdop\":1,\"Satellites\":9,\"Age\":0}," +
			"{\"SystemType\":\"FM\",\"VehicleId\":\"31\",\"DeviceTimestamp\":\"\\/Date(1340596363000)\\/\",\"DriverId\":\"0\",\"Longitude\":18.84333,\"Latitude\":-33.97669,\"Speed\":2,\"Heading\":0,\"Altitude\":118,\"Hdop\":1,\"Satellites\":9,\"Age\":0}," +
			"{\"SystemType\":\"FM\",\"VehicleId\":\"31\",\"DeviceTimestamp\":\"\\/Date(1340596422000)\\/\",\"DriverId\":\"0\",\"Longitude\":18.84269,\"Latitude\":-33.9765,\"Speed\":0,\"Heading\":0,\"Altitude\":118,\"Hdop\":0,\"Satellites\":7,\"Age\":0}]";
	}
}
