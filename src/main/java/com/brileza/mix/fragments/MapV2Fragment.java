/*
 * Shows fleet data on a Google map in one of several modes, chosen by an int in an arguments
 * bundle: all favourite assets, one asset with its events, a trip route, a trip's start or end, a
 * single position, or one event. On resume the fragment registers as an observer on the shared
 * data store, and doRefresh asks that store for fresh data. The store's callbacks in
 * dataManagerResultsAvailable then redraw the map, mostly by posting work to the UI thread through
 * refreshButton. Each redraw clears the map, draws markers, routes and location areas, and fits
 * the camera to what was drawn. Markers carry their kind in the snippet and an id in the title,
 * which onMarkerClick uses to open detail dialogs that can email a map snapshot. Follow mode swaps
 * the store's auto-refresh for a 15-second timer, and a location client supplies the user's own
 * position when that option is toggled on.
 */
package com.brileza.mix.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.location.Location;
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
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.maps.GeoPoint;
import com.garnolia.fleet.FleetUI;
import com.garnolia.fleet.data.model.FleetLocation;
import com.garnolia.fleet.datastore.FleetDataStore;
import com.garnolia.fleet.debug.Dbug;
import com.garnolia.fleet.webservices.WsTripGPSTrail;
import com.garnolia.lib.listeners.DialogListener;
import com.garnolia.lib.mix.data.model.AssetStatus;
import com.garnolia.lib.mix.data.model.DriverStatus;
import com.garnolia.lib.mix.data.model.FleetEvent;
import com.garnolia.lib.mix.data.model.Geolocation;
import com.garnolia.lib.mix.data.model.Place;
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
import com.garnolia.lib.ui.dialogs.MapTypeDialog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment passes itself as the listener to the map, the buttons, the data store, the location
 * client and the map-type dialog, so each callback below can be reached from outside as well as
 * from inside the class.
 */
public class MapV2Fragment extends ABaseFragment implements GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, View.OnClickListener,
		AutoRefreshObserver, DataManagerObserver, GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener,
		LocationListener, DialogListener {

	/**
	 * Values stored under the MAP_OVERLAY_TYPE key. Every switch on the overlay type below keys
	 * off these values, and NOT_SPECIFIED matches no case, so that mode draws nothing and sets a
	 * null title.
	 */
	public static class DisplayItems {
		public static final int NOT_SPECIFIED = -1;
		public static final int SHOW_ALL_VEHICLES = 0;
		public static final int SHOW_VEHICLE = 1;
		public static final int SHOW_TRIP = 2;
		public static final int SHOW_START_LOCATION = 3;
		public static final int SHOW_END_LOCATION = 4;
		public static final int SHOW_SINGLE_POSITION = 5;
		public static final int SHOW_EVENT = 6;
	}

	/**
	 * One of these is written into each marker's snippet, and onMarkerClick compares the snippet
	 * against them to pick a popover. The marker title holds the matching id: an asset or driver
	 * id, an event id, or an "asset:movement:position" string.
	 */
	private static final String MARKER_TYPE_ASSET = "ASSET";
	private static final String MARKER_TYPE_START_POSITION = "START";
	private static final String MARKER_TYPE_END_POSITION = "END";
	private static final String MARKER_TYPE_DRIVER = "DRIVER";
	private static final String MARKER_TYPE_EVENT = "EVENT";

	/**
	 * Upper limit applied by zoomToBounds after fitting bounds, so that a single point or a tight
	 * cluster is not shown at the map's closest zoom.
	 */
	private static final float MAX_ZOOM_LEVEL = 14f;
	private static final LocationRequest REQUEST = LocationRequest.create().setInterval(5000) // 5
			// seconds
			.setFastestInterval(16) // 16ms = 60fps
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

	/**
	 * Set by setUpMapIfNeeded. Most drawing code dereferences it directly, so it must be non-null
	 * before any redraw runs.
	 */
	private GoogleMap mMap;

	private LocationClient mLocationClient;
	/**
	 * Location areas drawn by drawLocations. The field stays null until the data store has them,
	 * and it is replaced when FLEET_LOCATIONS_WS is reported.
	 */
	private List<FleetLocation> mLocations;

	boolean isBusy = false;
	/**
	 * Toggled by the my-location button. Each redraw path receives it and adds the device's last
	 * fix to the markers and camera bounds when it is true.
	 */
	boolean shouldShowMyLocation = false;

	FrameLayout mapFrame;
	View mapTypeButton;
	View myLocationButton;

	View followButton;
	ImageView followButtonImage;
	/**
	 * True while follow mode is on. It survives onPause, so onResume chooses between restarting
	 * the follow timer and re-registering for auto-refresh.
	 */
	boolean follow_on = false;
	/**
	 * Asset and dialog of the open asset or driver popover. GEOLOCATION events rewrite the
	 * dialog's message while both are set.
	 */
	AssetStatus currentlyShownAssetStatus = null;
	AlertDialog currentlyShownAlertDialog = null;
	/**
	 * Both are recreated by startFollowTimers and nulled by stopFollowTimers, so at most one
	 * follow timer exists at a time.
	 */
	Timer followRefreshTimer;
	FollowRefreshTimerTask followRefreshTask;

	View refreshButton;
	/**
	 * Arguments are kept in this plain field rather than through Fragment.setArguments. Every
	 * get... accessor below reads its key from here.
	 */
	Bundle argumentsBundle;
	Marker mStartPosition;
	Marker mEndPosition;
	/**
	 * First and last points of the whole movement track, cached by setUIforOverlayType for the
	 * trip modes. onMarkerClick uses them in SHOW_TRIP instead of decoding the marker title.
	 */
	Position endPosition;
	Position startPosition;
	Polyline mPolyLine;

	/**
	 * The key names written here are the same ones the accessors read. For example, getSubtripId
	 * reads "SUBTRIP_ID" and falls back to Subtrip.NO_SUBTRIP when the key is absent.
	 */
	public static MapV2Fragment newInstance(int mapOverlayType, String title, String assetId, String movementId, int subtripId, String positionId,
			String eventId) {
		MapV2Fragment newFragment = new MapV2Fragment();
		Bundle args = new Bundle();
		args.putInt("MAP_OVERLAY_TYPE", mapOverlayType);
		args.putString("TITLE_TEXT", title);
		args.putString("ASSET_ID", assetId);
		args.putString("MOVEMENT_ID", movementId);
		args.putInt("SUBTRIP_ID", subtripId);
		args.putString("POSITION_ID", positionId);
		args.putString("EVENT_ID", eventId);
		newFragment.setBundleArguments(args);

		return newFragment;
	}

	/**
	 * With null extras the bundle stays null, so getMapOverlayType returns NOT_SPECIFIED and the
	 * id accessors return null.
	 */
	public static MapV2Fragment newInstance(Bundle extras) {
		MapV2Fragment newFragment = new MapV2Fragment();
		if (extras != null) {
			newFragment.setBundleArguments(extras);
		}
		return newFragment;
	}

	/**
	 * java.util.Timer runs this on its own background thread, so the tick only hands off to
	 * startTimerRefresh, which posts the refresh to the UI thread.
	 */
	public class FollowRefreshTimerTask extends TimerTask {

		@Override
		public void run() {
			Dbug.log("FollowOnRefreshTimerTask <TICK>");
			startTimerRefresh();
		}

	}

	/**
	 * The registrations come first so that updates caused by the setup calls and by doRefresh are
	 * delivered. The location client is connected before the refresh so getLastLocation has a
	 * chance to return a fix.
	 */
	@Override
	public void onResume() {
		super.onResume();
		FleetDataStore dataStore = FleetUI.getInstance().getDataStore();
		// Each registration here is undone in onPause; keep both lists identical. While following,
		// the follow timer refreshes instead of the data store's auto-refresh.
		if (follow_on) {
			startFollowTimers();
		} else {
			dataStore.registerAutoRefreshObserver(this);
		}
		dataStore.registerObserver(this, EventId.LIST_UPDATE_ALL_VEHICLES);
		dataStore.registerObserver(this, EventId.ASSET_DETAILS_UPDATED);
		dataStore.registerObserver(this, EventId.MOVEMENT_TRACK);
		dataStore.registerObserver(this, EventId.FLEET_LOCATIONS_WS);
		dataStore.registerObserver(this, EventId.FLEET_EVENTS_WS);
		dataStore.registerObserver(this, EventId.FLEET_EVENT_TYPES_WS);
		dataStore.registerObserver(this, EventId.FLEET_SELECTED_ORG_CHANGED);
		dataStore.registerObserver(this, EventId.GEOLOCATION);
		// The first call reads cached areas from the data store or starts a fetch. A fetched
		// result arrives later as FLEET_LOCATIONS_WS.
		setUpLocationsIfNeeded();
		setUpMapIfNeeded();
		setUpLocationClientIfNeeded();
		doRefresh();
	}

	/**
	 * Removing the auto-refresh observer is harmless when follow mode had it removed already. The
	 * follow timer is stopped here and restarted in onResume when follow_on is still true.
	 */
	@Override
	public void onPause() {
		FleetDataStore dataStore = FleetUI.getInstance().getDataStore();
		dataStore.removeAutoRefreshObserver(this);
		dataStore.removeObserver(this, EventId.LIST_UPDATE_ALL_VEHICLES);
		dataStore.removeObserver(this, EventId.ASSET_DETAILS_UPDATED);
		dataStore.removeObserver(this, EventId.MOVEMENT_TRACK);
		dataStore.removeObserver(this, EventId.FLEET_LOCATIONS_WS);
		dataStore.removeObserver(this, EventId.FLEET_EVENTS_WS);
		dataStore.removeObserver(this, EventId.FLEET_EVENT_TYPES_WS);
		dataStore.removeObserver(this, EventId.FLEET_SELECTED_ORG_CHANGED);
		dataStore.removeObserver(this, EventId.GEOLOCATION);
		stopFollowTimers();
		super.onPause();
		// If the client exists, disconnect it
		if (mLocationClient != null) {
			mLocationClient.disconnect();
		}
	}

	public void setBundleArguments(Bundle newArguments) {
		this.argumentsBundle = newArguments;
	}

	public Bundle getBundleArguments() {
		return this.argumentsBundle;
	}

	/**
	 * Replaces the arguments so the same fragment can switch to another mode or item.
	 * refreshButton is dereferenced, so this needs onCreateView to have run first.
	 */
	public void loadBundleExtras(Bundle extras) {
		if (extras != null) {
			setBundleArguments(extras);
		}
		if (mMap != null) {
			mMap.clear();
			setUpMap();
		}
		// Posting defers the refresh until after the current UI work, once the map has been
		// cleared and set up again.
		this.refreshButton.post(new Runnable() {

			@Override
			public void run() {
				doRefresh();
			}
		});
	}

	/**
	 * Null when there is no bundle or no "TITLE_TEXT"; only the SHOW_ALL_VEHICLES mode uses this
	 * as its title.
	 */
	public String getTitle() {
		return this.getBundleArguments() == null ? null : this.getBundleArguments().getString("TITLE_TEXT");
	}

	public int getMapOverlayType() {
		// A missing bundle or key gives DisplayItems.NOT_SPECIFIED.
		return this.getBundleArguments() != null ? this.getBundleArguments().getInt("MAP_OVERLAY_TYPE", DisplayItems.NOT_SPECIFIED) : DisplayItems.NOT_SPECIFIED;
	}

	public String getAssetId() {
		return this.getBundleArguments() == null ? null : this.getBundleArguments().getString("ASSET_ID");
	}

	public String getMovementId() {
		return this.getBundleArguments() == null ? null : this.getBundleArguments().getString("MOVEMENT_ID");
	}

	public int getSubtripId() {
		// See getSubtrip.
		return this.getBundleArguments() != null ? this.getBundleArguments().getInt("SUBTRIP_ID", Subtrip.NO_SUBTRIP) : Subtrip.NO_SUBTRIP;
	}

	public String getPositionId() {
		return this.getBundleArguments() == null ? null : this.getBundleArguments().getString("POSITION_ID");
	}

	public String getEventId() {
		return this.getBundleArguments() == null ? null : this.getBundleArguments().getString("EVENT_ID");
	}

	/**
	 * A restored fragment grabs the map here; a fresh one gets it in onCreateView and onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			setUpMapIfNeeded();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no container the fragment has no UI, so none of the view fields below are set.
		if (container == null)
			return null;

		View baseView = null;

		ViewGroup baseLayoutRoot = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
		{
			// Inflate the "base" layout first
			// Inflate the content for this particular screen:

			baseView = inflater.inflate(R.layout.map_v2, baseLayoutRoot, true);

			// Because inflate was called with attachToRoot true, it returns baseLayoutRoot itself,
			// so baseView is the base layout that now contains map_v2.
			mapFrame = (FrameLayout) baseView.findViewById(R.id.MapFrameView);
			// MAKE BUTTON ON THE BOTTOM
			mapTypeButton = baseView.findViewById(R.id.TabBarBtnMapType);
			mapTypeButton.setOnClickListener(this);
			// MAKE BUTTON FOR MY LOCATION
			myLocationButton = baseView.findViewById(R.id.TabBarBtnMyLocation);
			myLocationButton.setOnClickListener(this);
			myLocationButton.setVisibility(View.VISIBLE);

			followButton = baseView.findViewById(R.id.TabBarBtnFollow);
			followButton.setOnClickListener(this);
			followButtonImage = (ImageView) baseView.findViewById(R.id.FollowBtnImageView);
			refreshButton = baseView.findViewById(R.id.TabBarBtnRefresh);
			refreshButton.setOnClickListener(this);
			// The title and the visibility of the follow and refresh buttons depend on the mode,
			// so they are set as soon as the buttons exist.
			setUpLocationClientIfNeeded();
			setUpMapIfNeeded();
			setUIforOverlayType(getMapOverlayType());
		}

		return baseView;
	}

	/**
	 * The client is created once with the application context and connected on every call.
	 * onConnected then requests location updates, and onPause disconnects it.
	 */
	private void setUpLocationClientIfNeeded() {
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(getSherlockActivity().getApplicationContext(), // ApplicationContext
					this, this); // ConnectionCallbacks,
									// OnConnectionFailedListener
		}

		mLocationClient.connect();
	}

	/**
	 * It only acts while mLocations is null. When the store has nothing cached, a fetch is started
	 * and the areas are drawn later by the FLEET_LOCATIONS_WS branch of
	 * dataManagerResultsAvailable.
	 */
	private void setUpLocationsIfNeeded() {
		if (mLocations == null) {
			FleetDataStore dataStore = FleetUI.getInstance().getDataStore();
			mLocations = dataStore.getLocations();
			if (mLocations == null) {
				dataStore.fetchLocations();
			}
		}
	}

	/**
	 * The map comes from the SupportMapFragment with id R.id.map in the activity's fragment
	 * manager. setUpMap runs only when the reference is first obtained and is non-null.
	 */
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the map.
		if (mMap == null) {
			mMap = ((SupportMapFragment) getSherlockActivity().getSupportFragmentManager().findFragmentById(R.id.map)).getMap();

			// Check if we were successful in obtaining the map.
			if (mMap != null) {
				setUpMap();
			}
		} else {
			// Later calls refresh the reference without re-applying the settings in setUpMap; the
			// redraw paths call setUpMap themselves after clearing.
			mMap = ((SupportMapFragment) getSherlockActivity().getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		}
	}

	/**
	 * Turns on zoom controls, turns off the built-in my-location layer and rotate gestures, and
	 * routes marker and info-window clicks to this fragment. Every redraw calls it again after
	 * mMap.clear().
	 */
	private void setUpMap() {
		UiSettings uiSettings = mMap.getUiSettings();
		uiSettings.setZoomControlsEnabled(true);

		mMap.setMyLocationEnabled(false);
		mMap.getUiSettings().setRotateGesturesEnabled(false);

		mMap.setOnMarkerClickListener(this);
		mMap.setOnInfoWindowClickListener(this);
	}

	/**
	 * True when at least one activity can handle the intent. With MATCH_DEFAULT_ONLY, only
	 * activities that accept the default category are counted.
	 */
	private boolean isCallable(Intent intent) {
		List<ResolveInfo> list = getSherlockActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	/**
	 * Builds a Static Maps request centred on one point, with a single marker at that same point.
	 * For example, width 400, height 300 and zoom 14 give "size=400x300" and "zoom=14.0", and lat
	 * and lon are written with Double's toString.
	 */
	public static String getMapUrl(Double lat, Double lon, int width, int height, float zoomLevel) {
		String coordPair = lat +"," +lon;
		return "http://maps.googleapis.com/maps/api/staticmap?&zoom="+zoomLevel+"&size="+width+"x"+height+"&maptype=roadmap&sensor=true" +
				"&center="+coordPair+
				"&markers=color:black|" + coordPair;
	}

	/**
	 * Blocks while it downloads, so it must run off the main thread. It returns null on any
	 * IOException, and decodeStream also returns null when the bytes are not an image.
	 */
	public static Bitmap getBitmapFromURL(String src) {
	    try {
	        URL url = new URL(src);
	        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();
	        Bitmap myBitmap = BitmapFactory.decodeStream(input);
	        input.close();
	        connection.disconnect();
	        return myBitmap;
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    return null;
	}

	/**
	 * Sets the title and shows or hides the follow and refresh buttons for the mode. Only
	 * SHOW_VEHICLE shows follow, and only the two vehicle modes show refresh. It also re-runs from
	 * doRefresh and on GEOLOCATION events so titles pick up newer data.
	 */
	private void setUIforOverlayType(int mapOverlayType) {
		String titleText = null;

		switch (mapOverlayType) {
		case DisplayItems.SHOW_ALL_VEHICLES: {
			titleText = getTitle();
			followButton.setVisibility(View.GONE);
			refreshButton.setVisibility(View.VISIBLE);
			break;
		}

		case DisplayItems.SHOW_VEHICLE: {
			AssetStatus asset = FleetUI.getInstance().getDataStore().getAssetById(getAssetId());
			if (asset != null) {
				titleText = asset.getDescription();
				// For example, a vehicle described as "Van 3" with name "AB12" becomes "Van 3
				// (AB12)". Any other asset type uses only its name.
				if (asset.getType() == AssetStatus.AssetType.VEHICLE) { // For vehicles, show both
											// description and name
					titleText = titleText + " (" + asset.getName() + ")";
				} else {
					titleText = asset.getName();
				}
			}

			followButton.setVisibility(View.VISIBLE);

			refreshButton.setVisibility(View.VISIBLE);
			break;
		}

		case DisplayItems.SHOW_TRIP:
		case DisplayItems.SHOW_START_LOCATION:
		case DisplayItems.SHOW_END_LOCATION: {
			// The start and end are taken from the whole movement, not from a subtrip, and are
			// kept only when the track has at least one point.
			VehicleMovement movement = FleetUI.getInstance().getDataStore().getMovementById(getAssetId(), getMovementId());
			if (movement != null) {
				PositionList positions = movement.getMovementTrackPositions();
				if (positions != null && positions.size() > 0) {
					this.startPosition = positions.get(0);
					this.endPosition = positions.get(positions.size() - 1);
				}
			}
			AssetStatus asset = FleetUI.getInstance().getDataStore().getAssetById(getAssetId());
			if (asset != null) {
				titleText = asset.getDescription();
				if (asset.getType() == AssetStatus.AssetType.VEHICLE) { // For vehicles, show both
											// description and name
					titleText = titleText + " (" + asset.getName() + ")";
				} else {
					titleText = asset.getName();
				}
			}

			followButton.setVisibility(View.GONE);
			refreshButton.setVisibility(View.GONE);
			break;
		}

		// The title is the position's geolocation text, so a GEOLOCATION event re-runs this to
		// replace it once the address is known.
		case DisplayItems.SHOW_SINGLE_POSITION:{
			Position position = FleetUI.getInstance().getDataStore().getPositionById(getAssetId(), getMovementId(), getPositionId());
			if(position!=null){
				titleText = GeolocationUtils.getGeolocationTextForPosition(position);
			}
			followButton.setVisibility(View.GONE);
			refreshButton.setVisibility(View.GONE);
			break;
		}

		case DisplayItems.SHOW_EVENT: {
			AssetStatus vehicle = FleetUI.getInstance().getDataStore().getAssetById(getAssetId());
			if (vehicle != null) {
				titleText = vehicle.getName();
			}

			followButton.setVisibility(View.GONE);
			refreshButton.setVisibility(View.GONE);
			break;
		}

		} // end switch

		// titleText stays null for NOT_SPECIFIED and whenever the asset, movement or position
		// lookup finds nothing.
		setTitleText(titleText);
	}

	/**
	 * Stores the bitmap as a PNG in the external MediaStore images collection, because ACTION_SEND
	 * needs a content Uri for the attachment. It then offers the send intent through a chooser, or
	 * shows a toast when no app can take it.
	 */
	private void emailMapImage(String subject, String message, Bitmap image) {
		// The current time in milliseconds serves as the image title, so two snapshots taken at
		// different moments get different titles.
		final String filename = String.valueOf(System.currentTimeMillis());

		// First store the image somewhere as we need an Uri for it:
		OutputStream outStream = null;

		// Content Resolver
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, filename);
		values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");

		ContentResolver contentResolver = getSherlockActivity().getApplicationContext().getContentResolver();
		Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// Without a stored image no mail is sent, rather than one with a missing or broken
		// attachment.
		if (uri == null)
			return;

		try {
			outStream = contentResolver.openOutputStream(uri);
			// PNG is lossless, so the quality value 90 is ignored. A failed write makes compress
			// return false rather than throw.
			if (!image.compress(Bitmap.CompressFormat.PNG, 90, outStream))
				throw new IOException("The map image was not written");
			outStream.flush();
			outStream.close();
		} catch (FileNotFoundException e) {
			return;
		} catch (IOException e) {
			try {
				outStream.close();
			} catch (IOException closeFailed) {
			}
			return;
		}

		/* creates the email intent */			
		final Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
		sendIntent.setType("image/png");
		sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
		sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		sendIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
		sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);

		Dbug.log("MapV2Fragment emailMapImage message " + message);

		// Checking first avoids an ActivityNotFoundException when no installed app handles
		// image/png sends.
		if (isCallable(sendIntent)) {
			startActivity(Intent.createChooser(sendIntent, "Email:"));
			FlurryWrapper.logEvent("Send Email");
		} else {
			Toast.makeText(getSherlockActivity(), this.getString(R.string.noEmailApp), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * The snapshot is delivered asynchronously to the callback, which then stores and emails it,
	 * so the subject and message are captured as finals.
	 */
	private void takeMapSnapshot(final String subject, final String message) {
		GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
			@Override
			public void onSnapshotReady(Bitmap snapshot) {
				emailMapImage(subject, message, snapshot);
			}

		};

		// The map is read again from the fragment manager here rather than taken from mMap.
		SupportMapFragment supportMapFragment = ((SupportMapFragment) getSherlockActivity()
				.getSupportFragmentManager().findFragmentById(R.id.map));
		GoogleMap map = supportMapFragment.getMap();
		map.snapshot(callback);
	}

	/**
	 * The message is the address text and the position description separated by a blank line. When
	 * the asset has no position, it is Strings.POS_DETAILS_UNKNOWN.
	 */
	private String getMessageForAsset(AssetStatus asset) {
		String popupMessage;
		Position pos = asset.getPosition();
		if (pos != null) {
			String locationText = GeolocationUtils.getGeolocationTextForPosition(pos);
			String posDescriptionText = pos.getFullDescription();
			popupMessage = locationText + "\n\n" + posDescriptionText;
		} else {
			popupMessage = Strings.POS_DETAILS_UNKNOWN;
		}
		return popupMessage;
	}

	/**
	 * Both the Email button and a later GEOLOCATION update rebuild the message with
	 * getMessageForAsset, so they show the latest address for the asset.
	 */
	private void showAssetItemPopover(final AssetStatus asset) {
		if (asset != null) {
			currentlyShownAssetStatus = asset;
			AlertDialog alert = new AlertDialog.Builder(getSherlockActivity()).create();
			alert.setTitle(asset.getDescription());
			alert.setIcon(android.R.drawable.ic_menu_info_details);
			String popupMessage = getMessageForAsset(asset);
			alert.setMessage(popupMessage);

			alert.setButton(Strings.EMAIL, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					takeMapSnapshot(asset.getDescription(), getMessageForAsset(asset));
				}
			});

			alert.setButton2(Strings.CLOSE, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Only the Close button clears the asset. After Email the asset stays set, so
					// GEOLOCATION events can still rewrite that dialog's message.
					currentlyShownAssetStatus = null;
				}
			});
			alert.show();
			currentlyShownAlertDialog = alert;
		}
	}

	/**
	 * The title is the data store's text for the event type. The message uses the event's start
	 * position, or the unknown-details text when there is none.
	 */
	private void showEventPopover(FleetEvent event) {
		if (event != null) {
			String descString = FleetUI.getInstance().getDataStore().getDescriptionForEventType(event.getEventType());
			AlertDialog alert = new AlertDialog.Builder(getSherlockActivity()).create();
			alert.setTitle(descString);
			alert.setIcon(android.R.drawable.ic_menu_info_details);

			String popupMessage;
			Position pos = event.getStartPosition();
			if (pos != null) {
				popupMessage = pos.getEventFullDescription();
			} else {
				popupMessage = Strings.POS_DETAILS_UNKNOWN;
			}
			alert.setMessage(popupMessage);
			alert.setButton2(Strings.CLOSE, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alert.show();
		}
	}

	/**
	 * isStartOfMovement has three states: null for a single position, true for a start and false
	 * for an end. It picks the heading line and is passed on to getFullDescription.
	 */
	private void showPositionPopover(Position pos, Boolean isStartOfMovement) {
		if (pos != null) {
			AssetStatus asset = FleetUI.getInstance().getDataStore().getAssetById(getAssetId());
			String titleText = null;
			if (asset != null) {
				if (asset.getType() == AssetStatus.AssetType.VEHICLE) { // For vehicles, show both
											// description and name
					titleText = asset.getDescription() + " (" + asset.getName() + ")";
				} else {
					titleText = asset.getName();
				}
			}
			
			String startEndLocationText;
			if (isStartOfMovement == null) {
				startEndLocationText = Strings.POS_DETAILS;
			} else if (isStartOfMovement) {
				startEndLocationText = Strings.START_LOCATION;
			} else {
				startEndLocationText = Strings.END_LOCATION;
			}
			// When the address is not resolved yet, or resolves to an empty string, the popover
			// shows Strings.LOADING. This dialog is not tracked, so a later GEOLOCATION event does
			// not update it.
			Geolocation geolocation = pos.getGeolocation();
			final String locationText;
			if (geolocation != null) {
				if (geolocation.toString() != null && geolocation.toString().length() > 0) {
					locationText = geolocation.toString();
				} else {
					locationText = Strings.LOADING;
				}
			} else {
				locationText = Strings.LOADING;
			}

			AlertDialog alert = new AlertDialog.Builder(getSherlockActivity()).create();
			alert.setIcon(android.R.drawable.ic_menu_info_details);
			alert.setTitle(titleText);
			String posDescriptionText = pos.getFullDescription(isStartOfMovement);
			// The subject and message are copied into finals so the Email listener emails exactly
			// the text the dialog shows.
			final String emailSubject = titleText;
			final String popupMessage = startEndLocationText + "\n\n" + locationText
					+ "\n\n" + posDescriptionText;
			alert.setMessage(popupMessage);

			alert.setButton(Strings.EMAIL, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					takeMapSnapshot(emailSubject, popupMessage);
				}
			});

			alert.setButton2(Strings.CLOSE, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alert.show();
		}
	}

	/**
	 * Same as the asset popover but titled with the asset's name, and it is used for markers whose
	 * snippet is DRIVER.
	 */
	private void showDriverItemPopover(final AssetStatus asset) {
		if (asset != null) {
			currentlyShownAssetStatus = asset;
			AlertDialog alert = new AlertDialog.Builder(getSherlockActivity()).create();
			alert.setTitle(asset.getName());
			alert.setIcon(android.R.drawable.ic_menu_info_details);
			String popupMessage = getMessageForAsset(asset);
			alert.setMessage(popupMessage);

			alert.setButton(Strings.EMAIL, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					takeMapSnapshot(asset.getName(), getMessageForAsset(asset));
				}
			});

			alert.setButton2(Strings.CLOSE, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					currentlyShownAssetStatus = null;
				}
			});
			alert.show();
			currentlyShownAlertDialog = alert;
		}
	}

	// Shows the popover that matches the clicked marker's type
	@Override
	public boolean onMarkerClick(Marker marker) {
		// The marker's snippet selects the branch, and its title supplies the id to look up. A
		// marker without a matching snippet, such as the my-location marker, opens nothing.
		Position pos;

		int mapOverlayType = getMapOverlayType();
		if (MARKER_TYPE_ASSET.equals(marker.getSnippet())) {
			String assetId = marker.getTitle();
			AssetStatus asset = FleetUI.getInstance().getDataStore().getAssetById(assetId);

			this.showAssetItemPopover(asset);
		} else if (MARKER_TYPE_START_POSITION.equals(marker.getSnippet())) {
			// In SHOW_TRIP the cached track ends are used. In the other modes the title holds an
			// "asset:movement:position" string that getPositionFromIdString resolves.
			if (mapOverlayType == DisplayItems.SHOW_TRIP) {
				pos = startPosition;
			} else {
				pos = getPositionFromIdString(marker.getTitle());
			}
			this.showPositionPopover(pos, true);
		} else if (MARKER_TYPE_END_POSITION.equals(marker.getSnippet())) {
			if (mapOverlayType == DisplayItems.SHOW_TRIP) {
				pos = this.endPosition;
			} else {
				pos = getPositionFromIdString(marker.getTitle());
			}
			this.showPositionPopover(pos, false);
		} else if (MARKER_TYPE_EVENT.equals(marker.getSnippet())) {
			// Event markers are drawn only for the asset named in the arguments, so the event is
			// searched among that asset's events by id.
			String eventId = marker.getTitle();
			AssetStatus asset = FleetUI.getInstance().getDataStore().getAssetById(this.getAssetId());
			for (FleetEvent event : asset.getEvents()) {
				if (event.getEventId().equals(eventId)) {
					this.showEventPopover(event);
					break;
				}
			}
		} else if (MARKER_TYPE_DRIVER.equals(marker.getSnippet())) {
			String driverId = marker.getTitle();
			AssetStatus asset = FleetUI.getInstance().getDataStore().getDriverById(driverId);
			this.showDriverItemPopover(asset);
		}
		// Returning true consumes the click, so the map does not open its own info window or move
		// the camera to the marker.
		return true;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {

	}

	/**
	 * Buttons are matched by identity against the views found in onCreateView.
	 */
	@Override
	public void onClick(View v) {
		if (v == mapTypeButton) {
			showMapTypeDialog();
		} else if (v == followButton) {
			toggleFollow();
		} else if (v == myLocationButton) {
			showMyLocation();
		} else if (v == refreshButton) {
			this.doRefresh();
		}
	}

	private void showMapTypeDialog() {
		final Dialog mapDialog = new Dialog(getSherlockActivity());
		MapTypeDialog mtd = new MapTypeDialog(getSherlockActivity());
		// Passing this as the listener makes the dialog call back into closeDialog and
		// submitAction.
		mtd.setPreferences(mapDialog, this);
		mapDialog.setContentView(mtd, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mapDialog.setTitle(Strings.MAP_TYPE);
		mapDialog.show();
	}

	/**
	 * The image change is posted to the image view, so this can be called from any thread. A null
	 * image view means the view has not been created yet, and the call does nothing.
	 */
	private void updateFollowButtonImage(final boolean followOn) {
		if (followButtonImage == null) {
			return;
		} else {
			final int followIcon;
			if (followOn) {
				followIcon = R.drawable.icon_follow_blue;
			} else {
				followIcon = R.drawable.icon_follow;
			}

			this.followButtonImage.post(new Runnable() {

				@Override
				public void run() {
					followButtonImage.setImageResource(followIcon);
				}
			});
		}
	}

	/**
	 * A cancelled java.util.Timer cannot schedule again, which is why both references are nulled
	 * here and startFollowTimers always builds new ones.
	 */
	private void stopFollowTimers() {
		if (null != this.followRefreshTask) {
			this.followRefreshTask.cancel();
			this.followRefreshTask = null;
		}
		if (null != this.followRefreshTimer) {
			this.followRefreshTimer.cancel();
			this.followRefreshTimer = null;
		}
	}

	/**
	 * Stopping first keeps a single timer running. The first tick comes 15000 ms after the call
	 * and then every 15000 ms.
	 */
	private void startFollowTimers() {
		this.stopFollowTimers();
		this.followRefreshTask = new FollowRefreshTimerTask();
		this.followRefreshTimer = new Timer("MapViewActivity follow-refresh");
		this.followRefreshTimer.schedule(followRefreshTask, 15000L, 15000L);
	}

	/**
	 * Exactly one refresh source is active at a time: the data store's auto-refresh when off, the
	 * follow timer when on.
	 */
	public void toggleFollow() {
		follow_on = !follow_on;

		if (follow_on) {
			FleetUI.getInstance().getDataStore().removeAutoRefreshObserver(this);
			// While following, our own timer drives the refreshes
			startFollowTimers();
		} else {
			FleetUI.getInstance().getDataStore().registerAutoRefreshObserver(this);
			this.stopFollowTimers();
		}

		// The vehicles are redrawn because getAssetBitmap asks for the vehicle image with
		// follow_on, so the icon reflects the new mode.
		updateVehiclesOnMap(this.shouldShowMyLocation);

		// And update the follow button image
		updateFollowButtonImage(follow_on);
		if (follow_on) {
			Toast.makeText(getSherlockActivity(), this.getString(R.string.FollowOn), Toast.LENGTH_SHORT).show();
			FlurryWrapper.logEvent("Follow on");
		} else {
			Toast.makeText(getSherlockActivity(), this.getString(R.string.FollowOff), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * The marker has no title or snippet, so onMarkerClick matches no branch for it. Nothing is
	 * drawn when the client has no fix.
	 */
	private void drawMyLocationOnMap() {
		LatLng myLoc = this.getLastLocation();
		if (myLoc != null) {
			mMap.addMarker(new MarkerOptions().position(myLoc).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_mylocation)));
		}
	}

	/**
	 * Flips the flag and redraws with the method for the current mode. NOT_SPECIFIED only flips
	 * the flag.
	 */
	private void showMyLocation() {
		this.shouldShowMyLocation = !this.shouldShowMyLocation;
		int overlayType = this.getMapOverlayType();
		switch (overlayType) {
		case DisplayItems.SHOW_ALL_VEHICLES:
		case DisplayItems.SHOW_VEHICLE:
			this.updateVehiclesOnMap(this.shouldShowMyLocation);
			break;
		case DisplayItems.SHOW_TRIP:
		case DisplayItems.SHOW_SINGLE_POSITION:
		case DisplayItems.SHOW_START_LOCATION:
		case DisplayItems.SHOW_END_LOCATION: {
			this.displayTripInfo(this.shouldShowMyLocation);
			break;
		}
		case DisplayItems.SHOW_EVENT:
			this.updateCurrentEvent(this.shouldShowMyLocation);
			break;
		}
	}

	/**
	 * Fits the bounds with 100 px padding, then caps the zoom. For example, bounds around one
	 * point fit to the map's highest zoom, and the second move brings it back to 14.
	 */
	private synchronized void zoomToBounds(LatLngBounds bounds) {
		mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
		if (mMap.getCameraPosition().zoom > MAX_ZOOM_LEVEL) {
			mMap.moveCamera(CameraUpdateFactory.zoomTo(MAX_ZOOM_LEVEL));
		}
	}

	/**
	 * Posted so that the clear-and-draw runs on the UI thread, even when the caller is a data
	 * store callback.
	 */
	private void updateVehiclesOnMap(final boolean showMyLocation) {
		this.refreshButton.post(new Runnable() {

			@Override
			public void run() {
				// The map is cleared and set up again, then the markers are drawn. The areas are
				// added last by drawLocations, so a redraw replaces everything instead of stacking
				// markers.
				mMap.clear();
				setUpMap();
				isBusy = false;
				hideLoading();

				switch (getMapOverlayType()) {
				case DisplayItems.SHOW_ALL_VEHICLES: {
					addAllMarkersForVehicles();
					break;
				}
				case DisplayItems.SHOW_VEHICLE: {
					AssetStatus asset = FleetUI.getInstance().getDataStore().getAssetById(getAssetId());
					addMarkerForVehicle(asset, true);
					break;
				}
				}
				// Areas are drawn in every mode here, including modes other than the two vehicle
				// ones, which get only the areas.
				drawLocations();
			}
		});
	}
	
	/**
	 * The angle is the position's heading in degrees. For example, a heading of 90 draws the icon
	 * turned a quarter turn clockwise, and filtering is on to smooth the rotated image.
	 */
	private Bitmap getAssetBitmap(AssetStatus asset, float heading) {
		Bitmap assetBitmap = null;
		// Set the icon for the asset
		if (asset.getType() == AssetStatus.AssetType.VEHICLE) {
			assetBitmap = FleetUI.getInstance().getVehicleStateImage(asset.getId(), follow_on);
		}
		
		Matrix mat = new Matrix();
		mat.postRotate(heading);
		
		// Only a vehicle gets a bitmap above, so this overload must be called only for vehicles. The
		// image is rotated by the heading in degrees; positive values turn it clockwise on screen.
		return Bitmap.createBitmap(assetBitmap, 0, 0, assetBitmap.getWidth(), assetBitmap.getHeight(), mat, true);
	}
	
	/**
	 * Returns the shared driver image for a driver asset, or null for any other type.
	 */
	private Bitmap getAssetBitmap(AssetStatus asset) {
		Bitmap assetBitmap = null;
		// Set the icon for the asset
		if (asset.getType() == AssetStatus.AssetType.DRIVER) {
			assetBitmap = FleetUI.getInstance().getDriverImage();
		}
		return assetBitmap;
	}

	/**
	 * GeoPoint stores microdegrees. For example, a latitude of 51500000 becomes 51.5. A null point
	 * gives a null LatLng.
	 */
	private LatLng getLatLngForGeoPoint(GeoPoint point) {
		return point != null ? new LatLng(point.getLatitudeE6() / 1000000d, point.getLongitudeE6() / 1000000d) : null;
	}

	/**
	 * Null when the asset or its position is missing; otherwise the position's coordinates
	 * converted through getLatLngForGeoPoint.
	 */
	private LatLng getLatLngForAsset(AssetStatus asset) {
		// Put the last known location on the map
		if (asset != null) {
			Position pos = asset.getPosition();
			if (pos != null) {
				return getLatLngForGeoPoint(pos.toGeoPoint());
			}
		}
		return null;
	}

	/**
	 * The marker and the optional camera move depend on the position test below. The event drawing
	 * at the end runs for SHOW_VEHICLE even when no marker was added.
	 */
	private void addMarkerForVehicle(AssetStatus asset, boolean moveCamera) {
		if (asset != null) {
			LatLng assetLL = this.getLatLngForAsset(asset);

			// A position within 0.1 degrees of the equator or of the prime meridian is skipped.
			// For example, (51.5, -0.05) fails the longitude test, so neither a marker nor a zoom
			// is made for it.
			boolean shouldRecenterMap = (assetLL != null && (assetLL.latitude > 0.1 || assetLL.latitude < -0.1)
					&& (assetLL.longitude > 0.1 || assetLL.longitude < -0.1));
			// If it should recenter the map then setCenter to the latest asset position.
			if (shouldRecenterMap) {
				if (moveCamera) {
					LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
					boundsBuilder.include(assetLL);
					// When my-location is on and a fix exists, the fix is drawn and included in
					// the bounds, so both points stay on screen.
					if (this.shouldShowMyLocation && this.getLastLocation() != null) {
						this.drawMyLocationOnMap();
						boundsBuilder.include(this.getLastLocation());
					}
					LatLngBounds bounds = boundsBuilder.build();
					zoomToBounds(bounds);
				}

				// A missing position leaves the heading at 0, which keeps the vehicle icon
				// unrotated.
				float heading = 0;
				if (asset.getPosition() != null) {
					heading = asset.getPosition().getHeadingNum();
				}

				// Set the icon for the asset
				if (asset.getType() == AssetStatus.AssetType.VEHICLE && asset instanceof VehicleStatus) {
					// The icon class follows both the type and the runtime class: vehicles get a
					// rotated icon, drivers get the driver icon with the DRIVER snippet, and any
					// other asset gets a generic image.
					mMap.addMarker(new MarkerOptions().position(assetLL).title(asset.getId()).snippet(MARKER_TYPE_ASSET).anchor(0.5f, 0.5f)
							.icon(BitmapDescriptorFactory.fromBitmap(getAssetBitmap(asset, heading))));
				} else if (AssetStatus.AssetType.DRIVER == asset.getType() && asset instanceof DriverStatus) {
					mMap.addMarker(new MarkerOptions().position(assetLL).title(asset.getId()).snippet(MARKER_TYPE_DRIVER).anchor(0.5f, 0.5f)
							.icon(BitmapDescriptorFactory.fromBitmap(getAssetBitmap(asset))));
				} else {
					// This marker is given no title, so a click reaches the ASSET branch of
					// onMarkerClick with a null id.
					mMap.addMarker(new MarkerOptions().position(assetLL).snippet(MARKER_TYPE_ASSET)
							.anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(FleetUI.getInstance().getAssetImage(asset))));
				}
			}


			// When the asset's events are not loaded yet, they are fetched only if the event types
			// are already known. Otherwise the FLEET_EVENT_TYPES_WS branch of
			// dataManagerResultsAvailable starts the event fetch once the types arrive.
			if(this.getMapOverlayType()==DisplayItems.SHOW_VEHICLE){
				if (asset.getEvents() != null) {
					this.drawEventsOnMap(asset.getEvents());
				} else {
					FleetDataStore datastore = FleetUI.getInstance().getDataStore();
					// Fetched events come back as FLEET_EVENTS_WS and are drawn on top of the
					// current map.
					if (datastore.getEventTypes() != null) {
						datastore.fetchEvents(asset.getId());
					}
				}
			}
		}
	}

	/**
	 * Each favourite gets a marker without its own camera move, and one camera fit then covers
	 * every usable point. An empty or null favourites list draws nothing and leaves the camera
	 * where it is.
	 */
	private void addAllMarkersForVehicles() {
		List<AssetStatus> favesList = FleetUI.getInstance().getDataStore().getFavouriteList();
		if (favesList != null && favesList.size() > 0) {
			boolean isAPointIncluded = false;
			LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
			for (AssetStatus asset : favesList) {
				// The same 0.1-degree test as in addMarkerForVehicle decides which points join the
				// bounds, so the bounds match the markers actually drawn.
				this.addMarkerForVehicle(asset, false);
				LatLng assetLL = getLatLngForAsset(asset);
				boolean shouldRecenterMap = (assetLL != null && (assetLL.latitude > 0.1 || assetLL.latitude < -0.1)
						&& (assetLL.longitude > 0.1 || assetLL.longitude < -0.1));
				// If it should recenter the map then setCenter to the latest asset position.
				if (assetLL != null && shouldRecenterMap) {
					isAPointIncluded = true;
					boundsBuilder.include(assetLL);
				}
			}
			if (this.shouldShowMyLocation && this.getLastLocation() != null) {
				this.drawMyLocationOnMap();
				boundsBuilder.include(this.getLastLocation());
				isAPointIncluded = true;
			}

			// LatLngBounds.Builder.build throws IllegalStateException when nothing was included,
			// so the flag guards that case.
			if (isAPointIncluded) {
				LatLngBounds bounds = boundsBuilder.build();
				zoomToBounds(bounds);
			}
		}
	}

	/**
	 * Draws each area by its type string: "Polygon", "Rectangle", "Circle", "Polyline" or "Route".
	 * Any other type is skipped, and a missing or wrong-sized coordinate list is logged and
	 * skipped.
	 */
	private void drawLocations() {
		if (mLocations != null && mLocations.size() > 0) {
			ArrayList<Object> mutableLocations = new ArrayList<Object>();
			for (FleetLocation location : mLocations) {
				// The colour must be hex digits without the '#'. Color.parseColor throws
				// IllegalArgumentException for anything else, which ends the whole loop.
				int fillColor = Color.parseColor("#" + location.getColour());
				int red = Color.red(fillColor);
				int green = Color.green(fillColor);
				int blue = Color.blue(fillColor);
				// Only the RGB part is kept, and alpha is forced to 80 of 255, so every area is
				// drawn at about 31% opacity over the map.
				fillColor = Color.argb(80, red, green, blue);
				// getType() is dereferenced for each area, and each comparison is exact and
				// case-sensitive.
				if (location.getType().equals("Polygon")) {
					if (location.getCoordinates() != null && location.getCoordinates().size() > 0) {
						// Add a polygon on the map:
						PolygonOptions polygonOptions = new PolygonOptions();
						for (Place place : location.getCoordinates()) {
							GeoPoint gp = place.toGeoPoint();
							LatLng coords = new LatLng(gp.getLatitudeE6() / 1E6, gp.getLongitudeE6() / 1E6);
							polygonOptions = polygonOptions.add(coords);
						}
						Polygon polygon = mMap.addPolygon(polygonOptions.strokeWidth(1).strokeColor(Color.BLACK).fillColor(fillColor));
						mutableLocations.add(polygon);
					} else {
						Dbug.log("No Cooridnates");
					}
				} else if (location.getType().equals("Rectangle")) {
					// A rectangle needs exactly 4 corners. They are added in the order 0, 1, 3, 2,
					// so the outline is drawn with the third and fourth stored corners swapped.
					if (location.getCoordinates() != null && location.getCoordinates().size() == 4) {
						PolygonOptions rectOptions = new PolygonOptions();
						GeoPoint gp0 = location.getCoordinates().get(0).toGeoPoint();
						LatLng coords0 = new LatLng(gp0.getLatitudeE6() / 1E6, gp0.getLongitudeE6() / 1E6);
						rectOptions = rectOptions.add(coords0);

						GeoPoint gp1 = location.getCoordinates().get(1).toGeoPoint();
						LatLng coords1 = new LatLng(gp1.getLatitudeE6() / 1E6, gp1.getLongitudeE6() / 1E6);
						rectOptions = rectOptions.add(coords1);

						GeoPoint gp2 = location.getCoordinates().get(3).toGeoPoint();
						LatLng coords2 = new LatLng(gp2.getLatitudeE6() / 1E6, gp2.getLongitudeE6() / 1E6);
						rectOptions = rectOptions.add(coords2);

						GeoPoint gp3 = location.getCoordinates().get(2).toGeoPoint();
						LatLng coords3 = new LatLng(gp3.getLatitudeE6() / 1E6, gp3.getLongitudeE6() / 1E6);
						rectOptions = rectOptions.add(coords3);

						Polygon polygon = mMap.addPolygon(rectOptions.strokeWidth(1).strokeColor(Color.BLACK).fillColor(fillColor));
						mutableLocations.add(polygon);
					} else {
						Dbug.log("Rectangle Inconsistant points");
					}

				} else if (location.getType().equals("Circle")) {
					if (location.getCoordinates() != null && location.getCoordinates().size() > 0) {
						// Add a circle on the map:
						GeoPoint coord0 = location.getCoordinates().get(0).toGeoPoint();
						LatLng pos = getLatLngForGeoPoint(coord0);
						// The radius is parsed as a whole number of metres; a non-numeric value
						// throws NumberFormatException.
						CircleOptions circleOptions = new CircleOptions().center(pos).radius(Integer.parseInt(location.getRadiusMetres()));
						Circle circle = mMap.addCircle(circleOptions.strokeWidth(1).strokeColor(Color.BLACK).fillColor(fillColor));
						mutableLocations.add(circle);
					} else {
						Dbug.log("No Cooridnates");
					}
				} else if (location.getType().equals("Polyline") || location.getType().equals("Route")) {
					if (location.getCoordinates() != null && location.getCoordinates().size() > 0) {
						// Add a line on the map:
						PolylineOptions lineOptions = new PolylineOptions();
						for (Place place : location.getCoordinates()) {
							GeoPoint gp = place.toGeoPoint();
							LatLng coords = new LatLng(gp.getLatitudeE6() / 1E6, gp.getLongitudeE6() / 1E6);
							lineOptions = lineOptions.add(coords);
						}
						// Lines use the area colour, including its forced alpha, with a width of
						// 1.
						Polyline polyline = mMap.addPolyline(lineOptions.width(1).color(fillColor));
						mutableLocations.add(polyline);
					} else {
						Dbug.log("No Cooridnates");
					}
				}
			}
		} else {
			Dbug.log("Still no locations");
		}
	}

	/**
	 * Draws event markers without moving the camera. It is used when events are added over a map
	 * already showing a vehicle.
	 */
	private void drawEventsOnMap(List<FleetEvent> events) {
		drawEventsOnMap(events, false, false);
	}

	/**
	 * Each event's start position becomes a marker titled with the event id and tagged EVENT. The
	 * camera is fitted only when at least one point was added to the bounds.
	 */
	private void drawEventsOnMap(List<FleetEvent> events, boolean zoomToEvents, boolean zoomMyLocation) {
		if (events != null && events.size() > 0) {
			int includedBoundsCount = 0;
			LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
			for (FleetEvent event : events) {
				if (event.getStartPosition() != null) {
					LatLng eventLL = getLatLngForGeoPoint(event.getStartPosition().toGeoPoint());
					if (eventLL != null) {
						if (zoomToEvents) {
							boundsBuilder.include(eventLL);
							includedBoundsCount++;
						}

						// The icon resource is decoded again for every event drawn.
						Bitmap icon = BitmapFactory.decodeResource(getSherlockActivity().getResources(), R.drawable.icon_event);
						mMap.addMarker(new MarkerOptions().position(eventLL).title(event.getEventId()).snippet(MARKER_TYPE_EVENT).anchor(0.5f, 0.5f)
								.icon(BitmapDescriptorFactory.fromBitmap(icon)));
					}
				}
			}
			// zoomMyLocation adds the device's fix to the bounds, so a single event and the user
			// both stay on screen.
			if (zoomMyLocation && this.getLastLocation() != null) {
				this.drawMyLocationOnMap();
				boundsBuilder.include(this.getLastLocation());
				includedBoundsCount++;
			}
			// This count guards build(), which throws when no point was included.
			if (includedBoundsCount > 0) {
				LatLngBounds bounds = boundsBuilder.build();
				zoomToBounds(bounds);
			}
		}
	}

	private PositionList getPositions(VehicleMovement movement) {
		return movement == null ? null : movement.getMovementTrackPositions();
	}

	/**
	 * NO_SUBTRIP, the default when the argument is absent, returns null, so the whole movement is
	 * used.
	 */
	private Subtrip getSubtrip(VehicleMovement movement, int subtripId) {
		Subtrip subtrip = null;

		// For example, subtripId 2 reads index 1. A null subtrip list also gives null, so the
		// whole movement is used then as well.
		if (movement != null && subtripId != Subtrip.NO_SUBTRIP) {
			List<Subtrip> subtrips = movement.getSubtrips();

			// Apart from NO_SUBTRIP, subtripId must be between 1 and subtrips.size(), otherwise get()
			// throws IndexOutOfBoundsException.
			if (subtrips != null) {
				// The subtrip ID is 1-based; adjust it to a zero-based
				// index by subtracting 1:
				subtrip = subtrips.get(subtripId - 1);
			}
		}

		return subtrip;
	}

	/**
	 * Trims a track to the subtrip's time window and then adds the subtrip's own start and end
	 * positions at the ends. Without a subtrip, or with an empty or null track, the track is
	 * returned as it is.
	 */
	private PositionList getPositionsForSubtrip(PositionList trackPoints, Subtrip subtrip) {
		PositionList validPositions = trackPoints;

		if ((subtrip != null) && (trackPoints != null) && (trackPoints.size() != 0)) {
			// We must determine what portion of the trackPoints that we have
			// availble lies within the current subtrip.
			Position startPos = subtrip.getStartPos();
			Position endPos = subtrip.getEndPos();
			validPositions = new PositionList();

			// Example with 10 points at times t0..t9 and a subtrip from t3 to t6: the start search
			// stops at index 3 and the end search at index 6, then backs up to 5. The result is
			// startPos, points 3, 4, 5 and endPos.
			int indexOfFirstPos = 0;
			int indexOfLastPos = trackPoints.size() - 1;
			boolean includeSubtripStartInResult = false;
			boolean includeSubtripEndInResult = false;
			int firstPositionIndex = indexOfFirstPos;
			int lastPositionIndex = indexOfLastPos;

			if (startPos != null) {
				Date startDate = startPos.getDateTime();

				if (startDate != null) {
					includeSubtripStartInResult = true;

					// Find the start position; stop the search when we find it,
					// or when the search goes beyond the last element in the
					// list:
					boolean startFound = false;
					// The loop stops before testing the last index. If every earlier point is
					// before the start, or lacks a date, firstPositionIndex ends on the last point
					// and that point is taken without a check.
					while ((startFound == false) && (firstPositionIndex < indexOfLastPos)) {
						Position pos = trackPoints.get(firstPositionIndex);

						Date date = pos.getDateTime();
						if ((date == null) || (startDate.after(date))) {
							firstPositionIndex++;
							continue;
						}
						startFound = true;
					}
				}
			}

			if (endPos != null) {
				Date endDate = endPos.getDateTime();

				if (endDate != null) {
					includeSubtripEndInResult = true;

					// Find the finish position; stop the search when we find it,
					// or when the search has gone beyond the last element in the
					// list:
					boolean endFound = false;
					// The end search begins at the start index. When no point reaches endDate, it
					// stops on the last index and keeps that point, because the decrement only
					// happens on a match.
					lastPositionIndex = firstPositionIndex;
					while ((endFound == false) && (lastPositionIndex < indexOfLastPos)) {
						Position pos = trackPoints.get(lastPositionIndex);

						Date date = pos.getDateTime();
						if ((date == null) || (endDate.after(date))) {
							lastPositionIndex++;
							continue;
						}
						endFound = true;
						// The found point is the first one at or after endDate, so the index steps
						// back to keep only points before the end. If the match is at the start
						// index, lastPositionIndex drops below firstPositionIndex and no track
						// points are copied.
						lastPositionIndex--;
					}
				}
			}

			// Now that we've found the first and last positions contained within
			// the portion of interest, "copy" those elements to the PositionList
			// that will be returned by this method:
			validPositions = new PositionList();

			// Inclusive on both ends. When no end date is given, lastPositionIndex is still the
			// last index, so the copy runs to the end of the track.
			for (int i = firstPositionIndex; i <= lastPositionIndex; i++) {
				validPositions.add(trackPoints.get(i));
			}

			// The subtrip's start goes in front of the copied points and its end goes after them,
			// so the line begins and ends exactly at the subtrip's recorded positions.
			if (includeSubtripStartInResult) {
				validPositions.add(0, startPos);
			}

			if (includeSubtripEndInResult) {
				validPositions.add(endPos);
			}
		} // end if

		return (validPositions);
	}

	/**
	 * Draws the trimmed track as one polyline with start and end markers, then fits the camera and
	 * adds the areas in later posts.
	 */
	private void showRoute(PositionList trackPoints, Subtrip subtrip, boolean showMyLocation) {
		// The guard below checks the untrimmed track. The trimmed list is still non-empty when the
		// subtrip supplies its own start or end.
		PositionList validPositions = getPositionsForSubtrip(trackPoints, subtrip);

		// Nothing is drawn when there are no positions
		if ((trackPoints != null) && (trackPoints.size() != 0)) {
			mMap.clear();
			setUpMap();
						
			// Non-geodesic, so consecutive points are joined by straight segments in screen space.
			PolylineOptions lineOpts = new PolylineOptions().width(5).color(Color.parseColor("#700000FF")).geodesic(false);
			LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
			int index = 0;
			// The first point gets a start marker and the last an end marker. A track of one point
			// gets only the start marker, because index 0 is tested first.
			for (Position position : validPositions) {
				// Draw the start and stop markers:
				if (index == 0) {
					this.showPosition(true, position, false);
				} else if (index == validPositions.size() - 1) {
					this.showPosition(false, position, false);
				}
				index++;
				LatLng posLL = getLatLngForGeoPoint(position.toGeoPoint());
				lineOpts.add(posLL);
				boundsBuilder.include(posLL);
			}
			mMap.addPolyline(lineOpts);

			if (showMyLocation && this.getLastLocation() != null) {
				this.drawMyLocationOnMap();
				boundsBuilder.include(this.getLastLocation());
			}
			final LatLngBounds finalBounds = boundsBuilder.build();
			// The camera fit and the area drawing are posted so they run after this pass, in that
			// order. showPosition skips its own area post in SHOW_TRIP, so the areas are drawn
			// once.
			this.refreshButton.post(new Runnable() {

				@Override
				public void run() {
					zoomToBounds(finalBounds);
				}
			});

			this.refreshButton.post(new Runnable() {

				@Override
				public void run() {
					drawLocations();
				}
			});
		} // end if
	}

	/**
	 * Null when the client is missing, not connected or has no fix yet. Every caller checks for
	 * null before drawing or adding to bounds.
	 */
	private LatLng getLastLocation() {
		LatLng location;
		if (mLocationClient != null && mLocationClient.isConnected()) {
			Location loc = mLocationClient.getLastLocation();
			location = loc != null ? new LatLng(loc.getLatitude(), loc.getLongitude()) : null;
		} else {
			location = null;
		}
		return location;
	}

	/**
	 * The marker title format read back by getPositionFromIdString. For example, asset "A",
	 * movement "M" and position "P" give "A:M:P".
	 */
	private String getIdStringForPosition(Position pos) {
		return pos.getAssetId() + ":" + pos.getMovementId() + ":" + pos.getPositionId();

	}

	/**
	 * Exactly three parts are needed. An id containing ':' gives more parts, and an empty last id
	 * is dropped by split, as in "A:M:", so both give null.
	 */
	private Position getPositionFromIdString(String idString) {
		Position pos = null;
		String[] ids = idString.split(":");

		if (ids != null && ids.length == 3) {
			pos = FleetUI.getInstance().getDataStore().getPositionById(ids[0], ids[1], ids[2]);
		}

		return pos;
	}

	/**
	 * Adds the marker for one position. A null isStartOfMovement uses the plain location pin but
	 * still tags it START, so a click resolves the position from the title.
	 */
	private void showPosition(Boolean isStartOfMovement, Position pos, boolean showMyLocation) {
		String typeLocation;
		if (pos != null) {
			LatLng posLatLng = this.getLatLngForGeoPoint(pos.toGeoPoint());
			if (posLatLng != null) {
				int positionPin;
				if (isStartOfMovement == null) {
					positionPin = R.drawable.icon_location;
					typeLocation = MARKER_TYPE_START_POSITION;
				} else if (isStartOfMovement.booleanValue()) {
					positionPin = R.drawable.icon_start;
					typeLocation = MARKER_TYPE_START_POSITION;
				} else {
					positionPin = R.drawable.icon_end;
					typeLocation = MARKER_TYPE_END_POSITION;
				}

				// The title carries the full id string, so the popover can find the position again
				// through the data store.
				mMap.addMarker(new MarkerOptions().position(posLatLng).title(getIdStringForPosition(pos)).snippet(typeLocation).anchor(0.5f, 0.5f)
						.icon(BitmapDescriptorFactory.fromResource(positionPin)));
			}
			// A route's start and end markers come through here too; showRoute draws its areas once.
			if (getMapOverlayType() != DisplayItems.SHOW_TRIP) {
				this.refreshButton.post(new Runnable() {

					@Override
					public void run() {
						drawLocations();
					}
				});
			}
		}
	}

	/**
	 * Redraws the trip modes from cached data only; newer data is requested elsewhere, by
	 * doRefresh and refreshRoute.
	 */
	private void displayTripInfo(final boolean showMyLocation) {
		this.refreshButton.post(new Runnable() {

			@Override
			public void run() {
				hideLoading();
			}
		});

		FleetDataStore dataStore = FleetUI.getInstance().getDataStore();
		VehicleMovement movement = dataStore.getMovementById(this.getAssetId(), this.getMovementId());
		PositionList trackPoints = getPositions(movement);
		Subtrip subtrip;

		// getSubtripId returns NO_SUBTRIP unless the arguments name one, in which case getSubtrip
		// returns null and the whole movement is used.
		subtrip = getSubtrip(movement, this.getSubtripId());

		int mapOverlayType = getMapOverlayType();
		// showRoute clears the map for a trip; a single marker is drawn again on a cleared map.
		if (mapOverlayType != DisplayItems.SHOW_TRIP) {
			mMap.clear();
			setUpMap();
		}
		switch (mapOverlayType) {
		case DisplayItems.SHOW_TRIP: {
			showRoute(trackPoints, subtrip, showMyLocation);
			break;
		}
		case DisplayItems.SHOW_START_LOCATION: {
			// A subtrip's button shows the subtrip's own start; with no subtrip, the whole track's.
			trackPoints = getPositionsForSubtrip(trackPoints, subtrip);
			// For a subtrip, index 0 is the subtrip's inserted start position, not the first track
			// point inside its window.
			if (trackPoints != null && trackPoints.size() > 0) {
				int indexOfFirstPosition = 0;

				Position startPos = trackPoints.get(indexOfFirstPosition);
				this.showPosition(true, startPos, showMyLocation);

				LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
				LatLng posLL = getLatLngForGeoPoint(startPos.toGeoPoint());
				boundsBuilder.include(posLL);
				if (showMyLocation && this.getLastLocation() != null) {
					this.drawMyLocationOnMap();
					boundsBuilder.include(this.getLastLocation());
				}

				final LatLngBounds finalBounds = boundsBuilder.build();
				this.refreshButton.post(new Runnable() {

					@Override
					public void run() {
						zoomToBounds(finalBounds);
					}
				});
			}
			break;
		}

		case DisplayItems.SHOW_END_LOCATION: {
			// For a subtrip, the last index is the inserted end position of the subtrip.
			trackPoints = getPositionsForSubtrip(trackPoints, subtrip);
			if (trackPoints != null && trackPoints.size() > 0) {
				int indexOfLastPosition = trackPoints.size() - 1;

				Position endPos = trackPoints.get(indexOfLastPosition);
				this.showPosition(false, endPos, showMyLocation);

				LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
				LatLng posLL = getLatLngForGeoPoint(endPos.toGeoPoint());
				boundsBuilder.include(posLL);
				if (showMyLocation && this.getLastLocation() != null) {
					this.drawMyLocationOnMap();
					boundsBuilder.include(this.getLastLocation());
				}

				final LatLngBounds finalBounds = boundsBuilder.build();
				this.refreshButton.post(new Runnable() {

					@Override
					public void run() {
						zoomToBounds(finalBounds);
					}
				});
			}
			break;
		}
		case DisplayItems.SHOW_SINGLE_POSITION:{
			
			// Looked up by the three ids from the arguments. showPosition draws the marker and
			// posts the area drawing.
			Position position = dataStore.getPositionById(this.getAssetId(), this.getMovementId(), this.getPositionId());
			if(position!=null){
				this.showPosition(null, position, showMyLocation);
			}
			break;
		}

		} // end switch
	}

	/**
	 * Called from the timer thread, so doRefresh is posted to run on the UI thread.
	 */
	protected void startTimerRefresh() {
		this.refreshButton.post(new Runnable() {

			@Override
			public void run() {
				doRefresh();
			}
		});
	}

	/**
	 * Requests fresh data for the current mode. The vehicle and trail results come back through
	 * dataManagerResultsAvailable, while the trip modes also redraw at once from cached data.
	 */
	@Override
	public void doRefresh() {
		// Now force an update of the current data:
		int mapOverlayType;

		// The title and buttons are updated on the UI thread first, so that the mode's controls
		// match before any data arrives.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				setUIforOverlayType(getMapOverlayType());
			}
		});

		FleetDataStore dataStore = FleetUI.getInstance().getDataStore();
		mapOverlayType = getMapOverlayType();
		switch (mapOverlayType) {
		case DisplayItems.SHOW_ALL_VEHICLES: {
			// The all-vehicles mode cannot follow. It leaves follow mode and restores
			// auto-refresh, but only when follow was on, to avoid registering twice.
			if (this.follow_on) {
				this.stopFollowTimers();
				dataStore.registerAutoRefreshObserver(this);
			}
			this.follow_on = false;
			this.refreshButton.post(new Runnable() {

				@Override
				public void run() {
					showLoading(MapV2Fragment.this.getString(R.string.Refreshing));
				}
			});
			String assetIds = null;
			String driverIds = null;
			String apiId = null;
			List<AssetStatus> favesList = dataStore.getFavouriteList();
			StringBuilder assetIdsBuilder = new StringBuilder();
			StringBuilder driverIdsBuilder = new StringBuilder();
			// Collect the comma-separated API IDs of the favourite vehicles and drivers:
			for (AssetStatus asset : favesList) {
				// Get the longer version of the asset ID:
				apiId = AssetStatus.getApiId(asset.getId());
				// Assets without a non-blank API id are left out. For example, vehicles "V1" and
				// "V2" and driver "D1" build "V1,V2," and "D1,".
				if (StringUtils.isNonBlankString(apiId)) {
					if (asset.getType() == AssetStatus.AssetType.VEHICLE) {
						assetIdsBuilder.append(apiId).append(",");
					}
					if (AssetStatus.AssetType.DRIVER == asset.getType()) {
						driverIdsBuilder.append(apiId).append(",");
					}
				}
			}

			// The trailing comma is removed from each non-empty list, which turns "V1,V2," into
			// "V1,V2". An empty list is passed as null instead of "".
			int assetIdsBuilderLength = assetIdsBuilder.length();
			int driverIdsBuilderLength = driverIdsBuilder.length();
			if (assetIdsBuilderLength > 0 || driverIdsBuilderLength > 0) {
				if (assetIdsBuilderLength > 0) {
					assetIdsBuilder.deleteCharAt(assetIdsBuilderLength - 1);
				}
				if (driverIdsBuilderLength > 0) {
					driverIdsBuilder.deleteCharAt(driverIdsBuilderLength - 1);
				}
				// The lengths were read before the commas were deleted, so these tests still
				// describe whether each list had any id.
				assetIds = assetIdsBuilderLength > 0 ? assetIdsBuilder.toString() : null;
				driverIds = driverIdsBuilderLength > 0 ? driverIdsBuilder.toString() : null;
				// Now that we have a list of Asset IDs, perform an update for all of
				// these assets:
				// The manager will notify us of updates when they occur
				dataStore.fetchFavourites(assetIds, driverIds);
			} else {
				// No favourite has a usable ID, so there is nothing to fetch:
				this.refreshButton.post(new Runnable() {

					@Override
					public void run() {
						hideLoading();
					}
				});
			}
			break;
		}

		case DisplayItems.SHOW_VEHICLE: {
			this.refreshButton.post(new Runnable() {

				@Override
				public void run() {
					showLoading(MapV2Fragment.this.getString(R.string.Refreshing));
				}
			});
			// Drivers and vehicles use different detail fetches. The result is handled when the
			// store reports ASSET_DETAILS_UPDATED or LIST_UPDATE_ALL_VEHICLES.
			AssetStatus asset = dataStore.getAssetById(this.getAssetId());
			if(asset.getType() == AssetStatus.AssetType.DRIVER)
				dataStore.fetchDriverDetails(this.getAssetId());
			else
				dataStore.fetchVehicleDetails(this.getAssetId());
			break;
		}

		case DisplayItems.SHOW_TRIP: {
			// The cached route is drawn right away, and refreshRoute then asks for the newer
			// trail, which arrives as MOVEMENT_TRACK.
			this.getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					displayTripInfo(shouldShowMyLocation);
				}
			});

			// Also download a trip trail for this trip:
			refreshRoute();
			break;
		}
		case DisplayItems.SHOW_START_LOCATION:
		case DisplayItems.SHOW_END_LOCATION:
		case DisplayItems.SHOW_SINGLE_POSITION: {
			this.getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					displayTripInfo(shouldShowMyLocation);
				}
			});

			break;
		}
		// Events are taken from the cached asset; no fetch is started here.
		case DisplayItems.SHOW_EVENT: {
			this.updateCurrentEvent(this.shouldShowMyLocation);
			break;
		}
		}
	}

	// /////////////////////////////////////////////////////////////////////
	// Implementatiion of the "DataManagerObserver" interface:
	// /////////////////////////////////////////////////////////////////////

	@Override
	public void dataManagerError(int id, String errorMessage) {
		// Only the vehicle list and trail requests started a loading indicator that an error has
		// to dismiss.
		if (EventId.LIST_UPDATE_ALL_VEHICLES == id || EventId.MOVEMENT_TRACK == id) {
			this.refreshButton.post(new Runnable() {

				@Override
				public void run() {
					isBusy = false;
					hideLoading();
				}
			});
		}
	}

	/**
	 * The vehicle block and the trip block are independent. The final else runs for every event
	 * except SHOW_TRIP with MOVEMENT_TRACK, so area, event, organisation and geolocation events
	 * are handled in every mode.
	 */
	@Override
	public void dataManagerResultsAvailable(int id, DataHandler dataHandler) {

		// The vehicle overlays want to know when the vehicle detail has changed:
		int mapOverlayType = getMapOverlayType();
		// Vehicle updates are ignored in the other modes. updateVehiclesOnMap posts its own
		// redraw.
		if (mapOverlayType == DisplayItems.SHOW_ALL_VEHICLES || mapOverlayType == DisplayItems.SHOW_VEHICLE) {
			if (EventId.ASSET_DETAILS_UPDATED == id || EventId.LIST_UPDATE_ALL_VEHICLES == id) {
				hideLoading();
				updateVehiclesOnMap(shouldShowMyLocation);
			}
		}
		// The handler for MOVEMENT_TRACK is taken to be a WsTripGPSTrail, and the cast below
		// relies on that.
		if (mapOverlayType == DisplayItems.SHOW_TRIP && EventId.MOVEMENT_TRACK == id) {
			this.hideLoading();

			// First, check that the Trip GPS Trail that is being supplied by the
			// FleetDataStore, pertains to the trip that is currently being displayed:
			WsTripGPSTrail wsGetTripGpsTrail = (WsTripGPSTrail) dataHandler;
			// A trail for another asset or trip is ignored, which can happen when the fragment was
			// switched while a request was running.
			String tripAssetId = wsGetTripGpsTrail.getAssetId();
			String tripId = wsGetTripGpsTrail.getTripId();

			// Did we get an AssetId and a tripId in the response?
			if ((tripAssetId != null) && (tripId != null)) {
				// Our asset id is currently available, and is needed
				// now:
				String assetId = this.getAssetId();

				// How about the current tripId?
				String movementId = this.getMovementId();

				// Now lets verify (and assert) that the AssetId matches and
				// the tripID matches:
				if ((tripAssetId.equals(assetId)) && (tripId.equals(movementId))) {
					// Now "get the trip" that we'll be using to display the trail:
					VehicleMovement movement = FleetUI.getInstance().getDataStore().getMovementById(assetId, movementId);

					// The trail is read back from the store's movement, then trimmed to the
					// subtrip by showRoute.
					PositionList positions = this.getPositions(movement);
					Subtrip subtrip = getSubtrip(movement, this.getSubtripId());

					// And, finally, get the thread to interacte with the UI and
					// display the "results" from this Observerable event:
					final PositionList pos = positions;
					final Subtrip st = subtrip;
					// Drawing is posted to the UI thread, and the loading state is reset even when
					// the movement has no positions.
					this.refreshButton.post(new Runnable() {

						@Override
						public void run() {
							if (pos != null) {
								showRoute(pos, st, shouldShowMyLocation);
							}
							isBusy = false;
							hideLoading();
						}
					});
				} // end if
			} // end if
		} else {
			// mLocations is replaced inside the post. A redraw already queued before it therefore
			// still sees the old value, while this post draws the new areas.
			if (EventId.FLEET_LOCATIONS_WS == id) {
				this.refreshButton.post(new Runnable() {

					@Override
					public void run() {
						// Set here, on the UI thread, so a redraw queued before this one does not
						// draw the areas as well.
						mLocations = FleetUI.getInstance().getDataStore().getLocations();
						drawLocations();
					}
				});
			} else if (EventId.FLEET_EVENT_TYPES_WS == id) {
				// Completes the chain started in addMarkerForVehicle, which deferred the event
				// fetch until the types were known.
				if (this.getMapOverlayType()== DisplayItems.SHOW_VEHICLE){
					FleetUI.getInstance().getDataStore().fetchEvents(this.getAssetId());
				}
			} else if (EventId.FLEET_EVENTS_WS == id) {
				// In SHOW_EVENT the map is rebuilt around the one event; elsewhere the asset's
				// events are drawn on top.
				AssetStatus asset = FleetUI.getInstance().getDataStore().getAssetById(getAssetId());
				if (this.getMapOverlayType() == DisplayItems.SHOW_EVENT) {
					this.updateCurrentEvent(false);
				} else if (asset != null) {
					// For overlays other than SHOW_EVENT, events are added on top of the current
					// map without clearing it. The favourites map has no asset of its own, and
					// another screen's events draw nothing on it.
					drawEventsOnMap(asset.getEvents());
				}
			} else if (EventId.FLEET_SELECTED_ORG_CHANGED == id) {
				// The map is cleared at once, so data from the previous organisation disappears
				// before the refresh replaces it.
				if (mMap != null) {
					mMap.clear();
					setUpMap();
				}
				doRefresh();
			} else if (EventId.GEOLOCATION == id) {
				// An open asset or driver popover takes priority; it gets its message rebuilt with
				// the newly resolved address.
				if (currentlyShownAssetStatus != null && currentlyShownAlertDialog != null) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							currentlyShownAlertDialog.setMessage(getMessageForAsset(currentlyShownAssetStatus));
						}
					});
				} else if (mapOverlayType == DisplayItems.SHOW_TRIP || mapOverlayType == DisplayItems.SHOW_START_LOCATION
						|| mapOverlayType == DisplayItems.SHOW_END_LOCATION || mapOverlayType == DisplayItems.SHOW_SINGLE_POSITION) {
					// In the position modes the title depends on geolocation text, so it is
					// rebuilt.
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							setUIforOverlayType(getMapOverlayType());
						}
					});
				}
			}
		}
	}

	/**
	 * Finds the event named in the arguments among the asset's events. When it is absent, the list
	 * is empty and the map is cleared with no event drawn and no camera move.
	 */
	private void updateCurrentEvent(final boolean showMyLocation) {
		List<FleetEvent> events = new ArrayList<FleetEvent>();
		AssetStatus asset = FleetUI.getInstance().getDataStore().getAssetById(getAssetId());
		if (asset != null && asset.getEvents() != null) {
			FleetEvent event = null;
			for (FleetEvent currentEvent : asset.getEvents()) {
				if (currentEvent.getEventId().equals(this.getEventId())) {
					event = currentEvent;
					break;
				}
			}
			if (event != null) {
				events.add(event);
			}
		}

		final List<FleetEvent> finalList = events;
		// The two posts run in order, so the areas are drawn after the clear and the event marker.
		this.refreshButton.post(new Runnable() {

			@Override
			public void run() {
				mMap.clear();
				setUpMap();
				drawEventsOnMap(finalList, true, showMyLocation);
			}
		});

		this.refreshButton.post(new Runnable() {

			@Override
			public void run() {
				drawLocations();
			}
		});
	}

	// //////////////////////////////////////////////////////////////////////
	// Private methods used for the implementation of this class:
	// /////////////////////////////////////////////////////////////////////

	/**
	 * This method is responsible for refreshing the Route (Trip Trail) that is
	 * displayed when this fragment is being used to display the vehicle's trip
	 * trail.
	 */
	private void refreshRoute() {

		// Now update the list of displayed trips...
		FleetDataStore dataStore = FleetUI.getInstance().getDataStore();
		// The trail is requested for the time range between the first and last stored track points
		// of the whole movement. Nothing is fetched unless both points have a date.
		VehicleMovement movement = dataStore.getMovementById(this.getAssetId(), this.getMovementId());

		if (movement != null) {
			PositionList positions = movement.getMovementTrackPositions();
			int numPositions = positions != null ? positions.size() : 0;
			if (positions != null && numPositions != 0) {
				// Next we"ll get the start and end times of the trip, so that
				// the route can be refreshed:
				Position startPos = positions.get(0);
				Position endPos = positions.get(numPositions - 1);

				// Was this data even available?
				if ((startPos.getDateTime() != null) && (endPos.getDateTime() != null)) {
					// Since the data is available, we can read the timestamps
					// off of the start and end positions for the trip:
					String tripStartTime = startPos.getDateTimeAsTimestamp();
					String tripEndTime = endPos.getDateTimeAsTimestamp();

					// The result comes back as MOVEMENT_TRACK and is checked against the current
					// asset and movement ids before it is drawn.
					dataStore.fetchTripGpsTrail(movement.getMovementId(), movement.getAssetId(), tripStartTime, tripEndTime);
					this.refreshButton.post(new Runnable() {

						@Override
						public void run() {
							showLoading(MapV2Fragment.this.getString(R.string.Refreshing));
						}
					});
				} // end if
			} // end if
		} // end if
	}

	/**
	 * Updates are requested in onConnected but not used here. getLastLocation reads the client's
	 * latest fix when needed.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	/**
	 * Called after the connect() in setUpLocationClientIfNeeded; updates use REQUEST's 5-second
	 * interval and high accuracy.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		mLocationClient.requestLocationUpdates(REQUEST, this); // LocationListener
	}

	@Override
	public void onDisconnected() {
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}

	/**
	 * Hides the map-type dialog rather than dismissing it.
	 */
	@Override
	public void closeDialog(Dialog dialog) {
		dialog.hide();
	}

	/**
	 * Any value other than the MapTypeDialog types leaves the map type unchanged, while the toast
	 * reports Street.
	 */
	@Override
	public void submitAction(int submissionType) {
		// Street is the toast's default, so it is also what an unknown type reports.
		int mapTypeRes = R.string.Street;
		switch (submissionType) {
		case MapTypeDialog.Type.MAP_TYPE_SATELLITE:
			mapTypeRes = R.string.Satellite;
			mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			break;
		case MapTypeDialog.Type.MAP_TYPE_HYBRID:
			mapTypeRes = R.string.Hybrid;
			mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			break;
		case MapTypeDialog.Type.MAP_TYPE_STREET:
			mapTypeRes = R.string.Street;
			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			break;
		default:
			break;
		}
		Toast.makeText(getSherlockActivity(), this.getString(R.string.MapType) + ": " + this.getString(mapTypeRes), Toast.LENGTH_SHORT).show();
	}

}
