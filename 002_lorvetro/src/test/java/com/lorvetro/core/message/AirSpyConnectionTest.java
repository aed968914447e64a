package com.lorvetro.core.message;

import static com.lorvetro.gui.AirSpyStart.button;
import static com.lorvetro.gui.AirSpyStart.flush;
import static com.lorvetro.gui.AirSpyStart.get;
import static com.lorvetro.gui.AirSpyStart.list;
import static com.lorvetro.gui.AirSpyStart.press;
import static com.lorvetro.gui.AirSpyStart.sensor;
import static com.lorvetro.gui.AirSpyStart.text;
import static com.lorvetro.gui.AirSpyStart.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorvetro.core.Sensor;
import com.lorvetro.core.SensorRegistry;
import com.lorvetro.gui.AirSpy;
import com.lorvetro.gui.AirSpyStart;
import com.lorvetro.tools.LanguageUtil;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * AirSpy's jobs through AirSpyConnection against the stick stand-in (stubs/esp3stick), which sends a round of
 * telegrams on SIGUSR1. The program starts behind its licence check (AirSpyStart).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AirSpyConnectionTest {

	/**
	 * Senders of the stick process's telegram round.
	 */
	private static final long ROCKER = 0x01A0B001L, CONTACT = 0x01A0B002L, TEMPERATURE = 0x01A0B003L, HUMIDITY = 0x01A0B004L;
	private static Process stick;
	/**
	 * Lines arrive from another thread while tests read them, so a copy-on-write list is used.
	 */
	private static final List<String> stickLines = new CopyOnWriteArrayList<String>();
	private static AirSpy frame;

	@TempDir
	static Path tmp;		// the temp folders below, removed after the class

	@BeforeAll
	static void startBehindLicenceCheck() throws Exception {
		// A device name different from AirSpyMessagesTest's (ttyS93), so the two classes can run
		// side by side.
		stick = AirSpyStart.stick(Files.createTempDirectory(tmp, "airspy"), "ttyS99", stickLines);
		frame = AirSpyStart.airSpy(() -> { });
		connection().setPowerState(true);
	}

	@AfterAll
	static void stopStick() throws Exception {
		// Test 5 may leave the connection null if it fails midway.
		if (connection() != null)
			connection().onUsbDisconnected();
		// Waiting lets the process end before tmp is removed. Destroying an already ended process
		// (test 10) has no effect.
		stick.destroy();
		stick.waitFor();
	}

	/**
	 * The tests share one running program and stick, and later ones rely on the state earlier ones
	 * leave, so the order matters.
	 */
	@Test
	@Order(1)
	void startUpOpensTheStickAndShowsTheMainWindow() throws Exception {
		AirSpyConnection connection = connection();
		assertEquals(0x0419A2C7L, connection.getChipIdValue());
		assertEquals(0xFF9A3B80L, connection.getBaseId());
		assertFalse(connection.isChipVerified());
		assertTrue(((JComponent) get("sensorListPane")).isVisible());
		assertTrue(button("connectButton").isSelected());
		assertNotNull(SensorRegistry.getProfileKeys(0xF6));
		assertEquals(Color.GREEN, indicator());
		// Entry 128 is the base ID plus 0x7F: 0xFF9A3B80 + 0x7F = 0xFF9A3BFF.
		assertTrue(AirSpy.getAddressList()[128].equalsIgnoreCase("0xFF9A3BFF"));
		assertEquals("", text("detailPane"));		// the stick's answers to the start-up commands are not shown
	}

	@Test
	@Order(2)
	void listenFillsTheSensorListAndTheDetailPane() throws Exception {
		// The first round's six telegrams include the teach-ins that set the profiles checked
		// below.
		signal(6);
		waitFor(() -> listSize() == 4);
		Sensor temperature = sensor(TEMPERATURE);
		assertEquals("A5-02-05", temperature.getProfile());		// from the teach-in
		assertEquals("A5-04-01", sensor(HUMIDITY).getProfile());
		assertEquals("F6-02-01", sensor(ROCKER).getProfile());
		SwingUtilities.invokeAndWait(() -> list().setSelectedValue(temperature, true));
		assertTrue(text("logPane").contains("A5-02-05"));
		int dbm = temperature.getTelegram().getRssi();
		assertTrue(dbm >= 67 && dbm <= 71, "stand-in's dBm for this sender: " + dbm);
		assertTrue(text("rssiPane").contains("-" + dbm + " db"));

		// With listening off, a round must leave the queue unchanged. signal(0) does not wait, so
		// the sleep and flush give any telegram time to arrive before counting.
		button("listenButton").setSelected(false);
		int queued = SensorRegistry.getQueuedTelegrams().size();
		signal(0);
		Thread.sleep(500);
		flush();
		assertEquals(queued, SensorRegistry.getQueuedTelegrams().size());
		button("listenButton").setSelected(true);
	}

	@Test
	@Order(3)
	void subTelegramsOnAndOff() throws Exception {
		press("subtelegramsButton", "sub", false);
		waitFor(() -> lastStickLine().equals("SET subtel=0 repeater=0/0"));
		// With sub-telegrams off, frames arrive as RADIO_ERP1; turned on, as RADIO_SUB_TEL.
		assertEquals(AirSpyConnection.RADIO_ERP1, signal(4).getType());
		press("subtelegramsButton", "sub", true);
		waitFor(() -> lastStickLine().equals("SET subtel=1 repeater=0/0"));
		SensorMessage message = signal(4);
		assertEquals(AirSpyConnection.RADIO_SUB_TEL, message.getType());
		// every place labelled RSSI shows the dBm, every place labelled sub-telegrams the count
		int dbm = message.getRssi();
		// The first optional data byte is the sub-telegram count. getSubTelCount and
		// getPayloadByte must both return it.
		int count = message.getOptionalData()[0];
		assertTrue(dbm > 30 && count >= 1 && count <= 3);
		assertEquals("- " + dbm, message.getRssiLabel());
		assertEquals(count, message.getSubTelCount());
		assertEquals(count, message.getPayloadByte());
	}

	@Test
	@Order(4)
	void repeaterLevelIsReadBackIntoTheButtons() throws Exception {
		press("repeater2Button", "repeat2", true);
		waitFor(() -> lastStickLine().equals("SET subtel=1 repeater=1/2"));
		// The buttons follow the stick's answer to the mode command, not the last press.
		connection().sendModeCommand(1);
		waitFor(() -> button("repeater1Button").isSelected() && !button("repeater2Button").isSelected());
		press("repeater1Button", "repeat1", false);
		waitFor(() -> lastStickLine().equals("SET subtel=1 repeater=0/0") && !button("repeater1Button").isSelected());
	}

	@Test
	@Order(5)
	void disconnectAndConnectAgain() throws Exception {
		press("connectButton", "connect", false);
		// After disconnecting, the program drops its connection and the indicator turns grey.
		assertNull(connection());
		assertEquals(Color.GRAY, indicator());
		int queued = SensorRegistry.getQueuedTelegrams().size();
		signal(0);
		Thread.sleep(500);
		flush();
		assertEquals(queued, SensorRegistry.getQueuedTelegrams().size());

		press("connectButton", "connect", true);
		assertEquals(0x0419A2C7L, connection().getChipIdValue());
		assertEquals(Color.GREEN, indicator());
		// This waits for four new queued telegrams, so it fails if the new connection receives
		// nothing.
		signal(4);
	}

	@Test
	@Order(6)
	void clearEmptiesListAndQueueAndListeningFillsThemAgain() throws Exception {
		frame.actionPerformed(new ActionEvent(frame, 0, "clear"));
		assertEquals(0, SensorRegistry.getQueuedTelegrams().size());
		waitFor(() -> listSize() == 0);
		signal(4);
		waitFor(() -> listSize() == 4);
	}

	@Test
	@Order(7)
	void esp3FramesAreBuiltWithBothCrcs() throws Exception {
		// ESP3 layout: 0x55, data length 0x0007, optional length 0x07, type 0x01, header CRC, 7
		// data bytes, 7 optional bytes, data CRC.
		connection().sendControl((byte) 0x30, new byte[] { 1, 2, 3, 4 }, null, (byte) 0x30);
		// as the stand-in, which checks both CRCs, received it
		waitFor(() -> lastStickLine().equals("TX 55000707017AF630010203043003FFFFFFFFFF00D5"));
		waitFor(() -> text("detailPane").contains(LanguageUtil.getLanguage().getProperty("SensorMessage.MessageSent")));
	}

	@Test
	@Order(8)
	void receivedFramesNeedBothCrcsAndMayComeInPieces() throws Exception {
		byte[] good = AirSpyConnection.frame(1, new byte[] { (byte) 0xD5, 9, 0x01, (byte) 0xA0, (byte) 0xC0, 1, 0 },
				new byte[] { 1, -1, -1, -1, -1, 50, 0 });
		byte[] badHeader = good.clone();
		// Byte 5 is the header CRC, after sync, two length bytes, the optional length and the
		// type.
		badHeader[5]++;
		byte[] badData = AirSpyConnection.frame(1, new byte[] { (byte) 0xD5, 9, 0x01, (byte) 0xA0, (byte) 0xC0, 2, 0 },
				new byte[] { 1, -1, -1, -1, -1, 50, 0 });
		// The last byte of a frame is its data CRC.
		badData[badData.length - 1]++;
		byte[] all = new byte[badHeader.length + badData.length + good.length];
		System.arraycopy(badHeader, 0, all, 0, badHeader.length);
		System.arraycopy(badData, 0, all, badHeader.length, badData.length);
		System.arraycopy(good, 0, all, badHeader.length + badData.length, good.length);
		// The first call ends 9 bytes into the good frame (6 header bytes and 3 data bytes), so
		// the partial frame must be kept until the second call.
		int split = badHeader.length + badData.length + 9;
		connection().receive(all, split);
		connection().receive(Arrays.copyOfRange(all, split, all.length), all.length - split);
		waitFor(() -> sensor(0x01A0C001L) != null);
		// The frame with the broken data CRC must not reach the registry.
		assertNull(sensor(0x01A0C002L));
	}

	@Test
	@Order(9)
	void errorResponsesAreShown() throws Exception {
		connection().sendRaw(AirSpyConnection.frame(AirSpyConnection.COMMON_COMMAND, new byte[] { 0x7F }, new byte[0]));
		waitFor(() -> text("detailPane").contains(LanguageUtil.getLanguage().getProperty("SensorMessage.FunctionNotSupported")));
	}

	@Test
	@Order(10)
	void aStickThatIsGoneTurnsTheIndicatorRed() throws Exception {
		// This must stay the last test. Losing the stick turns the indicator red, unlike the grey
		// of a deliberate disconnect.
		stick.destroy();
		stick.waitFor();
		waitFor(() -> Color.RED.equals(indicator()));
	}

	// ---- helpers

	private static String lastStickLine() {
		// The list is empty until the stick process prints its first line.
		return stickLines.isEmpty() ? "" : stickLines.get(stickLines.size() - 1);
	}

	private static AirSpyConnection connection() throws Exception {
		return (AirSpyConnection) get("connection");
	}

	private static Color indicator() {
		try {
			return ((JComponent) get("cloudIndicatorButton")).getBackground();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static int listSize() {
		return list().getModel().getSize();
	}

	/** One round of stand-in telegrams; waits for the given number of them in the queue, returns the last one */
	private static SensorMessage signal(int count) throws Exception {
		// The target is taken before the signal, so telegrams arriving meanwhile count. With count
		// 0 it only signals. An empty queue returns null.
		int queued = SensorRegistry.getQueuedTelegrams().size() + count;
		// Needs a kill command on the path, as on Unix-like systems.
		new ProcessBuilder("kill", "-USR1", String.valueOf(stick.pid())).start().waitFor();
		if (count > 0)
			waitFor(() -> SensorRegistry.getQueuedTelegrams().size() >= queued);
		List<SensorMessage> q = SensorRegistry.getQueuedTelegrams();
		return q.isEmpty() ? null : q.get(q.size() - 1);
	}
}
