/*
 * Holds one received message as ten text values for the Simple XML library: Time is written as an
 * attribute of the root element and the other nine as child elements under the names given in the
 * annotations. The constructor fills every field and the class has only getters, so an instance is
 * fixed once built; XMLDataList wraps a list of them as one MessageLog element.
 */
package com.lorvetro.tools;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

//exports a corresponding Information on each received message 


@Root
public class XMLData {
	
	@Attribute (name = "Time")
	private String time;
	
	@Element  (name = "EnOceanID")
	private String enOceanID;
	
	@Element  (name = "ORG")
	private String org;
	
	@Element  (name = "Data")
	private String data;
	
	@Element  (name = "Status")
	private String status;
	
	@Element  (name = "Repeated")
	private String repeated;
	
	@Element  (name = "RSSI")
	private String rssi;
	
	@Element  (name = "SubtelCount")
	private String subTelCount;
	
	@Element  (name = "Security")
	private String security;
	
	@Element  (name = "Destination")
	private String destination;

	
	/**
	 * Parameters come in the same order as the fields are declared, and each is stored as given,
	 * null included, with no parsing or checks.
	 */
	public XMLData (String argTime, String argEnOceanID, String argOrg, String argData, String argStatus, 
			String argRepeated, String argRSSI, String argSubTelCount,String argSecurity, String argDestination)
	{
		this.time  = argTime;
		this.enOceanID = argEnOceanID;
		this.org = argOrg;
		this.data = argData;
		this.status = argStatus;
		this.repeated = argRepeated;
		this.rssi = argRSSI;
		this.subTelCount = argSubTelCount; 
		this.security = argSecurity;
		this.destination = argDestination;
	}
	
	public String getTime()
	{
		return time;
	}
	
	public String getEnOceanID()
	{
		return enOceanID;
	}
	
	public String getOrg()
	{
		return org;
	}
	
	public String getData()
	{
		return data;
	}
	
	public String getStatus()
	{
		return status;
	}
	
	public String getRepeated()
	{
		return repeated;
	}
	
	public String getRssi()
	{
		return rssi;
	}
	
	public String getsubTelCount()
	{
		return subTelCount;
	}
	
	public String getSecurity()
	{
		return security;
	}
	
	public String getDestination()
	{
		return destination;
	}
	
}
