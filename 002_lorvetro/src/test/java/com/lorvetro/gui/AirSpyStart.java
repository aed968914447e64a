package com.lorvetro.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorvetro.core.Sensor;
import com.lorvetro.core.SensorRegistry;
import com.lorvetro.core.message.AirSpyConnection;
import com.lorvetro.tools.LanguageUtil;
import com.lorvetro.tools.ProfileLoader;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

/**
 * The AirSpy tests' start behind the licence check: the stick stand-in (stubs/esp3stick, a round of telegrams on
 * SIGUSR1) and the steps of AirSpy.main before the check (settings, language, colour map, the widgets main creates,
 * the frame, the registry, the profiles, the connection), AirSpy's private statics set by reflection; the licence part
 * of main never runs. With the small helpers the test classes share.
 */
public class AirSpyStart {

	public interface Step {
		void run() throws Exception;
	}

	/** Settings from home; the stand-in on /dev/link with the options, the only port purejavacomm sees; its lines go into lines */
	public static Process stick(Path home, String link, List<String> lines, String... options) throws Exception {
		System.setProperty("user.home", home.toString());
		System.setProperty("purejavacomm.portnamepattern", link);
		List<String> command = new ArrayList<String>(List.of("python3", "../stubs/esp3stick/esp3stick.py", "--link", "/dev/" + link,
				"--interval", "0"));
		command.addAll(List.of(options));
		Process stick = new ProcessBuilder(command).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(stick.getInputStream()));
		assertTrue(out.readLine().startsWith("READY"));
		// Output is drained on a daemon thread so the child never stalls on a full pipe and the
		// reader never keeps the JVM alive. lines grows from this thread while tests read it.
		Thread reader = new Thread(() -> out.lines().forEach(lines::add));
		reader.setDaemon(true);
		reader.start();
		return stick;
	}

	/** AirSpy.main up to the licence check; widgets runs before the widgets main creates are made */
	public static AirSpy airSpy(Step widgets) throws Exception {
		LanguageUtil.readConfiguration();
		set("language", LanguageUtil.getLanguage());
		UIDefaults defaults = UIManager.getDefaults();
		for (String line : Files.readAllLines(Paths.get("includes/color.map"))) {
			// Each line has the form name=r,g,b: "x=10,20,30" gives Color(10,20,30). A line of any
			// other form, or a part outside 0–255, throws and stops the start.
			String[] v = line.split("[=,]");
			defaults.put(v[0], new Color(Integer.parseInt(v[1]), Integer.parseInt(v[2]), Integer.parseInt(v[3])));
		}
		set("uiDefaults", defaults);
		String[][] colors = { { "headerColor", "mes.main.SensorDescription.Header.Foreground" },
				{ "textColor", "mes.main.SensorDescription.Text.Foreground" }, { "timeColor", "mes.main.msgTime.Foreground" },
				{ "plainColor", "mes.main.SensorDescription.Text.Foreground" }, { "greenColor", "mes.list.rssi.green" },
				{ "yellowColor", "mes.list.rssi.yellow" }, { "redColor", "mes.list.rssi.red" } };
		for (String[] c : colors)
			set(c[0], defaults.getColor(c[1]));
		widgets.run();
		// Only static JComponent fields still null after widgets ran get a new instance, so
		// whatever widgets set is kept. Each such type needs an accessible no-argument
		// constructor, or the start throws.
		for (Field f : AirSpy.class.getDeclaredFields()) {
			f.setAccessible(true);
			if (Modifier.isStatic(f.getModifiers()) && JComponent.class.isAssignableFrom(f.getType()) && f.get(null) == null)
				f.set(null, f.getType().getDeclaredConstructor().newInstance());
		}
		button("listenButton").setSelected(true);
		AirSpy frame = new AirSpy();
		set("instance", frame);
		frame.setVisible(true);
		new SensorRegistry();
		ProfileLoader.loadProfiles();
		set("connection", new AirSpyConnection());
		return frame;
	}

	public static Object get(String name) throws Exception {
		Field f = AirSpy.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	public static void set(String name, Object value) throws Exception {
		Field f = AirSpy.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/**
	 * Reflection failures are wrapped unchecked so this can be used inside lambdas and conditions.
	 */
	public static JToggleButton button(String name) {
		try {
			return (JToggleButton) get(name);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String text(String name) {
		try {
			return ((JTextPane) get(name)).getText();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void press(String name, String command, boolean selected) throws Exception {
		AirSpy frame = (AirSpy) get("instance");
		button(name).setSelected(selected);
		// Runs the handler on the event thread and returns only after it finished.
		SwingUtilities.invokeAndWait(() -> frame.actionPerformed(new ActionEvent(frame, 0, command)));
	}

	@SuppressWarnings("unchecked")
	public static JList<Sensor> list() {
		return (JList<Sensor>) SensorListPanel.getScrollPane().getViewport().getView();
	}

	public static Sensor sensor(long id) {
		return SensorRegistry.findRecord(id);
	}

	public static void flush() throws Exception {
		// Queues an empty task and waits for it, so everything queued before it has run. It must
		// not be called on the event thread.
		SwingUtilities.invokeAndWait(() -> { });
	}

	/** Every modal show() waits in its event loop: a dialog shown off the event thread and hidden before that never returns */
	public static boolean showsWaiting() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith("java.awt.WaitDispatchSupport"))
					break;
				if (frame.getClassName().equals("java.awt.Dialog") && frame.getMethodName().equals("show"))
					return false;
			}
		}
		return true;
	}

	public static void waitFor(BooleanSupplier condition) throws Exception {
		// At most 200 checks 50 ms apart, about 10 s plus the flushes. flush lets queued
		// event-thread work land before each check.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			flush();
		}
		assertTrue(condition.getAsBoolean());
	}
}
