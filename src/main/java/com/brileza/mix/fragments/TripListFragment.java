/*
 * Lists the trips, or vehicle movements, of one asset whose id is in the fragment arguments.
 * onResume registers for movement, geolocation and asset-detail events, loads the asset's
 * movements from the fleet data store and sets the title; onPause removes the same three
 * registrations. Row buttons open the map on a movement's route, start or end, or open the subtrip
 * list when the movement has at least two subtrips. Movement events reload the list from the
 * store, geolocation results update one movement row, and asset-detail events redraw the rows.
 */
package com.brileza.mix.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.cyletix.data.DataHandler;
import com.cyletix.lib.flurry.wrapper.FlurryWrapper;
import com.brileza.mix.R;
import com.brileza.mix.activities.MapViewActivity;
import com.brileza.mix.activities.SubtripListActivity;
import com.garnolia.fleet.FleetUI;
import com.garnolia.fleet.datastore.FleetDataStore;
import com.garnolia.fleet.miscellaneous.Constants;
import com.garnolia.fleet.webservices.WsGeolocation;
import com.garnolia.lib.mix.data.gson.GsonGeolocation;
import com.garnolia.lib.mix.data.model.AssetStatus;
import com.garnolia.lib.mix.data.model.Subtrip;
import com.garnolia.lib.mix.data.model.VehicleMovement;
import com.garnolia.lib.mix.data.model.VehicleMovementList;
import com.garnolia.lib.mix.data.model.VehicleStatus;
import com.garnolia.lib.mix.datastore.DataManagerObserver;
import com.garnolia.lib.mix.datastore.EventId;
import com.garnolia.lib.mix.ui.adapters.TripListAdapter;

import java.util.List;

public class TripListFragment extends ABaseFragment implements
		View.OnClickListener, DataManagerObserver {

	/**
	 * Both fields are assigned in onCreateView; tripAdapter is null before that, or when no
	 * container was given.
	 */
	ListView listView;
	TripListAdapter tripAdapter;

	/**
	 * Only the asset id is stored; movement ids come from the clicked row.
	 */
	public static TripListFragment newInstance(String assetId) {

		TripListFragment newFragment = new TripListFragment();
		Bundle args = new Bundle();
		args.putString("ASSET_ID", assetId);
		newFragment.setArguments(args);

		return newFragment;
	}

	/**
	 * A null bundle leaves no arguments, so getAssetId returns null.
	 */
	public static TripListFragment newInstance(Bundle extras) {

		TripListFragment newFragment = new TripListFragment();

		if (extras != null) {
			newFragment.setArguments(extras);
		}
		return newFragment;
	}

	public String getAssetId() {
		return getArguments() == null ? null : getArguments().getString(
				"ASSET_ID");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			setRetainInstance(true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Returning null here skips the adapter setup that later callbacks rely on.
		if (container == null)
			return null;

		View baseView = inflater.inflate(
				R.layout.vehiclemovements, container, false);

		listView = (ListView) baseView.findViewById(R.id.VMListView);

		tripAdapter = new TripListAdapter(getSherlockActivity(),
				R.layout.triplist_item);
		// The list starts empty until onResume or a movement event supplies movements.
		tripAdapter.setVehicleMovements(null);
		tripAdapter.setOnClickListener(this);
		listView.setAdapter(tripAdapter);

		// Set the empty view
		LayoutInflater inflator = (LayoutInflater) getSherlockActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The empty view is added to the list's parent because setEmptyView only toggles the
		// visibility of a view already in the hierarchy.
		View movementsEmptyView = inflator.inflate(
				R.layout.emptyview_movements, null);
		((ViewGroup) listView.getParent()).addView(movementsEmptyView);
		listView.setEmptyView(movementsEmptyView);

		return baseView;
	}

	@Override
	public void onClick(View v) {
		if (v == null)
			return;

		VehicleMovement mov = null;
		Object tag = v.getTag();
		// Row views carry their VehicleMovement as the tag; clicks on views without one do
		// nothing.
		if (tag instanceof VehicleMovement) {
			mov = (VehicleMovement) tag;
		}

		if (mov != null) {
			if (v.getId() == R.id.tripDetails) {
				FlurryWrapper.logEvent("Viewing trip route");
				Intent intent = new Intent(getSherlockActivity(),
						MapViewActivity.class);
				// Unlike the subtrip list, the ids come from the clicked movement rather than from
				// the arguments, and no subtrip id is sent, so the map covers the whole movement.
				intent.putExtra("ASSET_ID", mov.getAssetId());
				intent.putExtra("MOVEMENT_ID", mov.getMovementId());
				intent.putExtra("MAP_OVERLAY_TYPE", MapV2Fragment.DisplayItems.SHOW_TRIP);
				doNavigation(intent, Constants.FLEET_CLASS_MAP);
			} else if (v.getId() == R.id.startPos) {
				Intent intent = new Intent(getSherlockActivity(),
						MapViewActivity.class);
				intent.putExtra("ASSET_ID", mov.getAssetId());
				intent.putExtra("MOVEMENT_ID", mov.getMovementId());
				intent.putExtra("MAP_OVERLAY_TYPE", MapV2Fragment.DisplayItems.SHOW_START_LOCATION);
				doNavigation(intent, Constants.FLEET_CLASS_MAP);
			} else if (v.getId() == R.id.endPos) {
				Intent intent = new Intent(getSherlockActivity(),
						MapViewActivity.class);
				intent.putExtra("ASSET_ID", mov.getAssetId());
				intent.putExtra("MOVEMENT_ID", mov.getMovementId());
				intent.putExtra("MAP_OVERLAY_TYPE", MapV2Fragment.DisplayItems.SHOW_END_LOCATION);
				doNavigation(intent, Constants.FLEET_CLASS_MAP);
			} else if (v.getId() == R.id.subTrips) {

				List<Subtrip> subtrips = mov.getSubtrips();

				// The subtrip screen opens only for two or more subtrips; for example, a null list
				// or a list of one shows the NO_SUBTRIPS toast instead.
				if (subtrips != null && subtrips.size() >= 2) {
					FlurryWrapper.logEvent("Viewing subtrips list");
					Intent intent = new Intent(getSherlockActivity(),
							SubtripListActivity.class);
					intent.putExtra("ASSET_ID", mov.getAssetId());
					intent.putExtra("MOVEMENT_ID", mov.getMovementId());
					doNavigation(intent, Constants.FLEET_CLASS_SUB_TRIP);
				} else {
					Toast.makeText(getSherlockActivity(),
							Constants.NO_SUBTRIPS, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * When fetching movements fails, the list is still reloaded with whatever movements the store
	 * holds for the asset.
	 */
	@Override
	public void dataManagerError(int eventId, String message) {

		// VEHICLE_MOVEMENTS
		if (EventId.VEHICLE_MOVEMENTS == eventId) {

			FleetDataStore fleetDS = FleetUI
					.getInstance().getDataStore();
			AssetStatus asset = fleetDS.getAssetById(getAssetId());
			if (asset != null) {
				VehicleMovementList movements = asset.getMovements();
				if (tripAdapter != null) {
					tripAdapter.setVehicleMovements(movements);
				}
			}
		}
		// ASSET_DETAILS_UPDATED
		else if (EventId.ASSET_DETAILS_UPDATED == eventId) {
			// The message string is passed to addVehicleRegistration, and the rows are then
			// redrawn.
			tripAdapter.addVehicleRegistration(message);
			tripAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void dataManagerResultsAvailable(int eventId, DataHandler data) {

		// On success the movements are read back from the store by asset id rather than taken from
		// data.
		if (EventId.VEHICLE_MOVEMENTS == eventId) {

			FleetDataStore fleetDS = FleetUI
					.getInstance().getDataStore();
			AssetStatus asset = fleetDS.getAssetById(getAssetId());
			if (asset != null) {
				VehicleMovementList movements = asset.getMovements();
				if (tripAdapter != null) {
					tripAdapter.setVehicleMovements(movements);
				}
			}
		} else if (EventId.GEOLOCATION == eventId) {
			// The cast assumes that data is a WsGeolocation whenever the event is GEOLOCATION.
			WsGeolocation wsResult = (WsGeolocation) data;
			GsonGeolocation gsonGeolocation = wsResult.getGsonGeolocation();
			if (gsonGeolocation != null) {
				String assetId = gsonGeolocation.getAssetId();
				// Only results for this fragment's asset are used; a null asset id in the
				// arguments makes equals false, and every result is dropped.
				if (assetId != null && assetId.equals(getAssetId())) {

					String movementId = gsonGeolocation.getMovementId();
					String positionId = gsonGeolocation.getPositionId();
					// Results are matched to a row by movement id; a result without one is
					// skipped.
					if (movementId != null && tripAdapter != null) {
						tripAdapter.setGeolocationForMovement(
								gsonGeolocation.toGeoLocation(), movementId,
								positionId);
					}
				}
			}
		} else if (EventId.ASSET_DETAILS_UPDATED == eventId) { // ASSET_DETAILS_UPDATED
			// Refresh the list on the UI thread
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					tripAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		FleetDataStore fleetDS = FleetUI
				.getInstance().getDataStore();
		// These three registrations must match the three removals in onPause, or events keep
		// arriving after the fragment is paused.
		fleetDS.registerObserver(this, EventId.VEHICLE_MOVEMENTS);
		fleetDS.registerObserver(this, EventId.GEOLOCATION);
		fleetDS.registerObserver(this, EventId.ASSET_DETAILS_UPDATED);

		AssetStatus asset = fleetDS.getAssetById(getAssetId());
		// If the store has no asset for the id, a new VehicleStatus is built so that the adapter
		// and title code below still has an object to read movements and a type from.
		if (asset == null) {
			asset = new VehicleStatus("", "", "");
		}

		tripAdapter.setVehicleMovements(asset.getMovements());
		tripAdapter.notifyDataSetChanged();

		String title = null;
		// A vehicle shows its description and any other asset type shows its name.
		if (asset.getType() == AssetStatus.AssetType.VEHICLE) {
			title = asset.getDescription();
		} else {
			title = asset.getName();
		}
		setTitleText(title);
	}

	@Override
	public void onPause() {

		FleetDataStore fleetDS = FleetUI
				.getInstance().getDataStore();
		// Observers are removed before super.onPause() so that no events reach the fragment while
		// it is paused.
		fleetDS.removeObserver(this, EventId.VEHICLE_MOVEMENTS);
		fleetDS.removeObserver(this, EventId.GEOLOCATION);
		fleetDS.removeObserver(this, EventId.ASSET_DETAILS_UPDATED);

		super.onPause();
	}

}
