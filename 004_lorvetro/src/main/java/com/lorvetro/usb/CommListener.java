/*
 * Drives a serial-attached radio through byte frames that start with 0x3C and end with 0x3E. It
 * finds radios on serial ports, reads or writes their configuration, builds frames for sensors and
 * turns incoming sensor frames into readings. Probing uses short connections: each helper calls
 * open, writes one command, polls getAnswer for the reply and calls close. The steps run in order:
 * readSerialNr, then readConfiguration, then initRadio and a second readConfiguration if the first
 * read fails, then setRadioTX and registration with AirConfig. openPort instead keeps a port open
 * and registers this object as its listener, so received bytes flow through serialEvent,
 * processData and processPacket into AirConfig, DeviceManager and DatabaseIo. All paths share the
 * serss, ins, out and portID fields, so each open replaces the references left by an earlier one.
 */
package com.lorvetro.usb;

import com.bapi.database.DatabaseIo;
import com.lorvetro.gui.AirConfig;
import com.lorvetro.gui.ProgressDialog;
import com.lorvetro.sensor.DeviceManager;
import com.lorvetro.sensor.Sensor;
import com.lorvetro.util.BitOps;
import com.lorvetro.util.SensorImages;

import java.awt.Color;
import java.awt.Window;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.swing.SwingWorker;

import purejavacomm.CommPortIdentifier;
import purejavacomm.SerialPort;
import purejavacomm.SerialPortEvent;
import purejavacomm.SerialPortEventListener;

/**
 * Implements the listener interface so openPort can register it; serialEvent passes every callback
 * to processData.
 */
public class CommListener implements SerialPortEventListener
{
	/**
	 * Fixed command frames sent as-is by write; readers check the command byte echoed at index 1,
	 * such as 0x33 for the serial request.
	 */
	private static final byte[] COMMAND_READSERIAL = new byte[] { 0x3C, 0x33, 0x3E };
	private static final byte[] COMMAND_READCONFIG = new byte[] { 0x3C, 0x22, 0x3E };
	private static final byte[]	COMMAND_SETRXSTATE	= new byte[] { 0x3C, 0x2E, 0x03, 0x3E };	
	private static final byte[]	COMMAND_RESET	= new byte[] { 0x3C, 0x3C, 0x3E };	

	/**
	 * Used both by the short probe connections from open and by the long-lived one from openPort;
	 * close and closePort act on whatever it currently holds.
	 */
	private SerialPort serss;
	/**
	 * Buffered stream that getAnswer reads during probing; processData reads in instead.
	 */
	private DataInputStream ins;
	private OutputStream out;
	/**
	 * Raw input of the long-lived connection, drained by processData when listener callbacks
	 * arrive.
	 */
	private InputStream in;
	/**
	 * Set by every open call, so after a probe it names the last port opened; checkUSB passes it
	 * to USBPort.
	 */
	private CommPortIdentifier portID;
	private String port;

	/**
	 * The four serial bytes as a big-endian value, or -1 after readSerialNr gets no valid reply;
	 * callers test for -1 to see whether a radio answered.
	 */
	private long serial = 0;

	// BYTE ARRAYS
	private byte[] serialArray = new byte[4];
	/**
	 * Filled by readConfiguration or randomized by initRadio, then copied into bytes 3 to 6 of
	 * every configuration frame written.
	 */
	private byte[] addressArray = new byte[4];
	/**
	 * Read from configuration bytes 11-14 (network) and 22-37 (AES), or replaced by the write
	 * methods.
	 */
	private byte[] networkArray = new byte[4];
	private byte[] aesArray = new byte[16];

	/**
	 * Channel and power as unsigned values taken from configuration bytes 8 and 10.
	 */
	private int channel;
	private int powerLevel;
	private int baud = 9600;
	/**
	 * Set when a radio completes the probe sequence; findUSB checks it to end the progress dialog
	 * when nothing was found.
	 */
	private boolean USBfound = false;

	/**
	 * Holds the last raw configuration reply, whose length is whatever getAnswer read, not
	 * necessarily 58.
	 */
	private byte[] configuration = new byte[58];

	/**
	 * Loaded once when the class initializes and used as the colour of every log line this class
	 * appends.
	 */
	private static Color msgSent = AirConfig.getColor("mes.output.sndMessage");

	/**
	 * With false the instance stays idle and talks to a radio only after openPort; true starts the
	 * background port search at once.
	 */
	public CommListener(boolean argCheck)
	{
		if (argCheck)
		{
			findUSB();
		}
	}

	/**
	 * Probes one named port synchronously on the calling thread.
	 */
	public CommListener(String argCOMPort)
	{
		checkUSB(argCOMPort);
	}
	
	public String getSerial()
	{
		return BitOps.toHexString(serialArray);
	}
	
	public String getNetwork()
	{
		return BitOps.toHexString(networkArray);
	}
	
	public String getAES()
	{
		return BitOps.toHexString(aesArray);
	}
	
	/**
	 * Returns the field array itself, so a caller changing its contents changes this object;
	 * writeConfiguration swaps in a new array rather than changing the old one.
	 */
	public byte[] getNetworkArray()
	{
		return networkArray;
	}
	
	public byte[] getAESArray()
	{
		return aesArray;
	}
	
	public String getAddress()
	{
		return BitOps.toHexString(addressArray);
	}
	
	public int getChannel()
	{
		return channel;
	}
	
	public int getPowerLevel()
	{
		return powerLevel;
	}

	private void findUSB()
	{
		USBfound = false;
		// The search runs in the background; its property changes drive the ProgressDialog created
		// below.
		final SwingWorker<Void, Integer> task = new SwingWorker<Void, Integer>()
		{					
			@Override
			protected Void doInBackground()
			{			
				firePropertyChange("progressInfo", null, "...searching...");
				firePropertyChange("indeterminate", null, true);
				Enumeration<?> portList = CommPortIdentifier.getPortIdentifiers();
				while (portList.hasMoreElements()) 
				{
					CommPortIdentifier portID = (CommPortIdentifier) portList.nextElement();
					// Case 2 tries only serial ports whose name starts with cu.usbserial; every
					// other value of getOsType tries every serial port. Both branches run the same
					// probe sequence.
					switch (AirConfig.getOsType())
					{				
						case 2:
							if (portID.getPortType() == CommPortIdentifier.PORT_SERIAL)
							{
								if (portID.getName().startsWith("cu.usbserial"))
								{
									try
									{
										readSerialNr(portID.getName());
										// serial stays -1 unless readSerialNr got a reply starting
										// 0x3C 0x33.
										if (serial != -1)
										{
											port = portID.getName();
											// If no usable configuration can be read, initRadio
											// writes a default one, which must read back correctly
											// before the radio is accepted.
											if (!readConfiguration(port))
											{
												if (initRadio(port))
												{
													if (readConfiguration(port))
													{
														setRadioTX(port);
														AirConfig.addRadio(new USBPort(portID, serialArray, networkArray));
														USBfound = true;
													}
												}
											}
											else
											{
												// A radio that already returns a valid configuration
												// is accepted without rewriting it.
												setRadioTX(port);
												write(COMMAND_RESET);
												AirConfig.addRadio(new USBPort(portID, serialArray, networkArray));
												USBfound = true;
											}
										}
									}
									catch (Exception ex)
									{
										ex.printStackTrace();
										// Closes a connection left open by a step that threw, so
										// the next port in the loop can still be opened.
										if (serss != null) serss.close();
									}
								}
							}
							break;
	
						default:
							if (portID.getPortType() == CommPortIdentifier.PORT_SERIAL)
							{
								try
								{
									readSerialNr(portID.getName());
									if (serial != -1)
									{
										port = portID.getName();
										if (!readConfiguration(port))
										{
											if (initRadio(port))
											{
												if (readConfiguration(port))
												{
													setRadioTX(port);
													AirConfig.addRadio(new USBPort(portID, serialArray, networkArray));
													USBfound = true;
												}
											}
										}
										else
										{
											setRadioTX(port);
											write(COMMAND_RESET);
											AirConfig.addRadio(new USBPort(portID, serialArray, networkArray));
											USBfound = true;
										}
									}								
								}
								catch (Exception ex)
								{
									ex.printStackTrace();
									if (serss != null) serss.close();
								}
							}
							break;
					}		
				}
				
				// The dialog is ended from here only when the search found nothing.
				if (!USBfound)
				{
					firePropertyChange("state", null, SwingWorker.StateValue.DONE);
				}
				// Runs whether or not a radio was found.
				AirConfig.showMainLayout();				
				return null;
			}
		};
		
		
		// Uses the first window the toolkit reports as parent, so at least one window must already
		// exist.
		ProgressDialog dialog = new ProgressDialog<>(Window.getWindows()[0], "USB radio", task, false);
		dialog.setImage(SensorImages.airConfigIcon());
		task.execute();
	}

	private void checkUSB(String argCOM)
	{
		try
		{
			readSerialNr(argCOM);
			if (serial != -1)
			{
				if (!readConfiguration(argCOM))
				{
					if (initRadio(argCOM))
					{
						if (readConfiguration(argCOM))
						{
							setRadioTX(argCOM);
							// portID here is whatever the last open call set, which is the
							// identifier for argCOM.
							AirConfig.addRadio(new USBPort(portID, serialArray, networkArray));
							USBfound = true;
						}
					}
				}
				else
				{
					setRadioTX(argCOM);
					AirConfig.addRadio(new USBPort(portID, serialArray, networkArray));
					USBfound = true;
				}
			}	
		}
		catch (Exception ex)
		{
			// Any failure leaves USBfound false; the main layout is still shown below.
			ex.printStackTrace();
			USBfound = false;
		}
		AirConfig.showMainLayout();		
	}

	public void openPort(CommPortIdentifier argPortID)
	{
		try
		{
			// Opens with no flow control and with DTR and RTS raised; initializeSerialPort returns
			// null when the port is owned or cannot be opened.
			serss = initializeSerialPort("airConfig", argPortID.getName(), baud, 8, 1, 0);	
			if (serss == null)
			{
				System.out.println("NO SERIAL CONNECTION");
			}
			else
			{
				in = serss.getInputStream(); 
				out = serss.getOutputStream(); 
				// From here on each batch of incoming bytes reaches processData through
				// serialEvent.
				serss.addEventListener(this);
				serss.notifyOnDataAvailable(true);
			}	
			// Publishes the serial read during probing to AirConfig.
			AirConfig.lastUpdateTime = serial;
			AirConfig.serialArray = serialArray;
			// open reassigns serss, ins and out to a new open of the same port name; any exception
			// is reported as the port being in use.
			open(argPortID.getName(), baud);
			setPort(argPortID.getName());
		}
		catch (Exception ex)
		{
			System.out.println("Port in use: " + argPortID.getName());
		}
	}
	
	private void setPort(String argPort)
	{
		port = argPort;
	}
	
	public void disableLogging(byte[] destination)
	{
		// In the shown outgoing frames, byte 6 is the frame length minus 3: this 10-byte frame
		// carries 0x07 and the 9-byte ACK carries 0x06. processData uses the same rule on incoming
		// frames to decide when a 0x3E really ends a message.
		byte[] message = new byte[10];
		message[0] = 0x3C;
		message[1] = 0x21;
		// destination must hold at least four bytes; only the first four are sent.
		message[2] = destination[0];
		message[3] = destination[1];
		message[4] = destination[2];
		message[5] = destination[3];
		message[6] = (byte) 0x07;
		message[7] = 0x01;
		message[8] = 0x09;
		message[9] = 0x3E;
		System.out.println("Sending: " + BitOps.toHexString(message));
		write(message);
	}
	
	public void clearLog(byte[] destination)
	{
		// Same frame as disableLogging except for the command byte at index 8.
		byte[] message = new byte[10];
		message[0] = 0x3C;
		message[1] = 0x21;
		message[2] = destination[0];
		message[3] = destination[1];
		message[4] = destination[2];
		message[5] = destination[3];
		message[6] = (byte) 0x07;
		message[7] = 0x01;
		message[8] = 0x07;
		message[9] = 0x3E;
		System.out.println("Sending: " + BitOps.toHexString(message));
		write(message);
	}
	
	public void sendAck(byte[] destination)
	{
		// Nine-byte frame with no command byte after 0x01; processPacket sends it for a sensor
		// report when AirConfig has no command waiting for that sensor.
		byte[] message = new byte[9];
		message[0] = 0x3C;
		message[1] = 0x21;
		message[2] = destination[0];
		message[3] = destination[1];
		message[4] = destination[2];
		message[5] = destination[3];
		message[6] = (byte) 0x06;
		message[7] = 0x01;
		message[8] = 0x3E;
		System.out.println("Sending ACK");
		write(message);
	}


	public byte[] getSensorNetworkMessage(Sensor sensor)
	{
		// Builds and logs the frame and returns it, leaving sending to the caller. Layout:
		// destination serial at 2-5, length 0x25 (37 = 40 - 3) at 6, network at 8-11, sixteen key
		// bytes at 12-27, then channel, power, two-byte timeout and interval, battery, and the
		// four bytes of result, which are never filled and stay zero.
		byte[] message = new byte[40];
		byte[] result = new byte[4];
		// network needs at least 4 bytes and aes at least 16, or the indexing below throws.
		byte[] network = sensor.getNetworkBytes();
		byte[] aes = sensor.getAesBytes();
		byte[] destination = sensor.getSerialBytes();
		byte[] timeout = BitOps.toTwoBytes(sensor.getTimeout());
		byte[] interval = BitOps.toTwoBytes(sensor.getInterval());
		
		message[0] = 0x3C;
		message[1] = 0x21;
		message[2] = destination[0];
		message[3] = destination[1];
		message[4] = destination[2];
		message[5] = destination[3];
		message[6] = 0x25;
		message[7] = 0x02;
		message[8] = network[0];
		message[9] = network[1];
		message[10] = network[2];
		message[11] = network[3];
		message[12] = aes[0];
		message[13] = aes[1];
		message[14] = aes[2];
		message[15] = aes[3];
		message[16] = aes[4];
		message[17] = aes[5];
		message[18] = aes[6];
		message[19] = aes[7];
		message[20] = aes[8];
		message[21] = aes[9];
		message[22] = aes[10];
		message[23] = aes[11];
		message[24] = aes[12];
		message[25] = aes[13];
		message[26] = aes[14];
		message[27] = aes[15];
		// Channel, power and battery are narrowed to one byte, keeping only their low eight bits.
		message[28] = (byte) sensor.getChannel();
		message[29] = (byte) sensor.getPower();
		message[30] = timeout[0];
		message[31] = timeout[1];
		message[32] = interval[0];
		message[33] = interval[1];
		message[34] = (byte) sensor.getBattery();
		message[35] = result[0];
		message[36] = result[1];
		message[37] = result[2];
		message[38] = result[3];
		message[39] = 0x3E;
		DatabaseIo.logMessage(BitOps.toHexString(message));
		return message;
	}

	public byte[] getSensorThresholdMessage(String argDestination, int[] argOptionID, int[] argType, double[] argValue)
	{
		// Each option takes four bytes: option id, type and a two-byte scaled value. For two
		// options the frame is 9 + 8 = 17 bytes, byte 6 is 6 + 8 = 14, values fill indices 8 to 15
		// and 0x3E goes at 16. argType and argValue must be at least as long as argOptionID.
		byte[] message = new byte[9 + (argOptionID.length << 2)];
		byte[] destination = BitOps.hexToBytes(argDestination);	
		int length = 6 + (argOptionID.length << 2);
		int index = 8;
		byte[] temp;
		
		message[0] = 0x3C;
		message[1] = 0x21;
		message[2] = destination[0];
		message[3] = destination[1];
		message[4] = destination[2];
		message[5] = destination[3];
		message[6] = (byte) length;
		message[7] = (byte) 0x01;
		for (int i = 0; i < argOptionID.length; i++)
		{			
			message[index++] = (byte) argOptionID[i];
			message[index++] = (byte) argType[i];
			// Value bytes are written only for types 2, 3, 4, 5 and 7. The (int) casts truncate
			// toward zero: 21.5 * 100 gives 2150, and 1013.25 * 10 = 10132.5 gives 10132.
			switch (argType[i])
			{
				// TEMPERATURE
				case 3:
				case 2:
					temp = BitOps.toTwoBytes((int) (argValue[i] * 100));
					message[index++] = temp[0];
					message[index++] = temp[1];
					break;
				// BAROPRESSURE
				case 4:
					temp = BitOps.toTwoBytes((int) (argValue[i] * 10));
					message[index++] = temp[0];
					message[index++] = temp[1];
					break;
				// LIGHTLEVEL
				case 7:
				case 5:
					temp = BitOps.toTwoBytes((int) (argValue[i] * 100));
					message[index++] = temp[0];
					message[index++] = temp[1];
					break;
			}
		}
		message[index] = 0x3E;
		return message;
	}

	public void closePort()
	{
		// Does nothing when no port was ever opened; otherwise closes whichever connection serss
		// references.
		if (serss != null)
		{
			serss.close();
		}
	}
	
	/**
	 * Example: a reply 3C 33 01 02 03 04 3E sets serialArray to 01 02 03 04 and serial to
	 * 0x01020304 = 16909060. Masking with 0xFF before shifting stops bytes above 0x7F from
	 * sign-extending.
	 */
	private void readSerialNr(String IDport)
	{
		byte[] answer;
		// Set first so a missing or wrong reply leaves -1, the value callers test.
		serial = -1;
		if (open(IDport, baud))
		{
			write(COMMAND_READSERIAL);
			answer = getAnswer(7);
			if ((answer != null) && (answer[0] == 0x3C) && (answer[1] == 0x33))
			{
				serialArray[0] = answer[2];
				serialArray[1] = answer[3];
				serialArray[2] = answer[4];
				serialArray[3] = answer[5];
				serial = 0;
				serial = serial | ((long) (answer[2] & 0x000000FF) << 24);
				serial = serial | ((long) (answer[3] & 0x000000FF) << 16);
				serial = serial | ((long) (answer[4] & 0x000000FF) << 8);
				serial = serial | ((long) (answer[5] & 0x000000FF));
			}
		}
		// Closes even when the reply was bad, so the next probe step can reopen the port.
		close();			
	}

	/**
	 * Returns true only when the reply has at least 38 bytes and byte 2 is 49 (0x31), the marker
	 * the write methods put at index 2. It then copies fields from the offsets those methods
	 * write. A false result leaves the earlier field values untouched.
	 */
	private boolean readConfiguration(String IDport)
	{
		byte[] answer;	
		boolean ok = false;
		if (open(IDport, baud))
		{
			write(COMMAND_READCONFIG);
			configuration = getAnswer(58);
			if ((configuration == null) || (configuration.length < 38))
			{
				System.out.println("readConfiguration NO ANSWER");
			}
			else
			{
				answer = configuration;
				// Masked to 0-255 so the comparison with 49 does not depend on the byte's sign.
				int i = answer[2] & 0xFF;
				switch (i)
				{
					case 49:
						// ADDRESS
						addressArray[0] = answer[3];
						addressArray[1] = answer[4];
						addressArray[2] = answer[5];
						addressArray[3] = answer[6];
						
						channel = answer[8] & 0xFF;
						
						powerLevel = answer[10] & 0xFF;
						
						// NETWORK
						networkArray[0] = answer[11];
						networkArray[1] = answer[12];
						networkArray[2] = answer[13];
						networkArray[3] = answer[14];
						
						// AES
						aesArray[0] = answer[22];
						aesArray[1] = answer[23];
						aesArray[2] = answer[24];
						aesArray[3] = answer[25];
						aesArray[4] = answer[26];
						aesArray[5] = answer[27];
						aesArray[6] = answer[28];
						aesArray[7] = answer[29];
						aesArray[8] = answer[30];
						aesArray[9] = answer[31];
						aesArray[10] = answer[32];
						aesArray[11] = answer[33];
						aesArray[12] = answer[34];
						aesArray[13] = answer[35];
						aesArray[14] = answer[36];
						aesArray[15] = answer[37];
						ok = true;
						break;
					default:
						break;
				}	
			}
		}
		close();
		return ok;
	}

	public void writeStandardConfiguration()
	{
		// Writes through whatever out currently holds, so a port must already be open, for example
		// through openPort. The fields are updated to match the written frame, and the current
		// address is kept.
		networkArray = new byte[] { 0x42, 0x41, 0x50, 0x49 };
		// placeholder key
		aesArray = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
		powerLevel = 5;
		channel = 17;
		// 57-byte frame: 0x3C, command 0x23 and marker 0x31, then the offsets readConfiguration
		// reads. Bytes 7, 9 and 15 to 21 carry fixed values.
		byte[] newConfig = new byte[57];

		newConfig[0] = 0x3C;
		newConfig[1] = 0x23;
		newConfig[2] = 0x31;
		
		newConfig[3] = addressArray[0];				// ADDRESS
		newConfig[4] = addressArray[1];
		newConfig[5] = addressArray[2];
		newConfig[6] = addressArray[3];
		
		newConfig[7] = 0x03;
		newConfig[8] = 0x11;						// CHN (default 17)
		newConfig[9] = 0x00;
		newConfig[10] = 0x05;						// PWR
		
		newConfig[11] = 0x42;						// NETWORK
		newConfig[12] = 0x41;
		newConfig[13] = 0x50;
		newConfig[14] = 0x49;
		
		newConfig[15] = 0x00;
		newConfig[16] = 0x00;
		newConfig[17] = 0x0b;
		newConfig[18] = 0x00;
		newConfig[19] = 0x00;
		newConfig[20] = 0x00;
		newConfig[21] = 0x00;
		
		newConfig[22] = 0x00;						// AES (placeholder key)
		newConfig[23] = 0x00;
		newConfig[24] = 0x00;
		newConfig[25] = 0x00;
		newConfig[26] = 0x00;
		newConfig[27] = 0x00;
		newConfig[28] = 0x00;
		newConfig[29] = 0x00;
		newConfig[30] = 0x00;
		newConfig[31] = 0x00;
		newConfig[32] = 0x00;
		newConfig[33] = 0x00;
		newConfig[34] = 0x00;
		newConfig[35] = 0x00;
		newConfig[36] = 0x00;
		newConfig[37] = 0x00;
		
		// A new array already holds zeros here; the loop sets bytes 38 to 55 explicitly.
		for (int i = 38; i < 56; i++)
		{
			newConfig[i] = 0x00;
		}

		newConfig[56] = 0x3E;
		write(newConfig);
		// The reset command follows the configuration on the same stream.
		write(COMMAND_RESET);
		AirConfig.appendLog("USB RADIO SET TO FACTORY SETTINGS", 12, msgSent, true);
	}

	public void writeConfiguration(String argNetwork, String argAES, int argPower, int argChannel)
	{
		// argNetwork must decode to at least 4 bytes and argAES to at least 16; otherwise the
		// indexing below throws after the fields have already been replaced. Channel and power
		// keep only their low eight bits in the frame, so 17 becomes 0x11.
		byte[] newConfig = new byte[57];
		networkArray = BitOps.hexToBytes(argNetwork);
		aesArray = BitOps.hexToBytes(argAES);
		powerLevel = argPower;
		channel = argChannel;

		newConfig[0] = 0x3C;
		newConfig[1] = 0x23;
		newConfig[2] = 0x31;
		
		newConfig[3] = addressArray[0];				// ADDRESS
		newConfig[4] = addressArray[1];
		newConfig[5] = addressArray[2];
		newConfig[6] = addressArray[3];
		
		newConfig[7] = 0x03;
		newConfig[8] = (byte) channel;				// CHN (default 17)
		newConfig[9] = 0x00;
		newConfig[10] = (byte) powerLevel;			// PWR
		
		newConfig[11] = networkArray[0];			// NETWORK
		newConfig[12] = networkArray[1];
		newConfig[13] = networkArray[2];
		newConfig[14] = networkArray[3];
		
		newConfig[15] = 0x00;
		newConfig[16] = 0x00;
		newConfig[17] = 0x0b;
		newConfig[18] = 0x00;
		newConfig[19] = 0x00;
		newConfig[20] = 0x00;
		newConfig[21] = 0x00;
		
		newConfig[22] = aesArray[0];			// AES
		newConfig[23] = aesArray[1];
		newConfig[24] = aesArray[2];
		newConfig[25] = aesArray[3];
		newConfig[26] = aesArray[4];
		newConfig[27] = aesArray[5];
		newConfig[28] = aesArray[6];
		newConfig[29] = aesArray[7];
		newConfig[30] = aesArray[8];
		newConfig[31] = aesArray[9];
		newConfig[32] = aesArray[10];
		newConfig[33] = aesArray[11];
		newConfig[34] = aesArray[12];
		newConfig[35] = aesArray[13];
		newConfig[36] = aesArray[14];
		newConfig[37] = aesArray[15];
		
		for (int i = 38; i < 56; i++)
		{
			newConfig[i] = 0x00;
		}

		newConfig[56] = 0x3E;
		write(newConfig);
		write(COMMAND_RESET);
		AirConfig.appendLog("USB RADIO SET CUSTOM SETTINGS", 12, msgSent, true);
	}

	private boolean initRadio(String IDport)
	{		
		// Gives the radio a new address from four BitOps.randomInt(255) calls, plus channel 17 and
		// power 5, on its own short connection. Returns true once the port opened and the frames
		// were written, because write reports no failure; the caller confirms with a second
		// readConfiguration.
		byte[] newConfig = new byte[57];
		boolean ok = false;
		if (open(IDport, baud))
		{
			addressArray[0] = (byte) BitOps.randomInt(255);
			addressArray[1] = (byte) BitOps.randomInt(255);
			addressArray[2] = (byte) BitOps.randomInt(255);
			addressArray[3] = (byte) BitOps.randomInt(255);

			newConfig[0] = 0x3C;
			newConfig[1] = 0x23;
			newConfig[2] = 0x31;
			
			newConfig[3] = addressArray[0];				// ADDRESS
			newConfig[4] = addressArray[1];
			newConfig[5] = addressArray[2];
			newConfig[6] = addressArray[3];
			
			newConfig[7] = 0x03;
			newConfig[8] = 0x11;						// CHN (default 17)
			newConfig[9] = 0x00;
			newConfig[10] = 0x05;						// PWR
			
			newConfig[11] = 0x42;						// NETWORK
			newConfig[12] = 0x41;
			newConfig[13] = 0x50;
			newConfig[14] = 0x49;
			
			newConfig[15] = 0x00;
			newConfig[16] = 0x00;
			newConfig[17] = 0x0b;
			newConfig[18] = 0x00;
			newConfig[19] = 0x00;
			newConfig[20] = 0x00;
			newConfig[21] = 0x00;
			
			newConfig[22] = 0x00;						// AES (placeholder key)
			newConfig[23] = 0x00;
			newConfig[24] = 0x00;
			newConfig[25] = 0x00;
			newConfig[26] = 0x00;
			newConfig[27] = 0x00;
			newConfig[28] = 0x00;
			newConfig[29] = 0x00;
			newConfig[30] = 0x00;
			newConfig[31] = 0x00;
			newConfig[32] = 0x00;
			newConfig[33] = 0x00;
			newConfig[34] = 0x00;
			newConfig[35] = 0x00;
			newConfig[36] = 0x00;
			newConfig[37] = 0x00;
			
			for (int i = 38; i < 56; i++)
			{
				newConfig[i] = 0x00;
			}

			newConfig[56] = 0x3E;
			write(newConfig);
			write(COMMAND_RESET);
			ok = true;
		}
		close();
		return ok;		
	}
	
	private boolean open(String arg1, int baud)
	{
		// Gives up without opening if looking up the identifier takes 1000 ms or more. Otherwise
		// it waits up to 1000 ms for ownership and sets the baud rate, 8 data bits, 1 stop bit and
		// parity value 0. Any exception is printed as the port being in use and yields false.
		try
		{
			long inTime = System.currentTimeMillis();
			portID = CommPortIdentifier.getPortIdentifier(arg1);
			long nowTime = System.currentTimeMillis();
			if (nowTime - inTime >= 1000)
			{
				return false;
			}
			serss = (SerialPort) portID.open("airConfig", 1000);		
			serss.setSerialPortParams(baud, 8, 1, 0);
			ins = new DataInputStream(new BufferedInputStream(serss.getInputStream()));
			out = serss.getOutputStream();
			return true;
		}
		catch (Exception ex)
		{
			System.out.println("Port in use: " + arg1);
			return false;
		}
	}
	
	private void close()
	{
		// Each close has its own try, so a failure on one stream still lets the rest close. Before
		// any open, the null fields throw, and the exceptions are only printed.
		try
		{
			ins.close();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		try
		{
			out.close();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		try
		{
			serss.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public void sendMessage(byte[] argMessage)
	{
		// Sends a prepared frame, such as one from getSensorNetworkMessage, through the current
		// out stream.
		write(argMessage);
	}

	private void write(byte[] command)
	{
		try
		{
			// Exceptions from the stream are caught here and not passed on, so callers cannot tell
			// whether a send went out.
			out.write(command);
		}
		catch (Exception ex)
		{
			ex.getMessage();
		}
	}

	private byte[] getAnswer(int argExpectedBytes)
	{
		// Waits up to about 100 ms (ten 10 ms sleeps) for argExpectedBytes to arrive, then reads
		// everything available, which may be fewer or more bytes than expected. If only 5 of 7
		// bytes come in time, a 5-byte array is returned. Returns null when nothing arrived or on
		// error, so callers check length and header bytes themselves.
		byte[] message;
		try
		{
			int count = 0;
			while ((ins.available() < argExpectedBytes) && (count < 10))
			{
				count++;
				Thread.sleep(10);
			}
			if (ins.available() > 0)
			{
				message = new byte[ins.available()];
				ins.readFully(message);
				return message;
			}
			else
			{
				return null;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}

	private SerialPort initializeSerialPort(String ownersName, String portName, int baudRate, int dataBits, int stopBits, int parity) 
	{
		// Returns null without opening when another owner holds the port. An unknown name makes
		// getCommPortId return null, the next call throws, and the catch also leaves null.
		SerialPort serialPort = null;
		try
		{
			CommPortIdentifier portId = getCommPortId(portName);
			if (portId.isCurrentlyOwned()) return serialPort;
			serialPort = (SerialPort) portId.open(ownersName, 2000);
			serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
			serialPort.setSerialPortParams(baudRate, dataBits, stopBits, parity);
			serialPort.setDTR(true);
			serialPort.setRTS(true);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return serialPort;
	}

	private static CommPortIdentifier getCommPortId(String portName) 
	{
		// Searches all port identifiers one by one for an exact name match; returns null when none
		// matches.
		CommPortIdentifier portId;
		Enumeration<?> portList = CommPortIdentifier.getPortIdentifiers();
		while (portList.hasMoreElements()) 
		{
			portId = (CommPortIdentifier) portList.nextElement();
			if (portId.getName().equals(portName)) return portId;
		}
		return null;
	}

	/**
	 * Every event from the port, of any type, leads processData to drain the input stream.
	 */
	@Override
	public void serialEvent(SerialPortEvent arg0)
	{
		processData();
	}

	/**
	 * Framing state kept across serialEvent calls, so a frame split over two callbacks is joined:
	 * incMessage is the 100-byte buffer, counter the next write index, and readingMessage whether
	 * a 0x3C start has been seen.
	 */
	private byte[] incMessage;
	private int counter = 0;
	private boolean readingMessage = false;
	/**
	 * Starts a frame at 0x3C and stores bytes until a 0x3E that ends it, then passes a trimmed
	 * copy to processPacket. Bytes before any start byte are dropped, and a 0x3C inside a frame is
	 * stored as data.
	 */
	private void processData()
	{
		try
		{
			while (in.available() > 0)
			{
				byte actualByte = (byte) in.read();
				if ((actualByte == 0x3C) && (!readingMessage))
				{
					readingMessage = true;
					incMessage = new byte[100];
					counter = 0;
					incMessage[counter++] = actualByte;
					continue;
				}
				else if ((actualByte == 0x3E) && readingMessage && (incMessage != null) && ((counter >= 7) ? (counter + 1 >= (incMessage[6] & 0xFF) + 3) : (in.available() == 0)))
				{
					// A 0x3E ends the frame only if at least 7 bytes are buffered and counter + 1
					// reaches the length byte at index 6 plus 3; with fewer bytes, it ends the
					// frame only when no more input is waiting. Otherwise it is stored as data.
					// Example: length byte 10 needs 13 bytes, so a 0x3E arriving with counter 12
					// closes a 13-byte frame.
					readingMessage = false;
					if (incMessage == null)
					{
						continue;
					}
					incMessage[counter] = actualByte;
					byte[] rcvMessage = new byte[counter+1];
					for (int i = 0; i < counter+1; i++)
					{
						rcvMessage[i] = incMessage[i];
					}
					processPacket(rcvMessage);
				}
				else
				{
					// Reaching index 99 drops the frame; bytes are then ignored until the next
					// 0x3C.
					if ((incMessage == null) || (counter >= incMessage.length - 1))
					{
						incMessage = null;
						readingMessage = false;
						continue;
					}
					incMessage[counter++] = actualByte;
				}
			}												
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			System.out.println("Exception while reading from serial port" + ex);
		}
	}
	/**
	 * Dispatches on byte 1. For 0x20 frames, the length is checked and byte 7 chooses the
	 * handling; 0x21 with byte 2 zero is only printed; anything else is logged as an error. The
	 * length test accepts a frame when its length byte plus 3 is at least its actual length.
	 */
	private void processPacket(byte[] packet)
	{
		if (packet[1] == 0x20)
		{
			if ((packet.length >= 8) && ((packet[6] & 0xFF) + 3 >= packet.length))
			{
				
				switch (packet[7])
				{
					case 0x01:
						AirConfig.appendLog("ACKNOWLEDGE RECEIVED " + BitOps.toHexString(packet), 12, msgSent, true);
						break;
					
	
					case 0x02:
						AirConfig.appendLog("CONFIGURATION RECEIVED", 12, msgSent, true);
						break;
	
					case 0x03:
						// While AirConfig is not listening, sensor reports are ignored entirely
						// and no ACK is sent.
						if (!AirConfig.isListening()) break;
						// This local array shadows the long field of the same name.
						byte[] serial;
						
						serial = new byte[] { packet[2], packet[3], packet[4], packet[5] };
						String s = BitOps.toHexString(serial);
						// When this returns true, no ACK is sent here and DeviceManager is not
						// updated below.
						boolean hasWaitingCommand = AirConfig.sendAndRemoveSensor(s);
						if (!hasWaitingCommand)
						{
							sendAck(serial);
						}
						AirConfig.appendLog("SENSOR RECEIVED 0x" + BitOps.toHexString(serial), 12, msgSent, true);
						// The reading count sits at index 12. The RSSI is the second-to-last byte
						// made negative: 0xB5 (181) becomes 181 - 256 = -75.
						int num_readings = (packet.length > 12) ? (packet[12] & 0xFF) : 0;
						int rssi = packet[packet.length - 2] & 0xFF;
						rssi -= 256;
						int readings_index = 13;							
						int readings_number = 0;
						int[] unitArray = new int[8];
						double[] readingsArray = new double[8];
						int deviceType = 0;
						// Each reading is a type byte, whose top five bits give the type (0x10 >>
						// 3 = 2), followed by one value byte for types 1 and 6 or two big-endian
						// bytes for the rest. At most 8 readings are kept, and the loop stops
						// early if the packet runs out.
						for (int i = 0; (i < num_readings) && (readings_number < readingsArray.length); i++)
						{
							if (readings_index >= packet.length)
							{
								break;
							}
							int reading_type = (packet[readings_index] >> 3) & 0x1F;
							readings_index++;
							int readingSize = ((reading_type == 0x01) || (reading_type == 0x06)) ? 1 : 2;
							if (readings_index + readingSize > packet.length)
							{
								break;
							}
							int reading = 0;
							if ((reading_type == 0x01) || (reading_type == 0x06))
							{
								reading = packet[readings_index++] & 0xFF;
							}
							else
							{
								reading |= (packet[readings_index++] & 0xFF) << 8;
								reading |= (packet[readings_index++] & 0xFF);
							}
							switch (reading_type)
							{
								case 0x01:
									// Example: a value of 30 gives 3.0 + 0.091 = 3.091, which is
									// passed to BitOps.round with 2.
									readingsArray[readings_number] = BitOps.round((reading * 0.1) + 0.091, 2);
									unitArray[readings_number] = 5;		// battery
									break;
		
								case 0x02:
									// Two's-complement conversion: 0xFF38 = 65336 becomes -200,
									// stored as -2.0.
									if (reading > 32767) reading -= 65536;
									readingsArray[readings_number] = (reading / 100.0);    
									unitArray[readings_number] = 62;
									break;
		
								case 0x03:
									readingsArray[readings_number] = (reading / 100.0);    
									unitArray[readings_number] = 29;	// humidity
									break;
								case 0x04:
									readingsArray[readings_number] = BitOps.round(reading / 100.0, 2);
									unitArray[readings_number] = 54;	// barometric pressure
									break;
		
								case 0x05:
									readingsArray[readings_number] = reading;
									unitArray[readings_number] = 37;	// light level
									break;
		
								case 0x06:
									readingsArray[readings_number] = reading;
									unitArray[readings_number] = 95;	// digital
									break;
		
								case 0x07:
									readingsArray[readings_number] = reading;
									unitArray[readings_number] = 98;	// analog
									break;
		
								// An unknown type still counts as a reading, with value 0 and unit
								// 0, because readings_number is incremented after the switch.
								default:
									System.out.println(">>> NOT SUPPORTED: " + reading_type);
							}
							readings_number++;
						}
						boolean hasBattery = false;
						boolean hasBarometricPressure = false;
						boolean hasHumidity = false;
						boolean hasLightLevel = false;
						int amountOfAnalogs = 0;
						int amountOfDigitals = 0;
						// Tallies unit codes to classify the device; codes 62 and 0 are not
						// counted.
						for (int x = 0; x < readings_number; x++)
						{							
							if (unitArray[x] == 5)
							{
								hasBattery = true;
								continue;
							}
							else if (unitArray[x] == 29)
							{
								hasHumidity = true;
								continue;
							}
							else if (unitArray[x] == 37)
							{
								hasLightLevel = true;
								continue;
							}
							else if (unitArray[x] == 54)
							{
								hasBarometricPressure = true;
								continue;
							}
							else if (unitArray[x] == 98)
							{
								amountOfAnalogs++;
								continue;
							}	
							else if (unitArray[x] == 95)
							{
								amountOfDigitals++;
								continue;
							}
						}
						
						// The first matching rule wins. No battery reading gives type 5, and a
						// pressure reading gives type 2 with a subtype from the reading count.
						// Otherwise the count and the numbers of digital and analog readings pick
						// type 1, 3 or 4, and anything else leaves 0. Example: battery,
						// temperature, humidity and pressure are four readings with humidity, so
						// type 2, subtype 2.
						int deviceSubType = 0;
						if (!hasBattery)
						{
							deviceType = 5;
						}
						else if (hasBarometricPressure)
						{
							deviceType = 2;
							if (readings_number == 5)
							{
								deviceSubType = 1;
							}
							else if ((readings_number == 4) && hasHumidity)
							{
								deviceSubType = 2;
							}
							else if ((readings_number == 4) && hasLightLevel)
							{
								deviceSubType = 3;
							}
							else if (readings_number == 3)
							{
								deviceSubType = 4;
							}
						}
						else if (readings_number == 2)
						{
							deviceType = 1;
						}
						else if (((readings_number == 3) || (readings_number == 4)) && ((amountOfDigitals == 1) && (amountOfAnalogs == 0)))
						{
							deviceType = 3;
							if (readings_number == 4)
							{
								deviceSubType = 1;
							}
							else if (readings_number == 3)
							{
								deviceSubType = 2;
							}
						}
						else if ((readings_number > 2) && (amountOfAnalogs == 1))
						{
							deviceType = 4;
							if (readings_number == 5)
							{
								deviceSubType = 1;
							}
							else if ((readings_number == 4) && hasHumidity)
							{
								deviceSubType = 2;
							}
							else if ((readings_number == 4) && !hasHumidity)
							{
								deviceSubType = 3;
							}
							else if (readings_number == 3)
							{
								deviceSubType = 4;
							}
						}
						
						// Readings are always stored in the database; DeviceManager gets a new
						// Sensor only when no command was waiting.
						if (!hasWaitingCommand) DeviceManager.addSensor(new Sensor(serial, readingsArray, unitArray, deviceType, deviceSubType, rssi));
						DatabaseIo.storeReadings(BitOps.toHexString(serial), readings_number, readingsArray, unitArray, deviceType, deviceSubType, rssi);
						break;
	
					default:
						System.out.println("UNKNOWN");
						DatabaseIo.logError("UNKNOWN SENSOR, " + BitOps.toHexString(packet));
						break;
				}
			}
			else
			{
				System.out.println("Invalid length");
			}
		}
		else if ((packet[1] == 0x21) && (packet[2] == 0x00))
		{
			System.out.println("Write OK");
		}
		else
		{
			DatabaseIo.logError("Not a sensor telegram, " + BitOps.toHexString(packet));
			System.out.println("Not a sensor telegram: " + BitOps.toHexString(packet));
		}
	}

	/**
	 * Sends COMMAND_SETRXSTATE on a short connection and waits for up to 4 bytes; it only checks
	 * whether any reply arrived, not what it contains.
	 */
	private void setRadioTX(String IDport)
	{
		byte[] answer;
		if (open(IDport, baud))
		{
			write(COMMAND_SETRXSTATE);
			answer = getAnswer(4);
			if (answer == null)
			{
				System.out.println("readRadioState NO ANSWER");	
			}
		}
		close();		
	}
	/**
	 * Seven-byte frame with command 0x3B and the four serial bytes but no length byte, sent
	 * through the current out stream. argSerial must decode to at least four bytes.
	 */
	public void deleteModule(String argSerial)
	{
		byte[] message = new byte[7];	
		message[0] = 0x3C;
		message[1] = 0x3B;
		message[6] = 0x3E;
		byte[] dest = BitOps.hexToBytes(argSerial);
		message[2] = dest[0];
		message[3] = dest[1];
		message[4] = dest[2];
		message[5] = dest[3];
		write(message);
	}
}
