package com.lorvetro.ede;

import com.lorvetro.beg.configuration.CustomName;
import com.lorvetro.gui.AirConfig;
import com.lorvetro.sensor.DeviceManager;
import com.lorvetro.util.SensorStorage;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

/**
 * Custom table model for BACnet names of a sensor.
 * 
 * @see SensorEditFrame
 *
 */
public final class BacnetTableModel extends AbstractTableModel {
	private static final long serialVersionUID = -2345355304800403532L;

	/**
	 * The content of the table
	 */
	private Object[][] rows;

	/**
	 * The names of the columns.
	 */
	private String[] columnNames;

	/**
	 * Constructor for the model. This initializes instance variables and
	 * prepares the content for the table.
	 */
	public BacnetTableModel(final Object[][] data, final String[] columnNames) {

		// assign variables so that we may access them from other methods.
		rows = data;
		this.columnNames = columnNames;
	}

	/**
	 * Only three columns are shown. Column 3 of each row holds the CustomName and stays hidden
	 * from the JTable, yet setValueAt reads it, so every row needs at least four entries.
	 */
	@Override
	public int getColumnCount() {
		if ((rows != null) && (columnNames.length > 0)) {
			return 3;
		}
		return 1;
	}

	@Override
	public int getRowCount() {
		if (rows == null) {
			return 0;
		}
		return rows.length;
	}

	@Override
	public String getColumnName(final int col) {
		if ((rows != null) && (rows.length > 0)) {
			return columnNames[col];
		}
		return "none";
	}

	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex) {
		return rows[rowIndex][columnIndex];
	}

	@Override
	public Class<?> getColumnClass(final int col) {
		return String.class;
	}

	@Override
	public boolean isCellEditable(final int row, final int col) {

		// only editing BACnet name and description
		if (col == 1 || col == 2) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void setValueAt(final Object value, final int row, final int col) {

		// get containing customName
		final CustomName cn = (CustomName) getValueAt(row, 3);

		// set the value for BACnet name or description
		if (col == 1) {
			// A duplicate name is rejected before the CustomName, the row array or storage change,
			// so the cell keeps its old value.
			if (DeviceManager.containsBacName((String) value)) {
				JOptionPane.showMessageDialog(AirConfig.getFrame(), "Duplicate BACnet name found!",
						"Name must be unique", JOptionPane.ERROR_MESSAGE);
				return;
			} else {
				cn.setBac_name((String) value);
			}
		} else if (col == 2) {
			cn.setBac_description((String) value);
		}

		// update the table's representation
		rows[row][col] = value;
		fireTableCellUpdated(row, col);

		// save modifications to customName in DeviceManager
		DeviceManager.saveCustomName(cn);
		// Storage is written on every accepted edit, so a quick edit over all rows writes once per
		// row.
		SensorStorage.saveCustomNames();
	}
}
