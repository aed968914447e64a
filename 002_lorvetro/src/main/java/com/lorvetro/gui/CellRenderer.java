/*
 * Renders table cells with centred text. When a cell is not selected, it paints the cell's text in
 * the error colour if column 0 of that row holds one of two localized "no answer" texts. Otherwise
 * it uses the table's normal foreground.
 */
package com.lorvetro.gui;

import com.lorvetro.tools.LanguageUtil;

import java.awt.Component;
import java.util.Properties;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell renderer of the answer tables: centred text, rows without an answer in the
 * error colour
 */
public final class CellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 4218569203312750873L;

	private static Properties language = LanguageUtil.getLanguage();

	public CellRenderer() {
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	@Override
	public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// Column 0 is read for every cell, so all cells of one row get the same colour.
		Object first = table.getValueAt(row, 0);
		// Selected cells keep the foreground that the superclass call set for the selection.
		if (!isSelected) {
			if (language.getProperty("AllAnswerListTableModel.MissingSignal").equals(first)
					|| language.getProperty("AllAnswerListTableModel.na").equals(first)) {
				setForeground(AirSpy.getColor("mes.output.errorMessage"));
			} else {
				// One renderer instance paints every cell, so the colour must be reset here, or an
				// error colour would carry over to later rows.
				setForeground(table.getForeground());
			}
		}
		return this;
	}
}
