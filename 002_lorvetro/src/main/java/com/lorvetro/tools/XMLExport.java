/*
 * Writes in-memory data to XML files through the Simple XML Persister. Each export builds a fresh
 * list of wrapper records, wraps it in the matching list class and writes that root object to one
 * file. The message exports fall back to a save dialog when no name is given, while the sensor and
 * log exports need a given or fixed name. Each export method catches every exception and only
 * prints the stack trace, so a caller gets no signal when a write fails.
 */
package com.lorvetro.tools;

import com.lorvetro.core.Answer;
import com.lorvetro.core.Sensor;
import com.lorvetro.core.SensorRegistry;
import com.lorvetro.core.message.SensorMessage;
import com.lorvetro.sensorinfo.SensorInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileFilter;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

//This Class handles most of the save/export Functions to xml



public class XMLExport {
	
	//-------EXPORT FOR MESSAGES----------------------
		//xml Log of sensor transmissions
	public static void writeXML (Vector<SensorMessage> argVector, String argfileName) 	
	{
		// If the dialog is cancelled, getFileName returns null and new File(null) throws, which
		// the catch below turns into a printed stack trace, so no file is written.
		File file = null;
				try {
					
					if(argfileName == null)
					{
					 file = new File(getFileName());
					}
					else
					{
						file = new File(argfileName);
					}
					
					Serializer serializer = new Persister();
					List<XMLLogging> datalist = new ArrayList<XMLLogging>(); 
					for(int i = 0; i < argVector.size(); i++)
						datalist.add(new XMLLogging(argVector.get(i).getTelegram()));
					serializer.write(new XMLLoggingList(datalist), file);
				}
					catch (Exception e) {
				    	e.printStackTrace();
					} 
					
	}
	
	//-------LOG FOR TESTMESSAGES----------------------
	//xml Log of answers handling SensorMessages
		public static void writeXML_TestMessages(Vector<Answer> argVector, String argfilename)
		{
			File file = null;
			SensorMessage message = null; 
			try
			{
				if(argfilename == null)
				{
				 file = new File(getFileName());
				}
				else
				{
					file = new File(argfilename);	
				}
				Serializer serlizer = new Persister();
				List<XMLDataTestMessage> list = new ArrayList<XMLDataTestMessage>(); 
				for(int i = 0; i < argVector.size(); i++)
				{
					message = argVector.get(i).getMessage();
				
					
			// Index 4 of the message data is read as the device RSSI, so every message needs at
			// least five data bytes or the whole export stops in the catch. Both RSSI values are
			// negated before storing, e.g. a reading of 70 is written as -70.
			list.add(new XMLDataTestMessage(message.getTimestamp(), Answer.getDisplayId(message.getSenderId()), -message.getData()[4], -message.getRssi() ,message.getSubTelCount(),message.getStatusHex()));
				}
				serlizer.write(new XMLDataTestMessageList(list), file);
			}
	catch (Exception e)
		{
    	e.printStackTrace();
		}
	}
		
		public static void writeXML_SingleTestMessage(Answer answer, String argfilename)
		{
			File file = null;
			Vector<SensorMessage> smVector; 
			try
			{
				if(argfilename == null)
				{
				 file = new File(getFileName());
				}
				else
				{
					file = new File(argfilename);	
				}
				Serializer serlizer = new Persister();
				List<XMLDataTestMessage> list = new ArrayList<XMLDataTestMessage>(); 
				// Same record layout as writeXML_TestMessages, but built from every message
				// attached to one answer instead of one message per answer.
				smVector = answer.getMessages();
				for(int i = 0; i < smVector.size(); i++)
				{
			list.add(new XMLDataTestMessage(smVector.get(i).getTimestamp(), Answer.getDisplayId(smVector.get(i).getSenderId()), -smVector.get(i).getData()[4], -smVector.get(i).getRssi(), smVector.get(i).getSubTelCount(), smVector.get(i).getStatusHex()));
				}
				serlizer.write(new XMLDataTestMessageList(list), file);
			}
	catch (Exception e)
		{
    	e.printStackTrace();
		}
	}

	
	//save dialog GUI
			private static String getFileName()
			{
				//get filename from user
				File file = new File("");
				// The frame only serves as the dialog's parent so the chooser carries the disk
				// icon; it is never made visible here.
				JFileChooser chooser = new JFileChooser(file);
				JFrame frame = new JFrame();
				frame.setIconImage(IconLoader.getHddIcon());			
				// Directories must pass the filter so the user can browse into them; files are
				// matched on the lower-cased name, so .XML files also show.
				chooser.setFileFilter(new FileFilter() {
					@Override
					public boolean accept(File f) {
						String s = f.getName().toLowerCase();
						if (f.isDirectory()) {
							return true;
						}
						if (s.endsWith(".xml")) {
							return true;
						}
						return false;
					}
					@Override
					public String getDescription() {
						return "XML File";
					}
				});
				int returnVal = chooser.showSaveDialog(frame);
				if (returnVal == JFileChooser.APPROVE_OPTION)
				{
					// The extension is added when missing, e.g. choosing report yields report.xml;
					// a name already ending in .xml is returned as is.
					if(chooser.getSelectedFile().getAbsolutePath().endsWith(".xml"))
						return chooser.getSelectedFile().getAbsolutePath();
					return chooser.getSelectedFile().getAbsolutePath() + ".xml";
				}
				
				// Reached on cancel, on closing the dialog or on an error; callers pass this null
				// straight to the File constructor.
				return null;
				
			}
	
	
	//-----EXPORT FOR SENSOR LIST---------------------
	//xml export of current list of known sensors
	public static void writeXMLSensor (Vector<Sensor> argVector, String argfileName) 	
	{
		File file;
		try 
		{
						
			 // There is no dialog fallback here: argfileName must be non-null, or the File
			 // constructor throws and the sensor list is not written.
			 file = new File(argfileName);
		
			
			Serializer serializer = new Persister();
			List<XMLSensor> sensorlist = new ArrayList<XMLSensor>();
			for (int i = 0; i < argVector.size(); i++)
			{
				sensorlist.add(new XMLSensor(argVector.get(i).getID(), argVector.get(i).getRssi(), argVector.get(i).getShortDesc(), argVector.get(i).getLongDesc(), argVector.get(i).getSensorType(), argVector.get(i).getOrgByte(), argVector.get(i).getProfile()));
			}
			serializer.write(new XMLSensorList(sensorlist), file);
	} 
	catch (Exception e)
	{
    	e.printStackTrace();
	}
	}
	
	//----EXPORT FOR SENSOR INFO LIST:-----------------
	//xml export of the sensor info list
	public static void writeXMLSensorInfo (Vector<SensorInfo> argVector, String argfileName) 	
	{
	File file;
	try 
	{
		// As in writeXMLSensor the name must be given; the isUpdated flag is written along with
		// the ID, profile and both descriptions.
		file = new File(argfileName);
		Serializer serializer = new Persister();
		List<XMLSensorInfo> infolist = new ArrayList<XMLSensorInfo>();
		for (int i = 0; i < argVector.size(); i++)
		{
			infolist.add(new XMLSensorInfo(argVector.get(i).getEnOceanID(), argVector.get(i).getProfile(), argVector.get(i).getShortDesc(),argVector.get(i).getLongDesc(), argVector.get(i).isUpdated()));
		}
	serializer.write(new XMLSensorInfoList(infolist), file);
	} 
	catch (Exception e)
	{
	e.printStackTrace();
	}
	}
	
	//writes the queued telegrams to the log file
	public static void writeXMLLog ()
	{
		File file;
		try {
		
		 // The log always goes to LanguageUtil.logFile plus .xml, and the whole file is rewritten
		 // from the current queue on each call rather than appended to.
		 file = new File(LanguageUtil.logFile + ".xml");
		// XMLReader.readLog fills this same queue, so a log written here can be loaded back into
		// it.
		Vector<SensorMessage> vector = SensorRegistry.getQueuedTelegrams();
		Serializer serializer = new Persister();
		List<XMLLogging> logList = new ArrayList<XMLLogging>();
		for(int i = 0; i < vector.size(); i++)
		{
			logList.add(new XMLLogging(vector.get(i).getTelegram()));
		}
		serializer.write(new XMLLoggingList(logList), file);
		
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
}
