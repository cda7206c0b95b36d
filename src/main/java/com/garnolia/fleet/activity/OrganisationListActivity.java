/*
 * Lists the organisations held by the data store, stores the one the user taps as the selected
 * organisation, and then closes. When a selection already exists, the list scrolls to it. Back is
 * refused until some organisation id is selected.
 */
package com.garnolia.fleet.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.cyletix.common.StringUtils;
import com.brileza.mix.R;
import com.garnolia.fleet.FleetUI;
import com.garnolia.fleet.datastore.FleetDataStore;
import com.garnolia.fleet.miscellaneous.Constants;
import com.garnolia.lib.mix.data.model.Organisation;
import com.garnolia.lib.mix.ui.adapters.OrganisationListAdapter;

import java.util.List;

/**
 * Shows a list of {@code Organisation}s to the user so the user
 * can choose one.
 *
 */
public class OrganisationListActivity extends ABaseActivity implements AdapterView.OnItemClickListener {

	// local
	FleetDataStore dataStore;
	
	ListView listView;
	OrganisationListAdapter organisationsAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		dataStore = FleetUI.getInstance().getDataStore();
		// Read before the layout is set. The same list feeds the adapter and the selection search
		// below.
		List<Organisation> organisations = dataStore.getOrganisationList();
		
		setContentView(R.layout.organisations);

		// List 
		listView = (ListView) findViewById(R.id.OrganisationListView);
		listView.setOnItemClickListener(this);
		listView.setFastScrollEnabled(true);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		// Create adapter for list
		organisationsAdapter = new OrganisationListAdapter(this);
		organisationsAdapter.setOrganisations(organisations);
		listView.setAdapter(organisationsAdapter);
		
		// Jump to an Organisation if specified
		String selectedOrganisationId = FleetUI.getInstance().getDataStore().getSelectedOrganisationId();
		// The loop does not break, so if several organisations share the id, the list scrolls to
		// the last one.
		if(selectedOrganisationId != null) {
			for(int i = 0; i < organisations.size(); i++) {
				Organisation curOrg = organisations.get(i);
				if(selectedOrganisationId.equals(curOrg.getId())) {
					listView.setSelection(i);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View rowView, int selectedRow, long id) {
		if(listView == this.listView) {
			Object data = this.listView.getItemAtPosition(selectedRow);
			
			// Only rows that are Organisation objects are acted on; any other item leaves the
			// screen open.
			if(data instanceof Organisation) {
				Organisation organisation = (Organisation) data;
				String selectedId = organisation.getId();
				// The id is stored, with the second argument true, before finish closes the
				// screen.
				dataStore.setSelectedOrganisationId(selectedId, true);

				finish();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		String orgId = dataStore.getSelectedOrganisationId();
		// A blank or null id keeps the user here with a toast; only with an id set does back
		// behave normally.
		if(StringUtils.isBlankOrNull(orgId)){
			Toast.makeText(getApplicationContext(), Constants.SELECT_VALID_ORGANISATION, Toast.LENGTH_SHORT).show();
		} else {
			super.onBackPressed();
		}
	}
	
}
