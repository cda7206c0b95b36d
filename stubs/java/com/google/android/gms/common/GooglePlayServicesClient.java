/*
 * Lacks the library's connect and disconnect methods.
 */
package com.google.android.gms.common;

import android.os.Bundle;

/**
 * Stand-in for the Google Play services GooglePlayServicesClient: only holds the two callback
 * interfaces that a client reports its connection through.
 */
public interface GooglePlayServicesClient {

	public interface ConnectionCallbacks {

		void onConnected(Bundle connectionHint);

		void onDisconnected();
	}

	public interface OnConnectionFailedListener {

		void onConnectionFailed(ConnectionResult result);
	}
}
