/*
 * Fills list rows with fleet events and shows the newest event first, by reading the backing list
 * from its end. setEvents supplies the list, and getCount reports zero until it is called. getItem
 * and getItemId map a row index to the reversed list index in the same way. getView uses that
 * mapping to fill each row's time, event-type title and start location, and tags the row with its
 * event so the shared click listener can tell which event was tapped. The asset id given to
 * setAssetId is written onto each event's start position before that position's location text is
 * looked up.
 */
package com.garnolia.lib.mix.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnolia.fleet.FleetUI;
import com.garnolia.fleet.datastore.FleetDataStore;
import com.garnolia.fleet.oldresources.R;
import com.garnolia.lib.app.MixUI;
import com.garnolia.lib.config.AppConfig;
import com.garnolia.lib.debug.Dbug;
import com.garnolia.lib.mix.data.model.FleetEvent;
import com.garnolia.lib.mix.miscellaneous.GeolocationUtils;
import com.garnolia.lib.mix.miscellaneous.Utils;

import java.util.Hashtable;
import java.util.List;

public class EventListAdapter extends ArrayAdapter<FleetEvent> {

	/**
	 * Replaced with a new empty table on every setEvents call.
	 */
	Hashtable<String, TextView> locationViewForMovement;

	private Context context;
	private List<FleetEvent> items;
	private View.OnClickListener clickListener;
	private MixUI mixApp = AppConfig.getInstance().getMixApp();
	private FleetDataStore dataStore;
	private String assetId;

	public EventListAdapter(Context c, int textViewResourceId) {
		super(c, textViewResourceId);
		context = c;
		dataStore = FleetUI.getInstance().getDataStore();
	}

	public void setOnClickListener(View.OnClickListener l) {
		this.clickListener = l;
	}

	public void setEvents(List<FleetEvent> events) {
		// The list is kept by reference and no notifyDataSetChanged is issued here, so the caller
		// has to trigger the redraw.
		this.items = events;
		this.locationViewForMovement = new Hashtable<String, TextView>();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		// Rows outside the list, and every row while no list is set, are reported as not
		// clickable.
		if(items == null || position < 0 || position >= items.size()) {
			return false;
		}
		return true;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (items != null) {
			count = items.size();
		}
		return count;
	}

	@Override
	public FleetEvent getItem(int pos) {
		// order list by newest on top
		int order = getCount() - pos - 1;
		return items.get(order);
	};

	@Override
	public long getItemId(int position) {
		// order events by newest on top
		int id = getCount() - position - 1;
		return id;
	}

	@Override
	public View getView(int rowIndex, View convertView, ViewGroup parent) {
		View view;
		if (items != null && rowIndex < items.size()) {
			FleetEvent event = getItem(rowIndex);
			if(convertView == null) {
				view = LayoutInflater.from(context).inflate(R.layout.assetdetails_event, null);
			} else {
				view = convertView;
			}
			// The tag lets clickListener find the event behind the tapped row, and it is reset on
			// each bind because the view may be recycled.
			view.setTag(event);
			view.setOnClickListener(clickListener);

			TextView tvDesc = (TextView)view.findViewById(R.id.EventDescription);
			TextView tvTime = (TextView)view.findViewById(R.id.EventTime);
			TextView tvTitle = (TextView)view.findViewById(R.id.EventTitle);
			ImageView ivArrow = (ImageView)view.findViewById(R.id.ArrowImage);

			String time = Utils.dateToString(event.getDate(), "E, MMM dd yyyy HH:mm");
			tvTime.setText(time);
			tvTitle.setText(dataStore.getDescriptionForEventType(event.getEventType()));
			if(event.getStartPosition() != null) {

				// The asset id is written onto the position object before that same object is
				// passed to the geolocation lookup.
				event.getStartPosition().setAssetId(getAssetId());
				ivArrow.setVisibility(View.VISIBLE);
				String beginLocation = GeolocationUtils.getGeolocationTextForPosition(event.getStartPosition());
				tvDesc.setText(beginLocation);

			} else {
				// Hiding the arrow and setting a fixed text means a recycled row keeps nothing
				// from the event it showed before.
				ivArrow.setVisibility(View.GONE);
				tvDesc.setText(R.string.no_position_info);
			}

		} else {

			Dbug.log("ArrayOutOfBounds exception prevented: position = "+rowIndex+", filteredItems.size() = "+items.size());
			// A row outside the list gets back the recycled view as it is.
			view = convertView;

		}

		return view;
	}

	@Override
	public boolean isEmpty() {
		return getCount() == 0;
	}

	public void setAssetId(String assetId) {
		this.assetId = assetId;
	}

	public String getAssetId() {
		return this.assetId;
	}

}
