/*
 * Stores vehicle and driver status lists for each customer in a local SQLite database and reads
 * them back as model objects. Each operation works on the shared database handle that openToRead
 * or openToWrite sets, so one of them must be called first and close last. The select methods map
 * cursor rows to VehicleStatus or DriverStatus objects. The favourite-only selects return asset id
 * to flag maps in the same shape the insert methods accept, so flags read before a delete can be
 * reapplied to freshly inserted rows. Most query, insert and update failures are logged and
 * swallowed rather than thrown.
 */
package com.garnolia.lib.mix.data.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.garnolia.lib.debug.Dbug;
import com.garnolia.lib.mix.data.model.AssetStatus;
import com.garnolia.lib.mix.data.model.DriverStatus;
import com.garnolia.lib.mix.data.model.Position;
import com.garnolia.lib.mix.data.model.VehicleStatus;
import com.garnolia.lib.mix.miscellaneous.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * Holds one helper and one database handle at a time; each open call replaces both, and every
 * query method depends on that handle.
 */
public class MixDbAdapter {
    public static final String MIX_DB_NAME = "MixData.db";
    public static final int MIX_DB_VERSION = 1;

    private static final String VEHICLES_TABLE = "VEHICLES";
    private static final String DRIVERS_TABLE = "DRIVERS";

    /**
     * Kept only so the open methods can build a new helper on each call.
     */
    private Context context;
    private MixDbHelper dbHelper;
    /**
     * Set by the open methods and used by every select, delete, insert and update; it stays null
     * until one of them has run.
     */
    private SQLiteDatabase database;

    public MixDbAdapter(Context context) {
        this.context = context;
    }

    /**
     * The database name and version are passed to the helper, which creates the file and runs
     * onCreate the first time it is opened.
     */
    public MixDbAdapter openToRead() throws SQLException {
        dbHelper = new MixDbHelper(context, MIX_DB_NAME, null, MIX_DB_VERSION);
        database = dbHelper.getReadableDatabase();
        return this;
    }

    /**
     * Same as openToRead but asks for a writable handle, which the delete, insert and update
     * methods need.
     */
    public MixDbAdapter openToWrite() throws SQLException {
        dbHelper = new MixDbHelper(context, MIX_DB_NAME, null, MIX_DB_VERSION);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closing the helper also closes the database it opened, so the handle must not be used
     * afterwards; it needs a prior open call, since dbHelper is null until then.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * A null customer id, an empty result or any exception all yield an empty or partial list,
     * never null.
     */
    public List<VehicleStatus> selectAllVehiclesForCustomer(String customerId) {
        List<VehicleStatus> vehicleStatuses = new ArrayList<>();

        if (customerId != null) {
            Cursor cursor;

            try {
                // The customer id is passed as a bound argument, not concatenated into the SQL
                // text.
                cursor = database.rawQuery(SqlScripts.SELECT_ALL_VEHICLES_FOR_CUSTOMER, new String[]{customerId});
                try {

                    // moveToFirst returns false on an empty result, so the do-while body runs only
                    // when there is at least one row.
                    if (cursor.moveToFirst()) {
                        do {
                            // Cursor columns are zero-based and read in the exact order of the
                            // SELECT list; adding or reordering a column in the query shifts every
                            // index after it.
                            int columnIndex = 0;
                            String assetId = cursor.getString(columnIndex++);
                            String assetName = cursor.getString(columnIndex++);
                            String assetDescription = cursor.getString(columnIndex++);
                            int isFavourite = cursor.getInt(columnIndex++);
                            String positionDate = cursor.getString(columnIndex++);
                            String positionSpeed = cursor.getString(columnIndex++);
                            String positionHeading = cursor.getString(columnIndex++);
                            String positionLatitude = cursor.getString(columnIndex++);
                            String positionLongitude = cursor.getString(columnIndex++);

                            // Any nonzero stored integer counts as favourite; the insert and
                            // update methods only ever write 1 or 0.
                            boolean vehicleIsFavourite = (isFavourite != 0);
                            Date posDate = null;
                            // A missing date leaves the position's date null instead of handing
                            // null to the parser.
                            if (positionDate != null) {
                                posDate = Utils.stringToDate(positionDate, "yyyy-MM-dd'T'HH:mm:ss'Z'");
                            }

                            // A Position object is attached even when every position column is
                            // null, so callers get a position with null fields rather than no
                            // position.
                            VehicleStatus vehicleStatus = new VehicleStatus(assetId, assetName, assetDescription);
                            vehicleStatus.setFavourite(vehicleIsFavourite);
                            Position position = new Position();
                            position.setDateTime(posDate);
                            position.setSpeed(positionSpeed);
                            position.setHeading(positionHeading);
                            position.setLatitude(positionLatitude);
                            position.setLongitude(positionLongitude);
                            vehicleStatus.setPosition(position);

                            vehicleStatuses.add(vehicleStatus);
                        } while (cursor.moveToNext());
                    }

                } finally {
                    // Runs on normal exit and when mapping a row throws, so the cursor is released
                    // before the catch below logs the error.
                    cursor.close();
                }
            } catch (SQLiteException sqle) {
                Dbug.log("SQLite exception in SELECT query: " + sqle.getMessage());
            } catch (Exception e) {
                Dbug.log("Exception in SELECT query: " + e.getMessage());
            }
        }

        return vehicleStatuses;
    }

    /**
     * Returns AssetStatus as the element type although every element built here is a DriverStatus,
     * matching the list type insertDriversWithFavouriteStatuses accepts.
     */
    public List<AssetStatus> selectAllDriversForCustomer(String customerId) {
        List<AssetStatus> driverStatuses = new ArrayList<>();

        if (customerId != null) {
            Cursor cursor;

            try {
                cursor = database.rawQuery(SqlScripts.SELECT_ALL_DRIVERS_FOR_CUSTOMER, new String[]{customerId});
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            // Indexes 4 to 11 are four available and total pairs in daily, weekly,
                            // two-weekly and monthly order, matching the SELECT list and the
                            // insert bindings.
                            int columnIndex = 0;
                            String assetId = cursor.getString(columnIndex++);
                            String assetName = cursor.getString(columnIndex++);
                            String assetDescription = cursor.getString(columnIndex++);
                            int isFavourite = cursor.getInt(columnIndex++);
                            int dailyTimeAvailable = cursor.getInt(columnIndex++);
                            int dailyTimeTotal = cursor.getInt(columnIndex++);
                            int weeklyTimeAvailable = cursor.getInt(columnIndex++);
                            int weeklyTimeTotal = cursor.getInt(columnIndex++);
                            int twoWeeklyTimeAvailable = cursor.getInt(columnIndex++);
                            int twoWeeklyTimeTotal = cursor.getInt(columnIndex++);
                            int monthlyTimeAvailable = cursor.getInt(columnIndex++);
                            int monthlyTimeTotal = cursor.getInt(columnIndex++);

                            boolean driverIsFavourite = (isFavourite != 0);

                            DriverStatus driverStatus = new DriverStatus(assetId, assetName, assetDescription);
                            driverStatus.setFavourite(driverIsFavourite);

                            // Each period gets its own TimeResource tagged with its period type;
                            // the insert method reads the minutes back through these same four
                            // getters.
                            DriverStatus.TimeResource dailyTimeResource = new DriverStatus.TimeResource(DriverStatus.TimeResource.PeriodType.DAILY, dailyTimeAvailable, dailyTimeTotal);
                            driverStatus.setDailyTimeResource(dailyTimeResource);

                            DriverStatus.TimeResource weeklyTimeResource = new DriverStatus.TimeResource(DriverStatus.TimeResource.PeriodType.WEEKLY, weeklyTimeAvailable, weeklyTimeTotal);
                            driverStatus.setWeeklyTimeResource(weeklyTimeResource);

                            DriverStatus.TimeResource twoWeeklyTimeResource = new DriverStatus.TimeResource(DriverStatus.TimeResource.PeriodType.TWO_WEEKLY, twoWeeklyTimeAvailable, twoWeeklyTimeTotal);
                            driverStatus.setTwoWeeklyTimeResource(twoWeeklyTimeResource);

                            DriverStatus.TimeResource monthlyTimeResource = new DriverStatus.TimeResource(DriverStatus.TimeResource.PeriodType.MONTHLY, monthlyTimeAvailable, monthlyTimeTotal);
                            driverStatus.setMonthlyTimeResource(monthlyTimeResource);

                            driverStatuses.add(driverStatus);
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            } catch (SQLiteException sqle) {
                Dbug.log("SQLite exception in SELECT query: " + sqle.getMessage());
            } catch (Exception e) {
                Dbug.log("Exception in SELECT query: " + e.getMessage());
            }
        }

        return driverStatuses;
    }

    /**
     * The query keeps only rows with isFavourite = 1, so every value in the returned map is true;
     * an asset with no entry is either not favourite or not stored.
     */
    public Hashtable<String, Boolean> selectFavouriteVehiclesForCustomer(String customerId) {
        Hashtable<String, Boolean> vehicleFavourites = new Hashtable<>();

        if (customerId != null) {
            Cursor cursor;

            try {
                cursor = database.rawQuery(SqlScripts.SELECT_FAVOURITE_VEHICLE_IDS_FOR_CUSTOMER, new String[]{customerId});
                try {
                    // getCount is only used for the log line; it forces the cursor to count every
                    // row before iteration starts.
                    Dbug.log("Cursor opened with " + cursor.getCount() + " rows.");
                    if (cursor.moveToFirst()) {
                        do {
                            int columnIndex = 0;
                            String assetId = cursor.getString(columnIndex++);
                            int isFavourite = cursor.getInt(columnIndex++);

                            boolean vehicleIsFavourite = (isFavourite != 0);
                            // Hashtable rejects null keys, so a row with a null assetId throws
                            // here; the generic catch logs it and the map keeps only the rows read
                            // before it.
                            vehicleFavourites.put(assetId, new Boolean(vehicleIsFavourite));
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            } catch (SQLiteException sqle) {
                Dbug.log("SQLite exception in SELECT query: " + sqle.getMessage());
            } catch (Exception e) {
                Dbug.log("Exception in SELECT query: " + e.getMessage());
            }
        }

        return vehicleFavourites;
    }

    /**
     * Driver counterpart of selectFavouriteVehiclesForCustomer; the same true-only values and
     * null-key behaviour apply.
     */
    public Hashtable<String, Boolean> selectFavouriteDriversForCustomer(String customerId) {
        Hashtable<String, Boolean> driverFavourites = new Hashtable<>();

        if (customerId != null) {
            Cursor cursor;

            try {
                cursor = database.rawQuery(SqlScripts.SELECT_FAVOURITE_DRIVER_IDS_FOR_CUSTOMER, new String[]{customerId});
                try {
                    Dbug.log("Cursor opened with " + cursor.getCount() + " rows.");
                    if (cursor.moveToFirst()) {
                        do {
                            int columnIndex = 0;
                            String assetId = cursor.getString(columnIndex++);
                            int isFavourite = cursor.getInt(columnIndex++);

                            boolean driverIsFavourite = (isFavourite != 0);
                            driverFavourites.put(assetId, new Boolean(driverIsFavourite));
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            } catch (SQLiteException sqle) {
                Dbug.log("SQLite exception in SELECT query: " + sqle.getMessage());
            } catch (Exception e) {
                Dbug.log("Exception in SELECT query: " + e.getMessage());
            }
        }

        return driverFavourites;
    }

    /**
     * Removes every vehicle row for the customer; a null id does nothing rather than matching
     * rows. Exceptions are not caught here, unlike the select and insert methods.
     */
    public void deleteAllVehiclesForCustomer(String customerId) {
        if (customerId != null) {
            database.delete(VEHICLES_TABLE, "customerId=?", new String[]{customerId});
        }
    }

    /**
     * Same as the vehicle delete but for driver rows; the tables are cleared separately.
     */
    public void deleteAllDriversForCustomer(String customerId) {
        if (customerId != null) {
            database.delete(DRIVERS_TABLE, "customerId=?", new String[]{customerId});
        }
    }

    /**
     * An empty or null list inserts nothing. The schema has no unique key on customer and asset
     * id, so inserting the same list twice without deleting first stores each asset twice.
     */
    public void insertVehiclesWithFavouriteStatuses(String customerId, List<VehicleStatus> vehicleStatuses, Hashtable<String, Boolean> vehicleFavourites) {
        if (vehicleStatuses != null && vehicleStatuses.size() != 0) {
            try {
                // A null map is replaced by an empty one, so every vehicle falls back to its own
                // favourite flag.
                if (vehicleFavourites == null) {
                    vehicleFavourites = new Hashtable<>();
                }
                // Compiled once and reused for every row; the finally below closes it even when an
                // insert fails.
                SQLiteStatement sql = database.compileStatement(SqlScripts.INSERT_VEHICLE);
                try {
                    for (VehicleStatus vehicle : vehicleStatuses) {

                        String assetId = vehicle.getId();
                        // The stored flag wins over the object's flag. Example: a map of {"A":
                        // true} and vehicle A with favourite false stores 1 for A, while vehicle
                        // B, absent from the map, stores its own flag.
                        Boolean isFavourite = vehicleFavourites.get(assetId);
                        if (isFavourite == null) {
                            isFavourite = new Boolean(vehicle.isFavourite());
                        }

                        // Clearing matters because a vehicle without a position binds only five of
                        // the ten parameters; unbound parameters insert as NULL instead of
                        // repeating the previous row's position values.
                        sql.clearBindings();

                        // Statement parameters are one-based, unlike the zero-based cursor columns
                        // in the select methods, and follow the column list of INSERT_VEHICLE.
                        int columnIndex = 1;
                        sql.bindString(columnIndex++, customerId);
                        sql.bindString(columnIndex++, vehicle.getId());
                        sql.bindString(columnIndex++, vehicle.getName());
                        sql.bindString(columnIndex++, vehicle.getDescription());
                        // Booleans are stored as 1 or 0 so the selects' nonzero test and the
                        // favourite queries' isFavourite = 1 filter both match.
                        sql.bindLong(columnIndex++, (isFavourite.booleanValue() ? 1 : 0));
                        Position position = vehicle.getPosition();
                        if (position != null) {
                            // Uses the same pattern the select method parses, so a stored date
                            // reads back the same way.
                            sql.bindString(columnIndex++, Utils.dateToString(position.getDateTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'"));
                            sql.bindString(columnIndex++, position.getSpeed());
                            sql.bindString(columnIndex++, position.getHeading());
                            sql.bindString(columnIndex++, position.getLatitude());
                            sql.bindString(columnIndex++, position.getLongitude());
                        }
                        // No transaction wraps the loop, so rows inserted before a failure stay in
                        // the table while the remaining rows are skipped.
                        sql.executeInsert();
                        // Updated only after a successful insert, so the in-memory object ends up
                        // with the flag that was written.
                        vehicle.setFavourite(isFavourite);
                    }
                } finally {
                    sql.close();
                }
            } catch (SQLiteException sqle) {
                Dbug.log("SQLite exception in SELECT query: " + sqle.getMessage());
            } catch (Exception e) {
                Dbug.log("Exception in SELECT query: " + e.getMessage());
            }
        }
    }

    /**
     * Works like insertVehiclesWithFavouriteStatuses but with thirteen parameters for the driver
     * columns.
     */
    public void insertDriversWithFavouriteStatuses(String customerId, List<AssetStatus> driverStatuses, Hashtable<String, Boolean> driverFavourites) {
        if (driverStatuses != null && driverStatuses.size() != 0) {
            try {
                if (driverFavourites == null) {
                    driverFavourites = new Hashtable<>();
                }
                SQLiteStatement sql = database.compileStatement(SqlScripts.INSERT_DRIVER);
                try {
                    for (AssetStatus asset : driverStatuses) {
                        // Elements that are not DriverStatus are skipped without any log or error,
                        // since only drivers carry the time resources bound below.
                        if (asset instanceof DriverStatus) {
                            DriverStatus driver = (DriverStatus) asset;

                            String assetId = driver.getId();
                            Boolean isFavourite = driverFavourites.get(assetId);
                            if (isFavourite == null) {
                                isFavourite = new Boolean(driver.isFavourite());
                            }

                            // All four time resources are read before any binding starts; if one
                            // is null the resulting exception is logged by the generic catch and
                            // this and later drivers are not inserted.
                            DriverStatus.TimeResource dailyTimeResource = driver.getDailyTimeResource();
                            int dailyTimeAvailable = dailyTimeResource.getAvailableMinutes();
                            int dailyTimeTotal = dailyTimeResource.getTotalMinutes();
                            DriverStatus.TimeResource weeklyTimeResource = driver.getWeeklyTimeResource();
                            int weeklyTimeAvailable = weeklyTimeResource.getAvailableMinutes();
                            int weeklyTimeTotal = weeklyTimeResource.getTotalMinutes();
                            DriverStatus.TimeResource twoWeeklyTimeResource = driver.getTwoWeeklyTimeResource();
                            int twoWeeklyTimeAvailable = twoWeeklyTimeResource.getAvailableMinutes();
                            int twoWeeklyTimeTotal = twoWeeklyTimeResource.getTotalMinutes();
                            DriverStatus.TimeResource monthlyTimeResource = driver.getMonthlyTimeResource();
                            int monthlyTimeAvailable = monthlyTimeResource.getAvailableMinutes();
                            int monthlyTimeTotal = monthlyTimeResource.getTotalMinutes();

                            // Every parameter is bound for each driver, so clearing here only
                            // resets state left from the previous row.
                            sql.clearBindings();

                            int columnIndex = 1;
                            sql.bindString(columnIndex++, customerId);
                            sql.bindString(columnIndex++, driver.getId());
                            sql.bindString(columnIndex++, driver.getName());
                            sql.bindString(columnIndex++, driver.getDescription());
                            sql.bindLong(columnIndex++, (isFavourite.booleanValue() ? 1 : 0));
                            sql.bindLong(columnIndex++, dailyTimeAvailable);
                            sql.bindLong(columnIndex++, dailyTimeTotal);
                            sql.bindLong(columnIndex++, weeklyTimeAvailable);
                            sql.bindLong(columnIndex++, weeklyTimeTotal);
                            sql.bindLong(columnIndex++, twoWeeklyTimeAvailable);
                            sql.bindLong(columnIndex++, twoWeeklyTimeTotal);
                            sql.bindLong(columnIndex++, monthlyTimeAvailable);
                            sql.bindLong(columnIndex++, monthlyTimeTotal);
                            sql.executeInsert();
                            // Keeps the object's flag in line with the value just stored, as in
                            // the vehicle insert.
                            driver.setFavourite(isFavourite);
                        }
                    }
                } finally {
                    sql.close();
                }
            } catch (SQLiteException sqle) {
                Dbug.log("SQLite exception in SELECT query: " + sqle.getMessage());
            } catch (Exception e) {
                Dbug.log("Exception in SELECT query: " + e.getMessage());
            }
        }
    }

    /**
     * Thin wrapper that picks the vehicle table's update script for updateFavouriteStatus.
     */
    public void updateVehicleFavouriteStatus(String customerId, String assetId, boolean isFavourite) {
        updateFavouriteStatus(customerId, assetId, isFavourite, SqlScripts.UPDATE_VEHICLE_FAVOURITE_STATUS);
    }

    /**
     * Thin wrapper that picks the driver table's update script for updateFavouriteStatus.
     */
    public void updateDriverFavouriteStatus(String customerId, String assetId, boolean isFavourite) {
        updateFavouriteStatus(customerId, assetId, isFavourite, SqlScripts.UPDATE_DRIVER_FAVOURITE_STATUS);
    }

    /**
     * The script must take its parameters in the order flag, customer id, asset id, as both update
     * scripts do. If no row matches the customer and asset, nothing changes and nothing is
     * reported.
     */
    public void updateFavouriteStatus(String customerId, String assetId, boolean isFavourite, String sqlScript) {
        // Only the asset id is checked for null here.
        if (assetId != null) {
            try {
                SQLiteStatement sql = database.compileStatement(sqlScript);
                try {
                    sql.clearBindings();

                    int columnIndex = 1;
                    // Binding order follows the script text: the SET value first, then the two
                    // WHERE values.
                    sql.bindLong(columnIndex++, (isFavourite ? 1 : 0));
                    sql.bindString(columnIndex++, customerId);
                    sql.bindString(columnIndex++, assetId);
                    sql.execute();
                } finally {
                    sql.close();
                }
            } catch (SQLiteException sqle) {
                Dbug.log("SQLite exception in SELECT query: " + sqle.getMessage());
            } catch (Exception e) {
                Dbug.log("Exception in SELECT query: " + e.getMessage());
            }
        }
    }

    /**
     * Inner, non-static class so each adapter owns its helper; it only creates the two tables and
     * does nothing when the version changes.
     */
    private class MixDbHelper extends SQLiteOpenHelper {

        public MixDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs once, when the database file is first created; both tables are created
            // together, so neither exists without the other.
            db.execSQL(SqlScripts.CREATE_VEHICLES_TABLE);
            db.execSQL(SqlScripts.CREATE_DRIVERS_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Holds all SQL text. Column order in each SELECT must match the cursor indexes in the
     * readers, and column order in each INSERT must match the binding order in the insert methods.
     */
    private static class SqlScripts {
        // CREATE TABLES
        private static final String CREATE_VEHICLES_TABLE =
                "CREATE TABLE " +
                        VEHICLES_TABLE +
                        "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "customerId TEXT," +
                        "assetId TEXT," +
                        "assetName TEXT," +
                        "assetDescription TEXT," +
                        "isFavourite INTEGER," +
                        "posDate TEXT," +
                        "posSpeed TEXT," +
                        "posHeading TEXT," +
                        "posLatitude TEXT," +
                        "posLongitude TEXT" +
                        ")";

        /**
         * Stores four pairs of available and total integers, one pair per period type, after the
         * shared asset columns.
         */
        private static final String CREATE_DRIVERS_TABLE =
                "CREATE TABLE " +
                        DRIVERS_TABLE +
                        "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "customerId TEXT," +
                        "assetId TEXT," +
                        "assetName TEXT," +
                        "assetDescription TEXT," +
                        "isFavourite INTEGER," +
                        "dailyTimeAvailable INTEGER," +
                        "dailyTimeTotal INTEGER," +
                        "weeklyTimeAvailable INTEGER," +
                        "weeklyTimeTotal INTEGER," +
                        "twoWeeklyTimeAvailable INTEGER," +
                        "twoWeeklyTimeTotal INTEGER," +
                        "monthlyTimeAvailable INTEGER," +
                        "monthlyTimeTotal INTEGER" +
                        ")";

        // SELECT QUERIES
        private static final String SELECT_ALL_VEHICLES_FOR_CUSTOMER =
                "SELECT assetId, assetName, assetDescription, isFavourite, posDate, posSpeed, posHeading, posLatitude, posLongitude " +
                        "FROM " +
                        VEHICLES_TABLE +
                        " WHERE customerId = ?";

        /**
         * Selects the driver columns in the order the reader's twelve index steps expect, leaving
         * out _id and customerId.
         */
        private static final String SELECT_ALL_DRIVERS_FOR_CUSTOMER =
                "SELECT assetId, assetName, assetDescription, isFavourite, dailyTimeAvailable, dailyTimeTotal, weeklyTimeAvailable, weeklyTimeTotal, twoWeeklyTimeAvailable, twoWeeklyTimeTotal, monthlyTimeAvailable, monthlyTimeTotal " +
                        "FROM " +
                        DRIVERS_TABLE +
                        " WHERE customerId = ?";

        /**
         * Filters on isFavourite = 1, which is why the returned maps hold only true values.
         */
        private static final String SELECT_FAVOURITE_VEHICLE_IDS_FOR_CUSTOMER =
                "SELECT assetId, isFavourite " +
                        "FROM " +
                        VEHICLES_TABLE +
                        " WHERE (customerId = ?) AND (isFavourite = 1)";

        /**
         * Driver version of the favourite filter; both favourite queries read the same two
         * columns.
         */
        private static final String SELECT_FAVOURITE_DRIVER_IDS_FOR_CUSTOMER =
                "SELECT assetId, isFavourite " +
                        "FROM " +
                        DRIVERS_TABLE +
                        " WHERE (customerId = ?) AND (isFavourite = 1)";

        // INSERT QUERIES
        private static final String INSERT_VEHICLE =
                "INSERT INTO " +
                        VEHICLES_TABLE +
                        " (customerId, assetId, assetName, assetDescription, isFavourite, posDate, posSpeed, posHeading, posLatitude, posLongitude)" +
                        " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        /**
         * Thirteen placeholders, one per listed column; _id is left out so SQLite assigns it.
         */
        private static final String INSERT_DRIVER =
                "INSERT INTO " +
                        DRIVERS_TABLE +
                        " (customerId, assetId, assetName, assetDescription, isFavourite, dailyTimeAvailable, dailyTimeTotal, weeklyTimeAvailable, weeklyTimeTotal, twoWeeklyTimeAvailable, twoWeeklyTimeTotal, monthlyTimeAvailable, monthlyTimeTotal)" +
                        " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        // UPDATE QUERIES
        private static final String UPDATE_VEHICLE_FAVOURITE_STATUS =
                "UPDATE " +
                        VEHICLES_TABLE +
                        " SET isFavourite = ? WHERE customerId = ? AND assetId = ?";

        /**
         * Parameter order is flag, customer id, asset id, matching the bindings in
         * updateFavouriteStatus.
         */
        private static final String UPDATE_DRIVER_FAVOURITE_STATUS =
                "UPDATE " +
                        DRIVERS_TABLE +
                        " SET isFavourite = ? WHERE customerId = ? AND assetId = ?";
    }
}
