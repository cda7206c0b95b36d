/*
 * Static holder for the app's configuration, which a subclass supplies through setInstance;
 * getInstance returns null until then. The is-checks compare getMixProductVersion against the
 * product name constants.
 */
package com.garnolia.lib.config;

import com.garnolia.lib.app.MixUI;

/**
 * Exposes the app config values to the entire app.
 */
public abstract class AppConfig {

	private static AppConfig instance;

	/**
	 * Product name strings; the is-checks below compare with equals, so matching is exact and
	 * case-sensitive.
	 */
	public static class MiXProducts {
		public static final String TRACK_APP = "MiX Track";
		public static final String FLEET_APP = "MiX Fleet";
		public static final String LOCATE_APP = "MiX Locate Mobile";
		public static final String DRIVE_TIME_APP = "VDO DriveTime";
		public static final String INTERNET_TRACKING_APP = "Internet Tracking";
		public static final String JOULE_APP = "MiX Joule";
	}

	public static AppConfig getInstance() {
		return instance;
	}

	public static void setInstance(AppConfig instance) {
		AppConfig.instance = instance;
	}

	public abstract String getWebserviceHostName();

	public abstract String getWebserviceURL();

	public abstract String getMixProductVersion();

	public boolean isMixInternetTracking() {
		// The constant is the receiver, so a null product version gives false rather than
		// throwing.
		return MiXProducts.INTERNET_TRACKING_APP.equals(getMixProductVersion());
	}

	public boolean isMixTrack() {
		return MiXProducts.TRACK_APP.equals(getMixProductVersion());
	}

	public boolean isMixDriveTime() {
		return MiXProducts.DRIVE_TIME_APP.equals(getMixProductVersion());
	}

	public boolean isMixFleet() {
		return MiXProducts.FLEET_APP.equals(getMixProductVersion());
	}

	public abstract MixUI getMixApp();
	
	public abstract String getDistanceSpeedFormatString();

}
