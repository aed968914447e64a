/*
 * Loads images from the classpath folder /mif and returns them as BufferedImage, mostly turning
 * logical keys into file names through the properties returned by LanguageUtil.getLanguage().
 * Every public getter goes through loadIcon. loadIcon either reads the file fresh or calls
 * loadCachedImage, which reuses a decoded image from the shared static map. getSensorIcon picks a
 * key for a profile string in three stages: exact match, then prefix, then the numeric rorg value.
 * getFlagIcons and getFlagIndexes take the same locale code and return arrays of equal length, so
 * their entries line up by position.
 */
package com.lorvetro.tools;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class IconLoader {

  /**
   * The Properties reference is captured at class initialisation and never reassigned here, so
   * later lookups see only what that same object holds.
   */
  private static Properties language = LanguageUtil.getLanguage();
  /**
   * Keyed by the file name under /mif, not by property key, so two keys that name the same file
   * share one image. The map has no removal, so entries stay for the life of the class.
   */
  private static HashMap<String, BufferedImage> imageCache = new HashMap<>();
  /**
   * When false, loadIcon bypasses the map and decodes the file on every call.
   */
  private static boolean cacheEnabled = true;

  /**
   * Takes a file name directly with no property lookup, and a null name yields null.
   */
  public static BufferedImage loadImage(final String image) {
    return loadIcon(image);
  }

  /**
   * Returns the stored image or reads and stores it. A failed read logs the name and stack trace
   * and returns null without storing anything, so the next call tries again.
   */
  private static BufferedImage loadCachedImage(final String image) {

    if (image == null) return null;

    BufferedImage obj;
    if ((obj = (BufferedImage) imageCache.get(image)) == null) {
      try {
        // getResourceAsStream gives null for a missing resource, and ImageIO.read rejects a null
        // stream with an exception, so a missing file ends up in the catch below.
        obj = ImageIO.read(openResource("mif", image));
      } catch (Exception ex) {
        System.out.println("not found: " + image);
        ex.printStackTrace();
        return null;
      }
      imageCache.put(image, obj);
    }
    return obj;
  }

  /**
   * Builds an absolute classpath path, e.g. base "mif" and name "a.png" give "/mif/a.png", so the
   * lookup does not depend on this class's package.
   */
  private static InputStream openResource(final String baseDir, final String fileName)  {
    String name = "/" + baseDir + "/" + fileName;
    return IconLoader.class.getResourceAsStream(name);
  }

  /**
   * The null check comes first because getProperty returns null for an absent key, so a key-based
   * getter with a missing key returns null instead of failing.
   */
  private static BufferedImage loadIcon(final String image) {

    if (image == null) return null;

    if (!cacheEnabled) {
      try {
        // In uncached mode read failures are swallowed silently, and only the null return signals
        // them.
        return ImageIO.read(openResource("mif", image));
      } catch (Exception ex) {

      }
      return null;
    }

    return loadCachedImage(image);
  }

  /**
   * Precondition: profile must be non-null, since a switch on a null String throws
   * NullPointerException. The first stage matches whole profile strings, and several share one
   * key; e.g. the six F6-02 and F6-03 values all give SensorRocker.
   */
  public static BufferedImage getSensorIcon(final String profile, final int rorg) {

    switch(profile) {
      case "F6-01-01" : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorPush"));
      case "F6-02-01" : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorRocker"));
      case "F6-02-02" : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorRocker"));
      case "F6-02-03" : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorRocker"));
      case "F6-02-04" : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorRocker"));
      case "F6-03-01" : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorRocker"));
      case "F6-03-02" : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorRocker"));
      case "F6-04-01" : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorKeyCard"));
      case "F6-04-02" : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorKeyCard"));
      case "F6-05-00" : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorWind"));
      case "F6-05-01" : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorLeakage"));
      case "F6-05-02" : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorSmoke"));
      case "F6-10-00" : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorHandle"));
      case "F6-10-01" : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorHandle"));

      case "A5-38-05" : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorA53805"));
      case "A5-38-07" : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorA53807"));
      case "A5-38-09" : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorA53809"));
      case "A5-38-08" : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorDimmer"));
      case "A5-20-01" : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorValve"));

      case "D1-02-01" : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorThanos"));
      case "D1-02-02" : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorThanosR"));
      case "D1-0A-01" : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorValvePP"));
      case "D5-00-01" : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorD5"));
      case "D2-29-08" : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorRPW"));
      case "D2-29-09" : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorRPW"));

      case "D2-29-01" : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorMEStstat"));
      case "D2-29-0A" : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.Sensor290A"));
      case "D2-29-02" : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.Sensor13Board"));
      case "D2-29-03" : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.Sensor3Channel"));
      case "D2-29-04" : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.Sensor10Channel"));
      case "D2-29-06" : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorA506"));
      case "D2-29-07" : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorA506"));
      case "D2-29-0E" : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorA506"));
      case "D2-29-10" : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorMEStstat"));
      case "D2-29-11" : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.Sensor2911"));
      case "D2-29-12" : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorCUBE"));
      case "D2-29-13" : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorMEStstat"));

      case "D2-11-01" : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorSR06"));
      case "D2-11-02" : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorSR06"));
      case "D2-11-03" : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorSR06"));
      case "D2-11-04" : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorSR06"));
      case "D2-11-05" : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorSR06"));
      case "D2-11-06" : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorSR06"));
      case "D2-11-07" : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorSR06"));
      case "D2-11-08" : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorSR06"));
      case "D2-FE-FE" : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorSR06"));
      case "FF-FF-00" : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorSoftware"));

      case "00-00-00" : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorEncrypted"));
    }

    // This stage runs only when no exact case matched. For example, "A5-38-01" is not listed above
    // and gets SensorA538 here, while "A5-38-05" already returned SensorA53805. Order matters
    // where prefixes overlap: "D2-10" is tested before "D2", so "D2-10-01" gets SensorRBW instead
    // of SensorVLD.
    if (profile.startsWith("A5-30")) {
      return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorA530"));
    } else if (profile.startsWith("A5-02")) {
      return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorA502"));
    } else if (profile.startsWith("A5-04")) {
      return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorA504"));
    } else if (profile.startsWith("A5-05")) {
      return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorA505"));
    } else if (profile.startsWith("A5-06")) {
      return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorA506"));
    } else if (profile.startsWith("A5-07")) {
      return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorA507"));
    } else if (profile.startsWith("A5-08")) {
      return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorA508"));
    } else if (profile.startsWith("A5-09")) {
      return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorA509"));
    } else if (profile.startsWith("A5-10")) {
      return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorA510"));
    } else if (profile.startsWith("A5-11")) {
      return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorA511"));
    } else if (profile.startsWith("A5-12")) {
      return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorA512"));
    } else if (profile.startsWith("A5-13")) {
      return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorA513"));
    } else if (profile.startsWith("A5-20")) {
      return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorA520"));
    } else if (profile.startsWith("A5-37")) {
      return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorA537"));
    } else if (profile.startsWith("A5-38")) {
      return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorA538"));
    } else if (profile.startsWith("D2-10")) {
      return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorRBW"));
    } else if (profile.startsWith("D2")) {
      return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorVLD"));
    } else if (profile.startsWith("D1")) {
      return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorMSC"));
    }

    // Only profiles that matched neither an exact case nor a prefix reach this stage, and it uses
    // rorg alone. For example, "A5-14-01" with rorg 0xA5 gets Sensor4BS, and any unlisted rorg
    // gets SensorUNK. A profile starting with "D1" or "D2" never gets here.
    switch(rorg) {
      case 0xF6 : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorRPS"));
      case 0xA5 : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.Sensor4BS"));
      case 0xD5 : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.Sensor1BS"));
      case 0xD1 : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorMSC"));
      case 0xD2 : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorVLD"));
      case 0xD4 : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorUTE"));
      default : return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorUNK"));
    }

  }

  /**
   * Returns null when the key is absent from the properties, through loadIcon's null check.
   */
  public static BufferedImage getIconByKey(final String key) {
    return IconLoader.loadIcon(language.getProperty(key));
  }

  public static BufferedImage getRpsIcon() {
    return IconLoader.loadIcon(language.getProperty("Filenames.Icons.SensorRPS"));
  }

  public static BufferedImage getOemSoftwareIcon() {
    return IconLoader.loadIcon(language.getProperty("Filenames.Icons.OEMSoftwareIcon"));
  }

  public static BufferedImage getFilterIcon() {
    return IconLoader.loadIcon(language.getProperty("Filenames.Icons.btn_filter"));
  }

  public static BufferedImage getEnOceanIcon() {
    return IconLoader.loadIcon(language.getProperty("Filenames.Icons.EnOceanIcon"));
  }

  public static BufferedImage getHddIcon() {
    return IconLoader.loadIcon(language.getProperty("Filenames.Icons.btn_HDD"));
  }

  public static BufferedImage getOemPrintIcon() {
    return IconLoader.loadIcon(language.getProperty("Filenames.Icons.OEMPrintIcon"));
  }

  /**
   * Known codes are 2004, 1703 and 286. Any other code falls to the default, which, like 286,
   * gives the US flag alone. Flag files are loaded by literal file name, not through the
   * properties.
   */
  public static ImageIcon[] getFlagIcons(int locales) {

    ImageIcon[] flagIcons;

    switch (locales) {
      case 2004 :
        flagIcons = new ImageIcon[2];
        flagIcons[0] = new ImageIcon(IconLoader.loadIcon("flag_us.png"));
        flagIcons[1] = new ImageIcon(IconLoader.loadIcon("flag_de.png"));
        break;
      case 1703 :
        flagIcons = new ImageIcon[4];
        flagIcons[0] = new ImageIcon(IconLoader.loadIcon("flag_us.png"));
        flagIcons[1] = new ImageIcon(IconLoader.loadIcon("flag_de.png"));
        flagIcons[2] = new ImageIcon(IconLoader.loadIcon("flag_fr.png"));
        flagIcons[3] = new ImageIcon(IconLoader.loadIcon("flag_es.png"));
        break;
      case 286 :
        flagIcons = new ImageIcon[1];
        flagIcons[0] = new ImageIcon(IconLoader.loadIcon("flag_us.png"));
        break;
      default:
        flagIcons = new ImageIcon[1];
        flagIcons[0] = new ImageIcon(IconLoader.loadIcon("flag_us.png"));
    }

    return flagIcons;
  }

  /**
   * Returns the positions 0 to n-1 for the same codes, so its length matches
   * getFlagIcons(locales).length and each value indexes the icon at that position; e.g. 1703 gives
   * {0,1,2,3} for four icons.
   */
  public static Integer[] getFlagIndexes(int locales) {

    Integer[] flagIdx;

    switch (locales) {
      case 2004 :
        flagIdx = new Integer[]{0,1};
        break;
      case 1703 :
        flagIdx = new Integer[]{0,1,2,3};
        break;
      case 286 :
        flagIdx = new Integer[]{0};
        break;
      default:
        flagIdx = new Integer[]{0};
    }

    return flagIdx;
  }
}
