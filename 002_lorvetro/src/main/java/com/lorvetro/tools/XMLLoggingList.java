/*
 * Wraps the XMLLogging records as a log's root, with the AirSpy base ID, prefixed 0x, in the
 * airSpy_Logging attribute; XMLReader finds Telegram elements by tag and never checks this root.
 */
package com.lorvetro.tools;

import com.lorvetro.gui.AirSpy;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root (name = "SensorInfoList")
public class XMLLoggingList {
	
	@Attribute (name = "airSpy_Logging")
	private String id; 

	@ElementList 
	private List<XMLLogging> xmlList;
	
	public XMLLoggingList (List<XMLLogging> argList)
	{  
		this.id = "0x" + AirSpy.getSensorBaseIdHex();
		xmlList = argList; 
	}
		
	public List<XMLLogging> getList()
	{ return xmlList; }
}
