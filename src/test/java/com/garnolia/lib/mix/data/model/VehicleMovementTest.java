/*
 * Tests how VehicleMovement turns a duration in seconds into text.
 */
package com.garnolia.lib.mix.data.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VehicleMovementTest {

	@Test
	public void durationShowsHoursOnlyWhenThereAreAnyAndTwoDigitMinutes() {
		VehicleMovement trip = new VehicleMovement();
		// 3725 s is 1 h 2 min 5 s: the seconds are dropped and the minutes padded to two digits.
		trip.setDuration("3725");
		assertEquals("1 hr 02 min", trip.getFormattedDuration());
		trip.setDuration("8100");
		assertEquals("2 hrs 15 min", trip.getFormattedDuration());
		trip.setDuration("590");
		assertEquals("09 min", trip.getFormattedDuration());
		trip.setDuration(null);
		assertEquals("00:00", trip.getFormattedDuration());
	}
}
