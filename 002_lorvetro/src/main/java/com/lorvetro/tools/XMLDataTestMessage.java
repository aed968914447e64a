/*
 * Holds one test-message result for Simple XML: the time as a numeric Time attribute, plus the
 * sender ID, two RSSI readings, the subtelegram count and a status string as elements. XMLExport
 * builds these from SensorMessage objects, negating both RSSI values, and wraps them in
 * XMLDataTestMessageList before writing.
 */
package com.lorvetro.tools;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

//Exports a Testmessage

@Root
public class XMLDataTestMessage {
	
	@Attribute (name = "Time")
	private long time;
	
	@Element  (name = "EnOceanID")
	private String enOceanID;
	
	@Element  (name = "RSSI_Device")
	private int rssi_device;
	
	@Element  (name = "RSSI_Software")
	private int rssi_software;
	
	@Element  (name = "SubTelegramCount")
	private int subtel;

	@Element (name = "Status")
	private String status;

	
	/**
	 * Values are stored exactly as passed; any sign change is done by the caller.
	 */
	public XMLDataTestMessage (long argTime, String argEnOceanID, int argRSSI_DEVICE,int argRSSI_SOFTWARE,int argSubTelCount_IN, String argStatus_IN)
	{
		this.time  = argTime;
		this.enOceanID = argEnOceanID;
		this.rssi_device = argRSSI_DEVICE;
		this.rssi_software = argRSSI_SOFTWARE;
		this.subtel = argSubTelCount_IN;
		this.status = argStatus_IN;
	}
	
	public long getTime()
	{
		return time;
	}
	
	public String getEnOceanID()
	{
		return enOceanID;
	}
	
	public int getRssi_Device()
	{
		return rssi_device;
	}
	
	public int getRssi_Software()
	{
		return rssi_software;
	}


	public int getSubtel()
	{
		return subtel;
	}
	
	public String getStatus()
	{
		return status;
	}
	
	
}
