/*
 * Configures the app at startup and turns asset state into a bitmap. onCreate installs FleetConfig
 * and reads the version name before handing over to MixUI, and initDataStore creates the
 * FleetDataStore that getDataStore casts back. Every image method ends in getImage, which finds a
 * drawable by name in the package's resources and keeps each decoded bitmap in a table for later
 * calls.
 */
package com.garnolia.fleet;

import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garnolia.fleet.config.FleetConfig;
import com.garnolia.fleet.datastore.FleetDataStore;
import com.garnolia.lib.app.MixUI;
import com.garnolia.lib.config.AppConfig;
import com.garnolia.lib.mix.data.model.AssetStatus;
import com.garnolia.lib.mix.data.model.VehicleStatus;
import com.garnolia.lib.mix.data.model.VehicleStatus.MovementState;

import java.util.Hashtable;

/**
 * The application. Sets up the app config and the data store, and hands out the asset images.
 */
public class FleetUI extends MixUI {

	// Decoded images by drawable name
	private Hashtable<String, Bitmap> images = new Hashtable<String, Bitmap>();

	/**
	 * The cast throws ClassCastException if the MixUI instance is not a FleetUI.
	 */
	public static FleetUI getInstance() {
		return (FleetUI) MixUI.getInstance();
	}

	@Override
	public void onCreate() {
		// The config must be in place before the data store, the preferences or any web service
		// class are used.
		AppConfig.setInstance(new FleetConfig(this));
		try {
			// If the package info cannot be read, VERSION keeps whatever value it already had and
			// start-up carries on.
			VERSION = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		super.onCreate();
	}

	@Override
	public void initDataStore() {
		dataStore = new FleetDataStore();
	}

	public FleetDataStore getDataStore() {
		return (FleetDataStore) dataStore;
	}

	/**
	 * A vehicle's image by its icon name and movement state, e.g. "car_moving", or
	 * "car_moving_follow" while it is followed on the map. Motorcycles and people have no dodge
	 * image and show their plain one. A null vehicle shows as a stopped car.
	 */
	@Override
	public Bitmap getVehicleStateImage(VehicleStatus vehicle, boolean follow) {
		// Trace: a trailer that is neither moving nor stopped, followed on the map, becomes
		// "trailer_dodge_follow"; a motorbike in that state gets no state suffix and gives
		// "motorcycle_follow".
		String name = "car";
		int movementState = MovementState.VEHICLE_STOPPED;
		if (vehicle != null) {
			String iconName = vehicle.getIconName();
			if (AssetStatus.IconName.MOTORBIKE.equals(iconName)) {
				name = "motorcycle";
			} else if (AssetStatus.IconName.PERSON.equals(iconName)) {
				name = "user";
			} else if (AssetStatus.IconName.TRAILER.equals(iconName)) {
				name = "trailer";
			}
			movementState = vehicle.getMovementState();
		}

		if (movementState == MovementState.VEHICLE_MOVING) {
			name += "_moving";
		} else if (movementState == MovementState.VEHICLE_STOPPED) {
			name += "_stop";
		} else if (name.equals("car") || name.equals("trailer")) {
			name += "_dodge";
		}
		if (follow) {
			name += "_follow";
		}

		Bitmap image = getImage(name);
		// A name with no matching drawable falls back to the "mix_car" image, which may itself be
		// null.
		return image != null ? image : getVehicleDefaultImage();
	}

	public Bitmap getDriverImage() {
		return getImage("driver");
	}

	public Bitmap getVehicleDefaultImage() {
		return getImage("mix_car");
	}

	/**
	 * A null asset, or any asset that is not a VehicleStatus, shows the driver image.
	 */
	public Bitmap getAssetImage(AssetStatus asset) {
		if (asset instanceof VehicleStatus) {
			return getVehicleStateImage((VehicleStatus) asset, false);
		}
		return getDriverImage();
	}

	private Bitmap getImage(String drawableName) {
		// Only successful decodes are cached, so a name with no image is looked up in the
		// resources again on every call.
		Bitmap image = images.get(drawableName);
		if (image == null) {
			// getIdentifier returns 0 when no drawable has this name, and then nothing is decoded.
			int id = getResources().getIdentifier(drawableName, "drawable", getPackageName());
			if (id != 0) {
				image = BitmapFactory.decodeResource(getResources(), id);
			}
			if (image != null) {
				images.put(drawableName, image);
			}
		}
		return image;
	}
}
