package com.lorvetro.sensorinfo;

import java.io.Serializable;

/**
 * This class is used to manage additional information about a sensor having an
 * EnOcean ID. The SensorInformation consists of the fields: 1) EnOcean ID ->
 * [long] ID of the sensor 2) profile -> [String] the sensor profile
 * 3) shortDesc -> [String] a short name used to identify a sensor 4) longDesc
 * -> [String] a description of what is the sensor
 * 
 */
public class SensorInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Identify the sensor
	 */
	private long enoceanID = 0;

	/**
	 * Identify the sensor profile
	 */
	private String profile = "";

	/**
	 * Short name for the sensor
	 */
	private String shortDesc = "";

	/**
	 * Long name for the sensor
	 */
	private String longDesc = "";

	/**
	 * Used to detect whether object has been modified since last save/update
	 */
	private boolean isUpdated = false;

	/**
	 * class constructor
	 * 
	 * @param argID
	 *            : the EnOcean ID associated with the sensor
	 * @param argShort
	 *            : a short sequence used to identify a sensor
	 * @param argLong
	 *            : a sequence of text describing what is the sensor
	 */
	public SensorInfo(final long argID, final String argShort,
			final String argLong) {

		// This constructor and the four-String one store the descriptions as given, null included;
		// the getters turn null into an empty string.
		enoceanID = argID;
		shortDesc = argShort;
		longDesc = argLong;
	}// end constructor

	/**
	 * The argument order differs from the three-argument constructor: here the second string is
	 * the profile, not the short description.
	 */
	public SensorInfo(final long argID, final String argProfile, final String argShort,
			final String argLong) {

		enoceanID = argID;
		shortDesc = argShort;
		longDesc = argLong;
		profile = argProfile;

	}// end constructor

	/**
	 * class constructor
	 * 
	 * @param argID
	 *            : the EnOcean ID associated with the sensor
	 * @param argProfile
	 *            : the sensor profile
	 * @param argShort
	 *            : a short sequence used to identify a sensor
	 * @param argLong
	 *            : a sequence of text describing what is the sensor
	 * @param argUpdated
	 *            : boolean to keep track of updates (true means shortDesc and
	 *            longDesc come from cloud database)
	 */
	public SensorInfo(final long argID, final String argProfile, final String argShort,
			final String argLong, final boolean argUpdated) {

		// Null descriptions become empty strings, while a null profile is kept as null.
		enoceanID = argID;

		// Check for null fields
		if (argShort == null) {
			shortDesc = "";
		} else {
			shortDesc = argShort;
		}

		if (argLong == null) {
			longDesc = "";
		} else {
			longDesc = argLong;
		}
		profile = argProfile;

		isUpdated = argUpdated;

	}// end complete constructor

	/**
	 * class constructor, used in case sensors do not yet have associated short
	 * and/or long description.
	 * 
	 * @param argID
	 *            : the EnOcean ID associated with the sensor
	 */
	public SensorInfo(final long argID) {

		// Profile and descriptions stay empty and isUpdated stays false, so Uploader sends this
		// entry on its next run.
		enoceanID = argID;
	}// end second constructor

	public SensorInfo(final long argID, final String argProfile) {

		enoceanID = argID;
		profile = argProfile;
	}// end third constructor

	/**
	 * Class constructor, used when sensors come with associated short and long
	 * description.
	 * 
	 * @param argID
	 *            : the EnOcean ID associated with the sensor
	 * @param argShort
	 *            : a short sequence used to identify a sensor
	 * @param argLong
	 *            : a sequence of text describing what is the sensor
	 * @param argUpdated
	 *            : boolean to keep track of updates (true means shortDesc and
	 *            longDesc come from cloud database)
	 */
	public SensorInfo(final long argID, final String argShort, final String argLong,
			final boolean argUpdated) {

		enoceanID = argID;
		shortDesc = argShort;
		longDesc = argLong;

		isUpdated = argUpdated;

	}// end fourth constructor

	/**
	 * Method used to retrieve EnOcean ID associated with this sensor
	 * 
	 * @return the value of EnOcean ID as copy (no updates allowed directly)
	 */
	public long getEnOceanID() {
		return enoceanID;

	}

	/**
	 * Method use to get the short description of the sensor
	 * 
	 * @return the short description char sequence
	 */
	public String getShortDesc() {
		// Ensure to not return null string
		if (shortDesc == null) {
			return "";

		} else {
			return shortDesc;
		}
	}// end getShortDesc

	/**
	 * Method use to get the long description of the sensor
	 * 
	 * @return the long description char sequence
	 */
	public String getLongDesc() {
		// Ensure to not return null string
		if (longDesc == null) {
			return "";

		} else {
			return longDesc;
		}

	}// end getLongDesc

	/**
	 * This method is used to modify the sensor short and long name.
	 * 
	 * @param argShort
	 *            : the new short name
	 * @param argLong
	 *            : a sequence of alphanumerical chars corresponding to some
	 *            useful information, like location name or similar
	 */
	public void rename(final String argShort, final String argLong) {
		// Nulls are stored as given, and isUpdated is left untouched; call setNeedsUpdate for
		// Uploader to send the change.
		shortDesc = argShort;
		longDesc = argLong;

	}

	/**
	 * Used to know whether the object has been updated. Updated means that the
	 * sensorID hold by this object has self short and long descriptions updated
	 * from remote cloud database. Not updated means sensorID has been created
	 * locally.
	 * 
	 * @return true if this sensor object has been retrieved from cloud
	 *         database.
	 */
	public boolean isUpdated() {
		return isUpdated;
	}

	/**
	 * Used by cloud communicator thread to set to TRUE the isUpdated object
	 * member. This happen when the updates are sent to cloud or when updates
	 * are received from the cloud.
	 */
	public void setUpdated() {
		// Uploader sets this after a successful upload, which keeps the entry out of later runs.
		isUpdated = true;
	}

	public void setNeedsUpdate() {
		// Clearing the flag queues the entry for the next Uploader run.
		isUpdated = false;
	}

	public String getProfile() {
		return profile;
	}

	public void setId(final long newsensorID) {
		// Changing the ID does not reset isUpdated.
		enoceanID = newsensorID;
	}

	public void setProfile(final String newProfile) {
		profile = newProfile;
	}

	public void setShortDescription(final String newShortDescription) {
		shortDesc = newShortDescription;
	}

	public void setDescription(final String newDescription) {
		longDesc = newDescription;
	}

}// end SensorInfo
