package com.lorvetro.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

/**
* Settings of the program: the database values decoded from the settings file, and the
* user settings kept in ~/BAPI/airConfig (Linx)/settings.ini.
 */

public final class AppSettings {
  // decoded from CreateFile.settingsFile at start
  public static String databaseHost = "";
  public static String databasePort = "";
  public static String databaseName = "";
  public static String databaseUser = "";
  public static String databasePassword = "";

  // sensor and gateway database (SensorDatabase)
  public static String localJdbcUrl = "";
  public static String localDbName = "";
  public static String localDbUser = "";
  public static String localDbPassword = "";

  // update database (FirmwareUpdater)
  public static String cloudJdbcUrl = "";
  public static String cloudDbName = "";
  public static String cloudDbUser = "";
  public static String cloudDbPassword = "";

  public static String sensorInfoTable = "airconfig_sensors";

  public static boolean cloudEnabled = true;
  public static boolean radioEnabled = true;
  public static String comPort = null;
  public static int refreshDelay = 70;
  public static int highThreshold = -50;
  public static int lowThreshold = -75;

  // latest gateway firmware found in the firmware folder
  public static long latestFirmwareVersionNumber = 0;
  public static String firmwareFilePath = null;
  public static String latestFirmwareVersion = null;

  public static String dataFolder = System.getProperty("user.home") + "/BAPI/airConfig (Linx)";
  /**
   * Fixed when the class loads, so changing dataFolder later does not move the file.
   */
  private static String fileName = dataFolder + "/settings.ini";

  //==============================================================
  // read configuration file of the program
  //==============================================================
  public static void readConfiguration() {
    String url = "jdbc:postgresql://" + databaseHost + ":" + databasePort + "/";
    localJdbcUrl = url;
    localDbName = databaseName;
    localDbUser = databaseUser;
    localDbPassword = databasePassword;
    cloudJdbcUrl = url;
    cloudDbName = databaseName;
    cloudDbUser = databaseUser;
    cloudDbPassword = databasePassword;

    // The folder is created before the file is read or a default one is saved.
    new File(dataFolder).mkdirs();
    File inputFile = new File(fileName);
    if (inputFile.exists()) {
      try {
        Properties properties = new Properties();
        FileInputStream in = new FileInputStream(inputFile);
        properties.load(in);
        in.close();
        // Missing keys fall back to the field defaults, and parseBoolean treats any value except
        // "true" (in any case) as false.
        cloudEnabled = Boolean.parseBoolean(properties.getProperty("CLOUD", "true"));
        radioEnabled = Boolean.parseBoolean(properties.getProperty("RADIO", "true"));
        comPort = properties.getProperty("COM_PORT");
        // A non-number throws; the keys read before it keep their new values and the rest keep
        // their old ones.
        refreshDelay = Integer.parseInt(properties.getProperty("GUI_REFRESH_DELAY", "70"));
        highThreshold = Integer.parseInt(properties.getProperty("THRESHOLD_HIGH", "-50"));
        lowThreshold = Integer.parseInt(properties.getProperty("THRESHOLD_LOW", "-75"));
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    else {
      // The first run writes the defaults.
      saveConfiguration();
    }
  }

  //====================================
  // Save configuration file
  // of the program
  //====================================
  public static void saveConfiguration() {
    Properties properties = new Properties();
    properties.setProperty("CLOUD", Boolean.toString(cloudEnabled));
    properties.setProperty("RADIO", Boolean.toString(radioEnabled));
    // A null port is left out, so reading the file back gives null again.
    if (comPort != null) {
      properties.setProperty("COM_PORT", comPort);
    }
    properties.setProperty("GUI_REFRESH_DELAY", Integer.toString(refreshDelay));
    properties.setProperty("THRESHOLD_HIGH", Integer.toString(highThreshold));
    properties.setProperty("THRESHOLD_LOW", Integer.toString(lowThreshold));
    try {
      FileOutputStream out = new FileOutputStream(fileName);
      // Only these keys are written, so any other keys in the file are dropped.
      properties.store(out, null);
      out.close();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
}
