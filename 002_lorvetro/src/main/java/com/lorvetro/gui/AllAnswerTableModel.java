/*
 * Presents the answers vector as a read-only table with six columns: time, display ID, a value
 * taken from data byte 4, RSSI label, subtelegram count and repeat value. Each row is one Answer.
 * getValueAt reads the row's answer telegram, or, when there is none, the request message with the
 * time cell replaced by a missing-signal text. Column headers come from the statically loaded
 * language Properties.
 */
package com.lorvetro.gui;

import com.lorvetro.core.Answer;
import com.lorvetro.core.Sensor;
import com.lorvetro.core.SensorRegistry;
import com.lorvetro.core.message.SensorMessage;
import com.lorvetro.tools.ByteUtil;
import com.lorvetro.tools.LanguageUtil;

import java.util.Properties;
import java.util.Vector;

import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

public final class AllAnswerTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 5467918167992284446L;
	
	private static Properties language = LanguageUtil.getLanguage();
	/**
	 * Rows in display order: row i of the table is answers.get(i), so getRowCount and getValueAt
	 * must index this same vector.
	 */
	Vector<Answer> answers = null;
	
	public AllAnswerTableModel() {
		answers = new Vector<Answer>();
	}

	@Override
	public final int getRowCount() {
		return answers.size();
	}

	@Override
	public final int getColumnCount() {
		// Must match the cases in getColumnName and getValueAt; any index past 5 yields null in
		// both.
		return 6;
	}
	   
	@Override
	public final String getColumnName(int columnIndex) {
		
		switch (columnIndex) {
			case 0:
				return language.getProperty("AllAnswerListTableModel.Time");
			case 1:
				return language.getProperty("AllAnswerListTableModel.ID");
			case 2:
				return language.getProperty("AllAnswerListTableModel.RSSI_OUT"); //$NON-NLS-1$
			case 3:
				return language.getProperty("AllAnswerListTableModel.RSSI_IN"); //$NON-NLS-1$
			case 4:
				return language.getProperty("AllAnswerListTableModel.SubtelCount_IN"); //$NON-NLS-1$
			case 5:
				return language.getProperty("AllAnswerListTableModel.Status_IN"); //$NON-NLS-1$
		}
				
		return null;
	}

	@Override
	public final Class<?> getColumnClass(int columnIndex) {
		return Object.class;
	}
	
	@Override
	public final boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}
	
	@Override
	public final void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// NOOP
	}

	@Override
	public final Object getValueAt(int rowIndex, int columnIndex) {
		SensorMessage telegram;
		Sensor itemRecord;
		
		// Assigns and tests in one step: a non-null answer telegram selects the received-answer
		// branch.
		if((telegram = answers.get(rowIndex).getAnswerTelegram()) != null) {
			switch (columnIndex) {
				case 0:
					return telegram.getTime();
				case 1:
					String vs = ""; //$NON-NLS-1$
					// Prefers the registry's display ID. An unknown sender is shown as 0x-prefixed
					// hex while the sensor list is visible, otherwise in decimal.
					if((itemRecord = SensorRegistry.findRecord(telegram.getSenderId())) != null) {
						vs = itemRecord.getDisplayId();
					} else {
						if(AirSpy.isSensorListVisible()) {
							vs = "0x" + ByteUtil.toHex(telegram.getSenderId(), false);  //$NON-NLS-1$ 
						} else {
							vs = Long.toString(telegram.getSenderId());
						}
					}
					return vs;
				case 2:
					// Byte 4 is promoted to int and negated, so a stored 60 is shown as -60.
					return -telegram.getData()[4];
				case 3:
					return telegram.getRssiLabel();
				case 4:
					return telegram.getSubTelCount();
				case 5:
					return telegram.getRepeated();
			}
			return null;
		}
		// no answer received: show the request telegram instead
		telegram = answers.get(rowIndex).getMessage();
		switch (columnIndex) {
			case 0:
				// The time cell gets a localized missing-signal text, while the other columns
				// mirror the answer branch but read the request.
				return language.getProperty("AllAnswerListTableModel.MissingSignal");
			case 1:
				String vs = ""; //$NON-NLS-1$
				if((itemRecord = SensorRegistry.findRecord(telegram.getSenderId())) != null) {
					vs = itemRecord.getDisplayId();
				} else {
					if(AirSpy.isSensorListVisible()) {
						vs = "0x" + ByteUtil.toHex(telegram.getSenderId(), false);  //$NON-NLS-1$ 
					} else {
						vs = Long.toString(telegram.getSenderId());
					}
				}
				return vs;
			case 2:
				return -telegram.getData()[4];
			case 3:
				return telegram.getRssiLabel();
			case 4:
				return telegram.getSubTelCount();
			case 5:
				return telegram.getRepeated();
		}
		return null;
	}
	
	@Override
	public final void addTableModelListener(TableModelListener l) {
		// NOOP
	}
	
	@Override
	public final void removeTableModelListener(TableModelListener l) {
		// NOOP
	}
}
