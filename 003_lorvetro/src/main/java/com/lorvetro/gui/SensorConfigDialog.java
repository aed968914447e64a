/*
 * Shows a modal Swing dialog for one sensor and, on Save, writes the edited settings back into
 * that same Sensor object and out to the controller. The constructor fills three tabs from the
 * Sensor and DeviceAnnouncement it receives, then hides the threshold rows that the sensor type
 * does not support. Every button and checkbox sends its events to actionPerformed, which branches
 * on the action command. "checkbox" keeps each threshold spinner enabled only while its box is
 * ticked. "save" checks the BACnet ID with the radio, copies the values into the sensor, calls
 * ConfigCommands.saveSensor and sends the ticked thresholds. "close" disposes the dialog.
 * AirConfig.sensorSaved is set true by Save and false by Cancel.
 */
package com.lorvetro.gui;

import com.lorvetro.sensor.ConfigCommands;
import com.lorvetro.sensor.Sensor;
import com.lorvetro.util.BitUtils;
import com.lorvetro.util.IconLoader;
import com.lorvetro.gui.device.DeviceAnnouncement;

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
 * The dialog is its own ActionListener, so all control flow after construction runs through
 * actionPerformed and depends on the action command strings set in the constructor.
 */
public final class SensorConfigDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 3124515714752308336L;
	/**
	 * The sensor being edited. Save calls setters on this same object, so the caller sees the new
	 * values through its own reference rather than through a return value.
	 */
	private Sensor sensor = null;
	/**
	 * Source of the network, AES key and channel that the Radio tab shows read-only and that Save
	 * copies into the sensor. It is also asked whether the chosen BACnet ID is free.
	 */
	private DeviceAnnouncement radio = null;
	private JTextField serialText;
	private JTextField sensorTypeText;
	private JTextField networkText;
	private JTextField aesKeyText;
	private JTextField nameText;
	private JTextField locationText;
	private JComboBox<String> powerLevelCombo;
	/**
	 * These boxes are display only and stay disabled. Their ticks come from the radio's channel
	 * bits, and Save never reads them.
	 */
	private JCheckBox channel4Check, channel3Check, channel2Check,
			channel1Check;
	private JSpinner intervalSpinner;
	private JSpinner bacnetIdSpinner;
	private JTabbedPane tabPane;
	private JLabel temperatureLabel, humidityLabel, setpointLabel,
			pressureLabel, lightLabel;
	/**
	 * The min, max, delta and offset spinners pair one-to-one with the checkboxes of the same
	 * name. The "checkbox" branch keeps each spinner enabled exactly while its box is selected.
	 * Both start out disabled and unselected, which is consistent with that rule.
	 */
	private JSpinner tempMinSpinner, humidityMinSpinner, setpointMinSpinner,
			pressureMinSpinner, lightMinSpinner;
	private JSpinner lightMaxSpinner, pressureMaxSpinner, setpointMaxSpinner,
			humidityMaxSpinner, tempMaxSpinner;
	private JSpinner tempDeltaSpinner, humidityDeltaSpinner,
			setpointDeltaSpinner, pressureDeltaSpinner, lightDeltaSpinner;
	private JCheckBox tempMinCheck, humidityMinCheck, setpointMinCheck,
			pressureMinCheck, lightMinCheck;
	private JCheckBox tempMaxCheck, humidityMaxCheck, setpointMaxCheck,
			pressureMaxCheck, lightMaxCheck;
	private JCheckBox tempDeltaCheck, humidityDeltaCheck, setpointDeltaCheck,
			pressureDeltaCheck, lightDeltaCheck;
	/**
	 * The offset spinners are committed on Save, but their values are never put into the threshold
	 * arrays that are sent.
	 */
	private JSpinner setpointOffsetSpinner, pressureOffsetSpinner,
			lightOffsetSpinner;
	private JCheckBox setpointOffsetCheck, pressureOffsetCheck,
			lightOffsetCheck;
	private JSpinner tempOffsetSpinner, humidityOffsetSpinner;
	private JCheckBox tempOffsetCheck, humidityOffsetCheck;
	private JLabel minLabel, maxLabel, deltaLabel, secLabel;

	/**
	 * Aircontrol Sensor Manager Setting constructor
	 * 
	 * @param sensor
	 */

	public SensorConfigDialog(Sensor sensor, DeviceAnnouncement radio) {
		// Set window size
		super();
		// Width 569 and height 610 match the minimum size set below, so the window can never
		// shrink smaller than the absolute layout needs.
		setBounds(100, 100, 569, 610);
		// With a null layout, every child must get explicit bounds through setBounds. Nothing
		// moves or stretches when the window is resized.
		getContentPane().setLayout(null);
		setTitle("Link Sensor");
		setIconImage(IconLoader.getIcon());
		this.tabPane = new JTabbedPane(JTabbedPane.TOP);
		this.tabPane.setBounds(5, 125, 538, 395);
		this.sensor = sensor;
		this.radio = radio;

		JPanel panel_Info = new JPanel();
		panel_Info.setBorder(new TitledBorder(UIManager
				.getBorder("TitledBorder.border"), "Sensor Info",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_Info.setBounds(5, 11, 539, 106);
		getContentPane().add(panel_Info);
		panel_Info.setLayout(null);

		JLabel lblSerial = new JLabel("Serial #");
		lblSerial.setBounds(28, 33, 46, 14);
		panel_Info.add(lblSerial);

		// The serial is shown read-only here. On Save it is also the target passed to
		// AirConfig.sendCommand and buildOptionCommand.
		this.serialText = new JTextField(sensor.getSerial());
		this.serialText.setHorizontalAlignment(SwingConstants.CENTER);
		this.serialText.setForeground(Color.RED);
		this.serialText.setEditable(false);
		this.serialText.setBounds(317, 28, 207, 25);
		panel_Info.add(this.serialText);
		this.serialText.setColumns(10);

		JLabel lblSensorType = new JLabel("Sensor Type");
		lblSensorType.setBounds(28, 69, 91, 14);
		panel_Info.add(lblSensorType);

		this.sensorTypeText = new JTextField(this.sensor.getTypeName());
		this.sensorTypeText.setHorizontalAlignment(SwingConstants.CENTER);
		this.sensorTypeText.setForeground(Color.RED);
		this.sensorTypeText.setEditable(false);
		this.sensorTypeText.setColumns(10);
		this.sensorTypeText.setBounds(317, 64, 207, 25);
		panel_Info.add(this.sensorTypeText);
		// Runs after setBounds, so the dialog's size is known when it is centred over the frame.
		// If getFrame returns null, Swing centres the dialog on the screen instead.
		this.setLocationRelativeTo(AirConfig.getFrame());
		// Closing from the title bar disposes the dialog without touching AirConfig.sensorSaved.
		// Only the Cancel and Save paths change that flag.
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setMinimumSize(new Dimension(569, 610));
		// Because the dialog is modal, a caller's setVisible(true) blocks until the dialog is
		// hidden or disposed. The caller can therefore read the sensor and AirConfig.sensorSaved
		// right after that call returns.
		this.setModal(true);
		this.getContentPane().setLayout(null);
		this.getContentPane().add(this.tabPane);

		/*
		 * Naming Panel for tabbed settings
		 */

		JPanel panel_Naming = new JPanel();
		panel_Naming.setLayout(null);
		panel_Naming.setBounds(10, 429, 534, 106);
		tabPane.addTab("Naming", null, panel_Naming, null);

		JLabel lblName = new JLabel("Name");
		lblName.setBounds(28, 33, 46, 14);
		panel_Naming.add(lblName);

		nameText = new JTextField(this.sensor.getName());
		nameText.setHorizontalAlignment(SwingConstants.CENTER);
		nameText.setColumns(10);
		nameText.setBounds(317, 28, 207, 25);
		panel_Naming.add(nameText);

		JLabel lblLocation = new JLabel("Location");
		lblLocation.setBounds(28, 69, 91, 14);
		panel_Naming.add(lblLocation);

		locationText = new JTextField(this.sensor.getLocation());
		locationText.setHorizontalAlignment(SwingConstants.CENTER);
		locationText.setColumns(10);
		locationText.setBounds(317, 64, 207, 25);
		panel_Naming.add(locationText);

		JLabel lblBacnetId = new JLabel("BACnet ID");
		lblBacnetId.setBounds(28, 105, 118, 14);
		panel_Naming.add(lblBacnetId);

		// SpinnerNumberModel throws IllegalArgumentException when the sensor's current ID lies
		// outside 1000 to 990000000. The step of 1000 applies only to the arrow buttons; a typed
		// value such as 1234 is accepted as is. The int arguments make the model hold Integer
		// values, which the (int) casts on Save rely on.
		bacnetIdSpinner = new JSpinner(new SpinnerNumberModel(
				this.sensor.getBacnetId(), 1000, 990000000, 1000));
		bacnetIdSpinner.setBounds(317, 100, 207, 25);
		// The "#" pattern drops grouping separators, so an ID of 1234000 is shown and parsed as
		// 1234000 rather than 1,234,000.
		JSpinner.NumberEditor editor_bacnet = new JSpinner.NumberEditor(
				bacnetIdSpinner, "#");
		bacnetIdSpinner.setEditor(editor_bacnet);
		panel_Naming.add(bacnetIdSpinner);

		/*
		 * Radio panel for tabbed settings
		 */

		JPanel panel_Radio = new JPanel();
		panel_Radio.setBounds(10, 128, 534, 290);
		tabPane.addTab("Radio", null, panel_Radio, null);
		panel_Radio.setLayout(null);

		// Disabled and never read back. Save takes the network and AES key straight from the
		// radio, not from these fields.
		networkText = new JTextField(radio.getNetwork());
		networkText.setHorizontalAlignment(SwingConstants.CENTER);
		networkText.setEnabled(false);
		networkText.setColumns(10);
		networkText.setBounds(317, 28, 207, 25);
		panel_Radio.add(networkText);

		aesKeyText = new JTextField(radio.getAesKey());
		aesKeyText.setHorizontalAlignment(SwingConstants.CENTER);
		aesKeyText.setEnabled(false);
		aesKeyText.setColumns(10);
		aesKeyText.setBounds(168, 64, 356, 25);
		panel_Radio.add(aesKeyText);

		JLabel lblNetwork = new JLabel("Network");
		lblNetwork.setBounds(28, 33, 117, 14);
		panel_Radio.add(lblNetwork);

		JLabel lblAesKey = new JLabel("AES Key");
		lblAesKey.setBounds(28, 69, 101, 14);
		panel_Radio.add(lblAesKey);

		// A position in this list is the power level itself. For example, level 0 selects "-30
		// dBm" and level 5 selects "0 dBm". The loop bound of 9 below must stay equal to the array
		// length.
		String[] dBm = new String[] { "-30 dBm", "-20 dBm", "-15 dBm",
				"-10 dBm", "-5 dBm", "0 dBm", "5 dBm", "7 dBm", "10 dBm" };
		powerLevelCombo = new JComboBox<String>();
		for (int i = 0; i < 9; i++) {
			powerLevelCombo.addItem(dBm[i]);
		}
		((JLabel) powerLevelCombo.getRenderer())
				.setHorizontalAlignment(SwingConstants.CENTER);
		powerLevelCombo.setBounds(366, 136, 118, 25);
		// setSelectedIndex throws IllegalArgumentException for a stored level above 8 or below -1.
		// On Save the selected index is written back unchanged as the power level.
		powerLevelCombo.setSelectedIndex(this.sensor.getPowerLevel());
		panel_Radio.add(powerLevelCombo);

		JLabel lblPowerLevel = new JLabel("Power Level");
		lblPowerLevel.setBounds(28, 141, 117, 14);
		panel_Radio.add(lblPowerLevel);

		JLabel lblChannel = new JLabel("Channel");
		lblChannel.setBounds(28, 105, 117, 14);
		panel_Radio.add(lblChannel);

		channel4Check = new JCheckBox("4");
		channel4Check.setEnabled(false);
		channel4Check.setBounds(486, 100, 38, 25);
		panel_Radio.add(channel4Check);

		channel3Check = new JCheckBox("3");
		channel3Check.setEnabled(false);
		channel3Check.setBounds(446, 100, 38, 25);
		panel_Radio.add(channel3Check);

		channel2Check = new JCheckBox("2");
		channel2Check.setEnabled(false);
		channel2Check.setBounds(406, 100, 38, 25);
		panel_Radio.add(channel2Check);

		channel1Check = new JCheckBox("1");
		channel1Check.setEnabled(false);
		channel1Check.setBounds(366, 100, 38, 25);
		panel_Radio.add(channel1Check);

		// testBit is asked about positions 0 to 3, one for each box from "1" to "4". The channel
		// value is read from the radio, not from the sensor.
		channel1Check.setSelected(BitUtils.testBit(radio.getChannel(), 0));
		channel2Check.setSelected(BitUtils.testBit(radio.getChannel(), 1));
		channel3Check.setSelected(BitUtils.testBit(radio.getChannel(), 2));
		channel4Check.setSelected(BitUtils.testBit(radio.getChannel(), 3));

		// The stored interval must lie within 0 to 65535, or the model constructor throws
		// IllegalArgumentException. The "#" editor keeps large values from showing grouping
		// separators.
		intervalSpinner = new JSpinner(new SpinnerNumberModel(
				this.sensor.getInterval(), 0, 65535, 1));
		intervalSpinner.setBounds(366, 210, 118, 25);
		JSpinner.NumberEditor editor_interval = new JSpinner.NumberEditor(
				intervalSpinner, "#");
		intervalSpinner.setEditor(editor_interval);
		panel_Radio.add(intervalSpinner);

		JLabel lblInterval = new JLabel("Transmission Interval");
		lblInterval.setBounds(28, 215, 158, 14);
		panel_Radio.add(lblInterval);

		secLabel = new JLabel("sec");
		secLabel.setBounds(495, 215, 38, 14);
		panel_Radio.add(secLabel);

		/*
		 * Settings panel for tabbed settings
		 */

		JPanel panel_Settings = new JPanel();
		panel_Settings.setBounds(10, 128, 534, 290);
		tabPane.addTab("Settings", null, panel_Settings, null);
		panel_Settings.setLayout(null);

		// Temperature rows use a Double model stepping by 0.5. The "#.#" editor shows at most one
		// decimal, so 21.0 displays as "21" and 21.5 as "21.5". Values start at 0 and are not
		// loaded from the sensor.
		tempMinSpinner = new JSpinner(new SpinnerNumberModel(0D, -32768D,
				32767D, 0.5D));
		tempMinSpinner.setEnabled(false);
		tempMinSpinner.setBounds(102, 38, 65, 25);
		JSpinner.NumberEditor editor_tempMinSpinner = new JSpinner.NumberEditor(
				tempMinSpinner, "#.#");
		tempMinSpinner.setEditor(editor_tempMinSpinner);
		panel_Settings.add(tempMinSpinner);

		tempMaxSpinner = new JSpinner(new SpinnerNumberModel(0D, -32768D,
				32767D, 0.5D));
		tempMaxSpinner.setEnabled(false);
		tempMaxSpinner.setBounds(211, 38, 65, 25);
		JSpinner.NumberEditor editor_tempMaxSpinner = new JSpinner.NumberEditor(
				tempMaxSpinner, "#.#");
		tempMaxSpinner.setEditor(editor_tempMaxSpinner);
		panel_Settings.add(tempMaxSpinner);

		tempDeltaSpinner = new JSpinner(new SpinnerNumberModel(0D, -32768D,
				32767D, 0.5D));
		tempDeltaSpinner.setEnabled(false);
		tempDeltaSpinner.setBounds(318, 38, 65, 25);
		JSpinner.NumberEditor editor_tempDeltaSpinner = new JSpinner.NumberEditor(
				tempDeltaSpinner, "#.#");
		tempDeltaSpinner.setEditor(editor_tempDeltaSpinner);
		panel_Settings.add(tempDeltaSpinner);

		// -- Column headings --
		this.maxLabel = new JLabel("max");
		this.maxLabel.setHorizontalAlignment(SwingConstants.CENTER);
		this.maxLabel.setBounds(211, 13, 89, 14);
		panel_Settings.add(this.maxLabel);

		this.deltaLabel = new JLabel("delta");
		this.deltaLabel.setHorizontalAlignment(SwingConstants.CENTER);
		this.deltaLabel.setBounds(318, 13, 89, 14);
		panel_Settings.add(this.deltaLabel);

		this.minLabel = new JLabel("min");
		this.minLabel.setHorizontalAlignment(SwingConstants.CENTER);
		this.minLabel.setBounds(102, 13, 89, 14);
		panel_Settings.add(this.minLabel);

		// ---------------------------

		temperatureLabel = new JLabel("Temperature");
		temperatureLabel.setBounds(10, 43, 82, 14);
		panel_Settings.add(temperatureLabel);

		humidityLabel = new JLabel("Humidity");
		humidityLabel.setBounds(10, 79, 82, 14);
		panel_Settings.add(humidityLabel);

		// Humidity rows use Integer models from 0 to 100. On Save each value is widened through
		// Number.doubleValue, so 45 is sent as 45.0.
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

		// Setpoint rows also use whole numbers from 0 to 100, unlike the temperature rows, which
		// allow halves.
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

		// Pressure rows reuse the temperature settings: a Double model from -32768 to 32767, a
		// step of 0.5 and one decimal shown.
		pressureMinSpinner = new JSpinner(new SpinnerNumberModel(0D, -32768D,
				32767D, 0.5D));
		pressureMinSpinner.setEnabled(false);
		pressureMinSpinner.setBounds(102, 146, 65, 25);
		JSpinner.NumberEditor editor_pressureMinSpinner = new JSpinner.NumberEditor(
				pressureMinSpinner, "#.#");
		pressureMinSpinner.setEditor(editor_pressureMinSpinner);
		panel_Settings.add(pressureMinSpinner);

		pressureMaxSpinner = new JSpinner(new SpinnerNumberModel(0D, -32768D,
				32767D, 0.5D));
		pressureMaxSpinner.setEnabled(false);
		pressureMaxSpinner.setBounds(211, 146, 65, 25);
		JSpinner.NumberEditor editor_pressureMaxSpinner = new JSpinner.NumberEditor(
				pressureMaxSpinner, "#.#");
		pressureMaxSpinner.setEditor(editor_pressureMaxSpinner);
		panel_Settings.add(pressureMaxSpinner);

		pressureDeltaSpinner = new JSpinner(new SpinnerNumberModel(0D, -32768D,
				32767D, 0.5D));
		pressureDeltaSpinner.setEnabled(false);
		pressureDeltaSpinner.setBounds(318, 146, 65, 25);
		JSpinner.NumberEditor editor_pressureDeltaSpinner = new JSpinner.NumberEditor(
				pressureDeltaSpinner, "#.#");
		pressureDeltaSpinner.setEditor(editor_pressureDeltaSpinner);
		panel_Settings.add(pressureDeltaSpinner);

		lightLabel = new JLabel("Light level");
		lightLabel.setBounds(10, 187, 82, 14);
		panel_Settings.add(lightLabel);

		// Light spinners
		lightMinSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 65535, 1));
		lightMinSpinner.setEnabled(false);
		lightMinSpinner.setBounds(102, 182, 65, 25);
		JSpinner.NumberEditor editor_lightMinSpinner = new JSpinner.NumberEditor(
				lightMinSpinner, "#");
		lightMinSpinner.setEditor(editor_lightMinSpinner);
		panel_Settings.add(lightMinSpinner);

		lightMaxSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 65535, 1));
		lightMaxSpinner.setEnabled(false);
		lightMaxSpinner.setBounds(211, 182, 65, 25);
		JSpinner.NumberEditor editor_lightMaxSpinner = new JSpinner.NumberEditor(
				lightMaxSpinner, "#");
		lightMaxSpinner.setEditor(editor_lightMaxSpinner);
		panel_Settings.add(lightMaxSpinner);

		lightDeltaSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 65535, 1));
		lightDeltaSpinner.setEnabled(false);
		lightDeltaSpinner.setBounds(318, 182, 65, 25);
		JSpinner.NumberEditor editor_lightDeltaSpinner = new JSpinner.NumberEditor(
				lightDeltaSpinner, "#");
		lightDeltaSpinner.setEditor(editor_lightDeltaSpinner);
		panel_Settings.add(lightDeltaSpinner);

		// --- Checkboxen ----

		this.tempMinCheck = new JCheckBox("");
		this.tempMinCheck.setBounds(175, 39, 30, 23);
		this.tempMinCheck.setActionCommand("checkbox");
		this.tempMinCheck.addActionListener(this);
		panel_Settings.add(this.tempMinCheck);

		this.tempMaxCheck = new JCheckBox("");
		this.tempMaxCheck.setBounds(282, 39, 30, 23);
		this.tempMaxCheck.setActionCommand("checkbox");
		this.tempMaxCheck.addActionListener(this);
		panel_Settings.add(this.tempMaxCheck);

		this.tempDeltaCheck = new JCheckBox("");
		this.tempDeltaCheck.setBounds(389, 39, 30, 23);
		this.tempDeltaCheck.setActionCommand("checkbox");
		this.tempDeltaCheck.addActionListener(this);
		panel_Settings.add(this.tempDeltaCheck);

		this.humidityMinCheck = new JCheckBox("");
		this.humidityMinCheck.setActionCommand("checkbox");
		this.humidityMinCheck.addActionListener(this);
		humidityMinCheck.setBounds(175, 75, 30, 23);
		panel_Settings.add(humidityMinCheck);

		this.setpointMinCheck = new JCheckBox("");
		this.setpointMinCheck.setActionCommand("checkbox");
		this.setpointMinCheck.addActionListener(this);
		setpointMinCheck.setBounds(175, 111, 30, 23);
		panel_Settings.add(setpointMinCheck);

		this.pressureMinCheck = new JCheckBox("");
		this.pressureMinCheck.setActionCommand("checkbox");
		this.pressureMinCheck.addActionListener(this);
		pressureMinCheck.setBounds(175, 147, 30, 23);
		panel_Settings.add(pressureMinCheck);

		this.lightMinCheck = new JCheckBox("");
		lightMinCheck.setBounds(175, 182, 30, 23);
		lightMinCheck.setActionCommand("checkbox");
		lightMinCheck.addActionListener(this);
		panel_Settings.add(lightMinCheck);

		this.humidityMaxCheck = new JCheckBox("");
		humidityMaxCheck.setBounds(282, 75, 30, 23);
		humidityMaxCheck.setActionCommand("checkbox");
		this.humidityMaxCheck.addActionListener(this);
		panel_Settings.add(humidityMaxCheck);

		this.setpointMaxCheck = new JCheckBox("");
		setpointMaxCheck.setBounds(282, 111, 30, 23);
		setpointMaxCheck.setActionCommand("checkbox");
		this.setpointMaxCheck.addActionListener(this);
		panel_Settings.add(setpointMaxCheck);

		this.pressureMaxCheck = new JCheckBox("");
		pressureMaxCheck.setBounds(282, 147, 30, 23);
		pressureMaxCheck.setActionCommand("checkbox");
		this.pressureMaxCheck.addActionListener(this);
		panel_Settings.add(pressureMaxCheck);

		this.lightMaxCheck = new JCheckBox("");
		this.lightMaxCheck.setBounds(282, 183, 30, 23);
		lightMaxCheck.setActionCommand("checkbox");
		this.lightMaxCheck.addActionListener(this);
		panel_Settings.add(lightMaxCheck);

		this.humidityDeltaCheck = new JCheckBox("");
		humidityDeltaCheck.setBounds(389, 75, 30, 23);
		humidityDeltaCheck.setActionCommand("checkbox");
		this.humidityDeltaCheck.addActionListener(this);
		panel_Settings.add(humidityDeltaCheck);

		this.setpointDeltaCheck = new JCheckBox("");
		this.setpointDeltaCheck.setBounds(389, 111, 30, 23);
		setpointDeltaCheck.setActionCommand("checkbox");
		this.setpointDeltaCheck.addActionListener(this);
		panel_Settings.add(setpointDeltaCheck);

		this.pressureDeltaCheck = new JCheckBox("");
		this.pressureDeltaCheck.setBounds(389, 147, 30, 23);
		pressureDeltaCheck.setActionCommand("checkbox");
		this.pressureDeltaCheck.addActionListener(this);
		panel_Settings.add(pressureDeltaCheck);

		this.lightDeltaCheck = new JCheckBox("");
		this.lightDeltaCheck.setBounds(389, 183, 30, 23);
		lightDeltaCheck.setActionCommand("checkbox");
		this.lightDeltaCheck.addActionListener(this);
		panel_Settings.add(lightDeltaCheck);

		// The temperature and humidity offsets range from -10 to 10 in steps of 0.1. They keep the
		// spinner's default number editor rather than a "#.#" pattern.
		this.tempOffsetSpinner = new JSpinner(new SpinnerNumberModel(0D, -10D,
				10D, 0.1D));
		this.tempOffsetSpinner.setEnabled(false);
		this.tempOffsetSpinner.setBounds(425, 38, 65, 25);
		panel_Settings.add(this.tempOffsetSpinner);

		this.tempOffsetCheck = new JCheckBox("");
		this.tempOffsetCheck.setActionCommand("checkbox");
		this.tempOffsetCheck.addActionListener(this);
		this.tempOffsetCheck.setBounds(496, 39, 30, 23);
		panel_Settings.add(this.tempOffsetCheck);

		this.humidityOffsetSpinner = new JSpinner(new SpinnerNumberModel(0D, -10D, 10D, 0.1D));
		this.humidityOffsetSpinner.setEnabled(false);
		this.humidityOffsetSpinner.setBounds(425, 76, 65, 25);
		panel_Settings.add(this.humidityOffsetSpinner);

		// The setpoint offset allows -90 to 90. It also keeps the default editor.
		this.setpointOffsetSpinner = new JSpinner(new SpinnerNumberModel(0D, -90D, 90D, 0.1D));
		this.setpointOffsetSpinner.setEnabled(false);
		this.setpointOffsetSpinner.setBounds(425, 112, 65, 25);
		panel_Settings.add(this.setpointOffsetSpinner);

		// The pressure and light offsets allow -1000 to 1000 and use "#.#" editors, so 12.3
		// displays as "12.3".
		this.pressureOffsetSpinner = new JSpinner(new SpinnerNumberModel(0D, -1000D, 1000D, 0.1D));
		this.pressureOffsetSpinner.setEnabled(false);
		this.pressureOffsetSpinner.setBounds(425, 148, 65, 25);
		JSpinner.NumberEditor editor_pressureOffsetSpinner = new JSpinner.NumberEditor(
				this.pressureOffsetSpinner, "#.#");
		this.pressureOffsetSpinner.setEditor(editor_pressureOffsetSpinner);
		panel_Settings.add(this.pressureOffsetSpinner);

		this.lightOffsetSpinner = new JSpinner(new SpinnerNumberModel(0D, -1000D, 1000D, 0.1D));
		this.lightOffsetSpinner.setEnabled(false);
		this.lightOffsetSpinner.setBounds(425, 184, 65, 25);
		JSpinner.NumberEditor editor_lightOffsetSpinner = new JSpinner.NumberEditor(
				this.lightOffsetSpinner, "#.#");
		this.lightOffsetSpinner.setEditor(editor_lightOffsetSpinner);
		panel_Settings.add(this.lightOffsetSpinner);

		this.humidityOffsetCheck = new JCheckBox("");
		this.humidityOffsetCheck.setActionCommand("checkbox");
		this.humidityOffsetCheck.addActionListener(this);
		this.humidityOffsetCheck.setBounds(496, 75, 30, 23);
		panel_Settings.add(this.humidityOffsetCheck);

		this.setpointOffsetCheck = new JCheckBox("");
		this.setpointOffsetCheck.setActionCommand("checkbox");
		this.setpointOffsetCheck.addActionListener(this);
		this.setpointOffsetCheck.setBounds(496, 111, 30, 23);
		panel_Settings.add(this.setpointOffsetCheck);

		this.pressureOffsetCheck = new JCheckBox("");
		this.pressureOffsetCheck.setActionCommand("checkbox");
		this.pressureOffsetCheck.addActionListener(this);
		this.pressureOffsetCheck.setBounds(496, 147, 30, 23);
		panel_Settings.add(this.pressureOffsetCheck);

		this.lightOffsetCheck = new JCheckBox("");
		this.lightOffsetCheck.setActionCommand("checkbox");
		this.lightOffsetCheck.addActionListener(this);
		this.lightOffsetCheck.setBounds(496, 183, 30, 23);
		panel_Settings.add(this.lightOffsetCheck);

		// A local label, unlike the other column headings. Case 5 below can still hide it because
		// the switch runs inside this same constructor.
		JLabel lblOffset = new JLabel("offset");
		lblOffset.setHorizontalAlignment(SwingConstants.CENTER);
		lblOffset.setBounds(425, 13, 89, 14);
		panel_Settings.add(lblOffset);

		/*
		 * Confirm
		 */

		JButton btnCancel = new JButton("Cancel");
		btnCancel.setBounds(455, 531, 89, 25);
		btnCancel.setActionCommand("close");
		btnCancel.addActionListener(this);
		this.getContentPane().add(btnCancel);

		// The "save" command starts the commit, BACnet check and send sequence in actionPerformed.
		JButton btnSave = new JButton("Save");
		btnSave.setActionCommand("save");
		btnSave.addActionListener(this);
		btnSave.setBounds(355, 531, 89, 25);
		this.getContentPane().add(btnSave);

		/*
		 * Show only the labels, spinners and checkboxes the sensor type
		 * supports.
		 */

		switch (this.sensor.getSensorType()) {
		// Type 1 hides humidity, pressure, light and setpoint, leaving only the temperature row on
		// the Settings tab.
		case 1: // Only handles temperature
			// Humidity
			this.humidityLabel.setVisible(false);
			this.humidityMinSpinner.setVisible(false);
			this.humidityMaxSpinner.setVisible(false);
			this.humidityDeltaSpinner.setVisible(false);
			this.humidityOffsetSpinner.setVisible(false);
			this.humidityMinCheck.setVisible(false);
			this.humidityMaxCheck.setVisible(false);
			this.humidityDeltaCheck.setVisible(false);
			this.humidityOffsetCheck.setVisible(false);
			// Pressure
			this.pressureLabel.setVisible(false);
			this.pressureMinSpinner.setVisible(false);
			this.pressureMaxSpinner.setVisible(false);
			this.pressureDeltaSpinner.setVisible(false);
			this.pressureOffsetSpinner.setVisible(false);
			this.pressureMinCheck.setVisible(false);
			this.pressureMaxCheck.setVisible(false);
			this.pressureDeltaCheck.setVisible(false);
			this.pressureOffsetCheck.setVisible(false);
			// Light
			this.lightLabel.setVisible(false);
			this.lightMinSpinner.setVisible(false);
			this.lightMaxSpinner.setVisible(false);
			this.lightDeltaSpinner.setVisible(false);
			this.lightOffsetSpinner.setVisible(false);
			this.lightMinCheck.setVisible(false);
			this.lightMaxCheck.setVisible(false);
			this.lightDeltaCheck.setVisible(false);
			this.lightOffsetCheck.setVisible(false);
			// Setpoint
			this.setpointLabel.setVisible(false);
			this.setpointMinSpinner.setVisible(false);
			this.setpointMaxSpinner.setVisible(false);
			this.setpointDeltaSpinner.setVisible(false);
			this.setpointOffsetSpinner.setVisible(false);
			this.setpointMinCheck.setVisible(false);
			this.setpointMaxCheck.setVisible(false);
			this.setpointDeltaCheck.setVisible(false);
			this.setpointOffsetCheck.setVisible(false);
			break;

		// Type 2 always hides setpoint and always shows temperature and pressure. Humidity and
		// light each depend on the sensor's hasHumidity and hasLight answers.
		case 2: // Temperature and pressure, optional humidity and light
			// Setpoint
			this.setpointLabel.setVisible(false);
			this.setpointMinSpinner.setVisible(false);
			this.setpointMaxSpinner.setVisible(false);
			this.setpointDeltaSpinner.setVisible(false);
			this.setpointOffsetSpinner.setVisible(false);
			this.setpointMinCheck.setVisible(false);
			this.setpointMaxCheck.setVisible(false);
			this.setpointDeltaCheck.setVisible(false);
			this.setpointOffsetCheck.setVisible(false);
			if (!this.sensor.hasHumidity()) {
				// Humidity
				this.humidityLabel.setVisible(false);
				this.humidityMinSpinner.setVisible(false);
				this.humidityMaxSpinner.setVisible(false);
				this.humidityDeltaSpinner.setVisible(false);
				this.humidityOffsetSpinner.setVisible(false);
				this.humidityMinCheck.setVisible(false);
				this.humidityMaxCheck.setVisible(false);
				this.humidityDeltaCheck.setVisible(false);
				this.humidityOffsetCheck.setVisible(false);
			}
			if (!this.sensor.hasLight()) {
				// Light
				this.lightLabel.setVisible(false);
				this.lightMinSpinner.setVisible(false);
				this.lightMaxSpinner.setVisible(false);
				this.lightDeltaSpinner.setVisible(false);
				this.lightOffsetSpinner.setVisible(false);
				this.lightMinCheck.setVisible(false);
				this.lightMaxCheck.setVisible(false);
				this.lightDeltaCheck.setVisible(false);
				this.lightOffsetCheck.setVisible(false);
			}
			break;

		// Type 3 always shows temperature, always hides pressure, light and setpoint, and shows
		// humidity only when hasHumidity returns true.
		case 3: // only handles temperature and humidity / or temperature
			// Pressure
			this.pressureLabel.setVisible(false);
			this.pressureMinSpinner.setVisible(false);
			this.pressureMaxSpinner.setVisible(false);
			this.pressureDeltaSpinner.setVisible(false);
			this.pressureOffsetSpinner.setVisible(false);
			this.pressureMinCheck.setVisible(false);
			this.pressureMaxCheck.setVisible(false);
			this.pressureDeltaCheck.setVisible(false);
			this.pressureOffsetCheck.setVisible(false);
			// Light
			this.lightLabel.setVisible(false);
			this.lightMinSpinner.setVisible(false);
			this.lightMaxSpinner.setVisible(false);
			this.lightDeltaSpinner.setVisible(false);
			this.lightOffsetSpinner.setVisible(false);
			this.lightMinCheck.setVisible(false);
			this.lightMaxCheck.setVisible(false);
			this.lightDeltaCheck.setVisible(false);
			this.lightOffsetCheck.setVisible(false);
			// Setpoint
			this.setpointLabel.setVisible(false);
			this.setpointMinSpinner.setVisible(false);
			this.setpointMaxSpinner.setVisible(false);
			this.setpointDeltaSpinner.setVisible(false);
			this.setpointOffsetSpinner.setVisible(false);
			this.setpointMinCheck.setVisible(false);
			this.setpointMaxCheck.setVisible(false);
			this.setpointDeltaCheck.setVisible(false);
			this.setpointOffsetCheck.setVisible(false);
			if (!this.sensor.hasHumidity()) {
				// Humidity
				this.humidityLabel.setVisible(false);
				this.humidityMinSpinner.setVisible(false);
				this.humidityMaxSpinner.setVisible(false);
				this.humidityDeltaSpinner.setVisible(false);
				this.humidityOffsetSpinner.setVisible(false);
				this.humidityMinCheck.setVisible(false);
				this.humidityMaxCheck.setVisible(false);
				this.humidityDeltaCheck.setVisible(false);
				this.humidityOffsetCheck.setVisible(false);
			}
			break;

		// Type 4 shows temperature and setpoint, hides pressure and light, and shows humidity only
		// when hasHumidity returns true.
		case 4: // Temperature and setpoint, optional humidity
			// Pressure
			this.pressureLabel.setVisible(false);
			this.pressureMinSpinner.setVisible(false);
			this.pressureMaxSpinner.setVisible(false);
			this.pressureDeltaSpinner.setVisible(false);
			this.pressureOffsetSpinner.setVisible(false);
			this.pressureMinCheck.setVisible(false);
			this.pressureMaxCheck.setVisible(false);
			this.pressureDeltaCheck.setVisible(false);
			this.pressureOffsetCheck.setVisible(false);
			// Light
			this.lightLabel.setVisible(false);
			this.lightMinSpinner.setVisible(false);
			this.lightMaxSpinner.setVisible(false);
			this.lightDeltaSpinner.setVisible(false);
			this.lightOffsetSpinner.setVisible(false);
			this.lightMinCheck.setVisible(false);
			this.lightMaxCheck.setVisible(false);
			this.lightDeltaCheck.setVisible(false);
			this.lightOffsetCheck.setVisible(false);
			if (!this.sensor.hasHumidity()) {
				// Humidity
				this.humidityLabel.setVisible(false);
				this.humidityMinSpinner.setVisible(false);
				this.humidityMaxSpinner.setVisible(false);
				this.humidityDeltaSpinner.setVisible(false);
				this.humidityOffsetSpinner.setVisible(false);
				this.humidityMinCheck.setVisible(false);
				this.humidityMaxCheck.setVisible(false);
				this.humidityDeltaCheck.setVisible(false);
				this.humidityOffsetCheck.setVisible(false);
			}
			break;

		// Type 5 hides every row and all four column headings, which leaves the Settings tab
		// empty.
		case 5: // No threshold settings
			// Temperature
			this.temperatureLabel.setVisible(false);
			this.tempMinSpinner.setVisible(false);
			this.tempMaxSpinner.setVisible(false);
			this.tempDeltaSpinner.setVisible(false);
			this.tempOffsetSpinner.setVisible(false);
			this.tempMinCheck.setVisible(false);
			this.tempMaxCheck.setVisible(false);
			this.tempDeltaCheck.setVisible(false);
			this.tempOffsetCheck.setVisible(false);
			// Humidity
			this.humidityLabel.setVisible(false);
			this.humidityMinSpinner.setVisible(false);
			this.humidityMaxSpinner.setVisible(false);
			this.humidityDeltaSpinner.setVisible(false);
			this.humidityOffsetSpinner.setVisible(false);
			this.humidityMinCheck.setVisible(false);
			this.humidityMaxCheck.setVisible(false);
			this.humidityDeltaCheck.setVisible(false);
			this.humidityOffsetCheck.setVisible(false);
			// Pressure
			this.pressureLabel.setVisible(false);
			this.pressureMinSpinner.setVisible(false);
			this.pressureMaxSpinner.setVisible(false);
			this.pressureDeltaSpinner.setVisible(false);
			this.pressureOffsetSpinner.setVisible(false);
			this.pressureMinCheck.setVisible(false);
			this.pressureMaxCheck.setVisible(false);
			this.pressureDeltaCheck.setVisible(false);
			this.pressureOffsetCheck.setVisible(false);
			// Light
			this.lightLabel.setVisible(false);
			this.lightMinSpinner.setVisible(false);
			this.lightMaxSpinner.setVisible(false);
			this.lightDeltaSpinner.setVisible(false);
			this.lightOffsetSpinner.setVisible(false);
			this.lightMinCheck.setVisible(false);
			this.lightMaxCheck.setVisible(false);
			this.lightDeltaCheck.setVisible(false);
			this.lightOffsetCheck.setVisible(false);
			// Setpoint
			this.setpointLabel.setVisible(false);
			this.setpointMinSpinner.setVisible(false);
			this.setpointMaxSpinner.setVisible(false);
			this.setpointDeltaSpinner.setVisible(false);
			this.setpointOffsetSpinner.setVisible(false);
			this.setpointMinCheck.setVisible(false);
			this.setpointMaxCheck.setVisible(false);
			this.setpointDeltaCheck.setVisible(false);
			this.setpointOffsetCheck.setVisible(false);
			// labels
			this.minLabel.setVisible(false);
			this.maxLabel.setVisible(false);
			this.deltaLabel.setVisible(false);
			lblOffset.setVisible(false);
			break;
		}
	}

	/**
	 * Dispatches on the action command set in the constructor. Every component this dialog listens
	 * to sets one of "save", "close" or "checkbox", so any other command string does nothing. Save
	 * either completes and disposes the dialog, or leaves it open after showing an error when the
	 * BACnet ID is taken.
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		switch (e.getActionCommand()) {
			case "save": // Save to sensor
	
				// commitEdit pushes text still being typed into the spinner's model, so getValue
				// below returns what the user sees. If the text cannot be parsed, the exception is
				// swallowed and the model keeps its last valid value.
				try {
					this.intervalSpinner.commitEdit();
				} catch (Exception e2) {
					;
				}
	
				// Each spinner gets its own try block, so one unparsable entry does not stop the
				// others from being committed. Spinners in hidden rows are committed too, but only
				// ticked rows are read later.
				try {
					this.tempMinSpinner.commitEdit();
				} catch (Exception e2) {
					;
				}
	
				try {
					this.humidityMinSpinner.commitEdit();
				} catch (Exception e2) {
					;
				}
	
				try {
					this.setpointMinSpinner.commitEdit();
				} catch (Exception e2) {
					;
				}
	
				try {
					this.pressureMinSpinner.commitEdit();
				} catch (Exception e2) {
					;
				}
	
				try {
					this.lightMinSpinner.commitEdit();
				} catch (Exception e2) {
					;
				}
	
				try {
					this.lightMaxSpinner.commitEdit();
				} catch (Exception e2) {
					;
				}
	
				try {
					this.pressureMaxSpinner.commitEdit();
				} catch (Exception e2) {
					;
				}
	
				try {
					this.setpointMaxSpinner.commitEdit();
				} catch (Exception e2) {
					;
				}
	
				try {
					this.humidityMaxSpinner.commitEdit();
				} catch (Exception e2) {
					;
				}
	
				try {
					this.tempMaxSpinner.commitEdit();
				} catch (Exception e2) {
					;
				}
	
				try {
					this.tempDeltaSpinner.commitEdit();
				} catch (Exception e2) {
					;
				}
	
				try {
					this.humidityDeltaSpinner.commitEdit();
				} catch (Exception e2) {
					;
				}
	
				try {
					this.setpointDeltaSpinner.commitEdit();
				} catch (Exception e2) {
					;
				}
	
				try {
					this.pressureDeltaSpinner.commitEdit();
				} catch (Exception e2) {
					;
				}
	
				try {
					this.lightDeltaSpinner.commitEdit();
				} catch (Exception e2) {
					;
				}
	
				try {
					this.tempOffsetSpinner.commitEdit();
				} catch (Exception e2) {
					;
				}
	
				try {
					this.humidityOffsetSpinner.commitEdit();
				} catch (Exception e2) {
					;
				}
	
				try {
					this.humidityOffsetSpinner.commitEdit();
				} catch (Exception e2) {
					;
				}
	
				try {
					this.pressureOffsetSpinner.commitEdit();
				} catch (Exception e2) {
					;
				}
	
				try {
					this.lightOffsetSpinner.commitEdit();
				} catch (Exception e2) {
					;
				}
	
				try {
					this.setpointOffsetSpinner.commitEdit();
				} catch (Exception e2) {
					;
				}
	
				// The flag is set before the ID check. If the ID turns out to be taken, the flag
				// stays true while the dialog remains open, until Cancel sets it to false.
				AirConfig.sensorSaved = true;
	
				// Nothing is written to the sensor or the controller unless isBacnetIdAvailable
				// returns true for the chosen ID. The (int) cast unboxes the Integer that the
				// int-based model holds.
				if (this.radio.isBacnetIdAvailable((int) this.bacnetIdSpinner.getValue())) {
					// Radio settings
					this.sensor.setNetwork(this.radio.getNetwork());
					this.sensor.setBacnetId((int) this.bacnetIdSpinner.getValue());
					this.sensor.setAesKey(this.radio.getAesKey());
					this.sensor.setChannel(this.radio.getChannel());
					// This is the inverse of the setSelectedIndex call in the constructor. Picking
					// "10 dBm" stores 8.
					this.sensor.setPowerLevel(this.powerLevelCombo.getSelectedIndex());
	
					this.sensor.setInterval((int) this.intervalSpinner.getValue());
					this.sensor.setName(this.nameText.getText());
					this.sensor.setLocation(this.locationText.getText());
					// saveSensor runs before the threshold arrays are built, so the sensor's own
					// settings go out first and the option command, if any, follows.
					ConfigCommands.saveSensor(this.sensor);
	
					// Option codes: 4 = delta, 5 = minimum, 6 = maximum.
					// Source codes: 2 = temperature, 3 = humidity,
					// 4 = pressure, 5 = light, 7 = setpoint.
					int[] tempOption = new int[12];
					int[] tempType = new int[12];
					double[] tempValue = new double[12];
					// index counts the filled entries and is also the next free slot in all three
					// parallel arrays, which always advance together.
					int index = 0;
	
					// These branches mirror the visibility switch. A branch may read boxes of rows
					// that were hidden, but those boxes are never selected, so they add no
					// entries.
					switch (this.sensor.getSensorType()) {
					case 1: // Only handles temperature
	
						// The first check of each branch writes slot 0 directly. That is the same
						// slot index would give, because index is still 0 at this point.
						if (this.tempDeltaCheck.isSelected()) {
							tempOption[0] = 4;
							tempType[0] = 2;
							tempValue[0] = ((Number) this.tempDeltaSpinner.getValue()).doubleValue();
							index++;
						}
	
						if (this.tempMinCheck.isSelected()) {
							tempOption[index] = 5;
							tempType[index] = 2;
							tempValue[index] = ((Number) this.tempMinSpinner.getValue()).doubleValue();
							index++;
						}
	
						if (this.tempMaxCheck.isSelected()) {
							tempOption[index] = 6;
							tempType[index] = 2;
							tempValue[index] = ((Number) this.tempMaxSpinner.getValue()).doubleValue();
							index++;
						}
						break;
	
					// Within each source, entries are added as delta, min, max. For example, with
					// only the temperature min box ticked at 18.5 and the light max box ticked at
					// 800, slot 0 becomes option 5, type 2, value 18.5, and slot 1 becomes option
					// 6, type 5, value 800.0. index then ends at 2.
					case 2: // Temperature, humidity, pressure and light
	
						if (this.tempDeltaCheck.isSelected()) {
							tempOption[0] = 4;
							tempType[0] = 2;
							tempValue[0] = ((Number) this.tempDeltaSpinner.getValue()).doubleValue();
							index++;
						}
	
						if (this.tempMinCheck.isSelected()) {
							tempOption[index] = 5;
							tempType[index] = 2;
							tempValue[index] = ((Number) this.tempMinSpinner.getValue()).doubleValue();
							index++;
						}
	
						if (this.tempMaxCheck.isSelected()) {
							tempOption[index] = 6;
							tempType[index] = 2;
							tempValue[index] = ((Number) this.tempMaxSpinner.getValue()).doubleValue();
							index++;
						}
	
						// Humidity entries follow the temperature entries. If only temperature
						// delta and humidity max are ticked, humidity max lands in slot 1.
						if (this.humidityDeltaCheck.isSelected()) {
							tempOption[index] = 4;
							tempType[index] = 3;
							tempValue[index] = ((Number) this.humidityDeltaSpinner.getValue()).doubleValue();
							index++;
						}
	
						if (this.humidityMinCheck.isSelected()) {
							tempOption[index] = 5;
							tempType[index] = 3;
							tempValue[index] = ((Number) this.humidityMinSpinner.getValue()).doubleValue();
							index++;
						}
	
						if (this.humidityMaxCheck.isSelected()) {
							tempOption[index] = 6;
							tempType[index] = 3;
							tempValue[index] = ((Number) this.humidityMaxSpinner.getValue()).doubleValue();
							index++;
						}
	
						// Pressure values come from Double models, so a min of 1013.5 is sent
						// unchanged as 1013.5.
						if (this.pressureDeltaCheck.isSelected()) {
							tempOption[index] = 4;
							tempType[index] = 4;
							tempValue[index] = ((Number) this.pressureDeltaSpinner.getValue()).doubleValue();
							index++;
						}
	
						if (this.pressureMinCheck.isSelected()) {
							tempOption[index] = 5;
							tempType[index] = 4;
							tempValue[index] = ((Number) this.pressureMinSpinner.getValue()).doubleValue();
							index++;
						}
	
						if (this.pressureMaxCheck.isSelected()) {
							tempOption[index] = 6;
							tempType[index] = 4;
							tempValue[index] = ((Number) this.pressureMaxSpinner.getValue()).doubleValue();
							index++;
						}
	
						// Light values are whole numbers, widened to doubles such as 800.0 before
						// sending.
						if (this.lightDeltaCheck.isSelected()) {
							tempOption[index] = 4;
							tempType[index] = 5;
							tempValue[index] = ((Number) this.lightDeltaSpinner.getValue()).doubleValue();
							index++;
						}
	
						if (this.lightMinCheck.isSelected()) {
							tempOption[index] = 5;
							tempType[index] = 5;
							tempValue[index] = ((Number) this.lightMinSpinner.getValue()).doubleValue();
							index++;
						}
	
						if (this.lightMaxCheck.isSelected()) {
							tempOption[index] = 6;
							tempType[index] = 5;
							tempValue[index] = ((Number) this.lightMaxSpinner.getValue()).doubleValue();
							index++;
						}
						break;
	
					// Type 3 reads only temperature and humidity, so at most 6 entries are filled.
					case 3: // only handles temperature and humidity / or
							// temperature
	
						if (this.tempDeltaCheck.isSelected()) {
							tempOption[0] = 4;
							tempType[0] = 2;
							tempValue[0] = ((Number) this.tempDeltaSpinner.getValue()).doubleValue();
							index++;
						}
	
						if (this.tempMinCheck.isSelected()) {
							tempOption[index] = 5;
							tempType[index] = 2;
							tempValue[index] = ((Number) this.tempMinSpinner.getValue()).doubleValue();
							index++;
						}
	
						if (this.tempMaxCheck.isSelected()) {
							tempOption[index] = 6;
							tempType[index] = 2;
							tempValue[index] = ((Number) this.tempMaxSpinner.getValue()).doubleValue();
							index++;
						}
	
						if (this.humidityDeltaCheck.isSelected()) {
							tempOption[index] = 4;
							tempType[index] = 3;
							tempValue[index] = ((Number) this.humidityDeltaSpinner.getValue()).doubleValue();
							index++;
						}
	
						if (this.humidityMinCheck.isSelected()) {
							tempOption[index] = 5;
							tempType[index] = 3;
							tempValue[index] = ((Number) this.humidityMinSpinner.getValue()).doubleValue();
							index++;
						}
	
						if (this.humidityMaxCheck.isSelected()) {
							tempOption[index] = 6;
							tempType[index] = 3;
							tempValue[index] = ((Number) this.humidityMaxSpinner.getValue()).doubleValue();
							index++;
						}
						break;
	
					// Type 4 appends setpoint entries with source code 7 after humidity. At most 9
					// slots are used.
					case 4: // Temperature, humidity and setpoint
	
						if (this.tempDeltaCheck.isSelected()) {
							tempOption[0] = 4;
							tempType[0] = 2;
							tempValue[0] = ((Number) this.tempDeltaSpinner.getValue()).doubleValue();
							index++;
						}
	
						if (this.tempMinCheck.isSelected()) {
							tempOption[index] = 5;
							tempType[index] = 2;
							tempValue[index] = ((Number) this.tempMinSpinner.getValue()).doubleValue();
							index++;
						}
	
						if (this.tempMaxCheck.isSelected()) {
							tempOption[index] = 6;
							tempType[index] = 2;
							tempValue[index] = ((Number) this.tempMaxSpinner.getValue()).doubleValue();
							index++;
						}
	
						if (this.humidityDeltaCheck.isSelected()) {
							tempOption[index] = 4;
							tempType[index] = 3;
							tempValue[index] = ((Number) this.humidityDeltaSpinner.getValue()).doubleValue();
							index++;
						}
	
						if (this.humidityMinCheck.isSelected()) {
							tempOption[index] = 5;
							tempType[index] = 3;
							tempValue[index] = ((Number) this.humidityMinSpinner.getValue()).doubleValue();
							index++;
						}
	
						if (this.humidityMaxCheck.isSelected()) {
							tempOption[index] = 6;
							tempType[index] = 3;
							tempValue[index] = ((Number) this.humidityMaxSpinner.getValue()).doubleValue();
							index++;
						}
	
						// Setpoint spinners hold Integer values from 0 to 100, so a setpoint delta
						// of 2 is sent as 2.0.
						if (this.setpointDeltaCheck.isSelected()) {
							tempOption[index] = 4;
							tempType[index] = 7;
							tempValue[index] = ((Number) this.setpointDeltaSpinner.getValue()).doubleValue();
							index++;
						}
	
						if (this.setpointMinCheck.isSelected()) {
							tempOption[index] = 5;
							tempType[index] = 7;
							tempValue[index] = ((Number) this.setpointMinSpinner.getValue()).doubleValue();
							index++;
						}
	
						if (this.setpointMaxCheck.isSelected()) {
							tempOption[index] = 6;
							tempType[index] = 7;
							tempValue[index] = ((Number) this.setpointMaxSpinner.getValue()).doubleValue();
							index++;
						}
	
						break;
	
					// Type 5 adds nothing, so index stays 0 and no option command is sent. Only
					// the sensor settings saved above are written.
					case 5: // No threshold settings
	
						break;
					}
	
					// With no ticked rows, no option command is built or sent, but the dialog
					// still closes below.
					if (index > 0) {
						// The three arrays are trimmed to exactly index entries, so
						// buildOptionCommand receives only the ticked rows, in the order they were
						// added. The unused tail slots, still zero, are never passed on.
						int[] option = new int[index];
						int[] type = new int[index];
						double[] value = new double[index];
	
						for (int i = 0; i < option.length; i++) {
							option[i] = tempOption[i];
							type[i] = tempType[i];
							value[i] = tempValue[i];
						}
	
						// Set parameters to the controller
						AirConfig.sendCommand(this.sensor.getSerial(), 
								AirConfig.buildOptionCommand(this.sensor.getSerial(),
								option, type, value), false);
					}
	
					// The dialog hides and disposes only on this success path. That releases the
					// caller's blocking setVisible call.
					this.setVisible(false);
					this.dispose();
	
				} else {
					// The dialog stays open with every value intact, so the user can choose
					// another BACnet ID and press Save again.
					JOptionPane.showMessageDialog(this,
							"BACNet ID already taken!", "BACnet ID error",
							JOptionPane.ERROR_MESSAGE);
				}
	
				break;

			case "close": // Cancel and close this window.

				// No setter on the sensor runs in this branch, so every edit made in the dialog is
				// discarded.
				AirConfig.sensorSaved = false;
				this.setVisible(false);
				this.dispose();
	
				break;

			case "checkbox":
	
				// Each spinner's enabled state is copied from its own checkbox. All twenty pairs
				// are re-evaluated on every click, whichever box was toggled.
				if (this.tempMinCheck.isSelected()) {
					this.tempMinSpinner.setEnabled(true);
				} else {
					this.tempMinSpinner.setEnabled(false);
				}
				if (this.tempMaxCheck.isSelected()) {
					this.tempMaxSpinner.setEnabled(true);
				} else {
					this.tempMaxSpinner.setEnabled(false);
				}
				if (this.tempDeltaCheck.isSelected()) {
					this.tempDeltaSpinner.setEnabled(true);
				} else {
					this.tempDeltaSpinner.setEnabled(false);
				}
	
				if (this.humidityMinCheck.isSelected()) {
					this.humidityMinSpinner.setEnabled(true);
				} else {
					this.humidityMinSpinner.setEnabled(false);
				}
				if (this.setpointMinCheck.isSelected()) {
					this.setpointMinSpinner.setEnabled(true);
				} else {
					this.setpointMinSpinner.setEnabled(false);
				}
				if (this.pressureMinCheck.isSelected()) {
					this.pressureMinSpinner.setEnabled(true);
				} else {
					this.pressureMinSpinner.setEnabled(false);
				}
				if (this.lightMinCheck.isSelected()) {
					this.lightMinSpinner.setEnabled(true);
				} else {
					this.lightMinSpinner.setEnabled(false);
				}
	
				if (this.humidityMaxCheck.isSelected()) {
					this.humidityMaxSpinner.setEnabled(true);
				} else {
					this.humidityMaxSpinner.setEnabled(false);
				}
				if (this.setpointMaxCheck.isSelected()) {
					this.setpointMaxSpinner.setEnabled(true);
				} else {
					this.setpointMaxSpinner.setEnabled(false);
				}
				if (this.pressureMaxCheck.isSelected()) {
					this.pressureMaxSpinner.setEnabled(true);
				} else {
					this.pressureMaxSpinner.setEnabled(false);
				}
				if (this.lightMaxCheck.isSelected()) {
					this.lightMaxSpinner.setEnabled(true);
				} else {
					this.lightMaxSpinner.setEnabled(false);
				}
				if (this.humidityDeltaCheck.isSelected()) {
					this.humidityDeltaSpinner.setEnabled(true);
				} else {
					this.humidityDeltaSpinner.setEnabled(false);
				}
				if (this.setpointDeltaCheck.isSelected()) {
					this.setpointDeltaSpinner.setEnabled(true);
				} else {
					this.setpointDeltaSpinner.setEnabled(false);
				}
				if (this.pressureDeltaCheck.isSelected()) {
					this.pressureDeltaSpinner.setEnabled(true);
				} else {
					this.pressureDeltaSpinner.setEnabled(false);
				}
				if (this.lightDeltaCheck.isSelected()) {
					this.lightDeltaSpinner.setEnabled(true);
				} else {
					this.lightDeltaSpinner.setEnabled(false);
				}
	
				// The offset spinners follow the same rule as the threshold spinners, even though
				// Save sends no offset values.
				if (this.tempOffsetCheck.isSelected()) {
					this.tempOffsetSpinner.setEnabled(true);
				} else {
					this.tempOffsetSpinner.setEnabled(false);
				}
				if (this.humidityOffsetCheck.isSelected()) {
					this.humidityOffsetSpinner.setEnabled(true);
				} else {
					this.humidityOffsetSpinner.setEnabled(false);
				}
				if (this.setpointOffsetCheck.isSelected()) {
					this.setpointOffsetSpinner.setEnabled(true);
				} else {
					this.setpointOffsetSpinner.setEnabled(false);
				}
				if (this.pressureOffsetCheck.isSelected()) {
					this.pressureOffsetSpinner.setEnabled(true);
				} else {
					this.pressureOffsetSpinner.setEnabled(false);
				}
				if (this.lightOffsetCheck.isSelected()) {
					this.lightOffsetSpinner.setEnabled(true);
				} else {
					this.lightOffsetSpinner.setEnabled(false);
				}
	
				break;
			}
	}
}
