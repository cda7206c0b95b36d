/*
 * Shows the list of trips (vehicle movements) for one asset, whose id arrives in the "ASSET_ID"
 * intent extra, and lets the user open a trip on the map or list its subtrips. The list adapter is
 * filled from the shared FleetDataStore. onResume registers the activity as an observer for
 * movement and geolocation events, and onPause removes it, so updates only arrive while the screen
 * is in the foreground. Each clickable view in a row carries its VehicleMovement as a tag. onClick
 * reads that tag to build the intent for the next screen.
 */
package com.garnolia.fleet.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.garnolia.lib.mix.miscellaneous.Strings;
import com.garnolia.lib.mix.ui.adapters.TripListAdapter;

import java.util.List;

public class TripListActivity extends ABaseActivity implements
        View.OnClickListener, DataManagerObserver {

	ListView listView;
	TripListAdapter tripAdapter;
	View movementsEmptyView;

	FleetDataStore dataStore;
	String assetId;
	ProgressDialog loadingProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// If the activity was started without extras, assetId stays null.
			assetId = extras.getString("ASSET_ID");
		}

		dataStore = FleetUI.getInstance().getDataStore();
		AssetStatus asset = dataStore.getAssetById(assetId);

		// An empty VehicleStatus is used when the store has no such asset, so the title code below
		// always has an object to read.
		if (asset == null) {
			asset = new VehicleStatus("", "", "");
		}

		setContentView(R.layout.vehiclemovements);

		String titleText;
		// Vehicles are titled by their description; every other asset type is titled by its name.
		if (asset.getType() == AssetStatus.AssetType.VEHICLE) {
			titleText = asset.getDescription();
		} else {
			titleText = asset.getName();
		}
		setTitleText(titleText);

		listView = (ListView) findViewById(R.id.VMListView);
		tripAdapter = new TripListAdapter(this, R.layout.triplist_item);
		// The list starts empty; onResume and the data store callbacks supply the real movements
		// later.
		tripAdapter.setVehicleMovements(null);
		tripAdapter.setOnClickListener(this);
		listView.setAdapter(tripAdapter);

        LayoutInflater inflator = (LayoutInflater) getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
		// The empty view is inflated without a parent and then added to the list's parent by hand,
		// because setEmptyView only toggles its visibility and does not attach it to the layout.
		movementsEmptyView = inflator.inflate(R.layout.emptyview_movements,
                null);
		((ViewGroup) listView.getParent()).addView(movementsEmptyView);
		listView.setEmptyView(movementsEmptyView);
	}

	private void showHelp() {
		AlertDialog helpDialog = new AlertDialog.Builder(this)
				.create();
		helpDialog.setTitle(Constants.HELP);
		helpDialog.setMessage(Constants.VEHICLE_MOVEMENTS_HELP);
		helpDialog.setIcon(android.R.drawable.ic_menu_info_details);
		// The listener does nothing, so pressing OK simply closes the dialog.
		helpDialog.setButton(Strings.OK,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
					}
				});
		helpDialog.show();
	}

	// Method from "View.OnClickListener"
	public void onClick(View v) {
		// Only views whose tag is a VehicleMovement are acted on; clicks on any other view are
		// ignored.
		if (v != null) {

			VehicleMovement mov = null;

			Object tag = v.getTag();
			if (tag instanceof VehicleMovement) {

				mov = (VehicleMovement) tag;
			}
			if (mov != null) {

				// The three map branches send the same asset and movement ids and differ only in
				// the overlay type, which selects the whole route, the start point or the end
				// point.
				if (v.getId() == R.id.tripDetails) {

					FlurryWrapper.logEvent("Viewing trip route");
					Intent intent = new Intent(this, MapViewActivity.class);

					intent.putExtra("ASSET_ID",
							mov.getAssetId());

					intent.putExtra("MOVEMENT_ID",
							mov.getMovementId());

					intent.putExtra("MAP_OVERLAY_TYPE",
							MapViewActivity.DisplayItems.SHOW_TRIP);

					startActivity(intent);
				} else if (v.getId() == R.id.startPos) {

					Intent intent = new Intent(this, MapViewActivity.class);

					intent.putExtra("ASSET_ID",
							mov.getAssetId());

					intent.putExtra("MOVEMENT_ID",
							mov.getMovementId());

					intent.putExtra("MAP_OVERLAY_TYPE",
							MapViewActivity.DisplayItems.SHOW_START_LOCATION);

					startActivity(intent);

				} else if (v.getId() == R.id.endPos) {

					Intent intent = new Intent(this, MapViewActivity.class);

					intent.putExtra("ASSET_ID",
							mov.getAssetId());

					intent.putExtra("MOVEMENT_ID",
							mov.getMovementId());

					intent.putExtra("MAP_OVERLAY_TYPE",
							MapViewActivity.DisplayItems.SHOW_END_LOCATION);

					startActivity(intent);

				} else if (v.getId() == R.id.subTrips) {

					List<Subtrip> subtrips = mov.getSubtrips();
					// The subtrip list opens only when there are at least two subtrips; a null
					// list or a single subtrip shows a toast instead.
					if (subtrips != null && subtrips.size() >= 2) {

						FlurryWrapper.logEvent("Viewing subtrips list");
						Intent intent = new Intent(this,
								SubtripListActivity.class);

						intent.putExtra("ASSET_ID",
								mov.getAssetId());

						intent.putExtra("MOVEMENT_ID",
								mov.getMovementId());

						startActivity(intent);
					} else {

						Toast.makeText(this, Constants.NO_SUBTRIPS,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	@Override
	public void dataManagerError(int id, String message) {

		// On an error the list is reloaded from whatever movements the store still holds; if the
		// asset is gone, null is passed and the list empties.
		if (EventId.VEHICLE_MOVEMENTS == id) {
			AssetStatus asset = dataStore.getAssetById(assetId);
			VehicleMovementList movements = asset != null ? asset.getMovements() : null;
			if (tripAdapter != null) {
				tripAdapter.setVehicleMovements(movements);
			}
		}
	}

	@Override
	public void dataManagerResultsAvailable(int id, DataHandler dataHandler) {

		// Movement results are not read from dataHandler; the adapter is refilled from the store's
		// copy of the asset.
		if (EventId.VEHICLE_MOVEMENTS == id) {

			AssetStatus asset = dataStore.getAssetById(assetId);

			VehicleMovementList movements = asset != null ? asset.getMovements() : null;

			if (tripAdapter != null) {
				tripAdapter.setVehicleMovements(movements);
			}

		} else if (EventId.GEOLOCATION == id) {
			// The cast relies on GEOLOCATION events always being delivered by a WsGeolocation
			// handler.
			WsGeolocation wsGeolocation = (WsGeolocation) dataHandler;
			GsonGeolocation geolocation = wsGeolocation.getGsonGeolocation();

			if (geolocation != null) {
                // This local shadows the field; the comparison below drops geolocations that
                // belong to other assets.
                String assetId = geolocation.getAssetId();
                if (this.assetId.equals(assetId)) {
                    String movementId = geolocation.getMovementId();
                    String positionId = geolocation.getPositionId();
                    // A result is applied only when it names a movement; positionId is passed on
                    // as is, even when it is null.
                    if (movementId != null) {
                        if (tripAdapter != null) {
                            tripAdapter.setGeolocationForMovement(
                                    geolocation.toGeoLocation(), movementId,  positionId);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Registering here and removing in onPause limits callbacks to the time the activity is in
        // the foreground.
        dataStore.registerObserver(this, EventId.VEHICLE_MOVEMENTS);
        dataStore.registerObserver(this, EventId.GEOLOCATION);

        AssetStatus asset = dataStore.getAssetById(assetId);

        if (asset == null) {
            asset = new VehicleStatus("", "", "");
        }
        // Movements are reloaded on every resume, so changes made in the store while the screen
        // was paused appear. notifyDataSetChanged redraws the rows.
        tripAdapter.setVehicleMovements(asset.getMovements());
        tripAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {

        dataStore.removeObserver(this, EventId.VEHICLE_MOVEMENTS);
        dataStore.removeObserver(this, EventId.GEOLOCATION);

        super.onPause();
    }
}
