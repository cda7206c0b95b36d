/*
 * Tests AppUtils' distance, speed and time-since text; the unit choice is static, so it is reset
 * after each test.
 */
package com.garnolia.lib.mix.miscellaneous;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

	/** A new process would not have the units kept in memory. */
	@After
	public void forgetUnits() {
		// Without this, the MILES set in one test would carry into the next.
		AppUtils.setUnitsOfMeasurement(null);
	}

	@Test
	public void distancesAndSpeedsShowInKilometresUntilMilesAreChosen() {
		// 12.34 is rounded to one decimal, 12.3, and a null speed reads as 0.0.
		assertEquals("12.3 km", AppUtils.getDistanceString("12.34"));
		assertEquals("0.0 km/h", AppUtils.getSpeedString(null));

		AppUtils.setUnitsOfMeasurement(AppUtils.UnitsOfMeasurement.MILES);
		// 12.34 km is about 7.67 mi, shown as 7.7, and 100 km/h is about 62.14 mph, shown as 62.1.
		assertEquals("7.7 mi", AppUtils.getDistanceString("12.34"));
		assertEquals("62.1 mph", AppUtils.getSpeedString("100"));
	}

	@Test
	public void timeSinceCountsDaysHoursAndMinutes() {
		assertEquals("1 day 1 hr 1 min ago", AppUtils.getTimeDiffString(UtilsTest.ago(1, 1, 1)));
		assertEquals("2 days 3 hrs 5 mins ago", AppUtils.getTimeDiffString(UtilsTest.ago(2, 3, 5)));
		assertNull(AppUtils.getTimeDiffString(new Date()));
		assertEquals(Strings.UNKNOWN, AppUtils.getTimeDiffString((Date) null));
	}
}
