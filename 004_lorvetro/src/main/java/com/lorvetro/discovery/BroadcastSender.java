package com.lorvetro.discovery;

import com.lorvetro.beg.configuration.CustomName;
import com.lorvetro.sensor.DeviceManager;
import com.lorvetro.sensor.Sensor;
import com.lorvetro.util.BitOps;
import com.lorvetro.gui.AirConfig;
import com.lorvetro.gui.gateway.GatewayConfig;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * All state is static and shared by every caller. Building a second instance replaces serial and
 * the worker reference and starts another thread.
 */
public final class BroadcastSender
{
    //
    //fields
    //

    private static Thread worker;
    /**
     * Set only by the constructor, as a hex string, and written as the sender field of every
     * frame. Until the constructor runs it is null, and DataOutputStream.writeUTF(null) throws
     * NullPointerException. The send methods catch that exception, so no frame goes out before
     * construction.
     */
    static String serial;
    static String source;

    //
    //set up for msg output
    //

    static Color msgSent = AirConfig.getColor("mes.output.sndMessage");
    /**
     * Like msgSent above, this colour is read from AirConfig once, when the class is first
     * initialized, not each time a message is sent.
     */
    static Color errorColor = AirConfig.getColor("mes.output.errorMessage");

    //
    //public constructor
    //

    public BroadcastSender(byte[] argSerial)
    {
        //
        //store local serial as hex string
        //

        serial = BitOps.toHexString(argSerial);

        //
        //start main thread for this class
        //

        worker = new Thread(new AClosure());
        // serial is assigned before start(). Actions before Thread.start are visible to the new
        // thread, so the worker sees serial already set.
        worker.start();
    }

    //
    //send raw sensor packet to destination
    //

    public static void sendRaw(String argDestination, String argSensorSerial, byte[] packet)
    {

        // Code 7 frame. The payload is the sensor serial, then the raw packet's length as an int,
        // then the raw bytes. The length prefix tells a reader where the raw bytes end and the
        // closing int begins. For example, a 3-byte packet adds 4 + 3 = 7 bytes after the sensor
        // serial string.
        try
        {

            //
            //create packet
            //

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // DataOutputStream writes each int as four big-endian bytes, and writeUTF writes a
            // two-byte length followed by modified UTF-8. Every string field is therefore
            // self-delimiting, and a reader can walk the frame field by field in the order
            // written.
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

            //
            //start of packet marker
            //

            dataOutputStream.writeInt(47761);
            // These two ints open every frame built in this class, so a reader can check the first
            // eight bytes before parsing anything else.
            dataOutputStream.writeInt(60);

            //
            //write destination address
            //

            dataOutputStream.writeUTF(argDestination);

            //
            //write local serial
            //

            dataOutputStream.writeUTF(serial);

            //
            //write packet data
            //

            dataOutputStream.writeInt(7);
            dataOutputStream.writeUTF(argSensorSerial);
            // The count is taken from the array itself, so it always matches the bytes written by
            // the next call. A null packet throws NullPointerException here, which is caught below
            // before anything is sent.
            dataOutputStream.writeInt(packet.length);
            dataOutputStream.write(packet);

            //
            //end of packet
            //

            dataOutputStream.writeInt(62);

            //
            //broadcast packet
            //

            broadcastPacket(byteArrayOutputStream.toByteArray());
            }
            catch (Exception error)
            {
                // Failures reach this catch before broadcastPacket runs, so no partial frame is
                // broadcast. Examples are a null argument, or a string whose encoded form exceeds
                // 65535 bytes, which makes writeUTF throw UTFDataFormatException.
                error.printStackTrace();
            }
    }

    //
    //announce local device
    //

    public static void sendAnnounce()
    {

        // Code 1 frame with no payload, addressed to every device. Worked size with an 8-character
        // serial: 8 bytes of start markers, 2 + 8 for the destination, 2 + 8 for the serial, 4 for
        // the code and 4 for the closing int, 36 bytes in all.
        try
        {

            //
            //create packet
            //

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

            //
            //start of packet marker
            //

            dataOutputStream.writeInt(47761);
            dataOutputStream.writeInt(60);

            //
            //write destination address - broadcast to whole network
            //

            dataOutputStream.writeUTF("FFFFFFFF");

            //
            //write local serial
            //

            dataOutputStream.writeUTF(serial);

            //
            //write packet data
            //

            dataOutputStream.writeInt(1);

            //
            //end of packet
            //

            dataOutputStream.writeInt(62);


            //
            //broadcast packet
            //

            broadcastPacket(byteArrayOutputStream.toByteArray());
            }
            catch (Exception error)
            {
                error.printStackTrace();
            }
    }

    //
    //public method to query for gateway data
    //

    public static void sendQuery(String argDestination)
    {

        // Code 177 frame with no payload. Its size depends only on the lengths of the destination
        // and serial strings.
        try
        {

            //
            //create packet
            //

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

            //
            //start of packet marker
            //

            dataOutputStream.writeInt(47761);
            dataOutputStream.writeInt(60);

            //
            //write destination address
            //

            dataOutputStream.writeUTF(argDestination);

            //
            //write local serial
            //

            dataOutputStream.writeUTF(serial);

            //
            //write packet data
            //

            dataOutputStream.writeInt(177);

            //
            //end of packet
            //

            dataOutputStream.writeInt(62);

            //
            //broadcast packet
            //

            broadcastPacket(byteArrayOutputStream.toByteArray());
            }
            catch (Exception error)
            {
                error.printStackTrace();
            }
    }

    //
    //public method to send password
    //

    public static void sendPassword(String argDestination, String password)
    {

        // Code 178 frame whose only payload is the password, written unchanged as one UTF string.
        try
        {

            //
            //create packet
            //

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

            //
            //start of packet marker
            //

            dataOutputStream.writeInt(47761);
            dataOutputStream.writeInt(60);

            //
            //write destination address
            //

            dataOutputStream.writeUTF(argDestination);

            //
            //write local serial
            //

            dataOutputStream.writeUTF(serial);

            //
            //write packet data
            //

            dataOutputStream.writeInt(178);
            dataOutputStream.writeUTF(password);

            //
            //end of packet
            //

            dataOutputStream.writeInt(62);

            //
            //broadcast packet
            //

            broadcastPacket(byteArrayOutputStream.toByteArray());
            }
            catch (Exception error)
            {
                error.printStackTrace();
            }
    }

    //
    //sendReset
    //

    public static void sendReset(String argDestination)
    {

        // Same shape as sendQuery; only the code, 179, differs.
        try
        {

            //
            //create packet
            //

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

            //
            //start of packet marker
            //

            dataOutputStream.writeInt(47761);
            dataOutputStream.writeInt(60);

            //
            //write destination address
            //

            dataOutputStream.writeUTF(argDestination);

            //
            //write local serial
            //

            dataOutputStream.writeUTF(serial);

            //
            //write packet data
            //

            dataOutputStream.writeInt(179);

            //
            //end of packet
            //

            dataOutputStream.writeInt(62);

            //
            //broadcast packet
            //

            broadcastPacket(byteArrayOutputStream.toByteArray());
            }
            catch (Exception error)
            {
                error.printStackTrace();
            }
    }

    //
    //sendLogin
    //

    public static void sendLogin(String argDestination, String argPassword)
    {

        // Code 2 frame with one string payload. It has the same layout as sendPassword, so a
        // reader tells the two apart only by the code int.
        try
        {

            //
            //create packet
            //

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

            //
            //start of packet marker
            //

            dataOutputStream.writeInt(47761);
            dataOutputStream.writeInt(60);

            //
            //write destination address
            //

            dataOutputStream.writeUTF(argDestination);

            //
            //write local serial
            //

            dataOutputStream.writeUTF(serial);

            //
            //write packet data
            //

            dataOutputStream.writeInt(2);
            dataOutputStream.writeUTF(argPassword);

            //
            //end of packet
            //

            dataOutputStream.writeInt(62);

            //
            //broadcast packet
            //

            broadcastPacket(byteArrayOutputStream.toByteArray());
            }
            catch (Exception error)
            {
                error.printStackTrace();
            }
    }

    //
    //send sensor update request
    //

    public static void sendSensorRequest(String argDestination, String argSensor)
    {
        // Code 4 frame carrying the sensor identifier as one string.
        try
        {

            //
            //create packet
            //

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

            //
            //start of packet marker
            //

            dataOutputStream.writeInt(47761);
            dataOutputStream.writeInt(60);

            //
            //write destination address
            //

            dataOutputStream.writeUTF(argDestination);

            //
            //write local serial
            //

            dataOutputStream.writeUTF(serial);

            //
            //write packet data
            //

            dataOutputStream.writeInt(4);
            dataOutputStream.writeUTF(argSensor);

            //
            //end of packet
            //

            dataOutputStream.writeInt(62);

            //
            //broadcast packet
            //

            broadcastPacket(byteArrayOutputStream.toByteArray());
        }
        catch (Exception error)
        {
            error.printStackTrace();
        }
    }

    //
    //send sensor config request
    //

    public static void sendSensorConfig(String argDestination, String argSensor)
    {
        // Same payload shape as sendSensorRequest under code 8, so the code alone decides how a
        // reader treats the string.
        try
        {

            //
            //create packet
            //

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

            //
            //start of packet marker
            //

            dataOutputStream.writeInt(47761);
            dataOutputStream.writeInt(60);

            //
            //write destination address
            //

            dataOutputStream.writeUTF(argDestination);

            //
            //write local serial
            //

            dataOutputStream.writeUTF(serial);

            //
            //write packet data
            //

            dataOutputStream.writeInt(8);
            dataOutputStream.writeUTF(argSensor);

            //
            //end of packet
            //

            dataOutputStream.writeInt(62);

            //
            //broadcast packet
            //

            broadcastPacket(byteArrayOutputStream.toByteArray());
        }
        catch (Exception error)
        {
            error.printStackTrace();
        }
    }

    //
    //public method to send device setting to gateway
    //

    public static void sendDeviceSettings(GatewayConfig gateway)
    {

        // The destination is taken from gateway.getSerial() rather than passed in as a string.
        // This method and the two gateway methods below address the same device that the settings
        // describe.
        try
        {

            //
            //create packet
            //

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

            //
            //start of packet marker
            //

            dataOutputStream.writeInt(47761);
            dataOutputStream.writeInt(60);

            //
            //write destination address
            //

            dataOutputStream.writeUTF(gateway.getSerial());

            //
            //write local serial
            //

            dataOutputStream.writeUTF(serial);

            //
            //write packet data
            //

            dataOutputStream.writeInt(5);
            // Each of the four address parts is written as a full four-byte int, not one byte. The
            // address therefore takes 16 bytes, and with port and TTL the payload after code 5 is
            // 24 bytes.
            dataOutputStream.writeInt(gateway.getBbmdIp(0));
            dataOutputStream.writeInt(gateway.getBbmdIp(1));
            dataOutputStream.writeInt(gateway.getBbmdIp(2));
            dataOutputStream.writeInt(gateway.getBbmdIp(3));
            dataOutputStream.writeInt(gateway.getBbmdPort());
            dataOutputStream.writeInt(gateway.getBbmdTtl());

            //
            //end of packet
            //

            dataOutputStream.writeInt(62);

            //
            //broadcast packet
            //

            broadcastPacket(byteArrayOutputStream.toByteArray());
            }
            catch (Exception error)
            {
                error.printStackTrace();
            }
    }

    //
    //send reset only
    //

    public static void sendDeviceReset(GatewayConfig gateway)
    {
        // Code 6 frame with no payload, addressed through gateway.getSerial() like
        // sendDeviceSettings.
        try
        {
            //
            //create packet
            //

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

            //
            //start of packet marker
            //

            dataOutputStream.writeInt(47761);
            dataOutputStream.writeInt(60);

            //
            //write destination address
            //

            dataOutputStream.writeUTF(gateway.getSerial());

            //
            //write local serial
            //

            dataOutputStream.writeUTF(serial);

            //
            //write packet data
            //

            dataOutputStream.writeInt(6);

            //
            //end of packet
            //

            dataOutputStream.writeInt(62);

            //
            //broadcast packet
            //

            broadcastPacket(byteArrayOutputStream.toByteArray());
        }
        catch (Exception error)
        {
            error.printStackTrace();
        }
    }

    //
    //public send gatway settings
    //

    public static void sendGatewayConfig(GatewayConfig gateway)
    {

        // Sends several frames in a fixed order, each with code 3 and a sub-code. They are: 1 for
        // main settings, 8 for mesh if enabled, 2 if isDirty(), 7 for each learned device, 6 if
        // getMqttActive() is 1, 5 for each custom name matching a learned device, and finally 100.
        // Each frame is broadcast as its own datagram as soon as it is built.
        try
        {

            //
            //create packet
            //

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

            //
            //start of packet marker
            //

            dataOutputStream.writeInt(47761);
            dataOutputStream.writeInt(60);

            //
            //write destination address
            //

            dataOutputStream.writeUTF(gateway.getSerial());

            //
            //write local serial
            //

            dataOutputStream.writeUTF(serial);

            //
            //write packet 3
            //

            dataOutputStream.writeInt(3);
            // Sub-code 1 marks the main settings frame. Every frame from this method begins its
            // payload with code 3 followed by a sub-code int.
            dataOutputStream.writeInt(1);

            //
            //write ethernet data
            //

            dataOutputStream.writeBoolean(gateway.isDhcp());
            // The DHCP flag is written before the optional address block, so a reader knows from
            // it whether twelve address ints follow.
            dataOutputStream.writeBoolean(gateway.isMeshEnabled());

            //
            //if not dhcp
            //

            if (!gateway.isDhcp())
            {
                // Twelve ints, 48 bytes, are written only for static addressing. With DHCP on, the
                // hostname string directly follows the two booleans.
                dataOutputStream.writeInt(gateway.getIpAddress(0));
                dataOutputStream.writeInt(gateway.getIpAddress(1));
                dataOutputStream.writeInt(gateway.getIpAddress(2));
                dataOutputStream.writeInt(gateway.getIpAddress(3));

                dataOutputStream.writeInt(gateway.getSubnetMask(0));
                dataOutputStream.writeInt(gateway.getSubnetMask(1));
                dataOutputStream.writeInt(gateway.getSubnetMask(2));
                dataOutputStream.writeInt(gateway.getSubnetMask(3));

                dataOutputStream.writeInt(gateway.getGateway(0));
                dataOutputStream.writeInt(gateway.getGateway(1));
                dataOutputStream.writeInt(gateway.getGateway(2));
                dataOutputStream.writeInt(gateway.getGateway(3));
            }

            //
            //write hostname
            //

            dataOutputStream.writeUTF(gateway.getHostName());

            //
            //write wifi data
            //

            dataOutputStream.writeInt(gateway.getEncryption());
            // The encryption value is always written. Only values above zero add the SSID and
            // Wi-Fi password strings, so zero or a negative value leaves both out.
            if (gateway.getEncryption() > 0)
            {
                dataOutputStream.writeUTF(gateway.getSsid());
                dataOutputStream.writeUTF(gateway.getPassword());
            }

            //
            //write password
            //

            dataOutputStream.writeUTF(gateway.getPasswordKey());

            //
            //write bacnet
            //

            dataOutputStream.writeInt(gateway.getBacnetId());
            dataOutputStream.writeInt(gateway.getBacnetPort());
            dataOutputStream.writeUTF(gateway.getLocation());

            //
            //write mqtt
            //

            dataOutputStream.writeInt(gateway.getMqttActive());

            //
            //write web
            //

            dataOutputStream.writeBoolean(gateway.isFahrenheit());

            //
            //end of packet
            //

            dataOutputStream.writeInt(62);

            //
            //broadcast packet
            //

            broadcastPacket(byteArrayOutputStream.toByteArray());

            //
            //mesh data
            //

            if (gateway.isMeshEnabled())
            {
                // A fresh buffer and stream are made for each extra frame. Reusing the old ones
                // would append this frame onto the bytes already sent in the previous datagram.
                byteArrayOutputStream = new ByteArrayOutputStream();
                dataOutputStream = new DataOutputStream(byteArrayOutputStream);

                //
                //start of packet marker
                //

                dataOutputStream.writeInt(47761);
                dataOutputStream.writeInt(60);

                //
                //write destination address
                //

                dataOutputStream.writeUTF(gateway.getSerial());

                //
                //write local serial
                //

                dataOutputStream.writeUTF(serial);

                //
                //write packet 3
                //

                dataOutputStream.writeInt(3);
                // Sub-code 8 carries mesh settings. The frame is only built when isMeshEnabled()
                // is true, the same flag already written in the main frame.
                dataOutputStream.writeInt(8);

                //
                //write mesh ethernet settings
                //

                dataOutputStream.writeBoolean(gateway.isBridgeEnabled());
                // The spanning tree flag and four wired address ints are present only when the
                // bridge flag is true. With the bridge off, the four mesh wireless ints come
                // straight after the single false boolean.
                if (gateway.isBridgeEnabled())
                {
                    dataOutputStream.writeBoolean(gateway.isSpanningTreeEnabled());
                    dataOutputStream.writeInt(gateway.getMeshWiredIp(0));
                    dataOutputStream.writeInt(gateway.getMeshWiredIp(1));
                    dataOutputStream.writeInt(gateway.getMeshWiredIp(2));
                    dataOutputStream.writeInt(gateway.getMeshWiredIp(3));
                }

                //
                //write mesh wireless settings
                //

                dataOutputStream.writeInt(gateway.getMeshNetwork());
                dataOutputStream.writeInt(gateway.getMeshTxpower());
                dataOutputStream.writeInt(gateway.getMeshChannel());
                dataOutputStream.writeInt(gateway.getMeshId());

                //
                //end of packet
                //

                dataOutputStream.writeInt(62);

                //
                //broadcast packet
                //

                broadcastPacket(byteArrayOutputStream.toByteArray());
            }

            //
            //mesh encryption
            //

            if (gateway.isDirty())
            {
                // Sub-code 2 frame, sent only while gateway.isDirty() is true. It carries the
                // getNetworkID and getAes strings followed by power and channel ints.
                byteArrayOutputStream = new ByteArrayOutputStream();
                dataOutputStream = new DataOutputStream(byteArrayOutputStream);

                //
                //start of packet marker
                //

                dataOutputStream.writeInt(47761);
                dataOutputStream.writeInt(60);

                //
                //write destination address
                //

                dataOutputStream.writeUTF(gateway.getSerial());

                //
                //write local serial
                //

                dataOutputStream.writeUTF(serial);

                //
                //write packet 3
                //

                dataOutputStream.writeInt(3);
                dataOutputStream.writeInt(2);
                dataOutputStream.writeUTF(gateway.getNetworkID());
                dataOutputStream.writeUTF(gateway.getAes());
                dataOutputStream.writeInt(gateway.getPower());
                dataOutputStream.writeInt(gateway.getChannel());

                //
                //end of packet
                //

                dataOutputStream.writeInt(62);

                //
                //broadcast packet
                //

                broadcastPacket(byteArrayOutputStream.toByteArray());
            }

            //
            //for each sensor send
            //

            for (int i = 0; i < gateway.getLearnedDevices().size(); i++)
            {
                // One sub-code 7 frame per learned device, in list order, each carrying that
                // device's serial and BACnet id. An empty list sends no frames here. Each element
                // is cast to Sensor, so any other type throws ClassCastException and ends the
                // sequence.
                byteArrayOutputStream = new ByteArrayOutputStream();
                dataOutputStream = new DataOutputStream(byteArrayOutputStream);

                //
                //start of packet marker
                //

                dataOutputStream.writeInt(47761);
                dataOutputStream.writeInt(60);

                //
                //write destination address
                //

                dataOutputStream.writeUTF(gateway.getSerial());

                //
                //write local serial
                //

                dataOutputStream.writeUTF(serial);

                //
                //write packet 3
                //

                dataOutputStream.writeInt(3);
                dataOutputStream.writeInt(7);
                dataOutputStream.writeUTF(((Sensor) gateway.getLearnedDevices().get(i)).getSerial());
                dataOutputStream.writeInt(((Sensor) gateway.getLearnedDevices().get(i)).getBacnetId());

                //
                //end of packet
                //

                dataOutputStream.writeInt(62);

                //
                //broadcast packet
                //

                broadcastPacket(byteArrayOutputStream.toByteArray());
            }

            //
            //mqtt broker
            //

            if (gateway.getMqttActive() == 1)
            {
                // Only the exact value 1 adds this frame. Every value of getMqttActive was already
                // written as an int in the main frame, but any value other than 1 sends no broker,
                // user or password strings.
                byteArrayOutputStream = new ByteArrayOutputStream();
                dataOutputStream = new DataOutputStream(byteArrayOutputStream);

                //
                //start of packet marker
                //

                dataOutputStream.writeInt(47761);
                dataOutputStream.writeInt(60);

                //
                //write destination address
                //

                dataOutputStream.writeUTF(gateway.getSerial());

                //
                //write local serial
                //

                dataOutputStream.writeUTF(serial);

                //
                //write packet 3
                //

                dataOutputStream.writeInt(3);
                dataOutputStream.writeInt(6);
                dataOutputStream.writeUTF(gateway.getMqttBroker());
                dataOutputStream.writeUTF(gateway.getMqttUser());
                dataOutputStream.writeUTF(gateway.getMqttPassword());

                //
                //end of packet
                //

                dataOutputStream.writeInt(62);

                //
                //broadcast packet
                //

                broadcastPacket(byteArrayOutputStream.toByteArray());
            }

            //
            //custom names saved for sensors
            //

            if (DeviceManager.getCustomNames() != null && DeviceManager.getCustomNames().size() > 0)
            {
                //
                //switch through each name against each learned sensor
                //

                Vector<CustomName> tempCustomNameList = new Vector<>();
                // Keeps only custom names whose serial matches a learned device. For example,
                // names for serials A, B and C with learned devices A and C give the list [A, C]
                // and two frames, in custom-name order.
                for (int i = 0; i < DeviceManager.getCustomNames().size(); i++)
                {
                    for (int x = 0; x < gateway.getLearnedDevices().size(); x++)
                    {
                        if (((CustomName) DeviceManager.getCustomNames().get(i)).getSerial().equals(((Sensor) gateway.getLearnedDevices().get(x)).getSerial()))
                        {
                            tempCustomNameList.add((CustomName) DeviceManager.getCustomNames().get(i));
                            // Stopping at the first match collects a name at most once, even if
                            // two learned devices share its serial. A name listed twice in
                            // DeviceManager is still collected twice.
                            break;
                        }
                    }
                }

                //
                //if we have items to write, write them
                //

                if (tempCustomNameList.size() > 0)
                {
                    // One sub-code 5 frame per matched name, carrying its serial, BACnet index,
                    // name and description.
                    for (int i = 0; i < tempCustomNameList.size(); i++)
                    {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        dataOutputStream = new DataOutputStream(stream);

                        //
                        //start of packet marker
                        //

                        dataOutputStream.writeInt(47761);
                        dataOutputStream.writeInt(60);

                        //
                        //write destination address
                        //

                        dataOutputStream.writeUTF(gateway.getSerial());

                        //
                        //write local serial
                        //

                        dataOutputStream.writeUTF(serial);

                        //
                        //write packet 3
                        //

                        dataOutputStream.writeInt(3);
                        dataOutputStream.writeInt(5);
                        dataOutputStream.writeUTF(tempCustomNameList.get(i).getSerial());
                        dataOutputStream.writeInt(tempCustomNameList.get(i).getBac_index());
                        dataOutputStream.writeUTF(tempCustomNameList.get(i).getBac_name());
                        dataOutputStream.writeUTF(tempCustomNameList.get(i).getBac_description());

                        //
                        //end of packet
                        //

                        dataOutputStream.writeInt(62);

                        //
                        //broadcast packet
                        //

                        broadcastPacket(stream.toByteArray());
                    }
                }
            }

            //
            //write reboot
            //

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The sub-code 100 frame has no payload. It is built after every optional frame, so
            // when nothing earlier throws it is always the last datagram this method sends.
            dataOutputStream = new DataOutputStream(stream);

            //
            //start of packet marker
            //

            dataOutputStream.writeInt(47761);
            dataOutputStream.writeInt(60);

            //
            //write destination address
            //

            dataOutputStream.writeUTF(gateway.getSerial());

            //
            //write local serial
            //

            dataOutputStream.writeUTF(serial);

            //
            //write packet 3
            //

            dataOutputStream.writeInt(3);
            dataOutputStream.writeInt(100);

            //
            //end of packet
            //

            dataOutputStream.writeInt(62);

            //
            //broadcast packet
            //

            broadcastPacket(stream.toByteArray());
        }
        catch (Exception error)
        {
            // Reached from any frame in the sequence. Frames broadcast before the failure have
            // already gone out, while later ones, including the sub-code 100 frame, are not sent.
            error.printStackTrace();
        }
    }

    /**
     * Sends one standalone code 3, sub-code 4 frame to the gateway, carrying the sensor serial,
     * BACnet id, device type and subtype. It uses the same framing and destination as the frames
     * in sendGatewayConfig.
     */
    public static void sendSensorInfo(GatewayConfig gateway, Sensor sensor)
    {
        try
        {

            //
            //create packet
            //

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

            //
            //start of packet marker
            //

            dataOutputStream.writeInt(47761);
            dataOutputStream.writeInt(60);

            //
            //write destination address
            //

            dataOutputStream.writeUTF(gateway.getSerial());

            //
            //write local serial
            //

            dataOutputStream.writeUTF(serial);

            //
            //write packet 3
            //

            dataOutputStream.writeInt(3);
            dataOutputStream.writeInt(4);
            dataOutputStream.writeUTF(sensor.getSerial());
            dataOutputStream.writeInt(sensor.getBacnetId());
            dataOutputStream.writeInt(sensor.getDeviceType());
            dataOutputStream.writeInt(sensor.getDeviceSubType());

            //
            //end of packet
            //

            dataOutputStream.writeInt(62);

            //
            //broadcast packet
            //

            broadcastPacket(byteArrayOutputStream.toByteArray());
        }
        catch (Exception error)
        {
            error.printStackTrace();
        }
    }

    //
    //mes proprietary broadcast
    //

    private static boolean broadcastPacket(byte[] data)
    {
        //
        //holds array of usable adapters
        //

        List<NetworkInterface> interfaces = new ArrayList<>();

        //
        //try to get adapters
        //

        try
        {
            //
            //get list of network interfaces
            //

            Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();

            //
            //for each interface
            //

            while (ifaces.hasMoreElements())
            {
                //
                //get current interface
                //

                NetworkInterface networkInterface = ifaces.nextElement();

                //
                //if the interface is not a loopback, virtual or point to point and is active then add to list
                //

                if (!networkInterface.isLoopback() && networkInterface.isUp() && !networkInterface.isVirtual() && !networkInterface.isPointToPoint())
                {
                    // An interface is kept only if it is up and is not loopback, virtual or
                    // point-to-point. For example, a host with one active wired adapter and the
                    // loopback adapter keeps just the wired one.
                    interfaces.add(networkInterface);
                }
            }
        }
        catch (Exception error)
        {
            // If enumeration fails part way, the interfaces already collected are still used. If
            // it fails before any are added, the empty list makes the method return false below.
            error.printStackTrace();
        }

        //
        //if we have no valid interface then return
        //

        if (interfaces.size() == 0)
        {
            // false means nothing was sent. The send methods in this class do not check the
            // result.
            return false;
        }

        //
        //try to send our broadcast
        //

        try
        {
            //
            //set up broadcast address
            //

            InetAddress localAddress = InetAddress.getByName("255.255.255.255");

            //
            //set up datagram
            //

            DatagramPacket datagramPacket = new DatagramPacket(data, data.length, localAddress, 44466);

            //
            //get addresses on selected interface
            //

            for (NetworkInterface ni : interfaces)
            {
                //
                //get interface
                //

                NetworkInterface selectedInterface = ni;

                //
                //if the interface is not a loopback or virtual
                //

                if (!selectedInterface.isLoopback() && !selectedInterface.isVirtual())
                {

                    //
                    //for each address on this interface
                    //

                    Enumeration<InetAddress> addresses = selectedInterface.getInetAddresses();
                    // One socket per IPv4 address. Each is bound to that address with port 0, so
                    // the system picks a free source port, and each copy carries that address as
                    // its source. The socket is connected to the same address and port the shared
                    // packet names; DatagramSocket.send throws IllegalArgumentException if they
                    // differ. An interface with two IPv4 addresses sends the same frame twice.
                    while (addresses.hasMoreElements())
                    {
                        InetAddress adapterAddress = addresses.nextElement();
                        if (adapterAddress instanceof Inet6Address)
                        {
                            continue;
                        }

                        //
                        //bind to corrosponding local address
                        //

                        DatagramSocket datagramSocket = new DatagramSocket(new InetSocketAddress(adapterAddress, 0));

                        //
                        //connect on udp port
                        //

                        datagramSocket.connect(localAddress, 44466);

                        //
                        //send packet
                        //

                        datagramSocket.send(datagramPacket);

                        //
                        //close datagram
                        //

                        datagramSocket.close();
                    }
                }
            }

            //
            //return success
            //

            return true;
        }
        catch (Exception error)
        {
            // Any exception from binding, connecting or sending lands here and ends both loops.
            // Addresses after the failing one get no copy, and the method reports false even if
            // earlier copies went out.
            error.printStackTrace();
            return false;
        }
    }
}
