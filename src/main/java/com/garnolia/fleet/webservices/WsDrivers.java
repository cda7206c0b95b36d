/*
 * Fetches the drivers of one site from the /drivers endpoint and keeps them as a list.
 * fetchDriversForSite requires auth, site_id and organisation_id and then passes the caller's
 * table unchanged to the private fetch. fetch turns every entry into a query parameter and sends
 * an HttpRequest, with this object as callback, through executeRequest. processResponseData
 * converts a top-level JSON array of FleetGsonDriver objects into the list returned by getDrivers.
 * An HTTP 404 is handled as a success with an empty array body.
 */
package com.garnolia.fleet.webservices;

import com.cyletix.common.Constants;
import com.cyletix.data.DataListener;
import com.cyletix.http.HttpRequest;
import com.google.gson.stream.JsonReader;
import com.garnolia.fleet.data.gson.FleetGsonDriver;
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

public class WsDrivers extends AMixWebService {

    /**
     * Null before the first parse and replaced with a new list on each one; the elements come from
     * toDriverStatus but are held as AssetStatus.
     */
    private List<AssetStatus> drivers;

    public WsDrivers(String host, String hostUrl, DataListener listener) {
        super(WSConstants.WebServiceID.GET_DRIVERS_FOR_SITE, host, listener);
        url = hostUrl + "/drivers";
    }

    /**
     * A null args throws IllegalArgumentException, while missing keys are reported to listeners
     * instead. Nothing is added to or removed from the table, so every key the caller put in it,
     * including unrelated ones, is sent.
     */
    public void fetchDriversForSite(Hashtable<String, String> args) {
        if (args == null) {
            throw new IllegalArgumentException("Parameter hashtable args is null.");
        }

        String sessionId = null;
        String siteId = null;
        String organisationId = null;

        if (args != null) {
            sessionId = args.get("auth");
            siteId = args.get("site_id");
            organisationId = args.get("organisation_id");
        }

        if (sessionId != null && siteId != null && organisationId != null) {

            fetch(args);

        } else {

            // The last failing check sets the message: with all three keys absent it reads Missing
            // Site ID, and with only auth and organisation_id absent it reads Missing Organisation
            // ID.
            String err = null;
            if (sessionId == null) {
                err = "Missing Session ID";
            }
            if (organisationId == null) {
                err = "Missing Organisation ID";
            }
            if (siteId == null) {
                err = "Missing Site ID";
            }
            dataState = DATA_STATE_BROADCAST_TOAST;
            dataStateMessage = err;
            notifyDataListenersError();
        }
    }

    /**
     * Uses args as the full parameter set, with no filtering of keys.
     */
    private void fetch(Hashtable<String, String> args) {
        String paramString = urlParametersToString(args);
        String fullUrl = url + paramString;

        HttpRequest request = new HttpRequest(fullUrl, this);
        executeRequest(request);
    }

    /**
     * Each array element is parsed with GSON_PARSER and converted in order, so list order follows
     * the response. Any exception empties the list, which makes a half-read body look the same as
     * an empty result; true is returned in every case.
     */
    @Override
    public boolean processResponseData(String data) {
        super.processResponseData(data);

        InputStream is = new ByteArrayInputStream(data.getBytes());
        drivers = new ArrayList<AssetStatus>();

        try {
            JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));

            reader.beginArray();
            while (reader.hasNext()) {
                FleetGsonDriver gsonDriver = GSON_PARSER.fromJson(reader, FleetGsonDriver.class);
                drivers.add(gsonDriver.toDriverStatus());
            }
            reader.close();

        } catch (Exception e) {
            drivers.clear();

        } finally {
            // Closing the byte stream here covers the case where an exception skipped
            // reader.close.
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * The early return keeps a rewritten 404 from also reaching super.requestError; null requests,
     * null results and other codes go only to the base handler.
     */
    @Override
    public void requestError(HttpRequest request) {

        // A 404 is not treated as an error, it is converted here to a 200 with an empty result:
        if (request != null && request.result != null) {
            HttpRequest.HttpRequestResult hrr = request.result;
            int errorCode = hrr.httpResponseCode;
            if (HttpURLConnection.HTTP_NOT_FOUND == errorCode) {
                hrr.resultCode = Constants.StatusCodes.SUCCESS;
                hrr.resultMessage = "Success";
                hrr.httpResponseCode = HttpURLConnection.HTTP_OK;
                hrr.resultData = "[]";
                requestComplete(request);
                return;
            }
        }
        super.requestError(request);
    }

    /**
     * Returns the stored list itself, so caller edits change this object's result until the next
     * parse.
     */
    public List<AssetStatus> getDrivers() {
        return drivers;
    }

    /**
     * Seven driver objects in a top-level array, the shape processResponseData reads; one of them
     * also carries an EmployeeNumber field.
     */
    @Override
    protected String getMockResponse(Hashtable<String, String> args) {
        return "[" +
                "{\"SystemType\":\"FM\",\"DriverId\":\"48\",\"OrganisationId\":\"126\",\"SiteId\":\"131\",\"Name\":\"800026465\",\"DeviceDriverId\":\"48\"}," +
                "{\"SystemType\":\"FM\",\"DriverId\":\"6\",\"OrganisationId\":\"126\",\"SiteId\":\"131\",\"Name\":\"Alex Example\",\"EmployeeNumber\":\"AlexE\",\"DeviceDriverId\":\"6\"}," +
                "{\"SystemType\":\"FM\",\"DriverId\":\"57\",\"OrganisationId\":\"126\",\"SiteId\":\"131\",\"Name\":\"Sam Sample\",\"DeviceDriverId\":\"57\"}," +
                "{\"SystemType\":\"FM\",\"DriverId\":\"107\",\"OrganisationId\":\"126\",\"SiteId\":\"131\",\"Name\":\"Jordan Placeholder\",\"DeviceDriverId\":\"107\"}," +
                "{\"SystemType\":\"FM\",\"DriverId\":\"109\",\"OrganisationId\":\"126\",\"SiteId\":\"131\",\"Name\":\"Casey Testdriver\",\"DeviceDriverId\":\"109\"}," +
                "{\"SystemType\":\"FM\",\"DriverId\":\"1046\",\"OrganisationId\":\"126\",\"SiteId\":\"131\",\"Name\":\"Test Plug\",\"DeviceDriverId\":\"1046\"}," +
                "{\"SystemType\":\"FM\",\"DriverId\":\"2\",\"OrganisationId\":\"126\",\"SiteId\":\"131\",\"Name\":\"Robin Demo\",\"DeviceDriverId\":\"2\"}" +
                "]";
    }
}
