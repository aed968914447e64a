package com.lorvetro.gui;

import com.lorvetro.core.Answer;
import com.lorvetro.core.SensorRegistry;
import com.lorvetro.core.message.SensorMessage;
import com.lorvetro.tools.LanguageUtil;

import java.util.Properties;
import java.util.Vector;

import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * TableModel for the Table in the SingleAnswer Dialog
 */
public final class MessageTableModel2 extends AbstractTableModel {

	private static final long serialVersionUID = 5467918167992284446L;

	/**
	 * Language properties
	 */
	private static Properties language = LanguageUtil.getLanguage();
	
	/**
	 * Message storage
	 */
	Answer messageStore = null;
		
	/**
	 * EnOceanID to identify the matching storage
	 */
	private long enoceanID = 0;

	/**
	 * Create the model
	 * @param enOceanID EnOceanID for the correct content
	 */
	public MessageTableModel2(final long enOceanID) {
		// Save the identification
		enoceanID = enOceanID;
		// Select the correct storage
		selectActiveSource();
	}

	/**
	 * Row count and every cell are read from messageStore, which stays null until
	 * selectActiveSource finds a matching storage.
	 */
	@Override
	public int getRowCount() {
		// get the Number of messages from the storage
		return messageStore.getMessageCount();
	}

	@Override
	public int getColumnCount() {
		// 5 columns
		return 5;
	}

	@Override
	public String getColumnName(final int columnIndex) {
		// Return the translated column title 
		switch (columnIndex) {
		case 0:
			return language.getProperty("SingleAnswerListTableModel.Time");
			
		case 1:
			return language.getProperty("SingleAnswerListTableModel.RSSI_OUT");
			
		case 2:
			return language.getProperty("SingleAnswerListTableModel.RSSI_IN");

		case 3:
			return language.getProperty("SingleAnswerListTableModel.SubtelCount_IN");
			
		case 4:
			return language.getProperty("SingleAnswerListTableModel.Status_IN");

		default:
			return null;
		}
	}

	/**
	 * Every column reports Object so that the CellRenderer the dialog registers for Object.class
	 * draws all five columns.
	 */
	@Override
	public Class<?> getColumnClass(final int columnIndex) {
		// Display all content as String
		return Object.class;
	}

	@Override
	public boolean isCellEditable(final int rowIndex, final int columnIndex) {
		// Table content not editable
		return false;
	}

	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex) {
		// get the message 
		SensorMessage message = messageStore.getMessage(rowIndex);
		// Process the existing message
		if (message != null) {
			
			// Check the column index
			switch (columnIndex) {
			// return the message time
			case 0:
				return message.getTime();
			
			// return the message out rssi
			case 1:
				// The fifth data element is shown negated, so a stored 70 appears as -70.
				return -message.getData()[4];
			
			// return the message in rssi
			case 2:
				return message.getRssiLabel();
				
			// return sub telegram count message
			case 3:
				return message.getSubTelCount();

			// return the message Status
			case 4:
				return message.getRepeated();

			default:
				return null;
			}
			
		} else { // no message available
			// Check the column index
			switch (columnIndex) {
			// return the message time  not avaiable
			case 0:
				return language.getProperty("AllAnswerListTableModel.na");
			
			// return the message out rssi not avaiable
			case 1:
				return language.getProperty("SingleAnswerListTableModel.na");
					
			// return the message in rssi not avaiable
			case 2:
				return language.getProperty("SingleAnswerListTableModel.na");
				
			// return sub telegram count message not avaiable
			case 3:
				return language.getProperty("SingleAnswerListTableModel.na");

			// return the message Status not avaiable
			case 4:
				return language.getProperty("SingleAnswerListTableModel.na");

			default:
				return null;
			}
		}
	}

	@Override
	public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
		// Table not editable - therefore no code needed here
	}

	/**
	 * Listeners are not kept, so this model never notifies the table of changes.
	 * SingleAnswerListDialog.refreshTable repaints the table and resets the sorter by hand
	 * instead.
	 */
	@Override
	public void addTableModelListener(final TableModelListener l) {
		// Nothing to do here
	}

	@Override
	public void removeTableModelListener(final TableModelListener l) {
		// Nothing to do here
		
	}
	
	/**
	 * Select the correct storage
	 */
	public void selectActiveSource() {
		// get all storages
		Vector<Answer> deviceStates = SensorRegistry.getDeviceStates();
		// search for the correct storage
		for (int i = 0; i < deviceStates.size(); i++) {
			// check if current storage is active and
			// has the current EnOceanID
			if(deviceStates.get(i).isActive()
					&& deviceStates.get(i).getEnOceanID() == enoceanID) {
				// The first storage that is both active and has the ID wins. When none matches,
				// messageStore keeps its previous value.
				messageStore = deviceStates.get(i);
				return;
			}
		}
	}
	
}// end MessageTableModel2
