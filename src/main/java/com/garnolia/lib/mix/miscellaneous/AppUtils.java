package com.garnolia.lib.mix.miscellaneous;

import com.cyletix.common.StringUtils;
import com.garnolia.lib.config.AppConfig;
import com.garnolia.lib.debug.Dbug;
import com.garnolia.lib.mix.data.model.Position;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;

/**
 * Formats distances, speeds and elapsed times for display in the units chosen by the user, which
 * are cached in memory and loaded from preferences on first use.
 */
public class AppUtils
{
	private static DecimalFormat distanceFormatter;

	/**
	 * Given a distance in kilometres, return the distance formatted in the
	 * current units of measurement in string form.
	 * 
	 * @param kilometres
	 *            the distance in kilometres
	 * @return the distance formatted in the current units of measurement in
	 *         string form
	 */
	public static String unitConversion(String kilometres)
	{
		// The formatter is built once, on the first call, from the configured pattern. Later
		// changes to that pattern have no effect until the process restarts.
		if (distanceFormatter == null)
		{
			// Use '.' as the decimal separator regardless of locale
			DecimalFormatSymbols nonLocalisedSymbols = new DecimalFormatSymbols();
			nonLocalisedSymbols.setDecimalSeparator('.');
			distanceFormatter = new DecimalFormat(AppConfig.getInstance().getDistanceSpeedFormatString(),
					nonLocalisedSymbols);
		}
		double kmNum = 0;
		// Input that cannot be parsed is left at 0, so it shows as a zero distance rather than
		// failing.
		try
		{
			Number num = distanceFormatter.parse(kilometres);
			kmNum = num.doubleValue();
		}
		catch (Exception e)
		{
		}
		String output;
		String units = getUnitsOfMeasurement();
		if (UnitsOfMeasurement.MILES.equals(units))
		{
			// Example: "10" km becomes 10 * 0.621371192 = 6.21371192 before the pattern rounds it.
			double milesNum = kmNum * UnitsOfMeasurement.MILE_TO_KILOMETRE_RATIO;
			output = distanceFormatter.format(milesNum);
		}
		else
		{
			output = distanceFormatter.format(kmNum);
		}
		Dbug.log(kilometres + " -> " + output);
		return output;
	}

	public static String unitSpeedSuffix()
	{
		String units = getUnitsOfMeasurement();
		return UnitsOfMeasurement.MILES.equals(units) ? Strings.MPH : Strings.KPH;
	}

	public static String unitDistanceSuffix()
	{
		String units = getUnitsOfMeasurement();
		return UnitsOfMeasurement.MILES.equals(units) ? Strings.MI : Strings.KM;
	}

	/**
	 * Format the input speed in kilometres per hour into a string for display
	 * using the correct units of measurement
	 * 
	 * @param kph
	 *            the input speed in kilometres per hour
	 * @return the speed formatted in the current units of measurement in string
	 *         form
	 */
	public static String getSpeedString(String kph)
	{
		String speedValue;
		// Blank or null input is shown as a formatted zero, so the result always has a number
		// followed by units.
		if (StringUtils.isNonBlankString(kph))
		{
			speedValue = unitConversion(kph);
		}
		else
		{
			speedValue = unitConversion("0");
		}
		String speedUnits = unitSpeedSuffix();
		return speedValue + " " + speedUnits;
	}

	/**
	 * Format the input distance in kilometres into a string for display using
	 * the correct units of measurement
	 * 
	 * @param km
	 *            the input distance in kilometres
	 * @return the distance formatted in the current units of measurement in
	 *         string form
	 */
	public static String getDistanceString(String km)
	{
		String distValue;
		if (StringUtils.isNonBlankString(km))
		{
			distValue = unitConversion(km);
		}
		else
		{
			distValue = unitConversion("0");
		}
		String distUnits = unitDistanceSuffix();
		return distValue + " " + distUnits;
	}

	public static long getDateDiff(Position pos)
	{
		return pos == null ? -1 : getDateDiff(pos.getDateTime());
	}

	/**
	 * Returns the milliseconds elapsed since the date, or -1 when the date is null. Callers treat
	 * -1 as unknown.
	 */
	public static long getDateDiff(java.util.Date date)
	{
		long dateDiff = -1;
		if (date != null)
		{
			java.util.Date currentDate = new java.util.Date();
			dateDiff = currentDate.getTime() - date.getTime();
		}
		return dateDiff;
	}

	public static String getTimeDiffString(Position position)
	{
		return position == null ? Strings.UNKNOWN : getTimeDiffString(position.getDateTime());
	}

	/**
	 * Example: 90061000 ms is 1 day (86400000), 1 hr (3600000) and 1 min (60000), plus "ago". A
	 * gap of less than one minute appends nothing, so null is returned.
	 */
	public static String getTimeDiffString(java.util.Date date)
	{
		long dateDiff = getDateDiff(date);
		String timeDiff = null;
		if (dateDiff == -1)
		{
			timeDiff = Strings.UNKNOWN;
		}
		else
		{
			StringBuffer timeDiffSb = new StringBuffer();
			
			// 1000 * 60 * 60 * 24 = 86400000
			// days
			int days = (int) (dateDiff / 86400000);
			if (days > 0)
			{
				if (days == 1)
					timeDiffSb.append(days + " " + Strings.DAY);
				else
					timeDiffSb.append(days + " " + Strings.DAYS);
			}
			// Remaining difference
			dateDiff = dateDiff - (days * 86400000L);
			
			// 1000 * 60 * 60 = 3600000
			// hours
			int hours = (int) (dateDiff / 3600000);
			if (timeDiffSb.length() > 0 && hours > 0)
				timeDiffSb.append(" ");
			if (hours > 0)
			{
				if (hours == 1)
					timeDiffSb.append(hours + " " + Strings.HR);
				else
					timeDiffSb.append(hours + " " + Strings.HRS);
			}
			// Remaining difference
			dateDiff = dateDiff - (hours * 3600000L);
			
			// 1000 * 60 = 60000
			// minutes
			int min = (int) (dateDiff / 60000);
			if (timeDiffSb.length() > 0 && min > 0)
				timeDiffSb.append(" ");
			if (min > 0)
			{
				if (min == 1)
					timeDiffSb.append(min + " " + Strings.MIN);
				else
					timeDiffSb.append(min + " " + Strings.MINS);
			}
			
			if (timeDiffSb.length() > 0)
			{
				timeDiffSb.append(" " + Strings.AGO);
				timeDiff = timeDiffSb.toString();
			}
		}
		return timeDiff;
	}

	public static void setUnitsOfMeasurement(String unitsOfMeasurement)
	{
		setUnitsOfMeasurement(unitsOfMeasurement, false);
	}

	/**
	 * Without the flag the value is kept only in memory and reverts to the saved preference when
	 * the process restarts.
	 */
	public static void setUnitsOfMeasurement(String unitsOfMeasurement, boolean persistToSharedPreferences)
	{
		UnitsOfMeasurement.UNITS_OF_MEASUREMENT = unitsOfMeasurement;
		if (persistToSharedPreferences)
		{
			MixPreferences.saveUnitsOfMeasurement(unitsOfMeasurement);
		}
	}

	public static String getUnitsOfMeasurement()
	{
		// Null means nothing has been set yet in this process, so the saved preference (or the
		// kilometres default) is read once and cached.
		if (UnitsOfMeasurement.UNITS_OF_MEASUREMENT == null)
		{
			// Load the units of measurement if it hasnt been set yet
			UnitsOfMeasurement.UNITS_OF_MEASUREMENT = MixPreferences.loadUnitsOfMeasurement();
		}
		return UnitsOfMeasurement.UNITS_OF_MEASUREMENT;
	}

	/**
	 * Units of measurement constants
	 */
	public static class UnitsOfMeasurement
	{
		/** Factor converting kilometres to miles */
		public static final double MILE_TO_KILOMETRE_RATIO = 0.621371192d;
		public static final String KILOMETRES = Strings.KILOMETRES;
		public static final String MILES = Strings.MILES;

		/** Units of measurement to use */
		private static String UNITS_OF_MEASUREMENT = null;
	}
}
