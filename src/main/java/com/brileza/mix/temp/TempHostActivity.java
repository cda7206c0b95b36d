package com.brileza.mix.temp;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.brileza.mix.activities.MainListActivity;
import com.brileza.mix.fragments.AboutFleetWebViewFragment;

public class TempHostActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Adds the fragment only on first creation, since a restored state already holds it.
		if (savedInstanceState == null) {
			AboutFleetWebViewFragment frag = AboutFleetWebViewFragment.newInstance("Launch Pad", "<b>Hi</b>"); 
			getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, frag).commit();
		}

		// Unlike the fragment, this runs on every onCreate, so recreation starts MainListActivity
		// again.
		Intent intent = new Intent(getApplicationContext(), MainListActivity.class);
		startActivity(intent);
	}
}
