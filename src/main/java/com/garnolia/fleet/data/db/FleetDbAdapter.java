/*
 * Stores fleet asset snapshots (vehicles, drivers and other assets, each with its last known
 * position) in one SQLite table keyed by customer, and rebuilds them as model objects. Callers
 * construct the adapter, call openToRead or openToWrite to get the database through the nested
 * SQLiteOpenHelper, use the select, insert, update and delete methods, and then call close. The
 * helper creates the table on first use and adds columns when an older database file is opened.
 * Reads, inserts and updates log SQLite and other exceptions instead of throwing them, while
 * delete lets failures propagate.
 */
package com.garnolia.fleet.data.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.cyletix.common.StringUtils;
import com.garnolia.fleet.debug.Dbug;
import com.garnolia.lib.mix.data.model.AssetStatus;
import com.garnolia.lib.mix.data.model.DriverStatus;
import com.garnolia.lib.mix.data.model.Geolocation;
import com.garnolia.lib.mix.data.model.Position;
import com.garnolia.lib.mix.data.model.VehicleStatus;
import com.garnolia.lib.mix.miscellaneous.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An instance holds one open database between an open call and close. Every query method uses the
 * database field directly, so calling one before openToRead or openToWrite fails.
 */
public class FleetDbAdapter {

	// Assets Columns
	private static final String ASSETS_ORDER_COLUMN = "_id";
	private static final String ASSETS_CUSTOMERID_COLUMN = "customerId";
	private static final String ASSETS_ASSETID_COLUMN = "assetId";
	private static final String ASSETS_TYPE_COLUMN = "type";
	private static final String ASSETS_NAME_COLUMN = "name";
	private static final String ASSETS_DESCRIPTION_COLUMN = "description";
	private static final String ASSETS_ASSOCID_COLUMN = "assocId";
	private static final String ASSETS_ASSOCNAME_COLUMN = "assocName";
	private static final String ASSETS_ASSOCDESCRIPTION_COLUMN = "assocDescription";
	private static final String ASSETS_ORGID_COLUMN = "orgId";
	private static final String ASSETS_FAVOURITE_COLUMN = "favourite";
	private static final String ASSETS_ICONNAME_COLUMN = "iconName";
	// Position columns
	private static final String ASSETS_POSDATE_COLUMN = "posDate";
	private static final String ASSETS_POSSPEED_COLUMN = "posSpeed";
	private static final String ASSETS_POSHEADING_COLUMN = "posHeading";
	private static final String ASSETS_POSLATITUDE_COLUMN = "posLatitude";
	private static final String ASSETS_POSLONGITUDE_COLUMN = "posLongitude";
	private static final String ASSETS_POSLOCATION_COLUMN = "posLocation";

	// Assets table name
	private static final String ASSETS_TABLE = "ASSETS";

	/**
	 * SQL text built once from the column constants. The column order in each statement is what
	 * the positional cursor reads and the bind indexes below depend on.
	 */
	private static class SqlScripts {
		/**
		 * The full current schema, used for new databases and when an upgrade falls back to
		 * recreating the table. No uniqueness is declared on customerId and assetId, so the same
		 * asset can be stored in several rows.
		 */
		private static final String CREATE_ASSETS_TABLE = "CREATE TABLE " + ASSETS_TABLE
				+ "("
				+ ASSETS_ORDER_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ ASSETS_CUSTOMERID_COLUMN + " TEXT,"
				+ ASSETS_ASSETID_COLUMN + " TEXT,"
				+ ASSETS_TYPE_COLUMN + " INTEGER,"
				+ ASSETS_NAME_COLUMN + " TEXT,"
				+ ASSETS_DESCRIPTION_COLUMN + " TEXT,"
				+ ASSETS_ASSOCID_COLUMN + " TEXT,"
				+ ASSETS_ASSOCNAME_COLUMN + " TEXT,"
				+ ASSETS_ASSOCDESCRIPTION_COLUMN + " TEXT,"
				+ ASSETS_FAVOURITE_COLUMN + " INTEGER,"
				+ ASSETS_POSDATE_COLUMN + " TEXT,"
				+ ASSETS_POSSPEED_COLUMN + " TEXT,"
				+ ASSETS_POSHEADING_COLUMN + " TEXT,"
				+ ASSETS_POSLATITUDE_COLUMN + " TEXT,"
				+ ASSETS_POSLONGITUDE_COLUMN + " TEXT,"
				+ ASSETS_POSLOCATION_COLUMN + " TEXT,"
				+ ASSETS_ORGID_COLUMN + " TEXT,"
				+ ASSETS_ICONNAME_COLUMN + " TEXT"
				+ ")";
		/**
		 * Run only from the upgrade fallback, right before the table is recreated.
		 */
		private static final String DROP_ASSETS_TABLE = "DROP TABLE " + ASSETS_TABLE;
		/**
		 * Brings a version 1 database up to date with the orgId column; existing rows get NULL
		 * there.
		 */
		private static final String UPDATE_TABLE_ADD_ORG_ID = "ALTER TABLE " + ASSETS_TABLE + " ADD COLUMN " + ASSETS_ORGID_COLUMN + " TEXT";
		private static final String UPDATE_TABLE_ADD_ICON_NAME = "ALTER TABLE " + ASSETS_TABLE + " ADD COLUMN " + ASSETS_ICONNAME_COLUMN + " TEXT";

		/**
		 * The columns are listed in a different order than in the table, and
		 * selectAllAssetsForCustomer reads them by position 0 to 15, so the two must change
		 * together.
		 */
		private static final String SELECT_ALL_ASSETS_FOR_CUSTOMER = "SELECT "
				+ ASSETS_ASSETID_COLUMN + ", "
				+ ASSETS_TYPE_COLUMN + ", "
				+ ASSETS_NAME_COLUMN + ", "
				+ ASSETS_DESCRIPTION_COLUMN + ", "
				+ ASSETS_ASSOCID_COLUMN + ", "
				+ ASSETS_ASSOCNAME_COLUMN + ", "
				+ ASSETS_ASSOCDESCRIPTION_COLUMN + ", "
				+ ASSETS_ORGID_COLUMN + ", "
				+ ASSETS_FAVOURITE_COLUMN + ", "
				+ ASSETS_ICONNAME_COLUMN + ", "
				+ ASSETS_POSDATE_COLUMN + ", "
				+ ASSETS_POSSPEED_COLUMN + ", "
				+ ASSETS_POSHEADING_COLUMN + ", "
				+ ASSETS_POSLATITUDE_COLUMN + ", "
				+ ASSETS_POSLONGITUDE_COLUMN + ", "
				+ ASSETS_POSLOCATION_COLUMN
				+ " FROM " + ASSETS_TABLE
				+ " WHERE "
				+ ASSETS_CUSTOMERID_COLUMN + " = ?";
		/**
		 * Seventeen placeholders in column-list order; insertAssetForCustomer binds them as 1 to
		 * 17 in exactly this sequence.
		 */
		private static final String INSERT_ASSET = "INSERT INTO " + ASSETS_TABLE
				+ " ("
				+ ASSETS_CUSTOMERID_COLUMN + ", "
				+ ASSETS_ASSETID_COLUMN + ", "
				+ ASSETS_TYPE_COLUMN + ", "
				+ ASSETS_NAME_COLUMN + ", "
				+ ASSETS_DESCRIPTION_COLUMN + ", "
				+ ASSETS_ASSOCID_COLUMN + ", "
				+ ASSETS_ASSOCNAME_COLUMN + ", "
				+ ASSETS_ASSOCDESCRIPTION_COLUMN + ", "
				+ ASSETS_ORGID_COLUMN + ", "
				+ ASSETS_FAVOURITE_COLUMN + ", "
				+ ASSETS_ICONNAME_COLUMN + ", "
				+ ASSETS_POSDATE_COLUMN + ", "
				+ ASSETS_POSSPEED_COLUMN + ", "
				+ ASSETS_POSHEADING_COLUMN + ", "
				+ ASSETS_POSLATITUDE_COLUMN + ", "
				+ ASSETS_POSLONGITUDE_COLUMN + ", "
				+ ASSETS_POSLOCATION_COLUMN
				+ ")"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		/**
		 * The 15 SET placeholders come first, and the customer and asset ids bind last as
		 * positions 16 and 17, so neither id is ever changed. If no row matches, the statement
		 * changes nothing and adds no row.
		 */
		private static final String UPDATE_ASSET = "UPDATE " + ASSETS_TABLE
				+ " SET "
				+ ASSETS_TYPE_COLUMN + "=?, "
				+ ASSETS_NAME_COLUMN + "=?, "
				+ ASSETS_DESCRIPTION_COLUMN + "=?, "
				+ ASSETS_ASSOCID_COLUMN + "=?, "
				+ ASSETS_ASSOCNAME_COLUMN + "=?, "
				+ ASSETS_ASSOCDESCRIPTION_COLUMN + "=?, "
				+ ASSETS_ORGID_COLUMN + "=?, "
				+ ASSETS_FAVOURITE_COLUMN + "=?, "
				+ ASSETS_ICONNAME_COLUMN + "=?, "
				+ ASSETS_POSDATE_COLUMN + "=?, "
				+ ASSETS_POSSPEED_COLUMN + "=?, "
				+ ASSETS_POSHEADING_COLUMN + "=?, "
				+ ASSETS_POSLATITUDE_COLUMN + "=?, "
				+ ASSETS_POSLONGITUDE_COLUMN + "=?, "
				+ ASSETS_POSLOCATION_COLUMN + "=?"
				+ " WHERE " + ASSETS_CUSTOMERID_COLUMN + " = ?"
				+ " AND " + ASSETS_ASSETID_COLUMN + " = ?";
	}

	// Database name and version constants
	public static final String FLEET_DB_NAME = "FleetData.db";
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on existing files, so each schema
	 * change needs a matching step there.
	 */
	public static final int FLEET_DB_VERSION = 3;

	// Separate constants required for version upgrade code
	public static final int VERSION_PRE_ORG_ID = 1; // added ASSETS_ORGID_COLUMN
	/**
	 * A stored version at or below one of these values means the table predates the column noted
	 * beside it; onUpgrade compares against them.
	 */
	public static final int VERSION_PRE_ICON_NAME = 2; // added ASSETS_ICONNAME_COLUMN

	// local private members
	private Context context;
	/**
	 * Assigned only by the open methods; a second open call replaces both this field and dbHelper.
	 */
	private SQLiteDatabase database;
	private FleetDbHelper dbHelper;

	public FleetDbAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Creates a fresh helper on each call. getReadableDatabase may still create or upgrade the
	 * file, which runs onCreate or onUpgrade first. Returns this so the call can be chained after
	 * construction.
	 */
	public FleetDbAdapter openToRead() throws SQLException {
		dbHelper = new FleetDbHelper(context, FLEET_DB_NAME, null, FLEET_DB_VERSION);
		database = dbHelper.getReadableDatabase();
		return this;
	}

	/**
	 * Same as openToRead but asks for a writable database, which insert, update and delete need.
	 */
	public FleetDbAdapter openToWrite() throws SQLException {
		dbHelper = new FleetDbHelper(context, FLEET_DB_NAME, null, FLEET_DB_VERSION);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Closes through the helper, which closes the database it opened. It must follow an open call,
	 * because dbHelper is null until then.
	 */
	public void close() {
		dbHelper.close();
	}

	/**
	 * A non-static inner helper, so it can read the outer constants. The version passed in decides
	 * whether onCreate or onUpgrade runs.
	 */
	private class FleetDbHelper extends SQLiteOpenHelper {
		public FleetDbHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, dbName, factory, version);
		}

		/**
		 * Runs only when the database file is new. It builds the full current schema, so none of
		 * the upgrade steps are needed afterwards.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(SqlScripts.CREATE_ASSETS_TABLE);
			db.setVersion(FLEET_DB_VERSION);
		}

		/**
		 * Each step runs on its own when the stored version is at or below its marker and the
		 * target is above it. Example: oldVersion 1 and newVersion 3 add orgId and then iconName;
		 * oldVersion 2 adds only iconName; oldVersion 3 does nothing.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			try {
				if (oldVersion <= VERSION_PRE_ORG_ID && newVersion > VERSION_PRE_ORG_ID) {
					// Add ASSETS_ORGID_COLUMN
					db.execSQL(SqlScripts.UPDATE_TABLE_ADD_ORG_ID);
				}
				if (oldVersion <= VERSION_PRE_ICON_NAME && newVersion > VERSION_PRE_ICON_NAME) {
					// Add ASSETS_ICONNAME_COLUMN
					db.execSQL(SqlScripts.UPDATE_TABLE_ADD_ICON_NAME);
				}
			} catch (SQLiteException e) {
				// Drop and recreate the table
				db.execSQL(SqlScripts.DROP_ASSETS_TABLE);
				// Reached when either ALTER fails, for instance because the column already exists.
				// The table is rebuilt with every column, and all stored asset rows are discarded.
				db.execSQL(SqlScripts.CREATE_ASSETS_TABLE);
			}
		}
	}

	/**
	 * Returns a new list, which is empty for a null customerId or when no rows match. Each row
	 * becomes a VehicleStatus, DriverStatus or AssetStatus chosen by the stored type, always with
	 * a Position attached even when its fields are empty. If an exception occurs partway through,
	 * it is logged and the rows built so far are returned.
	 */
	public List<AssetStatus> selectAllAssetsForCustomer(String customerId) {
		List<AssetStatus> assetList = new ArrayList<AssetStatus>();
		if (customerId != null) {
			try {
				// The customer id is bound as a parameter rather than joined into the SQL text.
				Cursor assetsCursor = database.rawQuery(SqlScripts.SELECT_ALL_ASSETS_FOR_CUSTOMER,
						new String[]{customerId});
				try {
					// moveToFirst returns false for an empty result, which skips the do-while;
					// without this check the first getString would fail.
					if (assetsCursor.moveToFirst()) {
						do {
							// col 0
							String assetId = assetsCursor.getString(0);
							// Any type other than a vehicle or a driver builds a plain AssetStatus.
							int assetTypeInt = assetsCursor.getInt(1);
							String name = assetsCursor.getString(2);
							String description = assetsCursor.getString(3);
							String associatedAssetId = assetsCursor.getString(4);
							String associatedName = assetsCursor.getString(5);
							String associatedDescription = assetsCursor.getString(6);
							String orgId = assetsCursor.getString(7);
							// The write methods store favourite as 1 or 0; any nonzero value
							// counts as true below.
							int favouriteInt = assetsCursor.getInt(8);
							// col 9
							String iconName = assetsCursor.getString(9);
							// The write methods store an empty string when the asset had no date,
							// and the blank check below maps that back to null.
							String positionDateString = assetsCursor.getString(10);
							String speedString = assetsCursor.getString(11);
							String heading = assetsCursor.getString(12);
							String latitude = assetsCursor.getString(13);
							String longitude = assetsCursor.getString(14);
							String location = assetsCursor.getString(15);

							boolean isFavourite = favouriteInt != 0;
							Date positionDateTime = null;
							// Parsed with the same pattern the write methods format with.
							if (StringUtils.isNonBlankString(positionDateString)) {
								positionDateTime = Utils.stringToDate(positionDateString, "yyyy-MM-dd'T'HH:mm:ss'Z'");
							}

							AssetStatus asset;
							switch (assetTypeInt) {
								case AssetStatus.AssetType.VEHICLE:
									// The fourth constructor argument is fixed at false for
									// vehicles and drivers; only vehicles get the stored icon
									// name.
									asset = new VehicleStatus(assetId, name, description, false);
									((VehicleStatus) asset).setIconName(iconName);
									break;
								case AssetStatus.AssetType.DRIVER:
									asset = new DriverStatus(assetId, name, description, false);
									break;
								default:
									asset = new AssetStatus(assetId, name, description);
									break;
							}
							// These setters apply in all three branches, so association, org and
							// favourite data are restored for every type.
							asset.setAssociatedAssetId(associatedAssetId);
							asset.setAssociatedName(associatedName);
							asset.setAssociatedDescription(associatedDescription);
							asset.setOrgId(orgId);
							asset.setFavourite(isFavourite);

							Position position = new Position();
							position.setAssetId(assetId);
							position.setDateTime(positionDateTime);
							position.setSpeed(speedString);
							position.setHeading(heading);
							position.setLatitude(latitude);
							position.setLongitude(longitude);
							// The stored text is the Geolocation's toString output, passed back to
							// its constructor; an empty string is passed as it is.
							position.setGeolocation(new Geolocation(location));

							asset.setPosition(position);

							assetList.add(asset);
						} while (assetsCursor.moveToNext());
					}
				} finally {
					// Closed in finally so the cursor is released even when building a model
					// throws.
					assetsCursor.close();
				}
			} catch (SQLiteException e) {
				Dbug.log("SQLite exception in SELECT query: " + e.getMessage());
			} catch (Exception e) {
				Dbug.log("Exception in SELECT query: " + e.getMessage());
			}
		}
		return assetList;
	}

	/**
	 * Removes every row that matches both ids, including duplicates left by repeated inserts; a
	 * null id makes the call a no-op. Unlike the other methods, SQLite errors are not caught here.
	 */
	public void deleteAssetForCustomer(String customerId, String assetId) {
		if (customerId != null && assetId != null) {
			database.delete(ASSETS_TABLE,
					ASSETS_CUSTOMERID_COLUMN + "=? AND " + ASSETS_ASSETID_COLUMN + "=?",
					new String[]{customerId, assetId});
		}
	}

	/**
	 * Always adds a new row without looking for an existing row with the same customer and asset
	 * id. A null customerId or asset does nothing, and failures are logged, not thrown.
	 */
	public void insertAssetForCustomer(String customerId, AssetStatus asset) {
		if (customerId != null && asset != null) {
			try {
				// The statement is compiled on each call and closed in the finally block below.
				SQLiteStatement sqLiteStatement = database.compileStatement(SqlScripts.INSERT_ASSET);
				try {
					sqLiteStatement.clearBindings();
					String assetId = asset.getId();
					String name = asset.getName();
					String description = asset.getDescription();
					String associatedAssetId = asset.getAssociatedAssetId();
					String associatedName = asset.getAssociatedName();
					String associatedDescription = asset.getAssociatedDescription();
					String orgId = asset.getOrgId();

					// Position details
					Position position = asset.getPosition();
					// These stay null when the asset has no position, and the bind step below
					// turns each one into an empty string.
					String positionDateTimeString = null;
					String speed = null;
					String heading = null;
					String latitude = null;
					String longitude = null;
					String location = null;
					if (position != null) {
						Date dateTime = position.getDateTime();
						if (dateTime != null) {
							// Stored as text in this pattern so selectAllAssetsForCustomer can
							// parse it back.
							positionDateTimeString = Utils.dateToString(dateTime, "yyyy-MM-dd'T'HH:mm:ss'Z'");
						}
						speed = position.getSpeed();
						heading = position.getHeading();
						latitude = position.getLatitude();
						longitude = position.getLongitude();
						Geolocation geolocation = position.getGeolocation();
						if (geolocation != null) {
							location = geolocation.toString();
						}
					}

					String iconName = null;
					// Icon names are kept only for vehicles: the type code and the runtime class
					// must both match, otherwise an empty string is stored.
					if (asset.getType() == AssetStatus.AssetType.VEHICLE && asset instanceof VehicleStatus) {
						iconName = ((VehicleStatus) asset).getIconName();
					}

					// Each bind must follow the INSERT_ASSET column order; after the 17 binds,
					// index is 18.
					int index = 1; // counting of bind variables starts at 1
					// Android's bindString does not accept null, hence the empty-string fallback
					// on every text column, so readers see "" rather than NULL.
					sqLiteStatement.bindString(index++, customerId != null ? customerId : "");
					sqLiteStatement.bindString(index++, assetId != null ? assetId : "");
					sqLiteStatement.bindLong(index++, asset.getType());
					sqLiteStatement.bindString(index++, name != null ? name : "");
					sqLiteStatement.bindString(index++, description != null ? description : "");
					sqLiteStatement.bindString(index++, associatedAssetId != null ? associatedAssetId : "");
					sqLiteStatement.bindString(index++, associatedName != null ? associatedName : "");
					sqLiteStatement.bindString(index++, associatedDescription != null ? associatedDescription : "");
					sqLiteStatement.bindString(index++, orgId != null ? orgId : "");
					sqLiteStatement.bindLong(index++, asset.isFavourite() ? 1 : 0); // 0 = false, 1 = true
					sqLiteStatement.bindString(index++, iconName != null ? iconName : "");
					sqLiteStatement.bindString(index++, positionDateTimeString != null ? positionDateTimeString : "");
					sqLiteStatement.bindString(index++, speed != null ? speed : "");
					sqLiteStatement.bindString(index++, heading != null ? heading : "");
					sqLiteStatement.bindString(index++, latitude != null ? latitude : "");
					sqLiteStatement.bindString(index++, longitude != null ? longitude : "");
					sqLiteStatement.bindString(index++, location != null ? location : "");

					// executeInsert returns the new row id, which is not used here.
					sqLiteStatement.executeInsert();
				} finally {
					sqLiteStatement.close();
				}
			} catch (SQLiteException e) {
				Dbug.log("SQLite exception in INSERT query: " + e.getMessage());
			} catch (Exception e) {
				Dbug.log("Exception in INSERT query: " + e.getMessage());
			}
		}
	}

	/**
	 * Overwrites the stored fields of the row that matches customerId and the asset's id; if no
	 * row matches, nothing is written. A null customerId or asset makes the call a no-op, and
	 * exceptions are logged, not thrown.
	 */
	public void updateAssetForCustomer(String customerId, AssetStatus asset) {
		if (customerId != null && asset != null) {
			try {
				SQLiteStatement sqLiteStatement = database.compileStatement(SqlScripts.UPDATE_ASSET);
				try {
					sqLiteStatement.clearBindings();
					// Binds run in UPDATE_ASSET order: the 15 SET values, then customerId and the
					// asset id as 16 and 17.
					int index = 1; // counting of bind variables starts at 1
					int assetTypeInt = asset.getType();
					sqLiteStatement.bindLong(index++, assetTypeInt);
					String name = asset.getName();
					sqLiteStatement.bindString(index++, name != null ? name : "");
					String description = asset.getDescription();
					sqLiteStatement.bindString(index++, description != null ? description : "");
					String associatedAssetId = asset.getAssociatedAssetId();
					sqLiteStatement.bindString(index++, associatedAssetId != null ? associatedAssetId : "");
					String associatedName = asset.getAssociatedName();
					sqLiteStatement.bindString(index++, associatedName != null ? associatedName : "");
					String associatedDescription = asset.getAssociatedDescription();
					sqLiteStatement.bindString(index++, associatedDescription != null ? associatedDescription : "");
					String orgId = asset.getOrgId();
					sqLiteStatement.bindString(index++, orgId != null ? orgId : "");
					sqLiteStatement.bindLong(index++, asset.isFavourite() ? 1 : 0); // 0 = false, 1 = true

					String iconName = null;
					if (asset.getType() == AssetStatus.AssetType.VEHICLE && asset instanceof VehicleStatus) {
						iconName = ((VehicleStatus) asset).getIconName();
					}
					sqLiteStatement.bindString(index++, iconName != null ? iconName : "");

					Position position = asset.getPosition();
					// Empty strings rather than nulls, so an asset without a position clears these
					// columns in the stored row.
					String positionDateTimeString = "";
					String speed = "";
					String heading = "";
					String latitude = "";
					String longitude = "";
					String location = "";
					if (position != null) {
						Date dateTime = position.getDateTime();
						// Formatted with the same pattern the insert path uses and the read path
						// parses.
						positionDateTimeString = Utils.dateToString(dateTime, "yyyy-MM-dd'T'HH:mm:ss'Z'");
						speed = position.getSpeed();
						heading = position.getHeading();
						latitude = position.getLatitude();
						longitude = position.getLongitude();
						Geolocation geolocation = position.getGeolocation();
						if (geolocation != null) {
							location = geolocation.toString();
						}
						// Guards against a null from toString, since bindString does not accept
						// null.
						if (location == null) {
							location = "";
						}
					}
					sqLiteStatement.bindString(index++, positionDateTimeString);
					sqLiteStatement.bindString(index++, speed != null ? speed : "");
					sqLiteStatement.bindString(index++, heading != null ? heading : "");
					sqLiteStatement.bindString(index++, latitude != null ? latitude : "");
					sqLiteStatement.bindString(index++, longitude != null ? longitude : "");
					sqLiteStatement.bindString(index++, location);

					// The WHERE values bind last; customerId is known to be non-null from the
					// check at the top.
					sqLiteStatement.bindString(index++, customerId);
					sqLiteStatement.bindString(index++, asset.getId());

					// execute is used because an UPDATE yields no row id; the number of changed
					// rows is not checked.
					sqLiteStatement.execute();
				} finally {
					sqLiteStatement.close();
				}
			} catch (SQLiteException e) {
				Dbug.log("SQLite exception in UPDATE query: " + e.getMessage());
			} catch (Exception e) {
				Dbug.log("Exception in UPDATE query: " + e.getMessage());
			}
		}
	}

}
