/*
 * Checks the very first start, with no web service host set. The launcher must be LoginActivity
 * under the FleetUI application, with the login form visible and a server choice dialog on top.
 * Picking the first server must store its host under HOST_SERVER and toast the server's name.
 */
package com.brileza.mix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.garnolia.fleet.FleetUI;
import com.garnolia.fleet.config.FleetConfig;
import com.garnolia.lib.config.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void firstRun() {
		// As in a new process, no server is known yet.
		((FleetConfig) AppConfig.getInstance()).setWebserviceHostName(null);
	}

	@Test
	public void firstStartShowsLoginFormWithServerChoice() throws Exception {
		Activity activity = Start.launcher();

		assertTrue(RuntimeEnvironment.getApplication() instanceof FleetUI);
		assertEquals("com.brileza.mix.activities.LoginActivity", activity.getClass().getName());
		assertTrue(activity.findViewById(R.id.LSEditTextUsername).isShown());
		assertTrue(activity.findViewById(R.id.LSButtonLogin).isShown());
		AlertDialog serverChoice = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(serverChoice.isShowing());
		// The first entry is the local test server, the one the next test picks.
		assertEquals("Local test server", serverChoice.getListView().getItemAtPosition(0));
	}

	@Test
	public void serverChoiceIsSavedAndNamed() throws Exception {
		Start.launcher();
		AlertDialog serverChoice = (AlertDialog) ShadowDialog.getLatestDialog();
		// Clicking entry 0 saves the choice; the preference and toast are read right after, with
		// no idling.
		shadowOf(serverChoice).clickOnItem(0);

		assertEquals("localhost:8080", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("HOST_SERVER", null));
		assertEquals("Server: Local test server", ShadowToast.getTextOfLatestToast());
	}
}
