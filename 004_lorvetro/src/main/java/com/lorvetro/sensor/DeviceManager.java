package com.lorvetro.sensor;

import com.lorvetro.beg.configuration.CustomName;
import com.lorvetro.db.SensorDatabase;
import com.lorvetro.db.SensorInfo;
import com.lorvetro.gui.AirConfig;
import com.lorvetro.gui.GatewayListPanel;
import com.lorvetro.gui.SensorListPanel2;
import com.lorvetro.gui.gateway.GatewayConfig;
import com.lorvetro.util.SensorStorage;

import java.util.Objects;
import java.util.Vector;

public final class DeviceManager {
    private static Vector<Sensor>       sensors;
    private static Vector<GatewayConfig> gateways;
    private static Vector<String>           checkedSerials;
    private static Vector<SensorInfo>       sensorInfos;
    private static Vector<CustomName>  customNames;

    public DeviceManager() {
        gateways = new Vector<GatewayConfig>();
        checkedSerials = new Vector<String>();
        sensorInfos = new Vector<SensorInfo>();
        sensors = new Vector<Sensor>();
        customNames = new Vector<CustomName>();
        SensorStorage.resumeUploads();
        SensorStorage.loadCustomNames();
    }

    public static void addSensor(final Sensor argSensor) {
        boolean found = false;
        for (int i=0; i<sensors.size(); i++) {
            if (sensors.get(i).getSerial().equals(argSensor.getSerial())) {
                found = true;
                sensors.get(i).setReadings(argSensor.getReadings());
                sensors.get(i).setRssi(argSensor.getRssi());
                sensors.get(i).startTimer(2);
            }
        } 
        if (!found){			
            argSensor.setNameAndLocation(DeviceManager.resolveNames(argSensor.getSerial()));
            sensors.add(argSensor);
            SensorListPanel2.addSensor(argSensor);
            AirConfig.setSensorCount(sensors.size());			
        }
    }

    public static void removeSensor(final String serial) {
        for (int i=0; i<sensors.size(); i++) {
            if (sensors.get(i).getSerial().equals(serial)) {
                SensorListPanel2.removeSensor(sensors.get(i));
                sensors.remove(i);
                AirConfig.setSensorCount(sensors.size());
                return;
            }
        }
    }

    public static void addGateway(final GatewayConfig gteway) {
        boolean found = false;
        for (int i=0; i<gateways.size(); i++) {
            if (gateways.get(i).getSerial().equals(gteway.getSerial())) found = true;
        }
        if (!found) {
            gteway.setNameAndLocation(DeviceManager.resolveNames(gteway.getSerial()));
            gateways.add(gteway);
            GatewayListPanel.addSensor(gteway);			
        }
    }
    
    public static void updateGatewayNetwork(final String serial, boolean dhcp, boolean MESH_ENABLED, 
            int ipAddress1, int ipAddress2, int ipAddress3, int ipAddress4, 
            int subnetMask1, int subnetMask2, int subnetMask3, int subnetMask4, 
            int gateway1, int gateway2, int gateway3, int gateway4, 
            String macAddress, String hostname){
        for (int i=0; i<gateways.size(); i++) {
            if (gateways.get(i).getSerial().equals(serial)) {
                gateways.get(i).setDhcp(dhcp);
                gateways.get(i).setMeshEnabled(MESH_ENABLED);
                gateways.get(i).setIpAddress(0, ipAddress1);
                gateways.get(i).setIpAddress(1, ipAddress2);
                gateways.get(i).setIpAddress(2, ipAddress3);
                gateways.get(i).setIpAddress(3, ipAddress4);
                gateways.get(i).setSubnetMask(0, subnetMask1);
                gateways.get(i).setSubnetMask(1, subnetMask2);
                gateways.get(i).setSubnetMask(2, subnetMask3);
                gateways.get(i).setSubnetMask(3, subnetMask4);
                gateways.get(i).setGateway(0, gateway1);
                gateways.get(i).setGateway(1, gateway2);
                gateways.get(i).setGateway(2, gateway3);
                gateways.get(i).setGateway(3, gateway4);
                gateways.get(i).setMacAddress(macAddress);
                gateways.get(i).setHostName(hostname);
                return;
            }
        }
    }
    
    public static void updateGatewayWifi(final String serial, int encryption, String ssid, String password){
        for (int i=0; i<gateways.size(); i++) {
            if (gateways.get(i).getSerial().equals(serial)) {
                gateways.get(i).setEncryption(encryption);
                gateways.get(i).setSsid(ssid);
                gateways.get(i).setPassword(password);
                return;
            }
        }
    }
    
    public static void updateGatewayConfig(final String serial, final String networkID, final String aesKey, 
            final int sensePower, final int senseChannel, final boolean usFahrenheit, 
            final String location, final int bacnetId, final int bacnetNetwork,
            final int mqttActive, final String mqttBroker, 
            final String mqttUser, final String mqttPassword) {
        
        for (int i=0; i<gateways.size(); i++) {
            if (gateways.get(i).getSerial().equals(serial)) {
                gateways.get(i).setNetworkID(networkID);
                gateways.get(i).setAes(aesKey);
                gateways.get(i).setPower(sensePower);
                gateways.get(i).setChannel(senseChannel);
                gateways.get(i).setFahrenheit(usFahrenheit);
                gateways.get(i).setLocation(location);
                gateways.get(i).setBacnetId(bacnetId);
                gateways.get(i).setBacnetPort(bacnetNetwork);
                gateways.get(i).setMqttActive(mqttActive);
                gateways.get(i).setMqttBroker(mqttBroker);
                gateways.get(i).setMqttUser(mqttUser);
                gateways.get(i).setMqttPassword(mqttPassword);
                return;
            }
        }
    }
    
    public static void updateGatewayBbmd(final String serial,
            final int ip1, final int ip2, final int ip3, final int ip4,
            final int port, final int ttl){
        
        for (int i=0; i<gateways.size(); i++) {
            if (gateways.get(i).getSerial().equals(serial)) {
                gateways.get(i).setBbmdIp(0, ip1);
                gateways.get(i).setBbmdIp(1, ip2);
                gateways.get(i).setBbmdIp(2, ip3);
                gateways.get(i).setBbmdIp(3, ip4);
                gateways.get(i).setBbmdPort(port);
                gateways.get(i).setBbmdTtl(ttl);
                return;
            }
        }
    }
    
    public static void updateGatewayMesh(final String serial,
            final int wiredIp1, final int wiredIp2, final int wiredIp3, final int wiredIp4,
            final boolean spanningTree, final boolean bridged, final int network, final int txpower,
            final int channel, final int id){
        
        for(int i=0; i<gateways.size(); i++){
            if(gateways.get(i).getSerial().equals(serial)){
                if(bridged){
                    gateways.get(i).setMeshWiredIp(0, wiredIp1);
                    gateways.get(i).setMeshWiredIp(1, wiredIp2);
                    gateways.get(i).setMeshWiredIp(2, wiredIp3);
                    gateways.get(i).setMeshWiredIp(3, wiredIp4);
                    
                }
                 gateways.get(i).setSpanningTreeEnabled(spanningTree);
                 gateways.get(i).setBridgeEnabled(bridged);
                 gateways.get(i).setMeshNetwork(network);
                 gateways.get(i).setMeshTxpower(txpower);
                 gateways.get(i).setMeshChannel(channel);
                 gateways.get(i).setMeshId(id);
                 return;
            }
        }
    }

    public static void addSensorToGateway(final String s, final String sensor, 
            int bacnetId, int device_type, int protocol_ver) {
        for (int i=0; i<gateways.size(); i++) {
            if (gateways.get(i).getSerial().equals(s)) {
                final Sensor sense = new Sensor(sensor, device_type, protocol_ver, gateways.get(i).getNetworkID(), 
                        gateways.get(i).getAes(), gateways.get(i).getChannel(), bacnetId);
                sense.setNameAndLocation(DeviceManager.resolveNames(sense.getSerial()));
                gateways.get(i).addSensor(sense);
                return;
            }
        }
    }

    public static void activateGateway(final String s) {
        for (int i=0; i<gateways.size(); i++) {
            if (gateways.get(i).getSerial().equals(s)) {
                gateways.get(i).markConfigured();
                gateways.get(i).unlock();
                return;
            }
        }
    }

    public static void resetGateway(final String s) {
        for (int i=0; i<gateways.size(); i++) {
            if (gateways.get(i).getSerial().equals(s)) {
                gateways.get(i).lock();
                return;
            }
        }
    }	

    public static void deleteSensor(Sensor sensor, boolean tearDown) {
        sensors.remove(sensor);
        SensorListPanel2.removeSensor(sensor);
        AirConfig.setSensorCount(sensors.size());
    }

    public static Vector<Sensor> getSensors() {
        return sensors;
    }
    
    public static void addSensorInfo(final String serial, final String networkID, 
            final String aesKey, final String name, final String location, 
            final int sensorType, final int sensorChannel) {
        boolean found = false;
        boolean update = false;
        SensorInfo seninfo = null;
        for (int i=0; i<sensorInfos.size(); i++) {
            if (Objects.equals(sensorInfos.get(i).getSerial(), serial)) {
                found = true; 
                update = true;
                sensorInfos.get(i).setNetworkID(networkID);
                sensorInfos.get(i).setAes(aesKey);
                sensorInfos.get(i).setName(name);
                sensorInfos.get(i).setLocation(location);
                sensorInfos.get(i).setSensorType(sensorType);
                sensorInfos.get(i).setChannel(sensorChannel);
                seninfo = sensorInfos.get(i);
                break;
            } 
        }
        if (!found) {
            SensorInfo newSeninfo = new SensorInfo(serial, networkID, aesKey, name, 
                    location, sensorType, sensorChannel, false);
            if(AirConfig.isCloudConnected()){
                if(SensorDatabase.saveSensor(serial, networkID, aesKey, name, location, sensorType, sensorChannel)){
                    newSeninfo.markUpdated();
                }
            }
            sensorInfos.add(newSeninfo);
            SensorStorage.saveBinary(sensorInfos);
            return;
        } else if(update){
            if(SensorDatabase.saveSensor(serial, networkID, aesKey, name, location, sensorType, sensorChannel)){
                seninfo.markUpdated();
            }
            SensorStorage.saveBinary(sensorInfos);
        }
    }
    
    public static void registerSensorInfo(Sensor sen){
        System.out.println("addDeviceInfo");
        addSensorInfo(sen.getSerial(), sen.getNetworkId(), sen.getAes(),
                sen.getName(), sen.getLocation(), sen.getDeviceType(),
                sen.getChannel());
    }
    
    public static void addSensorInfo(final SensorInfo seninfo){
        sensorInfos.add(seninfo);
    }
    
    public static Vector<SensorInfo> getSensorInfos(){
        return sensorInfos;
    }

    // When connected to the cloud, each serial is looked up in the database only once.
    private static String[] resolveNames(final String serial) {
        if (AirConfig.isCloudConnected()) {
            boolean found = false;
            for (int i=0; i<checkedSerials.size(); i++) {
                if (checkedSerials.get(i).equals(serial)) {
                    found = true;
                }
            }
            if (!found) {
                checkedSerials.add(serial);
                final SensorInfo si = SensorDatabase.findSensor(serial);
                if (si != null) {
                    sensorInfos.add(si);
                    SensorStorage.saveBinary(sensorInfos);
                    return new String[] {si.getName(), si.getLocation()};
                }
            }
        }
        for (int i=0; i<sensorInfos.size(); i++) {
            if (sensorInfos.get(i).getSerial().equals(serial)) {
                return new String[] {sensorInfos.get(i).getName(), sensorInfos.get(i).getLocation()};
            }
        }
        return new String[] {"", ""};
    }

    public static void purgeUnmarkedSensors() {
        final Vector<Sensor> tempVec = new Vector<Sensor>();
        for (int i=0; i<sensors.size(); i++) {
            if (sensors.get(i).isMarked()) {
                tempVec.add(sensors.get(i));
            }
        }
        sensors = new Vector<Sensor>();
        for (int i=0; i<tempVec.size(); i++) {
            DeviceManager.addSensor(tempVec.get(i));
        }
        AirConfig.setSensorCount(sensors.size());
    }

    public static void removeGatewayDevice(GatewayConfig device) {
        for (int i=0; i<gateways.size(); i++) {
            if (gateways.get(i) == device) {
                gateways.remove(i);
                return;
            }
        }
    }
    
    public static void removeGateway(String serialNumber){
        for(int i=0; i<gateways.size(); i++){
            if(gateways.get(i).getSerial().equals(serialNumber)){
                gateways.remove(i);
                return;
            }
        }
    }

    public static void restoreSensorInfo(SensorInfo sensorInfo) {
        sensorInfos.add(sensorInfo);    
    }
    
    public static void saveCustomName(CustomName cn){
        for(int i=0; i<customNames.size(); i++){
            if(customNames.get(i).getSerial().equals(cn.getSerial()) && 
                    (customNames.get(i).getBac_index()==cn.getBac_index())){
                customNames.set(i, cn);
                return;
            }
        }
        customNames.add(cn);
    }
    
    public static void loadCustomNames(Vector<?> cnVec){
        if(cnVec!=null){
            for(int i=0; i<cnVec.size(); i++){
                customNames.add((CustomName) cnVec.get(i));
            }
        }
    }
    
    public static Vector<CustomName> getCustomNames(){
        return customNames;
    }
    
    public static CustomName findCustomName(String serial, int bacnetId){
        for(int i=0; i<customNames.size(); i++){
            if((customNames.get(i).getSerial().equals(serial)) &&
                    (customNames.get(i).getBac_index()==bacnetId)){
                return customNames.get(i);
            }
        }
        return null;
    }
    
    public static boolean containsBacName(String name){
        for(int i=0; i<customNames.size(); i++){
            if(customNames.get(i).getBac_name()==null){
                customNames.remove(i);
                i--;
                continue;
            }
            if(customNames.get(i).getBac_name().equals(name)){
                return true;
            }
        }
        return false;
    }
    
    public static void clearGateways(){
        gateways = new Vector<GatewayConfig>();
    }
}
