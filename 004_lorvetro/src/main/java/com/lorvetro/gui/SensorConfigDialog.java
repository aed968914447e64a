/*
 * Builds a modal Swing dialog that shows one Sensor's identity, name, radio parameters, alarm
 * thresholds and latest readings, and turns the user's edits into outgoing messages. The
 * constructor places each control by absolute bounds and fills it from the Sensor. It then uses
 * the device type number to hide the setting rows that type lacks and to reveal its reading rows,
 * several of which share one screen position. All later behaviour runs through actionPerformed,
 * which dispatches on action command strings: enable boxes unlock their spinners, the edit Radio
 * box unlocks the radio controls, and Save, Cancel and Factory Reset act on the sensor. Save
 * writes name and location into the Sensor and queues a threshold message for the ticked limits.
 * It can also validate and queue a network message, and it ends by registering the sensor with
 * DeviceManager and disposing the dialog.
 */
package com.lorvetro.gui;

import com.lorvetro.sensor.DeviceManager;
import com.lorvetro.sensor.Sensor;
import com.lorvetro.util.BitOps;
import com.lorvetro.util.SensorImages;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * Acts as its own ActionListener, so every button and checkbox that calls addActionListener(this)
 * lands in actionPerformed and is told apart only by its action command string; the many fields
 * below exist so that handler can reach the controls the constructor created.
 */
public final class SensorConfigDialog extends JDialog implements ActionListener {
	
	private static final long serialVersionUID = 3124515714752308336L;
	/**
	 * Holds the Naming, Radio, Settings and Readings pages in the order they are added; it sits
	 * just below the info panel on the null-layout content pane.
	 */
	private JTabbedPane tabPane;
	/**
	 * The sensor being edited. The constructor replaces the null initializer before any handler
	 * can run, and Save and Factory Reset write back into this same object before passing it to
	 * AirConfig and DeviceManager.
	 */
	private Sensor sensor = null;
	/**
	 * Serial and type fields are never made editable; they only display values read from the
	 * sensor when the dialog is built.
	 */
	private JTextField serialField;
	private JTextField sensorTypeField;
	/**
	 * Network ID and AES key start disabled and are enabled only while edit Radio is ticked; Save
	 * then requires exactly 8 characters for the ID and exactly 32 for the key.
	 */
	private JTextField networkIdField;
	private JTextField aesKeyField;
	private JTextField nameField;
	private JTextField locationField;
	/**
	 * Its selected index is the sensor's power value itself: index 0 shows "-30 dBm" and index 8
	 * shows "10 dBm", and Save stores getSelectedIndex() back unchanged.
	 */
	private JComboBox<String> powerLevelBox;
	/**
	 * Radio spinners hold Integer values because their models are built from int arguments, which
	 * is what lets Save cast getValue() straight to int.
	 */
	private JSpinner batterySpinner;
	private JSpinner intervalSpinner;
	private JSpinner timeoutSpinner;
	/**
	 * Each channel box mirrors one of bits 0 to 3 of the sensor's channel value, box N standing
	 * for bit N.
	 */
	private JCheckBox channel3Box;
	private JCheckBox channel2Box;
	private JCheckBox channel1Box;
	private JCheckBox channel0Box;
	/**
	 * Gates the whole radio section: its "radio" command toggles the radio controls, and Save
	 * builds a network message only while it is ticked.
	 */
	private JCheckBox editRadioBox;
	/**
	 * Row labels on the Settings page; each is hidden by the device type switch together with the
	 * spinners and boxes of its row.
	 */
	private JLabel temperatureLabel;
	private JLabel humidityLabel;
	private JLabel setpointLabel;
	private JLabel pressureLabel;
	private JLabel lightLabel;
	/**
	 * Threshold spinners, a min, max and delta for each measurement; each starts disabled and is
	 * enabled only while its matching enable box is ticked.
	 */
	private JSpinner temperatureMinSpinner;
	private JSpinner humidityMinSpinner;
	private JSpinner setpointMinSpinner;
	private JSpinner pressureMinSpinner;
	private JSpinner lightMinSpinner;
	private JSpinner lightMaxSpinner;
	private JSpinner pressureMaxSpinner;
	private JSpinner setpointMaxSpinner;
	private JSpinner humidityMaxSpinner;
	private JSpinner temperatureMaxSpinner;
	private JSpinner temperatureDeltaSpinner;
	private JSpinner humidityDeltaSpinner;
	private JSpinner setpointDeltaSpinner;
	private JSpinner pressureDeltaSpinner;
	private JSpinner lightDeltaSpinner;
	/**
	 * Reading fields on the Readings page are all read-only; most start hidden and are revealed by
	 * the device type switch.
	 */
	private JTextField temperatureReadingField;
	private JTextField humidityReadingField;
	private JTextField signalField;
	private JTextField batteryField;
	private JTextField pressureReadingField;
	private JTextField lightReadingField;
	private JTextField reedSwitchField;
	private JTextField setpointReadingField;
	private JTextField overrideField;
	private JTextField input1Field;
	private JTextField input2Field;
	private JTextField input3Field;
	private JTextField input4Field;
	private JLabel temperatureReadingLabel;
	private JLabel humidityReadingLabel;
	private JLabel pressureReadingLabel;
	private JLabel lightReadingLabel;
	private JLabel batteryReadingLabel;
	private JLabel signalLabel;
	private JLabel reedSwitchLabel;
	private JLabel overrideLabel;
	private JLabel setpointReadingLabel;
	/**
	 * Column headings over the Settings grid; type 5 hides them because it hides every row beneath
	 * them.
	 */
	private JLabel minLabel;
	private JLabel maxLabel;
	private JLabel deltaLabel;
	private JLabel input1Label;
	private JLabel input2Label;
	private JLabel input3Label;
	private JLabel input4Label;
	/**
	 * Enable boxes pair one-to-one by name with the threshold and offset spinners; the box's
	 * ticked state, not the spinner's enabled state, is what Save checks before sending a value.
	 */
	private JCheckBox temperatureMinEnable;
	private JCheckBox temperatureMaxEnable;
	private JCheckBox temperatureDeltaEnable;
	private JCheckBox humidityMinEnable;
	private JCheckBox setpointMinEnable;
	private JCheckBox pressureMinEnable;
	private JCheckBox lightMinEnable;
	private JCheckBox humidityMaxEnable;
	private JCheckBox setpointMaxEnable;
	private JCheckBox pressureMaxEnable;
	private JCheckBox lightMaxEnable;
	private JCheckBox lightDeltaEnable;
	private JCheckBox pressureDeltaEnable;
	private JCheckBox setpointDeltaEnable;
	private JCheckBox humidityDeltaEnable;
	/**
	 * Offset spinners and their enable boxes follow the same enable pairing as the thresholds,
	 * handled in the "checkbox" command.
	 */
	private JSpinner setpointOffsetSpinner;
	private JSpinner pressureOffsetSpinner;
	private JSpinner lightOffsetSpinner;
	private JCheckBox setpointOffsetEnable;
	private JCheckBox pressureOffsetEnable;
	private JCheckBox lightOffsetEnable;
	private JSpinner temperatureOffsetSpinner;
	private JSpinner humidityOffsetSpinner;
	private JCheckBox temperatureOffsetEnable;
	private JCheckBox humidityOffsetEnable;

	/**
	 * Builds the whole dialog from argSensor, whose getters are called directly so it must not be
	 * null. The dialog is made modal but is not shown here: the caller still calls
	 * setVisible(true), which then blocks until one of the closing commands disposes it.
	 */
	public SensorConfigDialog(Sensor argSensor) {
		// Bounds are set first so setLocationRelativeTo below has a size to centre on; the minimum
		// size later repeats the same 569 by 610.
		setBounds(100, 100, 569, 610);
		// With a null layout nothing is positioned automatically, so every component added to the
		// content pane needs setBounds or it stays zero-sized and cannot be seen.
		getContentPane().setLayout(null);
		setTitle("Veltrix Sensor");
		setIconImage(SensorImages.airConfigIcon());
		
		tabPane = new JTabbedPane(JTabbedPane.TOP);
		// The tab pane starts at y 125, just below the info panel, which runs from y 11 to 117.
		tabPane.setBounds(5, 125, 538, 395);
		
		// Stored before the controls are built because the Naming tab reads through this field
		// while the other tabs read argSensor; both refer to the same object.
		sensor = argSensor;
		
		JPanel panel_Info = new JPanel();
		// The titled border uses the look and feel's default border, so the frame drawn around the
		// info panel follows the current UIManager theme.
		panel_Info.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Sensor Info", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_Info.setBounds(5, 11, 539, 106);
		getContentPane().add(panel_Info);
		panel_Info.setLayout(null);
		
		JLabel lblSerial = new JLabel("Serial #");
		lblSerial.setBounds(28, 33, 46, 14);
		panel_Info.add(lblSerial);
		
		// Read-only and drawn in red, the serial can be seen but not changed here; queueSensor
		// calls take the serial from the sensor, not from this field.
		serialField = new JTextField(argSensor.getSerial());
		serialField.setHorizontalAlignment(SwingConstants.CENTER);
		serialField.setForeground(Color.RED);
		serialField.setEditable(false);
		serialField.setBounds(317, 28, 207, 25);
		panel_Info.add(serialField);
		serialField.setColumns(10);
		
		JLabel lblSensorType = new JLabel("Sensor Type");
		lblSensorType.setBounds(28, 69, 91, 14);
		panel_Info.add(lblSensorType);
		
		sensorTypeField = new JTextField(argSensor.getDeviceTypeName());
		sensorTypeField.setHorizontalAlignment(SwingConstants.CENTER);
		sensorTypeField.setForeground(Color.RED);
		sensorTypeField.setEditable(false);
		sensorTypeField.setColumns(10);
		sensorTypeField.setBounds(317, 64, 207, 25);
		panel_Info.add(sensorTypeField);
		
		// Centres the dialog over AirConfig's content panel, replacing the 100,100 position given
		// by setBounds above.
		setLocationRelativeTo(AirConfig.getContentPanel());
		// Closing through the window frame disposes the dialog just as Cancel does, and writes
		// nothing to the sensor.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setMinimumSize(new Dimension(569, 610));

		// Modality makes the caller's setVisible(true) wait, so code after it runs only once Save,
		// Cancel, Reset or the window frame has closed the dialog.
		setModal(true);
		getContentPane().setLayout(null);
		getContentPane().add(tabPane);
		
		JPanel panel_Naming = new JPanel();
		panel_Naming.setLayout(null);
		// Once the panel is added as a tab, the tab pane sizes its selected page itself, so these
		// bounds have no visible effect; the null layout inside the page still needs per-component
		// bounds.
		panel_Naming.setBounds(10, 429, 534, 106);
		tabPane.addTab("Naming", null, panel_Naming, null);
		
		JLabel lblName = new JLabel("Name");
		lblName.setBounds(28, 33, 46, 14);
		panel_Naming.add(lblName);
		
		// Name and location are the only freely editable text fields; Save copies both into the
		// sensor every time, even when nothing else is changed.
		nameField = new JTextField(sensor.getName());
		nameField.setHorizontalAlignment(SwingConstants.CENTER);
		nameField.setColumns(10);
		nameField.setBounds(317, 28, 207, 25);
		panel_Naming.add(nameField);
		
		JLabel lblLocation = new JLabel("Location");
		lblLocation.setBounds(28, 69, 91, 14);
		panel_Naming.add(lblLocation);
		
		locationField = new JTextField(sensor.getLocation());
		locationField.setHorizontalAlignment(SwingConstants.CENTER);
		locationField.setColumns(10);
		locationField.setBounds(317, 64, 207, 25);
		panel_Naming.add(locationField);
		
		JPanel panel_Radio = new JPanel();
		panel_Radio.setBounds(10, 128, 534, 290);
		tabPane.addTab("Radio", null, panel_Radio, null);
		panel_Radio.setLayout(null);
		
		// Starts disabled so the network ID cannot be changed until edit Radio is ticked; the same
		// holds for the AES key below.
		networkIdField = new JTextField(argSensor.getNetworkId());
		networkIdField.setHorizontalAlignment(SwingConstants.CENTER);
		networkIdField.setEnabled(false);
		networkIdField.setColumns(10);
		networkIdField.setBounds(317, 28, 207, 25);
		panel_Radio.add(networkIdField);
		
		aesKeyField = new JTextField(argSensor.getAes());
		aesKeyField.setHorizontalAlignment(SwingConstants.CENTER);
		aesKeyField.setEnabled(false);
		aesKeyField.setColumns(10);
		aesKeyField.setBounds(168, 64, 356, 25);
		panel_Radio.add(aesKeyField);
		
		JLabel lblNetwork = new JLabel("Network");
		lblNetwork.setBounds(28, 33, 117, 14);
		panel_Radio.add(lblNetwork);
		
		JLabel lblAesKey = new JLabel("AES Key");
		lblAesKey.setBounds(28, 69, 101, 14);
		panel_Radio.add(lblAesKey);
		
		// Nine power levels in ascending order; their positions, 0 to 8, are the values stored as
		// the sensor's power.
		String[] dBm = new String[] {"-30 dBm","-20 dBm","-15 dBm","-10 dBm","-5 dBm","0 dBm","5 dBm","7 dBm","10 dBm"}; 
		powerLevelBox = new JComboBox<String>();
		for(int i = 0;i < dBm.length;i++)
			powerLevelBox.addItem(dBm[i]);
		((JLabel)powerLevelBox.getRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
		powerLevelBox.setEnabled(false);
		powerLevelBox.setBounds(366, 136, 118, 25);
		// JComboBox rejects an index below -1 or above 8 here with IllegalArgumentException, so
		// the stored power must fit the nine-entry list; -1 would leave nothing selected, and Save
		// would then store -1.
		powerLevelBox.setSelectedIndex(argSensor.getPower());
		panel_Radio.add(powerLevelBox);
		
		JLabel lblPowerLevel = new JLabel("Power Level");
		lblPowerLevel.setBounds(28, 141, 117, 14);
		panel_Radio.add(lblPowerLevel);
		
		JLabel lblChannel = new JLabel("Channel");
		lblChannel.setBounds(28, 105, 117, 14);
		panel_Radio.add(lblChannel);
		
		JLabel lblTimeout = new JLabel("Timeout");
		lblTimeout.setBounds(28, 177, 117, 14);
		panel_Radio.add(lblTimeout);
		
		JLabel lblBattery = new JLabel("Battery");
		lblBattery.setBounds(28, 251, 117, 14);
		panel_Radio.add(lblBattery);
		
		channel3Box = new JCheckBox("3");
		channel3Box.setEnabled(false);
		channel3Box.setBounds(486, 100, 38, 25);
		panel_Radio.add(channel3Box);
		
		channel2Box = new JCheckBox("2");
		channel2Box.setEnabled(false);
		channel2Box.setBounds(446, 100, 38, 25);
		panel_Radio.add(channel2Box);
		
		channel1Box = new JCheckBox("1");
		channel1Box.setEnabled(false);
		channel1Box.setBounds(406, 100, 38, 25);
		panel_Radio.add(channel1Box);
		
		channel0Box = new JCheckBox("0");
		channel0Box.setEnabled(false);
		channel0Box.setBounds(366, 100, 38, 25);
		panel_Radio.add(channel0Box);
		
		// Only bits 0 to 3 are read back; the count bits 4 to 6 that Save adds are ignored when
		// loading. For a stored value of 37, binary 0100101, boxes 0 and 2 are ticked.
		channel0Box.setSelected(BitOps.testBit(argSensor.getChannel(), 0));
		channel1Box.setSelected(BitOps.testBit(argSensor.getChannel(), 1));
		channel2Box.setSelected(BitOps.testBit(argSensor.getChannel(), 2));
		channel3Box.setSelected(BitOps.testBit(argSensor.getChannel(), 3));
		
		// SpinnerNumberModel rejects an initial value outside its range with
		// IllegalArgumentException, so the sensor's timeout and interval must lie in 0 to 65535
		// and its battery value in 0 to 255, or the dialog cannot be built.
		timeoutSpinner = new JSpinner(new SpinnerNumberModel(argSensor.getTimeout(),0,65535,1));
		timeoutSpinner.setEnabled(false);
		timeoutSpinner.setBounds(366, 172, 118, 25);
		panel_Radio.add(timeoutSpinner);
		
		batterySpinner = new JSpinner(new SpinnerNumberModel(argSensor.getBattery(),0,255,1));
		batterySpinner.setEnabled(false);
		batterySpinner.setBounds(366, 246, 118, 25);
		panel_Radio.add(batterySpinner);
		
		intervalSpinner = new JSpinner(new SpinnerNumberModel(argSensor.getInterval(),0,65535,1));
		intervalSpinner.setEnabled(false);
		intervalSpinner.setBounds(366, 208, 118, 25);
		panel_Radio.add(intervalSpinner);
		
		JLabel lblInterval = new JLabel("Interval");
		lblInterval.setBounds(28, 215, 117, 14);
		panel_Radio.add(lblInterval);
		
		editRadioBox = new JCheckBox("edit Radio");
		editRadioBox.setBounds(21, 319, 97, 23);
		panel_Radio.add(editRadioBox);
		// The "radio" command is unique to this box; actionPerformed uses it to enable or disable
		// the radio controls as a group.
		editRadioBox.setActionCommand("radio");
		
		// Unit labels sit beside the timeout row at y 177 (msec) and, next, beside the interval
		// row at y 213 (sec).
		JLabel lblMsec = new JLabel("msec");
		lblMsec.setBounds(495, 177, 38, 14);
		panel_Radio.add(lblMsec);
		
		JLabel lblSec = new JLabel("sec");
		lblSec.setBounds(494, 213, 38, 14);
		panel_Radio.add(lblSec);
		editRadioBox.addActionListener(this);
		
		JPanel panel_Settings = new JPanel();
		panel_Settings.setBounds(10, 128, 534, 290);
		tabPane.addTab("Settings", null, panel_Settings, null);
		panel_Settings.setLayout(null);
		
		// Temperature thresholds use a double model from -32768 to 32767 in steps of 0.5; every
		// threshold model starts at zero, not at any limit stored on the sensor.
		temperatureMinSpinner = new JSpinner(new SpinnerNumberModel(0.0, -32768.0, 32767.0, 0.5));
		temperatureMinSpinner.setEnabled(false);
		temperatureMinSpinner.setBounds(102, 38, 65, 25);
		panel_Settings.add(temperatureMinSpinner);
		
		temperatureMaxSpinner = new JSpinner(new SpinnerNumberModel(0.0, -32768.0, 32767.0, 0.5));
		temperatureMaxSpinner.setEnabled(false);
		temperatureMaxSpinner.setBounds(211, 38, 65, 25);
		panel_Settings.add(temperatureMaxSpinner);
		
		temperatureDeltaSpinner = new JSpinner(new SpinnerNumberModel(0.0, -32768.0, 32767.0, 0.5));
		temperatureDeltaSpinner.setEnabled(false);
		temperatureDeltaSpinner.setBounds(318, 38, 65, 25);
		panel_Settings.add(temperatureDeltaSpinner);
		
		// Each heading is centred over its column: min at x 102, max at 211, delta at 318 and
		// offset at 425, matching the spinner positions beneath.
		maxLabel = new JLabel("max");
		maxLabel.setHorizontalAlignment(SwingConstants.CENTER);
		maxLabel.setBounds(211, 13, 89, 14);
		panel_Settings.add(maxLabel);
		
		deltaLabel = new JLabel("delta");
		deltaLabel.setHorizontalAlignment(SwingConstants.CENTER);
		deltaLabel.setBounds(318, 13, 89, 14);
		panel_Settings.add(deltaLabel);
		
		minLabel = new JLabel("min");
		minLabel.setHorizontalAlignment(SwingConstants.CENTER);
		minLabel.setBounds(102, 13, 89, 14);
		panel_Settings.add(minLabel);
		
		temperatureLabel = new JLabel("Temperature");
		temperatureLabel.setBounds(10, 43, 82, 14);
		panel_Settings.add(temperatureLabel);
		
		humidityLabel = new JLabel("Humidity");
		humidityLabel.setBounds(10, 79, 82, 14);
		panel_Settings.add(humidityLabel);
		
		// Humidity uses an integer model limited to 0 to 100, so getValue() returns an Integer;
		// Save reads every threshold through Number.doubleValue so integer and double models are
		// handled alike.
		humidityMinSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 100, 1));
		humidityMinSpinner.setEnabled(false);
		humidityMinSpinner.setBounds(102, 74, 65, 25);
		panel_Settings.add(humidityMinSpinner);
		
		humidityMaxSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 100, 1));
		humidityMaxSpinner.setEnabled(false);
		humidityMaxSpinner.setBounds(211, 74, 65, 25);
		panel_Settings.add(humidityMaxSpinner);
		
		humidityDeltaSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 100, 1));
		humidityDeltaSpinner.setEnabled(false);
		humidityDeltaSpinner.setBounds(318, 74, 65, 25);
		panel_Settings.add(humidityDeltaSpinner);
		
		setpointLabel = new JLabel("Setpoint");
		setpointLabel.setBounds(10, 115, 82, 14);
		panel_Settings.add(setpointLabel);
		
		// Setpoint thresholds share the humidity range of 0 to 100 in whole steps.
		setpointMinSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 100, 1));
		setpointMinSpinner.setEnabled(false);
		setpointMinSpinner.setBounds(102, 110, 65, 25);
		panel_Settings.add(setpointMinSpinner);
		
		setpointMaxSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 100, 1));
		setpointMaxSpinner.setEnabled(false);
		setpointMaxSpinner.setBounds(211, 110, 65, 25);
		panel_Settings.add(setpointMaxSpinner);
		
		setpointDeltaSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 100, 1));
		setpointDeltaSpinner.setEnabled(false);
		setpointDeltaSpinner.setBounds(318, 110, 65, 25);
		panel_Settings.add(setpointDeltaSpinner);
		
		pressureLabel = new JLabel("Bar. pressure");
		pressureLabel.setBounds(10, 151, 82, 14);
		panel_Settings.add(pressureLabel);
		
		// Pressure thresholds reuse the temperature model shape: doubles from -32768 to 32767 in
		// half steps.
		pressureMinSpinner = new JSpinner(new SpinnerNumberModel(0.0, -32768.0, 32767.0, 0.5));
		pressureMinSpinner.setEnabled(false);
		pressureMinSpinner.setBounds(102, 146, 65, 25);
		panel_Settings.add(pressureMinSpinner);
		
		pressureMaxSpinner = new JSpinner(new SpinnerNumberModel(0.0, -32768.0, 32767.0, 0.5));
		pressureMaxSpinner.setEnabled(false);
		pressureMaxSpinner.setBounds(211, 146, 65, 25);
		panel_Settings.add(pressureMaxSpinner);
		
		pressureDeltaSpinner = new JSpinner(new SpinnerNumberModel(0.0, -32768.0, 32767.0, 0.5));
		pressureDeltaSpinner.setEnabled(false);
		pressureDeltaSpinner.setBounds(318, 146, 65, 25);
		panel_Settings.add(pressureDeltaSpinner);
		
		lightLabel = new JLabel("Light level");
		lightLabel.setBounds(10, 187, 82, 14);
		panel_Settings.add(lightLabel);
		
		// Light thresholds are whole numbers from 0 to 65535.
		lightMinSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 65535, 1));
		lightMinSpinner.setEnabled(false);
		lightMinSpinner.setBounds(102, 182, 65, 25);
		panel_Settings.add(lightMinSpinner);
		
		lightMaxSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 65535, 1));
		lightMaxSpinner.setEnabled(false);
		lightMaxSpinner.setBounds(211, 182, 65, 25);
		panel_Settings.add(lightMaxSpinner);
		
		lightDeltaSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 65535, 1));
		lightDeltaSpinner.setEnabled(false);
		lightDeltaSpinner.setBounds(318, 182, 65, 25);
		panel_Settings.add(lightDeltaSpinner);
		
		// Every enable box shares the "checkbox" command, so a tick on any one of them
		// re-evaluates the enabled state of all threshold and offset spinners, not just the one
		// clicked.
		temperatureMinEnable = new JCheckBox("");
		temperatureMinEnable.setBounds(175, 39, 30, 23);
		temperatureMinEnable.setActionCommand("checkbox");
		temperatureMinEnable.addActionListener(this);
		panel_Settings.add(temperatureMinEnable);
		
		temperatureMaxEnable = new JCheckBox("");
		temperatureMaxEnable.setBounds(282, 39, 30, 23);
		temperatureMaxEnable.setActionCommand("checkbox");
		temperatureMaxEnable.addActionListener(this);
		panel_Settings.add(temperatureMaxEnable);
		
		temperatureDeltaEnable = new JCheckBox("");
		temperatureDeltaEnable.setBounds(389, 39, 30, 23);
		temperatureDeltaEnable.setActionCommand("checkbox");
		temperatureDeltaEnable.addActionListener(this);
		panel_Settings.add(temperatureDeltaEnable);
		
		humidityMinEnable = new JCheckBox("");
		humidityMinEnable.setActionCommand("checkbox");
		humidityMinEnable.addActionListener(this);
		humidityMinEnable.setBounds(175, 75, 30, 23);
		panel_Settings.add(humidityMinEnable);
		
		setpointMinEnable = new JCheckBox("");
		setpointMinEnable.setActionCommand("checkbox");
		setpointMinEnable.addActionListener(this);
		setpointMinEnable.setBounds(175, 111, 30, 23);
		panel_Settings.add(setpointMinEnable);
		
		pressureMinEnable = new JCheckBox("");
		pressureMinEnable.setActionCommand("checkbox");
		pressureMinEnable.addActionListener(this);
		pressureMinEnable.setBounds(175, 147, 30, 23);
		panel_Settings.add(pressureMinEnable);
		
		lightMinEnable = new JCheckBox("");
		lightMinEnable.setBounds(175, 182, 30, 23);
		lightMinEnable.setActionCommand("checkbox");
		lightMinEnable.addActionListener(this);
		panel_Settings.add(lightMinEnable);
		
		humidityMaxEnable = new JCheckBox("");
		humidityMaxEnable.setBounds(282, 75, 30, 23);
		humidityMaxEnable.setActionCommand("checkbox");
		humidityMaxEnable.addActionListener(this);
		panel_Settings.add(humidityMaxEnable);
		
		setpointMaxEnable = new JCheckBox("");
		setpointMaxEnable.setBounds(282, 111, 30, 23);
		setpointMaxEnable.setActionCommand("checkbox");
		setpointMaxEnable.addActionListener(this);
		panel_Settings.add(setpointMaxEnable);
		
		pressureMaxEnable = new JCheckBox("");
		pressureMaxEnable.setBounds(282, 147, 30, 23);
		pressureMaxEnable.setActionCommand("checkbox");
		pressureMaxEnable.addActionListener(this);
		panel_Settings.add(pressureMaxEnable);
		
		lightMaxEnable = new JCheckBox("");
		lightMaxEnable.setBounds(282, 183, 30, 23);
		lightMaxEnable.setActionCommand("checkbox");
		lightMaxEnable.addActionListener(this);
		panel_Settings.add(lightMaxEnable);
		
		humidityDeltaEnable = new JCheckBox("");
		humidityDeltaEnable.setBounds(389, 75, 30, 23);
		humidityDeltaEnable.setActionCommand("checkbox");
		humidityDeltaEnable.addActionListener(this);
		panel_Settings.add(humidityDeltaEnable);
		
		setpointDeltaEnable = new JCheckBox("");
		setpointDeltaEnable.setBounds(389, 111, 30, 23);
		setpointDeltaEnable.setActionCommand("checkbox");
		setpointDeltaEnable.addActionListener(this);
		panel_Settings.add(setpointDeltaEnable);
		
		pressureDeltaEnable = new JCheckBox("");
		pressureDeltaEnable.setBounds(389, 147, 30, 23);
		pressureDeltaEnable.setActionCommand("checkbox");
		pressureDeltaEnable.addActionListener(this);
		panel_Settings.add(pressureDeltaEnable);
		
		lightDeltaEnable = new JCheckBox("");
		lightDeltaEnable.setBounds(389, 183, 30, 23);
		lightDeltaEnable.setActionCommand("checkbox");
		lightDeltaEnable.addActionListener(this);
		panel_Settings.add(lightDeltaEnable);
		
		// Offset models allow plus or minus 10 for temperature and humidity, 90 for setpoint and
		// 1000 for pressure and light, all in steps of 0.1.
		temperatureOffsetSpinner = new JSpinner(new SpinnerNumberModel(0.0, -10.0, 10.0, 0.1));
		temperatureOffsetSpinner.setEnabled(false);
		temperatureOffsetSpinner.setBounds(425, 38, 65, 25);
		panel_Settings.add(temperatureOffsetSpinner);
		
		temperatureOffsetEnable = new JCheckBox("");
		temperatureOffsetEnable.setActionCommand("checkbox");
		temperatureOffsetEnable.addActionListener(this);
		temperatureOffsetEnable.setBounds(496, 39, 30, 23);
		panel_Settings.add(temperatureOffsetEnable);
		
		humidityOffsetSpinner = new JSpinner(new SpinnerNumberModel(0.0, -10.0, 10.0, 0.1));
		humidityOffsetSpinner.setEnabled(false);
		humidityOffsetSpinner.setBounds(425, 76, 65, 25);
		panel_Settings.add(humidityOffsetSpinner);
		
		setpointOffsetSpinner = new JSpinner(new SpinnerNumberModel(0.0, -90.0, 90.0, 0.1));
		setpointOffsetSpinner.setEnabled(false);
		setpointOffsetSpinner.setBounds(425, 112, 65, 25);
		panel_Settings.add(setpointOffsetSpinner);
		
		pressureOffsetSpinner = new JSpinner(new SpinnerNumberModel(0.0, -1000.0, 1000.0, 0.1));
		pressureOffsetSpinner.setEnabled(false);
		pressureOffsetSpinner.setBounds(425, 148, 65, 25);
		panel_Settings.add(pressureOffsetSpinner);
		
		lightOffsetSpinner = new JSpinner(new SpinnerNumberModel(0.0, -1000.0, 1000.0, 0.1));
		lightOffsetSpinner.setEnabled(false);
		lightOffsetSpinner.setBounds(425, 184, 65, 25);
		panel_Settings.add(lightOffsetSpinner);
		
		humidityOffsetEnable = new JCheckBox("");
		humidityOffsetEnable.setActionCommand("checkbox");
		humidityOffsetEnable.addActionListener(this);
		humidityOffsetEnable.setBounds(496, 75, 30, 23);
		panel_Settings.add(humidityOffsetEnable);
		
		setpointOffsetEnable = new JCheckBox("");
		setpointOffsetEnable.setActionCommand("checkbox");
		setpointOffsetEnable.addActionListener(this);
		setpointOffsetEnable.setBounds(496, 111, 30, 23);
		panel_Settings.add(setpointOffsetEnable);
		
		pressureOffsetEnable = new JCheckBox("");
		pressureOffsetEnable.setActionCommand("checkbox");
		pressureOffsetEnable.addActionListener(this);
		pressureOffsetEnable.setBounds(496, 147, 30, 23);
		panel_Settings.add(pressureOffsetEnable);
		
		lightOffsetEnable = new JCheckBox("");
		lightOffsetEnable.setActionCommand("checkbox");
		lightOffsetEnable.addActionListener(this);
		lightOffsetEnable.setBounds(496, 183, 30, 23);
		panel_Settings.add(lightOffsetEnable);
		
		// Kept as a local, unlike the other headings, yet still reachable by the type switch below
		// because both sit in this constructor.
		JLabel lblOffset = new JLabel("offset");
		lblOffset.setHorizontalAlignment(SwingConstants.CENTER);
		lblOffset.setBounds(425, 13, 89, 14);
		panel_Settings.add(lblOffset);
		
		// Readings are filled once from the sensor's current values when the dialog is built;
		// nothing here refreshes them while the dialog stays open.
		JPanel panel_Readings = new JPanel();
		panel_Readings.setLayout(null);
		panel_Readings.setBounds(10, 546, 534, 71);
		tabPane.addTab("Readings", null, panel_Readings, null);
		
		// Each reading label and field starts hidden and only the type switch reveals it.
		// Temperature and Input 1 share the first row position, and Humidity and Input 2 share the
		// second.
		temperatureReadingLabel = new JLabel("Temperature");
		temperatureReadingLabel.setBounds(10, 43, 82, 14);
		temperatureReadingLabel.setVisible(false);
		panel_Readings.add(temperatureReadingLabel);
		
		input1Label = new JLabel("Input 1");
		input1Label.setBounds(10, 43, 82, 14);
		input1Label.setVisible(false);
		panel_Readings.add(input1Label);
		
		humidityReadingLabel = new JLabel("Humidity");
		humidityReadingLabel.setBounds(10, 79, 82, 14);
		humidityReadingLabel.setVisible(false);
		panel_Readings.add(humidityReadingLabel);
		
		input2Label = new JLabel("Input 2");
		input2Label.setBounds(10, 79, 82, 14);
		input2Label.setVisible(false);
		panel_Readings.add(input2Label);
		
		// Bar. pressure, Input 3, Setpoint and Reed Switch all share the third row position, and
		// Light level, Input 4 and Override share the fourth, so showing two of a group at once
		// would draw them on top of each other.
		pressureReadingLabel = new JLabel("Bar. pressure");
		pressureReadingLabel.setBounds(10, 115, 82, 14);
		pressureReadingLabel.setVisible(false);
		panel_Readings.add(pressureReadingLabel);
		
		input3Label = new JLabel("Input 3");
		input3Label.setBounds(10, 115, 82, 14);
		input3Label.setVisible(false);
		panel_Readings.add(input3Label);
		
		lightReadingLabel = new JLabel("Light level");
		lightReadingLabel.setBounds(10, 155, 82, 14);
		lightReadingLabel.setVisible(false);
		panel_Readings.add(lightReadingLabel);
		
		input4Label = new JLabel("Inout 4");
		input4Label.setBounds(10, 155, 82, 14);
		input4Label.setVisible(false);
		panel_Readings.add(input4Label);
		
		setpointReadingLabel = new JLabel("Setpoint");
		setpointReadingLabel.setBounds(10, 115, 82, 14);
		setpointReadingLabel.setVisible(false);
		panel_Readings.add(setpointReadingLabel);
		
		reedSwitchLabel = new JLabel("Reed Switch");
		reedSwitchLabel.setBounds(10, 115, 82, 14);
		reedSwitchLabel.setVisible(false);
		panel_Readings.add(reedSwitchLabel);
		
		overrideLabel = new JLabel("Override");
		overrideLabel.setBounds(10, 155, 82, 14);
		overrideLabel.setVisible(false);
		panel_Readings.add(overrideLabel);
		
		// The battery row sits below the four shared slots at y 249 and, like them, stays hidden
		// until a device type shows it.
		batteryReadingLabel = new JLabel("Battery");
		batteryReadingLabel.setBounds(10, 249, 82, 14);
		batteryReadingLabel.setVisible(false);
		panel_Readings.add(batteryReadingLabel);
		
		// Signal is the only reading row never hidden, so it appears for every device type and
		// stays empty for a type that no case matches.
		signalLabel = new JLabel("Signal");
		signalLabel.setBounds(10, 285, 82, 14);
		panel_Readings.add(signalLabel);
		
		// Reading fields take no initial text; the type switch sets their text from the sensor's
		// getters, with a unit suffix added by string concatenation.
		temperatureReadingField = new JTextField();
		temperatureReadingField.setHorizontalAlignment(SwingConstants.CENTER);
		temperatureReadingField.setEditable(false);
		temperatureReadingField.setBounds(102, 38, 167, 25);
		temperatureReadingField.setVisible(false);
		panel_Readings.add(temperatureReadingField);
		temperatureReadingField.setColumns(10);
		
		input1Field = new JTextField();
		input1Field.setHorizontalAlignment(SwingConstants.CENTER);
		input1Field.setEditable(false);
		input1Field.setBounds(102, 38, 167, 25);
		input1Field.setVisible(false);
		panel_Readings.add(input1Field);
		input1Field.setColumns(10);
		
		humidityReadingField = new JTextField();
		humidityReadingField.setHorizontalAlignment(SwingConstants.CENTER);
		humidityReadingField.setEditable(false);
		humidityReadingField.setColumns(10);
		humidityReadingField.setBounds(102, 74, 167, 25);
		humidityReadingField.setVisible(false);
		panel_Readings.add(humidityReadingField);
		
		input2Field = new JTextField();
		input2Field.setHorizontalAlignment(SwingConstants.CENTER);
		input2Field.setEditable(false);
		input2Field.setColumns(10);
		input2Field.setBounds(102, 74, 167, 25);
		input2Field.setVisible(false);
		panel_Readings.add(input2Field);
		
		pressureReadingField = new JTextField();
		pressureReadingField.setHorizontalAlignment(SwingConstants.CENTER);
		pressureReadingField.setEditable(false);
		pressureReadingField.setColumns(10);
		pressureReadingField.setBounds(102, 110, 167, 25);
		pressureReadingField.setVisible(false);
		panel_Readings.add(pressureReadingField);
		
		input3Field = new JTextField();
		input3Field.setHorizontalAlignment(SwingConstants.CENTER);
		input3Field.setEditable(false);
		input3Field.setColumns(10);
		input3Field.setBounds(102, 110, 167, 25);
		input3Field.setVisible(false);
		panel_Readings.add(input3Field);
		
		lightReadingField = new JTextField();
		lightReadingField.setHorizontalAlignment(SwingConstants.CENTER);
		lightReadingField.setEditable(false);
		lightReadingField.setColumns(10);
		lightReadingField.setBounds(102, 150, 167, 25);
		lightReadingField.setVisible(false);
		panel_Readings.add(lightReadingField);
		
		input4Field = new JTextField();
		input4Field.setHorizontalAlignment(SwingConstants.CENTER);
		input4Field.setEditable(false);
		input4Field.setColumns(10);
		input4Field.setBounds(102, 150, 167, 25);
		input4Field.setVisible(false);
		panel_Readings.add(input4Field);
		
		signalField = new JTextField();
		signalField.setHorizontalAlignment(SwingConstants.CENTER);
		signalField.setEditable(false);
		signalField.setColumns(10);
		signalField.setBounds(102, 280, 167, 25);
		panel_Readings.add(signalField);
		
		batteryField = new JTextField();
		batteryField.setHorizontalAlignment(SwingConstants.CENTER);
		batteryField.setEditable(false);
		batteryField.setColumns(10);
		batteryField.setBounds(102, 244, 167, 25);
		panel_Readings.add(batteryField);
		
		reedSwitchField = new JTextField();
		reedSwitchField.setHorizontalAlignment(SwingConstants.CENTER);
		reedSwitchField.setEditable(false);
		reedSwitchField.setColumns(10);
		reedSwitchField.setBounds(102, 110, 167, 25);
		reedSwitchField.setVisible(false);
		panel_Readings.add(reedSwitchField);
		
		setpointReadingField = new JTextField();
		setpointReadingField.setHorizontalAlignment(SwingConstants.CENTER);
		setpointReadingField.setEditable(false);
		setpointReadingField.setColumns(10);
		setpointReadingField.setBounds(102, 110, 167, 25);
		setpointReadingField.setVisible(false);
		panel_Readings.add(setpointReadingField);
		
		overrideField = new JTextField();
		overrideField.setHorizontalAlignment(SwingConstants.CENTER);
		overrideField.setEditable(false);
		overrideField.setColumns(10);
		overrideField.setBounds(102, 150, 167, 25);
		overrideField.setVisible(false);
		panel_Readings.add(overrideField);
		
		// The three buttons sit on the content pane under the tab pane, so they stay visible
		// whichever page is selected; each sends its own command.
		JButton btnCancel = new JButton("Cancel");
		btnCancel.setBounds(455, 531, 89, 25);
		btnCancel.setActionCommand("close");
		btnCancel.addActionListener(this);
		getContentPane().add(btnCancel);
		
		JButton btnSave = new JButton("Save");
		btnSave.setActionCommand("save");
		btnSave.addActionListener(this);
		btnSave.setBounds(355, 531, 89, 25);
		getContentPane().add(btnSave);
		
		JButton btnFactoryReset = new JButton("Factory Reset");
		btnFactoryReset.setActionCommand("reset");
		btnFactoryReset.addActionListener(this);
		btnFactoryReset.setBounds(10, 531, 114, 25);
		getContentPane().add(btnFactoryReset);
		
		// The device type decides the layout: each case hides the setting rows the type has no
		// limits for, reveals its reading rows and fills them. A value outside 1 to 5 matches no
		// case, leaving every setting row visible and only the empty signal reading shown.
		switch(argSensor.getDeviceType()) {
		case 1:
			// Type 1 keeps only the temperature setting row; the humidity, pressure, light and
			// setpoint rows are hidden.
			humidityLabel.setVisible(false);
			humidityMinSpinner.setVisible(false);
			humidityMaxSpinner.setVisible(false);
			humidityDeltaSpinner.setVisible(false);
			humidityOffsetSpinner.setVisible(false);
			humidityMinEnable.setVisible(false);
			humidityMaxEnable.setVisible(false);
			humidityDeltaEnable.setVisible(false);
			humidityOffsetEnable.setVisible(false);
			
			pressureLabel.setVisible(false);
			pressureMinSpinner.setVisible(false);
			pressureMaxSpinner.setVisible(false);
			pressureDeltaSpinner.setVisible(false);
			pressureOffsetSpinner.setVisible(false);
			pressureMinEnable.setVisible(false);
			pressureMaxEnable.setVisible(false);
			pressureDeltaEnable.setVisible(false);
			pressureOffsetEnable.setVisible(false);
			
			lightLabel.setVisible(false);
			lightMinSpinner.setVisible(false);
			lightMaxSpinner.setVisible(false);
			lightDeltaSpinner.setVisible(false);
			lightOffsetSpinner.setVisible(false);
			lightMinEnable.setVisible(false);
			lightMaxEnable.setVisible(false);
			lightDeltaEnable.setVisible(false);
			lightOffsetEnable.setVisible(false);
			
			setpointLabel.setVisible(false);
			setpointMinSpinner.setVisible(false);
			setpointMaxSpinner.setVisible(false);
			setpointDeltaSpinner.setVisible(false);
			setpointOffsetSpinner.setVisible(false);
			setpointMinEnable.setVisible(false);
			setpointMaxEnable.setVisible(false);
			setpointDeltaEnable.setVisible(false);
			setpointOffsetEnable.setVisible(false);
			
			temperatureReadingLabel.setVisible(true);
			temperatureReadingField.setVisible(true);
			
			batteryReadingLabel.setVisible(true);
			batteryField.setVisible(true);
			
			// Shows Celsius and, through BitOps.toFahrenheit, Fahrenheit side by side in one
			// field.
			temperatureReadingField.setText(argSensor.getTemperature() + "°C - "+BitOps.toFahrenheit(argSensor.getTemperature()) + "°F");
			batteryField.setText(argSensor.getVoltage()+"V");
			signalField.setText(argSensor.getRssi() + "dB");
			break;
		// Type 2 always drops the setpoint row; the humidity and light rows are kept or dropped by
		// the two sensor flags checked next.
		case 2:
			setpointLabel.setVisible(false);
			setpointMinSpinner.setVisible(false);
			setpointMaxSpinner.setVisible(false);
			setpointDeltaSpinner.setVisible(false);
			setpointOffsetSpinner.setVisible(false);
			setpointMinEnable.setVisible(false);
			setpointMaxEnable.setVisible(false);
			setpointDeltaEnable.setVisible(false);
			setpointOffsetEnable.setVisible(false);
			
			// Without the subtype feature the humidity setting row is hidden, but its reading
			// field is only disabled, so it is still shown below and still receives the
			// getHumidity text.
			if(!argSensor.hasSubtypeFeature()) {
				humidityLabel.setVisible(false);
				humidityMinSpinner.setVisible(false);
				humidityMaxSpinner.setVisible(false);
				humidityDeltaSpinner.setVisible(false);
				humidityOffsetSpinner.setVisible(false);
				humidityMinEnable.setVisible(false);
				humidityMaxEnable.setVisible(false);
				humidityDeltaEnable.setVisible(false);
				humidityOffsetEnable.setVisible(false);
				
				humidityReadingField.setEnabled(false);
			}
			
			// The same pattern applies to light: the setting row is hidden without the type two
			// variant, while the reading field is only disabled.
			if(!argSensor.isTypeTwoVariant()) {
				lightLabel.setVisible(false);
				lightMinSpinner.setVisible(false);
				lightMaxSpinner.setVisible(false);
				lightDeltaSpinner.setVisible(false);
				lightOffsetSpinner.setVisible(false);
				lightMinEnable.setVisible(false);
				lightMaxEnable.setVisible(false);
				lightDeltaEnable.setVisible(false);
				lightOffsetEnable.setVisible(false);
				
				lightReadingField.setEnabled(false);
			}
			
			temperatureReadingLabel.setVisible(true);
			temperatureReadingField.setVisible(true);
			
			humidityReadingLabel.setVisible(true);
			humidityReadingField.setVisible(true);
			
			pressureReadingLabel.setVisible(true);
			pressureReadingField.setVisible(true);
			
			lightReadingLabel.setVisible(true);
			lightReadingField.setVisible(true);
			
			batteryReadingLabel.setVisible(true);
			batteryField.setVisible(true);
			
			temperatureReadingField.setText(argSensor.getTemperature() + "°C - "+BitOps.toFahrenheit(argSensor.getTemperature()) + "°F");
			humidityReadingField.setText(argSensor.getHumidity() + "%");
			pressureReadingField.setText(argSensor.getPressure() + "kPa");
			// The light slot shows getAuxReading with an lx suffix.
			lightReadingField.setText(argSensor.getAuxReading() + "lx");
			
			batteryField.setText(argSensor.getVoltage()+"V");
			signalField.setText(argSensor.getRssi() + "dB");
			break;
		// Type 3 keeps the temperature row and, with the subtype feature, the humidity row, and it
		// shows a reed switch reading in the third row slot.
		case 3:
			pressureLabel.setVisible(false);
			pressureMinSpinner.setVisible(false);
			pressureMaxSpinner.setVisible(false);
			pressureDeltaSpinner.setVisible(false);
			pressureOffsetSpinner.setVisible(false);
			pressureMinEnable.setVisible(false);
			pressureMaxEnable.setVisible(false);
			pressureDeltaEnable.setVisible(false);
			pressureOffsetEnable.setVisible(false);
			
			lightLabel.setVisible(false);
			lightMinSpinner.setVisible(false);
			lightMaxSpinner.setVisible(false);
			lightDeltaSpinner.setVisible(false);
			lightOffsetSpinner.setVisible(false);
			lightMinEnable.setVisible(false);
			lightMaxEnable.setVisible(false);
			lightDeltaEnable.setVisible(false);
			lightOffsetEnable.setVisible(false);
			
			setpointLabel.setVisible(false);
			setpointMinSpinner.setVisible(false);
			setpointMaxSpinner.setVisible(false);
			setpointDeltaSpinner.setVisible(false);
			setpointOffsetSpinner.setVisible(false);
			setpointMinEnable.setVisible(false);
			setpointMaxEnable.setVisible(false);
			setpointDeltaEnable.setVisible(false);
			setpointOffsetEnable.setVisible(false);
			
			if(!argSensor.hasSubtypeFeature()) {
				humidityLabel.setVisible(false);
				humidityMinSpinner.setVisible(false);
				humidityMaxSpinner.setVisible(false);
				humidityDeltaSpinner.setVisible(false);
				humidityOffsetSpinner.setVisible(false);
				humidityMinEnable.setVisible(false);
				humidityMaxEnable.setVisible(false);
				humidityDeltaEnable.setVisible(false);
				humidityOffsetEnable.setVisible(false);
				
				humidityReadingField.setEnabled(false);
			}
			
			temperatureReadingLabel.setVisible(true);
			temperatureReadingField.setVisible(true);
			
			humidityReadingLabel.setVisible(true);
			humidityReadingField.setVisible(true);
			
			reedSwitchLabel.setVisible(true);
			reedSwitchField.setVisible(true);
			
			batteryReadingLabel.setVisible(true);
			batteryField.setVisible(true);
			
			temperatureReadingField.setText(argSensor.getTemperature() + "°C - "+BitOps.toFahrenheit(argSensor.getTemperature()) + "°F");
			humidityReadingField.setText(argSensor.getHumidity() + "%");
			// The switch state arrives as a string and is shown as is, with no unit suffix.
			reedSwitchField.setText(argSensor.getSwitchState());
			
			batteryField.setText(argSensor.getVoltage()+"V");
			signalField.setText(argSensor.getRssi() + "dB");
			break;
		// Type 4 keeps temperature, setpoint and, with the subtype feature, humidity settings; its
		// readings place setpoint and override in the third and fourth slots.
		case 4:
			pressureLabel.setVisible(false);
			pressureMinSpinner.setVisible(false);
			pressureMaxSpinner.setVisible(false);
			pressureDeltaSpinner.setVisible(false);
			pressureOffsetSpinner.setVisible(false);
			pressureMinEnable.setVisible(false);
			pressureMaxEnable.setVisible(false);
			pressureDeltaEnable.setVisible(false);
			pressureOffsetEnable.setVisible(false);
			
			lightLabel.setVisible(false);
			lightMinSpinner.setVisible(false);
			lightMaxSpinner.setVisible(false);
			lightDeltaSpinner.setVisible(false);
			lightOffsetSpinner.setVisible(false);
			lightMinEnable.setVisible(false);
			lightMaxEnable.setVisible(false);
			lightDeltaEnable.setVisible(false);
			lightOffsetEnable.setVisible(false);
			
			if(!argSensor.hasSubtypeFeature()) {
				humidityLabel.setVisible(false);
				humidityMinSpinner.setVisible(false);
				humidityMaxSpinner.setVisible(false);
				humidityDeltaSpinner.setVisible(false);
				humidityOffsetSpinner.setVisible(false);
				humidityMinEnable.setVisible(false);
				humidityMaxEnable.setVisible(false);
				humidityDeltaEnable.setVisible(false);
				humidityOffsetEnable.setVisible(false);
				
				humidityReadingField.setEnabled(false);
			}
			
			// Without the type four variant the override field is disabled, yet it is still shown
			// and filled below.
			if(!argSensor.isTypeFourVariant()) {
				overrideField.setEnabled(false);
			}
			
			temperatureReadingLabel.setVisible(true);
			temperatureReadingField.setVisible(true);
			
			humidityReadingLabel.setVisible(true);
			humidityReadingField.setVisible(true);
			
			setpointReadingLabel.setVisible(true);
			setpointReadingField.setVisible(true);
			
			overrideLabel.setVisible(true);
			overrideField.setVisible(true);
			
			batteryReadingLabel.setVisible(true);
			batteryField.setVisible(true);
			
			temperatureReadingField.setText(argSensor.getTemperature() + "°C - "+BitOps.toFahrenheit(argSensor.getTemperature()) + "°F");
			humidityReadingField.setText(argSensor.getHumidity() + "%");
			// The setpoint slot shows getZeroLevel with a percent suffix.
			setpointReadingField.setText(argSensor.getZeroLevel()+"%");
			overrideField.setText(argSensor.getOverride());
			
			batteryField.setText(argSensor.getBattery()+"V");
			signalField.setText(argSensor.getRssi() + "dB");
			break;
		// Type 5 hides every setting row and every column heading, leaving the Settings page
		// empty, and shows four generic inputs in place of named measurements.
		case 5:
			temperatureLabel.setVisible(false);
			temperatureMinSpinner.setVisible(false);
			temperatureMaxSpinner.setVisible(false);
			temperatureDeltaSpinner.setVisible(false);
			temperatureOffsetSpinner.setVisible(false);
			temperatureMinEnable.setVisible(false);
			temperatureMaxEnable.setVisible(false);
			temperatureDeltaEnable.setVisible(false);
			temperatureOffsetEnable.setVisible(false);
			
			humidityLabel.setVisible(false);
			humidityMinSpinner.setVisible(false);
			humidityMaxSpinner.setVisible(false);
			humidityDeltaSpinner.setVisible(false);
			humidityOffsetSpinner.setVisible(false);
			humidityMinEnable.setVisible(false);
			humidityMaxEnable.setVisible(false);
			humidityDeltaEnable.setVisible(false);
			humidityOffsetEnable.setVisible(false);
			
			pressureLabel.setVisible(false);
			pressureMinSpinner.setVisible(false);
			pressureMaxSpinner.setVisible(false);
			pressureDeltaSpinner.setVisible(false);
			pressureOffsetSpinner.setVisible(false);
			pressureMinEnable.setVisible(false);
			pressureMaxEnable.setVisible(false);
			pressureDeltaEnable.setVisible(false);
			pressureOffsetEnable.setVisible(false);
			
			lightLabel.setVisible(false);
			lightMinSpinner.setVisible(false);
			lightMaxSpinner.setVisible(false);
			lightDeltaSpinner.setVisible(false);
			lightOffsetSpinner.setVisible(false);
			lightMinEnable.setVisible(false);
			lightMaxEnable.setVisible(false);
			lightDeltaEnable.setVisible(false);
			lightOffsetEnable.setVisible(false);
			
			setpointLabel.setVisible(false);
			setpointMinSpinner.setVisible(false);
			setpointMaxSpinner.setVisible(false);
			setpointDeltaSpinner.setVisible(false);
			setpointOffsetSpinner.setVisible(false);
			setpointMinEnable.setVisible(false);
			setpointMaxEnable.setVisible(false);
			setpointDeltaEnable.setVisible(false);
			setpointOffsetEnable.setVisible(false);
			
			minLabel.setVisible(false);
			maxLabel.setVisible(false);
			deltaLabel.setVisible(false);
			lblOffset.setVisible(false);
			
			input1Label.setVisible(true);
			input1Field.setVisible(true);
			// Inputs 1 to 4 take their text from formatReading with indexes 0 to 3 in turn.
			input1Field.setText(argSensor.formatReading(0));
			
			input2Label.setVisible(true);
			input2Field.setVisible(true);
			input2Field.setText(argSensor.formatReading(1));
			
			input3Label.setVisible(true);
			input3Field.setVisible(true);
			input3Field.setText(argSensor.formatReading(2));
			
			input4Label.setVisible(true);
			input4Field.setVisible(true);
			input4Field.setText(argSensor.formatReading(3));
			
			// Hides the battery field; its label was never revealed for this type, so the whole
			// battery row stays hidden.
			batteryField.setVisible(false);
			signalField.setText(argSensor.getRssi() + "dB");
			break;
		}
	}

	/**
	 * Handles each command raised by this dialog's own controls on the event dispatch thread; a
	 * command that matches no case does nothing.
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		// Switching on a String throws NullPointerException on a null command, but each control
		// wired to this listener in the constructor sets its command first.
		switch(e.getActionCommand()) {
		case "close":
			// Hiding and then disposing releases the dialog's window resources and, because it is
			// modal, lets the caller's blocked setVisible(true) return; the sensor is left
			// untouched.
			this.setVisible(false);
			this.dispose();
			break;
		case "save":
			// Each commitEdit pushes text typed into a spinner's editor into its model, so a value
			// still being typed when Save is pressed is not lost. A ParseException from unparsable
			// text is swallowed and leaves the model at its last valid value; each spinner has its
			// own try so one bad entry does not stop the others from committing.
			try {
				batterySpinner.commitEdit();
			}catch(Exception e1) {}
			try {
				intervalSpinner.commitEdit();
			}catch(Exception e1) {}
			try {
				timeoutSpinner.commitEdit();
			}catch(Exception e1) {}
			try {
				temperatureMinSpinner.commitEdit();
			}catch(Exception e1) {}
			try {
				humidityMinSpinner.commitEdit();
			}catch(Exception e1) {}
			try {
				setpointMinSpinner.commitEdit();
			}catch(Exception e1) {}
			try {
				pressureMinSpinner.commitEdit();
			}catch(Exception e1) {}
			try {
				lightMinSpinner.commitEdit();
			}catch(Exception e1) {}
			try {
				lightMaxSpinner.commitEdit();
			}catch(Exception e1) {}
			try {
				pressureMaxSpinner.commitEdit();
			}catch(Exception e1) {}
			try {
				setpointMaxSpinner.commitEdit();
			}catch(Exception e1) {}
			try {
				humidityMaxSpinner.commitEdit();
			}catch(Exception e1) {}
			try {
				temperatureMaxSpinner.commitEdit();
			}catch(Exception e1) {}
			try {
				temperatureDeltaSpinner.commitEdit();
			}catch(Exception e1) {}
			try {
				humidityDeltaSpinner.commitEdit();
			}catch(Exception e1) {}
			try {
				setpointDeltaSpinner.commitEdit();
			}catch(Exception e1) {}
			try {
				pressureDeltaSpinner.commitEdit();
			}catch(Exception e1) {}
			try {
				lightDeltaSpinner.commitEdit();
			}catch(Exception e1) {}
			
			// Twelve slots fit the largest case, type 2, with four measurements times delta, min
			// and max. index counts the filled slots and is also the next free slot.
			int[] tempOption = new int[12];
			int[] tempType = new int[12];
			double[] tempValue = new double[12];
			int index = 0;
			
			// Name and location are written before any check, so they reach the sensor object even
			// if the radio checks below stop the save.
			sensor.setName(nameField.getText());
			sensor.setLocation(locationField.getText());
			
			// Only enable boxes of the sensor's own type are collected. Option codes are 4 for
			// delta, 5 for min and 6 for max, and the cases use type codes 2 for temperature, 3
			// humidity, 4 pressure, 5 light and 7 setpoint. Entries follow a fixed order,
			// measurement by measurement, with delta before min before max.
			switch(sensor.getDeviceType()) {
			case 1:
				if(temperatureDeltaEnable.isSelected()) {
					// Writing slot 0 directly matches writing slot index, since index is still
					// zero at the first entry.
					tempOption[0] = 4;
					tempType[0] = 2;
					// Reading through Number works for both the double models and the integer
					// models of humidity, setpoint and light.
					tempValue[0] = ((Number) temperatureDeltaSpinner.getValue()).doubleValue();
					index++;
				}
				if(temperatureMinEnable.isSelected()) {
					tempOption[index] = 5;
					tempType[index] = 2;
					tempValue[index] = ((Number) temperatureMinSpinner.getValue()).doubleValue();
					index++;
				}
				if(temperatureMaxEnable.isSelected()) {
					tempOption[index] = 6;
					tempType[index] = 2;
					tempValue[index] = ((Number) temperatureMaxSpinner.getValue()).doubleValue();
					index++;
				}
				break;
			// Type 2 collects all four of its measurements, at most twelve entries. With
			// temperature min and humidity max ticked, the arrays become option {5, 6}, type {2,
			// 3}, value {temperature min, humidity max}, and index ends at 2.
			case 2:
				if(temperatureDeltaEnable.isSelected()) {
					tempOption[0] = 4;
					tempType[0] = 2;
					tempValue[0] = ((Number) temperatureDeltaSpinner.getValue()).doubleValue();
					index++;
				}
				if(temperatureMinEnable.isSelected()) {
					tempOption[index] = 5;
					tempType[index] = 2;
					tempValue[index] = ((Number) temperatureMinSpinner.getValue()).doubleValue();
					index++;
				}
				if(temperatureMaxEnable.isSelected()) {
					tempOption[index] = 6;
					tempType[index] = 2;
					tempValue[index] = ((Number) temperatureMaxSpinner.getValue()).doubleValue();
					index++;
				}
				
				// Humidity entries are collected whenever their boxes are ticked, whether or not
				// the humidity row was visible; a hidden box cannot be ticked, so it contributes
				// nothing.
				if(humidityDeltaEnable.isSelected()) {
					tempOption[index] = 4;
					tempType[index] = 3;
					tempValue[index] = ((Number) humidityDeltaSpinner.getValue()).doubleValue();
					index++;
				}
				if(humidityMinEnable.isSelected()) {
					tempOption[index] = 5;
					tempType[index] = 3;
					tempValue[index] = ((Number) humidityMinSpinner.getValue()).doubleValue();
					index++;
				}
				if(humidityMaxEnable.isSelected()) {
					tempOption[index] = 6;
					tempType[index] = 3;
					tempValue[index] = ((Number) humidityMaxSpinner.getValue()).doubleValue();
					index++;
				}
				
				// Pressure entries carry type code 4.
				if(pressureDeltaEnable.isSelected()) {
					tempOption[index] = 4;
					tempType[index] = 4;
					tempValue[index] = ((Number) pressureDeltaSpinner.getValue()).doubleValue();
					index++;
				}
				if(pressureMinEnable.isSelected()) {
					tempOption[index] = 5;
					tempType[index] = 4;
					tempValue[index] = ((Number) pressureMinSpinner.getValue()).doubleValue();
					index++;
				}
				if(pressureMaxEnable.isSelected()) {
					tempOption[index] = 6;
					tempType[index] = 4;
					tempValue[index] = ((Number) pressureMaxSpinner.getValue()).doubleValue();
					index++;
				}
				
				// Light entries carry type code 5; the light spinners hold integers, converted to
				// double on the way in.
				if(lightDeltaEnable.isSelected()) {
					tempOption[index] = 4;
					tempType[index] = 5;
					tempValue[index] = ((Number) lightDeltaSpinner.getValue()).doubleValue();
					index++;
				}
				if(lightMinEnable.isSelected()) {
					tempOption[index] = 5;
					tempType[index] = 5;
					tempValue[index] = ((Number) lightMinSpinner.getValue()).doubleValue();
					index++;
				}
				if(lightMaxEnable.isSelected()) {
					tempOption[index] = 6;
					tempType[index] = 5;
					tempValue[index] = ((Number) lightMaxSpinner.getValue()).doubleValue();
					index++;
				}
				break;
			// Type 3 collects temperature and humidity only, at most six entries.
			case 3:
				if(temperatureDeltaEnable.isSelected()) {
					tempOption[0] = 4;
					tempType[0] = 2;
					tempValue[0] = ((Number) temperatureDeltaSpinner.getValue()).doubleValue();
					index++;
				}
				if(temperatureMinEnable.isSelected()) {
					tempOption[index] = 5;
					tempType[index] = 2;
					tempValue[index] = ((Number) temperatureMinSpinner.getValue()).doubleValue();
					index++;
				}
				if(temperatureMaxEnable.isSelected()) {
					tempOption[index] = 6;
					tempType[index] = 2;
					tempValue[index] = ((Number) temperatureMaxSpinner.getValue()).doubleValue();
					index++;
				}
				
				if(humidityDeltaEnable.isSelected()) {
					tempOption[index] = 4;
					tempType[index] = 3;
					tempValue[index] = ((Number) humidityDeltaSpinner.getValue()).doubleValue();
					index++;
				}
				if(humidityMinEnable.isSelected()) {
					tempOption[index] = 5;
					tempType[index] = 3;
					tempValue[index] = ((Number) humidityMinSpinner.getValue()).doubleValue();
					index++;
				}
				if(humidityMaxEnable.isSelected()) {
					tempOption[index] = 6;
					tempType[index] = 3;
					tempValue[index] = ((Number) humidityMaxSpinner.getValue()).doubleValue();
					index++;
				}
				break;
			// Type 4 adds setpoint entries with type code 7, at most nine entries.
			case 4:
				if(temperatureDeltaEnable.isSelected()) {
					tempOption[0] = 4;
					tempType[0] = 2;
					tempValue[0] = ((Number) temperatureDeltaSpinner.getValue()).doubleValue();
					index++;
				}
				if(temperatureMinEnable.isSelected()) {
					tempOption[index] = 5;
					tempType[index] = 2;
					tempValue[index] = ((Number) temperatureMinSpinner.getValue()).doubleValue();
					index++;
				}
				if(temperatureMaxEnable.isSelected()) {
					tempOption[index] = 6;
					tempType[index] = 2;
					tempValue[index] = ((Number) temperatureMaxSpinner.getValue()).doubleValue();
					index++;
				}
				
				if(humidityDeltaEnable.isSelected()) {
					tempOption[index] = 4;
					tempType[index] = 3;
					tempValue[index] = ((Number) humidityDeltaSpinner.getValue()).doubleValue();
					index++;
				}
				if(humidityMinEnable.isSelected()) {
					tempOption[index] = 5;
					tempType[index] = 3;
					tempValue[index] = ((Number) humidityMinSpinner.getValue()).doubleValue();
					index++;
				}
				if(humidityMaxEnable.isSelected()) {
					tempOption[index] = 6;
					tempType[index] = 3;
					tempValue[index] = ((Number) humidityMaxSpinner.getValue()).doubleValue();
					index++;
				}
				
				if(setpointDeltaEnable.isSelected()) {
					tempOption[index] = 4;
					tempType[index] = 7;
					tempValue[index] = ((Number) setpointDeltaSpinner.getValue()).doubleValue();
					index++;
				}
				if(setpointMinEnable.isSelected()) {
					tempOption[index] = 5;
					tempType[index] = 7;
					tempValue[index] = ((Number) setpointMinSpinner.getValue()).doubleValue();
					index++;
				}
				if(setpointMaxEnable.isSelected()) {
					tempOption[index] = 6;
					tempType[index] = 7;
					tempValue[index] = ((Number) setpointMaxSpinner.getValue()).doubleValue();
					index++;
				}
				break;
			// Type 5 and any unknown type collect no thresholds, so index stays 0 and no threshold
			// message is sent.
			default:
				break;
			}
			
			// A threshold message is built and queued only when at least one limit was collected;
			// the scratch arrays are cut to index entries so their length tells thresholdMessage
			// how many limits follow.
			if(index > 0) {
				int[] option = new int[index];
				int[] type = new int[index];
				double[] value = new double[index];
				
				for(int i = 0;i < option.length;i++) {
					option[i] = tempOption[i];
					type[i] = tempType[i];
					value[i] = tempValue[i];
				}
				
				// The serial names the target both inside the message and in the queue entry.
				byte[] msg = AirConfig.thresholdMessage(sensor.getSerial(),option,type,value);
				
				AirConfig.queueSensor(sensor.getSerial(), msg, true);
			}
			
			// The radio block runs only when edit Radio is ticked; otherwise the sensor's radio
			// settings stay as loaded and no network message is queued.
			if(editRadioBox.isSelected()) {
				// Each check returns early with the dialog still open; a threshold message queued
				// above stays queued, and DeviceManager is not updated until a later Save passes.
				if(networkIdField.getText().length() != 8) {
					JOptionPane.showMessageDialog(this, "Invalid Network ID!", "Network ID error", JOptionPane.ERROR_MESSAGE);
					return;
				}
				if(aesKeyField.getText().length() != 32) {
					JOptionPane.showMessageDialog(this, "Invalid AES Key!", "AES error", JOptionPane.ERROR_MESSAGE);
					return;
				}
				// A channel value with none of bits 0 to 3 set is refused before any radio field
				// is written into the sensor.
				if(!channel0Box.isSelected() && !channel1Box.isSelected() && !channel2Box.isSelected() && !channel3Box.isSelected()) {
					JOptionPane.showMessageDialog(this, "At least one channel needs to be active!", "Channel error", JOptionPane.ERROR_MESSAGE);
					return;
				}
				
				// bits 0-3 mark the active channels, bits 4-6 encode how many are active
				int channelAmount = 0;
				int newChannel = 0;
				if(channel0Box.isSelected()) {
					channelAmount++;
					// Bit 0 is set on a zero base rather than on newChannel, which gives the same
					// result because newChannel is still 0 at this step.
					newChannel = BitOps.setBit(0, 0);
				}
				if(channel1Box.isSelected()) {
					channelAmount++;
					newChannel = BitOps.setBit(newChannel, 1);
				}
				if(channel2Box.isSelected()) {
					channelAmount++;
					newChannel = BitOps.setBit(newChannel, 2);
				}
				if(channel3Box.isSelected()) {
					channelAmount++;
					newChannel = BitOps.setBit(newChannel, 3);
				}
				
				// The count bits equal the number of active channels shifted left by four: one
				// sets bit 4 (16), two sets bit 5 (32), three sets bits 4 and 5 (48), four sets
				// bit 6 (64). With channels 0 and 2 ticked the low bits give 5, the count adds 32,
				// and 37 is stored.
				switch(channelAmount) {
				case 1:
					newChannel = BitOps.setBit(newChannel,4);
					break;
				case 2:
					newChannel = BitOps.setBit(newChannel, 5);
					break;
				case 3:	
					newChannel = BitOps.setBit(newChannel,4);
					newChannel = BitOps.setBit(newChannel, 5);
					break;
				case 4:
					newChannel = BitOps.setBit(newChannel, 6);
					break;
				}
				
				// Radio values are written into the sensor only after every check has passed, then
				// one network message built from the updated sensor is queued.
				sensor.setNetworkId(networkIdField.getText());
				sensor.setAes(aesKeyField.getText());
				sensor.setChannel(newChannel);
				sensor.setPower(powerLevelBox.getSelectedIndex());
				// If a commit above failed, these casts read the spinner's last valid Integer
				// rather than the rejected text.
				sensor.setTimeout((int)timeoutSpinner.getValue());
				sensor.setInterval((int)intervalSpinner.getValue());
				sensor.setBattery((int)batterySpinner.getValue());
				
				AirConfig.queueSensor(sensor.getSerial(), AirConfig.getSensorNetworkMessage(sensor), true);
			}
			
			// Registration runs on every Save that passes the radio checks, with or without
			// thresholds or radio changes.
			DeviceManager.registerSensorInfo(sensor);
			
			// Closing here returns control to the caller of setVisible(true) once all queueing and
			// registration are done.
			this.setVisible(false);
			this.dispose();
			break;
		case "checkbox":
			// Re-derives the enabled state of every threshold and offset spinner from its own box,
			// whatever box fired, so no spinner can drift from its box; hidden rows are included,
			// and their boxes stay unticked since they cannot be clicked.
			if(temperatureMinEnable.isSelected())
				temperatureMinSpinner.setEnabled(true);
			else
				temperatureMinSpinner.setEnabled(false);
			
			if(temperatureMaxEnable.isSelected())
				temperatureMaxSpinner.setEnabled(true);
			else
				temperatureMaxSpinner.setEnabled(false);
			
			if(temperatureDeltaEnable.isSelected())
				temperatureDeltaSpinner.setEnabled(true);
			else
				temperatureDeltaSpinner.setEnabled(false);
			
			if(humidityMinEnable.isSelected())
				humidityMinSpinner.setEnabled(true);
			else
				humidityMinSpinner.setEnabled(false);
			
			if(setpointMinEnable.isSelected())
				setpointMinSpinner.setEnabled(true);
			else
				setpointMinSpinner.setEnabled(false);
			
			if(pressureMinEnable.isSelected())
				pressureMinSpinner.setEnabled(true);
			else
				pressureMinSpinner.setEnabled(false);
			
			if(lightMinEnable.isSelected())
				lightMinSpinner.setEnabled(true);
			else
				lightMinSpinner.setEnabled(false);
			
			if(humidityMaxEnable.isSelected())
				humidityMaxSpinner.setEnabled(true);
			else
				humidityMaxSpinner.setEnabled(false);
			
			if(setpointMaxEnable.isSelected())
				setpointMaxSpinner.setEnabled(true);
			else
				setpointMaxSpinner.setEnabled(false);
			
			if(pressureMaxEnable.isSelected())
				pressureMaxSpinner.setEnabled(true);
			else
				pressureMaxSpinner.setEnabled(false);
			
			if(lightMaxEnable.isSelected())
				lightMaxSpinner.setEnabled(true);
			else
				lightMaxSpinner.setEnabled(false);
			
			if(humidityDeltaEnable.isSelected())
				humidityDeltaSpinner.setEnabled(true);
			else
				humidityDeltaSpinner.setEnabled(false);
			
			if(setpointDeltaEnable.isSelected())
				setpointDeltaSpinner.setEnabled(true);
			else
				setpointDeltaSpinner.setEnabled(false);
			
			if(pressureDeltaEnable.isSelected())
				pressureDeltaSpinner.setEnabled(true);
			else
				pressureDeltaSpinner.setEnabled(false);
			
			if(lightDeltaEnable.isSelected())
				lightDeltaSpinner.setEnabled(true);
			else
				lightDeltaSpinner.setEnabled(false);
			
			// Offset spinners get the same treatment as the thresholds, each following its own
			// enable box.
			if(temperatureOffsetEnable.isSelected())
				temperatureOffsetSpinner.setEnabled(true);
			else
				temperatureOffsetSpinner.setEnabled(false);
			
			if(humidityOffsetEnable.isSelected())
				humidityOffsetSpinner.setEnabled(true);
			else
				humidityOffsetSpinner.setEnabled(false);
			
			if(setpointOffsetEnable.isSelected())
				setpointOffsetSpinner.setEnabled(true);
			else
				setpointOffsetSpinner.setEnabled(false);
			
			if(pressureOffsetEnable.isSelected())
				pressureOffsetSpinner.setEnabled(true);
			else
				pressureOffsetSpinner.setEnabled(false);
			
			if(lightOffsetEnable.isSelected())
				lightOffsetSpinner.setEnabled(true);
			else
				lightOffsetSpinner.setEnabled(false);
			break;
		case "radio":
			// Enables or disables all ten radio controls together to match the edit Radio box, so
			// the section is either fully editable or fully locked.
			if(editRadioBox.isSelected()) {
				networkIdField.setEnabled(true);
				aesKeyField.setEnabled(true);

				channel3Box.setEnabled(true);
				channel2Box.setEnabled(true);
				channel1Box.setEnabled(true);
				channel0Box.setEnabled(true);

				timeoutSpinner.setEnabled(true);
				powerLevelBox.setEnabled(true);
				batterySpinner.setEnabled(true);
				intervalSpinner.setEnabled(true);
			}else {
				networkIdField.setEnabled(false);
				aesKeyField.setEnabled(false);

				channel3Box.setEnabled(false);
				channel2Box.setEnabled(false);
				channel1Box.setEnabled(false);
				channel0Box.setEnabled(false);

				timeoutSpinner.setEnabled(false);
				powerLevelBox.setEnabled(false);
				batterySpinner.setEnabled(false);
				intervalSpinner.setEnabled(false);
			}
			break;
		case "reset":
			// Overwrites the sensor's radio settings with values held by AirConfig, queues a
			// network message built from them and closes the dialog. It runs whether or not edit
			// Radio is ticked, shows no prompt first, and does not call
			// DeviceManager.registerSensorInfo.
			sensor.setNetworkId(AirConfig.shortHexTag);
			sensor.setAes(AirConfig.longHexTag);
			sensor.setChannel(AirConfig.gridCellWidth);
			sensor.setPower(AirConfig.gridGap);
			sensor.setTimeout(AirConfig.defaultDelay);
			sensor.setInterval(AirConfig.longDelay);
			sensor.setBattery(AirConfig.mode);
			
			
			// The message is built from the sensor after the values above are written, so it
			// carries the reset values, queued with the same flag as Save.
			AirConfig.queueSensor(sensor.getSerial(), AirConfig.getSensorNetworkMessage(sensor), true);
			
			// Hides and disposes the dialog as Cancel does, leaving any name or threshold edits
			// unsaved.
			this.setVisible(false);
			this.dispose();
			
			break;
		}
	}
}
