/*
 * Holds one sensor's record for the Simple XML framework, each field mapped to a child element of
 * a Sensor element and set only through the constructor.
 */
package com.lorvetro.tools;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Sensor")
public class XMLSensor
{
	@Element(name = "EnOceanID")
	private long enoceanID;
	
	@Element(name = "ManufacturerID")
	private int manucaturerID;

	/**
	 * The XML element names differ from the field names, here Description and Location, so written
	 * files follow the annotation names, not the fields.
	 */
	@Element(name = "Description")
	private String shortdesc;

	@Element(name = "Location")
	private String longdesc;

	@Element(name = "SensorType")
	private int sensorType;
	
	@Element(name = "OrgByte")
	private int orgByte;

	@Element(name = "Profile")
	private String profile;

	public XMLSensor(long argEnoID, int argManID, String argShortDesc, String argLongDesc, int argType, int argOrg, String argProfile)
	{		
		enoceanID = argEnoID;
		manucaturerID = argManID;
		shortdesc = argShortDesc;
		longdesc = argLongDesc;
		sensorType = argType;
		orgByte = argOrg;
		profile = argProfile;
	};	
	
	public long getEnoceanID()
	{
		return enoceanID;
	}

	public int getManucaturerID()
	{
		return manucaturerID;
	}

	public String getShortdesc()
	{
		return shortdesc;
	}

	public String getLongdesc()
	{
		return longdesc;
	}

	public int getSensorType()
	{
		return sensorType;
	}

	public int getOrgByte()
	{
		return orgByte;
	}

	public String getProfile()
	{
		return profile;
	}
	
	
}
