/*
 * Runs a keyword search for vehicles and drivers against the search_results endpoint and turns the
 * reply into a single list of AssetStatus entries. searchForText checks the request table for
 * session, organisation and keyword values, adds fixed search options, and passes the table to
 * fetch, which appends the parameter string to the URL and hands the request to the base class.
 * processResponseData parses the reply into the assets field that getAssets returns. requestError
 * rewrites a 404 reply as an empty success, so callers get an empty list instead of an error.
 */
package com.garnolia.fleet.webservices;

import com.cyletix.common.Constants;
import com.cyletix.common.StringUtils;
import com.cyletix.common.Utils;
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

public class WsSearch extends AMixWebService {

    /**
     * Replaced by a new list on each parsed response and null until the first one, so getAssets
     * can return null.
     */
    private List<AssetStatus> assets;

    public WsSearch(String domain, String baseUrl, DataListener dataListener) {
        super(WSConstants.WebServiceID.SEARCH_FOR_ASSETS, domain, dataListener);

        // fetch appends the parameter string directly to this value.
        url = baseUrl + "/search_results";
    }

    //Expects assets in JSON format
    public void searchForText(Hashtable<String, String> urlParameters) {
        // The caller's table is read and then changed in place. A null table is handled like one
        // with every required value missing.
        String sessionId = null;
        String organisationId = null;
        String searchText = null;
        if (urlParameters != null) {
            sessionId = urlParameters.get("auth");
            organisationId = urlParameters.get("organisation_id");
            searchText = urlParameters.get("keywords");
        }

        // All three must be present. An empty keyword string still passes this check.
        if (sessionId != null &&
                organisationId != null &&
                searchText != null) {

            String entityTypes = urlParameters.get("entity_types");
            // Both kinds are searched only when entity_types is absent or blank. A caller value
            // such as vehicles is kept.
            if (StringUtils.isBlankOrNull(entityTypes)) {
                urlParameters.put("entity_types", "vehicles,drivers");
            }

            // These fixed options overwrite any values the caller put under the same keys.
            urlParameters.put("match", "any");
            urlParameters.put("include_positions", "f");
            urlParameters.put("include_associated", "f");
            urlParameters.put("include_associated", "f");
            // The encoded keyword replaces the raw text in the caller's table.
            urlParameters.put("keywords", Utils.URIEncode(searchText));

            fetch(urlParameters);

        } else {
            // Each check overwrites err, so only the last missing value is reported. With both
            // session and keywords absent, the message is the keyword one.
            String err = null;
            if (sessionId == null) {
                err = "Missing Session ID";
            }
            if (organisationId == null) {
                err = "Missing Organisation ID";
            }
            if (searchText == null) {
                err = "Missing search text";
            }

            // Listeners get the error as a toast message and no request is sent.
            dataState = DATA_STATE_BROADCAST_TOAST;
            dataStateMessage = err;
            notifyDataListenersError();
        }
    }

    private void fetch(Hashtable<String, String> urlParameters) {
        String paramString = urlParametersToString(urlParameters);

        String fullUrl = url + paramString;

        HttpRequest request = new HttpRequest(fullUrl, this);

        executeRequest(request);
    }

    @Override
    public boolean processResponseData(String data) {
        // Base handling runs first, and the parsing below then rebuilds assets from scratch.
        super.processResponseData(data);

        InputStream is = new ByteArrayInputStream(data.getBytes());

        assets = new ArrayList<AssetStatus>();

        try {
            JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));

            // One JSON object is expected. The Vehicles and Drivers arrays may come in either
            // order, and both feed the same list in the order they arrive.
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();

                if ("Vehicles".equals(name)) {

                    reader.beginArray();
                    while (reader.hasNext()) {
                        FleetGsonVehicle asset = GSON_PARSER.fromJson(reader, FleetGsonVehicle.class);
                        assets.add(asset.toVehicleStatus());
                    }
                    reader.endArray();

                } else if ("Drivers".equals(name)) {

                    reader.beginArray();
                    while (reader.hasNext()) {
                        FleetGsonDriver asset = GSON_PARSER.fromJson(reader, FleetGsonDriver.class);
                        assets.add(asset.toDriverStatus());
                    }
                    reader.endArray();

                } else {
                    // Any other key is skipped whole so the reader stays aligned on the next name.
                    reader.skipValue();
                }
            }
            reader.close();
            return true;

        } catch (Exception e) {
            // A parse failure leaves an empty list rather than a partial one. The method still
            // returns true, so a malformed reply gives the same result as zero matches.
            assets.clear();

        } finally {
            try {
                // The byte stream is closed on both the success and the failure path.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    public void requestError(HttpRequest request) {
        // Only a 404 with a result attached becomes a success. Everything else, including a null
        // request, takes the base error path.
        if (request != null && request.result != null) {
            HttpRequest.HttpRequestResult result = request.result;
            int errorCode = result.httpResponseCode;

            //Mock success  when not found
            if (HttpURLConnection.HTTP_NOT_FOUND == errorCode) {
                result.resultCode = Constants.StatusCodes.SUCCESS;
                result.resultMessage = "Success";
                result.httpResponseCode = HttpURLConnection.HTTP_OK;
                // The substitute body has the object shape that processResponseData reads, with
                // both arrays empty.
                result.resultData = "{\"Vehicles\":[],\"Drivers\":[]}";

                // Returning here keeps the base error handling from also running for this request.
                requestComplete(request);
                return;
            }
        }

        super.requestError(request);
    }

    public List<AssetStatus> getAssets() {
        return assets;
    }

    @Override
    protected String getMockResponse(Hashtable<String, String> urlParameters) {
        // Canned reply in the shape processResponseData expects: a Vehicles array of two entries,
        // each with a nested position, and a Drivers array of one entry.
        return "{\"Vehicles\":[{\"SystemType\":\"FM\",\"VehicleId\":\"1504\"," +
                "\"OrganisationId\":\"126\",\"SiteId\":\"210\",\"RegistrationNumber\":" +
                "\"CFM48525\",\"Description\":\"CFM48525 Landrover defender 2000 " +
                "(BB)\",\"InstalledDeviceType\":\"FM3316\",\"InstalledDeviceId\":\"1504\"," +
                "\"IconName\":\"viPassenger\",\"LatestPosition\":{\"SystemType\":\"FM\"," +
                "\"VehicleId\":\"1504\",\"DeviceTimestamp\":\"\\/Date(1333558744000)\\/\"," +
                "\"DriverId\":\"1504\",\"Longitude\":18.77114,\"Latitude\":-33.98236," +
                "\"Speed\":19,\"Heading\":50,\"Altitude\":32,\"Hdop\":1,\"Satellites\":9," +
                "\"Age\":0},\"AssociatedDriver\":{\"SystemType\":\"FM\",\"DriverId\":" +
                "\"1504\",\"OrganisationId\":\"126\",\"SiteId\":\"116\",\"Name\":\"Automatically" +
                " created 1504\",\"DeviceDriverId\":\"1504\"}},{\"SystemType\":\"FM\",\"VehicleId\":" +
                "\"59\",\"OrganisationId\":\"126\",\"SiteId\":\"141\",\"RegistrationNumber\":\"FM3316i " +
                "Tracer\",\"Description\":\"Test Tracer\",\"InstalledDeviceType\":" +
                "\"FM3316i\",\"InstalledDeviceId\":\"59\",\"IconName\":\"viPassenger\"" +
                ",\"LatestPosition\":{\"SystemType\":\"FM\",\"VehicleId\":\"59\"," +
                "\"DeviceTimestamp\":\"\\/Date(1301923649000)\\/\",\"DriverId\":" +
                "\"0\",\"Longitude\":24.78094,\"Latitude\":-28.70428,\"Speed\":0," +
                "\"Heading\":0,\"Altitude\":1192,\"Hdop\":0,\"Satellites\":11,\"Age\":" +
                "0}}],\"Drivers\":[{\"SystemType\":\"FM\",\"DriverId\":\"1504\"," +
                "\"OrganisationId\":\"126\",\"SiteId\":\"116\",\"Name\":\"Automatically" +
                " created 1504\",\"DeviceDriverId\":\"1504\",\"LatestPosition\":{" +
                "\"SystemType\":\"FM\",\"VehicleId\":\"1504\",\"DeviceTimestamp\":" +
                "\"\\/Date(1333558744000)\\/\",\"DriverId\":\"1504\",\"Longitude\":" +
                "18.77114,\"Latitude\":-33.98236,\"Speed\":19,\"Heading\":50," +
                "\"Altitude\":32,\"Hdop\":1,\"Satellites\":9,\"Age\":0},\"AssociatedVehicle\":{" +
                "\"SystemType\":\"FM\",\"VehicleId\":\"1504\",\"OrganisationId\":\"126\"," +
                "\"SiteId\":\"210\",\"RegistrationNumber\":\"CFM48525\",\"Description\":" +
                "\"CFM48525 Landrover defender 2000 (BB)\",\"InstalledDeviceType\":" +
                "\"FM3316\",\"InstalledDeviceId\":\"1504\",\"IconName\":\"viPassenger\"}}]}";
    }
}
