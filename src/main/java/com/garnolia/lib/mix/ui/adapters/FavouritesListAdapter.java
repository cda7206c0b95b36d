/*
 * Renders favourite assets from one row layout, showing or hiding its vehicle, driver and header
 * sections according to each asset's type. setAssetStatusList stores the asset list and the
 * accessory listener, and the count, item, position and view methods all read that list in its own
 * order. A vehicle row rotates the state image by the heading and shows speed, driver name,
 * location and last-update time. A driver row shows an unrotated image, the vehicle name, location
 * and time, with the speed hidden. Location text falls back to an unknown or a loading
 * placeholder, depending on whether details have loaded and whether a geolocation request is in
 * flight.
 */
package com.garnolia.lib.mix.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyletix.common.StringUtils;
import com.garnolia.fleet.FleetUI;
import com.garnolia.lib.R;
import com.garnolia.lib.app.MixUI;
import com.garnolia.lib.config.AppConfig;
import com.garnolia.lib.debug.Dbug;
import com.garnolia.lib.listeners.AccessoryViewListener;
import com.garnolia.lib.mix.data.model.AssetStatus;
import com.garnolia.lib.mix.data.model.DriverStatus;
import com.garnolia.lib.mix.data.model.Position;
import com.garnolia.lib.mix.data.model.VehicleStatus;
import com.garnolia.lib.mix.miscellaneous.GeolocationUtils;
import com.garnolia.lib.mix.miscellaneous.Strings;
import com.garnolia.lib.mix.miscellaneous.Utils;

import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class FavouritesListAdapter extends ArrayAdapter<AssetStatus> implements Filterable {

	Hashtable<String, TextView> locationViewForAsset;

	MixUI mixApp = AppConfig.getInstance().getMixApp();
	Context context;
	List<AssetStatus> items;
	/**
	 * Written under the adapter's lock by setIsBusyRefreshing.
	 */
	boolean isBusyRefreshing;
	private AccessoryViewListener accessoryViewListener;

	public FavouritesListAdapter(Context c, int textViewResourceId) {
		super(c, textViewResourceId);
		this.context = c;
	}


	/**
	 * Synchronized on the adapter, like setIsBusyRefreshing. The list is kept by reference and no
	 * refresh is triggered here.
	 */
	public synchronized void setAssetStatusList(List<AssetStatus> assets, AccessoryViewListener accessoryViewListener) {
		items = assets;
		this.accessoryViewListener = accessoryViewListener;
	}

	public synchronized void setIsBusyRefreshing(boolean isRefreshing) {
		this.isBusyRefreshing = isRefreshing;
	}

	@Override
	public int getCount() {
		int count = 0;
		if(items != null) {
			count = items.size();
		}
		return count;
	}

	@Override
	public AssetStatus getItem(int pos) {
		return items.get(pos);
	};

	@Override
	public int getPosition(AssetStatus item) {
		// Matches on asset id rather than object identity, so a fresh status object for the same
		// asset still finds its row. The first match wins when ids repeat, and -1 is returned when
		// none match.
		int result = -1;
		for(int n = 0; n < items.size(); n++) {
			if(items.get(n).getId().equals(item.getId())) {
				result = n;
				break;
			}
		}
		return result;
	}

	@Override
	public boolean isEmpty() {
		return items == null || items.size() == 0;
	}

	@Override
	public View getView(int rowIndex, View convertView, ViewGroup parent) {
		View view;
		if (items != null && rowIndex < items.size()) {
			AssetStatus asset = getItem(rowIndex);
			String speed = "";
			String assetLocation = "";
			String lastUpdateText = "";

			if (convertView == null) {
				view = LayoutInflater.from(context).inflate(R.layout.assetlistitem, null);
			} else {
				view = convertView;
			}

			// All three sections live in one layout, so each case sets the visibility of every
			// section to clear whatever a recycled row showed before.
			LinearLayout headerLayout = (LinearLayout) view.findViewById(R.id.ALIHeaderLayout);
			LinearLayout vehicleLayout = (LinearLayout) view.findViewById(R.id.VehicleDetailsLayout);
			LinearLayout driverLayout = (LinearLayout) view.findViewById(R.id.DriverDetailsLayout);

			// Only vehicles and drivers are handled. Any other type leaves the row as inflated or
			// recycled.
			switch(asset.getType()) {

				case AssetStatus.AssetType.VEHICLE: {
					VehicleStatus vehicle = (VehicleStatus) asset;

					vehicleLayout.setVisibility(View.VISIBLE);
					driverLayout.setVisibility(View.GONE);
					headerLayout.setVisibility(View.GONE);

					ImageView vehicleImage = (ImageView) view.findViewById(R.id.ALIImageViewAsset);
					TextView speedTextView = (TextView) view.findViewById(R.id.ALITextViewSpeed);
					TextView vehicleDesc = (TextView) view.findViewById(R.id.VLITextViewDescription);
					TextView drvDesc = (TextView) view.findViewById(R.id.VLITextViewAssocDescription);
					TextView geolocTextView = (TextView) view.findViewById(R.id.VLITextViewLocation);
					TextView lastUpdateTextView = (TextView) view.findViewById(R.id.VLITextViewLastUpdateTime);
					ImageView accessoryImage = (ImageView) view.findViewById(R.id.ALIAccessory);
					// The row index is stored as the tag of the accessory image so the image
					// identifies its row.
					accessoryImage.setTag(new Integer(rowIndex));

					Bitmap vehicleBitmap = mixApp.getVehicleStateImage(vehicle, false);
					String desc = vehicle.getDescription();

					//Start rotate image
					Position position = vehicle.getPosition();
					// Speed starts as null, so a vehicle without a position shows empty speed
					// text.
					speed = null;
					lastUpdateText = "";
					if (position != null) {
						speed = position.getSpeedString();
						Matrix matrix = new Matrix();
						// The ImageView applies setImageMatrix only in MATRIX scale type.
						vehicleImage.setScaleType(ImageView.ScaleType.MATRIX);   //required
						// Rotates about the bitmap's centre. For a 48x48 bitmap with heading 90,
						// the pivot is (24,24) and the image turns a quarter clockwise.
						matrix.postRotate(position.getHeadingNum(), vehicleBitmap.getWidth() / 2, vehicleBitmap.getHeight() / 2);
						vehicleImage.setImageMatrix(matrix);
						Date lastUpdateTime = position.getDateTime();
						if(lastUpdateTime != null) {
							// Formats the time as day, short month, year and 24-hour time, and
							// adds the relative age in parentheses only when getTimeDiffString
							// returns one.
							StringBuilder output = new StringBuilder(Utils.dateToString(lastUpdateTime, "dd MMM yyyy HH:mm"));
							String timeAgo = Utils.getTimeDiffString(lastUpdateTime);
							if (timeAgo != null) {
								output.append(" (").append(timeAgo).append(")");
							}
							lastUpdateText = output.toString();
						}
					} else {
						// No heading: a recycled row's rotation is undone.
						vehicleImage.setImageMatrix(new Matrix());
					}
					//End Rotate Image
					assetLocation = GeolocationUtils.getGeolocationTextForPosition(position);
					// After details have loaded, a LOADING result becomes LOCATION_UNKNOWN only
					// when a position exists and no geolocation request is pending. A null
					// position stays LOADING.
					if (assetLocation.equals(Strings.LOADING) && asset.isDetailsLoaded()) {
						if (position != null && !position.isRequestingGeolocation()) {
							assetLocation = Strings.LOCATION_UNKNOWN;
						}
					}
					// Blank location text is shown as the loading placeholder rather than as an
					// empty line.
					if (StringUtils.isBlankOrNull(assetLocation)) {
						assetLocation = Strings.LOADING;
					}
					String associatedName = vehicle.getAssociatedName();

					if (StringUtils.isBlankOrNull(associatedName)) {
						associatedName = Strings.DRIVER_UNKNOWN;
					}

					vehicleImage.setImageBitmap(vehicleBitmap);
					speedTextView.setText(speed);
					speedTextView.setVisibility(View.VISIBLE);
					vehicleDesc.setText(desc);
					drvDesc.setText(associatedName);
					geolocTextView.setText(assetLocation);
					// Hiding the time view when there is no time keeps a recycled row from showing
					// a stale time.
					if (StringUtils.isNonBlankString(lastUpdateText)) {
						lastUpdateTextView.setText(lastUpdateText);
						lastUpdateTextView.setVisibility(View.VISIBLE);
					} else {
						lastUpdateTextView.setVisibility(View.GONE);
					}
				}
				break;

				case AssetStatus.AssetType.DRIVER: {
					DriverStatus driver = (DriverStatus) asset;

					vehicleLayout.setVisibility(View.GONE);
					driverLayout.setVisibility(View.VISIBLE);
					headerLayout.setVisibility(View.GONE);

					ImageView driverImage = (ImageView) view.findViewById(R.id.ALIImageViewAsset);
					TextView speedTextView = (TextView) view.findViewById(R.id.ALITextViewSpeed);
					TextView driverDesc = (TextView) view.findViewById(R.id.DLITextViewDescription);
					TextView vhcDesc = (TextView) view.findViewById(R.id.DLITextViewAssocDescription);
					TextView geolocTextView = (TextView) view.findViewById(R.id.DLITextViewLocation);
					TextView lastUpdateTextView = (TextView) view.findViewById(R.id.DLITextViewLastUpdateTime);

					// These views are made visible first because the blank-time case below hides
					// the time view, and a recycled row may already have it hidden.
					vhcDesc.setVisibility(View.VISIBLE);
					geolocTextView.setVisibility(View.VISIBLE);
					lastUpdateTextView.setVisibility(View.VISIBLE);

					Bitmap driverBitmap = ((FleetUI) mixApp).getDriverImage();
					String desc = driver.getName();
					Matrix matrix = new Matrix();
					driverImage.setScaleType(ImageView.ScaleType.MATRIX);   //required

					// Rotation is fixed at 0, so this matrix leaves the image unturned and clears
					// any heading a vehicle row left in this recycled view.
					double rotation = 0;
					matrix.postRotate((float) rotation, driverBitmap.getWidth() / 2, driverBitmap.getHeight() / 2);
					driverImage.setImageMatrix(matrix);

					Position position = driver.getPosition();
					// With a null position, lastUpdateText keeps its initial empty value and the
					// time view is hidden below.
					if (position != null) {
						Date lastUpdateTime = position.getDateTime();
						if(lastUpdateTime != null) {
							StringBuilder output = new StringBuilder(Utils.dateToString(lastUpdateTime, "dd MMM yyyy HH:mm"));
							String timeAgo = Utils.getTimeDiffString(lastUpdateTime);
							if (timeAgo != null) {
								output.append(" (").append(timeAgo).append(")");
							}
							lastUpdateText = output.toString();
						} else {
							lastUpdateText = "";
						}
					}
					assetLocation = GeolocationUtils.getGeolocationTextForPosition(position);
					if (assetLocation.equals(Strings.LOADING) && asset.isDetailsLoaded()) {
						if (position != null && !position.isRequestingGeolocation()) {
							assetLocation = Strings.LOCATION_UNKNOWN;
						}
					}
					if (StringUtils.isBlankOrNull(assetLocation)) {
						assetLocation = Strings.LOADING;
					}
					String associatedName = driver.getAssociatedName();
					if (StringUtils.isBlankOrNull(associatedName)) {
						associatedName = Strings.VEHICLE_UNKNOWN;
					}
					driverImage.setImageBitmap(driverBitmap);
					// Drivers carry no speed, so the shared speed view is hidden.
					speedTextView.setVisibility(View.GONE);
					driverDesc.setText(desc);
					vhcDesc.setText(associatedName);
					geolocTextView.setText(assetLocation);
					// Visibility was already set to VISIBLE above, so only the text is set here.
					if (StringUtils.isNonBlankString(lastUpdateText)) {
						lastUpdateTextView.setText(lastUpdateText);
					} else {
						lastUpdateTextView.setVisibility(View.GONE);
					}

				}
				break;
			}

		} else {

			Dbug.log("ArrayOutOfBounds exception prevented: position = " + rowIndex + ", filteredItems.size() = " + items.size());
			// A row outside the list gets back the recycled view as it is.
			view = convertView;

		}
		return view;
	}

}
