/*
 * Keeps one profile field's raw and physical bounds, all as long; each reads 0 until its setter
 * runs, and nothing here checks, orders or converts them.
 */
package com.lorvetro.core;

/**
 * An EEP value field: raw range startValue..endValue scaled to the physical range min..max
 */
public final class LongField extends ProfileField {

	private long startValue;
	private long endValue;
	private long min;
	private long max;

	public LongField(int id, int bitOffset, int bitSize, int objectType, String description) {
		super(id, bitOffset, bitSize, objectType, description);
	}

	public final void setStartValue(long value) {
		this.startValue = value;
	}

	public final void setEndValue(long value) {
		this.endValue = value;
	}

	public final void setMin(long value) {
		this.min = value;
	}

	public final void setMax(long value) {
		this.max = value;
	}

	public final long getMin() {
		return this.min;
	}

	public final long getMax() {
		return this.max;
	}

	/**
	 * Gives startValue as set; if startValue was set above endValue, this min is larger than
	 * getRawMax.
	 */
	public final long getRawMin() {
		return this.startValue;
	}

	public final long getRawMax() {
		return this.endValue;
	}
}
