/*
 * Describes a site by fixed id, organisation and name, with driver and vehicle counts that can be
 * updated. ALL is one shared pseudo-site with the empty ALL_ID, no organisation and zero counts,
 * and stands for every site.
 */
package com.garnolia.lib.mix.data.model;

import com.garnolia.lib.mix.miscellaneous.Strings;

public class Site {
  /** Pseudo-site standing for all of the Sites */
  public static final String ALL_ID = "";
  /**
   * This single shared instance has mutable counts, so calling its setters changes what every
   * holder of Site.ALL sees.
   */
  public static final Site ALL = new Site(ALL_ID, null, Strings.ALL_SITES, 0, 0);

  private final String siteId;
  private final String orgId;
  private final String siteName;
  private int          driverCount;
  private int          vehicleCount;

  public Site(String siteId, String orgId, String siteName, int driverCount, int vehicleCount) {
    this.siteId        = siteId;
    this.orgId         = orgId;
    this.siteName      = siteName;
    this.driverCount   = driverCount;
    this.vehicleCount  = vehicleCount;
  }

  @Override
  public String toString() {
    // For example, a site named "Depot" with id "42", 3 drivers and 7 vehicles gives "Depot [42]
    // (d3v7)".
    return siteName + " [" + siteId + "] (d" + driverCount + "v" + vehicleCount + ")";
  }

  public String getId() {
    return siteId;
  }

  public String getOrgId() {
    return orgId;
  }

  public String getName() {
    return siteName;
  }

  public int getDriverCount() {
    return driverCount;
  }

  public void setDriverCount(int numberOfDrivers) {
    this.driverCount = numberOfDrivers;
  }

  public int getVehicleCount() {
    return vehicleCount;
  }

  public void setVehicleCount(int numberOfVehicles) {
    this.vehicleCount = numberOfVehicles;
  }
}
