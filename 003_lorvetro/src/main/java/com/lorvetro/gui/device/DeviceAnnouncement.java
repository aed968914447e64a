/*
 * Holds one controller's identification, network, WiFi, BBMD, mesh and MQTT settings, plus the
 * sensors it has learned, as an object the GUI reads and edits. Fields annotated for the Simple
 * XML library are written to and read from XML under the root element; the unannotated fields hold
 * runtime state only. When the object is marked visible, setReady, addLearnedDevice and
 * removeLearnedDevice ask AirConfig to refresh its view. The firmware version is packed into one
 * number that isUpdateAvailable compares with FirmwareInfo.latestVersion. Setting the AES key or
 * network ID reruns BitUtils sanitizing on every identifier.
 */
package com.lorvetro.gui.device;

import com.lorvetro.util.FirmwareInfo;
import com.lorvetro.util.BitUtils;
import com.lorvetro.sensor.Sensor;
import com.lorvetro.gui.AirConfig;
import com.lorvetro.wam.DeviceCommands;

import java.io.Serializable;
import java.util.Vector;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="WAM Connect")
public final class DeviceAnnouncement implements Serializable, Cloneable
{
  private static final long serialVersionUID = 1L;

  /**
   * Set through setVisible; while false, changes to this object make no AirConfig.refreshView
   * call.
   */
  private boolean visible = false;

  // identification part
  @Element(name="Serial") private String serial;
  @Element(name="AES") private String aes;
  @Element(name="NetworkID") private String networkID;
  @Element(name="ChannelMask") private int channel;
  @Element(name="PowerLevel") private int power;
  @Element(name="ControllerVersion") private String versionStr = "0.0.0.0";
  /**
   * Packed version used for update checks; it has no XML mapping, so it keeps 0 unless the version
   * constructor set it.
   */
  private long versionNumber = 0;
  @Element(name="Fahreneit") private boolean fahrenheit = true;

  @Element(name="MQTT_active") private int mqtt_active = 0;
  @Element(name="MQTT_broker", required=false) private String mqtt_broker = "";
  @Element(name="MQTT_user",   required=false) private String mqtt_user = "";
  @Element(name="MQTT_password", required=false) private String mqtt_password = "";
  @Element(name="Name", required=false) private String name = "";

  // connection part
  @Element(name="IP_Address") private int[] ipAddress = {192, 168, 168, 168};
  @Element(name="SubnetMask") private int[] subnetMask = {255, 255, 255, 0};
  @Element(name="Gateway") private int[] gateway = {192, 168, 168, 1};
  @Element(name="Hostname") private String hostName = "BAPI";
  @Element(name="BACnet_ID") private int bacnet_id = 123;
  @Element(name="BACnet_Port") private int bacnet_port = 0xBAC0;
  @Element(name="DHCP") private boolean dhcp = true;

  // WiFi only
  @Element(name="SSID", required=false) private String ssid = "";
  @Element(name="Password", required=false) private String password = "";
  @Element(name="Encryption") private int encryption = 0;
  @Element(name="MAC_Address") private String macAddress = "n/a";

  /**
   * Starts as 0xFF; getStatusByte is its only reader or writer here.
   */
  private byte statusByte = (byte) 0xFF;

  // BBMD config
  @Element(name="BBMD_IP") private int[] bbmd_ip = {0, 0, 0, 0};
  @Element(name="BBMD_Port") private int bbmd_port = 0xBAC0;
  @Element(name="BBMD_TTL") private int bbmd_ttl = 60;

  // Mesh Settings
  @Element(name="Mesh_Enabled", required=false) private boolean mesh_enabled = false;
  @Element(name="Bridge_Enabled", required=false) private boolean bridge_enabled = false;
  @Element(name="Mesh_ID", required=false) private int mesh_id = 0;
  @Element(name="Mesh_Network_Type", required=false) private int mesh_network = 0;
  @Element(name="Mesh_Network_Channel", required=false) private int mesh_channel = 0;
  @Element(name="Mesh_Network_TXPower", required=false) private int mesh_txpower = 2;

  // SPANNING TREE
  @Element(name="SpanningTree_Enabled", required=false) private boolean spanningTree_enabled = false;
  @Element(name="Mesh_Wired_IP", required=false) private int[] mesh_wired_ipAddress = {192,168,1,11};

  // List of learned Sensors
  @ElementList(name="Sensor", inline=true, data=true, required=false) private Vector<Sensor> learnedDevices = new Vector<>();
  /**
   * Runtime flags; setReady, setFlagged and select only ever turn them on, and only deselect turns
   * one off.
   */
  private boolean ready = false;
  private boolean flagged = false;
  private boolean selected = false;
  private int wifiStatus = 0;
  @Element(name="Location", required=false) private String location = "unknown";
  private String newPassword = "";


  public DeviceAnnouncement()
  {

  }

  public DeviceAnnouncement(String argSerial, int major, int minor, int build, int revision, int wifiStatus)
  {
    this.serial = argSerial;

    this.wifiStatus = wifiStatus;

    versionNumber = 0L;
    versionNumber += (major * 1000000);
    versionNumber += (minor * 10000);
    versionNumber += (build * 100);
    versionNumber += revision;
    versionStr = major + "." + minor + "." + build + "." + revision;
    // Only serial can be non-null at this point, since the other identifiers have not been set.
    sanitizeIdentifiers();
  }

  /**
   * Each identifier is replaced by BitUtils.sanitize's result, and a null identifier stays null.
   */
  private void sanitizeIdentifiers()
  {
    if (serial != null) serial = BitUtils.sanitize(serial);
    if (networkID != null) networkID = BitUtils.sanitize(networkID);
    if (aes != null) aes = BitUtils.sanitize(aes);
  }

  public final String getIpAddressString()
  {
    return ipAddress[0] + "." + ipAddress[1] + "." + ipAddress[2] + "." + ipAddress[3];
  }

  public final void setFlagged()
  {
    this.flagged = true;
  }

  public final boolean isFlagged()
  {
    return this.flagged;
  }

  public final void select()
  {
    this.selected = true;
  }

  public final void deselect()
  {
    this.selected = false;
  }

  public final boolean isSelected()
  {
    return this.selected;
  }

  public final byte getStatusByte()
  {
    return statusByte;
  }

  /**
   * Indices 0 to 3 are valid, and any other index throws ArrayIndexOutOfBoundsException. The same
   * holds for the other octet accessors.
   */
  public final int getBbmdIp(int argIndex)
  {
    return bbmd_ip[argIndex];
  }

  public final void setBbmdIp(int argIndex, int bbmd_ip)
  {
    this.bbmd_ip[argIndex] = bbmd_ip;
  }

  public final int getBbmdPort()
  {
    return bbmd_port;
  }

  public final void setBbmdPort(int bbmd_port)
  {
    this.bbmd_port = bbmd_port;
  }

  public final int getBbmdTtl()
  {
    return bbmd_ttl;
  }

  public final void setBbmdTtl(int bbmd_ttl)
  {
    this.bbmd_ttl = bbmd_ttl;
  }

  public final String getName()
  {
    return this.name;
  }

  public final String getLocation()
  {
    return location;
  }

  public final void setName(String argShortDesc)
  {
    this.name = argShortDesc;
  }

  public final void setLocation(String argLocation)
  {
    this.location = argLocation;
  }

  public final String getVersionString()
  {
    return versionStr;
  }

  public final boolean isReady()
  {
    return ready;
  }

  public final void setReady()
  {
    this.ready = true;
    // Refreshes the view only if this announcement is currently shown.
    if (visible) AirConfig.refreshView();
  }

  public final boolean isUpdateAvailable()
  {
    // An announcement not yet marked ready never reports an update, whatever its version.
    if (!ready) return false;
    
    if (FirmwareInfo.latestVersion > this.versionNumber) return true;
    return false;
  }

  /**
   * Object.clone makes a shallow copy, so the clone shares the address arrays and the
   * learnedDevices vector with the original; setIpAddressPart on one changes both. The catch
   * cannot be reached because the class implements Cloneable.
   */
  private DeviceAnnouncement cloneInternal()
  {
    DeviceAnnouncement theClone = null;

    try
    {
      theClone = (DeviceAnnouncement) super.clone();
    }
    catch(CloneNotSupportedException e)
    {
    }

    return theClone;
  }

  public final void applyPassword(String argPassword)
  {
    // Stores the password locally and sends it at once to the device identified by serial, through
    // DeviceCommands.
    this.newPassword = argPassword;
    DeviceCommands.sendPassword(this.serial, newPassword);
  }

  public final String getNewPassword()
  {
    return this.newPassword;
  }

  public final int getIpAddressPart(int argIndex)
  {
    return ipAddress[argIndex];
  }

  public final void setIpAddressPart(int argIndex, int ipAddress)
  {
    this.ipAddress[argIndex] = ipAddress;
  }

  public final int getSubnetMaskPart(int argIndex)
  {
    return subnetMask[argIndex];
  }

  public final void setSubnetMaskPart(int argIndex, int subnetMask)
  {
    this.subnetMask[argIndex] = subnetMask;
  }

  public final int getGatewayPart(int argIndex)
  {
    return gateway[argIndex];
  }

  public final void setGatewayPart(int argIndex, int gateway)
  {
    this.gateway[argIndex] = gateway;
  }

  public final boolean isDhcp()
  {
    return dhcp;
  }

  public final void setDhcp(boolean dhcp)
  {
    this.dhcp = dhcp;
  }

  public final String getHostName()
  {
    return this.hostName;
  }

  public final void setHostName(String hostName)
  {
    this.hostName = hostName;
  }

  public final String getMacAddress()
  {
    return macAddress;
  }

  public final void setMacAddress(String macAddress)
  {
    this.macAddress = macAddress;
  }

  public final Vector<Sensor> getLearnedDevices()
  {
    return this.learnedDevices;
  }

  /**
   * Keeps the caller's vector itself, so later changes by either side are seen by both.
   */
  public final void setLearnedDevices(Vector<Sensor> argVector)
  {
    this.learnedDevices = argVector;
  }

  /**
   * Adds the sensor only when no learned sensor has an equal serial string, using a linear scan,
   * so a duplicate is silently ignored and triggers no refresh.
   */
  public final void addLearnedDevice(Sensor argSensor)
  {
    boolean found = false;

    for(int i = 0; i < learnedDevices.size(); i++)
    {
      if(learnedDevices.get(i).getSerial().equals(argSensor.getSerial()))
      {
        found = true;
        break;
      }
    }

    if(!found)
    {
      learnedDevices.add(argSensor);
      if(visible) AirConfig.refreshView();
    }
  }

  public final void removeLearnedDevice(Sensor argSensor)
  {
    // Vector.remove matches by Sensor.equals, and the view is refreshed even when nothing was
    // removed.
    this.learnedDevices.remove(argSensor);
    if(visible) AirConfig.refreshView();
  }

  public final void clearLearnedDevices()
  {
    // Unlike add and remove, clearing never refreshes the view.
    this.learnedDevices.removeAllElements();
  }

  public final int getBacnetId()
  {
    return bacnet_id;
  }

  public final void setBacnetId(int bacnet_id)
  {
    this.bacnet_id =  bacnet_id;
  }

  public final int getBacnetPort()
  {
    return bacnet_port;
  }

  public final void setBacnetPort(int bacnet_port)
  {
    this.bacnet_port =  bacnet_port;
  }

  public final String getSsid()
  {
    return ssid;
  }

  public final void setSsid(String ssid)
  {
    // Assigns only when the new value differs from the current one.
    if(!this.ssid.equals(ssid))
    {
      this.ssid = ssid;
    }
  }

  public final int getEncryption()
  {
    return encryption;
  }

  public final void setEncryption(int encryption)
  {
    this.encryption = encryption;
  }

  public final String getPassword()
  {
    return password;
  }

  public final void setPassword(String password)
  {
    if(!this.password.equals(password))
    {
      this.password = password;
    }
  }

  public final void setVisible(boolean argIsVisible)
  {
    this.visible = argIsVisible;
  }

  public final String getSerial()
  {
    return this.serial;
  }

  public final String getAes()
  {
    return this.aes;
  }

  public final void setAes(String aes)
  {
    this.aes = aes;
    this.sanitizeIdentifiers();
  }

  public final String getNetworkId()
  {
    return this.networkID;
  }

  public final void setNetworkId(String networkID)
  {
    this.networkID = networkID;
    this.sanitizeIdentifiers();
  }

  public final int getChannel()
  {
    return this.channel;
  }

  public final void setChannel(int channel)
  {
    this.channel = channel;
  }

  public final int getPower()
  {
    return this.power;
  }

  public final void setPower(int power)
  {
    this.power = power;
  }

  public final boolean isFahrenheit()
  {
    return fahrenheit;
  }

  public final void setFahrenheit(boolean fahrenheit)
  {
    this.fahrenheit = fahrenheit;
  }

  public final int getMqttActive()
  {
    return mqtt_active;
  }

  public final void setMqttActive(int mqtt_active)
  {
    this.mqtt_active = mqtt_active;
  }

  public final String getMqttBroker()
  {
    return mqtt_broker;
  }

  public final void setMqttBroker(String mqtt_broker)
  {
    if(mqtt_broker.startsWith("tcp://"))
    {
      this.mqtt_broker = mqtt_broker.substring(6);
    }
    else
    {
      this.mqtt_broker = mqtt_broker;
    }
  }

  public final String getMqttUser()
  {
    return mqtt_user;
  }

  public final void setMqttUser(String mqtt_user)
  {
    this.mqtt_user = mqtt_user;
  }

  public final String getMqttPassword()
  {
    return mqtt_password;
  }

  public final void setMqttPassword(String mqtt_password)
  {
    this.mqtt_password = mqtt_password;
  }

  /**
   * Returns the lowest multiple of 1000, starting at 1000, that no learned sensor uses as its
   * BACnet ID; an empty list gives 1000.
   */
  public final int nextFreeId()
  {
    if(learnedDevices.size() == 0)
    {
      return 1000;
    }
    else
    {
      int idCandidate = 1000;
      int bacnetId = 0;
      boolean taken = true;

      while(taken)
      {
        taken = false;

        for(int i=0;i<learnedDevices.size();i++)
        {
          bacnetId = learnedDevices.get(i).getBacnetId();
          // After a collision the candidate grows by 1000 and the scan restarts from the first
          // sensor, so with IDs 2000 and 1000 the result is 3000.
          if(bacnetId == idCandidate)
          {
            taken = true;
            idCandidate += 1000;
            break;
          }
        }
      }

      return idCandidate;
    }
  }

  /**
   * Linear scan over learned sensors' BACnet IDs; an empty list means every ID is available.
   */
  public final boolean isIdAvailable(int argID)
  {
    if(learnedDevices.size() == 0)
    {
      return true;
    }
    else
    {
      int bacnetId = 0;

      for(int i=0;i<learnedDevices.size();i++)
      {
        bacnetId = learnedDevices.get(i).getBacnetId();
        if(bacnetId == argID)
        {
          return false;
        }
      }
    }

    return true;
  }

  /**
   * Expects an array with the name at index 0 and the location at index 1; a shorter array throws
   * ArrayIndexOutOfBoundsException.
   */
  public final void setNameAndLocation(String[] nameAndLoc)
  {
    this.name = nameAndLoc[0];
    this.location = nameAndLoc[1];
  }

  public final boolean isMeshEnabled()
  {
    return mesh_enabled;
  }

  public final void setMeshEnabled(boolean argEnabled)
  {
    this.mesh_enabled = argEnabled;
  }

  public final boolean isSpanningTreeEnabled()
  {
    return this.spanningTree_enabled;
  }

  public final void setSpanningTreeEnabled(boolean argEnabled)
  {
    this.spanningTree_enabled = argEnabled;
  }

  public final boolean isBridgeEnabled()
  {
    return this.bridge_enabled;
  }

  public final void setBridgeEnabled(boolean argEnabled)
  {
    this.bridge_enabled = argEnabled;
  }

  public final int getMeshId()
  {
    return mesh_id;
  }

  public final void setMeshId(int argID)
  {
    this.mesh_id = argID;
  }

  public final int getMeshNetwork()
  {
    return mesh_network;
  }

  public final void setMeshNetwork(int argNetwork)
  {
    this.mesh_network = argNetwork;
  }

  /**
   * Same four-octet layout as ipAddress, with index 0 first.
   */
  public final int getMeshWiredIpPart(int argIndex)
  {
    return mesh_wired_ipAddress[argIndex];
  }

  public final void setMeshWiredIpPart(int argIndex, int ipAddress)
  {
    this.mesh_wired_ipAddress[argIndex] = ipAddress;
  }

  public final int getMeshChannel()
  {
    return mesh_channel;
  }

  public final void setMeshChannel(int argChannel)
  {
    this.mesh_channel = argChannel;
  }

  public final int getMeshTxPower()
  {
    return mesh_txpower;
  }

  public final void setMeshTxPower(int argTXPower)
  {
    this.mesh_txpower = argTXPower;
  }

  public final int getWifiStatus()
  {
    return wifiStatus;
  }

  /**
   * Returns the shallow copy from cloneInternal, so mutable fields stay shared with the original.
   */
  @Override
  public final Object clone() throws CloneNotSupportedException
  {
    return (Object) cloneInternal();
  }
}
