/*
 * Plain data holder for one map location: its id, name, colour, shape type, a list of coordinates,
 * a bounding box and a radius, each set and read through a matching setter and getter. The
 * accessors store and return values exactly as given, with no checks or conversion. The nested
 * LocationTypes class supplies shape names as string constants.
 */
package com.garnolia.fleet.data.model;

import com.garnolia.lib.mix.data.model.Place;

import java.util.List;

public class FleetLocation
{
	private String colour;
	/**
	 * setCoordinates keeps the caller's list reference, so later changes to that list show through
	 * getCoordinates.
	 */
	private List<Place> coordinates;
	private String locationId;
	/**
	 * The bounding box edges and the radius are held as text, so callers must parse them before
	 * doing any arithmetic.
	 */
	private String maxLatitude;
	private String maxLongitude;
	private String minLatitude;
	private String minLongitude;
	private String name;
	private String radiusMetres;
	private String systemType;
	private String type;
	/**
	 * Inner class used only to group the shape-name constants; as compile-time constants they can
	 * be read as FleetLocation.LocationTypes.LOCATION_TYPE_CIRCLE without any instance, and
	 * nothing here checks type against them.
	 */
	public class LocationTypes
	{
		public static final String LOCATION_TYPE_CIRCLE = "Circle";
		public static final String LOCATION_TYPE_POLYGON = "Polygon";
		public static final String LOCATION_TYPE_POLYLINE = "Polyline";
		public static final String LOCATION_TYPE_RECTANGLE = "Rectangle";
		public static final String LOCATION_TYPE_ROUTE = "Route";
	}
	/**
	 * Leaves every field null until a setter is called.
	 */
	public FleetLocation()
	{
	}
	public void setColour(String colour)
	{
		this.colour = colour;
	}
	public String getColour()
	{
		return colour;
	}
	public void setCoordinates(List<Place> coordinates)
	{
		this.coordinates = coordinates;
	}
	public List<Place> getCoordinates()
	{
		return coordinates;
	}
	public void setLocationId(String locationId)
	{
		this.locationId = locationId;
	}
	public String getLocationId()
	{
		return locationId;
	}
	public void setMaxLatitude(String maxLatitude)
	{
		this.maxLatitude = maxLatitude;
	}
	public String getMaxLatitude()
	{
		return maxLatitude;
	}
	public void setMinLatitude(String minLatitude)
	{
		this.minLatitude = minLatitude;
	}
	public String getMinLatitude()
	{
		return minLatitude;
	}
	public void setMaxLongitude(String maxLongitude)
	{
		this.maxLongitude = maxLongitude;
	}
	public String getMaxLongitude()
	{
		return maxLongitude;
	}
	public void setMinLongitude(String minLongitude)
	{
		this.minLongitude = minLongitude;
	}
	public String getMinLongitude()
	{
		return minLongitude;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public String getName()
	{
		return name;
	}
	public void setSystemType(String systemType)
	{
		this.systemType = systemType;
	}
	public String getSystemType()
	{
		return systemType;
	}
	public void setType(String type)
	{
		this.type = type;
	}
	public String getType()
	{
		return type;
	}
	public void setRadiusMetres(String radiusMetres)
	{
		this.radiusMetres = radiusMetres;
	}
	public String getRadiusMetres()
	{
		return radiusMetres;
	}
}
