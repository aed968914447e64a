package com.lorvetro.core.telegram;

import com.lorvetro.tools.ByteUtil;

import java.io.Serializable;

/**
* Telegram description
* 
*/

public final class Telegram implements Serializable {

	private static final long serialVersionUID = 3351314138479226361L;
	/**
	 * Holds the RORG, or one of the pseudo codes 0xFD (remote management), 0xFE (Goto) or 0xFF
	 * (Delay).
	 */
	byte code = 0x00;
	byte status = 0x00;
	//chip id, and destination
	byte id[] = new byte[4];	    
	byte destination[] = new byte[4];
	byte payload[];
	//Sending Frame	
	byte frame[] = null;
	//Delay and Goto	
	int delay = 0;
	int subTelCount = 3;
	String target = "";
	String name = "";
	
	/**
	* Data telegram
	* @param type telegram type (RPS, 1BS, 4BS, VLD, MSC, UTE, Goto or Delay)
	* @param i chip id
	* @param r destination
	* @param p payload
	* @param s status
	* @param sub subtelegram count
	* @param n name (for table)
	*/	
	public Telegram(String type,byte[] i,byte[] r, byte[] p, byte s, int sub, byte sub_byte, String n) {
		
		// A type string without a case leaves code at 0x00, so buildFrame matches nothing and
		// frame stays null. A null type throws NullPointerException.
		switch (type) {
			//Byte code for RPS
			case "RPS": code = (byte)0xF6;
						break;
			//Byte code for VLD
			case "VLD": code = (byte)0xD2;
						break;
			//Byte code for MSC
			case "MSC": code = (byte)0xD1;
						break;
			case "UTE": code = (byte)0xD4;
						break;
			//Byte code for 1BS
			case "1BS": code = (byte)0xD5; 
						break;
			//Byte code for 4BS					
			case "4BS": code = (byte)0xA5;
						break;
			case "Goto": code = (byte)0xFE;
						break;
			case "Delay": code = (byte)0xFF;
						break;
	    															
		}
	    		
	    status = s;	    
		// The arrays are stored by reference, but buildFrame copies their bytes, so later changes
		// to them do not alter the frame.
		id = i;
		destination = r;
		payload = p;	
		subTelCount = sub;
		name = n;
	   
	    // Needs id and destination of at least 4 bytes, and a payload of at least 4 bytes for 4BS
	    // or 1 byte for 1BS and RPS.
	    buildFrame();		
	}
			
	/**
	* Remote management telegram
	* @param i chip id
	* @param d destination
	* @param p message to send to remote application
	* @param n name (for table)
	*/	
	public Telegram(byte[] i,byte[] d,byte[] p, String n) {
		
		code = (byte)0xFD; 
		id = i;
		destination = d;
		payload = p;
		subTelCount = 0;
		name = n;
	    
	    buildFrame();
    }
    
    /**
	* Delay Telegram
	* @param n name
	* @param d delay in ms
	*/	
	public Telegram(String n, int d) {
		
		// No frame is built for Delay or Goto; frame stays null.
		code = (byte)0xFF;
		id = null;
		destination = null;
		payload = null;
		subTelCount = 0;
		name = n;
		delay = d;		   		    
    }
    
    /**
    * GOTO Telegram
    * @param n name
    * @param i target
    */	
	public Telegram(String n, String i) {
		
		code = (byte)0xFE;
		id = null;
		destination = null;
		payload = null;
		subTelCount = 0;
		name = n;
		target = i;		   		    
	}
	
	
	/**
	* build Frame 
	*/
	private void buildFrame() {
		int dataLen, frameLen;
		switch (code) {
			//Telegram Type for MSC, UTE and VLD
			case (byte)0xD1:
			case (byte)0xD4:
			case (byte)0xD2:
			
			
					// Data is RORG + payload + 4 id + status = payload + 6. The frame adds 6
					// header bytes, 7 optional bytes and 1 CRC byte. Payload 4 gives dataLen 10
					// and frameLen 24.
					dataLen = payload.length + 6;
					frameLen = dataLen + 14;
					frame = new byte[frameLen];
					frame[0] = 0x55;	   		//Sync byte
					// Only the low length byte is written, so a payload over 249 bytes does not
					// fit the stated length.
					frame[1] = 0;	   			//Data Lenght		
					frame[2] = (byte) dataLen;
					frame[3] = 0x07;   			//Optional Length
					frame[4] = 0x01; 			//Packet type	
					//Header CRC
					frame[5] = ByteUtil.crc8(frame,1,4);
					
					frame[6] = code;
					int i = 0;
					while (i < payload.length) {
						frame[i+7] = payload[i];
						 i++;
					}
					frame[7 + payload.length] = id[0]; //chip ID
					frame[8 + payload.length] = id[1];
					frame[9 + payload.length] = id[2];
					frame[10 + payload.length] = id[3];
					frame[11 + payload.length] = status;
					frame[12 + payload.length] = (byte) subTelCount;
					frame[13 + payload.length] = destination[0];
					frame[14 + payload.length] = destination[1];
					frame[15 + payload.length] = destination[2];
					frame[16 + payload.length] = destination[3];
					// The optional data is subTelCount, destination, dBm 0xFF and security 0, in
					// that order.
					frame[17 + payload.length] = (byte)-1; //dBm
					frame[18 + payload.length] = 0; //security level
					//TXCRC
					frame[19 + payload.length] = ByteUtil.crc8(frame,6,13 + payload.length);
					
					break;
			
			
			//Telegram Type for 4BS
			case (byte)0xA5:
				// Fixed size: 10 data bytes (RORG, 4 payload, 4 id, status) plus 7 optional bytes,
				// 6 header bytes and the CRC byte.
				frame = new byte[24];
				frame[0] = 0x55;	   		//Sync byte
				frame[1] = 0;	   			//Data Lenght		
				frame[2] = (byte) 0x0A;
				frame[3] = 0x07;   			//Optional Length
				frame[4] = 0x01; 			//Packet type	
				//Header CRC
				frame[5] = ByteUtil.crc8(frame,1,4);
				
				frame[6] = code;
				frame[7] = payload[0];
				frame[8] = payload[1];
				frame[9] = payload[2];
				frame[10] = payload[3];
				frame[11] = id[0]; //chip ID
				frame[12] = id[1];
				frame[13] = id[2];
				frame[14] = id[3];
				frame[15] = status;
				frame[16] = (byte) subTelCount;
				frame[17] = destination[0];
				frame[18] = destination[1];
				frame[19] = destination[2];
				frame[20] = destination[3];
				frame[21] = (byte)-1; //dBm
				frame[22] = 0; //security level
				//TXCRC
				frame[23] = ByteUtil.crc8(frame,6,17);
				
				break;
			
			
			//Telegram Type for 1BS and RPS
			case (byte)0xD5:
			case (byte)0xF6:
				// Fixed size: 7 data bytes (RORG, 1 payload, 4 id, status) plus 7 optional bytes,
				// 6 header bytes and the CRC byte.
				frame = new byte[21];
				frame[0] = 0x55;	   		//Sync byte
				frame[1] = 0;	   			//Data Lenght		
				frame[2] = (byte) 0x07;
				frame[3] = 0x07;   			//Optional Length
				frame[4] = 0x01; 			//Packet type	
				//Header CRC
				frame[5] = ByteUtil.crc8(frame,1,4);	
							
				frame[6] = code;
				frame[7] = payload[0];
				frame[8] = id[0]; //chip ID
				frame[9] = id[1];
				frame[10] = id[2];
				frame[11] = id[3];
				frame[12] = status;
				frame[13] = (byte) subTelCount;
				frame[14] = destination[0];
				frame[15] = destination[1];
				frame[16] = destination[2];
				frame[17] = destination[3];
				frame[18] = (byte)-1; //dBm
				frame[19] = 0; //security level
				//TXCRC
				frame[20] = ByteUtil.crc8(frame,6,14);
					 
				break;
			
			
			//Telegram Type for Easy Remote Management
			case (byte)0xFD: 
					// The payload alone is the data, and its length spans both length bytes, up to
					// 65535. The 10 optional bytes put destination before id, the reverse of the
					// radio frames.
					dataLen = payload.length;
					frameLen = dataLen + 17;
					frame = new byte[frameLen];
					frame[0] = (byte)0x55;	   		//Sync byte
					frame[1] = (byte) (dataLen >> 8);	   			//Data Lenght		
					frame[2] = (byte) dataLen;
					frame[3] = 0x0A;   			//Optional Length
					frame[4] = 0x07; 			//Packet type	
					//Header CRC
					frame[5] = ByteUtil.crc8(frame,1,4);
					
					
			   			int j = 0;
						while (j < payload.length) {
							frame[j+6] = payload[j] ;
							j++;
						}
				
						
						frame[6 + payload.length] = destination[0];
						frame[7 + payload.length] = destination[1];
						frame[8 + payload.length] = destination[2];
						frame[9 + payload.length] = destination[3];
						frame[10 + payload.length] = id[0]; //Chip ID
						frame[11 + payload.length] = id[1];
						frame[12 + payload.length] = id[2];
						frame[13 + payload.length] = id[3];
						frame[14 + payload.length] = (byte)-1; //dBm
						frame[15 + payload.length] = 0; //Security
						//TXCRC
						frame[16 + payload.length] = ByteUtil.crc8(frame,6,10 + payload.length);
						
						break;
					
				
			
		}
	}
	
	
}
