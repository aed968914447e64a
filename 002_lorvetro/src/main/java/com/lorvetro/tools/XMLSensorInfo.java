/*
 * Holds per-sensor descriptive data and an updated flag for the Simple XML framework, as children
 * of a SensorInfo element set once in the constructor.
 */
package com.lorvetro.tools;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "SensorInfo")
public class XMLSensorInfo
{
	@Element(name = "EnOceanID")
	private long enoceanID;
	
	@Element(name = "Profile")
	private String profile;
	
	/**
	 * These element names, ShortDescription and LongDescription, differ from the ones XMLSensor
	 * uses for its description fields.
	 */
	@Element(name = "ShortDescription")
	private String shortdesc;

	@Element(name = "LongDescription")
	private String longdesc;

	@Element(name = "Updated")
	private boolean updated;

	public XMLSensorInfo(long argEnoID, String argProfile, String argShortDesc, String argLongDesc, boolean argUpdated)
	{		
		enoceanID = argEnoID;
		shortdesc = argShortDesc;
		longdesc = argLongDesc;
		updated = argUpdated;
		profile = argProfile;
	};	
	
	public long getEnoceanID()
	{
		return enoceanID;
	}
	
	public String getShortdesc()
	{
		return shortdesc;
	}

	public String getLongdesc()
	{
		return longdesc;
	}

	public boolean isUpdated()
	{
		return updated;
	}
	
	public String getProfile()
	{
		return profile;
	}
}
