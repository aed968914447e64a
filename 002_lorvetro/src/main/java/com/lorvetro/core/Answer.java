package com.lorvetro.core;

import com.lorvetro.core.message.SensorMessage;
import com.lorvetro.gui.AirSpy;
import com.lorvetro.tools.ByteUtil;

import java.util.Vector;

/**
 * The answers of one device in the answer test. Each check adds an entry to the
 * history: the answer telegram, or null when the device did not answer.
 */
public final class Answer {

	private long enOceanId;
	private boolean active = true;

	/**
	 * Current answer, null if the last check found none
	 */
	private SensorMessage answer = null;

	/**
	 * Last answer received
	 */
	private SensorMessage lastMessage = null;

	private Vector<SensorMessage> history = new Vector<SensorMessage>();

	public Answer(SensorMessage answer, long enOceanId) {
		this.enOceanId = enOceanId;
		setAnswer(answer);
	}

	public final long getEnOceanID() {
		return this.enOceanId;
	}

	/**
	 * Add an answer to the history
	 * @param answer the answer telegram, null for a missing answer
	 */
	public final void setAnswer(SensorMessage answer) {
		this.answer = answer;
		this.history.add(answer);
		if (answer != null) {
			this.lastMessage = answer;
		}
	}

	public final void setActive(boolean active) {
		this.active = active;
	}

	public final boolean isActive() {
		return this.active;
	}

	/**
	 * @return number of history entries, missing answers included
	 */
	public final int getMessageCount() {
		return this.history.size();
	}

	/**
	 * @return the history entry, null for a missing answer
	 */
	public final SensorMessage getMessage(int index) {
		return this.history.get(index);
	}

	/**
	 * @return the answers received
	 */
	public final Vector<SensorMessage> getMessages() {
		Vector<SensorMessage> received = new Vector<SensorMessage>();
		for (int i = 0; i < this.history.size(); i++) {
			if (this.history.get(i) != null) {
				received.add(this.history.get(i));
			}
		}
		return received;
	}

	/**
	 * @return the last answer received
	 */
	public final SensorMessage getMessage() {
		return this.lastMessage;
	}

	/**
	 * @return the current answer, null if the device did not answer since the last check
	 */
	public final SensorMessage getAnswerTelegram() {
		return this.answer;
	}

	/**
	 * @return the device ID as the answer list shows it: its sensor's name or ID, else the ID in hex or decimal
	 */
	public static String getDisplayId(long enOceanId) {
		Sensor sensor = SensorRegistry.findRecord(enOceanId);
		if (sensor != null) {
			return sensor.getDisplayId();
		}
		return AirSpy.isSensorListVisible() ? "0x" + ByteUtil.toHex(enOceanId, false) : Long.toString(enOceanId);
	}
}
