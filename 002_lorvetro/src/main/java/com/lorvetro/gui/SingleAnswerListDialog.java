package com.lorvetro.gui;

import com.lorvetro.tools.CsvExporter;
import com.lorvetro.tools.IconLoader;
import com.lorvetro.tools.LanguageUtil;
import com.lorvetro.tools.XlsExporter;
import com.lorvetro.tools.XMLExport;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Dialog for the Answer of a single Test
 */
public final class SingleAnswerListDialog extends JDialog implements ActionListener {
	
	private static final long serialVersionUID = 8289766069309744824L;

	/**
	 * Language properties
	 */
	private static Properties language = LanguageUtil.getLanguage();
	
	/**
	 * Panel as Content Pane
	 */
	private final JPanel contentPanel = new JPanel();
	
	/**
	 * The Table to show the messages
	 */
	private JTable table;
	
	/**
	 * Model for the Table
	 */
	private MessageTableModel2 model = null;
	
	/**
	 * Toggle Button to enable/disable autorefresh
	 */
	private JToggleButton autoRefreshButton;
	
	/**
	 * Toggle Button to enable/disable autoscroll
	 */
	private JToggleButton autoScrollButton;
		
	/**
	 * EnOcean ID to choose the correct storage
	 */
	private long enoceanID = 0;
	
	/**
	 * Title Suffix
	 */
	private String titleSuffix = "";

	/**
	 * Create the dialog.
	 * @param enOceanID EnOcean ID to choose the correct Answer storage
	 * @param suffix title suffix
	 */
	public SingleAnswerListDialog(final long enOceanID, final String suffix) {
		// Check if the long or short title should be shown
		if (AirSpy.isSensorListVisible()) {
			// With the sensor list visible, the caller's suffix names the sensor; otherwise the
			// raw ID is appended.
			setTitle(language.getProperty("SingleAnswerListDialog.Title") + suffix);
		} else {
			setTitle(language.getProperty("SingleAnswerListDialog.Title") + enOceanID);
		}
		
		setIconImage(IconLoader.getOemSoftwareIcon());
		
		// Save the ID and title suffix
		enoceanID = enOceanID;
		titleSuffix = suffix;
		
		// Create the model for the table
		model = new MessageTableModel2(enoceanID);
		
		
		// DISPOSE_ON_CLOSE releases the dialog after the window listeners have run, so the
		// listener below still sees a user close.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// windowClosing fires only when the user closes the window, not on a direct dispose(), so
		// AirSpy.forwardToAnswer is called only in that case.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(final WindowEvent e) {	
				AirSpy.forwardToAnswer(enoceanID);
			}});
		setBounds(100, 100, 963, 525);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new GridLayout(0, 1, 0, 0));
		{
			final JPanel panelProtocol = new JPanel();
			// The border always shows the numeric ID, even when the title uses the suffix.
			panelProtocol.setBorder(new TitledBorder(null, language.getProperty("SingleAnswerListDialog.Border") + enoceanID, TitledBorder.LEADING, TitledBorder.TOP, null, null));
			contentPanel.add(panelProtocol);
			panelProtocol.setLayout(new GridLayout(0, 1, 0, 0));
			{
				
				// create the table
				table = new JTable(model);
				// Apply a new renderer for the table
				table.setDefaultRenderer(Object.class, new CellRenderer());
				// set preferred column widths
				table.getColumn(table.getColumnName(0)).setPreferredWidth(130);
				// Columns are looked up by their translated title, so the five titles must differ.
				// With a repeated title, the width goes to the first column that has it.
				table.getColumn(table.getColumnName(1)).setPreferredWidth(40);
				table.getColumn(table.getColumnName(2)).setPreferredWidth(40);
				table.getColumn(table.getColumnName(3)).setPreferredWidth(40);
				table.getColumn(table.getColumnName(4)).setPreferredWidth(40);
				// add a sorter to the table
				table.setAutoCreateRowSorter(true);
				
				// add the table to an scroll pane and to the panel
				final JScrollPane scrollPane = new JScrollPane(table);
				// The auto-created row sorter enabled above must stay, because refreshTable calls
				// getRowSorter() without a null check.
				panelProtocol.add(scrollPane);
			}
		}
		{
			final JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);	

			// Toggle button for autorefresh
			autoRefreshButton = new JToggleButton(language.getProperty("SingleAnswerListDialog.btnAutoRefresh.Title"));
			autoRefreshButton.setToolTipText(language.getProperty("SingleAnswerListDialog.btnAutoRefresh.Tooltip"));
			autoRefreshButton.setActionCommand("refresh");
			// Both toggles start from the option stored in AirSpy and write it back when clicked,
			// so the state carries over to the next dialog.
			autoRefreshButton.setSelected(AirSpy.isAutoRefreshAnswer());
			autoRefreshButton.setIcon(new ImageIcon(IconLoader.loadImage(
					language.getProperty("Filenames.Icons.btn_refresh"))));
			autoRefreshButton.setSelectedIcon(new ImageIcon(IconLoader.loadImage(
					language.getProperty("Filenames.Icons.btn_refresh_r"))));
			autoRefreshButton.addActionListener(this);
			
			// Toggle button for auto scroll
			autoScrollButton = new JToggleButton(language.getProperty("SingleAnswerListDialog.btnAutoScroll.Title"));
			autoScrollButton.setToolTipText(language.getProperty("SingleAnswerListDialog.btnAutoScroll.Tooltip"));
			autoScrollButton.setActionCommand("scroll");
			autoScrollButton.setSelected(AirSpy.isAutoScrollAnswer());
			autoScrollButton.setIcon(new ImageIcon(IconLoader.loadImage(
					language.getProperty("Filenames.Icons.btn_log"))));
			autoScrollButton.setSelectedIcon(new ImageIcon(IconLoader.loadImage(
					language.getProperty("Filenames.Icons.btn_log_r"))));
			autoScrollButton.addActionListener(this);
			
			// Button CSV
			final JButton buttonCSV = new JButton(language.getProperty("SingleAnswerListDialog.btnExportCSV.Title"));
			buttonCSV.setToolTipText(language.getProperty("SingleAnswerListDialog.btnExportCSV.Tooltip"));
			buttonCSV.setActionCommand("exportCSV");
			buttonCSV.setIcon(new ImageIcon(IconLoader.loadImage(
					language.getProperty("Filenames.Icons.btn_csv"))));
			buttonCSV.addActionListener(this);
			buttonPane.add(buttonCSV);
			
			// Button XML
			final JButton buttonXML = new JButton(language.getProperty("SingleAnswerListDialog.btnExportXML.Title"));
			buttonXML.setToolTipText(language.getProperty("SingleAnswerListDialog.btnExportXML.Tooltip"));
			buttonXML.setActionCommand("exportXML");
			buttonXML.setIcon(new ImageIcon(IconLoader.loadImage(
					language.getProperty("Filenames.Icons.btn_xml"))));
			buttonXML.addActionListener(this);
			buttonPane.add(buttonXML);
			
			// Button XLS
			final JButton buttonXLS = new JButton(language.getProperty("SingleAnswerListDialog.btnExportXLS.Title"));
			buttonXLS.setToolTipText(language.getProperty("SingleAnswerListDialog.btnExportXLS.Tooltip"));
			buttonXLS.setActionCommand("exportXLS");
			buttonXLS.setIcon(new ImageIcon(IconLoader.loadImage(
					language.getProperty("Filenames.Icons.btn_xls"))));
			buttonXLS.addActionListener(this);
			buttonPane.add(buttonXLS);
			
			// add buttons
			buttonPane.add(autoRefreshButton);
			// The toggles are added after the export buttons, so they sit rightmost in the
			// right-aligned row.
			buttonPane.add(autoScrollButton);
		}
		// show the dialog
		setVisible(true);
	}
	
	/**
	 * Dispatches on the action commands set in the constructor; any other command matches no case
	 * and does nothing. The exports read model.messageStore directly, so they act on whatever
	 * storage the last selectActiveSource picked. Scrolling targets row getRowCount() - 1, which
	 * is -1 on an empty table.
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {
		// Check the command 
		switch (e.getActionCommand()) {
		
		// toggle autorefresh
		case "refresh":
			// Check if activate the autorefresh
			if (autoRefreshButton.isSelected()) {
				// refresh
				refreshTable();
			}
			// Switching auto-refresh on refreshes the table once right away; switching it off only
			// stores the option.
			AirSpy.setAutoRefreshAnswer(autoRefreshButton.isSelected());
			break;
			
		// toggle autoscroll
		case "scroll":
			// Check if activate the autoscroll
			if (autoScrollButton.isSelected()) {
				// scroll the table to bottom
				table.scrollRectToVisible(
						table.getCellRect(table.getRowCount() - 1, 0, true));
			}
			
			// Save the new option
			AirSpy.setAutoScrollAnswer(autoScrollButton.isSelected());
			break;
			
		// export to CSV file
		case "exportCSV":
			CsvExporter.exportOutput(model.messageStore, null);
			break;
		
		// Export to XML file
		case "exportXML":
			XMLExport.writeXML_SingleTestMessage(model.messageStore, null);
			break;
			
		// export to XLS file
		case "exportXLS":
			XlsExporter.exportOutput(model.messageStore, null);
			break;
		}
	}
	
	/**
	 * Refresh the table with the current data and jump to the bottom
	 */
	public void refreshTable() {
		// Refresh the model
		model.selectActiveSource();
		// refresh the UI
		table.updateUI();
		// refresh All
		table.getRowSorter().allRowsChanged();
		// Scroll to bottom
		if (autoScrollButton.isSelected()) {
			// scroll to bottom of table
			table.scrollRectToVisible(
					table.getCellRect(table.getRowCount() - 1, 0, true)
					);
		}
	}

	
	/**
	 * Getter for the enOceanID 
	 * @return the enoceanID
	 */
	public long getEnoceanID() {
		return enoceanID;
	}

	/**
	 * Getter for the dialog title suffix
	 * @return the titleSuffix
	 */
	public String getTitleSuffix() {
		return titleSuffix;
	}
	
}// end SingleAnswerListDialog
