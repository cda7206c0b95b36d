/*
 * Converts between date strings and Date objects using the SimpleDateFormat patterns declared
 * below, renders elapsed time as localized text, and indexes positions' geolocations by their
 * lat-lng string. The parsing methods print the stack trace and return null instead of throwing,
 * so callers must check for null. Each call builds its own formatter, so no formatter state is
 * shared between calls.
 */
package com.garnolia.lib.mix.miscellaneous;

import com.garnolia.lib.debug.Dbug;
import com.garnolia.lib.mix.data.model.Geolocation;
import com.garnolia.lib.mix.data.model.Position;
import com.garnolia.lib.mix.data.model.PositionList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;

/**
 * Date-time class capable of creating MiX-Server and UI standard representations
 * 
 */

public class Utils {

	/**
	 * In both of these patterns the 'Z' is a quoted literal, not a zone pattern, so the zone comes
	 * only from the formatter. As a result, stringToDate reads such strings in the device zone,
	 * while serverStringToLocalDate reads them as UTC.
	 */
	public static final String MIX_DB_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
	public static final String EXPRESS_API_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

	public static final String DSI_API_DATE_FORMAT = "yyyyMMddHHmmss";
	public static final String TRACK_API_DATE_FORMAT = "yyyyMMddHHmmss";
	public static final String FLEET_API_DATE_FORMAT = "MM-dd-yyyy";
	public static final String FLEET_SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static final String EXPRESS_DISPLAY_DATE_FORMAT = "dd MMM yyyy HH:mm";
	public static final String EXPRESS_DAY_DATE_FORMAT = "E dd MMM yyyy";
	public static final String EXPRESS_DAY_HOUR_MIN_DATE_FORMAT = "E dd MMM yyyy HH:mm";
	public static final String EXPRESS_HOUR_MIN_TIME_FORMAT = "HH:mm";

	public static final String FLEET_DAY_DATE_FORMAT = "E, MMM dd yyyy HH:mm";
	public static final String MATRIX_LOGBOOK_EXPENSE_UPLOAD_FORMAT = "yyyy/MM/dd";


	public static Date stringToDate(final String dateTimeString) {
		return stringToDate(dateTimeString, MIX_DB_DATE_FORMAT);
	}

	/**
	 * No zone is set on the formatter, so the text is read in the device's default time zone. The
	 * method returns null when the text does not match the pattern.
	 */
	public static Date stringToDate(final String dateTimeString, final String dateTimeFormat) {
		SimpleDateFormat formatter = new SimpleDateFormat(dateTimeFormat);
		Date dateTime = null;
		try {
			dateTime = formatter.parse(dateTimeString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateTime;
	}
	
	public static Date serverStringToLocalDate(final String dateTimeString) {
		return serverStringToLocalDate(dateTimeString, EXPRESS_API_DATE_FORMAT);
	}
	
	public static Date serverStringToLocalDate(final String dateTimeString, final String dateFormat) {
		// Server text is read as UTC. The resulting Date is an absolute instant, and only
		// formatting, as in dateToString, shows it in the local zone.
		TimeZone timeZone = TimeZone.getTimeZone("UTC");
		return timeZoneStringToLocalDate(dateTimeString, dateFormat, timeZone);
	}

	public static Date timeZoneStringToLocalDate(final String dateTimeString, final String dateFormat, TimeZone timeZone) {
		Dbug.log("Parsing [" + dateTimeString + "] with format [" + dateFormat + "]");
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
		if (timeZone != null) {
			formatter.setTimeZone(timeZone);
		}
		Date dateTime = null;
		try {
			dateTime = formatter.parse(dateTimeString);
		} catch (ParseException e) {
			e.printStackTrace();
			// Retry with '/' as the date separator
			String hackFormat = dateFormat.replace('-', '/');
			Dbug.log("Parsing [" + dateTimeString + "] with format [" + hackFormat + "]");
			// Every '-' in the pattern is swapped, so yyyy-MM-dd HH:mm:ss becomes yyyy/MM/dd
			// HH:mm:ss. The zone has to be set again because this is a new formatter. If this
			// second parse also fails, the method returns null.
			formatter = new SimpleDateFormat(hackFormat);
			if (timeZone != null) {
				formatter.setTimeZone(timeZone);
			}
			try {
				dateTime = formatter.parse(dateTimeString);
			} catch (ParseException e2) {
				e2.printStackTrace();
			}
		}
		return dateTime;
	}	

	public static String dateToString(final Date dateTime) {
		return dateToString(dateTime, EXPRESS_DISPLAY_DATE_FORMAT);
	}

	public static String dateToString(final Date dateTime, final String dateTimeFormat) {
		if (dateTime == null) {
			return "";
		}
		SimpleDateFormat formatter = new SimpleDateFormat(dateTimeFormat);
		// Formats in the device's current default zone, so an instant parsed as UTC appears as
		// local time.
		formatter.setTimeZone(TimeZone.getDefault());
		return formatter.format(dateTime);
	}

	/**
	 * Get Date difference between system time and specified date
	 * 
	 * @return The long difference between the target date and system time. Return {@link Long#MAX_VALUE} if the specified date parameter is null. 
	 */
	public static long getDateDiff(final Date date) {
		// For a null date this returns the largest long, so the result compares as older than any
		// real date. Otherwise the result is milliseconds elapsed: positive for past dates,
		// negative for future ones.
		if (date == null) {
			return Long.MAX_VALUE;
		}
		return new Date().getTime() - date.getTime();
	}

	/**
	 * Return a string representation of the time difference between specified date and  system time
	 * 
	 * @return null if the specified date is null, return string otherwise
	 */
	public static String getTimeDiffString(final Date date) {

		if (date != null) { 
			long dateDiff = Utils.getDateDiff(date);
			// Splits the elapsed milliseconds into whole days, leftover hours and leftover
			// minutes, each truncated. For example, 1 day 5 h 40 min gives days 1, hour 5 and min
			// 40.
			int days = (int) ( dateDiff / (1000L * 60 * 60 * 24));
			int hour = (int) ( (dateDiff - (days * 1000L * 60 * 60 * 24)) / (1000L * 60 * 60));
			int min =  (int) ((dateDiff - (days * 1000L * 60 * 60 * 24) - (hour * 1000L * 60 * 60)) / (1000L * 60));

			// Once there is at least one day, minutes are not shown, so more than 30 of them round
			// the hour up. For example, 1 day 5 h 40 min becomes 1 day 6 hrs, and 1 day 23 h 45
			// min carries over to 2 days with no hour part.
			if (days > 0) {
				if (min > 30) {
					hour += 1;
				}
				if (hour > 23) {
					days += 1;
					hour = 0;
				}
			}

			StringBuffer strDiff = new StringBuffer();

			if (days > 0) {
				if (days == 1) {
					strDiff.append(days + " " + Strings.DAY);
				} else {
					strDiff.append(days + " " + Strings.DAYS);
				}
			}
			if (strDiff.length() > 0 && hour > 0) {
				strDiff.append(" ");
			}
			if (hour > 0) {
				if (hour == 1) {
					strDiff.append(hour + " " + Strings.HR);
				} else {
					strDiff.append(hour + " " + Strings.HRS);
				}
			}
			// The space is added only when the minute part below will actually be written, which
			// requires days to be zero.
			if (strDiff.length() > 0 && (min > 0) && (days <= 0)) {
				strDiff.append(" ");
			}

			if ((min > 0) && (days <= 0)) {
				if (min == 1) {
					strDiff.append(min + " " + Strings.MIN);
				} else {
					strDiff.append(min + " " + Strings.MINS);
				}
			}

			// Nothing has been written if less than one minute has passed or the date is in the
			// future, because every part is then zero or negative. That case falls through to
			// null, the same result as a null date.
			if (strDiff.length() > 0) {					
				strDiff.append(" " + Strings.AGO);
				return strDiff.toString();
			} 
		}

		return null;
	}

	/**
	 * TODO implement
	 * 
	 * @return always null
	 */
	public static Date localDateFromUTC(final Date dateUTC) {
		return null;
	}

	/**
	 * Create a hash table for quick cross referencing of geolocation info for display within
	 * the position data table UI
	 */
	public static Hashtable<String, Geolocation> createLocalGeolocationCache(PositionList positions) {
		// Positions without a geolocation are skipped, and a null list yields an empty table. When
		// two positions share a lat-lng string, the later geolocation replaces the earlier one.
		// Hashtable throws on a null key, so getLatLngString must not return null for a geolocated
		// position.
		Hashtable<String, Geolocation> resolvedGeolocations = new Hashtable<String, Geolocation>();
		if (positions != null) {
			for (Position position : positions) {
				Geolocation location = position.getGeolocation();
				if (location != null) {
					resolvedGeolocations.put(position.getLatLngString(), location);
				}
			}
		}
		return resolvedGeolocations;
	}

}
