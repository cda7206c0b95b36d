/*
 * Turns a position into display text for its location, returning a placeholder while a location is
 * being looked up. When the position has coordinates but no usable geolocation, it asks the shared
 * data store to fetch one and marks the position as requesting. While that flag stays set,
 * repeated calls, such as during repeated redraws, start no further request for the same position.
 */
package com.garnolia.lib.mix.miscellaneous;

import com.cyletix.common.StringUtils;
import com.garnolia.lib.app.MixUI;
import com.garnolia.lib.debug.Dbug;
import com.garnolia.lib.mix.data.model.Geolocation;
import com.garnolia.lib.mix.data.model.Position;
import com.garnolia.lib.mix.data.model.Subtrip;

public class GeolocationUtils
{
    /**
     * Missing coordinates and an unknown location map to the same text, so callers cannot tell the
     * two cases apart from the returned string.
     */
    private static final String MISSING_LOCATION_INFORMATION = Strings.LOCATION_UNKNOWN;
    private static final String LOCATION_UNKNOWN = Strings.LOCATION_UNKNOWN;
    private static final String LOCATION_LOADING = Strings.LOADING;

    public static String getGeolocationTextForPosition(Position pos)
    {
        // Delegates with Subtrip.NO_SUBTRIP as the subtrip id that is passed through to the fetch.
        return getGeolocationTextForPosition(pos, Subtrip.NO_SUBTRIP);
    }

    public static String getGeolocationTextForPosition(Position pos, int subtripId)
    {
        String locationText = LOCATION_LOADING;
        if (pos == null)
            locationText = LOCATION_LOADING;
        else
        {
            // Get lat/long
            String lat = pos.getLatitude();
            String lng = pos.getLongitude();
            // A blank or null latitude or longitude yields the missing-location text and skips the
            // fetch, since there is nothing to look up.
            if (StringUtils.isBlankOrNull(lat) || StringUtils.isBlankOrNull(lng))
            {
                locationText = MISSING_LOCATION_INFORMATION;
            }
            else
            {
                // Check if there is already a location associated with this
                // position
                boolean callWS = true;
                // A non-null geolocation whose text is non-empty is returned as it is and
                // suppresses the fetch; a null or empty text counts as having no geolocation and
                // lets the fetch go ahead.
                Geolocation location = pos.getGeolocation();
                if (location != null)
                {
                    callWS = false;
                    locationText = location.toString();
                    if (locationText == null || locationText.length() == 0)
                    {
                        // No geolocation found - assume caller wants us to
                        // retrieve
                        callWS = true;
                    }
                    else if ("".equals(locationText))
                    {
                        locationText = LOCATION_LOADING;
                        Dbug.log("GeolocationUtils locationText 1 " + locationText);
                    }
                    else if (locationText.equalsIgnoreCase(LOCATION_UNKNOWN))
                    {
                        locationText = LOCATION_UNKNOWN;
                    }
                }
                else
                {
                    locationText = LOCATION_LOADING;
                    Dbug.log("GeolocationUtils locationText 2 " + locationText);
                }
                if (callWS)
                {
                    locationText = LOCATION_LOADING;
                    // position currently has no geolocation - retrieve from server
                    if (!pos.isRequestingGeolocation())
                    {
                        locationText = LOCATION_LOADING;
                        String assetId = pos.getAssetId();
                        String movementId = pos.getMovementId();
                        String positionId = pos.getPositionId();
                        String eventId = pos.getEventId();
                        MixUI.getInstance().getMixDataStore()
                                .fetchGeoLocationForPosition(assetId, movementId, subtripId, positionId, lat, lng, eventId);
                        pos.setRequestingGeolocation(true);
                    }
                }
                Dbug.log("GeolocationUtils locationText 3 " + locationText);
            }
        }
        return locationText;
    }
}
