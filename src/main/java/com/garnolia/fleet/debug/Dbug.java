/*
 * Compile-time switches for debug behaviour, plus a log helper that writes verbose Android log
 * lines tagged with the product version, spaces turned into underscores.
 */
package com.garnolia.fleet.debug;

import android.util.Log;

import com.garnolia.lib.config.AppConfig;

public class Dbug
{
	public static final boolean DEBUG_ON = true;
	private static final boolean LOGGING_ON = DEBUG_ON && true;
	/**
	 * Each flag is ANDed with the one before it, so while this is false the next two are false
	 * too.
	 */
	public static final boolean MOCK_WEB_SERVICES = DEBUG_ON && false;
	public static final boolean BYPASS_INPUT_VALIDATION = MOCK_WEB_SERVICES && false;
	public static final boolean AUTO_DUMMY_LOGIN = BYPASS_INPUT_VALIDATION && true;
	public static final boolean HACK_SWITCH_GPS_TRAIL_COORDS = true;

	public static void log(String logText)
	{
		if(LOGGING_ON)
			Log.v(AppConfig.getInstance().getMixProductVersion().replace(' ', '_'), logText);
	}
}
