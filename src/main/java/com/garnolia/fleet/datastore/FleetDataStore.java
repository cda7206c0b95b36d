package com.garnolia.fleet.datastore;

import android.content.Context;
import android.content.Intent;

import com.cyletix.common.Constants;
import com.cyletix.common.StringUtils;
import com.cyletix.data.DataHandler;
import com.cyletix.data.DataListener;
import com.cyletix.lib.flurry.wrapper.FlurryWrapper;
import com.crittercism.app.Crittercism;
import com.brileza.mix.activities.LoginActivity;
import com.garnolia.fleet.FleetUI;
import com.garnolia.fleet.data.model.FleetEventType;
import com.garnolia.fleet.data.model.FleetLocation;
import com.garnolia.fleet.miscellaneous.FleetPreferences;
import com.garnolia.fleet.webservices.FleetGetEventTypes;
import com.garnolia.fleet.webservices.FleetGetEvents;
import com.garnolia.fleet.webservices.WsDriverDetails;
import com.garnolia.fleet.webservices.WsDrivers;
import com.garnolia.fleet.webservices.WsGeolocation;
import com.garnolia.fleet.webservices.WsGetLocations;
import com.garnolia.fleet.webservices.WsLogin;
import com.garnolia.fleet.webservices.WsOrganisationList;
import com.garnolia.fleet.webservices.WsSearch;
import com.garnolia.fleet.webservices.WsSiteList;
import com.garnolia.fleet.webservices.WsTripGPSTrail;
import com.garnolia.fleet.webservices.WsTrips;
import com.garnolia.fleet.webservices.WsUpdateFavourites;
import com.garnolia.fleet.webservices.WsVehicleDetails;
import com.garnolia.fleet.webservices.WsVehicles;
import com.garnolia.lib.config.AppConfig;
import com.garnolia.lib.debug.Dbug;
import com.garnolia.lib.mix.data.gson.GsonGeolocation;
import com.garnolia.lib.mix.data.model.AssetStatus;
import com.garnolia.lib.mix.data.model.DriverStatus;
import com.garnolia.lib.mix.data.model.FleetEvent;
import com.garnolia.lib.mix.data.model.Geolocation;
import com.garnolia.lib.mix.data.model.Organisation;
import com.garnolia.lib.mix.data.model.Position;
import com.garnolia.lib.mix.data.model.PositionList;
import com.garnolia.lib.mix.data.model.Site;
import com.garnolia.lib.mix.data.model.Subtrip;
import com.garnolia.lib.mix.data.model.VehicleMovement;
import com.garnolia.lib.mix.data.model.VehicleMovementList;
import com.garnolia.lib.mix.data.model.VehicleStatus;
import com.garnolia.lib.mix.datastore.DataManagerObserver;
import com.garnolia.lib.mix.datastore.EventId;
import com.garnolia.lib.mix.datastore.MixDataStore;
import com.garnolia.lib.mix.miscellaneous.Strings;
import com.garnolia.lib.mix.webservices.AMixWebService;
import com.garnolia.lib.mix.webservices.WSConstants;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Manages persisting and retrieving fleet data from the web services
 * and the local preferences.
 */
public class FleetDataStore extends MixDataStore implements DataListener,
		DataManagerObserver {

	/**
	 * With one thread, requests run one at a time in submission order, and a slow call delays
	 * every later one. The fields read inside the runnables are not synchronized.
	 */
	private static final int EXECUTOR_THREAD_COUNT = 1;

	// Organisation and site loading state
	private boolean autoRefreshSitesOnOrgChange = true;
	private boolean orgsLoaded = false;
	private boolean sitesLoaded = false;
	private boolean refreshingOrganisationList = false;
	private boolean refreshingSiteList = false;


	// Fleet Data Variables
	private String selectedOrganisationId;
	/**
	 * An empty id selects Site.ALL through getSiteById.
	 */
	private String selectedSiteId = "";

	// Executor for web service calls (single threaded)
	private ExecutorService wsExecutorService =
			Executors.newFixedThreadPool(EXECUTOR_THREAD_COUNT);

	// Organisation and Site Data
	private List<Organisation> organisationList = new ArrayList<Organisation>();
	/**
	 * Hashtable rejects null keys and values. An organisation or site with a null id throws when
	 * the lookup is rebuilt.
	 */
	private Hashtable<String, Organisation> organisationLookup =
			new Hashtable<String, Organisation>();
	private List<Site> siteList = new ArrayList<Site>();
	private Hashtable<String, Site> siteLookup = new Hashtable<String, Site>();

	// Asset Id Lists
	private List<String> fleetSearchIds = new ArrayList<String>();
	/**
	 * Holds ids only, in insertion order. The asset data lives in fleetAssetCache.
	 */
	private List<String> fleetFaveIds = new ArrayList<String>();
	// Asset Cache
	private Hashtable<String, AssetStatus> fleetAssetCache = 
			new Hashtable<String, AssetStatus>();

	private List<FleetEventType> eventTypes;

	private List<FleetLocation> locations;

	// Constructor for Fleet Data Datastore
	public FleetDataStore() {
		// Register for events that we need to monitor, all of
		// these are broadcasts relating to our own datastore
		// operations (not webservices)
		registerObserver(this, EventId.FLEET_FAVES_LOADED_FROM_DB);
		// The store observes its own broadcasts. This drives the startup chain: orgs loaded, then
		// the saved org is restored, then the org change fetches sites, then the sites load ends
		// with ORGANISATION_AND_SITE_LOADING_COMPLETE.
		registerObserver(this, EventId.FLEET_ORGS_LOADED_FROM_WS);
		registerObserver(this, EventId.FLEET_SELECTED_ORG_CHANGED);
		registerObserver(this, EventId.FLEET_SITES_LOADED_FROM_WS);
		registerObserver(this, EventId.ASSET_DETAILS_UPDATED);
	}

	// ----------------------------------------------------------------------
	// Web Service Calls
	// ----------------------------------------------------------------------

	/**
	 * Login user
	 *
	 */
	public void login(final String username, final String password) {

		Runnable loginRunnable = new Runnable() {
			@Override
			public void run() {
				WsLogin ws = new WsLogin(
						AppConfig.getInstance().getWebserviceHostName(),
						AppConfig.getInstance().getWebserviceURL(),
						FleetDataStore.this);

				Hashtable<String, String> args = new Hashtable<String, String>();

				// A null username or password leaves that key out of the request rather than
				// sending an empty value.
				if (username != null) {
					args.put("username", username);
				}
				if(password != null) {
					args.put("password", password);
				}

				// Execute the web service call
				ws.fetch(args);
			}
		};
		wsExecutorService.execute(loginRunnable);
	}

	/**
	 * Fetch list of organisations, stopping the auto refresh timer
	 * until they are loaded
	 * <br><br>
	 * Broadcasts EventId.FLEET_ORGS_LOADED_FROM_WS when datastore
	 * complete.
	 */
	public void fetchOrganisationList() {
		// The refreshing flag is set and orgsLoaded cleared before any result can arrive on the
		// executor.
		this.refreshingOrganisationList = true;
		broadcastSuccessToObservers(EventId.ORGANISATION_LOADING_STARTED, null);
		this.orgsLoaded = false;
		stopAutoRefreshTimer();
		Runnable organisationListRunnable = new Runnable() {
			@Override
			public void run() {
				WsOrganisationList ws = new WsOrganisationList(
						AppConfig.getInstance().getWebserviceHostName(),
						AppConfig.getInstance().getWebserviceURL(),
						FleetDataStore.this);

				Hashtable<String, String> args = new Hashtable<String, String>();

				if (sessionId != null) {
					args.put("auth", sessionId);
				}

				// execute the web service call
				ws.fetch(args);
			}
		};

		// Execute the web service call
		wsExecutorService.execute(organisationListRunnable);
	}

	public List<FleetEventType> getEventTypes() {
		if (eventTypes == null) {
			fetchEventTypes(getSelectedOrganisationId());
		}
		return eventTypes;
	}

	private void fetchEventTypes(final String orgId) {
		Runnable eventTypesRunnable = new Runnable() {
			@Override
			public void run() {
				FleetGetEventTypes ws = new FleetGetEventTypes(
						AppConfig.getInstance().getWebserviceHostName(),
						AppConfig.getInstance().getWebserviceURL(),
						FleetDataStore.this);

				Hashtable<String, String> args = new Hashtable<String, String>();

				if (sessionId != null) {
					args.put("auth", sessionId);
				}

				if(orgId != null) {
					args.put("organisation_id", orgId);
				}

				ws.fetch(args);
			}
		};

		wsExecutorService.execute(eventTypesRunnable);
	}

	public String getDescriptionForEventType(String eventTypeId) {
		String s = null;

		// Returns null when the id is null, the types are not loaded or empty, or nothing matches.
		// The first match wins.
		if (eventTypeId == null || eventTypes == null || eventTypes.size() == 0) {
			return s;
		}

		for (FleetEventType fleetEventType : eventTypes) {
			if (fleetEventType.getEventTypeId().equals(eventTypeId)) {
				s = fleetEventType.getDescription();
				break;
			}
		}

		return s;
	}

	public void fetchEvents (String assetId) {

		String vehicleId = null;
		String driverId = null;

		// The asset id prefix picks the argument. An id starting with neither V nor D sends
		// neither a vehicle nor a driver id. assetId must be non-null.
		if (assetId.startsWith("V")) {
			vehicleId = AssetStatus.getApiId(assetId);
		}

		if (assetId.startsWith("D")) {
			driverId = AssetStatus.getApiId(assetId);
		}

		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

		// Events from the last 24 hours
		String to = formatter.format(new Date(System.currentTimeMillis()));
		// The window is 86,400,000 ms, which is 24 × 60 × 60 × 1000, one day back from now. Both
		// ends are formatted as UTC yyyyMMddHHmmss.
		String from = formatter.format(new Date(System.currentTimeMillis() - 86400000L));
		fetchEvents(vehicleId, driverId, from, to, constructStringWithAllEventIds());
	}




	private String constructStringWithAllEventIds() {
		String returnString = "";

		if (eventTypes != null) {
			for (FleetEventType fleetEventType : eventTypes) {
				// Builds a comma list with no trailing comma, for example ids a, b and c give
				// "a,b,c". No types, or none loaded, gives an empty string.
				if (returnString.length() == 0) {
					returnString = fleetEventType.getEventTypeId();
				} else {
					returnString = returnString + "," + fleetEventType.getEventTypeId();
				}

			}
			return returnString;
		} else {
			return returnString;
		}
	}

	private void fetchEvents(final String vehicleId, final String driverId, final String fromTime, final String toTime, final String eventTypes) {
		final String organisationId = getSelectedOrganisationId();
		Runnable eventsRunnable = new Runnable() {
			@Override
			public void run() {
				FleetGetEvents ws = new FleetGetEvents(
						AppConfig.getInstance().getWebserviceHostName(),
						AppConfig.getInstance().getWebserviceURL(),
						FleetDataStore.this);

				Hashtable<String, String> args = new Hashtable<String, String>();

				if (sessionId != null) {
					args.put("auth", sessionId);
				}

				if (vehicleId != null) {
					args.put("vehicle_ids", vehicleId);
				}

				if (driverId != null) {
					args.put("driver_ids", driverId);
				}

				args.put("from", fromTime);
				args.put("to", toTime);

				if (organisationId != null) {
					args.put("organisation_id", organisationId);
				}

				args.put("event_types", eventTypes);

				ws.fetch(args);
			}
		};

		wsExecutorService.execute(eventsRunnable);
	}

	public String getCustomerAndServerId() {
		// Used as the preferences key, so favourites are kept per customer, server and
		// organisation. loginDetails must be non-null, and a null org id appears as the text
		// "null".
		return loginDetails.getCustomerId() + " " 
		+ AppConfig.getInstance().getWebserviceHostName() + " " + getSelectedOrganisationId();

	}

	public void fetchLocations() {
		fetchLocations(getSelectedOrganisationId());
	}

	@SuppressWarnings("unused")
	private void fetchLocations(final String orgId) {
		// A blank or null org id stops here with no request queued.
		if (StringUtils.isBlankOrNull(orgId)) {
			Dbug.log("Organisation not yet set, cannot fetch locations");
			return;
		}

		Runnable locationsRunnable = new Runnable() {
			@Override
			public void run() {
				WsGetLocations ws = new WsGetLocations(
						AppConfig.getInstance().getWebserviceHostName(),
						AppConfig.getInstance().getWebserviceURL(),
						FleetDataStore.this);

				Hashtable<String, String> args = new Hashtable<String, String>();

				if (sessionId != null) {
					args.put("auth", sessionId);
				}

				if(orgId != null) {
					args.put("organisation_id", orgId);
				}

				ws.fetch(args);
			}
		};

		wsExecutorService.execute(locationsRunnable);

	}

	/**
	 * Fetch list of sites assigned to selected organisation
	 * <br><br>
	 * Broadcasts EventId.FLEET_SITES_LOADED_FROM_WS when datastore
	 * complete.
	 */
	public void fetchSiteList() {
		this.refreshingSiteList = true;
		broadcastSuccessToObservers(EventId.SITE_LOADING_STARTED, null);
		final String organisationId = getSelectedOrganisationId();
		fetchSiteList(organisationId);
	}


	@SuppressWarnings("unused")
	private void fetchSiteList(final String organisationId) {
		this.sitesLoaded = false;
		Runnable siteListRunnable = new Runnable() {
			@Override
			public void run() {
				WsSiteList ws = new WsSiteList(
						AppConfig.getInstance().getWebserviceHostName(),
						AppConfig.getInstance().getWebserviceURL(),
						FleetDataStore.this);

				Hashtable<String, String> args = new Hashtable<String, String>();

				if (sessionId != null) {
					args.put("auth", sessionId);
				}

				if(organisationId != null) {
					args.put("organisation_id", organisationId);
				}

				// execute the web service call
				ws.fetch(args);
			}
		};

		// Execute the web service call
		wsExecutorService.execute(siteListRunnable);
	}

	/**
	 * Fetch list of vehicles assigned to selected organisation and site
	 * <br><br>
	 * Broadcasts EventId.ASSET_SEARCH_COMPLETE when datastore
	 * complete.
	 */
	public void fetchVehiclesForSite() {
		final String siteId = getSelectedSiteId();
		final String organisationId = getSelectedOrganisationId();
		fetchVehiclesForSite(organisationId, siteId);
	}

	@SuppressWarnings("unused")
	private void fetchVehiclesForSite(final String organisationId, final String siteId) {
		Runnable fetchVehiclesRunnable = new Runnable() {
			@Override
			public void run() {
				WsVehicles ws = new WsVehicles(
						AppConfig.getInstance().getWebserviceHostName(),
						AppConfig.getInstance().getWebserviceURL(),
						FleetDataStore.this);

				Hashtable<String, String> args = new Hashtable<String, String>();

				if (sessionId != null) {
					args.put("auth", sessionId);
				}

				if (organisationId != null) {
					args.put("organisation_id", organisationId);
				}

				if (siteId != null) {
					args.put("site_id", siteId);
				}

				// execute the web service call
				ws.fetchVehiclesForSite(args);
			}
		};

		// Execute the web service call
		wsExecutorService.execute(fetchVehiclesRunnable);
	}

	/**
	 * Fetch vehicle details for a vehicle
	 * <br><br>
	 * Broadcasts EventId.ASSET_DETAILS_UPDATED when datastore
	 * complete.
	 */
	public void fetchVehicleDetails(String vehicleId) {
		String organisationId = getSelectedOrganisationId();
		fetchVehicleDetails(vehicleId, organisationId);
	}

	@SuppressWarnings("unused")
	private void fetchVehicleDetails(final String vehicleId, final String organisationId) {
		Runnable fetchVehicleDetailsRunnable = new Runnable() {
			@Override
			public void run() {
				WsVehicleDetails ws = new WsVehicleDetails(
						AppConfig.getInstance().getWebserviceHostName(),
						AppConfig.getInstance().getWebserviceURL(),
						FleetDataStore.this);

				Hashtable<String, String> args = new Hashtable<String, String>();

				if (sessionId != null) {
					args.put("auth", sessionId);
				}

				if (vehicleId != null) {
					args.put("vehicle_ids", vehicleId);
				}

				if (organisationId != null) {
					args.put("organisation_id", organisationId);
				}

				// execute the web service call
				ws.fetchVehicleDetails(args);
			}
		};

		// Execute the web service call
		wsExecutorService.execute(fetchVehicleDetailsRunnable);
	}

	/**
	 * Fetch list of drivers assigned to selected organisation and site
	 * <br><br>
	 * Broadcasts EventId.ASSET_SEARCH_COMPLETE when datastore
	 * complete.
	 */
	public void fetchDriversForSite() {
		final String siteId = getSelectedSiteId();
		final String organisationId = getSelectedOrganisationId();
		fetchDriversForSite(organisationId, siteId);
	}

	@SuppressWarnings("unused")
	private void fetchDriversForSite(final String organisationId, final String siteId) {
		Runnable fetchDriversRunnable = new Runnable() {
			@Override
			public void run() {
				WsDrivers ws = new WsDrivers(
						AppConfig.getInstance().getWebserviceHostName(),
						AppConfig.getInstance().getWebserviceURL(),
						FleetDataStore.this);

				Hashtable<String, String> args = new Hashtable<String, String>();

				if (sessionId != null) {
					args.put("auth", sessionId);
				}

				if (organisationId != null) {
					args.put("organisation_id", organisationId);
				}

				if (siteId != null) {
					args.put("site_id", siteId);
				}

				// execute the web service call
				ws.fetchDriversForSite(args);
			}
		};

		// Execute the web service call
		wsExecutorService.execute(fetchDriversRunnable);
	}

	public void fetchDriverDetails(String driverId) {
		String organisationId = getSelectedOrganisationId();
		fetchDriverDetails(driverId, organisationId);
	}

	@SuppressWarnings("unused")
	private void fetchDriverDetails(final String driverId, final String organisationId) {
		Runnable fetchDriverDetailsRunnable = new Runnable() {
			@Override
			public void run() {
				WsDriverDetails ws = new WsDriverDetails(
						AppConfig.getInstance().getWebserviceHostName(),
						AppConfig.getInstance().getWebserviceURL(),
						FleetDataStore.this);

				Hashtable<String, String> args = new Hashtable<String, String>();

				if (sessionId != null) {
					args.put("auth", sessionId);
				}

				if (driverId != null) {
					args.put("driver_ids", driverId);
				}

				if (organisationId != null) {
					args.put("organisation_id", organisationId);
				}

				// execute the web service call
				ws.fetchDriverDetails(args);
			}
		};

		// Execute the web service call
		wsExecutorService.execute(fetchDriverDetailsRunnable);
	}

	/**
	 * Fetch list of vehicles and drivers using the assets faves call
	 * which also returns details of favourited assets
	 * <br><br>
	 * Broadcasts EventId.ASSET_DETAILS_UPDATED when datastore
	 * complete.
	 */
	public void fetchFavourites(String vehicleIds, String driverIds) {
		String organisationId = getSelectedOrganisationId();
		fetchFavourites(vehicleIds, driverIds, organisationId);
	}

	@SuppressWarnings("unused")
	private void fetchFavourites(final String vehicleIds, final String driverIds, final String organisationId) {
		Runnable favouritesRunnable = new Runnable() {
			@Override
			public void run() {
				WsUpdateFavourites ws = new WsUpdateFavourites(
						AppConfig.getInstance().getWebserviceHostName(),
						AppConfig.getInstance().getWebserviceURL(),
						FleetDataStore.this);

				Hashtable<String, String> args = new Hashtable<String, String>();

				if (sessionId != null) {
					args.put("auth", sessionId);
				}

				if (organisationId != null) {
					args.put("organisation_id", organisationId);
				}

				// vehicle_ids is always sent, as an empty string when absent. driver_ids is left
				// out when null.
				args.put("vehicle_ids", vehicleIds != null ? vehicleIds : "");
				
				if (driverIds != null) {
					args.put("driver_ids", driverIds);
				}

				// execute the web service call
				ws.refreshFavourites(args);
			}
		};

		// Execute the web service call
		wsExecutorService.execute(favouritesRunnable);
	}

	public void fetchSearchResults(String keywords, String entityTypes) {
		String organisationId = getSelectedOrganisationId();
		fetchSearchResults(keywords, entityTypes, organisationId);

	}

	private void fetchSearchResults(final String keywords, final String entityTypes, final String organisationId) {
		Runnable searchRunnable = new Runnable() {
			@Override
			public void run() {
				WsSearch ws = new WsSearch(
						AppConfig.getInstance().getWebserviceHostName(),
						AppConfig.getInstance().getWebserviceURL(),
						FleetDataStore.this);

				Hashtable<String, String> args = new Hashtable<String, String>();

				if (sessionId != null) {
					args.put("auth", sessionId);
				}

				if (organisationId != null) {
					args.put("organisation_id", organisationId);
				}

				if (keywords != null) {
					args.put("keywords", keywords);
				}

				if (entityTypes != null) {
					args.put("entity_types", entityTypes);
				}

				// execute the web service call
				ws.searchForText(args);
			}
		};

		// Execute the web service call
		wsExecutorService.execute(searchRunnable);
	}

	/**
	 * Fetch list of trips for a specified asset
	 * <br><br>
	 * Broadcasts EventId.VEHICLE_MOVEMENTS when datastore
	 * complete.
	 */
	public void fetchAssetTrips(String assetId) {
		String organisationId = getSelectedOrganisationId();
		fetchAssetTrips(assetId, organisationId);
	}

	@SuppressWarnings("unused")
	private void fetchAssetTrips(final String assetId, final String organisationId) {
		Runnable assetTripsRunnable = new Runnable() {
			@Override
			public void run() {
				WsTrips ws = new WsTrips(
						AppConfig.getInstance().getWebserviceHostName(),
						AppConfig.getInstance().getWebserviceURL(),
						FleetDataStore.this);

				Hashtable<String, String> args = new Hashtable<String, String>();

				if (sessionId != null) {
					args.put("auth", sessionId);
				}

				if (assetId != null) {
					// The asset id is sent as vehicle_id whatever the asset type.
					args.put("vehicle_id", assetId);
				}

				if (organisationId != null) {
					args.put("organisation_id", organisationId);
				}

				args.put("time", "48");

				// execute the web service call
				ws.fetch(args);
			}
		};

		// Execute the web service call
		wsExecutorService.execute(assetTripsRunnable);
	}

	/**
	 * Fetch the GPS trail for a specified trip
	 * <br><br>
	 * Broadcasts EventId.MOVEMENT_TRACK when datastore
	 * complete.
	 */
	public void fetchTripGpsTrail(String tripId, String assetId,
			String tripStartTime, String tripEndTime) {
		String organisationId = getSelectedOrganisationId();
		fetchTripGpsTrail(tripId, assetId, organisationId, tripStartTime, tripEndTime);
	}

	@SuppressWarnings("unused")
	private void fetchTripGpsTrail(final String tripId, final String assetId,
			final String organisationId, final String tripStartTime, final String tripEndTime) {
		Runnable tripGpsTrailRunnable = new Runnable() {
			@Override
			public void run() {
				WsTripGPSTrail ws = new WsTripGPSTrail(
						AppConfig.getInstance().getWebserviceHostName(),
						AppConfig.getInstance().getWebserviceURL(),
						FleetDataStore.this);

				Hashtable<String, String> args = new Hashtable<String, String>();

				if (sessionId != null) {
					args.put("auth", sessionId);
				}

				if (assetId != null) {
					args.put("vehicle_id", assetId);
				}

				if (organisationId != null) {
					args.put("organisation_id", organisationId);
				}

				if (tripId != null) {
					args.put("movementid", tripId);
				}

				if (tripStartTime != null) {
					args.put("from", tripStartTime);
				}

				if (tripEndTime != null) {
					args.put("to", tripEndTime);
				}

				// execute the web service call
				ws.fetch(args);
			}
		};

		// Execute the web service call
		wsExecutorService.execute(tripGpsTrailRunnable);
	}

	@Override
	public void fetchGeoLocationForAsset(String assetId, final String latitude,
			final String longitude) {
	}

	@Override
	public void fetchGeoLocationForPosition(final String assetId, 
			final String movementId, final int subtripId, final String positionId,
			final String latitude, final String longitude) {
		// A null event id routes the result to a position in addGeoLocationItem, not to an event.
		fetchGeoLocationForPosition(assetId, movementId, subtripId, positionId,
				latitude, longitude, null);
	}

	@Override
	public void fetchGeoLocationForPosition(final String assetId,
			final String movementId, final int subtripId, final String positionId, final String latitude,
			final String longitude, final String eventId) {
		Runnable geoLocationRunnable = new Runnable() {

			@Override
			public void run() {
				WsGeolocation ws = new WsGeolocation(
						AppConfig.getInstance().getWebserviceHostName(),
						AppConfig.getInstance().getWebserviceURL(),
						FleetDataStore.this);

				Hashtable<String, String> args = new Hashtable<String, String>();

				if (sessionId != null) {
					args.put("auth", sessionId);
				}

				// Unlike the other calls, the org id is read when the request runs, not when it is
				// queued. A change of organisation in between is picked up.
				if (selectedOrganisationId != null) {
					args.put("organisation_id", selectedOrganisationId);
				}

				if (assetId != null) {
					args.put("vehicleid", assetId);
				}

				if (latitude != null) {
					args.put("lat", latitude);
				}

				if (longitude != null) {
					args.put("lng", longitude);
				}

				if (movementId != null) {
					args.put("movementid", movementId);
				}

				if (positionId != null) {
					args.put("positionid", positionId);
				}

				if (eventId != null) {
					args.put("eventId", eventId);
				}
				ws.setSubtripId(subtripId);
				// execute the web service call
				ws.fetch(args);
			}
		};

		// Execute the web service call
		wsExecutorService.execute(geoLocationRunnable);
	}

	// ----------------------------------------------------------------------
	// Datastore methods
	// ----------------------------------------------------------------------

	/**
	 * Loads the favourite assets saved in preferences into the asset cache.
	 * <br><br>
	 * Broadcasts EventId.FLEET_FAVES_LOADED_FROM_DB when datastore
	 * complete.
	 */
	@Override
	public void loadAssetsFromDatabase() {

		// Nothing is loaded or broadcast while logged out. After login the broadcast is sent even
		// when no favourites are saved.
		if (loginDetails != null) {
			List<AssetStatus> savedFaves = 
					FleetPreferences.loadFavouritesForCustomer(getCustomerAndServerId());
			// Only the id list is reset. Saved favourites are merged into whatever the cache
			// already holds.
			fleetFaveIds.clear();

			for (AssetStatus asset: savedFaves) {
				String id = asset.getId();
				fleetFaveIds.add(id);
				updateAssetCache(asset);
			}

			broadcastSuccessToObservers(EventId.FLEET_FAVES_LOADED_FROM_DB, null);
		}
	}

	/*
	 * Sets the search list asset Id array and updates asset cache with
	 * any new data.
	 */
	public void setSearchList(List<AssetStatus> assets) {
		// A null result still clears the list and broadcasts. Duplicate ids are kept, so
		// getSearchList returns such an asset more than once.
		fleetSearchIds.clear();

		if (assets != null) {
			for (AssetStatus asset: assets) {
				String id = asset.getId();
				fleetSearchIds.add(id);
				updateAssetCache(asset);
			}
		}

		// Broadcast that the search list has been updated
		broadcastSuccessToObservers(EventId.ASSET_SEARCH_COMPLETE, null);
	}

	public void updateAssetsWithEvents(List<FleetEvent> events) {
		if (events ==null || events.size() ==0) {
			return;
		}

		for (FleetEvent fleetEvent : events) {
			VehicleStatus vehicle =  getVehicleById(fleetEvent.getVehicleId());
			// One event can be attached to both a vehicle and a driver.
			if (vehicle != null) {
				vehicle.addEvent(fleetEvent);
			}

			DriverStatus driver = getDriverById(fleetEvent.getDriverId());
			if (driver != null) {
				driver.addEvent(fleetEvent);
			}


		}


	}

	/*
	 * Update the asset cache with this asset. If it already exists
	 * only changed data will be updated. If it doesn't exist it will
	 * be added to the cache.
	 */
	public AssetStatus updateAssetCache(AssetStatus asset) {
		AssetStatus cachedAsset = null;
		if (asset != null) {
			String id = asset.getId();
			cachedAsset = fleetAssetCache.get(id);
			// Merge rule: an existing entry is updated in place, so anyone holding that instance
			// sees the new data. Strings overwrite only when non-blank, objects only when
			// non-null, and detailsLoaded can go from false to true but is never cleared here.
			if (cachedAsset != null) {

				String orgId = asset.getOrgId();
				String name = asset.getName();
				String desc = asset.getDescription();
				String assocId = asset.getAssociatedAssetId();
				String assocName = asset.getAssociatedName();
				String assocDesc = asset.getAssociatedDescription();
				Position pos = asset.getPosition();
				VehicleMovementList movements = asset.getMovements();
				List<Position> positions = asset.getPositions();
				boolean detailsLoaded = asset.isDetailsLoaded();

				// Vehicle-only fields are merged only when both the incoming and the cached asset
				// are VehicleStatus.
				if ((asset instanceof VehicleStatus)
						&& (cachedAsset instanceof VehicleStatus)) {
					String ignitionStatus = ((VehicleStatus)asset).getIgnitionStatus();
					String iconName = ((VehicleStatus)asset).getIconName();

					if (StringUtils.isNonBlankString(ignitionStatus)) {
						((VehicleStatus)cachedAsset).setIgnitionStatus(ignitionStatus);
					}

					if (StringUtils.isNonBlankString(iconName)) {
						((VehicleStatus)cachedAsset).setIconName(iconName);
					}

				}

				// If string data available then update old with it, if
				//   not then leave old data intact. This process will
				//   only update data that has been received
				//
				if (StringUtils.isNonBlankString(orgId)) {
					cachedAsset.setOrgId(orgId);
				}

				if (StringUtils.isNonBlankString(name)) {
					cachedAsset.setName(name);
				}

				if (StringUtils.isNonBlankString(desc)) {
					cachedAsset.setDescription(desc);
				}

				if (StringUtils.isNonBlankString(assocId)) {
					cachedAsset.setAssociatedAssetId(assocId);
				}

				if (StringUtils.isNonBlankString(assocName)) {
					cachedAsset.setAssociatedName(assocName);
				}

				if (StringUtils.isNonBlankString(assocDesc)) {
					cachedAsset.setAssociatedDescription(assocDesc);
				}

				if (pos != null) {
					cachedAsset.setPosition(pos);
				}

				if (movements != null) {
					cachedAsset.setMovements(movements);
				}

				if (positions != null) {
					cachedAsset.setPositions(positions);
				}

				if (detailsLoaded) {
					cachedAsset.setDetailsLoaded(true);
				}

				fleetAssetCache.put(id, cachedAsset);


				// Recursive call to update an associated asset (either
				//  linked driver for a vehicle or linked vehicle for a
				//  driver)
				if (assocId != null) {
					// The associate is cached as a stub holding only id, name, description and
					// org. A type-0 asset's associate is built as a DriverStatus, any other type's
					// as a VehicleStatus. This step runs only when the asset was already cached.
					AssetStatus tmpAssocAsset;
					if (asset.getType() == AssetStatus.AssetType.VEHICLE) {
						tmpAssocAsset = new DriverStatus(assocId, assocName, assocDesc, false);
					} else {
						tmpAssocAsset = new VehicleStatus(assocId, assocName, assocDesc, false);
					}
					tmpAssocAsset.setOrgId(asset.getOrgId());
					updateAssetCache(tmpAssocAsset);
				}

			} else {
				// Asset hasn't been cached so we just fully add it
				fleetAssetCache.put(id, asset);
				// A new asset is stored as the caller's own instance, and that instance is what is
				// returned.
				cachedAsset = asset;
			}
		}

		return cachedAsset;
	}

	@Override
	public List<AssetStatus> getFavouriteList() {
		List<AssetStatus> faves = new ArrayList<AssetStatus>();

		for (String id: fleetFaveIds) {
			AssetStatus asset = fleetAssetCache.get(id);
			// check that the asset exists in the cache and
			// it belongs to the selected organisation
			if (asset != null) {
				// Favourites from other organisations stay stored but are hidden. With no org
				// selected the list is empty.
				if (selectedOrganisationId != null 
						&& selectedOrganisationId.equals(asset.getOrgId())) {
					faves.add(asset);
				}
			}
		}

		// Sort the assets with vehicles before drivers
		Collections.sort(faves, new AssetStatus.VehiclesFirstDescAlphaSorter());
		return faves;
	}

	public List<AssetStatus> getSearchList() {
		List<AssetStatus> assets = new ArrayList<AssetStatus>();

		for (String id: fleetSearchIds) {
			AssetStatus asset = fleetAssetCache.get(id);
			// check that the asset exists in the cache
			if (asset != null) {
				assets.add(asset);
			}
		}
		return assets;
	}

	@Override
	public AssetStatus getAssetById(String assetId) {
		return (assetId == null) ? null : fleetAssetCache.get(assetId);
	}

	@Override
	public void addToFavourites(AssetStatus asset) {
		if (asset == null) {
			return;
		}

		// If for some reason this is not already in list of ids
		// then add it to the preferences to be persisted
		if (!fleetFaveIds.contains(asset.getId())) {
			// Duplicates are rejected by id. The preference is written only when logged in, and
			// the broadcast happens only when the id was new.
			fleetFaveIds.add(asset.getId());
			if (loginDetails != null) {
				String customerId = getCustomerAndServerId();
				if (customerId != null) {
					// test printing out the current faves
					Dbug.log(FleetPreferences.loadFavouritesForCustomer(customerId).toString());
					FleetPreferences.addFavouriteForCustomer(customerId, asset);
					// test printing out the current faves
					Dbug.log(FleetPreferences.loadFavouritesForCustomer(customerId).toString());
				}
			}
			// Broadcast the event to all subscribers
			broadcastSuccessToObservers(EventId.LIST_UPDATE_FAVOURITES, null);
		}
	}

	@Override
	public void removeFromFavourites(AssetStatus asset) {
		if (asset == null) {
			return;
		}

		String assetId = asset.getId();
		// remove returns true only when the id was present, so an unknown asset causes no
		// preference write or broadcast.
		if (fleetFaveIds.remove(assetId)) {
			if (loginDetails != null) {
				String customerId = getCustomerAndServerId();
				if (customerId != null) {
					// test printing out the current faves
					Dbug.log(FleetPreferences.loadFavouritesForCustomer(customerId).toString());
					FleetPreferences.removeFavouriteForCustomer(customerId, assetId);
					// test printing out the current faves
					Dbug.log(FleetPreferences.loadFavouritesForCustomer(customerId).toString());
				}
			}
			broadcastSuccessToObservers(EventId.LIST_UPDATE_FAVOURITES, null);
		}
	}

	public void updateAssetDetails(List<AssetStatus> assets) {
		// Update local asset cache with new data
		for (AssetStatus newAsset: assets) {

			String assocId = newAsset.getAssociatedAssetId();
			String assocName = newAsset.getAssociatedName();
			String assocDesc = newAsset.getAssociatedDescription();

			// The associate is cached here because updateAssetCache only links associates for
			// assets it already holds. Without this, an asset seen for the first time would leave
			// its associate uncached. assets must be non-null.
			if (assocId != null) {
				AssetStatus assocAsset;
				if (newAsset.getType() == AssetStatus.AssetType.VEHICLE) {
					assocAsset = new DriverStatus(assocId, assocName, assocDesc, false);
				} else {
					assocAsset = new VehicleStatus(assocId, assocName, assocDesc, false);
				}
				assocAsset.setOrgId(newAsset.getOrgId());
				updateAssetCache(assocAsset);
			}

			// Set the details fetched flag to true so we can check
			// this later to know whether the assets details have
			// been fetched or not
			newAsset.setDetailsLoaded(true);
			// The flag was set on newAsset just above, so the merge carries it into the cached
			// copy. The returned instance is the cached one, not necessarily newAsset.
			AssetStatus updatedAsset = updateAssetCache(newAsset);

			// If this asset is a favourite then persist the
			// updated details with the saved favourites
			if (updatedAsset.isFavourite()) {
				FleetPreferences.updateFavouriteForCustomer(getCustomerAndServerId(), updatedAsset);
			}
		}
		broadcastSuccessToObservers(EventId.ASSET_DETAILS_UPDATED, null);
	}

	public void addMovementsToAsset(List<VehicleMovement> movements) {
		if (movements == null || movements.size() == 0) {
			return;
		}

		// Extract the vehicle/asset Id
		VehicleMovement firstMovement = movements.get(0);
		// Every movement is assumed to belong to the first movement's asset. The list is stamped
		// with the first movement's time.
		String vehicleId = firstMovement.getAssetId();

		Date updateTime = firstMovement.getDateTime();

		VehicleMovementList list = new VehicleMovementList();
		for (VehicleMovement movment : movements) {
			list.add(movment);
		}

		list.setLastUpdated(updateTime);

		// Update the movements in the asset
		addMovementListToAsset(list, vehicleId);

	}

	public AssetStatus addPositionsToTrip(List<Position> positions, String assetId,
			String tripId) {
		// Returns null when the asset is not cached. Returns the asset unchanged when the trip is
		// not found.
		AssetStatus asset = getAssetById(assetId);
		if (asset != null) {
			VehicleMovement movement = getMovementById(tripId, asset);
			if (movement != null) {
				movement.setMovementTrackPositions(positions);
			}
		}
		return asset;
	}

	public List<Organisation> getOrganisationList() {
		return organisationList;
	}

	private void setOrganisationList(List<Organisation> organisationList) {
		// The given list is kept, not copied, and the lookup is rebuilt from it. A repeated id
		// keeps the last organisation.
		this.organisationList = organisationList;
		this.organisationLookup.clear();
		for (Organisation org : this.organisationList) {
			organisationLookup.put(org.getId(), org);
		}
	}

	public List<Site> getSiteList() {
		return siteList;
	}

	private void setSiteList(List<Site> siteList) {
		this.siteList = siteList;
		// A new site list always resets the selection to all sites.
		setSelectedSiteId("");
		this.siteLookup.clear();
		int totalDrivers = 0;
		int totalVehicles = 0;
		for (Site site : this.siteList) {
			totalDrivers = totalDrivers + site.getDriverCount();
			totalVehicles = totalVehicles + site.getVehicleCount();
			siteLookup.put(site.getId(), site);
		}
		// Site.ALL is shared, and its counts become the sums over all sites. For example, sites
		// with 3 and 5 vehicles give 8.
		Site.ALL.setDriverCount(totalDrivers);
		Site.ALL.setVehicleCount(totalVehicles);
	}

	public String getSelectedOrganisationId() {
		return selectedOrganisationId;
	}

	public void setSelectedOrganisationId(String selectedOrganisationId, boolean thisIsARealChange) {
		Dbug.log("Setting Organisation ID [" + selectedOrganisationId + "]" + (thisIsARealChange ?" (persisting change)":""));
		this.selectedOrganisationId = selectedOrganisationId;
		// Order matters. The preference is saved first, then the cache is replaced with a new
		// table, then favourites for the new org key are reloaded, and only then is the change
		// broadcast. The broadcast triggers a site refresh when autoRefreshSitesOnOrgChange is
		// set. Asset instances already handed out keep their old data.
		if (thisIsARealChange) {
			FleetPreferences.saveOrganisationId(this.selectedOrganisationId);
			fleetAssetCache = new Hashtable<String, AssetStatus>();
			loadAssetsFromDatabase();
			broadcastSuccessToObservers(EventId.FLEET_SELECTED_ORG_CHANGED, null);
		}

	}

	public String getSelectedSiteId() {
		return selectedSiteId;
	}

	public void setSelectedSiteId(String selectedSiteId) {
		this.selectedSiteId = selectedSiteId;
	}

	public Organisation getOrganisationById(String orgId) {
		return (orgId == null) ? null : organisationLookup.get(orgId);
	}

	public Site getSiteById(String siteId) {
		// A null or empty id means all sites. An unknown id returns null.
		return (siteId == null) ? Site.ALL : ("".equals(siteId)) ? Site.ALL : siteLookup.get(siteId);
	}

	public void addGeoLocationItem(GsonGeolocation gsonGeoLocation) {
		if (gsonGeoLocation != null) {
			Geolocation geoLocation = gsonGeoLocation.toGeoLocation();
			String assetId = gsonGeoLocation.getAssetId();
			String movementId = gsonGeoLocation.getMovementId();
			int subtripId = gsonGeoLocation.getSubtripId();
			String positionId = gsonGeoLocation.getPositionId();
			String eventId = gsonGeoLocation.getEventId();


			// Stays -1 when positionId is null or not a whole number, because the parse failure is
			// swallowed. Any negative index sends the geolocation to the asset's current position
			// instead of a list entry.
			int posIndex = -1;

			if (positionId != null) {
				try {
					posIndex = Integer.valueOf(positionId);
				} catch (Exception e) {
				}
			}

			// An event id takes priority over every position field. The geolocation goes to the
			// start position of every cached event on the asset with that id, not just the first
			// match.
			if (eventId != null) {
				AssetStatus asset = getAssetById(assetId);
				if (asset != null && asset.getEvents() != null) {
					for (FleetEvent fleetEvent : asset.getEvents()) {
						if (fleetEvent.getEventId().equals(eventId)) {
							fleetEvent.getStartPosition().setGeolocation(geoLocation);
						}
					}
				}

			} else if (assetId != null) {
				AssetStatus asset = getAssetById(assetId);
				// The asset may no longer be cached (e.g. after an organisation change)
				if (asset == null) {
					return;
				}
				// Creates a Position when the asset has none, so the geolocation is never dropped.
				// Favourites are re-persisted so the saved copy keeps the address.
				if (posIndex < 0) {
					Position pos = asset.getPosition();
					if (pos == null) {
						pos = new Position();
					}
					pos.setGeolocation(geoLocation);
					asset.setPosition(pos);
					if (asset.isFavourite()) {
						FleetPreferences.updateFavouriteForCustomer(getCustomerAndServerId(), asset);
					}

				} else {
					// A non-negative index without a movement id addresses the asset's own
					// position list.
					if (movementId == null) {
						PositionList positions = asset.getPositions();
						if (positions != null && posIndex < positions.size()) {
							Position pos = positions.get(posIndex);
							pos.setGeolocation(geoLocation);
						}
					} else {
						VehicleMovement movement = getMovementById(movementId, asset);
						if (movement != null) {
							// NO_SUBTRIP means the position belongs to the overall
							// movement track. Any other value is taken as a 1-based subtrip
							// number.
							if (subtripId != Subtrip.NO_SUBTRIP) {
								// If subtrip id is something we subtract one so the
								// api Id is correctly mapped to item in the array
								List<Subtrip> subtrips = movement.getSubtrips();
								if (subtrips != null) {
									// Converts the 1-based id to a list index. For example,
									// subtripId 2 with posIndex 0 sets the start position of
									// subtrips.get(1). Ids outside 1..size are ignored by the
									// range check below.
									subtripId = subtripId - 1;
									int size = subtrips.size();
									if (subtripId >= 0 && subtripId < size) {
										Subtrip subtrip = subtrips.get(subtripId);
										Position pos;
										// Within a subtrip only two slots exist. Index 0 is the
										// start position and every other index is the end
										// position.
										if (posIndex == 0) {
											pos = subtrip.getStartPos();
										} else {
											pos = subtrip.getEndPos();
										}
										pos.setGeolocation(geoLocation);
									}
								}
							} else {
								// We don't have a valid subtrip ID so we assume 
								// this position is part of the overall track
								PositionList movementTrackPositions = movement.getMovementTrackPositions();
								if (movementTrackPositions != null) {
									int size = movementTrackPositions.size();
									if (posIndex >= 0 && posIndex < size) {
										Position pos =  movementTrackPositions.get(posIndex);
										pos.setGeolocation(geoLocation);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	// ----------------------------------------------------------------------
	// DataListener/DataCallback methods
	// ----------------------------------------------------------------------

	/**
	 * Called when a Web Service call executed by this datastore is completed
	 * successfully.
	 */
	@Override
	public void dataUpdateComplete(DataHandler dataHandler) {
		// Switch based on the ID of the data handler/webservice
		if (dataHandler instanceof AMixWebService) {

			int wsID = dataHandler.getDataHandlerId();
			switch (wsID) {

			// Login
			case WSConstants.WebServiceID.LOGIN: {

				WsLogin wsLogin = (WsLogin)dataHandler;
				// loginDetails and sessionId must be set before loadAssetsFromDatabase, which does
				// nothing while loginDetails is null. Every later request reads sessionId for its
				// auth argument.
				loginDetails = wsLogin.getLoginDetails();
				sessionId = loginDetails.getToken();

				String username = loginDetails.getUsername();
				Crittercism.setUsername(username);

				FlurryWrapper.setUserId(username);

				FleetPreferences.saveLoginDetails(loginDetails);

				loadAssetsFromDatabase();
				// Reset so ORGANISATION_AND_SITE_LOADING_COMPLETE is not sent until a fresh
				// organisation list has loaded.
				orgsLoaded = false;
				broadcastSuccessToObservers(EventId.LOGIN, dataHandler);

				break;
			}

			// Asset trips
			case WSConstants.WebServiceID.GET_VEHICLE_MOVEMENTS: {

				WsTrips wsAssetTrips = (WsTrips)dataHandler;
				List<VehicleMovement> trips = wsAssetTrips.getTrips();

				addMovementsToAsset(trips);

				// Broadcast the trips loading complete event
				broadcastSuccessToObservers(EventId.VEHICLE_MOVEMENTS, dataHandler);

				break;
			}

			// Trip GPS trail
			case WSConstants.WebServiceID.GET_MOVEMENT_TRACK: {
				WsTripGPSTrail wsTripGpsTrail = (WsTripGPSTrail)dataHandler;

				// The trail arrives in pages. Each page completion re-enters this case, and
				// positions are stored and MOVEMENT_TRACK is broadcast only after the last page.
				if (wsTripGpsTrail.hasRemainingPositions()) {
					wsTripGpsTrail.fetchRemainingPositions();
				} else {
					// now broadcast positions for all
					List<Position> positions = wsTripGpsTrail.getPositions();
					String assetId = wsTripGpsTrail.getAssetId();
					String tripId = wsTripGpsTrail.getTripId();

					addPositionsToTrip(positions, assetId, tripId);

					broadcastSuccessToObservers(EventId.MOVEMENT_TRACK, dataHandler);
				}
				break;
			}

			// Organisation list
			case WSConstants.WebServiceID.GET_ORGANISATION_LIST: {

				this.refreshingOrganisationList = false;
				// Flags are updated before the broadcast below, because the self-observer reads
				// orgsLoaded when the site list later completes.
				this.orgsLoaded = true;
				WsOrganisationList wsOrganisationList = (WsOrganisationList)dataHandler;
				List<Organisation> organisationList = wsOrganisationList.getOrganisations();
				setOrganisationList(organisationList);
				Dbug.log("Orgs loaded " + organisationList.toString());

				// Pairs with stopAutoRefreshTimer in fetchOrganisationList. Only this success path
				// restarts the timer.
				startAutoRefreshTimer();
				// Broadcast the organisation loading complete event
				broadcastSuccessToObservers(EventId.FLEET_ORGS_LOADED_FROM_WS, null);
				break;
			}

			// Geolocation
			case WSConstants.WebServiceID.GET_GEO_LOCATION: {
				WsGeolocation wsGeoLocation = (WsGeolocation)dataHandler;
				GsonGeolocation geoLocation = wsGeoLocation.getGsonGeolocation();
				Dbug.log("Geolocation data received: " + geoLocation.toString());
				addGeoLocationItem(geoLocation);

				// Broadcast that the geolocation data has been received
				broadcastSuccessToObservers(EventId.GEOLOCATION, dataHandler);
				break;
			}

			// Site list
			case WSConstants.WebServiceID.GET_SITE_LIST: {
				WsSiteList wsSiteList = (WsSiteList)dataHandler;
				List<Site> siteList = wsSiteList.getSites();
				setSiteList(siteList);
				Dbug.log("Sites loaded " + siteList.toString());
				// Flags must be set before the broadcast. dataManagerResultsAvailable checks
				// sitesLoaded and orgsLoaded on FLEET_SITES_LOADED_FROM_WS.
				this.refreshingSiteList = false;
				this.sitesLoaded = true;
				// Broadcast the site loading complete event
				broadcastSuccessToObservers(EventId.FLEET_SITES_LOADED_FROM_WS, null);
				break;
			}

			// Search
			case WSConstants.WebServiceID.SEARCH_FOR_ASSETS: {
				WsSearch wsSearch = (WsSearch)dataHandler;
				List<AssetStatus> results = wsSearch.getAssets();
				// setSearchList broadcasts the search complete event
				setSearchList(results);
				break;
			}

			// Update favourites
			case WSConstants.WebServiceID.GET_FAVOURITES: {
				WsUpdateFavourites wsGetFavourites = (WsUpdateFavourites)dataHandler;
				List<AssetStatus> faves = wsGetFavourites.getAssets();
				// updateAssetDetails already broadcasts ASSET_DETAILS_UPDATED, so listeners
				// receive that event twice for each favourites response.
				updateAssetDetails(faves);
				// Broadcast asset details updated event - the favourites
				// list will now contain all required details
				broadcastSuccessToObservers(EventId.ASSET_DETAILS_UPDATED, null);
				break;
			}

			// Vehicles for site
			case WSConstants.WebServiceID.GET_VEHICLES_FOR_SITE: {
				WsVehicles wsGetVehicles = (WsVehicles)dataHandler;
				List<AssetStatus> vehicles = wsGetVehicles.getVehicles();
				// setSearchList broadcasts the search complete event
				setSearchList(vehicles);
				break;
			}

			// Vehicle details
			case WSConstants.WebServiceID.GET_VEHICLE_DETAILS: {
				WsVehicleDetails wsVehicleDetails = (WsVehicleDetails)dataHandler;
				VehicleStatus vehicle = wsVehicleDetails.getVehicle();
				updateAssetCache(vehicle);
				broadcastSuccessToObservers(EventId.ASSET_DETAILS_UPDATED, null);
				break;
			}

			// Drivers for site
			case WSConstants.WebServiceID.GET_DRIVERS_FOR_SITE: {
				WsDrivers wsGetDrivers = (WsDrivers)dataHandler;
				List<AssetStatus> drivers = wsGetDrivers.getDrivers();
				// setSearchList broadcasts the search complete event
				setSearchList(drivers);
				break;
			}

			// Driver details
			case WSConstants.WebServiceID.GET_DRIVER_DETAILS: {
				WsDriverDetails wsDriverDetails = (WsDriverDetails)dataHandler;
				DriverStatus driver = wsDriverDetails.getDriver();
				updateAssetCache(driver);
				broadcastSuccessToObservers(EventId.ASSET_DETAILS_UPDATED, null);
				break;
			}


			// Events
			case WSConstants.WebServiceID.GET_EVENTS_WS: {
				FleetGetEvents wsEvents = (FleetGetEvents)dataHandler;

				updateAssetsWithEvents(wsEvents.getEvents());
				broadcastSuccessToObservers(EventId.FLEET_EVENTS_WS, dataHandler);
				break;
			}

			// Event types
			case WSConstants.WebServiceID.GET_EVENT_TYPES_WS: {
				FleetGetEventTypes wsEventTypes = (FleetGetEventTypes)dataHandler;

				eventTypes =  wsEventTypes.getEventTypes();
				broadcastSuccessToObservers(EventId.FLEET_EVENT_TYPES_WS, dataHandler);
				break;
			}

			// Locations
			case WSConstants.WebServiceID.GET_LOCATIONS_WS: {
				WsGetLocations wsLocations = (WsGetLocations)dataHandler;

				locations = wsLocations.getLocations();
				broadcastSuccessToObservers(EventId.FLEET_LOCATIONS_WS, dataHandler);
				break;
			}

			default: {
				break;
			}

			}
		}

	}

	/**
	 * Called when an error has occurred while attempting to update data.
	 */
	@Override
	public void dataUpdateError(DataHandler dataHandler) {

		// Let's attempt to customise the error message that we
		// send with this error notification based on the type
		// and context of the error
		String errorMsgToBroadcast = dataHandler.getStateMessage();

		if (dataHandler instanceof AMixWebService) {
			// Switch based on the ID of the data handler/webservice
			int wsID = dataHandler.getDataHandlerId();
			switch (wsID) {
			// Login
			case WSConstants.WebServiceID.LOGIN: {
				// Here we can customise the message based on specific
				// logic for this type of error
				int errorCode = dataHandler.getState();
				switch (errorCode) {
				case Constants.StatusCodes.NO_CONNECTION: {
					errorMsgToBroadcast = Strings.ERRORCODE_CONNECTION_FAILED;
					break;
				}
				case Constants.StatusCodes.TIME_OUT: {
					errorMsgToBroadcast = Strings.ERRORCODE_CONNECTION_TIMEOUT;
					break;
				}
				case Constants.StatusCodes.HTTP_NON_OK_RESPONSE: {
					int httpResponseCode = dataHandler.getHttpResponeCode();
					// For login, a 401 is reported as bad credentials rather than as a generic
					// HTTP failure.
					if (HttpURLConnection.HTTP_UNAUTHORIZED == httpResponseCode ) {
						errorMsgToBroadcast = Strings.INVALID_USER_OR_PASSWORD;
					} else {
						errorMsgToBroadcast = Strings.ERRORCODE_HTTP_NON_OK_RESPONSE;
					}
					break;
				}
				default: {
					errorMsgToBroadcast = Strings.ERRORCODE_UNKNOWN_ERROR;
					break;
				}
				}
				break;
			}
			// Organisation list
			case WSConstants.WebServiceID.GET_ORGANISATION_LIST: {
				Dbug.log("!!! ERROR loading Organisations");
				this.orgsLoaded = false;
				this.refreshingOrganisationList = false;
				broadcastErrorToObservers(EventId.FLEET_ORGS_LOADED_FROM_WS, null);
				break;
			}
			// Site list
			case WSConstants.WebServiceID.GET_SITE_LIST: {
				Dbug.log("!!! ERROR loading Sites");
				this.sitesLoaded = false;
				this.refreshingSiteList = false;
				broadcastErrorToObservers(EventId.FLEET_SITES_LOADED_FROM_WS, null);

				break;
			}
			// Vehicle details
			case WSConstants.WebServiceID.GET_VEHICLE_DETAILS: {
				// Report the failure along with the requested vehicle id
				Dbug.log("Failed to get vehicle details");
				WsVehicleDetails wsVehicleDetails = (WsVehicleDetails)dataHandler;
				// The requested id is read back from the request arguments, so listeners can tell
				// which vehicle failed.
				String vehicleId  = wsVehicleDetails.getUrlArgs().get("vehicle_ids");
				broadcastErrorToObservers(EventId.ASSET_DETAILS_UPDATED, vehicleId);
				break;
			}

			// Geolocation
			case WSConstants.WebServiceID.GET_GEO_LOCATION: {
				Dbug.log("Geolocation data failed");
				broadcastErrorToObservers(EventId.GEOLOCATION, null);
				break;
			}

			// This id gets no extra handling and never reaches the login redirect in the default
			// branch.
			case WSConstants.WebServiceID.GET_VEHICLE_STATUS_LIST: {
				break;
			}
			default: {
				// Only handlers without their own case get here. An HTTP 401 or a response code of
				// -1 sends the user back to the login screen.
				if (dataHandler.getHttpResponeCode() == HttpURLConnection.HTTP_UNAUTHORIZED 
						|| dataHandler.getHttpResponeCode() == -1) {

					// Unauthorised or no response, so return to
					// the login screen
					Dbug.log("FleetDataStore dataUpdateError 401 error");
					Context context = FleetUI.getInstance().getApplicationContext();
					Intent intent = new Intent(context, LoginActivity.class);
					// CLEAR_TOP removes activities above an existing LoginActivity. NEW_TASK is
					// needed because the activity is started from the application context.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}

			}
			}
		}

		// Broadcast to all observers to show a toast
		if (AMixWebService.DATA_STATE_BROADCAST_TOAST
				== dataHandler.getState()) {
			broadcastToastToObservers(
					"Web Service Error: "
							+ dataHandler.getStateMessage());
		}

		// Always sent, whatever the case above did. The message is the login-specific text for
		// login failures and the handler's state message otherwise.
		broadcastErrorToObservers(dataHandler.getDataHandlerId(), errorMsgToBroadcast);
	}

	public boolean isRefreshingOrganisationList() {
		return this.refreshingOrganisationList;
	}

	public boolean isRefreshingSiteList() {
		return this.refreshingSiteList;
	}

	public boolean isOrgsLoaded() {
		return this.orgsLoaded;
	}
	public boolean isSitesLoaded() {
		return this.sitesLoaded;
	}

	@Override
	public void dataManagerError(int id, String errorMessage) {
		if (EventId.FLEET_ORGS_LOADED_FROM_WS == id) {
			// Broadcast here the fact that we weren't able to load orgs
			// - if appropriate take action in the activity to close the app

			broadcastErrorToObservers(EventId.FLEET_ERR_ORGS_NOT_LOADED_EXIT_APP, null);
		}
	}

	@Override
	public void dataManagerResultsAvailable(int id, DataHandler dataHandler) {
		if (EventId.FLEET_FAVES_LOADED_FROM_DB == id) {
			// Now we reload the listviews if they are currently
			// displayed (otherwise they'll be updated when
			// next displayed)
			broadcastSuccessToObservers(EventId.LIST_UPDATE_FAVOURITES, null);
		} else if (EventId.FLEET_ORGS_LOADED_FROM_WS == id) {
			// When the orgs are loaded we pick up any saved selected org
			// and use it to update the selected org. If we don't have one
			// or it's not valid then we ask for the organisations list
			// to be shown.
			String orgId = FleetPreferences.loadOrganisationId();
			Organisation selectedOrg = getOrganisationById(orgId);
			// A saved org id that is missing or not in the newly loaded list falls back to asking
			// the user to pick an organisation.
			if (selectedOrg == null) {
				broadcastSuccessToObservers(EventId.SHOW_ORGANISATIONS_LIST, null);
			} else {
				// Passing true persists the choice and starts the org-change chain.
				setSelectedOrganisationId(orgId, true);
			}
		} else if (EventId.FLEET_SELECTED_ORG_CHANGED == id) {

			if (this.autoRefreshSitesOnOrgChange) {
				fetchSiteList();
			}
		} else if (EventId.FLEET_SITES_LOADED_FROM_WS == id) {

			// Both flags are needed because a site refresh can finish while the organisation list
			// is being reloaded.
			if (this.sitesLoaded && this.orgsLoaded) {                
				broadcastSuccessToObservers(EventId.ORGANISATION_AND_SITE_LOADING_COMPLETE, null);
			}
		}
	}

	public void setLocations(List<FleetLocation> locations) {
		this.locations = locations;		
	}

	public List<FleetLocation> getLocations() {
		return locations;
	}

	public boolean isLoggedIn() {
		return this.loginDetails != null;
	}

}
