package com.garnolia.lib.mix.data.model;

import com.garnolia.lib.mix.miscellaneous.Strings;
import com.garnolia.lib.mix.miscellaneous.Utils;

import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * A trip of one vehicle. Duration, distance and speed are strings, and the track positions carry
 * cached geolocations.
 */
public class VehicleMovement {
  public static class MovementType {
    /**
     * UNKNOWN is null, so test a movementType against it with a null check; calling equals on
     * UNKNOWN throws.
     */
    public static final String UNKNOWN = null;
    public static final String BUSINESS = "Business";
    public static final String PRIVATE = "Private";
  }

  private String assetID;
  private String movementID;
  private String duration;
  private String distance;
  private String maxSpeed;
  private String startOdometerReading;
  private String movementType;
  private String comment;
  private PositionList movementTrackPositions;

  private Date    dateTime;
  private List<Subtrip> subtrips;

  /**
  * Return the formatted time as mm min or h hrs mm min (or "hr" in single case), padding minutes as
  * needed to 2 digits
  *
  * @return String
   */
  public String getFormattedDuration() {
    // get the duration in seconds
    String result = "00:00";
    try {
      // duration must be whole seconds as text. null or "12.5" throws here and leaves "00:00".
      // Example: "3725" gives 62 min, formatted as "1 hr 02 min".
      int res = Integer.valueOf(duration);  // Will be in seconds
      res /= 60;  // converted to minutes
      int minutes = res % 60;
      int hours   = res / 60;
      // We have hours and minutes; seconds are not shown
      StringBuilder sb = new StringBuilder();
      if (hours > 0) {
        sb.append(hours);
        if (hours != 1) {
          sb.append(" " + Strings.HRS);
        }
        else {
          sb.append(" " + Strings.HR);
        }
        sb.append(" ");  // space gap
      }
      if (minutes < 10) {
        sb.append("0");
      }
      sb.append(minutes);
      sb.append(" " + Strings.MIN);

      result = sb.toString();

    } catch (NumberFormatException e) { }
    return result;
  }

  public String getAssetId() {
    return assetID;
  }

  public void setAssetID(String assetID) {
    this.assetID = assetID;
  }

  public String getMovementId() {
    return movementID;
  }

  public void setMovementID(String movementID) {
    this.movementID = movementID;
  }

  public String getDuration() {
    return duration;
  }

  public void setDuration(String duration) {
    this.duration = duration;
  }

  public String getDistance() {
    return distance;
  }

  public void setDistance(String distance) {
    this.distance = distance;
  }

  public String getMaxSpeed() {
    return maxSpeed;
  }

  public void setMaxSpeed(String maxSpeed) {
    this.maxSpeed = maxSpeed;
  }

  public String getStartOdometerReading() {
    return startOdometerReading;
  }

  public void setStartOdometerReading(String startOdometerReading) {
    this.startOdometerReading = startOdometerReading;
  }

  public String getMovementType() {
    return movementType;
  }

  public void setMovementType(String movementType) {
    this.movementType = movementType;
  }

  public String getComment() {
    return comment;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  public PositionList getMovementTrackPositions() {
    return movementTrackPositions;
  }

  /**
   * Copies the positions into a new PositionList and renumbers them, but the Position objects
   * themselves are shared with the caller and changed in place. A null list throws at size().
   */
  public void setMovementTrackPositions(List<Position> movementTrackPositions) {
    // Keep the "geolocation" records already resolved for the current positions
    Hashtable<String, Geolocation> localGeoCache = Utils.createLocalGeolocationCache(this.movementTrackPositions);
    PositionList ptl = new PositionList();
    for (int i = 0; i < movementTrackPositions.size(); ++i) {
      Position position = movementTrackPositions.get(i);
      // Ids become "0", "1", ... in list order, replacing any id the position had.
      position.setPositionId(String.valueOf(i));  // so we can reference each position as we traverse the moving list

      // Recreate the cached geolocation based on the old records
      String latLongStr = position.getLatLngString();
      // Look for this in the old list, which included Geolocations
      Geolocation geolocation = localGeoCache.get(latLongStr);
      // A match is looked up by the exact lat/lng string. When none is found, the position keeps
      // its own geolocation.
      if (geolocation != null) {
        position.setGeolocation(geolocation);
      }
      ptl.add(position);
    }
    this.movementTrackPositions = ptl;
  }

  /**
   * Unlike the List overload, this keeps the caller's list instance and does not renumber
   * positionId.
   */
  public void setMovementTrackPositions(PositionList movementTrackPositions) {
    // Keep the "geolocation" records already resolved for the current positions
    Hashtable<String, Geolocation> localGeoCache = Utils.createLocalGeolocationCache(this.movementTrackPositions);
    for (Position position : movementTrackPositions) {
      // Recreate the cached geolocation based on the old records
      String latLongStr = position.getLatLngString();
      // Look for this in the old list, which included Geolocations
      Geolocation geolocation = localGeoCache.get(latLongStr);
      if (geolocation != null) {
        position.setGeolocation(geolocation);
      }
    }
    this.movementTrackPositions = movementTrackPositions;
  }

  public Date getDateTime() {
    return dateTime;
  }

  public void setDateTime(Date dateTime) {
    this.dateTime = dateTime;
  }

  public void setDateTimeFromDeviceTimestamp(String deviceTimestamp) {
    // The format is: "/Date(1553758353043+0000)/"
    if (deviceTimestamp != null && deviceTimestamp.startsWith("/Date(") && deviceTimestamp.endsWith("/")) {
      // Timestamp is present, so convert into milliseconds
      int startBracket = deviceTimestamp.indexOf('(');
      int plusOffs = deviceTimestamp.indexOf('+');
      int endBracket = deviceTimestamp.indexOf(')');
      // Same parse as Position: only a '+' offset is stripped, and a bad number leaves dateTime
      // unchanged.
      int endTimeOffs = (plusOffs != -1) ? plusOffs : endBracket;
      // Now strip the numeric portion as a string
      String millisecondToParse = deviceTimestamp.substring(startBracket+1, endTimeOffs);
      long millisecond = 0l;
      try {
        millisecond = Long.parseLong(millisecondToParse);
      } catch (NumberFormatException e) {
        return;
      }
      // The Date is created from a number, implicitly measuring from January 1, 1970
      setDateTime(new Date(millisecond));
    }
  }

  public List<Subtrip> getSubtrips() {
    return subtrips;
  }

  public void setSubtrips(List<Subtrip> subtrips) {
    this.subtrips = subtrips;
  }
}
