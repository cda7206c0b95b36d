package com.google.android.gms.common;

/**
 * Stand-in for the Google Play services ConnectionResult: the reason handed to
 * OnConnectionFailedListener. The stand-in clients never fail, so it carries nothing.
 */
public final class ConnectionResult {
}
