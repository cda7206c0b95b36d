/*
 * Supplies the app-wide settings for the web service host, URL scheme and product name, based on
 * the is_locate and is_using_test_servers boolean resources. The host name is cached in a static
 * field shared by all instances and is filled from saved preferences the first time it is needed.
 */
package com.garnolia.fleet.config;

import com.brileza.mix.R;
import com.garnolia.fleet.miscellaneous.FleetPreferences;
import com.garnolia.lib.app.MixUI;
import com.garnolia.lib.config.AppConfig;

public class FleetConfig extends AppConfig {
	private final MixUI application;
	/**
	 * Static, so a host set through one instance is seen by every instance until it is changed
	 * again.
	 */
	private static String host_server = null;

	public FleetConfig(MixUI application) {
		this.application = application;
	}

	@Override
	public String getMixProductVersion() {
        return getIsLocate() ? "MiX Locate Mobile" : "MiX Fleet";
	}

	@Override
	public String getWebserviceHostName() {

        // In the locate build the host is overwritten on every call, so a host set through the
        // setter or loaded from preferences has no effect there.
        if (getIsLocate()) {
			host_server = "api.tracking.example";
		}

		if (host_server == null) {

			String wwwServerUrl = FleetPreferences.loadHostServer();

			setWebserviceHostName(wwwServerUrl);

		}
		return host_server;
	}

	public void setWebserviceHostName(String wwwHost) {

		host_server = wwwHost;
	}

	@Override
	public String getWebserviceURL() {
		String prefix = "https://";
		if (getIsLocate()) {
			prefix = "https://";
		}
		// The test-server resource overrides the scheme chosen above and switches it to plain
		// http.
		boolean isUsingTestServers = application.getResources().getBoolean(R.bool.is_using_test_servers);
		if (isUsingTestServers) {
			prefix = "http://";
		}		
		return prefix + getWebserviceHostName();
	}

	@Override
	public MixUI getMixApp() {
		return application;
	}

    public boolean getIsLocate() {
        return application.getResources().getBoolean(R.bool.is_locate);
    }

	@Override
	public String getDistanceSpeedFormatString() {
		return "0.0";
	}

}
