/*
 * Hosts TripListFragment in the content view and builds it from the launching intent's extras only
 * on first creation.
 */
package com.brileza.mix.activities;

import android.os.Bundle;

import com.brileza.mix.fragments.TripListFragment;
import com.garnolia.fleet.activity.ABaseActivity;

public class TripListActivity extends ABaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On recreation the fragment manager restores the fragment itself.
		if (savedInstanceState == null) {
			// If the intent carries no extras, TripListFragment.newInstance receives null.
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, TripListFragment.newInstance(getIntent().getExtras())).commit();
		}
	}
}
