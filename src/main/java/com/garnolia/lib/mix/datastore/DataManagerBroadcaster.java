/*
 * Subject side of a per-event observer scheme: observers register for an int event id, such as
 * those in EventId, and broadcasts carry either a DataHandler or an error message for that event.
 */
package com.garnolia.lib.mix.datastore;

import com.cyletix.data.DataHandler;

public interface DataManagerBroadcaster {
	
	public void registerObserver(DataManagerObserver observer, int currentEvent);

	public void removeObserver(DataManagerObserver observer, int currentEvent);
	
	public void broadcastSuccessToObservers(int currentEvent, DataHandler dataHandler);
	
	public void broadcastErrorToObservers(int currentEvent, String errorMessage);
}
