/*
 * Drives the asset search on the main screen of a logged-in session, for vehicles and then
 * drivers. Each test logs in with organisation 119 and works through the search menu item, the
 * search box and button, and the results list. Results are awaited with waitFor, not asserted at
 * once. They are read through listShows, which binds every adapter row afresh.
 */
package com.brileza.mix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.garnolia.fleet.miscellaneous.Constants;
import com.garnolia.lib.mix.data.model.AssetStatus;

public class SearchTest extends AppTestCase {

	@Test
	public void twoWordsFindVehiclesAndNameFindsDriver() throws Exception {
		Activity main = logIn("cape", "tablemountain", "119");
		menu(main, R.id.menu_search_assets);
		type(main, R.id.MainEditTextSearch, "Toyota Hilux");
		click(main, R.id.SearchButton);

		ListView list = (ListView) main.findViewById(R.id.MainListView);
		waitFor(() -> list.getCount() == 2);
		assertTrue(listShows(list, "CA 123-456"));
		assertTrue(listShows(list, "CL 11-22"));

		// A row that showed an asset without a description, reused for one with it, shows its name.
		AssetStatus first = (AssetStatus) list.getAdapter().getItem(0);
		// Clearing the description only for the first bind gives a row built for an asset without
		// one; putting it back leaves the shared item as the list had it.
		String description = first.getDescription();
		first.setDescription(null);
		View row = list.getAdapter().getView(0, null, list);
		first.setDescription(description);
		// Passing row as convertView makes the adapter rebind that same view for item 1, so the
		// assertion below checks the reused view.
		list.getAdapter().getView(1, row, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.NameTextView).getVisibility());

		// A key before the input method sees it is left to the input method, not typed at once.
		EditText search = (EditText) main.findViewById(R.id.MainEditTextSearch);
		search.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_X));
		// The box still holds the earlier query, so the X key was not inserted.
		assertEquals("Toyota Hilux", search.getText().toString());

		click(main, R.id.MainTitleBarButtonDrivers);
		type(main, R.id.MainEditTextSearch, "john smith");
		click(main, R.id.SearchButton);
		// The list still holds the vehicle results at first, so the count and the driver's name
		// are awaited together.
		waitFor(() -> list.getCount() == 1 && listShows(list, "John Smith"));
	}

	@Test
	public void blankTextIsToldAndNotSent() throws Exception {
		Activity main = logIn("cape", "tablemountain", "119");
		menu(main, R.id.menu_search_assets);
		type(main, R.id.MainEditTextSearch, "  ");
		click(main, R.id.SearchButton);

		// Two spaces count as blank: the validation text is toasted, and the loader view staying
		// hidden is taken as the sign that nothing was sent.
		assertEquals(Constants.SEARCHING_VALIDATION_ERROR, ShadowToast.getTextOfLatestToast());
		assertFalse(main.findViewById(R.id.loaderView).isShown());
	}

	@Test
	public void clearingTheSearchTakesTheSitesFilterOff() throws Exception {
		Activity main = logIn("cape", "tablemountain", "119");
		siteList(main, "Cape Town Depot");
		// With a site chosen, typing filters its list; the search item clears the box and takes
		// the filter off, so what is typed next is for the server alone.
		menu(main, R.id.menu_search_assets);
		// No text watchers left on the search box means the site list's filter watcher was removed
		// when the search item was chosen.
		assertTrue(shadowOf((TextView) main.findViewById(R.id.MainEditTextSearch)).getWatchers().isEmpty());
	}

	/**
	 * Each row is bound with a null convertView, so every item is checked, not only those laid
	 * out; an empty list gives false.
	 */
	static boolean listShows(ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			if (shows(list.getAdapter().getView(i, null, list), text)) {
				return true;
			}
		}
		return false;
	}
}
