/*
 * Holds the program's shared static state for received radio telegrams: the sensors seen so far,
 * per-device info saved through FileOperations and optionally fetched from or registered with
 * CloudCommunicator, device answers, user filters, a telegram queue, and lookup tables for
 * manufacturers, profiles, functions and return codes. The constructor must run first, because it
 * creates the list fields (all but the prefix lists built by classifyProfiles), loads the tables
 * and report settings, and may start the report schedule; static methods called earlier find null
 * vectors. Incoming telegrams go through passesFilters and then update or create Sensor entries
 * that are handed to SensorListPanel. The report settings drive Quartz schedulers that run
 * ReportMailJob hourly, daily or twice daily.
 */
package com.lorvetro.core;

import com.lorvetro.core.message.SensorMessage;
import com.lorvetro.gui.AirSpy;
import com.lorvetro.gui.SensorListPanel;
import com.lorvetro.sensorinfo.CloudCommunicator;
import com.lorvetro.sensorinfo.SensorInfo;
import com.lorvetro.tools.FileOperations;
import com.lorvetro.tools.LanguageUtil;
import com.lorvetro.tools.ReportMailJob;
import com.lorvetro.tools.ReportSettings;
import com.lorvetro.tools.ByteUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All members are static, and each construction replaces the shared lists, so creating a second
 * instance discards the sensors, filters and queued telegrams gathered so far.
 */
public class SensorRegistry {
	/**
	 * Loaded once when the class loads; file names, the unknown-manufacturer text and the hour
	 * labels used by parseHour all come from it.
	 */
	private static Properties language = LanguageUtil.getLanguage();
	/**
	 * Sender IDs already looked up through CloudCommunicator during this run, whether or not the
	 * lookup returned info; this keeps addReceivedTelegram from querying the same ID twice.
	 */
	private static Vector<Long> cloudIds;
	private static Vector<Sensor> sensors;						// All sensors with data
	private static Vector<EepManufacturer> manufacturers;		// List of manufacturer names
	private static Vector<EepProfile> profiles;					// List of known profiles
	private static Vector<FunctionDef> functions;				// List of known functions
	private static Vector<FunRetCode> funRetCodes;				// List of known return codes
	private static Vector<FilterEntry> filters;					// Set of filters
	private static Vector<SensorMessage> telegrams;				// Queued telegrams
	/**
	 * Latest answer telegram per device ID, filled by updateDeviceState, which keeps one entry per
	 * ID.
	 */
	private static Vector<Answer> answers;
	/**
	 * Per-device profile and descriptions, saved through FileOperations and merged with results
	 * from the cloud.
	 */
	private static Vector<SensorInfo> sensorInfos; 
	private static ReportSettings reportSettings;
	private static SchedulerFactory schedulerFactory;			// Creates schedulers for running report sending, one for each global variable below
	private static Scheduler scheduler,scheduler2;
	private static Logger log;
	/**
	 * Zero until markUpdated is first called.
	 */
	private static long lastUpdateMillis = 0;
	/**
	 * Profile prefixes grouped by their leading byte; they stay null until classifyProfiles runs.
	 */
	private static Vector<String> rpsPrefixes, d5Prefixes, a5Prefixes, d2Prefixes, d1Prefixes, allPrefixes;

	public SensorRegistry() {

		// Assigned here rather than at declaration, and startTimer logs through it, so scheduling
		// needs the constructor to have run.
		log = LoggerFactory.getLogger(SensorRegistry.class);
		
		try {
			schedulerFactory = new StdSchedulerFactory();
			scheduler = schedulerFactory.getScheduler();
			scheduler2 = schedulerFactory.getScheduler();
		} catch (SchedulerException e) {
			e.printStackTrace();
		}

		cloudIds = new Vector<Long>();
		sensorInfos = new Vector<SensorInfo>();
		sensors = new Vector<Sensor>();
		manufacturers = new Vector<EepManufacturer>();
		profiles = new Vector<EepProfile>();
		functions = new Vector<FunctionDef>();
		funRetCodes = new Vector<FunRetCode>();
		filters = new Vector<FilterEntry>();
		telegrams = new Vector<SensorMessage>();
		answers = new Vector<Answer>();

		// The settings may come back null, which the check before startTimer below allows for.
		reportSettings = FileOperations.loadReport();

		FileOperations.restoreSensorInfo();
		
		// Initialise the list of manufacturer codes
		manufacturers.add(new EepManufacturer(1, "Peha"));
		manufacturers.add(new EepManufacturer(2, "Thermokon"));
		manufacturers.add(new EepManufacturer(3, "Servodan"));
		manufacturers.add(new EepManufacturer(4, "Echoflex Solutions"));
		manufacturers.add(new EepManufacturer(5, "AWAG Elektrotechnik AG "));
		manufacturers.add(new EepManufacturer(6, "Hardmeier electronics"));
		manufacturers.add(new EepManufacturer(7, "Regulvar Inc."));
		manufacturers.add(new EepManufacturer(8, "AdHoc Electronics"));
		manufacturers.add(new EepManufacturer(9, "Distech Controls"));
		manufacturers.add(new EepManufacturer(10, "Kieback & Peter"));
		manufacturers.add(new EepManufacturer(11, "EnOcean GmbH"));
		manufacturers.add(new EepManufacturer(12, "ViCOS GmbH"));
		manufacturers.add(new EepManufacturer(13, "Eltako"));
		manufacturers.add(new EepManufacturer(14, "Leviton"));
		manufacturers.add(new EepManufacturer(15, "Honeywell"));
		manufacturers.add(new EepManufacturer(16, "Spartan Periphal Devices"));
		manufacturers.add(new EepManufacturer(17, "Siemens"));
		manufacturers.add(new EepManufacturer(18, "T-Mac"));
		manufacturers.add(new EepManufacturer(19, "Reliable Controls Corporation"));
		manufacturers.add(new EepManufacturer(20, "Elsner Elektronik GmbH14"));
		manufacturers.add(new EepManufacturer(21, "Diehl Controls"));
		manufacturers.add(new EepManufacturer(22, "BSC Computer"));
		manufacturers.add(new EepManufacturer(23, "S+S Regeltechnik GmbH"));
		manufacturers.add(new EepManufacturer(24, "ZENO Controls, LLC"));
		manufacturers.add(new EepManufacturer(25, "Intensis Software SL"));
		manufacturers.add(new EepManufacturer(26, "Viessmann"));
		manufacturers.add(new EepManufacturer(27, "Lutuo Technology"));
		manufacturers.add(new EepManufacturer(28, "CAN2GO"));
		manufacturers.add(new EepManufacturer(29, "Sauter"));
		manufacturers.add(new EepManufacturer(30, "Boot-Up"));
		manufacturers.add(new EepManufacturer(31, "Osram Sylvania"));
		manufacturers.add(new EepManufacturer(32, "Unotech"));
		manufacturers.add(new EepManufacturer(33, "Delta Controls Inc."));
		manufacturers.add(new EepManufacturer(34, "Unitronics AG"));
		manufacturers.add(new EepManufacturer(35, "NanoSense"));
		manufacturers.add(new EepManufacturer(36, "The S4 Group"));
		manufacturers.add(new EepManufacturer(37, "Viessmann Hausautomation GmbH"));
		manufacturers.add(new EepManufacturer(38, "GE"));
		manufacturers.add(new EepManufacturer(39, "Maico"));
		manufacturers.add(new EepManufacturer(40, "Ruskin Company"));
		manufacturers.add(new EepManufacturer(41, "Magnum Innovations"));
		manufacturers.add(new EepManufacturer(42, "KMC Controls"));
		manufacturers.add(new EepManufacturer(43, "Ecologix Controls"));
		manufacturers.add(new EepManufacturer(44, "Trio2Sys"));
		manufacturers.add(new EepManufacturer(45, "Afriso-Euro-Index"));
		manufacturers.add(new EepManufacturer(46, "Waldmann GmbH & Co. KG"));
		manufacturers.add(new EepManufacturer(47, "pending"));
		manufacturers.add(new EepManufacturer(48, "NEC Access Technica Ltd."));
		manufacturers.add(new EepManufacturer(49, "ITEC Corporation"));
		manufacturers.add(new EepManufacturer(50, "SIMICX Co. Ltd."));
		manufacturers.add(new EepManufacturer(51, "permundo GmbH"));
		manufacturers.add(new EepManufacturer(52, "EUROtronic Technology GmbH"));
		manufacturers.add(new EepManufacturer(53, "ART Japan Co. Ltd."));
		manufacturers.add(new EepManufacturer(54, "TIANSU Automation Control System Co. Ltd"));
		manufacturers.add(new EepManufacturer(55, "Weinzierl Engineering GmbH"));
		manufacturers.add(new EepManufacturer(56, "Gruppo Giordano Idea s.p.a"));
		manufacturers.add(new EepManufacturer(57, "alhpaEOS AG"));
		manufacturers.add(new EepManufacturer(58, "TAG technologies France"));
		manufacturers.add(new EepManufacturer(59, "Wattstopper"));
		manufacturers.add(new EepManufacturer(60, "Pressac Communication Ltd."));
		manufacturers.add(new EepManufacturer(61, "pending"));
		manufacturers.add(new EepManufacturer(62, "GIGA-conceot France"));
		manufacturers.add(new EepManufacturer(63, "sensortec AG"));
		manufacturers.add(new EepManufacturer(64, "Jaeger Direkt"));
		manufacturers.add(new EepManufacturer(65, "Air System Components"));
		manufacturers.add(new EepManufacturer(66, "ERMINE Corp."));
		manufacturers.add(new EepManufacturer(67, "SODA GmbH"));
		manufacturers.add(new EepManufacturer(68, "EKE-Automation Oy"));
		manufacturers.add(new EepManufacturer(69, "Holter Regelarmaturen GmbH & CO. KG "));
		manufacturers.add(new EepManufacturer(70, "ID-RF"));
		manufacturers.add(new EepManufacturer(71, "DEUTA Controls GmbH"));
		manufacturers.add(new EepManufacturer(72, "Ewattch"));
		manufacturers.add(new EepManufacturer(73, "Micropelt GmbH"));
		manufacturers.add(new EepManufacturer(74, "Caleffi S.p.a."));
		manufacturers.add(new EepManufacturer(75, "Digital Concepts GmbH"));
		manufacturers.add(new EepManufacturer(76, "Emerson Climate Technologies"));
		manufacturers.add(new EepManufacturer(77, "ADEE electronic"));
		manufacturers.add(new EepManufacturer(78, "ALTECON s.r.l."));
		manufacturers.add(new EepManufacturer(79, "Nanjing Putian Telecommunications Co., Ltd."));
		manufacturers.add(new EepManufacturer(80, "Terralux"));
		manufacturers.add(new EepManufacturer(81, "menred"));
		manufacturers.add(new EepManufacturer(82, "iEXERGY GmbH"));
		manufacturers.add(new EepManufacturer(83, "Oventrop GmbH & Co. KG"));
		manufacturers.add(new EepManufacturer(84, "TerraBuilding Automation Products, Inc. lux"));
		manufacturers.add(new EepManufacturer(85, "Functional Devices, Inc."));
		manufacturers.add(new EepManufacturer(86, "OGGA"));
		manufacturers.add(new EepManufacturer(87, "itho daalderop"));
		manufacturers.add(new EepManufacturer(88, "RESOL GmbH"));
		manufacturers.add(new EepManufacturer(89, "Advanced Devices"));
		manufacturers.add(new EepManufacturer(90, "Autani LLC"));
		manufacturers.add(new EepManufacturer(91, "Dr. Riedel GmbH"));
		manufacturers.add(new EepManufacturer(92, "HOPPE Holding AG"));
		manufacturers.add(new EepManufacturer(93, "SIEGENIA-AUBI KG"));
		manufacturers.add(new EepManufacturer(94, "ADEO Services"));
		manufacturers.add(new EepManufacturer(95, "EiMSIG, EFP GmbH"));
		manufacturers.add(new EepManufacturer(96, "VIMAR S.p.a."));
		manufacturers.add(new EepManufacturer(97, "Glen Dimplex Deutschland GmbH"));
		manufacturers.add(new EepManufacturer(98, "PMDM GmbH"));
		manufacturers.add(new EepManufacturer(99, "Hubbell Lighting"));
		manufacturers.add(new EepManufacturer(100, "Debflex S.A."));
		manufacturers.add(new EepManufacturer(101, "Perfactory Sensorsystems"));		
		manufacturers.add(new EepManufacturer(102, "Watty Corporation"));		
		manufacturers.add(new EepManufacturer(103, "WAGO Kontakttechnik GmbH & Co. KG"));		
		manufacturers.add(new EepManufacturer(104, "Kessel AG"));		
		manufacturers.add(new EepManufacturer(105, "Aug. Winkhaus GmbH & Co. KG"));		
		manufacturers.add(new EepManufacturer(106, "DECELECT"));		
		manufacturers.add(new EepManufacturer(107, "BAPI"));		
		manufacturers.add(new EepManufacturer(108, "Becker-Antriebe GmbH"));		
		manufacturers.add(new EepManufacturer(109, "Nexelec"));		
		manufacturers.add(new EepManufacturer(110, "Wieland Electric GmbH"));		
		manufacturers.add(new EepManufacturer(111, "AVIDSEN"));		
		manufacturers.add(new EepManufacturer(112, "CWS-boco International GmbH"));		
		manufacturers.add(new EepManufacturer(113, "Roto Frank AG"));		
		manufacturers.add(new EepManufacturer(114, "ALM Controls e.K."));		
		manufacturers.add(new EepManufacturer(115, "Tommaso Technologies Ltd."));		
		manufacturers.add(new EepManufacturer(116, "Rehau AG + Co"));		
		// ID 255 is the only entry outside the run 1 to 116; lookups are linear and no ID repeats,
		// so the order of entries does not change any result.
		manufacturers.add(new EepManufacturer(255, "not available"));		

		// Both loaders read files named in the language properties; a missing file leaves its
		// table empty without reporting an error.
		loadFunctions();
		loadFunRetCodes();

		// The schedule starts when either flag is set; setConfig applies the same rule in reverse
		// to shut the schedulers down.
		if (reportSettings != null) {
			if (reportSettings.getActive() || reportSettings.getEnabled()) {
				startTimer();
			}
		}
		
	}

	// RECEIVED TELEGRAMS

	public static void addReceivedTelegram(long senderId, int destinationId, int status, String profile, SensorMessage telegram, boolean isTeachin) {

		// Filtered-out telegrams, including any from sender 0, leave no trace. The method first
		// updates any existing Sensor with this ID, and only an unknown ID gets a new Sensor,
		// whose profile comes from stored info, the cloud, or the telegram itself.
		if (!passesFilters(telegram))
			return;
		
		boolean foundIt = false;
		// Every Sensor with this ID is updated, not just the first, since addRecord can hold
		// several entries for one ID with different profiles.
		for (int i=0; i<sensors.size(); i++) {
			if (sensors.get(i).getID() == senderId) {
				// A zero status replaces only the telegram; a nonzero one also passes the status,
				// profile and teach-in flag on to Sensor.update.
				if (status != 0)
					sensors.get(i).update(status, profile, telegram, isTeachin);
				else
					sensors.get(i).setTelegram(telegram);
				
				// A teach-in flashes with 2 instead of 1 and records the announced profile, so the
				// stored info follows what the device declares.
				if (isTeachin) {
					sensors.get(i).flash(2);
					storeSensorProfile(senderId, profile);
				} else {
					sensors.get(i).flash(1);
				}
					
				
				foundIt = true;
			}
		}

		if (foundIt)
			return;			// No more to do for this one telegram...
		
		String prof = profile;
		
		// For ordinary telegrams a stored profile takes precedence over the telegram's. Example:
		// if stored info says "A5-02-05" and the telegram carries "4BS", the new Sensor gets
		// "A5-02-05"; if the stored profile is empty, it keeps "4BS".
		if (!isTeachin) {
			boolean found = false;
			for (int i=0; i<sensorInfos.size(); i++) {
				if (sensorInfos.get(i).getEnOceanID() == senderId) {
					if (!sensorInfos.get(i).getProfile().equals("")) {
						prof = sensorInfos.get(i).getProfile();
					} else {
						prof = null;
					}
					// Moving i past the end stops the search at the first matching info.
					i=sensorInfos.size();
					found = true;
				}
			}
			// The cloud is asked only for IDs that have no local info, when cloud use is on and
			// the ID is positive.
			if (!found && LanguageUtil.cloudEnabled && senderId > 0) {
				found = false;
				for (int i=0; i<cloudIds.size(); i++) {
					if (cloudIds.get(i) == senderId)
						found = true;
				}
				// The ID is recorded before the query, so a sender whose lookup returns null is
				// not queried again during this run and its telegrams keep their own profile.
				if (!found) {
					cloudIds.add(senderId);
					SensorInfo sInfo = CloudCommunicator.getSensorInfo(senderId);
					if (sInfo != null) {
						sensorInfos.add(sInfo);
						FileOperations.saveSensorInfo(sensorInfos);
						prof = sInfo.getProfile();
					} else {
						prof = null;
					}
				} else {
					prof = null;
				}
			}
			// Any null left by the branches above falls back to the profile carried by the
			// telegram.
			if (prof == null)
				prof = profile;
		} else {
			// A teach-in always keeps the announced profile; if a cloud record exists, it is
			// brought in line with that profile and added to the local list.
			SensorInfo sInfo = CloudCommunicator.getSensorInfo(senderId);
			if (sInfo == null) {
				// With no cloud record, storeSensorProfile creates or updates the local entry and
				// may register it in the cloud.
				storeSensorProfile(senderId, profile);
			} else {
				if (!sInfo.getProfile().equals(profile)) {
					sInfo.setProfile(profile);
					CloudCommunicator.updateProfile(senderId,profile);
				}
				sensorInfos.add(sInfo);
				FileOperations.saveSensorInfo(sensorInfos);				
			}
		}

		// Reached only for IDs that have no Sensor yet; the new entry is stored and queued for the
		// panel.
		Sensor dataItem = new Sensor(senderId, destinationId, status, prof, telegram, isTeachin);
		sensors.add(dataItem);
		SensorListPanel.enqueue(dataItem);
		
	}

	/**
	 * Refreshes the signal data of existing Sensors only; a telegram from an unknown sender
	 * creates nothing here.
	 */
	public static void updateTelegram(long senderId, SensorMessage telegram) {
		if (!passesFilters(telegram))
			return;
		
		for (int i=0; i<sensors.size(); i++) {
			if (sensors.get(i).getID() == senderId) {
				sensors.get(i).setSignalData(telegram);
				sensors.get(i).flash(1);
			}
		}
	}
	
	/**
	 * Appends without checking for an existing entry with this ID and without saving to file;
	 * addSensorInfo2 does the same.
	 */
	public static void addSensorInfo(SensorInfo sInfo) {
		sensorInfos.add(sInfo);
	}
	
	/**
	 * Returns the live vector, so changes made by callers show up in every lookup in this class.
	 */
	public static Vector<SensorInfo> getSensorInfos() {
		return sensorInfos;
	}
	
	/**
	 * Ignored unless the answer view in AirSpy is selected. Otherwise it replaces the answer of
	 * the first entry for this ID or appends a new entry; a null answer is stored as given.
	 */
	public static void updateDeviceState(long senderID, SensorMessage answer) {
		if (!AirSpy.isAnswerSelected())
			return;

		boolean updated = false;
		for (int i=0; i<answers.size(); i++) {
			if (answers.get(i).getEnOceanID() == senderID) {
				answers.get(i).setAnswer(answer);
				updated = true;
				i=answers.size();
			}
		}
		if (!updated)
			answers.add(new Answer(answer, senderID));
	}
	
	/**
	 * Marks only the first entry for this ID as inactive; an unknown ID is ignored.
	 */
	public static void disableDevice(long enOceanID) {
		for (int i=0; i<answers.size(); i++) {
			if (answers.get(i).getEnOceanID() == enOceanID) {
				answers.get(i).setActive(false);
				i=answers.size();
			}
		}	
	}
	
	/**
	 * Stores a null answer for the device and then asks AirSpy for a throttled refresh; the
	 * refresh is requested even when the answer view is off and nothing was stored.
	 */
	public static void resetDevice(long enoceanID) {
		updateDeviceState(enoceanID, null);
		AirSpy.refreshAnswerThrottled();
	}
	
	/**
	 * Replaces the vector rather than clearing it, so a vector fetched earlier through
	 * getDeviceStates keeps its old entries.
	 */
	public static void clearDeviceStates() {
		answers = new Vector<Answer>();
	}
	
	public static Vector<Answer> getDeviceStates() {
		return answers;
	}
	
	// Adds a record unless one with the same ID and profile exists
	
	public static void addRecord(Sensor dataItem) {
		// A match needs both the ID and the profile string. The same ID with a different profile
		// is added as a second entry, and findRecord then returns whichever of the two was added
		// first.
		boolean foundIt = false;
		for (int i=0; i<sensors.size(); i++) {
			if (sensors.get(i).getID() == dataItem.getID() 
					&& sensors.get(i).getProfile().equals(dataItem.getProfile())) {
				foundIt = true;
				i=sensors.size();
			}
		}
		if (!foundIt) {
			sensors.add(dataItem);
			SensorListPanel.enqueue(dataItem);
		}
	}
	
	/**
	 * Linear search by ID; returns null when no Sensor has that ID.
	 */
	public static Sensor findRecord(long sensorID) {
		for (int i=0; i<sensors.size(); i++) {
			if (sensors.get(i).getID() == sensorID)
				return sensors.get(i);
		}
		return null;
	}
	
	// FUNCTIONS
	
	// ...called by Constructor
	
	private static void loadFunctions() {
    	// Import Function Definition List
      	try {
	    	// Each line holds three hex digits right after its first 'x', then one separator
	    	// character, then the text. Example: in "0x01A Some text" the 'x' is at position 1, so
	    	// "01A" parses to 26 and the description is "Some text".
	    	BufferedReader in = new BufferedReader(new FileReader(language.getProperty("Filenames.Files.Functions")));
	    	String entry;
	    	int code;
	    	while ((entry = in.readLine()) != null) {
	    		try {
		            code = Integer.parseInt(entry.substring(entry.indexOf('x')+1, entry.indexOf('x')+4), 16);
		            functions.add(new FunctionDef(code, entry.substring(entry.indexOf('x') + 5)));
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    		}
	    	}
	         // Errors while opening or reading the file fall into the empty catch below, leaving
	         // the table partly or fully empty.
	         in.close ();
      	} catch (Exception ex) {}
	}
	
	private static void loadFunRetCodes() {
    	// Import Function Return Code List
      	try {
	    	BufferedReader in = new BufferedReader(new FileReader(language.getProperty("Filenames.Files.FunRetCodes")));
	    	String entry;
	    	int code;
	    	while ((entry = in.readLine()) != null) {
	    		try {
		            // Same layout with two hex digits: in "0x05 Done", "05" parses to 5 and the
		            // description is "Done".
		            code = Integer.parseInt(entry.substring(entry.indexOf('x')+1, entry.indexOf('x')+3), 16);
		            funRetCodes.add(new FunRetCode(code, entry.substring(entry.indexOf('x') + 4)));
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    		}
	    	}
	         in.close ();
      	} catch (Exception ex) {}
	}
	
	// MANUFACTURERS

	public static String getManufacturerName(int id) {
		// Linear search over the table built in the constructor; an unknown ID gets the localized
		// "Profiles.unknown" text.
		for (int i=0; i<manufacturers.size(); i++) {
			if (manufacturers.get(i).getId() == id) {
				return manufacturers.get(i).getName();
			}
		}
		return language.getProperty("Profiles.unknown");
	}
	
	public static Vector<EepManufacturer> getManufacturers() {
		return manufacturers;
	}

	public static void addProfile(EepProfile newProfile) {
		// A profile counts as already present when its profile string, fixed value and direction
		// all match; the new one is then dropped, so the first one added is kept.
		for (int i=0; i<profiles.size(); i++) {
			if (profiles.get(i).getProfile().equals(newProfile.getProfile()))
				if (profiles.get(i).getFixedValue() == newProfile.getFixedValue())
					if (profiles.get(i).getDirection() == newProfile.getDirection())
						return;
		}
		profiles.add(newProfile);
	}
	
	/**
	 * Rebuilds the prefix lists from the current profiles, so it must run after the profiles are
	 * added and before getProfileKeys. The five generic names are skipped, and every other profile
	 * string is cut to its first five characters, so it must be at least that long. Example:
	 * "A5-02-05" gives the key "A5-02", added once to allPrefixes and once to a5Prefixes; a key
	 * with any other leading byte goes only into allPrefixes.
	 */
	public static void classifyProfiles() {
		
		rpsPrefixes = new Vector<String>();
		d2Prefixes = new Vector<String>();
		d5Prefixes = new Vector<String>();
		a5Prefixes = new Vector<String>();
		d1Prefixes = new Vector<String>();
		allPrefixes = new Vector<String>();
		
		for (int i=0; i<profiles.size(); i++) {
			if (profiles.get(i).getProfile().equals("4BS")
					|| profiles.get(i).getProfile().equals("VLD")
					|| profiles.get(i).getProfile().equals("RPS")
					|| profiles.get(i).getProfile().equals("1BS")
					|| profiles.get(i).getProfile().equals("MSC")) {
				continue;
			}
			String key = profiles.get(i).getProfile().substring(0,5);
			if (!allPrefixes.contains(key))
				allPrefixes.add(key);
			if (key.startsWith("F6")) {
				if (!rpsPrefixes.contains(key))
					rpsPrefixes.add(key);				
			} else if (key.startsWith("D5")) {
				if (!d5Prefixes.contains(key))
					d5Prefixes.add(key);				
			} else if (key.startsWith("A5")) {
				if (!a5Prefixes.contains(key))
					a5Prefixes.add(key);				
			} else if (key.startsWith("D2")) {
				if (!d2Prefixes.contains(key))
					d2Prefixes.add(key);				
			} else if (key.startsWith("D1")) {
				if (!d1Prefixes.contains(key))
					d1Prefixes.add(key);				
			}
		}

	}


	/**
	 * Profiles of three characters or fewer, such as the generic "4BS", are skipped; the rest
	 * match when their first five characters equal the prefix exactly, so "A5-02" selects
	 * "A5-02-05".
	 */
	public static Vector<EepProfile> getProfilesByPrefix(String prefix) {
		Vector<EepProfile> allProfiles = new Vector<EepProfile>();
		for (int i=0; i<profiles.size(); i++) {
			if (profiles.get(i).getProfile().length() > 3)
				if (profiles.get(i).getProfile().substring(0,5).equals(prefix))
					allProfiles.add(profiles.get(i));
		}
		return allProfiles;
	}

	/**
	 * Returns the description of the first exact match in insertion order, or an empty string, not
	 * null, when nothing matches.
	 */
	public static String getProfileDescription(String prof) {
		for (int i=0; i<profiles.size(); i++)
			if (profiles.get(i).getProfile().equals(prof))
				return profiles.get(i).getDescription();
		return "";
	}
	
	/**
	 * Returns the first exact match, or null when there is none.
	 */
	public static EepProfile findProfile(String prof) {
		for (int i=0; i<profiles.size(); i++)
			if (profiles.get(i).getProfile().equals(prof))
				return profiles.get(i);
		return null;
	}
	

	public static EepProfile findProfileByDescription(String prof, String desc) {
		for (int i=0; i<profiles.size(); i++)
			if (profiles.get(i).getProfile().equals(prof))
				if (profiles.get(i).getDescription().equals(desc))
					return profiles.get(i);
		return null;
	}

	/**
	 * A stored direction of 0 matches any requested dir; otherwise the two directions must be
	 * equal. Example: a profile stored with direction 0 is returned for dir 1 and for dir 2.
	 */
	public static EepProfile findProfileByType(String prof, int type, int dir) {
		for (int i=0; i<profiles.size(); i++)
			if (profiles.get(i).getProfile().equals(prof))
				if (profiles.get(i).getFixedValue() == type)
					if (profiles.get(i).getDirection() == 0 || profiles.get(i).getDirection() == dir)
						return profiles.get(i);
		return null;
	}
	
	public static Vector<EepProfile> getProfiles() {
		return profiles;
	}

	/**
	 * Maps a leading byte value to its prefix list; any other value, such as 0, gets allPrefixes.
	 * The lists are returned live and are null until classifyProfiles has run.
	 */
	public static Vector<String> getProfileKeys(int rorg) {
		switch (rorg) {
		case 0xF6:
			return rpsPrefixes;			
		case 0xD5:
			return d5Prefixes;			
		case 0xA5:
			return a5Prefixes;			
		case 0xD2:
			return d2Prefixes;			
		case 0xD1:
			return d1Prefixes;			
		default:
			return allPrefixes;
		}
	}

	// SENSOR LIST
	
	public static void removeRecord(Sensor dataItem) {
		// Removes the first element equal to dataItem and tells the panel to drop it as well.
		sensors.remove(dataItem);
		SensorListPanel.removeSensor(dataItem);
	}

	public static Vector<Sensor> getRecords() {
		return sensors;
	}
	
	// FILTERS
	
	public static void addFilter(FilterEntry filter) {
		filters.add(filter);
	}

	public static Vector<FilterEntry> getFilters() {
		return filters;
	}
	
	/**
	 * Removes only the first filter with this index; setting i beyond the size ends the loop. The
	 * indexes keep the resulting gap until renumberFilters is called.
	 */
	public static void removeFilter(int index) {
		for (int i=0; i<filters.size(); i++) {
			if (filters.get(i).getIndex() == index) {
				filters.remove(i);
				i = 1+filters.size();
			}
		}
	}
	
	/**
	 * Sets each filter's index to its position, counting from 0.
	 */
	public static void renumberFilters() {
		for (int i=0; i<filters.size(); i++) {
			filters.get(i).setIndex(i);
		}
	}
	
	public static void clearFilters() {
		filters.removeAllElements();
	}

	// STATICS

	public static String formatEnOceanId(long enOceanID) {
		// Hex text from ByteUtil with a "0x" prefix in front; parseEnOceanId reverses it.
		return "0x" + ByteUtil.toHex(enOceanID, false);
	}

	public static long parseEnOceanId(String rawId) {
		// Expects two leading characters, as formatEnOceanId writes them, and drops them before
		// parsing the rest in base 16.
		return Long.parseLong(rawId.substring(2), 16);
	}

	public static boolean passesFilters(SensorMessage telegram) {
		
		// Sender ID 0 is rejected even when no filters exist.
		if (telegram.getSenderId() == 0)
			return false;
		
		if (filters.size() == 0)
			return true;
		
		// Zero fields in a filter act as wildcards. The first filter whose org byte, type and
		// sender all match decides the result on its own, and later filters are not consulted.
		// Example: with comparison 2 and compare value 70, an RSSI of 60 passes and an RSSI of 75
		// fails.
		for (int i=0; i<filters.size(); i++) {
			FilterEntry f = filters.get(i);
			if (f.getOrgByte() != 0 && f.getOrgByte() != telegram.getOrgByte())
				continue;
			if (f.getType() != 0 && f.getType() != telegram.getType())
				continue;
			if (f.getSenderId() != 0 && f.getSenderId() != telegram.getSenderId())
				continue;
			if (f.getComparison() == 0)
				return true;
			// Comparison 1 needs an equal RSSI, 2 needs a compare value above the RSSI, and 3
			// needs one below it; any other code leaves this filter without effect and the loop
			// moves on.
			switch(f.getComparison()) {
			case 0:
				return true;
			case 1:
				if (f.getCompareValue() == telegram.getRssi())
					return true;
				else 
					return false;
			case 2:
				if (f.getCompareValue() > telegram.getRssi())
					return true;
				else 
					return false;
			case 3:
				if (f.getCompareValue() < telegram.getRssi())
					return true;
				else 
					return false;
			}
		}
		// When filters exist but none of them matches, the telegram is rejected.
		return false;
	}

	public static void queueTelegram(SensorMessage telegram) {
		// When a message is split into fragments, the fragment with index 0 is not queued;
		// unfragmented messages (count 0) and later fragments are.
		if (telegram.getFragmentCount() > 0 && telegram.getFragmentIndex() == 0)		// First fragment
			return;
		telegrams.add(telegram);
	}
	
	public static Vector<SensorMessage> getQueuedTelegrams() {
		return telegrams;
	}

	/**
	 * Replaces the queue with the given vector itself.
	 */
	public static void setQueuedTelegrams(Vector<SensorMessage> updatedQueue) {
		SensorRegistry.telegrams = updatedQueue;
	}

	/**
	 * Filters are applied when reading, so changing the filters changes what already-queued
	 * telegrams return. A timestamp of 0 returns every passing telegram; otherwise only telegrams
	 * at or after that time are returned.
	 */
	public static Vector<SensorMessage> getTelegramsSince(long timestamp) {
		Vector<SensorMessage> tgs = new Vector<SensorMessage>();
		if (timestamp == 0) {
			for (int i=0; i<telegrams.size(); i++) {
				if (passesFilters(telegrams.get(i)))
					tgs.add(telegrams.get(i));
			}
			return tgs;
		}
		
		for (int i=0; i<telegrams.size(); i++) {
			if (telegrams.get(i).getTimestamp() >= timestamp && passesFilters(telegrams.get(i)))
				tgs.add(telegrams.get(i));
		}
		return tgs;
	}

	/**
	 * Collects RSSI and payload-byte pairs for one sender in queue order; unlike
	 * getTelegramsSince, it does not apply the filters.
	 */
	public static Vector<int[]> getTelegramPairs(long enOceanID) {
		
		Vector<int[]> result = new Vector<int[]>();

		for (int i=0; i<telegrams.size(); i++) {
			if (telegrams.get(i).getSenderId() == enOceanID) {
				int[] rxs = {telegrams.get(i).getRssi(), telegrams.get(i).getPayloadByte()};
				result.add(rxs);
			}
		}
		
		return result;
	}


	// REPORTS

	public static ReportSettings getConfig() {
		return reportSettings;
	}
	
	/**
	 * Saves the settings before acting on them. With both flags off, both schedulers are shut down
	 * and nothing new is scheduled; otherwise startTimer replaces any existing schedule.
	 */
	public static void setConfig(ReportSettings reportSettings) {
		SensorRegistry.reportSettings = reportSettings;
		FileOperations.saveReport(reportSettings);		
		
		if (!SensorRegistry.reportSettings.getEnabled() && !SensorRegistry.reportSettings.getActive()) {
			try {
				scheduler.shutdown();
				scheduler2.shutdown();
			} catch (SchedulerException e) {
				e.printStackTrace();
			}
			return;
		}
		startTimer();
	}
	
	/**
	 * A Quartz scheduler cannot be restarted after shutdown, so one that is started or already
	 * shut down is shut down and a new one is taken from the factory before jobs are added.
	 */
	private static void startTimer() {

		try {
			if (scheduler.isStarted() || scheduler.isShutdown()) {
				scheduler.shutdown();		// Cancels the previous job previously scheduled by this scheduler.
				scheduler = schedulerFactory.getScheduler();		// Get a fresh scheduler
			}
			if (scheduler2.isStarted() || scheduler2.isShutdown()) {
				scheduler2.shutdown();		// Cancels the previous job previously scheduled by this scheduler.
				scheduler2 = schedulerFactory.getScheduler();		// Get a fresh scheduler
			}
		} catch (SchedulerException ex) {
			ex.printStackTrace();
		}

		// Frequency 0 runs hourly, 1 runs daily at one hour, and 2 runs daily at two hours; any
		// other value schedules nothing.
		switch (SensorRegistry.reportSettings.getFrequency()) {
		case 0: try {		// Send Report once per hour
			// The first run comes one hour after now and then every 60 minutes. Example: settings
			// applied at 10:15 send at 11:15, 12:15 and so on.
			Trigger trigger = TriggerBuilder
					.newTrigger()
					.withIdentity("Hourly", "airSpy")
					.startAt(new Date(System.currentTimeMillis() + 60*60*1000))
					.withSchedule(
							SimpleScheduleBuilder.simpleSchedule()
							.withIntervalInMinutes(60)
							.repeatForever()
							)
							.build();
			JobDetail job = JobBuilder.newJob(ReportMailJob.class)
					.withIdentity("Hourly", "airSpy")
					.build();
			Date ft = scheduler.scheduleJob(job, trigger);
			log.info(job.getKey() + " has been scheduled to run at: " + ft + " and repeat once per hour forever ");
			scheduler.start();
		} catch (SchedulerException ex) {
			ex.printStackTrace();
		}
		break;
		case 1: 		// Send Report once per day at specified time
			try {
				// The hour comes from the settings' name field, a localized label that parseHour
				// turns into 0 to 23; the minute is always 0.
				CronTrigger trigger = TriggerBuilder
						.newTrigger()
						.withIdentity("Once", "airSpy")
						.withSchedule(
								CronScheduleBuilder
								.dailyAtHourAndMinute(
										parseHour(SensorRegistry.reportSettings.getName()),0))
										.build();
						JobDetail job = JobBuilder.newJob(ReportMailJob.class)
								.withIdentity("Once", "airSpy")
								.build();
						Date ft = scheduler.scheduleJob(job, trigger);
						log.info(job.getKey() + " has been scheduled to run at: " + ft + " and repeat based on expression: " + trigger.getCronExpression());
						scheduler.start();
			} catch (SchedulerException ex) {
				ex.printStackTrace();
			}
			break;
		case 2: {		// Send Report twice per day
			try {
				// The first hour comes from getName and the second from getModel; each trigger and
				// its job go to a separate scheduler.
				CronTrigger trigger1 = TriggerBuilder				// Time one
						.newTrigger()
						.withIdentity("Twice1", "airSpy")
						.withSchedule(
								CronScheduleBuilder
								.dailyAtHourAndMinute(
										parseHour(SensorRegistry.reportSettings.getName()),0))
										.build();
				CronTrigger trigger2 = TriggerBuilder				// Time two
						.newTrigger()
						.withIdentity("Twice2", "airSpy")
						.withSchedule(
								CronScheduleBuilder
								.dailyAtHourAndMinute(
										parseHour(SensorRegistry.reportSettings.getModel()),0))
										.build();


						JobDetail job1 = JobBuilder.newJob(ReportMailJob.class)
								.withIdentity("Once1", "airSpy")
								.build();
						JobDetail job2 = JobBuilder.newJob(ReportMailJob.class)
								.withIdentity("Once2", "airSpy")
								.build();
						Date ft1 = scheduler.scheduleJob(job1, trigger1);
						Date ft2 = scheduler2.scheduleJob(job2, trigger2);
						log.info(job1.getKey() + " has been scheduled to run at: " + ft1 + " and repeat based on expression: " + trigger1.getCronExpression());
						log.info(job2.getKey() + " has been scheduled to run at: " + ft2 + " and repeat based on expression: " + trigger2.getCronExpression());
						scheduler.start();
						scheduler2.start();
			} catch (SchedulerException ex) {
				ex.printStackTrace();
			}
		}
		break;
		}
	}
	
	/**
	 * Compares the text with the localized labels Time.00 to Time.23 in order and returns the
	 * matching hour; text that matches none of them gives 0, so the report then runs at midnight.
	 */
	private static int parseHour(String hourText) {
		if (hourText.equals(language.getProperty("Time.00")))
			return 0;
		if (hourText.equals(language.getProperty("Time.01")))
			return 1;
		if (hourText.equals(language.getProperty("Time.02")))
			return 2;
		if (hourText.equals(language.getProperty("Time.03")))
			return 3;
		if (hourText.equals(language.getProperty("Time.04")))
			return 4;
		if (hourText.equals(language.getProperty("Time.05")))
			return 5;
		if (hourText.equals(language.getProperty("Time.06")))
			return 6;
		if (hourText.equals(language.getProperty("Time.07")))
			return 7;
		if (hourText.equals(language.getProperty("Time.08")))
			return 8;
		if (hourText.equals(language.getProperty("Time.09")))
			return 9;
		if (hourText.equals(language.getProperty("Time.10")))
			return 10;
		if (hourText.equals(language.getProperty("Time.11")))
			return 11;
		if (hourText.equals(language.getProperty("Time.12")))
			return 12;
		if (hourText.equals(language.getProperty("Time.13")))
			return 13;
		if (hourText.equals(language.getProperty("Time.14")))
			return 14;
		if (hourText.equals(language.getProperty("Time.15")))
			return 15;
		if (hourText.equals(language.getProperty("Time.16")))
			return 16;
		if (hourText.equals(language.getProperty("Time.17")))
			return 17;
		if (hourText.equals(language.getProperty("Time.18")))
			return 18;
		if (hourText.equals(language.getProperty("Time.19")))
			return 19;
		if (hourText.equals(language.getProperty("Time.20")))
			return 20;
		if (hourText.equals(language.getProperty("Time.21")))
			return 21;
		if (hourText.equals(language.getProperty("Time.22")))
			return 22;
		if (hourText.equals(language.getProperty("Time.23")))
			return 23;
		return 0;
	}

	public static long getLastUpdateMillis() {
		return lastUpdateMillis;
	}
	
	/**
	 * Stores the current time, which getLastUpdateMillis reads back.
	 */
	public static void markUpdated() {
		lastUpdateMillis = System.currentTimeMillis();
	}

	/**
	 * Starts new sensor and telegram lists; sensor info, answers and filters are kept.
	 */
	public static void resetTelegramQueues() {
		sensors = new Vector<Sensor>();
		telegrams = new Vector<SensorMessage>();
	}

	/**
	 * Updates or creates the local info for one ID and saves to file only when something changed.
	 * A changed profile is also sent to the cloud, while a new ID is registered there only when
	 * cloud use is on; setUpdated marks entries whose cloud call succeeded.
	 */
	private static void storeSensorProfile(long senderId, String profile) {
		boolean found = false;
		boolean updated = false;
		SensorInfo sInfo = null;
		for (int i=0; i<sensorInfos.size(); i++) {
			if (sensorInfos.get(i).getEnOceanID() == senderId) {
				found = true;
				if (!sensorInfos.get(i).getProfile().equals(profile)) {
					sensorInfos.get(i).setProfile(profile);
					sInfo = sensorInfos.get(i);
					updated = true;
				}
				// Moving i past the end stops the search at the first entry with this ID.
				i=sensorInfos.size();
			}
		}
		if (!found) {
			SensorInfo sInfo2 = new SensorInfo(senderId, profile);
			if (LanguageUtil.cloudEnabled)
				if (CloudCommunicator.addSensor(senderId, profile))
					sInfo2.setUpdated();
			sensorInfos.add(sInfo2);
			FileOperations.saveSensorInfo(sensorInfos);
		} else if (updated) {
			if (CloudCommunicator.updateProfile(senderId,profile))
				sInfo.setUpdated();
			FileOperations.saveSensorInfo(sensorInfos);
		}
	}
	
	/**
	 * Renames an existing entry and flags it as needing an update, or creates a new entry with the
	 * names only. When cloud use is on and the push succeeds, the entry is marked updated; the
	 * file is saved in every case. The profile argument is used only for the cloud call.
	 */
	public static void updateSensorDescription(long enOceanID, String profile, String sName, String lName) {
		SensorInfo sInfo = null;
		boolean found = false;
		for (int i=0; i<sensorInfos.size(); i++) {
			if (sensorInfos.get(i).getEnOceanID() == enOceanID) {
				found = true;
				sInfo = sensorInfos.get(i);
				sInfo.rename(sName,lName);
				sInfo.setNeedsUpdate();
				i=sensorInfos.size();
			}
		}
		if (!found) {
			sInfo = new SensorInfo(enOceanID, sName, lName);
			sensorInfos.add(sInfo);
		}
		if (LanguageUtil.cloudEnabled)
			if (CloudCommunicator.addDescription(enOceanID, profile, sName, lName))
				sInfo.setUpdated();
		FileOperations.saveSensorInfo(sensorInfos);
	}
	
	/**
	 * Returns null for an unknown ID and for a null or empty short description.
	 */
	public static String getShortDescription(long id) {
		for (int i=0; i<sensorInfos.size(); i++) {
			if (sensorInfos.get(i).getEnOceanID() == id) {
				String sName = sensorInfos.get(i).getShortDesc();
				if (sName == null || sName.equals(""))
					return null;
				else
					return sName;
			}
		}
		return null;
		
	}

	/**
	 * Unlike getShortDescription, this returns an empty string rather than null when there is no
	 * description.
	 */
	public static String getLongDescription(long id) {
		for (int i=0; i<sensorInfos.size(); i++) {
			if (sensorInfos.get(i).getEnOceanID() == id) {
				String lName = sensorInfos.get(i).getLongDesc();
				if (lName == null || lName.equals(""))
					return "";
				else
					return lName;
			}
		}
		return "";
	
	}

	/**
	 * Identical to addSensorInfo: it appends without a duplicate check and without saving.
	 */
	public static void addSensorInfo2(SensorInfo sInfo2) {
		sensorInfos.add(sInfo2);
	}

}
