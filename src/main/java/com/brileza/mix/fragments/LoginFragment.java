/*
 * Login screen placed inside the base layout. Typed credentials are checked for emptiness, the
 * loader overlay is shown, and the data store's login is called. While resumed it observes LOGIN
 * results: success clears the password and starts the main list activity, and failure hides the
 * loader and shows the message. Fields can be filled from the fragment's arguments. With
 * auto-login saved and a host name set, onResume submits them without a tap. The options menu
 * offers server choice, about and settings.
 */
package com.brileza.mix.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.cyletix.common.StringUtils;
import com.cyletix.data.DataHandler;
import com.cyletix.lib.flurry.wrapper.FlurryWrapper;
import com.brileza.mix.R;
import com.brileza.mix.activities.MainListActivity;
import com.brileza.mix.fragments.dialogs.ServerChoiceDialogFragment;
import com.garnolia.fleet.FleetUI;
import com.garnolia.fleet.config.FleetConfig;
import com.garnolia.fleet.datastore.FleetDataStore;
import com.garnolia.lib.config.AppConfig;
import com.garnolia.lib.mix.datastore.DataManagerObserver;
import com.garnolia.lib.mix.datastore.EventId;
import com.garnolia.lib.mix.miscellaneous.MixPreferences;
import com.garnolia.lib.mix.miscellaneous.Strings;

public class LoginFragment extends ABaseFragment
        implements View.OnClickListener, DataManagerObserver
{
    /**
     * Read from the config in onCreate, onResume and the menu handler. When true, the server menu
     * item is passed to the superclass instead of opening the dialog.
     */
    private boolean isLocate;

    public static LoginFragment newInstance(String username, String password) {
        LoginFragment f = new LoginFragment();

        Bundle args = new Bundle();
        args.putString("USERNAME", username);
        args.putString("PASSWORD", password);
        f.setArguments(args);
        return f;
    }

    /**
     * Returns "" when there are no arguments or no USERNAME key; getPassword works the same way
     * for PASSWORD.
     */
    public String getUsername() {
        String username = "";
        if (getArguments() == null) {
            username = "";
        } else {
            username = getArguments().getString("USERNAME");
            if (username == null)
                username = "";
        }
        return username;
    }

    public String getPassword() {
        String password = "";
        if (getArguments() == null) {
            password = "";
        } else {
            password = getArguments().getString("PASSWORD");
            if (password == null)
                password = "";
        }
        return password;
    }

	private EditText				usernameText;
	private EditText				passwordText;
	private Button					loginButton;
	private TextView				statusText;
    private ImageView infoImageView;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		 // Needed for onCreateOptionsMenu to add the login menu.
		 setHasOptionsMenu(true);
		 setMenuVisibility(true);
        String hostName = null;
		FleetConfig config =  (FleetConfig) AppConfig.getInstance();
		isLocate = config.getIsLocate();
		if(config != null)
			hostName = config.getWebserviceHostName();
		// A blank or missing host name opens the server choice dialog right away with false; the
		// menu handler passes true once a host name exists.
		if(StringUtils.isBlankOrNull(hostName))
        {
			ServerChoiceDialogFragment.show(getSherlockActivity(), false);
        }

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		ViewGroup baseLayoutRoot = null;
		// With no container there is no view, and the widget fields stay unset.
		if (container == null)
        {
            baseLayoutRoot = null;
        }
		else
        {
		baseLayoutRoot = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
		// With attachToRoot true, inflate returns baseLayoutRoot itself, so the lookups below
		// search the whole tree, loader overlay included.
		View baseView = inflater.inflate(R.layout.login_screen, baseLayoutRoot, true);

	
	usernameText = (EditText) baseView.findViewById(R.id.LSEditTextUsername);
	passwordText = (EditText) baseView.findViewById(R.id.LSEditTextPassword);
	passwordText.setTransformationMethod(PasswordTransformationMethod.getInstance());
	loginButton = (Button) baseView.findViewById(R.id.LSButtonLogin);
	loginButton.setOnClickListener(this);
	loginButton.requestFocus();
	statusText = (TextView) baseView.findViewById(R.id.LSTextViewLoginStatus);
    infoImageView = (ImageView) baseView.findViewById(R.id.LSImageViewInfo);
    infoImageView.setOnClickListener(this);
        }
	return baseLayoutRoot;
}
	
	 @Override
	    public void onClick(View v)
	    {
	    	if(v==loginButton) {
	    		/**
	    		 * Validate the entered username and Password in the [UsernameText, PasswordText]
	    		 */
	    		String username = usernameText.getText().toString();
	    		String password = passwordText.getText().toString();
	    		
	    		// Only an exactly empty field is rejected; whitespace, such as "  ", is sent to
	    		// doLogin.
	    		if ("".equals(username)) {
	    			Toast.makeText(getSherlockActivity(), Strings.USER_FIELD_EMPTY, Toast.LENGTH_SHORT).show();
	    		} else if ("".equals(password)) {
	    			Toast.makeText(getSherlockActivity(), Strings.PASSWORD_FIELD_EMPTY, Toast.LENGTH_SHORT).show();
	    		} else {
	    			doLogin(username, password);
	    		}
	    		
	    	} else if (v == infoImageView) {
                showAboutScreen();
            }
	    }
	
	private void doLogin(String username, String password) {
        // Sets the UI flag for showing favourites after a first login before the request starts.
        FleetUI.setShowFavouritesOnFirstLogin(true);
		InputMethodManager imm = (InputMethodManager) getSherlockActivity()
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard for both fields so it does not cover the loader.
		imm.hideSoftInputFromWindow(usernameText.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(passwordText.getWindowToken(), 0);

		
		// Shows the overlay and disables all views until hideLoading runs on error or in onResume.
		showLoading(Strings.LOGGING_IN);
	
	 FleetUI fleetUI = FleetUI.getInstance();
	 FleetDataStore dataStore = fleetUI.getDataStore();
	 // The result comes back later through the observer callbacks registered in onResume. The
	 // analytics event is logged when the request is sent, before any result.
	 dataStore.login(username, password);
     FlurryWrapper.logEvent("Logged in");
		
	}

    @Override
    public void dataManagerError(int id, final String message)
    {

        if(EventId.LOGIN == id)
        {
            // hideLoading does its UI work through runOnUiThread; the status text is posted
            // because this callback may arrive off the UI thread.
            hideLoading();
            statusText.post(new Runnable() {
                @Override
                public void run() {
                    statusText.setText(message);
                }
            });
        }
    }

    @Override
    public void dataManagerResultsAvailable(int id, DataHandler dataHandler)
    {
        if(EventId.LOGIN == id)
        {
            // On success the loader is not hidden here; onResume hides it when this screen
            // returns.
            passwordText.post(new Runnable() {
                @Override
                public void run() {
                    passwordText.setText("");
                }
            });
            Intent i = new Intent(getSherlockActivity(), MainListActivity.class);
            startActivity(i);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Clears any loader left from an earlier login, for example after coming back from the
        // main list.
        hideLoading();
        statusText.setText("");

        FleetUI fleetUI = FleetUI.getInstance();
        FleetDataStore dataStore = fleetUI.getDataStore();
        dataStore.registerObserver(this, EventId.LOGIN);

        String uName = usernameText.getText().toString();
        String pWord = passwordText.getText().toString();
        // Fills from the arguments only when both fields are blank, so text already typed is kept
        // across a resume.
        if(StringUtils.isBlankOrNull(uName) && StringUtils.isBlankOrNull(pWord)) {
            uName = getUsername();
            usernameText.setText(uName);
            pWord = getPassword();
            passwordText.setText(pWord);
        }

        usernameText.requestFocus();
        String hostName = null;

        FleetConfig config =  (FleetConfig) AppConfig.getInstance();
        isLocate = config.getIsLocate();
        if(config != null)
            hostName = config.getWebserviceHostName();

        // Auto-login needs a username, a password, a host name and the saved flag. It then acts as
        // a tap on the login button, so the same empty checks apply.
        if(StringUtils.isNonBlankString(uName) && StringUtils.isNonBlankString(pWord)
                && StringUtils.isNonBlankString(hostName))
        {
            boolean autoLogin = MixPreferences.loadAutoLogin();
            if(autoLogin)
            {
                onClick(loginButton);
            }

        }


    }


    @Override
    public void onPause()
    {
        FleetUI fleetUI = FleetUI.getInstance();
        FleetDataStore dataStore = fleetUI.getDataStore();
        // Stops LOGIN callbacks while paused; this pairs with the registration in onResume.
        dataStore.removeObserver(this, EventId.LOGIN);
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.login_options_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == R.id.menu_server_preferences_screen) {
            // Only when isLocate is false does the server item open the dialog, passing true when
            // a host name is already set.
            if(!isLocate){
                String hostName = null;

                FleetConfig config =  (FleetConfig) AppConfig.getInstance();
                isLocate = config.getIsLocate();
                if(config != null)
                    hostName = config.getWebserviceHostName();

                ServerChoiceDialogFragment.show(getSherlockActivity(), !StringUtils.isBlankOrNull(hostName));
            } else
                handled = super.onOptionsItemSelected(item);
        } else if(item.getItemId() == R.id.menu_about) {
            showAboutScreen();
        } else if (item.getItemId() == R.id.menu_settings_screen) {
            showSettings();
        } else
            handled = super.onOptionsItemSelected(item);
        return handled;
    }


}
