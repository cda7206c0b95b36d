/*
 * Hosts AboutFleetWebViewFragment, which shows the About page, and builds it from the launching
 * intent's extras only on first creation.
 */
package com.brileza.mix.activities;

import android.os.Bundle;

import com.brileza.mix.fragments.AboutFleetWebViewFragment;
import com.garnolia.fleet.activity.ABaseActivity;

public class WebViewActivity extends ABaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On recreation the fragment manager restores the fragment itself.
		if (savedInstanceState == null) {
			// The extras are passed through unchanged, and are null when the intent carries none.
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, AboutFleetWebViewFragment.newInstance(getIntent().getExtras())).commit();
		}
	}
}
