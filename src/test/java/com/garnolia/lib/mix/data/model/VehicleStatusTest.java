/*
 * Tests that VehicleStatus takes its movement state from the speed and age of its last Position.
 */
package com.garnolia.lib.mix.data.model;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.garnolia.lib.mix.data.model.VehicleStatus.MovementState;

@RunWith(RobolectricTestRunner.class)
public class VehicleStatusTest {

	/**
	 * Dates the position minutesAgo before now, so a state that depends on the clock sees a known
	 * age.
	 */
	static VehicleStatus van(String speed, int minutesAgo) {
		Position position = new Position();
		position.setSpeed(speed);
		position.setDateTime(new Date(System.currentTimeMillis() - minutesAgo * 60000L));
		VehicleStatus van = new VehicleStatus("53", "CL 33-44", "Mercedes Sprinter Van");
		van.setPosition(position);
		return van;
	}

	@Test
	public void lastPositionsSpeedAndAgeGiveTheMovementState() {
		assertEquals(MovementState.VEHICLE_MOVING, van("62", 2).getMovementState());
		// A moving speed on a fix 90 minutes old gives VEHICLE_DODGE rather than moving.
		assertEquals(MovementState.VEHICLE_DODGE, van("62", 90).getMovementState());
		assertEquals(MovementState.VEHICLE_STOPPED, van("0", 2).getMovementState());
	}
}
