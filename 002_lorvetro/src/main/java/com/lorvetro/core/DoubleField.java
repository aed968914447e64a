/*
 * Keeps one profile field's raw bounds as long and physical bounds as double; all four start at 0
 * until their setters run, and no method here checks, orders or converts them.
 */
package com.lorvetro.core;

/**
 * An EEP value field: raw range startValue..endValue scaled to the physical range min..max
 */
public final class DoubleField extends ProfileField {

	private long startValue;
	private long endValue;
	private double min;
	private double max;

	public DoubleField(int id, int bitOffset, int bitSize, int objectType, String description) {
		super(id, bitOffset, bitSize, objectType, description);
	}

	public final void setStartValue(long value) {
		this.startValue = value;
	}

	public final void setEndValue(long value) {
		this.endValue = value;
	}

	public final void setMin(double value) {
		this.min = value;
	}

	public final void setMax(double value) {
		this.max = value;
	}

	public final double getMin() {
		return this.min;
	}

	public final double getMax() {
		return this.max;
	}

	/**
	 * Returns startValue unchanged, so a descending raw range reports a min above its max.
	 */
	public final long getRawMin() {
		return this.startValue;
	}

	public final long getRawMax() {
		return this.endValue;
	}
}
