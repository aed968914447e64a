package com.lorvetro.core.message;

import com.lorvetro.core.SensorRegistry;
import com.lorvetro.gui.AirSpy;
import com.lorvetro.tools.ByteUtil;
import com.lorvetro.tools.LanguageUtil;

import java.awt.Color;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;

/**
* Enocean Telegram displayed by the sensor tree
* 
*/


public final class SensorMessage implements Serializable {
	
	private static final long serialVersionUID = -3040968842753246796L;
	private static Properties language = LanguageUtil.getLanguage();
	private int securityLevel = 0;
	private String profile = ""; //Only set if no security is applied
	private int senderId = 0;
	private EnoceanTelegram telegram;
	private boolean ready = false;
	
	private SimpleDateFormat dateFormat = new SimpleDateFormat(language.getProperty("SensorMessage.DateFormat"));
	private Calendar calendar = Calendar.getInstance();
	//Output parameter
	private Color sendColor = AirSpy.getColor("mes.output.sndMessage");
	private Color receiveColor = AirSpy.getColor("mes.output.rcvMessage");
	private Color errorColor = AirSpy.getColor("mes.output.errorMessage");
	private String timeText = null;
	
	/**
	* SensorMessage constructor
	*/
	public SensorMessage() {
			
		
	}
	
	/**
	* Decipher EnOcean data telegram
	* 
	* @param telegram  received telegram 
	*/ 
	public SensorMessage(EnoceanTelegram telegram) {
	  
		// Every getter below reads this field, so the telegram must be set before any of them is
		// called.
		this.telegram = telegram;
		
		//Radio telegram types
	    if (this.telegram.getType() == 1
	    		| this.telegram.getType() == 3
	    		| this.telegram.getType() == 10) {
	    	
	    	// Only TYPE 1, 3 and 10 reach this branch. Any non-zero level stops decoding here: the
	    	// telegram is still registered, but with fixed RORG 0xA5, sender 0 and profile
	    	// "00-00-00", and the RORG switch is skipped.
	    	securityLevel = telegram.getSecurity();
			if (securityLevel != 0) {
				System.err.println(String.format("Security type %d is not supported", securityLevel));
				SensorRegistry.addReceivedTelegram(this.telegram.getSourceIdLong(), 0xA5, 0, "00-00-00", this, false);
				return;
			}
			
			// Each case indexes the data array directly, so data shorter than the highest index
			// read throws ArrayIndexOutOfBoundsException. RORGs without a case are not registered
			// at all.
			switch (this.telegram.getRorg()) {
				
				//Signal telegram (SIG)
				case 0xD0:  
					SensorRegistry.updateTelegram(this.telegram.getSourceIdLong(), this);
					
					break;
				
				//Manufacturer specific communication (MSC)
				case 0xD1: // D1h-00/DDDDDDDDh-SS/CC/DDDDDDDDDDDDh
					//Check for communication paramters
					if ((this.telegram.getData()[0] == 0x29) &  (this.telegram.getData()[1] == 0x29) & (this.telegram.getData()[2] == 0x00) & (this.telegram.getData()[3] == (byte)0xAA)) {
				
						// Only MSC telegrams whose first four data bytes match exactly update the
						// device state; all others are listed as plain "MSC".
						SensorRegistry.updateDeviceState(this.telegram.getSourceIdLong(), this);			
						AirSpy.refreshAnswerThrottled();
	
					}
					else
						SensorRegistry.addReceivedTelegram(this.telegram.getSourceIdLong(), this.telegram.getRorg(), 0, "MSC", this, false);
					
					break;
				//Variable length data (VLD)
				case 0xD2:
					SensorRegistry.addReceivedTelegram(this.telegram.getSourceIdLong(), this.telegram.getRorg(), 0, "VLD", this, false);
					
					break;
				//Universal Uni- and Bidirectional Communication (UTE)
				case 0xD4:  
					// The profile is assembled in reverse byte order, data[6]-data[5]-data[4], so
					// at least seven data bytes are needed.
					profile = ByteUtil.toHex(this.telegram.getData()[6]);
					profile += "-";
					profile += ByteUtil.toHex(this.telegram.getData()[5]);
					profile += "-";
					profile += ByteUtil.toHex(this.telegram.getData()[4]);
					
					// Low 3 bits of data[3] become the high bits, giving a range of 0 to 2047. For
					// example data[3] = 0xFD and data[2] = 0x10 give 0x510 = 1296.
					senderId = ((this.telegram.getData()[3] & 0x07) << 8) | (this.telegram.getData()[2] & 0xFF);	
					
					SensorRegistry.addReceivedTelegram(this.telegram.getSourceIdLong(), this.telegram.getRorg(), senderId, profile, this, true);
					
					break;
						
				//1 Byte-Sensor (1BS)
				case 0xD5:  
					profile = "D5-00-01";
					
					if (isSecurityDisabled(this.telegram.getData()[0] & 0xFF))
						SensorRegistry.addReceivedTelegram(this.telegram.getSourceIdLong(), this.telegram.getRorg(), 0, profile, this, true);
					else
						SensorRegistry.addReceivedTelegram(this.telegram.getSourceIdLong(), this.telegram.getRorg(), 0, profile, this, false);
					
					break;
					
				//4 Byte Sensors (4BS)
				case 0xA5: 
					// Only bit 0x08 of data[3] is tested. When it is set, the profile is not
					// decoded and the telegram is listed as "4BS".
					if (isSecurityDisabled(this.telegram.getData()[3] & 0xFF)) {
						
						// Packs data[0..3] big-endian; extractBits counts bit offsets from the
						// most significant bit. Data 08 28 46 80 gives func 2 (bits 0-5), type 5
						// (bits 6-12) and senderId 70 (bits 13-23).
						int value = ((this.telegram.getData()[0] & 0xFF) << 24 | (this.telegram.getData()[1] & 0xFF) << 16) | ((this.telegram.getData()[2] & 0xFF) << 8 | this.telegram.getData()[3] & 0xFF);
					
						profile = "A5-";
						profile += ByteUtil.toHex(extractBits(value , 0 , 6), false);
						profile += "-";
						profile += ByteUtil.toHex(extractBits(value , 6 , 7), false);
						
						senderId = extractBits(value , 13 , 11);
						
			
						SensorRegistry.addReceivedTelegram(this.telegram.getSourceIdLong(), this.telegram.getRorg(), senderId, profile, this, true);
					}
					else
						SensorRegistry.addReceivedTelegram(this.telegram.getSourceIdLong(), this.telegram.getRorg(), 0, "4BS", this, false);
					
					break;
					
				//PTM Switch 
				case 0xF6: 	
						
					senderId = 0;
			
					
					// The profile depends on both the license flag and whether data[0] is at least
					// 0xC0, giving four possible results.
					if (AirSpy.isLicenseChecked())
						if ((this.telegram.getData()[0] & 0xFF) >= 0xC0)
							profile = "F6-10-01";
						else 
							profile = "F6-02-04";
			
					else 
					if ((this.telegram.getData()[0] & 0xFF) >= 0xC0) 
						profile = "F6-10-00";
					else 
						profile = "F6-02-01";
										
					SensorRegistry.addReceivedTelegram(this.telegram.getSourceIdLong(), this.telegram.getRorg(), 0, profile, this, false);				
					
					break;
				
			}//end Switch of RORG
		
	    } 
	    //Response
	    else if (this.telegram.getType() == 2) {
				
			// data[0] is a signed byte, so return codes 0x80 and above are negative and fall
			// through to default.
			switch (this.telegram.getData()[0]) {
				case 0:  
					if (AirSpy.isRepeatEnabled()) {
					
						// Any exception from setting the repeat mode is turned into the plain
						// message-sent line.
						try { AirSpy.setRepeatMode(this.telegram.getData()[1] ,this.telegram.getData()[2]);
					
						} catch (Exception e) {								
							 AirSpy.appendDetailLine(language.getProperty("SensorMessage.MessageSent"), 12, sendColor, false);
						}
					}
					else
						 AirSpy.appendDetailLine(language.getProperty("SensorMessage.MessageSent"), 12, sendColor, false);
					break;
				//Return Code
				case 1:	AirSpy.appendDetailLine(language.getProperty("SensorMessage.ErrorSendingMessage"), 12, errorColor, true);
					break;
				case 2: AirSpy.appendDetailLine(language.getProperty("SensorMessage.FunctionNotSupported"), 12, errorColor, true);
					break;
				case 3: AirSpy.appendDetailLine(language.getProperty("SensorMessage.ParameterError"), 12, errorColor, true);
					break;	
				case 4: AirSpy.appendDetailLine(language.getProperty("SensorMessage.MemoryAccessDenied"), 12, errorColor, true);
					break;	
				default: 
					 AirSpy.appendDetailLine(language.getProperty("SensorMessage.Reponse1") + ByteUtil.toHex(this.telegram.getData()[0]) + language.getProperty("SensorMessage.Reponse2"), 12, errorColor, true);
			}		
		} 
	    else if (this.telegram.getType() == 7) {
			//Easy Remote Management Command
			
	    	 AirSpy.appendDetailLine(language.getProperty("SensorMessage.RemManagement"), 12, receiveColor, false);
			 			
		} else if (this.telegram.getType() == 5) {
			//Common command
				AirSpy.appendDetailLine(language.getProperty("SensorMessage.ComCommand"), 12, receiveColor, false);
			
		} else {
			AirSpy.appendDetailLine(String.format(language.getProperty("SensorMessage.NotSupported"), this.telegram.getType()), 12, receiveColor, false);
						
		}
	}

	
	/**
	* return OrgByte/RORG
	*/ 
	public  final int getOrgByte(){
			
		return telegram.getRorg();	
			
	}
	
	/**
	* return senderId
	*/ 
	public  final long getSenderId(){ 
		
		return telegram.getSourceIdLong();	
					
	}
	
	/**
	* return timestamp of telegram
	*/ 
	public  final long getTimestamp(){ 
		
		return telegram.getTimestamp();	
					
	}
	
	
	/**
	* Extract bits out of int
	* @param value		32-bit integer
	* @param bitOffset	offset from the left, index starting with 0
	* @param bitCount	number of bits to extract
	* return number as int 32-bit
	*/ 
	private static int extractBits(int value, int bitOffset, int bitCount) {
		
		
		// Requires 0 <= bitOffset <= 31 and bitOffset + bitCount <= 32. A bitCount of 0 returns 0.
		if ((bitOffset+bitCount > 32) || (bitOffset<0) || (bitOffset>31))
			throw new ArrayIndexOutOfBoundsException();
		
		int offset = 31 - bitOffset;
	    int mask = 0x00;
	    for (int j=0; j<bitCount; j++)
	    {
	        mask <<= 1;
	        // The shift binds tighter than &, so this takes bit "offset" of value. For example
	        // extractBits(0xF0000000, 0, 4) returns 0xF.
	        mask |= value >> offset & 0x01;
	        offset--;
	    }
	    return mask;
	}
	
	
	/**
	* return subTelCount of telegram
	*/ 
	public  final int getSubTelCount() {
		
			
		return telegram.getSubTelCount();
			
	}
	
	/**
	* return time/date as string
	*/ 
	public  final String getTime(){ 
		// The first formatted result is cached, so later calls return the same text.
		if (timeText == null) {
			calendar.setTimeInMillis(telegram.getTimestamp());
			timeText = dateFormat.format(calendar.getTime());
		}
		return timeText;	
					
	}
	
	/** 
	* return Profile name as string
	*/ 
	public  final String getProfileName() {
		String ret = "";
		String suffix = "";
		
		switch (telegram.getRorg()) {
			//Radio Signal
			case 0xF6: 
				ret = language.getProperty("Profile.RPS");break;
			case 0xA5: 
				ret = language.getProperty("Profile.4BS");break;
			case 0xD5: 
				ret = language.getProperty("Profile.1BS");break;
			case 0xD4:
				ret = language.getProperty("Profile.UTE");break;
			case 0xD2:
				ret = language.getProperty("Profile.VLD");break;
			case 0xD0:
				ret = language.getProperty("Profile.SIG");break;
			case 0xD1:
				ret = language.getProperty("Profile.MSC");break;	 
			// Unknown RORGs return directly; suffix is always empty.
			default: return language.getProperty("Profile.none");
		}
		return ret + suffix;
	}
	
	/** 
	* return data as hex string
	*/ 
	public final String getDataHex() {
			
		return ByteUtil.toHexString(telegram.getData());
	}
	
	/** 
	* return frame as hex string
	*/ 
	public final String getFrameHex() {
			
		return ByteUtil.toHexString(telegram.getFrame());
	}
	/** 
	* return status byte as hex string
	*/ 
	public final String getStatusHex() {
			
		return "0x" + ByteUtil.toHex(telegram.getStatus(), false);
	}
	
	/** 
	* return if telegram is a repeater signal 
	*/ 
	public final String getRepeated() {
			
		// Both bits 2 and 3 set is reported as "ERR" before the level bits are looked at. Bit 0
		// takes precedence over bit 1.
		if (ByteUtil.testBit(telegram.getStatus(), 2) && ByteUtil.testBit(telegram.getStatus(), 3))
			return "ERR";
		if (ByteUtil.testBit(telegram.getStatus(), 0)) 
			return ("Level 1");
		if (ByteUtil.testBit(telegram.getStatus(), 1)) 
			return ("Level 2");
		return "n/r";
	}
	
	/** 
	* return RSSI label ("- " followed by the signal strength in dBm)
	*/
	public final String getRssiLabel() {
		String str = "- ";
		
		str += telegram.getRssi();
		
		return str;
		
	}
	
	/** 
	* return true if security level is SLF0
	*/ 
	private static boolean isSecurityDisabled(final int s) {
		//Security Level SLF = 0 means security not enabled
		if ((s & 0x08) == 0)
			return true;
		
		return false;
	}
	/** 
	* return the SLF as hex string
	*/ 
	public final String getSecurity() {
			
		return "0x"+ByteUtil.toHex(securityLevel, false);
		
	}
	/** 
	* return the SLF as byte
	*/ 
	public final int getSecurityLevel() {
			
		return securityLevel;
		
	}
	
	
	/** 
	* return Destination address
	*/ 
	public final String getDestination() {
			
		return "0x"+ByteUtil.toHexString(telegram.getDestinationID());
	}
	
	/** 
	* return TYPE
	*/ 
	public final int getType() {
			
		return telegram.getType();
	}
	
	/** 
	* return data as byte array
	*/ 
	public final byte[] getData() {
			
		return telegram.getData();
	}
	
	/** 
	* return frame as byte array
	*/ 
	public final byte[] getFrame() {
			
		return telegram.getFrame();
	}
	
	/** 
	* return Status
	*/ 
	public final int getStatus() {
			
		return telegram.getStatus();
	}
	
	/** 
	* return RORG
	*/ 
	public final int getRorg() {
			
		return telegram.getRorg();
	}
	
	/** 
	* return Optional Data
	*/ 
	public final byte[] getOptionalData() {
			
		return telegram.getOptionalData();
	}
	
	/** 
	* return Destination ID
	*/ 
	public final byte[] getDestinationBytes() {
			
		return telegram.getDestinationID();
	}
	
	/** 
	* return Signal
	*/ 
	public final int getSignal() {
			
		return telegram.getHeader();
	}
	/** 
	* return if the telegram has an extended header
	*/ 
	public final boolean isSecure() {
			
		return telegram.hasExtHeader();
	}

	/** 
	* return RSSI-Level as integer
	*/ 
	public final int getRssi() {
			
		return telegram.getRssi();
	}
	
	/** 
	* return Data CRC
	*/ 
	public final int getCount() {
			
		return telegram.getDataCRC();
	}
	
	public final EnoceanTelegram getTelegram() {
		
		return telegram;
	}
	
	/** 
	* return the value drawn beside the RSSI in the RSSI graph (sub-telegram count)
	*/ 
	public final int getPayloadByte() {
			
		return telegram.getSubTelCount();
	}
	
	/** 
	* return the number of fragments of a chained message (RORG 0x40) up to
	* and including this one, 0 for any other telegram
	*/ 
	public final int getFragmentCount() {
			
		// Example: IDX 2 gives a count of 3.
		return telegram.getRorg() == 0x40 ? getFragmentIndex() + 1 : 0;
	}
	
	/** 
	* return the index of a chained message's fragment (IDX, low 6 bits of the first data byte),
	* 0 for any other telegram
	*/ 
	public final int getFragmentIndex() {
			
		// The 0x3F mask limits the index to 0-63.
		return telegram.getRorg() == 0x40 ? telegram.getData()[0] & 0x3F : 0;
	}
	
	
}
