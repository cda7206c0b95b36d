/*
 * Checks that a search carrying a session token the server does not recognise returns the user to
 * the login screen.
 */
package com.brileza.mix;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

import com.brileza.mix.activities.LoginActivity;

import fleetserver.FleetServer;

public class SessionExpiryTest extends AppTestCase {

	@Test
	public void unknownTokenBringsLoginScreenBack() throws Exception {
		Activity main = logIn("cape", "tablemountain", "119");
		// A new server instance has issued no tokens, so it no longer knows the app's session.
		int port = server.getPort();
		server.stop();
		// Restarting on the same port keeps the app's host valid, so only the token is unknown.
		server = FleetServer.start(port);

		menu(main, R.id.menu_search_assets);
		type(main, R.id.MainEditTextSearch, "toyota");
		click(main, R.id.SearchButton);

		Activity login = next(main);
		assertEquals(LoginActivity.class, login.getClass());
		// getFlags is compared whole, so the intent must carry exactly CLEAR_TOP and NEW_TASK.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, login.getIntent().getFlags());
	}
}
