/*
 * Shows SensorRegistry's filter list as a read-only three-column table of message type, device and
 * RSSI, with column headers taken from the language table. It keeps the vector the registry
 * returned when the model was built. It reports no changes to listeners, so FilterDialog refreshes
 * the view by building a new model.
 */
package com.lorvetro.gui;

import com.lorvetro.core.FilterEntry;
import com.lorvetro.core.SensorRegistry;
import com.lorvetro.tools.LanguageUtil;

import java.util.Properties;
import java.util.Vector;

import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * Table model listing the configured message filters.
 * 
 */
public final class FilterTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 5467918167992284446L;

	private static Properties language = LanguageUtil.getLanguage();	
		
	/**
	 * A null list is treated as an empty table by getRowCount.
	 */
	private Vector<FilterEntry> rows = null;
	
	public FilterTableModel() {
		this.rows = SensorRegistry.getFilters();
	}
	
	@Override
	public final int getRowCount() {
		if (this.rows == null) {
			return 0;
		} else {
			return this.rows.size();
		}
	}
	
	@Override
	public final int getColumnCount() {
		return 3;
	}

	@Override
	public final String getColumnName(int column) {
		switch (column) {
		case 0:
			return language.getProperty("FilterTableModel.MessageORG");
		case 1:
			return language.getProperty("FilterTableModel.EnOceanID");
		case 2:
			return language.getProperty("FilterTableModel.RSSI");
		default:
			return null;
		}
	}

	@Override
	public final Class<?> getColumnClass(int column) {
		return String.class;
	}

	@Override
	public final boolean isCellEditable(int arg0, int arg1) {
		return false;
	}

	@Override
	public final Object getValueAt(int rowIndex, int columnIndex) {
		switch (columnIndex) {
		case 0:
			return this.rows.get(rowIndex).getOrgText();
		case 1:
			// Checked on every cell fetch, so the column shows either the device name or the ID
			// text depending on the sensor-list state when the cell is drawn.
			if (AirSpy.isSensorListVisible()) {
				return this.rows.get(rowIndex).getDeviceLongName();
			} else {
				return this.rows.get(rowIndex).getDeviceIdText();
			}
		case 2:
			return this.rows.get(rowIndex).getRssi();
		default:
			return null;
		}
	}

	/**
	 * Listener registration is ignored, so fireTable calls on this model reach no table. A view
	 * picks up changes only when it is given a new model.
	 */
	@Override
	public final void addTableModelListener(TableModelListener listener) {
		// nothing to do		
	}

	@Override
	public final void removeTableModelListener(TableModelListener listener) {
		// nothing to do		
	}

}
