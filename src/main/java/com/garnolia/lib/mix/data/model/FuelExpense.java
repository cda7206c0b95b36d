/*
 * Represents a fuel purchase as an Expense whose type is always "Fuel". It adds a fuel type,
 * litres and ppl, all kept as strings.
 */
package com.garnolia.lib.mix.data.model;

public class FuelExpense extends Expense
{
	private String liters;
	private String fuelType;
	private String ppl;
	
	public static class FuelType
	{
		public static final String DIESEL = "Diesel";
		public static final String UNLEADED = "Unleaded";
		public static final String LEADED = "Leaded";
	}

	public FuelExpense(String assetId, String fuelType)
	{
		// Delegates with an id of 0.
		this(0, assetId, fuelType);
	}

	/**
	 * Creates a fuel Expense with the given id.
	 * 
	 * @param id
	 * @param assetId
	 * @param fuelType
	 */
	public FuelExpense(int id, String assetId, String fuelType) {
		// The expense type is fixed to "Fuel", and the kind of fuel, such as FuelType.DIESEL, goes
		// in its own field.
		super(id, assetId, "Fuel");

		setFuelType(fuelType);
	}

	public String getFuelType() {
		return fuelType;
	}

	public void setFuelType(String fuelType) {
		this.fuelType = fuelType;
	}

	public String getLiters() {
		return liters;
	}

	public void setLiters(String liters) {
		this.liters = liters;
	}
	
	public String toString()
	{
		return getType() + "[" + fuelType + "] (" + getAmountStr() + ")";
	}
}
