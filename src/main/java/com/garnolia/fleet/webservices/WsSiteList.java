/*
 * Fetches an organisation's sites from the sites endpoint and parses the JSON array reply into
 * Site objects. fetch checks the request table for session and organisation values and sends a
 * request that carries only those two. processResponseData fills the sites field that getSites
 * returns. requestError turns a 404 into a success with an empty array, so a not-found reply
 * yields an empty list instead of an error.
 */
package com.garnolia.fleet.webservices;

import com.cyletix.common.Constants;
import com.cyletix.data.DataListener;
import com.cyletix.http.HttpRequest;
import com.google.gson.stream.JsonReader;
import com.garnolia.fleet.data.gson.FleetGsonSite;
import com.garnolia.lib.mix.data.model.Site;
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

public class WsSiteList extends AMixWebService {

    /**
     * Replaced by a new list on each parsed response and null until the first one.
     */
    private List<Site> sites;

    public WsSiteList(String domain, String baseUrl, DataListener dataListener) {
        super(WSConstants.WebServiceID.GET_SITE_LIST, domain, dataListener);

        // fetch appends the parameter string directly to this value.
        url = baseUrl + "/sites";
    }

    //Expects sites in JSON format
    public void fetch(Hashtable<String, String> requestHashTable) {
        // A null table is handled like one with both values missing.
        String sessionId = null;
        String organisationId = null;
        if (requestHashTable != null) {
            sessionId = requestHashTable.get("auth");
            organisationId = requestHashTable.get("organisation_id");
        }

        if (sessionId != null &&
                organisationId != null) {

            // A new table is built, so other entries in the caller's table are left out of the
            // request and the caller's table is not modified.
            Hashtable<String, String> urlParameters = new Hashtable<String, String>();

            urlParameters.put("auth", sessionId);
            urlParameters.put("organisation_id", organisationId);
            String paramString = urlParametersToString(urlParameters);

            String fullUrl = url + paramString;

            HttpRequest request = new HttpRequest(fullUrl, this);

            executeRequest(request);

        } else {
            // The organisation check runs last, so with both values missing the message names the
            // organisation.
            String err = null;
            if (sessionId == null) {
                err = "Missing Session ID";
            }
            if (organisationId == null) {
                err = "Missing Organisation ID";
            }

            // Listeners get the error as a toast message and no request is sent.
            dataState = DATA_STATE_BROADCAST_TOAST;
            dataStateMessage = err;
            notifyDataListenersError();
        }
    }

    @Override
    public boolean processResponseData(String data) {
        // Base handling runs first, and then sites is rebuilt from scratch.
        super.processResponseData(data);

        InputStream is = new ByteArrayInputStream(data.getBytes());

        sites = new ArrayList<Site>();

        try {
            JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));

            // Unlike the search reply, the top level here must be an array. An object reply throws
            // and ends in the catch below.
            reader.beginArray();
            while (reader.hasNext()) {
                FleetGsonSite site = GSON_PARSER.fromJson(reader, FleetGsonSite.class);
                sites.add(site.toSite());
            }
            reader.close();
            return true;

        } catch (Exception e) {
            // A failure leaves an empty list rather than a partial one, and true is still
            // returned, so a malformed reply gives the same result as having no sites.
            sites.clear();

        } finally {
            // The byte stream is closed on both the success and the failure path.
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    public void requestError(HttpRequest request) {
        // Only a 404 with a result attached becomes a success. Other failures and a null request
        // go to the base class.
        if (request != null && request.result != null) {
            HttpRequest.HttpRequestResult result = request.result;
            int errorCode = result.httpResponseCode;
            //Mock success  when not found
            if (HttpURLConnection.HTTP_NOT_FOUND == errorCode) {
                result.resultCode = Constants.StatusCodes.SUCCESS;
                result.resultMessage = "Success";
                result.httpResponseCode = HttpURLConnection.HTTP_OK;
                // An empty array matches the top-level shape that processResponseData requires.
                result.resultData = "[]";

                // Returning here keeps the base error handling from also running for this request.
                requestComplete(request);
                return;
            }
        }

        super.requestError(request);
    }

    public List<Site> getSites() {
        return sites;
    }

    @Override
    protected String getMockResponse(Hashtable<String, String> urlParameters) {
        // Canned reply of ten site objects in the array shape that processResponseData parses.
        return "[{\"SystemType\":\"FM\",\"SiteId\":\"2\",\"OrganisationId\":\"119\"," +
                "\"Name\":\"Calamp Testing\",\"VehicleCount\":35,\"DriverCount\":0}," +
                "{\"SystemType\":\"FM\",\"SiteId\":\"10\",\"OrganisationId\":\"119\"," +
                "\"Name\":\"Harbour Site\",\"VehicleCount\":1,\"DriverCount\":0}," +
                "{\"SystemType\":\"FM\",\"SiteId\":\"1\",\"OrganisationId\":\"119\"," +
                "\"Name\":\"My Site\",\"VehicleCount\":2,\"DriverCount\":3}," +
                "{\"SystemType\":\"FM\",\"SiteId\":\"7\",\"OrganisationId\":\"119\"," +
                "\"Name\":\"Rovi\",\"VehicleCount\":3,\"DriverCount\":0}," +
                "{\"SystemType\":\"FM\",\"SiteId\":\"9\",\"OrganisationId\":\"119\"," +
                "\"Name\":\"Rovi - Bench Testing\",\"VehicleCount\":2,\"DriverCount\":2}," +
                "{\"SystemType\":\"FM\",\"SiteId\":\"8\",\"OrganisationId\":\"119\"," +
                "\"Name\":\"ROVI - External Field Trial\",\"VehicleCount\":0,\"DriverCount\":0}," +
                "{\"SystemType\":\"FM\",\"SiteId\":\"3\",\"OrganisationId\":\"119\"," +
                "\"Name\":\"V6\",\"VehicleCount\":16,\"DriverCount\":1}," +
                "{\"SystemType\":\"FM\",\"SiteId\":\"6\",\"OrganisationId\":\"119\"," +
                "\"Name\":\"Wired and Wirless Trailers\",\"VehicleCount\":0,\"DriverCount\":0}," +
                "{\"SystemType\":\"FM\",\"SiteId\":\"5\",\"OrganisationId\":\"119\"," +
                "\"Name\":\"Wired Trailers\",\"VehicleCount\":0,\"DriverCount\":0}," +
                "{\"SystemType\":\"FM\",\"SiteId\":\"4\",\"OrganisationId\":\"119\"," +
                "\"Name\":\"Wireless Trailers\",\"VehicleCount\":0,\"DriverCount\":0}]";
    }
}
