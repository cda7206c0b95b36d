package com.brileza.mix.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.cyletix.common.StringUtils;
import com.cyletix.data.DataHandler;
import com.cyletix.lib.flurry.wrapper.FlurryWrapper;
import com.brileza.mix.R;
import com.google.android.gms.maps.MapFragment;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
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
import com.garnolia.lib.mix.ui.mapoverlays.CurrentLocationItemizedOverlay;
import com.garnolia.lib.mix.ui.mapoverlays.RouteItemizedOverlay;
import com.garnolia.lib.mix.ui.mapoverlays.VehicleItemizedOverlay;
import com.garnolia.lib.ui.dialogs.MapTypeDialog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

/**
 * Shows vehicles, trips and positions on a map.
 */
public class MapViewFragment extends ABaseFragment
	implements View.OnClickListener, DialogListener,
	MixItemizedOverlayListener, DataManagerObserver, AutoRefreshObserver
{
	Bundle argumentsBundle;

	FrameLayout mapFrame;
	MapView mapView;
	View mapTypeButton;
	View myLocationButton;
	View followButton;
	View refreshButton;
	ImageView followButtonImage;
	boolean isBusy = false;
	MapController mapController;
	List<Overlay> mapOverlays;
	Location myLocation;
	LocationManager locationManager;
	LocationListener networkLocationListener;
	LocationListener gpsLocationListener;
	VehicleItemizedOverlay itemizedOverlay;
	CurrentLocationItemizedOverlay currentLocationItemizedOverlay;
	RouteItemizedOverlay routeItemizedOverlay;
	boolean follow_on = false;
	private MyLocationOverlay myLocationOverlay;
	MapFragment mapFragment;

	/**
	 * Values stored under MAP_OVERLAY_TYPE, selecting what the map displays and which toolbar
	 * buttons apply.
	 */
	public static class DisplayItems {
		public static final int NOT_SPECIFIED = -1; // Show nothing

		public static final int SHOW_ALL_VEHICLES = 0; // Show all
														// vehicles
		public static final int SHOW_VEHICLE = 1; // Show a vehicle
		public static final int SHOW_TRIP = 2; // Show a trip
		public static final int SHOW_START_LOCATION = 3; // Show
															// start
															// location
		public static final int SHOW_END_LOCATION = 4; // Show end location
		public static final int SHOW_SINGLE_POSITION = 5; // Show
															// single position
		public static final int SHOW_EVENT = 6; // Show event location
	}

	/**
	 * 
	 * @param mapOverlayType
	 * @param title
	 * @param assetId
	 * @param movementId
	 * @param subtripId
	 * @param positionId
	 */
	public static MapViewFragment newInstance(int mapOverlayType,
		String title, String assetId, String movementId, int subtripId,
		String positionId)
	{
		MapViewFragment newFragment = new MapViewFragment();

		// The data to display is passed across inside a bundle
		Bundle args = new Bundle();
		// These keys must match the ones read by the getters below. A missing overlay type reads
		// back as NOT_SPECIFIED, and a missing subtrip id reads back as -1.
		args.putInt("MAP_OVERLAY_TYPE", mapOverlayType);
		args.putString("TITLE_TEXT", title);
		args.putString("ASSET_ID", assetId);
		args.putString("MOVEMENT_ID", movementId);
		args.putInt("SUBTRIP_ID", subtripId);
		args.putString("POSITION_ID", positionId);
		newFragment.setBundleArguments(args);

		return newFragment;
	}

	/**
	 * 
	 * @param extras
	 */
	public static MapViewFragment newInstance(Bundle extras)
	{
		MapViewFragment newFragment = new MapViewFragment();

		// The data to display is passed across inside a bundle
		if (extras != null)
		{
			// Null extras leave the arguments null, so every getter returns its default and
			// nothing is displayed.
			newFragment.setBundleArguments(extras);
		}

		return newFragment;
	}

	public void loadBundleExtras(Bundle extras)
	{
		if (extras != null)
		{
			setBundleArguments(extras);
		}

		// The refresh is posted to the UI thread, because it touches views and overlays. Null
		// extras keep the current arguments and still trigger a refresh.
		getSherlockActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				doRefresh();
			}
		});

	}

	public int getMapOverlayType()
	{
		if (getBundleArguments() != null)
		{
			return getBundleArguments().getInt("MAP_OVERLAY_TYPE",
				DisplayItems.NOT_SPECIFIED);
		}
		else
		{
			return DisplayItems.NOT_SPECIFIED;
		}
	}

	public String getTitle()
	{
		return getBundleArguments() != null ? getBundleArguments()
			.getString("TITLE_TEXT") : null;
	}

	public String getAssetId()
	{
		return getBundleArguments() != null ? getBundleArguments()
			.getString("ASSET_ID") : null;
	}

	public String getMovementId()
	{
		return getBundleArguments() != null ? getBundleArguments()
			.getString("MOVEMENT_ID") : null;
	}

	public int getSubtripId()
	{
		if (getBundleArguments() != null)
		{
			return getBundleArguments().getInt("SUBTRIP_ID", Subtrip.NO_SUBTRIP);
		}
		else
		{
			return Subtrip.NO_SUBTRIP;
		}
	}

	public String getPositionId()
	{
		return getBundleArguments() != null ? getBundleArguments()
			.getString("POSITION_ID") : null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Retaining is only requested on the first creation. A recreated instance keeps the
		// setting it was given then.
		if (savedInstanceState == null)
		{

			// This is the initial instantiation of this fragment so
			// specify that this is a retained fragment, so that the
			// data being populated within it gets retained in the case
			// of the fragment getting detached / re-attached etc.
			setRetainInstance(true);
		}

		networkLocationListener = new NetworkLocationListener();
		gpsLocationListener = new GpsLocationListener();
		locationManager = (LocationManager) getSherlockActivity()
			.getSystemService(Context.LOCATION_SERVICE);

		// A minimum time and distance of 0 asks for every update from both providers. The
		// listeners stay registered for as long as this fragment is alive, not just while it is
		// resumed.
		locationManager.requestLocationUpdates(
			LocationManager.NETWORK_PROVIDER, 0, 0,
			networkLocationListener);
		locationManager.requestLocationUpdates(
			LocationManager.GPS_PROVIDER, 0, 0, gpsLocationListener);

	}

	@Override
	public View onCreateView(LayoutInflater inflater,
		ViewGroup container, Bundle savedInstanceState)
	{
		// With no container, no view is inflated and the button fields stay null.
		View baseView = null;

		if (container != null)
		{
			// Inflate with the container as parent, without attaching
			baseView = inflater.inflate(R.layout.map, container,
				false);
			mapFrame = (FrameLayout) baseView
				.findViewById(R.id.MapFrameView);
			mapTypeButton = baseView
				.findViewById(R.id.TabBarBtnMapType);
			mapTypeButton.setOnClickListener(this);
			myLocationButton = baseView
				.findViewById(R.id.TabBarBtnMyLocation);
			myLocationButton.setOnClickListener(this);

			// we do not want to hide the my loc option
			myLocationButton.setVisibility(View.VISIBLE);

			followButton = baseView.findViewById(R.id.TabBarBtnFollow);
			followButton.setOnClickListener(this);
			followButtonImage = (ImageView) baseView
				.findViewById(R.id.FollowBtnImageView);
			refreshButton = baseView
				.findViewById(R.id.TabBarBtnRefresh);
			refreshButton.setOnClickListener(this);
		}

		return baseView;
	}

	private void updateMyLocation()
	{
		if (myLocation != null)
		{
			// Converts degrees to integer microdegrees for GeoPoint, truncating, e.g. 51.5074
			// becomes 51507400.
			GeoPoint point = new GeoPoint(
				(int) (myLocation.getLatitude() * 1E6),
				(int) (myLocation.getLongitude() * 1E6));
			try
			{
				currentLocationItemizedOverlay.setPosition(point);
			}
			catch (ParseException e)
			{
			}
			mapView.invalidate();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// The MapView needs a Google Maps API key
		mapView = new MapView(getSherlockActivity(),
			"YOUR_MAPS_API_KEY");
		mapView.setClickable(true);
		mapView.setBuiltInZoomControls(true);
		myLocationOverlay = new MyLocationOverlay(getSherlockActivity(), mapView);

		mapView.getOverlays().add(myLocationOverlay);

		mapFrame.addView(mapView);

		mapController = mapView.getController();

		mapOverlays = mapView.getOverlays();

		Drawable drawable = getResources().getDrawable(
			R.drawable.car_stop);
		Context ctx = getSherlockActivity().getApplicationContext();

		itemizedOverlay = new VehicleItemizedOverlay(drawable, this);
		routeItemizedOverlay = new RouteItemizedOverlay(drawable,
			this);
		currentLocationItemizedOverlay = new CurrentLocationItemizedOverlay(
			ctx, drawable, this);

		// mapOverlays is the MapView's live overlay list, so clearing it also removes the
		// MyLocationOverlay added above. After this, myLocationOverlay is only used for the compass
		// in onResume and onPause.
		mapOverlays.clear();
		mapOverlays.add(currentLocationItemizedOverlay);

		switch (getMapOverlayType())
		{
		case DisplayItems.SHOW_ALL_VEHICLES:
			// Follow and refresh only appear for the vehicle modes, since only those have live
			// positions to track.
			followButton.setVisibility(View.VISIBLE);
			refreshButton.setVisibility(View.VISIBLE);
			showFaveVehicles(true, true, true); // Default
			break;

		case DisplayItems.SHOW_VEHICLE:
			followButton.setVisibility(View.VISIBLE);
			refreshButton.setVisibility(View.VISIBLE);
			showVehicle(true, true, false); // Default
			break;

		case DisplayItems.SHOW_TRIP:
			displayInfoOnMap(false);
			refreshRoute();
			break;

		case DisplayItems.SHOW_START_LOCATION:
		case DisplayItems.SHOW_END_LOCATION:
		case DisplayItems.SHOW_SINGLE_POSITION:
			displayInfoOnMap(false);
			break;

		default: // Unknown
			break;
		}

		updateFollowButtonImage(follow_on);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		FleetDataStore dataStore = FleetUI.getInstance()
			.getDataStore();
		dataStore.registerAutoRefreshObserver(this);
		dataStore.registerObserver(this,
			EventId.LIST_UPDATE_ALL_VEHICLES);
		dataStore
			.registerObserver(this, EventId.ASSET_DETAILS_UPDATED);
		dataStore.registerObserver(this, EventId.MOVEMENT_TRACK);

		myLocationOverlay.enableCompass();
	}

	@Override
	public void onPause()
	{
		myLocationOverlay.disableCompass();

		FleetDataStore dataStore = FleetUI.getInstance()
			.getDataStore();
		// Mirrors the registrations in onResume, so no data callbacks reach this fragment while it
		// is paused.
		dataStore.removeAutoRefreshObserver(this);
		dataStore.removeObserver(this,
			EventId.LIST_UPDATE_ALL_VEHICLES);
		dataStore.removeObserver(this, EventId.ASSET_DETAILS_UPDATED);
		dataStore.removeObserver(this, EventId.MOVEMENT_TRACK);

		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		locationManager.removeUpdates(networkLocationListener);
		locationManager.removeUpdates(gpsLocationListener);
		super.onDestroy();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		FlurryWrapper.onStartSession(getSherlockActivity());
	}

	@Override
	public void onStop()
	{
		super.onStop();
		FlurryWrapper.onEndSession(getSherlockActivity());
	}

	/**
	 * onClick<br/>
	 * -------------<br/>
	 * Determines action to be taken on each click of the toolbar buttons
	 * 
	 * @param v
	 *        View reference to the tool bar button clicked
	 */
	@Override
	public void onClick(View v)
	{

		if (v == mapTypeButton)
		{
			// Display the map type options popup dialog
			showMapTypeDialog();
		}
		else if (v == followButton)
		{
			// Toggle the followButton
			toggleFollow();
		}
		else if (v == myLocationButton)
		{
			// Show (and centre map on) my location
			showMyLocation();
		}
		else if (v == refreshButton)
		{
			// Refresh the asset details
			doRefresh();
		}

	}

	private void setTitleTextForMapType(int mapOverlayType)
	{
		String titleText = null;
		switch (mapOverlayType)
		{
		case DisplayItems.SHOW_ALL_VEHICLES:
			titleText = getTitle();
			break;

		case DisplayItems.SHOW_VEHICLE:
		{
			VehicleStatus vehicle = FleetUI.getInstance()
				.getDataStore().getVehicleById(getAssetId());
			if (vehicle != null)
			{
				titleText = vehicle.getName();
			}
		}
			break;

		case DisplayItems.SHOW_TRIP:
		case DisplayItems.SHOW_START_LOCATION:
		{
			VehicleMovement movement = FleetUI.getInstance()
				.getDataStore()
				.getMovementById(getAssetId(), getMovementId());
			if (movement != null)
			{
				PositionList trackPoints = movement
					.getMovementTrackPositions();

				if (trackPoints != null
					&& trackPoints.size() > 0)
				{
					Position startPos = trackPoints.get(0);
					titleText = GeolocationUtils
						.getGeolocationTextForPosition(startPos);
				}
			}
		}
			break;

		case DisplayItems.SHOW_END_LOCATION:
		{
			VehicleMovement movement = FleetUI.getInstance()
				.getDataStore()
				.getMovementById(getAssetId(), getMovementId());
			if (movement != null)
			{
				PositionList trackPoints = movement
					.getMovementTrackPositions();

				if (trackPoints != null
					&& trackPoints.size() > 0)
				{
					// End location uses the last track point, while start location and trip use
					// the first.
					Position endPos = trackPoints
						.get(trackPoints.size() - 1);
					titleText = GeolocationUtils
						.getGeolocationTextForPosition(endPos);
				}
			}
		}
			break;

		case DisplayItems.SHOW_SINGLE_POSITION:
		{
			Position position = FleetUI.getInstance()
				.getDataStore()
				.getPositionById(getAssetId(), getMovementId(),
					getPositionId());
			if (position != null)
			{
				titleText = GeolocationUtils
					.getGeolocationTextForPosition(position);
			}
		}
			break;

		default: // Unknown
			break;
		}

		// A null title becomes an empty string, so the previous title is always replaced.
		final String title = (titleText != null) ? titleText : "";
		mapView.post(new Runnable()
		{
			@Override
			public void run()
			{
				setTitleText(title);
			}
		});
	}

	private void refreshRoute()
	{

		FleetDataStore dataStore = FleetUI.getInstance()
			.getDataStore();
		VehicleMovement movement = dataStore.getMovementById(
			getAssetId(), getMovementId());
		if (movement != null)
		{
			PositionList trackPoints = movement
				.getMovementTrackPositions();

			if (trackPoints != null && trackPoints.size() != 0)
			{
				int numPositions = trackPoints.size();
				Position startPos = trackPoints.get(0);
				Position endPos = trackPoints.get(numPositions - 1);

				// If the date time has not yet been set then don't
				// request the GPS trail
				if (startPos.getDateTime() != null
					&& endPos.getDateTime() != null)
				{
					String tripStartTime = startPos
						.getDateTimeAsTimestamp();
					String tripEndTime = endPos
						.getDateTimeAsTimestamp();

					// The trail is requested for the time window from the first to the last track
					// point. It arrives later in dataManagerResultsAvailable as MOVEMENT_TRACK,
					// which stops the loading indicator this starts.
					dataStore.fetchTripGpsTrail(
						movement.getMovementId(),
						movement.getAssetId(), tripStartTime,
						tripEndTime);
					mapView.post(new Runnable()
					{
						@Override
						public void run()
						{
							showLoading(getString(R.string.Refreshing));
						}
					});
				}
			}
		}
	}

	private void displayInfoOnMap(boolean showMyLocation)
	{

		mapView.post(new Runnable()
		{
			@Override
			public void run()
			{
				hideLoading();
			}
		});
		// The overlay list is reset to just the current location marker. The chosen mode then
		// re-adds what it needs.
		itemizedOverlay.clear();
		mapOverlays.clear();
		mapOverlays.add(currentLocationItemizedOverlay);

		FleetDataStore dataStore = FleetUI.getInstance()
			.getDataStore();
		VehicleMovement movement = dataStore.getMovementById(
			getAssetId(), getMovementId());
		// Both lookups tolerate a null movement and return null, so missing data shows nothing
		// rather than failing.
		PositionList trackPoints = getPositions(movement);
		Subtrip subtrip = getSubtrip(movement, getSubtripId());

		switch (getMapOverlayType())
		{
		case DisplayItems.SHOW_TRIP:
			showRoute(trackPoints, subtrip, showMyLocation);
			break;

		case DisplayItems.SHOW_START_LOCATION:
			if (trackPoints != null && trackPoints.size() > 0)
			{
				showPosition(true, trackPoints.get(0),
					showMyLocation);
			}
			break;

		case DisplayItems.SHOW_END_LOCATION:
			if (trackPoints != null && trackPoints.size() > 0)
			{
				showPosition(false, trackPoints.get(trackPoints
					.size() - 1), showMyLocation);
			}
			break;

		case DisplayItems.SHOW_SINGLE_POSITION:
		{
			Position position = dataStore.getPositionById(
				getAssetId(), getMovementId(), getPositionId());
			if (position != null)
			{
				showPosition(null, position, showMyLocation);
			}
		}
			break;

		default: // Unknown
			break;
		}
	}

	/**
	 * updateVehiclesOnMap<br/>
	 * *************
	 */

	private void updateVehiclesOnMap()
	{
		// Posted to the map's thread so that overlay changes happen on the UI thread even when a
		// data callback calls this.
		mapView.post(new Runnable()
		{
			@Override
			public void run()
			{
				isBusy = false;

				mapOverlays.clear();
				mapOverlays.add(currentLocationItemizedOverlay);

				switch (getMapOverlayType())
				{
				case DisplayItems.SHOW_ALL_VEHICLES:
					showFaveVehicles(true, true, true); // Default
					break;

				case DisplayItems.SHOW_VEHICLE:
					// Unlike the toggle and the initial display, a data refresh includes my
					// location in the vehicle bounds.
					showVehicle(true, true, true); // Default
					break;

				default: // Unknown
					break;
				}

			}
		});
	}

	/**
	 * A null isStartOfMovement marks a standalone position rather than a trip start or end. Only
	 * the one point feeds the bounds.
	 */
	private void showPosition(Boolean isStartOfMovement,
		Position pos, boolean showMyLocation)
	{
		boolean centreMap = true;
		boolean zoom = true;

		if (pos != null)
		{
			// The bounds start inverted, so the first point sets all four edges.
			double eastX = -Double.MAX_VALUE; // X = Longitude
			double westX = Double.MAX_VALUE; // X = Longitude
			double northY = -Double.MAX_VALUE; // Y = Latitude
			double southY = Double.MAX_VALUE; // Y = Latitude

			// then centre on where the vehicle is
			GeoPoint point = pos.toGeoPoint();

			if (point != null)
			{
				routeItemizedOverlay.clear();
				routeItemizedOverlay.addOverlay(pos,
					isStartOfMovement);
				// Added without a contains check. This relies on displayInfoOnMap having just
				// cleared the overlay list.
				mapOverlays.add(routeItemizedOverlay);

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

			// Centre is the midpoint of the bounds in microdegrees, e.g. west 10000000 and east
			// 10400000 give 10200000. For a single point, the centre is the point itself.
			int centreX = (int) (westX + (Math.abs(eastX - westX) / 2));
			int centreY = (int) (southY + (Math.abs(northY - southY) / 2));

			if (centreMap)
			{
				mapController.animateTo(new GeoPoint(centreY, centreX));
			}

			int spanX = (int) Math.abs(eastX - westX);
			int spanY = (int) Math.abs(northY - southY);

			if (zoom == true)
			{
				// A lone point gives a span of 0. The longitude span is raised to at least 1801
				// microdegrees so zoomToSpan gets a non-zero width. zoomToSpan takes the latitude
				// span first.
				int minSpan = 1801;
				spanX = Math.max(spanX, minSpan);
				mapController.zoomToSpan(spanY, spanX);
			}

			mapView.postInvalidate();
		}

	}

	/**
	 * getPositionsForSubtrip<br />
	 * --------------------------<br />
	 * Retrieves the positions making up the supplied subtrip <br />
	 * 
	 * @param trackPoints
	 *        the positions of the whole movement
	 * @param subtrip
	 *        the subtrip to restrict the positions to
	 * @return positions
	 */

	private PositionList getPositionsForSubtrip(PositionList trackPoints,
		Subtrip subtrip)
	{
		if (subtrip == null || trackPoints == null
			|| trackPoints.size() == 0)
		{
			return trackPoints;
		}

		Position startPos = subtrip.getStartPos();
		Position endPos = subtrip.getEndPos();
		PositionList positions = new PositionList();

		// Try and find the subtrip startIndex and endIndex
		int startIndex = 0;
		int endIndex = 0;

		int indexOfLastPos = trackPoints.size() - 1;
		boolean includeSubtripStartInResult = false;
		boolean includeSubtripEndInResult = false;

		// Attempt to work out the start index...
		if (startPos != null)
		{
			Date startPosDate = startPos.getDateTime();

			if (startPosDate != null)
			{
				includeSubtripStartInResult = true;
				boolean found = false;

				// Attempt to walk the position information looking for
				// a match based on the start position date & time
				while (!found && startIndex < indexOfLastPos)
				{
					Position pos = trackPoints.get(startIndex);
					Date posDate = pos.getDateTime();
					if (posDate != null
						&& !startPosDate.after(posDate))
					{
						found = true;
					}
					else
					{
						startIndex++;
					}
				}
			}
		}

		// Attempt to work out the end index...
		if (endPos == null)
		{
			// If if we didn't find an end position in the subtrip
			// then it ends at the end of the position data
			endIndex = indexOfLastPos;
		}
		else
		{
			Date endPosDate = endPos.getDateTime();

			if (endPosDate == null)
			{
				// End date & time was invalid - Just show stuff
				// to the end
				endIndex = indexOfLastPos;
			}
			else
			{
				includeSubtripEndInResult = true;
				// The end search starts from startIndex, so endIndex is never found before the
				// chosen start.
				endIndex = startIndex; // Start at the beginning

				boolean found = false;

				while (!found && endIndex < indexOfLastPos)
				{
					Position pos = trackPoints.get(endIndex);
					Date posDate = pos.getDateTime();
					if (posDate != null
						&& !endPosDate.after(posDate))
					{
						found = true;
						// Steps back to the last point before the subtrip end. If the very first
						// point checked already matches, endIndex becomes startIndex - 1, the copy
						// loop below adds nothing, and only the subtrip's own end points remain.
						endIndex--; // Went one past
					}
					else
					{
						endIndex++;
					}
				}
			}
		}

		// Now add all the positions between the start and end index
		// in to the new position list
		positions = new PositionList();
		// The range is inclusive at both ends.
		for (int i = startIndex; i <= endIndex; i++)
		{
			positions.add(trackPoints.get(i));
		}

		// With a subtrip the start and end positions might lie outside
		// the actual GPS trail - Add these positions if they are
		// necessary
		if (includeSubtripStartInResult)
		{
			// The subtrip's own start and end are only added when their times were known, because
			// only then did a search place the window around them.
			positions.add(0, startPos);
		}
		if (includeSubtripEndInResult)
		{
			positions.add(endPos);
		}

		return positions;

	}

	private void showRoute(PositionList trackPoints, Subtrip subtrip,
		boolean showMyLocation)
	{
		trackPoints = getPositionsForSubtrip(trackPoints, subtrip);

		if (trackPoints != null)
		{

			int positionCount = trackPoints.size();
			if (positionCount > 0)
			{
				routeItemizedOverlay.clear();

				// Add the start position...
				routeItemizedOverlay.addOverlay(
					trackPoints.get(0), true);

				// Add the end position...
				routeItemizedOverlay.addOverlay(trackPoints
					.get(positionCount - 1), false);

				// Add the route...
				routeItemizedOverlay.addRoute(trackPoints);

				// showRoute is also called from the trail result callback without a prior clear,
				// so the route overlay is only added if it is missing.
				if (mapOverlays.contains(routeItemizedOverlay) == false)
				{
					mapOverlays.add(routeItemizedOverlay);
				}
				mapView.postInvalidate();
			}

			double eastX = -Double.MAX_VALUE; // X = Longitude
			double westX = Double.MAX_VALUE; // X = Longitude
			double northY = -Double.MAX_VALUE; // Y = Latitude
			double southY = Double.MAX_VALUE; // Y = Latitude

			// Every point of the trail, not just the start and end markers, goes into the bounds,
			// so the whole route fits the view.
			for (int i = 0; i < trackPoints.size(); i++)
			{

				// then centre on where the vehicle is
				GeoPoint point = trackPoints.get(i).toGeoPoint();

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

			int centreX = (int) (westX + (Math.abs(eastX - westX) / 2));
			int centreY = (int) (southY + (Math.abs(northY - southY) / 2));

			mapController.animateTo(new GeoPoint(centreY, centreX));

			int spanX = (int) Math.abs(eastX - westX);
			int spanY = (int) Math.abs(northY - southY);

			int minSpan = 1801;
			spanX = Math.max(spanX, minSpan);
			mapController.zoomToSpan(spanY, spanX);
		}

	}

	private void showVehicle(boolean centreMap, boolean zoom,
		boolean showMyLocation)
	{
		// Get the vehicle status
		VehicleStatus vehicle = FleetUI.getInstance().getDataStore()
			.getVehicleById(getAssetId());

		// Set up the overlays for the data map (order is important)
		itemizedOverlay.clear();

		Position pos;
		double eastX = -Double.MAX_VALUE; // X = Longitude
		double westX = Double.MAX_VALUE; // X = Longitude
		double northY = -Double.MAX_VALUE; // Y = Latitude
		double southY = Double.MAX_VALUE; // Y = Latitude

		if (vehicle != null)
		{
			pos = vehicle.getPosition();
			if (pos != null)
			{
				// then centre on where the vehicle is
				GeoPoint point = pos.toGeoPoint();

				if (point != null)
				{
					itemizedOverlay.addOverlay(vehicle, point,
						pos.getHeadingNum(), follow_on);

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

		int centreX = (int) (westX + (Math.abs(eastX - westX) / 2));
		int centreY = (int) (southY + (Math.abs(northY - southY) / 2));

		if (centreMap)
		{
			mapController.animateTo(new GeoPoint(centreY, centreX));
		}

		int spanX = (int) Math.abs(eastX - westX);
		int spanY = (int) Math.abs(northY - southY);

		if (zoom == true)
		{
			int minSpan = 1801;
			spanX = Math.max(spanX, minSpan);
			mapController.zoomToSpan(spanY, spanX);
		}

		// The vehicle overlay is added once. Its items were cleared and refilled above, so the
		// redraw picks up the new markers.
		if (mapOverlays.contains(itemizedOverlay) == false)
		{
			mapOverlays.add(itemizedOverlay);
		}
		mapView.postInvalidate();
	}

	/**
	 * showFaveVehicles<br/>
	 * *************
	 */
	private void showFaveVehicles(boolean centreMap, boolean zoom,
		boolean showMyLocation)
	{
		// Set up the overlays for the data map (order is important)
		itemizedOverlay.clear();
		List<AssetStatus> favesList = FleetUI.getInstance()
			.getDataStore().getFavouriteList();

		Position pos;
		double eastX = -Double.MAX_VALUE; // X = Longitude
		double westX = Double.MAX_VALUE; // X = Longitude
		double northY = -Double.MAX_VALUE; // Y = Latitude
		double southY = Double.MAX_VALUE; // Y = Latitude

		if (favesList != null)
		{
			for (int i = 0; i < favesList.size(); i++)
			{
				AssetStatus asset = favesList.get(i);
				if (asset instanceof VehicleStatus)
				{
					VehicleStatus vehicle = (VehicleStatus) asset;
					pos = vehicle.getPosition();
					if (pos != null)
					{
						// then centre on where the vehicle is
						GeoPoint point = pos.toGeoPoint();

						// A position with no GeoPoint is drawn at (0, 0), and that point still
						// counts toward the bounds.
						if (point == null)
						{
							point = new GeoPoint(0, 0);
						}
						itemizedOverlay.addOverlay(vehicle, point,
							pos.getHeadingNum(), follow_on);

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

		// My location is scaled by 1E6 so it is in the same microdegree units as the vehicle
		// points before it widens the bounds.
		if (showMyLocation == true && myLocation != null)
		{
			double myLat = myLocation.getLatitude() * 1E6;
			double myLng = myLocation.getLongitude() * 1E6;

			if (myLat < southY)
			{
				southY = myLat;
			}
			if (myLat > northY)
			{
				northY = myLat;
			}
			if (myLng > eastX)
			{
				eastX = myLng;
			}
			if (myLng < westX)
			{
				westX = myLng;
			}
		}

		int centreX = (int) (westX + (Math.abs(eastX - westX) / 2));
		int centreY = (int) (southY + (Math.abs(northY - southY) / 2));

		if (centreMap == true)
		{
			Dbug.log("centreY = " + centreY);
			Dbug.log("centreX = " + centreX);
			mapController.animateTo(new GeoPoint(centreY, centreX));
		}

		int spanX = (int) Math.abs(eastX - westX);
		int spanY = (int) Math.abs(northY - southY);

		if (zoom == true)
		{
			int minSpan = 1801;
			spanX = Math.max(spanX, minSpan);
			mapController.zoomToSpan(spanY, spanX);
		}

		if (mapOverlays.contains(itemizedOverlay) == false)
		{
			mapOverlays.add(itemizedOverlay);
		}
		mapView.postInvalidate();
	}

	/**
	 * updateFollowButtonImage<br/>
	 * ************************
	 */

	private void updateFollowButtonImage(boolean followOn)
	{
		if (followButtonImage != null)
		{
			final int followIcon = followOn ? R.drawable.icon_follow_blue
				: R.drawable.icon_follow;
			followButtonImage.post(new Runnable()
			{
				@Override
				public void run()
				{
					followButtonImage.setImageResource(followIcon);

				}
			});
		}
	}

	/**
	 * toggleFollow<br/>
	 * -------------<br/>
	 * Method that toggles the follow button flag
	 */
	public void toggleFollow()
	{
		follow_on = !follow_on;
		switch (getMapOverlayType())
		{
		case DisplayItems.SHOW_ALL_VEHICLES:
			// Turning follow off passes false for both centre and zoom, so the map stays where it
			// is and only the markers are redrawn with the new follow flag.
			showFaveVehicles(follow_on, follow_on, false); // Default
			break;

		case DisplayItems.SHOW_VEHICLE:
			showVehicle(follow_on, follow_on, false); // Default
			break;

		default:
			break;
		}
		updateFollowButtonImage(follow_on);

		if (follow_on)
		{
			Toast.makeText(getSherlockActivity(),
				getString(R.string.FollowOn), Toast.LENGTH_SHORT)
				.show();
			FlurryWrapper.logEvent("Follow on");
		}
		else
		{
			Toast.makeText(getSherlockActivity(),
				getString(R.string.FollowOff), Toast.LENGTH_SHORT)
				.show();
		}
	}

	/**
	 * showMapTypeDialog<br/>
	 * -----------------<br/>
	 * Method responsible for handling the creation of the MapTypeDialog
	 */
	private void showMapTypeDialog()
	{
		// Set up the dialog object as a MapTypeDialog
		Dialog mapDialog = new Dialog(getSherlockActivity());

		// Then set up the listener
		MapTypeDialog mtd = new MapTypeDialog(getSherlockActivity());
		mtd.setPreferences(mapDialog, this);

		// ... and pull in the layout
		mapDialog.setContentView(mtd, new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT));

		// Set the dialog title
		mapDialog.setTitle(Strings.MAP_TYPE);

		// And show the dialog
		mapDialog.show();
	}

	/**
	 * emailMapImage<br/>
	 * -------------<br/>
	 * Captures the image as set on the mapView screen and saves it to the phones
	 * media storage for attachment to the email to be sent (ContentResolver)
	 * 
	 * @param subject
	 *        String containing the email subject line
	 * @param message
	 *        String containing the email message content
	 */
	private void emailMapImage(String subject, String message)
	{
		// Save the current View screen image to a file and
		// attach to email
		Bitmap image = Bitmap.createBitmap(mapView.getWidth(),
			mapView.getHeight(), Bitmap.Config.RGB_565);
		// Renders the map as it is currently drawn, overlays included, into an off-screen bitmap.
		mapView.draw(new Canvas(image));

		ContentValues values = new ContentValues();
		String filename = String.valueOf(System.currentTimeMillis());
		values.put(MediaStore.Images.Media.TITLE, filename);
		values.put(MediaStore.Images.Media.DATE_ADDED,
			System.currentTimeMillis());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		ContentResolver cr = getSherlockActivity()
			.getApplicationContext().getContentResolver();
		Uri uri = cr.insert(
			MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// Without a stored image no mail is sent, rather than one with a missing or broken
		// attachment.
		if (uri == null)
		{
			return;
		}
		try
		{
			OutputStream outStream = cr.openOutputStream(uri);
			// The quality argument has no effect for PNG, which is lossless. A failed write makes
			// compress return false rather than throw.
			if (!image.compress(Bitmap.CompressFormat.PNG, 90, outStream))
			{
				outStream.close();
				return;
			}
			// Flush and close the stream
			outStream.flush();
			outStream.close();
		}
		catch (FileNotFoundException e)
		{
			return;
		}
		catch (IOException e)
		{
			return;
		}

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("image/png");
		sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
		sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
			AppConfig.getInstance().getMixProductVersion()
				+ subject);
		sendIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
		sendIntent.putExtra(android.content.Intent.EXTRA_TEXT,
			message);

		// Only start new activity if it can be handled (error handling)
		if (isCallable(sendIntent))
		{
			startActivity(Intent.createChooser(sendIntent,
				"Email:"));
			FlurryWrapper.logEvent("Send Email");
		}
		else
		{
			Toast.makeText(getSherlockActivity(),
				getString(R.string.noEmailApp), Toast.LENGTH_SHORT)
				.show();
		}
	}

	/**
	 * isCallable<br/>
	 * -----------<br/>
	 * If the email intent is not recognised by the ActivityManager a
	 * ActivityNotFoundException would be thrown if attempted to startActivity.
	 * Therefore the result of this method is used to check if this intent is
	 * valid before attempting to start the activity so a dialog error can be
	 * displayed on the UI
	 * 
	 * @param intent
	 *        identifying the Intent to be checked
	 * @return true of the Intent request is recognised by the ActivityManager
	 *         false if the Intent is unrecognised
	 */
	private boolean isCallable(Intent intent)
	{
		// MATCH_DEFAULT_ONLY limits the check to activities that can take an implicit intent such
		// as the chooser sends.
		List<ResolveInfo> list = getSherlockActivity()
			.getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	private void showMyLocation()
	{
		switch (getMapOverlayType())
		{
		case DisplayItems.SHOW_ALL_VEHICLES:
			showFaveVehicles(true, true, true); // Default
			break;

		case DisplayItems.SHOW_VEHICLE:
			showVehicle(true, true, true); // Default
			break;

		case DisplayItems.SHOW_SINGLE_POSITION:
		case DisplayItems.SHOW_TRIP:
			// We need to 're-do' displayInfoOnMap in order to display
			// the current location - Start, End, Subtrip for the
			// given movement
			displayInfoOnMap(true);
			break;

		default:
			break;
		}
	}

	/**
	 * closeDialog<br/>
	 * -------<br/>
	 * Method responsible for closing the map type dialog popup window when it is
	 * pressed
	 * 
	 * @param dialog
	 *        Reference to the dialog to be closed
	 */
	@Override
	public void closeDialog(Dialog dialog)
	{
		dialog.hide();
	}

	/**
	 * submitAction<br/>
	 * ------------<br/>
	 * Method responsible for handling actions occurring when a button is pressed
	 * 
	 * @param submissionType
	 *        Integer representing the button pressed on the dialog popup
	 */
	@Override
	public void submitAction(int submissionType)
	{
		int mapTypeRes = R.string.Street;
		switch (submissionType)
		{
		// Submission codes from the map type dialog: street or satellite. Any other value leaves
		// the map type as it is.
		case MapTypeDialog.Type.MAP_TYPE_STREET:
			mapTypeRes = R.string.Street;
			mapView.setSatellite(false);
			break;

		case MapTypeDialog.Type.MAP_TYPE_SATELLITE:
			mapTypeRes = R.string.Satellite;
			mapView.setSatellite(true);
			break;

		default: // Unknown
			break;
		}

		Toast.makeText(getSherlockActivity(),
			getString(R.string.MapType) + ": "
				+ getString(mapTypeRes), Toast.LENGTH_SHORT)
			.show();
	}

	/**
	 * positionPressed<br/>
	 * ****************
	 */

	@Override
	public void positionPressed(Position pos, final Boolean isStartOfMovement)
	{
		if (pos != null)
		{
			// A null flag means a single position. True marks the start of a movement and false
			// marks its end, matching showPosition's first argument.
			String startEndLocationText = ((isStartOfMovement == null) ? Strings.POS_DETAILS
				: isStartOfMovement ? Strings.START_LOCATION
					: Strings.END_LOCATION);

			Geolocation location = pos.getGeolocation();
			String locationText = (location != null ? location
				.toString() : Strings.LOCATION_UNKNOWN);

			AlertDialog detailDialog = new AlertDialog.Builder(
				getSherlockActivity()).create();

			detailDialog
				.setIcon(android.R.drawable.ic_menu_info_details);
			detailDialog.setTitle(locationText);

			String posDescriptionText = pos.getFullDescription();
			final String popupMessage = startEndLocationText
				+ "\n\n" + posDescriptionText;

			detailDialog.setMessage(popupMessage);
			final String s = locationText;
			detailDialog.setButton(Strings.EMAIL,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog,
						int which)
					{
						emailMapImage(s, popupMessage);
					}
				});

			detailDialog.setButton2(Strings.CLOSE,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog,
						int which)
					{
					}
				});

			detailDialog.show();
		}
	}

	/**
	 * vehicleItemPressed<br/>
	 * *******************
	 */

	@Override
	public void vehicleItemPressed(final VehicleStatus vehicleStatus)
	{

		if (vehicleStatus != null)
		{
			AlertDialog detailDialog = new AlertDialog.Builder(
				getSherlockActivity()).create();
			detailDialog.setTitle(vehicleStatus.getDescription());
			detailDialog
				.setIcon(android.R.drawable.ic_menu_info_details);

			String popupMessage;

			Position pos = vehicleStatus.getPosition();

			if (pos != null)
			{
				Geolocation location = pos.getGeolocation();

				String locationText = (location != null ? location
					.toString()
					: Strings.LOCATION_UNKNOWN);

				String posDescriptionText = pos
					.getFullDescription();

				popupMessage = locationText + "\n\n"
					+ posDescriptionText;
			}
			else
			{
				popupMessage = Strings.POS_DETAILS_UNKNOWN;
			}

			detailDialog.setMessage(popupMessage);
			final String s = popupMessage;
			detailDialog.setButton(Strings.EMAIL,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog,
						int which)
					{
						emailMapImage(
							vehicleStatus.getDescription(), s);
					}
				});

			detailDialog.setButton2(Strings.CLOSE,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog,
						int which)
					{
					}
				});

			detailDialog.show();
		}

	}

	/**
	 * myLocationPressed<br/>
	 * *****************
	 */

	@Override
	public void myLocationPressed()
	{
	}

	/**
	 * Subtrip ids are taken as 1-based: id 1 reads subtrips.get(0). NO_SUBTRIP, which
	 * getSubtripId returns when none was given, means the whole movement is shown.
	 */
	private Subtrip getSubtrip(VehicleMovement movement, int subtripId)
	{
		Subtrip subtrip = null;
		if (movement != null && subtripId != Subtrip.NO_SUBTRIP)
		{
			List<Subtrip> subtrips = movement.getSubtrips();
			if (subtrips != null)
			{
				subtrip = subtrips.get(subtripId - 1);
			}
		}
		return subtrip;
	}

	private PositionList getPositions(VehicleMovement movement)
	{
		return movement == null ? null : movement
			.getMovementTrackPositions();
	}

	@Override
	public void dataManagerError(int id, String error)
	{
		// Only the events that start a loading indicator here need it stopped on error.
		if (EventId.LIST_UPDATE_ALL_VEHICLES == id
			|| EventId.MOVEMENT_TRACK == id)
		{
			mapView.post(new Runnable()
			{
				@Override
				public void run()
				{
					isBusy = false;
					hideLoading();
				}

			});
		}
	}

	@Override
	public void dataManagerResultsAvailable(int id,
		DataHandler dataHandlerResult)
	{
		// Vehicle modes react only to vehicle list and asset detail events. Trip mode reacts only
		// to MOVEMENT_TRACK. The other modes ignore results.
		int mapOverlayType = getMapOverlayType();
		if (mapOverlayType == DisplayItems.SHOW_ALL_VEHICLES
			|| mapOverlayType == DisplayItems.SHOW_VEHICLE)
		{
			if (EventId.ASSET_DETAILS_UPDATED == id
				|| EventId.LIST_UPDATE_ALL_VEHICLES == id)
			{
				hideLoading();
				updateVehiclesOnMap();
			}
		}
		else if (mapOverlayType == DisplayItems.SHOW_TRIP)
		{
			if (EventId.MOVEMENT_TRACK == id)
			{
				hideLoading();
				// here we can draw on the route and the markers for
				// the
				// required vehicles now that we have movement data
				WsTripGPSTrail wsGetTripGpsTrail = (WsTripGPSTrail) dataHandlerResult;

				String tripAssetId = wsGetTripGpsTrail.getAssetId();
				String tripId = wsGetTripGpsTrail.getTripId();

				if (tripAssetId != null && tripId != null)
				{
					String assetId = getAssetId();
					String movementId = getMovementId();
					// Only a trail for the movement currently shown is drawn. Results for other
					// assets or trips are dropped.
					if (tripAssetId.equals(assetId)
						&& tripId.equals(movementId))
					{
						FleetDataStore dataStore = FleetUI
							.getInstance().getDataStore();
						VehicleMovement movement = dataStore
							.getMovementById(assetId, movementId);
						final PositionList trackPoints = getPositions(movement);
						final Subtrip subtrip = getSubtrip(
							movement, getSubtripId());
						// Drawing and stopping the spinner are posted to the UI thread, because
						// this callback may run elsewhere.
						mapView.post(new Runnable()
						{
							@Override
							public void run()
							{
								if (trackPoints != null)
								{
									showRoute(trackPoints,
										subtrip,
										false /* No my location for route trails */);
								}
								isBusy = false;
								hideLoading();
							}
						});
					}
				}
			}
		}
	}

	@Override
	public void doRefresh()
	{
		FleetDataStore dataStore = FleetUI.getInstance()
			.getDataStore();
		switch (getMapOverlayType())
		{
		case DisplayItems.SHOW_ALL_VEHICLES:
		{
			mapView.post(new Runnable()
			{
				@Override
				public void run()
				{
					showLoading(getString(R.string.Refreshing));
				}
			});

			List<AssetStatus> favesList = dataStore.getFavouriteList();
			StringBuilder vehicleIds = new StringBuilder();
			// Builds a comma-separated list of API ids from favourites of type 0 with a non-blank
			// id, e.g. "12,34," trimmed to "12,34". If no id qualifies, nothing is fetched.
			for (AssetStatus asset : favesList)
			{
				String apiId = AssetStatus.getApiId(asset.getId());
				if (StringUtils.isNonBlankString(apiId)
					&& asset.getType() == AssetStatus.AssetType.VEHICLE)
				{
					vehicleIds.append(apiId).append(",");
				}
			}
			int vehicleIdStringLen = vehicleIds.length();
			if (vehicleIdStringLen > 0)
			{
				// Remove the last comma
				vehicleIds.deleteCharAt(vehicleIdStringLen - 1);

				// Request to fetch the favourites
				dataStore.fetchFavourites(vehicleIds.toString(),
					null);
			}
		}
			break;

		case DisplayItems.SHOW_VEHICLE:
		{

			mapView.post(new Runnable()
			{
				@Override
				public void run()
				{
					showLoading(getString(R.string.Refreshing));
				}
			});
			dataStore.fetchVehicleDetails(getAssetId());
		}
			break;

		case DisplayItems.SHOW_TRIP:
		{
			displayInfoOnMap(false);
			refreshRoute();
		}
			break;

		case DisplayItems.SHOW_START_LOCATION:
		case DisplayItems.SHOW_END_LOCATION:
		case DisplayItems.SHOW_SINGLE_POSITION:
			displayInfoOnMap(false);
			break;

		default:
			break;
		}
	}

	/*
	 * Location listeners: track changes of the GPS and network location
	 */

	private class NetworkLocationListener implements LocationListener
	{
		@Override
		public void onLocationChanged(Location location)
		{
			// A null location is always taken. After that, this listener only replaces a location
			// that came from the network provider, so once a GPS fix is held, network updates
			// leave myLocation alone.
			if (myLocation == null)
			{
				myLocation = location;
			}
			else if (LocationManager.NETWORK_PROVIDER.equals(myLocation.getProvider()))
			{
				myLocation = location;
			}
			updateMyLocation();
		}

		@Override
		public void onProviderDisabled(String provider)
		{
			Dbug.log("Location Provider disabled: [" + provider + "]");
		}

		@Override
		public void onProviderEnabled(String provider)
		{
			Dbug.log("Location Provider enabled: [" + provider + "]");
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
			String statusString = "";
			switch (status)
			{
			case LocationProvider.OUT_OF_SERVICE:
				statusString = "out of service";
				break;

			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				statusString = "temporarily unavailable";
				break;

			case LocationProvider.AVAILABLE:
				statusString = "available";
				break;

			default:
				statusString = "out of service";
				break;
			}
			Dbug.log("Location Provider status changed: [" + provider + " - "
				+ statusString + "]");
		}
	}

	private class GpsLocationListener implements LocationListener
	{
		@Override
		public void onLocationChanged(Location location)
		{
			// A GPS fix always replaces the one held, which may be a coarser network fix.
			myLocation = location;
			updateMyLocation();
		}

		@Override
		public void onProviderDisabled(String provider)
		{
			Dbug.log("Location Provider disabled: [" + provider + "]");
		}

		@Override
		public void onProviderEnabled(String provider)
		{
			Dbug.log("Location Provider enabled: [" + provider + "]");
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
			String statusString = "";
			switch (status)
			{
			case LocationProvider.OUT_OF_SERVICE:
				statusString = "out of service";
				break;

			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				statusString = "temporarily unavailable";
				break;

			case LocationProvider.AVAILABLE:
				statusString = "available";
				break;

			default:
				statusString = "out of service";
				break;
			}
			Dbug.log("Location Provider status changed: [" + provider + " - "
				+ statusString + "]");
		}
	}

	public void setBundleArguments(Bundle argumentsBundle)
	{
		this.argumentsBundle = argumentsBundle;
	}

	public Bundle getBundleArguments()
	{
		return argumentsBundle;
	}

}
