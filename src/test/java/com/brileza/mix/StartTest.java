package com.brileza.mix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.garnolia.fleet.FleetUI;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartShowsLoginFormWithServerChoice() throws Exception {
		Activity activity = Start.launcher();

		assertTrue(RuntimeEnvironment.getApplication() instanceof FleetUI);
		assertEquals("com.brileza.mix.activities.LoginActivity", activity.getClass().getName());
		assertTrue(activity.findViewById(R.id.LSEditTextUsername).isShown());
		assertTrue(activity.findViewById(R.id.LSButtonLogin).isShown());
		AlertDialog serverChoice = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(serverChoice.isShowing());
		assertEquals("Local test server", serverChoice.getListView().getItemAtPosition(0));
	}
}
