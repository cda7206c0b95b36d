package com.garnolia.lib.mix.data.model;

import com.garnolia.lib.mix.miscellaneous.Strings;

import java.util.Date;

/**
 * One leg of a movement. Distance, speed and odometer figures are kept as strings as received.
 */
public class Subtrip {
  public static final int NO_SUBTRIP = -1;

  private int sequenceId;
  private String distance;
  private String maxSpeed;
  private String endOdometerReading;
  private Position startPos;
  private Position endPos;

  public int getSequenceId() {
    return sequenceId;
  }

  public void setSequenceId(int sequenceId) {
    this.sequenceId = sequenceId;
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

  public String getEndOdometerReading() {
    return endOdometerReading;
  }

  public void setEndOdometerReading(String endOdometerReading) {
    this.endOdometerReading = endOdometerReading;
  }

  public Position getStartPos() {
    return startPos;
  }

  public void setStartPos(Position startPos) {
    this.startPos = startPos;
  }

  public Position getEndPos() {
    return endPos;
  }

  public void setEndPos(Position endPos) {
    this.endPos = endPos;
  }

  // result in seconds
  // if we don't have start and end trip positions, the duration is unknown (0)
  private int getDuration() {
    int duration = 0;
    if (startPos != null && endPos != null) {
      // get the duration from these positions
      Date st = startPos.getDateTime();
      Date ed = endPos.getDateTime();
      if (st != null && ed != null) {
        long stim = st.getTime();
        long edim = ed.getTime();
        // Milliseconds are truncated to whole seconds, e.g. 5,430,999 ms gives 5430 s. If the end
        // is earlier than the start, the result is negative.
        duration = (int)((edim - stim) / 1000L);
      }
    }
    return duration;
  }

  // Returns the duration formatted as "mm min" or "h hrs mm min" (or " hr" if 1)
  // Note hours are inserted only if they exist, and pluralised, and minutes are always present
  // and padded with a leading zero if <10, so we have 2 digits
  public String getFormattedDuration() {
    int duration = getDuration();
    int hours = 0;
    int minutes = 0;
    // get the duration in seconds
    String result = "00:00";
    try {
      int res = duration;  // Will be in seconds
      res /= 60;  // converted to minutes
      // Example: 5430 s gives 90 min, so hours = 1 and minutes = 30, formatted as "1 hr 30 min".
      // 540 s gives "09 min" with no hours part.
      minutes = res % 60;
      hours   = res / 60;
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
}
