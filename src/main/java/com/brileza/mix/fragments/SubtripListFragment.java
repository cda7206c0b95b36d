/*
 * Shows the subtrips of one vehicle movement in a list. The asset id and movement id come from the
 * fragment arguments. onResume registers for geolocation events, loads that movement from the
 * fleet data store into the adapter and sets the screen title; onPause removes the registration.
 * Clicking a row button opens the map activity with the asset, the movement, the subtrip sequence
 * id and which overlay to draw. Geolocation results for this asset update the matching subtrip
 * row.
 */
package com.brileza.mix.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cyletix.data.DataHandler;
import com.cyletix.lib.flurry.wrapper.FlurryWrapper;
import com.brileza.mix.R;
import com.brileza.mix.activities.MapViewActivity;
import com.garnolia.fleet.FleetUI;
import com.garnolia.fleet.datastore.FleetDataStore;
import com.garnolia.fleet.miscellaneous.Constants;
import com.garnolia.fleet.webservices.WsGeolocation;
import com.garnolia.lib.mix.data.gson.GsonGeolocation;
import com.garnolia.lib.mix.data.model.AssetStatus;
import com.garnolia.lib.mix.data.model.Subtrip;
import com.garnolia.lib.mix.data.model.VehicleMovement;
import com.garnolia.lib.mix.datastore.DataManagerObserver;
import com.garnolia.lib.mix.datastore.EventId;
import com.garnolia.lib.mix.ui.adapters.SubtripListAdapter;

public class SubtripListFragment extends ABaseFragment implements
		View.OnClickListener, DataManagerObserver {

	/**
	 * Both fields are set only in onCreateView and stay null until a view exists, which is why the
	 * callbacks below check subtripAdapter first.
	 */
	ListView listView;
	SubtripListAdapter subtripAdapter;

	/**
	 * Stores the ids under "ASSET_ID" and "MOVEMENT_ID", the keys getAssetId and getMovementId
	 * read back.
	 */
	public static SubtripListFragment newInstance(String assetId,
			String movementId) {

		SubtripListFragment newFragment = new SubtripListFragment();
		Bundle args = new Bundle();
		args.putString("ASSET_ID", assetId);
		args.putString("MOVEMENT_ID", movementId);
		newFragment.setArguments(args);

		return newFragment;
	}

	/**
	 * Takes activity extras as the arguments, so they must use the same key names; a null bundle
	 * leaves no arguments, and both getters then return null.
	 */
	public static SubtripListFragment newInstance(Bundle extras) {

		SubtripListFragment newFragment = new SubtripListFragment();

		if (extras != null) {
			newFragment.setArguments(extras);
		}
		return newFragment;
	}

	public String getAssetId() {
		return getArguments() == null ? null : getArguments().getString(
				"ASSET_ID");
	}

	public String getMovementId() {
		return getArguments() == null ? null : getArguments().getString(
				"MOVEMENT_ID");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Retention is requested only on a fresh creation, not when the fragment is rebuilt from
		// saved state.
		if (savedInstanceState == null) {
			setRetainInstance(true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Without a container no view is built and the adapter stays null.
		if (container == null)
			return null;

		View baseView = inflater.inflate(
				R.layout.vehiclemovements, container, false);

		listView = (ListView) baseView.findViewById(R.id.VMListView);

		subtripAdapter = new SubtripListAdapter(getSherlockActivity(),
				R.layout.triplist_item);
		// The list starts with no movement; onResume supplies it from the data store.
		subtripAdapter.setVehicleMovement(null);
		subtripAdapter.setOnClickListener(this);
		listView.setAdapter(subtripAdapter);

		// Set the empty view
		LayoutInflater inflator = (LayoutInflater) getSherlockActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The empty view is inflated without a parent and then added to the list's parent, because
		// setEmptyView only switches the visibility of a view that is already in the layout.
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

		// Rows tag their clickable views with the Subtrip; a view with any other tag, or none, is
		// ignored.
		Subtrip subtrip = null;
		Object tag = v.getTag();
		if (tag instanceof Subtrip) {
			subtrip = (Subtrip) tag;
		}

		if (subtrip != null) {

			// The three buttons build the same intent and differ only in the overlay type; only
			// the route view logs an analytics event.
			if (v.getId() == R.id.tripDetails) {
				FlurryWrapper.logEvent("Viewing trip route");
				Intent intent = new Intent(getSherlockActivity(),
						MapViewActivity.class);
				intent.putExtra("ASSET_ID", getAssetId());
				intent.putExtra("MOVEMENT_ID", getMovementId());
				// The map gets the asset, the movement and the subtrip sequence id.
				intent.putExtra("SUBTRIP_ID", subtrip.getSequenceId());
				intent.putExtra("MAP_OVERLAY_TYPE", MapV2Fragment.DisplayItems.SHOW_TRIP);
				doNavigation(intent, Constants.FLEET_CLASS_MAP);
			} else if (v.getId() == R.id.startPos) {
				Intent intent = new Intent(getSherlockActivity(),
						MapViewActivity.class);
				intent.putExtra("ASSET_ID", getAssetId());
				intent.putExtra("MOVEMENT_ID", getMovementId());
				intent.putExtra("SUBTRIP_ID", subtrip.getSequenceId());
				intent.putExtra("MAP_OVERLAY_TYPE", MapV2Fragment.DisplayItems.SHOW_START_LOCATION);
				doNavigation(intent, Constants.FLEET_CLASS_MAP);
			} else if (v.getId() == R.id.endPos) {
				Intent intent = new Intent(getSherlockActivity(),
						MapViewActivity.class);
				intent.putExtra("ASSET_ID", getAssetId());
				intent.putExtra("MOVEMENT_ID", getMovementId());
				intent.putExtra("SUBTRIP_ID", subtrip.getSequenceId());
				intent.putExtra("MAP_OVERLAY_TYPE", MapV2Fragment.DisplayItems.SHOW_END_LOCATION);
				doNavigation(intent, Constants.FLEET_CLASS_MAP);
			}
		}
	}

	/**
	 * Errors for the geolocation event are ignored, so the row keeps its previous location.
	 */
	@Override
	public void dataManagerError(int eventId, String message) {
	}

	@Override
	public void dataManagerResultsAvailable(int eventId, DataHandler data) {

		if (EventId.GEOLOCATION == eventId) {
			// The cast assumes that data is a WsGeolocation whenever the event is GEOLOCATION.
			WsGeolocation wsResult = (WsGeolocation) data;
			GsonGeolocation gsonGeolocation = wsResult.getGsonGeolocation();
			if (gsonGeolocation != null) {
				String assetId = gsonGeolocation.getAssetId();
				// Results for other assets are dropped; if this fragment has no asset id,
				// equals(null) is false and every result is dropped.
				if (assetId != null && assetId.equals(getAssetId())) {

					int subtripId = gsonGeolocation.getSubtripId();
					String positionId = gsonGeolocation.getPositionId();
					// NO_SUBTRIP is ignored; the adapter may not exist yet, and the id is passed as
					// text, e.g. 3 becomes "3".
					if (subtripId != Subtrip.NO_SUBTRIP && subtripAdapter != null) {
						subtripAdapter.setGeolocationForSubtrip(
								gsonGeolocation.toGeoLocation(),
								String.valueOf(subtripId), positionId);
					}
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		FleetDataStore fleetDS = FleetUI.getInstance()
				.getDataStore();
		// This registration is paired with the removal in onPause, so callbacks arrive only while
		// the fragment is resumed.
		fleetDS.registerObserver(this, EventId.GEOLOCATION);

		// Reloaded on every resume so changes made while paused show up. Without a view there is
		// no adapter to load.
		VehicleMovement vm = fleetDS.getMovementById(getAssetId(),
				getMovementId());
		if (subtripAdapter != null) {
			subtripAdapter.setVehicleMovement(vm);
			subtripAdapter.notifyDataSetChanged();
		}

		// A vehicle shows its description and any other asset type shows its name; if the asset is
		// not found, the title is left unchanged.
		AssetStatus asset = fleetDS.getAssetById(getAssetId());
		if (asset != null) {
			String title = null;
			if (asset.getType() == AssetStatus.AssetType.VEHICLE) {
				title = asset.getDescription();
			} else {
				title = asset.getName();
			}
			setTitleText(title);
		}
	}

	@Override
	public void onPause() {
		FleetDataStore fleetDS = FleetUI.getInstance()
				.getDataStore();
		// The observer is removed before super.onPause() so that no geolocation result reaches a
		// paused fragment.
		fleetDS.removeObserver(this, EventId.GEOLOCATION);

		super.onPause();
	}

}
