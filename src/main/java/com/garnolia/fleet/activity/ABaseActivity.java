/*
 * Base activity for the app's screens. onCreate sets up a hidden indeterminate progress spinner,
 * locks orientation by device size and installs a custom action-bar title view that setTitleText
 * fills later. The lifecycle hooks come in pairs: analytics sessions run from onStart to onStop,
 * and toast delivery from the data store runs from onResume to onPause, so only the foreground
 * activity shows those toasts.
 */
package com.garnolia.fleet.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.cyletix.lib.flurry.wrapper.FlurryWrapper;
import com.brileza.mix.R;
import com.garnolia.fleet.FleetUI;
import com.garnolia.lib.mix.datastore.ToastObserver;

public abstract class ABaseActivity extends SherlockFragmentActivity implements ToastObserver {
	public boolean isPhone;
	TextView titleView;
	boolean homeAsUpEnabled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content view is set, so this call has to
		// stay ahead of the setContentView that subclasses make after super.onCreate.
		requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
		@SuppressWarnings("unused")
		ActionBar actionBar = getSupportActionBar();
		setSupportProgressBarIndeterminateVisibility(false);

		// Tablets are locked to landscape and phones to portrait, and isPhone keeps the result for
		// subclasses.
		boolean tablet = getResources().getBoolean(R.bool.isTablet);
		isPhone = !tablet;
		if (tablet)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		actionBar = this.getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setIcon(R.drawable.action_bar_icon);
		actionBar.setCustomView(R.layout.title_bar);
		// titleView is the target of setTitleText, and subclasses can read it once this onCreate
		// has returned.
		titleView = (TextView) this.getSupportActionBar().getCustomView().findViewById(R.id.titleTextView);
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryWrapper.onStartSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryWrapper.onEndSession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		FleetUI.getInstance().getDataStore().registerToastObserver(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		FleetUI.getInstance().getDataStore().removeToastObserver(this);
	}

	@Override
	public void doToast(final String message) {
		/*
		 * we need this to run on main UI thread because some toasts are being sent from observed events which happen in a separate thread outside of this activity
		 */
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(ABaseActivity.this.getApplicationContext(), message, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void doNavigation(Intent intent, int classIndex) {
		startActivity(intent);
	}

	/**
	 * Posts to the UI thread so callers on background threads can use it. A null title clears the
	 * text, and nothing happens if the title view was not found.
	 */
	public void setTitleText(final String title) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (titleView != null) {
					if (title != null) {
						titleView.setText(title);
					} else {
						titleView.setText("");
					}
				}
			}
		});
	}

	/**
	 * Enables both the up indicator and taps on the home icon. Those taps reach
	 * onOptionsItemSelected, which treats them as a back press.
	 */
	public void setHomeAsUpEnabled(boolean homeAsUpEnabled) {
		this.homeAsUpEnabled = homeAsUpEnabled;
		getSupportActionBar().setDisplayHomeAsUpEnabled(homeAsUpEnabled);
		getSupportActionBar().setHomeButtonEnabled(homeAsUpEnabled);
	}
}
