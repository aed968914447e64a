/*
 * Builds a fixed-layout dialog where the user picks a message-type label, an optional device ID
 * and an optional RSSI comparison, and turns them into FilterEntry objects stored in
 * SensorRegistry. Every button and the ID-type combo sends its action command to actionPerformed.
 * Each branch that changes the registry then swaps in a fresh FilterTableModel, because that model
 * ignores listeners and only reads the registry when it is built. Two PlainDocument subclasses
 * check each insertion with parseRssi and parseId and refuse text those methods reject. The table
 * and its model sit in static fields shared by all instances.
 */
package com.lorvetro.gui;

import com.lorvetro.core.FilterEntry;
import com.lorvetro.core.SensorRegistry;
import com.lorvetro.tools.FileOperations;
import com.lorvetro.tools.IconLoader;
import com.lorvetro.tools.LanguageUtil;
import com.lorvetro.tools.WizardHeader;
import com.lorvetro.tools.ByteUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Implements a dialog for adding filters to the program.
 * 
 */
public final class FilterDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Localized strings for labels, tooltips and icon filenames. actionPerformed compares the
	 * profile combo's selection against these same strings, so both sides must read the same
	 * table.
	 */
	private static Properties language = LanguageUtil.getLanguage();	
	private final JPanel contentPanel = new JPanel();
	private JTextField rssiField;
	private JComboBox<String> profileBox;
	private JComboBox<String> idTypeBox;
	private JTextField idField;
	private JComboBox<String> rssiOpBox;
	/**
	 * Static, so whichever dialog was built last owns the table and model that actionPerformed
	 * refreshes.
	 */
	private static JTable filterTable;
	private static FilterTableModel tableModel = null;
	
	public FilterDialog() {
		setTitle(language.getProperty("FilterDialog.Title"));
		setResizable(false);
		
		// Built before the JTable further down, so the table starts out showing the registry's
		// current filters.
		tableModel = new FilterTableModel();

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Closing through the window frame calls AirSpy.closeFilterWindow, the same call the OK
		// button makes, so both exits are handled alike.
		addWindowListener(new WindowAdapter() {
			@Override
			public final void windowClosing(WindowEvent e) {
				AirSpy.closeFilterWindow();
			}
		});
		setBounds(100, 100, 732, 566);
		setIconImage(IconLoader.getOemSoftwareIcon());
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// Null layout: each child is placed only by its setBounds values, so moving or resizing a
		// control means editing those numbers.
		contentPanel.setLayout(null);
		
		// Header panel
		final WizardHeader header = new WizardHeader();
		header.setBounds(0, 0, 716, 54);
		header.setDetailText(language.getProperty("FilterDialog.Header.Title1"));
		header.setHeaderText(language.getProperty("FilterDialog.Header.Title2"));
		// If the header icon fails to load, the stack trace is printed and the dialog still opens
		// without the image.
		try {
			header.setImage(IconLoader.getFilterIcon());
		} catch (final Exception e1) {
			final Exception ex = e1;
			ex.printStackTrace();
		}
		contentPanel.add(header);
		
		// Filter settings
		final JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"),
				language.getProperty("FilterTableModel.MessageORG"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel.setLayout(null);
		panel.setBounds(10, 65, 130, 71);
		contentPanel.add(panel);
		// The item order here doesn't decide the packet type. actionPerformed matches the selected
		// text against the same language keys, so a label added here needs a matching branch
		// there.
		profileBox = new JComboBox<String>(new String[] { 
				language.getProperty("Profile.ALL"), 
				language.getProperty("Profile.RPS"),
				language.getProperty("Profile.1BS"), 
				language.getProperty("Profile.4BS"),
				language.getProperty("Profile.MSC"),
				language.getProperty("Profile.VLD"),
				language.getProperty("Profile.UTE") });
		((JLabel) profileBox.getRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
		profileBox.setBounds(7, 18, 116, 40);
		profileBox.setSelectedIndex(0);
		panel.add(profileBox);
		final JPanel panel_1 = new JPanel();
		panel_1.setBorder(new TitledBorder(null,
				language.getProperty("FilterTableModel.EnOceanID"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_1.setBounds(150, 65, 370, 71);
		panel_1.setLayout(null);
		contentPanel.add(panel_1);
		idField = new JTextField();
		// Installed before any text is entered, so every insertion is checked by parseId from the
		// start.
		idField.setDocument(new IdDocument(idField));
		idField.setBounds(168, 18, 195, 40);
		idField.setFont(new Font("Tahoma", Font.PLAIN, 17));
		idField.setHorizontalAlignment(SwingConstants.CENTER);
		// Stays disabled until the ID-type combo has index 1 selected; see the "id" branch of
		// actionPerformed.
		idField.setEnabled(false);
		// Index 0 means no device filter and index 1 means an ID typed by hand. Higher entries are
		// device IDs or names supplied by AirSpy.
		idTypeBox = new JComboBox<String>(AirSpy.getDeviceNames());
		((JLabel) idTypeBox.getRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
		idTypeBox.setBounds(7, 18, 156, 40);
		// idField already exists at this point, so any action event this combo fires while it is
		// set up can toggle the field.
		idTypeBox.setActionCommand("id");
		idTypeBox.addActionListener(this);
		idTypeBox.setSelectedIndex(0);
		panel_1.add(idTypeBox);
		panel_1.add(idField);
		final JPanel panel_2 = new JPanel();
		panel_2.setBorder(new TitledBorder(null,
				language.getProperty("FilterTableModel.RSSI"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_2.setBounds(530, 65, 176, 71);
		contentPanel.add(panel_2);
		panel_2.setLayout(null);
		// The first entry reuses the all-profiles label. No comparison case in actionPerformed
		// matches it, so it yields comparison code 0.
		rssiOpBox = new JComboBox<String>(new String[] { 
				language.getProperty("Profile.ALL"), 
				">",
				"<",
				"=" });
		((JLabel) rssiOpBox.getRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
		rssiOpBox.setBounds(6, 18, 56, 40);
		rssiOpBox.setSelectedIndex(0);
		panel_2.add(rssiOpBox);
		rssiField = new JTextField();
		rssiField.setBounds(64, 18, 105, 40);
		// Accepts only text parseRssi allows, plus a lone minus sign so negative values can be
		// typed.
		rssiField.setDocument(new RssiDocument(rssiField));
		panel_2.add(rssiField);
		rssiField.setColumns(10);
		
		// Table panel
		final JPanel panel_3 = new JPanel();
		panel_3.setBorder(new TitledBorder(null, language.getProperty("FilterDialog.Filter"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_3.setBounds(10, 245, 696, 217);
		contentPanel.add(panel_3);
		panel_3.setLayout(new GridLayout(1, 0, 0, 0));
		// The table stores no data of its own; it reads rows through tableModel, which is replaced
		// after every change.
		filterTable = new JTable(tableModel);
		panel_3.add(new JScrollPane(filterTable));

		// Add Button
		final JButton btnNewButton = new JButton(language.getProperty("FilterDialog.btnAdd.Title"));
		btnNewButton.setToolTipText(language.getProperty("FilterDialog.btnAdd.Tooltip"));
		btnNewButton.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_add"))));
		btnNewButton.setSelectedIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_add_r"))));
		btnNewButton.setBounds(530, 150, 176, 40);
		btnNewButton.setActionCommand("add");
		btnNewButton.addActionListener(this);
		contentPanel.add(btnNewButton);
		
		// Delete Button
		final JButton btnNewButton_2 = new JButton(language.getProperty("FilterDialog.btnDel.Title"));
		btnNewButton_2.setToolTipText(language.getProperty("FilterDialog.btnDel.Tooltip"));
		btnNewButton_2.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_Delete"))));
		btnNewButton_2.setSelectedIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_Delete_r"))));
		btnNewButton_2.setBounds(530, 200, 86, 30);
		btnNewButton_2.setActionCommand("delete");
		btnNewButton_2.addActionListener(this);
		
		// Delete All filters Button
		final JButton btnNewButton_3 = new JButton(language.getProperty("FilterDialog.btnDelAll.Title"));
		btnNewButton_3.setToolTipText(language.getProperty("FilterDialog.btnDelAll.Tooltip"));
		btnNewButton_3.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_Clear"))));
		btnNewButton_3.setSelectedIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_Clear_r"))));
		btnNewButton_3.setBounds(620, 200, 86, 30);
		btnNewButton_3.setActionCommand("delall");
		btnNewButton_3.addActionListener(this);
		contentPanel.add(btnNewButton_3);
		contentPanel.add(btnNewButton_2);
		
		// OK Button
		final JButton okButton = new JButton(language.getProperty("FilterDialog.btnOk.Title"));
		okButton.setToolTipText(language.getProperty("FilterDialog.btnOk.Tooltip"));
		okButton.setBounds(617, 484, 89, 33);
		contentPanel.add(okButton);
		okButton.setActionCommand("ok");
		okButton.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_on"))));
		okButton.setSelectedIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_on_r"))));
		okButton.addActionListener(this);
		// Pressing Enter in the dialog triggers OK, which closes through AirSpy just like the
		// window frame.
		getRootPane().setDefaultButton(okButton);
		
		// Load Button
		final JButton btnNewButton_4 = new JButton(language.getProperty("FilterDialog.btnLoad.Title"));
		btnNewButton_4.setToolTipText(language.getProperty("FilterDialog.btnLoad.Tooltip"));
		btnNewButton_4.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_load"))));
		btnNewButton_4.setSelectedIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_load_r"))));
		btnNewButton_4.setBounds(10, 484, 89, 33);
		btnNewButton_4.setActionCommand("load");
		btnNewButton_4.addActionListener(this);
		contentPanel.add(btnNewButton_4);
		
		// Save Button
		final JButton btnNewButton_1 = new JButton(language.getProperty("FilterDialog.btnSave.Title"));
		btnNewButton_1.setToolTipText(language.getProperty("FilterDialog.btnSave.Tooltip"));
		btnNewButton_1.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_report"))));
		btnNewButton_1.setSelectedIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_report_r"))));
		btnNewButton_1.setActionCommand("save");
		btnNewButton_1.addActionListener(this);
		btnNewButton_1.setBounds(106, 484, 89, 33);
		contentPanel.add(btnNewButton_1);
	}

	/**
	 * Custom listener
	 */
	public final void actionPerformed(ActionEvent e) {
		// Dispatches on the command string set on each button and on the ID combo; an unknown
		// command matches no case and does nothing.
		final String Command = e.getActionCommand();

		switch (Command) {

			case "id":
				// Only the manual-entry item (index 1) lets the user type an ID. Any other choice
				// greys the field out and leaves its text as it is.
				if (idTypeBox.getSelectedIndex() == 1) {
					idField.setEnabled(true);
				} else {
					idField.setEnabled(false);
				}
				break;

			case "delall":
				SensorRegistry.clearFilters();
				// Refresh the table
				tableModel = new FilterTableModel();
				filterTable.setModel(tableModel);
				break;

			case "delete":
				// Delete filter entries
				final int[] rows = filterTable.getSelectedRows();
				if (rows.length > 0) {
					for (int i = 0; i < rows.length; i++) {
						SensorRegistry.removeFilter((0 < rows[i]) ? rows[i] : rows[i]);
					}
					SensorRegistry.renumberFilters();
				}

				// Refresh the table
				tableModel = new FilterTableModel();
				filterTable.setModel(tableModel);
				break;

			case "add":
				// Collect filter settings
				int packetType = 0;
				// The selected label is matched against the language strings to get a packet-type
				// byte. For example, the 4BS label gives 0xA5, while the all-profiles label or an
				// unmatched label leaves 0.
				final String selectedItem = (String) profileBox.getSelectedItem();
				if (selectedItem.equals(language.getProperty("Profile.ALL"))) {
					packetType = 0;
				} else if (selectedItem.equals(language.getProperty("Profile.RPS"))) {
					packetType = 0xF6;
				} else if (selectedItem.equals(language.getProperty("Profile.1BS"))) {
					packetType = 0xD5;
				} else if (selectedItem.equals(language.getProperty("Profile.4BS"))) {
					packetType = 0xA5;
				} else if (selectedItem.equals(language.getProperty("Profile.MSC"))) {
					packetType = 0xD1;
				} else if (selectedItem.equals(language.getProperty("Profile.VLD"))) {
					packetType = 0xD2;
				} else if (selectedItem.equals(language.getProperty("Profile.UTE"))) {
					packetType = 0xD4;
				}
				// Index 0 keeps ID 0 and an empty name. Index 1 parses the typed text, so "0x1A"
				// becomes 26, and then formats that number for display.
				long deviceID = 0;
				String deviceLong = "";
				if (idTypeBox.getSelectedIndex() > 0) {
					if (idTypeBox.getSelectedIndex() == 1) {
						deviceID = parseId(idField.getText());
						deviceLong = SensorRegistry.formatEnOceanId(deviceID);
					} else {
						// When the sensor list is visible, the combo items are names parsed by
						// SensorRegistry.parseEnOceanId. Otherwise they are decimal ID strings
						// parsed directly.
						if (AirSpy.isSensorListVisible()) {
							deviceLong = (String) idTypeBox.getSelectedItem();
							deviceID = SensorRegistry.parseEnOceanId(deviceLong);
						} else {
							deviceID = Long.parseLong((String) idTypeBox.getSelectedItem());
							deviceLong = SensorRegistry.formatEnOceanId(deviceID);
						}
					}
				}

				// Comparison codes: 0 for the all label, 1 for "=", 2 for ">" and 3 for "<".
				int rssiComp = 0;
				switch ((String) rssiOpBox.getSelectedItem()) {
					case "=":
						rssiComp = 1;
						break;
					case ">":
						rssiComp = 2;
						break;
					case "<":
						rssiComp = 3;
						break;
				}

				// An empty field gives 0; RssiDocument keeps typed numbers within -100 to 100.
				final int rssiValue = parseRssi(rssiField.getText());

				SensorRegistry.addFilter(new FilterEntry(packetType, 0, deviceID, deviceLong, rssiComp, rssiValue));

				// Update dialog
				tableModel = new FilterTableModel();
				filterTable.setModel(tableModel);
				break;

			case "ok":
				AirSpy.closeFilterWindow();
				break;

			case "save":
				// Saving doesn't rebuild the table. The load branch does, after importRules, so
				// imported filters appear.
				FileOperations.exportFilters();
				break;

			case "load":
				FileOperations.importRules();
				// Update dialog
				tableModel = new FilterTableModel();
				filterTable.setModel(tableModel);
				break;
		}
	}

	/**
	 * Returns 0 for an empty string and otherwise the decimal value. It throws
	 * NumberFormatException for non-numbers and for values outside -100..100, so "-85" gives -85
	 * and "150" throws.
	 */
	private static int parseRssi(String rssiVal) throws NumberFormatException {
		int result = 0;
		if (!rssiVal.equals("")) {
			result = Integer.parseInt(rssiVal);
			if (result > 100 || result < -100) {
				throw new NumberFormatException();
			}
		}
		return result;
	}
	
	/**
	 * Checks each insertion by building the text it would produce and running that text through
	 * parseRssi. Rejected input makes the field flash red and is dropped.
	 */
	private static final class RssiDocument extends PlainDocument {
		private static final long serialVersionUID = -975692186695030670L;
		private JTextField textField;

		public RssiDocument(final JTextField text) {
			this.textField = text;

		}

		public final void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
			if (str == null)
			{
				return;
			}
			final String input = str.toLowerCase();
			final String current = textField.getText().toLowerCase();
			// The candidate is the field's current text with the new string spliced in at offset;
			// for example, "-8" plus "5" at offset 2 gives "-85".
			final String result = current.substring(0, offset) + input + current.substring(offset);
			try {
				// A lone minus would fail Integer.parseInt, so it is let through to allow typing
				// the start of a negative value.
				if (!result.equals("-")) {
					parseRssi(result);
				}
			} catch (final Exception e) {
				ByteUtil.flash(this.textField, Color.RED, 2);
				return;
			}
			// Reached only when the check passed; the original string is inserted, not the
			// lowercased copy.
			super.insertString(offset, str, a);
		}
	}

	/**
	 * Uses the same splice-and-check scheme as RssiDocument but with parseId. The one partial
	 * input it lets through is a bare "0x", which parseId accepts as 0.
	 */
	private static final class IdDocument extends PlainDocument {
		private static final long serialVersionUID = -1904610500193236993L;
		private JTextField textField;

		public IdDocument(final JTextField text) {
			this.textField = text;
		}

		public final void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
			if (str == null) {
				return;
			}
			// Lowercasing doesn't change what parseId accepts: parseId tests the prefix
			// case-insensitively, and Long.parseLong reads hex digits in either case.
			final String input = str.toLowerCase();
			final String current = textField.getText().toLowerCase();
			final String result = current.substring(0, offset) + input + current.substring(offset);
			try {
				parseId(result);
			} catch (final Exception e) {
				ByteUtil.flash(this.textField, Color.RED, 2);
				return;
			}
			super.insertString(offset, str, a);
		}
	}
	
	/**
	 * Reads text starting with "0x" as hex and anything else as decimal, and rejects values above
	 * 0xFFFFFFFF. "0x" alone returns 0, "0xFFFFFFFF" gives 4294967295, and "4294967296" throws. An
	 * empty string throws from Long.parseLong.
	 */
	private static long parseId(String sAddress) throws NumberFormatException {
		long result = 0;
		if (sAddress.toLowerCase().startsWith("0x")) {
			if (sAddress.length() > 2) {
				result = Long.parseLong(sAddress.substring(2), 16);
				if (result > 0xFFFFFFFFL) {
					throw new NumberFormatException();
				}
			}
		} else {
			result = Long.parseLong(sAddress, 10);
			if (result > 0xFFFFFFFFL) {
				throw new NumberFormatException();
			}
		}
		return result;
	}

}
