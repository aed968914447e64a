package com.lorvetro.core;

import java.util.Vector;

/**
 * An EnOcean Equipment Profile (EEP), or one message variant of it: a profile with a
 * multi message carries a fixed value (e.g. the VLD command ID) at fixed bits that
 * tells its variants apart.
 */
public final class EepProfile {

	/**
	 * The data fields
	 */
	public Vector<ProfileField> fields = new Vector<ProfileField>();

	private String profile;
	private String title;
	private String description;
	private int direction = 0;

	/**
	 * Multi message: fixed value, its bit offset and bit size
	 */
	private boolean fixed = false;
	private int fixedValue = 0;
	private int fixedOffset = 0;
	private int fixedLength = 0;

	public EepProfile(String profile, String title, String description) {
		this.profile = profile;
		this.title = title;
		this.description = description;
	}

	public final void setDirection(int direction) {
		this.direction = direction;
	}

	public final void clearMultiMessages() {
		this.fixed = false;
		this.fixedValue = 0;
		this.fixedOffset = 0;
		this.fixedLength = 0;
	}

	public final void addMultiMessage(int id, int offset, int size) {
		this.fixed = true;
		this.fixedValue = id;
		this.fixedOffset = offset;
		this.fixedLength = size;
	}

	public final void addField(ProfileField field) {
		this.fields.add(field);
	}

	/**
	 * @return the profile name, e.g. "A5-02-05", or a generic one ("4BS", "VLD", "MSC")
	 */
	public final String getProfile() {
		return this.profile;
	}

	public final int getDirection() {
		return this.direction;
	}

	public final String getDescription() {
		return this.description;
	}

	public final Vector<ProfileField> getFields() {
		return this.fields;
	}

	/**
	 * @return the number of data bits the fields cover, in whole bytes
	 */
	public final int getDataBitCount() {
		int bits = this.fixed ? this.fixedOffset + this.fixedLength : 0;
		for (int i = 0; i < this.fields.size(); i++) {
			bits = Math.max(bits, this.fields.get(i).getBitOffset() + this.fields.get(i).getBitSize());
		}
		return (bits + 7) / 8 * 8;
	}

	/**
	 * @return true if this is one message variant of a multi message profile
	 */
	public final boolean hasFixedValue() {
		return this.fixed;
	}

	/**
	 * @return the multi message ID, 0 for a plain profile
	 */
	public final int getFixedValue() {
		return this.fixedValue;
	}

	public final int getFixedOffset() {
		return this.fixedOffset;
	}

	public final int getFixedLength() {
		return this.fixedLength;
	}
}
