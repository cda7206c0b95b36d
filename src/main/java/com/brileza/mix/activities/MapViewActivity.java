/*
 * Opens the map screen by adding MapV2Fragment, built from the intent's extras, together with a
 * SupportMapFragment, on first creation only.
 */
package com.brileza.mix.activities;

import android.os.Bundle;

import com.brileza.mix.R;
import com.brileza.mix.fragments.MapV2Fragment;
import com.garnolia.fleet.activity.ABaseActivity;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * Hosts MapV2Fragment. The SupportMapFragment goes into the fragment's R.id.map container in the
 * same transaction, so the fragment finds it through this activity's fragment manager.
 */
public class MapViewActivity extends ABaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On recreation the fragment manager restores both fragments, and adding them again would
		// duplicate them.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, MapV2Fragment.newInstance(getIntent().getExtras()))
					.add(R.id.map, new SupportMapFragment()).commit();
		}
	}
}
