/*
 * Builds a modal Swing dialog that edits one sensor linked to a gateway and, on Save, applies only
 * the tab that is showing at that moment. The constructor fills three tabs (Naming, Radio,
 * Settings) from the Sensor and GatewayConfig it is given. It then hides the threshold rows that
 * the sensor's device type code does not use. One actionPerformed handler dispatches on action
 * command: "checkbox" re-syncs every threshold spinner with its enable box, and "close" disposes
 * the dialog without changes. "save" commits any typed spinner text, then either updates naming
 * and registers the sensor with DeviceManager, or sends a radio or threshold message through
 * BroadcastSender.
 */
package com.lorvetro.gui;

import com.lorvetro.discovery.BroadcastSender;
import com.lorvetro.gui.gateway.GatewayConfig;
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

//modal dialog for editing a sensor linked to a gateway
public final class LinkedSensorDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 3124515714752308336L;

	/**
	 * Sensor being edited. Save changes it in place through its setters before registering or
	 * sending it; Cancel runs no setter, so it is left as it was.
	 */
	private Sensor sensor = null;
	/**
	 * Gateway the sensor is linked to. It supplies the network ID, AES key and channel shown
	 * read-only on the Radio tab, the serial passed to BroadcastSender, and the BACnet ID
	 * availability check.
	 */
	private GatewayConfig ebox = null;
	
	/**
	 * Text fields across the info, Naming and Radio areas. Only nameText and locationText are
	 * editable and read back on Save; the rest only display values.
	 */
	private JTextField serialText;
	private JTextField sensorTypeText;
	private JTextField networkText;
	private JTextField aesKeyText;
	private JTextField nameText;
	private JTextField locationText;

	/**
	 * Radio tab inputs. The spinners use integer SpinnerNumberModels, so getValue returns Integer
	 * and the Save handler can cast directly.
	 */
	private JSpinner timeoutSpinner;
	private JComboBox<String> powerLevelCombo;
	private JSpinner batterySpinner;

	/**
	 * Display of bits 0 to 3 of the gateway channel. These boxes are disabled and never read back,
	 * because Save copies the channel straight from the gateway.
	 */
	private JCheckBox channelBit3Box;
	private JCheckBox channelBit2Box;
	private JCheckBox channelBit1Box;
	private JCheckBox channelBit0Box;
	
	/**
	 * Interval spinner, 0 to 65535, shown with a "sec" caption on the Radio tab.
	 */
	private JSpinner intervalSpinner;
	
	/**
	 * BACnet ID spinner on the Naming tab. Its value is checked against the gateway with isIdFree
	 * before it is stored on the sensor.
	 */
	private JSpinner bacnetIdSpinner;

	/**
	 * The order in which tabs are added fixes the indices that Save tests: 0 Naming, 1 Radio, 2
	 * Settings.
	 */
	private JTabbedPane tabPane;
	
	/**
	 * Row labels of the Settings grid. They are kept as fields so the device type switch can hide
	 * whole rows.
	 */
	private JLabel temperatureLabel;
	private JLabel humidityLabel;	
	private JLabel setpointLabel;
	private JLabel pressureLabel;
	private JLabel lightLabel;
	
	/**
	 * Threshold grid: one spinner and one enable box per quantity and per column (min, max, delta,
	 * offset). Each spinner starts disabled at zero and is enabled only while its box is ticked,
	 * through the "checkbox" branch of actionPerformed.
	 */
	private JSpinner tempMinSpinner;
	private JSpinner humidityMinSpinner;
	private JSpinner setpointMinSpinner;
	private JSpinner pressureMinSpinner;
	private JSpinner lightMinSpinner;
	private JSpinner lightMaxSpinner;
	private JSpinner pressureMaxSpinner;
	private JSpinner setpointMaxSpinner;
	private JSpinner humidityMaxSpinner;
	private JSpinner tempMaxSpinner;
	private JSpinner tempDeltaSpinner;
	private JSpinner humidityDeltaSpinner;
	private JSpinner setpointDeltaSpinner;
	private JSpinner pressureDeltaSpinner;
	private JSpinner lightDeltaSpinner;
	private JCheckBox tempMinEnabledBox;
	private JCheckBox humidityMinEnabledBox;
	private JCheckBox setpointMinEnabledBox;
	private JCheckBox pressureMinEnabledBox;
	private JCheckBox lightMinEnabledBox;
	private JCheckBox tempMaxEnabledBox;
	private JCheckBox humidityMaxEnabledBox;
	private JCheckBox setpointMaxEnabledBox;
	private JCheckBox pressureMaxEnabledBox;
	private JCheckBox lightMaxEnabledBox;
	private JCheckBox tempDeltaEnabledBox;
	private JCheckBox humidityDeltaEnabledBox;
	private JCheckBox setpointDeltaEnabledBox;
	private JCheckBox pressureDeltaEnabledBox;
	private JCheckBox lightDeltaEnabledBox;
	private JSpinner setpointOffsetSpinner;
	private JSpinner pressureOffsetSpinner;
	private JSpinner lightOffsetSpinner;
	private JCheckBox setpointOffsetEnabledBox;
	private JCheckBox pressureOffsetEnabledBox;
	private JCheckBox lightOffsetEnabledBox;
	private JSpinner tempOffsetSpinner;
	private JSpinner humidityOffsetSpinner;
	private JCheckBox tempOffsetEnabledBox;
	private JCheckBox humidityOffsetEnabledBox;
	/**
	 * Column headings. Device type 5 hides them together with all rows.
	 */
	private JLabel minLabel;
	private JLabel maxLabel;
	private JLabel deltaLabel;
	/**
	 * Unit captions beside the timeout and interval spinners. The spinners hold raw numbers and
	 * nothing here converts them.
	 */
	private JLabel label;
	private JLabel secLabel;

	/**
	 * Builds every widget from the current sensor and gateway values but does not show the dialog.
	 * The caller must call setVisible(true), which blocks until Save or Cancel disposes the dialog
	 * because it is modal. A sensor value outside a spinner's range, or a power index outside the
	 * combo's items, makes the Swing model throw, and the dialog is never built.
	 */
	public LinkedSensorDialog(Sensor sensor, GatewayConfig ebox) {
		setBounds(100, 100, 569, 610);
		// Null layout: every component below is placed with absolute setBounds coordinates, so
		// moving one means editing its numbers by hand.
		getContentPane().setLayout(null);
		setTitle("Edit Linked Sensor");
		setIconImage(SensorImages.airConfigIcon());
		// The tab pane sits below the info panel, at y 125.
		tabPane = new JTabbedPane(JTabbedPane.TOP);
		tabPane.setBounds(5, 125, 538, 395);

		this.sensor = sensor;
		this.ebox = ebox;

		
		// The info panel sits above the tabs, so serial and type stay visible whichever tab is
		// chosen.
		JPanel panel_Info = new JPanel();
		panel_Info.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Sensor Info", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_Info.setBounds(5, 11, 539, 106);
		getContentPane().add(panel_Info);
		panel_Info.setLayout(null);
		
		JLabel lblSerial = new JLabel("Serial #");
		lblSerial.setBounds(28, 33, 46, 14);
		panel_Info.add(lblSerial);
		
		// Serial and type are shown in red and are not editable. They identify the sensor and are
		// never written back.
		serialText = new JTextField(sensor.getSerial());
		serialText.setHorizontalAlignment(SwingConstants.CENTER);
		serialText.setForeground(Color.RED);
		serialText.setEditable(false);
		serialText.setBounds(317, 28, 207, 25);
		panel_Info.add(serialText);
		serialText.setColumns(10);

		JLabel lblSensorType = new JLabel("Sensor Type");
		lblSensorType.setBounds(28, 69, 91, 14);
		panel_Info.add(lblSensorType);
		
		sensorTypeText = new JTextField(sensor.getDeviceTypeName());
		sensorTypeText.setHorizontalAlignment(SwingConstants.CENTER);
		sensorTypeText.setForeground(Color.RED);
		sensorTypeText.setEditable(false);
		sensorTypeText.setColumns(10);
		sensorTypeText.setBounds(317, 64, 207, 25);
		panel_Info.add(sensorTypeText);
		// setBounds above has already fixed the 569 by 610 size, so centering on the main panel
		// uses the final frame size.
		setLocationRelativeTo(AirConfig.getContentPanel());
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setMinimumSize(new Dimension(569, 610));
		// Modal: the owner window is blocked until this dialog is disposed.
		setModal(true);
		getContentPane().setLayout(null);
		getContentPane().add(tabPane);

		// Naming tab, index 0. Name, location and BACnet ID are the only fields its Save branch
		// writes.
		JPanel panel_Naming = new JPanel();
		panel_Naming.setLayout(null);
		panel_Naming.setBounds(10, 429, 534, 106);
		tabPane.addTab("Naming", null, panel_Naming, null);
		
		JLabel lblName = new JLabel("Name");
		lblName.setBounds(28, 33, 46, 14);
		panel_Naming.add(lblName);
		
		nameText = new JTextField(sensor.getName());
		nameText.setHorizontalAlignment(SwingConstants.CENTER);
		nameText.setColumns(10);
		nameText.setBounds(317, 28, 207, 25);
		panel_Naming.add(nameText);
		
		JLabel lblLocation = new JLabel("Location");
		lblLocation.setBounds(28, 69, 91, 14);
		panel_Naming.add(lblLocation);
		
		locationText = new JTextField(sensor.getLocation());
		locationText.setHorizontalAlignment(SwingConstants.CENTER);
		locationText.setColumns(10);
		locationText.setBounds(317, 64, 207, 25);
		panel_Naming.add(locationText);
		
		JLabel lblBacnetId = new JLabel("BACnet ID");
		lblBacnetId.setBounds(28, 105, 118, 14);
		panel_Naming.add(lblBacnetId);
		
		// SpinnerNumberModel throws IllegalArgumentException if the stored BACnet ID lies outside
		// 1000 to 990000000. The arrows move the ID in steps of 1000, for example from 5000 to
		// 6000.
		bacnetIdSpinner = new JSpinner(new SpinnerNumberModel(sensor.getBacnetId(), 1000, 990000000, 1000));
		bacnetIdSpinner.setBounds(317, 100, 207, 25);
		panel_Naming.add(bacnetIdSpinner);

		// Radio tab, index 1. Its Save branch writes network, key, channel, power, timeout,
		// interval and battery to the sensor.
		JPanel panel_Radio = new JPanel();
		panel_Radio.setBounds(10, 128, 534, 290);
		tabPane.addTab("Radio", null, panel_Radio, null);
		panel_Radio.setLayout(null);
		
		// Network ID and AES key come from the gateway, not the sensor. They are disabled, so they
		// only show what Save will copy onto the sensor.
		networkText = new JTextField(ebox.getNetworkID());
		networkText.setHorizontalAlignment(SwingConstants.CENTER);
		networkText.setEnabled(false);
		networkText.setColumns(10);
		networkText.setBounds(317, 28, 207, 25);
		panel_Radio.add(networkText);
		
		aesKeyText = new JTextField(ebox.getAes());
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
		
		// Power levels in index order. The combo index itself is the number stored with
		// sensor.setPower, so index 5 selects the "0 dBm" entry.
		String[] dBm = {
				"-30 dBm", 
				"-20 dBm", 
				"-15 dBm", 
				"-10 dBm",
				  "-5 dBm",
				   "0 dBm", 
				   "5 dBm",
				   "7 dBm",
				  "10 dBm"
		};
		
		powerLevelCombo = new JComboBox<String>();
		// The bound 9 matches the nine entries of dBm; adding a level means raising both.
		for(int i=0;i<9;i++) {
			powerLevelCombo.addItem(dBm[i]);
		}
		((JLabel)powerLevelCombo.getRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
		powerLevelCombo.setBounds(366, 136, 118, 25);
		// setSelectedIndex throws IllegalArgumentException for a value below -1 or above 8, so the
		// sensor must hold a power index within the list.
		powerLevelCombo.setSelectedIndex(sensor.getPower());
		panel_Radio.add(powerLevelCombo);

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
		
		channelBit3Box = new JCheckBox("3");
		channelBit3Box.setEnabled(false);
		channelBit3Box.setBounds(486, 100, 38, 25);
		panel_Radio.add(channelBit3Box);
		
		channelBit2Box = new JCheckBox("2");
		channelBit2Box.setEnabled(false);
		channelBit2Box.setBounds(446, 100, 38, 25);
		panel_Radio.add(channelBit2Box);
		
		channelBit1Box = new JCheckBox("1");
		channelBit1Box.setEnabled(false);
		channelBit1Box.setBounds(406, 100, 38, 25);
		panel_Radio.add(channelBit1Box);
		
		channelBit0Box = new JCheckBox("0");
		channelBit0Box.setEnabled(false);
		channelBit0Box.setBounds(366, 100, 38, 25);
		panel_Radio.add(channelBit0Box);

		// Each box mirrors one bit of the gateway channel as BitOps.testBit reports it. If testBit
		// reports bits 0 and 2, only boxes 0 and 2 are ticked.
		channelBit0Box.setSelected(BitOps.testBit(ebox.getChannel(), 0));
		channelBit1Box.setSelected(BitOps.testBit(ebox.getChannel(), 1));
		channelBit2Box.setSelected(BitOps.testBit(ebox.getChannel(), 2));
		channelBit3Box.setSelected(BitOps.testBit(ebox.getChannel(), 3));

		// Timeout and interval accept 0 to 65535, the span of an unsigned 16-bit number; battery
		// accepts 0 to 255. A stored value outside its range makes the model constructor throw.
		timeoutSpinner = new JSpinner(new SpinnerNumberModel(sensor.getTimeout(), 0, 65535, 1));
		timeoutSpinner.setBounds(366, 172, 118, 25);
		panel_Radio.add(timeoutSpinner);
		
		batterySpinner = new JSpinner(new SpinnerNumberModel(sensor.getBattery(), 0, 255, 1));
		batterySpinner.setBounds(366, 246, 118, 25);
		panel_Radio.add(batterySpinner);

		intervalSpinner = new JSpinner(new SpinnerNumberModel(sensor.getInterval(), 0, 65535, 1));
		intervalSpinner.setBounds(366, 210, 118, 25);
		panel_Radio.add(intervalSpinner);

		JLabel lblInterval = new JLabel("Interval");
		lblInterval.setBounds(28, 215, 117, 14);
		panel_Radio.add(lblInterval);
		
		label = new JLabel("msec");
		label.setBounds(494, 177, 38, 14);
		panel_Radio.add(label);
		
		secLabel = new JLabel("sec");
		secLabel.setBounds(494, 215, 38, 14);
		panel_Radio.add(secLabel);
		
//set up settings tab
			
		JPanel panel_Settings = new JPanel();
		// Settings tab, index 2. Spinner columns sit at x 102 (min), 211 (max), 318 (delta) and
		// 425 (offset), with each enable box just to the right of its spinner.
		panel_Settings.setBounds(10, 128, 534, 290);
		tabPane.addTab("Settings", null, panel_Settings, null);
		panel_Settings.setLayout(null);
		
		// Temperature and pressure spinners are double-valued in 0.5 steps over -32768 to 32767.
		// The 0. literals select the Double constructor, so getValue returns Double.
		tempMinSpinner = new JSpinner(new SpinnerNumberModel(0., -32768., 32767., 0.5));
		tempMinSpinner.setEnabled(false);
		tempMinSpinner.setBounds(102, 38, 65, 25);
		panel_Settings.add(tempMinSpinner);
		
		tempMaxSpinner = new JSpinner(new SpinnerNumberModel(0., -32768., 32767., 0.5));
		tempMaxSpinner.setEnabled(false);
		tempMaxSpinner.setBounds(211, 38, 65, 25);
		panel_Settings.add(tempMaxSpinner);
		
		tempDeltaSpinner = new JSpinner(new SpinnerNumberModel(0., -32768., 32767., 0.5));
		tempDeltaSpinner.setEnabled(false);
		tempDeltaSpinner.setBounds(318, 38, 65, 25);
		panel_Settings.add(tempDeltaSpinner);
		
		// Column headings share the x positions of the spinner columns they label.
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
		
		// Humidity and setpoint spinners hold integers from 0 to 100, so their getValue returns
		// Integer. Save reads every threshold through Number.doubleValue, which handles both
		// kinds.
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
		
		pressureMinSpinner = new JSpinner(new SpinnerNumberModel(0., -32768., 32767., 0.5));
		pressureMinSpinner.setEnabled(false);
		pressureMinSpinner.setBounds(102, 146, 65, 25);
		panel_Settings.add(pressureMinSpinner);
		
		pressureMaxSpinner = new JSpinner(new SpinnerNumberModel(0., -32768., 32767., 0.5));
		pressureMaxSpinner.setEnabled(false);
		pressureMaxSpinner.setBounds(211, 146, 65, 25);
		panel_Settings.add(pressureMaxSpinner);
		
		pressureDeltaSpinner = new JSpinner(new SpinnerNumberModel(0., -32768., 32767., 0.5));
		pressureDeltaSpinner.setEnabled(false);
		pressureDeltaSpinner.setBounds(318, 146, 65, 25);
		panel_Settings.add(pressureDeltaSpinner);
		
		lightLabel = new JLabel("Light level");
		lightLabel.setBounds(10, 187, 82, 14);
		panel_Settings.add(lightLabel);
		
		// Light level spinners hold integers from 0 to 65535.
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

		// Every enable box shares the "checkbox" action command, so actionPerformed cannot tell
		// which one fired and re-syncs all of them.
		tempMinEnabledBox = new JCheckBox("");
		tempMinEnabledBox.setBounds(175, 39, 30, 23);
		tempMinEnabledBox.setActionCommand("checkbox");
		tempMinEnabledBox.addActionListener(this);
		panel_Settings.add(tempMinEnabledBox);
		
		tempMaxEnabledBox = new JCheckBox("");
		tempMaxEnabledBox.setBounds(282, 39, 30, 23);
		tempMaxEnabledBox.setActionCommand("checkbox");
		tempMaxEnabledBox.addActionListener(this);
		panel_Settings.add(tempMaxEnabledBox);

		tempDeltaEnabledBox = new JCheckBox("");
		tempDeltaEnabledBox.setBounds(389, 39, 30, 23);
		tempDeltaEnabledBox.setActionCommand("checkbox");
		tempDeltaEnabledBox.addActionListener(this);
		panel_Settings.add(tempDeltaEnabledBox);
		
		humidityMinEnabledBox = new JCheckBox("");
		humidityMinEnabledBox.setActionCommand("checkbox");
		humidityMinEnabledBox.addActionListener(this);
		humidityMinEnabledBox.setBounds(175, 75, 30, 23);
		panel_Settings.add(humidityMinEnabledBox);
		
		setpointMinEnabledBox = new JCheckBox("");
		setpointMinEnabledBox.setActionCommand("checkbox");
		setpointMinEnabledBox.addActionListener(this);
		setpointMinEnabledBox.setBounds(175, 111, 30, 23);
		panel_Settings.add(setpointMinEnabledBox);
		
		pressureMinEnabledBox = new JCheckBox("");
		pressureMinEnabledBox.setActionCommand("checkbox");
		pressureMinEnabledBox.addActionListener(this);
		pressureMinEnabledBox.setBounds(175, 147, 30, 23);
		panel_Settings.add(pressureMinEnabledBox);
		
		lightMinEnabledBox = new JCheckBox("");
		lightMinEnabledBox.setBounds(175, 182, 30, 23);
		lightMinEnabledBox.setActionCommand("checkbox");
		lightMinEnabledBox.addActionListener(this);
		panel_Settings.add(lightMinEnabledBox);
		
		humidityMaxEnabledBox = new JCheckBox("");
		humidityMaxEnabledBox.setBounds(282, 75, 30, 23);
		humidityMaxEnabledBox.setActionCommand("checkbox");
		humidityMaxEnabledBox.addActionListener(this);
		panel_Settings.add(humidityMaxEnabledBox);
		
		setpointMaxEnabledBox = new JCheckBox("");
		setpointMaxEnabledBox.setBounds(282, 111, 30, 23);
		setpointMaxEnabledBox.setActionCommand("checkbox");
		setpointMaxEnabledBox.addActionListener(this);
		panel_Settings.add(setpointMaxEnabledBox);
		
		pressureMaxEnabledBox = new JCheckBox("");
		pressureMaxEnabledBox.setBounds(282, 147, 30, 23);
		pressureMaxEnabledBox.setActionCommand("checkbox");
		pressureMaxEnabledBox.addActionListener(this);
		panel_Settings.add(pressureMaxEnabledBox);
		
		lightMaxEnabledBox = new JCheckBox("");
		lightMaxEnabledBox.setBounds(282, 183, 30, 23);
		lightMaxEnabledBox.setActionCommand("checkbox");
		lightMaxEnabledBox.addActionListener(this);
		panel_Settings.add(lightMaxEnabledBox);
		
		humidityDeltaEnabledBox = new JCheckBox("");
		humidityDeltaEnabledBox.setBounds(389, 75, 30, 23);
		humidityDeltaEnabledBox.setActionCommand("checkbox");
		humidityDeltaEnabledBox.addActionListener(this);
		panel_Settings.add(humidityDeltaEnabledBox);
		
		setpointDeltaEnabledBox = new JCheckBox("");
		setpointDeltaEnabledBox.setBounds(389, 111, 30, 23);
		setpointDeltaEnabledBox.setActionCommand("checkbox");
		setpointDeltaEnabledBox.addActionListener(this);
		panel_Settings.add(setpointDeltaEnabledBox);
		
		pressureDeltaEnabledBox = new JCheckBox("");
		pressureDeltaEnabledBox.setBounds(389, 147, 30, 23);
		pressureDeltaEnabledBox.setActionCommand("checkbox");
		pressureDeltaEnabledBox.addActionListener(this);
		panel_Settings.add(pressureDeltaEnabledBox);
		
		lightDeltaEnabledBox = new JCheckBox("");
		lightDeltaEnabledBox.setBounds(389, 183, 30, 23);
		lightDeltaEnabledBox.setActionCommand("checkbox");
		lightDeltaEnabledBox.addActionListener(this);
		panel_Settings.add(lightDeltaEnabledBox);

		// Offset spinners are double-valued in 0.1 steps. Their range differs by quantity: ±10 for
		// temperature and humidity, ±90 for setpoint, and ±1000 for pressure and light.
		tempOffsetSpinner = new JSpinner(new SpinnerNumberModel(0., -10., 10., 0.1));
		tempOffsetSpinner.setEnabled(false);
		tempOffsetSpinner.setBounds(425, 38, 65, 25);
		panel_Settings.add(tempOffsetSpinner);
		
		tempOffsetEnabledBox = new JCheckBox("");
		tempOffsetEnabledBox.setActionCommand("checkbox");
		tempOffsetEnabledBox.addActionListener(this);
		tempOffsetEnabledBox.setBounds(496, 39, 30, 23);
		panel_Settings.add(tempOffsetEnabledBox);

		
		humidityOffsetSpinner = new JSpinner(new SpinnerNumberModel(0., -10., 10., 0.1));
		humidityOffsetSpinner.setEnabled(false);
		humidityOffsetSpinner.setBounds(425, 76, 65, 25);
		panel_Settings.add(humidityOffsetSpinner);
		
		setpointOffsetSpinner = new JSpinner(new SpinnerNumberModel(0., -90., 90., 0.1));
		setpointOffsetSpinner.setEnabled(false);
		setpointOffsetSpinner.setBounds(425, 112, 65, 25);
		panel_Settings.add(setpointOffsetSpinner);
		
		pressureOffsetSpinner = new JSpinner(new SpinnerNumberModel(0., -1000., 1000., 0.1));
		pressureOffsetSpinner.setEnabled(false);
		pressureOffsetSpinner.setBounds(425, 148, 65, 25);
		panel_Settings.add(pressureOffsetSpinner);
		
		lightOffsetSpinner = new JSpinner(new SpinnerNumberModel(0., -1000., 1000., 0.1));
		lightOffsetSpinner.setEnabled(false);
		lightOffsetSpinner.setBounds(425, 184, 65, 25);
		panel_Settings.add(lightOffsetSpinner);
		
		humidityOffsetEnabledBox = new JCheckBox("");
		humidityOffsetEnabledBox.setActionCommand("checkbox");
		humidityOffsetEnabledBox.addActionListener(this);
		humidityOffsetEnabledBox.setBounds(496, 75, 30, 23);
		panel_Settings.add(humidityOffsetEnabledBox);
		
		setpointOffsetEnabledBox = new JCheckBox("");
		setpointOffsetEnabledBox.setActionCommand("checkbox");
		setpointOffsetEnabledBox.addActionListener(this);
		setpointOffsetEnabledBox.setBounds(496, 111, 30, 23);
		panel_Settings.add(setpointOffsetEnabledBox);
		
		pressureOffsetEnabledBox = new JCheckBox("");
		pressureOffsetEnabledBox.setActionCommand("checkbox");
		pressureOffsetEnabledBox.addActionListener(this);
		pressureOffsetEnabledBox.setBounds(496, 147, 30, 23);
		panel_Settings.add(pressureOffsetEnabledBox);
		
		lightOffsetEnabledBox = new JCheckBox("");
		lightOffsetEnabledBox.setActionCommand("checkbox");
		lightOffsetEnabledBox.addActionListener(this);
		lightOffsetEnabledBox.setBounds(496, 183, 30, 23);
		panel_Settings.add(lightOffsetEnabledBox);

		JLabel lblOffset = new JLabel("offset");
		lblOffset.setHorizontalAlignment(SwingConstants.CENTER);
		lblOffset.setBounds(425, 13, 89, 14);
		panel_Settings.add(lblOffset);


		// Cancel and Save reach actionPerformed through their "close" and "save" commands.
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
		
		//hide the threshold rows the device type does not support
		switch(sensor.getDeviceType()) {
			// Type 1 keeps only the temperature row. Its Save branch likewise gathers only
			// temperature thresholds.
			case 1:
				humidityLabel.setVisible(false);
				humidityMinSpinner.setVisible(false);
				humidityMaxSpinner.setVisible(false);
				humidityDeltaSpinner.setVisible(false);
				humidityOffsetSpinner.setVisible(false);
				humidityMinEnabledBox.setVisible(false);
				humidityMaxEnabledBox.setVisible(false);
				humidityDeltaEnabledBox.setVisible(false);
				humidityOffsetEnabledBox.setVisible(false);
				pressureLabel.setVisible(false);
				pressureMinSpinner.setVisible(false);
				pressureMaxSpinner.setVisible(false);
				pressureDeltaSpinner.setVisible(false);
				pressureOffsetSpinner.setVisible(false);
				pressureMinEnabledBox.setVisible(false);
				pressureMaxEnabledBox.setVisible(false);
				pressureDeltaEnabledBox.setVisible(false);
				pressureOffsetEnabledBox.setVisible(false);
				lightLabel.setVisible(false);
				lightMinSpinner.setVisible(false);
				lightMaxSpinner.setVisible(false);
				lightDeltaSpinner.setVisible(false);
				lightOffsetSpinner.setVisible(false);
				lightMinEnabledBox.setVisible(false);
				lightMaxEnabledBox.setVisible(false);
				lightDeltaEnabledBox.setVisible(false);
				lightOffsetEnabledBox.setVisible(false);
				setpointLabel.setVisible(false);
				setpointMinSpinner.setVisible(false);
				setpointMaxSpinner.setVisible(false);
				setpointDeltaSpinner.setVisible(false);
				setpointOffsetSpinner.setVisible(false);
				setpointMinEnabledBox.setVisible(false);
				setpointMaxEnabledBox.setVisible(false);
				setpointDeltaEnabledBox.setVisible(false);
				setpointOffsetEnabledBox.setVisible(false);
				break;
			// Type 2 always drops setpoint and keeps temperature and pressure. It keeps humidity
			// only when hasSubtypeFeature is true, and light only when isTypeTwoVariant is true.
			case 2:
				setpointLabel.setVisible(false);
				setpointMinSpinner.setVisible(false);
				setpointMaxSpinner.setVisible(false);
				setpointDeltaSpinner.setVisible(false);
				setpointOffsetSpinner.setVisible(false);
				setpointMinEnabledBox.setVisible(false);
				setpointMaxEnabledBox.setVisible(false);
				setpointDeltaEnabledBox.setVisible(false);
				setpointOffsetEnabledBox.setVisible(false);
				if(!sensor.hasSubtypeFeature()) {
					humidityLabel.setVisible(false);
					humidityMinSpinner.setVisible(false);
					humidityMaxSpinner.setVisible(false);
					humidityDeltaSpinner.setVisible(false);
					humidityOffsetSpinner.setVisible(false);
					humidityMinEnabledBox.setVisible(false);
					humidityMaxEnabledBox.setVisible(false);
					humidityDeltaEnabledBox.setVisible(false);
					humidityOffsetEnabledBox.setVisible(false);
				}
				if(!sensor.isTypeTwoVariant()) {
					lightLabel.setVisible(false);
					lightMinSpinner.setVisible(false);
					lightMaxSpinner.setVisible(false);
					lightDeltaSpinner.setVisible(false);
					lightOffsetSpinner.setVisible(false);
					lightMinEnabledBox.setVisible(false);
					lightMaxEnabledBox.setVisible(false);
					lightDeltaEnabledBox.setVisible(false);
					lightOffsetEnabledBox.setVisible(false);
				}
				break;
			// Type 3 keeps temperature, plus humidity when hasSubtypeFeature is true.
			case 3:
				pressureLabel.setVisible(false);
				pressureMinSpinner.setVisible(false);
				pressureMaxSpinner.setVisible(false);
				pressureDeltaSpinner.setVisible(false);
				pressureOffsetSpinner.setVisible(false);
				pressureMinEnabledBox.setVisible(false);
				pressureMaxEnabledBox.setVisible(false);
				pressureDeltaEnabledBox.setVisible(false);
				pressureOffsetEnabledBox.setVisible(false);
				lightLabel.setVisible(false);
				lightMinSpinner.setVisible(false);
				lightMaxSpinner.setVisible(false);
				lightDeltaSpinner.setVisible(false);
				lightOffsetSpinner.setVisible(false);
				lightMinEnabledBox.setVisible(false);
				lightMaxEnabledBox.setVisible(false);
				lightDeltaEnabledBox.setVisible(false);
				lightOffsetEnabledBox.setVisible(false);
				setpointLabel.setVisible(false);
				setpointMinSpinner.setVisible(false);
				setpointMaxSpinner.setVisible(false);
				setpointDeltaSpinner.setVisible(false);
				setpointOffsetSpinner.setVisible(false);
				setpointMinEnabledBox.setVisible(false);
				setpointMaxEnabledBox.setVisible(false);
				setpointDeltaEnabledBox.setVisible(false);
				setpointOffsetEnabledBox.setVisible(false);
				if(!sensor.hasSubtypeFeature()) {
					humidityLabel.setVisible(false);
					humidityMinSpinner.setVisible(false);
					humidityMaxSpinner.setVisible(false);
					humidityDeltaSpinner.setVisible(false);
					humidityOffsetSpinner.setVisible(false);
					humidityMinEnabledBox.setVisible(false);
					humidityMaxEnabledBox.setVisible(false);
					humidityDeltaEnabledBox.setVisible(false);
					humidityOffsetEnabledBox.setVisible(false);
				}
				break;
			// Type 4 keeps temperature and setpoint, plus humidity when hasSubtypeFeature is true.
			case 4:
				pressureLabel.setVisible(false);
				pressureMinSpinner.setVisible(false);
				pressureMaxSpinner.setVisible(false);
				pressureDeltaSpinner.setVisible(false);
				pressureOffsetSpinner.setVisible(false);
				pressureMinEnabledBox.setVisible(false);
				pressureMaxEnabledBox.setVisible(false);
				pressureDeltaEnabledBox.setVisible(false);
				pressureOffsetEnabledBox.setVisible(false);
				lightLabel.setVisible(false);
				lightMinSpinner.setVisible(false);
				lightMaxSpinner.setVisible(false);
				lightDeltaSpinner.setVisible(false);
				lightOffsetSpinner.setVisible(false);
				lightMinEnabledBox.setVisible(false);
				lightMaxEnabledBox.setVisible(false);
				lightDeltaEnabledBox.setVisible(false);
				lightOffsetEnabledBox.setVisible(false);
				if(!sensor.hasSubtypeFeature()) {
					humidityLabel.setVisible(false);
					humidityMinSpinner.setVisible(false);
					humidityMaxSpinner.setVisible(false);
					humidityDeltaSpinner.setVisible(false);
					humidityOffsetSpinner.setVisible(false);
					humidityMinEnabledBox.setVisible(false);
					humidityMaxEnabledBox.setVisible(false);
					humidityDeltaEnabledBox.setVisible(false);
					humidityOffsetEnabledBox.setVisible(false);
				}
				break;
			// Type 5 hides every row and all column headings, leaving the Settings grid empty. Its
			// Save branch gathers nothing.
			case 5:
				temperatureLabel.setVisible(false);
				tempMinSpinner.setVisible(false);
				tempMaxSpinner.setVisible(false);
				tempDeltaSpinner.setVisible(false);
				tempOffsetSpinner.setVisible(false);
				tempMinEnabledBox.setVisible(false);
				tempMaxEnabledBox.setVisible(false);
				tempDeltaEnabledBox.setVisible(false);
				tempOffsetEnabledBox.setVisible(false);
				humidityLabel.setVisible(false);
				humidityMinSpinner.setVisible(false);
				humidityMaxSpinner.setVisible(false);
				humidityDeltaSpinner.setVisible(false);
				humidityOffsetSpinner.setVisible(false);
				humidityMinEnabledBox.setVisible(false);
				humidityMaxEnabledBox.setVisible(false);
				humidityDeltaEnabledBox.setVisible(false);
				humidityOffsetEnabledBox.setVisible(false);
				pressureLabel.setVisible(false);
				pressureMinSpinner.setVisible(false);
				pressureMaxSpinner.setVisible(false);
				pressureDeltaSpinner.setVisible(false);
				pressureOffsetSpinner.setVisible(false);
				pressureMinEnabledBox.setVisible(false);
				pressureMaxEnabledBox.setVisible(false);
				pressureDeltaEnabledBox.setVisible(false);
				pressureOffsetEnabledBox.setVisible(false);
				lightLabel.setVisible(false);
				lightMinSpinner.setVisible(false);
				lightMaxSpinner.setVisible(false);
				lightDeltaSpinner.setVisible(false);
				lightOffsetSpinner.setVisible(false);
				lightMinEnabledBox.setVisible(false);
				lightMaxEnabledBox.setVisible(false);
				lightDeltaEnabledBox.setVisible(false);
				lightOffsetEnabledBox.setVisible(false);
				setpointLabel.setVisible(false);
				setpointMinSpinner.setVisible(false);
				setpointMaxSpinner.setVisible(false);
				setpointDeltaSpinner.setVisible(false);
				setpointOffsetSpinner.setVisible(false);
				setpointMinEnabledBox.setVisible(false);
				setpointMaxEnabledBox.setVisible(false);
				setpointDeltaEnabledBox.setVisible(false);
				setpointOffsetEnabledBox.setVisible(false);
				minLabel.setVisible(false);
				maxLabel.setVisible(false);
				deltaLabel.setVisible(false);
				lblOffset.setVisible(false);
				break;
			// Any other type code shows all five rows. Hiding is visual only: a hidden box starts
			// unselected and cannot be clicked, so Save never picks up its value.
			default:
				break;
		}
	} 

	//action for CANCEL and SAVE buttons and the threshold checkboxes
	@Override
	public final void actionPerformed(ActionEvent e) {
		
		// Dispatches on the command set on each source: "save" from the Save button, "close" from
		// Cancel, and "checkbox" from any threshold box. Any other command falls to the empty
		// default.
		switch (e.getActionCommand()) {
		case "save": 					//save button pressed: changes need to be saved
			// commitEdit parses whatever text is still in a spinner's editor into its model, so
			// getValue below sees it. A ParseException from invalid text is swallowed, and that
			// spinner keeps its last valid value.
			try {
				batterySpinner.commitEdit();
			} catch (Exception e1) {
			}
			try {
				intervalSpinner.commitEdit();
			} catch(Exception e1) {
			}
			try {
				timeoutSpinner.commitEdit();
			} catch (Exception e1) {
			}
			try {
				tempMinSpinner.commitEdit();
			} catch (Exception e1) {
			}
			try {
				humidityMinSpinner.commitEdit();
			} catch (Exception e1) {
			}			
			try {
				setpointMinSpinner.commitEdit();
			} catch (Exception e1) {	
			}	
			try {
				pressureMinSpinner.commitEdit();
			} catch (Exception e1) {
			}	
			try {
				lightMinSpinner.commitEdit();
			} catch (Exception e1) {
			}	
			try {
				lightMaxSpinner.commitEdit();
			} catch (Exception e1) {
			}	
			try {
				pressureMaxSpinner.commitEdit();
			} catch (Exception e1) {
			}	
			try {
				setpointMaxSpinner.commitEdit();
			} catch (Exception e1) {		
			}
			try {
				humidityMaxSpinner.commitEdit();
			} catch (Exception e1) {		
			}
			try {
				tempMaxSpinner.commitEdit();
			} catch (Exception e1) {		
			}
			try {
				tempDeltaSpinner.commitEdit();
			} catch (Exception e1) {	
			}
			try {
				humidityDeltaSpinner.commitEdit();
			} catch (Exception e1) {	
			}
			try {
				setpointDeltaSpinner.commitEdit();
			} catch (Exception e1) {			
			}		
			try {
				pressureDeltaSpinner.commitEdit();
			} catch (Exception e1) {		
			}			
			try {
				lightDeltaSpinner.commitEdit();
			} catch (Exception e1) {	
			}			
			try {
				tempOffsetSpinner.commitEdit();
			} catch (Exception e1) {			
			}			
			try {
				humidityOffsetSpinner.commitEdit();
			} catch (Exception e1) {			
			}			
			try {
				humidityOffsetSpinner.commitEdit();
			} catch (Exception e1) {			
			}			
			try {
				pressureOffsetSpinner.commitEdit();
			} catch (Exception e1) {			
			}			
			try {
				lightOffsetSpinner.commitEdit();
			} catch (Exception e1) {			
			}			
			try {
				setpointOffsetSpinner.commitEdit();
			} catch (Exception e1) {			
			}
			
			// Set true on Save and false on Cancel. It is set before any tab branch runs, so it is
			// set even when the Settings branch ends up sending nothing.
			AirConfig.debugFlag = true;
			
			//handle different types of sensors & interval changes here
			
			if(tabPane.getSelectedIndex() == 0) { // NAMING
				// Naming branch, taken when tab 0 is showing. Like the other branches it applies
				// only its own tab's fields, so edits left on the Radio or Settings tab are
				// dropped.
				System.out.println("NAMING");
				// The spinner ID is accepted if it equals the current one or the gateway reports
				// it free. With current 5000 and spinner 5000 the check is skipped; spinner 6000
				// needs isIdFree(6000) to be true.
				boolean newBacnetId = false;
				if((sensor.getBacnetId() != (Integer) bacnetIdSpinner.getValue())) {
					if(ebox.isIdFree((Integer) bacnetIdSpinner.getValue())) {
						newBacnetId = true;
					}
				}
				// On success the sensor is updated in place, registered with DeviceManager, and
				// the dialog closes. When the ID is taken, the error box appears and the dialog
				// stays open with the user's edits, so another ID can be picked.
				if(newBacnetId || (sensor.getBacnetId() == (Integer) bacnetIdSpinner.getValue())) {
					sensor.setBacnetId((Integer) bacnetIdSpinner.getValue());
					sensor.setName(nameText.getText());
					sensor.setLocation(locationText.getText());			
					// Registration comes after all three setters, so DeviceManager sees the
					// complete new naming data.
					DeviceManager.registerSensorInfo(sensor);
					// setVisible(false) followed by dispose releases the caller blocked on the
					// modal dialog and frees the window.
					setVisible(false);
					this.dispose();
				} else {
					JOptionPane.showMessageDialog(this,
							"BACNet ID already taken!",
							"BACnet ID error",
		                    JOptionPane.ERROR_MESSAGE);
				}
	
			} else if(tabPane.getSelectedIndex() == 1) { //RADIO
				// Radio branch, tab 1. Network ID, AES key and channel are copied from the gateway
				// rather than from the disabled fields, so the sensor takes the gateway's radio
				// settings.
				System.out.println("RADIO");
				
				sensor.setNetworkId(ebox.getNetworkID());
				sensor.setAes(ebox.getAes());
				sensor.setChannel(ebox.getChannel());
				// The stored power is the combo index 0 to 8, not the dBm figure: choosing "-10
				// dBm" stores 3.
				sensor.setPower(powerLevelCombo.getSelectedIndex());
	
				sensor.setTimeout((Integer) timeoutSpinner.getValue());
				sensor.setInterval((Integer) intervalSpinner.getValue());
				sensor.setBattery((Integer) batterySpinner.getValue());
				// The network message is built from the sensor after every setter above has run,
				// so those setters must stay ahead of this call. The gateway serial and the sensor
				// serial are passed to BroadcastSender along with it.
				BroadcastSender.sendRaw(ebox.getSerial(), sensor.getSerial(), AirConfig.getSensorNetworkMessage(sensor));
				setVisible(false);
				this.dispose();
				
			} else if(tabPane.getSelectedIndex() == 2) { //SETTINGS
				// Settings branch, tab 2. It gathers each ticked threshold into three parallel
				// arrays and sends them together in one message.
				System.out.println("SETTINGS");

				//option: 4 = delta, 5 = min, 6 = max
				//type: 2 = temperature, 3 = humidity, 4 = bar. pressure, 5 = light level, 7 = setpoint
				int[] tempOption = new int[12];
				// Twelve slots cover the largest case, type 2 with four quantities of three
				// thresholds each (4 × 3 = 12).
				int[] tempType = new int[12];
				double[] tempValue = new double[12];
				// index counts the filled slots and is also the next free one. Each ticked box
				// writes option, type and value at index, then post-increments it.
				int index = 0;
				// The device type selects which rows are read, and these match the rows the
				// constructor can leave visible. For example, type 3 with temperature delta and
				// humidity max ticked yields option {4, 6}, type {2, 3} and index 2.
				switch(sensor.getDeviceType()) {
					case 1:
						// Within each quantity the order is delta, min, max, so slots fill in that
						// order.
						if(tempDeltaEnabledBox.isSelected()) {
							tempOption[index] = 4;
							tempType[index] = 2;
							tempValue[index++] = ((Number) tempDeltaSpinner.getValue()).doubleValue();
						}
						if(tempMinEnabledBox.isSelected()) {
							tempOption[index] = 5;
							tempType[index] = 2;
							tempValue[index++] = ((Number) tempMinSpinner.getValue()).doubleValue();
						}
						if(tempMaxEnabledBox.isSelected()) {
							tempOption[index] = 6;
							tempType[index] = 2;
							tempValue[index++] = ((Number) tempMaxSpinner.getValue()).doubleValue();
						}
						break;
					case 2:
						if(tempDeltaEnabledBox.isSelected()) {
							tempOption[index] = 4;
							tempType[index] = 2;
							tempValue[index++] = ((Number) tempDeltaSpinner.getValue()).doubleValue();
						}
						if(tempMinEnabledBox.isSelected()) {
							tempOption[index] = 5;
							tempType[index] = 2;
							tempValue[index++] = ((Number) tempMinSpinner.getValue()).doubleValue();
						}
						if(tempMaxEnabledBox.isSelected()) {
							tempOption[index] = 6;
							tempType[index] = 2;
							tempValue[index++] = ((Number) tempMaxSpinner.getValue()).doubleValue();
						}
						if(humidityDeltaEnabledBox.isSelected()) {
							tempOption[index] = 4;
							tempType[index] = 3;
							tempValue[index++] = ((Number) humidityDeltaSpinner.getValue()).doubleValue();
						}
						if(humidityMinEnabledBox.isSelected()) {
							tempOption[index] = 5;
							tempType[index] = 3;
							tempValue[index++] = ((Number) humidityMinSpinner.getValue()).doubleValue();
						}
						if(humidityMaxEnabledBox.isSelected()) {
							tempOption[index] = 6;
							tempType[index] = 3;
							tempValue[index++] = ((Number) humidityMaxSpinner.getValue()).doubleValue();
						}
						if(pressureDeltaEnabledBox.isSelected()) {
							tempOption[index] = 4;
							tempType[index] = 4;
							tempValue[index++] = ((Number) pressureDeltaSpinner.getValue()).doubleValue();
						}
						if(pressureMinEnabledBox.isSelected()) {
							tempOption[index] = 5;
							tempType[index] = 4;
							tempValue[index++] = ((Number) pressureMinSpinner.getValue()).doubleValue();
						}
						if(pressureMaxEnabledBox.isSelected()) {
							tempOption[index] = 6;
							tempType[index] = 4;
							tempValue[index++] = ((Number) pressureMaxSpinner.getValue()).doubleValue();
						}
						if(lightDeltaEnabledBox.isSelected()) {
							tempOption[index] = 4;
							tempType[index] = 5;
							tempValue[index++] = ((Number) lightDeltaSpinner.getValue()).doubleValue();
						}
						if(lightMinEnabledBox.isSelected()) {
							tempOption[index] = 5;
							tempType[index] = 5;
							tempValue[index++] = ((Number) lightMinSpinner.getValue()).doubleValue();
						}
						if(lightMaxEnabledBox.isSelected()) {
							tempOption[index] = 6;
							tempType[index] = 5;
							tempValue[index++] = ((Number) lightMaxSpinner.getValue()).doubleValue();
						}
						break;
					case 3:
						if(tempDeltaEnabledBox.isSelected()) {
							tempOption[index] = 4;
							tempType[index] = 2;
							tempValue[index++] = ((Number) tempDeltaSpinner.getValue()).doubleValue();
						}
						if(tempMinEnabledBox.isSelected()) {
							tempOption[index] = 5;
							tempType[index] = 2;
							tempValue[index++] = ((Number) tempMinSpinner.getValue()).doubleValue();
						}
						if(tempMaxEnabledBox.isSelected()) {
							tempOption[index] = 6;
							tempType[index] = 2;
							tempValue[index++] = ((Number) tempMaxSpinner.getValue()).doubleValue();
						}
						if(humidityDeltaEnabledBox.isSelected()) {
							tempOption[index] = 4;
							tempType[index] = 3;
							tempValue[index++] = ((Number) humidityDeltaSpinner.getValue()).doubleValue();
						}
						if(humidityMinEnabledBox.isSelected()) {
							tempOption[index] = 5;
							tempType[index] = 3;
							tempValue[index++] = ((Number) humidityMinSpinner.getValue()).doubleValue();
						}
						if(humidityMaxEnabledBox.isSelected()) {
							tempOption[index] = 6;
							tempType[index] = 3;
							tempValue[index++] = ((Number) humidityMaxSpinner.getValue()).doubleValue();
						}
						break;
					case 4:
						if(tempDeltaEnabledBox.isSelected()) {
							tempOption[index] = 4;
							tempType[index] = 2;
							tempValue[index++] = ((Number) tempDeltaSpinner.getValue()).doubleValue();
						}
						if(tempMinEnabledBox.isSelected()) {
							tempOption[index] = 5;
							tempType[index] = 2;
							tempValue[index++] = ((Number) tempMinSpinner.getValue()).doubleValue();
						}
						if(tempMaxEnabledBox.isSelected()) {
							tempOption[index] = 6;
							tempType[index] = 2;
							tempValue[index++] = ((Number) tempMaxSpinner.getValue()).doubleValue();
						}
						if(humidityDeltaEnabledBox.isSelected()) {
							tempOption[index] = 4;
							tempType[index] = 3;
							tempValue[index++] = ((Number) humidityDeltaSpinner.getValue()).doubleValue();
						}
						if(humidityMinEnabledBox.isSelected()) {
							tempOption[index] = 5;
							tempType[index] = 3;
							tempValue[index++] = ((Number) humidityMinSpinner.getValue()).doubleValue();
						}
						if(humidityMaxEnabledBox.isSelected()) {
							tempOption[index] = 6;
							tempType[index] = 3;
							tempValue[index++] = ((Number) humidityMaxSpinner.getValue()).doubleValue();
						}
						if(setpointDeltaEnabledBox.isSelected()) {
							tempOption[index] = 4;
							tempType[index] = 7;
							tempValue[index++] = ((Number) setpointDeltaSpinner.getValue()).doubleValue();
						}
						if(setpointMinEnabledBox.isSelected()) {
							tempOption[index] = 5;
							tempType[index] = 7;
							tempValue[index++] = ((Number) setpointMinSpinner.getValue()).doubleValue();
						}
						if(setpointMaxEnabledBox.isSelected()) {
							tempOption[index] = 6;
							tempType[index] = 7;
							tempValue[index++] = ((Number) setpointMaxSpinner.getValue()).doubleValue();
						}
						break;
					// Type 5 and any unlisted type gather nothing, so index stays 0.
					default:
				}
				// With no box ticked nothing is sent, but the dialog still closes below. Otherwise
				// the filled prefix is copied into arrays of exactly index length, so
				// thresholdMessage sees only real entries; index 2 gives arrays of length 2.
				if(index > 0) {
					int[] option = new int[index];
					int[] type = new int[index];
					double[] value = new double[index];
					// Copies the first index slots. Slots past index still hold their zero
					// defaults and are left behind.
					for(int i=0; i<option.length; i++) {
						option[i] = tempOption[i];
						type[i] = tempType[i];
						value[i] = tempValue[i];
					}
					// The sensor serial is passed both into thresholdMessage and to
					// BroadcastSender next to the gateway serial.
					BroadcastSender.sendRaw(ebox.getSerial(), sensor.getSerial(), AirConfig.thresholdMessage(sensor.getSerial(), option, type, value));
				}
				setVisible(false);
				this.dispose();
			}
			break;
			
		case "close":				//cancel button pressed: no changes saved
			// Cancel clears the flag and disposes. No setter has run on this path, so the sensor
			// keeps its previous values.
			AirConfig.debugFlag = false;
			setVisible(false);
			this.dispose();
			break;
		
		// Re-syncs all twenty threshold spinners with their boxes on any box click. A disabled
		// spinner keeps its value but cannot be edited.
		case "checkbox":
			//set enabled of threshold settings according to checkbox values
			
			if(tempMinEnabledBox.isSelected()) {
				tempMinSpinner.setEnabled(true);
			} else {
				tempMinSpinner.setEnabled(false);
			}
			
			if(tempMaxEnabledBox.isSelected()) {
				tempMaxSpinner.setEnabled(true);
			} else {
				tempMaxSpinner.setEnabled(false);
			}

			if(tempDeltaEnabledBox.isSelected()) {
				tempDeltaSpinner.setEnabled(true);
			} else {
				tempDeltaSpinner.setEnabled(false);
			}
			
			if(humidityMinEnabledBox.isSelected()) {
				humidityMinSpinner.setEnabled(true);
			} else {
				humidityMinSpinner.setEnabled(false);
			}
			
			if(setpointMinEnabledBox.isSelected()) {
				setpointMinSpinner.setEnabled(true);
			} else {
				setpointMinSpinner.setEnabled(false);
			}
			
			if(pressureMinEnabledBox.isSelected()) {
				pressureMinSpinner.setEnabled(true);
			} else {
				pressureMinSpinner.setEnabled(false);
			}
			
			if(lightMinEnabledBox.isSelected()) {
				lightMinSpinner.setEnabled(true);
			} else {
				lightMinSpinner.setEnabled(false);
			}
			
			if(humidityMaxEnabledBox.isSelected()) {
				humidityMaxSpinner.setEnabled(true);
			} else {
				humidityMaxSpinner.setEnabled(false);
			}
			
			if(setpointMaxEnabledBox.isSelected()) {
				setpointMaxSpinner.setEnabled(true);
			} else {
				setpointMaxSpinner.setEnabled(false);
			}
			
			if(pressureMaxEnabledBox.isSelected()) {
				pressureMaxSpinner.setEnabled(true);
			} else {
				pressureMaxSpinner.setEnabled(false);
			}
			
			if(lightMaxEnabledBox.isSelected()) {
				lightMaxSpinner.setEnabled(true);
			} else {
				lightMaxSpinner.setEnabled(false);
			}
			
			if(humidityDeltaEnabledBox.isSelected()) {
				humidityDeltaSpinner.setEnabled(true);
			} else {
				humidityDeltaSpinner.setEnabled(false);
			}
			
			if(setpointDeltaEnabledBox.isSelected()) {
				setpointDeltaSpinner.setEnabled(true);
			} else {
				setpointDeltaSpinner.setEnabled(false);
			}
			
			if(pressureDeltaEnabledBox.isSelected()) {
				pressureDeltaSpinner.setEnabled(true);
			} else {
				pressureDeltaSpinner.setEnabled(false);
			}
			
			if(lightDeltaEnabledBox.isSelected()) {
				lightDeltaSpinner.setEnabled(true);
			} else {
				lightDeltaSpinner.setEnabled(false);
			}			

			// Offset spinners follow the same enable rule as the min, max and delta columns.
			if(tempOffsetEnabledBox.isSelected()) {
				tempOffsetSpinner.setEnabled(true);
			} else {
				tempOffsetSpinner.setEnabled(false);
			}
			
			if(humidityOffsetEnabledBox.isSelected()) {
				humidityOffsetSpinner.setEnabled(true);
			} else {
				humidityOffsetSpinner.setEnabled(false);
			}
			
			if(setpointOffsetEnabledBox.isSelected()) {
				setpointOffsetSpinner.setEnabled(true);
			} else {
				setpointOffsetSpinner.setEnabled(false);
			}
			
			if(pressureOffsetEnabledBox.isSelected()) {
				pressureOffsetSpinner.setEnabled(true);
			} else {
				pressureOffsetSpinner.setEnabled(false);
			}
			
			if(lightOffsetEnabledBox.isSelected()) {
				lightOffsetSpinner.setEnabled(true);
			} else {
				lightOffsetSpinner.setEnabled(false);
			}
			break;

		default:
			
		} //end of case for action command from save/cancel button
		
	}

}
