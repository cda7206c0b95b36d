/*
 * Shows one fleet asset, a vehicle or a driver, together with its associated asset, last position,
 * last trip and last event, and lets the user open a map, the trip or event list, or the
 * associated asset. Data moves in two steps: the init methods read the asset from the shared
 * FleetDataStore into plain fields (names, images, speed, ignition, text, clickable flags), and
 * the populate methods copy those fields into the views. onCreate fills the fields before
 * onCreateView builds and populates the views. onResume registers for store events and calls
 * doRefresh to request new data, and each result or error callback re-runs the matching init
 * method and posts the matching populate method to the UI thread; onPause removes the same
 * registrations.
 */
package com.brileza.mix.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyletix.common.StringUtils;
import com.cyletix.data.DataHandler;
import com.cyletix.lib.flurry.wrapper.FlurryWrapper;
import com.flurry.android.FlurryAgent;
import com.brileza.mix.R;
import com.brileza.mix.activities.AssetDetailsActivity;
import com.brileza.mix.activities.EventListActivity;
import com.brileza.mix.activities.MapViewActivity;
import com.brileza.mix.activities.TripListActivity;
import com.garnolia.fleet.FleetUI;
import com.garnolia.fleet.datastore.FleetDataStore;
import com.garnolia.fleet.miscellaneous.Constants;
import com.garnolia.lib.mix.data.model.AssetStatus;
import com.garnolia.lib.mix.data.model.DriverStatus;
import com.garnolia.lib.mix.data.model.FleetEvent;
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

import java.util.ArrayList;
import java.util.Date;

public class AssetDetailsFragment extends ABaseFragment implements View.OnClickListener, DataManagerObserver, AutoRefreshObserver {
    /**
     * False while a fetch is pending, so a missing position shows loading instead of unknown;
     * doRefresh resets it and an ASSET_DETAILS_UPDATED or LIST_UPDATE_FAVOURITES result sets it
     * before re-reading the asset.
     */
    private boolean isAssetLoaded = false;
    /**
     * Same role for the trip row: doRefresh resets it, a VEHICLE_MOVEMENTS result sets it, and
     * initDataForLastTrip reads it to choose between loading and unknown.
     */
    private boolean isTripsLoaded = false;

    // Asset types: 0 = vehicle, 1 = driver
    private int mainAssetType;
    /**
     * When no associated asset is found this is set to the opposite of mainAssetType; if the main
     * asset is neither type it keeps its previous value.
     */
    private int associatedAssetType;

    private String mainName;
    private String associatedName;
    /**
     * One speed and one ignition value serve both rows: populateUI shows them in whichever row,
     * main or associated, holds the vehicle.
     */
    private String speed;
    private String ignition;
    /**
     * Both bitmaps come from FleetUI; the main image must be set before a valid vehicle position
     * is handled, because its width and height give the centre of rotation.
     */
    private Bitmap mainImage;
    private Bitmap associatedImage;
    private boolean favourite;
    private String posLocation;
    private String posTime;
    private String tripLocation;
    private String eventTime;
    private String eventDescription;
    private String tripTime;
    /**
     * Rotation matrices applied to the asset images in populateUI; each is assigned only when the
     * matching position is present, and is left as it was otherwise.
     */
    private Matrix mainMatrix;
    private Matrix associatedMatrix;
    /**
     * Gates the map button and the last position row in onClick, and decides whether the position
     * arrow is shown.
     */
    private boolean posClickable;
    private boolean tripClickable;
    private String associatedAssetId;
    /**
     * Set only when the associated asset is in the store and this screen allows navigation to it;
     * onClick opens the associated asset only when it is true.
     */
    private boolean associatedAssetClickable;
    private String descriptionTitle;
    /**
     * Copied from posClickable at the end of initDataFromMainAssetId, so the map tab button
     * appears exactly when the position row can be clicked.
     */
    private boolean showVehicleMapTabBarButton;

    private ImageView mainImageView;
    private TextView mainNameView;
    private TextView mainSpeedView;
    private TextView mainIgnitionView;
    private ImageView mainFaveImage;

    private TextView associatedIgnitionView;
    
    private TextView posLocationView;
    private TextView posTimeView;

    private ImageView associatedImageView;
    private TextView associatedNameView;
    private TextView associatedSpeedView;
    private ImageView associatedArrowView;
    
    private TextView tripLocationView;
    private TextView tripTimeView;

    private TextView eventDescriptionView;
    private TextView eventDateView;
   
    private View associatedAssetLayout;
    private View mainAssetLayout;
    private View lastPosLayout;
    private View lastTripLayout;
    private View lastEventLayout;

    private View lastPosDivider;
    
    private View tabBar;

    private View mapButton;

    private View refreshButton;
    
    private ImageView posArrow;
    private ImageView tripArrow;
    private ImageView eventArrowView;

    /**
     * Stores the id under "ASSET_ID", the same key that getAssetId reads and that onClick and
     * showAssetOnMap put in their intents.
     */
    public static AssetDetailsFragment newInstance(String assetId) {
        AssetDetailsFragment newFragment = new AssetDetailsFragment();

        Bundle args = new Bundle();
        args.putString("ASSET_ID", assetId);
        newFragment.setArguments(args);
        
        return newFragment;
    }
    
    /**
     * Passes the bundle through unchanged, so intent extras such as ASSET_ID and
     * ALLOW_ASSOCIATED_NAVIGATION become the arguments; a null bundle leaves no arguments and
     * getAssetId then returns null.
     */
    public static AssetDetailsFragment newInstance(Bundle extras) {
        AssetDetailsFragment newFragment = new AssetDetailsFragment();

        if (extras != null) {
            newFragment.setArguments(extras);
        }
        
        return newFragment;
    }

    public String getAssetId() {
        return getArguments() == null ? null : getArguments().getString("ASSET_ID");
    }

    /**
     * onClick passes false when it opens the associated asset, so on that second screen the
     * associated row shows no arrow and does not navigate further.
     */
    public boolean getAllowSecondAssetNavigation() {
        if(getArguments() == null || !getArguments().containsKey("ALLOW_ASSOCIATED_NAVIGATION")) {
            // Default is true
            return true;
        } else {
            return getArguments().getBoolean("ALLOW_ASSOCIATED_NAVIGATION");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fields are filled only on first creation; setRetainInstance keeps this fragment
        // instance, with its fields, across configuration changes of the activity.
        if (savedInstanceState == null) {
            setRetainInstance(true);
            initDataFromMainAssetId(getAssetId());
        }
    }

    /**
     * Returns null when there is no container; otherwise the parent comes from the base class,
     * loadUI inflates into it, and populateUI fills the views from the fields onCreate already
     * set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup viewGroup = container;

        View returnView = null;

        // if no view requested then we can just return null
        if (viewGroup == null) {
            returnView = null;

        } else {
            // inflate the info layout
            viewGroup = (ViewGroup) super.onCreateView(inflater, viewGroup, savedInstanceState);
            // inflate with attachToRoot true returns the parent, so the returned view is the base
            // class's group with the layout added to it.
            View fragmentView = loadUI(inflater, viewGroup);
            populateUI();

            returnView = fragmentView;
        }
        return returnView;
    }

    /**
     * The main and associated rows use the same row layout, so each child is looked up inside its
     * own row layout rather than in the whole view, where the ids would be ambiguous.
     */
    private View loadUI(LayoutInflater inflater, ViewGroup container) {
        View myView = inflater.inflate(R.layout.assetdetails, container, true);

        mainAssetLayout = myView.findViewById(R.id.MainAssetLayout);
        mainAssetLayout.setOnClickListener(this);
        mainImageView = (ImageView) mainAssetLayout.findViewById(R.id.AssetImage);
        mainNameView = (TextView) mainAssetLayout.findViewById(R.id.AssetName);
        mainSpeedView = (TextView) mainAssetLayout.findViewById(R.id.Speed);
        mainIgnitionView = (TextView) mainAssetLayout.findViewById(R.id.Ignition);
        mainFaveImage = (ImageView) mainAssetLayout.findViewById(R.id.FavouriteImage);
        View mainArrow = mainAssetLayout.findViewById(R.id.ArrowImage);

        // The main row toggles the favourite star instead of navigating, so its arrow is always
        // hidden.
        mainArrow.setVisibility(View.GONE);

        associatedAssetLayout = myView.findViewById(R.id.AssociatedAssetLayout);
        associatedAssetLayout.setOnClickListener(this);
        associatedImageView = (ImageView) associatedAssetLayout.findViewById(R.id.AssetImage);
        associatedNameView = (TextView) associatedAssetLayout.findViewById(R.id.AssetName);
        associatedSpeedView = (TextView) associatedAssetLayout.findViewById(R.id.Speed);
        associatedIgnitionView = (TextView) associatedAssetLayout.findViewById(R.id.Ignition);
        associatedArrowView = (ImageView) associatedAssetLayout.findViewById(R.id.ArrowImage);
        View associatedFaveImage = associatedAssetLayout.findViewById(R.id.FavouriteImage);
        
        // Only the main asset can be marked favourite, so the associated row hides its star.
        associatedFaveImage.setVisibility(View.GONE);
        
        lastPosLayout = myView.findViewById(R.id.LastPositionLayout);
        lastPosLayout.setOnClickListener(this);
        posLocationView = (TextView) lastPosLayout.findViewById(R.id.Location);
        posTimeView = (TextView) lastPosLayout.findViewById(R.id.UpdateTime);
        posArrow = (ImageView) lastPosLayout.findViewById(R.id.ArrowImage);
        lastPosDivider = myView.findViewById(R.id.LastPositionDivider);

        // Hidden until populateUI knows whether the position can be opened on the map.
        posArrow.setVisibility(View.GONE);
        
        lastTripLayout = myView.findViewById(R.id.LastTripLayout);
        lastTripLayout.setOnClickListener(this);
        tripLocationView = (TextView) lastTripLayout.findViewById(R.id.Location);
        tripTimeView = (TextView) lastTripLayout.findViewById(R.id.UpdateTime);
        tripArrow = (ImageView) lastTripLayout.findViewById(R.id.ArrowImage);

        lastEventLayout = myView.findViewById(R.id.LastEventLayout);
        lastEventLayout.setOnClickListener(this);
        eventDescriptionView = (TextView) lastEventLayout.findViewById(R.id.EventDescription);
        eventDateView = (TextView) lastEventLayout.findViewById(R.id.EventTime);
        eventArrowView = (ImageView) lastEventLayout.findViewById(R.id.ArrowImage);
        
        tabBar = myView.findViewById(R.id.TabBar);
        // Kept hidden until populateUI shows it for a vehicle in single pane mode.
        tabBar.setVisibility(View.GONE);

        mapButton = myView.findViewById(R.id.TabBarBtnMapView);
        mapButton.setOnClickListener(this);
        
        refreshButton = myView.findViewById(R.id.TabBarBtnRefresh);
        refreshButton.setOnClickListener(this);
        
        return myView;
    }

    /**
     * Synchronized with initDataForLastTrip because the data store callbacks re-run these methods
     * as well as onCreate. If the asset is not in the store nothing is assigned, so every field
     * keeps its previous value. The associated section runs before the position section, since the
     * position section reads associatedAssetType and associatedImage.
     */
    private synchronized void initDataFromMainAssetId(String assetId) {
        FleetDataStore store = FleetUI.getInstance().getDataStore();
        AssetStatus asset = store.getAssetById(assetId);
        if (asset != null) {
            // Main asset data
            mainAssetType = asset.getType();
            descriptionTitle = asset.getDescription();
            if (mainAssetType == AssetStatus.AssetType.VEHICLE) {
                // For a vehicle, description "Van 12" and name "AB12" give "Van 12 (AB12)"; the
                // description alone is also the screen title.
                mainName = descriptionTitle + " (" + asset.getName() + ")";
            } else {
                mainName = asset.getName();
            }
            mainImage = FleetUI.getInstance().getAssetImage(asset);

            favourite = asset.isFavourite();
            
            // Trip data is refreshed with every asset reload, not only on VEHICLE_MOVEMENTS
            // results.
            initDataForLastTrip(assetId);

            // Associated asset data
            associatedAssetId = asset.getAssociatedAssetId();
            AssetStatus associatedAsset = store.getAssetById(associatedAssetId);

            // An asset that is found but has a blank id is treated the same as a missing one and
            // falls to the default branch.
            if (associatedAsset != null && StringUtils.isNonBlankString(associatedAsset.getId())) {
                associatedAssetType = associatedAsset.getType();
                if (associatedAssetType == AssetStatus.AssetType.VEHICLE) {
                    associatedName = associatedAsset.getDescription() + " (" + associatedAsset.getName() + ")";

                    // Data for driver if shown in main area
                    Position associatedPosition = associatedAsset.getPosition();
                    if (associatedPosition != null) {
                        speed = associatedPosition.getSpeed();
                    } else {
                        speed = "0";
                    }

                    // Here speed is the raw value, which may have decimals, e.g. "12.5". Null,
                    // zero or negative means ignition off.
                    if (speed == null || Double.parseDouble(speed) <= 0) {
                        ignition = Strings.IGNITION_OFF;
                    } else {
                        ignition = Strings.IGNITION_ON;
                    }
                } else {
                    associatedName = associatedAsset.getName();
                }

                if (getAllowSecondAssetNavigation()) {
                    associatedAssetClickable = true;
                }

                associatedImage = FleetUI.getInstance().getAssetImage(associatedAsset);
            } else {
                // If the main asset is a vehicle
                // associated assets gonna be a driver
                // or else a vehicle.
                associatedAssetClickable = false;

                // No associated asset: the row shows a type-appropriate placeholder name and
                // default image, and cannot be clicked.
                String defaultValue = null;

                if (mainAssetType == AssetStatus.AssetType.VEHICLE) {
                    associatedAssetType = AssetStatus.AssetType.DRIVER;
                    defaultValue = Strings.DRIVER_UNKNOWN;

                    associatedImage = FleetUI.getInstance().getDriverImage();

                } else if (AssetStatus.AssetType.DRIVER == mainAssetType) {
                    associatedAssetType = AssetStatus.AssetType.VEHICLE;
                    defaultValue = Strings.VEHICLE_UNKNOWN;

                    associatedImage = FleetUI.getInstance().getVehicleDefaultImage();
                } else {
                    // A main asset of neither type gets a generic unknown name and leaves
                    // associatedAssetType and associatedImage as they were.
                    defaultValue = Strings.UNKNOWN;
                }

                // The main asset's own associated name is preferred over the placeholder, so a
                // known name still shows when that asset is not in the store.
                String associatedAssetName = asset.getAssociatedName();
                if (StringUtils.isNonBlankString(associatedAssetName)) {
                    associatedName = associatedAssetName;
                } else {
                    associatedName = defaultValue;
                }

                
            }

            // If the main asset is a vehicle, set its position data.
            if (mainAssetType == AssetStatus.AssetType.VEHICLE && (asset instanceof VehicleStatus)) {
                Position position = asset.getPosition();
                // Only a valid position rotates the image and makes the row clickable; a missing
                // or invalid one falls back to zero speed.
                if (position != null && position.getIsValid()) {
                    Matrix m = new Matrix();
                    // Rotates about the image centre by the heading; for a 64x64 image and heading
                    // 90, the pivot is (32, 32) and the arrow turns a quarter turn clockwise.
                    m.postRotate(position.getHeadingNum(), mainImage.getWidth() / 2, mainImage.getHeight() / 2);
                    mainMatrix = m;

                    speed = position.getSpeedString();                    
                    
                    // A missing address is requested and shows loading. A later GEOLOCATION event
                    // re-runs this method and fills it in.
                    posLocation = GeolocationUtils.getGeolocationTextForPosition(position);

                    
                    posTime = ((VehicleStatus) asset).getTimeString();                    
                    
                    posClickable = true;
                } else {
                    // Formatted the same way as the valid case, so the equality check below can
                    // spot zero speed.
                    speed = AppUtils.getSpeedString("0");
                    
                    // Before the asset details arrive the row says loading; after, a missing
                    // position means the location is unknown.
                    if (isAssetLoaded) {
                    	posLocation = Strings.LOCATION_UNKNOWN;
                    } else {
                    	posLocation = Strings.LOADING;
                    }
                    
                    posTime = "";
                    
                    posClickable = false;                    
                }

                // Ignition is derived from the formatted speed: any value that formats the same as
                // "0" means off, anything else means on.
                if (speed.equals(AppUtils.getSpeedString("0"))) {
                    ignition = Strings.IGNITION_OFF;
                } else {
                    ignition = Strings.IGNITION_ON;
                }
            } else if (associatedAssetType == AssetStatus.AssetType.VEHICLE && (associatedAsset instanceof VehicleStatus)) {
                Position position = associatedAsset.getPosition();
                if (position != null) {
                    Matrix m = new Matrix();
                    m.postRotate(position.getHeadingNum(), associatedImage.getWidth() / 2, associatedImage.getHeight() / 2);
                    associatedMatrix = m;

                    speed = position.getSpeedString();                    
                } else {
                    speed = AppUtils.getSpeedString("0");
                }

                if (speed.equals(AppUtils.getSpeedString("0"))) {
                    ignition = Strings.IGNITION_OFF;
                } else {
                    ignition = Strings.IGNITION_ON;
                }
            }

            // If the main asset is a driver, show its last position
            if (AssetStatus.AssetType.DRIVER == mainAssetType && (asset instanceof DriverStatus)) {
                // The text is taken first and then replaced below when the position is missing or
                // invalid.
                Position driverPosition = asset.getPosition();

                // get the text to show from the geolocation
                posLocation = GeolocationUtils.getGeolocationTextForPosition(driverPosition);

                if (driverPosition != null && driverPosition.getIsValid()) {
                    // This overrides the associated vehicle's speed set above, so the associated
                    // vehicle row shows the driver's speed when the driver's position is valid.
                    speed = driverPosition.getSpeedString();                    
                    posClickable = true;
                } else {
                    speed = AppUtils.getSpeedString("0");
                    
                    if (isAssetLoaded) {
                    	posLocation = Strings.LOCATION_UNKNOWN;
                    } else {
                    	posLocation = Strings.LOADING;
                    }

                    posTime = "";
                    posClickable = false;
                }
            }

            // Runs last, after all position fields are settled; the event row is independent of
            // the asset type.
            initDataForLastEvent(assetId);

            showVehicleMapTabBarButton = posClickable;
        }
    }

    /**
     * Null events mean not yet fetched (loading). An empty list, or an asset that is not in the
     * store once the events have come, means none (unknown). Otherwise the last entry is taken as
     * the latest event.
     */
    private void initDataForLastEvent(String assetId) {
        // Reads the asset again from the store rather than taking it from the caller, so the event
        // callbacks can call this on its own.
        FleetDataStore store = FleetUI.getInstance().getDataStore();
        AssetStatus asset = store.getAssetById(assetId);

        if (asset == null) {
    		eventTime = "";
    		// getString needs the fragment attached to its activity, which holds in onCreate and
    		// in the callbacks registered between onResume and onPause.
    		eventDescription = getString(R.string.unknown_24);
        } else if (asset.getEvents() != null) {
	    	if (asset.getEvents().size() > 0) {
	    		FleetEvent lastEvent = asset.getEvents().get(asset.getEvents().size() - 1);
	    		// Pattern gives abbreviated weekday and month, two-digit day, four-digit year and
	    		// 24-hour time.
	    		eventTime = Utils.dateToString(lastEvent.getDate(), "E, MMM dd yyyy HH:mm");
	    		// The text comes from the store's event type descriptions, which is why the event
	    		// types must be loaded before the events are fetched.
	    		eventDescription = FleetUI.getInstance().getDataStore().getDescriptionForEventType(lastEvent.getEventType());
	    	} else {
	    		eventTime = "";
	    		eventDescription = getString(R.string.unknown_24);
	    	}
        } else {
    		eventTime = "";
    		eventDescription = getString(R.string.loading);
        }
    }
    
    /**
     * Synchronized with initDataFromMainAssetId, which calls it, and also called on its own from
     * the VEHICLE_MOVEMENTS and GEOLOCATION callbacks.
     */
    private synchronized void initDataForLastTrip(String assetId) {
        FleetDataStore store = FleetUI.getInstance().getDataStore();
        AssetStatus asset = store.getAssetById(assetId);
        
        // Clickability and time are reset on every run, so a trip shown earlier does not stay
        // clickable once its data is gone.
        tripClickable = false;
        
        tripTime = null;
        
        VehicleMovementList movements = asset != null ? asset.getMovements() : null;
        // Get last trip.
        if (movements != null && movements.size() > 0) {
            // The last movement in the list is taken as the latest trip, and its last track
            // position as where the trip ended.
            VehicleMovement movement = movements.get(movements.size() - 1);
            
            if (movement != null) {
                PositionList positions = movement.getMovementTrackPositions();
                int totalPositions = positions != null ? positions.size() : 0;
                
                if (positions != null && totalPositions > 0) {
                    Position lastPosition = positions.get(totalPositions - 1);
                    
                    Date movUpdateTime = lastPosition.getDateTime();
                    if (movUpdateTime != null) {
                        tripTime = Utils.dateToString(movUpdateTime, "E, MMM dd yyyy HH:mm");
                    }
                    
                    // The row opens the trip list as soon as the last trip has positions, even
                    // when the end time is missing.
                    tripClickable = true;
                    
                    // check to see if we should wait for geolocated addresses
                    if (lastPosition.getIsValid()) {
                        tripLocation = GeolocationUtils.getGeolocationTextForPosition(lastPosition);
                    } else {
                        // An invalid end position shows loading rather than an address.
                        tripLocation = Strings.LOADING;
                    }
                }
            }
        } else {
            tripLocation = null;
        }
        
        // Example: after a VEHICLE_MOVEMENTS result with no movements, isTripsLoaded is true and
        // the row shows unknown; before that result it shows loading.
        if (StringUtils.isBlankOrNull(tripLocation)) {
            tripLocation = Strings.UNKNOWN;
            if(!isTripsLoaded) {
            	tripLocation = Strings.LOADING;
            }
        }
    }

    /**
     * Must run on the UI thread after loadUI has bound the views; it reads only the fields the
     * init methods set and does no data store lookups.
     */
    private void populateUI() {
        setTitleText(descriptionTitle);

        // Main asset
        mainImageView.setImageBitmap(mainImage);
        // MATRIX scale type makes the view use the matrix below, which carries the heading
        // rotation.
        mainImageView.setScaleType(ImageView.ScaleType.MATRIX);
        mainImageView.setImageMatrix(mainMatrix);

        mainNameView.setText(mainName);

        if (mainAssetType == AssetStatus.AssetType.VEHICLE) {
            if (StringUtils.isNonBlankString(speed)) {
                mainSpeedView.setText(speed);
            } else {
                mainSpeedView.setVisibility(View.GONE);
            }

            if (StringUtils.isNonBlankString(ignition)) {
                mainIgnitionView.setText(ignition);
            } else {
                mainIgnitionView.setVisibility(View.GONE);
            }

            // In dual pane the tab bar stays hidden, and onResume opens the map beside the details
            // instead.
            if (getIsDualPane()) {
                tabBar.setVisibility(View.GONE);
            } else {
                tabBar.setVisibility(View.VISIBLE);
            }
        } else {
            mainSpeedView.setVisibility(View.GONE);
            mainIgnitionView.setVisibility(View.GONE);
        }

        int faveImageResource = R.drawable.favourite_off;
        if(favourite){
            faveImageResource = R.drawable.favourite_on;
        }

        // The star is decoded again on each populate, so a favourite toggled through onClick shows
        // once a LIST_UPDATE_FAVOURITES result re-reads the asset.
        mainFaveImage.setImageBitmap(BitmapFactory.decodeResource(getSherlockActivity().getApplicationContext().getResources(), faveImageResource));

        // Associated asset
        associatedImageView.setImageBitmap(associatedImage);
        associatedImageView.setScaleType(ImageView.ScaleType.MATRIX);
        associatedImageView.setImageMatrix(associatedMatrix);

        associatedNameView.setText(associatedName);

        // Shares speed and ignition with the main row; only the row whose asset is a vehicle shows
        // them.
        if (associatedAssetType == AssetStatus.AssetType.VEHICLE) {
            if (StringUtils.isNonBlankString(speed)) {
                associatedSpeedView.setText(speed);
            } else {
                associatedSpeedView.setVisibility(View.GONE);
            }

            if (StringUtils.isNonBlankString(ignition)) {
                associatedIgnitionView.setText(ignition);
            } else {
                associatedIgnitionView.setVisibility(View.GONE);
            }
        } else {
            associatedSpeedView.setVisibility(View.GONE);
            associatedIgnitionView.setVisibility(View.GONE);
        }

        // The arrow shows exactly when onClick will navigate to the associated asset.
        if (associatedAssetClickable) {
            associatedArrowView.setVisibility(View.VISIBLE);
        } else {
            associatedArrowView.setVisibility(View.GONE);
        }

        // Last position
        if (mainAssetType == AssetStatus.AssetType.VEHICLE) {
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
            // main asset is the driver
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
        }

        // The trip and event rows have their own populate methods so their callbacks can refresh
        // them without redrawing the whole screen.
        populateLastTripUI();
        
        populateLastEventUI();

        if (showVehicleMapTabBarButton) {
            mapButton.setVisibility(View.VISIBLE);
        } else {
            mapButton.setVisibility(View.GONE);
        }
    }

    /**
     * Must run on the UI thread; the time line is hidden when no end time could be read.
     */
    private void populateLastTripUI() {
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

    private void populateLastEventUI() {
        eventDescriptionView.setText(eventDescription);

        // A last event has a time; only then does the row open the event list.
        if (StringUtils.isNonBlankString(eventTime)) {
            eventDateView.setText(eventTime);
            eventDateView.setVisibility(View.VISIBLE);
            eventArrowView.setVisibility(View.VISIBLE);
        } else {
            eventDateView.setVisibility(View.GONE);
            eventArrowView.setVisibility(View.GONE);
        }
    }
    
    /**
     * The empty listener only gives the dialog a labelled button; an AlertDialog button closes the
     * dialog itself when pressed.
     */
    private void showHelp() {
        AlertDialog dlg = new AlertDialog.Builder(getSherlockActivity()).create();
        dlg.setTitle(Constants.VEHICLE_DETAILS_HELP_TITLE);
        dlg.setMessage(Constants.VEHICLE_DETAILS_HELP);
        dlg.setIcon(android.R.drawable.ic_menu_info_details);
        dlg.setButton(Strings.OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // do nothing - it will close on its own
            }
        });
        dlg.show();
    }

    /**
     * Does nothing without an asset id; otherwise builds the same map intent as showAssetOnMap.
     */
    private void showVehicleMap() {
        if (getAssetId() != null) {
            Intent i = new Intent(getSherlockActivity(), MapViewActivity.class);
            i.putExtra("ASSET_ID", getAssetId());
            i.putExtra("MAP_OVERLAY_TYPE", MapV2Fragment.DisplayItems.SHOW_VEHICLE);
            doNavigation(i, Constants.FLEET_CLASS_MAP);
        }
    }

    /**
     * Each branch compares the clicked view by identity against a view bound in loadUI, and
     * navigation happens only when the matching clickable flag from the init methods allows it.
     */
    public void onClick(View v) {
        if (v == mapButton && posClickable) {
            showAssetOnMap();
        } else if (v == lastPosLayout && posClickable) {
            showAssetOnMap();
        }else if(v ==  mainAssetLayout){
            // Toggling goes through the store; the star is redrawn later from the re-read asset,
            // not here.
            FleetDataStore store = FleetUI.getInstance().getDataStore();
            AssetStatus asset = store.getAssetById(getAssetId());
            if(asset != null){
                store.toggleAssetFavouriteStatus(asset);                
            }

        } else if (v == associatedAssetLayout && associatedAssetClickable) {
            Intent i = new Intent(getSherlockActivity(), AssetDetailsActivity.class);
            i.putExtra("ASSET_ID", associatedAssetId);
            // Stops the opened screen from navigating back through its own associated row.
            i.putExtra("ALLOW_ASSOCIATED_NAVIGATION", false);
            doNavigation(i, Constants.FLEET_CLASS_ASSET_DETAILS);
        } else if (v == lastTripLayout && tripClickable) {
            FlurryWrapper.logEvent("Viewing trips list");

            Intent i = new Intent(getSherlockActivity(), TripListActivity.class);
            i.putExtra("ASSET_ID", getAssetId());
            doNavigation(i, Constants.FLEET_CLASS_TRIP);

        } else if (v == refreshButton) {
        	doRefresh();
        } else if (v == lastEventLayout){
        	FleetDataStore dataStore = FleetUI.getInstance().getDataStore();
        	AssetStatus asset = dataStore.getAssetById(getAssetId());
        	// Same condition that shows the event arrow: events fetched and at least one present.
        	if(asset != null && asset.getEvents() != null){
        		if(asset.getEvents().size() > 0){
		            FlurryAgent.logEvent("Viewing events list");
		            
		            Intent i = new Intent(getSherlockActivity(), EventListActivity.class);
		            i.putExtra("ASSET_ID", getAssetId());
		            doNavigation(i, Constants.FLEET_CLASS_EVENTS);
        		}
        	}
        } 
    }

    /**
     * Errors still end the loading state of a row: a geolocation error re-reads position and trip
     * text, and an event error turns missing events into an empty list.
     */
    public void dataManagerError(int eventId, String message) {
    	Log.d("AssetDetailsFragment", "dataManagerError");
    	if (EventId.GEOLOCATION == eventId) {
            // Re-runs both init methods so any row waiting on an address shows whatever text the
            // geolocation now gives.
            initDataFromMainAssetId(getAssetId());
            initDataForLastTrip(getAssetId());
            
            getSherlockActivity().runOnUiThread(new Runnable() {
    			public void run() {
    	            populateUI();
    	            populateLastTripUI();
    			}
            });
        } else if(EventId.FLEET_EVENTS_WS == eventId || EventId.FLEET_EVENT_TYPES_WS == eventId){
        	AssetStatus asset = FleetUI.getInstance().getDataStore().getAssetById(getAssetId());
        	if(asset != null){
	        	// Setting an empty list makes initDataForLastEvent show unknown instead of loading
	        	// while events are unavailable.
	        	if(asset.getEvents() == null){
	        		asset.setEvents(new ArrayList<FleetEvent>());
	        	}
        	}
        	initDataForLastEvent(getAssetId());
        	getSherlockActivity().runOnUiThread(new Runnable() {
    			public void run() {
    	            populateLastEventUI();
    			}
            });
        }
    }
    
    /**
     * Called for each event id registered in onResume. Each branch recomputes only the fields its
     * data affects and posts the matching populate method to the UI thread.
     */
    public void dataManagerResultsAvailable(int eventId, DataHandler handler) {
    	Log.d("AssetDetailsFragment", "dataManagerResultsAvailable");
        if (EventId.ASSET_DETAILS_UPDATED == eventId || EventId.LIST_UPDATE_FAVOURITES == eventId) {
        	// Set before re-reading, so a missing position now shows unknown rather than loading.
        	isAssetLoaded = true;
            initDataFromMainAssetId(getAssetId());
            
            // UI updates must run on the UI thread
            getSherlockActivity().runOnUiThread(new Runnable() {
                public void run() {
                    populateUI();
                    // Only a full asset reload ends the loading indicator that doRefresh shows.
                    hideLoading();
                }
            });
        } else if (EventId.VEHICLE_MOVEMENTS == eventId) {
        	// Set before initDataForLastTrip so an empty trip list shows unknown.
        	isTripsLoaded = true;
        	initDataForLastTrip(getAssetId());

            // UI updates must run on the UI thread
            getSherlockActivity().runOnUiThread(new Runnable() {
                public void run() {
                    populateLastTripUI();
                }
            });
        } else if (EventId.GEOLOCATION == eventId) {
            initDataFromMainAssetId(getAssetId());
            initDataForLastTrip(getAssetId());
            
            getSherlockActivity().runOnUiThread(new Runnable() {
    			public void run() {
    	            populateUI();
    	            populateLastTripUI();
    			}
            });
        } else if(EventId.FLEET_EVENTS_WS == eventId){
        	AssetStatus asset = FleetUI.getInstance().getDataStore().getAssetById(getAssetId());
        	if(asset != null){
	        	// A null list at this point is replaced by an empty one, so the row leaves the
	        	// loading state.
	        	if(asset.getEvents() == null){
	        		asset.setEvents(new ArrayList<FleetEvent>());
	        	}
        	}
        	initDataForLastEvent(getAssetId());
        	
        	getSherlockActivity().runOnUiThread(new Runnable() {
    			public void run() {
    	            populateLastEventUI();
    			}
            });
        } else if(EventId.FLEET_EVENT_TYPES_WS == eventId){
        	// Event descriptions depend on the event types, so the events are requested only once
        	// the types have arrived.
        	FleetUI.getInstance().getDataStore().fetchEvents(getAssetId());
        }
    }

    /**
     * Opens the map activity for this asset with the vehicle overlay through the base class
     * navigation.
     */
    private void showAssetOnMap() {
        Intent i = new Intent(getSherlockActivity(), MapViewActivity.class);
        i.putExtra("ASSET_ID", getAssetId());
        i.putExtra("MAP_OVERLAY_TYPE", MapV2Fragment.DisplayItems.SHOW_VEHICLE);
        doNavigation(i, Constants.FLEET_CLASS_MAP);
    }
    
    @Override
	public void onResume() {
		super.onResume();

        FleetDataStore store = FleetUI.getInstance().getDataStore();
        // Registers for exactly the event ids that dataManagerResultsAvailable and
        // dataManagerError handle; onPause removes the same set.
        store.registerAutoRefreshObserver(this);
		store.registerObserver(this, EventId.ASSET_DETAILS_UPDATED);
        store.registerObserver(this, EventId.LIST_UPDATE_FAVOURITES);
		store.registerObserver(this, EventId.VEHICLE_MOVEMENTS);
		store.registerObserver(this, EventId.GEOLOCATION);
		store.registerObserver(this, EventId.FLEET_EVENT_TYPES_WS);
		store.registerObserver(this, EventId.FLEET_EVENTS_WS);

		// Refreshes on every resume, so data is reloaded whenever the screen comes back.
		doRefresh();

        if (this.getIsDualPane()) {
            // Runs after doRefresh, so for a driver in dual pane both map navigations happen and
            // this one, for the main asset, comes last.
            showAssetOnMap();
        }
	}

	@Override
	public void onPause() {
		// Mirrors onResume so each registration is matched by a removal before the base class
		// pauses.
		FleetDataStore store = FleetUI.getInstance().getDataStore();
        store.removeAutoRefreshObserver(this);
		store.removeObserver(this, EventId.ASSET_DETAILS_UPDATED);
        store.removeObserver(this, EventId.LIST_UPDATE_FAVOURITES);
		store.removeObserver(this, EventId.VEHICLE_MOVEMENTS);
		store.removeObserver(this, EventId.GEOLOCATION);
		store.removeObserver(this, EventId.FLEET_EVENT_TYPES_WS);
		store.removeObserver(this, EventId.FLEET_EVENTS_WS);

		super.onPause();
    }
    
    /**
     * Requests new data and reports through the registered callbacks. The loading indicator is
     * posted to the UI thread so it works whichever thread calls this.
     */
    public void doRefresh(){
	    getSherlockActivity().runOnUiThread(new Runnable() {
			public void run() {
		    	showLoadingWithoutBlocking();
			}
		});

        // Both flags go back to false so rows show loading again until their results arrive.
        isAssetLoaded = false;
        isTripsLoaded = false;

        // mainAssetType is read from the fields, so it must have been set by
        // initDataFromMainAssetId before this chooses between vehicle and driver details.
        if (mainAssetType == AssetStatus.AssetType.VEHICLE) {
            FleetUI.getInstance().getDataStore().fetchVehicleDetails(getAssetId());
        } else {
            FleetUI.getInstance().getDataStore().fetchDriverDetails(getAssetId());

            // if we're viewing on the dual-pane
            // then map view should always be the associated vehicle
            if (this.getIsDualPane() && associatedAssetId != null) {
                Intent i = new Intent(getSherlockActivity(), MapViewActivity.class);
                i.putExtra("ASSET_ID", associatedAssetId);
                i.putExtra("MAP_OVERLAY_TYPE", MapV2Fragment.DisplayItems.SHOW_VEHICLE);
                doNavigation(i, Constants.FLEET_CLASS_MAP);
            }
        }

	    // Trips are requested for every asset type, not only vehicles.
	    FleetUI.getInstance().getDataStore().fetchAssetTrips(getAssetId());

	    // Without event types, getEventTypes fetches them, and their FLEET_EVENT_TYPES_WS result
	    // fetches the events.
	    if (FleetUI.getInstance().getDataStore().getEventTypes() != null) {
	        FleetUI.getInstance().getDataStore().fetchEvents(getAssetId());
	    }
    }
}
