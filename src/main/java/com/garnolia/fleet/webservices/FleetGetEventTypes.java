/*
 * Fetches the list of event types for one organisation from the /event_types endpoint and keeps
 * the parsed result for later reading. fetch checks that the auth and organisation_id arguments
 * are present, builds the query string and hands an HttpRequest, with this object as its callback,
 * to executeRequest. If either argument is missing, fetch reports an error to the data listeners
 * instead. processResponseData turns a JSON array body into FleetEventType objects stored in
 * eventTypes, which getEventTypes returns. requestError treats an HTTP 404 as a successful empty
 * answer.
 */
package com.garnolia.fleet.webservices;

import com.cyletix.common.Constants;
import com.cyletix.data.DataListener;
import com.cyletix.http.HttpRequest;
import com.google.gson.stream.JsonReader;
import com.garnolia.fleet.data.gson.FleetGsonEventType;
import com.garnolia.fleet.data.model.FleetEventType;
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

public class FleetGetEventTypes extends AMixWebService {

    /**
     * Null until processResponseData first runs; each run replaces it with a new list, left empty
     * when parsing fails, so a caller may see null, an empty list or a filled one.
     */
    private List<FleetEventType> eventTypes;

    /**
     * fetch appends the parameter string directly to this url; for example a hostUrl of /api gives
     * /api/event_types followed by the parameters.
     */
    public FleetGetEventTypes(String host, String hostUrl, DataListener listener) {
        super(WSConstants.WebServiceID.GET_EVENT_TYPES_WS, host, listener);
        url = hostUrl + "/event_types";
    }

    /**
     * Only auth and organisation_id are read and copied into a fresh parameter table, so any other
     * keys the caller supplies are ignored; a null args counts as both keys missing.
     */
    public void fetch(Hashtable<String, String> args) {

        String sessionId = null;
        String organisationId = null;

        if (args != null) {
            sessionId = args.get("auth");
            organisationId = args.get("organisation_id");
        }

        if (sessionId != null && organisationId != null) {

            Hashtable<String, String> urlParameters = new Hashtable<String, String>();
            urlParameters.put("auth", sessionId);
            urlParameters.put("organisation_id", organisationId);

            String paramString = urlParametersToString(urlParameters);
            String fullUrl = url + paramString;

            HttpRequest request = new HttpRequest(fullUrl, this);
            executeRequest(request);

        } else {

            // Each later check overwrites err, so the last missing item wins: with both auth and
            // organisation_id absent the message is Missing Organisation ID. dataState and
            // dataStateMessage are set before the listeners are notified, so both already hold the
            // new values at that point.
            String err = null;
            if (sessionId == null) {
                err = "Missing Session ID";
            }
            if (organisationId == null) {
                err = "Missing Organisation ID";
            }
            dataState = DATA_STATE_BROADCAST_TOAST;
            dataStateMessage = err;
            notifyDataListenersError();
        }
    }

    /**
     * Calls the base handler first, then converts each element of the body with GSON_PARSER into
     * FleetGsonEventType and then FleetEventType. Any exception clears the list, so a body that
     * fails halfway yields no event types rather than a partial list. It returns true in every
     * case.
     */
    @Override
    public boolean processResponseData(String data) {
        super.processResponseData(data);

        InputStream is = new ByteArrayInputStream(data.getBytes());
        eventTypes = new ArrayList<FleetEventType>();

        try {
            JsonReader reader = new JsonReader(new InputStreamReader(is, "UTF-8"));

            // beginArray throws if the body is not a top-level array, which sends control to the
            // catch and leaves the list empty.
            reader.beginArray();
            while (reader.hasNext()) {
                FleetGsonEventType gsonEventType = GSON_PARSER.fromJson(reader, FleetGsonEventType.class);
                eventTypes.add(gsonEventType.toEventType());
            }
            reader.close();

        } catch (Exception e) {
            eventTypes.clear();

        } finally {
            // The byte stream is closed here because reader.close is skipped when an exception is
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
     * A null request, a null result or any status other than 404 goes to the base handler; the
     * early return keeps a rewritten 404 from also reaching super.requestError.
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
     * Returns the stored list itself, so changes made by the caller alter this object's result
     * until the next parse replaces it.
     */
    public List<FleetEventType> getEventTypes() {
        return eventTypes;
    }

    /**
     * Returns a fixed top-level JSON array of two objects, each with a nested StartPosition
     * object, which is the array shape processResponseData reads.
     */
    @Override
    protected String getMockResponse(Hashtable<String, String> args) {
        return "[" +
                "{\"SystemType\":\"AssetManagement\",\"VehicleId\":\"01554cdd-287e-4c0d-8a17-07ae1c372fda\",\"DeviceTimestamp\":\"Date(1317198572000+0000)\",\"ReceivedTimestamp\":\"Date(1317198575073+0000)\",\"EventType\":\"37590e5c-0c5b-4119-83d2-9336f97708b2\",\"Value\":0,\"StartPosition\":{\"SystemType\":\"AssetManagement\",\"VehicleId\":\"01554cdd-287e-4c0d-8a17-07ae1c372fda\",\"DeviceTimestamp\":\"Date(1317198572000+0000)\",\"ReceivedTimestamp\":\"Date(1317198574850+0000)\",\"IgnitionOn\":false,\"Odometer\":0,\"Longitude\":-0.1445675,\"Latitude\":51.44867,\"Speed\":0,\"Heading\":0}}," +
                "{\"SystemType\":\"AssetManagement\",\"VehicleId\":\"501926a2-bd03-4ca3-96b9-73684b5293b5\",\"DeviceTimestamp\":\"Date(1317198575000+0000)\",\"ReceivedTimestamp\":\"Date(1317198580763+0000)\",\"EventType\":\"80b16f4b-1261-427d-834d-87234c82bec3\",\"Value\":0,\"StartPosition\":{\"SystemType\":\"AssetManagement\",\"VehicleId\":\"501926a2-bd03-4ca3-96b9-73684b5293b5\",\"DeviceTimestamp\":\"Date(1317198575000+0000)\",\"ReceivedTimestamp\":\"Date(1317198580550+0000)\",\"DriverId\":\"5fe0369a-c862-4b98-9d44-d99dd9574b80\",\"IgnitionOn\":false,\"Odometer\":0,\"Longitude\":-3.661423,\"Latitude\":58.59499,\"Speed\":0,\"Heading\":0}}" +
                "]";
    }
}
