/*
 * Persists per-user app state in two stores. Vehicle, driver and favourite data go to the local
 * database, scoped by the logged-in customer's id; login details, the auto-refresh interval,
 * auto-login and the units of measurement go to the default shared preferences. Each database
 * method opens its own adapter, does its work and closes the adapter in a finally block, and does
 * nothing, or returns null, when no login details are present. The database methods are static
 * synchronized, so they run one at a time on the class lock; the preference methods are not
 * synchronized.
 */
package com.garnolia.lib.mix.miscellaneous;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.garnolia.lib.app.MixUI;
import com.garnolia.lib.config.AppConfig;
import com.garnolia.lib.debug.Dbug;
import com.garnolia.lib.mix.data.db.MixDbAdapter;
import com.garnolia.lib.mix.data.model.AssetStatus;
import com.garnolia.lib.mix.data.model.LoginDetails;
import com.garnolia.lib.mix.data.model.VehicleStatus;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class MixPreferences
{
	/**
	 * Returns null rather than an empty list when nobody is logged in, so callers have to tell
	 * that case apart from an empty result.
	 */
	public static synchronized List<VehicleStatus> loadVehicles()
	{
		List<VehicleStatus> result = null;
		MixUI app = AppConfig.getInstance().getMixApp();
		LoginDetails loginDetails = app.getMixDataStore().getLoginDetails();
		if (loginDetails != null)
		{
			String customerId = loginDetails.getCustomerId();
			MixDbAdapter dbAdapter = new MixDbAdapter(app.getApplicationContext()).openToRead();
			Dbug.log("Database open for read");
			try
			{
				result = dbAdapter.selectAllVehiclesForCustomer(customerId);
			}
			finally
			{
				// Closing in finally releases the adapter even when the select throws; the
				// exception still propagates to the caller.
				dbAdapter.close();
				Dbug.log("Database closed");
			}
		}
		return result;
	}

	/**
	 * Replaces the customer's stored vehicles as a whole: existing rows are deleted before the new
	 * list is inserted, so a vehicle left out of the list is dropped from storage.
	 */
	public static synchronized void saveVehicles(List<VehicleStatus> vehicleList)
	{
		MixUI app = AppConfig.getInstance().getMixApp();
		LoginDetails loginDetails = app.getMixDataStore().getLoginDetails();
		if (loginDetails != null)
		{
			String customerId = loginDetails.getCustomerId();
			MixDbAdapter dbAdapter = new MixDbAdapter(app.getApplicationContext()).openToWrite();
			Dbug.log("Database open for write");
			try
			{
				dbAdapter.deleteAllVehiclesForCustomer(customerId);
				dbAdapter.insertVehiclesWithFavouriteStatuses(customerId, vehicleList, null);
			}
			finally
			{
				dbAdapter.close();
				Dbug.log("Database closed");
			}
		}
	}

	/**
	 * Follows the same flow as loadVehicles but reads the driver rows; null again means no login
	 * details.
	 */
	public static synchronized List<AssetStatus> loadDrivers()
	{
		List<AssetStatus> result = null;
		MixUI app = AppConfig.getInstance().getMixApp();
		LoginDetails loginDetails = app.getMixDataStore().getLoginDetails();
		if (loginDetails != null)
		{
			String customerId = loginDetails.getCustomerId();
			MixDbAdapter dbAdapter = new MixDbAdapter(app.getApplicationContext()).openToRead();
			Dbug.log("Database open for read");
			try
			{
				result = dbAdapter.selectAllDriversForCustomer(customerId);
			}
			finally
			{
				dbAdapter.close();
				Dbug.log("Database closed");
			}
		}
		return result;
	}

	/**
	 * Mirrors saveVehicles for drivers, deleting and then inserting for the current customer.
	 */
	public static synchronized void saveDrivers(List<AssetStatus> driverList)
	{
		MixUI app = AppConfig.getInstance().getMixApp();
		LoginDetails loginDetails = app.getMixDataStore().getLoginDetails();
		if (loginDetails != null)
		{
			String customerId = loginDetails.getCustomerId();
			MixDbAdapter dbAdapter = new MixDbAdapter(app.getApplicationContext()).openToWrite();
			Dbug.log("Database open for write");
			try
			{
				dbAdapter.deleteAllDriversForCustomer(customerId);
				dbAdapter.insertDriversWithFavouriteStatuses(customerId, driverList, null);
			}
			finally
			{
				dbAdapter.close();
				Dbug.log("Database closed");
			}
		}
	}

	/**
	 * Merges favourite vehicles and favourite drivers into one map keyed by id. Drivers are copied
	 * after vehicles, so the driver status wins for an id found in both. Example: vehicles
	 * {A=true} and drivers {A=false, B=true} give {A=false, B=true}.
	 */
	public static synchronized Hashtable<String, Boolean> loadFavourites()
	{
		Hashtable<String, Boolean> faves = null;
		MixUI app = AppConfig.getInstance().getMixApp();
		LoginDetails loginDetails = app.getMixDataStore().getLoginDetails();
		if (loginDetails != null)
		{
			String customerId = loginDetails.getCustomerId();
			MixDbAdapter dbAdapter = new MixDbAdapter(app.getApplicationContext()).openToRead();
			Dbug.log("Database open for read");
			try
			{
				Hashtable<String, Boolean> faveVehicles = dbAdapter.selectFavouriteVehiclesForCustomer(customerId);
				Hashtable<String, Boolean> faveDrivers = dbAdapter.selectFavouriteDriversForCustomer(customerId);

				faves = new Hashtable<String, Boolean>();

				for (Enumeration<String> vehicleIds = faveVehicles.keys(); 
						vehicleIds.hasMoreElements(); )
				{
					String id = vehicleIds.nextElement();
					Boolean faveStatus = faveVehicles.get(id);
					faves.put(id, faveStatus);
				}
				for (Enumeration<String> driverIds = faveDrivers.keys(); 
						driverIds.hasMoreElements(); )
				{
					String id = driverIds.nextElement();
					Boolean faveStatus = faveDrivers.get(id);
					faves.put(id, faveStatus);
				}
			}
			finally
			{
				dbAdapter.close();
				Dbug.log("Database closed");
			}
		}
		return faves;
	}

	/**
	 * The same id is written to both the vehicle and the driver tables, so the caller need not say
	 * which kind of asset it belongs to.
	 */
	public static synchronized void updateSavedFavouriteStatus(String assetId, boolean isFavourite)
	{
		MixUI app = AppConfig.getInstance().getMixApp();
		LoginDetails loginDetails = app.getMixDataStore().getLoginDetails();
		if (loginDetails != null)
		{
			String customerId = loginDetails.getCustomerId();
			MixDbAdapter dbAdapter = new MixDbAdapter(app.getApplicationContext()).openToWrite();
			Dbug.log("Database open for write");
			try
			{
				dbAdapter.updateVehicleFavouriteStatus(customerId, assetId, isFavourite);
				dbAdapter.updateDriverFavouriteStatus(customerId, assetId, isFavourite);
			}
			finally
			{
				dbAdapter.close();
				Dbug.log("Database closed");
			}
		}
	}

	/**
	 * Always returns a LoginDetails object; any field that is not stored comes back null, so
	 * callers check the fields rather than the object.
	 */
	public static LoginDetails loadLoginDetails()
	{
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(AppConfig.getInstance().getMixApp());
		String clientId = settings.getString(LoginDetail.CLIENT_ID, null);
		String username = settings.getString(LoginDetail.USERNAME, null);
		String password = settings.getString(LoginDetail.PASSWORD, null);
		LoginDetails details = new LoginDetails();
		details.setClientId(clientId);
		details.setUsername(username);
		details.setPassword(password);
		return details;
	}

	public static void saveLoginDetails(LoginDetails loginDetails)
	{
		if (loginDetails != null)
		{
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(AppConfig.getInstance().getMixApp());
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(LoginDetail.CLIENT_ID, loginDetails.getClientId());
			editor.putString(LoginDetail.USERNAME, loginDetails.getUsername());
			editor.putString(LoginDetail.PASSWORD, loginDetails.getPassword());
			// commit applies all three edits together before returning.
			editor.commit();
		}
		else
		{
			// null clears the saved details: a null string removes its key.
			saveLoginDetails(new LoginDetails());
		}
	}

	/**
	 * The interval is stored as a string and parsed back. A stored "30" gives 30, while a missing
	 * key or unparsable text gives -1.
	 */
	public static int loadAutoRefreshTimeInterval()
	{
		int autoRefreshTimeInterval = -1;
		try
		{
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(AppConfig.getInstance().getMixApp());
			String autoRefreshString = settings.getString(AutoRefresh.TIME_SECONDS, "-1");
			autoRefreshTimeInterval = Integer.parseInt(autoRefreshString);
		}
		catch (Exception exception)
		{
			// Do nothing - return -1
		}
		return autoRefreshTimeInterval;
	}

	public static void saveAutoRefreshTimeInterval(int interval)
	{
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(AppConfig.getInstance().getMixApp());
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(AutoRefresh.TIME_SECONDS, String.valueOf(interval));
		editor.commit();
	}

	/**
	 * A missing key defaults to true, but an exception while reading yields false.
	 */
	public static boolean loadAutoLogin()
	{
		boolean autoLogin = false;
		try
		{
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(AppConfig.getInstance().getMixApp());
			autoLogin = settings.getBoolean(LoginDetail.AUTO_LOGIN, true);
		}
		catch (Exception exception)
		{
			// Do nothing - return false
		}
		return autoLogin;
	}

	public static void saveAutoLogin(boolean autoLogin)
	{
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(AppConfig.getInstance().getMixApp());
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(LoginDetail.AUTO_LOGIN, autoLogin);
		editor.commit();
	}

	/**
	 * Falls back to kilometres both when the key is absent and when reading fails;
	 * AppUtils.getUnitsOfMeasurement calls this the first time the units are needed.
	 */
	public static String loadUnitsOfMeasurement()
	{
		String units = null;
		try
		{
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(AppConfig
					.getInstance().getMixApp());
			units = settings.getString(UNITS, AppUtils.UnitsOfMeasurement.KILOMETRES);
		}
		catch (Exception exception)
		{
			// Do nothing - return default
			units = AppUtils.UnitsOfMeasurement.KILOMETRES;
		}
		return units;
	}

	/**
	 * AppUtils.setUnitsOfMeasurement calls this only when asked to persist; it updates the
	 * in-memory value either way.
	 */
	public static void saveUnitsOfMeasurement(String units)
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(AppConfig
				.getInstance().getMixApp());
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(UNITS, units);
		editor.commit();
	}

	/**
	 * Keys for the login entries in shared preferences. CLIENT_ID is stored under "CUSTOMER_ID".
	 * Changing any of these strings would leave values saved earlier under the old key, where the
	 * loaders no longer look.
	 */
	public static class LoginDetail
	{
		public static final String CLIENT_ID = "CUSTOMER_ID";
		public static final String USERNAME = "USERNAME";
		public static final String PASSWORD = "PASSWORD";
		public static final String AUTO_LOGIN = "AUTO_LOGIN";
	}

	public static class AutoRefresh
	{
		/**
		 * The interval is saved under this key as a decimal string rather than an int, and
		 * loadAutoRefreshTimeInterval parses it back.
		 */
		public static final String TIME_SECONDS = "TIME_SECONDS";
	}

	/**
	 * Holds whatever string was passed to saveUnitsOfMeasurement, read back with kilometres as the
	 * default.
	 */
	public static final String UNITS = "UNITS";
}
