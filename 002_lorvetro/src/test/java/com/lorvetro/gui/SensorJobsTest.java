/*
 * Runs AirSpy's sensor-list tasks end to end in a fixed order against a running window, a process
 * that answers SIGUSR1 with one round of telegrams and accepts "send" lines on its input, and a
 * database reached over JDBC. Setup installs a security manager that records exit codes instead of
 * leaving, and registers a print service that writes PostScript into printed. It also removes this
 * class's database rows and starts the program with a four-language flag box. The tests build on
 * each other: the sensor renamed in test 2 is reloaded in tests 3 and 4, SensorInfo.bin and the
 * database are shared, and exits is checked and cleared. Swing is driven through helpers that
 * search the window tree, answer option panes and run steps on the event thread with their
 * exceptions rethrown.
 */
package com.lorvetro.gui;

import static com.lorvetro.gui.AirSpyStart.flush;
import static com.lorvetro.gui.AirSpyStart.get;
import static com.lorvetro.gui.AirSpyStart.list;
import static com.lorvetro.gui.AirSpyStart.sensor;
import static com.lorvetro.gui.AirSpyStart.set;
import static com.lorvetro.gui.AirSpyStart.text;
import static com.lorvetro.gui.AirSpyStart.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorvetro.core.Sensor;
import com.lorvetro.core.SensorRegistry;
import com.lorvetro.core.message.AirSpyConnection;
import com.lorvetro.core.message.EnoceanTelegram;
import com.lorvetro.core.message.SensorMessage;
import com.lorvetro.gui.AirSpyStart.Step;
import com.lorvetro.license.LicenseDialog;
import com.lorvetro.sensorinfo.CloudCommunicator;
import com.lorvetro.sensorinfo.CloudConnector;
import com.lorvetro.sensorinfo.SensorInfo;
import com.lorvetro.tools.IconLoader;
import com.lorvetro.tools.LanguageUtil;
import com.lorvetro.tools.ProfileLoader;
import com.lorvetro.update.UpdateChecker;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.AttributeSet;
import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * AirSpy's sensor list menu and keys, sensor by ID, sensor infos (restart, cloud), update check, licence dialog,
 * languages and exit, against the stick stand-in (stubs/esp3stick, link from -Dairspy.stick, default ttyS99) and the
 * local PostgreSQL that .ci/postgres.sh starts (db.example in /etc/hosts). The program starts behind its licence
 * check (AirSpyStart). System.exit is caught (a security manager) so that the exit paths can run.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SensorJobsTest {

	/**
	 * The first four IDs are the sensors the process sends each round.
	 */
	private static final long ROCKER = 0x01A0B001L, CONTACT = 0x01A0B002L, TEMPERATURE = 0x01A0B003L, HUMIDITY = 0x01A0B004L;
	/**
	 * IDs used only by these tests; cleanDatabase deletes every row from BY_ID to OLD3, so a new
	 * one must stay inside that range.
	 */
	private static final long BY_ID = 0x01A0D001L, SECOND = 0x01A0D002L, CELLAR = 0x01A0D101L, GARAGE = 0x01A0D102L, TAUGHT = 0x01A0D103L,
			OLD1 = 0x01A0D104L, OLD2 = 0x01A0D105L, OLD3 = 0x01A0D106L;
	/**
	 * Exit codes stopped by the security manager, added from whatever thread calls exit, hence a
	 * copy-on-write list.
	 */
	private static final List<Integer> exits = new CopyOnWriteArrayList<Integer>();
	private static Process stick;
	private static AirSpy frame;
	private static Path home, files;
	private static Connection db;
	/**
	 * Collects the PostScript of every print job; print resets it before each job.
	 */
	private static ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private static String printerName;

	@TempDir
	static Path tmp;		// the temp folders below, removed after the class

	@BeforeAll
	static void startBehindLicenceCheck() throws Exception {
		home = Files.createTempDirectory(tmp, "airspy");
		// A separate folder for saved sensor files, the update source and its download.
		files = Files.createTempDirectory(tmp, "airspy-files");
		// The process's log goes to /dev/null, and its output lines go to a list no test reads.
		stick = AirSpyStart.stick(home, System.getProperty("airspy.stick", "ttyS99"), new ArrayList<String>(), "--log", "/dev/null");
		// System.exit caught by a security manager: works on JDK 17 (the build's Java), JDK 18+ needs -Djava.security.manager=allow
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				// Only an exit with Runtime on the call stack, as System.exit and Runtime.exit
				// have, is recorded. The thrown SecurityException stops that exit; every other
				// check is allowed.
				if (StackWalker.getInstance().walk(f -> f.anyMatch(c -> c.getClassName().equals(Runtime.class.getName())))) {
					exits.add(status);
					throw new SecurityException("exit " + status);
				}
			}
		});
		// a print service without a device: PostScript into a stream (the print dialog lists it)
		printerName = streamPrinter().getName();
		// Every lookup returns only the stream printer, so the print dialog offers nothing that
		// reaches a device.
		PrintServiceLookup.registerServiceProvider(new PrintServiceLookup() {
			public PrintService getDefaultPrintService() {
				return streamPrinter();
			}
			public PrintService[] getPrintServices() {
				return new PrintService[] { streamPrinter() };
			}
			public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
				return getPrintServices();
			}
			public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
				return new MultiDocPrintService[0];
			}
		});
		db = DriverManager.getConnection("jdbc:postgresql://db.example:5432/airprobedb", "DB_USER", "DB_PASSWORD");
		// Rows left by an earlier run are removed before the inserts below.
		cleanDatabase();

		// AirSpy.main up to the licence check
		frame = AirSpyStart.airSpy(() -> {
			set("osType", 3);
			// the language flags of the OEM with four languages (the shipped OEM 705 offers English only)
			set("languageComboBox", new JComboBox<Integer>(IconLoader.getFlagIndexes(1703)));
			((JComboBox<?>) get("languageComboBox")).setSelectedIndex(LanguageUtil.getLanguageId());
		});
		set("initialized", true);
	}

	@AfterAll
	static void stop() throws Exception {
		System.setSecurityManager(null);
		stick.destroy();
		stick.waitFor();
		// db stays null when setup failed before connecting, so the database is only cleaned when
		// a connection exists.
		if (db != null) {
			cleanDatabase();
			db.close();
		}
	}

	@Test
	@Order(1)
	void profileMenusCreateSensorsByIdInTheEmptyListAndNextToAListedOne() throws Exception {
		// No telegram has arrived yet, so the list is empty.
		assertEquals(0, list().getModel().getSize());
		// New, then family A5-02, then the item whose action command is "newA5-02-05".
		JMenuItem item = menuItem(popup(), LanguageUtil.getLanguage().getProperty("SensorScrollPane.Menu.New"), "A5-02", "newA5-02-05");
		// Clicked later on the event thread, because the ID dialog it opens is modal.
		later(item::doClick);
		JDialog dialog = dialog("Sensor-ID");
		JTextField id = find(dialog, JTextField.class, JTextField::isEditable);
		edt(() -> id.setText("0x01A0D001"));
		click(button(dialog, "Create"));
		// Waits for the registry entry and the list row, added asynchronously.
		waitFor(() -> sensor(BY_ID) != null && list().getModel().getSize() == 1);
		assertEquals("0x01A0D001", sensor(BY_ID).getHexId());
		assertEquals("A5-02-05", sensor(BY_ID).getProfile());
		// selected before its first telegram: the header (called as the list's listener does, which drops exceptions)
		edt(() -> AirSpy.showSensorDetails(sensor(BY_ID), true));
		assertTrue(text("logPane").contains("0x01A0D001 (" + BY_ID + ")"));
		// its telegram from the stick is decoded by the chosen profile (A5-02-05, UNIT F by default: 0x40 is 85.93)
		stick.getOutputStream().write("send 01A0D001 A5 00004008\n".getBytes(StandardCharsets.US_ASCII));
		stick.getOutputStream().flush();
		waitFor(() -> text("logPane").contains("85.93 degrees Fahrenheit"));

		// a right click in the list selects the nearest sensor: its menu has "Change profile" (its RORG's families)
		// and "New sensor"
		edt(() -> list().dispatchEvent(new MouseEvent(list(), MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 10, 200, 1,
				true, MouseEvent.BUTTON3)));
		JPopupMenu menu = popup();
		for (Component family : ((JMenu) item(menu, LanguageUtil.getLanguage().getProperty("SensorScrollPane.Menu.ChangeType"))).getMenuComponents())
			assertTrue(((JMenu) family).getText().startsWith("A5-"));
		later(menuItem(menu, LanguageUtil.getLanguage().getProperty("SensorScrollPane.Menu.New"), "A5-04", "newA5-04-01")::doClick);
		JDialog second = dialog("Sensor-ID");
		JTextField secondId = find(second, JTextField.class, JTextField::isEditable);
		edt(() -> secondId.setText("0x00000000"));		// a wrong ID is refused, the dialog stays
		click(button(second, "Create"));
		// The refusal message is answered with OK; the ID dialog must stay open.
		answer("Message", p -> p.setValue(JOptionPane.OK_OPTION));
		assertTrue(second.isShowing());
		edt(() -> secondId.setText("0x01A0D002"));
		click(button(second, "Create"));
		// The second sensor gets the profile chosen in its menu, and the first keeps its own.
		waitFor(() -> sensor(SECOND) != null && list().getModel().getSize() == 2);
		assertEquals("A5-04-01", sensor(SECOND).getProfile());
		assertEquals("A5-02-05", sensor(BY_ID).getProfile());
	}

	@Test
	@Order(2)
	void contextMenuChangesTheProfileAndKeysRenameAndDelete() throws Exception {
		// One round, and a wait until the four sensors are in the registry and the list.
		signal();
		Sensor temperature = sensor(TEMPERATURE);
		edt(() -> list().setSelectedValue(temperature, true));
		// change profile: the sensor's own RORG, one scrolling menu per profile family
		JMenu change = (JMenu) item(popup(), LanguageUtil.getLanguage().getProperty("SensorScrollPane.Menu.ChangeType"));
		for (Component family : change.getMenuComponents())
			assertTrue(((JMenu) family).getText().startsWith("A5-"));
		JMenuItem item = menuItem(popup(), change.getText(), "A5-04", "changeA5-04-01");
		edt(item::doClick);
		assertEquals("A5-04-01", temperature.getProfile());
		assertTrue(text("logPane").contains("A5-04-01"));

		// F2: rename, stored in the sensor infos
		later(() -> keys().keyPressed(key(KeyEvent.KEY_PRESSED, KeyEvent.VK_F2, KeyEvent.CHAR_UNDEFINED)));
		JDialog rename = dialog(LanguageUtil.getLanguage().getProperty("SensorScrollPane.Menu.Rename"));
		// The first field takes the short description, the second the long one.
		List<JTextField> fields = findAll(rename, JTextField.class);
		edt(() -> {
			fields.get(0).setText("Office");
			fields.get(1).setText("North wall");
		});
		click(button(rename, "OK"));
		waitFor(() -> "Office".equals(temperature.getShortDescription()));
		assertEquals("North wall", temperature.getLongDesc());
		// The name reaches SensorInfo.bin; read as ISO-8859-1 so the binary file decodes byte by
		// byte.
		waitFor(() -> read(home.resolve("airSpy/SensorInfo.bin")).contains("Office"));

		// drag out: the selected sensors
		Clipboard clipboard = new Clipboard("drop");
		// Exporting to a clipboard replaces a real drag; the data is an Object[] of the selected
		// sensors.
		edt(() -> list().getTransferHandler().exportToClipboard(list(), clipboard, TransferHandler.COPY));
		Object dragged = clipboard.getContents(null).getTransferData(clipboard.getContents(null).getTransferDataFlavors()[0]);
		assertEquals(List.of(temperature), List.of((Object[]) dragged));

		// DEL: the selected sensor, several selected: all of them
		edt(() -> list().setSelectedValue(sensor(ROCKER), true));
		// DEL arrives as a typed character rather than a key code.
		edt(() -> keys().keyTyped(key(KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, (char) KeyEvent.VK_DELETE)));
		assertNull(sensor(ROCKER));
		int size = list().getModel().getSize();
		edt(() -> list().setSelectedIndices(new int[] { 0, 1 }));
		// With two rows selected, the menu's delete item carries "deleteALL", and DEL removes both
		// from list and registry.
		assertEquals("deleteALL", ((JMenuItem) item(popup(), LanguageUtil.getLanguage().getProperty("SensorScrollPane.Menu.Delete"))).getActionCommand());
		edt(() -> keys().keyTyped(key(KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, (char) KeyEvent.VK_DELETE)));
		assertEquals(size - 2, list().getModel().getSize());
		assertEquals(size - 2, SensorRegistry.getRecords().size());
	}

	@Test
	@Order(3)
	void sensorsAreSavedLoadedAndPrinted() throws Exception {
		// Clearing empties the list; the next signal brings the four sensors back.
		edt(() -> frame.actionPerformed(new ActionEvent(frame, 0, "clear")));
		signal();
		String profile = sensor(TEMPERATURE).getProfile();
		edt(() -> list().setSelectedValue(sensor(TEMPERATURE), true));
		// The menu appends ".sensor" or ".sensorlist" to the chosen names.
		menu("SensorScrollPane.Menu.SaveSingle", files.resolve("one").toFile());
		menu("SensorScrollPane.Menu.SaveList", files.resolve("all").toFile());
		// The list file may appear after the chooser closes, hence the wait.
		waitFor(() -> files.resolve("all.sensorlist").toFile().exists());
		assertTrue(read(files.resolve("one.sensor")).contains("<EnOceanID>" + TEMPERATURE + "</EnOceanID>"));

		edt(() -> frame.actionPerformed(new ActionEvent(frame, 0, "clear")));
		waitFor(() -> list().getModel().getSize() == 0);
		signal();
		// With the temperature sensor removed, loading its single file restores it with its name
		// and profile, bringing the list back to four.
		edt(() -> SensorRegistry.removeRecord(sensor(TEMPERATURE)));
		edt(() -> list().setSelectedIndex(0));
		menu("SensorScrollPane.Menu.LoadSingle", files.resolve("one.sensor").toFile());
		waitFor(() -> sensor(TEMPERATURE) != null && list().getModel().getSize() == 4);
		assertEquals("Office", sensor(TEMPERATURE).getShortDescription());
		assertEquals(profile, sensor(TEMPERATURE).getProfile());
		edt(() -> frame.actionPerformed(new ActionEvent(frame, 0, "clear")));
		signal();
		// Likewise the list file restores the removed humidity sensor.
		edt(() -> SensorRegistry.removeRecord(sensor(HUMIDITY)));
		edt(() -> list().setSelectedIndex(0));
		menu("SensorScrollPane.Menu.LoadList", files.resolve("all.sensorlist").toFile());
		waitFor(() -> sensor(HUMIDITY) != null);

		// print one, print all: through SensorPrinter and the print dialog into the PostScript stream
		edt(() -> list().setSelectedValue(sensor(CONTACT), true));
		print("SensorScrollPane.Menu.PrintSingle");
		// Only the selected contact sensor is printed in a single print; the others must be
		// absent.
		assertTrue(printed("ID: 0x01A0B002"));
		assertFalse(printed("ID: 0x01A0B004"));
		print("SensorScrollPane.Menu.PrintList");
		assertTrue(printed("ID: 0x01A0B002") && printed("ID: 0x01A0B004") && printed("ID: 0x01A0B001"));
		// an entry that does not fit below the others goes on the next page
		Sensor first = SensorRegistry.getRecords().firstElement(), last = SensorRegistry.getRecords().lastElement();
		String shortDesc = first.getShortDescription(), longDesc = first.getLongDesc();
		// Forty lines of long text make the first entry tall enough to push the last entry onto a
		// second page. The description is restored right after printing for the tests that follow.
		first.setDescription(shortDesc, "line\n".repeat(40));
		print("SensorScrollPane.Menu.PrintList");
		first.setDescription(shortDesc, longDesc);
		// Lower-cased because formatHex writes lower-case hex and the page marker is searched in
		// the same text.
		String pages = printed.toString(StandardCharsets.ISO_8859_1).toLowerCase();
		assertTrue(pages.indexOf("%%page: 2") > 0 && pages.indexOf(HexFormat.of().formatHex(String.format("ID: 0x%08X", last.getID())
				.getBytes(StandardCharsets.ISO_8859_1))) > pages.indexOf("%%page: 2"));
	}

	@Test
	@Order(4)
	void sensorInfosSurviveARestart() throws Exception {
		edt(() -> frame.actionPerformed(new ActionEvent(frame, 0, "clear")));
		new SensorRegistry();				// as at the program's start: the sensor infos from ~/airSpy/SensorInfo.bin
		// Profiles are loaded and registered again as at start, so sensors decode after the new
		// registry.
		ProfileLoader.loadProfiles();
		ProfileLoader.registerStandardProfiles();
		assertEquals("Office", SensorRegistry.getShortDescription(TEMPERATURE));
		assertEquals("North wall", SensorRegistry.getLongDescription(TEMPERATURE));
		// New telegrams bring the sensor back with the stored name.
		signal();
		assertEquals("Office", sensor(TEMPERATURE).getShortDescription());
	}

	@Test
	@Order(5)
	void cloudLooksUpAndUploadsSensorInfos() throws Exception {
		// Two database rows: one with a known profile, one the program does not know.
		update("INSERT INTO sensor_info VALUES (" + CELLAR + ", 'A5-04-01', 'Cellar', 'Under the stairs'), (" + GARAGE
				+ ", 'A5-38-08', 'Garage', '')");
		// the button connects after a question
		later(() -> frame.actionPerformed(new ActionEvent(frame, 0, "db")));
		answer(LanguageUtil.getLanguage().getProperty("RemoteConfigTool.cloud.startConnection.title"), p -> p.setValue(JOptionPane.YES_OPTION));
		waitFor(AirSpy::isCloudConnected);

		// a new sensor gets its profile and names from the database
		receive(CELLAR, new byte[] { 0, 100, 100, 0x0A });
		assertEquals("A5-04-01", sensor(CELLAR).getProfile());
		assertEquals("Cellar", sensor(CELLAR).getShortDescription());
		assertEquals("Under the stairs", sensor(CELLAR).getLongDesc());
		// a profile the program does not know leaves the detail pane whole
		receive(GARAGE, new byte[] { 1, 2, 3, 0x08 });
		edt(() -> list().setSelectedValue(sensor(GARAGE), true));
		assertTrue(text("logPane").contains("A5-38-08"));
		assertTrue(text("rssiPane").contains(" db"));

		// a teach-in of an unknown sensor uploads its profile; the connection stays open for the rename after it
		receive(TAUGHT, new byte[] { 0x08, 0x28, 0x73, (byte) 0x80 });
		assertEquals("A5-02-05", query("SELECT profile FROM sensor_info WHERE enocean_id = " + TAUGHT));
		// While connected, a rename is written to the database at once and the info is marked
		// updated.
		SensorRegistry.updateSensorDescription(TAUGHT, "A5-02-05", "Hall", "By the door");
		assertEquals("Hall/By the door", query("SELECT short_description || '/' || description FROM sensor_info WHERE enocean_id = " + TAUGHT));
		assertTrue(info(TAUGHT).isUpdated());

		// disconnected: a rename is kept for a later upload
		later(() -> frame.actionPerformed(new ActionEvent(frame, 0, "db")));
		answer(LanguageUtil.getLanguage().getProperty("RemoteConfigTool.cloud.endConnection.title"), p -> p.setValue(JOptionPane.YES_OPTION));
		waitFor(() -> !AirSpy.isCloudConnected());
		// While disconnected, the rename stays local: not marked updated, and the database keeps
		// "Cellar".
		SensorRegistry.updateSensorDescription(CELLAR, "A5-04-01", "Wine cellar", "");
		assertFalse(info(CELLAR).isUpdated());
		assertEquals("Cellar", query("SELECT short_description FROM sensor_info WHERE enocean_id = " + CELLAR));

		// records of the older sensor info file that were not uploaded go up at the start; the file keeps them all
		Vector<SensorInfo> old = new Vector<SensorInfo>();
		old.add(new SensorInfo(OLD1, "A5-02-05", "Kitchen", "Fridge"));
		old.add(new SensorInfo(OLD2, "F6-02-01", "", ""));
		old.add(new SensorInfo(OLD3, "D5-00-01", "Door", ""));
		old.get(2).setUpdated();
		try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(home.resolve("airSpy/SensorInfo.bin")))) {
			out.writeObject(old);
		}
		// Connect first; the new registry then reads the file and uploads the records not yet
		// marked.
		assertTrue(CloudCommunicator.connectToCloud());
		new SensorRegistry();
		waitFor(() -> saved(OLD1) && saved(OLD2));		// marked uploaded in the file
		assertEquals("Kitchen/Fridge", query("SELECT short_description || '/' || description FROM sensor_info WHERE enocean_id = " + OLD1));
		assertEquals("F6-02-01", query("SELECT profile FROM sensor_info WHERE enocean_id = " + OLD2));
		// OLD3 was never uploaded, so no row exists and query returns null.
		assertNull(query("SELECT profile FROM sensor_info WHERE enocean_id = " + OLD3));
		assertTrue(read(home.resolve("airSpy/SensorInfo.bin")).contains("<EnOceanID>" + OLD3 + "</EnOceanID>"));
		// As after the restart in test 4, profiles are set up again for the tests that follow.
		ProfileLoader.loadProfiles();
		ProfileLoader.registerStandardProfiles();
	}

	@Test
	@Order(6)
	void updateCheckOffersANewerVersionAndDownloadsIt() throws Exception {
		// The update source is a local file named by its URI.
		Path source = Files.writeString(files.resolve("published.tar.gz"), "new AirSpy");
		// Rows inserted here are found again by cleanDatabase through the file name and the
		// change-log text.
		update("INSERT INTO software_update VALUES ('AirSpy', 40700, 0, '" + source.toUri() + "', '')");
		update("INSERT INTO change_log VALUES ('final', 40701, 'Sensor list sorts by name')");
		long chip = ((AirSpyConnection) get("connection")).getChipIdValue();
		assertTrue(UpdateChecker.connectDatabase());
		// With the first row inserted no dialog appears; after final_version is raised to the
		// change-log's number, the second check shows the dialog.
		edt(() -> UpdateChecker.checkForUpdates(chip));			// this version: no dialog
		assertFalse(showing(LanguageUtil.getLanguage().getProperty("Update.titleUpdateFound")));
		update("UPDATE software_update SET final_version = 40701 WHERE product = 'AirSpy'");
		// Connected again before the next check.
		assertTrue(UpdateChecker.connectDatabase());
		edt(() -> UpdateChecker.checkForUpdates(chip));
		JDialog dialog = dialog(LanguageUtil.getLanguage().getProperty("Update.titleUpdateFound"));
		assertTrue(find(dialog, JTextArea.class, a -> true).getText().contains("Sensor list sorts by name"));
		click(button(dialog, LanguageUtil.getLanguage().getProperty("Update.btnUpdate")));
		JFileChooser chooser = await(JFileChooser.class, JFileChooser::isShowing);
		assertEquals("AirSpy.tar.gz", chooser.getSelectedFile().getName());		// Filenames.Files.UpdateFilename.Linux.
		// The chooser is redirected to the files folder so the download lands there.
		File target = files.resolve("AirSpy.tar.gz").toFile();
		edt(() -> {
			chooser.setSelectedFile(target);
			chooser.approveSelection();
		});
		// downloaded; starting the installer is for Windows only ("cmd /c"): the program goes on
		answer("Message", p -> p.setValue(JOptionPane.OK_OPTION));
		assertEquals("new AirSpy", read(target.toPath()));
		// The download path must not have called exit.
		assertEquals(List.of(), exits);
	}

	@Test
	@Order(7)
	void licenceDialogShowsTheRefusalAndRefusesKeyAndActivation() throws Exception {
		Properties language = LanguageUtil.getLanguage();
		frame.actionPerformed(new ActionEvent(frame, 0, "license"));		// no dialog made (verified stick): nothing
		assertFalse(showing(language.getProperty("License.GUI.Title")));

		// A fresh dialog with no licence file loads null and shows License.NA. After a licence
		// file is written, a licence loads but its status is LICENSE_INVALID.
		LicenseDialog licence = new LicenseDialog(frame, true);
		assertNull(licence.loadLicense());
		assertEquals(language.getProperty("License.NA"), statusOf(licence));
		Files.writeString(home.resolve("airSpy/aCtext.lic"), "licence text");
		assertNotNull(licence.loadLicense());
		assertEquals("LICENSE_INVALID", statusOf(licence));
		set("licenseDialog", licence);
		// Sent later, because the licence dialog is modal.
		later(() -> frame.actionPerformed(new ActionEvent(frame, 0, "license")));
		waitFor(licence::isShowing);

		click(button(licence, language.getProperty("License.GUI.btnChange")));
		// The key prompt gets a value and OK, and the error that follows gets OK.
		answer(language.getProperty("License.GUI.btnChange.Title"), p -> {
			p.setInputValue("AAAA-BBBB-CCCC");
			p.setValue(JOptionPane.OK_OPTION);
		});
		answer(language.getProperty("License.GUI.btnChange.ErrorTitle"), p -> p.setValue(JOptionPane.OK_OPTION));
		// The activate button is private and read by reflection.
		Field activate = LicenseDialog.class.getDeclaredField("activateButton");
		activate.setAccessible(true);
		click((JButton) activate.get(licence));
		JDialog refused = dialog(language.getProperty("License.GUI.btnActivate.ErrorTitle"));
		assertNotNull(find(refused, Component.class, c -> c instanceof JLabel
				&& ((JLabel) c).getText().endsWith("ACTIVATION_FAILED")));
		answer(refused.getTitle(), p -> p.setValue(JOptionPane.OK_OPTION));
		assertEquals("LICENSE_INVALID", statusOf(licence));
		// The refused activation wrote no key file.
		assertFalse(new File("license\\aCkey.lic").exists());
		// closing the dialog with a refused licence ends the program
		click(button(licence, language.getProperty("License.GUI.btnClose")));
		// Closing ends the program with -1; the security manager records it and stops it.
		waitFor(() -> exits.contains(-1));
		exits.clear();
		// The exit was stopped, so the dialog is hidden by hand.
		edt(() -> licence.setVisible(false));
	}

	@Test
	@Order(8)
	void languageSwitchLoadsEachLanguageFile() throws Exception {
		JComboBox<?> flags = (JComboBox<?>) get("languageComboBox");
		String[][] expected = { { "de", "Empfangen" }, { "fr", "\u00c9couter" }, { "es", "Escuchar" }, { "en", "Listen" } };
		for (int i = 0; i < 4; i++) {
			// Indices run 1, 2, 3, then 0, so expected[0] belongs to index 1 and the last entry to
			// index 0.
			int index = (i + 1) % 4;
			edt(() -> flags.setSelectedIndex(index));
			assertEquals(index, LanguageUtil.getLanguageId());
			assertEquals(expected[i][0], AirSpy.getLanguageProperties().getProperty("Language"));
			assertEquals(expected[i][1], ((AbstractButton) get("listenButton")).getText());
			// Each switch is saved at once as LANGUAGE=<index> in settings.ini.
			assertTrue(read(home.resolve("airSpy/settings.ini")).contains("LANGUAGE=" + index));
		}
		edt(() -> flags.setSelectedIndex(2));
		// Rereading the settings after choosing index 2 gives French, as the next start would.
		LanguageUtil.readConfiguration();		// the next start
		assertEquals("fr", LanguageUtil.getLanguage().getProperty("Language"));
		// Back to index 0 for the tests that follow.
		edt(() -> flags.setSelectedIndex(0));
	}

	@Test
	@Order(9)
	void exitAsksFirst() throws Exception {
		Properties language = LanguageUtil.getLanguage();
		// Connected, so the check below can see the exit path close the connection.
		assertTrue(CloudCommunicator.connectToCloud());
		later(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		// The second option cancels: the frame stays and no exit is recorded.
		answer(language.getProperty("MainClass.Menu.File.Exit.Dialog.Title"), p -> p.setValue(p.getOptions()[1]));
		flush();
		assertTrue(frame.isShowing());
		assertEquals(List.of(), exits);
		later(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		// The first option exits with status 0.
		answer(language.getProperty("MainClass.Menu.File.Exit.Dialog.Title"), p -> p.setValue(p.getOptions()[0]));
		waitFor(() -> exits.contains(0));
		Field client = CloudCommunicator.class.getDeclaredField("client");
		client.setAccessible(true);
		assertTrue(((CloudConnector) client.get(null)).conn.isClosed());
	}

	// ---- helpers

	private static void cleanDatabase() throws Exception {
		// The range covers every test ID from BY_ID to OLD3.
		update("DELETE FROM sensor_info WHERE enocean_id BETWEEN " + BY_ID + " AND " + OLD3);
		update("DELETE FROM software_update WHERE product = 'AirSpy' AND final_path LIKE 'file:%published.tar.gz'");
		update("DELETE FROM change_log WHERE custom_text = 'Sensor list sorts by name'");
	}

	private static void update(String sql) throws Exception {
		try (Statement s = db.createStatement()) {
			s.executeUpdate(sql);
		}
	}

	private static String query(String sql) throws Exception {
		try (Statement s = db.createStatement(); ResultSet r = s.executeQuery(sql)) {
			// First column of the first row, or null when the query finds none.
			return r.next() ? r.getString(1) : null;
		}
	}

	private static SensorInfo info(long id) {
		for (SensorInfo i : SensorRegistry.getSensorInfos())
			if (i.getEnOceanID() == id)
				return i;
		return null;
	}

	/** The sensor info file holds the record as uploaded */
	private static boolean saved(long id) {
		// DOTALL lets .*? cross lines, and the lazy match takes the first Updated tag after that
		// ID.
		Matcher m = Pattern.compile("<EnOceanID>" + id + "</EnOceanID>.*?<Updated>(\\w+)</Updated>", Pattern.DOTALL)
				.matcher(read(home.resolve("airSpy/SensorInfo.bin")));
		return m.find() && m.group(1).equals("true");
	}

	private static String read(Path file) {
		try {
			// ISO-8859-1 maps each byte to one character, so binary files read without decode
			// errors; "" on failure lets waits keep polling.
			return Files.readString(file, StandardCharsets.ISO_8859_1);
		} catch (Exception e) {
			return "";
		}
	}

	/** A 4BS telegram as the stick delivers it, dispatched on the event thread as AirSpyConnection does */
	private static void receive(long id, byte[] data) throws Exception {
		// The ID split high byte first, so 0x01A0D101 becomes 01 A0 D1 01.
		byte[] source = { (byte) (id >> 24), (byte) (id >> 16), (byte) (id >> 8), (byte) id };
		// Building the message on the event thread is what hands it to the program, as the
		// connection does.
		edt(() -> new SensorMessage(new EnoceanTelegram(System.currentTimeMillis(), 10, 1, 0, 1, 0xA5, 10, 7, 0, data,
				new byte[7], source, new byte[] { -1, -1, -1, -1 }, 0, 0, 60, 0)));
		// Waits until the sensor is both registered and in the list model.
		waitFor(() -> sensor(id) != null && ((DefaultListModel<Sensor>) list().getModel()).contains(sensor(id)));
	}

	/** One round of stand-in telegrams; waits for its four sensors in the registry and the list */
	private static void signal() throws Exception {
		new ProcessBuilder("kill", "-USR1", String.valueOf(stick.pid())).start().waitFor();
		// Also requires the list to match the registry's size, so no row is still pending.
		waitFor(() -> sensor(ROCKER) != null && sensor(CONTACT) != null && sensor(TEMPERATURE) != null && sensor(HUMIDITY) != null
				&& list().getModel().getSize() == SensorRegistry.getRecords().size());
	}

	/** The sensor list's context menu, as a right click opens it */
	private static JPopupMenu popup() throws Exception {
		// Any open popup is hidden first so that await finds the freshly opened one.
		hidePopups();
		edt(() -> list().dispatchEvent(new MouseEvent(list(), MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 10, 10, 1,
				true, MouseEvent.BUTTON3)));
		return await(JPopupMenu.class, JPopupMenu::isShowing);
	}

	private static void hidePopups() throws Exception {
		edt(() -> {
			for (Window w : Window.getWindows())
				for (JPopupMenu p : findAll(w, JPopupMenu.class))
					p.setVisible(false);
		});
	}

	/**
	 * A missing item fails the test with its text.
	 */
	private static Component item(JPopupMenu menu, String text) {
		for (Component c : menu.getComponents())
			if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
				return c;
		throw new AssertionError("no menu item " + text);
	}

	private static JMenuItem menuItem(JPopupMenu popup, String menu, String family, String command) {
		for (Component f : ((JMenu) item(popup, menu)).getMenuComponents())
			if (((JMenu) f).getText().equals(family))
				for (Component i : ((JMenu) f).getMenuComponents())
					if (i instanceof JMenuItem && command.equals(((JMenuItem) i).getActionCommand()))
						return (JMenuItem) i;
		throw new AssertionError("no menu item " + command);
	}

	/** A menu item that asks for a file: the file chooser gets the file */
	private static void menu(String key, File file) throws Exception {
		// The popup is hidden before the click, and the click runs later because the chooser it
		// opens is modal.
		JMenuItem item = (JMenuItem) item(popup(), LanguageUtil.getLanguage().getProperty(key));
		hidePopups();
		later(item::doClick);
		JFileChooser chooser = await(JFileChooser.class, JFileChooser::isShowing);
		edt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		// Waits for the chooser to close, then lets queued event-thread work finish.
		waitFor(() -> !chooser.isShowing());
		flush();
	}

	private static void print(String key) throws Exception {
		printed.reset();
		JMenuItem item = (JMenuItem) item(popup(), LanguageUtil.getLanguage().getProperty(key));
		hidePopups();
		later(item::doClick);
		JDialog dialog = dialog("Print");
		// The first combo box found in the print dialog is taken as its printer list.
		JComboBox<?> printers = find(dialog, JComboBox.class, c -> true);
		edt(() -> printers.setSelectedItem(printerName));
		click(button(dialog, "Print"));
		// %%EOF ends a PostScript document, so the job has been written completely.
		waitFor(() -> printed.toString(StandardCharsets.ISO_8859_1).contains("%%EOF"));
	}

	private static PrintService streamPrinter() {
		// The first factory turning a Printable into PostScript, writing into printed; the call
		// throws if the platform offers none.
		return StreamPrintServiceFactory.lookupStreamPrintServiceFactories(DocFlavor.SERVICE_FORMATTED.PRINTABLE,
				"application/postscript")[0].getPrintService(printed);
	}

	/** PostScript writes the text of each line as hex */
	private static boolean printed(String line) {
		// Lower-cased because formatHex writes lower-case digits.
		return printed.toString(StandardCharsets.ISO_8859_1).toLowerCase()
				.contains(HexFormat.of().formatHex(line.getBytes(StandardCharsets.ISO_8859_1)));
	}

	private static KeyListener keys() {
		// The class name only has to start with SensorListPanel's, so the panel's nested or
		// anonymous listener classes match.
		for (KeyListener l : list().getKeyListeners())
			if (l.getClass().getName().startsWith(SensorListPanel.class.getName()))
				return l;
		// null when the panel has added no key listener.
		return null;
	}

	private static KeyEvent key(int id, int code, char c) {
		return new KeyEvent(list(), id, System.currentTimeMillis(), 0, code, c);
	}

	private static String statusOf(LicenseDialog licence) throws Exception {
		Field f = LicenseDialog.class.getDeclaredField("statusField");
		f.setAccessible(true);
		return ((JTextField) f.get(licence)).getText();
	}

	private static boolean showing(String title) throws Exception {
		flush();
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
				return true;
		return false;
	}

	private static JDialog dialog(String title) throws Exception {
		return await(JDialog.class, d -> d.isShowing() && title.equals(d.getTitle()));
	}

	/** Answers the option pane of the dialog with that title */
	private static void answer(String title, Consumer<JOptionPane> how) throws Exception {
		JDialog dialog = dialog(title);
		synchronized (dialog.getTreeLock()) { }		// show() has posted componentShown, which resets the pane's value
		waitFor(AirSpyStart::showsWaiting);		// shown off the event thread: answered in its event loop
		JOptionPane pane = find(dialog, JOptionPane.class, p -> true);
		edt(() -> how.accept(pane));
		waitFor(() -> !dialog.isShowing());
	}

	private static JButton button(Container in, String text) {
		// The first button in the tree with exactly that text.
		return find(in, JButton.class, b -> text.equals(b.getText()));
	}

	private static <T extends Component> T await(Class<T> type, Predicate<T> test) throws Exception {
		// A list collects the hit because the lambda cannot assign a local; waitFor ends once a
		// window holds one.
		List<T> found = new ArrayList<T>();
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				T c = find(w, type, test);
				if (c != null) {
					found.add(c);
					return true;
				}
			}
			return false;
		});
		return found.get(0);
	}

	/**
	 * Depth-first search that tests the container itself before its children and returns the first
	 * match.
	 */
	private static <T extends Component> T find(Container in, Class<T> type, Predicate<T> test) {
		if (type.isInstance(in) && test.test(type.cast(in)))
			return type.cast(in);
		for (Component c : in.getComponents()) {
			if (type.isInstance(c) && test.test(type.cast(c)))
				return type.cast(c);
			if (c instanceof Container) {
				T t = find((Container) c, type, test);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	/**
	 * Collects every match below the container, not the container itself.
	 */
	private static <T extends Component> List<T> findAll(Container in, Class<T> type) {
		List<T> all = new ArrayList<T>();
		for (Component c : in.getComponents()) {
			if (type.isInstance(c))
				all.add(type.cast(c));
			if (c instanceof Container)
				all.addAll(findAll((Container) c, type));
		}
		return all;
	}

	private static void click(AbstractButton button) {
		// Clicked later, so a modal dialog the click opens does not block the test thread.
		later(button::doClick);
	}

	private static void later(Runnable r) {
		SwingUtilities.invokeLater(r);
	}

	private static void edt(Step step) throws Exception {
		// Any Exception from the step is carried back and rethrown on the test thread, so it fails
		// the test with its own type instead of wrapped by invokeAndWait.
		Exception[] failed = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				step.run();
			} catch (Exception e) {
				failed[0] = e;
			}
		});
		if (failed[0] != null)
			throw failed[0];
	}
}
