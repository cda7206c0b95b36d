/*
 * Tests Utils' coarser time-since text and provides ago() for AppUtilsTest.
 */
package com.garnolia.lib.mix.miscellaneous;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	static Date ago(int days, int hours, int minutes) {
		// Total minutes times 60000 ms, with 24L keeping it in long; 2 days 3 hrs 5 mins is 3065
		// minutes.
		return new Date(System.currentTimeMillis() - ((days * 24L + hours) * 60 + minutes) * 60000);
	}

	/** The time since the date, with runs of spaces read as one. */
	static String since(Date date) {
		return Utils.getTimeDiffString(date).replaceAll(" +", " ");
	}

	@Test
	public void timeSinceDropsMinutesOnceDaysShowAndRoundsTheHour() {
		assertEquals("2 hrs 15 mins ago", since(ago(0, 2, 15)));
		// Once days show, minutes drop and hours round: 5 h 40 min gives 6 hrs, and 23 h 40 min
		// gives 2 days.
		assertEquals("1 day 6 hrs ago", since(ago(1, 5, 40)));
		assertEquals("2 days ago", since(ago(1, 23, 40)));
		assertNull(Utils.getTimeDiffString(new Date()));
	}
}
