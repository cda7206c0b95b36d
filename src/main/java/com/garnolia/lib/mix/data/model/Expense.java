/*
 * Holds an expense's id, asset id and type, all set once by the constructor; only the type and the
 * amount can be read back.
 */
package com.garnolia.lib.mix.data.model;

/**
 * An expense logged against an asset. Subclasses must not reuse these field names, because Gson
 * cannot serialise a class that declares a field twice.
 */
public class Expense
{
	private int id;
	private String assetId;
	private String type;
	private String amount;

	/**
	 * The arguments are not checked, so a null asset id or type is stored as given.
	 */
	public Expense(int id, String assetId, String type) {
		this.id = id;
		this.assetId = assetId;
		this.type = type;
	}

	public String getType() {
		return type;
	}

	/**
	 * The amount as text. No caller sets an amount yet, so this is null.
	 */
	public String getAmountStr() {
		return amount;
	}
}
