/*
 * Callbacks through which a DataHandler reports that its retrieval succeeded or failed.
 */
package com.cyletix.data;

public interface DataListener {
	
	public void dataUpdateComplete(DataHandler dataHandler);
	public void dataUpdateError (DataHandler dataHandler);
}
