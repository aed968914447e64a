package com.lorvetro.core;

import com.lorvetro.core.message.SensorMessage;
import com.lorvetro.gui.AirSpy;
import com.lorvetro.gui.SensorListPanel;
import com.lorvetro.tools.ByteUtil;
import com.lorvetro.tools.LanguageUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;
import java.util.Vector;

import javax.swing.Timer;

/**
 * Represents a single sensor
 */
public final class Sensor implements ActionListener, Serializable, Cloneable {

	/**
	 * Default serial ID
	 */
	private static final long serialVersionUID = 8159158988467556282L;

	/**
	 * Language strings
	 */
	private static Properties language = LanguageUtil.getLanguage();

	/**
	 * The sensor ID
	 */
	private long sensorId;
	
	/**
	 * Hex representation of the sensor ID
	 */
	private String hexId;

	/**
	 * Signal strength (RSSI)
	 */
	private int rssi = 0;

	/**
	 * The current flash value
	 */
	private int flashValue = 0;

	/**
	 * The flash timer
	 */
	private Timer timer = new Timer(1000, this);

	/**
	 * Teach-in sensor?
	 */
	private boolean teachIn = false;

	/**
	 * Sensor's short description
	 */
	private String shortDesc = "";

	/**
	 * Sensor's long description
	 */
	private String longDesc = "";
	
	/**
	 * Show the sensor details again on every update?
	 */
	private boolean watched = false;
	
	/**
	 * Time of last telegram seen
	 */
	private long lastTime = System.currentTimeMillis();
	
	/**
	 * Time of second-last telegram seen
	 */
	private long prevTime = System.currentTimeMillis();
	
	/**
	 * Time difference between prevTime and lastTime
	 */
	private long timeDiff = 0L;
	
	/**
	 * Date-Time format
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat(language.getProperty("Sensor.DateFormat"));
	
	/**
	 * Used to set the time
	 */
	private Calendar calendar = Calendar.getInstance();
	
	/**
	 * EnOcean profile
	 */
	private String profile = "";
	
	/**
	 * The last received telegram
	 */
	private SensorMessage telegram;
	
	/**
	 * Type of sensor
	 */
	private int sensorType = 0;
	
	/**
	 * ORG
	 */
	private int orgByte = -1;
	
	/**
	 * The signal data, null if no signal received yet
	 */
	private byte[] signalData = null;
	
	/**
	 * Constructor
	 */
	public Sensor(long sensorId, int orgByte, int rssi, String profile, SensorMessage telegram, boolean teachIn) {
		
		// lastTime already holds the construction time from its initializer, so this call leaves
		// timeDiff at about 0 until the next telegram.
		updateTimes();
		
		this.sensorId = sensorId;
		// Computed once; sensorId never changes after construction, so the two stay in step.
		this.hexId = "0x" + ByteUtil.toHex(this.sensorId, false);
		this.rssi = rssi;
		this.teachIn = teachIn;
		this.orgByte = orgByte;
		this.profile = profile;
		
		String tmpDesc;
		
		// Without a registry entry the decimal ID is stored, which getDisplayId treats as no
		// description.
		if ((tmpDesc = SensorRegistry.getShortDescription(sensorId)) != null) {
			this.shortDesc = tmpDesc;
		} else {
			this.shortDesc = Long.toString(sensorId);
		}
		
		this.longDesc = SensorRegistry.getLongDescription(sensorId);
		
		this.telegram = telegram;
		
		// The timer fires after one second, and actionPerformed stops it on that first tick, so a
		// flash lasts about one second even with repeating enabled.
		this.timer.setRepeats(true);
		
	}
	
	/**
	 * Constructor
	 */
	public Sensor(long sensorId, String profile) {
		
		updateTimes();
		
		this.sensorId = sensorId;
		this.hexId = "0x" + ByteUtil.toHex(this.sensorId, false);
		this.profile = profile;
		// The first two characters of the profile are parsed as hex, e.g. "A5-02-05" gives 0xA5
		// (165). A profile shorter than two characters, or one not starting with two hex digits,
		// throws here.
		this.orgByte = Integer.parseInt(profile.substring(0, 2), 16);		// the RORG the profile's name begins with
		this.rssi = 0;
		
		String tmpDesc;
		
		if ((tmpDesc = SensorRegistry.getShortDescription(sensorId)) != null) {
			this.shortDesc = tmpDesc;
		} else {
			this.shortDesc = Long.toString(sensorId);
		}
		
		this.longDesc = SensorRegistry.getLongDescription(sensorId);
		
	}
	
	/**
	 * Constructor
	 */
	public Sensor(long sensorId, int rssi, String shortDesc, String longDesc, int sensorType, int orgByte, String profile) {
		
		// This constructor skips updateTimes and leaves the telegram null. As a result
		// buildDisplayRows adds no telegram rows, and timeDiff stays 0, which hides the time row.
		this.sensorId = sensorId;
		this.hexId = "0x" + ByteUtil.toHex(this.sensorId, false);
		this.rssi = rssi;
		this.shortDesc = shortDesc;
		this.longDesc = longDesc;
		this.sensorType = sensorType;
		this.orgByte = orgByte;
		this.profile = profile;
		
	}
	
	/**
	 * Get sensor's ID
	 * @return The sensor's ID
	 */
	public final long getID() {
		return this.sensorId;
	}
	
	/**
	 * Return the hex representation of the ID
	 * @return The hex representation of the ID
	 */
	public final String getHexId() {
		return this.hexId;
	}
	
	/**
	 * Get sensor's short description
	 * @return The sensor's short description or ID
	 */
	public final String getShortDesc() {
		// The literal text "null" is treated like a missing description and falls back to the
		// decimal ID.
		if (this.shortDesc != null && !this.shortDesc.equals("null") && !this.shortDesc.equals("")) {
			return this.shortDesc;
		} else {
			return this.sensorId + "";
		}
	}
	
	/**
	 * Get sensor's signal strength (RSSI)
	 * @return The sensor's signal strength (RSSI)
	 */
	public final int getRssi() {
		return this.rssi;
	}

	/**
	 * Return the telegram
	 * @return The telegram
	 */
	public final SensorMessage getTelegram() {
		return this.telegram;
	}

	/**
	 * Set telegram
	 * @param telegram The telegram
	 */
	public final void setTelegram(SensorMessage telegram) {
		// Telegrams with ORG 0xD0 only replace the signal data. The last data telegram and the
		// teach-in flag stay as they were, while setSignalData still updates the times and the
		// watched view.
		if (telegram.getOrgByte() == 0xD0) {
			setSignalData(telegram);
		} else {
			this.updateTimes();
			this.telegram = telegram;
			// Any data telegram set through here ends teach-in, while update() takes the flag from
			// its caller.
			this.teachIn = false;
			
			if (this.watched) {
				AirSpy.showSensorDetails(this, true);
			}
		}
	}
	
	/**
	 * Update the sensor
	 * @param rssi
	 * @param profile
	 * @param telegram
	 * @param teachIn
	 */
	public final void update(int rssi, String profile, SensorMessage telegram, boolean teachIn) {
		this.updateTimes();
		
		this.rssi = rssi;
		this.telegram = telegram;
		this.teachIn = teachIn;
		
		// The generic profiles 4BS, VLD and MSC do not replace the current profile
		if (this.profile.equals(profile) || profile.equals("4BS") || profile.equals("VLD") || profile.equals("MSC")) {
			// keep current profile
		}
		// Profile changed!
		else {
			// The list is refreshed only here, when a non-generic profile differs from the stored
			// one. A null profile argument throws in the check above.
			this.profile = profile;
			
			SensorListPanel.refreshList();
		}
		
		if (this.watched) {
			AirSpy.showSensorDetails(this, true);
		}
		
	}
	
	/**
	 * Set the signal data
	 * @param telegram the signal telegram
	 */
	public final void setSignalData(SensorMessage telegram) {
		// Signal telegrams also advance the times, so the shown time difference counts them as
		// well.
		this.updateTimes();
		this.signalData = telegram.getData();
		
		if (this.watched) {
			AirSpy.showSensorDetails(this, true);
		}
	}
	
	/**
	 * Get the current profile
	 * @return the current profile
	 */
	public final String getProfile() {
		return this.profile;
	}
	
	/**
	 * Set the current profile
	 * @param argProfile the current profile
	 */
	public final void setProfile(String argProfile) {
		this.profile = argProfile;
	}
	
	/**
	 * Start flash timer
	 * @param value The flash value
	 */
	public final void flash(int value) {
		// Set flash value
		this.flashValue = value;
		// Refresh list
		SensorListPanel.refreshList();
		// Start timer
		this.timer.start();
	}
	
	/**
	 * Return the flash value
	 * @return the flash value
	 */
	public final int getFlashValue() {
		// Non-zero only from flash() until the next timer tick resets it to 0.
		return this.flashValue;
	}
	
	/**
	 * Handle action events
	 * @param e the action event
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		// Stop timer if needed
		if (e.getSource().equals(this.timer)) {
			// Reset flash value
			this.flashValue = 0;			
			// Refresh list
			SensorListPanel.refreshList();
			// Stop timer
			this.timer.stop();
		}
	}

	/**
	 * Is teach-in sensor?
	 * @return True if teach-in, else false
	 */
	public final boolean isTeachIn() {
		return this.teachIn;
	}
	
	/**
	 * Get short description or hex ID
	 * @return String
	 */
	public final String getDisplayId() {
		// A short description equal to the decimal ID counts as none, which is what the
		// constructors store when the registry has no entry. The hex ID is then shown while the
		// sensor list is visible.
		if (this.shortDesc != null && !this.shortDesc.equals("null") && !this.shortDesc.equals("")
				&& !this.shortDesc.equals(this.sensorId + "")) {
			return this.shortDesc;
		} else {
			if (AirSpy.isSensorListVisible()) {
				return this.hexId;
			} else {
				return this.sensorId + "";
			}
		}
	}
	
	/**
	 * Get sensor's short description
	 * @return The sensor's short description or ID
	 */
	public final String getShortDescription() {
		if (this.shortDesc != null && !this.shortDesc.equals("null") && !this.shortDesc.equals("")) {
			return this.shortDesc;
		} else {
			return this.sensorId + "";
		}
	}
	
	/**
	 * Get sensor's long description
	 * @return The sensor's long description
	 */
	public final String getLongDesc() {
		return this.longDesc;
	}
	
	/**
	 * Set description
	 * @param argShortDesc The short description
	 * @param argLongDesc The long description
	 */
	public final void setDescription(String argShortDesc, String argLongDesc) {
		// If either text is null, both are cleared, so a half-set pair never remains.
		if (argShortDesc == null || argLongDesc == null) {
			this.shortDesc = "";
			this.longDesc = "";
		} else {
			this.shortDesc = argShortDesc;
			this.longDesc = argLongDesc;
		}
	}
	
	/**
	 * Object.clone copies fields shallowly, so the copy shares the timer, calendar, date format,
	 * telegram and signal array with this sensor, and the shared timer still notifies the
	 * original. Because Sensor implements Cloneable, the catch branch is never reached.
	 */
	private final Sensor copySensor() {
		try {
			return (Sensor) super.clone();
		} catch (CloneNotSupportedException ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Build the rows describing the last telegram.
	 * @param argMillis whether to print the time since the last telegram
	 * @return A vector with the SensorText objects
	 */
	public final Vector<SensorText> buildDisplayRows(boolean argMillis) {

		String s = "";
		int tmpInt = 0;

		// The vector which we return at the end
		Vector<SensorText> vec = new Vector<SensorText>();

		// Build the data only if this is no teach-in telegram (and a telegram came)
		if (!this.teachIn && this.telegram != null) {

			// Window handle
			if (this.profile.equals(("F6-10-00"))) {
				// The byte is sign-extended without masking, so the cases are cast to byte to
				// compare as negative ints; 0xF0 becomes -16 on both sides. Masking with 0xFF here
				// would make every case miss.
				tmpInt = this.telegram.getData()[0];
				
				switch (tmpInt) {

				case (byte) 0xF0: {
					s = language.getProperty("Sensor.Handle.closed");
					break;
				}

				case (byte) 0xE0:
				case (byte) 0xC0: {
					s = language.getProperty("Sensor.Handle.open");
					break;
				}

				case (byte) 0xD0: {
					s = language.getProperty("Sensor.Handle.tilt");
					break;
				}
				
				default: {
					s = language.getProperty("Sensor.Handle.unknown");
					break;
				}

				}
				
				vec.add(new SensorText(s, 2, 12));
			}
			
			// Window handle, value in bits 4 to 7
			else if (this.profile.equals(("F6-10-01"))) {

				tmpInt = ByteUtil.getBits(this.telegram.getData()[0], 4, 4);

				switch (tmpInt) {

				case 15: {
					s = language.getProperty("Sensor.Handle.closed");
					break;
				}

				case 12:
				case 14: {
					s = language.getProperty("Sensor.Handle.open");
					break;
				}

				case 13: {
					s = language.getProperty("Sensor.Handle.tilt");
					break;
				}
				
				default: {
					s = language.getProperty("Sensor.Handle.unknown");
					break;
				}

				}
				
				vec.add(new SensorText(s, 2, 12));
				
			}

			// Rocker with two rocker lines
			else if (this.profile.equals("F6-02-01") || this.profile.equals("F6-02-02")) {

				// Header
				vec.add(new SensorText(language.getProperty("Sensor.Rocker"), 1, 10));

				// Key value
				tmpInt = this.telegram.getData()[0] & 0xFF;

				// Status 0xA0: only the energy bow is reported
				if (this.telegram.getStatus() == 0xA0) {
					if (ByteUtil.testBit(tmpInt, 4)) {
						s = language.getProperty("Sensor.Rocker.EB_pressed");
					} else {
						s = language.getProperty("Sensor.Rocker.EB_released");
					}
					vec.add(new SensorText(s, 2, 12));
				} else {

					// Reset so an action code outside the listed cases adds an empty row.
					s = "";

					// ------------------------------
					// Part 1: first action
					// ------------------------------
					switch (ByteUtil.getBits(tmpInt, 3, 5)) {

					case 0: {
						s = language.getProperty("Sensor.Rocker.A1_on");
						break;
					}
					
					case 1: {
						s = language.getProperty("Sensor.Rocker.A0_off");
						break;
					}

					case 2: {
						s = language.getProperty("Sensor.Rocker.B1_on");
						break;
					}
					
					case 3: {
						s = language.getProperty("Sensor.Rocker.B0_off");
						break;
					}
					}
					// Print
					vec.add(new SensorText(s, 2, 12));

					// ------------------------------
					// Part 2: second action (if valid!)
					// ------------------------------
					
					// Valid second action?
					if (ByteUtil.testBit(tmpInt, 0)) {
						// Read only when bit 0 is set, using the same code table as the first
						// action.
						switch (ByteUtil.getBits(tmpInt, 3, 1)) {
						case 0: {
							s = language.getProperty("Sensor.Rocker.A1_on");
							break;
						}
						
						case 1: {
							s = language.getProperty("Sensor.Rocker.A0_off");
							break;
						}
						
						case 2: {
							s = language.getProperty("Sensor.Rocker.B1_on");
							break;
						}
						
						case 3: {
							s = language.getProperty("Sensor.Rocker.B0_off");
							break;
						}
						}
						// Print
						vec.add(new SensorText(s, 2, 12));
					}

					// ------------------------------
					// Part 3: EB
					// ------------------------------
					if (ByteUtil.testBit(tmpInt, 4)) {
						s = language.getProperty("Sensor.Rocker.EB_pressed");
					} else {
						s = language.getProperty("Sensor.Rocker.EB_released");
					}
					// Print
					vec.add(new SensorText(s, 2, 12));
				}
			}
			// Rocker with one line
			else if (this.profile.equals("F6-02-03")) {

				// Header
				vec.add(new SensorText(language.getProperty("Sensor.Rocker"), 1, 10));

				// Key value
				tmpInt = this.telegram.getData()[0] & 0xFF;
				// Get string repr
				s = "";
				// Only these four values have a text; any other value adds an empty row.
				switch (tmpInt) {
				case 0x10: {
					s += language.getProperty("Sensor.Rocker.0x10");
					break;
				}
				case 0x30: {
					s += language.getProperty("Sensor.Rocker.0x30");
					break;
				}
				case 0x50: {
					s += language.getProperty("Sensor.Rocker.0x50");
					break;
				}
				case 0x70: {
					s += language.getProperty("Sensor.Rocker.0x70");
					break;
				}
				}

				// Print
				vec.add(new SensorText(language.getProperty("Sensor.Rocker"), 1, 10));
				vec.add(new SensorText(s, 2, 12));
			}

			// Rocker with one bit per button
			else if (this.profile.equals("F6-02-04")) {

				// Header
				vec.add(new SensorText(language.getProperty("Sensor.Rocker"), 1, 10));

				// Key value
				tmpInt = this.telegram.getData()[0] & 0xFF;

				// - EB
				if (ByteUtil.testBit(tmpInt, 7)) {
					s = language.getProperty("Sensor.Rocker.EB_pressed");
				} else {
					s = language.getProperty("Sensor.Rocker.EB_released");
				}
				vec.add(new SensorText(s, 2, 12));

				// - B1
				if (ByteUtil.testBit(tmpInt, 3)) {
					s = language.getProperty("Sensor.Rocker.B1p");
				} else {
					s = language.getProperty("Sensor.Rocker.B1r");
				}
				vec.add(new SensorText(s, 2, 12));

				// - B0
				if (ByteUtil.testBit(tmpInt, 2)) {
					s = language.getProperty("Sensor.Rocker.B0p");
				} else {
					s = language.getProperty("Sensor.Rocker.B0r");
				}
				vec.add(new SensorText(s, 2, 12));

				// - A1
				if (ByteUtil.testBit(tmpInt, 1)) {
					s = language.getProperty("Sensor.Rocker.A1p");
				} else {
					s = language.getProperty("Sensor.Rocker.A1r");
				}
				vec.add(new SensorText(s, 2, 12));

				// - A0
				if (ByteUtil.testBit(tmpInt, 0)) {
					s = language.getProperty("Sensor.Rocker.A0p");
				} else {
					s = language.getProperty("Sensor.Rocker.A0r");
				}
				vec.add(new SensorText(s, 2, 12));
			}
			// Rocker with four rocker lines
			else if (this.profile.equals("F6-03-01") || this.profile.equals("F6-03-02")) {

				// Header
				vec.add(new SensorText(language.getProperty("Sensor.Rocker"), 1, 10));

				// Key value
				tmpInt = this.telegram.getData()[0] & 0xFF;

				// Reset so an action code outside the eight cases adds an empty row.
				s = "";

				// ------------------------------
				// Part 1: first action
				// ------------------------------
				switch (ByteUtil.getBits(tmpInt, 3, 5)) {
				case 0: {
					s = language.getProperty("Sensor.Rocker.A1_on");
					break;
				}
				case 1: {
					s = language.getProperty("Sensor.Rocker.A0_off");
					break;
				}
				case 2: {
					s = language.getProperty("Sensor.Rocker.B1_on");
					break;
				}
				case 3: {
					s = language.getProperty("Sensor.Rocker.B0_off");
					break;
				}
				case 4: {
					s = language.getProperty("Sensor.Rocker.C1_on");
					break;
				}
				case 5: {
					s = language.getProperty("Sensor.Rocker.C0_off");
					break;
				}
				case 6: {
					s = language.getProperty("Sensor.Rocker.D1_on");
					break;
				}
				case 7: {
					s = language.getProperty("Sensor.Rocker.D0_off");
					break;
				}
				}
				// Print
				vec.add(new SensorText(s, 2, 12));

				// ------------------------------
				// Part 2: second action (if valid!)
				// ------------------------------
				if (ByteUtil.testBit(tmpInt, 0)) {
					switch (ByteUtil.getBits(tmpInt, 3, 1)) {
					case 0: {
						s = language.getProperty("Sensor.Rocker.A1_on");
						break;
					}
					case 1: {
						s = language.getProperty("Sensor.Rocker.A0_off");
						break;
					}
					case 2: {
						s = language.getProperty("Sensor.Rocker.B1_on");
						break;
					}
					case 3: {
						s = language.getProperty("Sensor.Rocker.B0_off");
						break;
					}
					case 4: {
						s = language.getProperty("Sensor.Rocker.C1_on");
						break;
					}
					case 5: {
						s = language.getProperty("Sensor.Rocker.C0_off");
						break;
					}
					case 6: {
						s = language.getProperty("Sensor.Rocker.D1_on");
						break;
					}
					case 7: {
						s = language.getProperty("Sensor.Rocker.D0_off");
						break;
					}
					}
					// Print
					vec.add(new SensorText(s, 2, 12));
				}

				// ------------------------------
				// Part 3: EB
				// ------------------------------
				if (ByteUtil.testBit(tmpInt, 4)) {
					s = language.getProperty("Sensor.Rocker.EB_pressed");
				} else {
					s = language.getProperty("Sensor.Rocker.EB_released");
				}
				// Print
				vec.add(new SensorText(s, 2, 12));
			}
			// Key card
			else if (this.profile.equals("F6-04-01")) {

				// Header
				vec.add(new SensorText(language.getProperty("Sensor.KeyCard"), 1, 10));

				// Key value
				tmpInt = this.telegram.getData()[0] & 0xFF;

				// Get string repr
				if (tmpInt == 0x70) {
					// Only 0x70 counts as inserted; every other value reads as removed.
					s = language.getProperty("Sensor.KeyCard.inserted");
				} else {
					s = language.getProperty("Sensor.KeyCard.removed");
				}

				// Print
				vec.add(new SensorText(s, 2, 12));

			}
			// Push button
			else if (this.profile.equals("F6-01-01")) {

				// Header
				vec.add(new SensorText(language.getProperty("Sensor.PushButton"), 1, 10));

				// Key value
				tmpInt = this.telegram.getData()[0] & 0xFF;

				// Any non-zero value counts as pressed.
				if (tmpInt == 0) {
					s = language.getProperty("Sensor.PushButton.released");
				} else {
					s = language.getProperty("Sensor.PushButton.pressed");
				}

				// Print
				vec.add(new SensorText(s, 2, 12));
			}
			// Key card with energy bow
			else if (this.profile.equals("F6-04-02")) {

				// Header
				vec.add(new SensorText(language.getProperty("Sensor.KeyCard"), 1, 10));

				// Get value
				tmpInt = this.telegram.getData()[0] & 0xFF;
				
				// ----------------
				// Key Card
				// ----------------
				
				// Header
				vec.add(new SensorText(language.getProperty("Sensor.KeyCard.StateOfCard"), 2, 12));
				
				// Value
				if (ByteUtil.testBit(tmpInt, 2)) {
					// Bit 2 carries the card state and bit 7 the energy bow state, both worded
					// with the inserted and removed texts.
					s = language.getProperty("Sensor.KeyCard.inserted");
				} else {
					s = language.getProperty("Sensor.KeyCard.removed");
				}

				// Print
				vec.add(new SensorText(s, 2, 12));
				
				// ----------------
				// Energy Bow
				// ----------------
				
				// Header
				vec.add(new SensorText(language.getProperty("Sensor.KeyCard.StateOfEnergyBow"), 2, 12));
				
				// Value
				if ((ByteUtil.testBit(tmpInt, 7))) {
					s = language.getProperty("Sensor.KeyCard.inserted");
				} else {
					s = language.getProperty("Sensor.KeyCard.removed");
				}

				// Print
				vec.add(new SensorText(s, 2, 12));
				
			}
			
			// Leakage sensor
			else if (this.profile.equals("F6-05-01")) {

				// Header
				vec.add(new SensorText(language.getProperty("Sensor.LeakageSensor"), 1, 10));

				// Get value
				tmpInt = this.telegram.getData()[0] & 0xFF;
				
				// Only 0x11 raises the alert; every other value reads as OK.
				if (tmpInt == 0x11) {
					s = language.getProperty("Sensor.LeakageSensor.Alert");
				} else {
					s = language.getProperty("Sensor.LeakageSensor.OK");
				}

				// Print
				vec.add(new SensorText(s, 2, 12));
				
			}

			// Wind sensor
			else if (this.profile.equals("F6-05-00")) {

				// Header
				vec.add(new SensorText(language.getProperty("Sensor.WindSensor"), 1, 10));

				// Get value
				tmpInt = this.telegram.getData()[0] & 0xFF;

				s = "";
				// Values other than these three leave s empty, so an empty row is added.
				if (tmpInt == 0x00) {
					s = language.getProperty("Sensor.WindSensor.belowThreshold");
				} else if (tmpInt == 0x10) {
					s = language.getProperty("Sensor.WindSensor.exceedsThreshold");
				} else if (tmpInt == 0x30) {
					s = language.getProperty("Sensor.WindSensor.energyLow");
				}

				// Print
				vec.add(new SensorText(s, 2, 12));
			}
			// Smoke sensor
			else if (this.profile.equals("F6-05-02")) {

				// Header
				vec.add(new SensorText(language.getProperty("Sensor.SmokeSensor"), 1, 10));

				// Get value
				tmpInt = this.telegram.getData()[0] & 0xFF;

				s = "";
				// Values other than these three leave s empty, so an empty row is added.
				if (tmpInt == 0x00) {
					s = language.getProperty("Sensor.WindSensor.alarmOFF");
				} else if (tmpInt == 0x10) {
					s = language.getProperty("Sensor.WindSensor.alarmON");
				} else if (tmpInt == 0x30) {
					s = language.getProperty("Sensor.WindSensor.energyLow");
				}

				// Print
				vec.add(new SensorText(s, 2, 12));
			}

			// ---------------------------------------------------
			// 1BS, 4BS, VLD
			// ---------------------------------------------------
			else {

				// ---------------------------------------------------
				// D5 (Contact)
				// ---------------------------------------------------
				if (this.profile.startsWith("D5")) {
					vec.add(new SensorText(language.getProperty("Sensor.Contact"), 1, 10));
					// Only the value 9 reads as closed; every other value reads as open.
					if ((this.telegram.getData()[0]) == 9) {
						vec.add(new SensorText(language.getProperty("Sensor.Contact.close"),2, 12));
					} else {
						vec.add(new SensorText(language.getProperty("Sensor.Contact.open"),2, 12));
					}
				}
				
				// ---------------------------------------------------
				// A5, D1, D2
				// ---------------------------------------------------
				else if (this.profile.startsWith("A5") || this.profile.startsWith("D1") || this.profile.startsWith("D2")) {
					
					// Get data
					byte[] data = this.telegram.getData();
					
					// Get profile
					EepProfile eepTmpProfile = SensorRegistry.findProfile(this.profile);
					
					// General or specific profile?
					if (eepTmpProfile != null && eepTmpProfile.hasFixedValue()) {
						// Fixed-value profiles pick their specific message type from the bits at
						// the fixed offset and length. If that lookup yields null, no field rows
						// are added.
						int type = (int)ByteUtil.readBits(data, 
								eepTmpProfile.getFixedOffset(), 
								eepTmpProfile.getFixedLength());
						eepTmpProfile = SensorRegistry.findProfileByType(this.profile, type, 1);
					}
					
					// Build list
					Vector v = (eepTmpProfile != null) ? eepTmpProfile.fields : new Vector();		// unknown profile or message type: no fields
					
					// Each field adds a header row and then a value row, in the order the profile
					// lists them.
					for (int i = 0; i < v.size(); i++) {
						
						// Bit field
						if (v.get(i) instanceof BitField) {
							BitField tmpBitField = (BitField)v.get(i);
							vec.add(new SensorText(tmpBitField.getDescription(), 1, 10));
							// A set bit selects the true text, a clear bit the false text.
							if (ByteUtil.readBit(data, tmpBitField.getBitOffset()) == 1) {
								vec.add(new SensorText(tmpBitField.getTrueText(), 2, 12));
							} else {
								vec.add(new SensorText(tmpBitField.getFalseText(), 2, 12));
							}
						}
						
						// Double field
						else if (v.get(i) instanceof DoubleField) {
							DoubleField tmpField = (DoubleField)v.get(i);
							vec.add(new SensorText(tmpField.getDescription(), 1, 10));
							Double value = ByteUtil.rawToReal(
									ByteUtil.readBits(data, tmpField.getBitOffset(), tmpField.getBitSize()), 
									tmpField.getMin(), 
									tmpField.getMax(), 
									tmpField.getRawMin(), 
									tmpField.getRawMax());
							// Two decimals with the default locale's grouping, e.g. 1234.5 gives
							// "1,234.50" in an English locale.
							vec.add(new SensorText(String.format("%1$,.2f", value), tmpField.getUnit(), 2, 12));
						}
						
						// Enum field
						else if (v.get(i) instanceof EnumField) {
							EnumField tmpEnumField = (EnumField)v.get(i);
							vec.add(new SensorText(tmpEnumField.getDescription(), 1, 10));
							long value = ByteUtil.readBits(data, tmpEnumField.getBitOffset(), tmpEnumField.getBitSize());
							// When no option range contains the value, index stays 0 and the first
							// option's text is shown. When several ranges match, the last one
							// wins. An empty option list makes get(0) throw
							// ArrayIndexOutOfBoundsException.
							int index = 0;										
							Vector vec2 = tmpEnumField.getOptions();
							for (int d = 0; d < vec2.size(); d++) {
								if (value >= ((ChoiceOption)vec2.get(d)).getRangeStart() && value <= ((ChoiceOption)vec2.get(d)).getRangeEnd()) {
									index = ((ChoiceOption)vec2.get(d)).getIndex();
								}
							}							
							vec.add(new SensorText(((ChoiceOption)vec2.get(index)).getText(), 2, 12));							
						}
						
						// Float field
						else if (v.get(i) instanceof FloatField) {
							FloatField tmpField = (FloatField)v.get(i);
							vec.add(new SensorText(tmpField.getDescription(), 1, 10));
							Double value = ByteUtil.rawToReal(
									ByteUtil.readBits(data, tmpField.getBitOffset(), tmpField.getBitSize()), 
									tmpField.getMinValue(), 
									tmpField.getMaxValue(), 
									tmpField.getRawMin(), 
									tmpField.getRawMax());
							// Same format as the double field, e.g. 0.456 gives "0.46".
							vec.add(new SensorText(String.format("%1$,.2f", value), tmpField.getUnit(), 2, 12));
						}
						
						// Int field
						else if (v.get(i) instanceof IntField) {
							IntField tmpField = (IntField)v.get(i);
							vec.add(new SensorText(tmpField.getDescription(), 1, 10));
							Integer value = ByteUtil.rawToReal(
									ByteUtil.readBits(data, tmpField.getBitOffset(), tmpField.getBitSize()), 
									tmpField.getMin(), 
									tmpField.getMax(), 
									tmpField.getRawMin(), 
									tmpField.getRawMax());
							// Grouped integer in the default locale, e.g. 12345 gives "12,345" in
							// an English locale.
							vec.add(new SensorText(String.format("%,d", value), tmpField.getUnit(), 2, 12));
						}
						
						// Long field
						else if (v.get(i) instanceof LongField) {
							LongField tmpField = (LongField)v.get(i);
							vec.add(new SensorText(tmpField.getDescription(), 1, 10));
							Long value = ByteUtil.rawToReal(
									ByteUtil.readBits(data, tmpField.getBitOffset(), tmpField.getBitSize()), 
									tmpField.getMin(), 
									tmpField.getMax(), 
									tmpField.getRawMin(), 
									tmpField.getRawMax());
							// Same grouped format as the int field, applied to the long result.
							vec.add(new SensorText(String.format("%,d", value), tmpField.getUnit(), 2, 12));
						}
					}
				}

			}
		}
		
		// --------------------------------------------------------------------
		// Add signals
		// --------------------------------------------------------------------
		if (this.signalData != null) {
			String tmpData = "";
			// Each byte is written as "0x" plus its hex form and a trailing space.
			for (int a = 0; a < this.signalData.length; a++) {
				tmpData += "0x" + ByteUtil.toHex(this.signalData[a]) + " ";
			}
			vec.add(new SensorText("\n" + language.getProperty("Sensor.Signal.SignalMessage"), 1, 
					16));
			vec.add(new SensorText(language.getProperty("Sensor.Signal.DataBytes"), 1, 10));
			vec.add(new SensorText(tmpData, 1, 10));
			// Battery state is read only when the first byte is 0x06, and then a second byte is
			// needed. A value of 0 means empty, 1 means critical, and any other value means OK. An
			// empty signal array throws at the index 0 read.
			if (this.signalData[0] == 0x06) {
				vec.add(new SensorText("\n" + language.getProperty("Sensor.Signal.Battery"), 1, 10));
				switch (this.signalData[1]) {
				case 0: {
					vec.add(new SensorText(language.getProperty("Sensor.Signal.Battery.Empty"), 5, 12));
					break;
				}
				case 1: {
					vec.add(new SensorText(language.getProperty("Sensor.Signal.Battery.Critical"), 5, 12));
					break;
				}
				default: {
					vec.add(new SensorText(language.getProperty("Sensor.Signal.Battery.OK"), 2, 12));
					break;
				}
				}
			}
			// Final line
			vec.add(new SensorText("\n", 1, 5));
		}
		
		// --------------------------------------------------------------------
		// Print time since last telegram
		// --------------------------------------------------------------------
		if (argMillis && this.timeDiff != 0L) {
			// The row is skipped when timeDiff is exactly 0, as for a sensor built with the third
			// constructor.
			vec.add(new SensorText(language.getProperty("Sensor.TimeDifference"), 1, 10));
			// Milliseconds become seconds, e.g. 2500 gives "2.5" followed by the unit text.
			vec.add(new SensorText((this.timeDiff / 1000.00D) + language.getProperty("Sensor.sec"), 2, 12));
		}
		
		return vec;
	}	
	
	/**
	 * Set watched status
	 * @param watched the status
	 */
	public final void setWatched (boolean watched) {
		this.watched = watched;
	}
	
	/**
	 * Update times
	 */
	private void updateTimes() {
		// prevTime must take the old lastTime before lastTime is overwritten. Example: lastTime
		// 10000 and now 12500 give timeDiff 2500, shown as 2.5 seconds.
		this.prevTime = this.lastTime;
		this.lastTime = System.currentTimeMillis();
		this.timeDiff = this.lastTime - this.prevTime;
	}
	
	/**
	 * Get time string
	 * @return Time string
	 */
	public final String getTimeString() {
		// Reuses this sensor's own calendar and format, so each call rewrites the calendar's time.
		this.calendar.setTimeInMillis(this.lastTime);
		return this.dateFormat.format(this.calendar.getTime());
	}
	
	/**
	 * Get profile description
	 * @return profile description
	 */
	public final String getProfileDescription() {
		return SensorRegistry.getProfileDescription(this.profile);
	}
	
	/**
	 * get type of sensor
	 * @return the sensor type
	 */
	public final int getSensorType() {
		return this.sensorType;
	}
	
	/**
	 * Get ORG byte
	 * @return the ORG byte
	 */
	public final int getOrgByte() {
		return this.orgByte;
	}
	
	@Override
	public final Object clone() throws CloneNotSupportedException {
		// Delegates to copySensor, so the checked exception declared here is never thrown.
		return copySensor();
	}

}
