/*
 * Loads three kinds of XML files back into SensorRegistry: telegram logs, sensor lists and sensor
 * info lists. Each method parses the file with a DOM parser, takes every element with a given tag,
 * reads its children by tag name and builds one domain object per element. A missing child or an
 * unparsable number throws, lands in the method's catch, prints the stack trace and makes the
 * method return false. Logs replace the queued telegrams only after the whole file is read, while
 * sensors and sensor info are added to the registry one at a time.
 */
package com.lorvetro.tools;

import com.lorvetro.core.Sensor;
import com.lorvetro.core.SensorRegistry;
import com.lorvetro.core.message.EnoceanTelegram;
import com.lorvetro.core.message.SensorMessage;
import com.lorvetro.sensorinfo.SensorInfo;

import java.io.File;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//Reads Log files in XML Format



public class XMLReader {
	
	/**
	 * Rebuilds every Telegram element of a log written by XMLExport into a SensorMessage and
	 * replaces the registry's queued telegrams with them; returns true on success.
	 */
	public static boolean readLog(File fXmlFile)
	{
		Vector<SensorMessage> smVector = new Vector<SensorMessage>();
		
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			//do not resolve external entities or DTDs of the file
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(fXmlFile);	
				
			// Merges adjacent text nodes so each element's text reads as one value.
			doc.getDocumentElement().normalize();
		
			// getElementsByTagName searches the whole document, so Telegram elements at any depth
			// are found, whatever the root is called.
			NodeList telegramnodes = doc.getElementsByTagName("Telegram");
			
		//go through all the telegram nodes
		for (int i = 0; i < telegramnodes.getLength(); i++)
		{
			
			//------Parameter declaration------
				
			int lengthByte, type, headerCRC, optionalCRC, addressControl, repeaterC, dataLength, optionalDataLength, dataCRC, subTelCount, extHeader, rssi, status, rorg;
						
						
			//------------------------------------
			
			Node nNode = telegramnodes.item(i);
			
			if (nNode.getNodeType() == Node.ELEMENT_NODE) {

				Element eElement = (Element) nNode;
				// Each field is the text of the first child with that tag; if the tag is missing,
				// item(0) is null and the call throws, which aborts the whole load, not just this
				// telegram.
				lengthByte = Integer.parseInt(eElement.getElementsByTagName("LengthByte").item(0).getTextContent());
				type = Integer.parseInt(eElement.getElementsByTagName("Type").item(0).getTextContent());
				headerCRC = Integer.parseInt(eElement.getElementsByTagName("HeaderCRC").item(0).getTextContent());
				optionalCRC = Integer.parseInt(eElement.getElementsByTagName("OptionalCRC").item(0).getTextContent());
				addressControl = Integer.parseInt(eElement.getElementsByTagName("AddressControl").item(0).getTextContent());
				repeaterC = Integer.parseInt(eElement.getElementsByTagName("RepeaterCount").item(0).getTextContent());
				
				rorg = Integer.parseInt(eElement.getElementsByTagName("RORG").item(0).getTextContent());
				dataLength = Integer.parseInt(eElement.getElementsByTagName("DataLength").item(0).getTextContent());
				// OtionalLength is spelled as XMLLogging writes it; both must change together.
				optionalDataLength = Integer.parseInt(eElement.getElementsByTagName("OtionalLength").item(0).getTextContent());
				dataCRC = Integer.parseInt(eElement.getElementsByTagName("DataCRC").item(0).getTextContent());
				status = Integer.parseInt(eElement.getElementsByTagName("Status").item(0).getTextContent());
				
				rssi = Integer.parseInt(eElement.getElementsByTagName("RSSI").item(0).getTextContent());
				subTelCount = Integer.parseInt(eElement.getElementsByTagName("SubTelCount").item(0).getTextContent());
				boolean hasExtHeader = Boolean.parseBoolean(eElement.getElementsByTagName("HasExtHeader").item(0).getTextContent());
				extHeader = Integer.parseInt(eElement.getElementsByTagName("ExtHeader").item(0).getTextContent());
				
				// Data matches only elements named exactly Data, so OptionalData is not picked up
				// here.
				Node DataNode = eElement.getElementsByTagName("Data").item(0);
				NamedNodeMap dataAttr = DataNode.getAttributes();
				// The array size is taken from the element's first attribute, not from how many
				// values the text holds.
				byte[] data = new byte[Integer.parseInt(dataAttr.item(0).getTextContent())];
				/*
				 * parse the byte-string in the "data" element of XML
				 */
				String preParsed = DataNode.getTextContent();
					// A value is cut at the next comma and the rest starts after the next space,
					// so values must be separated by a comma and a space. For 12, -3, 7 with size
					// 3: step one reads 12 and leaves -3, 7, step two reads -3 and leaves 7, step
					// three finds no comma and parses 7.
					for (int j = 0; j < data.length; j++)
					{
						if (preParsed.contains(","))
						{
							// The cast keeps the low eight bits: values in -128..127 come back
							// unchanged, while a larger one such as 200 wraps to -56.
							data[j] = (byte) Integer.parseInt(preParsed.substring(0, preParsed.indexOf(',')));
							preParsed = preParsed.substring(preParsed.indexOf(' ') + 1);
						}
						else 
						{
							data[j] = (byte) Integer.parseInt(preParsed);
						}
					}
				Node optionalDataNode = eElement.getElementsByTagName("OptionalData").item(0);
				NamedNodeMap optionalDataAttr = optionalDataNode.getAttributes();
				byte[] optionalData = new byte[Integer.parseInt(optionalDataAttr.item(0).getTextContent())];
				/*
				 * parse the byte-string in the "optionalData" element of XML
				 */
				preParsed = optionalDataNode.getTextContent();
					// Same comma-and-space parsing as the data bytes, applied to the optional
					// data.
					for (int j = 0; j < optionalData.length; j++)
					{
						if (preParsed.contains(","))
						{
							optionalData[j] = (byte) Integer.parseInt(preParsed.substring(0, preParsed.indexOf(',')));
							preParsed = preParsed.substring(preParsed.indexOf(' ') + 1);
						}
						else 
						{
							optionalData[j] = (byte) Integer.parseInt(preParsed);
						}
					}
				// Source and destination IDs use the same length attribute and separated text as
				// the data arrays.
				Node sourceIDNode = eElement.getElementsByTagName("SourceID").item(0);
				NamedNodeMap sourceIDAttr = sourceIDNode.getAttributes();
				byte[] sourceID = new byte[Integer.parseInt( sourceIDAttr.item(0).getTextContent())];
				/*
				 * parse the byte-string in the "sourceID" element of XML
				 */
				preParsed = sourceIDNode.getTextContent();
					for (int j = 0; j < sourceID.length; j++)
					{
						if (preParsed.contains(","))
						{
							sourceID[j] = (byte) Integer.parseInt(preParsed.substring(0, preParsed.indexOf(',')));
							preParsed = preParsed.substring(preParsed.indexOf(' ') + 1);
						}
						else 
						{
							sourceID[j] = (byte) Integer.parseInt(preParsed);
						}
					}
				Node destinationIDNode = eElement.getElementsByTagName("DestinationID").item(0);
				NamedNodeMap destinationIDAttr = destinationIDNode.getAttributes();
				byte[] destinationID = new byte[Integer.parseInt( destinationIDAttr.item(0).getTextContent())];
				/*
				 * parse the byte-string in the "destinationID" element of XML
				 */
				preParsed = destinationIDNode.getTextContent();
					for (int j = 0; j < destinationID.length; j++)
					{
						if (preParsed.contains(","))
						{
							destinationID[j] = (byte) Integer.parseInt(preParsed.substring(0, preParsed.indexOf(',')));
							preParsed = preParsed.substring(preParsed.indexOf(' ') + 1);
						}
						else 
						{
							destinationID[j] = (byte) Integer.parseInt(preParsed);
						}
					}
				long timestamp = Long.parseLong(eElement.getElementsByTagName("Timestamp").item(0).getTextContent());
				int telHeader = Integer.parseInt(eElement.getElementsByTagName("Header").item(0).getTextContent());

				
				// The type picks the constructor: type 10 passes the header, address control,
				// extended header fields and data CRC but not the status, while every other type
				// passes the status and a final 0, and the values read for those other fields are
				// not passed.
				EnoceanTelegram tel;
				//Special Packet 
				if(type == 10)
				{
					 tel = new EnoceanTelegram(timestamp, lengthByte, telHeader, type, addressControl, repeaterC, subTelCount,
								rorg, dataLength, optionalDataLength, hasExtHeader, extHeader, data, optionalData, sourceID, destinationID, headerCRC,
								dataCRC, optionalCRC, rssi);
				}
				else
				{
				 tel = new EnoceanTelegram(timestamp, lengthByte, type, repeaterC, subTelCount,
							rorg, dataLength, optionalDataLength, status, data, optionalData, 
							sourceID, destinationID, headerCRC, optionalCRC, rssi, 0);
				}
				
				// Telegrams are collected in file order; nothing reaches the registry until the
				// loop ends.
				smVector.add(new SensorMessage(tel));
				
			}
		}
		// The queue is replaced in one step, so a failure anywhere above leaves the previous queue
		// untouched.
		SensorRegistry.setQueuedTelegrams(smVector);
		return true;

		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
	

	/**
	 * Adds one Sensor to the registry per Sensor element; returns false on the first failure,
	 * keeping any sensors already added from earlier elements.
	 */
	public static boolean readSensorList(String argFilename) {

		//-------parameter declaration-------------------------
		Sensor currentSensor; 

		long enOceanID;
		int manufacturerID; 
		String shortDesc; 
		String longDesc; 
		int sensorType;
		int orgByte; 
		String profile; 
		
		//-----------------------------------------------------------
		
		try {
			File fXmlFile = new File(argFilename);
			
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			//do not resolve external entities or DTDs of the file
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(fXmlFile);
			

			doc.getDocumentElement().normalize();
		
			NodeList nList = doc.getElementsByTagName("Sensor");
			

			for (int temp = 0; temp < nList.getLength(); temp++) 
			{

				Node nNode = nList.item(temp);
								
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {

					Element eElement = (Element) nNode;
					enOceanID = Long.parseLong(eElement.getElementsByTagName("EnOceanID").item(0).getTextContent());				
					manufacturerID = Integer.parseInt(eElement.getElementsByTagName("ManufacturerID").item(0).getTextContent());
					// Descriptions default to empty strings so a record with neither naming scheme
					// still loads.
					shortDesc = "";
					longDesc = "";
					try
					{
						// Description and Location are tried first; if Description is missing,
						// item(0) is null, the call throws and ShortDescription and
						// LongDescription are tried instead. If only Location is missing,
						// shortDesc keeps the Description text unless ShortDescription is found.
						shortDesc = eElement.getElementsByTagName("Description").item(0).getTextContent();			
						longDesc = eElement.getElementsByTagName("Location").item(0).getTextContent();
					}
					catch (Exception e)
					{
						try
						{
							shortDesc = eElement.getElementsByTagName("ShortDescription").item(0).getTextContent();			
							longDesc = eElement.getElementsByTagName("LongDescription").item(0).getTextContent();
						}
						catch (Exception ex)
						{ 
							//keep whatever descriptions could be read
						}
					}
					
					// Sensor type, ORG byte and profile are still required; a missing one ends the
					// load after the earlier sensors were already added.
					sensorType = Integer.parseInt(eElement.getElementsByTagName("SensorType").item(0).getTextContent());
					orgByte = Integer.parseInt(eElement.getElementsByTagName("OrgByte").item(0).getTextContent());
					profile = eElement.getElementsByTagName("Profile").item(0).getTextContent();
					currentSensor = new Sensor(enOceanID, manufacturerID, shortDesc, longDesc, sensorType, orgByte, profile);

					SensorRegistry.addRecord(currentSensor);


				}
			}
		}
		 catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return true;	
	}
	
	/**
	 * Adds one SensorInfo to the registry per SensorInfo element; unlike readSensorList, every
	 * field is required and no alternative tag names are tried.
	 */
	public static boolean readSensorInfoList(String argFilename)
	{
		//-------parameter declaration-------------------------
		SensorInfo currentInfo; //"incomplete" Sensor records				
		long enOceanID;
		String shortDesc, longDesc, profile; 
		boolean isUpdated;
		//---------------------------------------------------------
		try {
			File fXmlFile = new File(argFilename);
			
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			//do not resolve external entities or DTDs of the file
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(fXmlFile);
			

			doc.getDocumentElement().normalize();
		
			NodeList nList = doc.getElementsByTagName("SensorInfo");
			
			
			for (int temp = 0; temp < nList.getLength(); temp++) 
			{

				Node nNode = nList.item(temp);
								
				if (nNode.getNodeType() == Node.ELEMENT_NODE) {

					Element eElement = (Element) nNode;
					enOceanID = Long.parseLong(eElement.getElementsByTagName("EnOceanID").item(0).getTextContent());
					// Boolean.parseBoolean yields true only for the text true in any letter case,
					// so any other text loads as false.
					isUpdated = Boolean.parseBoolean(eElement.getElementsByTagName("Updated").item(0).getTextContent());
					shortDesc = eElement.getElementsByTagName("ShortDescription").item(0).getTextContent();
					longDesc = eElement.getElementsByTagName("LongDescription").item(0).getTextContent();
					profile = eElement.getElementsByTagName("Profile").item(0).getTextContent();
					currentInfo = new SensorInfo(enOceanID, profile, shortDesc,  longDesc, isUpdated);

					// Records are added as soon as each is built, so a failure later in the file
					// leaves the earlier ones in the registry.
					SensorRegistry.addSensorInfo2(currentInfo);

				}
			}
		}
		 catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true; 
	}

}
