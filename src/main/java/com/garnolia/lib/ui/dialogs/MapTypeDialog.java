/*
 * Provides a map type chooser with street, satellite, hybrid and cancel buttons, and reports the
 * chosen type to a DialogListener. setPreferences supplies the Dialog and the listener after
 * construction. Clicks made before that call do nothing. A click on any of the four buttons closes
 * the dialog through the listener, and cancel does nothing more than close it.
 */
package com.garnolia.lib.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.garnolia.lib.R;
import com.garnolia.lib.listeners.DialogListener;

public class MapTypeDialog extends LinearLayout implements View.OnClickListener {

	private DialogListener dListener;
	private Dialog dl;
	
	public MapTypeDialog(Context context) {
		super(context);
		init();
	}
	
	public MapTypeDialog(Context context, AttributeSet attrs) {
		super(context,attrs);
		init();
	}

	private void init() {
		View v = LayoutInflater.from(getContext()).inflate(R.layout.maptype, null, true);
		addView(v, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		findViewById(R.id.MTButtonStreet).setOnClickListener(this);
		findViewById(R.id.MTButtonSatellite).setOnClickListener(this);
		
		findViewById(R.id.MTButtonCancel).setOnClickListener(this);
		findViewById(R.id.MTButtonHybrid).setOnClickListener(this);
	}


	public void setPreferences(Dialog dl, DialogListener dListener) {
		this.dl = dl;
		this.dListener = dListener;
	}

	@Override
	public void onClick(View v) {
		if (dListener != null) {
			if (v.getId() == R.id.MTButtonStreet) {
				dListener.submitAction(Type.MAP_TYPE_STREET);
			} else if (v.getId() == R.id.MTButtonSatellite){
				dListener.submitAction(Type.MAP_TYPE_SATELLITE);
			} else if (v.getId() == R.id.MTButtonHybrid){
				dListener.submitAction(Type.MAP_TYPE_HYBRID);
			}
			// The cancel button reaches only this line, so it closes the dialog without submitting
			// an action.
			dListener.closeDialog(dl);
		}
	}

	/**
	 * These are the action codes passed to submitAction: satellite is 0, hybrid is 1 and street is
	 * 2.
	 */
	public static class Type {
		public static final int MAP_TYPE_STREET = 2;
		public static final int MAP_TYPE_SATELLITE = 0;
		public static final int MAP_TYPE_HYBRID = 1;
	}

}
