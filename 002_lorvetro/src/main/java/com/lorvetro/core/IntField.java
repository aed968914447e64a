/*
 * Keeps one profile field's raw and physical bounds, all as int; each reads 0 until its setter
 * runs, and nothing here checks, orders or converts them.
 */
package com.lorvetro.core;

/**
 * An EEP value field: raw range startValue..endValue scaled to the physical range min..max
 */
public final class IntField extends ProfileField {

	private int startValue;
	private int endValue;
	private int min;
	private int max;

	public IntField(int id, int bitOffset, int bitSize, int objectType, String description) {
		super(id, bitOffset, bitSize, objectType, description);
	}

	public final void setStartValue(int value) {
		this.startValue = value;
	}

	public final void setEndValue(int value) {
		this.endValue = value;
	}

	public final void setMin(int value) {
		this.min = value;
	}

	public final void setMax(int value) {
		this.max = value;
	}

	public final int getMin() {
		return this.min;
	}

	public final int getMax() {
		return this.max;
	}

	/**
	 * Gives startValue as set, so a descending raw range makes this exceed getRawMax.
	 */
	public final int getRawMin() {
		return this.startValue;
	}

	public final int getRawMax() {
		return this.endValue;
	}
}
