package com.lorvetro.gui;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Robot;
import java.util.TimerTask;

/**
 * TimerTask that moves the mouse pointer to its current position
 */
final class MouseMover extends TimerTask {

	@Override
	public final void run() {
		// Catching everything keeps an exception from ending the Timer thread that runs this task.
		try {
			final Point mousePos = MouseInfo.getPointerInfo().getLocation();
			final Robot robot = new Robot();
			robot.mouseMove(mousePos.x, mousePos.y);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
}
