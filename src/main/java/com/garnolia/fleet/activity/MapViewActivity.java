/*
 * Shows fleet data on a Google map in one of the modes listed in DisplayItems. The mode comes from
 * the MAP_OVERLAY_TYPE extra, along with asset, movement, subtrip and position ids. onCreate
 * builds the map and title bar, then draws from what the data store already holds: favourite
 * vehicles, one vehicle, a trip route, or a start, end or single position. Between onResume and
 * onPause the activity is registered with the data store, whose result and error callbacks redraw
 * the vehicle markers or the route on the UI thread and stop the title bar's loading indicator.
 * Buttons toggle follow, change map type, recentre or request fresh data, and the overlays' press
 * callbacks open a details dialog that can email a snapshot of the map.
 */
package com.garnolia.fleet.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.cyletix.common.StringUtils;
import com.cyletix.data.DataHandler;
import com.cyletix.lib.flurry.wrapper.FlurryWrapper;
import com.brileza.mix.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.garnolia.fleet.FleetUI;
import com.garnolia.fleet.datastore.FleetDataStore;
import com.garnolia.fleet.debug.Dbug;
import com.garnolia.fleet.webservices.WsTripGPSTrail;
import com.garnolia.lib.config.AppConfig;
import com.garnolia.lib.listeners.DialogListener;
import com.garnolia.lib.listeners.MixItemizedOverlayListener;
import com.garnolia.lib.mix.data.model.AssetStatus;
import com.garnolia.lib.mix.data.model.Geolocation;
import com.garnolia.lib.mix.data.model.Position;
import com.garnolia.lib.mix.data.model.PositionList;
import com.garnolia.lib.mix.data.model.Subtrip;
import com.garnolia.lib.mix.data.model.VehicleMovement;
import com.garnolia.lib.mix.data.model.VehicleStatus;
import com.garnolia.lib.mix.datastore.AutoRefreshObserver;
import com.garnolia.lib.mix.datastore.DataManagerObserver;
import com.garnolia.lib.mix.datastore.EventId;
import com.garnolia.lib.mix.miscellaneous.GeolocationUtils;
import com.garnolia.lib.mix.miscellaneous.Strings;
import com.garnolia.lib.mix.ui.custom.TitleBar;
import com.garnolia.lib.mix.ui.mapoverlays.CurrentLocationItemizedOverlay;
import com.garnolia.lib.mix.ui.mapoverlays.RouteItemizedOverlay;
import com.garnolia.lib.mix.ui.mapoverlays.VehicleItemizedOverlay;
import com.garnolia.lib.ui.dialogs.MapTypeDialog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;

/**
 * The Map Activity for UI
 *
 */
public class MapViewActivity extends MapActivity implements View.OnClickListener, DialogListener, MixItemizedOverlayListener, DataManagerObserver, AutoRefreshObserver
{ 
    private static final int UPDATE_TIME_ONE_MINUTE = 60000;
    
    /**
     * Title from the TITLE_TEXT extra; onCreate applies it only in the all-vehicles mode, after
     * the computed title has been set.
     */
    String titleText;
    /**
     * One of the DisplayItems constants; it selects what onCreate draws and how every later click,
     * refresh and data callback behaves. NOT_SPECIFIED, or any value without a case, leaves only
     * the current-location overlay on the map.
     */
    int mapOverlayType = DisplayItems.NOT_SPECIFIED;
    /**
     * Ids copied from the launching intent's extras; each stays null when its extra is absent.
     * assetId and movementId key the data store lookups, and dataManagerResultsAvailable compares
     * them with the trail it receives.
     */
    String assetId;
    String movementId;
    /**
     * Read as a 1-based index into the movement's subtrips, so "1" picks the first. A null or
     * non-numeric value makes Integer.valueOf throw NumberFormatException, which is caught, so the
     * whole track is used instead.
     */
    String subtripId;
    String positionId;
    FleetDataStore dataStore;
    boolean isBusy = false;
    /**
     * Follow mode, flipped by toggleFollow. While on, each vehicle data refresh recentres the map
     * on the vehicles, and the flag is passed to each vehicle marker as it is added.
     */
    boolean follow_on = false;
    
    TitleBar titleBar;
    /**
     * Only mapTypeButton and myLocationButton are wired in every mode; followButton and
     * refreshButton are looked up only in the two vehicle modes and stay null otherwise.
     */
    View myLocationButton;
    View followButton;
    View mapTypeButton;
    View refreshButton;
    MapView mapView;
    MapController mapController;
    /**
     * The MapView's own overlay list, so adding or removing an entry here changes what the map
     * draws. onCreate, displayInfoOnMap and the refresh runnable reset it to just the
     * current-location overlay before other overlays are added.
     */
    List<Overlay> mapOverlays;
    /**
     * Vehicle markers for the two vehicle modes.
     */
    VehicleItemizedOverlay itemizedOverlay;
    /**
     * Start, end and single-position markers plus the route line.
     */
    RouteItemizedOverlay routeItemizedOverlay;
    CurrentLocationItemizedOverlay currentLocationItemizedOverlay;

    /**
     * Activity class override
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //display the Display items and the map
        Bundle extras = getIntent().getExtras();
        // With no extras every id stays null and the mode stays NOT_SPECIFIED.
        if (extras != null)
        {
            mapOverlayType = extras.getInt("MAP_OVERLAY_TYPE", DisplayItems.NOT_SPECIFIED);
            titleText = extras.getString("TITLE_TEXT");
            assetId = extras.getString("ASSET_ID");
            movementId = extras.getString("MOVEMENT_ID");
            subtripId = extras.getString("SUBTRIP_ID");
            positionId = extras.getString("POSITION_ID");
        }
        // Fetched before any drawing, since every show method and the title lookup read from it.
        dataStore = FleetUI.getInstance().getDataStore();
        // The layout must be set before findViewById can find the map frame and the tab bar
        // buttons.
        setContentView(R.layout.map);
        // The map view and the title bar are made here: the layout holds only the frame for the map.
        mapView = new MapView(this, "YOUR_MAPS_API_KEY");
        ViewGroup mapFrame = (ViewGroup)findViewById(R.id.MapFrameView);
        mapFrame.addView(mapView);
        titleBar = new TitleBar(this, null);
        ((ViewGroup)mapFrame.getParent()).addView(titleBar, 0);
        mapView.setBuiltInZoomControls(true);
        
        mapTypeButton = findViewById(R.id.TabBarBtnMapType);
        mapTypeButton.setOnClickListener(this);
        myLocationButton = findViewById(R.id.TabBarBtnMyLocation);
        myLocationButton.setOnClickListener(this);
        myLocationButton.setVisibility(View.VISIBLE);
        // Controller used by every show method for animateTo and zoomToSpan.
        mapController = mapView.getController();
        mapOverlays = mapView.getOverlays();
        
        // One default drawable is shared by all three overlays.
        Drawable defaultMarker = this.getResources().getDrawable(R.drawable.car_stop);
        Context context = this.getApplicationContext();
        
        itemizedOverlay = new VehicleItemizedOverlay(defaultMarker, this);
        routeItemizedOverlay = new RouteItemizedOverlay(defaultMarker, this);
        currentLocationItemizedOverlay = new CurrentLocationItemizedOverlay(context, defaultMarker, this);
        // Emptied first so the list holds only this activity's overlays.
        mapOverlays.clear();
        mapOverlays.add(currentLocationItemizedOverlay);
        
        // onCreate runs on the UI thread, so the computed title is set at once; in
        // SHOW_ALL_VEHICLES that is an empty title, which the TITLE_TEXT extra then replaces just
        // below.
        setTitleTextForMapType(mapOverlayType);
        
        switch(mapOverlayType)
        {
          // Vehicle modes show the follow and refresh buttons, then centre and zoom on the
          // vehicles already in the store.
          case DisplayItems.SHOW_ALL_VEHICLES:
              
             if (titleText != null)
             {
               titleBar.setTitle(titleText);  
             }
             followButton = findViewById(R.id.TabBarBtnFollow);
             followButton.setOnClickListener(this);
             followButton.setVisibility(View.VISIBLE);
             refreshButton = findViewById(R.id.TabBarBtnRefresh);
             refreshButton.setOnClickListener(this);
             refreshButton.setVisibility(View.VISIBLE);
             showFaveVehicles(true, true, false);
             break;
              
          case DisplayItems.SHOW_VEHICLE:
              followButton = findViewById(R.id.TabBarBtnFollow);
              followButton.setOnClickListener(this);
              followButton.setVisibility(View.VISIBLE);
              refreshButton = findViewById(R.id.TabBarBtnRefresh);
              refreshButton.setOnClickListener(this);
              refreshButton.setVisibility(View.VISIBLE);
              showVehicle(true, true, false);
              break;
              
          // Draws the cached track at once, then asks for the GPS trail;
          // dataManagerResultsAvailable redraws the route when the MOVEMENT_TRACK result for this
          // asset and movement arrives.
          case DisplayItems.SHOW_TRIP:
          
              displayInfoOnMap(false);
              refreshRoute();
              break;
              
          // These three modes draw only what is cached and then fall through to the empty default.
          case DisplayItems.SHOW_START_LOCATION:
          case DisplayItems.SHOW_END_LOCATION:
          case DisplayItems.SHOW_SINGLE_POSITION:
              
              displayInfoOnMap(false);
              
          default:
              break;
        }
        // Matches the follow icon to follow_on; the image view may be absent from the layout,
        // hence the null check.
        final ImageView followButtonImage = (ImageView)findViewById(R.id.FollowBtnImageView);
        if (followButtonImage != null)
        {
          if (follow_on)
          {
              runOnUiThread(new Runnable()
              {
                  public void run()
                  {
                      followButtonImage.setImageResource(R.drawable.icon_follow_blue);
                  }
              });
          }
          else
          {
              runOnUiThread(new Runnable()
              {
                  public void run()
                  {
                      followButtonImage.setImageResource(R.drawable.icon_follow);
                  }
              });
          }
        }
    }
    /**
     * Request the movement (GPS trail) information for the currently-set asset and movement IDs
     * from the data store, when the movement has timed start and end positions.
     */
    private void refreshRoute()
    {
        // Nothing is requested when the movement is not cached or has no track positions.
        VehicleMovement movement = dataStore.getMovementById(assetId, movementId);
        if (movement != null)
        {
            PositionList positions = movement.getMovementTrackPositions();
            int numPositions = positions != null ? positions.size() : 0;
            if ((positions != null) && (numPositions != 0))
            {
                Position startPos = positions.get(0);
                Position endPos = positions.get(numPositions - 1);
                // The first and last cached track positions bound the requested time window, and
                // both need a date; with a single position both bounds come from the same point.
                if (startPos.getDateTime() != null && endPos.getDateTime() != null)
                {
                    String tripStartTime = startPos.getDateTimeAsTimestamp();
                    String tripEndTime = endPos.getDateTimeAsTimestamp();
                    dataStore.fetchTripGpsTrail(movement.getMovementId(), movement.getAssetId(), tripStartTime, tripEndTime);
                    // The indicator started here is stopped by dataManagerResultsAvailable or by
                    // dataManagerError for the MOVEMENT_TRACK event.
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            titleBar.startLoading();
                        }
                    });
                }
            }
        }
    }
    /**
     * @param showMyLocation
     */
    private void displayInfoOnMap(boolean showMyLocation)
    {
        // Any loading indicator is stopped first, since this draws only from cached data.
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                titleBar.stopLoading();
            }
        });
        // Vehicle markers are dropped and the list is reset to the current-location overlay, so
        // the route overlay returns only through the chosen case.
        itemizedOverlay.clear();
        mapOverlays.clear();
        mapOverlays.add(currentLocationItemizedOverlay);
        PositionList positions = null;
        Subtrip subtrip = null;
        VehicleMovement movement = dataStore.getMovementById(assetId, movementId);
        if (movement != null)
        {
            positions = movement.getMovementTrackPositions();
            List<Subtrip> subtrips = movement.getSubtrips();
            if (subtrips != null)
            {
                try
                {
	                // subtripId is 1-based: "3" selects subtrips.get(2).
	                int intId = Integer.valueOf(subtripId);
	                subtrip = subtrips.get(intId - 1);
                }
	            catch(NumberFormatException e)
	            {
	            	//ignore unparseable subtrip id
	            }
            }
        }
        switch(mapOverlayType)
        {
            // A single position gets a null start flag, which positionPressed later shows as plain
            // position details.
            case DisplayItems.SHOW_SINGLE_POSITION:
                Position position = dataStore.getPositionById(assetId, movementId, positionId);
                if (position != null)
                {
                    showPosition(null, position, showMyLocation);
                }
                break;
                
            case DisplayItems.SHOW_TRIP:
                
                showRoute(positions, subtrip, showMyLocation);
                break;
                
            case DisplayItems.SHOW_START_LOCATION:
                
                // A subtrip's start or end is the subtrip's own; with no subtrip, the whole track's.
                positions = getPositionsForSubtrip(positions, subtrip);
                if ((positions != null) && (positions.size() > 0))
                {
                    // Index 0 of the slice is the subtrip's own start marker when the subtrip has
                    // a dated start, else the first trail position; it is drawn as a start marker.
                    showPosition(true, positions.get(0), showMyLocation);
                }
                break;
                
            case DisplayItems.SHOW_END_LOCATION:
                
                positions = getPositionsForSubtrip(positions, subtrip);
                if ((positions != null) && (positions.size() > 0))
                {
                    // The last entry of the slice is drawn as an end marker; for a dated subtrip
                    // end that is the subtrip's end position itself.
                    showPosition(false, positions.get(positions.size() - 1), showMyLocation);
                }
                break;
                
            default:
                break;
        }
    }
    /**
     * @param isStartOfMovement
     * @param pos
     * @param showMyLocation
     */
    private void showPosition(Boolean isStartOfMovement, Position pos, boolean showMyLocation)
    {
        //centers the map on the position
        boolean centreMap = true;
        // centreMap and zoom are local constants, so every call both centres and zooms on pos when
        // it has a GeoPoint.
        boolean zoom = true;
        // The box starts inverted so the first point sets all four edges.
        double westX = Double.MAX_VALUE,
               eastX = -Double.MAX_VALUE,
               northY = -Double.MAX_VALUE,
               southY = Double.MAX_VALUE;  
        if (pos != null)
        {
          GeoPoint point = pos.toGeoPoint();
          if (point != null)
          {
        	//clear old markers
        	routeItemizedOverlay.clear();
        	//add new overlay
        	routeItemizedOverlay.addOverlay(pos, isStartOfMovement);
        	// Only displayInfoOnMap calls this, just after resetting the overlay list, so adding
        	// without a contains check leaves one copy.
        	mapOverlays.add(routeItemizedOverlay);
        	
            // Coordinates are the integer E6 values GeoPoint stores.
            int curLat = point.getLatitudeE6();
            int curLng = point.getLongitudeE6();          
            if (curLat < southY)
            {
                southY = curLat;
            }
            if (curLat > northY)
            {
                northY = curLat;
            }
            if (curLng > eastX)
            {
                eastX = curLng;
            }
            if (curLng < westX)
            {
                westX = curLng;
            }
          }
          

          // A single point gives a box of zero width, so the centre is the point itself: west and
          // east both -120000 give 0/2 + -120000 = -120000.
          int centreX = (int)(((Math.abs(eastX - westX))/2.0) + westX);
          int centreY = (int)(((Math.abs(northY - southY))/2.0) + southY);
         
          
          if(centreMap == true)
          {
            mapController.animateTo(new GeoPoint(centreY, centreX));
          }
          
          int spanX = (int)Math.abs(eastX - westX);
          int spanY = (int)Math.abs(northY - southY);
          if(zoom == true)
          {
        	  // One point gives spans of 0 and 0; only the longitude span is raised, to 1801 in
        	  // the same E6 units, and zoomToSpan takes the latitude span first.
        	  int MIN_SPAN = 1801;
        	  spanX = Math.max(spanX, MIN_SPAN);
              mapController.zoomToSpan(spanY, spanX);
          }
          
          // postInvalidate requests a redraw and may be called from any thread.
          mapView.postInvalidate();
        }
    }
    /**
     * @param positions
     * @param subtrip
     * @return PositionList
     */
    private PositionList getPositionsForSubtrip(PositionList positions, Subtrip subtrip) 
    {
        PositionList visiblePositions;

        // Without a subtrip, or with no positions, the input list itself is returned, which may be
        // null.
        if (subtrip == null || positions == null || positions.size() == 0)
        {
            visiblePositions = positions;
        }
        else
        {
            // The result is built as subtrip start marker, trail positions inside the subtrip,
            // subtrip end marker, where each marker is included only when it has a date.
            Position startPos = subtrip.getStartPos();
            Position endPos = subtrip.getEndPos();
            visiblePositions = new PositionList();
            int startIndex = 0; 
            int endIndex = positions.size() -1;
            int indexOfLastPos = positions.size() -1;
            boolean includeSubtripStartInResult = false;
            boolean includeSubtripEndInResult = false;
           
            //determine first position of result
            if (startPos != null)
            {
                Date startDate = startPos.getDateTime();
                if (startDate != null)
                {
                    //first position of result will be a marker position, instead of a valid  GPS
                    //trail position, so we will insert it into the result list after the other positions have
                    //been collected.
                    
                    includeSubtripStartInResult = true;
                    boolean startFound = false;
                    
                    // Positions with a null date, and those dated before startDate, are skipped.
                    // Example: trail times t0..t5 with startDate between t1 and t2 stops at
                    // startIndex 2. The scan never passes the last index, so when nothing
                    // qualifies startIndex ends there and that last position is kept.
                    while (!startFound && (startIndex < indexOfLastPos))
                    {
                        Position pos = positions.get(startIndex);
                        Date date = pos.getDateTime();
                        if (date == null || startDate.after(date))
                        {
                            //move to next
                            startIndex += 1;
                        }
                        else
                        {
                            //first visible position is at this index
                            startFound = true;
                        }
                    }
                }
            }
            //determine last position of result
            if (endPos == null)
            {
                //use last GPS trail pos
                endIndex = indexOfLastPos;
            }
            else
            {
                Date endDate = endPos.getDateTime();
                if (endDate == null)
                {
                    //use last GPS trail pos
                    endIndex = indexOfLastPos;
                }
                else
                {
                    //last position of result list will be a marker position, instead 
                    //of a valid  GPS trail position, so we will insert it into the 
                    //result list after the other positions have been collected.
                    includeSubtripEndInResult = true;
                    // The end search begins at startIndex, so the end can never lie before the
                    // first included trail position.
                    endIndex = startIndex;
                    boolean endFound = false;
                    
                    // Continuing the example, an endDate between t3 and t4 passes indices 2 and 3
                    // and stops at 4, whose date is not before endDate; stepping back gives
                    // endIndex 3. A position dated exactly endDate is thus left out, while a scan
                    // reaching the last index keeps that last position.
                    while (!endFound && (endIndex < indexOfLastPos))
                    {
                        Position pos = positions.get(endIndex);
                        Date date = pos.getDateTime();
                        if (date == null || endDate.after(date))
                        {
                            //move to next
                            endIndex += 1;
                        }
                        else
                        {
                            //last visible position was at previous index
                            endFound = true;
                            // If the first position examined already reaches endDate, endIndex
                            // becomes startIndex - 1 and the copy loop adds nothing, leaving only
                            // the two markers.
                            endIndex -= 1;
                        }
                    }
                }
            }
            //scan the GPS trail from start to last position, inclusive
            for (int i=startIndex; i<=endIndex; i++)
            {
                // For the example this copies p2 and p3, and the markers then make the result
                // startPos, p2, p3, endPos.
                visiblePositions.add(positions.get(i));
            }
            if (includeSubtripStartInResult)
            {
                visiblePositions.add(0, startPos);
            }
            if (includeSubtripEndInResult)
            {
                visiblePositions.add(endPos);
            }
        }
        // The first branch returns the caller's own list; the second a new list.
        return visiblePositions;
    }
    /**
     * Display the route of the vehicle provided in the map
     * @param positions list of Positions representing the route for this vehicle 
     * @param subtrip - the subtrip to restrict the route to, or null for the whole route
     * @param showMyLocation - whether to show my location 
     */
    private void showRoute(PositionList positions, Subtrip subtrip, boolean showMyLocation)
    {
        // With a subtrip, the first and last entries are the subtrip's marker positions rather
        // than trail points.
        PositionList visiblePositions = getPositionsForSubtrip(positions, subtrip);
        
        // When positions is non-null the helper returns a non-null list, so visiblePositions can
        // be read below.
        if (positions != null)
        {
            int positionCount = visiblePositions.size(); 
            if (positionCount > 0)
            {
                // Start marker on the first visible position and end marker on the last; with one
                // position both markers sit on it.
                routeItemizedOverlay.clear();
                routeItemizedOverlay.addOverlay(visiblePositions.get(0), true);
                routeItemizedOverlay.addOverlay(visiblePositions.get(positionCount - 1), false);
                routeItemizedOverlay.addRoute(visiblePositions);
                // The contains check stops a second copy from being added when the route is
                // redrawn after the trail arrives.
                if (!mapOverlays.contains(routeItemizedOverlay))
                {
                    mapOverlays.add(routeItemizedOverlay);
                }
                mapView.postInvalidate();
            }
  
            double westX = Double.MAX_VALUE,
                   eastX = -Double.MAX_VALUE,
                   northY = -Double.MAX_VALUE,
                   southY = Double.MAX_VALUE;  
            // Only positions that yield a GeoPoint widen the box. Example: longitudes -200000 and
            // 600000 give centreX 800000/2 + -200000 = 200000 and spanX 800000.
            for (int i = 0; i < visiblePositions.size(); i++)
            { 
               GeoPoint point = (visiblePositions.get(i)).toGeoPoint();
               if (point != null)
               {
                  int curLat = point.getLatitudeE6();
                  int curLng = point.getLongitudeE6();
               
                  if (curLat < southY)
                  {
                      southY = curLat;
                  }
                  if (curLat > northY)
                  {
                      northY = curLat;
                  }
                  if (curLng > eastX)
                  {
                      eastX = curLng;
                  }
                  if (curLng < westX)
                  {
                      westX = curLng;
                  }
               }
            }
          
            int centreX = (int)(((Math.abs(eastX - westX))/2.0) + westX);
            int centreY = (int)(((Math.abs(northY - southY))/2.0) + southY);
            
            mapController.animateTo(new GeoPoint(centreY, centreX));
            
            int spanX = (int)Math.abs(eastX - westX);
            int spanY = (int)Math.abs(northY - southY);
            // A longitude span below 1801 is raised to 1801; the latitude span is used as
            // computed.
            int MIN_SPAN = 1801;
            spanX = Math.max(spanX, MIN_SPAN);
            mapController.zoomToSpan(spanY, spanX);
        }
    }
    /**
     * Retrieve the appropriate vehicle based on the asset ID and display it on the map.
     * @param centreMap - whether to move the centre of the map to the vehicle
     * @param zoom - whether to adjust the zoom level to show the vehicle
     * @param showMyLocation 
     */
    private void showVehicle(boolean centreMap, boolean zoom, boolean showMyLocation) 
    {
        // Read from the store's cache; with no vehicle, position or GeoPoint no marker is added.
        VehicleStatus vehicle = dataStore.getVehicleById(assetId);
        itemizedOverlay.clear();
        double westX = Double.MAX_VALUE,
                eastX = -Double.MAX_VALUE,
                northY = -Double.MAX_VALUE,
                southY = Double.MAX_VALUE;
        
        if (vehicle!= null)
        {
          Position pos = vehicle.getPosition();
          if (pos != null)
          {
            GeoPoint point = pos.toGeoPoint();
            if (point != null)
            {
              // The heading and the current follow_on value go to the marker along with the point.
              itemizedOverlay.addOverlay(vehicle, point, pos.getHeadingNum(), follow_on);
                          
              int curLat = point.getLatitudeE6();
              int curLng = point.getLongitudeE6();
              
              if (curLat < southY)
              {
                  southY = curLat;
              }
              if (curLat > northY)
              {
                  northY = curLat;
              }
              if (curLng > eastX)
              {
                  eastX = curLng;
              }
              if (curLng < westX)
              {
                  westX = curLng;
              }
           }
         }
        }
        int centreX = (int)(((Math.abs(eastX - westX))/2.0) + westX);
        int centreY = (int)(((Math.abs(northY - southY))/2.0) + southY);

        // Callers choose: onCreate and showMyLocation centre and zoom, toggleFollow does both only
        // when turning follow on, and the refresh runnable centres only while following and never
        // zooms.
        if(centreMap)
        {
          mapController.animateTo(new GeoPoint(centreY, centreX));
        }
          
        int spanX = (int)Math.abs(eastX - westX);
        int spanY = (int)Math.abs(northY - southY);
        if (zoom)
        {
        	int MIN_SPAN = 1801;
        	spanX = Math.max(spanX, MIN_SPAN);
            mapController.zoomToSpan(spanY, spanX);
        }
        
        // The overlay is added once and reused after clear() on later calls.
        if (!mapOverlays.contains(itemizedOverlay))
        {
            mapOverlays.add(itemizedOverlay);
        }
      
        mapView.postInvalidate();
    }
    /**
     * Show multiple vehicles at once in a map overlay
     * @param centreMap - whether to move the centre of the map to the vehicles
     * @param zoom - whether to adjust the zoom level to show the vehicles
     * @param showMyLocation
     */
    private void showFaveVehicles(boolean centreMap, boolean zoom, boolean showMyLocation)
    {
    	itemizedOverlay.clear();
    	// Only VehicleStatus entries with a position get a marker; other asset kinds are skipped.
    	List<AssetStatus> favesList = dataStore.getFavouriteList();
    	double westX = Double.MAX_VALUE,
    	eastX = -Double.MAX_VALUE,
    	northY = -Double.MAX_VALUE,
    	southY = Double.MAX_VALUE;
    	if(favesList != null)
    	{
    		for(int i = 0; i < favesList.size(); i++)
    		{
    			AssetStatus asset = favesList.get(i);
                if (asset instanceof VehicleStatus)
                {
                  VehicleStatus vehicle = (VehicleStatus)asset;
                  Position pos = vehicle.getPosition();
                  if (pos != null)
                  {
                    GeoPoint point = pos.toGeoPoint();
                    if (point == null)
                    {
                      //if we don't have a point, set it to 0,0
                      point = new GeoPoint(0, 0);
                    }
                    // Such a vehicle is drawn at (0,0) and also widens the bounding box to include
                    // that point.
                    itemizedOverlay.addOverlay(vehicle, point, pos.getHeadingNum(), follow_on);
                    int curLat = point.getLatitudeE6();
                    int curLng = point.getLongitudeE6();
                    if (curLat < southY)
                    {
                        southY = curLat;
                    }
                    if (curLat > northY)
                    {
                        northY = curLat;
                    }
                    if (curLng > eastX)
                    {
                        eastX = curLng;
                    }
                    if (curLng < westX)
                    {
                        westX = curLng;
                    }
                  }
                }
    		}
    	}
    	
    	// Example: two vehicles at latitudes 51000000 and 53000000 give centreY 2000000/2 +
    	// 51000000 = 52000000 and spanY 2000000.
    	int centreX = (int)(((Math.abs(eastX - westX))/2.0) + westX);
    	int centreY = (int)(((Math.abs(northY - southY))/2.0) + southY);

        if(centreMap)
        {
          Dbug.log("centreY = " + centreY);
          Dbug.log("centreX = " + centreX);
          mapController.animateTo(new GeoPoint(centreY, centreX));
        }
          
        int spanX = (int)Math.abs(eastX - westX);
        int spanY = (int)Math.abs(northY - southY);
        if (zoom)
        {
        	int MIN_SPAN = 1801;
        	spanX = Math.max(spanX, MIN_SPAN);
            mapController.zoomToSpan(spanY, spanX);
        }
        
        if (!mapOverlays.contains(itemizedOverlay))
        {
            mapOverlays.add(itemizedOverlay);
        }
        
        mapView.postInvalidate();
    	
    }
    /**
     * Re-draws the vehicle overlays after new data has arrived, and updates the
     * follow if the follow feature is on.
     */
    private class MappedPointsRefreshRunnable implements Runnable 
    { 
        /**
         * Posted to the UI thread by dataManagerResultsAvailable. It resets the overlay list and
         * redraws the markers from the store, centring only while follow is on and keeping the
         * current zoom.
         */
        public void run() 
        { 
            isBusy = false;
            titleBar.stopLoading();
            //refresh icons and follow
            mapOverlays.clear();
            mapOverlays.add(currentLocationItemizedOverlay);
            switch(mapOverlayType)
            {
                case DisplayItems.SHOW_ALL_VEHICLES:
                    showFaveVehicles(follow_on, false, false);
                    break;
                    
                case DisplayItems.SHOW_VEHICLE:
                    showVehicle(follow_on, false, false);
                    break;
                    
                default:
                    break;
            }
        }
    }
    
    /**
     * A class that holds map overlay types for proper use
     */
    public static class DisplayItems 
    {
        /**
         * Default when the MAP_OVERLAY_TYPE extra is missing; no case handles it, so only the
         * current-location overlay shows.
         */
        public static final int NOT_SPECIFIED = -1;
        
        //types of items to be displayed
        public static final int SHOW_ALL_VEHICLES      = 0;
        public static final int SHOW_VEHICLE           = 1;
        
        /**
         * These modes read a movement by assetId and movementId; SHOW_SINGLE_POSITION also needs
         * positionId.
         */
        public static final int SHOW_TRIP              = 2;
        public static final int SHOW_START_LOCATION    = 3;
        public static final int SHOW_END_LOCATION      = 4;
        public static final int SHOW_SINGLE_POSITION   = 5;
    }

    /**
     * This is the map button listener.  It just routes the click to the right method.
     * 
     */
    public void onClick(View v) 
    {
        // Views are compared by identity; followButton and refreshButton are null outside the
        // vehicle modes, so those branches cannot match there.
        if (v == mapTypeButton)
        {
            showMapTypeDialog();
        }
        else if (v == followButton)
        {
          toggleFollow();
        }
        else if (v == myLocationButton)
        {
            showMyLocation();
        }
        else if (v == refreshButton)
        {
            doRefresh();
        }      
    }
    
    /**
     * Toggles the map to either follow the vehicle overlay selected or not.  
     */
    public void toggleFollow()
    {
      // Turning follow on centres and zooms on the vehicles at once; turning it off rebuilds the
      // markers with the new flag but leaves the view where it is.
      follow_on = !follow_on;
      
      switch(mapOverlayType)
      {
      case DisplayItems.SHOW_ALL_VEHICLES:
        showFaveVehicles(follow_on, follow_on, false);
        break;
        
      case DisplayItems.SHOW_VEHICLE:
        showVehicle(follow_on, follow_on, false);
        break;    
            
      default:
        break;
      }
      
      // The icon and a short toast report the new state; only turning follow on logs an analytics
      // event.
      final ImageView followButtonImage = (ImageView)findViewById(R.id.FollowBtnImageView);
      if (follow_on)
      {
          if (followButtonImage != null)
          {
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    followButtonImage.setImageResource(R.drawable.icon_follow_blue);
                }
            });
          }
          Toast.makeText(this, getString(R.string.FollowOn), Toast.LENGTH_SHORT).show();
          FlurryWrapper.logEvent("Follow on");
      }
      else 
      {
          if (followButtonImage != null)
          {
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    followButtonImage.setImageResource(R.drawable.icon_follow);
                }
            });
          }
          Toast.makeText(this, getString(R.string.FollowOff), Toast.LENGTH_SHORT).show();
      }
    }
    
    /**
     * Shows the map dialog for changing the type of map to be displayed
     */
    private void showMapTypeDialog()
    {
      // The dialog and this activity, as its DialogListener, are handed to MapTypeDialog through
      // setPreferences; submitAction and closeDialog are that listener's methods here.
      Dialog mapDialog = new Dialog(this);
      MapTypeDialog mtd = new MapTypeDialog(this);
      mtd.setPreferences(mapDialog, this);
      mapDialog.setContentView(mtd, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
      mapDialog.setTitle(Strings.MAP_TYPE);
      mapDialog.show();
    }
    
    /**
     * Send the map image by email with the given subject and message
     * @param subject of email
     * @param message of email
     */
    private void emailMapImage(String subject, String message)
    {
      // The snapshot has the map view's current size and content, in RGB_565, which has no alpha
      // channel.
      Bitmap image = Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.RGB_565);
      mapView.draw(new Canvas(image));
      //do save operation
      String filename = String.valueOf(System.currentTimeMillis());
      
      // The current time in milliseconds serves as the image title.
      ContentValues values = new ContentValues();
      values.put(MediaStore.Images.Media.TITLE, filename);
      values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
      values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
      
      // A MediaStore entry gives the image a content Uri that the sending app can read through
      // EXTRA_STREAM.
      Uri uri = getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      // Without a stored image no mail is sent.
      if (uri == null)
       return;
      // A failed open or write returns early, so no mail is offered without the image data.
      try
      {
       OutputStream outStream = getApplicationContext().getContentResolver().openOutputStream(uri);
       // PNG is lossless, so the quality value 90 has no effect. A failed write makes compress
       // return false rather than throw.
       if (!image.compress(Bitmap.CompressFormat.PNG, 90, outStream))
       {
        outStream.close();
        return;
       }
       outStream.flush();
       outStream.close();
      }
      catch (FileNotFoundException e)
      {
       e.printStackTrace();
       return;
      } 
      catch (IOException e)
      {
       e.printStackTrace();
       return;
      }
      //setup intent and send
      Intent sendIntent = new Intent(Intent.ACTION_SEND);
      sendIntent.setType("image/png");
      sendIntent.putExtra(Intent.EXTRA_EMAIL, "");
      // The subject is the product version string followed directly by the caller's subject, with
      // nothing between them.
      sendIntent.putExtra(Intent.EXTRA_SUBJECT, AppConfig.getInstance().getMixProductVersion() + subject);
      sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
      sendIntent.putExtra(Intent.EXTRA_TEXT, message);
      // A chooser lets the user pick the sending app.
      startActivity(Intent.createChooser(sendIntent, "Email:"));
      FlurryWrapper.logEvent("Send Email");
    }

    /**
     * Set map to show my location
     */
    private void showMyLocation()
    {
      // Vehicle modes recentre and rezoom on the vehicles; the trip and single-position modes
      // redraw from cache; start and end location modes do nothing.
      switch(mapOverlayType)
      {
          case DisplayItems.SHOW_ALL_VEHICLES:
              showFaveVehicles(true, true, true);
              break;
              
          case DisplayItems.SHOW_VEHICLE:
              showVehicle(true, true, true);
              break;
             
          case DisplayItems.SHOW_SINGLE_POSITION: 
          case DisplayItems.SHOW_TRIP:
              
              displayInfoOnMap(true);
              break;
              
          default:
              break;
      }
    }
    
    /**
     * Closes the given dialog
     */
    public void closeDialog(Dialog dialog) 
    {
      // hide only hides the dialog; it is not dismissed.
      dialog.hide();
    }
    
    /**
     * Submit a map type action
     */
    public void submitAction(int submissionType)
    {
        // Only satellite and street change the map; any other value is ignored.
        switch(submissionType)
        {
            case MapTypeDialog.Type.MAP_TYPE_SATELLITE:
                Toast.makeText(this, getString(R.string.MapType) + ": " + getString(R.string.Satellite), Toast.LENGTH_SHORT).show();
                mapView.setSatellite(true);
                break;
            case MapTypeDialog.Type.MAP_TYPE_STREET:
                Toast.makeText(this, getString(R.string.MapType) + ": " + getString(R.string.Street), Toast.LENGTH_SHORT).show();
                mapView.setSatellite(false);
                break;
            default:
                break;
        }
    }
    
    /**
     * Respond when user presses the description balloon for a position.
     */
    public void positionPressed(final Position pos, final Boolean isStartOfMovement) 
    {
        if(pos != null)
        {
            String startEndLocationText;
            // The flag is the one given to the marker: showPosition passes null for a single
            // position and true or false for a start or end, and showRoute passes true and false
            // for the route's ends.
            if(isStartOfMovement == null)
            {
                startEndLocationText = Strings.POS_DETAILS;
            }
            else if (isStartOfMovement)
            {
                startEndLocationText = Strings.START_LOCATION;
            }
            else
            {
                startEndLocationText = Strings.END_LOCATION;
            }
            String locationText;
            final Geolocation location = pos.getGeolocation();
            if (location != null)
            {
                locationText = location.toString();
            }
            else
            {
                locationText = Strings.LOCATION_UNKNOWN;
            }
            //bring up popup window
            final AlertDialog detailDialog = new AlertDialog.Builder(this).create();
            detailDialog.setIcon(android.R.drawable.ic_menu_info_details);
            detailDialog.setTitle(locationText);
            String posDescriptionText = pos.getFullDescription();
            final String popupMessage = startEndLocationText + "\n\n" + posDescriptionText;
            detailDialog.setMessage(popupMessage);
            // Copied into a final local so the email listener can read it.
            final String s = locationText;
            detailDialog.setButton(Strings.EMAIL, new DialogInterface.OnClickListener() 
            {
                public void onClick(DialogInterface dialog, int which) 
                {
                    // Email uses the location text as subject and the whole popup text as body.
                    emailMapImage(s, popupMessage);
                }
            });
            // The close button has no action of its own; pressing any AlertDialog button dismisses
            // it.
            detailDialog.setButton2(Strings.CLOSE, new DialogInterface.OnClickListener() 
            {
                 public void onClick(DialogInterface dialog, int which) 
                 {
                 }
            });
            detailDialog.show();
        }
    }
    
    /**
     * Respond when user presses the description balloon for a vehicle.
     */
    public void vehicleItemPressed(final VehicleStatus vehicleStatus) 
    {
        if(vehicleStatus != null)
        {
            // Titled with the vehicle description; the body is location text plus position
            // details, or a fixed unknown-position string when the vehicle has no position.
            final AlertDialog detailDialog = new AlertDialog.Builder(this).create();
            detailDialog.setTitle(vehicleStatus.getDescription());
            detailDialog.setIcon(android.R.drawable.ic_menu_info_details);
            
            final String popupMessage;
            Position pos = vehicleStatus.getPosition();
            if (pos != null)
            {
                Geolocation location = pos.getGeolocation();
                String locationText;
                if (location != null)
                {
                    locationText = location.toString();
                }
                else
                {
                    locationText = Strings.LOCATION_UNKNOWN;
                }
                String posDescriptionText = pos.getFullDescription();
                popupMessage = locationText + "\n\n" + posDescriptionText;
            }
            else
            {
                popupMessage = Strings.POS_DETAILS_UNKNOWN;
            }
            detailDialog.setMessage(popupMessage);
            
            detailDialog.setButton(Strings.EMAIL, new DialogInterface.OnClickListener() 
            {
                public void onClick(DialogInterface dialog, int which) 
                {
                    // The vehicle description serves as the mail subject.
                    emailMapImage(vehicleStatus.getDescription(), popupMessage);
                }
            });
            detailDialog.setButton2(Strings.CLOSE, new DialogInterface.OnClickListener() 
            {
                 public void onClick(DialogInterface dialog, int which) 
                 {
                 }
            });
            detailDialog.show();
        }
    }
    
    public void myLocationPressed() 
    {
    }
    
    public void dataManagerError(int id, String errorMessage)
    {
        // Only the vehicle list and movement track events stop the loading indicator; the error
        // message itself is not shown.
        if (EventId.LIST_UPDATE_ALL_VEHICLES == id ||
            EventId.MOVEMENT_TRACK == id)
        {
            //if the mapview was refreshing wait until done then clear the loading
            runOnUiThread(new Runnable()
            {
                // Posted to the UI thread because the title bar view may only be changed there.
                public void run() 
                { 
                    isBusy = false; 
                    titleBar.stopLoading();
                }
            });
        }
    }

    public void dataManagerResultsAvailable(int id, DataHandler dataHandler)
    {
        // In the two vehicle modes both the vehicle list and the asset detail updates redraw the
        // markers; other events in those modes are ignored.
        if (((DisplayItems.SHOW_ALL_VEHICLES == mapOverlayType) || (DisplayItems.SHOW_VEHICLE == mapOverlayType)) 
            && EventId.LIST_UPDATE_ALL_VEHICLES == id)
        {
            runOnUiThread(new MappedPointsRefreshRunnable());
        }
        else if (((DisplayItems.SHOW_ALL_VEHICLES == mapOverlayType) || (DisplayItems.SHOW_VEHICLE == mapOverlayType)) 
                &&  EventId.ASSET_DETAILS_UPDATED == id)
        {
            //map overlay refresh runnable checks which overlay is active, if single asset
            //it will update map overlay with latest single asset details position
            runOnUiThread(new MappedPointsRefreshRunnable());
        }
        else if (DisplayItems.SHOW_TRIP == mapOverlayType &&
                EventId.MOVEMENT_TRACK == id)
        {
            // For a MOVEMENT_TRACK event the handler is cast to WsTripGPSTrail to read the trail's
            // asset and trip ids.
            final WsTripGPSTrail wsGetTripGpsTrail = (WsTripGPSTrail)dataHandler;
            final String tripAssetId = wsGetTripGpsTrail.getAssetId();
            final String tripId = wsGetTripGpsTrail.getTripId();
            // Trails for another asset or movement are ignored.
            if ((assetId.equals(tripAssetId)) && (movementId.equals(tripId)))
            {
                // The movement is read again from the store rather than from the handler.
                VehicleMovement movement = dataStore.getMovementById(assetId, movementId);
                final PositionList positions = movement.getMovementTrackPositions();
                List<Subtrip> subtrips = movement.getSubtrips();
                Subtrip subtrip = null;
                if (subtrips != null)
                {
                    try
                    {
	                    // Same 1-based subtrip rule as in displayInfoOnMap.
	                    int intId = Integer.valueOf(subtripId);
	                    subtrip = subtrips.get(intId - 1);
                    }
	                catch(NumberFormatException e)
	                {
	                	//ignore unparseable subtrip id
	                }
                }
                // Copied to a final local for the UI-thread runnable.
                final Subtrip finalSubtrip = subtrip;
                runOnUiThread(new Runnable()
                {
                    public void run() 
                    {
                        if (positions != null)
                        {
                            // showRoute reuses the listed route overlay, so each trail replaces
                            // the markers and line in place.
                            showRoute(positions, finalSubtrip, false);
                        }
                        isBusy = false;
                        titleBar.stopLoading();
                    }
                });  
            }
        }
    }
    
    /**
     * Required by MapActivity; this screen answers false.
     */
    protected boolean isRouteDisplayed()
    {
        return false;
    }
    /**
     * @see android.app.Activity#onResume()
     */
    protected void onResume()
    {
        // Registration lasts until onPause, so the auto refresh and the three data events reach
        // the activity only while it is resumed.
        super.onResume();
        //register us
        dataStore.registerAutoRefreshObserver(this);
        dataStore.registerObserver(this, EventId.LIST_UPDATE_ALL_VEHICLES);
        dataStore.registerObserver(this, EventId.ASSET_DETAILS_UPDATED);
        dataStore.registerObserver(this, EventId.MOVEMENT_TRACK);
    }
    
    /**
     * @see android.app.Activity#onPause()
     */
    protected void onPause()
    {
        // Each registration made in onResume is removed here, before super.onPause.
        dataStore.removeAutoRefreshObserver(this);
        dataStore.removeObserver(this, EventId.LIST_UPDATE_ALL_VEHICLES);
        dataStore.removeObserver(this, EventId.ASSET_DETAILS_UPDATED);
        dataStore.removeObserver(this, EventId.MOVEMENT_TRACK);
        super.onPause();
    }
    
    public void doRefresh() 
    {
        // Only the two vehicle modes request data; other modes do nothing.
        switch(mapOverlayType)
        {
        case DisplayItems.SHOW_ALL_VEHICLES:
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    Toast.makeText(MapViewActivity.this, getString(R.string.Refreshing), Toast.LENGTH_SHORT).show();
                }
            });
            // Example: favourite vehicles with api ids 12 and 34 build "12,34,", and trimming the
            // last comma sends "12,34".
            List<AssetStatus> favesList = dataStore.getFavouriteList();
            StringBuilder vehicleIds = new StringBuilder();
            if (favesList != null)
            {
                for (AssetStatus asset : favesList)
                {
                    String apiId = AssetStatus.getApiId(asset.getId());
                    // Assets with a blank api id, or not of vehicle type, are left out.
                    if (StringUtils.isNonBlankString(apiId))
                    {
                      final int assetType = asset.getType();
                      //only vehicles
                      if (assetType == AssetStatus.AssetType.VEHICLE)
                      {
                        vehicleIds.append(apiId).append(",");
                      }
                    }
                }
            }
            int vehicleIdStringLen = vehicleIds.length();
            // With no qualifying vehicles nothing is fetched, though the refreshing toast has
            // already been posted.
            if (vehicleIdStringLen > 0)
            {
                  //delete last ","
                vehicleIds.deleteCharAt(vehicleIdStringLen - 1);
                
                dataStore.fetchFavourites(vehicleIds.toString(), null);   
            }
            break;  
            
        case DisplayItems.SHOW_VEHICLE:
            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    Toast.makeText(MapViewActivity.this, getString(R.string.Refreshing), Toast.LENGTH_SHORT).show();
                }
            });
          // Only this one vehicle is fetched, by its asset id.
          dataStore.fetchVehicleDetails(assetId);
          break;
          
        default:
            break;
        }
        
    }
    
    /**
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        // The analytics session opened here is ended in onStop, pairing the two calls.
        FlurryWrapper.onStartSession(this);        
    }

    /**
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        FlurryWrapper.onEndSession(this);
    }
    /**
     * Sets the title text which depends on the type of map and data required
     * @param mapOverlayType the type of map
     */
    private void setTitleTextForMapType(int mapOverlayType)
    {
        // This local shadows the titleText field, which is left unchanged.
        String titleText = null;
        switch(mapOverlayType)
        {
            case DisplayItems.SHOW_ALL_VEHICLES:
                //show nothing
                titleText = "";
                break;
                
            case DisplayItems.SHOW_VEHICLE:
                VehicleStatus vehicle = dataStore.getVehicleById(assetId);
                if(vehicle != null)
                {
                    titleText = vehicle.getName();
                }
                break;
                
            // Trips and start locations are both titled by the location of the first cached track
            // position.
            case DisplayItems.SHOW_TRIP:
            case DisplayItems.SHOW_START_LOCATION:
                VehicleMovement movement = dataStore.getMovementById(assetId, movementId);
                if(movement != null)
                {
                    PositionList positions = movement.getMovementTrackPositions();
                    if ((positions != null) && (positions.size() > 0))
                    {
                        Position startPos = positions.get(0);
                        titleText = GeolocationUtils.getGeolocationTextForPosition(startPos);
                    }
                }
                break;
                
            case DisplayItems.SHOW_END_LOCATION:
                
                // End locations are titled by the location of the last cached track position.
                VehicleMovement lastMovement = dataStore.getMovementById(assetId, movementId);
                if(lastMovement != null)
                {
                    PositionList positions = lastMovement.getMovementTrackPositions();
                    if ((positions != null) && (positions.size() > 0))
                    {
                        Position endPos = positions.get(positions.size() - 1);
                        titleText = GeolocationUtils.getGeolocationTextForPosition(endPos);
                    }
                }
                break;
            
            case DisplayItems.SHOW_SINGLE_POSITION:
                
                Position position = dataStore.getPositionById(assetId, movementId, positionId);
                if(position != null)
                {
                    titleText = GeolocationUtils.getGeolocationTextForPosition(position);
                }
                break;
                
            default:
                break;
        }
        // A missing vehicle, movement or position gives an empty title rather than null.
        final String s;
        if(titleText != null)
        {
            s = titleText;
        }
        else
        {
            s = "";
        }
        // runOnUiThread runs the title change at once when called on the UI thread, as from
        // onCreate.
        runOnUiThread(new Runnable()
        {
            public void run() 
            { 
                titleBar.setTitle(s);
            }
        });
    }
}
