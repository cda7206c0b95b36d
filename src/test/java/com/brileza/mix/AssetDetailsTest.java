/*
 * Robolectric tests for the asset details screen. They log in, open an asset from a site list or
 * straight from an intent, and check the rows for last position, last trip, last event and the
 * associated asset, along with which row taps start a new screen. The static helpers
 * vehicleDetails, row and arrow are also called from EventsTest and MapTest, so a change to their
 * signatures or behaviour reaches those classes too. Row contents fill in after the screen opens,
 * so assertions on them go through waitFor, while the title and main row are asserted at once.
 */
package com.brileza.mix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.brileza.mix.activities.AssetDetailsActivity;
import com.garnolia.lib.mix.miscellaneous.Strings;

public class AssetDetailsTest extends AppTestCase {

	/** Logs in, lists the site's vehicles and taps the one with the registration. */
	static Activity vehicleDetails(String site, String registration) throws Exception {
		// Every test in this class logs in with the same three-argument form, so they all see the
		// same fleet data.
		Activity main = logIn("cape", "tablemountain", "119");
		pick(siteList(main, site), registration);
		// next(main) yields the activity that the list tap started, and callers assert its class
		// before using it.
		return next(main);
	}

	/** The text of a view inside one of the details rows. */
	static String row(Activity details, int rowId, int id) {
		// The row is looked up before the child because several rows reuse the same child ids,
		// such as Location and AssetName. A missing row gives a NullPointerException, and a child
		// that is not a TextView gives a ClassCastException.
		return ((TextView) details.findViewById(rowId).findViewById(id)).getText().toString();
	}

	/** Whether the row is on screen with its arrow, which it shows when a tap opens a list. */
	static boolean arrow(Activity details, int rowId) {
		// isShown is false when the arrow, the row or any ancestor is not visible, so a hidden row
		// also reads as having no arrow.
		return details.findViewById(rowId).findViewById(R.id.ArrowImage).isShown();
	}

	@Test
	public void vehicleShowsItsDriverPositionTripAndEventAndOpensItsDriver() throws Exception {
		Activity details = vehicleDetails("Cape Town Depot", "CA 123-456");
		assertEquals(AssetDetailsActivity.class, details.getClass());
		// The three rows load separately, so they are checked together in one condition.
		// startsWith leaves room for more text after the street address.
		waitFor(() -> row(details, R.id.LastPositionLayout, R.id.Location).startsWith("Main Road, Sea Point, Cape Town")
				&& row(details, R.id.LastTripLayout, R.id.Location).startsWith("Main Road, Sea Point, Cape Town")
				&& row(details, R.id.LastEventLayout, R.id.EventDescription).equals("Ignition off"));
		// The title holds the asset name alone, while the main row adds the registration in
		// brackets.
		assertEquals("Toyota Hilux", text(details, R.id.titleTextView));
		assertEquals("Toyota Hilux (CA 123-456)", row(details, R.id.MainAssetLayout, R.id.AssetName));
		assertEquals("John Smith", row(details, R.id.AssociatedAssetLayout, R.id.AssetName));

		// The associated row opens a second details screen, of the same activity class, for the
		// driver.
		click(details, R.id.AssociatedAssetLayout);
		Activity driver = next(details);
		assertEquals(AssetDetailsActivity.class, driver.getClass());
		assertEquals("EMP005", text(driver, R.id.titleTextView));
		assertEquals("John Smith", row(driver, R.id.MainAssetLayout, R.id.AssetName));
		// The driver's own associated row loads later and points back to the vehicle.
		waitFor(() -> row(driver, R.id.AssociatedAssetLayout, R.id.AssetName).equals("Toyota Hilux (CA 123-456)"));
		click(driver, R.id.AssociatedAssetLayout);
		// A tap on the vehicle row from the driver's screen starts no activity at all.
		assertNull(shadowOf(driver).getNextStartedActivity());
	}

	@Test
	public void vehicleWithoutTripsOrEventsSaysSoAndOpensNeither() throws Exception {
		Activity details = vehicleDetails("Stellenbosch Yard", "CL 33-44");
		// The two placeholders come from different places: Strings.UNKNOWN for the trip location,
		// and the unknown_24 resource for the event description.
		waitFor(() -> row(details, R.id.LastTripLayout, R.id.Location).equals(Strings.UNKNOWN)
				&& row(details, R.id.LastEventLayout, R.id.EventDescription).equals(details.getString(R.string.unknown_24)));
		// Only the time view is GONE; the event row itself is still shown.
		assertEquals(View.GONE, details.findViewById(R.id.LastEventLayout).findViewById(R.id.EventTime).getVisibility());
		assertTrue(details.findViewById(R.id.LastEventLayout).isShown());
		// Neither row shows an arrow, because neither has a list to open.
		assertFalse(arrow(details, R.id.LastTripLayout) || arrow(details, R.id.LastEventLayout));

		click(details, R.id.LastTripLayout);
		click(details, R.id.LastEventLayout);
		// Neither of the two taps above starts an activity.
		assertNull(shadowOf(details).getNextStartedActivity());
	}

	@Test
	public void vehicleMissingFromTheStoreReadsUnknownWhenItsTripsAndEventsCome() throws Exception {
		// As when the screen comes back in a new process for a vehicle the fleet no longer has.
		Activity main = logIn("cape", "tablemountain", "119");
		// The intent carries only an ASSET_ID that the data store lacks, so the screen has no
		// asset object and must work from the id alone.
		Intent intent = new Intent(main, AssetDetailsActivity.class).putExtra("ASSET_ID", "V999");
		// setup drives the activity through create, start and resume, as a normal launch would.
		Activity details = Robolectric.buildActivity(AssetDetailsActivity.class, intent).setup().get();
		waitFor(() -> row(details, R.id.LastTripLayout, R.id.Location).equals(Strings.UNKNOWN)
				&& row(details, R.id.LastEventLayout, R.id.EventDescription).equals(details.getString(R.string.unknown_24)));
		click(details, R.id.LastEventLayout);
		assertNull(shadowOf(details).getNextStartedActivity());
	}
}
