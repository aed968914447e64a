package com.lorvetro.core.message;

import com.lorvetro.core.SensorRegistry;
import com.lorvetro.gui.AirSpy;
import com.lorvetro.tools.ByteUtil;
import com.lorvetro.tools.ProfileLoader;

import java.awt.Color;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import purejavacomm.CommPortIdentifier;
import purejavacomm.SerialPort;

/**
* Connection to the EnOcean USB stick: EnOcean Serial Protocol 3 (ESP3) at 57600 baud 8N1.
* Finds and opens the stick, reads its chip ID and base ID, hands the received radio telegrams
* to the sensor list and sends the telegrams of the send dialogs.
*/
public class AirSpyConnection {

	// ESP3 packet types
	static final int RADIO_ERP1 = 1, RESPONSE = 2, RADIO_SUB_TEL = 3, COMMON_COMMAND = 5, RADIO_ERP2 = 10;
	// ESP3 common commands
	static final byte CO_RD_VERSION = 0x03, CO_RD_IDBASE = 0x08, CO_WR_REPEATER = 0x09, CO_RD_REPEATER = 0x0A, CO_WR_SUBTEL = 0x11;
	// What becomes of the response to a sent packet: shown by SensorMessage, dropped, or handed to the waiting caller
	private static final int SHOW = 0, DROP = 1, WAIT = 2;
	private static boolean started = false;		// main window shown and profiles registered

	private SerialPort port = null;
	private InputStream in = null;
	private OutputStream out = null;
	private volatile boolean running = false;
	private volatile boolean up = false;
	private final Queue<Integer> pending = new ConcurrentLinkedQueue<Integer>();
	private final BlockingQueue<byte[]> replies = new LinkedBlockingQueue<byte[]>();
	private byte[] buffer = new byte[0];
	private byte[] chipId = new byte[4];
	private byte[] baseId = new byte[4];

	/**
	* Find and open the stick; at the program's start keep searching until one answers
	*/
	public AirSpyConnection() {
		while (!find()) {
			if (started) {
				AirSpy.setIndicatorColor(Color.RED);
				return;
			}
			AirSpy.lockIndicatorRed();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
		}
		byte[] reply = request(CO_RD_IDBASE);
		if (reply != null && reply.length >= 5)
			baseId = Arrays.copyOfRange(reply, 1, 5);
		up = true;
		if (!started) {
			started = true;
			if (AirSpy.isLicenseChecked())
				ProfileLoader.registerExtendedProfiles();
			else
				ProfileLoader.registerStandardProfiles();
			AirSpy.showMainUi();
		}
		AirSpy.setIndicatorColor(Color.GREEN);
	}

	/**
	* Try the serial ports (on macOS the USB serial ones) until one answers CO_RD_VERSION
	*/
	private boolean find() {
		Enumeration<?> ports = CommPortIdentifier.getPortIdentifiers();
		while (ports.hasMoreElements()) {
			CommPortIdentifier id = (CommPortIdentifier) ports.nextElement();
			if (id.getPortType() != CommPortIdentifier.PORT_SERIAL
					|| (AirSpy.getOsType() == 2 && !id.getName().startsWith("cu.usbserial")))
				continue;
			try {
				pending.clear();
				replies.clear();
				buffer = new byte[0];
				port = (SerialPort) id.open("airSpy", 1000);
				port.setSerialPortParams(57600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
				port.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
				port.enableReceiveTimeout(100);
				final InputStream stream = port.getInputStream();
				// drop what the port held from before, e.g. answers to an earlier connection's commands
				while (stream.available() > 0)
					stream.read(new byte[stream.available()]);
				in = stream;
				out = port.getOutputStream();
				running = true;
				Thread reader = new Thread(new Runnable() {
					public void run() {
						readLoop(stream);
					}
				}, "ESP3 " + id.getName());
				reader.setDaemon(true);
				reader.start();
				// Version: return code, app version, API version, chip ID, chip version, description
				byte[] reply = request(CO_RD_VERSION);
				if (reply != null && reply.length >= 13) {
					chipId = Arrays.copyOfRange(reply, 9, 13);
					return true;
				}
			} catch (Exception e) {
				System.out.println("Port not usable: " + id.getName());
			}
			close();
		}
		return false;
	}

	private void readLoop(InputStream stream) {
		byte[] chunk = new byte[512];
		int quick = 0;
		try {
			while (running && stream == in) {
				long start = System.currentTimeMillis();
				int n = stream.read(chunk);
				// a port whose stick is gone returns at once with nothing instead of waiting for the timeout
				quick = n == 0 && System.currentTimeMillis() - start < 50 ? quick + 1 : 0;
				if (n < 0 || quick > 10)
					break;
				receive(chunk, n);
			}
		} catch (Exception e) {
			// port closed or stick gone
		}
		if (running && stream == in) {
			close();
			AirSpy.setIndicatorColor(Color.RED);
		}
	}

	/**
	* Collect bytes into ESP3 packets: sync byte 0x55, data length (2), optional length, type,
	* CRC8 of the header, data, optional data, CRC8 of data and optional data. A wrong CRC drops
	* the sync byte and the search goes on from the next byte.
	*/
	synchronized void receive(byte[] chunk, int n) {
		byte[] buf = Arrays.copyOf(buffer, buffer.length + n);
		System.arraycopy(chunk, 0, buf, buffer.length, n);
		int pos = 0;
		while (true) {
			while (pos < buf.length && buf[pos] != 0x55)
				pos++;
			if (buf.length - pos < 6)
				break;
			if (ByteUtil.crc8(buf, pos + 1, 4) != buf[pos + 5]) {
				pos++;
				continue;
			}
			int dataLength = (buf[pos + 1] & 0xFF) << 8 | buf[pos + 2] & 0xFF;
			int optionalLength = buf[pos + 3] & 0xFF;
			int end = pos + 6 + dataLength + optionalLength;		// index of the data CRC
			if (end >= buf.length)
				break;
			if (ByteUtil.crc8(buf, pos + 6, dataLength + optionalLength) != buf[end]) {
				pos++;
				continue;
			}
			handle(buf[pos + 4] & 0xFF, Arrays.copyOfRange(buf, pos + 6, pos + 6 + dataLength),
					Arrays.copyOfRange(buf, pos + 6 + dataLength, end), buf[pos + 5] & 0xFF, buf[end] & 0xFF, end + 1 - pos);
			pos = end + 1;
		}
		buffer = Arrays.copyOfRange(buf, pos, buf.length);
	}

	private void handle(int type, byte[] data, byte[] optional, int headerCRC, int dataCRC, int length) {
		if (type == RESPONSE) {
			Integer how = pending.poll();
			if (how != null && how == WAIT) {
				replies.offer(data);
				return;
			}
			if (how != null && how == DROP)
				return;
		}
		if (!up)
			return;
		final EnoceanTelegram telegram = toTelegram(type, data, optional, headerCRC, dataCRC, length);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				dispatch(telegram);
			}
		});
	}

	/**
	* Build the telegram as XMLReader does for logged ones: ERP2 with the first constructor,
	* the others with the second; radio data split into RORG, user data, sender ID and status,
	* optional data into sub-telegram count, destination ID, dBm and security level
	*/
	static EnoceanTelegram toTelegram(int type, byte[] data, byte[] optional, int headerCRC, int dataCRC, int length) {
		long now = System.currentTimeMillis();
		int subTelCount = unsigned(optional, 0);
		if (type == RADIO_ERP2) {
			int header = unsigned(data, 0);
			boolean hasExtHeader = (header & 0x10) != 0;
			int pos = 1;
			int extHeader = hasExtHeader ? unsigned(data, pos++) : 0;
			int rorg = (header & 0x0F) == 0x0F ? 100 + unsigned(data, pos++) : header & 0x0F;
			int addressControl = header >> 5 & 0x07;
			int idLength = addressControl == 0 ? 3 : addressControl == 3 ? 6 : 4;
			byte[] source = new byte[4];
			for (int i = 0; i < 4 && i < idLength; i++)
				source[3 - i] = data[pos + idLength - 1 - i];
			pos += idLength;
			byte[] destination = { -1, -1, -1, -1 };
			if (addressControl == 2) {
				destination = Arrays.copyOfRange(data, pos, pos + 4);
				pos += 4;
			}
			int end = data.length - 1 - (extHeader & 0x0F);		// ERP2 optional data and CRC at the end
			return new EnoceanTelegram(now, length, header, type, addressControl, extHeader >> 4, subTelCount, rorg,
					end - pos, extHeader & 0x0F, hasExtHeader, extHeader, Arrays.copyOfRange(data, pos, end),
					Arrays.copyOfRange(data, end, data.length - 1), source, destination, headerCRC, dataCRC,
					unsigned(data, data.length - 1), unsigned(optional, 1));
		}
		if (type == RADIO_ERP1 || type == RADIO_SUB_TEL) {
			int status = unsigned(data, data.length - 1);
			byte[] destination = optional.length >= 5 ? Arrays.copyOfRange(optional, 1, 5) : new byte[] { -1, -1, -1, -1 };
			return new EnoceanTelegram(now, length, type, status & 0x0F, subTelCount, unsigned(data, 0), data.length,
					optional.length, status, Arrays.copyOfRange(data, 1, data.length - 5), optional,
					Arrays.copyOfRange(data, data.length - 5, data.length - 1), destination, headerCRC, dataCRC,
					unsigned(optional, 5), unsigned(optional, 6));
		}
		return new EnoceanTelegram(now, length, type, 0, 0, 0, data.length, optional.length, 0, data, optional,
				new byte[4], new byte[4], headerCRC, dataCRC, 0, 0);
	}

	private static int unsigned(byte[] bytes, int index) {
		return index < bytes.length ? bytes[index] & 0xFF : 0;
	}

	/**
	* Radio telegrams go to the sensor list (when listening) and the queue, the other packets
	* to SensorMessage for the output view
	*/
	private static void dispatch(EnoceanTelegram telegram) {
		boolean radio = telegram.getType() == RADIO_ERP1 || telegram.getType() == RADIO_SUB_TEL || telegram.getType() == RADIO_ERP2;
		if (radio && !AirSpy.isListenSelected())
			return;
		SensorMessage message = new SensorMessage(telegram);
		if (radio) {
			SensorRegistry.queueTelegram(message);
			AirSpy.refreshDetailsIfVisible();
			AirSpy.refreshRssiWindow();
		}
	}

	/**
	* Build an ESP3 packet
	*/
	static byte[] frame(int type, byte[] data, byte[] optional) {
		byte[] frame = new byte[7 + data.length + optional.length];
		frame[0] = 0x55;
		frame[1] = (byte) (data.length >> 8);
		frame[2] = (byte) data.length;
		frame[3] = (byte) optional.length;
		frame[4] = (byte) type;
		frame[5] = ByteUtil.crc8(frame, 1, 4);
		System.arraycopy(data, 0, frame, 6, data.length);
		System.arraycopy(optional, 0, frame, 6 + data.length, optional.length);
		frame[frame.length - 1] = ByteUtil.crc8(frame, 6, data.length + optional.length);
		return frame;
	}

	private synchronized void write(byte[] frame, int how) {
		if (out == null)
			return;
		try {
			pending.add(how);
			out.write(frame);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	* Send a common command and wait for its response; null unless the return code is RET_OK
	*/
	private byte[] request(byte command) {
		write(frame(COMMON_COMMAND, new byte[] { command }, new byte[0]), WAIT);
		try {
			byte[] reply = replies.poll(1000, TimeUnit.MILLISECONDS);
			return reply != null && reply.length > 0 && reply[0] == 0 ? reply : null;
		} catch (InterruptedException e) {
			return null;
		}
	}

	/**
	* Send a radio telegram (ERP1): RORG, user data, sender ID, status; optional data: 3 sub-telegrams,
	* destination ID (broadcast when null), dBm 0xFF, security level 0
	*/
	private void sendRadio(int rorg, byte[] payload, byte[] senderId, byte[] destinationId, byte status) {
		byte[] data = new byte[payload.length + 6];
		data[0] = (byte) rorg;
		System.arraycopy(payload, 0, data, 1, payload.length);
		System.arraycopy(senderId, 0, data, payload.length + 1, 4);
		data[data.length - 1] = status;
		byte[] d = destinationId != null ? destinationId : new byte[] { -1, -1, -1, -1 };
		write(frame(RADIO_ERP1, data, new byte[] { 3, d[0], d[1], d[2], d[3], (byte) 0xFF, 0 }), SHOW);
	}

	public void sendRaw(byte[] frame) {
		write(frame, SHOW);
	}

	public void sendControl(byte data, byte[] senderId, byte[] destinationId, byte status) {
		sendRadio(0xF6, new byte[] { data }, senderId, destinationId, status);
	}

	public void sendRequest(byte data, byte[] senderId, byte[] destinationId) {
		sendRadio(0xD5, new byte[] { data }, senderId, destinationId, (byte) 0);
	}

	public void sendFrame(byte[] data, byte[] senderId, byte[] destinationId, byte status) {
		sendRadio(0xA5, data, senderId, destinationId, status);
	}

	public void sendPayload(byte[] data, byte[] senderId, byte[] destinationId, byte status) {
		sendRadio(0xD2, data, senderId, destinationId, status);
	}

	public void sendPayloadRaw(byte[] data, byte[] senderId, byte[] destinationId, byte status) {
		sendRadio(0xD1, data, senderId, destinationId, status);
	}

	public void sendFrameTrailer(byte[] data, byte[] senderId, byte[] destinationId) {
		sendRadio(0xD4, data, senderId, destinationId, (byte) 0);
	}

	/**
	* Sub-telegram info on or off (CO_WR_SUBTEL)
	*/
	public void setPowerState(boolean on) {
		write(frame(COMMON_COMMAND, new byte[] { CO_WR_SUBTEL, (byte) (on ? 1 : 0) }, new byte[0]), DROP);
	}

	/**
	* Repeater off (0), one level (1) or two levels (2): CO_WR_REPEATER, then CO_RD_REPEATER whose
	* response SensorMessage shows on the repeater buttons
	*/
	public void sendModeCommand(int mode) {
		write(frame(COMMON_COMMAND, new byte[] { CO_WR_REPEATER, (byte) (mode == 0 ? 0 : 1), (byte) mode }, new byte[0]), DROP);
		write(frame(COMMON_COMMAND, new byte[] { CO_RD_REPEATER }, new byte[0]), SHOW);
	}

	public void onUsbDisconnected() {
		close();
		AirSpy.setIndicatorColor(Color.GRAY);
	}

	private synchronized void close() {
		running = false;
		up = false;
		try {
			if (port != null)
				port.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		port = null;
		in = null;
		out = null;
	}

	/**
	* How a stick counts as verified is not known here: none does, and the licence check runs
	*/
	public boolean isChipVerified() {
		return false;
	}

	public long getChipId() {
		return toLong(chipId);
	}

	public long getChipIdValue() {
		return toLong(chipId);
	}

	public byte[] getChipIdBytes() {
		return chipId;
	}

	public long getBaseId() {
		return toLong(baseId);
	}

	public byte[] getBaseIdBytes() {
		return baseId;
	}

	private static long toLong(byte[] id) {
		long value = 0;
		for (int i = 0; i < id.length; i++)
			value = value << 8 | (id[i] & 0xFF);
		return value;
	}
}
