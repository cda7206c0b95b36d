/*
 * Shows the data store's sites for one asset type, marks the currently selected site and scrolls
 * to it, and on a tap stores the chosen site id before closing. The asset type comes from the
 * ASSET_TYPE extra and is passed to the adapter together with the sites and the selected id.
 */
package com.garnolia.fleet.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brileza.mix.R;
import com.garnolia.fleet.FleetUI;
import com.garnolia.lib.mix.data.model.AssetStatus;
import com.garnolia.lib.mix.data.model.Site;
import com.garnolia.lib.mix.ui.adapters.SiteListAdapter;

import java.util.List;

public class SiteListActivity extends ABaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * A class hash code masked with 0x0000ffff, which keeps the low 16 bits, so the value always
	 * lies between 0 and 65535.
	 */
	public static final int REQUEST_CODE_ID = (com.brileza.mix.temp.OrganisationListActivity.class).hashCode() & 0x0000ffff;

	ListView listView;
	SiteListAdapter sitesAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Without extras, or with ASSET_TYPE absent, the asset type stays VEHICLE.
		int assetType = AssetStatus.AssetType.VEHICLE;
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			assetType = bundle.getInt("ASSET_TYPE");
		}
		List<Site> sites = FleetUI.getInstance().getDataStore().getSiteList();
		// Read before the layout is set. It tells the adapter which row to mark and also drives
		// the scroll below.
		String selectedSiteId = FleetUI.getInstance().getDataStore().getSelectedSiteId();
		
		setContentView(R.layout.sites);

		// List 
		listView = (ListView) findViewById(R.id.SiteListView);
		listView.setOnItemClickListener(this);
		listView.setFastScrollEnabled(true);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		// Create adapter for list
		sitesAdapter = new SiteListAdapter(this);
		sitesAdapter.setSites(sites);
		sitesAdapter.setSelectedSiteId(selectedSiteId);
		sitesAdapter.setAssetType(assetType);
		listView.setAdapter(sitesAdapter);
		
		// Jump to a Site if specified
		if(selectedSiteId != null) {
			// The loop does not break, so with duplicate ids the last matching row is the one
			// scrolled to.
			for(int i = 0; i < sites.size(); i++) {
				Site curSite = sites.get(i);
				if(selectedSiteId.equals(curSite.getId())) {
					listView.setSelection(i);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View rowView, int selectedRow, long id) {
		if(listView == this.listView) {
			Object data = this.listView.getItemAtPosition(selectedRow);
			
			if(data instanceof Site) {
				Site site = (Site) data;
				String selectedId = site.getId();
				// The choice is kept in the data store, the adapter is updated, and then the
				// screen finishes at once.
				FleetUI.getInstance().getDataStore().setSelectedSiteId(selectedId);
				sitesAdapter.setSelectedSiteId(selectedId);
				sitesAdapter.notifyDataSetChanged();
				
				finish();
			}
		}
	}
	
}
