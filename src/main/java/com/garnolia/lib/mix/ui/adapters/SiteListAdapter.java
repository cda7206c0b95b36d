/*
 * Backs a list of sites, each row showing the site name with an asset count and a check box
 * marking the selected site. setSites copies the given list and puts Site.ALL at its head, so
 * after that call row 0 is that entry and the caller's list is left as it was. setAssetType
 * chooses which counts go into each label. getView reads the current type and selected id each
 * time a row is bound.
 */
package com.garnolia.lib.mix.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.brileza.mix.R;
import com.garnolia.lib.mix.data.model.AssetStatus;
import com.garnolia.lib.mix.data.model.Site;

import java.util.ArrayList;
import java.util.List;

public class SiteListAdapter extends BaseAdapter implements ListAdapter {
	
	private Context context;
	List<Site> sites;
	/**
	 * Starts as the vehicle type, so until setAssetType is called the labels count vehicles only.
	 */
	int assetType;
	/**
	 * While this is null no row is checked, because equals with a null argument returns false.
	 */
	String selectedSiteId;
	
	public SiteListAdapter(final Context context) {
		super();
		this.context = context;
		sites = new ArrayList<Site>();
		assetType = AssetStatus.AssetType.VEHICLE;
	}

	public void setSites(List<Site> sites) {
		this.sites = new ArrayList<Site>(sites);
		this.sites.add(0, Site.ALL);
		notifyDataSetChanged();
	}
	
	public void setAssetType(int assetType) {
		this.assetType = assetType;
		notifyDataSetChanged();
	}
	
	/**
	 * This setter does not call notifyDataSetChanged, so the check marks move only when rows are
	 * next bound.
	 */
	public void setSelectedSiteId(String selectedSiteId) {
		this.selectedSiteId = selectedSiteId;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	/**
	 * Only positions that map to a site in the list are clickable.
	 */
	@Override
	public boolean isEnabled(int position) {
		boolean rv = false;
		if (sites != null && position >= 0 && position < sites.size())
			rv = true;
		return rv; 
	}

	public int getCount() {
		return (sites == null) ? 0 : sites.size();
	}

	public Object getItem(int position) {
		return (sites == null) ? 0 : sites.get(position);
	}

	public long getItemId(int position) {
		// Ids are row positions, and these shift when setSites adds Site.ALL at the head;
		// hasStableIds returns false to match.
		return position;
	}

	public int getItemViewType(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View rv = null;
		Site site = sites.get(position);
		String siteId = site.getId();
		// A recycled row keeps its inflated layout, and the text and check state below are set on
		// every bind, so nothing from the site it showed before remains.
		rv = convertView;
		
		if(rv == null) {
			// Initialise rv from scratch
			LayoutInflater li = LayoutInflater.from(context);
			rv = li.inflate(R.layout.organisationlistitem, null);
		}

		// Set the text of the TextView
		TextView oName = (TextView)rv.findViewById(R.id.OLITextViewOrganisationName);
		int assetCount = 0;
		// A vehicle type counts only vehicles, a driver type only drivers, anything else both; with
		// 3 drivers and 5 vehicles the label ends in (5), (3) or (8).
		if (AssetStatus.AssetType.VEHICLE != assetType) {
			assetCount += site.getDriverCount();
		}
		
		if (AssetStatus.AssetType.DRIVER != assetType) {
			assetCount += site.getVehicleCount();
		}
		String siteLabel = site.getName() + " (" + assetCount + ")";
		oName.setText(siteLabel);

		// Set the check state of the CheckBox
		CheckBox cb = (CheckBox)rv.findViewById(R.id.OLICheckBox);
		boolean checked = siteId.equals(selectedSiteId);
		cb.setChecked(checked);
				
		return rv;
	}

	public int getViewTypeCount() {
		return 1;
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isEmpty() {
		return sites == null || getCount() == 0;
	}
}
