/*
 * Shows the data store's sites in a full-screen, untitled list dialog and reports the site the
 * user taps. The show overloads build the fragment through newInstance, which stores the listener,
 * and attach it under TAG; the three-argument overload also sets selectedAssetType first, which
 * the adapter receives. onCreateView builds the list and positions it at the stored selection.
 * onItemClick saves the choice to the data store and the adapter, calls the listener and
 * dismisses.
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
import com.brileza.mix.R;
import com.garnolia.fleet.FleetUI;
import com.garnolia.lib.mix.data.model.Site;
import com.garnolia.lib.mix.ui.adapters.SiteListAdapter;

import java.util.List;

public class SiteListDialogFragment extends SherlockDialogFragment implements AdapterView.OnItemClickListener {

	public static final String TAG = SiteListDialogFragment.class.getName();
	
	SiteListAdapter sitesAdapter;
	ListView siteListView;
	
	/**
	 * Held as a plain field rather than in arguments, so it relies on setRetainInstance to survive
	 * configuration changes; it is null when the caller passed null, which onItemClick checks.
	 */
	SiteListener siteListener;  
	public interface SiteListener {
		public void onSiteChosen(Site site);
	}
	
	/**
	 * Stays 0 when the two-argument show is used, and must be set before onCreateView, which hands
	 * it to the adapter.
	 */
	public int selectedAssetType;
	
	public static SiteListDialogFragment newInstance(SiteListener siteListener){
		SiteListDialogFragment newFragment = new SiteListDialogFragment();
		newFragment.siteListener = siteListener;
		newFragment.setCancelable(true);
        return newFragment;
	}
	
	public static SiteListDialogFragment show(SherlockFragmentActivity context, SiteListener siteListener){
		SiteListDialogFragment newFragment = newInstance(siteListener);
		
		newFragment.show(context.getSupportFragmentManager(), TAG);
		
        return newFragment;
	}
	
	public static SiteListDialogFragment show(SherlockFragmentActivity context, SiteListener siteListener, int assetType){
		SiteListDialogFragment newFragment = newInstance(siteListener);
		newFragment.selectedAssetType = assetType;
		newFragment.show(context.getSupportFragmentManager(), TAG);
		
        return newFragment;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Light);
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final List<Site> sites =	FleetUI.getInstance().getDataStore().getSiteList();
		
		// A null list yields no content view at all, while an empty list still gets the inflated
		// layout.
		if (sites == null)
			return null;
		
		if (sites.size() == 0)
			setCancelable(true);  // an empty list must still be dismissable
		
		View baseView = inflater.inflate(R.layout.sites, container, false);
		
		siteListView = (ListView) baseView.findViewById(R.id.SiteListView);
		siteListView.setOnItemClickListener(this);
		siteListView.setFastScrollEnabled(true);
		siteListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		sitesAdapter = new SiteListAdapter(getSherlockActivity());
		sitesAdapter.setSites(sites);
		sitesAdapter.setAssetType(selectedAssetType);
		siteListView.setAdapter(sitesAdapter);

		String selectedSiteId = FleetUI.getInstance().getDataStore().getSelectedSiteId();
		// The loop does not stop at a match, so with duplicate ids the list is positioned at the
		// last matching index.
		if(selectedSiteId != null){
			for( int i = 0; i < sites.size(); i++){
				 Site curSite = sites.get(i);
				 
				 if( selectedSiteId.equals(curSite.getId()))
					 siteListView.setSelection(i);
			}
		}
		return baseView;
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View rowView, int selectedRow,
			long rowId) {
		if (listView == siteListView) {
			Object data = listView.getItemAtPosition(selectedRow);
			
			if(data instanceof Site){
				String selectedId = ((Site)data).getId();
				
				FleetUI.getInstance().getDataStore().setSelectedSiteId(selectedId);
				
				// The id is given to the adapter as well as the data store, so the adapter already
				// holds it when notifyDataSetChanged redraws the rows.
				sitesAdapter.setSelectedSiteId(selectedId);
				sitesAdapter.notifyDataSetChanged();

				// The listener runs before dismiss and receives the Site object itself rather than
				// its id.
				if(siteListener != null)
					siteListener.onSiteChosen((Site)data);
				
				dismiss();
			}
		}
	}
	
}
