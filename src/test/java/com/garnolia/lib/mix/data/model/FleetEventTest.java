/*
 * Tests that FleetEvent reads "/Date(...)/" device timestamps and that AssetStatus keeps an event
 * only once when the same one is added again.
 */
package com.garnolia.lib.mix.data.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FleetEventTest {

	/**
	 * The vehicle and driver ids are fixed, so two calls with equal arguments build equal events
	 * that are still separate objects.
	 */
	static FleetEvent event(String type, String deviceTimestamp) {
		FleetEvent event = new FleetEvent();
		event.setVehicleId("49");
		event.setDriverId("6");
		event.setEventType(type);
		event.setDeviceTimestamp(deviceTimestamp);
		return event;
	}

	@Test
	public void deviceTimestampIsReadWithOrWithoutOffsetAndOtherFormsKeepTheTime() {
		FleetEvent event = event("4", "/Date(1348754641000)/");
		assertEquals(1348754641000L, event.getDate().getTime());
		// The offset is not applied: the milliseconds before it are the instant, unshifted.
		event.setDeviceTimestamp("/Date(1348754660000-0500)/");
		assertEquals(1348754660000L, event.getDate().getTime());
		event.setDeviceTimestamp("/Date(1348754700000+0000)/");
		assertEquals(1348754700000L, event.getDate().getTime());

		// Each unreadable value leaves the date from the last good timestamp, 1348754700000.
		for (String other : new String[] {null, "2012-09-27T14:05:00Z", "/Date(soon)/"}) {
			event.setDeviceTimestamp(other);
			assertEquals(1348754700000L, event.getDate().getTime());
		}
	}

	@Test
	public void eventFetchedAgainIsKeptOnceOnItsAsset() {
		AssetStatus truck = new AssetStatus("V49", "CA 234-567", "Isuzu NPR 400 Truck");
		truck.addEvent(event("4", "/Date(1348754641000)/"));
		truck.addEvent(event("4", "/Date(1348754641000)/"));
		truck.addEvent(event("4", "/Date(1348754700000)/"));
		truck.addEvent(event("5", "/Date(1348754700000)/"));
		// The repeated first event counts once, while a new timestamp or a new type each count,
		// giving 3.
		assertEquals(3, truck.getEvents().size());
	}
}
