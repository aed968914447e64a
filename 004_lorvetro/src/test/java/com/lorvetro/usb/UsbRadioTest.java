package com.lorvetro.usb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorvetro.discovery.BroadcastSender;
import com.lorvetro.gui.AirConfig;
import com.lorvetro.gui.SensorListPanel2;
import com.lorvetro.sensor.DeviceManager;
import com.lorvetro.sensor.Sensor;
import com.lorvetro.util.AppSettings;
import com.lorvetro.util.BitOps;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JScrollBar;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListModel;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import purejavacomm.CommPortIdentifier;

/**
 * The USB radio jobs of AirConfig through CommListener and purejavacomm against the radio stand-in
 * (stubs/usbradio/usbradio.py on /dev/ttyS98). The tests begin behind Start: they open the chosen radio
 * as Start does, without Start's gateway broadcast.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class UsbRadioTest
{
	private static final String PORT = "ttyS98";
	private static Process radio;
	private static PrintWriter radioIn;
	/**
	 * The reader thread appends while the tests read, hence a copy-on-write list.
	 */
	private static final List<String> radioLog = new CopyOnWriteArrayList<String>();
	private static JList<Sensor> list;
	private static JComboBox<?> radioCombo;
	private static SensorListPanel2 panel;
	private static final File dir = new File("target/usbradio");

	@BeforeAll
	@SuppressWarnings("unchecked")
	static void startAirConfig() throws Exception
	{
		System.setProperty("purejavacomm.portnamepattern", PORT);
		dir.mkdirs();
		new File(AppSettings.dataFolder).mkdirs();
		AppSettings.cloudEnabled = false;
		AppSettings.radioEnabled = true;
		AppSettings.comPort = null;
		// Saved before main, so AirConfig starts with the cloud off, the radio on and no
		// remembered port.
		AppSettings.saveConfiguration();
		// --blank starts the radio without a configuration, and test 1 expects AirConfig to write
		// one.
		startRadio("--blank");
		AirConfig.main(new String[0]);
		radioCombo = find(AirConfig.getContentPanel(), JComboBox.class, null);
		list = (JList<Sensor>) SensorListPanel2.getScrollPane().getViewport().getView();
		// The panel is found among the sensor list's selection listeners.
		for (Object l : list.getListSelectionListeners())
		{
			if (l instanceof SensorListPanel2) panel = (SensorListPanel2) l;
		}
	}

	@AfterAll
	static void stopRadio()
	{
		// radio stays null if the first startRadio failed.
		if (radio != null) radio.destroy();
	}

	private static void startRadio(String... args) throws Exception
	{
		// -u stops Python from buffering, so log lines arrive as they are printed. The script path
		// is relative to the working directory.
		List<String> cmd = new ArrayList<String>(List.of("python3", "-u", "../stubs/usbradio/usbradio.py", "--link", "/dev/" + PORT));
		cmd.addAll(List.of(args));
		// stderr goes into the same log. The daemon reader keeps the pipe drained without holding
		// the JVM open.
		radio = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		radioIn = new PrintWriter(radio.getOutputStream(), true);
		BufferedReader out = new BufferedReader(new InputStreamReader(radio.getInputStream()));
		Thread reader = new Thread(() -> out.lines().forEach(radioLog::add));
		reader.setDaemon(true);
		reader.start();
		waitFor(() -> new File("/dev/" + PORT).exists());
	}

	private static void waitFor(BooleanSupplier condition)
	{
		// Every wait fails after 10 s and quotes the last 8 log lines.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean())
		{
			List<String> log = new ArrayList<String>(radioLog);	// the reader thread goes on adding lines
			assertTrue(System.currentTimeMillis() < end, "timed out; radio log ends " + log.subList(Math.max(0, log.size() - 8), log.size()));
			try
			{
				Thread.sleep(50);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}

	private static boolean logged(String text)
	{
		return logCount(text) > 0;
	}

	private static long logCount(String text)
	{
		return radioLog.stream().filter(l -> l.contains(text)).count();
	}

	private static void radio(String line)
	{
		radioIn.println(line);
	}

	private static Object field(String name) throws Exception
	{
		Field f = AirConfig.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	/** What Start does with the chosen radio and the window (Start also sends the gateway broadcast, which tests must not). */
	private static void start() throws Exception
	{
		((CommListener) field("commListener")).openPort(CommPortIdentifier.getPortIdentifier(PORT));
		Field started = AirConfig.class.getDeclaredField("started");
		started.setAccessible(true);
		started.set(null, true);
		edt(() ->
		{
			AirConfig.getFrame().setBounds(100, 100, 1096, 870);
			AirConfig.showMainLayout();
		});
	}

	private static void app(String command) throws Exception
	{
		// invokeAndWait suits only commands that open no modal dialog. Those that do go through
		// later().
		SwingUtilities.invokeAndWait(() -> ((AirConfig) AirConfig.getFrame()).actionPerformed(new ActionEvent(AirConfig.getFrame(), 0, command)));
	}

	private static void later(Runnable r)
	{
		SwingUtilities.invokeLater(r);
	}

	private static void edt(Runnable r) throws Exception
	{
		SwingUtilities.invokeAndWait(r);
	}

	/** The first component of the type (with the text, if given) under c, depth first. */
	private static <T extends Component> T find(Container c, Class<T> type, String text)
	{
		for (Component child : c.getComponents())
		{
			// When a text is given, only buttons with exactly that text match.
			if (type.isInstance(child) && (text == null || (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))))
			{
				return type.cast(child);
			}
			if (child instanceof Container)
			{
				T t = find((Container) child, type, text);
				if (t != null) return t;
			}
		}
		return null;
	}

	private static Dialog dialog(String title)
	{
		Dialog[] found = new Dialog[1];
		waitFor(() ->
		{
			for (Window w : Window.getWindows())
			{
				// If several dialogs match, the last one in window order is taken.
				if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle())) found[0] = (Dialog) w;
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static void click(Container c, String text) throws Exception
	{
		edt(() -> find(c, AbstractButton.class, text).doClick());
	}

	private static Sensor sensor(String serial)
	{
		for (Sensor s : DeviceManager.getSensors())
		{
			if (s.getSerial().equals(serial)) return s;
		}
		return null;
	}

	private static int row(String serial)
	{
		ListModel<Sensor> model = list.getModel();
		for (int i = 0; i < model.getSize(); i++)
		{
			if (model.getElementAt(i).getSerial().equals(serial)) return i;
		}
		return -1;
	}

	private static void select(String serial) throws Exception
	{
		waitFor(() -> row(serial) >= 0);
		edt(() -> list.setSelectedIndex(row(serial)));
	}

	private static void learnAll() throws Exception
	{
		app("clrenocean");
		radio("send");
		waitFor(() -> list.getModel().getSize() == 5);
	}

	private static void chooseFile(File file) throws Exception
	{
		JFileChooser[] chooser = new JFileChooser[1];
		waitFor(() ->
		{
			for (Window w : Window.getWindows())
			{
				if (w instanceof Dialog && w.isShowing()) chooser[0] = find((Dialog) w, JFileChooser.class, null);
				if (chooser[0] != null) return true;
			}
			return false;
		});
		edt(() ->
		{
			chooser[0].setSelectedFile(file);
			chooser[0].approveSelection();
		});
	}

	@Test
	@Order(1)
	void findsChoosesAndStartsTheRadio() throws Exception
	{
		// a new radio answers without a configuration: AirConfig initialises it and lists it
		waitFor(() -> radioCombo.getItemCount() == 1);
		assertTrue(logged("write configuration"));
		assertEquals("ttyS98 - 5A1E0001 - 42415049", radioCombo.getItemAt(0));
		app("search");
		waitFor(() -> radioCombo.getItemCount() == 1 && radioCombo.getSelectedIndex() == 0);

		// no radio: Start says so instead of failing
		radio.destroy();
		// Waiting for the exit makes sure the port is gone before the search.
		radio.waitFor();
		app("search");
		// A fixed sleep is used because the check is that nothing is found.
		Thread.sleep(1000);
		assertEquals(0, radioCombo.getItemCount());
		assertEquals(-1, radioCombo.getSelectedIndex()); // Start's guard: it stops before the gateway broadcast
		// This goes through later() because start shows a modal dialog here.
		later(() -> ((AirConfig) AirConfig.getFrame()).actionPerformed(new ActionEvent(this, 0, "start")));
		click(dialog("USB radio"), "OK");
		Field worker = BroadcastSender.class.getDeclaredField("worker");
		worker.setAccessible(true);
		// No broadcast worker was created.
		assertNull(worker.get(null));

		// Without --blank, the radio keeps the configuration written above.
		startRadio();
		app("search");
		waitFor(() -> radioCombo.getItemCount() == 1);
		start();
		radio("send 5A100001");
		waitFor(() -> sensor("5A100001") != null);
	}

	@Test
	@Order(2)
	void learnsSensorsWithReadingsTypeAndRssiColour() throws Exception
	{
		learnAll();
		int[] types = DeviceManager.getSensors().stream().mapToInt(Sensor::getDeviceType).sorted().toArray();
		assertEquals("[1, 2, 3, 4, 5]", Arrays.toString(types));
		Sensor s = sensor("5A100002");
		assertEquals(101.3, s.getPressure(), 0.11);
		assertEquals(45.0, s.getHumidity(), 0.51);
		assertTrue(sensor("5A100003").getTemperature() < 0);
		assertTrue(sensor("5A100001").getRssi() < -30);
		String strong = rendered("5A100001");
		String weak = rendered("5A100005");
		assertTrue(strong.contains(BitOps.toHexString(AirConfig.getColor("mes.list.rssi.red"))), strong);
		assertTrue(weak.contains(BitOps.toHexString(AirConfig.getColor("mes.list.rssi.green"))), weak);

		// listen off: telegrams are not taken; on again: they are
		JToggleButton listenToggle = (JToggleButton) field("listenToggle");
		edt(listenToggle::doClick);
		assertFalse(AirConfig.isListening());
		app("clrenocean");
		long acks = logCount("to sensor 5A100004: acknowledge");
		radio("send 5A100004");
		// A fixed sleep is used because the check is that nothing arrives.
		Thread.sleep(1500);
		assertEquals(0, list.getModel().getSize());
		assertEquals(acks, logCount("to sensor 5A100004: acknowledge"));
		edt(listenToggle::doClick);
		radio("send 5A100004");
		waitFor(() -> row("5A100004") == 0);
	}

	private static String rendered(String serial) throws Exception
	{
		String[] text = new String[1];
		edt(() -> text[0] = ((JLabel) list.getCellRenderer().getListCellRendererComponent(list, sensor(serial), 0, false, false)).getText());
		return text[0];
	}

	@Test
	@Order(3)
	void sortsMarksDeletesScrollsAndSavesTheList() throws Exception
	{
		learnAll();
		edt(() ->
		{
			// A right-button release with the popup trigger set. The popup is then the first
			// element of the selected menu path.
			panel.showPopupMenu(new MouseEvent(list, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3));
			Container popup = (Container) MenuSelectionManager.defaultManager().getSelectedPath()[0];
			for (Component item : find(popup, JMenu.class, "Sort").getMenuComponents())
			{
				if (((AbstractButton) item).getText().equals("Serial")) ((AbstractButton) item).doClick();
			}
			// Clearing the path closes the popup.
			MenuSelectionManager.defaultManager().clearSelectedPath();
		});
		assertEquals("5A100001", list.getModel().getElementAt(0).getSerial());
		assertEquals("5A100005", list.getModel().getElementAt(4).getSerial());

		// mark 5A100003 (double click): it moves to the top and survives "clear"
		edt(() ->
		{
			list.setSelectedIndex(2);
			// A click count of 2, placed inside row 2.
			list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 5, list.indexToLocation(2).y + 5, 2, false, MouseEvent.BUTTON1));
		});
		assertEquals("5A100003", list.getModel().getElementAt(0).getSerial());
		assertTrue(sensor("5A100003").isMarked());

		// delete
		select("5A100004");
		edt(() -> panel.actionPerformed(new ActionEvent(list, 0, "delete")));
		assertEquals(-1, row("5A100004"));
		assertNull(sensor("5A100004"));

		// auto-scroll on keeps the list at its end; off lets it go
		JScrollBar bar = SensorListPanel2.getScrollPane().getVerticalScrollBar();
		JToggleButton autoScroll = (JToggleButton) field("autoScrollToggle");
		edt(autoScroll::doClick);
		// Serials 5A5B0010 to 5A5B0021 add 12 new sensors to the 4 left after the delete, giving
		// 16.
		for (int i = 10; i < 22; i++)
		{
			radio("raw 3C 20 5A5B00" + i + " 11 03 42415049 02 08 1E 10 0834 C0 3E");
		}
		// The bar is at its end when its value equals the maximum minus the visible amount.
		waitFor(() -> list.getModel().getSize() == 16 && bar.getValue() > 0 && bar.getValue() == bar.getMaximum() - bar.getVisibleAmount());
		edt(autoScroll::doClick);
		edt(() -> bar.setValue(0));
		assertEquals(0, bar.getValue());

		// save one, the selected ones and all; load them back
		File one = new File(dir, "one.xml"), some = new File(dir, "some.xml"), all = new File(dir, "all.xml");
		select("5A100002");
		// Save and load open a modal chooser, hence later().
		later(() -> panel.actionPerformed(new ActionEvent(list, 0, "saves")));
		chooseFile(one);
		edt(() -> list.setSelectedIndices(new int[] { row("5A100001"), row("5A100005") }));
		later(() -> panel.actionPerformed(new ActionEvent(list, 0, "savesome")));
		chooseFile(some);
		later(() -> panel.actionPerformed(new ActionEvent(list, 0, "savel")));
		chooseFile(all);
		waitFor(() -> all.exists() && some.exists() && one.exists());

		app("clrenocean");
		assertEquals(1, DeviceManager.getSensors().size());
		later(() -> panel.actionPerformed(new ActionEvent(list, 0, "loads")));
		chooseFile(one);
		waitFor(() -> row("5A100002") >= 0);
		assertEquals(2, sensor("5A100002").getDeviceType());
		later(() -> panel.actionPerformed(new ActionEvent(list, 0, "loadl")));
		chooseFile(some);
		waitFor(() -> row("5A100005") >= 0 && row("5A100001") >= 0);
		// The four are 5A100002, 5A100001, 5A100005 and the one sensor left after the clear.
		assertEquals(4, DeviceManager.getSensors().size());
		String saved = new String(Files.readAllBytes(all.toPath()));
		for (String serial : new String[] { "5A100001", "5A100002", "5A100003", "5A100005" }) assertTrue(saved.contains(serial), saved);

		// F2 opens the sensor's edit dialog
		select("5A100002");
		later(() -> list.dispatchEvent(new KeyEvent(list, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_F2, KeyEvent.CHAR_UNDEFINED)));
		Dialog edit = dialog("Veltrix Sensor");
		assertEquals("5A100002", find(edit, JTextField.class, null).getText());
		click(edit, "Cancel");
	}

	@Test
	@Order(4)
	void configuresASensorWhenItNextTransmits() throws Exception
	{
		learnAll();
		select("5A100002");
		later(() -> panel.actionPerformed(new ActionEvent(list, 0, "edit")));
		Dialog edit = dialog("Veltrix Sensor");
		edt(() ->
		{
			// Settings tab: temperature min 18.5; Radio tab: network 11223344
			JTabbedPane tabs = find(edit, JTabbedPane.class, null);
			Container settings = (Container) tabs.getComponentAt(2);
			find(settings, JCheckBox.class, null).doClick();
			find(settings, JSpinner.class, null).setValue(18.5);
			find(edit, AbstractButton.class, "edit Radio").doClick();
			find((Container) tabs.getComponentAt(1), JTextField.class, null).setText("11223344");
		});
		click(edit, "Save");
		Dialog press = dialog("Transmit configuration");
		// Nothing goes out before the sensor transmits.
		assertFalse(logged("to sensor 5A100002: thresholds"));

		radio("send 5A100002");
		// The minimum of 18.5 goes out as 1850.
		waitFor(() -> logged("to sensor 5A100002: thresholds option 5 type 2 value 1850") && logged("delete module 5A100002"));
		waitFor(() -> !press.isShowing());
		// The network change goes out on the following transmission.
		radio("send 5A100002");
		waitFor(() -> logged("to sensor 5A100002: network 11223344"));

		// factory reset
		radio("send 5A100002");
		select("5A100002");
		later(() -> panel.actionPerformed(new ActionEvent(list, 0, "edit")));
		click(dialog("Veltrix Sensor"), "Factory Reset");
		radio("send 5A100002");
		waitFor(() -> logged("to sensor 5A100002: network 42415049 aes 424150493630382D3733352D34383030 channel 79 power 5 timeout 200 interval 300 battery 0"));
	}

	@Test
	@Order(5)
	void writesReadsAndResetsTheRadioSettings() throws Exception
	{
		later(() -> ((AirConfig) AirConfig.getFrame()).actionPerformed(new ActionEvent(this, 0, "usb")));
		Dialog usb = dialog("Edit USB Radio");
		List<JTextField> fields = new ArrayList<JTextField>();
		collect(usb, JTextField.class, fields);
		assertTrue(fields.stream().anyMatch(f -> f.getText().equals("5A1E0001")));
		edt(() ->
		{
			fields.stream().filter(f -> f.getText().equals("42415049")).findFirst().get().setText("0A0B0C0D");
			// The AES key field is the one holding 32 hex characters.
			fields.stream().filter(f -> f.getText().length() == 32).findFirst().get().setText("00112233445566778899AABBCCDDEEFF");
			find(usb, AbstractButton.class, "3").doClick();
			((JComboBox<?>) find(usb, JComboBox.class, null)).setSelectedIndex(7);
		});
		click(usb, "Save");
		// Combo index 7 appears in the log as power 7.
		waitFor(() -> logged("power 7 network 0A0B0C0D aes 00112233445566778899AABBCCDDEEFF"));

		// read back from the radio
		app("search");
		waitFor(() -> radioCombo.getItemCount() == 1);
		assertEquals("ttyS98 - 5A1E0001 - 0A0B0C0D", radioCombo.getItemAt(0));
		assertEquals("00112233445566778899AABBCCDDEEFF", AirConfig.getAES());
		assertEquals(7, AirConfig.getPowerLevel());
		assertEquals(0x29, AirConfig.getChannel());

		// reset to standard
		start();
		later(() -> ((AirConfig) AirConfig.getFrame()).actionPerformed(new ActionEvent(this, 0, "usb")));
		click(dialog("Edit USB Radio"), "Reset");
		app("search");
		waitFor(() -> radioCombo.getItemCount() == 1);
		assertEquals("ttyS98 - 5A1E0001 - 42415049", radioCombo.getItemAt(0));
		assertEquals(17, AirConfig.getChannel());
	}

	private static <T extends Component> void collect(Container c, Class<T> type, List<T> into)
	{
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child)) into.add(type.cast(child));
			if (child instanceof Container) collect((Container) child, type, into);
		}
	}

	@Test
	@Order(6)
	void framesReadingsAndRssi() throws Exception
	{
		start();
		app("clrenocean");
		// serial and data hold '<' and '>'; battery 30, -4.25 °C, 80 %, 101.30 kPa, light 62, RSSI 0xB3
		radio("raw 3C 20 3E3C3E3C 1A 03 42415049 05 08 1E 10 FE57 18 1F40 20 2792 28 003E B3 3E");
		waitFor(() -> sensor("3E3C3E3C") != null);
		Sensor s = sensor("3E3C3E3C");
		assertEquals(2, s.getDeviceType());
		assertEquals(1, s.getDeviceSubType());
		assertEquals(3.09, s.getVoltage(), 1e-9);
		assertEquals(-4.25, s.getTemperature(), 1e-9);
		assertEquals(80.0, s.getHumidity(), 1e-9);
		assertEquals(101.3, s.getPressure(), 1e-9);
		assertEquals(62.0, s.getAuxReading(), 1e-9);
		assertEquals(-77, s.getRssi());

		// a length byte shorter than the frame: not a telegram
		radio("raw 3C 20 5A5A0001 0A 03 42415049 02 08 1E 10 0834 C0 3E");
		// the next frame is read
		radio("raw 3C 20 5A5A0002 11 03 42415049 02 08 1E 10 0834 C0 3E");
		waitFor(() -> sensor("5A5A0002") != null);
		// Frames are read in order. Once 5A5A0002 is in, the short frame before it has been
		// handled and dropped.
		assertNull(sensor("5A5A0001"));
		assertEquals(21.0, sensor("5A5A0002").getTemperature(), 1e-9);
		assertEquals(-64, sensor("5A5A0002").getRssi());

		// two frames in one burst: both are read
		radio("raw 3C 20 5A5A0003 11 03 42415049 02 08 1E 10 0834 C0 3E 3C 20 5A5A0004 11 03 42415049 02 08 1E 10 0834 C0 3E");
		waitFor(() -> sensor("5A5A0003") != null && sensor("5A5A0004") != null);
	}
}
