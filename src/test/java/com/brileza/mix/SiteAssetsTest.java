/*
 * Opens Cape Town Depot from the site list and expects its four vehicles, then its three drivers
 * after the drivers tab. Each time the site title's count follows the list, e.g. "Cape Town Depot
 * (4)".
 */
package com.brileza.mix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;


public class SiteAssetsTest extends AppTestCase {

	@Test
	public void siteListsItsVehiclesThenItsDrivers() throws Exception {
		Activity main = logIn("cape", "tablemountain", "119");
		ListView list = siteList(main, "Cape Town Depot");
		waitFor(() -> list.getCount() == 4);
		assertTrue(shows(list.getAdapter().getView(0, null, list), "CA "));
		assertEquals("Cape Town Depot (4)", text(main, R.id.SiteName));

		click(main, R.id.MainTitleBarButtonDrivers);
		waitFor(() -> list.getCount() == 3 && shows(list.getAdapter().getView(0, null, list), "John Smith"));
		assertEquals("Cape Town Depot (3)", text(main, R.id.SiteName));
	}
}
