/*
 * Exercises the preference screen opened from the main menu and from the login menu. choose picks
 * a list preference value through its row and dialog. back or result then hands the finished
 * settings activity's result to its opener with receiveResult. From the main screen, units and
 * refresh interval apply in place, while a server change asks for confirmation, finishes the main
 * screen and turns auto login off. From the login screen the server is saved without a question.
 */
package com.brileza.mix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.ListPreference;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.brileza.mix.activities.FleetPreferenceActivity;
import com.brileza.mix.temp.Prefs_HoneyComb_and_beyond;
import com.garnolia.fleet.FleetUI;
import com.garnolia.fleet.miscellaneous.FleetPreferences;
import com.garnolia.lib.config.AppConfig;
import com.garnolia.lib.mix.miscellaneous.AppUtils;
import com.garnolia.lib.mix.miscellaneous.MixPreferences;

public class SettingsTest extends AppTestCase {

	/** A new process would have neither the units kept in memory nor the timer. */
	@After
	public void forgetUnitsAndTimer() {
		AppUtils.setUnitsOfMeasurement(null);
		FleetUI.getInstance().getDataStore().stopAutoRefreshTimer();
	}

	@Test
	public void unitsAndIntervalFromMainMenuThenServerChangeLogsOut() throws Exception {
		Activity main = logIn("cape", "tablemountain", "119");
		ListView list = siteList(main, "Stellenbosch Yard");
		waitFor(() -> list.getCount() == 2);
		// Starring the site's first vehicle and going back leaves the main list with that one
		// favourite, whose speed shows in km/h before the units change.
		list.getAdapter().getView(0, null, list).findViewById(R.id.FavouriteImage).performClick();
		main.onBackPressed();
		waitFor(() -> list.getCount() == 1 && shows(list.getAdapter().getView(0, null, list), " km/h"));

		menu(main, R.id.menu_settings_screen);
		Activity settings = next(main);
		assertEquals(FleetPreferenceActivity.class, settings.getClass());
		choose(settings, "UNITS", "Miles");
		choose(settings, "TIME_SECONDS", "300");
		// The 300 picked in the dialog is read back from the data store while the settings screen
		// is still open.
		assertEquals(300, FleetUI.getInstance().getDataStore().getAutoRefreshTimeInterval());
		back(main, settings);
		// Units and interval changes leave the main screen running, unlike the server change
		// below.
		assertFalse(main.isFinishing());
		assertTrue(shows(list.getAdapter().getView(0, null, list), " mph"));

		menu(main, R.id.menu_settings_screen);
		settings = next(main);
		choose(settings, "HOST_SERVER", "localhost:8080");
		// From the main flow a server choice raises a confirmation; pressing its positive button
		// and idling lets the settings screen finish before its result is passed on.
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// result rather than back: the confirmation already finished the settings screen, which
		// result asserts.
		result(main, settings);
		assertTrue(main.isFinishing());
		assertEquals("localhost:8080", FleetPreferences.loadHostServer());
		assertFalse(MixPreferences.loadAutoLogin());
	}

	@Test
	public void serverChangeFromLoginMenuIsSavedWithoutAsking() throws Exception {
		Activity login = Start.launcher();
		menu(login, R.id.menu_settings_screen);
		Activity settings = next(login);
		choose(settings, "HOST_SERVER", "localhost:8080");
		// No dialog is left showing after the pick, so no confirmation was asked from the login
		// flow.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		back(login, settings);

		assertEquals("localhost:8080", FleetPreferences.loadHostServer());
		// The choice reaches AppConfig at once, not only preferences, and login stays open.
		assertEquals("localhost:8080", AppConfig.getInstance().getWebserviceHostName());
		assertFalse(login.isFinishing());
	}

	/** Chooses a value of a list preference through its row and its dialog, as a user does. */
	static void choose(Activity settings, String key, String value) {
		// The settings content fragment is cast to Prefs_HoneyComb_and_beyond; any other fragment
		// type fails with ClassCastException.
		Prefs_HoneyComb_and_beyond prefs = (Prefs_HoneyComb_and_beyond) settings.getFragmentManager().findFragmentById(android.R.id.content);
		ListPreference preference = (ListPreference) prefs.findPreference(key);
		ListView rows = (ListView) prefs.getView().findViewById(android.R.id.list);
		// Rows are matched by identity with the preference object; if the key has no row in the
		// list, nothing is clicked.
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItemAtPosition(i) == preference) {
				shadowOf(rows).performItemClick(i);
			}
		}
		// Idling lets the row click open the preference's dialog before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) preference.getDialog();
		// findIndexOfValue maps the entry value, e.g. "300", to its position in the dialog list; a
		// value not among the entries gives -1.
		shadowOf(dialog.getListView()).performItemClick(preference.findIndexOfValue(value));
		// Idling again lets the choice be stored and the dialog close.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses Back on the settings screen and hands its result to the screen that opened it. */
	static void back(Activity from, Activity settings) {
		settings.onBackPressed();
		// Idling lets the finish and its result code be set before result reads them.
		shadowOf(Looper.getMainLooper()).idle();
		result(from, settings);
	}

	/**
	 * Requires settings to be finishing; passes its start intent, result code and result data to
	 * the opener, then idles so the opener's handling runs.
	 */
	static void result(Activity from, Activity settings) {
		assertTrue(settings.isFinishing());
		shadowOf(from).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
