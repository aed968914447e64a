package com.lorvetro.gui;

import com.lorvetro.discovery.BroadcastSender;
import com.lorvetro.ede.SensorEditFrame;
import com.lorvetro.gui.gateway.GatewayConfig;
import com.lorvetro.sensor.Sensor;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import com.lorvetro.util.LocalObjectTransferable;

/**
 * List of sensors of a device
 * This component is a drop target - it can accept Sensor drops
 * 
 *
 */
public final class SensorListPanel implements DropTargetListener, ActionListener, ListSelectionListener
{
	private DefaultListModel<Sensor> sensorModel = new DefaultListModel<Sensor>();	
	private JList<Sensor> sensorList = new JList<Sensor>( sensorModel );
	private SensorCellRenderer sensorRenderer;	
	private DataFlavor localObjectFlavor = new DataFlavor("application/x-java-jvm-local-objectref; class=java.lang.Object", "Local Object");
	private boolean dropEnabled = false;
	private JScrollPane scrollPane;	
	/**
	 * Static and shared by all panels: one global dispatcher records the modifier state of every
	 * key event in the application.
	 */
	private static boolean shiftDown;
	private static boolean ctrlDown;
	// Associated with GatewayConfig
	private GatewayConfig device;
	
	static {
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher(){
			public final boolean dispatchKeyEvent(KeyEvent e) {				
				shiftDown = e.isShiftDown();
				ctrlDown = e.isControlDown();
				// Returning false lets the key event go on to its normal target.
				return false;
			}	  
		});
	}
	/**
	 * Create a new SensorList display
	 * @param argEbox the ebox to associate with the List
	 */
	public SensorListPanel(GatewayConfig argEbox) {
		this.device = argEbox;
	
		sensorRenderer = new SensorCellRenderer();

		scrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setViewportView( this.sensorList );
		this.sensorList.setCellRenderer(sensorRenderer);
		this.sensorList.addListSelectionListener( this );
		this.sensorList.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
		
		DropTarget dropTarget = new DropTarget( this.sensorList, this );
		this.sensorList.setDropTarget( dropTarget );	
		this.sensorList.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent ke) {
				switch(ke.getKeyChar()) {
				// No selection or one selected item sends "delete"; two or more send "deleteALL".
				case KeyEvent.VK_DELETE:
					if (sensorList.getSelectedIndices().length < 2) {
						actionPerformed(new ActionEvent(this, 0, "delete"));
				    }
					else {
						actionPerformed(new ActionEvent(this, 0,"deleteALL"));
					}					
				}
			}
			
			public void keyPressed(KeyEvent ke) {
				switch(ke.getKeyCode()) {
				 case KeyEvent.VK_F2:
				 	 if (sensorList.getSelectedIndices().length < 2) {
					  	actionPerformed(new ActionEvent(this, 0, "rename"));
					 }
				}
			}
			
			public void keyReleased(KeyEvent ke) {}
			
		});
		
		this.sensorList.addMouseListener(new MouseAdapter() {
			public final void mouseReleased(MouseEvent evt) {
				// While Shift or Ctrl is held the popup is skipped, leaving multi-selection
				// gestures to JList. getButton() above 2 also catches the right button where
				// release is not the popup trigger.
				if (!shiftDown && !ctrlDown) {
					if (evt.isPopupTrigger() || (evt.getButton() > 2)) {
						 showPopupMenu(evt);
					}
				}
			}
			
			public final void mousePressed (MouseEvent e) {
				if (!shiftDown && !ctrlDown) {
					// A multi-selection is kept so the popup acts on it. Otherwise the clicked row
					// is selected. locationToIndex gives -1 on an empty list, which clears the
					// selection.
					if (sensorList.getSelectedIndices().length < 2)
						sensorList.setSelectedIndex(sensorList.locationToIndex(e.getPoint()));					
				}
			}
		});
		
		// DRAG
		TransferHandler transferHandler = new TransferHandler(null) {
			
			private static final long serialVersionUID = 1L;
			// Wraps the currently selected sensors for dragging
			/* (non-Javadoc)
			 * @see javax.swing.TransferHandler#createTransferable(javax.swing.JComponent)
			 */
			protected final Transferable createTransferable(JComponent c) {
				// drop() only handles an Object[] payload, which is what getSelectedValues
				// returns.
				return new LocalObjectTransferable(((JList<?>)c).getSelectedValues());
			}
			
			// Only copy is supported, so the source list is never changed
			/* (non-Javadoc)
			 * @see javax.swing.TransferHandler#getSourceActions(javax.swing.JComponent)
			 */
			public final int getSourceActions(JComponent c) {
				return COPY;
			} 
			
		};
		
		sensorList.setTransferHandler(transferHandler);
		sensorList.setDragEnabled(true);
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
	 */
	public final void valueChanged(ListSelectionEvent arg0) {
		if (arg0.getValueIsAdjusting()) {
			return;
		}	

	}
	
	/**
	 * The Componenet to attach SensorList into the display
	 * @return JScrollPane containing the sensor JList
	 */
	public final JScrollPane getScrollPane() {
		return scrollPane;
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.awt.dnd.DropTargetListener#dragEnter(java.awt.dnd.DropTargetDragEvent)
	 */
	public final void dragEnter(DropTargetDragEvent arg0) {
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.dnd.DropTargetListener#dragExit(java.awt.dnd.DropTargetEvent)
	 */
	public final void dragExit(DropTargetEvent arg0) {
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.dnd.DropTargetListener#dragOver(java.awt.dnd.DropTargetDragEvent)
	 */
	public final void dragOver(DropTargetDragEvent arg0) {
	}

	/**
	 * Actual drop behavior, adds the dropped sensors to the list
	 */
	public final void drop(DropTargetDropEvent arg0) {
		Transferable tr = arg0.getTransferable();

		// If drops are disabled, the drop is rejected. If they are enabled but the flavour is
		// unsupported, it is neither accepted nor rejected.
		if(dropEnabled && tr.isDataFlavorSupported(localObjectFlavor)) {
			try {
				arg0.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
				Object obj;
				if((obj=tr.getTransferData(localObjectFlavor)) instanceof Object[]) {
					Object[] list = null;
					list=(Object[])obj;

					for(int k=0;k<list.length;k++) {
						if(list[k] instanceof Sensor) {
							Sensor s= (Sensor) list[k];

							// Duplicates are matched by serial and skipped. The other dropped
							// sensors are still processed.
							if (SensorListPanel.this.hasSensor(s)) {
								JOptionPane.showMessageDialog(null, "Sensor already added!", "Error", JOptionPane.ERROR_MESSAGE);
								// The drop was already accepted, so rejectDrop may throw. That
								// exception is swallowed.
								try { arg0.rejectDrop();} catch(Exception e){}
								continue;
							}
							// The id is assigned before the dialog opens, even if the sensor is
							// then cancelled.
							s.setBacnetId(device.findFreeId());
							
							// Config dialog for sensors
							AirConfig.debugFlag = false;
							SensorConfigDialog2 dlg = new SensorConfigDialog2(s, device);
							dlg.setVisible(true);				
								
							
							if( AirConfig.debugFlag ) {
								SensorListPanel.this.sensorModel.addElement(s);
								
								AirConfig.redrawDeviceView();
								
      						 	// Broadcast the new sensor
								BroadcastSender.sendSensorInfo(device, s);
								
								
								AirConfig.queueSensor(s.getSerial(), AirConfig.getSensorNetworkMessage(s), true);								 
							}
							else {
								AirConfig.removeSensor(s.getSerial());					
							    try { arg0.rejectDrop();} catch(Exception e){}
							}
						}
					}

				} else {
					try { arg0.rejectDrop();} catch(Exception e){}
				}

				sensorList.updateUI();
				// Completion is reported as successful even when some items were rejected.
				arg0.getDropTargetContext().dropComplete(true);
			} catch(UnsupportedFlavorException ufe){
				JOptionPane.showMessageDialog(null, "Sensor not supported", "Error", JOptionPane.ERROR_MESSAGE);
				// An IOException is ignored and no completion is reported.
				try { arg0.rejectDrop();} catch(Exception e){}
			} catch(IOException ioex) { }
		} else if(dropEnabled) {
			return ;
		} else { 
			arg0.rejectDrop(); 
			return;
		}
		return;

	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.dnd.DropTargetListener#dropActionChanged(java.awt.dnd.DropTargetDragEvent)
	 */
	public final void dropActionChanged(DropTargetDragEvent arg0) {
	}

	/**
	 * Show Popup Menu when right clicking on a Sensor List item
	 * Delete allows the user to remove the selected sensor
	 * Rename allows the user to set the BACnet names for the selected sensor 
	 * @param evt the Mouse Location
	 */
	public final void showPopupMenu(MouseEvent evt){

		final JPopupMenu menu = new JPopupMenu();
		
		JMenuItem unlinkItem = new JMenuItem("Unlink");
		unlinkItem.setActionCommand("unlink");
		unlinkItem.addActionListener(this);
		
		JMenuItem deleteItem = new JMenuItem("Delete");
		deleteItem.setActionCommand("delete");
		deleteItem.addActionListener(this);

		JMenuItem editItem = new JMenuItem("Edit");
		editItem.setActionCommand("edit");		
		editItem.addActionListener(this);
		
		JMenuItem renameItem = new JMenuItem("BACnet names");
		renameItem.setActionCommand("rename");
		renameItem.addActionListener(this);
		
		menu.add(editItem);
		menu.addSeparator();
		
		menu.add(renameItem);
		menu.addSeparator();
		
		menu.add(unlinkItem);
		menu.add(deleteItem);
		menu.show(sensorList, evt.getX(), evt.getY());
		
	}

	
	
	/**
	 * Action buttons for the popup menu<br>
	 * <ul>
	 * <li>delete</li> - removes the sensor from the gateway
	 * <li>rename</li> - call the {@link SensorEditFrame SensorEditFrame} for this sensor
	 * </ul>
	 */
	public final void actionPerformed(ActionEvent arg0) {
		int index = 0;
						
		String command = arg0.getActionCommand();
		// Each case constant is the hashCode of its command, and equals() guards against
		// collisions. E.g. "edit".hashCode() is 101·31³ + 100·31² + 105·31 + 116 = 3108362.
		// Renaming a command means recomputing its constant.
		switch (command.hashCode()){
			case -934594754:
				if (command.equals("rename")){
					index = sensorList.getSelectedIndex();
					if(index >= 0) {
						Sensor s = sensorModel.get(index);				
						SensorEditFrame frame = new SensorEditFrame(this.device, s);
						frame.setVisible(true);
					}
				}
				break;
			case 3108362:
				if (command.equals("edit")){
					int ind = sensorList.getSelectedIndex();
					if(ind >= 0) {
						Sensor s = sensorModel.get(ind);
						LinkedSensorDialog dlg = new LinkedSensorDialog(s, this.device);
						dlg.setVisible(true);
					}
				}
				break;
			case -840447469:
				if (command.equals("unlink")){
					int selIndex = sensorList.getSelectedIndex();
					if(selIndex >= 0) {
						Sensor sensor = sensorModel.get(selIndex);
						
						// Unlink sends a sensor request, while delete sends sensor config. Only
						// unlink asks for the button press.
						device.removeSensor(sensor);
						BroadcastSender.sendSensorRequest(device.getSerial(), sensor.getSerial());
						
						AirConfig.redrawDeviceView();
						AirConfig.showPressButtonDialog(sensor.getSerial());
					}
				}
				break;
			case -1335458389:
				if (command.equals("delete")){
					int answer = JOptionPane.showConfirmDialog(AirConfig.getFrame(), "Do you want to delete this sensor?", "Delete sensor", JOptionPane.YES_NO_OPTION);
					if(answer == JOptionPane.YES_OPTION) {
						int selIndex = sensorList.getSelectedIndex();
						if(selIndex >= 0) {
							Sensor sensor = sensorModel.get(selIndex);						
							
							// This method changes only the device; sensorModel itself is never
							// touched here.
							device.removeSensor(sensor);
							BroadcastSender.sendSensorConfig(device.getSerial(), sensor.getSerial());						
									
							AirConfig.redrawDeviceView();
						}
					}
				}
				break;
			case -358738954:
				if (command.equals("deleteALL")){
					int answer = JOptionPane.showConfirmDialog(AirConfig.getFrame(), "Do you want to delete the selected sensors?", "Delete sensors", JOptionPane.YES_NO_OPTION);
					if(answer == JOptionPane.YES_OPTION) {
						// Every selected sensor is removed, then the view is redrawn once.
						for (Sensor sensor : sensorList.getSelectedValuesList()) {
							device.removeSensor(sensor);
							BroadcastSender.sendSensorConfig(device.getSerial(), sensor.getSerial());
						}
						AirConfig.redrawDeviceView();
					}
				}
				break;
		}
	
		// Runs for every command, including unknown ones.
		sensorList.repaint();
	}

	/**
	 * Set the sensor list drop enabled<br>
	 * @param argBoolean True if the list is drop enabled
	 */
	public final void setDropEnabled(boolean argBoolean) {
		dropEnabled = argBoolean;
	}

	
	/**
	 * Return all sensors associated with the device
	 * @return Vector of all Sensor objects associated with the {@link GatewayConfig GatewayConfig}
	 */
	public final Vector<Sensor> getSensors() {
		// Returns a copy. Changing the Vector does not change the list.
		Vector<Sensor> v = new Vector<Sensor>();
		for (int k=0; k < sensorModel.size(); k++) {
			v.add(sensorModel.elementAt(k));
		}
		return v;
	}
	
	/**
	 * Associates sensors with device
	 * @param argVector List of Sensor objects associated with the device
	 */
	public final void setSensors(Vector<Sensor> argVector) {
		// Replaces the whole list. A null argument throws only after the list was cleared.
		sensorModel.removeAllElements();
		for (int k=0; k < argVector.size();k++) {
			sensorModel.addElement(argVector.elementAt(k));
		}		
	}
	
	/**
	 *  Set the associated device
	 * @param argSmartDevice the device associated with this list
	 */
	public final void setDevice(GatewayConfig argSmartDevice) {
		// Later drops and menu actions use this device.
		this.device = argSmartDevice;		
	}

	/**
	 *  Check if the sensor list already has the sensor 
	 * @param sensor the sensor to look for
	 * @return true if the list has sensor s
	 */
	private boolean hasSensor(Sensor sensor) {
			// Matching is by serial string, not identity, so every listed sensor needs a non-null
			// serial.
			for(int k=0; k<sensorModel.size(); k++){
				if(sensorModel.get(k).getSerial().equals(sensor.getSerial()))
					return true;
        	}
		return false;
	}
	
}
