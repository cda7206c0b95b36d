/*
 * Shows one asset, named by the ASSET_ID intent extra, together with its associated asset, its
 * last reported position and its last trip, with map and refresh buttons for vehicles. Each pass
 * first derives plain fields from the data store in the synchronized init methods, then copies
 * them into views in the synchronized populate methods. onCreate runs one pass. While the screen
 * is resumed, data store events rerun it, recomputing on the callback thread and repainting on the
 * UI thread, and onResume also triggers a fetch. Taps lead to the map, the trip list, another
 * details screen or a favourite toggle.
 */
package com.garnolia.fleet.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyletix.common.StringUtils;
import com.cyletix.data.DataHandler;
import com.cyletix.lib.flurry.wrapper.FlurryWrapper;
import com.brileza.mix.R;
import com.garnolia.fleet.FleetUI;
import com.garnolia.fleet.datastore.FleetDataStore;
import com.garnolia.fleet.miscellaneous.Constants;
import com.garnolia.lib.mix.data.model.AssetStatus;
import com.garnolia.lib.mix.data.model.Geolocation;
import com.garnolia.lib.mix.data.model.Position;
import com.garnolia.lib.mix.data.model.PositionList;
import com.garnolia.lib.mix.data.model.VehicleMovement;
import com.garnolia.lib.mix.data.model.VehicleMovementList;
import com.garnolia.lib.mix.data.model.VehicleStatus;
import com.garnolia.lib.mix.datastore.AutoRefreshObserver;
import com.garnolia.lib.mix.datastore.DataManagerObserver;
import com.garnolia.lib.mix.datastore.EventId;
import com.garnolia.lib.mix.miscellaneous.AppUtils;
import com.garnolia.lib.mix.miscellaneous.GeolocationUtils;
import com.garnolia.lib.mix.miscellaneous.Strings;
import com.garnolia.lib.mix.miscellaneous.Utils;

import java.util.Date;

public class AssetDetailsActivity extends ABaseActivity implements View.OnClickListener, DataManagerObserver, AutoRefreshObserver {

	/**
	 * Set once from the intent and reused by the fetches, the recomputes and most taps; it stays
	 * null when the intent has no extras.
	 */
	private String assetId1 = null;
	private String assetId2;

	private View assetLayout1;
	private ImageView imageView1;
	private TextView nameView1;
	private TextView speed1;
	private TextView ignition1;
	private ImageView fave1;

	private View assetLayout2;
	private ImageView imageView2;
	private TextView nameView2;
	private TextView speed2;
	private TextView ignition2;
	private ImageView arrow2;

	private View lastPosLayout;
	private TextView posLocationView;
	private TextView posTimeView;
	private ImageView posArrow;
	private View lastPosDivider;

	private View lastTripLayout;
	private TextView tripLocationView;
	private TextView tripTimeView;
	private ImageView tripArrow;

	private View tabBar;
	private View mapButton;
	private View refreshButton;

	private TextView titleBar;

	/**
	 * The fields from here down are the derived display state. initDataFromMainAssetId and
	 * initDataForLastTrip write them, and populateUI and populateLastTripUI read them. All four
	 * are synchronized on the activity, so a repaint never sees a half-finished recompute.
	 */
	private int assetType1;

	private String name1;
	private String descriptionTitle;

	private Bitmap image1;
	private boolean favourite;
	private int assetType2;
	private String name2;
	private Bitmap image2;
	private boolean assetClickable2;	
	/**
	 * Both rows share speed and ignition. They come from whichever of the two assets is the
	 * vehicle, and each row shows them only when its own asset is a vehicle.
	 */
	private String speed;
	private String ignition;
	private String posLocation;
	private String posTime;
	private boolean posClickable;
	private boolean showVehicleMapTabBarButton;
	private String tripLocation;
	private String tripTime;
	private boolean tripClickable;
	FleetDataStore dataStore;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			assetId1 = extras.getString("ASSET_ID");
		}
		dataStore = FleetUI.getInstance().getDataStore();

		// Order matters here: the views must be bound before populateUI uses them, and loadUI
		// relies on the title view built by super.onCreate.
		loadUI();
		initDataFromMainAssetId(assetId1);
		populateUI();
	}

	private void loadUI() {
		setContentView(R.layout.assetdetails);
		// This is the action-bar title view created by the base class, not a view from the layout
		// set just above.
		this.titleBar = titleView;

		this.assetLayout1 = findViewById(R.id.MainAssetLayout);
		assetLayout1.setOnClickListener(this);
		this.imageView1 = (ImageView) assetLayout1.findViewById(R.id.AssetImage);
		this.nameView1 = (TextView) assetLayout1.findViewById(R.id.AssetName);
		this.speed1 = (TextView) assetLayout1.findViewById(R.id.Speed);
		this.ignition1 = (TextView) assetLayout1.findViewById(R.id.Ignition);
		this.fave1 = (ImageView) assetLayout1.findViewById(R.id.FavouriteImage);
		View arrow1 = assetLayout1.findViewById(R.id.ArrowImage);
		// The main row never navigates, so its arrow is hidden, and the associated row below has
		// its favourite star hidden.
		arrow1.setVisibility(View.GONE);

		this.assetLayout2 = findViewById(R.id.AssociatedAssetLayout);
		assetLayout2.setOnClickListener(this);
		this.imageView2 = (ImageView) assetLayout2.findViewById(R.id.AssetImage);
		this.nameView2 = (TextView) assetLayout2.findViewById(R.id.AssetName);
		this.speed2 = (TextView) assetLayout2.findViewById(R.id.Speed);
		this.ignition2 = (TextView) assetLayout2.findViewById(R.id.Ignition);
		this.arrow2 = (ImageView) assetLayout2.findViewById(R.id.ArrowImage);
		View fave2 = assetLayout2.findViewById(R.id.FavouriteImage);
		fave2.setVisibility(View.GONE);

		this.lastPosLayout = findViewById(R.id.LastPositionLayout);
		lastPosLayout.setOnClickListener(this);
		this.posLocationView = (TextView) lastPosLayout.findViewById(R.id.Location);
		this.posTimeView = (TextView) lastPosLayout.findViewById(R.id.UpdateTime);
		this.posArrow = (ImageView) lastPosLayout.findViewById(R.id.ArrowImage);
		this.lastPosDivider = findViewById(R.id.LastPositionDivider);

		this.lastTripLayout = findViewById(R.id.LastTripLayout);
		lastTripLayout.setOnClickListener(this);
		this.tripLocationView = (TextView) lastTripLayout.findViewById(R.id.Location);
		this.tripTimeView = (TextView) lastTripLayout.findViewById(R.id.UpdateTime);
		this.tripArrow = (ImageView) lastTripLayout.findViewById(R.id.ArrowImage);

		this.tabBar = findViewById(R.id.TabBar);
		this.mapButton = findViewById(R.id.TabBarBtnMapView);
		mapButton.setOnClickListener(this);
		this.refreshButton = findViewById(R.id.TabBarBtnRefresh);
		refreshButton.setOnClickListener(this);
	}

	/**
	 * If the asset is not in the data store, nothing is assigned and the previous display state is
	 * kept.
	 */
	private synchronized void initDataFromMainAssetId(String assetId) {
		AssetStatus asset1 = dataStore.getAssetById(assetId);
		if (asset1 != null) {
			this.assetType1 = asset1.getType();
			descriptionTitle = asset1.getDescription();
			if (assetType1 == AssetStatus.AssetType.VEHICLE) {
				// Vehicles are labelled as description plus name; for example, description Van 3
				// and name AB12 give Van 3 (AB12).
				name1 = descriptionTitle + " (" + asset1.getName() + ")";
			} else {
				name1 = asset1.getName();
			}
			this.image1 = FleetUI.getInstance().getAssetImage(asset1);
			this.favourite = asset1.isFavourite();

			initDataForLastTrip(assetId);

			assetId2 = asset1.getAssociatedAssetId();

			AssetStatus asset2 = dataStore.getAssetById(assetId2);
			// With no usable associated asset, the row cannot be tapped and its type is assumed to
			// be the opposite kind. A vehicle gets an unknown driver and a driver gets an unknown
			// vehicle, each with a default image. A name stored on the main asset still wins over
			// the placeholder.
			if (asset2 == null || !StringUtils.isNonBlankString(asset2.getId())) {
				assetClickable2 = false;
				String defaultName;
				if (assetType1 == AssetStatus.AssetType.VEHICLE) {
					assetType2 = AssetStatus.AssetType.DRIVER;
					defaultName = Strings.DRIVER_UNKNOWN;
					image2 = FleetUI.getInstance().getDriverImage();
				} else if (AssetStatus.AssetType.DRIVER == assetType1) {
					assetType2 = AssetStatus.AssetType.VEHICLE;
					defaultName = Strings.VEHICLE_UNKNOWN;
					image2 = FleetUI.getInstance().getVehicleDefaultImage();
				} else {
					defaultName = Strings.UNKNOWN;
				}
				String associatedName = asset1.getAssociatedName();
				if (StringUtils.isNonBlankString(associatedName)) {
					name2 = associatedName;
				} else {
					name2 = defaultName;
				}
			} else {
				assetType2 = asset2.getType();
				if (assetType2 == AssetStatus.AssetType.VEHICLE) {
					name2 = asset2.getDescription() + " (" + asset2.getName() + ")";
				} else {
					name2 = asset2.getName();
				}
				// Only an associated driver opens its own details screen when tapped.
				if (AssetStatus.AssetType.DRIVER == assetType2) {
					assetClickable2 = true;
				}
				image2 = FleetUI.getInstance().getAssetImage(asset2);
			}

			// Speed and ignition come from the main asset when it is a vehicle, and otherwise from
			// the associated asset if that one is a vehicle. A main vehicle with no position shows
			// a zero speed string, an unknown location and no time, and its last-position row
			// cannot be tapped.
			if (assetType1 == AssetStatus.AssetType.VEHICLE && asset1 instanceof VehicleStatus) {
				Position pos = asset1.getPosition();
				if (pos != null) {
					this.speed = pos.getSpeedString();
					posLocation = null;
					Geolocation location = pos.getGeolocation();
					if (location != null) {
						posLocation = location.toString();
					}
					if (StringUtils.isBlankOrNull(posLocation)) {
						posLocation = Strings.LOCATION_UNKNOWN;
					}
					posTime = ((VehicleStatus) asset1).getTimeString();
					posClickable = true;
				} else {
					this.speed = AppUtils.getSpeedString("0");
					posLocation = Strings.LOCATION_UNKNOWN;
					posTime = "";
					posClickable = false;
				}
				this.ignition = ((VehicleStatus) asset1).getIgnitionText();
			} else if (assetType2 == AssetStatus.AssetType.VEHICLE && asset2 instanceof VehicleStatus) {
				Position pos = asset2.getPosition();
				if (pos != null) {
					this.speed = pos.getSpeedString();
				} else {
					this.speed = AppUtils.getSpeedString("0");
				}
				this.ignition = ((VehicleStatus) asset2).getIgnitionText();
			}
			// The map button needs a main vehicle with a known position, the same condition that
			// makes the last-position row tappable.
			showVehicleMapTabBarButton = assetType1 == AssetStatus.AssetType.VEHICLE && posClickable;
		}
	}

	/**
	 * The trip fields are reset first so a recompute cannot keep an old trip. The trip is the last
	 * movement in the list, and its end is that movement's last track position; for example, three
	 * movements with 40 positions in the last one give the 40th position of the third movement.
	 */
	private synchronized void initDataForLastTrip(String assetId) {
		AssetStatus asset1 = dataStore.getAssetById(assetId);
		Position endPos = null;
		tripClickable = false;
		tripTime = null;
		VehicleMovementList movementList = asset1 != null ? asset1.getMovements() : null;
		if (movementList != null && movementList.size() > 0) {
			VehicleMovement movement = movementList.get(movementList.size() - 1);
			if (movement != null) {
				PositionList positions = movement.getMovementTrackPositions();
				int numPos = positions != null ? positions.size() : 0;
				if (positions != null && numPos > 0) {
					endPos = positions.get(numPos - 1);
					Date movUpdateTime = endPos.getDateTime();
					if (movUpdateTime != null) {
						tripTime = Utils.dateToString(movUpdateTime, "E, MMM dd yyyy HH:mm");
					}
					// The row becomes tappable once an end position exists, even when that
					// position carries no time.
					tripClickable = true;
				}
			}
		}
		// When there is no trip this runs with a null end position, so the location text comes
		// from how the utility handles null.
		tripLocation = GeolocationUtils.getGeolocationTextForPosition(endPos);
	}

	private synchronized void populateUI() {
		// The title prefers the bare description and falls back to the composed name.
		if (StringUtils.isNonBlankString(descriptionTitle)) {
			titleBar.setText(descriptionTitle);
		} else {
			titleBar.setText(name1);
		}

		imageView1.setImageBitmap(image1);
		nameView1.setText(name1);
		if (assetType1 == AssetStatus.AssetType.VEHICLE) {
			if (StringUtils.isNonBlankString(speed)) {
				speed1.setText(speed);
				speed1.setVisibility(View.VISIBLE);
			} else {
				speed1.setVisibility(View.GONE);
			}
			if (StringUtils.isNonBlankString(ignition)) {
				ignition1.setText(ignition);
				ignition1.setVisibility(View.VISIBLE);
			} else {
				ignition1.setVisibility(View.GONE);
			}
			tabBar.setVisibility(View.VISIBLE);
		} else {
			// A non-vehicle main asset loses the speed, the ignition, the last-position section
			// with its divider, and the whole tab bar.
			speed1.setVisibility(View.GONE);
			ignition1.setVisibility(View.GONE);
			lastPosLayout.setVisibility(View.GONE);
			lastPosDivider.setVisibility(View.GONE);
			tabBar.setVisibility(View.GONE);
		}
		int faveImageResource;
		if (favourite) {
			faveImageResource = R.drawable.favourite_on;
		} else {
			faveImageResource = R.drawable.favourite_off;
		}
		// The star is decoded from resources on every repaint, so it follows the latest favourite
		// flag.
		fave1.setImageBitmap(BitmapFactory.decodeResource(getApplicationContext().getResources(), faveImageResource));

		imageView2.setImageBitmap(image2);
		nameView2.setText(name2);
		if (assetType2 == AssetStatus.AssetType.VEHICLE) {
			if (StringUtils.isNonBlankString(speed)) {
				speed2.setText(speed);
				speed2.setVisibility(View.VISIBLE);
			} else {
				speed2.setVisibility(View.GONE);
			}
			if (StringUtils.isNonBlankString(ignition)) {
				ignition2.setText(ignition);
				ignition2.setVisibility(View.VISIBLE);
			} else {
				ignition2.setVisibility(View.GONE);
			}
		} else {
			speed2.setVisibility(View.GONE);
			ignition2.setVisibility(View.GONE);
		}
		if (assetClickable2) {
			arrow2.setVisibility(View.VISIBLE);
		} else {
			arrow2.setVisibility(View.GONE);
		}

		if (assetType1 == AssetStatus.AssetType.VEHICLE) {
			lastPosLayout.setVisibility(View.VISIBLE);
			posLocationView.setText(posLocation);
			if (StringUtils.isNonBlankString(posTime)) {
				posTimeView.setText(posTime);
				posTimeView.setVisibility(View.VISIBLE);
			} else {
				posTimeView.setVisibility(View.GONE);
			}
			if (posClickable) {
				posArrow.setVisibility(View.VISIBLE);
			} else {
				posArrow.setVisibility(View.GONE);
			}
		} else {
			lastPosLayout.setVisibility(View.GONE);
		}

		populateLastTripUI();

		if (showVehicleMapTabBarButton) {
			mapButton.setVisibility(View.VISIBLE);
		} else {
			mapButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Also called on its own for geolocation and movement events, which leave the rest of the
	 * screen as it was.
	 */
	private synchronized void populateLastTripUI() {
		tripLocationView.setText(tripLocation);
		if (StringUtils.isNonBlankString(tripTime)) {
			tripTimeView.setText(tripTime);
			tripTimeView.setVisibility(View.VISIBLE);
		} else {
			tripTimeView.setVisibility(View.GONE);
		}
		if (tripClickable) {
			tripArrow.setVisibility(View.VISIBLE);
		} else {
			tripArrow.setVisibility(View.GONE);
		}

	}

	private void showHelp() {
		AlertDialog helpDialog = new AlertDialog.Builder(this).create();
		helpDialog.setTitle(Constants.VEHICLE_DETAILS_HELP_TITLE);
		helpDialog.setMessage(Constants.VEHICLE_DETAILS_HELP);
		helpDialog.setIcon(android.R.drawable.ic_menu_info_details);
		helpDialog.setButton(Strings.OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// do nothing
			}
		});
		helpDialog.show();
	}

	private void showVehicleMap() {
		if (assetId1 != null) {
			Intent intent = new Intent(this, MapViewActivity.class);
			intent.putExtra("ASSET_ID", assetId1);
			intent.putExtra("MAP_OVERLAY_TYPE", MapViewActivity.DisplayItems.SHOW_VEHICLE);
			this.startActivity(intent);
		}
	}

	/**
	 * The map button and the last-position row do nothing without a known position. The associated
	 * row and the trip row obey the clickable flags from the most recent recompute.
	 */
	@Override
	public void onClick(View v) {
		if (v == mapButton && posClickable) {
			showVehicleMap();
		} else if (v == lastPosLayout && posClickable) {
			showVehicleMap();
		} else if (v == assetLayout1) {
			// toggle favourite status
			AssetStatus asset = dataStore.getAssetById(assetId1);
			if (asset != null) {
				dataStore.toggleAssetFavouriteStatus(asset);
			}
		} else if (v == assetLayout2 && assetClickable2) {
			// Opens a new details screen for the associated driver, stacked on top of this one.
			Intent intent = new Intent(this, AssetDetailsActivity.class);
			intent.putExtra("ASSET_ID", assetId2);
			this.startActivity(intent);
		} else if (v == lastTripLayout && tripClickable) {
			FlurryWrapper.logEvent("Viewing trips list");
			Intent intent = new Intent(this, TripListActivity.class);
			intent.putExtra("ASSET_ID", assetId1);
			this.startActivity(intent);
		} else if (v == refreshButton) {
			doRefresh();
		}
	}

	@Override
	public void dataManagerError(int id, String errorMessage) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
			}
		});
	}

	@Override
	public void dataManagerResultsAvailable(int id, DataHandler dataHandler) {
		// This callback may arrive off the UI thread, so fields are recomputed on the calling
		// thread and only the view updates are posted. Asset and favourite events rebuild the
		// whole screen, geolocation and movement events rebuild only the last-trip section, and
		// other ids are ignored.
		if (EventId.ASSET_DETAILS_UPDATED == id || EventId.LIST_UPDATE_FAVOURITES == id) {
			initDataFromMainAssetId(assetId1);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					populateUI();
				}
			});
		} else if (EventId.GEOLOCATION == id || EventId.VEHICLE_MOVEMENTS == id) {
			initDataForLastTrip(assetId1);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					populateLastTripUI();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Observers are registered before the refresh so its results reach this screen. onPause
		// removes the same five registrations before calling super.
		dataStore.registerAutoRefreshObserver(this);
		dataStore.registerObserver(this, EventId.ASSET_DETAILS_UPDATED);
		dataStore.registerObserver(this, EventId.LIST_UPDATE_FAVOURITES);
		dataStore.registerObserver(this, EventId.VEHICLE_MOVEMENTS);
		dataStore.registerObserver(this, EventId.GEOLOCATION);
		doRefresh();
	}

	@Override
	protected void onPause() {
		dataStore.removeAutoRefreshObserver(this);
		dataStore.removeObserver(this, EventId.ASSET_DETAILS_UPDATED);
		dataStore.removeObserver(this, EventId.LIST_UPDATE_FAVOURITES);
		dataStore.removeObserver(this, EventId.VEHICLE_MOVEMENTS);
		dataStore.removeObserver(this, EventId.GEOLOCATION);
		super.onPause();
	}

	@Override
	public void doRefresh() {
		// The toast is posted because this method can be called outside the UI thread.
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(AssetDetailsActivity.this, AssetDetailsActivity.this.getString(R.string.Refreshing), Toast.LENGTH_SHORT).show();
			}
		});
		// Any non-vehicle type fetches driver details, while trips are fetched for every type.
		if (assetType1 == AssetStatus.AssetType.VEHICLE) {
			dataStore.fetchVehicleDetails(assetId1);
		} else {
			dataStore.fetchDriverDetails(assetId1);
		}
		dataStore.fetchAssetTrips(assetId1);
	}
}
