/*
 * Gives each event a distinct int id, numbered 0 to 32 in declaration order, of the kind passed as
 * the event argument to DataManagerBroadcaster and DataManagerObserver. The ids are set when the
 * class is initialised, not at compile time, so callers read them at run time rather than inlining
 * them.
 */
package com.garnolia.lib.mix.datastore;

public class EventId
{

	/**
	 * Must stay above the constants: each initializer reads and then increments it in textual
	 * order, so LOGIN gets 0 and LIST_UPDATE_ALL_VEHICLES gets 1. Inserting or reordering a
	 * constant renumbers every one after it.
	 */
	private static int nextId = 0;
	
	/**
	 * These are not constant expressions, so they cannot be used as switch case labels; compare
	 * them with if/else instead.
	 */
	public static final int LOGIN = nextId++;
	public static final int LIST_UPDATE_ALL_VEHICLES = nextId++;
	public static final int LIST_UPDATE_ALL_DRIVERS = nextId++;
	public static final int LIST_UPDATE_FAVOURITES = nextId++;
	
	// map updates
	public static final int VEHICLE_POSITIONS = nextId++;
    public static final int VEHICLE_MOVEMENTS = nextId++;
    public static final int GEOLOCATION =  nextId++;

    public static final int DRIVER_STATUS_LIST = nextId++;
    public static final int DRIVER = nextId++;
    public static final int MOVEMENT_TRACK = nextId++;
    public static final int LOGBOOK_LIST_EXPENSES = nextId++;
    public static final int LOGBOOK_LIST_FUEL_EXPENSES = nextId++;
    public static final int LOGBOOK_POST_EXPENSE = nextId++;
    public static final int LOGBOOK_POST_FUEL_EXPENSE = nextId++;
	
    public static final int POST_MOVEMENT_DETAILS = nextId++;
    public static final int LOAD_POSITIONS_ON_MAP_AS_ROUTE = nextId++;

    public static final int ORGANISATION_LOADING_STARTED = nextId++;
	public static final int SITE_LOADING_STARTED = nextId++;
    public static final int SHOW_ORGANISATIONS_LIST = nextId++;
	public static final int ORGANISATION_AND_SITE_LOADING_COMPLETE = nextId++;
	public static final int ASSET_SEARCH_COMPLETE = nextId++;
	public static final int ASSET_DETAILS_UPDATED = nextId++;
	
	// Fleet Datastore-sourced events
	public static final int FLEET_FAVES_LOADED_FROM_DB = nextId++;
	
	public static final int FLEET_ORGS_LOADED_FROM_WS = nextId++;
	public static final int FLEET_ERR_ORGS_NOT_LOADED_EXIT_APP = nextId++;
	public static final int FLEET_SELECTED_ORG_CHANGED = nextId++;
	public static final int FLEET_SITES_LOADED_FROM_WS = nextId++;
	public static final int FLEET_FETCH_ASSET_DETAILS_WS = nextId++;
	public static final int FLEET_EVENTS_WS = nextId++;
	public static final int FLEET_EVENT_TYPES_WS = nextId++;
	public static final int FLEET_LOCATIONS_WS = nextId++;
	public static final int FLEET_ASSET_DETAILS_REFRESHED_FROM_WS = nextId++;
	
	/**
	 * Last id, 32; once the class is initialised, nextId stays at 33, the number of ids.
	 */
	public static final int JOULE_VEHICLE_EVENTS_UPDATED = nextId++;
}
