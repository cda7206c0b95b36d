package com.garnolia.lib.mix.data.model;

/**
 * An organisation, identified by an ID and a name.
 */
public class Organisation {
	
  /**
   * Organisation ID used when no organisation is selected.
   */
  public static final String ORGANISATION_ID_NONE_SELECTED = "";
  
  private String organisationId;
  private String organisationName;

  /**
   * Id and name are stored as given, null included.
   */
  public Organisation(String id, String name) {
    this.organisationId = id;
    this.organisationName = name;
  }

  @Override
  public String toString() {
    // Shows as name then id in brackets, e.g. "Depot [12]".
    return organisationName + " [" + organisationId + "]";
  }

  public String getId() {
    return organisationId;
  }

  public String getName() {
    return organisationName;
  }

}
