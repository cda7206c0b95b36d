/*
 * Tests the favourites list on the main screen: starring an asset from a search, refreshing the
 * list by the refresh button and by the timer, keeping favourites across a new start, and
 * unstarring from the details screen. The data store reached through FleetUI.getInstance() is
 * shared state. The tests write a wrong associated name into it and then wait for a refresh to put
 * the fetched value back. The row helper builds a fresh view from the adapter on every call, so it
 * always reflects the current item data.
 */
package com.brileza.mix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import com.garnolia.fleet.FleetUI;
import com.garnolia.fleet.datastore.FleetDataStore;
import com.garnolia.lib.mix.data.model.AssetStatus;
import com.garnolia.lib.mix.data.model.Position;

public class FavouritesTest extends AppTestCase {

	@Test
	public void starredAssetIsListedRefreshedKeptAndUnstarredOnDetails() throws Exception {
		Activity main = logIn("cape", "tablemountain", "119");
		ListView list = starFromSearch(main, "truck", "CA 234-567");

		// Back from the search results leaves the favourites in the same MainListView that
		// starFromSearch returned.
		main.onBackPressed();
		// The search leaves out the associated driver; the favourites refresh brings it.
		waitFor(() -> list.getCount() == 1 && shows(row(list, 0), "Isuzu NPR 400 Truck") && shows(row(list, 0), "Thandi Nkosi"));
		// As if the server's data had changed since the last fetch.
		FleetUI.getInstance().getDataStore().getAssetById("V49").setAssociatedName("Stale");
		click(main, R.id.TabBarBtnRefresh);
		waitFor(() -> shows(row(list, 0), "Thandi Nkosi"));

		// A row that showed a vehicle with no position yet shows the update time once it has one.
		AssetStatus truck = (AssetStatus) list.getAdapter().getItem(0);
		Position position = truck.getPosition();
		truck.setPosition(null);
		// This view is built while the position is null. It is then handed back as convertView, so
		// the adapter must make the update-time view visible again.
		View recycled = row(list, 0);
		truck.setPosition(position);
		list.getAdapter().getView(0, recycled, list);
		assertEquals(View.VISIBLE, recycled.findViewById(R.id.VLITextViewLastUpdateTime).getVisibility());

		// A new launcher start logs in by itself and shows the saved favourite, so favourites
		// outlive the activities.
		Activity nextMain = next(Start.launcher());
		ListView nextList = (ListView) nextMain.findViewById(R.id.MainListView);
		waitFor(() -> nextList.getCount() == 1 && shows(row(nextList, 0), "Isuzu NPR 400 Truck"));

		pick(nextList, "Isuzu NPR 400 Truck");
		Activity details = next(nextMain);
		// On the details screen, a tap on the main asset row takes the star off. The favourites
		// list then empties.
		click(details, R.id.MainAssetLayout);
		waitFor(() -> nextList.getCount() == 0);
	}

	@Test
	public void timerRefreshesFavouritesWhenIntervalIsSet() throws Exception {
		// The auto-refresh interval as the settings screen saves it.
		PreferenceManager.getDefaultSharedPreferences(FleetUI.getInstance()).edit().putString("TIME_SECONDS", "1").commit();
		Activity main = logIn("cape", "tablemountain", "119");
		ListView list = starFromSearch(main, "truck", "CA 234-567");
		main.onBackPressed();
		waitFor(() -> list.getCount() == 1 && shows(row(list, 0), "Thandi Nkosi"));

		FleetDataStore dataStore = FleetUI.getInstance().getDataStore();
		dataStore.getAssetById("V49").setAssociatedName("Stale");
		// Nothing is tapped here, so the correction can only come from the timer with its
		// one-second interval.
		waitFor(() -> shows(row(list, 0), "Thandi Nkosi"));
		// Stops the timer, which would otherwise go on fetching after the test has finished.
		dataStore.stopAutoRefreshTimer();
	}

	/** Searches all sites for the text and taps the star of the row that shows the given text. */
	static ListView starFromSearch(Activity main, String search, String text) throws Exception {
		// Search is opened from the options menu. The typed text is then searched across all
		// sites.
		menu(main, R.id.menu_search_assets);
		type(main, R.id.MainEditTextSearch, search);
		click(main, R.id.SearchButton);
		ListView list = (ListView) main.findViewById(R.id.MainListView);
		// Results arrive later. The loop below walks the adapter's positions, not just the
		// children that have been laid out.
		waitFor(() -> list.getCount() > 0);
		for (int i = 0; i < list.getCount(); i++) {
			View row = row(list, i);
			if (shows(row, text)) {
				row.findViewById(R.id.FavouriteImage).performClick();
				// Idling the main looper runs the work the star tap posted before the list is
				// returned.
				shadowOf(Looper.getMainLooper()).idle();
				return list;
			}
		}
		// Throwing AssertionError makes a missing row fail the test rather than return a list with
		// nothing starred.
		throw new AssertionError("no row shows " + text);
	}

	static View row(ListView list, int i) {
		// Passing null as convertView makes the adapter inflate a new row every time.
		return list.getAdapter().getView(i, null, list);
	}
}
