/*
 * A read-only table model that holds a filtered snapshot of the registry's queued telegrams and
 * shows each telegram as nine columns. Rows are copied from SensorRegistry.getQueuedTelegrams
 * through passesFilters, both at construction and on every reload, and reload swaps in a new
 * Vector instead of changing the old one. Cell values are worked out on each getValueAt call from
 * AirSpy flags for the sender-id format and the data-column layout, so a changed flag shows on the
 * next redraw. Listener registration does nothing, so the model never notifies its table; the
 * owning dialog redraws after each reload.
 */
package com.lorvetro.gui;

import com.lorvetro.core.SensorRegistry;
import com.lorvetro.core.Sensor;
import com.lorvetro.core.message.SensorMessage;
import com.lorvetro.tools.LanguageUtil;
import com.lorvetro.tools.ByteUtil;

import java.util.Properties;
import java.util.Vector;

import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * Represents a list of telegram information for display
 */
public final class MessageTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 5467918167992284446L;
	private static Properties language = LanguageUtil.getLanguage();
	/**
	 * Replaced as a whole by reload. A reference taken earlier from getMessages keeps the old
	 * snapshot.
	 */
	private Vector<SensorMessage> messages = null;
	// HTML colors assembled from the properties-given colors
	private String rorgColor = ByteUtil.toHexColor(AirSpy.getColor("mes.details.msg.rorg.Foreground"));
	private String senderColor = ByteUtil.toHexColor(AirSpy.getColor("mes.details.msg.sender.Foreground"));
	private String payloadColor = ByteUtil.toHexColor(AirSpy.getColor("mes.details.msg.payload.Foreground"));
	private String statusColor = ByteUtil.toHexColor(AirSpy.getColor("mes.details.msg.status.Foreground"));
	private String subtelColor = ByteUtil.toHexColor(AirSpy.getColor("mes.details.msg.subtel.Foreground"));
	private String receiverColor = ByteUtil.toHexColor(AirSpy.getColor("mes.details.msg.receiver.Foreground"));
	private String dbColor = ByteUtil.toHexColor(AirSpy.getColor("mes.details.msg.db.Foreground"));

	/**
	 * Create a table model based on the registry's message queue
	 */
	public MessageTableModel() {
		// Queue order is kept and rejected telegrams are skipped. For example, a queue of 5
		// telegrams with 2 rejected by passesFilters gives 3 rows.
		messages = new Vector<SensorMessage>();
		for (int i = 0; i < SensorRegistry.getQueuedTelegrams().size(); i++) {
			if (SensorRegistry.passesFilters(SensorRegistry.getQueuedTelegrams().get(i))) {
				messages.add(SensorRegistry.getQueuedTelegrams().get(i));
			}
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	@Override
	public final int getRowCount() {
		return messages.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	@Override
	public final int getColumnCount() {
		// This count must match cases 0 to 8 in getColumnName and getValueAt, and the nine width
		// settings in the dialog.
		return 9;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.AbstractTableModel#getColumnName(int)
	 */
	@Override
	public final String getColumnName(final int columnIndex) {
		String columnName = null;
		switch (columnIndex) {
		case 0:
			columnName = language.getProperty("MessageListTableModel.Time");
			break;
		case 1:
			columnName = language.getProperty("MessageListTableModel.ID");
			break;
		case 2:
			columnName = language.getProperty("MessageListTableModel.ORGByte");
			break;
		case 3:
			columnName = language.getProperty("MessageListTableModel.Data");
			break;
		case 4:
			columnName = language.getProperty("MessageListTableModel.Status");
			break;
		case 5:
			columnName = language.getProperty("MessageListTableModel.Repeat");
			break;
		case 6:
			columnName = language.getProperty("MessageListTableModel.RSSI");
			break;
		case 7:
			columnName = language.getProperty("MessageListTableModel.SubtelCount");
			break;
		case 8:
			columnName = language.getProperty("MessageListTableModel.Destination");
			break;
		}
		// Stays null for any index outside 0 to 8.
		return columnName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#getColumnClass(int)
	 */
	@Override
	public final Class<?> getColumnClass(final int columnIndex) {
		// Object is not Comparable, so TableRowSorter compares the toString values with a
		// collator. A repeat count of 10 sorts before 9, and the data column sorts by its HTML
		// markup.
		return Object.class;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	@Override
	public final boolean isCellEditable(final int rowIndex, final int columnIndex) {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	@Override
	public final Object getValueAt(final int rowIndex, final int columnIndex) {
		Object value = null;
		String sb = null;
		switch (columnIndex) {
		case -1:
			// The dialog's selection listener asks for this column to get the message object
			// itself.
			value = messages.get(rowIndex); // the whole thing, unmodified
			break;
		case 0:
			value = messages.get(rowIndex).getTime();
			break;
		case 1:
			// A registered sender shows its display id. An unregistered id of 255 shows as "255",
			// or as "0x" followed by ByteUtil.toHex when the hex flag is set.
			Sensor s = SensorRegistry.findRecord(messages.get(rowIndex).getSenderId());
			if (s != null) {
				value = s.getDisplayId();
			} else {
				long id = messages.get(rowIndex).getSenderId();
				if (AirSpy.isSensorListVisible()) {
					value = "0x" + ByteUtil.toHex(id, false);
				} else {
					value = Long.toString(id);
				}
			}
			break;
		case 2:
			value = messages.get(rowIndex).getProfileName();
			break;
		case 3:
			// telegram bytes as colored HTML, layout depends on the mode
			if (AirSpy.isLicenseChecked()) {

				// Licensed layout: signal, then the rssi byte only for secure messages, then
				// optional data, destination, data, count and frame, each in its own color and
				// joined by black dashes.
				sb = "<html><font color=" + rorgColor + "><b>" + ByteUtil.toHex(messages.get(rowIndex).getSignal(), false);
				if (messages.get(rowIndex).isSecure()) {
					sb += "-" + ByteUtil.toHex(messages.get(rowIndex).getRssi(), false);
				}
				sb += "</font></b><font color=#000000>" + "-" + "<b><font color=" + senderColor + ">" + ByteUtil.toHexString(messages.get(rowIndex).getOptionalData()) + "</font></b><font color=#000000>" + "-";
				// The destination part is left out only when all four bytes are -1 (0xFF as a
				// signed byte). The array must hold at least four bytes.
				if (messages.get(rowIndex).getDestinationBytes()[0] != -1 || messages.get(rowIndex).getDestinationBytes()[1] != -1 || messages.get(rowIndex).getDestinationBytes()[2] != -1 || messages.get(rowIndex).getDestinationBytes()[3] != -1) {
					sb += "</font><b><font color=" + receiverColor + ">" + ByteUtil.toHexString(messages.get(rowIndex).getDestinationBytes()) + "</font></b><font color=#000000>" + "-";
				}
				sb += "<font><b><font color=" + payloadColor + ">" + ByteUtil.toHexString(messages.get(rowIndex).getData()) + "</font></b><font color=#000000>" + "-" + "</font><b><font color=" + statusColor + ">" + ByteUtil.toHex(messages.get(rowIndex).getCount(), false) + "</font></b><font color=#000000>" + "-" + "</font><b><font color=" + dbColor + ">" + ByteUtil.toHexString(messages.get(rowIndex).getFrame()) + "</font></b><font color=#000000>" + "</b></font></html>";

			} else {
				// Fixed order: rorg, data, optional data, status, subtel count, destination and
				// frame. Unlike the licensed layout, the destination always appears.
				sb = "<html><font color=" + rorgColor + "><b>" + ByteUtil.toHex(messages.get(rowIndex).getRorg(), false) + "</font></b><font color=#000000>" + "-" + "<b><font color=" + payloadColor + ">" + ByteUtil.toHexString(messages.get(rowIndex).getData()) + "</font></b><font color=#000000>" + "-" + "<font><b><font color=" + senderColor + ">" + ByteUtil.toHexString(messages.get(rowIndex).getOptionalData()) + "</font></b><font color=#000000>" + "-" + "</font><b><font color=" + statusColor + ">" + ByteUtil.toHex(messages.get(rowIndex).getStatus(), false) + "</font></b><font color=#000000>" + "-" + "</font><b><font color=" + subtelColor + ">" + ByteUtil.toHex(messages.get(rowIndex).getSubTelCount(), false) + "</font></b><font color=#000000>" + "-"
						+ "</font><b><font color=" + receiverColor + ">" + ByteUtil.toHexString(messages.get(rowIndex).getDestinationBytes()) + "</font></b><font color=#000000>" + "-" + "</font><b><font color=" + dbColor + ">" + ByteUtil.toHexString(messages.get(rowIndex).getFrame()) + "</font></b><font color=#000000>" + "</b></font></html>";
			}
			value = sb;
			break;
		case 4:
			value = messages.get(rowIndex).getStatusHex();
			break;
		case 5:
			value = messages.get(rowIndex).getRepeated();
			break;
		case 6:
			value = messages.get(rowIndex).getRssiLabel();
			break;
		case 7:
			value = messages.get(rowIndex).getSubTelCount();
			break;
		case 8:
			value = messages.get(rowIndex).getDestination();
			break;
		}

		return value;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
	 */
	@Override
	public final void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#addTableModelListener(javax.swing.event. TableModelListener)
	 */
	@Override
	public final void addTableModelListener(final TableModelListener listener) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableModel#removeTableModelListener(javax.swing.event .TableModelListener)
	 */
	@Override
	public final void removeTableModelListener(final TableModelListener listener) {
	}

	/**
	 * Return a list of messages from the list model for access from elsewhere
	 * @return list of incoming radio messages
	 */
	public final Vector<SensorMessage> getMessages() {
		// Returns the same Vector the table reads, until the next reload replaces it.
		return messages;
	}

	/**
	 * Reload the message list to get a refreshed model into the JTable
	 */
	public final void reload() {
		// A fresh Vector leaves any list handed out earlier unchanged. The table must still be
		// redrawn by the caller, because no listener is notified.
		messages = new Vector<SensorMessage>();
		for (int i = 0; i < SensorRegistry.getQueuedTelegrams().size(); i++) {
			if (SensorRegistry.passesFilters(SensorRegistry.getQueuedTelegrams().get(i))) {
				messages.add(SensorRegistry.getQueuedTelegrams().get(i));
			}
		}
	}

}
