/*
 * Backs a list of vehicle movements, newest first. Each row shows when the movement ended, a
 * registration or an odometer reading, distance, top speed, duration, start and end places and
 * times, and a subtrips link when there are two or more subtrips. setVehicleMovements must be
 * called before binding, since it creates the map from movement-and-position keys to the location
 * views that setGeolocationForMovement later fills on the UI thread. The registration text draws
 * on the FleetUI data store and may ask it to fetch vehicle details; ids registered through
 * addVehicleRegistration switch that text from loading to unknown.
 */
package com.garnolia.lib.mix.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brileza.mix.R;
import com.garnolia.fleet.FleetUI;
import com.garnolia.fleet.data.model.FleetVehicleMovement;
import com.garnolia.fleet.miscellaneous.Constants;
import com.garnolia.lib.debug.Dbug;
import com.garnolia.lib.mix.data.model.AssetStatus;
import com.garnolia.lib.mix.data.model.Geolocation;
import com.garnolia.lib.mix.data.model.Position;
import com.garnolia.lib.mix.data.model.PositionList;
import com.garnolia.lib.mix.data.model.Subtrip;
import com.garnolia.lib.mix.data.model.VehicleMovement;
import com.garnolia.lib.mix.data.model.VehicleMovementList;
import com.garnolia.lib.mix.miscellaneous.AppUtils;
import com.garnolia.lib.mix.miscellaneous.GeolocationUtils;
import com.garnolia.lib.mix.miscellaneous.Strings;
import com.garnolia.lib.mix.miscellaneous.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class TripListAdapter extends ArrayAdapter<VehicleMovement> {

	private Context context;
	private VehicleMovementList items;
	private View.OnClickListener clickListener;
	/**
	 * Keys are a movement id followed by a position id; values are the start or end location views
	 * now bound to that position.
	 */
	Hashtable<String, TextView> locationViewForMovement;
	private final String END_DATE_FORMAT = "E, MMM dd yyyy HH:mm";
	/**
	 * Holds vehicle ids with every V removed; for these ids a row shows unknown instead of asking
	 * for the details again.
	 */
	List<String> vehicleRegistrations;

	public TripListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		this.context = context;
		vehicleRegistrations = new ArrayList<String>();
	}

	public void setOnClickListener(View.OnClickListener l){
		this.clickListener = l; 
	}

	public void setVehicleMovements(VehicleMovementList vehicleMovements)
	{
		// The list is kept by reference, not copied, and the view map starts empty for the new
		// data.
		this.items = vehicleMovements;
		this.locationViewForMovement = new Hashtable<String, TextView>();
	}

	/**
	 * Method to set the location string (which it uses to set the text for the
	 * view for location specified by the given geolocation and movementId)
	 * 
	 * @param geolocation : the location for which we wish to set the string text
	 * @param movementId : identifier of the movement for which the location is sought
	 * @param positionId : The unique identifier of the position record
	 */
	public void setGeolocationForMovement(final Geolocation geolocation, String movementId, String positionId) {
		if (geolocation == null || movementId == null)
			return;

		// Matches the key stored in getView, so movement M5 with position P2 gives M5P2, and a
		// null position id becomes the text null.
		String viewId = movementId + positionId;
		Dbug.log("Setting location for [" + viewId + "]");
		final TextView cachedView = locationViewForMovement.get(viewId);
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
	public VehicleMovement getItem(int position) {
		// With 3 movements, position 0 maps to index 2, the last movement in the list.
		int n = this.getCount() - position - 1;
		return items.get(n);
	}

	@Override
	public long getItemId(int position) {
		return this.getCount() - position - 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;

		if (items != null && position < items.size()) {
			final VehicleMovement mov = getItem(position);
			v = convertView;
			if (v == null) {
				LayoutInflater vi = LayoutInflater.from(context);
				v = vi.inflate(R.layout.triplist_item, null);
			}

			final View vTripDetails = v.findViewById(R.id.tripDetails);
			vTripDetails.setTag(mov);
			vTripDetails.setOnClickListener(clickListener);

			final View vStartPos = v.findViewById(R.id.startPos);
			vStartPos.setTag(mov);
			vStartPos.setOnClickListener(clickListener);

			final View vEndPos = v.findViewById(R.id.endPos);
			vEndPos.setTag(mov);
			vEndPos.setOnClickListener(clickListener);

			final View vSubtrips = v.findViewById(R.id.subTrips);
			vSubtrips.setTag(mov);
			vSubtrips.setOnClickListener(clickListener);

			TextView v_header = (TextView)v.findViewById(R.id.header);
			TextView v_registration_odometer = (TextView)v.findViewById(R.id.odometer);
			TextView v_distance = (TextView)v.findViewById(R.id.distance);
			TextView v_maxSpeed = (TextView)v.findViewById(R.id.maxSpeed);
			TextView v_duration = (TextView)v.findViewById(R.id.duration);
			TextView v_startPos_location = (TextView)v.findViewById(R.id.startPos_location);
			TextView v_startPos_time = (TextView)v.findViewById(R.id.startPos_time);
			TextView v_endPos_location = (TextView)v.findViewById(R.id.endPos_location);
			TextView v_endPos_time = (TextView)v.findViewById(R.id.endPos_time);
			TextView v_subTrips = (TextView)v.findViewById(R.id.subTrips_text);
			ImageView v_subTrips_arrow = (ImageView) v.findViewById(R.id.subTrips_arrow);

			Date endDate = null;
			// The end time comes from the last track position; when there are no positions,
			// endDate stays null.
			PositionList posList = mov.getMovementTrackPositions();
			if(posList != null) {
				int listSize = posList.size();
				if(listSize > 0)
					endDate = posList.get(listSize - 1).getDateTime();
			}
			String endDateText = Utils.dateToString(endDate, END_DATE_FORMAT);
			String timeDiffStr = AppUtils.getTimeDiffString(endDate);
			String dateStr = endDateText + " (" + timeDiffStr + ")";

			AssetStatus asset = FleetUI.getInstance().getDataStore().getAssetById(mov.getAssetId());
			String registration_odometer = null;

			// A vehicle, or an asset not in the store, shows the start odometer; every other type
			// shows a registration and requires mov to be a FleetVehicleMovement.
			if (asset == null || asset.getType() == AssetStatus.AssetType.VEHICLE)
				registration_odometer = AppUtils.getDistanceString(mov.getStartOdometerReading());
			else {
				FleetVehicleMovement vehicleMov = (FleetVehicleMovement)mov;
				String registrationFromDriver = asset.getAssociatedName();
				String assetAssocAssetId = asset.getAssociatedAssetId();
				String movAssocAssetId = vehicleMov.getAssociatedAssetId();

				// The driver's associated name is used only when the driver's associated asset is
				// the same one the movement names.
				if (registrationFromDriver != null && assetAssocAssetId.equals(movAssocAssetId))
					registration_odometer = registrationFromDriver; 
				else {				
					// Otherwise the row uses the name of the movement's associated asset, if the
					// store holds it.
					AssetStatus vehicleAsset = FleetUI.getInstance().getDataStore().getAssetById(vehicleMov.getAssociatedAssetId());
					if (vehicleAsset != null && vehicleAsset.getName() != null)
						registration_odometer = vehicleAsset.getName();
					else {
						// replace drops every V, so V123 becomes 123. Until that id is added
						// through addVehicleRegistration, each bind shows loading and asks the
						// store to fetch the vehicle again.
						String vehicleId = vehicleMov.getAssociatedAssetId().replace("V", "");
						if (!vehicleRegistrations.contains(vehicleId)) {
							registration_odometer = Strings.LOADING;
							FleetUI.getInstance().getDataStore().fetchVehicleDetails(vehicleId);
						}
						else
							registration_odometer = Strings.VEHICLE_UNKNOWN;
					}
				}
			}
			String distanceStr = AppUtils.getDistanceString(mov.getDistance());
			String maxSpeedStr = AppUtils.getSpeedString(mov.getMaxSpeed());

			String durationStr = mov.getFormattedDuration();

			// The first and last track positions mark the start and end. With one position both
			// are the same, so the two keys below are equal and the end view replaces the start
			// view in the map.
			Position startPos = null;
			Position endPos = null;
			if(posList != null) {
				int listSize = posList.size();
				if(listSize > 0) {
					startPos = posList.get(0);
					endPos = posList.get(listSize - 1);
				}
			}
			
			String startLocationString = GeolocationUtils.getGeolocationTextForPosition(startPos);
			String endLocationString = GeolocationUtils.getGeolocationTextForPosition(endPos);

			String startPosId = null;
			if(startPos != null)
				startPosId = startPos.getPositionId();

			String endPosId = null;
			if(endPos != null)
				endPosId = endPos.getPositionId();

			v_header.setText(dateStr);
			v_registration_odometer.setText(registration_odometer);
			v_distance.setText(distanceStr);
			v_maxSpeed.setText(maxSpeedStr);
			v_duration.setText(durationStr);
			v_startPos_location.setText(startLocationString);
			v_endPos_location.setText(endLocationString);
			v_startPos_time.setText(startPos != null ? startPos.getLastUpdateTime() : null);
			v_endPos_time.setText(endPos != null ? endPos.getLastUpdateTime() : null);

			// Display sub trips
			List<Subtrip> subTrips = mov.getSubtrips();
			int subTripCount = 0;

			if (subTrips != null)
				subTripCount = subTrips.size();

			// Zero or one subtrip hides the section, while 4 subtrips give the SUBTRIPS text
			// followed by (4).
			if (subTripCount < 2)
				vSubtrips.setVisibility(View.GONE);
			else {
				vSubtrips.setVisibility(View.VISIBLE);
				v_subTrips_arrow.setVisibility(View.VISIBLE);
				String subTrip = Constants.SUBTRIPS + " (" + subTripCount + ")";
				v_subTrips.setText(subTrip);		
			}

			String movementId = mov.getMovementId();
			// A recycled row's views drop the keys of the movement they showed before.
			locationViewForMovement.values().remove(v_startPos_location);
			locationViewForMovement.values().remove(v_endPos_location);
			// Without a movement id no keys are stored, so no geolocation can reach this row,
			// though its stale entries were still dropped above.
			if(movementId != null) {
				String viewId = movementId + startPosId;
				locationViewForMovement.put(viewId, v_startPos_location);
				Dbug.log("Storing location view for [" + viewId + "]");

				viewId = movementId + endPosId;
				locationViewForMovement.put(viewId, v_endPos_location);
				Dbug.log("Storing location view for [" + viewId + "]");
			}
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

	public void addVehicleRegistration(String vehicleId) {
		// The contains check keeps each id at most once, so the single remove in
		// removeVehicleRegistration clears it fully.
		if (!vehicleRegistrations.contains(vehicleId))
			vehicleRegistrations.add(vehicleId);
	}

	public void removeVehicleRegistration(String vehicleId) {
		if (vehicleRegistrations.contains(vehicleId))
			vehicleRegistrations.remove(vehicleId);
	}
	
}
