/*
 * Shows the data store's organisations in a full-screen, untitled list dialog and records the row
 * the user taps as the selected organisation. The static show methods build the fragment through
 * newInstance and attach it under TAG. onCreateView reads the list and the current selection from
 * FleetUI's data store, and onItemClick writes the new choice back there before dismissing. The
 * list view and adapter fields are set in onCreateView and used by onItemClick, so a click is
 * handled only once the view exists.
 */
package com.brileza.mix.fragments.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.garnolia.fleet.FleetUI;
import com.garnolia.lib.R;
import com.garnolia.lib.mix.data.model.Organisation;
import com.garnolia.lib.mix.ui.adapters.OrganisationListAdapter;

import java.util.List;

public class OrganisationListDialogFragment extends SherlockDialogFragment implements AdapterView.OnItemClickListener {

	public static final String TAG = OrganisationListDialogFragment.class.getName();

	ListView orgListView;
	OrganisationListAdapter organisationsAdapter;


	public static OrganisationListDialogFragment newInstance(boolean isCancellabel){
		OrganisationListDialogFragment newFragment = new OrganisationListDialogFragment();
		newFragment.setCancelable(isCancellabel);
        return newFragment;
	}

	/**
	 * Defaults to non-cancellable, so back presses and outside taps do not close the dialog and
	 * tapping a row is the way out.
	 */
	public static OrganisationListDialogFragment show(SherlockFragmentActivity context) {
		return show(context, false);
	}
	
	public static OrganisationListDialogFragment show(SherlockFragmentActivity context, boolean isCancellabel){
		OrganisationListDialogFragment newFragment = newInstance(isCancellabel);
		newFragment.show(context.getSupportFragmentManager(), TAG);
        return newFragment;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment object across configuration changes instead of having it recreated.
        setRetainInstance(true);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Light);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		List<Organisation> organisations = FleetUI.getInstance().getDataStore().getOrganisationList();
		
		View baseView = inflater.inflate(R.layout.organisations, container, false);
		
		orgListView = (ListView) baseView.findViewById(R.id.OrganisationListView);
		orgListView.setOnItemClickListener(this);
		orgListView.setFastScrollEnabled(true);
		orgListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		organisationsAdapter = new OrganisationListAdapter(getSherlockActivity());
		organisationsAdapter.setOrganisations(organisations);
		orgListView.setAdapter(organisationsAdapter);
		
		String selectedOrganisationId = FleetUI.getInstance().getDataStore().getSelectedOrganisationId();

		// With no stored id the list stays at its top. The loop does not stop at a match, so if
		// two organisations share the id the later row wins; for example, matches at 2 and 5 leave
		// the list positioned at 5.
		if(selectedOrganisationId != null){
			for( int i = 0; i < organisations.size(); i++){
				 Organisation curOrg = organisations.get(i);
				 
				 if( selectedOrganisationId.equals(curOrg.getId()))
					 orgListView.setSelection(i);
			}
		}
		
		return baseView;
	}


	@Override
	public void onItemClick(AdapterView<?> listView, View rowView, int selectedRow,
			long rowId) {
		// Ignores clicks from any other list, and the instanceof test skips rows whose item is not
		// an Organisation, including a null item.
		if (listView == orgListView) {
			Object data = listView.getItemAtPosition(selectedRow);
			
			if(data instanceof Organisation){
				String selectedId = ((Organisation)data).getId();
				FleetUI.getInstance().getDataStore().setSelectedOrganisationId(selectedId, true);
				organisationsAdapter.notifyDataSetChanged();
				dismiss();
			}
		}
	}
}
