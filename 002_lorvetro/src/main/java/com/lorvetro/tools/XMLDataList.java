/*
 * Wraps a list of XMLData so Simple XML writes them under one MessageLog element; the list
 * reference is stored as passed.
 */
package com.lorvetro.tools;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

//XMLData List


@Root
public class XMLDataList {	
	
	@ElementList (name = "MessageLog")
	List<XMLData> xmlList;
		
	public XMLDataList (List<XMLData> argList)
	{ xmlList = argList; }
		
	public List<XMLData> getList()
	{ return xmlList; }
			
}
