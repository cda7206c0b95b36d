package com.garnolia.lib.mix.datastore;

import com.cyletix.data.DataHandler;
import com.cyletix.data.DataListener;
import com.cyletix.http.HttpManager;
import com.garnolia.lib.debug.Dbug;
import com.garnolia.lib.mix.data.model.AssetStatus;
import com.garnolia.lib.mix.data.model.DriverStatus;
import com.garnolia.lib.mix.data.model.LoginDetails;
import com.garnolia.lib.mix.data.model.Position;
import com.garnolia.lib.mix.data.model.PositionList;
import com.garnolia.lib.mix.data.model.VehicleMovement;
import com.garnolia.lib.mix.data.model.VehicleMovementList;
import com.garnolia.lib.mix.data.model.VehicleStatus;
import com.garnolia.lib.mix.miscellaneous.MixPreferences;
import com.garnolia.lib.ui.adapters.MainVehicleListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Settings, global flags/constants, caches, etc, etc...
 */
public abstract class MixDataStore extends BaseDataStore implements DataListener, DataManagerBroadcaster, AutoRefreshBroadcaster, ToastBroadcaster {
    /**
     * Number of threads to allocate for managing network requests.
     */
    private static final int MIX_HTTP_REQUEST_THREAD_POOL_SIZE = 5;

    /**
     * Interval in seconds; it stays -1 until startAutoRefreshTimer loads the saved value, and zero
     * or less means no timer runs.
     */
    int autoRefreshTimeInterval = -1;
    AutoRefreshTimerTask autoRefreshTask;
    Timer autoRefreshTimer;
    List<AutoRefreshObserver> autoRefreshObservers = new CopyOnWriteArrayList<AutoRefreshObserver>();
    List<ToastObserver> toastObservers = new CopyOnWriteArrayList<ToastObserver>();

    /**
     * Keyed by event id. Registering the same observer twice for one id adds it twice, so it is
     * notified twice.
     */
    Hashtable<Integer, List<DataManagerObserver>> dataManagerObservers = new Hashtable<Integer, List<DataManagerObserver>> ();

    protected String sessionId = "";
    protected LoginDetails loginDetails;

    protected Hashtable<String, AssetStatus> assetLookup = new Hashtable<String, AssetStatus>();
    protected List<VehicleStatus> vehicleSearchList = new ArrayList<VehicleStatus>();
    protected List<AssetStatus> driverSearchList = new ArrayList<AssetStatus>();
    protected List<AssetStatus> favouriteList = new ArrayList<AssetStatus>();

    protected MainVehicleListAdapter vehicleStatusListAdapter;


    public MixDataStore() {
        // This is a static HttpManager setting, applied each time a subclass is constructed.
        HttpManager.setInitialThreadPoolSize(MIX_HTTP_REQUEST_THREAD_POOL_SIZE);
    }

    /**
     * {@link TimerTask} object that gets called once every {@link #autoRefreshTimeInterval}
     * seconds to notify all registered {@link AutoRefreshObserver} objects that they
     * should refresh.
     */
    public class AutoRefreshTimerTask extends TimerTask {
        @Override
        public void run() {
            Dbug.log("                                                     <TICK>");
            // This runs on the Timer's own background thread, so doRefresh is never called on the
            // thread that registered the observer.
            broadcastAutoRefreshToObservers();
        }
    }

    protected void startAutoRefreshTimer() {
        // Stopping first means repeated calls never leave two timers ticking. A cancelled Timer
        // cannot be rescheduled, so a new one is built each time.
        stopAutoRefreshTimer();
        // The field is always overwritten here by the saved interval.
        autoRefreshTimeInterval = MixPreferences.loadAutoRefreshTimeInterval();
        if (autoRefreshTimeInterval > 0) {
            autoRefreshTask = new AutoRefreshTimerTask();
            autoRefreshTimer = new Timer("MixDataStore auto-refresh");
            // The first tick comes one interval after scheduling, then every interval, e.g. 30
            // seconds gives 30000 ms. Intervals above 2147483 seconds overflow the int millisecond
            // value.
            autoRefreshTimer.schedule(autoRefreshTask, (autoRefreshTimeInterval * 1000), (autoRefreshTimeInterval * 1000));
        }
    }

    public void stopAutoRefreshTimer() {
        if (autoRefreshTask != null) {
            autoRefreshTask.cancel();
            // Nulling both references is what lets registerAutoRefreshObserver tell that no timer
            // is running.
            autoRefreshTask = null;
        }

        if (autoRefreshTimer != null) {
            autoRefreshTimer.cancel();
            autoRefreshTimer = null;
        }
    }

    /*
     * Restores the saved vehicle and driver lists from the preferences.
     */
    public void loadAssetsFromDatabase() {
        // Vehicles are applied before drivers. Each setter replaces only its own asset type, so
        // the driver pass keeps the vehicles, and each pass sends its own broadcasts.
        List<VehicleStatus> savedVehicles = MixPreferences.loadVehicles();
        List<AssetStatus> savedDrivers = MixPreferences.loadDrivers();

        setVehicleList(savedVehicles);
        setDriverList(savedDrivers);
    }


    /**
     * Movement lists are keyed by asset id so they can be reattached to fresh objects that share
     * the id. Assets without movements are left out.
     */
    private Hashtable<String, VehicleMovementList> getMovementsFromAssets(final Hashtable<String, AssetStatus> assets) {
        final Hashtable<String, VehicleMovementList> foundMovements = new Hashtable<String, VehicleMovementList>();
        for (final AssetStatus curAsset : assets.values()) {
            final VehicleMovementList mov = curAsset.getMovements();
            if (mov != null) {
                foundMovements.put(curAsset.getId(), mov);
            }
        }
        return foundMovements;
    }

    private Hashtable<String, PositionList> getPositionsFromAssets(final Hashtable<String, AssetStatus> assets) {
        final Hashtable<String, PositionList> foundPositions = new Hashtable<String, PositionList>();
        for (final AssetStatus curAsset : assets.values()) {
            final PositionList pos = curAsset.getPositions();
            if (pos != null) {
                foundPositions.put(curAsset.getId(), pos);
            }
        }
        return foundPositions;
    }

    /**
     * Called to set a total update for the lists - this handles both vehicles and drivers.
     */
    public void setAssetLists(final List<VehicleStatus> newVehicles) {
        final Hashtable<String, VehicleMovementList> previousMovements = getMovementsFromAssets(assetLookup);
        final Hashtable<String, PositionList> previousPositions = getPositionsFromAssets(assetLookup);

        vehicleSearchList.clear();
        driverSearchList.clear();
        assetLookup.clear();
        favouriteList.clear();

        boolean vehiclesUpdated = false;
        boolean driversUpdated = false;
        if (newVehicles != null) {
            for (AssetStatus curAsset : newVehicles) {
                final String assetId = curAsset.getId();
                // On a duplicate id the first occurrence wins and later ones are skipped.
                if (!assetLookup.containsKey(assetId)) {
                    VehicleMovementList mov = previousMovements.get(assetId);
                    if (mov != null) {
                        curAsset.setMovements(mov);
                    }

                    PositionList pos = previousPositions.get(assetId);
                    if (pos != null) {
                        curAsset.setPositions(pos);
                    }


                    int assetType = curAsset.getType();
                    // Other types are only logged, but they still go into the lookup and may still
                    // be favourites.
                    if (assetType == AssetStatus.AssetType.VEHICLE) {
                        vehicleSearchList.add((VehicleStatus) curAsset);
                        vehiclesUpdated = true;
                    } else if (AssetStatus.AssetType.DRIVER == assetType) {
                        driverSearchList.add((DriverStatus) curAsset);
                        driversUpdated = true;
                    } else {
                        Dbug.log("Unknown AssetStatus.type [" + String.valueOf(assetType) + "] in DataStore.setSearchAssetList() for asset id [" + curAsset.getId() + "].");
                    }

                    if (curAsset.isFavourite()) {
                        favouriteList.add(curAsset);
                    }
                    assetLookup.put(assetId, curAsset);
                }
            }

            Collections.sort(vehicleSearchList, new AssetStatus.AlphaSorter());
            Collections.sort(driverSearchList, new AssetStatus.AlphaSorter());
            // Favourites are sorted with vehicles ahead of drivers, unlike the plain alphabetical
            // search lists.
            Collections.sort(favouriteList, new AssetStatus.VehiclesFirstAlphaSorter());

            if (vehiclesUpdated) {
                broadcastSuccessToObservers(EventId.LIST_UPDATE_ALL_VEHICLES, null);
            }
            if (driversUpdated) {
                broadcastSuccessToObservers(EventId.LIST_UPDATE_ALL_DRIVERS, null);
            }
            broadcastSuccessToObservers(EventId.LIST_UPDATE_FAVOURITES, null);
        }
    }


    /**
     * Called to set a total update for just the vehicle list
     */
    public synchronized void setVehicleList(List<VehicleStatus> newVehicles) {
        // Captured before the lookup is rebuilt, so a vehicle keeps its cached movements and
        // positions when it is replaced by a new object with the same id.
        Hashtable<String, VehicleMovementList> previousMovements = getMovementsFromAssets(assetLookup);
        Hashtable<String, PositionList> previousPositions = getPositionsFromAssets(assetLookup);

        vehicleSearchList.clear();
        int i = favouriteList.size();
        // The loop walks backwards so that removing an entry never shifts an index still to be
        // visited.
        while (i > 0) {
            final AssetStatus asset = favouriteList.get(i - 1);
            if (AssetStatus.AssetType.VEHICLE == asset.getType()) {
                favouriteList.remove(asset);
            }
            i--;
        }

        // A new table is built rather than removing entries while iterating over values().
        Hashtable<String, AssetStatus> noVehicles = new Hashtable<String, AssetStatus>();
        for (AssetStatus asset : assetLookup.values()) {
            if (AssetStatus.AssetType.VEHICLE != asset.getType()) {
                noVehicles.put(asset.getId(), asset);
            }
        }
        // This reassigns the field. Code still holding a table from getAssetLookup() keeps the old
        // contents.
        assetLookup = noVehicles;

        boolean vehiclesUpdated = false;
        if (newVehicles != null) {
            for (VehicleStatus curAsset : newVehicles) {
                final String assetId = curAsset.getId();
                // A new vehicle whose id is already held by a remaining driver is skipped.
                if (!assetLookup.containsKey(assetId)) {
                    VehicleMovementList mov = previousMovements.get(assetId);
                    if (mov != null) {
                        curAsset.setMovements(mov);
                    }

                    PositionList pos = previousPositions.get(assetId);
                    if (pos != null) {
                        curAsset.setPositions(pos);
                    }


                    int assetType = curAsset.getType();
                    if (assetType == AssetStatus.AssetType.VEHICLE) {
                        vehicleSearchList.add(curAsset);
                        vehiclesUpdated = true;
                    } else {
                        Dbug.log("Invalid AssetStatus.type [" + String.valueOf(assetType) + "] in DataStore.setVehicleList() for asset id [" + curAsset.getId() + "].");
                    }

                    if (curAsset.isFavourite()) {
                        favouriteList.add(curAsset);
                    }
                    assetLookup.put(assetId, curAsset);
                }
            }

            Collections.sort(vehicleSearchList, new AssetStatus.AlphaSorter());
            Collections.sort(favouriteList, new AssetStatus.VehiclesFirstAlphaSorter());

            if (vehiclesUpdated) {
                broadcastSuccessToObservers(EventId.LIST_UPDATE_ALL_VEHICLES, null);
            }
            broadcastSuccessToObservers(EventId.LIST_UPDATE_FAVOURITES, null);
        }
    }

    /**
     * Called to set a total update for just the driver list
     */
    public synchronized void setDriverList(List<AssetStatus> newDrivers) {
        driverSearchList.clear();
        int i = favouriteList.size();
        while (i > 0) {
            final AssetStatus asset = favouriteList.get(i - 1);
            if (AssetStatus.AssetType.DRIVER == asset.getType()) {
                favouriteList.remove(asset);
            }
            i--;
        }

        Hashtable<String, AssetStatus> noDrivers = new Hashtable<String, AssetStatus>();
        for (AssetStatus asset : assetLookup.values()) {
            if (AssetStatus.AssetType.DRIVER != asset.getType()) {
                noDrivers.put(asset.getId(), asset);
            }
        }
        assetLookup = noDrivers;

        boolean driversUpdated = false;
        if (newDrivers != null) {
            for (AssetStatus curAsset : newDrivers) {
                final String assetId = curAsset.getId();
                // A new driver whose id is already held by a remaining vehicle is skipped.
                if (!assetLookup.containsKey(assetId)) {
                    int assetType = curAsset.getType();
                    if (AssetStatus.AssetType.DRIVER == assetType) {
                        driverSearchList.add((DriverStatus)curAsset);
                        driversUpdated = true;
                    } else {
                        Dbug.log("Invalid AssetStatus.type [" + String.valueOf(assetType) + "] in DataStore.setDriverList() for asset id [" + curAsset.getId() + "].");
                    }

                    if (curAsset.isFavourite()) {
                        favouriteList.add((DriverStatus)curAsset);
                    }
                    assetLookup.put(assetId, curAsset);
                }
            }

            Collections.sort(driverSearchList, new AssetStatus.AlphaSorter());
            Collections.sort(favouriteList, new AssetStatus.VehiclesFirstAlphaSorter());
            if (driversUpdated) {
                broadcastSuccessToObservers(EventId.LIST_UPDATE_ALL_DRIVERS, null);
            }
            broadcastSuccessToObservers(EventId.LIST_UPDATE_FAVOURITES, null);
        }
    }

    /**
     * An asset already in the list (by equals) is ignored, with no save and no broadcast.
     * Otherwise the flag is set, the list is re-sorted, the status is saved and a broadcast is
     * sent.
     */
    public void addToFavourites(AssetStatus assetStatus) {
        if (!favouriteList.contains(assetStatus)) {
            favouriteList.add(assetStatus);
            assetStatus.setFavourite(true);
            Collections.sort(favouriteList, new AssetStatus.VehiclesFirstAlphaSorter());
            MixPreferences.updateSavedFavouriteStatus(assetStatus.getId(), true);
            broadcastSuccessToObservers(EventId.LIST_UPDATE_FAVOURITES, null);
        }
    }

    /**
     * Null is ignored. The asset's own favourite flag is not cleared here;
     * toggleAssetFavouriteStatus does that. The status is saved and broadcast even if the asset
     * was not in the list.
     */
    public void removeFromFavourites(AssetStatus assetStatus) {
        if (assetStatus != null) {
            favouriteList.remove(assetStatus);
            Collections.sort(favouriteList, new AssetStatus.VehiclesFirstAlphaSorter());
            MixPreferences.updateSavedFavouriteStatus(assetStatus.getId(), false);
            broadcastSuccessToObservers(EventId.LIST_UPDATE_FAVOURITES, null);
        }
    }

    /**
     * The flag is set before adding or removing. Returns the new state, so true means the asset is
     * now a favourite. A null argument is not checked.
     */
    public boolean toggleAssetFavouriteStatus(AssetStatus assetStatus) {
        if (assetStatus.isFavourite()) {
            assetStatus.setFavourite(false);
            removeFromFavourites(assetStatus);
        } else {
            assetStatus.setFavourite(true);
            addToFavourites(assetStatus);
        }
        return assetStatus.isFavourite();
    }


    /**
     * Adds a {@link DataManagerObserver} registration for the specified event id.
     */
    @Override
    public void registerObserver(DataManagerObserver dataManagerObserver, int id) {
        if (dataManagerObservers != null) {
            List<DataManagerObserver> curObservers = dataManagerObservers.get(id);
            if (curObservers == null) {
                curObservers = new CopyOnWriteArrayList<DataManagerObserver>();
            }
            curObservers.add(dataManagerObserver);
            // This stores the list when it was just created for a new id.
            dataManagerObservers.put(id, curObservers);
        }
    }

    /**
     * Removes a {@link DataManagerObserver} registration for a particular event id
     */
    @Override
    public void removeObserver(DataManagerObserver dataManagerObserver, int id) {
        if (dataManagerObservers != null) {
            List<DataManagerObserver> curObservers = dataManagerObservers.get(id);
            if (curObservers != null) {
                curObservers.remove(dataManagerObserver);
                dataManagerObservers.put(id, curObservers);
            }
        }
    }

    /**
     * Broadcast notification of when an action has completed successfully
     */
    @Override
    public void broadcastSuccessToObservers(int id, DataHandler dataHandler) {
        Dbug.log("Event " + id + " - SUCCESS");
        // Nothing happens when no one is registered for the id. A snapshot of the list is
        // iterated, so observers may register or leave meanwhile, on any thread.
        List<DataManagerObserver> curObservers = dataManagerObservers.get(id);
        if (curObservers != null) {
            for (DataManagerObserver dataManagerObserver : curObservers) {
                if (dataManagerObserver != null) {
                    dataManagerObserver.dataManagerResultsAvailable(id, dataHandler);
                }
            }
        }
    }

    /**
     * Broadcast notification that an action has failed for some reason
     */
    @Override
    public void broadcastErrorToObservers(int id, String errorMessage) {
        Dbug.log("Event " + id + " - ERROR (" + errorMessage + ")");
        // Same iteration rule as for success broadcasts.
        List<DataManagerObserver> curObservers = dataManagerObservers.get(id);
        if (curObservers != null) {
            for (DataManagerObserver dataManagerObserver : curObservers) {
                if (dataManagerObserver != null) {
                    dataManagerObserver.dataManagerError(id, errorMessage);
                }
            }
        }
    }


    /**
     * Register for {@link AutoRefreshObserver} notifications
     */
    @Override
    public void registerAutoRefreshObserver(final AutoRefreshObserver autoRefreshObserver) {
        // Null is ignored.
        if (autoRefreshObserver != null) {
            // If we have no registrants, and then add a new registrant,
            // ensure the timer gets started
            boolean mustStartTimer = false;

            if (autoRefreshObservers == null) {
                autoRefreshObservers = new CopyOnWriteArrayList<AutoRefreshObserver>();
                mustStartTimer = true;
            }
            autoRefreshObservers.add(autoRefreshObserver);

            // When the saved interval is zero or less, no timer exists, so every registration
            // reloads the preference and tries again.
            if (autoRefreshTimer == null || autoRefreshTask == null) {
                // There should never be a case where autoRefreshTimer != null but
                // the Task itself has been set to null. removeAutoRefreshObserver()
                // and stopAutoRefreshTimer() help ensure this!
                mustStartTimer = true;
            }

            if (mustStartTimer) {
                // This restarts the timer, so a running tick cycle begins again from a full
                // interval.
                startAutoRefreshTimer();
            }
        }
    }


    /**
     * Remove a previous {@link AutoRefreshObserver} registration
     */
    @Override
    public void removeAutoRefreshObserver(final AutoRefreshObserver autoRefreshObserver) {
        if (autoRefreshObserver != null) {
            if (autoRefreshObservers != null) {
                autoRefreshObservers.remove(autoRefreshObserver);
            }

            // The timer stops as soon as the last observer is removed.
            if (autoRefreshObservers == null || autoRefreshObservers.size() == 0) {
                stopAutoRefreshTimer();
            }
        }
    }

    @Override
    public void broadcastAutoRefreshToObservers() {
        Dbug.log("Auto-refresh notification (" + autoRefreshTimeInterval + " seconds)");
        // The timer thread iterates a snapshot, so observers may come and go meanwhile.
        for (AutoRefreshObserver autoRefreshObserver : autoRefreshObservers) {
            if (autoRefreshObserver != null) {
                autoRefreshObserver.doRefresh();
            }
        }
    }


    @Override
    public void registerToastObserver(ToastObserver toastObserver) {
        if (toastObserver != null) {
            // Null is ignored; duplicates are allowed and notified once per registration.
            toastObservers.add(toastObserver);
        }
    }

    @Override
    public void removeToastObserver(ToastObserver toastObserver) {
        if (toastObserver != null && toastObservers != null) {
            toastObservers.remove(toastObserver);
        }
    }

    @Override
    public void broadcastToastToObservers(String message) {
        Dbug.log("Toast: [" + message + "]");
        // A snapshot of the list is iterated, so observers may come and go meanwhile.
        for (ToastObserver toastObserver : toastObservers) {
            if (toastObserver != null) {
                toastObserver.doToast(message);
            }
        }
    }


    /**
     * Get a {@link VehicleStatus} object from {@link #assetLookup} by it's
     * (private) asset id. If there is no such id, or asset is not a vehicle,
     * null will be returned
     */
    public VehicleStatus getVehicleById(final String vehicleId) {
        // The result depends on the object's class, not on its type field.
        AssetStatus asset = getAssetById(vehicleId);
        return asset instanceof VehicleStatus ? (VehicleStatus) asset : null;
    }

    /**
     * Get a {@link DriverStatus} object from {@link #assetLookup} by it's
     * (private) asset id. If there is no such id, or asset is not a driver,
     * null will be returned.
     */
    public DriverStatus getDriverById(final String driverId) {
        AssetStatus asset = getAssetById(driverId);
        return asset instanceof DriverStatus ? (DriverStatus) asset : null;
    }

    /**
     * Get a {@link AssetStatus} object from {@link #assetLookup} by it's
     * (private) asset id. If there is no such id, null will be returned.
     */
    public AssetStatus getAssetById(final String assetId) {
        // The null check matters because Hashtable.get throws NullPointerException for a null key.
        return (assetId == null) ? null : assetLookup.get(assetId);
    }

    /**
     * Get a {@link VehicleMovementList} of {@link VehicleMovement} objects
     * from the {@link #assetLookup} by it's (private) asset id. If there is
     * no such id, null will be returned
     *
     * @param assetId The id of the asset that we want the movement data for
     */
    public VehicleMovementList getMovementListByAssetId(final String assetId) {
        final AssetStatus asset = getAssetById(assetId);
        return (asset == null) ? null : asset.getMovements();
    }


    /**
     * Get a {@link VehicleMovement} object (by it's movement id) from the
     * {@link VehicleMovementList} of a {@link AssetStatus}. If there is no
     * such id, or the AssetStatus parameter is null, null will be returned
     *
     * @param movementId            Valid movement id you want the movement data for
     * @param asset                 The asset who ran this movement
     */
    public VehicleMovement getMovementById(final String movementId, final AssetStatus asset) {
        // Linear scan that returns the first match. Entries with a null movement id never match.
        VehicleMovement movement = null;
        if (movementId != null && asset != null) {
            final VehicleMovementList movements = asset.getMovements();
            if (movements != null) {
                for (VehicleMovement curMovement : movements) {
                    if (movementId.equals(curMovement.getMovementId())) {
                        movement = curMovement;
                        break;
                    }
                }
            }
        }

        return movement;
    }

    /**
     * Get a {@link VehicleMovement} object (by it's movement id) from the
     * {@link VehicleMovementList} of a {@link AssetStatus}. If there is no
     * such id, null will be returned
     * @param assetId               Valid asset id that ran this trip
     * @param movementId            Valid movement id you want the movement data for
     */
    public VehicleMovement getMovementById(final String assetId, final String movementId) {
        AssetStatus asset = getAssetById(assetId);
        return getMovementById(movementId, asset);
    }


    /**
     * Finds the correct {@link Position} by looking up an asset, locating it's
     * {@link com.garnolia.lib.mix.data.model.PositionList} of positions and searching
     * within that for the specified position id.
     * If such a position id is not found, null is returned.
     * If the asset id is null, null is returned.
     * If the position id is null, the asset's current position is returned.
     * If the optional movement id is specified, the movement's track positions are searched instead.
     *
     * @param assetId               id of asset whose PositionList we want to search
     * @param movementId            The id of the movement if Optional
     * @param positionId            The id of the position to locate
     */
    public Position getPositionById(final String assetId, final String movementId, final String positionId) {
        // Given a movement id whose movement is not found, this returns null and does not fall
        // back to the asset's own positions.
        Position position = null;
        if (assetId != null) {
            final AssetStatus asset = getAssetById(assetId);
            if (asset != null) {
                if (positionId == null) {
                    position = asset.getPosition();
                } else {
                    PositionList positions = null;
                    if (movementId != null) {
                        VehicleMovement mov = getMovementById(assetId, movementId);
                        if (mov != null) {
                            positions = mov.getMovementTrackPositions();
                        }
                    } else {
                        positions = asset.getPositions();
                    }

                    if (positions != null) {
                        for (final Position curPos : positions) {
                            if (positionId.equals(curPos.getPositionId())) {
                                position = curPos;
                                break;
                            }
                        }
                    }
                }
            }
        }

        return position;
    }


    /**
     * Used to set an asset's (already loaded) {@link VehicleMovementList} of
     * {@link VehicleMovement} objects.
     *
     * Data may be accessed later by calling {@link #getMovementListByAssetId(String)}.
     *
     * @return An {@link AssetStatus} object if a matching asset was
     * found, otherwise null
     */
    public AssetStatus addMovementListToAsset(final VehicleMovementList movements, final String assetId) {
        // An unknown or null id returns null and changes nothing. A null list replaces the
        // existing one.
        AssetStatus asset = getAssetById(assetId);
        if (asset != null) {
            asset.setMovements(movements);
        }
        return asset;
    }

    /**
     * Used to set an asset's (already loaded) {@link PositionList} of
     * {@link Position} objects
     *
     * @return An {@link AssetStatus} object if a matching asset was
     * found, otherwise null
     */
    public AssetStatus addPositionListToAsset(final PositionList positions, final String assetId) {
        AssetStatus asset = getAssetById(assetId);
        if (asset != null) {
            asset.setPositions(positions);
        }
        return asset;
    }

    /**
     * Used to set a movement's (already loaded) {@link PositionList} of
     * {@link Position} objects that make up that movement's track positions
     *
     * @return An {@link AssetStatus} object if a matching vehicle was
     * found, otherwise null
     */
    public AssetStatus addTrackPositionsToMovement(final PositionList positions, final String assetId, final String movementId) {
        // Only vehicles are looked up. The vehicle is returned even when the movement id is not
        // found.
        AssetStatus asset = getVehicleById(assetId);
        if (asset != null) {
            VehicleMovement movement = getMovementById(movementId, asset);
            if (movement != null) {
                movement.setMovementTrackPositions(positions);
            }
        }
        return asset;
    }


    public LoginDetails getLoginDetails() {
        return loginDetails;
    }
    public String getSessionId() {
        return sessionId;
    }
    public void setSessionId(final String sessionId) {
        this.sessionId = sessionId;
    }

    public List<VehicleStatus> getVehicleSearchList() {
        return vehicleSearchList;
    }
    public void setVehicleSearchList(final List<VehicleStatus> vehicleSearchList) {
        // Later setVehicleList or setAssetLists calls clear and refill whichever list is installed
        // here.
        this.vehicleSearchList = vehicleSearchList;
    }

    public List<AssetStatus> getDriverSearchList() {
        return driverSearchList;
    }
    public void setDriverSearchList(final List<AssetStatus> driverSearchList) {
        this.driverSearchList = driverSearchList;
    }

    public List<AssetStatus> getFavouriteList() {
        return favouriteList;
    }
    public void setFavouriteList(final List<AssetStatus> favouriteList) {
        this.favouriteList = favouriteList;
    }

    public Hashtable<String, AssetStatus> getAssetLookup() {
        return assetLookup;
    }
    /**
     * Later setVehicleList and setDriverList calls replace this table with a new one.
     */
    public void setAssetLookup(final Hashtable<String, AssetStatus> assetLookup) {
        this.assetLookup = assetLookup;
    }

    public MainVehicleListAdapter getVehicleStatusListAdapter() {
        return vehicleStatusListAdapter;
    }
    public void setVehicleStatusListAdapter(final MainVehicleListAdapter vehicleStatusListAdapter) {
        this.vehicleStatusListAdapter = vehicleStatusListAdapter;
    }

    public int getAutoRefreshTimeInterval() {
        return autoRefreshTimeInterval;
    }
    public void setAutoRefreshTimeInterval(final int autoRefreshTimeInterval, boolean persistChanges) {
        this.autoRefreshTimeInterval = autoRefreshTimeInterval;
        // Saved before the timer starts, as the timer reloads the saved interval. With
        // persistChanges false, the saved preference is left unchanged.
        if (persistChanges) {
            MixPreferences.saveAutoRefreshTimeInterval(autoRefreshTimeInterval);
        }
        startAutoRefreshTimer();
    }
    public void setAutoRefreshTimeInterval(final int autoRefreshTimeInterval) {
        // Changes are persisted by default.
        setAutoRefreshTimeInterval(autoRefreshTimeInterval, true);
    }

    public abstract void fetchGeoLocationForAsset(final String eventId, final String latitude, final String longitude);

    public abstract void fetchGeoLocationForPosition(final String assetId, final String movementId, final int subtripId, final String positionId, final String latitude, final String longitude);

    public void fetchGeoLocationForPosition(final String assetId, final String movementId, final int subtripId, final String positionId, final String latitude, final String longitude, final String eventId){
        // eventId is not passed on here.
        fetchGeoLocationForPosition(assetId, movementId, subtripId, positionId, latitude, longitude);
    }

}
