/*
 * File access of the program plus one export data holder. Sensor lists and sensor info lists go to
 * and from XML through the Simple XML Persister, wrapped in the nested root classes. Reading a
 * list builds fresh objects and adds them one at a time to DeviceManager. Log messages and
 * readings are appended as single text lines to files in AppSettings.dataFolder. An instance holds
 * one EDE/Excel export's project data and points, set once in the constructor.
 */
package com.bapi.database;

import com.lorvetro.db.SensorInfo;
import com.lorvetro.ede.SensorPoint;
import com.lorvetro.sensor.DeviceManager;
import com.lorvetro.sensor.Sensor;
import com.lorvetro.util.AppSettings;
import com.lorvetro.util.BitOps;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Vector;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Persister;

/**
 * Files of the program: sensor lists (XML), the sensor info store, the log and the readings,
 * and, as an object, the data of one EDE/Excel export.
 */
public final class DatabaseIo {

	@Root(name = "SensorList")
	static final class SensorList {
		/**
		 * inline writes each sensor directly under SensorList with no extra list element;
		 * required=false reads a file without sensors as an empty vector.
		 */
		@ElementList(inline = true, required = false)
		Vector<Sensor> sensors = new Vector<Sensor>();
	}

	@Root(name = "SensorInfo")
	static final class Info {
		/**
		 * Serial, Type, Channel and Updated are required, so a record lacking one makes the whole
		 * read fail and loadSensorInfos return false.
		 */
		@Element(name = "Serial")
		String serial;
		/**
		 * NetworkID and AES may be absent; they then stay null.
		 */
		@Element(name = "NetworkID", required = false)
		String network;
		@Element(name = "AES", required = false)
		String aes;
		@Element(name = "Name", required = false)
		String name = "";		// an empty element (a name saved empty) leaves the field as it is: "", not null
		@Element(name = "Location", required = false)
		String location = "";
		@Element(name = "Type")
		int type;
		@Element(name = "Channel")
		int channel;
		@Element(name = "Updated")
		boolean updated;
	}

	@Root(name = "SensorInfoList")
	static final class InfoList {
		@ElementList(inline = true, required = false)
		Vector<Info> infos = new Vector<Info>();
	}

	/**
	 * No setters exist, so these keep the constructor values for the object's life.
	 */
	private String projectName, author, location, gatewaySerial, ip;
	private int bacnetId;
	private Vector<SensorPoint> points;

	public DatabaseIo(String projectName, String author, String location, String gatewaySerial, String ip, int bacnetId, Vector<SensorPoint> points) {
		this.projectName = projectName;
		this.author = author;
		this.location = location;
		this.gatewaySerial = gatewaySerial;
		this.ip = ip;
		this.bacnetId = bacnetId;
		this.points = points;
	}

	public String getProjectName() {
		return projectName;
	}

	public String getAuthor() {
		return author;
	}

	public String getLocation() {
		return location;
	}

	public String getGatewaySerial() {
		return gatewaySerial;
	}

	public String getIP() {
		return ip;
	}

	public int getBacnetId() {
		return bacnetId;
	}

	// a copy: the exporter removes points from what it gets
	public Vector<SensorPoint> getSensorPoints() {
		// A new vector holding the same point objects, so removals by the exporter leave this
		// object's list whole for later exports.
		return new Vector<SensorPoint>(points);
	}

	public static void writeSensorsXml(Vector<Sensor> sensors, String file) throws Exception {
		SensorList list = new SensorList();
		list.sensors.addAll(sensors);
		new Persister().write(list, new File(file));
	}

	public static boolean readSensorsXml(String file) {
		try {
			// Any read failure is printed and reported as false.
			SensorList list = new Persister().read(SensorList.class, new File(file));
			for (Sensor s : list.sensors) {
				// Sensors are added one by one, so a failure part way leaves the earlier ones in
				// DeviceManager although false is returned.
				DeviceManager.addSensor(new Sensor(s.getSerial(), s.getAes(), s.getNetworkId(), s.getChannel(), s.getPower(),
						s.getTimeout(), s.getInterval(), s.getBattery(), s.getDeviceType(), s.getDeviceSubType(),
						s.getRssi(), s.getBacnetId(), s.getName(), s.getLocation()));
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static void writeSensorInfos(Vector<SensorInfo> sensorInfos, String file) throws Exception {
		InfoList list = new InfoList();
		for (SensorInfo si : sensorInfos) {
			Info info = new Info();
			info.serial = si.getSerial();
			info.network = si.getNetworkID();
			info.aes = si.getAes();
			info.name = si.getName();
			info.location = si.getLocation();
			info.type = si.getSensorType();
			info.channel = si.getChannel();
			info.updated = si.isUpdated();
			list.infos.add(info);
		}
		new Persister().write(list, new File(file));
	}

	// false when the file is not a sensor info list (e.g. the older serialised form)
	public static boolean loadSensorInfos(String file) {
		try {
			// Unlike readSensorsXml, failures here print nothing; only the false result tells the
			// caller.
			InfoList list = new Persister().read(InfoList.class, new File(file));
			for (Info i : list.infos) {
				// As with sensors, records added before a failure stay added.
				DeviceManager.addSensorInfo(new SensorInfo(i.serial, i.network, i.aes, i.name, i.location, i.type, i.channel, i.updated));
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static void logMessage(String message) {
		appendLine("airConfig.log", BitOps.formatTimestamp(System.currentTimeMillis()) + " MESSAGE " + message);
	}

	public static void logError(String error) {
		appendLine("airConfig.log", BitOps.formatTimestamp(System.currentTimeMillis()) + " ERROR " + error);
	}

	// one line per telegram: time;serial;type;subtype;rssi;value;unit;value;unit...
	public static void storeReadings(String serial, int count, double[] readings, int[] units, int type, int subType, int rssi) {
		// Example: serial "0A1B2C3D", count 2, readings {21.5, 40.0}, units {1, 2}, type 5,
		// subType 3, rssi -70 gives "<time>;0A1B2C3D;5;3;-70;21.5;1;40.0;2".
		StringBuilder line = new StringBuilder(BitOps.formatTimestamp(System.currentTimeMillis()));
		line.append(';').append(serial).append(';').append(type).append(';').append(subType).append(';').append(rssi);
		// count, not the array lengths, sets how many pairs follow; 0 leaves only the five leading
		// fields.
		for (int i = 0; i < count; i++) {
			line.append(';').append(readings[i]).append(';').append(units[i]);
		}
		appendLine("readings.csv", line.toString());
	}

	private static void appendLine(String fileName, String line) {
		// FileWriter in append mode creates the file if needed and adds to its end. The file is
		// opened and closed on every call. Errors such as a missing folder are only printed, and
		// the caller is not told.
		try (PrintWriter out = new PrintWriter(new FileWriter(new File(AppSettings.dataFolder, fileName), true))) {
			out.println(line);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
