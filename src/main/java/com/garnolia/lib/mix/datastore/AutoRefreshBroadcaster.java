/*
 * Declares registration, removal and a broadcast call through which an implementer can trigger
 * refresh on its AutoRefreshObserver instances.
 */
package com.garnolia.lib.mix.datastore;

public interface AutoRefreshBroadcaster {	
	public void registerAutoRefreshObserver(AutoRefreshObserver observer);

	public void removeAutoRefreshObserver(AutoRefreshObserver observer);
	
	public void broadcastAutoRefreshToObservers();
}
