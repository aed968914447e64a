package com.lorvetro.gui;

import static com.lorvetro.gui.AirSpyStart.sensor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.DummySSLServerSocketFactory;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.lorvetro.core.Answer;
import com.lorvetro.core.SensorRegistry;
import com.lorvetro.core.message.AirSpyConnection;
import com.lorvetro.tools.FileOperations;
import com.lorvetro.tools.LanguageUtil;
import com.lorvetro.tools.ReportSettings;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.quartz.CronTrigger;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import org.w3c.dom.NodeList;

/**
 * The answer test and the reports, begun behind the licence check (AirSpyStart). The stick
 * stand-in sends a round of telegrams on SIGUSR1 with the answers of two devices: the rocker (in the sensor list) and
 * a device that is no sensor and stops answering after two rounds. Reports go to a local SMTPS server (GreenMail; its
 * self-signed certificate is trusted in this JVM) and a local FTP server (Apache FtpServer), both on loopback.
 * The stand-in links /dev/ttyS99, or the port named by -Dairspy.stick (e.g. ttyS95).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AnswerAndReportTest {

	private static final long DOOR = 0x01A0B001L, ROUTER = 0x01A0B006L;
	private static final String LINK = System.getProperty("airspy.stick", "ttyS99");
	private static final File REPORT_FILE = new File("includes/report.xml");
	/**
	 * The working folder's names are taken at class load, before any export, so stopAll deletes
	 * only files that appeared later.
	 */
	private static final List<String> FOLDER = List.of(new File(".").list());
	private static Properties language;
	private static Process stick;
	private static GreenMail mail;
	private static FtpServer ftp;
	private static int ftpPort;
	private static Path ftpHome, exports;

	@TempDir
	static Path tmp;		// the temp folders below, removed after the class

	@BeforeAll
	static void startBehindLicenceCheck() throws Exception {
		REPORT_FILE.delete();		// an aborted run's stored report setting would start the schedule early
		exports = Files.createTempDirectory(tmp, "exports");
		stick = AirSpyStart.stick(Files.createTempDirectory(tmp, "airspy"), LINK, new ArrayList<String>(), "--log", "/dev/null",
				"--answer", "01A0B001", "--answer", "01A0B006:2");
		AirSpyStart.airSpy(() -> { });
		language = LanguageUtil.getLanguage();

		// Port 0 lets the system pick a free port. The real one is read back through
		// getSmtps().getPort().
		mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS));
		mail.setUser("airspy@localhost", "airspy", "mailpw");
		mail.start();
		// Replaces the JVM-wide default SSLContext with one trusting GreenMail's dummy keystore.
		// Every later TLS connection using the default is affected.
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(new DummySSLServerSocketFactory().getKeyStore());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(null, trust.getTrustManagers(), null);
		SSLContext.setDefault(tls);

		ftpHome = Files.createTempDirectory(tmp, "ftp");
		// The upload folder is made beforehand, and the tests count the files in it.
		Files.createDirectory(ftpHome.resolve("reports"));
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("airspy");
		user.setPassword("ftppw");
		user.setHomeDirectory(ftpHome.toString());
		user.setAuthorities(List.of(new WritePermission()));
		factory.getUserManager().save(user);
		ftp = factory.createServer();
		ftp.start();
		// The listener's real port is known only after start, because port 0 was asked for.
		ftpPort = factory.getListener("default").getPort();
	}

	@AfterAll
	static void stopAll() throws Exception {
		AirSpyConnection connection = (AirSpyConnection) get(AirSpy.class, null, "connection");
		if (connection != null)
			connection.onUsbDisconnected();
		stick.destroy();
		stick.waitFor();
		// Shut down so no scheduled job fires after the servers stop.
		scheduler().shutdown();
		mail.stop();
		ftp.stop();
		REPORT_FILE.delete();
		for (String name : new File(".").list())		// the reports exported into the working folder
			if (!FOLDER.contains(name) && new File(name).isFile())
				new File(name).delete();
	}

	@Test
	@Order(1)
	void answerTestMarksMissingAnswersAndKeepsEachDevicesHistory() throws Exception {
		press("answer", true);
		AnswerListDialog window = (AnswerListDialog) get(AirSpy.class, null, "answerWindow");
		assertTrue(window.isShowing());
		// Sends rounds by SIGUSR1 until ROUTER has an answer record whose answer telegram was
		// cleared: at most 40 rounds, about 20 s. If that never happens, the asserts below fail.
		for (int i = 0; i < 40 && (answer(ROUTER) == null || answer(ROUTER).getAnswerTelegram() != null); i++) {
			new ProcessBuilder("kill", "-USR1", String.valueOf(stick.pid())).start().waitFor();
			Thread.sleep(500);
		}
		// AnswerSession found no new answer of ROUTER between two of its checks
		Answer router = answer(ROUTER), door = answer(DOOR);
		assertNull(router.getAnswerTelegram());
		assertEquals(2, router.getMessages().size());
		assertNull(router.getMessage(2));
		assertNotNull(door.getAnswerTelegram());
		assertTrue(door.getMessages().size() > 10);

		sensor(DOOR).setDescription("Door", "Front door");
		SwingUtilities.invokeAndWait(window::refreshTable);
		JTable table = (JTable) get(AnswerListDialog.class, null, "answerTable");
		// Rows are found by column 1: a device with a description shows its name, others their hex
		// id.
		assertEquals(language.getProperty("AllAnswerListTableModel.MissingSignal"), table.getValueAt(row(table, "0x01A0B006"), 0));
		assertNotEquals(language.getProperty("AllAnswerListTableModel.MissingSignal"), table.getValueAt(row(table, "Door"), 0));

		// a history window per device, each with its own device
		for (String id : new String[] { "Door", "0x01A0B006" }) {
			// Selection and command run in one event-thread task, so the selection is in place
			// when the handler reads it.
			SwingUtilities.invokeAndWait(() -> {
				table.setRowSelectionInterval(row(table, id), row(table, id));
				window.actionPerformed(new ActionEvent(window, 0, "details"));
			});
		}
		// detailWindows keeps opening order: 0 is DOOR, 1 is ROUTER.
		SingleAnswerListDialog doorWindow = details(0), routerWindow = details(1);
		assertEquals(DOOR, doorWindow.getEnoceanID());
		assertEquals(ROUTER, routerWindow.getEnoceanID());
		JTable routerTable = (JTable) get(SingleAnswerListDialog.class, routerWindow, "table");
		assertEquals(language.getProperty("AllAnswerListTableModel.na"), routerTable.getValueAt(2, 0));
		assertTrue(((JTable) get(SingleAnswerListDialog.class, doorWindow, "table")).getRowCount() > 10);
		// sorted by RSSI out, the tables compare its numbers
		JTable doorTable = (JTable) get(SingleAnswerListDialog.class, doorWindow, "table");
		SwingUtilities.invokeAndWait(() -> {
			table.getRowSorter().toggleSortOrder(2);
			doorTable.getRowSorter().toggleSortOrder(1);
		});
	}

	@Test
	@Order(2)
	void answerListsAreExportedAsCsvXmlAndXlsAlsoForDevicesThatAreNoSensors() throws Exception {
		AnswerListDialog window = (AnswerListDialog) get(AirSpy.class, null, "answerWindow");
		for (ActionListener dialog : new ActionListener[] { window, details(1) }) {
			List<List<String>> csv = new ArrayList<>();
			for (String line : Files.readAllLines(export(dialog, "exportCSV", ".csv").toPath()))
				csv.add(List.of(line.split(",", -1)));
			List<List<String>> xls = new ArrayList<>();
			try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(export(dialog, "exportXLS", ".xls")))) {
				for (Row r : book.getSheetAt(0)) {
					List<String> cells = new ArrayList<>();
					// getStringCellValue throws on numeric cells, so this passes only if every
					// exported cell is text.
					r.forEach(c -> cells.add(c.getStringCellValue()));
					xls.add(cells);
				}
			}
			NodeList ids = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(export(dialog, "exportXML", ".xml")).getElementsByTagName("EnOceanID");
			assertEquals(3, csv.size());		// header + two answers (the list) or the two answers ROUTER gave
			assertEquals(csv, xls);
			assertEquals(2, ids.getLength());
			for (List<String> row : csv.subList(1, 3)) {
				assertEquals(csv.get(0).size(), row.size());
				assertTrue(row.get(2).matches("-5\\d"), "RSSI out is the device's heard dBm: " + row);
			}
			assertTrue(csv.get(2).contains("0x01A0B006"));
			assertEquals("0x01A0B006", ids.item(1).getTextContent());
		}
		assertTrue(Files.readString(exports.resolve("0.csv")).contains(",Door,"));
	}

	@Test
	@Order(3)
	void deleteHidesDevicesShownByNameOrHexId() throws Exception {
		AnswerListDialog window = (AnswerListDialog) get(AirSpy.class, null, "answerWindow");
		JTable table = (JTable) get(AnswerListDialog.class, null, "answerTable");
		SwingUtilities.invokeAndWait(() -> {
			// Selects both rows. After delete the table is empty and neither record is active.
			table.setRowSelectionInterval(0, 1);
			window.actionPerformed(new ActionEvent(window, 0, "delete"));
		});
		assertEquals(0, table.getRowCount());
		assertFalse(answer(DOOR).isActive() || answer(ROUTER).isActive());
		press("answer", false);
	}

	@Test
	@Order(4)
	void scheduleFollowsTheChosenTimesAndStartsAgainAfterBothReportsWereOff() throws Exception {
		// The scheduler stays off while both reports are off. Turning mail on starts it.
		assertFalse(scheduler().isStarted());
		SensorRegistry.setConfig(settings(false, false, 1, "08:00", "12:00"));
		SensorRegistry.setConfig(settings(true, false, 1, "08:00", "12:00"));
		// Seconds, minutes, hours: 08:00:00 every day. With times 1 only timeA is used.
		assertEquals("0 0 8 ? * *", ((CronTrigger) trigger("Once")).getCronExpression());
		assertTrue(scheduler().isStarted());

		// With times 2, Twice1 and Twice2 take timeA and timeB, and Once is removed.
		SensorRegistry.setConfig(settings(false, true, 2, "06:00", "23:00"));
		assertEquals("0 0 6 ? * *", ((CronTrigger) trigger("Twice1")).getCronExpression());
		assertEquals("0 0 23 ? * *", ((CronTrigger) trigger("Twice2")).getCronExpression());
		assertNull(trigger("Once"));

		// Times 0 gives the Hourly trigger, with an interval of 3,600,000 ms.
		SensorRegistry.setConfig(settings(true, true, 0, "00:00", "12:00"));
		SimpleTrigger hourly = (SimpleTrigger) trigger("Hourly");
		assertEquals(60 * 60 * 1000, hourly.getRepeatInterval());
		// Whole minutes until the first run, floored: 59 to 61 passes.
		assertEquals(60, (hourly.getStartTime().getTime() - System.currentTimeMillis()) / 60000, 1);
	}

	@Test
	@Order(5)
	void reportDialogSavesItsSettingsAndTestSendsByMailAndFtp() throws Exception {
		ReportDialog dialog = onEdt();
		assertEquals("127.0.0.1:" + ftpPort, text(dialog, "ftpServerField"));		// shows the stored settings
		SwingUtilities.invokeAndWait(() -> {
			try {
				((AbstractButton) get(ReportDialog.class, dialog, "xmlRadio")).setSelected(true);
				((AbstractButton) get(ReportDialog.class, dialog, "onceRadio")).setSelected(true);
				((JComboBox<?>) get(ReportDialog.class, dialog, "onceTimeCombo")).setSelectedItem("07:00");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// Started before save because save shows a modal JOptionPane inside invokeAndWait. The
		// watcher answers it through invokeLater, which runs inside that modal loop. Without the
		// watcher the next line would never return.
		Thread ok = whenShown(JOptionPane.class, pane -> pane.setValue(JOptionPane.OK_OPTION));
		SwingUtilities.invokeAndWait(() -> dialog.actionPerformed(new ActionEvent(dialog, 0, "save")));
		ok.join();
		ReportSettings stored = FileOperations.loadReport();
		// Read back after choosing XML, once and 07:00.
		assertEquals(2, stored.getDelay());
		assertEquals(1, stored.getFrequency());
		assertEquals("07:00", stored.getName());
		assertEquals("127.0.0.1:" + mail.getSmtps().getPort(), stored.getDescription());
		assertEquals("0 0 7 ? * *", ((CronTrigger) trigger("Once")).getCronExpression());

		JTabbedPane tabs = (JTabbedPane) get(ReportDialog.class, dialog, "tabbedPane");
		// Runs the test command of tab 0, then tab 1.
		for (int tab = 0; tab < 2; tab++) {
			int selected = tab;
			SwingUtilities.invokeAndWait(() -> {
				tabs.setSelectedIndex(selected);
				dialog.actionPerformed(new ActionEvent(dialog, 0, "test"));
			});
		}
		assertTrue(mail.waitForIncomingEmail(10000, 1));
		assertReport(mail.getReceivedMessages()[0], ".xml");
		assertTrue(detailText().contains(language.getProperty("ReportDialog.eMail.msgSent")));
		assertTrue(detailText().contains(language.getProperty("ReportDialog.FTP.fileUploaded")));
		assertEquals(1, ftpHome.resolve("reports").toFile().list().length);
	}

	@Test
	@Order(6)
	void scheduledJobSendsTheStoredReport() throws Exception {
		// The folder is emptied so the check below sees only the scheduled upload.
		for (File f : ftpHome.resolve("reports").toFile().listFiles())
			f.delete();
		// Fires the Once job at once, whatever its cron time. It is the second mail received in
		// this class.
		scheduler().triggerJob(JobKey.jobKey("Once", "airSpy"));
		assertTrue(mail.waitForIncomingEmail(10000, 2));
		assertReport(mail.getReceivedMessages()[1], ".xml");
		// Polls for the FTP upload, at most 100 times 100 ms apart.
		for (int i = 0; i < 100 && ftpHome.resolve("reports").toFile().list().length == 0; i++)
			Thread.sleep(100);
		assertTrue(ftpHome.resolve("reports").toFile().list()[0].endsWith(".xml"));
	}

	// ---- helpers

	private static void assertReport(MimeMessage message, String extension) throws Exception {
		assertEquals("AirSpy test report", message.getSubject());
		assertEquals("report@localhost", message.getAllRecipients()[0].toString());
		assertTrue(((Multipart) message.getContent()).getBodyPart(0).getFileName().endsWith(extension));
	}

	private static ReportSettings settings(boolean byMail, boolean byFtp, int times, String timeA, String timeB) {
		return new ReportSettings(byMail, byFtp, 0, times, timeA, timeB, "127.0.0.1:" + mail.getSmtps().getPort(), "airspy",
				"mailpw", "airspy@localhost", "report@localhost", "AirSpy test report", "127.0.0.1:" + ftpPort, "airspy", "ftppw",
				"reports");
	}

	private static Scheduler scheduler() throws Exception {
		return (Scheduler) get(SensorRegistry.class, null, "scheduler");
	}

	private static Trigger trigger(String name) throws Exception {
		return scheduler().getTrigger(TriggerKey.triggerKey(name, "airSpy"));
	}

	private static Answer answer(long id) {
		for (Answer a : SensorRegistry.getDeviceStates())
			if (a.getEnOceanID() == id)
				return a;
		return null;
	}

	private static int row(JTable table, String id) {
		for (int i = 0; i < table.getRowCount(); i++)
			if (id.equals(table.getValueAt(i, 1)))
				return i;
		throw new AssertionError(id + " not in the answer list");
	}

	@SuppressWarnings("unchecked")
	private static SingleAnswerListDialog details(int index) throws Exception {
		return ((List<SingleAnswerListDialog>) get(AnswerListDialog.class, null, "detailWindows")).get(index);
	}

	private static void press(String command, boolean selected) throws Exception {
		AirSpy frame = (AirSpy) get(AirSpy.class, null, "instance");
		((JToggleButton) get(AirSpy.class, null, command + "Button")).setSelected(selected);
		SwingUtilities.invokeAndWait(() -> frame.actionPerformed(new ActionEvent(frame, 0, command)));
	}

	private static ReportDialog onEdt() throws Exception {
		ReportDialog[] dialog = new ReportDialog[1];
		// The dialog is built on the event thread, like the app's other Swing parts.
		SwingUtilities.invokeAndWait(() -> dialog[0] = new ReportDialog());
		return dialog[0];
	}

	private static String text(ReportDialog dialog, String field) throws Exception {
		return ((javax.swing.JTextField) get(ReportDialog.class, dialog, field)).getText();
	}

	private static String detailText() throws Exception {
		return ((JTextPane) get(AirSpy.class, null, "detailPane")).getText();
	}

	private static int exported = 0;

	/** Runs an export command of a dialog and picks the file in the file chooser it opens */
	private static File export(ActionListener dialog, String command, String extension) throws Exception {
		// Files are named 0, 1, 2… in export order. The first export, from the list dialog, is
		// 0.csv.
		File file = exports.resolve(exported++ + extension).toFile();
		// The chooser must be watched before the command runs, because the command waits in the
		// chooser's modal loop on the event thread.
		Thread chooser = whenShown(JFileChooser.class, c -> {
			c.setSelectedFile(file);
			c.approveSelection();
		});
		SwingUtilities.invokeAndWait(() -> dialog.actionPerformed(new ActionEvent(dialog, 0, command)));
		chooser.join();
		assertTrue(file.length() > 0, command);
		return file;
	}

	/** Waits on its own thread for a window showing the component type, then acts on it on the event thread */
	private static <T extends Component> Thread whenShown(Class<T> type, Consumer<T> action) {
		// Polls at most 200 times, 50 ms apart, about 10 s. It gives up silently, so the caller's
		// later asserts are what fail.
		Thread t = new Thread(() -> {
			for (int i = 0; i < 200; i++) {
				for (Window w : Window.getWindows()) {
					// Only showing windows count, so a chooser or pane left hidden from an earlier
					// call is not picked again.
					T c = w.isShowing() ? find(w, type) : null;
					if (c != null) {
						SwingUtilities.invokeLater(() -> action.accept(c));
						return;
					}
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		t.start();
		return t;
	}

	/**
	 * Depth-first: the first match in component order is returned, or null.
	 */
	private static <T> T find(Container container, Class<T> type) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c))
				return type.cast(c);
			T inner = c instanceof Container ? find((Container) c, type) : null;
			if (inner != null)
				return inner;
		}
		return null;
	}

	private static Object get(Class<?> owner, Object target, String name) throws Exception {
		Field f = owner.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

	private static void set(Class<?> owner, Object target, String name, Object value) throws Exception {
		Field f = owner.getDeclaredField(name);
		f.setAccessible(true);
		f.set(target, value);
	}
}
