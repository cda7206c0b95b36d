/*
 * Sends the credentials as form fields and builds a LoginDetails from the token and customer id in
 * the reply. fetch keeps the user name and password in fields because the reply does not supply
 * them, and processResponseData copies them into the result. A missing credential gives a toast
 * error to the listeners instead of a request.
 */
package com.garnolia.fleet.webservices;

import com.cyletix.common.StringUtils;
import com.cyletix.data.DataListener;
import com.cyletix.http.HttpRequest;
import com.google.gson.stream.JsonReader;
import com.garnolia.lib.mix.data.model.LoginDetails;
import com.garnolia.lib.mix.webservices.AMixWebService;
import com.garnolia.lib.mix.webservices.WSConstants;

import java.io.StringReader;
import java.util.Hashtable;

/**
 * Logs in by posting the user name and password as a form to "/login". The reply is an object
 * such as {"token":"…","customerid":"…","username":"…"}, and bad credentials give a 401.
 */
public class WsLogin extends AMixWebService {

	private LoginDetails loginDetails;
	private String username;
	private String password;

	public WsLogin(String host, String baseUrl, DataListener dataListener) {
		super(WSConstants.WebServiceID.LOGIN, host, dataListener);
		url = baseUrl + "/login";
	}

	/**
	 * Needs "username" and "password" in args. Both are kept so that getLoginDetails can hand
	 * them back for saving.
	 */
	public void fetch(Hashtable<String, String> args) {
		// When args is null, the user name and password from an earlier fetch stay and are used
		// again.
		if (args != null) {
			username = args.get("username");
			password = args.get("password");
		}

		if (username != null && password != null) {

			Hashtable<String, String> postParameters = new Hashtable<String, String>();
			postParameters.put("username", username);
			postParameters.put("password", password);

			HttpRequest request = new HttpRequest(url, this, postParametersToList(postParameters));
			executeRequest(request);

		} else {
			String err = null;
			// With both missing, the message names the password, because the later check
			// overwrites the first.
			if (username == null) {
				err = "Missing Username";
			}
			if (password == null) {
				err = "Missing Password";
			}
			dataState = DATA_STATE_BROADCAST_TOAST;
			dataStateMessage = err;
			notifyDataListenersError();
		}
	}

	/**
	 * A reply without a token is reported as an error, so getLoginDetails is never null after a
	 * success.
	 */
	@Override
	public boolean processResponseData(String data) {
		super.processResponseData(data);

		loginDetails = null;
		String token = null;
		String customerId = null;

		try {
			// Trace: {"token":"abc","customerid":"7","username":"u"} gives token abc and client id
			// 7; the reply's username is skipped, and the one that was sent is kept.
			JsonReader reader = new JsonReader(new StringReader(data));
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if ("token".equals(name)) {
					token = reader.nextString();
				} else if ("customerid".equals(name)) {
					customerId = reader.nextString();
				} else {
					reader.skipValue();
				}
			}
			reader.close();
		} catch (Exception e) {
			// A token already read before a failure later in the object is dropped, so a partly
			// read reply fails as a whole.
			token = null;
		}

		if (StringUtils.isBlankOrNull(token)) {
			return false;
		}

		loginDetails = new LoginDetails();
		loginDetails.setToken(token);
		loginDetails.setClientId(customerId);
		loginDetails.setUsername(username);
		loginDetails.setPassword(password);
		return true;
	}

	public LoginDetails getLoginDetails() {
		return loginDetails;
	}
}
