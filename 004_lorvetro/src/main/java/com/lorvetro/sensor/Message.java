/*
 * Pairs a destination serial with a message byte array; the array reference is stored and returned
 * without copying.
 */
package com.lorvetro.sensor;

public final class Message {
	private byte[] message;
	private String serial;
	public Message(String argDestination, byte[] argMessage){
		message = argMessage;
		serial = argDestination;
	}
	public final String getDestination(){
		return serial;
	}
	public final byte[] getMessage(){
		return message;
	}
}
