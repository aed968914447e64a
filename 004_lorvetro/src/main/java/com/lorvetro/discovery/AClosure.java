/*
 * Listens on UDP port 44466 for replies from gateways and applies each accepted reply to the
 * device model, the gateway list and the log. Each datagram is decoded with DataInputStream as
 * big-endian ints, booleans and modified-UTF strings, so every branch must read its fields in
 * exactly the order the sender wrote them. A reply is handled only when its header matches and its
 * serial equals BroadcastSender.serial. Its source string is then stored in the shared static
 * BroadcastSender.source, which every later DeviceManager call and log line uses as the gateway
 * key. A command int picks the branch, and command 162 carries a further sub-code that picks which
 * settings follow.
 */
package com.lorvetro.discovery;

import com.lorvetro.beg.configuration.CustomName;
import com.lorvetro.gui.GatewayListPanel;
import com.lorvetro.gui.gateway.GatewayConfig;
import com.lorvetro.sensor.DeviceManager;
import com.lorvetro.util.SensorStorage;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

import javax.swing.JOptionPane;

/**
 * Runnable meant to run on its own thread; the socket is its only state, created once in the
 * constructor and read by every loop pass.
 */
final class AClosure implements Runnable {
    /**
     * Stays null if binding fails, and run then returns at once without receiving anything.
     */
    private DatagramSocket datagramSocket = null;

    // the port is bound before the thread starts, so that no early answer to the first announce is lost
    AClosure() {
        try {
            datagramSocket = new DatagramSocket(44466);
            // With a 500 ms timeout, receive throws SocketTimeoutException when nothing arrives;
            // the outer catch swallows it and the loop simply calls receive again.
            datagramSocket.setSoTimeout(500);
        } catch (Exception e) {
            // A failure here, for example the port already being bound, leaves the socket null.
            e.printStackTrace();
        }
    }

    @Override
    public final void run() {
        if (datagramSocket == null) {
            return;
        }
        // One 10240-byte buffer is reused for every datagram; DatagramSocket drops whatever part
        // of a longer datagram does not fit.
        byte[] buffer = new byte[10240];

        // The loop has no exit, and the outer catch absorbs every exception, timeouts included, so
        // one bad packet never stops the listener.
        while(true) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, 10240);
                datagramSocket.receive(packet);
                byte[] packetBuffer = packet.getData();
                byte[] packetTrunkated = new byte[packet.getLength()];
                System.arraycopy(packet.getData(), 0, packetTrunkated, 0, packet.getLength());
                ByteArrayInputStream bain = new ByteArrayInputStream(packetBuffer);
                DataInputStream in = new DataInputStream(bain);
                // The && short-circuits, so the second int is read only when the first is 47761; a
                // reply is accepted only if it starts with 47761 followed by 60.
                if (in.readInt() == 47761 && in.readInt() == 60) {
                    String serial = in.readUTF();
                    if (serial.equals(BroadcastSender.serial)) {
                        // Must be set before the switch, since every branch below, including the
                        // dialog and removal in 163, reads the gateway key from this shared field.
                        BroadcastSender.source = in.readUTF();

                        try {
                            // Values other than 161, 162 and 163 match no case and the packet is
                            // dropped without any action.
                            switch(in.readInt()) {
                                case 161:
                                    // Java evaluates arguments left to right, so the four ints are
                                    // taken from the stream in the same order as the constructor
                                    // parameters.
                                    GatewayConfig gatewayConfig = new GatewayConfig(BroadcastSender.source, in.readInt(), in.readInt(), in.readInt(), in.readInt());
                                    DeviceManager.addGateway(gatewayConfig);
                                    com.lorvetro.gui.AirConfig.appendLog("GATEWAY FOUND 0x" + BroadcastSender.source, 12, BroadcastSender.msgSent, true);
                                    break;
                                case 162:
                                    // Sub-code choosing which settings block follows; an unknown
                                    // value matches no case and nothing is updated or logged.
                                    int response = in.readInt();
                                    String ssid;
                                    String pass;
                                    boolean meshBGE;
                                    switch(response) {
                                        case 1:
                                            boolean netType = in.readBoolean();
                                            boolean enabled = in.readBoolean();
                                            // Three addresses follow, IP, subnet and gateway, each
                                            // sent as four separate ints, twelve ints in all.
                                            int ip1 = in.readInt();
                                            int ip2 = in.readInt();
                                            int ip3 = in.readInt();
                                            int ip4 = in.readInt();
                                            int sn1 = in.readInt();
                                            int sn2 = in.readInt();
                                            int sn3 = in.readInt();
                                            int sn4 = in.readInt();
                                            int gw1 = in.readInt();
                                            int gw2 = in.readInt();
                                            int gw3 = in.readInt();
                                            int gw4 = in.readInt();
                                            ssid = in.readUTF();
                                            pass = in.readUTF();
                                            DeviceManager.updateGatewayNetwork(BroadcastSender.source, netType, enabled, ip1, ip2, ip3, ip4, sn1, sn2, sn3, sn4, gw1, gw2, gw3, gw4, ssid, pass);
                                            com.lorvetro.gui.AirConfig.appendLog("GATEWAY 0x" + BroadcastSender.source + " NETWORK CONFIG RECEIVED", 12, BroadcastSender.msgSent, true);
                                            break;
                                        case 2:
                                            int enc = in.readInt();
                                            ssid = "";
                                            pass = "";
                                            // The two strings are present only when enc is above
                                            // zero; with enc 0 nothing more is read and both are
                                            // passed on as empty strings.
                                            if (enc > 0) {
                                                ssid = in.readUTF();
                                                pass = in.readUTF();
                                            }

                                            DeviceManager.updateGatewayWifi(BroadcastSender.source, enc, ssid, pass);
                                            com.lorvetro.gui.AirConfig.appendLog("GATEWAY 0x" + BroadcastSender.source + " WLAN CONFIG RECEIVED", 12, BroadcastSender.msgSent, true);
                                            break;
                                        case 3:
                                            ssid = in.readUTF();
                                            pass = in.readUTF();
                                            int powerL = in.readInt();
                                            int channel = in.readInt();
                                            meshBGE = in.readBoolean();
                                            String location = in.readUTF();
                                            int bacID = in.readInt();
                                            int bacPort = in.readInt();
                                            int mqtt_active = in.readInt();
                                            String mqtt_broker = "";
                                            String mqtt_user = "";
                                            String mqtt_password = "";
                                            // Broker, user and password follow only when
                                            // mqtt_active is exactly 1; any other value, such as 0
                                            // or 2, leaves all three empty.
                                            if (mqtt_active == 1) {
                                                mqtt_broker = in.readUTF();
                                                mqtt_user = in.readUTF();
                                                mqtt_password = in.readUTF();
                                            }

                                            DeviceManager.updateGatewayConfig(BroadcastSender.source, ssid, pass, powerL, channel, meshBGE, location, bacID, bacPort, mqtt_active, mqtt_broker, mqtt_user, mqtt_password);
                                            com.lorvetro.gui.AirConfig.appendLog("GATEWAY 0x" + BroadcastSender.source + " RADIO CONFIG RECEIVED", 12, BroadcastSender.msgSent, true);
                                            break;
                                        case 4:
                                            int bbmd_IP1 = in.readInt();
                                            int bbmd_IP2 = in.readInt();
                                            int bbmd_IP3 = in.readInt();
                                            int bbmd_IP4 = in.readInt();
                                            int bbmd_Port = in.readInt();
                                            int bbmd_Ttl = in.readInt();
                                            DeviceManager.updateGatewayBbmd(BroadcastSender.source, bbmd_IP1, bbmd_IP2, bbmd_IP3, bbmd_IP4, bbmd_Port, bbmd_Ttl);
                                            com.lorvetro.gui.AirConfig.appendLog("GATEWAY 0x" + BroadcastSender.source + " FDR CONFIG RECEIVED", 12, BroadcastSender.msgSent, true);
                                            break;
                                        case 5:
                                            // The ssid variable is reused here to hold this
                                            // reply's first string, which is passed to
                                            // addSensorToGateway and shown in the log.
                                            ssid = in.readUTF();
                                            int objectID = in.readInt();
                                            int deviceType = in.readInt();
                                            int deviceSubType = in.readInt();
                                            DeviceManager.addSensorToGateway(BroadcastSender.source, ssid, objectID, deviceType, deviceSubType);
                                            com.lorvetro.gui.AirConfig.appendLog("GATEWAY 0x" + BroadcastSender.source + " SENSOR RECEIVED (" + ssid + ")", 12, BroadcastSender.msgSent, true);
                                            break;
                                        case 6:
                                            ssid = in.readUTF();
                                            int cnBac_index = in.readInt();
                                            pass = in.readUTF();
                                            // The fourth CustomName argument is read inline, so it
                                            // comes from the stream after pass.
                                            CustomName customName = new CustomName(ssid, cnBac_index, pass, in.readUTF());
                                            DeviceManager.saveCustomName(customName);
                                            com.lorvetro.gui.AirConfig.appendLog("GATEWAY 0x" + BroadcastSender.source + " CUSTOM NAME RECEIVED ", 12, BroadcastSender.msgSent, true);
                                            break;
                                        case 7:
                                            // These defaults, false and 0, are what
                                            // updateGatewayMesh receives whenever meshBGE is
                                            // false, because the wired flag and the four address
                                            // ints are then not sent.
                                            boolean meshWired = false;
                                            int mesh_ip1 = 0;
                                            int mesh_ip2 = 0;
                                            int mesh_ip3 = 0;
                                            int mesh_ip4 = 0;
                                            meshBGE = in.readBoolean();
                                            if (meshBGE) {
                                                meshWired = in.readBoolean();
                                                mesh_ip1 = in.readInt();
                                                mesh_ip2 = in.readInt();
                                                mesh_ip3 = in.readInt();
                                                mesh_ip4 = in.readInt();
                                                System.out.println("WIRED: " + mesh_ip4);
                                            }

                                            // These four ints follow whether or not the optional
                                            // block above was present.
                                            int mesh_Network = in.readInt();
                                            int mesh_TXP = in.readInt();
                                            int mesh_Channel = in.readInt();
                                            int mesh_ID = in.readInt();
                                            DeviceManager.updateGatewayMesh(BroadcastSender.source, mesh_ip1, mesh_ip2, mesh_ip3, mesh_ip4, meshWired, meshBGE, mesh_Network, mesh_TXP, mesh_Channel, mesh_ID);
                                            com.lorvetro.gui.AirConfig.appendLog("GATEWAY 0x" + BroadcastSender.source + " MESH SETTINGS RECEIVED ", 12, BroadcastSender.msgSent, true);
                                            break;
                                        case 99:
                                            // Sub-code 99 resets the gateway and logs in
                                            // errorColor instead of msgSent.
                                            DeviceManager.resetGateway(BroadcastSender.source);
                                            com.lorvetro.gui.AirConfig.appendLog("GATEWAY 0x" + BroadcastSender.source + " AUTHENTICATION ERROR", 12, BroadcastSender.errorColor, true);
                                            break;
                                        case 100:
                                            // Sub-code 100 ends the sequence: the gateway is
                                            // activated and then the custom names gathered through
                                            // sub-code 6 are written to storage.
                                            DeviceManager.activateGateway(BroadcastSender.source);
                                            com.lorvetro.gui.AirConfig.appendLog("GATEWAY 0x" + BroadcastSender.source + " COMPLETE", 12, BroadcastSender.msgSent, true);
                                            SensorStorage.saveCustomNames();
                                    }
                                    break;
                                case 163:
                                    com.lorvetro.gui.AirConfig.appendLog("GATEWAY 0x" + BroadcastSender.source + " CONFIGURATION COMPLETE", 12, BroadcastSender.msgSent, true);
                                    // The modal dialog runs on this receiver thread, so no replies
                                    // are read until the user answers; option type 0 is
                                    // YES_NO_OPTION and 0 is returned for Yes.
                                    int sel = JOptionPane.showConfirmDialog(com.lorvetro.gui.AirConfig.getFrame(), "Gateway: 0x" + BroadcastSender.source + " has received the new configuration!\nReboot?", "Configuration OK", 0);
                                    if (sel == 0) {
                                        // Only on Yes is a query sent to the gateway and the
                                        // gateway dropped from both the device model and the list
                                        // panel.
                                        BroadcastSender.sendQuery(BroadcastSender.source);
                                        DeviceManager.removeGateway(BroadcastSender.source);
                                        GatewayListPanel.removeGateway(BroadcastSender.source);
                                    }
                            }
                        } catch (Exception e) {
                            // A reply shorter than its branch expects ends in an EOFException
                            // here; it is printed and the finally block still closes both streams.
                            e.printStackTrace();
                        } finally {
                            try {
                                in.close();
                            } catch (Exception e) {
                            }

                            try {
                                bain.close();
                            } catch (Exception e) {
                            }

                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
