package com.cyletix.common;

public class Constants {

	public static final int HTTP_OK_RESPONSE = 200;

	/**
	 * Result codes stored in HttpRequestResult.resultCode and DataHandler's dataState; they are
	 * separate from HTTP status codes such as HTTP_OK_RESPONSE.
	 */
	public static class StatusCodes {
		public static final int SUCCESS = 1;
		// -1 denotes a value hasn't been set
		public static final int NONE = -1;
		public static final int OPERATION_IN_PROCESS = 0;
		public static final int GENERAL_OPERATION_ERROR = 2;
		// Request duration exceeded time out
		public static final int TIME_OUT = 3;
		// Data connection was unavailable
		public static final int NO_CONNECTION = 4;
		// HTTP response code not OK
		public static final int HTTP_NON_OK_RESPONSE = 5;

	}

}
