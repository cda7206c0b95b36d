/*
 * Shared string keys and integer codes for the web-service layer: request parameter names for
 * several back ends, short field tags in ExpressJsonTags, login result codes in LoginResult and
 * request identifiers in WebServiceID. Nothing here holds state or runs logic. Every value is a
 * compile-time constant, so code that uses one is compiled with the literal value and must be
 * rebuilt after a change. Several names share one value, and similar keys differ only by case or
 * separator, so pick the constant for the target service rather than one with matching text.
 */
package com.garnolia.lib.mix.webservices;

public class WSConstants
{
	// Vehicle Status keys
	public static final String VEHICLEID = "vehicleid";

	// keys for encoding
	public static final String LAT = "lat";
	public static final String LNG = "lng";
	public static final String DRIVERID = "driverid";
	public static final String CUSTOMERID = "customerid";
	/**
	 * Booleans are sent as the one-letter strings "t" and "f", not "true" and "false".
	 */
	public static final String FALSE = "f";
	public static final String TRUE = "t";
	public static final String MOVEMENT_ID = "movementid";
	public static final String POSITION_ID = "positionid";
	public static final String PERIOD = "time";

	// Vehicle Geo Locations
	public static final String GEO_LOCATIONS = "geoLocations";

	// Vehicle Movement keys
	public static final String FROM_ID = "from";
	public static final String TO_ID = "to";

	// Number of positions to return in a track
	public static final int MAX_POSITIONS = 500;

	/**
	 * Favourite state as an int flag: 0 for not a favourite, 1 for a favourite.
	 */
	public static final int NOT_FAVOURITE = 0;
	public static final int FAVOURITE = 1;

	// Generic keys
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	/**
	 * These keys begin with a capital letter, unlike those above; as Hashtable keys or parameter
	 * names, "AssetType" and "assettype" are different strings.
	 */
	public static final String ASSET_TYPE = "AssetType";
	public static final String SEARCH_STRING = "SearchString";
	public static final String APP_ID = "AppId";

	public static final String ASSET_TYPE_VEHICLES = "Vehicles";
	public static final String ASSET_TYPE_DRIVERS = "Drivers";
	public static final String ASSET_TYPE_ALL = "All";

	/**
	 * This has the same text as VEHICLEID, so a table keyed by both holds only one entry for them.
	 */
	public static final String ASSETID = "vehicleid";
	public static final String SESSION_ID = "sessionId";
	public static final String FMUSER_ID = "FmUserId";

	// -------------------------------------------------------------------
	// Constants for the DSiConnect Web Service
	//--------------------------------------------------------------------

	public static final String DSI_ORG_ID = "organisation_id";
	/**
	 * DSI_USERNAME and DSI_PASSWORD repeat the values of USERNAME and PASSWORD above.
	 */
	public static final String DSI_USERNAME = "username";
	public static final String DSI_PASSWORD = "password";
	public static final String DSI_DRIVER_ID = "driver_id";
	public static final String DSI_VEHICLE_ID = "vehicle_id";
	public static final String DSI_INCLUDE_GEOLOCATION = "include_locations";
	public static final String DSI_ENTITY_VEHICLES = "vehicles";
	public static final String DSI_ENTITY_DRIVERS = "drivers";
	public static final String DSI_SEARCH_KEYWORDS = "keywords";
	public static final String DSI_SEARCH_MATCH = "match";
	public static final String DSI_SEARCH_ENTITY_TYPES = "entity_types";
	public static final String DSI_DRIVER_ID_LIST = "driver_ids";
	public static final String DSI_VEHICLE_ID_LIST = "vehicle_ids";
	public static final String DSI_INCLUDE_POS_DATA = "include_positions";
	public static final String DSI_INCLUDE_VEHICLE_NAME = "include_associated";
	/**
	 * This has the same value as DSI_INCLUDE_VEHICLE_NAME, so putting both into one parameter
	 * Hashtable leaves a single "include_associated" entry holding whichever was put last.
	 */
	public static final String DSI_INCLUDE_DRIVER_NAME = "include_associated";
	public static final String DSI_AUTH = "auth";
	public static final String DSI_INCLUDE_SUB_TRIPS = "include_sub_trips";

	/**
	 * Unlike the other DSI keys, this one is camel-case rather than separated by underscores.
	 */
	public static final String DSI_EVENT_ID = "eventId";
	public static final String DSI_SITE_ID = "site_id";
	public static final String DSI_SITE_ID_LIST = "site_ids";
	public static final String DSI_EVENT_TYPES = "event_types";
	
	// Token key
	public static final String TOKEN = "token";

	/**
	 * Short field names such as "dt", "spd" and "odo". TOKEN and USERNAME repeat outer constants
	 * with the same name and value, and LATITUDE and LONGITUDE match the outer LAT and LNG.
	 */
	public static class ExpressJsonTags
	{
		public static final String ID = "id";
		public static final String DESC = "desc";
		public static final String TOKEN = "token";
		public static final String REG = "reg";
		public static final String COUNTRY = "country";
		public static final String DISPLAY_NAME = "displayname";
		public static final String POSITIONS = "positions";
		public static final String DATE = "dt";
		public static final String LATITUDE = "lat";
		public static final String LONGITUDE = "lng";
		public static final String SPEED = "spd";
		public static final String HEADING = "head";
		public static final String ROAD = "road";
		public static final String SUBURB = "suburb";
		public static final String ZIP = "zip_postal";
		public static final String REGION = "region";
		public static final String TOWN = "town";
		public static final String CITY = "city";
		public static final String MOVEMENTS = "movements";
		/**
		 * The start and end tags put an "s" or an "e" before "dt", the tag used by DATE.
		 */
		public static final String START_DATE = "sdt";
		public static final String END_DATE = "edt";
		public static final String DURATION = "dur";
		public static final String DISTANCE = "dist";
		public static final String ODOMETER = "odo";
		public static final String START_LATITUDE = "start_lat";
		public static final String START_LONGITUDE = "start_lng";
		public static final String END_LATITUDE = "end_lat";
		public static final String END_LONGITUDE = "end_lng";
		public static final String CUSTOMER_ID = "customerid";
		public static final String EMAIL = "email";
		public static final String VEHICLES = "vehicles";
		public static final String VID = "vid";
		public static final String USERNAME = "username";
		public static final String POS = "pos";

	}

	/**
	 * Result codes run from 1 to 5 with no 0, so a zero value matches none of them.
	 */
	public static class LoginResult
	{
		public static final int SUCCESS = 1;
		public static final int INVALID_USER_NAME_PASSWORD = 2;
		public static final int ACCOUNT_LOCKED_OUT = 3;
		public static final int SYSTEM_UNAVAILABLE = 4;
		public static final int OPERATION_NOT_ALLOWED = 5;
	}

	/**
	 * Request identifiers fall in three bands: 0 to 22, 100 to 105, and 1000. All values are
	 * distinct, and a new identifier must not reuse one already listed.
	 */
	public static class WebServiceID
	{
		// Joule
		public static final int JOULE_GET_EVENTS = 1000;

		public static final int LOGIN = 0;
		public static final int GET_VEHICLE_STATUS_LIST = 1;
		public static final int GET_VEHICLE_POSITIONS = 2;
		public static final int GET_VEHICLE_MOVEMENTS = 3;
		public static final int GET_GEO_LOCATIONS_WS = 4;
		public static final int GET_GEO_LOCATION = 5;
		public static final int GET_FAVOURITES_VEHICLE_STATUS_LIST_WS = 6;
		public static final int GET_DRIVER_STATUS_LIST_WS = 7;
		public static final int GET_DRIVER_WS = 8;
		public static final int GET_MOVEMENT_TRACK = 9;
		public static final int START_POLL_VEHICLE_POSITION = 10;
		public static final int GET_ORGANISATION_LIST = 11;
		public static final int GET_SITE_LIST = 12;
		public static final int SEARCH_FOR_ASSETS = 13;
		public static final int GET_ASSET_DETAILS = 14;

		public static final int GET_FAVOURITES = 15;
		public static final int GET_ASSET_POSITION_DETAILS = 16;

		public static final int GET_VEHICLES_FOR_SITE = 17;

		public static final int GET_VEHICLE_DETAILS = 18;
		public static final int GET_DRIVERS_FOR_SITE = 19;
		public static final int GET_DRIVER_DETAILS = 20;

		public static final int GET_LOGBOOK_EXPENSES = 21;
		public static final int GET_LOGBOOK_FUEL_EXPENSES = 22;

		/**
		 * This band starts at 100; no identifier uses 23 to 99.
		 */
		public static final int POST_LOGBOOK_EXPENSE = 100;
		public static final int POST_LOGBOOK_FUEL_EXPENSE = 101;
		public static final int POST_MOVEMENT_DETAILS = 102;

		public static final int GET_EVENTS_WS = 103;
		public static final int GET_EVENT_TYPES_WS = 104;

		public static final int GET_LOCATIONS_WS = 105;

	}

	public static final String LOGIN_DETAILS = "login_details";

	/**
	 * Full content-type string for form-encoded bodies, including the UTF-8 charset parameter.
	 */
	public static final String URL_ENCODED_DATA = "application/x-www-form-urlencoded; charset=utf-8";

	/**
	 * TRIP_ID is camel-case while SUBTRIP_ID is all lowercase, and FLEET_TRIP_ID below is
	 * "TripId"; the three are different strings.
	 */
	public static final String TRIP_ID = "tripId";
	public static final String SUBTRIP_ID = "subtripid";

	// TODO put me in a different class
	public static final String MATRIX_LOGBOOK_MOVEMENTS_PARAMETERS = "&page=1&size=200&sort=dt&direction=ASC";

	// TODO put me in a different class
	public static final String MATRIX_FUEL_EXPENSE = "fuel";

	// TODO put me in a different class
	public static final String MATRIX_EXPENSE = "expense";

	// TODO put me in a different class
	public static final String MATRIX_MOVEMENT = "movement";

	/**
	 * This has the same text as the private DEFAULT_CONTENT_ENCODING in AMixWebService but is a
	 * separate constant, so changing one does not change the other.
	 */
	public static final String DEFAULT_CONTENT_ENCODING = "text/plain; charset=utf-8";

	public static final String LOCATION = "location";

	//------------
	// FLEETVIEW
	//------------
	public static final String CLIENTID = "clientid";

	/**
	 * Keys in this group are capitalised, so FLEET_USERNAME and FLEET_PASSWORD differ from
	 * USERNAME and PASSWORD only by case.
	 */
	public static final String FLEET_USERNAME = "Username";
	public static final String FLEET_PASSWORD = "Password";
	public static final String FLEET_SESSION_ID = "SessionId";
	public static final String FLEET_RANGE_START = "RangeStart";
	public static final String FLEET_RANGE_END = "RangeEnd";
	public static final String FLEET_ASSET_ID = "AssetId";
	public static final String FLEET_ASSET_IDS = "AssetIds";
	public static final String FLEET_TRIP_ID = "TripId";
	/**
	 * ORGANISATION_ID and SITE_ID are the capitalised forms; the DSI group uses "organisation_id"
	 * and "site_id" instead.
	 */
	public static final String ORGANISATION_ID = "OrganisationId";
	public static final String SITE_ID = "SiteId";

}
