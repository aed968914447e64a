/*
 * Models one sensor device. Its settings are kept as strings for Simple XML and mirrored as byte
 * arrays through BitOps, and parallel readings and units arrays are scanned by unit code in the
 * getters. The constructors either derive the strings from received bytes or the bytes from given
 * strings, and fill unset settings from AirConfig static fields. A one-second Swing timer moves
 * state to 2 and back to 0, refreshing SensorListPanel2 at each change. Sorting follows the global
 * compare type from AirConfig, so the order depends on that setting at call time.
 */
package com.lorvetro.sensor;

import com.lorvetro.util.BitOps;
import com.lorvetro.gui.AirConfig;
import com.lorvetro.gui.SensorListPanel2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;

import javax.swing.Timer;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="Sensor")
public final class Sensor implements ActionListener, Serializable, Cloneable, Comparable {
	
	
	private static final long serialVersionUID = 8159158988467556282L;
	
	@Element(name="Serial")
	private String serial;
	/**
	 * The byte forms of serial, aes and networkID are not XML elements; convertStrings rebuilds
	 * them from the strings.
	 */
	private byte[] serialBytes;

	@Element(name="AES")
	private String aes;
	private byte[] aesBytes;

	@Element(name="NetworkID")
	private String networkID;
	private byte[] networkBytes;

	@Element(name="ChannelMask")
	private int channel;

	@Element(name="PowerLevel")
	private int power;
	
	@Element(name="TimeOut")
	private int timeout;
	@Element(name="Interval")
	private int interval;
	@Element(name="Battery")
	private int battery;
	// 1 - WFP900
	// 2 - WTH900-LL-BB
	// 3 - WTH900-QSL
	// 4 - WTH900-Q
	// 5 - WAI
	@Element(name="DeviceType")
	private int deviceType;
	@Element(name="DeviceSubType")
	private int deviceSubType;
	@Element(name="RSSI")
	private int rssi;
	@Element(name="BACnetID")
	private int bacnetID;
	@Element(name="Name", required=false)
	private String name = "";
	@Element(name="Location", required=false)
	private String location = "";
	@Element(name="Firmware", required=false)
	private String firmware = "";
	
	/**
	 * Parallel arrays in which units[i] is the unit code for readings[i]. units is set only by the
	 * byte-array constructor, and readings also by setReadings.
	 */
	private double[] readings;
	private int[] units;
	/**
	 * startTimer sets this to 2, and the timer's first tick sets it back to 0.
	 */
	private int state = 0; // 0 - idle, 2 - timer running
	/**
	 * Fires on the Swing event thread after 1000 ms with this sensor as listener; actionPerformed
	 * stops it on the first tick, so it acts as a one-shot.
	 */
	private Timer timer = new Timer(1000, this);
	private boolean marked = false;
	private boolean pending = false;
	
	// blank constructor for xml (simple)
	public Sensor(){}
	
	/**
	 * Built from received data: the strings are derived from the bytes with BitOps.bytesToString,
	 * network, AES and the remaining settings come from AirConfig's current values, and bacnetID
	 * starts at -1.
	 */
	public Sensor(byte[] argSerial, double[] argReadings, int[] argUnits, int argDeviceType, int argDeviceSubType, int argRSSI) {
		serialBytes = argSerial;
		readings = argReadings;
		units = argUnits;
		deviceType = argDeviceType;
		deviceSubType = argDeviceSubType;
		rssi = argRSSI;
		networkBytes = AirConfig.getNetworkBytes();
		aesBytes = AirConfig.getAESBytes();
		channel = AirConfig.gridCellWidth;
		power = AirConfig.gridGap;
		timeout = AirConfig.defaultDelay;
		interval = AirConfig.longDelay;
		battery = AirConfig.mode;
		bacnetID = -1;
		serial = BitOps.bytesToString(serialBytes, true);
		networkID = BitOps.bytesToString(networkBytes, true);
		aes = BitOps.bytesToString(aesBytes, true);
	}
	
	/**
	 * Built from stored strings, which convertStrings turns into byte arrays. rssi stays 0 and
	 * readings and units stay null, so the unit getters return their fallback values.
	 */
	public Sensor(String argSerial, int argDeviceType, int argDeviceSubType, String argNetwork, String argAES, int argChannel, int argBACnetID){
		serial = argSerial;
		deviceType = argDeviceType;
		deviceSubType = argDeviceSubType;
		networkID = argNetwork;
		aes = argAES;
		bacnetID = argBACnetID;
		channel = argChannel;
		power = AirConfig.gridGap;
		timeout = AirConfig.defaultDelay;
		interval = AirConfig.longDelay;
		battery = AirConfig.mode;
		convertStrings();
	}
	
	/**
	 * Sets every XML-persisted field explicitly; readings and units stay null.
	 */
	public Sensor(String argSerial, String argAES, String argNetwork,
			int argChannel, int argPower, int argTimeout, int argInterval, int argBattery, 
			int argDeviceType, int argDeviceSubType, int argRSSI, int argBACnetID, 
			String argName, String argLocation) {
		serial = argSerial;
		aes = argAES;
		networkID = argNetwork;
		channel = argChannel;
		power = argPower;
		timeout = argTimeout;
		interval = argInterval;
		battery = argBattery;
		deviceType = argDeviceType;
		deviceSubType = argDeviceSubType;
		rssi = argRSSI;
		bacnetID = argBACnetID;
		name = argName;
		location = argLocation;
		convertStrings();
	}
	
	/**
	 * Keeps the byte arrays in step with the strings. Only the constructors, setAes and
	 * setNetworkId call it, so a Sensor filled through the no-argument constructor has null byte
	 * arrays until one of those setters runs.
	 */
	private void convertStrings(){
		serialBytes = BitOps.stringToBytes(serial);
		networkBytes = BitOps.stringToBytes(networkID);
		aesBytes = BitOps.stringToBytes(aes);
	}
	
	/**
	 * @return the marked
	 */
	public final boolean isMarked() {
		return marked;
	}
	/**
	 * Toggles the marked flag.
	 */
	public final void toggleMarked() {
		if(marked) marked = false; else marked = true;
	}
	/**
	 * Sets state 2 and refreshes the list before starting the timer that resets the state after
	 * about a second.
	 */
	public final void startTimer(int argType){
	   	state = 2;
	   	SensorListPanel2.refreshList();
    	timer.start();
	}

	public final int getState(){
		return state;
	}
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		// Only events from this sensor's own timer reset the state, because the instance is a
		// general ActionListener.
		if(e.getSource().equals(timer)){
               		state = 0;
               		SensorListPanel2.refreshList();
               		timer.stop();
             }
	}
	/**
	 * Object.clone gives a shallow copy. The arrays and the Timer are shared, and the shared timer
	 * still calls back the original sensor.
	 */
	private Sensor cloneSensor() {
		try {
			return (Sensor) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * @return the serial
	 */
	public final String getSerial() {
		return serial;
	}
	/**
	 * @return the serialBytes
	 */
	public final byte[] getSerialBytes() {
		return serialBytes;
	}
	/**
	 * @return the aes
	 */
	public final String getAes() {
		return aes;
	}
	/**
	 * @param aes the aes to set
	 */
	public final void setAes(String aes) {
		this.aes = aes;
		convertStrings();
	}
	/**
	 * @return the aesBytes
	 */
	public final byte[] getAesBytes() {
		return aesBytes;
	}
	/**
	 * @return the networkID
	 */
	public final String getNetworkId() {
		return networkID;
	}
	/**
	 * @param networkID the networkID to set
	 */
	public final void setNetworkId(String networkID) {
		this.networkID = networkID;
		convertStrings();
	}
	/**
	 * @return the networkBytes
	 */
	public final byte[] getNetworkBytes() {
		return networkBytes;
	}
	/**
	 * @return the channel
	 */
	public final int getChannel() {
		return channel;
	}
	/**
	 * @param channel the channel to set
	 */
	public final void setChannel(int channel) {
		this.channel = channel;
	}
	/**
	 * @return the power
	 */
	public final int getPower() {
		return power;
	}
	/**
	 * @param power the power to set
	 */
	public final void setPower(int power) {
		this.power = power;
	}
	/**
	 * @return the timeout
	 */
	public final int getTimeout() {
		return timeout;
	}
	/**
	 * @param timeout the timeout to set
	 */
	public final void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	/**
	 * @return the interval
	 */
	public final int getInterval() {
		return interval;
	}
	/**
	 * @param interval the interval to set
	 */
	public final void setInterval(int interval) {
		this.interval = interval;
	}
	/**
	 * @return the battery
	 */
	public final int getBattery() {
		return battery;
	}
	/**
	 * @param battery the battery to set
	 */
	public final void setBattery(int battery) {
		this.battery = battery;
	}
	/**
	 * @return the deviceType
	 */
	public final int getDeviceType() {
		return deviceType;
	}
	/**
	 * @return the deviceSubType
	 */
	public final int getDeviceSubType() {
		return deviceSubType;
	}
	/**
	 * @return the rssi
	 */
	public final int getRssi() {
		return rssi;
	}
	/**
	 * @param rssi the rssi to set
	 */
	public final void setRssi(int rssi) {
		this.rssi = rssi;
	}
	/**
	 * @return the name
	 */
	public final String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public final void setName(String name) {
		this.name = name;
	}
	/**
	 * @param nameAndLoc name at index 0, location at index 1
	 */
	public final void setNameAndLocation(String[] nameAndLoc) {
		// Needs an array of at least two elements; any extra elements are ignored.
		this.name = nameAndLoc[0];
		this.location = nameAndLoc[1];
	}
	/**
	 * @return the location
	 */
	public final String getLocation() {
		return location;
	}
	/**
	 * @param location the location to set
	 */
	public final void setLocation(String location) {
		this.location = location;
	}
	/**
	 * @return the readings
	 */
	public final double[] getReadings() {
		return readings;
	}
	/**
	 * @param readings the readings to set
	 */
	public final void setReadings(double[] readings) {
		this.readings = readings;
	}
	public final void setBacnetId(int argBACnetID) {
		this.bacnetID = argBACnetID;
	}
	
	/**
	 * @return the bacnetID
	 */
	public final int getBacnetId() {
		return bacnetID;
	}
	public final String getDeviceTypeName(){
		switch (deviceType){
		case 1 : return "WFP900";
		case 2 : return "WTH900-LL-BB";
		case 3 : return "WTH900-QSL";
		case 4 : return "WTH900-Q";
		case 5 : return "WAI";
		default : return "n/a";
		}
	}

	/**
	 * True only for the type/subtype pairs 2/1, 2/2, 3/1, 4/1 and 4/2. Every other combination,
	 * including any type 1 or 5, is false.
	 */
	public final boolean hasSubtypeFeature(){
		switch (deviceType){
			case 2 : 
				switch(deviceSubType){
					case 1 : return true;
					case 2 : return true;
				default : return false;
				}
			case 3 : 
				switch(deviceSubType){
					case 1 : return true;
					default : return false;
				}
			case 4 : 
				switch(deviceSubType){
					case 1 : return true;
					case 2 : return true;
					default : return false;
				}
			default : return false;
		}
	}
	/* Type      SubType
	 *  2           1
	 *  2           3
	 */
	public final boolean isTypeTwoVariant(){
		if(deviceType == 2){
			switch (deviceSubType) {
				case 1 : return true;
				case 3 : return true;
				default : return false;
			}
		} else {
			return false;
		}
	}
	/* Type      SubType
	 *  4           1
	 *  4           3
	 */
	public final boolean isTypeFourVariant(){
		if(deviceType == 4){
			switch (deviceSubType) {
				case 1 : return true;
				case 3 : return true;
				default : return false;
			}
		} else {
			return false;
		}
	}
	/**
	 * Returns the reading for the first unit code 62. It returns 0 when none matches or the arrays
	 * are null or too short, so a true 0 reading looks the same as an absent one. Example: units
	 * {29, 62} and readings {40.0, 21.5} give 21.5.
	 */
	public final double getTemperature(){
	    try{
		for(int i=0; i<units.length; i++){
			if(units[i] == 62) return readings[i];
		}
		return 0;
	    } catch (Exception e){
		return 0;
	    }
	}
	/**
	 * Same scan as getTemperature, for unit code 29.
	 */
	public final double getHumidity(){
	    try{
		for(int i=0; i<units.length; i++){
			if(units[i] == 29) return readings[i];
		}
		return 0;
	    } catch (Exception e){
		return 0;
	    }
	}
	/**
	 * Same scan as getTemperature, for unit code 54.
	 */
	public final double getPressure(){
	    try{
		for(int i=0; i<units.length; i++){
			if(units[i] == 54) return readings[i];
		}
		return 0;
	    } catch (Exception e){
		return 0;
	    }
	}
	/**
	 * Same scan as getTemperature, for unit code 37.
	 */
	public final double getAuxReading(){
	    try{
		for(int i=0; i<units.length; i++){
			if(units[i] == 37) return readings[i];
		}
		return 0;
	    } catch (Exception e){
		return 0;
	    }
	}
	/**
	 * Same scan as getTemperature, for unit code 5.
	 */
	public final double getVoltage(){
	    try{
		for(int i=0; i<units.length; i++){
			if(units[i] == 5) return readings[i];
		}
		return 0;
	    } catch (Exception e){
		return 0;
	    }
	}
	/**
	 * Only for device type 3: a unit code 95 reading of exactly 0 gives off and any other value
	 * gives on. No code 95 gives n/a, and a failed scan gives error.
	 */
	public final String getSwitchState(){
	   if(deviceType == 3){
	      try{
		for(int i=0; i<units.length; i++){
			if(units[i] == 95){
			   if(readings[i] == 0) 
			      return "off";
			   else
			      return "on";
			} 
		}
		return "n/a";
	      } catch (Exception e){
		return "error";
	      }
	   } else {
		return "n/a";
	   }
	}
	/**
	 * Type 4 only: returns the first reading with unit code 98, else 0.
	 */
	public final double getZeroLevel(){
	   if(deviceType == 4){
	      try{
		for(int i=0; i<units.length; i++){
			if(units[i] == 98) return readings[i]; 
		}
		return 0;
	      } catch (Exception e){
		return 0;
	      }
	   } else {
		return 0;
	   }
	}
	/**
	 * Same rule as getSwitchState, using unit code 95, but for device type 4.
	 */
	public final String getOverride(){
	   if(deviceType == 4){
	      try{
		for(int i=0; i<units.length; i++){
			if(units[i] == 95){
			   if(readings[i] == 0) 
			      return "off";
			   else
			      return "on";
			} 
		}
		return "n/a";
	      } catch (Exception e){
		return "error";
	      }
	   } else {
		return "n/a";
	   }
	}
	/**
	 * Only type 5 is formatted. argChannel indexes units and readings directly with no catch, so
	 * an out-of-range index or null arrays throw. Unit code 0 marks an empty channel. Example:
	 * units[1] 29 and readings[1] 45.0 give "45.0% rH".
	 */
	public final String formatReading(int argChannel){
		if(deviceType != 5) return "n/a";
		if(units[argChannel] == 0) return "n/a";
			switch (units[argChannel]){
				case 5 : 
					return readings[argChannel] + "V";
				case 29 : 
					return readings[argChannel] + "% rH";
				case 54 : 
					return readings[argChannel] + "kPA";
				case 62: 
					return readings[argChannel] + "°C";
				case 98 : 
					return readings[argChannel] + "%";
                                case 95 : 
                                        // For code 95 here, any positive value reads as on, so
                                        // zero and negative values show off.
                                        if (readings[argChannel] > 0) 
                                                return "on";
                                        else
                                                return "off";
				default : 
					return new String("" + readings[argChannel]); 
			}
	}

	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public final int compareTo(Object o) {
		// The cast comes before the null check, and a null argument passes the cast and returns 0.
		// Example under compare type 0: rssi -60 against -70 returns 1, so a higher rssi sorts
		// later in ascending order.
		Sensor target = (Sensor)o;
		if(target == null) return 0;
		
		// Read on every call, so changing the compare type between sorts changes the order; codes
		// outside 0 to 4 always return -1.
		switch(AirConfig.getCompareType()){

			case 0 : 
				// RSSI
				if (this.rssi == target.rssi) return 0; else {
					if (this.rssi > target.rssi) return 1; else return -1;
				} 
			case 1 :
				// Name
				return this.name.compareTo(target.name);
			case 2 :
				// Location
				return this.location.compareTo(target.location);
			case 3 : 
				// Serial number
				return this.serial.compareTo(target.serial);
			case 4 : 
				// Device type
				if (this.deviceType == target.deviceType) return 0; else {
					if (this.deviceType > target.deviceType) return 1; else return -1;
				}
		default:
			return -1;	
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	@Override
	public final Object clone() throws CloneNotSupportedException {
		// Sensor implements Cloneable, so the null fallback in cloneSensor is not reached and
		// callers get the shallow copy.
		return cloneSensor();
	}
}
