/*
 * Receiving side of DataManagerBroadcaster: one callback for an event's DataHandler, one for its
 * error string.
 */
package com.garnolia.lib.mix.datastore;

import com.cyletix.data.DataHandler;

public interface DataManagerObserver {
	public void dataManagerResultsAvailable(int event, DataHandler data);
	
	public void dataManagerError(int event, String error);
}
