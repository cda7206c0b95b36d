/*
 * Presents a list of server names and, when one is tapped, saves the matching host as the web
 * service host. A resource boolean decides whether the testing or the production arrays are used,
 * both for the labels shown and for the lookup in the click handler. The chosen host is written to
 * FleetPreferences and to the running AppConfig, then confirmed with a toast showing its label.
 */
package com.brileza.mix.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.brileza.mix.R;
import com.garnolia.fleet.config.FleetConfig;
import com.garnolia.fleet.miscellaneous.Constants;
import com.garnolia.fleet.miscellaneous.FleetPreferences;
import com.garnolia.lib.config.AppConfig;

public class ServerChoiceDialogFragment extends SherlockDialogFragment {
	
	public static final String TAG = ServerChoiceDialogFragment.class.getName();
	
	public static ServerChoiceDialogFragment newInstance(boolean cancellable){
		ServerChoiceDialogFragment newFragment = new ServerChoiceDialogFragment();
		
		newFragment.setCancelable(cancellable);
		
        return newFragment;
	}
	
	public static ServerChoiceDialogFragment show (SherlockFragmentActivity context, boolean cancellable){

		ServerChoiceDialogFragment newFragment = newInstance(cancellable);

		newFragment.show(context.getSupportFragmentManager(), TAG);
		
        return newFragment;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// Read once here and captured by the listener, so the labels shown and the arrays looked
		// up on click always come from the same testing or production pair.
		final boolean isUsingTestServers = getResources().getBoolean(R.bool.is_using_test_servers);
		
		return new AlertDialog.Builder(getSherlockActivity())
                .setCancelable(false)
                .setTitle(R.string.select_valid_server)
                .setItems(isUsingTestServers ? R.array.server_entries_testing : R.array.server_entries,
	                new DialogInterface.OnClickListener() {
	
	                    public void onClick(DialogInterface dialog, int which) {
	                    	// The index of the tapped row is used in both arrays, so each entries
	                    	// array and its values array must share order and length; a shorter
	                    	// values array would throw ArrayIndexOutOfBoundsException.
	                    	final String[] entries = getResources().getStringArray(isUsingTestServers 
	                    			? R.array.server_entries_testing : R.array.server_entries);
	                    	final String[] values = getResources().getStringArray(isUsingTestServers 
	                    			? R.array.server_values_testing : R.array.server_values);
	           
	                    	String displayHost = entries[which];
	                    	String realHost = values[which];
	                    	
	                    	FleetPreferences.saveHostServer(realHost);
	                    	((FleetConfig)AppConfig.getInstance()).setWebserviceHostName(realHost);
	
	                        Toast.makeText(getSherlockActivity(), Constants.SERVER + ": " + displayHost, 
	                        		Toast.LENGTH_SHORT).show();
	                    }
	                }).create();
    }
}
