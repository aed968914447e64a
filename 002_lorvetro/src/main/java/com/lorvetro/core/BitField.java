package com.lorvetro.core;

/**
 * A single bit of an EEP profile with a text for each state
 */
public final class BitField extends ProfileField {

	private String textOn = "";
	private String textOff = "";

	public BitField(int id, int bitOffset, int bitSize, int objectType, String description) {
		super(id, bitOffset, bitSize, objectType, description);
	}

	public final void setTextOn(String text) {
		this.textOn = text;
	}

	public final void setTextOff(String text) {
		this.textOff = text;
	}

	/**
	 * @return the text for bit value 1
	 */
	public final String getTrueText() {
		return this.textOn;
	}

	/**
	 * @return the text for bit value 0
	 */
	public final String getFalseText() {
		return this.textOff;
	}
}
