package com.brileza.mix.temp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.brileza.mix.R;
import com.garnolia.fleet.FleetUI;
import com.garnolia.lib.mix.data.model.Organisation;
import com.garnolia.lib.mix.ui.adapters.OrganisationListAdapter;

import java.util.Arrays;
import java.util.List;

public class ServerChoiceDialogFragment2 extends SherlockDialogFragment 
								implements AdapterView.OnItemClickListener  	
{
    	
	// ----------------------------------------------------------------------------------------
	// Constants and Fields
	// ----------------------------------------------------------------------------------------
	
	public static final String TAG = ServerChoiceDialogFragment2.class.getName();
	
	// ----------------------------------------------------------------------------------------
	// Constructors
	// ----------------------------------------------------------------------------------------
	
	public static ServerChoiceDialogFragment2 newInstance ()
	{
		ServerChoiceDialogFragment2 newFragment = new ServerChoiceDialogFragment2();
		// Not cancelable, so back and outside touches cannot close it. It closes only through
		// dismiss().
		newFragment.setCancelable(false);
		return newFragment;
	}
	
	
	public static ServerChoiceDialogFragment2 show (SherlockFragmentActivity context) 
	{
		ServerChoiceDialogFragment2 newFragment = newInstance();
		// Tagged with TAG so the fragment manager can find the dialog later.
		newFragment.show(context.getSupportFragmentManager(), TAG);
		return newFragment;       
    }

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);
		// Keeps this instance, and its fields, across configuration changes instead of recreating
		// it.
		setRetainInstance(true);
		organisations = FleetUI.getInstance().getDataStore().getOrganisationList();
		
		Organisation org1 = new Organisation("1", "Org A");
		Organisation org2 = new Organisation("2", "Org B");
		Organisation org3 = new Organisation("3", "Org D");
		Organisation org4 = new Organisation("4", "Org X");
		organisations = Arrays.asList(org1, org2, org3, org4); 
		
		setStyle(STYLE_NORMAL, android.R.style.Theme_Light);
	}
	
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
    	
		// The dialog's own setCancelable(false) also stops back from closing it.
		return new AlertDialog.Builder(getSherlockActivity())
					.setCancelable(false)
                    .setTitle(R.string.select_valid_server)
                    .setItems(R.array.server_entries, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The 'which' argument contains the index position
                            // of the selected item
                        }
                    })
                    .create();
    }
	
	
	// ----------------------------------------------------------------------------------------
	// Override and Interface Methods
	// ----------------------------------------------------------------------------------------

	ListView listView;
	OrganisationListAdapter organisationsAdapter;
	List<Organisation> organisations;

	
	@Override
	public void onItemClick(AdapterView<?> listView, View rowView, int selectedRow, long rowId) 
	{	
		// Handles only clicks from this fragment's own listView. Rows that are not Organisation
		// objects are ignored.
		if (listView == this.listView) {
			Object data = this.listView.getItemAtPosition(selectedRow);
			if (data instanceof Organisation) {
				String selectedId = ((Organisation) data).getId();
				// Stores the chosen id before dismissing. This is the same id the organisation
				// list screen checks on back.
				FleetUI.getInstance().getDataStore().setSelectedOrganisationId(selectedId, true);
				dismiss();
			}	
		}		
	}
}
