/*
 * Lists organisations, each row with a checkbox that is ticked when the row's id equals the
 * selected organisation id held by the fleet data store. That id is re-read only inside
 * notifyDataSetChanged, which setOrganisations calls after storing the list. A change of selection
 * in the store therefore shows only after the next notify. Every row uses one view type and takes
 * its position as its id.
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
import com.garnolia.fleet.FleetUI;
import com.garnolia.lib.mix.data.model.Organisation;

import java.util.List;

public class OrganisationListAdapter extends BaseAdapter implements ListAdapter {
	private Context context;
	List<Organisation> organisations;
	String selectedOrganisationId;
	
	public OrganisationListAdapter(Context c) {
		context= c;
	}
	
	public void setOrganisations(List<Organisation> organisations)  {

		this.organisations = organisations;
		// Calls the overridden notify, which also refreshes selectedOrganisationId.
		this.notifyDataSetChanged();
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public void notifyDataSetChanged() {
		// Read before the superclass notify so the redrawn rows compare against the current
		// selection.
		selectedOrganisationId = FleetUI.getInstance().getDataStore().getSelectedOrganisationId();
		super.notifyDataSetChanged();
	}
	@Override
	public boolean isEnabled(int position) {
		// Positions outside the list, and every row while no list is set, are not enabled.
		return !(organisations == null || position < 0 || position >= organisations.size());
	}

	@Override
	public int getCount() {
		if(organisations == null) {
			return 0;
		} 
		return organisations.size();
	}

	@Override
	public Object getItem(int position) {
		return organisations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Organisation organisation = organisations.get(position);
		TextView textView;
		String orgId = organisation.getId();
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.organisationlistitem, null);
		}

		textView = (TextView)convertView.findViewById(R.id.OLITextViewOrganisationName);
		textView.setText(organisation.getName());

		CheckBox cb = (CheckBox)convertView.findViewById(R.id.OLICheckBox);
		// Comparing from orgId's side means a null selected id leaves every box unchecked. The box
		// is set on every bind, so recycled rows never keep an old tick.
		boolean isCurrentOrg = orgId.equals(selectedOrganisationId);
		cb.setChecked(isCurrentOrg);
		
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they change whenever the list is replaced.
		return false;
	}

	@Override
	public boolean isEmpty() {
		return organisations == null || getCount() == 0;
	}

}
