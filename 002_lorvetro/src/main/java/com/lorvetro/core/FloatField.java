/*
 * Keeps one profile field's raw bounds as int and physical bounds as float; all four read 0 until
 * their setters run, and nothing here checks, orders or converts them.
 */
package com.lorvetro.core;

/**
 * An EEP value field: raw range startValue..endValue scaled to the physical range min..max
 */
public final class FloatField extends ProfileField {

	private int startValue;
	private int endValue;
	private float min;
	private float max;

	public FloatField(int id, int bitOffset, int bitSize, int objectType, String description) {
		super(id, bitOffset, bitSize, objectType, description);
	}

	public final void setStartValue(int value) {
		this.startValue = value;
	}

	public final void setEndValue(int value) {
		this.endValue = value;
	}

	public final void setMin(float value) {
		this.min = value;
	}

	public final void setMax(float value) {
		this.max = value;
	}

	public final float getMinValue() {
		return this.min;
	}

	public final float getMaxValue() {
		return this.max;
	}

	/**
	 * Gives startValue as set, so with startValue above endValue this min exceeds getRawMax.
	 */
	public final int getRawMin() {
		return this.startValue;
	}

	public final int getRawMax() {
		return this.endValue;
	}
}
