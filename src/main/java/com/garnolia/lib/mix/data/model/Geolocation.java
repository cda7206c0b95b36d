package com.garnolia.lib.mix.data.model;

import com.cyletix.common.StringUtils;
import com.garnolia.lib.mix.miscellaneous.Strings;

public class Geolocation {

  private static final String UNNAMED_ROAD_INPUT = "[UNNAMEDROAD]";
  private static final String UNNAMED_STREET_INPUT = "[UNNAMEDSTREET]";
  private static final String UNNAMED_ROAD_OUTPUT = Strings.UNNAMED_ROAD;
  
  private String locationText;
  
  public Geolocation (String completeLocation) {
    this.locationText = completeLocation;
  }
  
  /**
   * Joins non-blank parts as road, suburb, town, city, region, country, each followed by ", ". Lat
   * and lng are not used. E.g. road "Main St" and city "Springfield" give "Main St, Springfield,
   * ", with the trailing separator kept.
   */
  public Geolocation(String lat, String lng, String country, String region, String city, String town, String suburb, String zip, String road)
  {
	// This must create a human readable string from the address, including
	// statements such as [UNNAMEDSTREET] if it detects these in the actual road
	// name. This should be converted into something more suitable to display
	// to the user.
	  StringBuilder sb = new StringBuilder();

	  if (StringUtils.isNonBlankString(road))
	  {
		  // The match is exact and case-sensitive.
		  if (road.equals(UNNAMED_STREET_INPUT) || road.equals(UNNAMED_ROAD_INPUT))
			  sb.append(UNNAMED_ROAD_OUTPUT);
		  else
			  sb.append(road);
		  sb.append(", ");
	  }

	  if (StringUtils.isNonBlankString(suburb)) {
		  sb.append(suburb).append(", ");
	  }
	  if (StringUtils.isNonBlankString(town)) {
		  sb.append(town).append(", ");
	  }
	  if (StringUtils.isNonBlankString(city)) {
		  sb.append(city).append(", ");
	  }
	  if (StringUtils.isNonBlankString(region)) {
		  sb.append(region).append(", ");
	  }
	  if (StringUtils.isNonBlankString(country)) {
		  sb.append(country).append(", ");
	  }

	  this.locationText = sb.toString();
  }
  
  public String toString()
  {
	return locationText;
  }
  
}
