package com.lorvetro.ede;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorvetro.gui.AirConfig;
import com.lorvetro.gui.gateway.GatewayConfig;
import com.lorvetro.sensor.DeviceManager;
import com.lorvetro.sensor.Sensor;
import com.lorvetro.util.AppSettings;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// EDE files, Excel export and BACnet names of a gateway's linked sensors (user.home is target/home, see the pom)
class EdeExportTest {

	// sensor types 1..5 (WFP900, WTH900-LL-BB, WTH900-QSL, WTH900-Q, WAI) and their object instance offsets
	private static final int[][] OFFSETS = { {}, { 0, 4, 5, 9 }, { 0, 1, 2, 3, 4, 5, 9 }, { 0, 1, 4, 5, 6, 9 },
			{ 0, 1, 2, 4, 5, 6, 9 }, { 0, 1, 2, 3, 5, 9 } };

	/**
	 * Each test gets an empty folder. The EDE files land there named after the gateway serial with
	 * a 0x prefix, as 0x0A0B0C0D_EDE.csv.
	 */
	@TempDir
	File dir;
	private GatewayConfig gateway;

	@BeforeEach
	void start() throws Exception {
		AppSettings.readConfiguration();
		// Deleting the stored names before building the DeviceManager keeps names saved by an
		// earlier test out of this one.
		new File(AppSettings.dataFolder, "customnames.xml").delete();
		new File(AppSettings.dataFolder, "SensorInfo.bin").delete();
		new DeviceManager();
		gateway = new GatewayConfig("0A0B0C0D", 1, 2, 3, 4);
		gateway.setName("Hall gateway");
		gateway.setBacnetId(1000);
		for (int type = 1; type <= 5; type++) {
			// Serials run from 01000001 to 05000005. The last argument, 100 * type, is the
			// sensor's base object instance, so type 3 with offset 6 gives 306.
			gateway.addSensor(new Sensor("0" + type + "00000" + type, type, 0, "00000000", "0".repeat(32), 79, 100 * type));
		}
		// SensorEditFrame opens at the main window's place: a bare AirConfig stands for the started program's window
		Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		Object unsafe = unsafeField.get(null);
		// allocateInstance runs no constructor, so no window is built. The object only fills
		// AirConfig.instance.
		mainWindow(unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, AirConfig.class));
	}

	@AfterEach
	void stop() throws Exception {
		// Clears the static so no later test sees this object as the main window.
		mainWindow(null);
	}

	private static void mainWindow(Object window) throws Exception {
		Field instance = AirConfig.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, window);
	}

	@Test
	void edeFilesAreWrittenIntoTheChosenFolderWithTheEdits() throws Exception {
		EdeExportFrame frame = onEdt(() -> new EdeExportFrame(gateway));
		TableModel wfp = sensorTable(frame, 1);
		onEdt(() -> {
			// Rows are found by their generated name in column 4. The edit there shows as the
			// first EDE field, while the object name keeps the generated text.
			wfp.setValueAt("Boiler temperature", row(wfp, 4, "WFP900 01000001 Temperature"), 4);
			// Unticking column 0 leaves the point out of the EDE file.
			wfp.setValueAt(false, row(wfp, 4, "WFP900 01000001 Heartbeat check"), 0);
			return null;
		});

		List<String> ede = saveEde(frame);

		for (String name : new String[] { "_Units.csv", "_ObjTypes.csv", "_StateTexts.csv" }) {
			assertTrue(new File(dir, "0x0A0B0C0D" + name).isFile(), name);
		}
		assertTrue(Files.readAllLines(new File(dir, "0x0A0B0C0D_Units.csv").toPath()).contains("37;luxes"));
		// The device line has object type 8, with the gateway's BACnet id 1000 as its instance.
		assertTrue(ede.contains("Hall gateway;1000;Hall gateway;8;1000;;;;;N;Y;;;0;;"));
		assertTrue(ede.contains("Boiler temperature;1000;WFP900 01000001 Temperature;0;100;;0;0;255;N;Y;255;0;0;64;"));
		assertFalse(ede.stream().anyMatch(l -> l.startsWith("WFP900 01000001 Heartbeat")));
		// Instance 306 is base 300 plus offset 6 from OFFSETS[3].
		assertTrue(ede.contains("WTH900-QSL 03000003 Reed Switch;1000;WTH900-QSL 03000003 Reed Switch;3;306;;0;0;255;N;Y;255;0;1;95;"));
	}

	@Test
	void excelExportIsReadBackAndRepeatedExportsKeepTheDevicePoint() throws Exception {
		EdeExportFrame frame = onEdt(() -> new EdeExportFrame(gateway));
		TableModel bb = sensorTable(frame, 2);
		onEdt(() -> {
			bb.setValueAt("Cellar", row(bb, 4, "WTH900-LL-BB 02000002 Light Level"), 5);
			return null;
		});

		// A name without an extension gets .xlsx added, and one that already has it is kept as is.
		assertEquals("Excel file successfully created.", run(frame, "xls", new File(dir, "points")));
		assertEquals("Excel file successfully created.", run(frame, "xls", new File(dir, "again.xlsx")));

		for (String name : new String[] { "points.xlsx", "again.xlsx" }) {
			try (Workbook wb = new XSSFWorkbook(new FileInputStream(new File(dir, name)))) {
				Sheet sheet = wb.getSheet("Lumetra Data Export");
				assertEquals("0x0A0B0C0D", sheet.getRow(2).getCell(1).getStringCellValue());
				assertEquals("1000", sheet.getRow(4).getCell(1).getStringCellValue());
				assertEquals("ObjectName", sheet.getRow(8).getCell(2).getStringCellValue());
				// 5 gateway points and 30 sensor points, the device point left out, sorted by object instance
				assertEquals(8 + 35, sheet.getLastRowNum());
				// Data start below the column names on row 8: the gateway on rows 9-13, the four
				// WFP900 points on 14-17, then offsets 0-3 of the LL-BB sensor, which puts Light
				// Level (203) on row 21. The sensor points come to 4+7+6+7+6 = 30, so the last row
				// is 8 + 35 = 43.
				Row light = sheet.getRow(8 + 5 + 4 + 4);
				assertEquals("WTH900-LL-BB 02000002 Light Level", light.getCell(2).getStringCellValue());
				assertEquals("203", light.getCell(5).getStringCellValue());
				// The column-5 edit made in the frame shows in Excel column 8.
				assertEquals("Cellar", light.getCell(8).getStringCellValue());
				assertEquals("luxes", light.getCell(16).getStringCellValue());
			}
		}
		// After two Excel exports that leave the device point out, the EDE file still has it.
		assertTrue(saveEde(frame).contains("Hall gateway;1000;Hall gateway;8;1000;;;;;N;Y;;;0;;"));
	}

	@Test
	void bacnetNamesAreSavedReloadedAtStartAndExported() throws Exception {
		// Index 4 is the fifth sensor added: type 5, serial 05000005.
		Sensor wai = gateway.getLearnedDevices().get(4);
		SensorEditFrame names = onEdt(() -> new SensorEditFrame(gateway, wai));
		TableModel model = find(names, JTable.class).getModel();
		List<JTextField> fields = findAll(names, JTextField.class);
		onEdt(() -> {
			// Instance 503 is base 500 plus offset 3.
			model.setValueAt("Tank level", row(model, 0, "503"), 1);
			fields.get(1).setText("Pump station");
			// setText alone stores nothing. Firing focusLost by hand runs the frame's save, since
			// no real focus change happens here.
			for (FocusListener l : fields.get(1).getFocusListeners()) {
				l.focusLost(new FocusEvent(fields.get(1), FocusEvent.FOCUS_LOST));
			}
			return null;
		});
		// Index 0 is this sensor's entry, because SensorInfo.bin was deleted in start.
		assertEquals("Pump station", DeviceManager.getSensorInfos().get(0).getName());
		assertTrue(new File(AppSettings.dataFolder, "SensorInfo.bin").isFile());
		assertTrue(Files.readString(new File(AppSettings.dataFolder, "customnames.xml").toPath()).contains("Tank level"));

		new DeviceManager(); // the next start
		assertEquals("Tank level", DeviceManager.findCustomName("05000005", 3).getBac_name());
		// A description that was never entered reads back as an empty string, not null.
		assertEquals("", DeviceManager.findCustomName("05000005", 3).getBac_description());
		assertTrue(saveEde(onEdt(() -> new EdeExportFrame(gateway)))
				.contains("WAI 05000005 Input 4;1000;Tank level;0;503;;0;0;255;N;Y;255;0;0;95;"));
	}

	@Test
	void eachSensorTypeGetsItsOwnInstancesAndTheNameEditorUsesTheSame() throws Exception {
		List<String> ede = saveEde(onEdt(() -> new EdeExportFrame(gateway)));
		for (Sensor sensor : gateway.getLearnedDevices()) {
			Set<Integer> expected = new TreeSet<>();
			for (int offset : OFFSETS[sensor.getDeviceType()]) {
				expected.add(sensor.getBacnetId() + offset);
			}
			// The spaces around the serial limit the match to point names of this sensor. Field 4
			// of an EDE line is the object instance.
			List<Integer> instances = ede.stream().filter(l -> l.contains(" " + sensor.getSerial() + " "))
					.map(l -> Integer.parseInt(l.split(";")[4])).collect(Collectors.toList());
			// Comparing the counts first catches duplicate instances that the set would merge.
			assertEquals(expected.size(), instances.size(), sensor.getDeviceTypeName());
			assertEquals(expected, new TreeSet<>(instances), sensor.getDeviceTypeName());

			TableModel names = find(onEdt(() -> new SensorEditFrame(gateway, sensor)), JTable.class).getModel();
			Set<Integer> ids = new TreeSet<>();
			for (int i = 0; i < names.getRowCount(); i++) {
				ids.add(Integer.parseInt((String) names.getValueAt(i, 0)));
			}
			assertEquals(expected, ids, sensor.getDeviceTypeName());
		}
	}

	private List<String> saveEde(EdeExportFrame frame) throws Exception {
		assertEquals("EDE files successfully created.", run(frame, "save", dir));
		return Files.readAllLines(new File(dir, "0x0A0B0C0D_EDE.csv").toPath());
	}

	// picks a sensor in the frame's combo and returns the table it shows
	private static TableModel sensorTable(EdeExportFrame frame, int index) throws Exception {
		return onEdt(() -> {
			find(frame, JComboBox.class).setSelectedIndex(index);
			return find(frame, JTable.class).getModel();
		});
	}

	private static int row(TableModel model, int column, String value) {
		for (int i = 0; i < model.getRowCount(); i++) {
			if (value.equals(model.getValueAt(i, column))) {
				return i;
			}
		}
		throw new AssertionError(value);
	}

	// gives the frame a command that opens a file chooser, chooses the file, closes the message that follows
	private static String run(ActionListener frame, String command, File choice) throws Exception {
		// This uses invokeLater because the command opens a modal chooser that holds the event
		// thread until it closes. Waiting on it here would block the very steps that close it.
		SwingUtilities.invokeLater(() -> frame.actionPerformed(new ActionEvent(frame, 0, command)));
		JFileChooser chooser = showing(JFileChooser.class);
		onEdt(() -> {
			chooser.setSelectedFile(choice);
			chooser.approveSelection();
			return null;
		});
		JOptionPane message = showing(JOptionPane.class);
		onEdt(() -> {
			// Disposing the message window lets the command return, and its text can still be read
			// afterwards.
			SwingUtilities.getWindowAncestor(message).dispose();
			return null;
		});
		return message.getMessage().toString();
	}

	private static <T extends Component> T showing(Class<T> type) throws Exception {
		// Polls for up to 10 s (200 × 50 ms).
		for (int i = 0; i < 200; i++) {
			for (Window window : Window.getWindows()) {
				if (window.isShowing() && !findAll(window, type).isEmpty()) {
					return findAll(window, type).get(0);
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	private static <T extends Component> T find(Container container, Class<T> type) {
		return findAll(container, type).get(0);
	}

	private static <T extends Component> List<T> findAll(Container container, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component child : container.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			} else if (child instanceof Container) {
				found.addAll(findAll((Container) child, type));
			}
		}
		return found;
	}

	private interface Step<T> {
		T run() throws Exception;
	}

	private static <T> T onEdt(Step<T> step) throws Exception {
		List<Object> result = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				// A null result is still added, so get(0) always exists. Checked exceptions reach
				// the test thread as themselves.
				result.add(step.run());
			} catch (Exception e) {
				result.add(e);
			}
		});
		if (result.get(0) instanceof Exception) {
			throw (Exception) result.get(0);
		}
		@SuppressWarnings("unchecked")
		T value = (T) result.get(0);
		return value;
	}
}
