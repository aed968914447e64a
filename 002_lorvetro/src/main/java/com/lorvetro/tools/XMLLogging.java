/*
 * Flattens one EnoceanTelegram into a Telegram element for the Simple XML library, copying every
 * header, CRC, length, status, address and payload value plus the timestamp. The element names are
 * the contract with XMLReader.readLog, which looks each one up by tag to rebuild a telegram, so
 * renaming an element here, the OtionalLength spelling included, breaks loading of the logs this
 * class writes.
 */
package com.lorvetro.tools;

import com.lorvetro.core.message.EnoceanTelegram;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root (name = "Telegram")
public class XMLLogging {
	
	@Element (name = "LengthByte")
	private int lengthByte;
	
	@Element (name = "Header")
	private int header;
	
	@Element (name = "Type")
	private int type;
		
	@Element (name = "HeaderCRC")
	private int headerCRC;
	
	@Element (name = "OptionalCRC")
	private int optionalCRC;
	
	@Element (name = "DataCRC")
	private int dataCRC;
	
	@Element (name = "AddressControl")
	private int addressControl;
	
	@Element (name = "RepeaterCount")
	private int repeaterCount;
	
	@Element (name = "RORG")
	private int rORG;
	
	@Element (name = "DataLength")
	private int dataLength;
	
	@Element (name = "OtionalLength")
	private int otionalLength;
	
	@Element (name = "Status")
	private int status; 
	
	@Element (name = "RSSI")
	private int rssi; 
	
	@Element (name = "SubTelCount")
	private int subTelCount;
	
	@Element (name = "HasExtHeader")
	private boolean hasExtHeader;
	
	@Element (name = "ExtHeader")
	private int extHeader;

	// XMLReader reads each array element back using its first attribute as the byte count and its
	// text as comma-separated values.
	@Element (name = "Data")
	private byte[] data;
		
	@Element (name = "OptionalData")
	private byte[] optionalData;
	
	@Element (name = "SourceID")
	private byte[] sourceID;
	
	@Element (name = "DestinationID")
	private byte[] destinationID;
	
	@Element (name = "Timestamp")
	private long timestamp;
	
	// Fields are copied one by one from the telegram's getters; the assignment order has no
	// effect, and the arrays are kept as the getters return them.
	public XMLLogging(EnoceanTelegram packet)
	{
		this.lengthByte = packet.getLengthByte();
		this.type = packet.getType();
		this.headerCRC = packet.getHeaderCRC();
		this.optionalCRC = packet.getOptionalCRC();
		this.addressControl = packet.getAddressControl();
		this.repeaterCount = packet.getRepeaterCount();
		this.rORG = packet.getRorg();
		this.dataLength = packet.getDataLength();
		this.otionalLength = packet.getOptionalLength();
		this.dataCRC = packet.getDataCRC();
		this.status = packet.getStatus();
		this.rssi = packet.getRssi();
		this.subTelCount = packet.getSubTelCount();
		this.hasExtHeader = packet.hasExtHeader(); 
		this.extHeader = packet.getExtHeader();
		this.data = packet.getData();
		this.optionalData = packet.getOptionalData();
		this.sourceID = packet.getSourceID();
		this.destinationID = packet.getDestinationID();
		this.timestamp = packet.getTimestamp();
		this.header = packet.getHeader();
	}

}
