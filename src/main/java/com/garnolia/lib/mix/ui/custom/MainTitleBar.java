package com.garnolia.lib.mix.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brileza.mix.R;
import com.garnolia.lib.listeners.MainTitleBarListener;

/**
 * Main title bar class 
 */
public class MainTitleBar extends LinearLayout implements View.OnClickListener {
	private Button vehiclesButton, driversButton;

	/**
	 * Starts on the vehicles list. The inflating constructor applies this value to the button
	 * backgrounds.
	 */
	private int selected = Selection.LIST_VEHICLES;

	private MainTitleBarListener listener;

	/**
	 * This class is used as an enumeration
	 */
	public static class Selection {
		/**
		 * Identification number for the vehicle list
		 */
		public static final int LIST_VEHICLES = 0;
		/**
		 * Identification number for the drivers list
		 */
		public static final int LIST_DRIVERS = 1;
	};

	/**
	 * Constructor
	 * @param context
	 * @param attrs
	 */
	public MainTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		View v = LayoutInflater.from(context).inflate(R.layout.maintitlebar, null, true);
		addView(v, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		vehiclesButton = (Button) v.findViewById(R.id.MainTitleBarButtonVehicles);
		driversButton = (Button) v.findViewById(R.id.MainTitleBarButtonDrivers);

		vehiclesButton.setOnClickListener(this);
		driversButton.setOnClickListener(this);

		// This must run after both buttons are looked up, because setSelected sets their
		// backgrounds.
		setSelected(selected);
	}

	/**
	 * Constructor
	 * @param context
	 */
	public MainTitleBar(Context context) {
		// This constructor inflates nothing, so the buttons stay null. setSelected and onClick
		// need the two-argument constructor.
		super(context);
	}

	/**
	 * Sets the listener for the title bar
	 * @param listener the listener, usually {@code MainList}
	 */
	public void setTitleBarListener(MainTitleBarListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns the currently selected value
	 * @return the currently selected list
	 */
	public int getSelected() {
		return selected;
	}

	/**
	 * Sets the currently selected list and displays it
	 * @param selected a list
	 */
	public void setSelected(int selected) {
		this.selected = selected;
		switch (selected) {
		case Selection.LIST_VEHICLES:
			vehiclesButton.setBackgroundResource(R.drawable.vehicles_segmented_selected);
			driversButton.setBackgroundResource(R.drawable.drivers_segmented_unselected);
			break;
		case Selection.LIST_DRIVERS:
			vehiclesButton.setBackgroundResource(R.drawable.vehicles_segmented_unselected);
			driversButton.setBackgroundResource(R.drawable.drivers_segmented_selected);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == vehiclesButton) {
			selected = Selection.LIST_VEHICLES;
		} else if (v == driversButton) {
			selected = Selection.LIST_DRIVERS;
		}
		
		// A click on the button that is already selected still restyles the buttons and notifies
		// the listener. Without a listener, only the view changes.
		setSelected(selected);

		if (listener != null) {
			listener.titleBarListClicked(selected);
		}
	}

}
