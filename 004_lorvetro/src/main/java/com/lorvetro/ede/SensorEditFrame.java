/*
 * Builds a fixed-size editor window for one sensor, with text fields for its name and location and
 * a table of its BACnet points whose names and descriptions can be edited. The constructor
 * collects one CustomName per point the device type supports, using the stored one from
 * DeviceManager when present and a generated default otherwise. refreshTable then sorts those
 * names and wraps them in a BacnetTableModel. Cell edits, right-click clears and the quick-edit
 * buttons all write through that model's setValueAt, which saves each change. Four counters shared
 * by the action handler record how much text the quick-edit buttons added, so that undo can strip
 * it again.
 */
package com.lorvetro.ede;

import com.lorvetro.beg.configuration.CustomName;
import com.lorvetro.gui.AirConfig;
import com.lorvetro.gui.gateway.GatewayConfig;
import com.lorvetro.sensor.DeviceManager;
import com.lorvetro.sensor.Sensor;
import com.lorvetro.util.SensorImages;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * Name Collector.
 * 
 * @see GatewayConfig
 *
 */
public final class SensorEditFrame extends JFrame implements ActionListener {
	private static final long serialVersionUID = -2052943905726616144L;

	/**
	 * the content pane.
	 */
	private JPanel contentPanel;

	/**
	 * names for a given sensor
	 */
	private Vector<CustomName> sensorNames;

	/**
	 * the complete serial number of this device, for easy reference
	 */
	private JTextField serialField;

	/**
	 * the name of this sensor
	 */
	private JTextField nameField;

	/**
	 * the location of the sensor
	 */
	private JTextField locationField;

	/**
	 * scroll pane holding the table
	 */
	private JScrollPane scrollPane = null;

	/**
	 * the table which renders the BACnet names
	 */
	private JTable table;

	/**
	 * which gateway this edit session is associated with.
	 */
	private GatewayConfig gateway;

	/**
	 * which sensor are we editing
	 */
	private Sensor sensor;

	/**
	 * text used for quick edits
	 */
	private JTextField quickEditField;

	/**
	 * Chooses which table column the quick-edit buttons and undo act on: the name column (1) when
	 * nameRadio is selected, otherwise the description column (2). A ButtonGroup keeps only one of
	 * the two selected.
	 */
	private JRadioButton nameRadio;
	private JRadioButton descriptionRadio;

	/**
	 * Total characters prepended to names by "<< add" since the last undo; undo removes this many
	 * characters from the start of every name. Prepending "B1-" and then "X" leaves it at 4.
	 */
	private int nameAddedLength = 0;
	/**
	 * Total characters appended to names by "add >>" since the last undo; undo cuts this many
	 * characters from the end of every name.
	 */
	private int nameTrimLength = 0;
	/**
	 * The same pair of counters for the description column, changed and reset only while
	 * descriptionRadio is selected.
	 */
	private int descriptionAddedLength = 0;
	private int descriptionTrimLength = 0;

	/**
	 * build our Dialog
	 */
	public SensorEditFrame(final GatewayConfig config, final Sensor newSensor) {

		setIconImage(SensorImages.airConfigIcon());

		// collect instance variables
		gateway = config;
		// Shared with the focus listeners below, which write name and location changes back to
		// this object.
		sensor = newSensor;
		final SensorEditFrame frame = this;
		// Filled by the switch below in index order, then sorted in place by refreshTable; each
		// entry becomes column 3 of its table row.
		sensorNames = new Vector<CustomName>();

		// get sensor serial, use to access stored names
		String serial = frame.sensor.getSerial();

		// pull custom names or generate desired defaults
		switch (frame.sensor.getDeviceType()) {
		// Each device type has a fixed list of BACnet indexes. For each index the stored
		// CustomName for this serial and index is used if DeviceManager has one; otherwise a
		// default is built as "<type> <serial> <point>" with an empty description. With serial
		// "1A2B" and nothing stored, index 0 here becomes "WFP900 1A2B Temperature". Defaults live
		// only in this list until a table edit hands them to DeviceManager.saveCustomName.
		case 1: // WFP900
			// When a stored name exists, findCustomName is called twice, once to test it and once
			// to fetch it.
			if (DeviceManager.findCustomName(serial, 0) != null) {
				frame.sensorNames.add(DeviceManager.findCustomName(serial, 0));
			} else {
				frame.sensorNames
						.add(new CustomName(serial, 0, "WFP900 " + serial + " Temperature", ""));
			}

			if (DeviceManager.findCustomName(serial, 4) != null) {
				frame.sensorNames.add(DeviceManager.findCustomName(serial, 4));
			} else {
				frame.sensorNames.add(new CustomName(serial, 4, "WFP900 " + serial + " Battery", ""));
			}

			if (DeviceManager.findCustomName(serial, 5) != null) {
				frame.sensorNames.add(DeviceManager.findCustomName(serial, 5));
			} else {
				frame.sensorNames.add(new CustomName(serial, 5, "WFP900 " + serial + " Signal", ""));
			}

			if (DeviceManager.findCustomName(serial, 9) != null) {
				frame.sensorNames.add(DeviceManager.findCustomName(serial, 9));
			} else {
				frame.sensorNames
						.add(new CustomName(serial, 9, "WFP900 " + serial + " Heartbeat check", ""));
			}
			break;
		// Seven points: indexes 0 to 5 and 9. Index 9 is the heartbeat point in every device type
		// handled here.
		case 2: // WTH900-LL-BB
			if (DeviceManager.findCustomName(serial, 0) != null) {
				frame.sensorNames.add(DeviceManager.findCustomName(serial, 0));
			} else {
				frame.sensorNames.add(
						new CustomName(serial, 0, "WTH900-LL-BB " + serial + " Temperature", ""));
			}

			if (DeviceManager.findCustomName(serial, 1) != null) {
				frame.sensorNames.add(DeviceManager.findCustomName(serial, 1));
			} else {
				frame.sensorNames.add(
						new CustomName(serial, 1, "WTH900-LL-BB " + serial + " Humidity", ""));
			}

			if (DeviceManager.findCustomName(serial, 2) != null) {
				frame.sensorNames.add(DeviceManager.findCustomName(serial, 2));
			} else {
				frame.sensorNames.add(new CustomName(serial, 2,
						"WTH900-LL-BB " + serial + " Barometric Pressure", ""));
			}

			if (DeviceManager.findCustomName(serial, 3) != null) {
				frame.sensorNames.add(DeviceManager.findCustomName(serial, 3));
			} else {
				frame.sensorNames
						.add(new CustomName(serial, 3, "WTH900-LL-BB " + serial + " Light Level", ""));
			}

			if (DeviceManager.findCustomName(serial, 4) != null) {
				frame.sensorNames.add(DeviceManager.findCustomName(serial, 4));
			} else {
				frame.sensorNames
						.add(new CustomName(serial, 4, "WTH900-LL-BB " + serial + " Battery", ""));
			}

			if (DeviceManager.findCustomName(serial, 5) != null) {
				frame.sensorNames.add(DeviceManager.findCustomName(serial, 5));
			} else {
				frame.sensorNames
						.add(new CustomName(serial, 5, "WTH900-LL-BB " + serial + " Signal", ""));
			}

			if (DeviceManager.findCustomName(serial, 9) != null) {
				frame.sensorNames.add(DeviceManager.findCustomName(serial, 9));
			} else {
				frame.sensorNames.add(
						new CustomName(serial, 9, "WTH900-LL-BB " + serial + " Heartbeat check", ""));
			}
			break;
		// Six points: indexes 0, 1, 4, 5, 6 and 9. Index 6 is a reed switch here but an override
		// for the next type, so the label for an index depends on the device type.
		case 3: // WTH900-QSL

			if (DeviceManager.findCustomName(serial, 0) != null) {
				frame.sensorNames.add(DeviceManager.findCustomName(serial, 0));
			} else {
				frame.sensorNames.add(
						new CustomName(serial, 0, "WTH900-QSL " + serial + " Temperature", ""));
			}

			if (DeviceManager.findCustomName(serial, 1) != null) {
				frame.sensorNames.add(DeviceManager.findCustomName(serial, 1));
			} else {
				frame.sensorNames
						.add(new CustomName(serial, 1, "WTH900-QSL " + serial + " Humidity", ""));
			}

			if (DeviceManager.findCustomName(serial, 4) != null) {
				frame.sensorNames.add(DeviceManager.findCustomName(serial, 4));
			} else {
				frame.sensorNames
						.add(new CustomName(serial, 4, "WTH900-QSL " + serial + " Battery", ""));
			}

			if (DeviceManager.findCustomName(serial, 5) != null) {
				frame.sensorNames.add(DeviceManager.findCustomName(serial, 5));
			} else {
				frame.sensorNames
						.add(new CustomName(serial, 5, "WTH900-QSL " + serial + " Signal", ""));
			}

			if (DeviceManager.findCustomName(serial, 6) != null) {
				frame.sensorNames.add(DeviceManager.findCustomName(serial, 6));
			} else {
				frame.sensorNames.add(
						new CustomName(serial, 6, "WTH900-QSL " + serial + " Reed Switch", ""));
			}

			if (DeviceManager.findCustomName(serial, 9) != null) {
				frame.sensorNames.add(DeviceManager.findCustomName(serial, 9));
			} else {
				frame.sensorNames
						.add(new CustomName(serial, 9, "WTH900-QSL " + serial + " Heartbeat check", ""));
			}

			break;
		// Seven points: indexes 0, 1, 2, 4, 5, 6 and 9. Here index 2 is a setpoint rather than
		// barometric pressure.
		case 4: // WTH900-Q

			if (DeviceManager.findCustomName(serial, 0) != null) {
				frame.sensorNames.add(DeviceManager.findCustomName(serial, 0));
			} else {
				frame.sensorNames.add(
						new CustomName(serial, 0, "WTH900-Q " + serial + " Temperature", ""));
			}

			if (DeviceManager.findCustomName(serial, 1) != null) {
				frame.sensorNames.add(DeviceManager.findCustomName(serial, 1));
			} else {
				frame.sensorNames
						.add(new CustomName(serial, 1, "WTH900-Q " + serial + " Humidity", ""));
			}

			if (DeviceManager.findCustomName(serial, 2) != null) {
				frame.sensorNames.add(DeviceManager.findCustomName(serial, 2));
			} else {
				frame.sensorNames
						.add(new CustomName(serial, 2, "WTH900-Q " + serial + " Setpoint", ""));
			}

			if (DeviceManager.findCustomName(serial, 4) != null) {
				frame.sensorNames.add(DeviceManager.findCustomName(serial, 4));
			} else {
				frame.sensorNames.add(new CustomName(serial, 4, "WTH900-Q " + serial + " Battery", ""));
			}

			if (DeviceManager.findCustomName(serial, 5) != null) {
				frame.sensorNames.add(DeviceManager.findCustomName(serial, 5));
			} else {
				frame.sensorNames.add(new CustomName(serial, 5, "WTH900-Q " + serial + " Signal", ""));
			}

			if (DeviceManager.findCustomName(serial, 6) != null) {
				frame.sensorNames.add(DeviceManager.findCustomName(serial, 6));
			} else {
				frame.sensorNames
						.add(new CustomName(serial, 6, "WTH900-Q " + serial + " Override", ""));
			}

			if (DeviceManager.findCustomName(serial, 9) != null) {
				frame.sensorNames.add(DeviceManager.findCustomName(serial, 9));
			} else {
				frame.sensorNames.add(
						new CustomName(serial, 9, "WTH900-Q " + serial + " Heartbeat check", ""));
			}

			break;
		// Six points: indexes 0 to 3 are the four inputs, and this type has no index 4 battery
		// point.
		case 5: // WAI

			if (DeviceManager.findCustomName(serial, 0) != null) {
				frame.sensorNames.add(DeviceManager.findCustomName(serial, 0));
			} else {
				frame.sensorNames.add(new CustomName(serial, 0, "WAI " + serial + " Input 1", ""));
			}

			if (DeviceManager.findCustomName(serial, 1) != null) {
				frame.sensorNames.add(DeviceManager.findCustomName(serial, 1));
			} else {
				frame.sensorNames.add(new CustomName(serial, 1, "WAI " + serial + " Input 2", ""));
			}

			if (DeviceManager.findCustomName(serial, 2) != null) {
				frame.sensorNames.add(DeviceManager.findCustomName(serial, 2));
			} else {
				frame.sensorNames.add(new CustomName(serial, 2, "WAI " + serial + " Input 3", ""));
			}

			if (DeviceManager.findCustomName(serial, 3) != null) {
				frame.sensorNames.add(DeviceManager.findCustomName(serial, 3));
			} else {
				frame.sensorNames.add(new CustomName(serial, 3, "WAI " + serial + " Input 4", ""));
			}

			if (DeviceManager.findCustomName(serial, 5) != null) {
				frame.sensorNames.add(DeviceManager.findCustomName(serial, 5));
			} else {
				frame.sensorNames.add(new CustomName(serial, 5, "WAI " + serial + " Signal", ""));
			}

			if (DeviceManager.findCustomName(serial, 9) != null) {
				frame.sensorNames.add(DeviceManager.findCustomName(serial, 9));
			} else {
				frame.sensorNames
						.add(new CustomName(serial, 9, "WAI " + serial + " Heartbeat check", ""));
			}
			break;
		// Any other device type adds no names, so the table is built with zero rows.
		default:
			break;
		}

		// dispose on close
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		// align with App
		setBounds(AirConfig.getWindowX(), AirConfig.getWindowY(), 762, 465);

		// Do not allow resizing this window.
		setResizable(false);

		contentPanel = new JPanel();
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPanel);
		// With no layout manager, each component below is placed only by its setBounds call inside
		// the fixed, non-resizable frame. Moving a control means changing its coordinates by hand.
		contentPanel.setLayout(null);

		// allow editing the sensor information

		// build the labels
		JLabel lblSensor = new JLabel("Sensor:");
		JLabel lblName = new JLabel("Name:");
		JLabel lblLocation = new JLabel("Location:");

		lblSensor.setBounds(10, 10, 80, 20);
		lblName.setBounds(10, 40, 80, 20);
		lblLocation.setBounds(10, 70, 80, 20);

		// add the labels to the panel
		contentPanel.add(lblSensor);
		contentPanel.add(lblName);
		contentPanel.add(lblLocation);

		// fill with sensor content
		serialField = new JTextField("0x" + newSensor.getSerial() + " (" + newSensor.getDeviceTypeName() + ")");
		serialField.setBounds(90, 10, 200, 20);
		// Shows the serial with a 0x prefix and the type name, for reference only.
		serialField.setEditable(false); // serial number cannot be changed here.
		contentPanel.add(serialField);

		nameField = new JTextField(newSensor.getName());
		nameField.setBounds(90, 40, 200, 20);
		contentPanel.add(nameField);

		locationField = new JTextField(newSensor.getLocation());
		locationField.setBounds(90, 70, 200, 20);
		contentPanel.add(locationField);

		// if the user changes these keys, update sensor to reflect that change
		nameField.addFocusListener(new FocusListener() {

			// does nothing
			@Override
			public void focusGained(final FocusEvent arg0) {
			}

			// update if text is not equal
			@Override
			public void focusLost(final FocusEvent arg0) {
				// The sensor is changed and re-registered only when the text differs, so tabbing
				// through the field without typing writes nothing to DeviceManager.
				if (!sensor.getName().equals(nameField.getText())) {
					sensor.setName(nameField.getText());
					DeviceManager.registerSensorInfo(sensor);
				}
			}
		});

		locationField.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(final FocusEvent arg0) {
			}

			@Override
			public void focusLost(final FocusEvent arg0) {
				// Same rule as the name field: the location is updated and re-registered only when
				// the text has changed.
				if (!sensor.getLocation().equals(locationField.getText())) {
					sensor.setLocation(locationField.getText());
					DeviceManager.registerSensorInfo(sensor);
				}
			}
		});

		// manage close events directly
		JButton btnClose = new JButton("close");
		// Each button's action command picks a case in actionPerformed. This frame is the listener
		// for all four buttons.
		btnClose.setActionCommand("close");
		btnClose.addActionListener(this);
		btnClose.setIcon(new ImageIcon(SensorImages.getImage("edeClose.png")));
		btnClose.setBounds(648, 50, 89, 40);
		contentPanel.add(btnClose);

		// a text field and buttons for quick edits
		quickEditField = new JTextField();
		// Text that "<< add" prepends to, and "add >>" appends to, every row of the chosen column.
		quickEditField.setBounds(377, 40, 200, 20);
		contentPanel.add(quickEditField);

		// label for the quick edit controls
		JLabel lblQuickEdit;
		lblQuickEdit = new JLabel("Quick edit:");
		lblQuickEdit.setBounds(377, 13, 71, 20);
		contentPanel.add(lblQuickEdit);

		// prepend the quick edit text
		JButton btnLeft;
		// Prepends the quick-edit text to every row of the selected column.
		btnLeft = new JButton("<< add");
		btnLeft.setActionCommand("left");
		btnLeft.addActionListener(this);
		btnLeft.setBounds(377, 69, 85, 20);
		contentPanel.add(btnLeft);

		// append the quick edit text
		JButton btnRight;
		// Appends the quick-edit text to every row of the selected column.
		btnRight = new JButton("add >>");
		btnRight.setActionCommand("right");
		btnRight.addActionListener(this);
		btnRight.setBounds(462, 69, 85, 20);
		contentPanel.add(btnRight);

		// apply quick edits to the name or the description
		nameRadio = new JRadioButton("Name");
		nameRadio.setBounds(454, 13, 67, 23);
		contentPanel.add(nameRadio);

		descriptionRadio = new JRadioButton("Description");
		descriptionRadio.setBounds(523, 13, 133, 23);
		contentPanel.add(descriptionRadio);

		// commit to one type at a time
		ButtonGroup bg = new ButtonGroup();
		bg.add(nameRadio);
		bg.add(descriptionRadio);
		// Name starts selected, so quick edits target the name column until Description is chosen.
		nameRadio.setSelected(true);

		JButton btnUndo;
		// Icon-only button. Undo strips the recorded prefix and suffix lengths from the selected
		// column.
		btnUndo = new JButton("");
		btnUndo.setIcon(new ImageIcon(SensorImages.getImage("Undo.png")));
		btnUndo.setActionCommand("undo");
		btnUndo.addActionListener(this);
		btnUndo.setBounds(547, 69, 30, 20);
		contentPanel.add(btnUndo);

		// Builds the table last, once the scroll pane's parent panel and all controls exist.
		refreshTable();
	}

	/**
	 * Creates a new JTable and model from the current sensorNames and shows it in the scroll pane.
	 * Each row carries the BACnet ID, name, description, the CustomName itself and the gateway.
	 * The model displays only the first three columns but reads the CustomName from column 3 when
	 * saving an edit.
	 */
	private void refreshTable() {

		// column names for the table
		final String[] columnNames = { "BACnet ID", "Name", "Description", "objectCN", "objectEBOX" };

		// Five slots per row although only three are displayed; columns 3 and 4 carry the objects
		// behind each row.
		Object[][] data = new Object[sensorNames.size()][5];

		// Sorts sensorNames in place using CustomName's own ordering. Row i matches
		// sensorNames.get(i) only because the loop below runs after this sort.
		Collections.sort(sensorNames);

		// populate table, one row at a time
		for (int i = 0; i < sensorNames.size(); i++) {
			// Column 0 holds text built from the sensor's BACnet id and this point's index; the
			// model does not allow editing it.
			data[i][0] = sensor.getBacnetId() + sensorNames.get(i).getBac_index() + "";
			data[i][1] = sensorNames.get(i).getBac_name();
			data[i][2] = sensorNames.get(i).getBac_description();
			// BacnetTableModel.setValueAt reads this object back from column 3 to apply and save
			// name or description edits.
			data[i][3] = sensorNames.get(i);
			data[i][4] = gateway;
		}

		// model holds all of this data
		table = new JTable(new BacnetTableModel(data, columnNames));
		// With a row sorter, view order can differ from model order. The right-click handler
		// converts its row index, while the quick-edit loops walk model rows directly.
		table.setAutoCreateRowSorter(true);
		table.setCellSelectionEnabled(true);

		// disallow multiple row selection
		ListSelectionModel selectionModel = table.getSelectionModel();
		selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Right-click clears a cell and starts editing it
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(final MouseEvent me) {
				JTable table = (JTable) me.getSource();
				Point p = me.getPoint();
				int row = table.rowAtPoint(p);
				int cell = table.columnAtPoint(p);

				// Only the right button acts. It writes an empty string into the model for the
				// clicked cell, which goes through BacnetTableModel.setValueAt and is saved, and
				// then opens the editor on that cell. The row is converted to a model index for
				// setValueAt, but the view row is passed to editCellAt.
				if (me.getButton() == MouseEvent.BUTTON3) {
					// empty the cell when right-clicked
					table.getModel().setValueAt("", table.convertRowIndexToModel(row), cell);
					table.editCellAt(row, cell);
				}
			}

		});

		// center the first column
		DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
		centerRenderer.setHorizontalAlignment(JLabel.CENTER);
		table.getColumnModel().getColumn(0).setCellRenderer(centerRenderer);

		// set the column width for the BACnet ID column
		TableColumnModel tableColumnModel = table.getColumnModel();
		// Caps the ID column at 120 pixels with a preferred width of 90, leaving the remaining
		// width to name and description.
		tableColumnModel.getColumn(0).setMaxWidth(120);
		tableColumnModel.getColumn(0).setPreferredWidth(90);

		// if ScrollPane isn't present, add one, before list
		if (scrollPane == null) {

			// Created only on the first call. Later calls reuse it and swap only the viewport
			// view, so repeated refreshes do not stack scroll panes.
			scrollPane = new JScrollPane();
			scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			scrollPane.setBounds(10, 103, 726, 323);
			contentPanel.add(scrollPane);
		}

		scrollPane.setViewportView(table);
	}

	/**
	 * Respond to button actions.
	 */
	@Override
	public void actionPerformed(final ActionEvent event) {

		// Dispatches on the command set on each button; an unknown command falls to default and
		// does nothing.
		switch (event.getActionCommand()) {
		// revert the quick edits
		case "undo":
			// Undo acts only on the column chosen by the radio buttons and resets only that
			// column's counters. For example, after prefixing both columns, undoing with
			// Description selected leaves the name prefixes in place.
			if (nameRadio.isSelected()) {
				if (nameAddedLength > 0) {
					for (int i = 0; i < table.getRowCount(); i++) {
						// remove the added prefix
						String name = (String) table.getModel().getValueAt(i, 1);
						// Strips the recorded prefix length from the start. Math.min keeps
						// substring in range when a name is shorter than the counter: a
						// 2-character name with a counter of 4 becomes empty.
						name = name.substring(Math.min(nameAddedLength, name.length()));
						table.getModel().setValueAt(name, i, 1);
					}
				}

				if (nameTrimLength > 0) {
					for (int i = 0; i < table.getRowCount(); i++) {
						String name = (String) table.getModel().getValueAt(i, 1);
						// Cuts the recorded suffix length from the end. Math.max keeps the end
						// index from going below zero: a 3-character name with a counter of 5
						// becomes empty.
						name = name.substring(0, Math.max(0, name.length() - nameTrimLength));
						table.getModel().setValueAt(name, i, 1);
					}
				}

				// Resetting both counters means a second undo does nothing until new quick edits
				// are made.
				nameAddedLength = 0;
				nameTrimLength = 0;
			} else {

				if (descriptionAddedLength > 0) {
					for (int i = 0; i < table.getRowCount(); i++) {
						// remove the added prefix
						String name = (String) table.getModel().getValueAt(i, 2);
						name = name.substring(Math.min(descriptionAddedLength, name.length()));
						table.getModel().setValueAt(name, i, 2);
					}
				}
				if (descriptionTrimLength > 0) {
					for (int i = 0; i < table.getRowCount(); i++) {
						String name = (String) table.getModel().getValueAt(i, 2);
						name = name.substring(0, Math.max(0, name.length() - descriptionTrimLength));
						table.getModel().setValueAt(name, i, 2);
					}
				}

				descriptionAddedLength = 0;
				descriptionTrimLength = 0;
			}

			break;
		case "left":

			// Each row is written through the model's setValueAt, so every cell is saved
			// individually. In the name column, a new name that DeviceManager already contains is
			// refused with an error dialog, and that row is left unchanged.
			for (int i = 0; i < table.getRowCount(); i++) {

				if (nameRadio.isSelected()) {
					table.getModel().setValueAt(quickEditField.getText() + table.getModel().getValueAt(i, 1), i, 1);
				} else {
					table.getModel().setValueAt(quickEditField.getText() + table.getModel().getValueAt(i, 2), i, 2);
				}
			}

			// The counter grows by the text length once per click, for all rows together; an empty
			// field adds 0.
			if (nameRadio.isSelected()) {
				nameAddedLength += quickEditField.getText().length();
			} else {
				descriptionAddedLength += quickEditField.getText().length();
			}

			break;
		case "right":

			for (int i = 0; i < table.getRowCount(); i++) {

				if (nameRadio.isSelected()) {
					table.getModel().setValueAt(table.getModel().getValueAt(i, 1) + quickEditField.getText(), i, 1);
				} else {
					table.getModel().setValueAt(table.getModel().getValueAt(i, 2) + quickEditField.getText(), i, 2);
				}
			}

			// Appended lengths accumulate in the trim counters, which undo later cuts from the
			// end.
			if (nameRadio.isSelected()) {
				nameTrimLength += quickEditField.getText().length();
			} else {
				descriptionTrimLength += quickEditField.getText().length();
			}

			break;
		case "close":
			// complete any active edits before committing
			try {
				// Stopping an active cell editor pushes its pending value into the model, and
				// through it into storage, before the window is disposed. Any exception from this
				// is caught, so the window still closes.
				if (table.getCellEditor() != null) {
					table.getCellEditor().stopCellEditing();
				}
			} catch (Exception e) {
			}

			// dispose of this window (actual window close)
			dispose();

			break;
		default:
			break;
		}
	}
}
