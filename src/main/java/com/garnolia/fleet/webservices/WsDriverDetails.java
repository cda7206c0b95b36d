/*
 * Looks up one driver's details through the /search_results endpoint and keeps the resulting
 * DriverStatus. fetchDriverDetails requires auth, driver_ids and organisation_id. It rewrites
 * driver_ids with AssetStatus.getApiId, adds fixed search options to the same table and passes it
 * to the private fetch. fetch sends every entry as a query parameter through executeRequest, with
 * this object as callback. processResponseData reads the Drivers array out of a top-level JSON
 * object into driver, which getDriver returns, and an HTTP 404 is rewritten as a success with an
 * empty array body.
 */
package com.garnolia.fleet.webservices;

import com.cyletix.common.Constants;
import com.cyletix.data.DataListener;
import com.cyletix.http.HttpRequest;
import com.google.gson.stream.JsonReader;
import com.garnolia.fleet.data.gson.FleetGsonDriver;
import com.garnolia.lib.mix.data.model.AssetStatus;
import com.garnolia.lib.mix.data.model.DriverStatus;
import com.garnolia.lib.mix.webservices.AMixWebService;
import com.garnolia.lib.mix.webservices.WSConstants;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.Hashtable;

public class WsDriverDetails extends AMixWebService {

    /**
     * Holds the last driver parsed; it is not reset before a new parse and is set to null only
     * when parsing throws.
     */
    private DriverStatus driver;

    public WsDriverDetails(String host, String hostUrl, DataListener listener) {
        super(WSConstants.WebServiceID.GET_DRIVER_DETAILS, host, listener);
        url = hostUrl + "/search_results";
    }

    /**
     * A null args throws IllegalArgumentException at once, unlike missing keys, which are reported
     * to the listeners. The caller's table is modified in place and sent whole, so any extra keys
     * in it also become query parameters.
     */
    public void fetchDriverDetails(Hashtable<String, String> args) {
        if (args == null) {
            throw new IllegalArgumentException("Parameter hashtable args is null.");
        }

        String sessionId = null;
        String driverIds = null;
        String organisationId = null;

        if (args != null) {
            sessionId = args.get("auth");
            driverIds = args.get("driver_ids");
            organisationId = args.get("organisation_id");
        }

        if (sessionId != null && driverIds != null && organisationId != null) {

            // The caller's table is changed here. driver_ids is replaced by its getApiId form,
            // include_positions and include_associated are set to t, match to ids and vehicle_ids
            // to an empty string, so reusing the table afterwards sends these values again.
            driverIds = AssetStatus.getApiId(driverIds);
            args.put("driver_ids", driverIds);
            args.put("include_positions", "t");
            args.put("match", "ids");
            args.put("include_associated", "t");
            args.put("vehicle_ids", "");

            fetch(args);

        } else {

            // Each check overwrites err, so Missing Driver ID wins whenever driver_ids is absent;
            // with only auth and organisation_id both missing, the message is Missing Organisation
            // ID.
            String err = null;
            if (sessionId == null) {
                err = "Missing Session ID";
            }
            if (organisationId == null) {
                err = "Missing Organisation ID";
            }
            if (driverIds == null) {
                err = "Missing Driver ID";
            }
            dataState = DATA_STATE_BROADCAST_TOAST;
            dataStateMessage = err;
            notifyDataListenersError();
        }
    }

    /**
     * Builds the URL from every entry in args, so all search options must already be in the table
     * when this is called.
     */
    private void fetch(Hashtable<String, String> args) {
        String paramString = urlParametersToString(args);
        String fullUrl = url + paramString;

        HttpRequest request = new HttpRequest(fullUrl, this);
        executeRequest(request);
    }

    /**
     * Each element of Drivers is converted and assigned to driver in turn, so with three drivers
     * only the third is kept, and an empty Drivers array leaves driver unchanged. A body without a
     * Drivers key also leaves the earlier value in place, while any exception sets driver to null.
     * Returns true in every case.
     */
    @Override
    public boolean processResponseData(String data) {
        super.processResponseData(data);

        InputStream is = new ByteArrayInputStream(data.getBytes());

        try {
            JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));

            // Expects a top-level object; only its "Drivers" array is read and other values are skipped.
            reader.beginObject();
            while (reader.hasNext()) {
                String field = reader.nextName();
                if ("Drivers".equals(field)) {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        FleetGsonDriver gsonDriver = GSON_PARSER.fromJson(reader, FleetGsonDriver.class);
                        driver = gsonDriver.toDriverStatus();
                    }
                    // endArray must close the inner array before the outer loop reads the next
                    // name; otherwise nextName would throw and the catch would set driver to null.
                    reader.endArray();
                } else {
                    reader.skipValue();
                }
            }
            reader.close();

        } catch (Exception e) {
            driver = null;

        } finally {
            // The byte stream is closed here since reader.close is skipped when an exception is
            // thrown.
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Any status other than 404, or a null request or result, goes only to the base handler; the
     * return after requestComplete keeps a rewritten 404 from reaching it as well.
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
     * May be null before any response has been parsed or after a parse failure.
     */
    public DriverStatus getDriver() {
        return driver;
    }

    /**
     * Returns a fixed top-level JSON array holding one vehicle object with nested LatestPosition
     * and AssociatedDriver objects.
     */
    @Override
    protected String getMockResponse(Hashtable<String, String> args) {
        return "[" +
                "{" +
                "\"SystemType\":\"FM\"," +
                "\"VehicleId\":\"1504\"," +
                "\"OrganisationId\":\"126\"," +
                "\"SiteId\":\"210\"," +
                "\"RegistrationNumber\":\"CFM48525\"," +
                "\"Description\":\"CFM48525 Landrover defender 2000 (BB)\"," +
                "\"InstalledDeviceType\":\"FM3316\"," +
                "\"InstalledDeviceId\":\"1504\"," +
                "\"IconName\":\"viPassenger\"," +
                "\"LatestPosition\":{" +
                "\"SystemType\":\"FM\"," +
                "\"VehicleId\":\"1504\"," +
                "\"DeviceTimestamp\":\"\\/Date(1333558744000)\\/\"," +
                "\"DriverId\":\"1504\"," +
                "\"Longitude\":18.77114," +
                "\"Latitude\":-33.98236," +
                "\"Location\":\"Baden Powell Drive (R310), Lynedoch, 360 m E of Lynedoch, 9.6 km NW of Stellenbosch, 7603, Western Cape, South Africa\"," +
                "\"Speed\":19," +
                "\"Heading\":50," +
                "\"Altitude\":32," +
                "\"Hdop\":1," +
                "\"Satellites\":9," +
                "\"Age\":0" +
                "}," +
                "\"AssociatedDriver\":{" +
                "\"SystemType\":\"FM\"," +
                "\"DriverId\":\"1504\"," +
                "\"OrganisationId\":\"126\"," +
                "\"SiteId\":\"116\"," +
                "\"Name\":\"Automatically created 1504\"," +
                "\"DeviceDriverId\":\"1504\"" +
                "}" +
                "}" +
                "]";
    }
}
