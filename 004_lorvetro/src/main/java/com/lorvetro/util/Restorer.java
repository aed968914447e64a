package com.lorvetro.util;

import com.lorvetro.discovery.BroadcastSender;
import com.lorvetro.gui.gateway.GatewayConfig;

import java.io.File;

import org.simpleframework.xml.core.Persister;

/**
* Backup of a gateway's configuration (as read from the gateway) to an XML file, and its restore:
* the saved settings are put back into the gateway object and sent to the gateway.
* Local backups go to backup/, cloud backups to backup/cloud/ in the data folder.
 */

public final class Restorer {

  private static File backupFile(GatewayConfig gateway, boolean cloud, boolean auto) {
    File folder = new File(AppSettings.dataFolder, cloud ? "backup/cloud" : "backup");
    folder.mkdirs();
    return new File(folder, gateway.getSerial() + (cloud ? (auto ? "_auto" : "_manual") : "") + ".xml");
  }

  public static boolean backup(GatewayConfig gateway, String ip, boolean cloud) {
    try {
      new Persister().write(gateway, backupFile(gateway, cloud, false));
      return true;
    }
    catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  public static boolean restore(GatewayConfig gateway, String ip) {
    return restore(gateway, backupFile(gateway, false, false));
  }

  public static boolean restore(GatewayConfig gateway, String ip, boolean auto) {
    return restore(gateway, backupFile(gateway, true, auto));
  }

  private static boolean restore(GatewayConfig gateway, File file) {
    if (!file.exists()) {
      return false;
    }
    try {
      gateway.clearSensors();
      new Persister().read(gateway, file);
      gateway.markDirty();
      BroadcastSender.sendGatewayConfig(gateway);
      return true;
    }
    catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }
}
