/*
 * Backs a list of the subtrips of one vehicle movement, newest subtrip first, reusing the trip row
 * layout with its subtrips section hidden. setVehicleMovement must be called before rows are
 * bound, because it creates the map from subtrip-and-position keys to the location text views that
 * getView fills in. When a geolocation arrives later, setGeolocationForSubtrip builds the same
 * key, finds the view still showing that position and writes the location on the UI thread. The
 * row's details, start and end areas all go to the one listener given to setOnClickListener, with
 * the Subtrip as each view's tag.
 */
package com.garnolia.lib.mix.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brileza.mix.R;
import com.garnolia.lib.debug.Dbug;
import com.garnolia.lib.mix.data.model.Geolocation;
import com.garnolia.lib.mix.data.model.Position;
import com.garnolia.lib.mix.data.model.Subtrip;
import com.garnolia.lib.mix.data.model.VehicleMovement;
import com.garnolia.lib.mix.miscellaneous.AppUtils;
import com.garnolia.lib.mix.miscellaneous.GeolocationUtils;
import com.garnolia.lib.mix.miscellaneous.Utils;

import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class SubtripListAdapter extends ArrayAdapter<Subtrip> {

	private Context context;
	private List<Subtrip> items;
	private View.OnClickListener clickListener;
	private VehicleMovement mov;
	/**
	 * Keys are a subtrip sequence id followed by a position id; values are the location views
	 * currently bound to that position.
	 */
	Hashtable<String, TextView> locationViews;
	private final String END_DATE_FORMAT = "E, MMM dd yyyy HH:mm";

	public SubtripListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		this.context = context;
	}
	
	public void setOnClickListener(View.OnClickListener l){
		this.clickListener = l; 
	}
	
	public void setVehicleMovement(VehicleMovement mov) {
		this.mov = mov;
		// A null movement keeps the previous subtrip list, but the view map is still replaced, so
		// geolocations for rows bound earlier find no view.
		if(this.mov != null)
			 this.items = this.mov.getSubtrips();
		 this.locationViews = new Hashtable<String, TextView>();
	}

	/**
	 * Method to set the location string (which it uses to set the text for the
	 * view for location specified by the given geolocation and position)
	 * @param geolocation the location for which we wish to set the string text
	 * @param subtripSequenceId The subtrip identifier
	 * @param positionId identifier of the position for which the location is sought
	 */
	public void setGeolocationForSubtrip(final Geolocation geolocation, String subtripSequenceId, String positionId) {
		if (geolocation == null || subtripSequenceId == null)
			return;
		
		// Must match the key getView stores: sequence 3 with position P7 gives 3P7, and a null
		// position id becomes the text null on both sides, giving 3null.
		String viewId = subtripSequenceId + positionId;
		Dbug.log("Setting location for [" + viewId + "]");
		final TextView cachedView = locationViews.get(viewId);
		if (cachedView != null) {
			final String location = geolocation.toString();
			((Activity) context).runOnUiThread(new Runnable() {
			    public void run() {
			    	cachedView.setText(location);
			    	cachedView.invalidate();
			    	notifyDataSetChanged();
			    }
			});
		}
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		boolean rv = false;
		if (items != null && position >= 0 && position < items.size())
			rv = true;
		return rv; 
	}
	
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	// Items are listed in reverse order
	@Override
	public Subtrip getItem(int position) {
		// With 5 subtrips, position 0 maps to index 4 and position 4 to index 0.
		int n = this.getCount() - position - 1;
		return items.get(n);
	}

	@Override
	public long getItemId(int position) {
		// Matches getItem, so the id is the index in the subtrip list, not the row position.
		return this.getCount() - position - 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		if (items != null && position < items.size()) {
			final Subtrip subtrip = getItem(position);
			v = convertView;
			if (v == null) {
				LayoutInflater vi = LayoutInflater.from(context);
				v = vi.inflate(R.layout.triplist_item, null);
			}
			
			final View vTripDetails = v.findViewById(R.id.tripDetails);
			// The tag lets the shared click listener tell which subtrip was tapped.
			vTripDetails.setTag(subtrip);
			vTripDetails.setOnClickListener(clickListener);

			final View vStartPos = v.findViewById(R.id.startPos);
			vStartPos.setTag(subtrip);
			vStartPos.setOnClickListener(clickListener);
			
			final View vEndPos = v.findViewById(R.id.endPos);
			vEndPos.setTag(subtrip);
			vEndPos.setOnClickListener(clickListener);
			
			final View vSubtrips = v.findViewById(R.id.subTrips);
			
			/* Subtrip rows never show the subtrips section */
			vSubtrips.setVisibility(View.GONE);

			TextView v_header = (TextView)v.findViewById(R.id.header);
			TextView v_odometer = (TextView)v.findViewById(R.id.odometer);
			TextView v_distance = (TextView)v.findViewById(R.id.distance);
			TextView v_maxSpeed = (TextView)v.findViewById(R.id.maxSpeed);
			TextView v_duration = (TextView)v.findViewById(R.id.duration);
			TextView v_startPos_location = (TextView)v.findViewById(R.id.startPos_location);
			TextView v_endPos_location = (TextView)v.findViewById(R.id.endPos_location);
			
			Date endDate = null;
			Position endPos = subtrip.getEndPos();
			if(endPos != null)
				endDate = endPos.getDateTime();
			String endDateText = Utils.dateToString(endDate, END_DATE_FORMAT);
			String timeDiffStr = AppUtils.getTimeDiffString(endDate);
			String dateStr = endDateText + " (" + timeDiffStr + ")";
			
			String odoStr = AppUtils.getDistanceString(subtrip.getEndOdometerReading());
			
			String distanceStr  = AppUtils.getDistanceString(subtrip.getDistance());
			
			String maxSpeedStr = AppUtils.getSpeedString(subtrip.getMaxSpeed());

			String durationStr = subtrip.getFormattedDuration();
			
			Position startPos = subtrip.getStartPos();
			int subtripId = subtrip.getSequenceId();
			String startLocationString = GeolocationUtils.getGeolocationTextForPosition(
					startPos, subtripId);
			String endLocationString = GeolocationUtils.getGeolocationTextForPosition(
					endPos, subtripId);
			
			String startPosId = null;
			if(startPos != null)
				startPosId = startPos.getPositionId();
			
			String endPosId = null;
			if(endPos != null)
				endPosId = endPos.getPositionId();
			
			v_header.setText(dateStr);
			v_odometer.setText(odoStr);
			v_distance.setText(distanceStr);
			v_maxSpeed.setText(maxSpeedStr);
			v_duration.setText(durationStr);
			v_startPos_location.setText(startLocationString);
			v_endPos_location.setText(endLocationString);
			
			// A recycled row's views drop the keys of the subtrip they showed before.
			locationViews.values().remove(v_startPos_location);
			locationViews.values().remove(v_endPos_location);
			String viewId = subtripId + startPosId;
			locationViews.put(viewId, v_startPos_location);
			Dbug.log("Storing location view for [" + viewId + "]");

			// If start and end share a position id, both keys are equal and the end view replaces
			// the start view, so only the end text receives a later geolocation.
			viewId = subtripId + endPosId;
			locationViews.put(viewId, v_endPos_location);
			Dbug.log("Storing location view for [" + viewId + "]");
		}
		else {
			Dbug.log("ArrayOutOfBounds exception prevented: position = " + position + 
					", filteredItems.size() = " + items.size());
			// An out-of-range position returns the passed view untouched.
			v = convertView;
		}
		
		return v;
	}

	@Override
	public boolean isEmpty() {
		return getCount() == 0;
	}

}
