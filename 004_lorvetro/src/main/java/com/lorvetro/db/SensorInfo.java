/*
 * Holds one sensor's identity, network settings and user-editable name and location as a
 * serializable record, plus an updated flag. UploadThread reads the flag to skip entries already
 * saved to SensorDatabase and sets it with markUpdated after a successful save. Which constructor
 * builds an instance decides the flag's starting value.
 */
package com.lorvetro.db;

import com.lorvetro.sensor.Sensor;

import java.io.Serializable;

public final class SensorInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Serial has no setter, so it is fixed by the constructor and stays null for the no-argument
	 * one.
	 */
	private String serial = null;
	private String name = "", location = ""; // can be set 
	private String networkID = null, aes = null;
	
	/**
	 * -1 is what remains when no constructor argument sets the type or channel, as with the
	 * no-argument constructor.
	 */
	private int sensorType = -1, channel = -1;
	
	private boolean updated = false;

	public SensorInfo() {
		
	}
	
	public SensorInfo(final String argSerial, final String argNetwork, final String argAES, final String argName, final String argLocation, final int argType, final int argChannel, final boolean argUpdated) {
		
		this.serial = argSerial;
		this.networkID = argNetwork;
		this.aes = argAES;
		this.channel = argChannel;
		this.name = argName;
		this.location = argLocation;
		this.sensorType = argType;		
		this.updated = argUpdated;			
	}

	/**
	 * Same as the eight-argument form with argUpdated true, so UploadThread skips such an entry.
	 */
	public SensorInfo(final String argSerial, final String argNetwork, final String argAES, final String argName, final String argLocation, final int argType, final int argChannel) {
		
		this.serial = argSerial;
		this.networkID = argNetwork;
		this.aes = argAES;
		this.channel = argChannel;
		this.name = argName;
		this.location = argLocation;
		this.sensorType = argType;		
		this.updated = true;
	}
	
	/**
	 * Copies a live Sensor with updated false, so UploadThread will upload it.
	 */
	public SensorInfo(final Sensor argS) {
		
		this.serial = argS.getSerial();
		this.networkID = argS.getNetworkId();
		this.aes = argS.getAes();
		this.channel = argS.getChannel();
		this.name = argS.getName();
		this.location = argS.getLocation();
		this.sensorType = argS.getDeviceType();		
		this.updated = false;
	}
	
	public final boolean isUpdated() {
		return updated;
	}

	/**
	 * One-way: no method clears the flag again.
	 */
	public final void markUpdated() {
		this.updated = true;
	}
	
	public final String getSerial() {
		return serial;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getLocation() {
		return location;
	}

	public final void setLocation(String location) {
		this.location = location;
	}
	
	public final String getNetworkID() {
		return networkID;
	}

	public final void setNetworkID(String networkID) {
		this.networkID = networkID;
	}

	public final String getAes() {
		return aes;
	}

	public final void setAes(String aes) {
		this.aes = aes;
	}

	public final int getSensorType() {
		return sensorType;
	}

	public final void setSensorType(int sensorType) {
		this.sensorType = sensorType;
	}

	public final int getChannel() {
		return channel;
	}

	public final void setChannel(int channel) {
		this.channel = channel;
	}

}
