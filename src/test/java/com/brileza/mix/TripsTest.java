/*
 * Follows a vehicle's trips from its details screen into the trip list, then into one trip's
 * subtrips, checking order, resolved addresses and the subtrip count. Rows are read through cell,
 * which binds a fresh row and returns one TextView's text. Later steps check that a recycled
 * subtrip row ignores an address meant for its old item. They also check that trip rows still bind
 * after the asset cache is emptied, and that the subtrip fragment resumes when added with no
 * container.
 */
package com.brileza.mix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.brileza.mix.activities.SubtripListActivity;
import com.brileza.mix.activities.TripListActivity;
import com.brileza.mix.fragments.SubtripListFragment;
import com.garnolia.fleet.FleetUI;
import com.garnolia.lib.mix.data.model.Geolocation;
import com.garnolia.lib.mix.data.model.Subtrip;
import com.garnolia.lib.mix.ui.adapters.SubtripListAdapter;

public class TripsTest extends AppTestCase {

	/** The text of a view in a list row, as the list's adapter binds it. */
	static String cell(ListView list, int row, int id) {
		// A null convertView gives a row bound for that item alone; the id must name a TextView or
		// the cast fails.
		View view = list.getAdapter().getView(row, null, list);
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void lastTripRowListsTripsWithAddressesAndOpensATripsSubtrips() throws Exception {
		Activity details = AssetDetailsTest.vehicleDetails("Cape Town Depot", "CA 123-456");
		// The last-trip row is clicked only once AssetDetailsTest.arrow reports its arrow.
		waitFor(() -> AssetDetailsTest.arrow(details, R.id.LastTripLayout));
		click(details, R.id.LastTripLayout);
		Activity trips = next(details);
		assertEquals(TripListActivity.class, trips.getClass());

		// Newest first: the drive to Sea Point, a round trip, and the long trip with three legs.
		ListView list = (ListView) trips.findViewById(R.id.VMListView);
		waitFor(() -> list.getCount() == 3);
		// Rows appear before their addresses do, so count and texts are awaited separately;
		// startsWith allows text after the street name.
		waitFor(() -> cell(list, 0, R.id.startPos_location).startsWith("Strand Street, City Centre")
				&& cell(list, 0, R.id.endPos_location).startsWith("Main Road, Sea Point")
				&& cell(list, 2, R.id.endPos_location).startsWith("Strand Street, City Centre"));
		// The third, oldest trip has three legs, shown as the count in its subtrips label.
		assertEquals("Subtrips (3)", cell(list, 2, R.id.subTrips_text));

		// Clicking the subtrips control of a freshly bound row, then idling, lets the click start
		// SubtripListActivity.
		list.getAdapter().getView(2, null, list).findViewById(R.id.subTrips).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Activity subtrips = next(trips);
		assertEquals(SubtripListActivity.class, subtrips.getClass());

		// Newest first: Stellenbosch back to town, Bellville to Stellenbosch, town to Bellville.
		ListView legs = (ListView) subtrips.findViewById(R.id.VMListView);
		// The leg count is asserted at once; only the addresses are awaited.
		assertEquals(3, legs.getCount());
		waitFor(() -> cell(legs, 0, R.id.startPos_location).startsWith("Dorp Street, Stellenbosch")
				&& cell(legs, 2, R.id.endPos_location).startsWith("Voortrekker Road, Bellville"));

		// A row recycled for another subtrip keeps its address when one for its old subtrip comes.
		SubtripListAdapter adapter = (SubtripListAdapter) legs.getAdapter();
		View row = adapter.getView(2, null, legs);
		Subtrip first = adapter.getItem(2);
		// The row, first bound to item 2, is rebound to item 0; the geolocation below carries item
		// 2's sequence and start position ids.
		adapter.getView(0, row, legs);
		adapter.setGeolocationForSubtrip(new Geolocation("Elsewhere"), String.valueOf(first.getSequenceId()), first.getStartPos().getPositionId());
		shadowOf(Looper.getMainLooper()).idle();
		// Item 0 starts at Dorp Street, so that text remaining shows the Elsewhere address was not
		// applied to the reused row.
		assertTrue(((TextView) row.findViewById(R.id.startPos_location)).getText().toString().startsWith("Dorp Street, Stellenbosch"));

		// The organisation chosen again empties the asset cache: the trip rows still bind.
		FleetUI.getInstance().getDataStore().setSelectedOrganisationId("119", true);
		// Row 0 is bound again after the cache is emptied and must still show an odometer ending
		// in " km".
		assertTrue(cell(list, 0, R.id.odometer).endsWith(" km"));
	}

	@Test
	public void subtripListWithoutAViewResumes() throws Exception {
		// A bare SubtripListActivity is built with no extras; the fragment is then added by tag
		// alone, with no container id.
		FragmentActivity host = Robolectric.buildActivity(SubtripListActivity.class).setup().get();
		SubtripListFragment headless = SubtripListFragment.newInstance("V48", "1");
		host.getSupportFragmentManager().beginTransaction().add(headless, "subtrips").commit();
		shadowOf(Looper.getMainLooper()).idle();
		// Being resumed means its lifecycle reached onResume without a view in the layout.
		assertTrue(headless.isResumed());
	}
}
