/*
 * Base Android Application that publishes itself as a static singleton and calls its subclass's
 * initDataStore on start. onCreate sets the instance before calling initDataStore, so subclass
 * code run from there can already use getInstance. It also holds app-wide static settings and
 * small UI and token helpers.
 */
package com.garnolia.lib.app;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;

import com.garnolia.lib.mix.data.model.VehicleStatus;
import com.garnolia.lib.mix.datastore.MixDataStore;

import java.util.UUID;

/** This class needs to be implemented. 
 */
public abstract class MixUI extends Application {

	private static MixUI instance = null;
	
	protected MixDataStore dataStore;

	private static boolean showFavouritesOnFirstLoginHack = true;
	
	/** A manually set string to represent the app version */
	public static String VERSION = null;

	public static MixUI getInstance() {
		// Null until onCreate has run.
		return instance;
	}

	public abstract Bitmap getVehicleStateImage(VehicleStatus vehicle, boolean follow);

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		initDataStore();
	}

	public MixDataStore getMixDataStore() {
		return dataStore;
	}

	public abstract void initDataStore();

    public static String generateNewSessionToken(){ //Try NOT to use type of token for algorithm, only identifier.
    	// A random UUID string, different on each call.
    	return UUID.randomUUID().toString();
    }

	public Bitmap getVehicleStateImage(String vehicleId, boolean follow) {
	    // Needs initDataStore to have set the store; the looked-up vehicle is passed as is to the
	    // subclass's overload.
	    VehicleStatus vehicle = getMixDataStore().getVehicleById(vehicleId);
	    return getVehicleStateImage(vehicle, follow);
    }

    /**
     * Whether favourites should be shown on first login.
     */
    public static boolean isShowFavouritesOnFirstLogin() {
    	// Defaults to true until set.
    	return showFavouritesOnFirstLoginHack;
    }
    
    public static void setShowFavouritesOnFirstLogin(boolean show) {
    	showFavouritesOnFirstLoginHack = show;
    }
    
    public static Dialog showOptionList(Context activityContext, String title, String[] items, int selectedItemIndex, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
		builder.setTitle(title);
		builder.setSingleChoiceItems(items, selectedItemIndex, listener);
		AlertDialog dialog = builder.create();
		// Shown before returning, so the caller gets an open dialog it can dismiss.
		dialog.show();
		return dialog;
    }

}
