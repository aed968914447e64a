package com.lorvetro.core;

import com.lorvetro.tools.LanguageUtil;

import java.io.Serializable;
import java.util.Properties;

/**
 * A telegram filter rule: ORG, telegram type and sender (0 = all) and an RSSI
 * comparison (0 none, 1 =, 2 >, 3 <)
 */
public final class FilterEntry implements Serializable {

	private static final long serialVersionUID = -2495127032845741129L;

	private static Properties language = LanguageUtil.getLanguage();

	private int index;
	private int orgByte;
	private int type;
	private long senderId;
	private String senderIdText;
	private int comparison;
	private int compareValue;

	/**
	 * Constructor; the new entry gets the next index of the filter list
	 */
	public FilterEntry(int orgByte, int type, long senderId, String senderIdText, int comparison, int compareValue) {
		this.index = SensorRegistry.getFilters().size();
		this.orgByte = orgByte;
		this.type = type;
		this.senderId = senderId;
		this.senderIdText = senderIdText;
		this.comparison = comparison;
		this.compareValue = compareValue;
	}

	public final int getIndex() {
		return this.index;
	}

	public final void setIndex(int index) {
		this.index = index;
	}

	public final int getOrgByte() {
		return this.orgByte;
	}

	public final int getType() {
		return this.type;
	}

	public final long getSenderId() {
		return this.senderId;
	}

	public final int getComparison() {
		return this.comparison;
	}

	public final int getCompareValue() {
		return this.compareValue;
	}

	/**
	 * @return the ORG as text
	 */
	public final String getOrgText() {
		switch (this.orgByte) {
		case 0xF6:
			return language.getProperty("Profile.RPS");
		case 0xD5:
			return language.getProperty("Profile.1BS");
		case 0xA5:
			return language.getProperty("Profile.4BS");
		case 0xD1:
			return language.getProperty("Profile.MSC");
		case 0xD2:
			return language.getProperty("Profile.VLD");
		case 0xD4:
			return language.getProperty("Profile.UTE");
		default:
			return language.getProperty("Profile.ALL");
		}
	}

	/**
	 * @return the sender as hex text
	 */
	public final String getDeviceLongName() {
		return (this.senderId == 0) ? language.getProperty("Profile.ALL") : this.senderIdText;
	}

	/**
	 * @return the sender as decimal text
	 */
	public final String getDeviceIdText() {
		return (this.senderId == 0) ? language.getProperty("Profile.ALL") : Long.toString(this.senderId);
	}

	/**
	 * @return the RSSI comparison as text
	 */
	public final String getRssi() {
		switch (this.comparison) {
		case 1:
			return "= " + this.compareValue;
		case 2:
			return "> " + this.compareValue;
		case 3:
			return "< " + this.compareValue;
		default:
			return language.getProperty("Profile.ALL");
		}
	}
}
