/*
 * Listens on UDP port 44466 for replies from a device during a configuration session and passes
 * the decoded settings to DeviceConfigStore, logging each step through AirConfig. Each datagram is
 * read with DataInputStream in a fixed order: a header, the serial the reply is addressed to, the
 * sender's id, a message code and, for code 162, a sub-type that decides which fields follow. The
 * static fields DeviceCommands.serial and DeviceCommands.source are shared with the command side.
 * serial must match before a reply is accepted, and source is overwritten by each accepted packet
 * and then used as the key for the store and log calls. Sub-type 100 ends the session through
 * ConnectSession.finish, and code 163 offers a reboot in a confirmation dialog.
 */
package com.lorvetro.wam;

import com.lorvetro.beg.configuration.CustomName;
import com.lorvetro.config.DeviceConfigStore;
import com.lorvetro.gui.AirConfig;
import com.lorvetro.gui.MainFrame;
import com.lorvetro.gui.device.DeviceAnnouncement;
import com.lorvetro.session.ConnectSession;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

import javax.swing.JOptionPane;

/**
 * Once the socket is open, run never returns, so it occupies whichever thread calls it; the class
 * has no fields, so all its state lives in locals and in DeviceCommands.
 */
final class AClosure implements Runnable {
   @Override
   public final void run() {
      // Kept null until construction succeeds, so the failure path can tell whether there is
      // anything to close.
      DatagramSocket datagramSocket = null;
      // One 10240-byte buffer is reused for every datagram; receive truncates longer datagrams to
      // this size.
      byte[] buffer = new byte[10240];

      // With the 500 ms timeout, receive throws a timeout exception when nothing arrives. The
      // outer catch swallows it and the loop tries again, so it never blocks indefinitely.
      try {
         (datagramSocket = new DatagramSocket(44466)).setSoTimeout(500);
      } catch (Exception e) {
         // If the port cannot be bound, for example because another socket already holds 44466,
         // the listener gives up and run returns without retrying.
         e.printStackTrace();
         if (datagramSocket != null) {
            datagramSocket.close();
         }
         return;
      }

      // There is no exit condition; every failure inside one round is absorbed, so a single bad
      // datagram never stops the listening.
      while(true) {
         // Receive timeouts, a header mismatch and any other error not handled further in end up
         // in the empty catch at the end of this try and are ignored.
         try {
            // A new packet is made each round so its length starts again at the full buffer size;
            // receive then shrinks it to the size of the datagram.
            DatagramPacket datagramPacket = new DatagramPacket(buffer, 10240);
            datagramSocket.receive(datagramPacket);
            byte[] rxbuffer = datagramPacket.getData();
            byte[] rxbuffer_trunkated = new byte[datagramPacket.getLength()];
            System.arraycopy(datagramPacket.getData(), 0, rxbuffer_trunkated, 0, datagramPacket.getLength());
            // Parsing reads from the shared buffer; DataInputStream reads big-endian four-byte
            // ints, one-byte booleans (nonzero means true) and length-prefixed modified UTF-8
            // strings.
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(rxbuffer);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            // Only packets with the expected header and this device's serial are handled
            if (dataInputStream.readInt() == 47761 && dataInputStream.readInt() == 60) {
               // A packet addressed to another serial is dropped without any log, and nothing is
               // handled until DeviceCommands.serial holds a matching value.
               String key = dataInputStream.readUTF();
               if (key.equals(DeviceCommands.serial)) {
                  // Stored in the shared static field, where it stays until the next accepted
                  // packet overwrites it; every handler below reads the sender id from there.
                  DeviceCommands.source = dataInputStream.readUTF();

                  try {
                     try {
                        // Code 161 is a discovery announcement, 162 carries one configuration
                        // block chosen by a sub-type, and 163 confirms that a sent configuration
                        // was applied; any other code skips to the next datagram.
                        switch (dataInputStream.readInt()) {
                           case 161:
                              int c_version = dataInputStream.readInt();
                              int c_protocol = dataInputStream.readInt();
                              int c_program = dataInputStream.readInt();
                              int c_build = dataInputStream.readInt();
                              int c_rssi = 0;
                              // An RSSI int is read only when version exceeds 1, protocol or
                              // program is positive, or build exceeds 19. For example, version 1,
                              // protocol 0, program 0, build 19 leaves rssi at 0, while build 20
                              // reads one more int.
                              if (c_version > 1 || (c_protocol > 0 | c_program > 0) || c_build > 19) {
                                 c_rssi = dataInputStream.readInt();
                              }

                              // Every success log call in this method passes the same trailing
                              // arguments 12, DeviceCommands.msgSent and true.
                              DeviceConfigStore.addDevice(new DeviceAnnouncement(DeviceCommands.source, c_version, c_protocol, c_program, c_build, c_rssi));
                              AirConfig.log("WAM CONNECT FOUND 0x" + DeviceCommands.source, 12, DeviceCommands.msgSent, true);
                              break;
                           case 162:
                              // The stream has no field tags, so the reads in each case must
                              // follow the sender's field order exactly; one missing or extra read
                              // shifts every later value.
                              int type = dataInputStream.readInt();
                              switch (type) {
                                 case 1:
                                    boolean isDHCP = dataInputStream.readBoolean();
                                    boolean isMESH = dataInputStream.readBoolean();
                                    int ip1 = dataInputStream.readInt();
                                    int ip2 = dataInputStream.readInt();
                                    int ip3 = dataInputStream.readInt();
                                    int ip4 = dataInputStream.readInt();
                                    int sub1 = dataInputStream.readInt();
                                    int sub2 = dataInputStream.readInt();
                                    int sub3 = dataInputStream.readInt();
                                    int sub4 = dataInputStream.readInt();
                                    int gw1 = dataInputStream.readInt();
                                    int gw2 = dataInputStream.readInt();
                                    int gw3 = dataInputStream.readInt();
                                    int gw4 = dataInputStream.readInt();
                                    String MAC = dataInputStream.readUTF();
                                    String hostn = dataInputStream.readUTF();
                                    DeviceConfigStore.setNetworkConfig(DeviceCommands.source, isDHCP, isMESH, ip1, ip2, ip3, ip4, sub1, sub2, sub3, sub4, gw1, gw2, gw3, gw4, MAC, hostn);
                                    AirConfig.log("WAM CONNECT 0x" + DeviceCommands.source + " NETWORK CONFIG RECEIVED", 12, DeviceCommands.msgSent, true);
                                    break;
                                 case 2:
                                    int WLANEncryption = dataInputStream.readInt();
                                    String s_WLANssid = "";
                                    String s_WLANkey = "";
                                    // SSID and key are present only when the encryption value is
                                    // positive; with 0 both stay empty strings and nothing more is
                                    // read.
                                    if (WLANEncryption > 0) {
                                       s_WLANssid = dataInputStream.readUTF();
                                       s_WLANkey = dataInputStream.readUTF();
                                    }

                                    DeviceConfigStore.setWlanConfig(DeviceCommands.source, WLANEncryption, s_WLANssid, s_WLANkey);
                                    AirConfig.log("WAM CONNECT 0x" + DeviceCommands.source + " WLAN CONFIG RECEIVED", 12, DeviceCommands.msgSent, true);
                                    break;
                                 case 3:
                                    String DHCP_NAME = dataInputStream.readUTF();
                                    String radioKey = dataInputStream.readUTF();
                                    int radioPower = dataInputStream.readInt();
                                    int radioChannel = dataInputStream.readInt();
                                    boolean fahr = dataInputStream.readBoolean();
                                    String deviceLocation = dataInputStream.readUTF();
                                    int deviceBACID = dataInputStream.readInt();
                                    int devicePort = dataInputStream.readInt();
                                    int devicemqtt_active = dataInputStream.readInt();
                                    String devicemqtt_broker = "";
                                    String devicemqtt_user = "";
                                    String devicemqtt_password = "";
                                    // Broker, user and password follow only when the flag is
                                    // exactly 1; any other value leaves them empty and reading
                                    // stops there.
                                    if (devicemqtt_active == 1) {
                                       devicemqtt_broker = dataInputStream.readUTF();
                                       devicemqtt_user = dataInputStream.readUTF();
                                       devicemqtt_password = dataInputStream.readUTF();
                                    }

                                    DeviceConfigStore.setRadioConfig(DeviceCommands.source, DHCP_NAME, radioKey, radioPower, radioChannel, fahr, deviceLocation, deviceBACID, devicePort, devicemqtt_active, devicemqtt_broker, devicemqtt_user, devicemqtt_password);
                                    AirConfig.log("WAM CONNECT 0x" + DeviceCommands.source + " RADIO CONFIG RECEIVED", 12, DeviceCommands.msgSent, true);
                                    break;
                                 case 4:
                                    // Four address octets, then port and time-to-live, all stored
                                    // together as the FDR block.
                                    int bbmd_IP1 = dataInputStream.readInt();
                                    int bbmd_IP2 = dataInputStream.readInt();
                                    int bbmd_IP3 = dataInputStream.readInt();
                                    int bbmd_IP4 = dataInputStream.readInt();
                                    int bbmd_Port = dataInputStream.readInt();
                                    int bbmd_Ttl = dataInputStream.readInt();
                                    DeviceConfigStore.setFdrConfig(DeviceCommands.source, bbmd_IP1, bbmd_IP2, bbmd_IP3, bbmd_IP4, bbmd_Port, bbmd_Ttl);
                                    AirConfig.log("WAM CONNECT 0x" + DeviceCommands.source + " FDR CONFIG RECEIVED", 12, DeviceCommands.msgSent, true);
                                    break;
                                 case 5:
                                    // Each sensor arrives in its own message, so addSensor runs
                                    // once per message under the same source id.
                                    String sserial = dataInputStream.readUTF();
                                    int objectID = dataInputStream.readInt();
                                    int deviceType = dataInputStream.readInt();
                                    int deviceSubType = dataInputStream.readInt();
                                    DeviceConfigStore.addSensor(DeviceCommands.source, sserial, objectID, deviceType, deviceSubType);
                                    AirConfig.log("WAM CONNECT 0x" + DeviceCommands.source + " SENSOR RECEIVED (" + sserial + ")", 12, DeviceCommands.msgSent, true);
                                    break;
                                 case 6:
                                    String cnserial = dataInputStream.readUTF();
                                    int cnBac_index = dataInputStream.readInt();
                                    String cnBac_name = dataInputStream.readUTF();
                                    String cnBac_des = dataInputStream.readUTF();
                                    // Unlike the other blocks, custom names are keyed by the
                                    // serial and index in the payload, not by source.
                                    DeviceConfigStore.setCustomName(new CustomName(cnserial, cnBac_index, cnBac_name, cnBac_des));
                                    AirConfig.log("WAM CONNECT 0x" + DeviceCommands.source + " CUSTOM NAME RECEIVED ", 12, DeviceCommands.msgSent, true);
                                    break;
                                 case 7:
                                    // These defaults remain when mesh_bge is false. In that case
                                    // the status flag and the address are absent from the stream,
                                    // and the four shared ints follow at once.
                                    boolean mesh_bge = false;
                                    boolean mesh_st = false;
                                    int mesh_ip1 = 0;
                                    int mesh_ip2 = 0;
                                    int mesh_ip3 = 0;
                                    int mesh_ip4 = 0;
                                    mesh_bge = dataInputStream.readBoolean();
                                    if (mesh_bge) {
                                       mesh_st = dataInputStream.readBoolean();
                                       mesh_ip1 = dataInputStream.readInt();
                                       mesh_ip2 = dataInputStream.readInt();
                                       mesh_ip3 = dataInputStream.readInt();
                                       mesh_ip4 = dataInputStream.readInt();
                                    }

                                    int mesh_Network = dataInputStream.readInt();
                                    int mesh_Txpower = dataInputStream.readInt();
                                    int mesh_Channel = dataInputStream.readInt();
                                    int mesh_ID = dataInputStream.readInt();
                                    DeviceConfigStore.setMeshConfig(DeviceCommands.source, mesh_ip1, mesh_ip2, mesh_ip3, mesh_ip4, mesh_st, mesh_bge, mesh_Network, mesh_Txpower, mesh_Channel, mesh_ID);
                                    AirConfig.log("WAM CONNECT 0x" + DeviceCommands.source + " MESH SETTINGS RECEIVED ", 12, DeviceCommands.msgSent, true);
                                    break;
                                 case 99:
                                    // Marks the device as failing authentication and logs with
                                    // msgAuthError instead of msgSent.
                                    DeviceConfigStore.setAuthError(DeviceCommands.source);
                                    AirConfig.log("WAM CONNECT 0x" + DeviceCommands.source + " AUTHENTICATION ERROR", 12, DeviceCommands.msgAuthError, true);
                                    break;
                                 case 100:
                                    // Marks the last message of a configuration read: the device
                                    // is flagged complete, then ConnectSession.finish closes the
                                    // session. As the final case it needs no break.
                                    DeviceConfigStore.setComplete(DeviceCommands.source);
                                    AirConfig.log("WAM CONNECT 0x" + DeviceCommands.source + " COMPLETE", 12, DeviceCommands.msgSent, true);
                                    ConnectSession.finish();
                              }
                              break;
                           case 163:
                              AirConfig.log("WAM CONNECT 0x" + DeviceCommands.source + " CONFIGURATION COMPLETE", 12, DeviceCommands.msgSent, true);
                              // Option type 0 is YES_NO_OPTION and result 0 is YES_OPTION, so only
                              // an explicit Yes takes the reboot path. The dialog is modal on this
                              // thread, so no further datagrams are read until it is answered.
                              int dialogResult = JOptionPane.showConfirmDialog(AirConfig.getFrame(), "WAM Connect: 0x" + DeviceCommands.source + " has received the new configuration!\nReboot?", "Configuration OK", 0);
                              if (dialogResult == 0) {
                                 // The device is removed and its configuration confirmed in the
                                 // store before MainFrame.restart is called.
                                 DeviceCommands.removeDevice(DeviceCommands.source);
                                 DeviceConfigStore.confirmConfig(DeviceCommands.source);
                                 MainFrame.restart();
                              }
                              break;
                           default:
                              // Skips to the next datagram; the finally block below still runs
                              // first.
                              continue;
                        }
                     } catch (Exception e) {
                        // A failure while parsing or handling one packet is printed and skipped,
                        // so listening goes on.
                        e.printStackTrace();
                        continue;
                     }
                  } finally {
                     // Runs on every exit from the handler, including the continue statements.
                     // Closing a ByteArrayInputStream has no effect, and any failure here is
                     // ignored.
                     try {
                        dataInputStream.close();
                     } catch (Exception ignored) {
                     }

                     try {
                        byteArrayInputStream.close();
                     } catch (Exception ignored) {
                     }

                  }
               }
            }
         } catch (Exception ignored) {
         }
      }
   }
}
