/*
 * Shows the settings through the platform fragment manager, not the support one, and returns the
 * fragment's return intent as an OK result when the user leaves.
 */
package com.brileza.mix.activities;

import android.os.Bundle;

import com.brileza.mix.temp.Prefs_HoneyComb_and_beyond;
import com.garnolia.fleet.activity.ABaseActivity;

/**
 * Settings screen for API 11 and later: hosts the platform PreferenceFragment and hands its
 * return intent back to the caller on Back and on up (which ABaseActivity turns into Back).
 */
public class FleetPreferenceActivity extends ABaseActivity {

	Prefs_HoneyComb_and_beyond prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHomeAsUpEnabled(true);

		if (savedInstanceState == null) {
			prefs = Prefs_HoneyComb_and_beyond.newInstance();
			getFragmentManager().beginTransaction().add(android.R.id.content, prefs).commit();
		} else {
			// After recreation the manager has already restored the fragment, so prefs is looked
			// up again rather than created a second time.
			prefs = (Prefs_HoneyComb_and_beyond) getFragmentManager().findFragmentById(android.R.id.content);
		}
	}

	@Override
	public void onBackPressed() {
		// The result has to be set before super.onBackPressed finishes the activity, or the caller
		// would not receive it.
		setResult(RESULT_OK, prefs.getPreferencesReturnIntent());
		super.onBackPressed();
	}
}
