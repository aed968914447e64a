package com.lorvetro.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.Timer;

/**
 * An answer test run: checks the devices periodically and marks each one that did
 * not answer since the last check.
 */
public final class AnswerSession implements ActionListener {

	/**
	 * Check interval in ms
	 */
	private static final int CHECK_INTERVAL = 5000;

	private Timer timer = new Timer(CHECK_INTERVAL, this);

	/**
	 * History size of each device at the last check
	 */
	private HashMap<Long, Integer> counts = new HashMap<Long, Integer>();

	public AnswerSession() {
		this.timer.setRepeats(true);
		this.timer.start();
	}

	public final void close() {
		this.timer.stop();
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		Vector<Answer> answers = SensorRegistry.getDeviceStates();
		for (int i = 0; i < answers.size(); i++) {
			Answer answer = answers.get(i);
			Integer count = this.counts.get(answer.getEnOceanID());
			if (answer.isActive() && count != null && count == answer.getMessageCount()) {
				SensorRegistry.resetDevice(answer.getEnOceanID());
			}
			this.counts.put(answer.getEnOceanID(), answer.getMessageCount());
		}
	}
}
