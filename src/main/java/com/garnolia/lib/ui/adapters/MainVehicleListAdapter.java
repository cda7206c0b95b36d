package com.garnolia.lib.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnolia.lib.R;
import com.garnolia.lib.config.AppConfig;
import com.garnolia.lib.debug.Dbug;
import com.garnolia.lib.listeners.AccessoryViewListener;
import com.garnolia.lib.mix.data.model.Position;
import com.garnolia.lib.mix.data.model.VehicleStatus;
import com.garnolia.lib.mix.miscellaneous.AppUtils;
import com.garnolia.lib.mix.miscellaneous.GeolocationUtils;
import com.garnolia.lib.mix.miscellaneous.Strings;
import com.garnolia.lib.mix.miscellaneous.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Keeps two lists: items, the full list, and filteredItems, which the list view shows. After
 * setVehicleStatusList both refer to the same list until a filter runs.
 */
public class MainVehicleListAdapter extends ArrayAdapter<VehicleStatus> implements Filterable,
		View.OnClickListener
{

	Context mContext;
	List<VehicleStatus> items; // stores the unfiltered list
	List<VehicleStatus> filteredItems; // stores the filtered list (the list that
										// is the current data source)
	private AccessoryViewListener accessoryViewListener;

	public MainVehicleListAdapter(Context context, int textViewResourceId)
	{
		super(context, textViewResourceId);

		this.mContext = context;
	}

	/**
	 * 
	 * Return an ArrayFilter that can be used to constrain data with a
	 * filtering pattern.
	 * 
	 * This method is usually implemented by AdapterView classes.
	 * 
	 * @return A filter used to constrain data
	 * 
	 */
	@Override
	public android.widget.Filter getFilter()
	{
		// Created once and reused for every search.
		if (filter == null)
		{
			filter = new VehicleFilter();
		}
		return filter;
	}

	/*
	 * A method allowing the listener to get the filtered list
	 */
	public List<VehicleStatus> getFilteredList()
	{
		return filteredItems;
	}

	// synchronized so that async calls don't inadvertently modify the vehicle
	// list at the same time
	public synchronized void setVehicleStatusList(List<VehicleStatus> vehiclesList,
			AccessoryViewListener accessoryViewListener)
	{
		// The list is used as given, not copied, so later changes by the caller show in the
		// adapter.
		items = vehiclesList;
		filteredItems = vehiclesList;
		this.accessoryViewListener = accessoryViewListener;
	}

	@Override
	public int getCount()
	{
		if (filteredItems != null)
		{
			return filteredItems.size();
		}
		else
		{
			return 0;
		}
	}

	@Override
	public VehicleStatus getItem(int position)
	{
		return filteredItems.get(position);
	}

	/**
	 * Returns the index in the unfiltered list, matched by id, or -1 if there is no match. While a
	 * filter is active, this index may differ from the row shown.
	 */
	@Override
	public int getPosition(VehicleStatus pElement)
	{
		VehicleStatus vs;

		for (int i = 0; i < items.size(); i++)
		{
			vs = items.get(i);
			if (vs.getId().equals(pElement.getId()))
			{
				return i;
			}
		}
		return -1;
	}

	// synchronized so that async calls don't inadvertently modify the vehicle
	// list at the same time
	@Override
	public synchronized View getView(int position, View convertView, ViewGroup parent)
	{
		// An out-of-range position is logged, and convertView is handed back unchanged, which may
		// be null.
		if (position >= filteredItems.size())
		{
			Dbug.log("ArrayOutOfBounds exception prevented: position = " + position
					+ ", filteredItems.size() = " + filteredItems.size());
		}
		else
		{
			VehicleStatus vehicle = filteredItems.get(position);
			View vehicleListItem = convertView;

			if (vehicleListItem == null)
			{
				LayoutInflater vi = LayoutInflater.from(mContext);

				vehicleListItem = vi.inflate(R.layout.vehiclelistitem, null);
			}

			// initialise the fields in the row
			ImageView vehicleImage = (ImageView) vehicleListItem
					.findViewById(R.id.VLIImageViewVehicle);
			TextView vehicleSpeed = (TextView) vehicleListItem
					.findViewById(R.id.VLITextViewSpeed);
			TextView vehicleDesc = (TextView) vehicleListItem
					.findViewById(R.id.VLITextViewDescription);
			TextView vehicleLocation = (TextView) vehicleListItem
					.findViewById(R.id.VLITextViewLocation);
			TextView vehicleLastUpdateTime = (TextView) vehicleListItem
					.findViewById(R.id.VLITextViewLastUpdateTime);
			ImageView accessoryView = (ImageView) vehicleListItem
					.findViewById(R.id.VLIAccessory);
			// Stores the row's position in the filtered list, so onClick can report which row's
			// accessory was pressed.
			accessoryView.setTag(new Integer(position));
			accessoryView.setOnClickListener(this);

			vehicleImage.setImageBitmap(AppConfig.getInstance().getMixApp()
					.getVehicleStateImage(vehicle, false));
			vehicleDesc.setText(vehicle.getDescription());

			Position pos = vehicle.getPosition();
			
			if (pos != null)
			{
				vehicleSpeed.setText(pos.getSpeedString());

				// Set the last update time
				String lastUpdateTimeString;
				
				Date lastUpdateTime = pos.getDateTime();
				
				if (lastUpdateTime != null)
				{
					StringBuilder output = new StringBuilder(Utils.dateToString(lastUpdateTime, "dd MMM yyyy HH:mm"));

					String timeAgo = Utils.getTimeDiffString(lastUpdateTime);
					
					if (timeAgo != null) 
					{
						output.append(" (")
							.append(timeAgo)
							.append(")");
					}
					
					lastUpdateTimeString = output.toString();
				}
				else
				{
					lastUpdateTimeString = Strings.UNKNOWN;
				}
				
				vehicleLastUpdateTime.setText(lastUpdateTimeString);
			}
			else
			{
				// With no position, the speed is shown as zero and a recycled row's update time is
				// cleared.
				vehicleSpeed.setText(AppUtils.getSpeedString("0"));
				vehicleLastUpdateTime.setText("");
			}

            // The vehicle id is set on the position before the location text is built. A null
            // position is passed on as it is.
            if (pos != null) {
                pos.setAssetId(vehicle.getId());
            }
            String locationString = GeolocationUtils.getGeolocationTextForPosition(pos);
			vehicleLocation.setText(locationString);
			convertView = vehicleListItem;
		}
		return convertView;
	}

	@Override
	public void onClick(View v)
	{
		Integer i = (Integer) v.getTag();
		accessoryViewListener.accessoryViewPressed(i);
	}

	/*
	 * A class used for filtering results based on a search criteria.
	 */
	private class VehicleFilter extends Filter
	{
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results)
		{
			// The cast holds because performFiltering always puts a List in values.
			filteredItems = (List<VehicleStatus>) results.values;
			notifyDataSetChanged();
		}

		/**
		 * 
		 * Method to be called when a search is being performed
		 * 
		 */
		@Override
		protected FilterResults performFiltering(CharSequence constraint)
		{
			// The match is a case-insensitive substring test on each description in the full list.
			FilterResults filterResults = new FilterResults();
			List<VehicleStatus> tempList = new ArrayList<VehicleStatus>();
			VehicleStatus item;
			// Read once: setVehicleStatusList may replace the list while this runs on the
			// filter's thread.
			List<VehicleStatus> items;
			synchronized (MainVehicleListAdapter.this)
			{
				items = MainVehicleListAdapter.this.items;
			}

			// First, check if the user has entered any search filter text.
			if (constraint != null && constraint.toString().length() > 0)
			{
				// User has entered some text in the serach box. Returned item
				// to the list
				// only if the item matches the user entered search string.
				for (int i = 0; i < items.size(); i++)
				{
					item = items.get(i);
					if (item.getDescription().toLowerCase()
							.contains(constraint.toString().toLowerCase()))
					{
						tempList.add(item);
					}
				}
				filterResults.values = tempList;
				filterResults.count = tempList.size();

			}
			else
			{
				// There is no search text. Return the original list
				synchronized (items)
				{
					// With no search text, the full list itself is returned, not a copy, so
					// filteredItems becomes items again.
					filterResults.values = items;
					filterResults.count = items.size();
				}
			}
			return filterResults;
		}
	}

	private VehicleFilter filter;
}
