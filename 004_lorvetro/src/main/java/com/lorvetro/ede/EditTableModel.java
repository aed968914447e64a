package com.lorvetro.ede;

import javax.swing.table.AbstractTableModel;

/**
 * Custom table model for AirConfig sensor values.
 * 
 * @see SensorEditFrame
 *
 */
public final class EditTableModel extends AbstractTableModel {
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
	public EditTableModel(final Object[][] data, final String[] columnNames) {

		// assign variables so that we may access them from other methods.
		rows = data;
		this.columnNames = columnNames;
	}

	/**
	 * Seven columns are shown. Column 7 holds the SensorPoint and stays hidden, yet setValueAt
	 * reads it, so each row needs at least eight entries.
	 */
	@Override
	public int getColumnCount() {
		if ((rows != null) && (columnNames.length > 0)) {
			return 7;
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

	/**
	 * Boolean for column 0 makes JTable show and edit it as a check box, which is why setValueAt
	 * casts that column's value to Boolean.
	 */
	@Override
	public Class<?> getColumnClass(final int col) {
		return col == 0 ? Boolean.class : String.class;
	}

	@Override
	public boolean isCellEditable(final int row, final int col) {

		// only columns 0, 4 and 5 are editable
		if (col == 0 || col == 4 || col == 5) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Edits go to both the SensorPoint and the row array; nothing here persists them.
	 */
	@Override
	public void setValueAt(final Object value, final int row, final int col) {

		// get the SensorPoint corresponding to currently selected cell
		final SensorPoint point = (SensorPoint) getValueAt(row, 7);

		// set the value for one of the above columns, setting the SensorPoint's
		// value as well (redundancy)
		if (col == 0) {
			point.setActive((Boolean) value);
		} else if (col == 4) {
			point.setKeyName((String) value);
		} else if (col == 5) {
			point.setLocation((String) value);
		}

		// update the table's representation
		rows[row][col] = value;
		fireTableCellUpdated(row, col);

	}
}
