/*
 * Loads the app's user-visible text from Android string resources once, when the class is first
 * initialized, and exposes each piece as a constant. Other code can then concatenate the text
 * without a Context, for example the elapsed-time phrases built in Utils. The nested Apps class
 * holds literal application names rather than resource lookups. Because every value is a static
 * final, it keeps the locale and resources in effect at first use and does not change if the
 * configuration changes later.
 */
package com.garnolia.lib.mix.miscellaneous;

import android.content.res.Resources;

import com.garnolia.lib.R;
import com.garnolia.lib.app.MixUI;

public class Strings {
	/**
	 * This must stay the first static field. Java runs static initializers in textual order, and
	 * every getString call below reads RES, so moving it lower would leave it null and fail class
	 * initialization. Loading the class calls MixUI.getInstance() for the application context, so
	 * that instance must be able to supply one before any constant here is first read.
	 */
	public static final Resources RES = MixUI.getInstance().getApplicationContext().getResources(); 

	/**
	 * Each lookup runs once, at class initialization, and callers then share the resulting String,
	 * so none of them needs a Resources or Context of its own.
	 */
	public static final String REFRESHING = RES.getString(R.string.Refreshing);
	public static final String LOADING = RES.getString(R.string.loading);
	public static final String LOADING_POSITIONS = RES.getString(R.string.loading_positions);
	public static final String NO_DATA = RES.getString(R.string.no_data);
	public static final String VEHICLES = RES.getString(R.string.vehicles);
	public static final String DRIVERS = RES.getString(R.string.drivers);
	public static final String CURRENT_LOCATION = RES.getString(R.string.CurrentLocation);
	public static final String UNKNOWN = RES.getString(R.string.unknown);
	public static final String IGNITION_ON = RES.getString(R.string.ignition_ON);
	public static final String IGNITION_OFF = RES.getString(R.string.ignition_OFF);
	public static final String VEHICLE_UNKNOWN = RES.getString(R.string.vehicle_unknown);
	public static final String DRIVER_UNKNOWN = RES.getString(R.string.driver_unknown);
	public static final String LOCATION_UNKNOWN = RES.getString(R.string.location_unknown);
	public static final String REMOVE_FAVOURITE = RES.getString(R.string.RemoveFromFavourites);
	public static final String ADD_FAVOURITE = RES.getString(R.string.AddToFavourites);
	public static final String UNNAMED_ROAD = RES.getString(R.string.unnamed_road);
	public static final String ALL_SITES = RES.getString(R.string.All);
	public static final String IGNITION_STATUS = RES.getString(R.string.ignition_status);
	/**
	 * Singular and plural units come in pairs. Utils.getTimeDiffString uses the singular form only
	 * when the count is exactly 1, e.g. 1 gives DAY and 2 gives DAYS.
	 */
	public static final String DAY = RES.getString(R.string.day);
	public static final String DAYS = RES.getString(R.string.days);
	public static final String HR = RES.getString(R.string.hr);
	public static final String HRS = RES.getString(R.string.hrs);
	public static final String MIN = RES.getString(R.string.min);
	public static final String MINS = RES.getString(R.string.mins);
	/**
	 * Utils.getTimeDiffString appends this after a single space, once at least one day, hour or
	 * minute part has been written.
	 */
	public static final String AGO = RES.getString(R.string.ago);
	/**
	 * These labels already end in a colon and a space, so callers append the value directly, e.g.
	 * SPEED + value.
	 */
	public static final String SPEED = RES.getString(R.string.speed) + ": ";
	public static final String LATITUDE = RES.getString(R.string.latitude) + ": ";
	public static final String LONGITUDE = RES.getString(R.string.longitude) + ": ";
	/**
	 * Unlike the labels above, this one ends in a colon with no trailing space, so any spacing
	 * before the value is up to the caller.
	 */
	public static final String LAST_POS_UPDATE = RES.getString(R.string.last_pos_update) + ":";
	public static final String DAILY = RES.getString(R.string.daily);
	public static final String WEEKLY = RES.getString(R.string.weekly);
	public static final String TWO_WEEKLY = RES.getString(R.string.two_weekly);
	public static final String CLIENT_FIELD_EMPTY = RES.getString(R.string.client_field_empty);
	public static final String USER_FIELD_EMPTY = RES.getString(R.string.user_field_empty);
	public static final String PASSWORD_FIELD_EMPTY = RES.getString(R.string.password_field_empty);
	public static final String LOGGING_IN = RES.getString(R.string.logging_in);
	public static final String INVALID_USER_OR_PASSWORD = RES.getString(R.string.invalid_user_or_password);
	public static final String LOGOUT = RES.getString(R.string.Logout);
	public static final String ARE_YOU_SURE = RES.getString(R.string.are_you_sure);
	public static final String CANCEL = RES.getString(R.string.Cancel);
	public static final String OK = RES.getString(R.string.ok);
	public static final String FAVOURITES = RES.getString(R.string.Favourites);
	public static final String ALL_VEHICLES = RES.getString(R.string.all_vehicles);
	public static final String MAP_TYPE = RES.getString(R.string.MapType);
	public static final String POS_DETAILS = RES.getString(R.string.pos_details);
	public static final String START_LOCATION = RES.getString(R.string.VehicleMovementStartLocation);
	public static final String END_LOCATION = RES.getString(R.string.VehicleMovementEndLocation);
	public static final String EMAIL = RES.getString(R.string.email);
	public static final String CLOSE = RES.getString(R.string.close);
	public static final String POS_DETAILS_UNKNOWN = RES.getString(R.string.pos_details_unknown);
	public static final String KILOMETRES = RES.getString(R.string.Kilometres);
	public static final String MILES = RES.getString(R.string.Miles);
	public static final String MI = RES.getString(R.string.mi);
	public static final String KM = RES.getString(R.string.km);
	public static final String KPH = RES.getString(R.string.kph);
	public static final String MPH = RES.getString(R.string.mph);
	/**
	 * These are the messages for connection failures and login outcomes. Nothing in this class
	 * maps a failure code to its message.
	 */
	public static final String ERRORCODE_CONNECTION_FAILED = RES.getString(R.string.errorcode_connection_failed);
	public static final String ERRORCODE_CONNECTION_TIMEOUT = RES.getString(R.string.errorcode_connection_timeout);
	public static final String ERRORCODE_HTTP_NON_OK_RESPONSE = RES.getString(R.string.errorcode_http_non_ok_response);
	public static final String ERRORCODE_UNKNOWN_ERROR = RES.getString(R.string.errorcode_unknown_error);
	public static final String LOGIN_RESULT_INVALID_USER_NAME_PASSWORD = RES.getString(R.string.login_result_invalid_user_name_password);
	public static final String LOGIN_RESULT_ACCOUNT_LOCKED_OUT = RES.getString(R.string.login_result_account_locked_out);
	public static final String LOGIN_RESULT_SYSTEM_UNAVAILABLE = RES.getString(R.string.login_result_system_unavailable);
	public static final String LOGIN_RESULT_OPERATION_NOT_ALLOWED = RES.getString(R.string.login_result_operation_not_allowed);
	public static final String LOGIN_RESULT_UNKNOWN_ERROR = RES.getString(R.string.login_result_unknown_error);
	public static final String EVENT_OCCURRED = RES.getString(R.string.event_occured);
	public static final String START_TRIP_TIME = RES.getString(R.string.start_trip_time);
	public static final String END_TRIP_TIME = RES.getString(R.string.end_trip_time);

	/**
	 * These are literal strings, not resource lookups, so unlike the outer constants they need no
	 * context and are the same in every locale.
	 */
	public static class Apps {
		public static final String TRACK_APP = "MiX Track";
		public static final String LOCATE_APP = "MiX Locate Mobile";
		public static final String FLEET_APP = "MiX Fleet";
		public static final String DRIVE_TIME_APP = "VDO DriveTime";
		public static final String INTERNET_TRACKING_APP = "Internet Tracking";
		public static final String JOULE_APP = "MiX Joule";
	}
}
