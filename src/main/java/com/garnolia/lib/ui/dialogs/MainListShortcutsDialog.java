/*
 * Builds the body of a shortcuts dialog from an inflated layout with map, favourite and cancel
 * buttons, and turns button clicks into action codes for a DialogListener. The caller creates the
 * view, then passes the hosting Dialog and the listener through setDialogPreferences, which also
 * sets the favourite button's label. Until that call, clicks are ignored. A click on any of the
 * three buttons closes the dialog through the listener, after first reporting MAP or
 * TOGGLE_FAVOURITE where one applies.
 */
package com.garnolia.lib.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garnolia.lib.R;
import com.garnolia.lib.listeners.DialogListener;
import com.garnolia.lib.mix.miscellaneous.Strings;

public class MainListShortcutsDialog extends LinearLayout implements View.OnClickListener {

	
	public static final int MAP = 0;
	public static final int TOGGLE_FAVOURITE = 1;
	
	private DialogListener dialogListener;
	private Dialog dialog;
	
	private Button mapButton;
	private Button favButton;
	private Button cancelButton;
	
	private boolean showMapButton;

	
	public MainListShortcutsDialog(Context context, boolean showMapButton) {
		super(context);
		
		// This must be set before initUI runs, because initUI reads it to decide whether the map
		// button is shown.
		this.showMapButton = showMapButton;
		
		initUI();
	}
	
	
	/**
	 * showMapButton keeps its default of false here, so a view built from XML always hides the map
	 * button.
	 */
	public MainListShortcutsDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initUI();
	}

	private void initUI() {
		View v = LayoutInflater.from(getContext()).inflate(R.layout.listshortcuts, null, true);
		addView(v, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		mapButton = (Button) findViewById(R.id.MLSButtonMap);
		mapButton.setOnClickListener(this);
		if (showMapButton)
			mapButton.setVisibility(View.VISIBLE);
		else
			mapButton.setVisibility(View.GONE);
		
		favButton = (Button) findViewById(R.id.MLSButtonAddToFavourites);
		favButton.setOnClickListener(this);
		
		cancelButton = (Button) findViewById(R.id.MLSButtonCancel);
		cancelButton.setOnClickListener(this);
	}


	/**
	 * favButton already exists from initUI, so this can run at any time after construction.
	 */
	public void setDialogPreferences(Dialog dl, DialogListener dListener,
			boolean isFavourite) {
		dialog = dl;
		dialogListener = dListener;
		
		if(isFavourite)
			favButton.setText(Strings.REMOVE_FAVOURITE);
		else
			favButton.setText(Strings.ADD_FAVOURITE);
	}

	@Override
	public void onClick(View v) {
		if (dialogListener != null) {
			if (v.getId() == R.id.MLSButtonMap) {
				dialogListener.submitAction(MAP);
			} else if (v.getId() == R.id.MLSButtonAddToFavourites) {
				dialogListener.submitAction(TOGGLE_FAVOURITE);
			}
			dialogListener.closeDialog(dialog);
		}
	}
	
}
