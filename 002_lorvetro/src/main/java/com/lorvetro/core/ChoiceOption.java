package com.lorvetro.core;

/**
 * One choice of an enum field: the raw values from..to stand for the text
 */
public final class ChoiceOption {

	private int index;
	private int from;
	private int to;
	private String text;

	public ChoiceOption(int index, int from, int to, String text) {
		this.index = index;
		this.from = from;
		this.to = to;
		this.text = text;
	}

	public final int getIndex() {
		return this.index;
	}

	public final int getRangeStart() {
		return this.from;
	}

	public final int getRangeEnd() {
		return this.to;
	}

	public final String getText() {
		return this.text;
	}

	/**
	 * @return the raw value sent for this choice
	 */
	public final int getValue() {
		return this.from;
	}
}
