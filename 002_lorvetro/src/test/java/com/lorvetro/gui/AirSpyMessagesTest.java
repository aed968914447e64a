/*
 * Drives the running AirSpy window through its message tools in a fixed order: the automatic log,
 * the message list with CSV, XLS and XML export and load, the RSSI graph, filters, the telegram
 * send list and the profile send dialog. A separate process started by AirSpyStart.stick sends one
 * round of telegrams on each SIGUSR1 and prints every frame it receives as a "TX ..." line into
 * stickLines. signal feeds the registry that way, and sent reads back what the program
 * transmitted. The tests share the frame and the registry's queued telegrams, so later tests rely
 * on telegrams received earlier and on each test closing its dialog. Private Swing fields are read
 * by reflection through field, and file choosers are answered through choose.
 */
package com.lorvetro.gui;

import static com.lorvetro.gui.AirSpyStart.button;
import static com.lorvetro.gui.AirSpyStart.flush;
import static com.lorvetro.gui.AirSpyStart.list;
import static com.lorvetro.gui.AirSpyStart.press;
import static com.lorvetro.gui.AirSpyStart.sensor;
import static com.lorvetro.gui.AirSpyStart.text;
import static com.lorvetro.gui.AirSpyStart.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorvetro.core.FilterEntry;
import com.lorvetro.core.Sensor;
import com.lorvetro.core.SensorRegistry;
import com.lorvetro.core.message.AirSpyConnection;
import com.lorvetro.core.message.SensorMessage;
import com.lorvetro.core.telegram.MessageSendDialog;
import com.lorvetro.core.telegram.ProfileSendDialog;
import com.lorvetro.tools.ByteUtil;
import com.lorvetro.tools.LanguageUtil;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The message jobs (message list, log, filters, telegram list, send by profile, RSSI graph) with telegrams from the
 * stick stand-in (stubs/esp3stick, one round of telegrams on SIGUSR1, the frames it is sent printed as "TX ...").
 * AirSpy starts behind its licence check (AirSpyStart), from settings that turn the automatic log on;
 * the stand-in has a link of its own so that this class may run beside the connection test. File choosers are
 * answered by the test.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AirSpyMessagesTest {

	/**
	 * Sender IDs of two sensors the process sends; tests select telegrams and sensors by them.
	 */
	private static final long ROCKER = 0x01A0B001L, TEMPERATURE = 0x01A0B003L;
	private static Process stick;
	/**
	 * Lines arrive from the process's output while the tests read, hence a copy-on-write list;
	 * sent copies it before taking a sub-list.
	 */
	private static final List<String> stickLines = new CopyOnWriteArrayList<String>();
	private static AirSpy frame;
	private static Path home;

	@TempDir
	static Path tmp;		// the temp folders below, removed after the class

	@BeforeAll
	static void startBehindLicenceCheck() throws Exception {
		// Settings, logs and every export folder live under this one directory inside the JUnit
		// temp folder.
		home = Files.createTempDirectory(tmp, "airspy");
		Files.createDirectories(home.resolve("airSpy"));
		Files.createDirectories(home.resolve("logs"));
		// LOG_FREQUENCY=1 is the one-second interval the log test sleeps around. LOG_FILE is the
		// base name that gets a time-stamp prefix and ".xml".
		Files.write(home.resolve("airSpy/settings.ini"), Arrays.asList("AUTO_LOG=true", "LOG_FREQUENCY=1", "CLOUD=false", "UNIT=C",
				"LOG_FILE=" + home.resolve("logs/airspy")));
		stick = AirSpyStart.stick(home, "ttyS93", stickLines);
		// No extra setup is needed before the licence check, hence the empty step.
		frame = AirSpyStart.airSpy(() -> { });
	}

	@AfterAll
	static void stopStick() throws Exception {
		// The program's connection hears of the disconnect first; the process is then destroyed
		// and awaited so it does not outlive the class.
		AirSpyConnection connection = field(AirSpy.class, "connection");
		connection.onUsbDisconnected();
		stick.destroy();
		stick.waitFor();
	}

	@Test
	@Order(1)
	void logWritesTheFileNamedInTheSettings() throws Exception {
		// Waits for six more queued telegrams, so the first log written has content.
		signal(6);
		// at start: a time stamp before the name the settings give
		File logs = home.resolve("logs").toFile();
		// The logs folder was empty at setup, so exactly one file must appear.
		waitFor(() -> logs.list().length == 1);
		File log = logs.listFiles()[0];
		// A name such as "123_airspy.xml" passes: digits, "_", the settings' base name.
		assertTrue(log.getName().matches("\\d+_airspy\\.xml"));
		// LanguageUtil.logFile holds the full path with its time stamp but without ".xml".
		assertEquals(log.getPath(), LanguageUtil.logFile + ".xml");
		assertTrue(button("logButton").isSelected());
		// the toggle: off writes once more and stops, on writes at once and then every LOG_FREQUENCY seconds
		press("logButton", "log", false);
		Thread.sleep(1000);		// one log interval: a timer task already writing ends first
		// Deleting the file and then finding it still absent 1.3 s later shows the timer no longer
		// writes.
		assertTrue(log.delete());
		Thread.sleep(1300);
		assertFalse(log.exists());
		press("logButton", "log", true);
		// Switching on writes at once; the closing tag shows the file is complete before it is
		// counted.
		waitFor(() -> read(log).endsWith("</SensorInfoList>"));
		// split with limit -1 keeps trailing empty pieces, so pieces minus one is the number of
		// "<Telegram>" tags. That number must equal the queued telegrams, one entry each.
		assertEquals(SensorRegistry.getQueuedTelegrams().size(), read(log).split("<Telegram>", -1).length - 1);
		press("logButton", "log", false);
	}

	@Test
	@Order(2)
	void messageListShowsExportsAndLoadsTheTelegrams() throws Exception {
		press("detailsButton", "details", true);
		MessageListDialog dialog = field(AirSpy.class, "detailsWindow");
		JTable table = field(MessageListDialog.class, "table");
		// The table must show every queued telegram without any refresh action.
		signal(4);		// refreshed as they come
		int rows = SensorRegistry.getQueuedTelegrams().size();
		assertEquals(rows, table.getRowCount());
		String rorgColor = ByteUtil.toHexColor(AirSpy.getColor("mes.details.msg.rorg.Foreground"));
		// Column 3 starts with the RORG in bold, coloured by the theme's RORG foreground key.
		assertTrue(((String) table.getValueAt(0, 3)).startsWith("<html><font color=" + rorgColor + "><b>A5</font>"));
		// Column 1 shows the sender in hex with "0x"; after unticking hex and sending "hex" it
		// shows the same ID in decimal.
		assertEquals("0x01A0B003", table.getValueAt(0, 1));
		JCheckBox hex = field(dialog, "hexCheckBox");
		hex.setSelected(false);
		action(dialog, "hex");
		assertEquals("27308035", table.getValueAt(0, 1));
		hex.setSelected(true);
		action(dialog, "hex");
		// Selection is changed on the event thread; the table's listener then fills the detail
		// pane.
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(2, 2));
		assertTrue(text("logPane").contains("0x01A0B001"));		// the row's sender in the detail pane

		File dir = Files.createTempDirectory(home, "export").toFile();
		// The dialog appends the extension, which is why "list.csv" is read after choosing "list".
		choose(dialog, "exportCSV", new File(dir, "list"));
		List<String> csv = Files.readAllLines(new File(dir, "list.csv").toPath());
		// One header line plus one line per table row.
		assertEquals(rows + 1, csv.size());
		assertTrue(csv.get(1).startsWith(table.getValueAt(0, 0) + ",0x01A0B003,4BS,08287380_55"), csv.get(1));
		choose(dialog, "exportXLS", new File(dir, "list"));
		try (HSSFWorkbook xls = new HSSFWorkbook(new FileInputStream(new File(dir, "list.xls")))) {
			Sheet sheet = xls.getSheetAt(0);
			// getLastRowNum is zero-based, so the header plus rows data lines give rows.
			assertEquals(rows, sheet.getLastRowNum());
			List<String> cells = new ArrayList<String>();
			sheet.getRow(rows).forEach(c -> cells.add(c.getStringCellValue()));
			// The XLS last row's cells, joined by commas, equal the CSV's last line, showing both
			// exports use the same columns.
			assertEquals(csv.get(rows), String.join(",", cells));
		}
		choose(dialog, "exportXML", new File(dir, "list"));
		// Clearing empties the table; loading the XML export brings every row back.
		action(dialog, "clear");
		assertEquals(0, table.getRowCount());
		choose(dialog, "load", new File(dir, "list.xml"));
		assertEquals(rows, table.getRowCount());
		assertTrue(csv.get(rows).startsWith(table.getValueAt(rows - 1, 0) + ",0x01A0B004,4BS,"));
		// a sender no longer in the sensor list keeps its row
		Sensor humidity = sensor(0x01A0B004L);
		// The registry is changed on the event thread, and the sensor is added back afterwards so
		// later tests still find it.
		SwingUtilities.invokeAndWait(() -> SensorRegistry.removeRecord(humidity));
		choose(dialog, "exportCSV", new File(dir, "unlisted"));
		assertTrue(Files.readAllLines(new File(dir, "unlisted.csv").toPath()).get(rows).startsWith(table.getValueAt(rows - 1, 0) + ",0x01A0B004,4BS,"));
		SwingUtilities.invokeAndWait(() -> SensorRegistry.addRecord(humidity));
		press("detailsButton", "details", false);
	}

	@Test
	@Order(3)
	void rssiGraphOfTheSelectedSensor() throws Exception {
		Sensor temperature = sensor(TEMPERATURE);
		// The graph follows the sensor selected in the list, so it is selected before the graph
		// opens.
		SwingUtilities.invokeAndWait(() -> list().setSelectedValue(temperature, true));
		press("rssiButton", "rssi", true);
		RssiGraphPanel graph = field(field(AirSpy.class, "rssiWindow"), "graphPanel");
		signal(4);		// drawn as they come
		List<SensorMessage> own = SensorRegistry.getQueuedTelegrams().stream().filter(t -> t.getSenderId() == TEMPERATURE)
				.collect(Collectors.toList());
		// One sample per telegram of that sensor, in arrival order, each pairing its RSSI with its
		// first optional data byte.
		Vector<int[]> samples = field(graph, "samples");
		assertEquals(own.size(), samples.size());
		for (int i = 0; i < own.size(); i++)
			assertArrayEquals(new int[] { own.get(i).getRssi(), own.get(i).getOptionalData()[0] }, samples.get(i));
		// Painting into an off-screen image checks that drawing these samples completes without
		// throwing.
		BufferedImage image = new BufferedImage(graph.getWidth(), graph.getHeight(), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> graph.paint(image.getGraphics()));
		press("rssiButton", "rssi", false);
	}

	@Test
	@Order(4)
	void filtersAreAddedDeletedSavedLoadedAndAppliedToEveryTelegram() throws Exception {
		press("filterButton", "filter", true);
		FilterDialog dialog = field(AirSpy.class, "filterWindow");
		JComboBox<String> org = field(dialog, "profileBox");
		JTable table = field(FilterDialog.class, "filterTable");
		// Each ORG is selected and added in turn; the table keeps insertion order, so UTE is row
		// 0.
		for (String item : new String[] { "UTE", "RPS" }) {
			SwingUtilities.invokeAndWait(() -> org.setSelectedItem(item));
			action(dialog, "add");
		}
		assertEquals(0xD4, SensorRegistry.getFilters().get(0).getOrgByte());
		assertEquals("UTE", table.getValueAt(0, 0));
		File rules = new File(Files.createTempDirectory(home, "rules").toFile(), "rules");
		// Saved as "rules"; the dialog appends ".flt", which the later load uses.
		choose(dialog, "save", rules);
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
		action(dialog, "delete");
		assertEquals(1, table.getRowCount());
		assertEquals("RPS", table.getValueAt(0, 0));

		// After clearing, four new telegrams arrive, and only the rocker's passes the remaining
		// RPS filter. That leaves one sensor and one message row.
		action(frame, "clear");
		signal(4);
		assertEquals(Arrays.asList(ROCKER), SensorRegistry.getRecords().stream().map(Sensor::getID).collect(Collectors.toList()));
		assertEquals(1, new MessageTableModel().getRowCount());

		// After deleting every filter, loading the file restores both in their saved order.
		action(dialog, "delall");
		assertEquals(0, table.getRowCount());
		choose(dialog, "load", new File(rules.getPath() + ".flt"));
		assertEquals(Arrays.asList("UTE", "RPS"), Arrays.asList(table.getValueAt(0, 0), table.getValueAt(1, 0)));
		// No filter is left behind, so later tests see every telegram.
		action(dialog, "delall");
		press("filterButton", "filter", false);
	}

	@Test
	@Order(5)
	void filterComparesOrgSenderAndRssi() throws Exception {
		// The first queued telegram from the temperature sensor; its ORG is A5.
		SensorMessage t = SensorRegistry.getQueuedTelegrams().stream().filter(m -> m.getSenderId() == TEMPERATURE).findFirst().get();
		int rssi = t.getRssi();		// dBm shown as "-rssi"; "> n" lets stronger telegrams than -n dBm pass
		// A zero ORG or sender is not compared. A different ORG or sender rejects the telegram,
		// and with several filters, passing one is enough.
		assertTrue(passes(t, new FilterEntry(0xA5, 0, TEMPERATURE, "", 0, 0)));
		assertFalse(passes(t, new FilterEntry(0xF6, 0, 0, "", 0, 0)));
		assertFalse(passes(t, new FilterEntry(0, 0, ROCKER, "", 0, 0)));
		assertTrue(passes(t, new FilterEntry(0xF6, 0, 0, "", 0, 0), new FilterEntry(0xA5, 0, 0, "", 0, 0)));
		// The fifth argument selects one of three comparisons against the sixth. With an RSSI of
		// 60: mode 1 passes at 60 and fails at 61, mode 2 passes at 61 and fails at 60, and mode 3
		// passes at 59 and fails at 60.
		assertTrue(passes(t, new FilterEntry(0, 0, 0, "", 1, rssi)));
		assertFalse(passes(t, new FilterEntry(0, 0, 0, "", 1, rssi + 1)));
		assertTrue(passes(t, new FilterEntry(0, 0, 0, "", 2, rssi + 1)));
		assertFalse(passes(t, new FilterEntry(0, 0, 0, "", 2, rssi)));
		assertTrue(passes(t, new FilterEntry(0, 0, 0, "", 3, rssi - 1)));
		assertFalse(passes(t, new FilterEntry(0, 0, 0, "", 3, rssi)));
		// No filter is left for the tests after this one.
		SensorRegistry.clearFilters();
	}

	@Test
	@Order(6)
	void telegramListIsComposedSavedLoadedPlayedAndCancelled() throws Exception {
		press("sendButton", "send", true);
		MessageSendDialog dialog = field(AirSpy.class, "sendWindow");
		JComboBox<String> type = field(dialog, "typeCombo");
		JTextField payload = field(dialog, "payloadField"), destination = field(dialog, "destinationField");
		// Each entry is a type, a hex payload and a destination. The Delay payload is in
		// milliseconds; Goto needs neither.
		String[][] entries = { { "RPS", "30", "" }, { "1BS", "09", "" }, { "4BS", "12345608", "01A0B003" }, { "MSC", "0102A3", "01A0B003" },
				{ "VLD", "0102A3", "01A0B003" }, { "UTE", "0102A3", "01A0B003" }, { "RmtMgmt", "000407FF", "01A0B003" }, { "Delay", "300", "" },
				{ "Goto", "", "" } };
		for (String[] e : entries) {
			// The fields are filled on the event thread, key by key through type, as the hex
			// documents require.
			SwingUtilities.invokeAndWait(() -> {
				type.setSelectedItem(e[0]);
				type(payload, e[1]);
				type(destination, e[2]);
			});
			action(dialog, "add");
		}
		// ESP3 frames: header with CRC, RORG, data, sender (the chip ID), status, then sub-telegrams, destination, dBm,
		// security and the data CRC; remote management: function and manufacturer, destination and sender
		List<String> frames = Arrays.asList("55000707017AF6300419A2C70003FFFFFFFFFF00EE", "55000707017AD5090419A2C70003FFFFFFFFFF009B",
				"55000A0701EBA5123456080419A2C7000301A0B003FF00D4", "550009070156D10102A30419A2C7000301A0B003FF007D",
				"550009070156D20102A30419A2C7000301A0B003FF007B", "550009070156D40102A30419A2C7000301A0B003FF0077",
				"5500040A073C000407FF01A0B0030419A2C7FF00AA");
		JTable table = field(MessageSendDialog.class, "table");
		// Column 7 holds each entry's encoded frame; the first seven entries produce frames.
		for (int i = 0; i < frames.size(); i++)
			assertEquals(frames.get(i), table.getValueAt(i, 7));
		// The delay and go-to rows show a text in that column instead of a frame.
		assertEquals(Arrays.asList("300 ms", "Telegram"), Arrays.asList(table.getValueAt(7, 7), table.getValueAt(8, 7)));

		File list = new File(Files.createTempDirectory(home, "list").toFile(), "list");
		// Saved as "list"; the dialog appends ".msg", which the load uses.
		choose(dialog, "save", list);
		action(dialog, "deleteall");
		assertEquals(0, table.getRowCount());
		choose(dialog, "load", new File(list.getPath() + ".msg"));
		assertEquals(entries.length, table.getRowCount());

		// played in order, after the go-to from the start again, until cancelled
		int from = stickLines.size();
		action(dialog, "send");
		// Because of Goto, at least two rounds must arrive; the first fourteen frames are then the
		// seven frames twice, in order.
		waitFor(() -> sent(from).size() >= 2 * frames.size());
		List<String> twice = new ArrayList<String>(frames);
		twice.addAll(frames);
		assertEquals(twice, sent(from).subList(0, twice.size()));
		// A second "send" cancels; the add button is enabled again once playback has stopped.
		action(dialog, "send");
		JButton add = field(dialog, "addButton");
		waitFor(add::isEnabled);
		// No frame is sent in the half second after stopping.
		int played = sent(from).size();
		Thread.sleep(500);
		assertEquals(played, sent(from).size());
		// a right click on a row offers to delete it
		SwingUtilities.invokeAndWait(() -> {
			// A right-button release on the selected row opens the table's popup. Its first item
			// deletes that row (the go-to), leaving eight.
			table.setRowSelectionInterval(8, 8);
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON3));
			((JMenuItem) ((JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0]).getComponent(0)).doClick();
		});
		assertEquals(8, table.getRowCount());
		press("sendButton", "send", false);
	}

	@Test
	@Order(7)
	void profileSendSendsTheFieldsAndTheTeachIns() throws Exception {
		// With this button on, "send" opens the profile send dialog (secondSendWindow) instead of
		// the list dialog.
		button("eepButton").setSelected(true);
		press("sendButton", "send", true);
		ProfileSendDialog dialog = field(AirSpy.class, "secondSendWindow");
		JToggleButton extend = field(dialog, "extendButton");
		// Extending shows the per-byte and per-choice fields used below.
		extend.setSelected(true);
		action(dialog, "extend");
		profile(dialog, "A5-02-05");
		Vector<JTextField> bytes = field(dialog, "byteFields");
		Vector<JComboBox<String>> choices = field(dialog, "choiceBoxes");
		SwingUtilities.invokeAndWait(() -> {
			bytes.get(0).setText("128");		// temperature 255..0
			choices.get(0).setSelectedIndex(1);		// LRN bit: data telegram
		});
		int from = stickLines.size();
		action(dialog, "send");
		Vector<JTextField> db = field(dialog, "dbFields");
		// Index 0 of dbFields is DB0, so reading 3, 2, 1, 0 prints the data bytes high byte first.
		assertEquals("00 00 80 08", db.get(3).getText() + " " + db.get(2).getText() + " " + db.get(1).getText() + " " + db.get(0).getText());
		// teach-in once, three times (FUNC 02, TYPE 05, manufacturer 0x029), as UTE
		JComboBox<String> teachIn = field(dialog, "typeBox");
		// Teach-in types 0, 1 and 2 are each selected and sent once through "lrn".
		for (int i = 0; i < 3; i++) {
			int index = i;
			SwingUtilities.invokeAndWait(() -> teachIn.setSelectedIndex(index));
			action(dialog, "lrn");
		}
		// After the last teach-in type, the RORG field shows D4.
		assertEquals("D4", ((JTextField) field(dialog, "rorgField")).getText());
		String lrn = "55000A0701EBA5082829800419A2C70003FFFFFFFFFF00DF";
		// a rocker: A0 with the energy bow pressed
		profile(dialog, "F6-02-01");
		((JToggleButton) field(dialog, "topLeftRockerButton")).setSelected(true);
		((JToggleButton) field(dialog, "energyBowButton")).setSelected(true);
		action(dialog, "send");
		// Seven frames in all: the data telegram, four teach-in frames from types 0 and 1, the D4
		// teach-in, then the rocker.
		waitFor(() -> sent(from).size() == 7);
		assertEquals(Arrays.asList("55000A0701EBA5000080080419A2C70003FFFFFFFFFF0006", lrn, lrn, lrn, lrn,
				"55000D0701FDD4910129000502A50419A2C70003FFFFFFFFFF00DD", "55000707017AF6300419A2C7B003FFFFFFFFFF0008"), sent(from));
		// A5-12-01's meter reading (a long, up to 16777215) and tariff (an int, 0..15): a digit typed in front counts there
		profile(dialog, "A5-12-01");
		Vector<JTextField> values = field(dialog, "realFields");
		SwingUtilities.invokeAndWait(() -> {
			// A digit typed in front would give 21000000, above the 16777215 limit, and 51, above
			// 15. Both insertions are refused, so the texts stay unchanged.
			values.get(0).setText("1000000");
			values.get(1).setText("1");
			values.get(0).setCaretPosition(0);
			values.get(0).replaceSelection("2");
			values.get(1).setCaretPosition(0);
			values.get(1).replaceSelection("5");
		});
		assertEquals("1000000 1", values.get(0).getText() + " " + values.get(1).getText());
		// red marks a value below the minimum only
		assertNotEquals(Color.RED, StyleConstants.getBackground(((StyledDocument) values.get(1).getDocument()).getParagraphElement(0).getAttributes()));
		press("sendButton", "send", false);
		// Reset so that a later "send" opens the list dialog again.
		button("eepButton").setSelected(false);
	}

	// ---- helpers

	private static boolean passes(SensorMessage telegram, FilterEntry... filters) {
		// Cleared first so that only the given filters decide.
		SensorRegistry.clearFilters();
		for (FilterEntry f : filters)
			SensorRegistry.addFilter(f);
		return SensorRegistry.passesFilters(telegram);
	}

	private static void profile(ProfileSendDialog dialog, String name) throws Exception {
		JComboBox<String> box = field(dialog, "profileBox");
		// Every item starting with the name is selected in turn, so the last match stays selected.
		for (int i = 0; i < box.getItemCount(); i++)
			if (box.getItemAt(i).startsWith(name)) {
				int index = i;
				SwingUtilities.invokeAndWait(() -> box.setSelectedIndex(index));
			}
	}

	/** Types the text into the field key by key (its hex document takes digits or letters at a time) */
	private static void type(JTextField field, String text) {
		// With the caret at the end, each replaceSelection appends one character, as a key press
		// would.
		field.setText("");
		for (char c : text.toCharArray())
			field.replaceSelection(String.valueOf(c));
	}

	/**
	 * Any failure gives "", so a wait on the content keeps polling until the file exists and is
	 * complete.
	 */
	private static String read(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath())).trim();
		} catch (Exception e) {
			return "";
		}
	}

	/** The frames the stand-in received since the given line */
	private static List<String> sent(int from) {
		List<String> lines = new ArrayList<String>(stickLines);		// a copy: the stand-in's lines go on arriving
		// Only lines starting with "TX " are kept, with that prefix cut off.
		return lines.subList(from, lines.size()).stream().filter(l -> l.startsWith("TX ")).map(l -> l.substring(3))
				.collect(Collectors.toList());
	}

	/** Starts the dialog's command and answers the file chooser it opens with the given file */
	private static void choose(ActionListener dialog, String command, File file) throws Exception {
		// invokeLater rather than invokeAndWait, because the command opens a modal chooser that
		// does not return until answered.
		SwingUtilities.invokeLater(() -> dialog.actionPerformed(new ActionEvent(dialog, 0, command)));
		JFileChooser[] chooser = new JFileChooser[1];
		// Polls every showing dialog whose first content component is a file chooser.
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof JFileChooser)
					chooser[0] = (JFileChooser) ((JDialog) w).getContentPane().getComponent(0);
			return chooser[0] != null;
		});
		SwingUtilities.invokeAndWait(() -> {
			chooser[0].setSelectedFile(file);
			chooser[0].approveSelection();
		});
		// Lets the event-thread work that the approval triggered finish before the caller checks
		// files.
		flush();
	}

	private static void action(ActionListener listener, String command) throws Exception {
		// Runs the command synchronously on the event thread, so its effects are visible to the
		// next assertion.
		SwingUtilities.invokeAndWait(() -> listener.actionPerformed(new ActionEvent(listener, 0, command)));
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object owner, String name) throws Exception {
		// A Class owner means a static field, read with a null instance.
		Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner instanceof Class ? null : owner);
	}

	/** One round of stand-in telegrams; waits for the given number of them in the queue */
	private static void signal(int count) throws Exception {
		// Target size is the current queue plus count, tested with >= since a round may bring
		// more.
		int queued = SensorRegistry.getQueuedTelegrams().size() + count;
		// SIGUSR1 is sent through the system's kill command, so the test needs one on the path.
		new ProcessBuilder("kill", "-USR1", String.valueOf(stick.pid())).start().waitFor();
		waitFor(() -> SensorRegistry.getQueuedTelegrams().size() >= queued);
		flush();
	}
}
