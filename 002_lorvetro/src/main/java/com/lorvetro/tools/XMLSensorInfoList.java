/*
 * Wraps a list of XMLSensorInfo as a SensorInfoList element whose airSpy attribute is filled at
 * construction from AirSpy.getSensorBaseIdHex with a 0x prefix.
 */
package com.lorvetro.tools;

import com.lorvetro.gui.AirSpy;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "SensorInfoList")
public class XMLSensorInfoList
{
	@ElementList()
	private List<XMLSensorInfo> xmlList;
	
	@Attribute(name = "airSpy")
	private String id;
	
	public XMLSensorInfoList(List<XMLSensorInfo> argList)
	{
		id = "0x" + AirSpy.getSensorBaseIdHex();
		xmlList = argList;
	}
	
	public List<XMLSensorInfo> getList()
	{
		return xmlList;
	}
}
