/*
 * Counterpart of AutoRefreshBroadcaster: a single no-argument callback that passes no data and
 * returns nothing.
 */
package com.garnolia.lib.mix.datastore;

public interface AutoRefreshObserver {
	public void doRefresh();
}
