/*
 * Shows the sub-trips of one movement of one asset, both named by the ASSET_ID and MOVEMENT_ID
 * extras. Tapping a sub-trip's route, start or end view opens the map for it. Geolocation results
 * from the data store fill in sub-trip positions as they arrive, but only between onResume and
 * onPause, while the screen is registered for GEOLOCATION events. onResume also reloads the
 * movement from the data store and refreshes the adapter, so the list follows the store each time
 * the screen comes back.
 */
package com.garnolia.fleet.activity;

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
import com.garnolia.fleet.FleetUI;
import com.garnolia.fleet.datastore.FleetDataStore;
import com.garnolia.fleet.webservices.WsGeolocation;
import com.garnolia.lib.mix.data.gson.GsonGeolocation;
import com.garnolia.lib.mix.data.model.AssetStatus;
import com.garnolia.lib.mix.data.model.Subtrip;
import com.garnolia.lib.mix.data.model.VehicleMovement;
import com.garnolia.lib.mix.data.model.VehicleStatus;
import com.garnolia.lib.mix.datastore.DataManagerObserver;
import com.garnolia.lib.mix.datastore.EventId;
import com.garnolia.lib.mix.ui.adapters.SubtripListAdapter;

public class SubtripListActivity extends ABaseActivity implements View.OnClickListener, DataManagerObserver {

	String assetId;
	String movementId;

	FleetDataStore dataStore;
	ListView listView;
	SubtripListAdapter subtripAdapter;
	View movementsEmptyView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			assetId = bundle.getString("ASSET_ID");
			movementId = bundle.getString("MOVEMENT_ID");
		}
		
		dataStore = FleetUI.getInstance().getDataStore();
		AssetStatus asset = dataStore.getAssetById(assetId);
		if(asset == null) {
			// An unknown id falls back to an empty VehicleStatus, so the title code below always
			// has an asset to read.
			asset = new VehicleStatus("", "", "");
		}
		VehicleMovement mov = dataStore.getMovementById(assetId, movementId);

		setContentView(R.layout.vehiclemovements);

		// Vehicles (type 0) show their description, other assets their name
		String titleText;
		if(asset.getType() == AssetStatus.AssetType.VEHICLE) {
			titleText = asset.getDescription();
		} else {
			titleText = asset.getName();
		}
		setTitleText(titleText);

			listView = (ListView) findViewById(R.id.VMListView);

		subtripAdapter = new SubtripListAdapter(this, R.layout.triplist_item);
		subtripAdapter.setVehicleMovement(mov);
		// Row views send their clicks here, and each clickable view is expected to carry its
		// Subtrip as its tag.
		subtripAdapter.setOnClickListener(this);
		listView.setAdapter(subtripAdapter);
		
		// Empty views
		LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		movementsEmptyView = inflator.inflate(R.layout.emptyview_movements, null);
		((ViewGroup) listView.getParent()).addView(movementsEmptyView);
		// Inflated without a parent, added next to the list, and then registered so the list shows
		// it when the adapter has no rows.
		listView.setEmptyView(movementsEmptyView);
		
	}

	@Override
	public void onClick(View view) {
		if(view != null) {
			Subtrip subtrip = null;
			Object tag = view.getTag();
			// Views with no Subtrip tag, or with an id other than the three below, are ignored.
			if(tag instanceof Subtrip) {
				subtrip = (Subtrip) tag;
			}
			if(subtrip != null) {
				if(view.getId() == R.id.tripDetails) {
					FlurryWrapper.logEvent("Viewing subtrip route");
					Intent intent = new Intent(this, MapViewActivity.class);
					intent.putExtra("ASSET_ID", assetId);
					intent.putExtra("MOVEMENT_ID", movementId);
					// The sub-trip is named by its sequence id as a string, so sequence 3 becomes
					// "3". The three branches differ only in MAP_OVERLAY_TYPE.
					intent.putExtra("SUBTRIP_ID", String.valueOf(subtrip.getSequenceId()));
					intent.putExtra("MAP_OVERLAY_TYPE", MapViewActivity.DisplayItems.SHOW_TRIP);
					startActivity(intent);
				} else if(view.getId() == R.id.startPos) {
					Intent intent = new Intent(this, MapViewActivity.class);
					intent.putExtra("ASSET_ID", assetId);
					intent.putExtra("MOVEMENT_ID", movementId);
					intent.putExtra("SUBTRIP_ID", String.valueOf(subtrip.getSequenceId()));
					intent.putExtra("MAP_OVERLAY_TYPE", MapViewActivity.DisplayItems.SHOW_START_LOCATION);
					startActivity(intent);
				} else if(view.getId() == R.id.endPos) {
					Intent intent = new Intent(this, MapViewActivity.class);
					intent.putExtra("ASSET_ID", assetId);
					intent.putExtra("MOVEMENT_ID", movementId);
					intent.putExtra("SUBTRIP_ID", String.valueOf(subtrip.getSequenceId()));
					intent.putExtra("MAP_OVERLAY_TYPE", MapViewActivity.DisplayItems.SHOW_END_LOCATION);
					startActivity(intent);
				}
			}
		}
	}
	
	@Override
	public void dataManagerError(int id, String errorMessage) {
	}

	@Override
	public void dataManagerResultsAvailable(int id, DataHandler dataHandler) {
		if(EventId.GEOLOCATION == id) {
			
			// For a GEOLOCATION event the handler is cast to WsGeolocation to reach the parsed
			// position.
			WsGeolocation wsGeolocation = (WsGeolocation) dataHandler;
			GsonGeolocation geolocation = wsGeolocation.getGsonGeolocation();
			if(geolocation != null) {
				String assetId = geolocation.getAssetId();
				// Results for any other asset are ignored.
				if(this.assetId.equals(assetId)) {
					int subtripId = geolocation.getSubtripId();
					String geolocationId = geolocation.getPositionId();
					// NO_SUBTRIP is skipped, and so is a result that arrives before the adapter
					// exists.
					if(subtripId != Subtrip.NO_SUBTRIP && subtripAdapter != null) {
						
						// The sub-trip id is passed as a string, so 2 becomes "2", with the
						// position id that identifies the location.
						subtripAdapter.setGeolocationForSubtrip(geolocation.toGeoLocation(), String.valueOf(subtripId), geolocationId);

					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Register observers
		dataStore.registerObserver(this, EventId.GEOLOCATION);
		// Set movement for adapter and notify it
		VehicleMovement movement = dataStore.getMovementById(assetId, movementId);
			// The movement is looked up again on each resume, so changes made in the store while
			// the screen was away reach the list.
			subtripAdapter.setVehicleMovement(movement);
		subtripAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onPause() {
		// Remove observers
		dataStore.removeObserver(this, EventId.GEOLOCATION);
		// The observer is removed before super.onPause, matching the registration made in
		// onResume.
		super.onPause();
	}
}
