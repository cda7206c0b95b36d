/*
 * Hosts MainListFragment and keeps a reference to it for onBackPressed, whether the fragment was
 * just created or restored by the fragment manager.
 */
package com.brileza.mix.activities;

import android.os.Bundle;

import com.brileza.mix.fragments.MainListFragment;
import com.garnolia.fleet.activity.ABaseActivity;

public class MainListActivity extends ABaseActivity {

	MainListFragment mainListFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			// Adding the fragment on every creation would stack a second list over the restored
			// one.
			mainListFragment = MainListFragment.newInstance();
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, mainListFragment).commit();
		} else {
			// It is looked up again after recreation so that mainListFragment is not null when
			// Back is pressed.
			mainListFragment = (MainListFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
		}
	}

	/**
	 * Back (and up, which ABaseActivity turns into Back) goes to the fragment: from search it
	 * returns to the favourites, from the favourites it asks to log out.
	 */
	@Override
	public void onBackPressed() {
		mainListFragment.onBackPressed();
	}
}
