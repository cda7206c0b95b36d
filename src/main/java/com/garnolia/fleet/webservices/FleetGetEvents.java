/*
 * Fetches fleet events for a time range from the /events endpoint and keeps the parsed list for
 * later reading. fetch requires auth, from, to, organisation_id, event_types and at least one of
 * vehicle_ids or driver_ids. It puts from and to into the URL path and the rest into the query
 * string, then hands an HttpRequest, with this object as callback, to executeRequest.
 * processResponseData turns a JSON array body into FleetEvent objects held in events and returned
 * by getEvents. An HTTP 404 is handled as a success with an empty array body.
 */
package com.garnolia.fleet.webservices;

import com.cyletix.common.Constants;
import com.cyletix.data.DataListener;
import com.cyletix.http.HttpRequest;
import com.google.gson.stream.JsonReader;
import com.garnolia.fleet.data.gson.FleetGsonEvent;
import com.garnolia.lib.mix.data.model.FleetEvent;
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

public class FleetGetEvents extends AMixWebService {

    /**
     * Null until the first parse, then a fresh list for each response; empty after a parse
     * failure.
     */
    private List<FleetEvent> events;

    public FleetGetEvents(String host, String hostUrl, DataListener listener) {
        super(WSConstants.WebServiceID.GET_EVENTS_WS, host, listener);
        // Base url only; fetch adds the from and to path segments after it, then the parameter
        // string.
        url = hostUrl + "/events";
    }

    /**
     * Only the seven listed keys are read from args. vehicle_ids and driver_ids are each optional
     * as long as one of them is present, and a null args counts as every key missing.
     */
    public void fetch(Hashtable<String, String> args) {

        String sessionId = null;
        String from = null;
        String to = null;
        String assetId = null;
        String organisationId = null;
        String eventTypes = null;
        String driverId = null;

        if (args != null) {
            sessionId = args.get("auth");
            from = args.get("from");
            to = args.get("to");
            assetId = args.get("vehicle_ids");
            organisationId = args.get("organisation_id");
            eventTypes = args.get("event_types");
            driverId = args.get("driver_ids");
        }

        if (sessionId != null && from != null && to != null && ((assetId != null) || (driverId != null))
                && organisationId != null && eventTypes != null) {

            Hashtable<String, String> urlParameters = new Hashtable<String, String>();
            urlParameters.put("auth", sessionId);
            // Only the identifiers actually given are added, so a request with driver_ids alone
            // carries no vehicle_ids parameter at all.
            if (assetId != null) {
                urlParameters.put("vehicle_ids", assetId);
            }
            if (driverId != null) {
                urlParameters.put("driver_ids", driverId);
            }
            urlParameters.put("organisation_id", organisationId);
            urlParameters.put("event_types", eventTypes);

            String paramString = urlParametersToString(urlParameters);
            // from and to are inserted as path segments exactly as given and in that order; for
            // example from A and to B give url/A/B followed by the parameter string.
            String fullUrl = url + "/" + from + "/" + to + paramString;

            HttpRequest request = new HttpRequest(fullUrl, this);
            executeRequest(request);

        } else {

            // The checks run in a fixed order and each overwrites err, so only the last missing
            // item is reported: if from and event_types are both absent, the message is Missing
            // Event Types. The Missing Asset ID message covers the case where neither vehicle_ids
            // nor driver_ids is given, since either one alone satisfies the check above.
            String err = null;
            if (sessionId == null) {
                err = "Missing Session ID";
            }
            if ((assetId == null) && (driverId == null)) {
                err = "Missing Asset ID";
            }
            if (from == null) {
                err = "Missing From Time";
            }
            if (to == null) {
                err = "Missing To Time";
            }
            if (organisationId == null) {
                err = "Missing Organisation ID";
            }
            if (eventTypes == null) {
                err = "Missing Event Types";
            }
            dataState = DATA_STATE_BROADCAST_TOAST;
            dataStateMessage = err;
            notifyDataListenersError();
        }
    }

    /**
     * Reads the body as a top-level JSON array, turning each element into FleetGsonEvent with
     * GSON_PARSER and then into FleetEvent, so list order follows the response. Any exception
     * clears the list, so a partly parsed body gives an empty list rather than a partial one. The
     * method returns true whatever happens.
     */
    @Override
    public boolean processResponseData(String data) {
        super.processResponseData(data);

        InputStream is = new ByteArrayInputStream(data.getBytes());
        events = new ArrayList<FleetEvent>();

        try {
            JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));

            reader.beginArray();
            while (reader.hasNext()) {
                FleetGsonEvent gsonEvent = GSON_PARSER.fromJson(reader, FleetGsonEvent.class);
                events.add(gsonEvent.toEvent());
            }
            reader.close();

        } catch (Exception e) {
            events.clear();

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
     * Null requests, null results and every status other than 404 fall through to the base
     * handler; the early return keeps a rewritten 404 from also reaching super.requestError.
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
    public List<FleetEvent> getEvents() {
        return events;
    }

    /**
     * Fixed two-element JSON array in the shape processResponseData parses; the second event's
     * StartPosition also carries a DriverId.
     */
    @Override
    protected String getMockResponse(Hashtable<String, String> args) {
        return "[" +
                "{\"SystemType\":\"AssetManagement\",\"VehicleId\":\"01554cdd-287e-4c0d-8a17-07ae1c372fda\",\"DeviceTimestamp\":\"Date(1317198572000+0000)\",\"ReceivedTimestamp\":\"Date(1317198575073+0000)\",\"EventType\":\"37590e5c-0c5b-4119-83d2-9336f97708b2\",\"Value\":0,\"StartPosition\":{\"SystemType\":\"AssetManagement\",\"VehicleId\":\"01554cdd-287e-4c0d-8a17-07ae1c372fda\",\"DeviceTimestamp\":\"Date(1317198572000+0000)\",\"ReceivedTimestamp\":\"Date(1317198574850+0000)\",\"IgnitionOn\":false,\"Odometer\":0,\"Longitude\":-0.1445675,\"Latitude\":51.44867,\"Speed\":0,\"Heading\":0}}," +
                "{\"SystemType\":\"AssetManagement\",\"VehicleId\":\"501926a2-bd03-4ca3-96b9-73684b5293b5\",\"DeviceTimestamp\":\"Date(1317198575000+0000)\",\"ReceivedTimestamp\":\"Date(1317198580763+0000)\",\"EventType\":\"80b16f4b-1261-427d-834d-87234c82bec3\",\"Value\":0,\"StartPosition\":{\"SystemType\":\"AssetManagement\",\"VehicleId\":\"501926a2-bd03-4ca3-96b9-73684b5293b5\",\"DeviceTimestamp\":\"Date(1317198575000+0000)\",\"ReceivedTimestamp\":\"Date(1317198580550+0000)\",\"DriverId\":\"5fe0369a-c862-4b98-9d44-d99dd9574b80\",\"IgnitionOn\":false,\"Odometer\":0,\"Longitude\":-3.661423,\"Latitude\":58.59499,\"Speed\":0,\"Heading\":0}}" +
                "]";
    }
}
