/*
 * Wraps XMLSensor entries the same way, written as a SensorList element with the airSpy attribute
 * set from AirSpy.getSensorBaseIdHex prefixed by 0x.
 */
package com.lorvetro.tools;

import com.lorvetro.gui.AirSpy;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "SensorList")
public class XMLSensorList
{
	@ElementList()
	private List<XMLSensor> xmlList;
	
	@Attribute(name = "airSpy")
	private String id;
	
	public XMLSensorList(List<XMLSensor> argList)
	{
		id = "0x" + AirSpy.getSensorBaseIdHex();
		xmlList = argList;
	}
	
	public List<XMLSensor> getList()
	{
		return xmlList;
	}
}
