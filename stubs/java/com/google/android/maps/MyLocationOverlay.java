package com.google.android.maps;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * Stand-in for the Google Maps v1 MyLocationOverlay: only remembers whether the compass is on.
 * It draws nothing and reads no sensor.
 */
public class MyLocationOverlay extends Overlay {

	private final Context context;
	private boolean compassEnabled;

	public MyLocationOverlay(Context context, MapView mapView) {
		// mapView is ignored; the Maps v1 overlay draws the compass on that view.
		this.context = context;
	}

	/**
	 * Turns the compass on if the device has a magnetic field sensor; returns whether it is on.
	 */
	public boolean enableCompass() {
		SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		compassEnabled = sensors != null && sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null;
		return compassEnabled;
	}

	public void disableCompass() {
		compassEnabled = false;
	}
}
