/*
 * Shows asset search results and narrows them by a text query, while keeping the full list aside.
 * setSearchResultsList points both the full list and the shown list at the same list. AssetFilter
 * then builds a case-insensitive match list from the full list, and publishResults swaps that in
 * as the shown list and notifies. Count, item and position lookups all read the shown list. Each
 * row shows the asset image, its description or name, and a favourite image whose taps are passed
 * with the row index to the accessory listener.
 */
package com.garnolia.lib.mix.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyletix.common.StringUtils;
import com.garnolia.fleet.FleetUI;
import com.garnolia.lib.R;
import com.garnolia.lib.debug.Dbug;
import com.garnolia.lib.listeners.AccessoryViewListener;
import com.garnolia.lib.mix.data.model.AssetStatus;

import java.util.ArrayList;
import java.util.List;

public class SearchListAdapter extends ArrayAdapter<AssetStatus> implements Filterable, View.OnClickListener {

	Context context;
	List<AssetStatus> items;
	List<AssetStatus> filteredItems;
	private AssetFilter filter;
	private AccessoryViewListener accessoryViewListener;

	public SearchListAdapter(Context c, int textViewResourceId) {
		super (c, textViewResourceId);
		this.context = c;
	}

	@Override
	public Filter getFilter() {
		// Created on first use and then reused, so one filter instance serves every query.
		if(filter == null) {
			filter = new AssetFilter();
		}
		return filter;
	}

	public List<AssetStatus> getFilteredList() {
		return filteredItems;
	}

	public synchronized void setSearchResultsList(List<AssetStatus> assets, AccessoryViewListener accessoryViewListener) {
		this.items = assets;
		// Both fields refer to the same list until the first filter result replaces filteredItems.
		this.filteredItems = assets;
		this.accessoryViewListener = accessoryViewListener;
	}

	@Override
	public int getCount() {
		int count = 0;
		if(filteredItems != null) {
			count = filteredItems.size();
		}
		return count;
	}

	@Override
	public AssetStatus getItem(int pos) {
		return filteredItems.get(pos);
	};

	@Override
	public int getPosition(AssetStatus item) {
		int result = -1;
		for(int n = 0; n < filteredItems.size(); n++) {
			// Matches on asset id, returning the first matching index in the shown list, or -1
			// when none match.
			if(filteredItems.get(n).getId().equals(item.getId())) {
				result = n;
				break;
			}
		}
		return result;
	}

	@Override
	public View getView(int rowIndex, View convertView, ViewGroup parent) {
		View view;
		if (items != null && rowIndex < items.size()) {
			AssetStatus asset = getItem(rowIndex);
			if(convertView == null) {
				view = LayoutInflater.from(context).inflate(R.layout.searchlistitem, null);
			} else {
				view = convertView;
			}
			ImageView iv = (ImageView)view.findViewById(R.id.AssetImage);
			TextView tvDesc = (TextView)view.findViewById(R.id.DescriptionTextView);
			TextView tvName = (TextView)view.findViewById(R.id.NameTextView);
			iv.setImageBitmap(FleetUI.getInstance().getAssetImage(asset));
			String desc = asset.getDescription();
			// With a non-blank description, the description leads and the name shows under it.
			// Otherwise the name takes the description slot and the name view is hidden, so a
			// description made only of spaces counts as missing.
			if(StringUtils.isNonBlankString(desc)) {
				tvDesc.setText(desc);
				tvName.setText(asset.getName());
				tvName.setVisibility(View.VISIBLE);
			} else {
				tvDesc.setText(asset.getName());
				tvName.setVisibility(View.GONE);
			}

			ImageView accessoryImageView = (ImageView)view.findViewById(R.id.FavouriteImage);
			accessoryImageView.setPadding(context.getResources().getDimensionPixelSize(R.dimen.accessory_padding), 0,
				context.getResources().getDimensionPixelSize(R.dimen.accessory_padding_right), 0);
			// The index refers to the shown list, since getItem reads from it. onClick hands this
			// index to the listener.
			accessoryImageView.setTag(new Integer(rowIndex));
			accessoryImageView.setOnClickListener(this);
			
			if (asset.isFavourite()) {
				accessoryImageView.setImageResource(R.drawable.favourite_on);
			} else {
				accessoryImageView.setImageResource(R.drawable.favourite_off);
			}
		} else {
			Dbug.log("ArrayOutOfBounds exception prevented: position = " + rowIndex + ", filteredItems.size() = " + items.size());
			view = convertView;
		}
		return view;
	}

	@Override
	public void onClick(View v) {
	    // Unboxes the row index stored as the tag in getView and passes it on.
	    Integer i = (Integer)v.getTag();
		accessoryViewListener.accessoryViewPressed(i);
	}

	private class AssetFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults res = new FilterResults();
			List<AssetStatus> sublist = new ArrayList<AssetStatus>();

			// With a null or empty query, or no list, no matching is done.
			if(constraint != null && constraint.toString().length() > 0 && items != null) {
				// filter out the search query
				for (int n = 0; n < items.size(); n++) {
					AssetStatus curAsset = items.get(n);
					String desc, name;
					// A vehicle is checked by description first and then by name; other types are
					// checked by name first and then by description. The second field is checked
					// only when the first fails, so each asset is added at most once. For example,
					// the query "van" matches "Delivery Van" through its lower-cased form.
					if(curAsset.getType() == AssetStatus.AssetType.VEHICLE) {
						desc = curAsset.getDescription();
						name = curAsset.getName();
					} else {
						desc = curAsset.getName();
						name = curAsset.getDescription();
					}
					if(desc != null) {
						if(desc.toLowerCase().contains(constraint.toString().toLowerCase())) {
							sublist.add(curAsset);
						} else if(name != null) {
							if(name.toLowerCase().contains(constraint.toString().toLowerCase())) {
								sublist.add(curAsset);
							}
						}
					} else if(name != null) {
						if(name.toLowerCase().contains(constraint.toString().toLowerCase())) {
							sublist.add(curAsset);
						}
					}

				}
				res.values = sublist;
				res.count = sublist.size();
			} else if (items != null) {
				// no search query provided, return the original list
				synchronized(items) {
					res.values = items;
					res.count = items.size();
				}
			}

			return res;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// filteredItems is the "shadow" list, while items keeps the original complete list
			filteredItems = (List<AssetStatus>)results.values;
			// Redraws rows from the new shown list. A null result leaves the count at zero.
			notifyDataSetChanged();
		}

	}

}
