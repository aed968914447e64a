package com.lorvetro.core.telegram;

import com.lorvetro.gui.AirSpy;

import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Plays the telegram list of the MessageSendDialog in its own thread: sends each
 * telegram, waits on delay entries and jumps on go-to entries, until the end of
 * the list or until cancelled.
 */
public final class CommandRunner implements Runnable {

	private MessageSendDialog dialog;
	private Thread thread;
	private volatile boolean cancelled = false;

	public CommandRunner(MessageSendDialog dialog) {
		this.dialog = dialog;
		dialog.setSending(true);
		this.thread = new Thread(this, "CommandRunner");
		this.thread.setDaemon(true);
		this.thread.start();
	}

	public final void cancel() {
		this.cancelled = true;
		this.thread.interrupt();
	}

	@Override
	public final void run() {
		Vector<Telegram> list = MessageSendDialog.getMessages();
		int row = 0;
		try {
			while (!this.cancelled && row < list.size()) {
				Telegram telegram = list.get(row);
				final int selected = row;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						dialog.selectRow(selected);
					}
				});
				row++;
				if (telegram.code == (byte) 0xFF) {
					// Delay
					Thread.sleep(telegram.delay);
				} else if (telegram.code == (byte) 0xFE) {
					// Go to the telegram named as target
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).name.equals(telegram.target)) {
							row = i;
							break;
						}
					}
				} else {
					AirSpy.sendBytes(telegram.frame);
				}
			}
		} catch (InterruptedException e) {
			// cancelled
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					dialog.setSending(false);
				}
			});
		}
	}
}
