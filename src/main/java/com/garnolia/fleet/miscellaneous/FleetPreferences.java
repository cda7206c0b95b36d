/*
 * Stores favourite assets per customer in a database and keeps the organisation id and host server
 * in the app's default shared preferences. Each favourites method builds a new FleetDbAdapter from
 * the application context, performs one select, insert, update or delete, and closes it in a
 * finally block. Those four methods are static synchronized, so they lock on
 * FleetPreferences.class and never run at the same time; the preference methods take no lock. Dbug
 * here is the library's own logger, not the fleet one.
 */
package com.garnolia.fleet.miscellaneous;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.garnolia.fleet.data.db.FleetDbAdapter;
import com.garnolia.lib.app.MixUI;
import com.garnolia.lib.config.AppConfig;
import com.garnolia.lib.debug.Dbug;
import com.garnolia.lib.mix.data.model.AssetStatus;
import com.garnolia.lib.mix.miscellaneous.MixPreferences;

import java.util.List;

public class FleetPreferences extends MixPreferences
{
	public static final String ORGANISATION_ID = "ORGANISATION_ID";
	public static final String HOST_SERVER = "HOST_SERVER";

	/**
	 * Returns whatever the adapter's select gives, which may be null; unlike the write methods, a
	 * null customerId is passed on instead of returning early.
	 */
	public static synchronized List<AssetStatus> loadFavouritesForCustomer(String customerId)
	{
		MixUI appContext = AppConfig.getInstance().getMixApp();
		// Opened before the try, so if opening throws there is nothing to close and the exception
		// reaches the caller.
		FleetDbAdapter dbAdapter = new FleetDbAdapter(appContext.getApplicationContext()).openToRead();

		Dbug.log("Database open for read");
		List<AssetStatus> assets = null;
		try
		{
			assets = dbAdapter.selectAllAssetsForCustomer(customerId);
			// A null result is logged as "0" favourites.
			Dbug.log((assets != null ? assets.size() : "0") + " favourites loaded from database.");
		}
		finally
		{
			// Runs even when the query throws, so the database handle is released before the
			// exception moves on.
			dbAdapter.close();
			Dbug.log("Database closed");
		}
		return assets;
	}

	public static synchronized void removeFavouriteForCustomer(String customerId, String favouriteAssetId)
	{
		// A missing customer or asset id makes the call a silent no-op that opens nothing.
		if(customerId == null || favouriteAssetId == null) return;

		MixUI appContext = AppConfig.getInstance().getMixApp();

		FleetDbAdapter dbAdapter = new FleetDbAdapter(appContext.getApplicationContext()).openToWrite();
		Dbug.log("Database open for write");
		try
		{
			dbAdapter.deleteAssetForCustomer(customerId, favouriteAssetId);
			Dbug.log(favouriteAssetId + " removed from database.");
		}
		finally
		{
			dbAdapter.close();
			Dbug.log("Database closed");
		}
	}

	public static synchronized void addFavouriteForCustomer(String customerId, AssetStatus favouriteAsset)
	{
		// Same early return as removal; nothing is written for a null customer or asset.
		if(customerId == null || favouriteAsset == null) return;

		MixUI appContext = AppConfig.getInstance().getMixApp();

		FleetDbAdapter dbAdapter = new FleetDbAdapter(appContext.getApplicationContext()).openToWrite();
		Dbug.log("Database open for write");
		try
		{
			dbAdapter.insertAssetForCustomer(customerId, favouriteAsset);
			Dbug.log(favouriteAsset.toString() + " saved to database.");
		}
		finally
		{
			dbAdapter.close();
			Dbug.log("Database closed");
		}
	}

	/**
	 * Same open, write, close pattern as add and remove, but it calls the adapter's update, keyed
	 * by customerId.
	 */
	public static synchronized void updateFavouriteForCustomer(String customerId, AssetStatus favouriteAsset)
	{
		if(customerId == null || favouriteAsset == null) return;

		MixUI appContext = AppConfig.getInstance().getMixApp();

		FleetDbAdapter dbAdapter = new FleetDbAdapter(appContext.getApplicationContext()).openToWrite();
		Dbug.log("Database open for write");
		try
		{
			dbAdapter.updateAssetForCustomer(customerId, favouriteAsset);
			Dbug.log(favouriteAsset.toString() + " updated details in database.");
		}
		finally
		{
			dbAdapter.close();
			Dbug.log("Database closed");
		}
	}

	/**
	 * Both a missing key and any exception yield an empty string, so callers cannot tell a
	 * never-saved id from a failed read.
	 */
	public static String loadOrganisationId()
	{
		String organisationId = "";
		try
		{
			MixUI appContext = AppConfig.getInstance().getMixApp();
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(appContext);
			organisationId = settings.getString(ORGANISATION_ID, "");
		}
		catch (Exception e)
		{
		}

		return organisationId;
	}

	public static void saveOrganisationId(String organisationId)
	{
		MixUI appContext = AppConfig.getInstance().getMixApp();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(appContext);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(ORGANISATION_ID, organisationId);
		// commit writes to storage synchronously before returning.
		editor.commit();
	}

	/**
	 * The default here is null, not an empty string as for the organisation id, so a result of
	 * null means either nothing saved or a failed read.
	 */
	public static String loadHostServer()
	{
		String hostServer = null;
		try
		{
			MixUI appContext = AppConfig.getInstance().getMixApp();
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(appContext);
			hostServer = settings.getString(HOST_SERVER, null);
		}
		catch (Exception e)
		{
		}

		return hostServer;
	}

	public static void saveHostServer(String hostServer)
	{
		MixUI appContext = AppConfig.getInstance().getMixApp();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(appContext);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(HOST_SERVER, hostServer);
		// Saving null through putString removes the key, after which loadHostServer returns null
		// again.
		editor.commit();
	}
}
