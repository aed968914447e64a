/*
 * Manages one shared Swing list of sensors, with its scroll pane, mouse, keyboard and drag
 * handling, and a popup menu whose commands all run through actionPerformed. The model, list and
 * renderer are static, so every instance and every static helper works on the same list. New
 * sensors reach the list only through addSensor, which queues them. A background thread started in
 * the static block moves them one at a time onto the Swing event thread, waiting refreshDelay
 * milliseconds after each. A global key dispatcher records Shift and Control so the mouse handlers
 * can leave multi-selection gestures to the list.
 */
package com.lorvetro.gui;

import com.lorvetro.sensor.DeviceManager;
import com.lorvetro.sensor.Sensor;
import com.lorvetro.util.LocalObjectTransferable;
import com.lorvetro.util.SensorStorage;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class SensorListPanel2 implements DropTargetListener, ActionListener, ListSelectionListener
{
	/**
	 * Shared by all instances; the worker thread never touches it directly but posts each addition
	 * with invokeLater.
	 */
	private static DefaultListModel<Sensor>		sensorModel	= new DefaultListModel<Sensor>();
	private static JList<Sensor> 		    	sensorList	= new JList<Sensor>(sensorModel);
	private static SensorCellRenderer2			cellRenderer = new SensorCellRenderer2();
	
	/**
	 * Carries sensors from addSensor to the worker, and also serves as the monitor for wait and
	 * notifyAll, so both sides lock on it.
	 */
	private static volatile Queue<Sensor>		queue 				= new ConcurrentLinkedQueue<Sensor>();
	private static JScrollPane					scrollPane;
	
	/**
	 * The only flavor drop accepts: JVM-local object transfers.
	 */
	private DataFlavor 	localObjectFlavor 	= new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + "; class=java.lang.Object", "Local Object");
	
	/**
	 * Recreated each time the single-selection popup is built, and kept here so updateSortChecks
	 * can mark the active sort.
	 */
	private static JMenuItem 			sortRssiItem;
	private static JMenuItem 			sortNameItem;
	private static JMenuItem 			sortLocationItem;
	private static JMenuItem 			sortSerialItem;
	private static JMenuItem 			sortTypeItem;
	
	private static Thread 				thread;
	/**
	 * Written by the key dispatcher on every key event and read by the mouse handlers.
	 */
	private static boolean				shiftDown = false;
	private static boolean				controlDown = false;
	/**
	 * Milliseconds the worker sleeps after each added sensor; 0 until a constructor sets it, and
	 * static, so the last instance constructed decides it.
	 */
	private static int					refreshDelay;
	
	/**
	 * Zero, so the first sortSensors call always sorts.
	 */
	private static long 				lastSortTime = 0;
	static
	{
		// Returning false lets every key event go on to its normal target; the dispatcher only
		// observes the modifiers.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher()
		{
			@Override
			public final boolean dispatchKeyEvent(KeyEvent e)
			{
				shiftDown = e.isShiftDown();
				controlDown = e.isControlDown();
				return false;
		   }
		});
		thread = new Thread(new Runnable()
		{
			@Override
			public final void run()
			{
				while (true)
				{
					try
					{
						Sensor sensor;
						
						synchronized (queue)
						{
							// Waits only while the queue is empty; the lock is released during the
							// wait, and the notifyAll in addSensor wakes the thread.
							if (queue.isEmpty())
							{
								try
								{
									queue.wait();
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
						}
						try
						{
							synchronized (queue)
							{
								// A null result or an exception sends the loop round again after
								// 10 ms instead of ending the thread.
								sensor = queue.poll();
							}
						}
						catch (Exception e)
						{
							Thread.sleep(10);
							continue;
						}
						if (sensor == null)
						{
							Thread.sleep(10);
							continue;
						}
						final Sensor added = sensor;
						// The model change is posted to the event thread, where Swing expects its
						// models to be changed.
						SwingUtilities.invokeLater(new Runnable()
						{
							@Override
							public final void run()
							{
								sensorModel.addElement(added);
							}
						});
						// Throttles additions: with refreshDelay 200, ten queued sensors appear
						// over about two seconds.
						Thread.sleep(refreshDelay);
					}
					catch (Exception e)
					{
						// Any Exception, including an interrupt during sleep, is printed and the
						// loop carries on.
						e.printStackTrace();
					}
				}
			}
		});
		thread.setName("SensorScrollPane");
		thread.start();
	}
	
	/**
	 * Builds a scroll pane around the shared list and registers the renderer, listeners, drop
	 * target and drag support on it; each construction adds another set to the same static list
	 * and replaces the static scroll pane.
	 */
	public SensorListPanel2(int rate)
	{
		refreshDelay = rate;
		
		scrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setViewportView(sensorList);
		
		sensorList.setCellRenderer(cellRenderer);
		sensorList.addListSelectionListener(this);
		
		DropTarget dropTarget = new DropTarget(sensorList, this);
		sensorList.setDropTarget(dropTarget);
		
		sensorList.addMouseListener(new MouseAdapter()
		{
			@Override
			public final void mouseClicked(MouseEvent event)
			{
				// A double-click toggles the marked flag of the selected row and keeps marked
				// sensors grouped at the top. Marking moves the row to index 0 by shifting the
				// rows above it down one: in [A,B,C,D], double-clicking C gives [C,A,B,D].
				if (event.getClickCount() == 2)
				{
					if (!sensorModel.get(sensorList.getSelectedIndex()).isMarked())
					{
						sensorModel.get(sensorList.getSelectedIndex()).toggleMarked();
						Sensor tempSensor = sensorModel.get(sensorList.getSelectedIndex());
						
						for (int i = sensorList.getSelectedIndex(); i > 0 ; i--)
						{
							sensorModel.setElementAt(sensorModel.getElementAt(i - 1), i);
						}
						sensorModel.setElementAt(tempSensor, 0);
					}
					else
					{
						// Unmarking first finds the last index of the run of marked rows that
						// starts at the top, scanning no further than the last visible row; the
						// result is 0 when the run is one row long or index 0 is unmarked.
						int lastMarkIndex = 0;
						
						for (int i = 0; i < sensorList.getLastVisibleIndex() + 1; i++)
						{
							if (sensorModel.get(i).isMarked())
							{
								lastMarkIndex = i;
							}
							else
							{
								break;
							}
						}
						
						sensorModel.get(sensorList.getSelectedIndex()).toggleMarked();
						
						// The unmarked row moves to the end of that run: in [M1,M2,M3,X],
						// unmarking M1 gives lastMarkIndex 2 and the order [M2,M3,M1,X], so it
						// sits just after the sensors still marked.
						if (sensorList.getSelectedIndex() != lastMarkIndex)
						{
							Sensor tempSensor = sensorModel.get(sensorList.getSelectedIndex());
							
							for (int i = sensorList.getSelectedIndex(); i < lastMarkIndex ; i++)
							{
								sensorModel.setElementAt(sensorModel.getElementAt(i + 1), i);
							}
							sensorModel.setElementAt(tempSensor, lastMarkIndex);
						}
					}
				}	
			}
			
			@Override
			public final void mouseReleased(MouseEvent evt)
			{
				if (!shiftDown && !controlDown)
				{
					// BUTTON3 is 3, so a right release opens the menu even where the platform
					// reports the popup trigger on press; with Shift or Control held, no menu
					// opens.
					if (evt.isPopupTrigger() || evt.getButton() > 2)
					{
						showPopupMenu(evt);
					}
				}
			}
			
			@Override
			public final void mousePressed(MouseEvent e)
			{
				// Without modifiers, a press with any button selects the row under the pointer, so
				// a right press picks the row the popup will act on; an existing multi-selection
				// is kept so its popup covers every selected row.
				if (!shiftDown && !controlDown && sensorList.getSelectedIndices().length < 2)
				{
					sensorList.setSelectedIndex(sensorList.locationToIndex(e.getPoint()));
				}
			}
		});
		
		sensorList.addKeyListener(new KeyListener()
		{
			@Override
			public final void keyTyped(KeyEvent ke)
			{
				// Delete runs the single-row delete when at most one row is selected, and deletes
				// every selected row otherwise.
				switch (ke.getKeyChar())
				{
					case KeyEvent.VK_DELETE:
						if (sensorList.getSelectedIndices().length < 2)
						{
							SensorListPanel2.this.actionPerformed(new ActionEvent(this, 0, "delete"));
						}
						else
						{
							SensorListPanel2.this.actionPerformed(new ActionEvent(this, 0, "deleteALL"));
						}
						break;
					default:
						break;
				}
			}
			
			@Override
			public final void keyPressed(KeyEvent ke)
			{
				switch (ke.getKeyCode())
				{
					// F2 behaves like Edit, but only when at most one row is selected.
					case KeyEvent.VK_F2:
						if (sensorList.getSelectedIndices().length < 2)
						{
							SensorListPanel2.this.actionPerformed(new ActionEvent(this, 0, "rename"));
						}
						break;
					default:
						break;
				}
			}
			
			@Override
			public final void keyReleased(KeyEvent ke)
			{
			}
		});
		
		TransferHandler transferHandler = new TransferHandler(null)
		{
			private static final long serialVersionUID = 1L;
			
			@Override
			protected final Transferable createTransferable(JComponent c)
			{
				// A drag exports the selected sensors as an Object array, and the only source
				// action offered is copying.
				return new LocalObjectTransferable((Object[]) ((JList<Sensor>) c).getSelectedValues());
			}
			
			@Override
			public final int getSourceActions(JComponent c)
			{
				return COPY;
			}
		};
		sensorList.setTransferHandler(transferHandler);
		sensorList.setDragEnabled(true);
	}
	
	@Override
	public final void valueChanged(ListSelectionEvent event)
	{
		if (event.getValueIsAdjusting() == false)
		{
		}
	}
	
	public static void addSensor(Sensor sensor)
	{
		synchronized (queue)
		{
			queue.add(sensor);
			queue.notifyAll();
		}
	}
	
	public static void removeSensor(Sensor sensor)
	{
		sensorModel.removeElement(sensor);
	}
	
	public static void clearSensors()
	{
		sensorModel.removeAllElements();
	}
	
	public static JScrollPane getScrollPane()
	{
		return scrollPane;
	}
	
	public static void refreshList()
	{
		sensorList.repaint();
	}
	
	public final void showPopupMenu(MouseEvent evt)
	{
		JPopupMenu popup = new JPopupMenu();
		
      JMenuItem  deleteItem = new JMenuItem("Delete");
      deleteItem.addActionListener(this);

      if (sensorList.getSelectedIndices().length > 1)
      {
      	JMenuItem saveSomeFilesItem = new JMenuItem("Save selected");
      	saveSomeFilesItem.setActionCommand("savesome");
      	saveSomeFilesItem.addActionListener(this);
      	popup.add(saveSomeFilesItem);
      	popup.addSeparator();
      	
      	//Add the delete button
      	
      	deleteItem.setActionCommand("deleteALL");
      	popup.add(deleteItem);
      }
      else
      {
      	JMenu sortMenu = new JMenu("Sort");
      	
      	sortRssiItem  = new JMenuItem("RSSI");
      	sortRssiItem.setActionCommand("sortrssi");
      	sortRssiItem.addActionListener(this);
      	
      	sortNameItem  = new JMenuItem("Name");
      	sortNameItem.setActionCommand("sortname");
      	sortNameItem.addActionListener(this);
      	
      	sortLocationItem  = new JMenuItem("Location");
      	sortLocationItem.setActionCommand("sortlocation");
      	sortLocationItem.addActionListener(this);
      	
      	sortSerialItem  = new JMenuItem("Serial");
      	sortSerialItem.setActionCommand("sortserial");
      	sortSerialItem.addActionListener(this);
      	
      	sortTypeItem  = new JMenuItem("Type");
      	sortTypeItem.setActionCommand("sorttype");
      	sortTypeItem.addActionListener(this);
      	
      	sortMenu.add(sortRssiItem);
      	sortMenu.add(sortNameItem);
      	sortMenu.add(sortLocationItem);
      	sortMenu.add(sortSerialItem);
      	sortMenu.add(sortTypeItem);
      	
      	updateSortChecks();
      	//Add the Sort menu option
      	popup.add(sortMenu);
      	popup.addSeparator();
      	
      	//Add the delete button
	      deleteItem.setActionCommand("delete");;
	      popup.add(deleteItem);
	      popup.addSeparator();
      	
	      //Add the edit button
	  		JMenuItem editItem = new JMenuItem("Edit");
	  		editItem.setActionCommand("edit");
	  		editItem.addActionListener(this);
	  		popup.add(editItem);
	  		popup.addSeparator();
	  		
	  		//Add the load buttons
	      JMenuItem loadFileItem = new JMenuItem("Load sensor");
	      loadFileItem.setActionCommand("loads");
	      loadFileItem.addActionListener(this);
	      
	      JMenuItem loadFolderItem = new JMenuItem("Load sensor list");
	      loadFolderItem.setActionCommand("loadl");
	      loadFolderItem.addActionListener(this);
	      
	      popup.add(loadFileItem);
	      popup.add(loadFolderItem);
	      popup.addSeparator();
	      
	      //Add the save buttons
	      JMenuItem saveFileItem = new JMenuItem("Save sensor");
	      saveFileItem.setActionCommand("saves");
	      saveFileItem.addActionListener(this);
	      
	      JMenuItem saveFolderItem = new JMenuItem("Save sensor list");
	      saveFolderItem.setActionCommand("savel");
	      saveFolderItem.addActionListener(this);
	      
	      popup.add(saveFileItem);
	      popup.add(saveFolderItem);
      }
      
      popup.show(sensorList, evt.getX(), evt.getY());
   }
	
	@Override
	public final void dragEnter(DropTargetDragEvent event)
	{
	}
	
	@Override
	public final void dragExit(DropTargetEvent event)
	{
	}
	
	@Override
	public final void dragOver(DropTargetDragEvent event)
	{
	}
	
	@Override
	public final void drop(DropTargetDropEvent event)
	{
		try
		{
			// A drop is accepted only for the JVM-local flavor and is reported complete without
			// changing the model; other flavors, or any exception, reject it.
			Transferable transferable = event.getTransferable();
			
			if (transferable.isDataFlavorSupported(localObjectFlavor))
			{
				event.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
				
				event.getDropTargetContext().dropComplete(true);
			}
			else
			{
				event.rejectDrop();
			}
		}
		catch (Exception e)
		{
			event.rejectDrop();
		}
	}
	
	@Override
	public final void dropActionChanged(DropTargetDragEvent event)
	{
	}
	
	@Override
	public final void actionPerformed(ActionEvent event)
	{
		int indexToDelete;
		// Commands come from the popup items and the key handlers; unknown commands are ignored.
		switch (event.getActionCommand())
		{
			case "loads":
				// Both load commands call the same SensorStorage.importXml and differ only in the
				// error text they show.
				if (!SensorStorage.importXml())
				{
					JOptionPane.showMessageDialog(scrollPane, "Sensor could not be read", "File error", JOptionPane.ERROR_MESSAGE);
				}
				break;
				
			case "saves":	
				SensorStorage.exportSensor(sensorModel.get(sensorList.getSelectedIndex()));
				break;
				
			case "loadl":
				if (!SensorStorage.importXml())
				{
					JOptionPane.showMessageDialog(scrollPane, "Sensor list could not be read", "File error", JOptionPane.ERROR_MESSAGE);
				}
				break;
				
			case "savel":
				SensorStorage.exportSensor(null);
				break;
				
			case "savesome":
				Vector<Sensor> toSave = new Vector<Sensor>(sensorList.getSelectedValuesList());
				SensorStorage.exportSensors(toSave);
				break;
				
			case "rename":
			case "edit":
				// Auto-connect is switched off before the dialog opens, and the list is repainted
				// once setVisible returns.
				AirConfig.autoConnect = false;
				Sensor tempSensor = sensorModel.get(sensorList.getSelectedIndex());
				new SensorConfigDialog(tempSensor).setVisible(true);
				sensorList.repaint();
				break;
				
			case "delete":
				indexToDelete = sensorList.getSelectedIndex();
				// The row above is selected before the delete, so the selection moves up instead
				// of resting on the removed index; the removal itself is left to
				// DeviceManager.deleteSensor.
				sensorList.setSelectedIndex(indexToDelete - 1);
				DeviceManager.deleteSensor(sensorModel.get(indexToDelete), false);
				break;
				
			case "deleteALL":
				int[] selected = sensorList.getSelectedIndices();
				
				for (int i = 0; i < selected.length; i++)
				{
					// Selected indices come in ascending order, and subtracting i expects each
					// earlier deleteSensor call to have removed one row above: selection [1,3,4]
					// reads model indices 1, 2 and 2.
					int idx = selected[i] - i;
					
					DeviceManager.deleteSensor(sensorModel.get(idx), false);
				}
				break;
				
			case "sortrssi":
				// Compare types 0 to 4 stand for RSSI, name, location, serial and type, the same
				// mapping updateSortChecks uses.
				AirConfig.setCompareType(0);
				updateSortChecks();
				sortSensors();
				sensorList.repaint();
				break;
				
			case "sortname":
				AirConfig.setCompareType(1);
				updateSortChecks();
				sortSensors();
				sensorList.repaint();
				break;
				
			case "sortlocation":
				AirConfig.setCompareType(2);
				updateSortChecks();
				sortSensors();
				sensorList.repaint();
				break;
				
			case "sortserial":
				AirConfig.setCompareType(3);
				updateSortChecks();
				sortSensors();
				sensorList.repaint();
				break;
				
			case "sorttype":
				AirConfig.setCompareType(4);
				updateSortChecks();
				sortSensors();
				sensorList.repaint();
				break;
			default:
				break;
		}
	}
	
	public static void setAutoScroll(boolean on)
	{
		if (on)
		{
			// Every adjustment, including the one a new row causes, pins the scrollbar to its
			// maximum so the newest rows stay in view; each call with true adds another listener,
			// and false removes whichever listener is first in the scrollbar's list.
			scrollPane.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener()
			{
				@Override
				public void  adjustmentValueChanged(AdjustmentEvent e)
				{  
					e.getAdjustable().setValue(e.getAdjustable().getMaximum());  	 
				}
			});
		}
		else
		{
			scrollPane.getVerticalScrollBar().removeAdjustmentListener(scrollPane.getVerticalScrollBar().getAdjustmentListeners()[0]);
		}
	}
	
	private static void updateSortChecks()
	{
		// For types 0 to 4, exactly one sort item ends up selected; any other value leaves the
		// items unchanged. The items exist once showPopupMenu has built the single-selection menu.
		switch (AirConfig.getCompareType())
		{
			case 0:
				sortRssiItem.setSelected(true);
				sortNameItem.setSelected(false);
				sortLocationItem.setSelected(false);
				sortSerialItem.setSelected(false);
				sortTypeItem.setSelected(false);
				break;
				
			case 1:
				sortRssiItem.setSelected(false);
				sortNameItem.setSelected(true);
				sortLocationItem.setSelected(false);
				sortSerialItem.setSelected(false);
				sortTypeItem.setSelected(false);
				break;
				
			case 2:
				sortRssiItem.setSelected(false);
				sortNameItem.setSelected(false);
				sortLocationItem.setSelected(true);
				sortSerialItem.setSelected(false);
				sortTypeItem.setSelected(false);
				break;
				
			case 3:
				sortRssiItem.setSelected(false);
				sortNameItem.setSelected(false);
				sortLocationItem.setSelected(false);
				sortSerialItem.setSelected(true);
				sortTypeItem.setSelected(false);
				break;
				
			case 4:
				sortRssiItem.setSelected(false);
				sortNameItem.setSelected(false);
				sortLocationItem.setSelected(false);
				sortSerialItem.setSelected(false);
				sortTypeItem.setSelected(true);
				break;
		}
	}
	
	// Re-sorts the model, at most once per second
	private static void sortSensors()
	{
		// Calls within 1000 ms of the last sort are skipped: after a sort at 5000 ms, a call at
		// 5800 fails 4800 > 5000, so only the check marks change.
		if (System.currentTimeMillis() - 1000 > lastSortTime)
		{
			List<Sensor> list = new ArrayList<Sensor>();
			
			for (int i = 0; i < sensorModel.size(); i++)
			{
				list.add(sensorModel.get(i));
			}
			
			// Order comes from Sensor's natural ordering; the model is then rebuilt from the
			// sorted copy, which fires remove and add events rather than in-place changes.
			Collections.sort(list);
			
			sensorModel.removeAllElements();
			for (Sensor s : list)
			{
				sensorModel.addElement(s);
			}
			
			// The time is taken after the rebuild, so the one-second window starts when sorting
			// ends.
			lastSortTime = System.currentTimeMillis();
		}
	}
}
