/*
 * Gives Robolectric tests a base that drives the real activities over HTTP against a FleetServer.
 * Before each test the app is pointed at the server. The helpers act like a user: type and click
 * change views, menu and pick choose items, and next brings up the activity that was just started.
 * The app does its work on other threads, so every helper that needs a result goes through
 * waitFor, which idles the main looper and polls a condition.
 */
package com.brileza.mix;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.brileza.mix.fragments.dialogs.SiteListDialogFragment;
import com.garnolia.fleet.FleetUI;
import com.garnolia.fleet.config.FleetConfig;
import com.garnolia.fleet.miscellaneous.FleetPreferences;
import com.garnolia.lib.config.AppConfig;

import fleetserver.FleetServer;

/**
 * Drives the real screens from the launcher against the fleet server stand-in, which runs once
 * per test JVM on a free port that the HOST_SERVER preference points at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	static FleetServer server;

	@Before
	public void pointAppAtServer() throws Exception {
		if (server == null) {
			// Port 0 lets the server take any free port, which getPort then reports.
			server = FleetServer.start(0);
		}
		FleetPreferences.saveHostServer("localhost:" + server.getPort());
		// As in a new process, the app reads its host from the preference again.
		((FleetConfig) AppConfig.getInstance()).setWebserviceHostName(null);
	}

	/** Runs the main looper until the condition holds, while the app's threads do their work. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 1000 rounds with a 20 ms sleep each, about 20 seconds plus the idle time, before
		// the test fails.
		for (int i = 0; i < 1000; i++) {
			// Idling first runs the main-thread work that background threads have posted, before
			// the condition looks at views or data.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** Waits for the activity that the given one starts, and starts it as the system would. */
	static Activity next(final Activity from) throws Exception {
		// A one-element array lets the lambda, which can capture only effectively final variables,
		// hand the intent back.
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		Class<? extends Activity> cls = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
		// setup takes the new activity through its creation lifecycle up to resume, and the idle
		// that follows lets the work it posted run.
		Activity activity = Robolectric.buildActivity(cls, started[0]).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static Activity logIn(String username, String password) throws Exception {
		Activity login = Start.launcher();
		type(login, R.id.LSEditTextUsername, username);
		type(login, R.id.LSEditTextPassword, password);
		click(login, R.id.LSButtonLogin);
		return next(login);
	}

	/** Logs in with an organisation already chosen, as on any login after the first. */
	static Activity logIn(String username, String password, String organisationId) throws Exception {
		FleetPreferences.saveOrganisationId(organisationId);
		Activity main = logIn(username, password);
		waitFor(() -> FleetUI.getInstance().getDataStore().isSitesLoaded());
		// The list hears of the sites a moment later and, were it in search mode by then, would
		// reset the search to all sites: wait until it has hidden its loader and left its handler.
		View loader = main.findViewById(R.id.loaderView);
		waitFor(() -> loader.getVisibility() == View.GONE);
		// Taking the fragment's monitor waits for any code that holds the same lock, so the
		// activity is returned only once that code has finished.
		synchronized (((FragmentActivity) main).getSupportFragmentManager().findFragmentById(android.R.id.content)) {
			return main;
		}
	}

	/** Opens search on the main list and picks the site; returns the list once it has rows. */
	static ListView siteList(Activity main, String site) throws Exception {
		menu(main, R.id.menu_search_assets);
		click(main, R.id.SitesLayout);
		pick(dialogList(main, SiteListDialogFragment.TAG, R.id.SiteListView), site);
		ListView list = (ListView) main.findViewById(R.id.MainListView);
		waitFor(() -> list.getCount() > 0);
		return list;
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
		// Idling runs whatever the click posted to the main thread before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The list of a dialog fragment that the activity shows under the given tag. */
	static ListView dialogList(Activity activity, String tag, int listId) throws Exception {
		final FragmentManager fragments = ((FragmentActivity) activity).getSupportFragmentManager();
		waitFor(() -> fragments.findFragmentByTag(tag) != null);
		DialogFragment dialog = (DialogFragment) fragments.findFragmentByTag(tag);
		// The dialog's views live in its own window, not the activity's, so they are looked up
		// through getDialog.
		return (ListView) dialog.getDialog().findViewById(listId);
	}

	/** Taps the first row of the list that shows the given text. */
	static void pick(ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			// Rows are built from the adapter rather than read from the screen, so rows that have
			// not been laid out are matched too.
			if (shows(list.getAdapter().getView(i, null, list), text)) {
				shadowOf(list).performItemClick(i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("no row shows " + text);
	}

	/** Whether the view or one of its children shows the text. */
	static boolean shows(View view, String text) {
		if (view instanceof TextView) {
			// The match is by substring, so a row whose text contains the wanted text also counts.
			return ((TextView) view).getText().toString().contains(text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Chooses an item of the activity's options menu, once the screen shows it (not while it loads). */
	static void menu(Activity activity, int itemId) throws Exception {
		// performPanelIdentifierAction returns false while the menu lacks the item, so the call is
		// retried until the item exists and has been chosen.
		waitFor(() -> activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, itemId, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
