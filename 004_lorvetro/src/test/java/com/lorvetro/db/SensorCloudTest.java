package com.lorvetro.db;

import static org.junit.jupiter.api.Assertions.*;

import com.lorvetro.airconfig.FirmwareUpdater;
import com.lorvetro.discovery.GatewayNetnsTest;
import com.lorvetro.gui.AirConfig;
import com.lorvetro.gui.gateway.GatewayConfig;
import com.lorvetro.sensor.DeviceManager;
import com.lorvetro.sensor.Sensor;
import com.lorvetro.util.AppSettings;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * SensorCloud jobs against the local PostgreSQL (.ci/postgres.sh), with the shipped settings.
 * AirConfig starts with its radio off, so no serial port is opened and no gateway search is sent.
 */
class SensorCloudTest {

	/**
	 * The network ID and key that every test sensor gets.
	 */
	static final String NET = "42415049", AES = "000102030405060708090A0B0C0D0E0F";
	static final File DATA = new File(System.getProperty("user.home"), "BAPI/airConfig (Linx)");
	static final File FIRMWARE = new File(System.getProperty("user.home"), "ExampleCo/airConfig (Linx)");
	static Connection db;

	@BeforeAll
	static void start() throws Exception {
		// SensorInfo.bin is deleted so stored sensor infos start empty. settings.ini is written
		// before main so that AirConfig starts with the cloud on and the radio off.
		DATA.mkdirs();
		new File(DATA, "SensorInfo.bin").delete();
		Files.writeString(new File(DATA, "settings.ini").toPath(), "CLOUD=true\nRADIO=false\n");
		AirConfig.main(new String[0]);
		// This is a separate connection, so the tests can check and delete rows directly.
		db = DriverManager.getConnection(AppSettings.localJdbcUrl + AppSettings.localDbName, AppSettings.localDbUser, AppSettings.localDbPassword);
		// Removes rows and files left by an earlier run that was aborted.
		cleanUp();
	}

	@AfterAll
	static void stop() throws Exception {
		cleanUp();
		new File(DATA, "settings.ini").delete();
		new File(DATA, "SensorInfo.bin").delete();
	}

	static void cleanUp() throws Exception {
		// Deletes only what this class creates: FE0000* sensors, gateway FE0000AB, and update rows
		// with a negative version or one above 90000000. Every version the tests insert falls into
		// one of those, e.g. 90010034, (10033, -1), 92000000.
		db.createStatement().executeUpdate("delete from airconfig_sensors where serial like 'FE0000%'");
		db.createStatement().executeUpdate("delete from gateway where serial = 'FE0000AB'");
		db.createStatement().executeUpdate("delete from airconfig_update where final_version < 0 or beta_version < 0 or final_version > 90000000");
		db.createStatement().executeUpdate("delete from gateway_update where final_version > 90000000");
		for (String v : new String[] {"91020304", "92000000", "92000001"}) new File(FIRMWARE, "gw_fw_" + v + ".bin").delete();
	}

	/** Runs the action in a thread, answers each message box with the value, returns their messages. */
	static List<String> answering(int value, Runnable action) throws Exception {
		List<String> messages = new ArrayList<>();
		Thread thread = new Thread(action);
		thread.start();
		// Polls every 50 ms until the action's thread ends. A pane still holding
		// UNINITIALIZED_VALUE has not been answered yet.
		while (thread.isAlive()) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog)
					for (Component c : ((JDialog) w).getContentPane().getComponents())
						if (c instanceof JOptionPane && ((JOptionPane) c).getValue() == JOptionPane.UNINITIALIZED_VALUE) {
							messages.add(String.valueOf(((JOptionPane) c).getMessage()));
							synchronized (w.getTreeLock()) { }		// show() has posted componentShown, which resets the pane's value
							while (!GatewayNetnsTest.showsWaiting()) Thread.sleep(10);		// shown off the event thread: answered in its loop
							// Setting the value on the event thread closes the pane's dialog with
							// that answer.
							SwingUtilities.invokeLater(() -> ((JOptionPane) c).setValue(value));
						}
			Thread.sleep(50);
		}
		return messages;
	}

	/**
	 * Runs the frame's "db" command, which switches SensorCloud, and answers Yes to every
	 * question. invokeAndWait keeps the thread alive until the command returns, and that is when
	 * answering() stops.
	 */
	static void menuSensorCloud() throws Exception {
		answering(JOptionPane.YES_OPTION, () -> {
			try {
				SwingUtilities.invokeAndWait(() -> ((AirConfig) AirConfig.getFrame()).actionPerformed(new ActionEvent(AirConfig.getFrame(), 0, "db")));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/**
	 * Reads CLOUD back from the file to prove the switch was saved, not only applied.
	 */
	static String savedCloudSetting() throws Exception {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(new File(DATA, "settings.ini"))) {
			p.load(in);
		}
		return p.getProperty("CLOUD");
	}

	static String dbName(String serial) throws Exception {
		// Returns null when the serial has no row.
		var rs = db.createStatement().executeQuery("select name from airconfig_sensors where serial = '" + serial + "'");
		return rs.next() ? rs.getString(1) : null;
	}

	/**
	 * Goes through registerSensorInfo. With the cloud on, that writes the row at once; with it
	 * off, it does not.
	 */
	static void storeName(String serial, String name, String location) {
		Sensor sensor = new Sensor(serial, 1, 0, NET, AES, 79, -1);
		sensor.setName(name);
		sensor.setLocation(location);
		DeviceManager.registerSensorInfo(sensor);
	}

	static void setCloud(boolean on) {
		// The status comes from connect()'s result, so a failed connection shows as off.
		if (on) AirConfig.setCloudStatus(SensorDatabase.connect());
		else {
			SensorDatabase.disconnect();
			AirConfig.setCloudStatus(false);
		}
	}

	@Test
	void settingsMenuSwitchesSensorCloudAndSavesIt() throws Exception {
		assertTrue(AirConfig.isCloudConnected(), "connected at start (CLOUD=true)");
		menuSensorCloud();
		assertFalse(AirConfig.isCloudConnected());
		assertEquals("false", savedCloudSetting());
		menuSensorCloud();
		assertTrue(AirConfig.isCloudConnected());
		assertEquals("true", savedCloudSetting());
	}

	@Test
	void sensorInfosAreStoredReloadedAndUploadedAtNextStart() throws Exception {
		setCloud(true);
		storeName("FE000001", "Kitchen", "Floor 1");
		assertEquals("Kitchen", dbName("FE000001"));
		// While the cloud is off, the changes for FE000001, FE000002 and FE000006 reach only the
		// local file.
		setCloud(false);
		storeName("FE000002", "Hall", "Floor 2");
		storeName("FE000001", "Cellar", "Floor 0");
		storeName("FE000006", "", "");
		assertNull(dbName("FE000002"));
		setCloud(true);

		new DeviceManager(); // next start: reload the file, upload what is not yet in the cloud
		// The upload runs in the background, so this waits up to 10 s for the row.
		for (int i = 0; i < 100 && dbName("FE000002") == null; i++) Thread.sleep(100);
		assertEquals("Hall", dbName("FE000002"));
		for (int i = 0; i < 100 && Files.readString(new File(DATA, "SensorInfo.bin").toPath()).contains("<Updated>false"); i++) Thread.sleep(100); // the upload saves the file after its last row

		new DeviceManager(); // the file still holds every entry, the uploaded one marked
		List<String> loaded = new ArrayList<>();
		for (SensorInfo si : DeviceManager.getSensorInfos()) {
			loaded.add(si.getSerial() + " " + si.getName() + " " + si.getLocation() + " " + si.isUpdated());
		}
		assertTrue(loaded.contains("FE000001 Cellar Floor 0 true"), loaded.toString());
		assertTrue(loaded.contains("FE000002 Hall Floor 2 true"), loaded.toString());
		assertTrue(loaded.contains("FE000006   true"), loaded.toString()); // saved empty, not "null"
	}

	@Test
	void namesResolveFromStoredInfosAndFromTheCloud() throws Exception {
		setCloud(true);
		storeName("FE000003", "Office", "Floor 3");
		// FE000004 exists only in the cloud and FE000005 exists nowhere. Their names can only come
		// from the cloud or stay empty.
		db.createStatement().executeUpdate("insert into airconfig_sensors values ('FE000004', '" + NET + "', '" + AES + "', 'Roof', 'Top', 1, 79)");
		Sensor local = new Sensor("FE000003", 1, 0, NET, AES, 79, -1);
		Sensor cloud = new Sensor("FE000004", 1, 0, NET, AES, 79, -1);
		Sensor unknown = new Sensor("FE000005", 1, 0, NET, AES, 79, -1);
		DeviceManager.addSensor(local);
		DeviceManager.addSensor(cloud);
		DeviceManager.addSensor(unknown);
		assertEquals("Office Floor 3", local.getName() + " " + local.getLocation());
		assertEquals("Roof Top", cloud.getName() + " " + cloud.getLocation());
		assertEquals("", unknown.getName() + unknown.getLocation());
		assertEquals(1, DeviceManager.getSensorInfos().stream().filter(si -> si.getSerial().equals("FE000003")).count(), "one stored entry per serial");
	}

	@Test
	void gatewayBackupRecordsShowInTheCloudRestoreDialog() throws Exception {
		setCloud(true);
		// Two saves for one serial, each with one timestamp and 0 for the other. The record keeps
		// both timestamps, so a 0 does not overwrite the earlier value.
		assertTrue(SensorDatabase.saveGateway(new GatewayRecord("FE0000AB", 1700000000000L, 0)));
		assertTrue(SensorDatabase.saveGateway(new GatewayRecord("FE0000AB", 0, 1700000600000L)));
		GatewayRecord record = SensorDatabase.findGateway("FE0000AB");
		assertEquals(1700000000000L, record.getTimestampManual());
		assertEquals(1700000600000L, record.getTimestampAuto());
		assertTrue(AirConfig.isCloudConnected());

		// Both backup buttons are expected to be enabled because both timestamps are set.
		CloudRestoreDialog dialog = new CloudRestoreDialog(new GatewayConfig("FE0000AB", 1, 0, 0, 0));
		List<String> texts = new ArrayList<>();
		collect(dialog.getContentPane(), texts);
		dialog.dispose();
		assertTrue(texts.contains("Cloud-Backups available:"), texts.toString());
		assertTrue(texts.containsAll(List.of("Manual enabled", "Auto enabled")), texts.toString());
	}

	/**
	 * Collects label text, and button text with its enabled state, depth-first.
	 */
	static void collect(Component c, List<String> texts) {
		if (c instanceof JLabel) texts.add(((JLabel) c).getText());
		if (c instanceof javax.swing.AbstractButton) texts.add(((javax.swing.AbstractButton) c).getText() + (c.isEnabled() ? " enabled" : " disabled"));
		if (c instanceof java.awt.Container) for (Component k : ((java.awt.Container) c).getComponents()) collect(k, texts);
	}

	@Test
	void updateCheckReportsNewAirConfigAndDownloadsNewFirmware() throws Exception {
		// The firmware is served from a temp file through its file: URI, so no server is needed.
		Path source = Files.createTempDirectory("fw").resolve("gw_fw_91020304.bin");
		Files.write(source, new byte[] {1, 2, 3});
		db.createStatement().executeUpdate("insert into airconfig_update values (90010034, 0)");
		db.createStatement().executeUpdate("insert into gateway_update values (91020304, 0, '" + source.toUri() + "', '')");
		FirmwareUpdater.scanFirmwareFiles();
		assertTrue(FirmwareUpdater.connect());
		// Exactly one message is shown, and it is answered OK so the check can return.
		assertEquals(List.of("New airConfig version available for download!"), answering(JOptionPane.OK_OPTION, FirmwareUpdater::checkAirConfigUpdate));
		FirmwareUpdater.downloadGatewayUpdate();
		FirmwareUpdater.disconnect();
		assertTrue(new File(FIRMWARE, "gw_fw_91020304.bin").exists());
		FirmwareUpdater.scanFirmwareFiles();
		// The rescan after the download picks up the new file as the latest version.
		assertEquals(91020304L, AppSettings.latestFirmwareVersionNumber);
		assertTrue(AppSettings.firmwareFilePath.endsWith("gw_fw_91020304.bin"));
		cleanUp();
	}

	/**
	 * Starts from a clean table, inserts the given rows, runs the update check while answering OK,
	 * then downloads. Returns the messages that were shown.
	 */
	static List<String> offer(String airConfig, String gateway) throws Exception {
		cleanUp();
		db.createStatement().executeUpdate("insert into airconfig_update values " + airConfig);
		db.createStatement().executeUpdate("insert into gateway_update values " + gateway);
		assertTrue(FirmwareUpdater.connect());
		List<String> messages = answering(JOptionPane.OK_OPTION, FirmwareUpdater::checkAirConfigUpdate);
		FirmwareUpdater.downloadGatewayUpdate();
		FirmwareUpdater.disconnect();
		return messages;
	}

	@Test
	void updatesAreOfferedOnlyWhenNewerThanInstalled() throws Exception {
		Path dir = Files.createTempDirectory("fw");
		for (String v : new String[] {"92000000", "92000001"}) Files.write(dir.resolve("gw_fw_" + v + ".bin"), new byte[] {1});
		String url = dir.toUri().toString();
		AppSettings.latestFirmwareVersionNumber = 92000000L; // as the scan finds gw_fw_92000000.bin
		// airConfig 10033 and gateway 92000000, equal to the installed version, produce no message
		// and no download. In the second call, 10034 and gateway 92000001 produce one message and
		// download the 92000001 file.
		assertEquals(List.of(), offer("(10033, -1)", "(92000000, 0, '" + url + "gw_fw_92000000.bin', '')"));
		assertFalse(new File(FIRMWARE, "gw_fw_92000000.bin").exists());
		assertEquals(1, offer("(-1, 10034)", "(92000000, 92000001, '" + url + "gw_fw_92000000.bin', '" + url + "gw_fw_92000001.bin')").size());
		assertTrue(new File(FIRMWARE, "gw_fw_92000001.bin").exists());
		cleanUp();
	}
}
