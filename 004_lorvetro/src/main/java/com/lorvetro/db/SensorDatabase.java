/*
 * Reads and writes sensor and gateway rows through one static connection built from AppSettings
 * values; connect() must run before any lookup or save, and disconnect() closes it. Each lookup or
 * save first counts the rows with the given serial. A lookup loads a record only when exactly one
 * row matches, and a save updates in that case and inserts otherwise. Serial, network and AES
 * values are quote-escaped and spliced into SQL text, and failures set the cloud status to false
 * through AirConfig.
 */
package com.lorvetro.db;

import com.lorvetro.util.AppSettings;
import com.lorvetro.util.BitOps;
import com.lorvetro.gui.AirConfig;

import java.sql.ResultSet;
import java.sql.SQLException;

public final class SensorDatabase {

    /**
     * Shared by every static method; it is built at class load but opened only by connect().
     */
    private static DatabaseConnection con = new DatabaseConnection(
	    												AppSettings.localJdbcUrl, 
	    												AppSettings.localDbName, 
	    												AppSettings.localDbUser, 
	    												AppSettings.localDbPassword);

    // Doubles single quotes so a value cannot end the SQL string literal
    private static String escapeQuotes(String value) {
    	return value == null ? null : value.replace("'", "''");
    }
    
   /**
    * Open failures are printed and reported as false; a failed first attempt leaves the connection
    * field null.
    */
   public static boolean connect(){
	boolean connected = false; 
       	try {
    	    connected = con.open();
    	} catch (ClassNotFoundException e1) {
    	    e1.printStackTrace();
    	} catch (SQLException e1) {
    	    e1.printStackTrace();
    	}
	return connected;
    }
    
    /**
     * If no connection was ever opened, the exception from the null field is caught and printed
     * like a close failure.
     */
    public static void disconnect(){
    	try {
    	    con.connection.close();
    	} catch (Exception e1) {
    	    e1.printStackTrace();
    	}
    }
	
	
    /**
     * Zero matches and duplicate serials both return null. Columns are read by position 1 to 7, so
     * the table's column order must match the SensorInfo constructor's arguments.
     */
    public static SensorInfo findSensor(String argSerial) {
    	SensorInfo sensor = null;
    	try {
    	    ResultSet rs = con.executeQuery("select count(*) from " + AppSettings.sensorInfoTable + " where serial = '" + escapeQuotes(argSerial) + "'");
    	    int count = 0;
    	    while (rs.next()) {
    		count = rs.getInt(1);
    	    }
    	    rs.close();
    		if(count == 1) {
    		    rs = con.executeQuery("select * from " + AppSettings.sensorInfoTable + " where serial = '" + escapeQuotes(argSerial) + "'");
    		    while (rs.next()) {
    		    	sensor = new SensorInfo(
    		    			rs.getString(1),
    		    			rs.getString(2), 
    		    			rs.getString(3), 
    		    			rs.getString(4), 
    		    			rs.getString(5), 
    		    			rs.getInt(6), 
    		    			rs.getInt(7));
    		    }
    		    // The count was 1, but if the row is gone by the time of this select, sensor is
    		    // still null here and the Throwable handler sets cloud status false and returns
    		    // null.
    		    sensor.markUpdated();
    		} else {
    			return null;
    		}
    		return sensor;
    	} catch (SQLException e1) {
    		AirConfig.setCloudStatus(false);
		e1.printStackTrace();
    		return null;
    	}catch (Throwable e1) {
    		AirConfig.setCloudStatus(false);
		e1.printStackTrace();
    		return null;
    	}
    }
	
    /**
     * Upserts by serial: exactly one match is updated in place, while zero or several matches lead
     * to an insert. True means the statement ran without an exception, even when its row count was
     * not 1, which is only printed.
     */
    public final static boolean saveSensor(String argSerial, String argNetwork, String argAES, String argDesc,String argLocation, int argType, int argChannel) {
    	boolean result = false;
    	try {
    	    ResultSet rs = con.executeQuery("select count(*) from " + AppSettings.sensorInfoTable + " where serial = '" + escapeQuotes(argSerial) + "'");
    	    int count = 0;
    	    while (rs.next()) {
    		count = rs.getInt(1);
    	     }
    	     rs.close();

    	    if(count == 1) {
    	    	// Name and location go through BitOps.sanitize instead of escapeQuotes, and type
    	    	// and channel are spliced in as plain numbers.
    	    	String sensorUpdate = "Update " + AppSettings.sensorInfoTable + " set network = '" + escapeQuotes(argNetwork) + "',aes ='" + escapeQuotes(argAES) + "',name ='" 
    	    						+ BitOps.sanitize(argDesc) + "',location ='" + BitOps.sanitize(argLocation) + "',type = " + argType + ",channel = " + argChannel 
    	    						+ " where serial = '" + escapeQuotes(argSerial) + "';";
    	    	if(con.executeUpdate2(sensorUpdate) != 1){
    	    		System.out.println("Sensor adding error");
    	    	}
    	    	result = true;				
    	    } else {
    	    	String sensorInput = "Insert into " + AppSettings.sensorInfoTable + 
    	    			" (serial, network, aes, name, location, type, channel) values ('" 
    	    			+ escapeQuotes(argSerial) + "','" + escapeQuotes(argNetwork) + "','" + escapeQuotes(argAES) + "','" + BitOps.sanitize(argDesc) + "','" 
    	    			+ BitOps.sanitize(argLocation) + "'," + argType + "," + argChannel + ")";
    	    	if(con.executeUpdate2(sensorInput) != 1){
    	    		System.out.println("Sensor adding error");
    	    	}
    	    	result = true;
    	    }
    	} catch (Exception e1) {
    	    e1.printStackTrace();
    	    AirConfig.setCloudStatus(false);
    	}
    	return result;
     }
	
    /**
     * Timestamps are written only when positive, each in its own UPDATE, so an existing gateway
     * given two zero timestamps is left unchanged yet the call returns true. An insert writes both
     * values, zeros included. Errors set cloud status false without printing a stack trace.
     */
    public final static boolean saveGateway(GatewayRecord eboxInfo) {
    	boolean result = false;
    	try {
    	    ResultSet rs = con.executeQuery(
    	    		"select count(*) from gateway where serial = '" + escapeQuotes(eboxInfo.getSerial()) + "'");
    	    int count = 0;
    	    while (rs.next()) {
    		count = rs.getInt(1);
    	     }
    	     rs.close();

    	    if(count == 1) {
    	    	if(eboxInfo.getTimestampManual() > 0){
    	    		String sensorUpdate = "Update gateway set timestamp_manual = " + eboxInfo.getTimestampManual() + " where serial = '" + escapeQuotes(eboxInfo.getSerial()) + "';";
    	    		if(con.executeUpdate2(sensorUpdate) != 1){
    	    			System.out.println("Updating eBox error");
    	    		}
    	    	}
    	    	if(eboxInfo.getTimestampAuto() > 0){
    	    		String sensorUpdate = "Update gateway set timestamp_auto = " + eboxInfo.getTimestampAuto() + " where serial = '" + escapeQuotes(eboxInfo.getSerial()) + "';";
    	    		if(con.executeUpdate2(sensorUpdate) != 1){
    	    			System.out.println("Updating eBox error");
    	    		}
    	    	}
    	    	result = true;				
    	    } else {
    	    	String sensorInput = "Insert into gateway (serial , timestamp_manual, timestamp_auto) values ('" + escapeQuotes(eboxInfo.getSerial()) + "'," 
    	    			+ eboxInfo.getTimestampManual() + "," + eboxInfo.getTimestampAuto() + ")";
    	    	if(con.executeUpdate2(sensorInput) != 1){
    	    		System.out.println("Adding eBox error");
    	    	}
    	    	result = true;
    	    }
    	} catch (Exception e1) {
    	    AirConfig.setCloudStatus(false);
    	}
    	return result;
     }

    /**
     * Uses the same count-then-select pattern as findSensor. Columns 1 to 3 feed the serial,
     * manual and auto timestamps, and GatewayRecord turns non-positive timestamps into 0. Any
     * exception gives null.
     */
    public final static GatewayRecord findGateway(String serial) {
    	GatewayRecord eboxinfo = null;
    	try {
    	    ResultSet rs = con.executeQuery("select count(*) from gateway where serial = '" + escapeQuotes(serial) + "'");
    	    int count = 0;
    	    while (rs.next()) {
    		count = rs.getInt(1);
    	    }
    	    rs.close();
    		if(count == 1) {
    		    rs = con.executeQuery("select * from gateway where serial = '" + escapeQuotes(serial) + "'");
    		    while (rs.next()) {
    		    	eboxinfo = new GatewayRecord(rs.getString(1),
    		    			rs.getLong(2), 
    		    			rs.getLong(3));
    		    }
    		} else {
    			return null;
    		}
    		return eboxinfo;
    	} catch (SQLException e1) {
		AirConfig.setCloudStatus(false);
    		e1.printStackTrace();
    		return null;
    	}catch (Throwable e1) {
	AirConfig.setCloudStatus(false);
    		e1.printStackTrace();
    		return null;
    	}
    }
}
