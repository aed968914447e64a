package com.lorvetro.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorvetro.core.message.EnoceanTelegram;
import com.lorvetro.core.message.SensorMessage;
import com.lorvetro.gui.AirSpy;
import com.lorvetro.tools.ByteUtil;
import com.lorvetro.tools.LanguageUtil;
import com.lorvetro.tools.ProfileLoader;

import java.awt.Color;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.UIDefaults;
import javax.swing.UIManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * EEP decode and encode rules: telegrams go through SensorMessage into the registry and are shown by
 * Sensor.buildDisplayRows with the profiles ProfileLoader reads from includes/eep_c.xml; values are encoded
 * field by field as ProfileSendDialog does.
 */
class EepProfileTest {

	@TempDir
	static Path tmp;		// the temp folders below, removed after the class

	@BeforeAll
	static void loadProfiles() throws Exception {
		// Points user.home at a folder inside tmp, which is removed with the class.
		System.setProperty("user.home", Files.createTempDirectory(tmp, "airspy").toString());
		// the colour map as AirSpy.main loads it (the sensor list and SensorMessage read it)
		UIDefaults defaults = UIManager.getDefaults();
		for (String line : Files.readAllLines(Paths.get("includes/color.map"))) {
			// Each line has the form key=r,g,b. Splitting on '=' and ',' gives four parts, and
			// Color needs each number in 0..255.
			String[] v = line.split("[=,]");
			defaults.put(v[0], new Color(Integer.parseInt(v[1]), Integer.parseInt(v[2]), Integer.parseInt(v[3])));
		}
		// The field is private and static, so it is set by reflection with a null owner.
		Field uiDefaults = AirSpy.class.getDeclaredField("uiDefaults");
		uiDefaults.setAccessible(true);
		uiDefaults.set(null, defaults);
		new SensorRegistry();
		LanguageUtil.fahrenheit = false;		// settings.ini UNIT=C: includes/eep_c.xml
		ProfileLoader.loadProfiles();
		ProfileLoader.registerStandardProfiles();
	}

	/** A radio telegram as the stick delivers it, through the program's dispatch into the registry */
	private static Sensor receive(long id, int rorg, byte[] data, int status) {
		// The sender ID goes out big-endian: 0x01A0C101 -> 01 A0 C1 01.
		byte[] source = { (byte) (id >> 24), (byte) (id >> 16), (byte) (id >> 8), (byte) id };
		// The ESP3 data length is RORG + data + 4 sender bytes + status, so four data bytes give
		// 10. The constructor files the telegram into the registry, so its result is not kept.
		new SensorMessage(new EnoceanTelegram(System.currentTimeMillis(), data.length + 6, 1, 0, 1, rorg, data.length + 6, 7,
				status, data, new byte[7], source, new byte[] { -1, -1, -1, -1 }, 0, 0, 60, 0));
		return SensorRegistry.findRecord(id);
	}

	private static List<String> rows(Sensor sensor, String profile) {
		sensor.setProfile(profile);		// as the sensor list's "change type" menu does
		List<String> texts = new ArrayList<String>();
		for (SensorText row : sensor.buildDisplayRows(false)) {
			texts.add(row.getText());
		}
		return texts;
	}

	private static String decimal(double value) {
		// The grouping and decimal marks follow the default locale, the same one the display rows
		// use. In an English locale 50 gives "50.00".
		return String.format("%1$,.2f", value);
	}

	@Test
	void fourByteTelegramsAreScaledByTheirProfile() {
		// the first profile of the file is offered by the sensor list's "change type" menu too
		assertEquals("A5-02-05", SensorRegistry.getProfilesByPrefix(SensorRegistry.getProfileKeys(0xA5).get(0)).get(0).getProfile());
		// A5-04-01: humidity 125 of 0..250 -> 50 %, temperature 250 of 0..250 -> 40 degrees, T-sensor bit set
		Sensor climate = receive(0x01A0C101L, 0xA5, new byte[] { 0x00, 0x7D, (byte) 0xFA, 0x0A }, 0);
		assertEquals(List.of("Rel. Humidity", decimal(50) + " % relative humidity", "Temperature",
				decimal(40) + " degrees celsius", "LRN Bit", "Data telegram", "T-Sensor", "available"), rows(climate, "A5-04-01"));
		// A5-02-05 has a falling raw range: 255..0 -> 0..40 degrees
		Sensor temperature = receive(0x01A0C102L, 0xA5, new byte[] { 0x00, 0x00, (byte) 0x80, 0x08 }, 0);
		assertEquals(decimal(40 * 127 / 255.0) + " degrees celsius", rows(temperature, "A5-02-05").get(1));
		// A5-12-01: 24-bit long field, int field, bit and enum in the last byte
		Sensor meter = receive(0x01A0C103L, 0xA5, new byte[] { 0x01, 0x00, 0x02, 0x3B }, 0);
		assertEquals(List.of("Meter reading", String.format("%,d", 65538) + " kilowatt hours", "Tariff info", "3 no units",
				"LRN Bit", "Data telegram", "Data type (unit)", "Cumulative value in kWh", "Divisor (scale)", "x/1000"),
				rows(meter, "A5-12-01"));
		// a profile missing from the file shows no fields and no description
		Sensor unknown = receive(0x01A0C104L, 0xA5, new byte[] { 0x00, 0x00, 0x00, 0x08 }, 0);
		assertEquals(List.of(), rows(unknown, "A5-38-08"));
		assertEquals("", unknown.getProfileDescription());
	}

	@Test
	void variableLengthTelegramsPickTheirVariantByCommandAndEnumsByRange() {
		// D2-01-01 command 4 (status response, a translation with a direction attribute): power failure on,
		// error level 1, channel 5 (range 0..29), local control on, output value 50 %
		Sensor actuator = receive(0x01A0C201L, 0xD2, new byte[] { (byte) 0x84, 0x25, (byte) 0xB2 }, 0);
		assertEquals(List.of("Power Failure", "Power Failure Detection enabled", "Error level", "Hardware warning",
				"I/O channel", "Output channel", "Local control", "Local control enabled", "Output value", "50 percent"),
				rows(actuator, "D2-01-01"));
		assertEquals(1, SensorRegistry.findProfileByDescription("D2-01-01",
				"Electronic switch, 1 channel: Actuator Status Response").getDirection());
	}

	@Test
	void encodedValuesDecodeBackToTheChosenValues() {
		// D2-01-01 command 1 as ProfileSendDialog builds it: enum choices, an int value and the command ID
		EepProfile setOutput = SensorRegistry.findProfileByDescription("D2-01-01", "Electronic switch, 1 channel: Actuator Set Output");
		boolean[] bits = new boolean[setOutput.getDataBitCount()];
		// One choice per enum field in field order, so the profile must have exactly two enum
		// fields. All other fields are taken as IntField.
		int[] choices = { 1, 1 };
		int choice = 0;
		for (ProfileField field : setOutput.getFields()) {
			if (field instanceof EnumField) {
				ByteUtil.setBits(bits, ((EnumField) field).getOptions().get(choices[choice++]).getValue(), field.getBitOffset(), field.getBitSize());
			} else {
				IntField value = (IntField) field;
				ByteUtil.setBits(bits, ByteUtil.realToRaw(75, value.getMin(), value.getMax(), value.getRawMin(), value.getRawMax()),
						field.getBitOffset(), field.getBitSize());
			}
		}
		// The command ID is written last, at its fixed offset, after the fields.
		ByteUtil.setBits(bits, setOutput.getFixedValue(), setOutput.getFixedOffset(), setOutput.getFixedLength());
		byte[] data = ByteUtil.toBytes(bits);
		// The third byte 0x4B = 75 shows that the output value's raw and real ranges coincide
		// here.
		assertArrayEquals(new byte[] { 0x21, 0x1E, 0x4B }, data);
		assertEquals(List.of("Dim value", "Dim to new output value - dim timer 1", "I/O channel",
				"All output channels supported by the device", "Output value", "75 percent"),
				rows(receive(0x01A0C301L, 0xD2, data, 0), "D2-01-01"));

		// A5-02-05 temperature 21.5 degrees on the falling raw range, LRN bit 28 set as data telegram
		FloatField temperature = (FloatField) SensorRegistry.findProfile("A5-02-05").getFields().get(0);
		// 21.5 on 255..0 over 0..40 gives 255 - 21.5 * 255 / 40 = 117.94 -> 118 = 0x76. Decoding
		// 118 gives about 21.49, so the expected text uses 118.
		bits = new boolean[32];
		ByteUtil.setBits(bits, ByteUtil.realToRaw(21.5, temperature.getMinValue(), temperature.getMaxValue(),
				temperature.getRawMin(), temperature.getRawMax()), temperature.getBitOffset(), temperature.getBitSize());
		// Bits count from the first byte's MSB: bit 28 = byte 3, fourth bit = 0x08.
		bits[28] = true;
		data = ByteUtil.toBytes(bits);
		assertArrayEquals(new byte[] { 0x00, 0x00, 0x76, 0x08 }, data);
		assertEquals(decimal(40 * (255 - 118) / 255.0) + " degrees celsius", rows(receive(0x01A0C302L, 0xA5, data, 0), "A5-02-05").get(1));
	}

	@Test
	void teachInTelegramCarriesProfileAndManufacturer() {
		// Packed as FUNC 6 bits, TYPE 7 bits, manufacturer 11 bits, then 0x80. 000010 0000101
		// 00000001011 10000000 = 08 28 0B 80, with the LRN bit clear (teach-in).
		byte[] learn = ByteUtil.buildLearnData((byte) 0x02, (byte) 0x05, (byte) 0x00, (byte) 0x0B);
		assertArrayEquals(new byte[] { 0x08, 0x28, 0x0B, (byte) 0x80 }, learn);
		Sensor sensor = receive(0x01A0C401L, 0xA5, learn, 0);
		assertTrue(sensor.isTeachIn());
		assertEquals("A5-02-05", sensor.getProfile());
		assertEquals(0x0B, sensor.getRssi());		// the registry keeps the manufacturer ID there
		// UTE teach-in query as ProfileSendDialog sends it: manufacturer in DB4 (and DB3 bits 2..0), EEP in DB2..DB0
		sensor = receive(0x01A0C402L, 0xD4, new byte[] { (byte) 0x91, 0x01, 0x0B, 0x00, 0x01, 0x01, (byte) 0xD2 }, 0);
		assertEquals("D2-01-01", sensor.getProfile());
		assertEquals(0x0B, sensor.getRssi());
	}

	@Test
	void filterRowsAreDeletedByTheirIndex() {
		// The last two arguments 2, 70 are shown as "> 70", as asserted below.
		SensorRegistry.addFilter(new FilterEntry(0xF6, 0, 0, "", 0, 0));
		SensorRegistry.addFilter(new FilterEntry(0xD5, 0, 0, "", 0, 0));
		SensorRegistry.addFilter(new FilterEntry(0xA5, 0, 0, "", 2, 70));
		try {
			SensorRegistry.removeFilter(1);		// as FilterDialog deletes the selected row
			SensorRegistry.renumberFilters();
			Vector<FilterEntry> filters = SensorRegistry.getFilters();
			assertEquals(2, filters.size());
			assertEquals(0xF6, filters.get(0).getOrgByte());
			assertEquals(0xA5, filters.get(1).getOrgByte());
			assertEquals("> 70", filters.get(1).getRssi());
		} finally {
			// The registry's filter list is static, so it is emptied even if an assertion fails.
			SensorRegistry.clearFilters();
		}
	}
}
