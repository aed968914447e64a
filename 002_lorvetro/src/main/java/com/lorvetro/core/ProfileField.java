package com.lorvetro.core;

/**
 * A data field of an EEP profile. The bit offset counts from the most significant
 * bit of the first data byte (EEP numbering).
 */
public abstract class ProfileField {

	private int id;
	private int bitOffset;
	private int bitSize;
	private int objectType;
	private String description;

	/**
	 * Engineering unit (BACnet unit number)
	 */
	private int unit = 0;

	protected ProfileField(int id, int bitOffset, int bitSize, int objectType, String description) {
		this.id = id;
		this.bitOffset = bitOffset;
		this.bitSize = bitSize;
		this.objectType = objectType;
		this.description = description;
	}

	public final String getDescription() {
		return this.description;
	}

	public final int getBitOffset() {
		return this.bitOffset;
	}

	public final int getBitSize() {
		return this.bitSize;
	}

	public final void setEngineeringUnits(int unit) {
		this.unit = unit;
	}

	public final int getUnit() {
		return this.unit;
	}
}
