package com.lorvetro.util;

import java.awt.Color;
import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Random;

/**
* Bit, byte and hex helpers shared by the radio, gateway and GUI code.
 */

public final class BitOps {
  private static final char[] HEX = "0123456789ABCDEF".toCharArray();
  private static final Random random = new Random();
  private static File lastDirectory = new File(System.getProperty("user.home"));

  /**
  * Upper-case hex without separators, e.g. "0A1B2C3D".
   */
  public static String toHexString(byte[] bytes) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < bytes.length; i++) {
      sb.append(HEX[(bytes[i] >> 4) & 0x0F]).append(HEX[bytes[i] & 0x0F]);
    }
    return sb.toString();
  }

  /**
  * HTML colour for font tags, e.g. "#FF8000".
   */
  public static String toHexString(Color color) {
    return String.format("#%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue());
  }

  public static byte[] hexToBytes(String hex) {
    byte[] bytes = new byte[hex.length() / 2];
    for (int i = 0; i < bytes.length; i++) {
      bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
    }
    return bytes;
  }

  public static String bytesToString(byte[] bytes, boolean upperCase) {
    String hex = toHexString(bytes);
    return upperCase ? hex : hex.toLowerCase();
  }

  public static byte[] stringToBytes(String hex) {
    return hexToBytes(hex);
  }

  /**
  * High byte first, as the radio reads it.
   */
  public static byte[] toTwoBytes(int value) {
    return new byte[] { (byte) (value >> 8), (byte) value };
  }

  public static int setBit(int value, int bit) {
    return value | (1 << bit);
  }

  public static boolean testBit(int value, int bit) {
    return (value & (1 << bit)) != 0;
  }

  public static double round(double value, int decimals) {
    return new BigDecimal(Double.toString(value)).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
  }

  /**
  * Random number from 0 to max.
   */
  public static int randomInt(int max) {
    return random.nextInt(max + 1);
  }

  public static double toFahrenheit(double celsius) {
    return round(celsius * 9.0 / 5.0 + 32.0, 1);
  }

  public static String formatTimestamp(long millis) {
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
  }

  /**
  * Makes a text safe inside a quoted SQL string.
   */
  public static String sanitize(String text) {
    return text == null ? "" : text.replace("'", "''");
  }

  /**
  * Removes what is not a hex digit from a key or serial.
   */
  public static String scrub(String text) {
    return text.replaceAll("[^0-9A-Fa-f]", "").toUpperCase();
  }

  /**
  * Decodes one line of the settings file: Base64, then XOR with the key (UTF-8).
   */
  public static String decode(String line, String key) {
    byte[] data = Base64.getDecoder().decode(line.trim());
    byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
    for (int i = 0; i < data.length; i++) {
      data[i] ^= keyBytes[i % keyBytes.length];
    }
    return new String(data, StandardCharsets.UTF_8);
  }

  public static File getLastDirectory() {
    return lastDirectory;
  }

  public static void setLastDirectory(File directory) {
    lastDirectory = directory;
  }

  /**
  * Start folder of the export choosers: the last folder used.
   */
  public static File getWorkingDirectory() {
    return lastDirectory;
  }
}
