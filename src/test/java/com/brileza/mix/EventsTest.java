/*
 * Checks that the last-event row on a vehicle's details opens the event list, and that the list
 * shows the expected event titles in newest-first order. It reuses AssetDetailsTest's
 * vehicleDetails and arrow helpers and TripsTest's cell helper.
 */
package com.brileza.mix;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.brileza.mix.activities.EventListActivity;

public class EventsTest extends AppTestCase {

	@Test
	public void lastEventRowListsTheDaysEventsWithTheirTypes() throws Exception {
		Activity details = AssetDetailsTest.vehicleDetails("Cape Town Depot", "CA 123-456");
		// The arrow appears once the row has events to list. Waiting for it means the tap below
		// does start the list.
		waitFor(() -> AssetDetailsTest.arrow(details, R.id.LastEventLayout));
		click(details, R.id.LastEventLayout);
		Activity events = next(details);
		assertEquals(EventListActivity.class, events.getClass());

		ListView list = (ListView) events.findViewById(R.id.AEListView);
		// The list fills in asynchronously; nine is the number of events expected for the vehicle.
		waitFor(() -> list.getCount() == 9);
		List<String> types = new ArrayList<String>();
		// Titles are read in adapter order, so the comparison below also checks the order.
		for (int i = 0; i < list.getCount(); i++) {
			types.add(TripsTest.cell(list, i, R.id.EventTitle));
		}
		// Newest first: the drive to Sea Point, the round trip, the end of yesterday's long trip.
		assertEquals(Arrays.asList("Ignition off", "Over speeding", "Ignition on",
				"Ignition off", "Excessive idling", "Harsh braking", "Over speeding", "Ignition on",
				"Ignition off"), types);
	}
}
