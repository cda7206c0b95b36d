/*
 * Carries a login's result between the web service and the rest of the app through plain getters
 * and setters, with no checks on the values.
 */
package com.garnolia.lib.mix.data.model;

/**
 * The signed-in user's details. The client id and the customer id are one value, which is saved
 * under "CUSTOMER_ID".
 */
public class LoginDetails {

	private String clientId;
	private String username;
	private String password;
	/**
	 * Sent as the "auth" argument of every request after login.
	 */
	private String token;

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	/**
	 * Returns the same field as getClientId, so setClientId changes both.
	 */
	public String getCustomerId() {
		return clientId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
