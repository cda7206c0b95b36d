/*
 * Starts the app on the login screen by adding LoginFragment once, filled with the user name and
 * password read from the saved preferences.
 */
package com.brileza.mix.activities;

import android.os.Bundle;

import com.brileza.mix.fragments.LoginFragment;
import com.garnolia.fleet.activity.ABaseActivity;
import com.garnolia.lib.mix.data.model.LoginDetails;
import com.garnolia.lib.mix.miscellaneous.MixPreferences;

/**
 * The launcher. The login form starts filled with the saved user name and password, which lets
 * the fragment log in by itself when auto-login is on.
 */
public class LoginActivity extends ABaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			// The saved details are read only on first creation, because a recreated activity gets
			// its fragment back from the fragment manager.
			LoginDetails saved = MixPreferences.loadLoginDetails();
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, LoginFragment.newInstance(saved.getUsername(), saved.getPassword()))
					.commit();
		}
	}
}
