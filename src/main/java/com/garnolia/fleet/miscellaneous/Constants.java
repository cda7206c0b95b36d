/*
 * Shared constants for the fleet app: integer ids for its screens, an intent action name, UI texts
 * read from the app resources, a formatted about text and analytics event names. Touching RES or
 * any resource-backed field runs the static initialisation of this class, which calls
 * FleetUI.getInstance().getApplicationContext(), so that instance must be ready first.
 * Compile-time constants such as the screen ids, the intent name and the Flurry names are inlined
 * by the compiler and can be read before that without loading the resources.
 */
package com.garnolia.fleet.miscellaneous;

import android.content.res.Resources;

import com.brileza.mix.R;
import com.garnolia.fleet.FleetUI;
import com.garnolia.lib.config.AppConfig;

public class Constants
{
	/**
	 * Screen ids run from 0 to 7 with no two sharing a value.
	 */
	public static final int FLEET_CLASS_MAIN = 0;
	public static final int FLEET_CLASS_ASSET_DETAILS = 1;
	public static final int FLEET_CLASS_MAP = 2;
	public static final int FLEET_CLASS_TRIP = 3;
	public static final int FLEET_CLASS_PREFRENCES = 4;
	public static final int FLEET_CLASS_SUB_TRIP = 5;
	public static final int FLEET_CLASS_WEB_VIEW = 6;
	public static final int FLEET_CLASS_EVENTS = 7;
	/**
	 * Being a compile-time constant, reading this does not start the static initialisation of
	 * Constants.
	 */
	public static final String SERVER_CHANGED_INTENT = "SERVER_CHANGED_INTENT";
	/**
	 * Resolved once during class initialisation; if FleetUI.getInstance() is null at that moment,
	 * initialisation fails with an ExceptionInInitializerError and later uses of the class fail
	 * with NoClassDefFoundError.
	 */
	public static final Resources RES = FleetUI.getInstance().getApplicationContext().getResources();
	/**
	 * Every string from here down is read once when the class loads, so a later change of device
	 * language does not refresh it for the rest of the process.
	 */
	public static final String LOADING_ORGANISATIONS = RES.getString(R.string.loading_organisations);
	public static final String LOADING_SITES = RES.getString(R.string.loading_sites);
	public static final String SEARCHING_FOR_ASSETS = RES.getString(R.string.searching_for_assets);
	public static final String SEARCHING_VALIDATION_ERROR = RES.getString(R.string.SearchValidationErrorContent);
	public static final String NO_SUBTRIPS = RES.getString(R.string.no_subtrips);
	public static final String SUBTRIPS = RES.getString(R.string.subtrips);
	public static final String SERVER = RES.getString(R.string.host_server_header);
	public static final String SELECT_VALID_SERVER = RES.getString(R.string.select_valid_server);
	public static final String SELECT_VALID_ORGANISATION = RES.getString(R.string.select_valid_organisation);
	public static final String SEARCH_HINT_ASSETS = RES.getString(R.string.search_hint_assets);
	public static final String SEARCH_HINT_DRIVERS = RES.getString(R.string.search_hint_drivers);
	public static final String SEARCH_HINT_FILTER_PREFIX = RES.getString(R.string.search_hint_filter_prefix);
	public static final String SEARCH_HINT_FAVOURITES = RES.getString(R.string.SearchFilter);
	public static final String VEHICLE_LIST_HELP_TITLE = RES.getString(R.string.vehicle_list_help_title);
	public static final String VEHICLE_LIST_HELP = RES.getString(R.string.vehicle_list_help);
	public static final String VEHICLE_DETAILS_HELP_TITLE = RES.getString(R.string.vehicle_details_help_title);
	public static final String VEHICLE_DETAILS_HELP = RES.getString(R.string.vehicle_details_help);
	public static final String DRIVER_DETAILS_HELP_TITLE = RES.getString(R.string.driver_details_help_title);
	public static final String DRIVER_DETAILS_HELP = RES.getString(R.string.driver_details_help);
	public static final String HELP = RES.getString(R.string.help);
	public static final String VEHICLE_MOVEMENTS_HELP = RES.getString(R.string.vehicle_movements_help);
	public static final String VEHICLE_POSITONS_HELP_TITLE = RES.getString(R.string.vehicle_positons_help_title);
	public static final String VEHICLE_POSITIONS_HELP = RES.getString(R.string.vehicle_positions_help);
	public static final String MAP_ROUTE_HELP_TITLE = RES.getString(R.string.map_route_help_title);
	public static final String MAP_ROUTE_HELP = RES.getString(R.string.map_route_help);
	public static final String MAP_LOCATION_HELP_TITLE = RES.getString(R.string.map_location_help_title);
	public static final String MAP_LOCATION_HELP = RES.getString(R.string.map_location_help);
	public static final String MAP_VIEW_HELP_TITLE = RES.getString(R.string.map_view_help_title);
	public static final String MAP_VIEW_HELP = RES.getString(R.string.map_view_help);
	public static final String MIX_FLEET_ABOUT_HEADER = RES.getString(R.string.mix_fleet_about_header);
	public static final String MIX_LOCATE_ABOUT_HEADER = RES.getString(R.string.mix_locate_about_header);
	
	/**
	 * Unlike the fields above, this reads its template on each call and fills in two values in
	 * order: the product version, then FleetUI.VERSION. For example, a template of "%s (%s)" with
	 * versions "A 2" and "1.0" gives "A 2 (1.0)".
	 */
	public static String getMixFleetAboutContent()
	{
		return String.format(RES.getString(R.string.mix_fleet_about_content),
				AppConfig.getInstance().getMixProductVersion(),
				FleetUI.VERSION);
	}
	/**
	 * Static nested holder of analytics event names; as compile-time constants, reading them never
	 * loads Constants or touches RES.
	 */
	public static class Flurry
	{	
		public static final String LOG_OUT = "Logged out";
		public static final String LOG_IN = "Logged in";
		public static final String APP_BECAME_ACTIVE = "App did become active";
		public static final String SELECT_SITE = "Selected site";
		public static final String SELECT_ALL_SITES = "Selected all sites";
		public static final String VIEW_EVENT_LIST = "Viewing events list";
		public static final String VIEW_TRIP_LIST = "Viewing trips list";
		public static final String MAP_TRIP = "Viewing trip route";
		public static final String VIEW_SUBTRIP_LIST = "Viewing subtrips list";
		public static final String MAP_SUBTRIP = "Viewing subtrip route";
		public static final String FOLLOW_ON = "Follow on";
		public static final String SEND_EMAIL = "Send Email";
		public static final String AR_PRESSED = "AR button pressed";
	}
}
