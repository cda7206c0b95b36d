/*
 * Tests that Position.setDateTimeFromDeviceTimestamp takes the milliseconds inside "/Date(...)/",
 * with or without an offset.
 */
package com.garnolia.lib.mix.data.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PositionTest {

	@Test
	public void deviceTimestampIsReadWithOrWithoutOffsetAndOtherFormsKeepTheTime() {
		Position position = new Position();
		position.setDateTimeFromDeviceTimestamp("/Date(1553758353043)/");
		assertEquals(1553758353043L, position.getDateTime().getTime());
		position.setDateTimeFromDeviceTimestamp("/Date(1553758353000+0000)/");
		assertEquals(1553758353000L, position.getDateTime().getTime());

		// Each unreadable form leaves the time from the last good timestamp, 1553758353000,
		// unchanged.
		for (String other : new String[] {null, "2019-03-28T07:32:33Z", "/Date(soon)/"}) {
			position.setDateTimeFromDeviceTimestamp(other);
			assertEquals(1553758353000L, position.getDateTime().getTime());
		}
	}
}
