/*
 * Models a driver asset: it sets the type to DRIVER, can prefix the id with "D", and holds four
 * TimeResource records (daily, weekly, two-weekly and monthly) of available and total minutes. The
 * constructor seeds each record with zero minutes, so the getters return objects, not null, until
 * a setter replaces them. Every setter also marks the driver's details as loaded.
 */
package com.garnolia.lib.mix.data.model;

/**
 * Proxy object for a driver as returned by the API.
 */
public class DriverStatus extends AssetStatus {

  private TimeResource dailyTimeResource;
  private TimeResource weeklyTimeResource;
  private TimeResource twoWeeklyTimeResource;
  private TimeResource monthlyTimeResource;

  public DriverStatus(String id, String name, String description) {
    // Treats the id as an API id, so it gets the "D" prefix.
    this(id, name, description, true);
  }

  /**
   * With the flag to note if the ID feeding in is from the API, in which case it is prefixed with "D". 
   * 
   * @param isApiID
   */
  public DriverStatus(String id, String name, String description, boolean isApiID) {
    // AssetStatus rejects a null id here, before any prefixing.
    super(id, name, description);

    super.setType(AssetType.DRIVER);
    // API id "42" is stored as "D42", and AssetStatus.getApiId strips it back to "42"; passing
    // false stores the id unchanged.
    if (isApiID)
      super.setId("D" + id);

    // Each period starts with zero available and zero total minutes until real values are set.
    this.dailyTimeResource = new TimeResource(
      TimeResource.PeriodType.DAILY, 
      0, 
      0 
    );
    this.weeklyTimeResource = new TimeResource(
      TimeResource.PeriodType.WEEKLY, 
      0, 
      0 
    );
    this.twoWeeklyTimeResource = new TimeResource(
      TimeResource.PeriodType.TWO_WEEKLY, 
      0, 
      0 
    );
    this.monthlyTimeResource = new TimeResource(
      TimeResource.PeriodType.MONTHLY, 
      0, 
      0 
    );

  }

  /*Setter*/
  public void setDailyTimeResource(TimeResource dailyTimeResource) {
    this.dailyTimeResource = dailyTimeResource;
    // Receiving any time resource counts as detailed data, so isDetailsLoaded becomes true even
    // though the other periods may still hold zeros.
    this.detailsLoaded = true;
  }
  public void setWeeklyTimeResource(TimeResource weeklyTimeResource) {
    this.weeklyTimeResource = weeklyTimeResource;
    this.detailsLoaded = true;
  }
  public void setTwoWeeklyTimeResource(TimeResource twoWeeklyTimeResource) {
    this.twoWeeklyTimeResource = twoWeeklyTimeResource;
    this.detailsLoaded = true;
  }
  public void setMonthlyTimeResource(TimeResource montlyTimeResource) {
    this.monthlyTimeResource = montlyTimeResource;
    this.detailsLoaded = true;
  }


  /*Getter */
  public TimeResource getDailyTimeResource() {
    return dailyTimeResource;
  }
  public TimeResource getWeeklyTimeResource() {
    return weeklyTimeResource;
  }
  public TimeResource getTwoWeeklyTimeResource() {
    return twoWeeklyTimeResource;
  }
  public TimeResource getMonthlyTimeResource() {
    return monthlyTimeResource;
  }

  /**
   * Proxy for storage of Time Resource based information as returned from 
   * the API.
   */
  public static class TimeResource {
    /**
     * Integer codes for periodType; the constructor gives each of the four fields its matching
     * code.
     */
    public static class PeriodType { 
      public static final int DAILY      = 0;
      public static final int WEEKLY     = 1;
      public static final int TWO_WEEKLY = 2;
      public static final int MONTHLY    = 3;
    }

    private int periodType;
    /**
     * Both minute counts are stored as given, with no check that available is at most total.
     */
    private int availableMinutes;
    private int totalMinutes;

    public TimeResource( int periodType, int availableMinutes, int totalMinutes ) {
      this.periodType = periodType;
      this.availableMinutes = availableMinutes;
      this.totalMinutes = totalMinutes;
    }

    public int getPeriodType() {
      return periodType;
    }
    public void setPeriodType(int periodType) {
      this.periodType = periodType;
    }
    public int getAvailableMinutes() {
      return availableMinutes;
    }
    public void setAvailableMinutes(int availableMinutes) {
      this.availableMinutes = availableMinutes;
    }
    public int getTotalMinutes() {
      return totalMinutes;
    }
    public void setTotalMinutes(int totalMinutes) {
      this.totalMinutes = totalMinutes;
    }
  }

  @Override
  public String toString()
  {
    // Gives the same text as AssetStatus.toString: the name, with " *" added for favourites.
    return name + (isFavourite() ? " *" : "");
  }
}
