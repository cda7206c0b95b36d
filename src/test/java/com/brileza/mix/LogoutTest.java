/*
 * Tests the confirm dialog that back on the favourites list shows. Yes finishes the main screen
 * and clears the saved login, so the next start shows empty fields and no loader. No keeps the
 * screen open. The answer helper presses a button on the latest dialog and then runs the posted
 * work.
 */
package com.brileza.mix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.brileza.mix.activities.MainListActivity;

public class LogoutTest extends AppTestCase {

	@Test
	public void backOnFavouritesLogsOutAndNextStartWaitsForUser() throws Exception {
		Activity main = logIn("cape", "tablemountain", "119");
		main.onBackPressed();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());

		Activity nextStart = Start.launcher();
		// A hidden loader means the next start begins no automatic login.
		assertFalse(nextStart.findViewById(R.id.loaderView).isShown());
		assertEquals("", text(nextStart, R.id.LSEditTextUsername));
		assertEquals("", text(nextStart, R.id.LSEditTextPassword));

		// A log in after it is saved again, and the start after that logs in by itself.
		logIn("cape", "tablemountain");
		assertEquals(MainListActivity.class, next(Start.launcher()).getClass());
	}

	@Test
	public void cancelKeepsFavouritesList() throws Exception {
		Activity main = logIn("cape", "tablemountain", "119");
		main.onBackPressed();
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());
	}

	static void answer(int button) {
		// This takes the most recently shown dialog and fails if it is not showing. Idling after
		// the click runs the click's posted work before the caller asserts.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
