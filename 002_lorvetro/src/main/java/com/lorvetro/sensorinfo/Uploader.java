/*
 * Uploads sensor descriptions to the cloud database in the background and shows a progress dialog
 * while it runs. Constructing an Uploader starts its thread at once. The thread's worker sends
 * each SensorInfo that is not yet marked updated through CloudCommunicator. It marks the
 * successful ones as updated, then saves the registry's sensor infos once at the end if any
 * succeeded.
 */
package com.lorvetro.sensorinfo;

import com.lorvetro.core.SensorRegistry;
import com.lorvetro.gui.AirSpy;
import com.lorvetro.gui.ProgressDialog;
import com.lorvetro.tools.FileOperations;
import com.lorvetro.tools.IconLoader;

import java.awt.Window;
import java.util.Properties;
import java.util.Vector;

import javax.swing.SwingWorker;

public class Uploader extends Thread {

	/**
	 * Language properties
	 */
	private static Properties language = AirSpy.getLanguageProperties();

	private Vector<SensorInfo> sensorInfoVector;

	public Uploader(final Vector<SensorInfo> argSIVector) {
		sensorInfoVector = argSIVector;

		// The worker reads this vector on another thread while the upload runs.
		start();
	}

	@Override
	public void run() {
		final SwingWorker worker = new SwingWorker<Void, Integer>() {
			@Override
			protected Void doInBackground() {
				firePropertyChange("progressInfo", null, language
						.getProperty("SensorInfo.Uploader.Text"));
				firePropertyChange("indeterminate", null, true);
				boolean needtosave = false;
				for (int i = 0; i < sensorInfoVector.size(); i++) {
					if (!sensorInfoVector.get(i).isUpdated()) {
						boolean success = CloudCommunicator.addSensor(
								sensorInfoVector.get(i).getEnOceanID(),
								sensorInfoVector.get(i).getProfile());
						String shortDesc = sensorInfoVector.get(i)
								.getShortDesc();
						String longDesc = sensorInfoVector.get(i)
								.getLongDesc();
						if (shortDesc == null) {
							shortDesc = "";
						}
						if (longDesc == null) {
							longDesc = "";
						}

						// A description is sent only if at least one text is non-empty. For
						// example, short "Kitchen" with long "" calls addDescription, and its
						// result replaces that of addSensor.
						if (!shortDesc.equals("") || !longDesc.equals("")) {
							success = CloudCommunicator.addDescription(
									sensorInfoVector.get(i).getEnOceanID(),
									sensorInfoVector.get(i).getProfile(),
									sensorInfoVector.get(i).getShortDesc(),
									sensorInfoVector.get(i).getLongDesc());
						}
						// Failed entries stay not updated, so a later run retries them.
						if (success) {
							sensorInfoVector.get(i).setUpdated();
							needtosave = true;
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
				if (needtosave) {
					FileOperations.saveSensorInfo(SensorRegistry.getSensorInfos());
				}
				return null;
			}
		};

		// The dialog's owner is the first entry of Window.getWindows(), so at least one window
		// must already exist.
		final ProgressDialog progressDialog = new ProgressDialog<>(
				Window.getWindows()[0],
				language.getProperty("SensorInfo.Uploader.Title"),
				worker, false);
		progressDialog.setImage(IconLoader.getOemSoftwareIcon());
		worker.execute();
	}

}
