package com.lorvetro.core;

import com.lorvetro.core.telegram.ProfileSendDialog;

/**
 * One line of the sensor details: text, colour type (1 header, 2 text, 3 time,
 * 4 plain, 5 red) and font size
 */
public final class SensorText {

	private String text;
	private int color;
	private int size;

	public SensorText(String text, int color, int size) {
		this.text = text;
		this.color = color;
		this.size = size;
	}

	/**
	 * A value followed by the name of its engineering unit
	 */
	public SensorText(String value, int unit, int color, int size) {
		this((value + " " + ProfileSendDialog.unitName(unit)).trim(), color, size);
	}

	public final String getText() {
		return this.text;
	}

	public final int getColor() {
		return this.color;
	}

	public final int getSize() {
		return this.size;
	}
}
