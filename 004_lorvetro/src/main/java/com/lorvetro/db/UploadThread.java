/*
 * Uploads sensor records to SensorDatabase in the background while an indeterminate progress
 * dialog is shown. Constructing an instance starts the thread. run builds a SwingWorker that saves
 * each entry not yet updated and marks it. If any save succeeded, the worker then writes
 * DeviceManager's sensor infos to local binary storage.
 */
package com.lorvetro.db;

import com.lorvetro.gui.AirConfig;
import com.lorvetro.gui.ProgressDialog;
import com.lorvetro.sensor.DeviceManager;
import com.lorvetro.util.SensorImages;
import com.lorvetro.util.SensorStorage;

import java.awt.Window;
import java.util.Vector;

import javax.swing.SwingWorker;

public final class UploadThread extends Thread {

	/**
	 * This is the caller's vector, not a copy, so markUpdated changes the caller's SensorInfo
	 * objects.
	 */
	private Vector<SensorInfo> sensors;
	
	public UploadThread(final Vector<SensorInfo> argSIVector) {
		
		this.sensors = argSIVector;
									
		// The thread starts inside the constructor, so callers must not call start again; a second
		// start throws IllegalThreadStateException.
		this.start();
	}
	
	@Override
	public final void run() {		
						
		// show while updating
		SwingWorker<Void, Integer> progressWorker = new SwingWorker<Void, Integer>() {
						
			@Override
			protected Void doInBackground() throws Exception {
				
				firePropertyChange("progressInfo", null, "Please wait and don't shut down " + AirConfig.appName);					
				
				firePropertyChange("indeterminate", null, true);
				
				boolean updated = false;

				for(int i = 0; i < sensors.size(); i++ ) {

					// write Sensor-Info to Table					
					if(!sensors.get(i).isUpdated() &&
						SensorDatabase.saveSensor(sensors.get(i).getSerial(), sensors.get(i).getNetworkID(), sensors.get(i).getAes(), sensors.get(i).getName(), sensors.get(i).getLocation(), sensors.get(i).getSensorType(), sensors.get(i).getChannel())) {						
						
						sensors.get(i).markUpdated();
						updated = true;
						try {						    		
							// Pauses half a second after each successful save, so n saved entries
							// add about n times 500 ms.
							Thread.sleep(500);
						} catch (InterruptedException ex) {
							ex.printStackTrace();
						}					
					}
				}

				if(updated)
					SensorStorage.saveBinary(DeviceManager.getSensorInfos());
				
				return null;
			}
						
		};
		
		// The owner is the first window that Window.getWindows returns, so at least one window
		// must exist or this index throws.
		ProgressDialog<Void, Integer> progressDialog = new ProgressDialog<Void, Integer>(Window.getWindows()[0], "Uploading Sensor Info to SensorCloud", progressWorker, false);
		progressDialog.setImage(SensorImages.airConfigIcon());
		
		progressWorker.execute();
	}

}
