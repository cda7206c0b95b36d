/*
 * Tests the login screen. A good password opens MainListActivity, an empty password gives a toast
 * and sends nothing, a wrong password puts the refusal in the status line, and a saved login logs
 * in by itself on the next start.
 */
package com.brileza.mix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.brileza.mix.activities.MainListActivity;
import com.garnolia.fleet.FleetUI;
import com.garnolia.lib.config.AppConfig;
import com.garnolia.lib.mix.miscellaneous.Strings;

public class LoginTest extends AppTestCase {

	@Test
	public void goodPasswordOpensMainList() throws Exception {
		// Before anything has read the host name, the service URL already names the saved server.
		assertEquals("http://localhost:" + server.getPort(), AppConfig.getInstance().getWebserviceURL());
		Activity main = logIn("cape", "tablemountain");
		assertEquals(MainListActivity.class, main.getClass());
	}

	@Test
	public void emptyFieldIsToldAndNothingSent() throws Exception {
		Activity login = Start.launcher();
		type(login, R.id.LSEditTextUsername, "cape");
		click(login, R.id.LSButtonLogin);

		// The empty field is caught before any request, with the PASSWORD_FIELD_EMPTY toast.
		assertEquals(Strings.PASSWORD_FIELD_EMPTY, ShadowToast.getTextOfLatestToast());
		// The pause gives any background login time to finish, so the isLoggedIn check would catch
		// a request sent in spite of the empty field.
		Thread.sleep(300);
		assertFalse(FleetUI.getInstance().getDataStore().isLoggedIn());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void wrongPasswordShowsRefusalInStatusLine() throws Exception {
		Activity login = Start.launcher();
		type(login, R.id.LSEditTextUsername, "cape");
		type(login, R.id.LSEditTextPassword, "wrong");
		click(login, R.id.LSButtonLogin);

		// The status text is set when the server's refusal comes back, so the test waits for it to
		// be non-empty before comparing.
		waitFor(() -> text(login, R.id.LSTextViewLoginStatus).length() > 0);
		assertEquals(Strings.INVALID_USER_OR_PASSWORD, text(login, R.id.LSTextViewLoginStatus));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void savedLoginLogsInByItselfOnNextStart() throws Exception {
		logIn("cape", "tablemountain");

		// A new launcher instance goes straight to MainListActivity without anything being typed.
		Activity nextStart = Start.launcher();
		assertEquals(MainListActivity.class, next(nextStart).getClass());
	}
}
