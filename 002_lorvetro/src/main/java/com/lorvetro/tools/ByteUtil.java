package com.lorvetro.tools;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;
import javax.swing.Timer;

/**
 * Byte, bit and hex helpers for EnOcean telegrams (ESP3 frames and EEP data fields)
 */
public final class ByteUtil {

	/**
	 * ESP3 CRC8 polynomial (x^8 + x^2 + x + 1)
	 */
	private static final int CRC8_POLYNOMIAL = 0x07;

	/**
	 * Time in ms a blinking field keeps one colour
	 */
	private static final int FLASH_DELAY = 150;

	private ByteUtil() {
	}

	// ------------------------------------------------------------------
	// Hex text
	// ------------------------------------------------------------------

	/**
	 * EnOcean ID as hex text with 8 digits
	 * @param value the ID
	 * @param prefix true to put "0x" in front
	 * @return the hex text
	 */
	public static String toHex(long value, boolean prefix) {
		return (prefix ? "0x" : "") + String.format("%08X", value & 0xFFFFFFFFL);
	}

	/**
	 * Value as hex text with at least 2 digits
	 * @param value the value
	 * @param prefix true to put "0x" in front
	 * @return the hex text
	 */
	public static String toHex(int value, boolean prefix) {
		return (prefix ? "0x" : "") + String.format("%02X", value);
	}

	/**
	 * Byte as hex text with 2 digits
	 * @param value the byte
	 * @return the hex text
	 */
	public static String toHex(byte value) {
		return String.format("%02X", value & 0xFF);
	}

	/**
	 * Bytes as hex text, 2 digits per byte without separator
	 * @param data the bytes, may be null
	 * @return the hex text
	 */
	public static String toHexString(byte[] data) {
		StringBuilder sb = new StringBuilder();
		if (data != null) {
			for (int i = 0; i < data.length; i++) {
				sb.append(toHex(data[i]));
			}
		}
		return sb.toString();
	}

	/**
	 * Hex text to bytes, an odd digit count gets a leading 0
	 * @param hex the hex text
	 * @return the bytes
	 */
	public static byte[] hexToBytes(String hex) {
		if (hex.length() % 2 == 1) {
			hex = "0" + hex;
		}
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return data;
	}

	/**
	 * Colour as HTML text "#rrggbb"
	 * @param color the colour
	 * @return the HTML colour text
	 */
	public static String toHexColor(Color color) {
		return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
	}

	// ------------------------------------------------------------------
	// ESP3 checksum
	// ------------------------------------------------------------------

	/**
	 * ESP3 CRC8 over a part of a frame
	 * @param buf the frame
	 * @param offset first byte
	 * @param length number of bytes
	 * @return the CRC8
	 */
	public static byte crc8(byte[] buf, int offset, int length) {
		int crc = 0;
		for (int i = offset; i < offset + length; i++) {
			crc ^= buf[i] & 0xFF;
			for (int b = 0; b < 8; b++) {
				crc = ((crc & 0x80) != 0) ? ((crc << 1) ^ CRC8_POLYNOMIAL) : (crc << 1);
			}
			crc &= 0xFF;
		}
		return (byte) crc;
	}

	// ------------------------------------------------------------------
	// Bits of an int, bit 0 = least significant bit
	// ------------------------------------------------------------------

	public static int setBit(int value, int bit) {
		return value | (1 << bit);
	}

	public static boolean testBit(int value, int bit) {
		return (value & (1 << bit)) != 0;
	}

	/**
	 * Extract bits of an int
	 * @param value the value
	 * @param length number of bits
	 * @param lsbOffset position of the lowest bit
	 * @return the bits as number
	 */
	public static int getBits(int value, int length, int lsbOffset) {
		return (value >> lsbOffset) & ((1 << length) - 1);
	}

	// ------------------------------------------------------------------
	// EEP data fields: bit 0 = most significant bit of the first data byte
	// ------------------------------------------------------------------

	/**
	 * Read a data field
	 * @param data data bytes
	 * @param offset EEP bit offset
	 * @param size number of bits
	 * @return the raw value
	 */
	public static long readBits(byte[] data, int offset, int size) {
		long value = 0;
		for (int i = offset; i < offset + size; i++) {
			value = (value << 1) | readBit(data, i);
		}
		return value;
	}

	/**
	 * Read a single data bit
	 * @param data data bytes
	 * @param offset EEP bit offset
	 * @return 0 or 1
	 */
	public static int readBit(byte[] data, int offset) {
		return (data[offset / 8] >> (7 - offset % 8)) & 1;
	}

	/**
	 * Write a data field
	 * @param bits the data bits
	 * @param value raw value
	 * @param offset EEP bit offset
	 * @param size number of bits
	 */
	public static void setBits(boolean[] bits, long value, int offset, int size) {
		for (int i = 0; i < size; i++) {
			bits[offset + size - 1 - i] = ((value >> i) & 1) == 1;
		}
	}

	/**
	 * Data bits to data bytes
	 * @param bits the data bits
	 * @return the data bytes
	 */
	public static byte[] toBytes(boolean[] bits) {
		byte[] data = new byte[(bits.length + 7) / 8];
		for (int i = 0; i < bits.length; i++) {
			if (bits[i]) {
				data[i / 8] |= 0x80 >> (i % 8);
			}
		}
		return data;
	}

	// ------------------------------------------------------------------
	// Scaling: raw range (rawMin..rawMax) <-> physical range (min..max)
	// ------------------------------------------------------------------

	public static double rawToReal(long raw, double min, double max, double rawMin, double rawMax) {
		return min + (raw - rawMin) * (max - min) / (rawMax - rawMin);
	}

	public static int rawToReal(long raw, int min, int max, int rawMin, int rawMax) {
		return (int) Math.round(rawToReal(raw, (double) min, (double) max, (double) rawMin, (double) rawMax));
	}

	public static long rawToReal(long raw, long min, long max, long rawMin, long rawMax) {
		return Math.round(rawToReal(raw, (double) min, (double) max, (double) rawMin, (double) rawMax));
	}

	public static long realToRaw(double real, double min, double max, double rawMin, double rawMax) {
		return Math.round(rawMin + (real - min) * (rawMax - rawMin) / (max - min));
	}

	// ------------------------------------------------------------------
	// Teach-in
	// ------------------------------------------------------------------

	/**
	 * 4BS teach-in data (variation 2, with EEP and manufacturer)
	 * @param func EEP FUNC
	 * @param type EEP TYPE
	 * @param manufacturerHigh manufacturer ID bits 10..8
	 * @param manufacturerLow manufacturer ID bits 7..0
	 * @return DB3..DB0
	 */
	public static byte[] buildLearnData(byte func, byte type, byte manufacturerHigh, byte manufacturerLow) {
		byte[] data = new byte[4];
		data[0] = (byte) (((func & 0x3F) << 2) | ((type & 0x7F) >> 5));
		data[1] = (byte) (((type & 0x1F) << 3) | (manufacturerHigh & 0x07));
		data[2] = manufacturerLow;
		data[3] = (byte) 0x80;		// LRN type: with EEP, LRN bit 0: teach-in
		return data;
	}

	// ------------------------------------------------------------------
	// GUI
	// ------------------------------------------------------------------

	/**
	 * Let a text field blink in a colour
	 * @param field the text field
	 * @param color the blink colour
	 * @param times number of blinks
	 */
	public static void flash(final JTextField field, final Color color, final int times) {
		final Color background = field.getBackground();
		final Timer timer = new Timer(FLASH_DELAY, null);
		timer.addActionListener(new ActionListener() {
			private int count = 0;

			@Override
			public void actionPerformed(ActionEvent e) {
				count++;
				field.setBackground(count % 2 == 1 ? color : background);
				if (count >= 2 * times) {
					timer.stop();
				}
			}
		});
		timer.setInitialDelay(0);
		timer.start();
	}
}
