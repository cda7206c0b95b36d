/*
 * Runs the sign-in screen. It fills the username and password fields from saved login details,
 * checks them when the login button is pressed, and passes them to the data store, which answers
 * asynchronously through the DataManagerObserver callbacks. The activity listens for LOGIN events
 * only between onResume and onPause. An error puts the message in the status line, a success opens
 * MainListActivity, and either one closes the progress dialog that doLogin opened. onResume also
 * checks the configured web service host and, when it is blank, makes the user choose from a
 * server list that writes the choice to preferences and to the live config.
 */
package com.garnolia.fleet.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyletix.common.StringUtils;
import com.cyletix.data.DataHandler;
import com.cyletix.lib.flurry.wrapper.FlurryWrapper;
import com.crittercism.app.Crittercism;
import com.brileza.mix.R;
import com.garnolia.fleet.FleetUI;
import com.garnolia.fleet.config.FleetConfig;
import com.garnolia.fleet.datastore.FleetDataStore;
import com.garnolia.fleet.miscellaneous.Constants;
import com.garnolia.fleet.miscellaneous.FleetPreferences;
import com.garnolia.lib.config.AppConfig;
import com.garnolia.lib.mix.data.model.LoginDetails;
import com.garnolia.lib.mix.datastore.DataManagerObserver;
import com.garnolia.lib.mix.datastore.EventId;
import com.garnolia.lib.mix.miscellaneous.MixPreferences;
import com.garnolia.lib.mix.miscellaneous.Strings;

public class LoginActivity extends ABaseActivity implements View.OnClickListener, DataManagerObserver{

	/**
	 * Resolved from the FleetUI singleton when the object is constructed, so it is already set
	 * before onCreate runs.
	 */
	FleetDataStore dataStore = FleetUI.getInstance().getDataStore();
	Button loginButton;
	EditText usernameText;
	EditText passwordText;
	ImageView infoImageView;
	TextView statusText;
	/**
	 * Holds a dialog only while a login request is waiting for an answer; both result callbacks
	 * dismiss it and set it back to null.
	 */
	ProgressDialog loginProgressDialog;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Crittercism.init(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID");
		setContentView(R.layout.login_screen);
		
		usernameText = (EditText) findViewById(R.id.LSEditTextUsername);
		passwordText = (EditText) findViewById(R.id.LSEditTextPassword);
		passwordText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		loginButton = (Button) findViewById(R.id.LSButtonLogin);
		loginButton.setOnClickListener(this);
		loginButton.requestFocus();
		
		statusText = (TextView) findViewById(R.id.LSTextViewLoginStatus);
		
		infoImageView = (ImageView) findViewById(R.id.LSImageViewInfo);
		infoImageView.setImageResource(R.drawable.button_info);
		infoImageView.setOnClickListener(this);
				
		LoginDetails loginDetails = FleetPreferences.loadLoginDetails();
		
		// Either saved value may be null, and each field is filled only when its value exists.
		String username = loginDetails.getUsername();
		if(username != null) {
			usernameText.setText(username);
		}
		String password = loginDetails.getPassword();
		if(password != null) {
			passwordText.setText(password);
		}
		// Auto-login needs both saved values and the auto-login preference. It calls onClick
		// directly, so the same empty-field checks apply. It runs in onCreate, before onResume has
		// registered this activity for LOGIN events.
		if(username != null && password != null) {
			boolean autoLogin = MixPreferences.loadAutoLogin();
			if(autoLogin) {
				onClick(loginButton);
			}
		}
	}

	@Override
	public void onClick(View view) {
		if(view == loginButton) {
			String username = usernameText.getText().toString();
			String password = passwordText.getText().toString();
			// Only exactly empty strings are refused, so a username of one space is not equal to
			// "" and goes on to doLogin. The username is checked first, so with both fields empty
			// only the username toast appears.
			if("".equals(username)) {
				Toast.makeText(LoginActivity.this, Strings.USER_FIELD_EMPTY, Toast.LENGTH_SHORT).show();
			} else if("".equals(password)) {
				Toast.makeText(LoginActivity.this, Strings.PASSWORD_FIELD_EMPTY, Toast.LENGTH_SHORT).show();
			} else {		
				doLogin(username, password);
			}
		} else if(view == infoImageView) {
			Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
			intent.putExtra("TITLE_TEXT", Constants.MIX_FLEET_ABOUT_HEADER);
			intent.putExtra("WEB_VIEW_CONTENT", Constants.getMixFleetAboutContent());
			startActivity(intent);			
		}
	}
	
	private void doLogin(String username, String password) {
		// The flag is set before the request is sent, whatever the outcome.
		FleetUI.setShowFavouritesOnFirstLogin(true);
		// Hides the soft keyboard through each field's window token, whichever field had focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(usernameText.getWindowToken(), 0); 
		imm.hideSoftInputFromWindow(passwordText.getWindowToken(), 0); 
		// The dialog has no title, is indeterminate and can be cancelled; cancelling it does not
		// cancel the request sent below.
		loginProgressDialog = ProgressDialog.show(this, null, Strings.LOGGING_IN, true, true);
		
		dataStore.login(username, password);
		// The event is logged as soon as the request is sent, before any answer arrives.
		FlurryWrapper.logEvent("Logged in");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen, and false is returned for every key, back included.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	
	@Override
	public void dataManagerError(int id, final String errorMessage) {
		if(EventId.LOGIN == id) {
			// The text change is posted with runOnUiThread, so the view is touched on the UI
			// thread whichever thread delivers the callback.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					statusText.setText(errorMessage);
				}
			});
			
			if(loginProgressDialog != null) {
				loginProgressDialog.dismiss();
				loginProgressDialog = null;
			}
		}
	}

	@Override
	public void dataManagerResultsAvailable(int id, DataHandler dataHandler) {
		if(EventId.LOGIN == id) {
			
			// Success opens the main list without finishing this activity, so back from there
			// returns to the login screen.
			Intent mainListIntent = new Intent(this, MainListActivity.class);
			startActivity(mainListIntent);
	
			if(loginProgressDialog != null) {
				loginProgressDialog.dismiss();
				loginProgressDialog = null;
			}
		}
	}
	
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		FleetConfig fleetConfig;
		String serverUrl = null;
		// The shared AppConfig instance is cast to FleetConfig. A null instance leaves serverUrl
		// null, which counts as blank below.
		fleetConfig = (FleetConfig) AppConfig.getInstance();
		if(fleetConfig != null) {
			serverUrl = fleetConfig.getWebserviceHostName();
		}

		if(StringUtils.isBlankOrNull(serverUrl)) {
			// onCreateDialog ignores the id and always builds the server picker.
			showDialog(0);
		}	
		
		statusText.setText(""); // do this to clear status messages
		
		// Register observers
		dataStore.registerObserver(this, EventId.LOGIN);
	}
	

	
	@Override
	protected void onPause() {

		// Remove observers
		dataStore.removeObserver(this, EventId.LOGIN);
		
		// The observer is removed before super.onPause, so no LOGIN callbacks reach this activity
		// once it is paused.
		super.onPause();
	}

	
	
	//
	// Dialog stuff
	//
	
    @Override
    protected Dialog onCreateDialog(int id) {
        // The dialog cannot be cancelled, so it stays until a server is chosen. entries and values
        // are parallel arrays: the label at index which is shown in the toast, and the value at
        // the same index becomes the host.
        return new AlertDialog.Builder(LoginActivity.this)
                .setCancelable(false)
                .setTitle(R.string.select_valid_server)
                .setItems(R.array.server_entries, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String[] entries = getResources().getStringArray(R.array.server_entries);
                        String[] values  = getResources().getStringArray(R.array.server_values);
                        String entryText = entries[which];
                        String hostUrl = values[which];
                        // The chosen host is saved to preferences and also set on the live config,
                        // so it applies at once.
                        FleetPreferences.saveHostServer(hostUrl);
                        FleetConfig fleetConfig = (FleetConfig) AppConfig.getInstance();
                        fleetConfig.setWebserviceHostName(hostUrl);
                        Toast.makeText(LoginActivity.this, Constants.SERVER + ": " + entryText, Toast.LENGTH_SHORT).show();
                    }
                })
                .create();
    }
}
