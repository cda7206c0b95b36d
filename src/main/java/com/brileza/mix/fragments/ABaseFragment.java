/*
 * Base fragment for the screens in this package. It inflates a shared layout that holds a loader
 * overlay. setLoading switches that overlay, the action bar spinner, the menu and the enabled
 * state of the whole view tree together, and it does this on the UI thread so data store callbacks
 * can call it. Navigation, title and home-as-up calls are passed on to the host activity cast to
 * ABaseActivity, so a fragment must be attached to that activity type. Settings open with request
 * code 987; if that result reports a server change, the main list fragment clears the saved login
 * and closes its activity.
 */
package com.brileza.mix.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.cyletix.lib.flurry.wrapper.FlurryWrapper;
import com.cyletix.lib.ui.layouts.HorizontalSwipeLayout;
import com.brileza.mix.R;
import com.brileza.mix.activities.FleetPreferenceActivity;
import com.brileza.mix.activities.WebViewActivity;
import com.brileza.mix.temp.Prefs_preHoneyComb;
import com.garnolia.fleet.activity.ABaseActivity;
import com.garnolia.fleet.config.FleetConfig;
import com.garnolia.fleet.miscellaneous.Constants;
import com.garnolia.lib.config.AppConfig;
import com.garnolia.lib.mix.miscellaneous.MixPreferences;

public class ABaseFragment extends  SherlockFragment implements HorizontalSwipeLayout.OnHorizontalSwipeListener
{
	
	/**
	 * Stays null in subclasses whose onCreateView does not call this class's version; setLoading
	 * then skips the overlay and only changes the spinner, the menu and the enabled state.
	 */
	RelativeLayout loaderLayout;

	TextView tvLoaderText;
	
    /**
     * Latest requested loading state. The posted Runnable in showLoadingWithoutBlocking reads this
     * field when it runs, not the value it had when posted.
     */
    boolean isLoading = false;
    LinearLayout listView;
    LinearLayout detailsView;
    boolean isDualPane;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so fields such as isLoading survive a
        // rotation.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View baseLayoutRoot = inflater.inflate(R.layout.base_fragment_layout, container, false);
        loaderLayout = (RelativeLayout) baseLayoutRoot.findViewById(R.id.loaderView);
        // Hidden until setLoading(true, ...) is called.
        loaderLayout.setVisibility(View.GONE);
        tvLoaderText = (TextView) baseLayoutRoot.findViewById(R.id.tvLoaderText);
        return baseLayoutRoot;
    }

    @Override
    public void onHorizontalSwipePerformed(int reason)
    {

    }

    /**
     * A lighter loading signal: it shows the action bar spinner and hides the menu, but leaves the
     * overlay alone and keeps every view enabled.
     */
    void showLoadingWithoutBlocking()
    {
        isLoading = true;

        SherlockFragmentActivity sherlockActivity = getSherlockActivity();
        // A data store callback can come after the fragment has left its activity.
        if (sherlockActivity == null)
            return;
        sherlockActivity.runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                sherlockActivity.setSupportProgressBarIndeterminateVisibility(isLoading);
                setMenuVisibility(!isLoading);
            }
        });
    }

    void showLoading(String loadingMessage)
    {
        setLoading(true, loadingMessage);
    }

    void hideLoading()
    {
        setLoading(false, null);
    }

    /**
     * The parameter hides the field. The field is set right away, and the final parameters are
     * captured for the UI-thread Runnable.
     */
    private void setLoading(final boolean isLoading, final String loadingMessage)
    {
        this.isLoading = isLoading;

        final SherlockFragmentActivity sherlockActivity = getSherlockActivity();
        if (sherlockActivity == null)
            return;
        sherlockActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(loaderLayout != null)
                {
                    if(isLoading)
                    {
                        loaderLayout.setVisibility(View.VISIBLE);
                        // Raises the overlay above sibling content, such as a subclass layout
                        // inflated into the same root after it.
                        loaderLayout.bringToFront();

                    }
                    else
                    {
                        loaderLayout.setVisibility(View.GONE);
                    }
                    // Runs when hiding as well, so hideLoading's null message clears the text.
                    tvLoaderText.setText(loadingMessage);
                }
                sherlockActivity.setSupportProgressBarIndeterminateVisibility(isLoading);
                setMenuVisibility(!isLoading);
                // Disables every view under the fragment root, recursively, and re-enables them
                // when loading ends.
                enableDisableView(getView(), !isLoading);

            }
        });
    }

    /**
     * Does nothing when the view is null, for example before onCreateView or after the view is
     * gone.
     */
    void enableDisableView(View view, boolean enabled)
    {
        if (view != null)
        {
            view.setEnabled(enabled);
            if (view instanceof ViewGroup)
            {
                enableDisableViewGroup((ViewGroup) view, enabled);
            }
        }
    }

    /**
     * Depth-first: each child's enabled flag is set before its own children are visited.
     */
    void enableDisableViewGroup(ViewGroup viewGroup, boolean enabled)
    {
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            View view = viewGroup.getChildAt(i);

            view.setEnabled(enabled);
            if (view instanceof ViewGroup)
            {
                enableDisableViewGroup((ViewGroup) view, enabled);
            }
        }
    }

    void showAboutScreen()
    {
        String title = null;
        // The cast throws a ClassCastException if the application config is not a FleetConfig.
        FleetConfig config =  (FleetConfig) AppConfig.getInstance();
        boolean isLocate = config.getIsLocate();
        if(isLocate)
        {
            title = Constants.MIX_LOCATE_ABOUT_HEADER;
        }
        else
        {
            title = Constants.MIX_FLEET_ABOUT_HEADER;
        }
        // Uses the same TITLE_TEXT and WEB_VIEW_CONTENT keys that AboutFleetWebViewFragment reads
        // from its arguments.
        Intent intent = new Intent(getSherlockActivity(), WebViewActivity.class);
        intent.putExtra("TITLE_TEXT", title);
        intent.putExtra("WEB_VIEW_CONTENT", Constants.getMixFleetAboutContent());
        doNavigation(intent, Constants.FLEET_CLASS_WEB_VIEW);
    }

    protected void showSettings()
    {
        // Devices before Honeycomb get the older preferences activity. Both branches use request
        // code 987, which onActivityResult matches.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            Intent i = new Intent(getSherlockActivity(), Prefs_preHoneyComb.class);
            startActivityForResult(i, 987);
        } else {
            Intent i = new Intent(getSherlockActivity(), FleetPreferenceActivity.class);
            startActivityForResult(i, 987);
        }
    }

    public void doNavigation(Intent intent, int classIdentifier) {
        // Requires a host activity that is an ABaseActivity; with no activity attached, the call
        // fails.
        ABaseActivity activity = ((ABaseActivity) getSherlockActivity());
        activity.doNavigation(intent, classIdentifier);
    }

    public boolean getIsDualPane() {
        ABaseActivity activity =
                ((ABaseActivity) getSherlockActivity());
        // Dual pane means the host activity is not flagged as a phone.
        return !activity.isPhone;
    }

    protected void setTitleText(int title) {
        setTitleText(getString(title));
    }

    protected void setTitleText(String title) {
        ABaseActivity activity = ((ABaseActivity) getSherlockActivity());
        if (activity != null) {
            // A null title becomes "", which clears the shown title instead of passing null on.
            if (title != null)
                activity.setTitleText(title);
            else
                activity.setTitleText("");
        }
    }

    protected void setHomeAsUpEnabled(boolean asUpEnabled) {
        ABaseActivity activity = ((ABaseActivity) getSherlockActivity());
        activity.setHomeAsUpEnabled(asUpEnabled);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the settings result is handled here; any other request code goes to the superclass.
        if(requestCode == 987) {
            // A result with no Intent or no extras is treated as no server change.
            Bundle extras = data != null ? data.getExtras() : null;
            if(extras != null) {
                boolean changedServer = extras.getBoolean("SERVER_CHANGED_INTENT");
                if (changedServer) {
                    // Only the main list fragment reacts. It clears the saved login, turns off
                    // auto-login and finishes its activity, so the user must sign in again.
                    if (this instanceof MainListFragment) {
                        FlurryWrapper.logEvent("Logged out");
                        MixPreferences.saveLoginDetails(null);
                        MixPreferences.saveAutoLogin(false);
                        getSherlockActivity().finish();
                    }
                }

            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
