package com.lorvetro.core;

import java.util.Vector;

/**
 * An EEP field whose raw value ranges stand for texts
 */
public final class EnumField extends ProfileField {

	private Vector<ChoiceOption> options = new Vector<ChoiceOption>();

	public EnumField(int id, int bitOffset, int bitSize, int objectType, String description) {
		super(id, bitOffset, bitSize, objectType, description);
	}

	public final void addChoice(ChoiceOption option) {
		this.options.add(option);
	}

	public final Vector<ChoiceOption> getOptions() {
		return this.options;
	}
}
