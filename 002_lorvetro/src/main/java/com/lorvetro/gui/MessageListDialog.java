/*
 * Shows the registry's filtered telegram queue in a sortable table and lets the user clear it,
 * load a log file, show sender ids in hex, export the rows, and toggle live refresh and
 * scroll-to-bottom. Button clicks reach actionPerformed as action command strings, and
 * refreshTable is the method that pulls fresh rows from the model. The toggle and hex states are
 * read from AirSpy on construction and written back on each click. After a log loads, logLoaded
 * turns refreshTable into a no-op so live telegrams do not replace the loaded rows.
 */
package com.lorvetro.gui;

import com.lorvetro.core.SensorRegistry;
import com.lorvetro.core.message.SensorMessage;
import com.lorvetro.tools.LanguageUtil;
import com.lorvetro.tools.CsvExporter;
import com.lorvetro.tools.FileOperations;
import com.lorvetro.tools.IconLoader;
import com.lorvetro.tools.XlsExporter;
import com.lorvetro.tools.XMLExport;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog to show incoming or history radio telegrams and toggle auto refresh and
 * scrolling of the list and enable export to CSV/XML/XLS
 */
public final class MessageListDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 8289766069309744824L;
	private static Properties language = LanguageUtil.getLanguage();
	private final JPanel contentPanel = new JPanel();
	/**
	 * The table and the model are static, so building a new dialog replaces the ones that every
	 * instance's methods use.
	 */
	private static JTable table;
	private JToggleButton autoRefreshButton;
	private JToggleButton autoScrollButton;
	private static MessageTableModel tableModel = null;
	private JCheckBox hexCheckBox;
	/** if a history log file has been loaded */
	private boolean logLoaded = false;

	/**
	 * Construct the dialog and its components
	 */
	public MessageListDialog() {
		setTitle(language.getProperty("MessageListDialog.Title"));
		setIconImage(IconLoader.getOemSoftwareIcon());
		tableModel = new MessageTableModel();

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Closing this dialog also tells AirSpy to close its details window; windowClosing runs
		// before DISPOSE_ON_CLOSE disposes the dialog.
		addWindowListener(new WindowAdapter() {
			@Override
			public final void windowClosing(final WindowEvent e) {
				AirSpy.closeDetailsWindow();
			}
		});
		setBounds(100, 100, 1075, 525);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// A one-column grid with no fixed row count, so the single table panel fills the whole
		// center area.
		contentPanel.setLayout(new GridLayout(0, 1, 0, 0));
		{
			JPanel tablePanel = new JPanel();
			tablePanel.setBorder(new TitledBorder(null, language.getProperty("MessageListDialog.Border"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
			contentPanel.add(tablePanel);
			tablePanel.setLayout(new GridLayout(0, 1, 0, 0));
			{
				table = new JTable(tableModel);
				table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
					@Override
					public void valueChanged(final ListSelectionEvent event) {
						// selection may be cleared while the table is refreshed
						if (table.getSelectedRow() < 0) {
							return;
						}
						// Column -1 is not a visible column. JTable converts the selected view row
						// through the sorter and passes a negative column through unchanged, so
						// the model's -1 case returns the whole SensorMessage for the row the user
						// clicked, even after sorting.
						AirSpy.onTelegramReceived((SensorMessage) table.getValueAt(table.getSelectedRow(), -1));

					}
				});
				// Columns are looked up by header text, so every MessageListTableModel name
				// property must exist and be distinct. A missing one gives a null identifier,
				// which getColumn rejects, and a duplicate resizes only its first match. Indices 0
				// to 8 follow the order of the model's getColumnName.
				table.getColumn(table.getColumnName(0)).setPreferredWidth(110); // time
				table.getColumn(table.getColumnName(1)).setPreferredWidth(70); // sender id
				table.getColumn(table.getColumnName(2)).setPreferredWidth(20); // org byte
				table.getColumn(table.getColumnName(3)).setPreferredWidth(310); // data
				table.getColumn(table.getColumnName(4)).setPreferredWidth(20); // status
				table.getColumn(table.getColumnName(5)).setPreferredWidth(30); // repeat
				table.getColumn(table.getColumnName(6)).setPreferredWidth(20); // rssi
				table.getColumn(table.getColumnName(7)).setPreferredWidth(10); // subtel count
				table.getColumn(table.getColumnName(8)).setPreferredWidth(40); // dest
				// Sorting is by string, because the model reports every column class as Object.
				table.setAutoCreateRowSorter(true);

				tablePanel.add(new JScrollPane(table));
			}
		}
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);

			autoRefreshButton = new JToggleButton(language.getProperty("MessageListDialog.btnAutoRefresh.Title"));
			autoRefreshButton.setToolTipText(language.getProperty("MessageListDialog.btnAutoRefresh.Tooltip"));
			autoRefreshButton.setActionCommand("refresh");
			autoRefreshButton.setSelected(AirSpy.isAutoRefreshDetails()); // initial state, then user-controlled
			autoRefreshButton.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_refresh"))));
			autoRefreshButton.setSelectedIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_refresh_r"))));
			autoRefreshButton.addActionListener(this);

			autoScrollButton = new JToggleButton(language.getProperty("MessageListDialog.btnAutoScroll.Title"));
			autoScrollButton.setToolTipText(language.getProperty("MessageListDialog.btnAutoScroll.Tooltip"));
			autoScrollButton.setActionCommand("scroll");
			autoScrollButton.setSelected(AirSpy.isAutoScrollDetails()); // initial state, then user-controlled
			autoScrollButton.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_log"))));
			autoScrollButton.setSelectedIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_log_r"))));
			autoScrollButton.addActionListener(this);

			final JButton exportCsvButton = new JButton(language.getProperty("MessageListDialog.btnExportCSV.Title"));
			exportCsvButton.setToolTipText(language.getProperty("MessageListDialog.btnExportCSV.Tooltip"));
			exportCsvButton.setActionCommand("exportCSV");
			exportCsvButton.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_csv"))));
			exportCsvButton.addActionListener(this);

			hexCheckBox = new JCheckBox("HEX");
			// The box mirrors AirSpy's sensor-list-visible flag. The model's sender-id column
			// reads that flag to choose hex over decimal for unregistered senders.
			hexCheckBox.setSelected(AirSpy.isSensorListVisible());
			hexCheckBox.setActionCommand("hex");
			hexCheckBox.addActionListener(this);

			final JButton exportXmlButton = new JButton(language.getProperty("MessageListDialog.btnExportXML.Title"));
			exportXmlButton.setToolTipText(language.getProperty("MessageListDialog.btnExportXML.Tooltip"));
			exportXmlButton.setActionCommand("exportXML");
			exportXmlButton.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_xml"))));
			exportXmlButton.addActionListener(this);

			final JButton exportXlsButton = new JButton(language.getProperty("MessageListDialog.btnExportXLS.Title"));
			exportXlsButton.setToolTipText(language.getProperty("MessageListDialog.btnExportXLS.Tooltip"));
			exportXlsButton.setActionCommand("exportXLS");
			exportXlsButton.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_xls"))));
			exportXlsButton.addActionListener(this);

			final JButton loadLOGButton = new JButton(language.getProperty("MessageListDialog.btnLoadLOG.Title"));
			loadLOGButton.setToolTipText(language.getProperty("MessageListDialog.btnLoadLOG.Tooltip"));
			loadLOGButton.setActionCommand("load");
			loadLOGButton.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_log_d"))));
			loadLOGButton.addActionListener(this);

			final JButton clearButton = new JButton(language.getProperty("MessageListDialog.btnClear.Title"));
			clearButton.setToolTipText(language.getProperty("MessageListDialog.btnClear.Tooltip"));
			clearButton.setActionCommand("clear");
			clearButton.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_clear_d"))));
			clearButton.addActionListener(this);
			// The flow layout is right-aligned, so the buttons appear left to right in this add
			// order, at the right edge.
			buttonPane.add(hexCheckBox);
			buttonPane.add(clearButton);
			buttonPane.add(loadLOGButton);
			buttonPane.add(exportXmlButton);
			buttonPane.add(exportCsvButton);
			buttonPane.add(exportXlsButton);
			buttonPane.add(autoRefreshButton);
			buttonPane.add(autoScrollButton);
		}
		// When auto scroll starts enabled, the table jumps to the last row so the newest telegram
		// is visible as the dialog opens.
		if (autoScrollButton.isSelected()) {
			Rectangle rect = table.getCellRect(table.getRowCount() - 1, 0, true);
			table.scrollRectToVisible(rect);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(final ActionEvent event) {
		// Each branch matches a command set with setActionCommand in the constructor; any other
		// command is ignored.
		switch (event.getActionCommand()) {

		case "clear": // wipe out the log
			// This empties the registry queues and then refreshes. Once a log has been loaded,
			// refreshTable returns early, so the table keeps showing the loaded rows.
			SensorRegistry.resetTelegramQueues();
			refreshTable();
			break;

		case "load": // load a log - refreshing from the live queue stays disabled afterwards
			// Logging stops and logLoaded is set before the import runs. On success the model is
			// rebuilt from the registry's queued telegrams with the same steps as refreshTable,
			// called directly here because refreshTable would now return early.
			AirSpy.stopLogging();
			logLoaded = true;
			boolean loaded = FileOperations.importLog();
			if (loaded) {
				tableModel.reload();
				table.updateUI();
				table.getRowSorter().allRowsChanged();
				if (autoScrollButton.isSelected()) {
					Rectangle rect = table.getCellRect(table.getRowCount() - 1, 0, true);
					table.scrollRectToVisible(rect);
				}
			} else {
				// On failure the user sees an error dialog, and logLoaded is reset so that
				// refreshTable works again.
				JOptionPane.showMessageDialog(this, language.getProperty("MessageListDialog.LogReadError.Text"),
						language.getProperty("MessageListDialog.LogReadError.Title"), JOptionPane.ERROR_MESSAGE);
				logLoaded = false;
			}
			break;

		case "hex": // show id in hex format
			// The flag is read by the model on every getValueAt call, so rebuilding the table
			// applies the new id format.
			AirSpy.setSensorListVisible(hexCheckBox.isSelected());
			refreshTable();
			break;

		case "refresh":
			// Switching auto refresh on pulls rows at once; switching it off leaves the current
			// rows in place. In both cases the new state is stored in AirSpy.
			if (autoRefreshButton.isSelected()) {
				refreshTable();
			}
			AirSpy.setAutoRefreshDetails(autoRefreshButton.isSelected());
			break;

		case "scroll": // if selected, scroll to bottom
			// Switching auto scroll on jumps to the last row at once; in both cases the new state
			// is stored in AirSpy.
			if (autoScrollButton.isSelected()) {
				Rectangle rect = table.getCellRect(table.getRowCount() - 1, 0, true);
				table.scrollRectToVisible(rect);
			}
			AirSpy.setAutoScrollDetails(autoScrollButton.isSelected());
			break;

		case "exportCSV":
			// Each export gets the model's current list. That list holds only rows that passed the
			// registry filters at the last reload, in model order rather than the sorted view
			// order.
			CsvExporter.exportTelegrams(tableModel.getMessages(), null);
			break;

		case "exportXML":
			XMLExport.writeXML(tableModel.getMessages(), null);
			break;

		case "exportXLS":
			XlsExporter.exportTelegrams(tableModel.getMessages(), null);
			break;

		default:
			break;
		}
	}

	/**
	 * Update the message list
	 */
	public final void refreshTable() {
		// in case a historical log is shown already
		if (logLoaded) {
			return;
		}
		// The model keeps no listeners, so a reload alone would not reach the table. updateUI
		// redraws the table, and allRowsChanged makes the sorter rebuild its row mapping for the
		// new row count.
		tableModel.reload();
		table.updateUI();
		table.getRowSorter().allRowsChanged();
		if (autoScrollButton.isSelected()) {
			Rectangle rect = table.getCellRect(table.getRowCount() - 1, 0, true);
			table.scrollRectToVisible(rect);
		}
	}
}
