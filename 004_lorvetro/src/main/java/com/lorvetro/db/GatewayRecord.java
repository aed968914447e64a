/*
 * Serializable value holding a gateway serial with manual and automatic timestamps, read back
 * unchanged through getters.
 */
package com.lorvetro.db;

import java.io.Serializable;

public final class GatewayRecord implements Serializable{
	private static final long serialVersionUID = 1L;
	private String serial = "";
	private long timestampManual = 0;
	private long timestampAuto = 0;
	/**
	 * Zero or negative timestamps keep the default 0; for example, argManual -5 is stored as 0.
	 */
	public GatewayRecord(String argSerial, long argManual, long argAuto){
		this.serial = argSerial;
		if(argManual > 0)timestampManual = argManual;
		if(argAuto > 0)timestampAuto = argAuto;
	}
	public final String getSerial() {
		return serial;
	}
	public final long getTimestampManual() {
		return timestampManual;
	}
	public final long getTimestampAuto() {
		return timestampAuto;
	}
}
