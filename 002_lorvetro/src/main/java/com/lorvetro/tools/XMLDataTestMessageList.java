/*
 * Wraps the test-message records so Simple XML writes them as a single MessageLog element;
 * XMLExport builds one per export call.
 */
package com.lorvetro.tools;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

//exports whole list of Testmessages

@Root
public class XMLDataTestMessageList {	
	
	@ElementList (name = "MessageLog")
	List<XMLDataTestMessage> xmlList;
		
	public XMLDataTestMessageList (List<XMLDataTestMessage> argList)
	{ xmlList = argList; }
		
	public List<XMLDataTestMessage> getList()
	{ return xmlList; }
			
}
