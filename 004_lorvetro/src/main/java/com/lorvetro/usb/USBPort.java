package com.lorvetro.usb;

import com.lorvetro.util.BitOps;

import purejavacomm.CommPortIdentifier;

/**
 * Describes one USB port: its comm port identifier plus serial and network, both held as hex
 * strings.
 */
public class USBPort
{
	private CommPortIdentifier	cpi			= null;
	private String				serial;
	private String				network;
	
	/**
	 * Simple value constructor. 
	 * @param argCPI	the <code>CommPortIdentifier</code> of the USB port.
	 * @param argSerial	a <code>byte</code> array containing the serial number of the USB port, stored as a hex string.
	 * @param argNetwork a <code>byte</code> array containing the network of the USB port, stored as a hex string.
	 */
	public USBPort(CommPortIdentifier argCPI, byte[] argSerial, byte[] argNetwork) 
	{
		cpi = argCPI;
		// Converted once here, so later changes to the passed arrays never alter the stored
		// strings.
		serial = BitOps.toHexString(argSerial);
		network = BitOps.toHexString(argNetwork);
	}
	public CommPortIdentifier getCpi()
	{
		return cpi;
	}
	
	public String getSerial()
	{
		return serial;
	}
	
	public String getNetwork()
	{
		return network;
	}

}
