/*
 * Hosts SubtripListFragment in the content view and creates it from the launching intent's extras,
 * only when there is no saved state.
 */
package com.brileza.mix.activities;

import android.os.Bundle;

import com.brileza.mix.fragments.SubtripListFragment;
import com.garnolia.fleet.activity.ABaseActivity;

public class SubtripListActivity extends ABaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On recreation the fragment manager restores the fragment itself.
		if (savedInstanceState == null) {
			// When the intent has no extras, a null Bundle is what SubtripListFragment.newInstance
			// receives.
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, SubtripListFragment.newInstance(getIntent().getExtras())).commit();
		}
	}
}
