/*
 * Holds one gateway's settings as an XML-mappable bean: radio, network, BACnet, BBMD, Wi-Fi, MQTT
 * and mesh values, plus the list of learned sensors. The Simple XML annotations decide which
 * fields are saved and restored. The dirty, locked, configured and visible flags, the state byte,
 * the password key and the numeric version are not mapped to XML. The no-argument constructor
 * serves deserialization, while the five-argument one records the serial and firmware version.
 * Some setters have side effects: credential setters pass values to BitOps.scrub, setPasswordKey
 * sends a login broadcast, and sensor and configuration changes refresh the GUI device view when
 * visible is set.
 */
package com.lorvetro.gui.gateway;

import com.lorvetro.discovery.BroadcastSender;
import com.lorvetro.gui.AirConfig;
import com.lorvetro.sensor.Sensor;
import com.lorvetro.util.AppSettings;
import com.lorvetro.util.BitOps;

import java.io.Serializable;
import java.util.Vector;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Root element of the saved XML; learned sensors appear as inline Sensor elements directly beneath
 * it.
 */
@Root(name="BAPI_gateway")
public final class GatewayConfig implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;
	
	@Element(name="Serial")
	private String serial; // serial
	
	@Element(name="AES")
	private String aes; // aes key
	
	@Element(name="NetworkID")
	private String networkID; // network identifier
	
	@Element(name="ChannelMask")
	private int channel; // channel mask
	
	@Element(name="PowerLevel")
	private int power; // power level
	

	// when true, changes to this gateway refresh the device view in the GUI
	private boolean visible = false;

	// version string
	@Element(name="ControllerVersion")
	private String versionStr = "0.0.0.0";
	
	/**
	 * Numeric form of the firmware version, used by isUpdateAvailable; not mapped to XML, so it is
	 * set only by the five-argument constructor and stays 0 otherwise.
	 */
	private long versionNumber = 0l;
	
	@Element(name="Fahreneit")
	private boolean fahrenheit = true;// if true, display temperatures in Fahreneit
	
	@Element(name="MQTT_active")
	private int mqtt_active = 0;
	
	@Element(name="MQTT_broker", required=false)
	private String mqtt_broker = "";
	
	@Element(name="MQTT_user", required=false)
	private String mqtt_user = "";
	
	@Element(name="MQTT_password", required=false)
	private String mqtt_password = "";
		
	@Element(name="Name", required=false)
	private String name = "";

	/*
	 * network configuration state 
	 */
	@Element(name="IP_Address")
	private int[] ipAddress = new int[]{192, 168, 168, 168};

	@Element(name="SubnetMask")
	private int[] subnetMask = new int[]{255, 255, 255, 0};

	@Element(name="Gateway")
	private int[] gateway = new int[]{192, 168, 168, 1};

	@Element(name="Hostname")
	private String hostName = "BAPI";

	@Element(name="BACnet_ID")
	private int bacnet_id = 123;
	
	@Element(name="BACnet_Port")
	private int bacnet_port = 0xBAC0;
	
	@Element(name="DHCP")
	private boolean dhcp = true;
	
	@Element(name="SSID", required=false)
	private String ssid = "";

	@Element(name="Password", required=false)
	private String password = "";

	/**
	 * Kept only in memory; setPasswordKey stores it and forwards it in a login broadcast.
	 */
	private String passwordKey = "";

	@Element(name="Encryption")
	private int encryption = 0;
	
	@Element(name="MAC_Address")
	private String macAddress = "n/a";
	
	private byte state = -1;
		
	@Element(name="BBMD_IP")
	private int[] bbmd_ip = new int[] {0,0,0,0};
	
	@Element(name="BBMD_Port")
	private int bbmd_port = 0xBAC0;
	
	@Element(name="BBMD_TTL")
	private int bbmd_ttl = 60;
	
	@Element(name="Mesh_Enabled",required=false)
	private boolean mesh_enabled = false;

	@Element(name="Bridge_Enabled",required=false)
	private boolean bridge_enabled = false;
	
	@Element(name="Mesh_ID", required=false)
	private int mesh_id = 0;
	
	@Element(name="Mesh_Network_Type", required=false)
	private int mesh_network = 0;
	
	@Element(name="Mesh_Network_Channel", required=false)
	private int mesh_channel = 0;
	
	@Element(name="Mesh_Network_TXPower", required=false)
	private int mesh_txpower = 2;
	
	@Element(name="SpanningTree_Enabled", required=false)
	private boolean spanningTree_enabled = false;
	
	@Element(name="Mesh_Wired_IP", required=false)
	private int[] mesh_wired_ipAddress = new int[]{ 192, 168, 1, 11 };
	
	/*
	 * configured devices state
	 */
	@ElementList(data=true, inline=true, name="Sensor",required=false)
	private Vector<Sensor> learnedDevices = new Vector<Sensor>();
	
	// tells us if we have been configured
	private boolean configured = false;
	
	/**
	 * Set only by markDirty; no method in this class clears it.
	 */
	private boolean dirty = false;// true if it has been changed
	
	private boolean locked = false;// set to lock it
	
	@Element(name="Location", required=false)
	private String location = "unknown";
	
	public GatewayConfig() {
		// nothing, used for file deserialization
	}

	public GatewayConfig(String argSerial, int argMajor, int argMinor, int argPatch, int argBuild) {
		serial = argSerial;
		
		versionNumber = 0L;
		versionNumber += (long) (argMajor * 1000000);
		versionNumber += (long) (argMinor * 10000);
		versionNumber += (long) (argPatch * 100);
		versionNumber += (long) argBuild;
		
		versionStr = argMajor + "." + argMinor + "." + argPatch + "." + argBuild;
		
		// Only serial is set at this point; networkID and aes are still null and are skipped.
		scrubCredentials();
	}

	/*
	 * Passes each secure parameter that is set to BitOps.scrub.
	 */
	private void scrubCredentials(){
		// The null checks matter because a new object has no network ID or AES key until their
		// setters run.
		if( serial != null ){
			BitOps.scrub(serial);
		}
		if( networkID != null ){
			BitOps.scrub(networkID);
		}
		if( aes != null ){
			BitOps.scrub(aes);
		}
	}
	
	public final String getIpAddressString(){
		// Joins the four octets with dots, so the defaults yield 192.168.168.168.
		return ipAddress[0] + "." + ipAddress[1] + "." + ipAddress[2] + "." + ipAddress[3];
	}
	
	public final void markDirty(){
		dirty = true;
	}
	
	public final boolean isDirty(){
		return dirty;
	}
	
	public final void lock(){
		locked = true;
	}
	
	public final void unlock(){
		locked = false;
	}
	
	public final boolean isLocked(){
		return locked;
	}
	
	public final byte getState(){
		return state;
	}
	
	/**
	 * argIndex picks an octet from 0 to 3; any other index throws ArrayIndexOutOfBoundsException.
	 * The same holds for the other indexed address getters and setters.
	 */
	public final int getBbmdIp(int argIndex) {
		return bbmd_ip[argIndex];
	}

	public final void setBbmdIp(int argIndex, int argIP) {
		this.bbmd_ip[argIndex] = argIP;
	}

	public final int getBbmdPort() {
		return bbmd_port;
	}

	public final void setBbmdPort(int bbmd_port) {
		this.bbmd_port = bbmd_port;
	}

	public final int getBbmdTtl() {
		return bbmd_ttl;
	}

	public final void setBbmdTtl(int bbmd_ttl) {
		this.bbmd_ttl = bbmd_ttl;
	}

	public final String getName(){
		return name;
	}
	
	public final String getLocation(){
		return location;
	}
	
	public final void setName(String argName){
		name = argName;
	}
	
	public final void setLocation(String argLocation){
		location = argLocation;
	}
	
	public final String getVersionString(){
		return versionStr;
	}
	
	public final boolean isConfigured(){
		return configured;
	}
	
	public final void markConfigured(){
		// With visible false the GUI is not touched; only the flag changes.
		configured = true;
		if( visible ){
			AirConfig.refreshDeviceView();
		}
	}
	
	public final boolean isUpdateAvailable(){
		// An unconfigured gateway never reports an update, whatever its version.
		if( !configured ){
			return false;
		}
		
		// Strictly greater, so an equal version reports no update. Example: latest 1020305 against
		// 1020304 returns true.
		if( AppSettings.latestFirmwareVersionNumber > versionNumber ){
			return true;
		}
		return false;
	}

	/**
	 * copy this guy.
	 * 
	 * @return a shallow copy of this Device, or null if cloning failed.
	 */
	private GatewayConfig copy() {
		GatewayConfig theClone = null;

		try {
			// Object.clone makes a shallow copy: the address arrays and the learnedDevices Vector
			// are shared, so setIpAddress or addSensor on the copy also change the original.
			theClone = (GatewayConfig) super.clone();
		} catch (CloneNotSupportedException cnse) {
			// we should never get this.
		}

		// Null only if cloning failed; the class implements Cloneable, so that path is not
		// expected.
		return theClone;
	}
	
	public final void setPasswordKey(String argPasswordKey){
		// The key is stored before the login is sent, and each call sends a fresh login even if
		// the key is unchanged.
		this.passwordKey = argPasswordKey;
		
		// send a login request to the gateway
		BroadcastSender.sendLogin(serial, this.passwordKey);
	}
	
	public final String getPasswordKey(){
		return passwordKey;
	}
	
	public final int getIpAddress(int argIndex){
		return ipAddress[argIndex];
	}
	
	public final void setIpAddress(int argPos, int argValue){
		ipAddress[argPos] = argValue;
	}
	
	public final int getSubnetMask(int argIndex){
		return subnetMask[argIndex];
	}
	
	public final void setSubnetMask(int argPos, int argValue){
		subnetMask[argPos] = argValue;
	}
	
	public final int getGateway(int argIndex){
		return gateway[argIndex];
	}
	
	public final void setGateway(int argPos, int argValue){
		gateway[argPos] = argValue;
	}

	public final boolean isDhcp() {
		return dhcp;
	}

	public final void setDhcp(boolean dhcp) {
		this.dhcp = dhcp;
	}

	public final String getHostName() {
		return hostName;
	}

	public final void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public final String getMacAddress() {
		return macAddress;
	}

	public final void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public final Vector<Sensor> getLearnedDevices(){
		return learnedDevices;
	}
	
	public final void setLearnedDevices(Vector<Sensor> argVector){
		// Replaces the list by reference, so later addSensor and removeSensor calls modify the
		// caller's Vector.
		learnedDevices = argVector;
	}
	
	public final void addSensor(Sensor argSensor){
		learnedDevices.add(argSensor);
		
		if( visible ){
			AirConfig.refreshDeviceView();
		}
	}
	
	public final void removeSensor(Sensor argSensor){
		// Vector.remove uses equals and removes only the first match; an absent sensor is ignored,
		// yet the view is still refreshed when visible.
		learnedDevices.remove(argSensor);
		
		if( visible ){
			AirConfig.refreshDeviceView();
		}
	}
	
	public final void clearSensors(){
		// Unlike addSensor and removeSensor, this does not refresh the device view.
		learnedDevices.removeAllElements();
	}

	public final int getBacnetId() {
		return bacnet_id;
	}

	public final void setBacnetId(int id) {
		bacnet_id = id;
	}
	
	public final int getBacnetPort() {
		return bacnet_port;
	}

	public final void setBacnetPort(int port) {
		bacnet_port = port;
	}

	public final String getSsid() {
		return ssid;
	}

	public final void setSsid(String argSsid) {
		// Assigns only when the text differs from the current value.
		if( !ssid.equals(argSsid) ){
			ssid = argSsid;
		}
	}

	public final int getEncryption() {
		return encryption;
	}

	public final void setEncryption(int encryption) {
		this.encryption = encryption;
	}

	public final String getPassword() {
		return password;
	}

	public final void setPassword(String argPassword) {
		if( !password.equals(argPassword) ){
			password = argPassword;
		}
	}

	/**
	 * Controls whether markConfigured, addSensor and removeSensor call
	 * AirConfig.refreshDeviceView.
	 */
	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	public final String getSerial() {
		return serial;
	}

	public final String getAes() {
		return aes;
	}

	public final void setAes(String argAes) {
		this.aes = argAes;
		// Runs after the assignment, so the new key goes through BitOps.scrub, along with the
		// serial and the network ID again.
		scrubCredentials();
	}

	public final String getNetworkID() {
		return networkID;
	}

	public final void setNetworkID(String networkID) {
		this.networkID = networkID;
		scrubCredentials();
	}

	public final int getChannel() {
		return channel;
	}

	public final void setChannel(int channel) {
		this.channel = channel;
	}

	public final int getPower() {
		return power;
	}

	public final void setPower(int power) {
		this.power = power;
	}
	
	public final boolean isFahrenheit(){
		return fahrenheit;
	}

	public final void setFahrenheit(boolean fahrenheit) {
		this.fahrenheit = fahrenheit;
	}

	public final int getMqttActive() {
		return mqtt_active;
	}

	public final void setMqttActive(int mqtt_active) {
		this.mqtt_active = mqtt_active;
	}

	public final String getMqttBroker() {
		return mqtt_broker;
	}

	public final void setMqttBroker(String mqtt_broker) {
		this.mqtt_broker = mqtt_broker;
	}

	public final String getMqttUser() {
		return mqtt_user;
	}

	public final void setMqttUser(String mqtt_user) {
		this.mqtt_user = mqtt_user;
	}

	public final String getMqttPassword() {
		return mqtt_password;
	}

	public final void setMqttPassword(String mqtt_password) {
		this.mqtt_password = mqtt_password;
	}

	/*
	 * === LEARNING STATE ===
	 */

	// lowest unused multiple of 1000 first
	public final int findFreeId(){
		// With no sensors, the first candidate, 1000, is free.
		if( learnedDevices.size() == 0 ){
			return 1000;
		}
		
		int nextFreeID = 1000;
		
		boolean running = true;
		// Restarts the scan after each hit, because a candidate bumped past one sensor may collide
		// with one checked earlier. Example: IDs 2000, 1000 give a hit on 1000 at index 1, then a
		// hit on 2000 at index 0, then 3000 is free. IDs that are not multiples of 1000 never
		// block a candidate.
		while( running ){
			running = false;
			for( int i = 0; i < learnedDevices.size(); i++){
				if( learnedDevices.get(i).getBacnetId() == nextFreeID){
					nextFreeID += 1000;
					running = true;
					break;
				}
			}	
		}
		
		return nextFreeID;
	}

	public final boolean isIdFree(int argID){
		if( learnedDevices.size() == 0 ){
			return true;
		}

		// Linear scan that matches any BACnet ID, not just multiples of 1000.
		for( int i = 0; i < learnedDevices.size(); i++){
			if( learnedDevices.get(i).getBacnetId() == argID){
				return false;
			}
		}	

		return true;
	}

	public final void setNameAndLocation(String[] argVals){
		// argVals must hold at least two entries, name then location; any further entries are
		// ignored.
		name = argVals[0];
		location = argVals[1];
	}
	
	/**
	 * return a copy of our self
	 * 
	 * @return copy of us.
	 */
	@Override
	public final Object clone() throws CloneNotSupportedException {
		// Delegates to copy, so it shares its shallow semantics and may return null rather than
		// throw.
		return this.copy();
	}

	public final boolean isMeshEnabled() {
		return mesh_enabled;
	}

	public final void setMeshEnabled(boolean argEnabled) {
		mesh_enabled = argEnabled;
	}
	
	public final boolean isSpanningTreeEnabled() {
		return spanningTree_enabled;
	}

	public final void setSpanningTreeEnabled(boolean argEnabled) {
		spanningTree_enabled = argEnabled;
	}
	
	public final boolean isBridgeEnabled() {
		return bridge_enabled;
	}

	public final void setBridgeEnabled(boolean argEnabled) {
		bridge_enabled = argEnabled;
	}

	public final int getMeshId() {
		return mesh_id;
	}

	public final void setMeshId(int argID) {
		mesh_id = argID;
	}

	public final int getMeshNetwork() {
		return mesh_network;
	}

	public final void setMeshNetwork(int argNetwork) {
		mesh_network = argNetwork;
	}
	
	public final int getMeshWiredIp(int argIndex) {
		return mesh_wired_ipAddress[argIndex];
	}

	/**
	 * argPos from 0 to 3 picks the octet; values are not range-checked, so numbers outside 0 to
	 * 255 are stored as given.
	 */
	public final void setMeshWiredIp(int argPos, int argValue) {
		mesh_wired_ipAddress[argPos] = argValue;
	}

	public final int getMeshChannel() {
		return mesh_channel;
	}

	public final void setMeshChannel(int argChannel) {
		mesh_channel = argChannel;
	}

	public final int getMeshTxpower() {
		return mesh_txpower;
	}

	public final void setMeshTxpower(int argTXPower) {
		mesh_txpower = argTXPower;
	}
}
