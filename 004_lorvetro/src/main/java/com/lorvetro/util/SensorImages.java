package com.lorvetro.util;

import com.lorvetro.sensor.Sensor;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.HashMap;

import javax.imageio.ImageIO;

/**
* This class acts as a store for the sensor images.  It caches images and loads
* them from a specific package regardless of the current working directory.
 */

public class SensorImages {
  /**
   * Keyed by file name and never evicted, so each image is read once for the application's
   * lifetime.
   */
  private static HashMap<String,BufferedImage> imageCache = new HashMap<String,BufferedImage>();
  private static boolean cacheEnabled = true;
  
  /**
   * Load an image.
   */
  private static BufferedImage loadImage(String fname) {
    // if we passed in a null file name, use our unknown image
    while (fname == null) fname = "sen_unk.png";

    // With caching off, every call reads the resource again, and any failure returns null instead
    // of the unknown image.
    if (!cacheEnabled) {
      try {
        BufferedImage image = ImageIO.read(openResource("mif", fname));
        return image;
      }
      catch (Exception e) {
        return null;
      }
    }
    else {
      return loadCachedImage(fname);
    }
  }

  /**
   * Return an image from the cache, loading and caching it on first use.
   */
  private static BufferedImage loadCachedImage(String fname) {
    // A null name falls back to the unknown image.
    if (fname == null) return loadImage("sen_unk.png");
    BufferedImage ret = imageCache.get(fname);
    if (ret == null) {
      try {
        // openResource gives null for a missing resource, and ImageIO.read rejects a null stream,
        // so a missing file ends up in the catch.
        ret = ImageIO.read(openResource("mif", fname));
      }
      catch (Exception e) {
        System.out.println("Not found: " + fname);
        // Failures are not cached, so the next call for the same name tries the read again.
        return loadImage("sen_unk.png");    // return our unknown image
      }
      
      // cache the image
      imageCache.put(fname, ret);
      
      return ret;
    }
    else return ret;
  }
  
  private static InputStream openResource(String pkname, String fname) {
    // The path starts at the classpath root, so "mif" and "WAI.png" give "/mif/WAI.png" whatever
    // the working directory or this class's package.
    String resname = "/" + pkname + "/" + fname;
    return SensorImages.class.getResourceAsStream(resname);
  }
  
  /**
   * Return the appropriate sensor image for the sensor's device type.
   */
    public static BufferedImage sensorImage(Sensor sensor) {
        // Device types 1 to 5 have their own images and any other value gets unknown.png. The
        // sensor must not be null.
        switch (sensor.getDeviceType()) {
            case 1:
                return loadImage("WFP900.png");
            case 2: 
                return loadImage("WTH900-LL-BB.png");
            case 3: 
                return loadImage("WTH900-QSL.png");
            case 4: 
                return loadImage("WTH900-Q.png");
            case 5: 
                return loadImage("WAI.png");
            default:
                return loadImage("unknown.png");
        }
    }

  /** Return the button image. */
  public static BufferedImage buttonImage() {
    return loadImage("btn_hdd.png");
  }
  
  /** Return the WAM image. */
  public static BufferedImage wamImage(boolean isAuthFail) {
    if(isAuthFail)
        return loadImage("WAM_locked.png");
    else
        return loadImage("WAM.png");
  }
    public static BufferedImage getImage(String filename){
        return loadImage(filename);
    }
  
  /** Return the AirConfig icon image. */
    public static BufferedImage airConfigIcon() {
        return loadImage("icon_airconfig.png");
    }
}
