/*
 * Holds only constants shared by data stores: two notification names for web-service calls, the
 * keys of their payload fields, and three result codes.
 */
package com.garnolia.lib.mix.datastore;

public abstract class BaseDataStore {

	public static final String WEBSERVICE_NOTIFICATION_STARTED = "WEBSERVICE_NOTIFICATION_STARTED";

	public static final String WEBSERVICE_NOTIFICATION_RESULT = "WEBSERVICE_NOTIFICATION_RESULT";

	public static final String NOTIFICATION_WS_ID = "id"; 
	public static final String NOTIFICATION_WS_OBJECT = "object";
	public static final String NOTIFICATION_WS_RESULT = "result";
	/**
	 * Success is 0 and the two error kinds are 1 and 2, so among these codes any non-zero value is
	 * an error.
	 */
	public static final int NOTIFICATION_WS_RESULT_SUCCESS = 0;
	public static final int NOTIFICATION_WS_RESULT_CONNECTION_ERROR = 1;
	public static final int NOTIFICATION_WS_RESULT_GENERAL_ERROR = 2;	
}
