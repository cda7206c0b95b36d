/*
 * Checks the organisation choice on first login: the demo user answers the organisation dialog,
 * the chosen id is expected in default shared preferences and that organisation's sites load. A
 * second launcher start in the same process must not show the dialog again and must come back with
 * the same organisation selected.
 */
package com.brileza.mix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;

import com.brileza.mix.fragments.dialogs.OrganisationListDialogFragment;
import com.garnolia.fleet.FleetUI;

public class OrganisationTest extends AppTestCase {

	@Test
	public void firstLoginAsksForOrganisationThenNotAgain() throws Exception {
		Activity main = logIn("demo", "demo123");
		pick(dialogList(main, OrganisationListDialogFragment.TAG, R.id.OrganisationListView), "Highveld Transport");

		assertEquals("126", PreferenceManager.getDefaultSharedPreferences(main).getString("ORGANISATION_ID", null));
		waitFor(() -> FleetUI.getInstance().getDataStore().isSitesLoaded());
		assertEquals("Johannesburg Hub", FleetUI.getInstance().getDataStore().getSiteList().get(0).getName());

		Activity nextMain = next(Start.launcher());
		waitFor(() -> FleetUI.getInstance().getDataStore().isSitesLoaded());
		assertNull(((FragmentActivity) nextMain).getSupportFragmentManager().findFragmentByTag(OrganisationListDialogFragment.TAG));
		assertEquals("126", FleetUI.getInstance().getDataStore().getSelectedOrganisationId());
	}
}
