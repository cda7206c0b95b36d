/*
 * Holds one timestamped location fix for an asset, building on the coordinates inherited from
 * Place and keeping speed and heading as strings that are converted only when needed. The
 * description methods and toString build multi-line captions from speed, latitude, longitude and
 * dateTime, each followed by a relative-time suffix in parentheses when one is available.
 * setDateTimeFromDeviceTimestamp parses a "/Date(ms±offset)/" value into dateTime, which the
 * description and timestamp methods then read. setGeolocation attaches a resolved address and
 * clears requestingGeolocation, so callers can tell a pending lookup from a finished one.
 */
package com.garnolia.lib.mix.data.model;

import com.cyletix.common.StringUtils;
import com.garnolia.lib.mix.miscellaneous.AppUtils;
import com.garnolia.lib.mix.miscellaneous.Strings;
import com.garnolia.lib.mix.miscellaneous.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Position extends Place {
  private String  assetId;
  private String  movementId;
  private String  positionId;
  private Date    dateTime;
  private String  speed;
  private String  heading;

  private Geolocation geolocation  = null;
  /**
   * Cleared by setGeolocation, including when null is passed there, so it stays true only between
   * a request being flagged and a result being stored.
   */
  private boolean     requestingGeolocation = false;  // app is asking for this Geolocation
  private String      eventId;

  private String      driverId;
  private String      coDriverId;

  public void setDriverId(String newDriverId) {
    driverId = newDriverId;
  }

  public void setCoDriverId(String newCoDriverId) {
    coDriverId = newCoDriverId;
  }

  public String getDriverId() {
    return driverId;
  }

  public String getCoDriverId() {
    return coDriverId;
  }

  // Heading as a number, 0 if missing or not numeric
  public float getHeadingNum() {
    float heading_num = 0.0f;
    if (heading != null) {
      try {
        // Float.valueOf trims surrounding whitespace, so " 271.5 " gives 271.5f, while text such
        // as "N" falls into the empty catch.
        heading_num = Float.valueOf(heading);  // convert string to float
      } catch (NumberFormatException e) { }
    }
    return heading_num;
  }

  public String getSpeedString() {
    return AppUtils.getSpeedString(speed);
  }

  public boolean getIsValid() {
    // Only blankness is checked, not whether the text is numeric, so any two non-blank strings
    // count as valid.
    if (StringUtils.isBlankOrNull(longitude) || StringUtils.isBlankOrNull(latitude)) {
      return false;
    }
    return true;
  }

  public String getFullDescription() {
    String speed_string    = getSpeedString();
    String latitude_string = getLatitudeString();
    String longitude_string = getLongitudeString();
    // dateTime is passed through unchecked here; toString is the variant that substitutes
    // Strings.UNKNOWN when it is null.
    StringBuilder sb = new StringBuilder(Utils.dateToString(dateTime, "dd MMM yyyy HH:mm"));
    String tstr = Utils.getTimeDiffString(dateTime);
    // The suffix is added only when Utils returns one, giving "dd MMM yyyy HH:mm (<diff>)" or just
    // the bare date.
    if (tstr != null) {
      sb.append(" (").append(tstr).append(")");
    }
    String time_string = sb.toString();

    // Layout: speed, a blank line, latitude and longitude each with a degree sign, a blank line,
    // then the caption and the time line.
    String fullDescription =
      Strings.SPEED       + speed_string     + "\n\n" +
      Strings.LATITUDE    + latitude_string  + "\u00b0" + "\n" +
      Strings.LONGITUDE   + longitude_string + "\u00b0" + "\n\n" +
      Strings.LAST_POS_UPDATE + "\n" + time_string;
    return fullDescription;
  }

  /**
   * With null this gives the same text as getFullDescription(); true selects the trip-start
   * caption and false the trip-end caption.
   */
  public String getFullDescription(Boolean isStartOfMovement) {
    String speed_string    = getSpeedString();
    String latitude_string = getLatitudeString();
    String longitude_string = getLongitudeString();
    StringBuilder sb = new StringBuilder(Utils.dateToString(dateTime, "dd MMM yyyy HH:mm"));
    String tstr = Utils.getTimeDiffString(dateTime);
    if (tstr != null) {
      sb.append(" (").append(tstr).append(")");
    }
    String time_string = sb.toString();
    // If no parameter given, use a generic caption rather than 'Start of Trip' or 'End of Trip'
    String pos_string = (isStartOfMovement == null) ? Strings.LAST_POS_UPDATE :
      (isStartOfMovement ? Strings.START_TRIP_TIME : Strings.END_TRIP_TIME);

    String fullDescription =
      Strings.SPEED       + speed_string     + "\n\n" +
      Strings.LATITUDE    + latitude_string  + "\u00b0" + "\n" +
      Strings.LONGITUDE   + longitude_string + "\u00b0" + "\n\n" +
      pos_string + "\n" + time_string;
    return fullDescription;
  }

  public String getEventFullDescription() {
    String speed_string    = getSpeedString();
    String latitude_string = getLatitudeString();
    String longitude_string = getLongitudeString();
    StringBuilder sb = new StringBuilder(Utils.dateToString(dateTime, "dd MMM yyyy HH:mm"));
    String tstr = Utils.getTimeDiffString(dateTime);
    if (tstr != null) {
      sb.append(" (").append(tstr).append(")");
    }
    String time_string = sb.toString();

    // Uses the same layout as getFullDescription, but the caption is the event wording followed by
    // a colon.
    String fullDescription =
      Strings.SPEED            + speed_string     + "\n\n" +
      Strings.LATITUDE         + latitude_string  + "\u00b0" + "\n" +
      Strings.LONGITUDE        + longitude_string + "\u00b0" + "\n\n" +
      Strings.EVENT_OCCURRED + ":\n" + time_string;
    return fullDescription;
  }

  @Override
  public String toString() {
    String latitude_string  = getLatitudeString();
    String longitude_string = getLongitudeString();
    Date date_source = getDateTime();
    // Unlike the other description methods, this one leaves out speed and falls back to
    // Strings.UNKNOWN when no dateTime is set.
    String time_string = Strings.UNKNOWN;
    if (date_source != null) {
      StringBuilder sb = new StringBuilder(Utils.dateToString(date_source, "dd MMM yyyy HH:mm"));
      String tstr = Utils.getTimeDiffString(date_source);
      if (tstr != null) {
        sb.append(" (").append(tstr).append(")");
      }
      time_string = sb.toString();
    }

    String fullDescription =
      Strings.LATITUDE    + latitude_string  + "\u00b0" + "\n" +
      Strings.LONGITUDE   + longitude_string + "\u00b0" + "\n\n" +
      Strings.LAST_POS_UPDATE + "\n" + time_string;
    return fullDescription;
  }

  public String getAssetId() {
    return assetId;
  }

  public void setAssetId(String assetId) {
    this.assetId = assetId;
  }

  public String getMovementId() {
    return movementId;
  }

  public void setMovementId(String movementId) {
    this.movementId = movementId;
  }

  public String getPositionId() {
    return positionId;
  }

  public void setPositionId(String positionId) {
    this.positionId = positionId;
  }

  public Date getDateTime() {
    return dateTime;
  }

  public void setDateTime(Date dateTime) {
    this.dateTime = dateTime;
  }

  public String getSpeed() {
    return speed;
  }

  public void setSpeed(String speed) {
    this.speed = speed;
  }

  public void setSpeed(double speed) {
    // A double such as 12.0 is stored as "12.0". VehicleStatus.getMovementState reads this string
    // and treats 0.0 as stopped because "0.0" starts with "0".
    this.speed = String.valueOf(speed);
  }

  public String getHeading() {
    return heading;
  }

  public void setHeading(String heading) {
    this.heading = heading;
  }

  public void setHeading(double heading) {
    this.heading = String.valueOf(heading);
  }

  public Geolocation getGeolocation() {
    return geolocation;
  }

  public void setGeolocation(Geolocation geolocation) {
    this.geolocation = geolocation;
    // Storing a result ends any pending request, so the flag is reset here rather than by the
    // caller.
    setRequestingGeolocation(false);  // turn off the Value Requested flag
  }

  public boolean isRequestingGeolocation() {
    return requestingGeolocation;
  }

  public void setRequestingGeolocation(boolean requestingGeolocation) {
    this.requestingGeolocation = requestingGeolocation;
  }

  /**
   * dateTime is left unchanged when the value is null, lacks the "/Date(" prefix or trailing "/",
   * or its number fails to parse.
   */
  public void setDateTimeFromDeviceTimestamp(String deviceTimestamp) {
    // The format is: "/Date(1553758353043+0000)/"
    if (deviceTimestamp != null &&
      deviceTimestamp.startsWith("/Date(") && deviceTimestamp.endsWith("/")) {
      // Timestamp is present, so convert into milliseconds
      int startBracket = deviceTimestamp.indexOf('(');
      // A '+' or '-' offset is split off. In "/Date(1553758353043+0000)/" this keeps
      // "1553758353043" and ignores the offset, since the count is already milliseconds since the
      // epoch. Any other suffix stays in the number and fails the parse.
      int plusOffs = Math.max(deviceTimestamp.indexOf('+'), deviceTimestamp.indexOf('-', startBracket + 2));
      int endBracket = deviceTimestamp.indexOf(')');
      // With no offset sign, the number runs up to ')'; "/Date(1000)/" yields "1000".
      int endTimeOffs = (plusOffs != -1) ? plusOffs : endBracket;
      // Now strip the numeric portion as a string
      String millisecondToParse = deviceTimestamp.substring(startBracket + 1, endTimeOffs);
      long millisecond = 0l;
      try {
        millisecond = Long.parseLong(millisecondToParse);
      } catch (NumberFormatException e) {
        // Returning here keeps whatever dateTime was set before.
        return;
      }
      // The Date is created from a number, implicitly measuring from January 1, 1970
      setDateTime(new Date(millisecond));
    }
  }

  public String getDateTimeAsTimestamp() {
    // Format: yyyyMMddHHmmss, e.g. 20190418205429
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
    // Make sure we use UTC format
    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    return sdf.format(dateTime);
  }

  public void setEventId(String eventId) {
    this.eventId = eventId;
  }

  public String getEventId() {
    return eventId;
  }

  public String getLastUpdateTime() {
    // Produces the same time line that the description methods append under their caption.
    StringBuilder sb = new StringBuilder(Utils.dateToString(dateTime, "dd MMM yyyy HH:mm"));
    String tstr = Utils.getTimeDiffString(dateTime);
    if (tstr != null) {
      sb.append(" (").append(tstr).append(")");
    }
    return sb.toString();
  }
}
