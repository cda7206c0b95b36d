package com.garnolia.lib.mix.data.model;

import com.garnolia.lib.mix.miscellaneous.Utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * Base model for a vehicle or driver, holding its positions, movements and events. The id set here
 * is never null.
 */
public class AssetStatus {

	protected String name;
	protected String description;
	
	private List<FleetEvent> events;

	private VehicleMovementList movements;

	String id;
	int type;
	String orgId;

	protected Position position;
	private PositionList positions;

	private boolean requestingPosition;
	private boolean favourite;

	/* If we have got more detailed asset data. */
	protected boolean detailsLoaded = false;

	String associatedAssetId;
	String associatedName;
	String associatedDescription;

	public AssetStatus(String id, String name, String description) {
		this.name = name;
		this.description = description;
		// Goes through setId so a null id is rejected at construction.
		setId(id);
	}

	public String toString() {
		// Favourites get a trailing " *", e.g. "Van 3 *".
		return name + (isFavourite() ? " *" : "");
	}

	public boolean areTripsOutdated() {
		// Always reports true.
		return true;
	}

	/**
	 * @return A value from <code>AssetType</code> describing the asset.
	 *
	 * @see AssetType
	 */
	public int getType() {
		return type;
	}
	
	/**
	 * Asset type enumeration.
	 */
	public static class AssetType
	{
		public static final int VEHICLE = 0;
		public static final int DRIVER = 1;
	}
	
	public static class IconName
	{
		public static final String CAR = "viPassenger";
		public static final String MOTORBIKE = "viMotorCycle";
		public static final String PERSON = "viMobile";
		public static final String TRAILER = "viAircraft";
	}
	

	/**
	 * Sets the type of this asset.
	 *
	 * @param type An <code>AssetType</code> that this asset represents.
	 *
	 * @see AssetType
	 */
	public void setType(int type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}
	
	/**
	 * Get the ID for an asset, as used by the API. Some asset types have their ids prefixed
	 * with a letter ("V" or "D"), which is stripped here.
	 * 
	 * @see setId 
	 */
	public static String getApiId(String oldId) {
		// Strips one leading letter only: "D42" becomes "42", and "42" is returned unchanged. A
		// null oldId throws NullPointerException.
		if (oldId.startsWith("V") || oldId.startsWith("D"))
		{
			oldId = oldId.substring(1);
		}
		return oldId;
	}
	

	/**
	 * Sets the ID of this asset. Some asset types (drivers especially) store
	 * their ID prefixed with a character based on their type.
	 * 
	 * @param id The ID; must not be null.
	 * 
	 * @see getApiId
	 */
	public void setId(String id) {
		// Null is refused with IllegalArgumentException, so every id stored through here or the
		// constructor is non-null.
		if (id == null)
			throw new IllegalArgumentException("null id is not allowed in AssetStatus.setId(String)");
		
		this.id = id;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getAssociatedAssetId() {
		return associatedAssetId;
	}

	public void setAssociatedAssetId(String associatedAssetId) {
		this.associatedAssetId = associatedAssetId;
	}

	public String getAssociatedName() {
		return associatedName;
	}

	public void setAssociatedName(String associatedName) {
		this.associatedName = associatedName;
	}

	public String getAssociatedDescription() {
		return associatedDescription;
	}

	public void setAssociatedDescription(String associatedDescription) {
		this.associatedDescription = associatedDescription;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}


	public Position getPosition() {
		return position;
	}

	public void setPosition(Position position) {
		this.position = position;
	}

	public boolean isFavourite() {
		return favourite;
	}

	public void setFavourite(boolean favourite) {
		this.favourite = favourite;
	}

	public boolean isRequestingPosition() {
		return requestingPosition;
	}

	public void setRequestingPosition(boolean requestingPosition) {
		this.requestingPosition = requestingPosition;
	}

	public VehicleMovementList getMovements() {
		return movements;
	}

	public void setMovements(VehicleMovementList movements) {
		this.movements = movements;
		// Stamps the list with the current time whenever one is supplied. Null clears movements
		// without a stamp.
		if (this.movements != null) {
			this.movements.setLastUpdated(new Date());
		}
	}

	public PositionList getPositions() {
		return positions;
	}

	/**
	 * Indicates if this AssetStatus has had more detailed information
	 * loaded. Items which only have a small amount of data loaded will
	 * have this set to false.
	 * 
	 * @return True if detailed information loaded, false otherwise.
	 */
	public boolean isDetailsLoaded() {
		return detailsLoaded;
	}
	
	/**
	 * Mark this AssetStatus object as loaded or not.
	 * 
	 * @see isDetailsLoaded
	 * 
	 * @param detailsLoaded True if this asset has been fully loaded.
	 */
	public void setDetailsLoaded(boolean detailsLoaded) {
		this.detailsLoaded = detailsLoaded;
	}

	/**
	 * Copies the positions into a new PositionList, reattaching any Geolocation already known for
	 * the same lat/lng key. Null input leaves an empty list, not null.
	 */
	public void setPositions( List<Position> positions ) {
		// When called we need to transfer a list of positions, some of which may or
    // may not have added Geolocations. We'll need to attempt to associate any 
    // Geolocations we already have.
    Hashtable<String, Geolocation> locationCache = 
      Utils.createLocalGeolocationCache(this.positions);

	  PositionList posList = new PositionList();
		if (positions != null)
		{
	    for (Position pos : positions) {
	      String key = pos.getLatLngString();
	      Geolocation geo = locationCache.get(key);
	      if (geo != null) {
	        pos.setGeolocation(geo);
	      }
	      
	      posList.add(pos);
	    }
		}
    
    // Replaced only after the loop, because the cache was built from the previous list.
    this.positions = posList;
	}

  /**
   * Unlike the List overload, this keeps the passed list object itself and sets matching
   * Geolocations on its positions in place. Null input sets positions to null.
   */
  public void setPositions(PositionList positions) {
    //  When called we need to transfer a list of positions, some of which may or
    //  may not have added Geolocations. We'll need to attempt to associate any 
    //  Geolocations we already have.
    Hashtable<String, Geolocation> locationCache = 
      Utils.createLocalGeolocationCache(this.positions);
    
    if (positions != null)
    {
      for (Position pos : positions) {
        String key = pos.getLatLngString();
        Geolocation geo = locationCache.get(key);
        if (geo != null) {
          pos.setGeolocation(geo);
        }
      }
    }

    // Assigned last, because the cache above was built from the previous list.
    this.positions = positions;
  }

	public void setEvents(List<FleetEvent> events)
	{
		this.events = events;
	}

	public List<FleetEvent> getEvents()
	{
		return events;
	}

	public void addEvent(FleetEvent event)
	{
		// The list is created lazily on first add.
		if (this.events == null)
			this.events = new ArrayList<FleetEvent>();

		// Duplicates are dropped using FleetEvent.equals, which matches on event id. The scan is
		// linear in the number of events.
		for (FleetEvent fleetEvent : events)
		{
			if (fleetEvent.equals(event))
			{
				// already got it.
				return;
			}
		}

		this.events.add(event);
	}

	/**
	 * A helper function for sorting AssetStatus objects. 
	 */
	public static class AlphaSorter implements Comparator<AssetStatus> {

		/**
		 * Orders by name ignoring case. A null object or null name compares as equal to anything.
		 */
		public int compare(AssetStatus object1, AssetStatus object2) {
			int toRet = 0;
			if ((object1 != null) && (object2 != null)) {
				String string1 = object1.name;
				String string2 = object2.name;

				if ((string1 != null) && (string2 != null)) {
					toRet = string1.compareToIgnoreCase(string2);
				}
			}

			return toRet;
		}
	}

	/**
	 * A helper function for sorting AssetStatus objects. 
	 */
	public static class DescriptionAlphaSorter implements Comparator<AssetStatus> {

		/**
		 * Same as AlphaSorter, but by description.
		 */
		public int compare(AssetStatus object1, AssetStatus object2) {
			int toRet = 0;
			if ((object1 != null) && (object2 != null)) {
				String string1 = object1.description;
				String string2 = object2.description;

				if ((string1 != null) && (string2 != null)) {
					toRet = string1.compareToIgnoreCase(string2);
				}
			}

			return toRet;
		}
	}

	/**
	 * A helper function for sorting AssetStatus objects which forces vehicles
	 * to be listed before drivers.
	 */
	public static class VehiclesFirstAlphaSorter extends AlphaSorter {

		public int compare(AssetStatus object1, AssetStatus object2) {
			int toRet = 0;
			if ((object1 != null) && (object2 != null)) {
				int type1 = object1.type;
				int type2 = object2.type;

				// Same type falls back to name order.
				if (type1 == type2) {
					toRet = super.compare(object1, object2);
				}
				else {
					// Otherwise, if one of them is a Vehicle then it
					// should be first.
					if (type1 == AssetType.VEHICLE) {
						// Types differ: the first goes first only when it is a vehicle, otherwise
						// it goes after.
						toRet = -1;
					}
					else {
						toRet = 1;
					}
				}
			}

			return toRet;
		}
	}

	/**
	 * A helper function for sorting AssetStatus objects which forces vehicles
	 * to be listed before drivers.
	 */
	public static class VehiclesFirstDescAlphaSorter extends DescriptionAlphaSorter {

		public int compare(AssetStatus object1, AssetStatus object2) {
			int toRet = 0;
			if ((object1 != null) && (object2 != null)) {
				int type1 = object1.type;
				int type2 = object2.type;

				// Same type falls back to description order.
				if (type1 == type2) {
					toRet = super.compare(object1, object2);
				}
				else {
					// Otherwise, if one of them is a Vehicle then it
					// should be first.
					if (type1 == AssetType.VEHICLE) {
						toRet = -1;
					}
					else {
						toRet = 1;
					}
				}
			}

			return toRet;
		}
	}

}
