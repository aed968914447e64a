/*
 * Builds and runs a modal dialog that edits one sensor's settings against a gateway configuration,
 * then writes the edits back. The constructor lays out three tabs: naming and BACnet ID, radio
 * values, and a grid of threshold spinners. It then hides grid rows that the sensor's device type
 * does not use. On Save, actionPerformed commits typed spinner text and rejects a BACnet ID the
 * gateway reports as taken. It then copies the field values onto the Sensor and registers it,
 * packs the ticked thresholds into parallel arrays, and queues one threshold message through
 * AirConfig. Check boxes toggle their spinners through the same listener, and Cancel just
 * disposes.
 */
package com.lorvetro.gui;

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

/**
 * The dialog is its own ActionListener, so the Cancel and Save buttons and every threshold check
 * box route to the single actionPerformed below, which tells them apart only by action command
 * string.
 */
public final class SensorConfigDialog2 extends JDialog implements ActionListener
{
  /**
   * JDialog is Serializable through Component, so a fixed serialVersionUID keeps the serialized
   * form stable while the class changes.
   */
  private static final long serialVersionUID = 3124515714752308336L;

  /**
   * The Sensor being edited; Save calls setters on this same object, so the caller sees the edits
   * through its own reference once the dialog closes.
   */
  private Sensor sensor = null;
  /**
   * Gateway configuration used read-only here, as the source of network ID, AES string and channel
   * and as the judge of whether a BACnet ID is free.
   */
  private GatewayConfig ebox = null;

  /**
   * Serial number and type name are shown in red and cannot be edited; Save never reads them back.
   */
  private JTextField serialField;
  private JTextField sensorTypeField;
  private JTextField networkField;
  /**
   * Shows the gateway's AES string disabled; Save copies the value from the gateway object, not
   * from this field.
   */
  private JTextField aesKeyField;
  private JTextField nameField;
  private JTextField locationField;
  /**
   * Timeout in the unit shown by the "msec" label, bounded 0 to 65535 by its model.
   */
  private JSpinner timeoutSpinner;
  /**
   * Holds nine dBm labels; the Sensor stores the selected index, not the dBm text, so the order of
   * the labels is part of the stored meaning.
   */
  private JComboBox<String> powerLevelCombo;
  private JSpinner batterySpinner;
  /**
   * Four disabled boxes that only display bits 0 to 3 of the gateway channel; the user cannot
   * change the channel from this dialog.
   */
  private JCheckBox channelBit3Check;
  private JCheckBox channelBit2Check;
  private JCheckBox channelBit1Check;
  private JCheckBox channelBit0Check;
  /**
   * Reporting interval in the unit shown by the "sec" label, bounded 0 to 65535 by its model.
   */
  private JSpinner intervalSpinner;
  /**
   * BACnet ID spinner; its value is checked with the gateway for uniqueness before anything is
   * saved.
   */
  private JSpinner bacnetIdSpinner;
  /**
   * Holds the Naming, Radio and Settings tabs, placed below the Sensor Info panel.
   */
  private JTabbedPane tabPane;
  /**
   * Row labels of the threshold grid; they are hidden together with their row's spinners and check
   * boxes when the device type lacks that quantity.
   */
  private JLabel temperatureLabel;
  private JLabel humidityLabel;
  private JLabel setpointLabel;
  private JLabel barPressureLabel;
  private JLabel lightLevelLabel;
  /**
   * Min and max spinners, one per quantity; each stays disabled until its enable box is ticked,
   * and Save reads only the ticked ones.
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
  /**
   * Delta spinners for the same five quantities, following the same rule: disabled and ignored on
   * Save unless their box is ticked.
   */
  private JSpinner tempDeltaSpinner;
  private JSpinner humidityDeltaSpinner;
  private JSpinner setpointDeltaSpinner;
  private JSpinner pressureDeltaSpinner;
  private JSpinner lightDeltaSpinner;
  /**
   * Enable boxes for min, max and delta; each starts unticked and drives both whether its spinner
   * is editable and whether its value enters the threshold message.
   */
  private JCheckBox tempMinEnable;
  private JCheckBox humidityMinEnable;
  private JCheckBox setpointMinEnable;
  private JCheckBox pressureMinEnable;
  private JCheckBox lightMinEnable;
  private JCheckBox tempMaxEnable;
  private JCheckBox humidityMaxEnable;
  private JCheckBox setpointMaxEnable;
  private JCheckBox pressureMaxEnable;
  private JCheckBox lightMaxEnable;
  private JCheckBox tempDeltaEnable;
  private JCheckBox humidityDeltaEnable;
  private JCheckBox setpointDeltaEnable;
  private JCheckBox pressureDeltaEnable;
  private JCheckBox lightDeltaEnable;
  /**
   * Offset spinners and their enable boxes; the check-box handler toggles them like the others.
   */
  private JSpinner setpointOffsetSpinner;
  private JSpinner pressureOffsetSpinner;
  private JSpinner lightOffsetSpinner;
  private JCheckBox setpointOffsetEnable;
  private JCheckBox pressureOffsetEnable;
  private JCheckBox lightOffsetEnable;
  private JSpinner tempOffsetSpinner;
  private JSpinner humidityOffsetSpinner;
  private JCheckBox tempOffsetEnable;
  private JCheckBox humidityOffsetEnable;
  /**
   * Column headings over the grid; only device type 5 hides them, together with every row.
   */
  private JLabel minHeaderLabel;
  private JLabel maxHeaderLabel;
  private JLabel deltaHeaderLabel;
  /**
   * Unit captions beside the timeout and interval spinners.
   */
  private JLabel label;
  private JLabel secLabel;

  /**
   * Create the dialog.
   */
  public SensorConfigDialog2(Sensor sensorArg, GatewayConfig eboxArg)
  {
    // The location set here is replaced by setLocationRelativeTo further down, so only the 569 by
    // 610 size from this call lasts.
    setBounds(100, 100, 569, 610);
    // With a null layout manager nothing is positioned automatically, so every component added
    // below needs its own setBounds or it will not show.
    getContentPane().setLayout(null);
    setTitle("Link Sensor");
    setIconImage(SensorImages.airConfigIcon());
    
    // Placed at y 125, just under the info panel that spans y 11 to 117, leaving room at y 531 for
    // the buttons.
    tabPane = new JTabbedPane(JTabbedPane.TOP);
    tabPane.setBounds(5, 125, 538, 395);
    
    // references
    sensor = sensorArg;
    // Both references must be stored before the device-type switch at the end of the constructor,
    // which reads the sensor field.
    ebox = eboxArg;

    // panel containing the sensor info
    JPanel panel_Info = new JPanel();
    // Uses the look-and-feel's standard titled border so the info box matches the rest of the UI.
    panel_Info.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Sensor Info", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    panel_Info.setBounds(5, 11, 539, 106);
    getContentPane().add(panel_Info);
    panel_Info.setLayout(null);
    
    JLabel lblSerial = new JLabel("Serial #");
    lblSerial.setBounds(28, 33, 46, 14);
    panel_Info.add(lblSerial);
    
    // Filled from the Sensor at construction; because it is not editable, the serial shown cannot
    // drift from the one used later when queueing the threshold message.
    serialField = new JTextField(sensorArg.getSerial());
    serialField.setHorizontalAlignment(SwingConstants.CENTER);
    serialField.setForeground(Color.RED);
    serialField.setEditable(false);
    serialField.setBounds(317, 28, 207, 25);
    panel_Info.add(serialField);
    serialField.setColumns(10);
    
    JLabel lblSensorType = new JLabel("Sensor Type");
    lblSensorType.setBounds(28, 69, 91, 14);
    panel_Info.add(lblSensorType);
    
    sensorTypeField = new JTextField(sensorArg.getDeviceTypeName());
    sensorTypeField.setHorizontalAlignment(SwingConstants.CENTER);
    sensorTypeField.setForeground(Color.RED);
    sensorTypeField.setEditable(false);
    sensorTypeField.setColumns(10);
    sensorTypeField.setBounds(317, 64, 207, 25);
    panel_Info.add(sensorTypeField);
    
    // position dialog
    setLocationRelativeTo(AirConfig.getContentPanel());
    // Closing with the window button disposes the dialog without going through actionPerformed, so
    // unlike Cancel it leaves AirConfig.debugFlag as it was.
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    // The minimum equals the initial size, so the absolutely placed components are never clipped
    // by shrinking the window.
    setMinimumSize(new Dimension(569, 610));
    // Being modal, a caller's setVisible(true) blocks until Cancel, Save or the window close
    // disposes the dialog; the constructor itself never shows it.
    setModal(true);
    getContentPane().setLayout(null);
    getContentPane().add(tabPane);
    
    // panel containing the Name tab
    JPanel panel_Naming = new JPanel();
    panel_Naming.setLayout(null);
    panel_Naming.setBounds(10, 429, 534, 106);
    // As the first tab added, Naming is the one selected when the dialog opens.
    tabPane.addTab("Naming", null, panel_Naming, null);
    
    JLabel lblName = new JLabel("Name");
    lblName.setBounds(28, 33, 46, 14);
    panel_Naming.add(lblName);
    
    // Name and location are plain text; Save stores whatever is typed, including an empty string.
    nameField = new JTextField(sensorArg.getName());
    nameField.setHorizontalAlignment(SwingConstants.CENTER);
    nameField.setColumns(10);
    nameField.setBounds(317, 28, 207, 25);
    panel_Naming.add(nameField);
    
    JLabel lblLocation = new JLabel("Location");
    lblLocation.setBounds(28, 69, 91, 14);
    panel_Naming.add(lblLocation);
    
    locationField = new JTextField(sensorArg.getLocation());
    locationField.setHorizontalAlignment(SwingConstants.CENTER);
    locationField.setColumns(10);
    locationField.setBounds(317, 64, 207, 25);
    panel_Naming.add(locationField);
    
    JLabel lblBacnetId = new JLabel("BACnet ID");
    lblBacnetId.setBounds(28, 105, 118, 14);
    panel_Naming.add(lblBacnetId);
    
    // The model throws IllegalArgumentException if the sensor's current ID is outside 1000 to
    // 990000000, so the Sensor must already hold an ID in that range; arrows move by 1000.
    bacnetIdSpinner = new JSpinner(new SpinnerNumberModel(sensorArg.getBacnetId(), 1000, 990000000, 1000));
    bacnetIdSpinner.setBounds(317, 100, 207, 25);
    panel_Naming.add(bacnetIdSpinner);
    
    // panel containing the Radio tab
    JPanel panel_Radio = new JPanel();
    panel_Radio.setBounds(10, 128, 534, 290);
    tabPane.addTab("Radio", null, panel_Radio, null);
    panel_Radio.setLayout(null);
    
    // Disabled display of the gateway network ID; Save copies the ID from the gateway object, so
    // this field is only informative.
    networkField = new JTextField(eboxArg.getNetworkID());
    networkField.setHorizontalAlignment(SwingConstants.CENTER);
    networkField.setEnabled(false);
    networkField.setColumns(10);
    networkField.setBounds(317, 28, 207, 25);
    panel_Radio.add(networkField);
    
    aesKeyField = new JTextField(eboxArg.getAes());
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
    
    // The index order matters: index 0 is "-30 dBm", index 5 is "0 dBm" and index 8 is "10 dBm",
    // and that index is what the Sensor stores.
    String[] dBm = {"-30 dBm", "-20 dBm", "-15 dBm", "-10 dBm", "-5 dBm", "0 dBm", "5 dBm", "7 dBm", "10 dBm" };
    powerLevelCombo = new JComboBox<String>();
    // The bound of 9 matches the number of labels in the array; adding a label means changing
    // both.
    for (int i = 0; i < 9; i++)
    {
      powerLevelCombo.addItem(dBm[i]);
    }
    ((JLabel) powerLevelCombo.getRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
    powerLevelCombo.setBounds(366, 136, 118, 25);
    // The Sensor's power must be an index from -1 to 8; JComboBox throws IllegalArgumentException
    // for anything outside that, and -1 leaves nothing selected.
    powerLevelCombo.setSelectedIndex(sensorArg.getPower());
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
    
    // The boxes run left to right from bit 0 at x 366 to bit 3 at x 486, 40 pixels apart.
    channelBit3Check = new JCheckBox("3");
    channelBit3Check.setEnabled(false);
    channelBit3Check.setBounds(486, 100, 38, 25);
    panel_Radio.add(channelBit3Check);
    
    channelBit2Check = new JCheckBox("2");
    channelBit2Check.setEnabled(false);
    channelBit2Check.setBounds(446, 100, 38, 25);
    panel_Radio.add(channelBit2Check);
    
    channelBit1Check = new JCheckBox("1");
    channelBit1Check.setEnabled(false);
    channelBit1Check.setBounds(406, 100, 38, 25);
    panel_Radio.add(channelBit1Check);
    
    channelBit0Check = new JCheckBox("0");
    channelBit0Check.setEnabled(false);
    channelBit0Check.setBounds(366, 100, 38, 25);
    panel_Radio.add(channelBit0Check);
    
    // Each box is set from BitOps.testBit on the gateway channel at positions 0 to 3; higher
    // positions are not displayed.
    channelBit0Check.setSelected(BitOps.testBit(eboxArg.getChannel(), 0));
    channelBit1Check.setSelected(BitOps.testBit(eboxArg.getChannel(), 1));
    channelBit2Check.setSelected(BitOps.testBit(eboxArg.getChannel(), 2));
    channelBit3Check.setSelected(BitOps.testBit(eboxArg.getChannel(), 3));
    
    // The model throws if the Sensor's timeout is outside 0 to 65535, so construction relies on
    // stored values already being in range.
    timeoutSpinner = new JSpinner(new SpinnerNumberModel(sensorArg.getTimeout(), 0, 65535, 1));
    timeoutSpinner.setBounds(366, 172, 118, 25);
    panel_Radio.add(timeoutSpinner);
    // Battery is limited to 0 to 255; the same out-of-range rule applies to the value taken from
    // the Sensor.
    batterySpinner = new JSpinner(new SpinnerNumberModel(sensorArg.getBattery(), 0, 255, 1));
    batterySpinner.setBounds(366, 246, 118, 25);
    
    panel_Radio.add(batterySpinner);
    
    // Placed at y 210, between timeout at 172 and battery at 246, even though it is created after
    // battery.
    intervalSpinner = new JSpinner(new SpinnerNumberModel(sensorArg.getInterval(), 0, 65535, 1));
    intervalSpinner.setBounds(366, 210, 118, 25);
    panel_Radio.add(intervalSpinner);
    
    JLabel lblInterval = new JLabel("Interval");
    lblInterval.setBounds(28, 215, 117, 14);
    panel_Radio.add(lblInterval);
    
    // Unit caption aligned at y 177, the row of the timeout spinner.
    label = new JLabel("msec");
    label.setBounds(495, 177, 38, 14);
    panel_Radio.add(label);
    
    // Unit caption aligned at y 215, the row of the interval spinner.
    secLabel = new JLabel("sec");
    secLabel.setBounds(495, 215, 38, 14);
    panel_Radio.add(secLabel);
    
    // panel containing the settings tab
    JPanel panel_Settings = new JPanel();
    // The grid uses columns at x 102, 211, 318 and 425 for min, max, delta and offset, with each
    // enable box about 73 pixels to the right of its spinner. Rows are about 36 pixels apart
    // starting at y 38.
    panel_Settings.setBounds(10, 128, 534, 290);
    tabPane.addTab("Settings", null, panel_Settings, null);
    panel_Settings.setLayout(null);
    
    // Temperature and pressure use double models with step 0.5, so getValue returns a Double here;
    // Save converts through Number so it does not depend on the boxed type.
    tempMinSpinner = new JSpinner(new SpinnerNumberModel(0.0, -32768.0, 32767.0, 0.5));
    tempMinSpinner.setEnabled(false);
    tempMinSpinner.setBounds(102, 38, 65, 25);
    panel_Settings.add(tempMinSpinner);
    
    tempMaxSpinner = new JSpinner(new SpinnerNumberModel(0.0, -32768.0, 32767.0, 0.5));
    tempMaxSpinner.setEnabled(false);
    tempMaxSpinner.setBounds(211, 38, 65, 25);
    panel_Settings.add(tempMaxSpinner);
    
    tempDeltaSpinner = new JSpinner(new SpinnerNumberModel(0.0, -32768.0, 32767.0, 0.5));
    tempDeltaSpinner.setEnabled(false);
    tempDeltaSpinner.setBounds(318, 38, 65, 25);
    panel_Settings.add(tempDeltaSpinner);
    
    // The headings are stored in fields rather than locals so that the device-type switch can hide
    // them for type 5.
    maxHeaderLabel = new JLabel("max");
    maxHeaderLabel.setHorizontalAlignment(SwingConstants.CENTER);
    maxHeaderLabel.setBounds(211, 13, 89, 14);
    panel_Settings.add(maxHeaderLabel);
    
    deltaHeaderLabel = new JLabel("delta");
    deltaHeaderLabel.setHorizontalAlignment(SwingConstants.CENTER);
    deltaHeaderLabel.setBounds(318, 13, 89, 14);
    panel_Settings.add(deltaHeaderLabel);
    
    minHeaderLabel = new JLabel("min");
    minHeaderLabel.setHorizontalAlignment(SwingConstants.CENTER);
    minHeaderLabel.setBounds(102, 13, 89, 14);
    panel_Settings.add(minHeaderLabel);
    
    temperatureLabel = new JLabel("Temperature");
    temperatureLabel.setBounds(10, 43, 82, 14);
    panel_Settings.add(temperatureLabel);
    
    humidityLabel = new JLabel("Humidity");
    humidityLabel.setBounds(10, 79, 82, 14);
    panel_Settings.add(humidityLabel);
    
    // Humidity and setpoint use integer models from 0 to 100, so their values come back as Integer
    // and are widened to double on Save.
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
    
    barPressureLabel = new JLabel("Bar. pressure");
    barPressureLabel.setBounds(10, 151, 82, 14);
    panel_Settings.add(barPressureLabel);
    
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
    
    lightLevelLabel = new JLabel("Light level");
    lightLevelLabel.setBounds(10, 187, 82, 14);
    panel_Settings.add(lightLevelLabel);
    
    // Light level uses an integer range of 0 to 65535.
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
    
    // Every enable box uses the same "checkbox" command, so actionPerformed cannot tell which one
    // fired and resynchronizes all spinners instead.
    tempMinEnable = new JCheckBox("");
    tempMinEnable.setBounds(175, 39, 30, 23);
    tempMinEnable.setActionCommand("checkbox");
    tempMinEnable.addActionListener(this);
    panel_Settings.add(tempMinEnable);
    
    tempMaxEnable = new JCheckBox("");
    tempMaxEnable.setBounds(282, 39, 30, 23);
    tempMaxEnable.setActionCommand("checkbox");
    tempMaxEnable.addActionListener(this);
    panel_Settings.add(tempMaxEnable);
    
    tempDeltaEnable = new JCheckBox("");
    tempDeltaEnable.setBounds(389, 39, 30, 23);
    tempDeltaEnable.setActionCommand("checkbox");
    tempDeltaEnable.addActionListener(this);
    panel_Settings.add(tempDeltaEnable);
    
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
    
    // Offset ranges differ by quantity: plus or minus 10 for temperature and humidity, 90 for
    // setpoint, and 1000 for pressure and light, all in steps of 0.1.
    tempOffsetSpinner = new JSpinner(new SpinnerNumberModel(0.0, -10.0, 10.0, 0.1));
    tempOffsetSpinner.setEnabled(false);
    tempOffsetSpinner.setBounds(425, 38, 65, 25);
    panel_Settings.add(tempOffsetSpinner);
    
    // Offset boxes join the shared "checkbox" handler, which toggles their spinners like the
    // others.
    tempOffsetEnable = new JCheckBox("");
    tempOffsetEnable.setActionCommand("checkbox");
    tempOffsetEnable.addActionListener(this);
    tempOffsetEnable.setBounds(496, 39, 30, 23);
    panel_Settings.add(tempOffsetEnable);
    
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
    
    // The heading stays a local, unlike the other three, and is still reachable by the type-5 case
    // because that switch is in this same constructor.
    JLabel lblOffset = new JLabel("offset");
    lblOffset.setHorizontalAlignment(SwingConstants.CENTER);
    lblOffset.setBounds(425, 13, 89, 14);
    panel_Settings.add(lblOffset);
     
    // add the cancel button
    JButton btnCancel = new JButton("Cancel");
    // "close" is the command actionPerformed matches to leave without saving.
    btnCancel.setBounds(455, 531, 89, 25);
    btnCancel.setActionCommand("close");
    btnCancel.addActionListener(this);
    getContentPane().add(btnCancel);

    // add the save button
    JButton btnSave = new JButton("Save");
    // "save" triggers validation, write-back and threshold queueing in actionPerformed.
    btnSave.setActionCommand("save");
    btnSave.addActionListener(this);
    btnSave.setBounds(355, 531, 89, 25);
    getContentPane().add(btnSave);
    
    // Visible rows per device type: 1 shows temperature only, and 3 shows temperature plus
    // humidity when the sensor reports the subtype feature. Type 4 adds setpoint to those, and 2
    // shows temperature and pressure plus humidity and light on their own flags. Type 5 hides the
    // whole grid, and any other value leaves every row visible.
    switch (sensor.getDeviceType())
    {
      // hide unsupported stuff
      case 1:
        // Type 1 keeps only the temperature row, which matches the Save branch for type 1 reading
        // only the temperature boxes.
        humidityLabel.setVisible(false);
        humidityMinSpinner.setVisible(false);
        humidityMaxSpinner.setVisible(false);
        humidityDeltaSpinner.setVisible(false);
        humidityOffsetSpinner.setVisible(false);
        humidityMinEnable.setVisible(false);
        humidityMaxEnable.setVisible(false);
        humidityDeltaEnable.setVisible(false);
        humidityOffsetEnable.setVisible(false);
        barPressureLabel.setVisible(false);
        pressureMinSpinner.setVisible(false);
        pressureMaxSpinner.setVisible(false);
        pressureDeltaSpinner.setVisible(false);
        pressureOffsetSpinner.setVisible(false);
        pressureMinEnable.setVisible(false);
        pressureMaxEnable.setVisible(false);
        pressureDeltaEnable.setVisible(false);
        pressureOffsetEnable.setVisible(false);
        lightLevelLabel.setVisible(false);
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
        break;

      // Type 2 always drops setpoint, while pressure and temperature stay; humidity and light
      // depend on the two Sensor flags checked next.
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
        // Without the subtype feature the humidity row is hidden; hidden boxes stay unticked
        // because the user cannot reach them, so Save adds no humidity entries.
        if(!sensorArg.hasSubtypeFeature())
        {
          humidityLabel.setVisible(false);
          humidityMinSpinner.setVisible(false);
          humidityMaxSpinner.setVisible(false);
          humidityDeltaSpinner.setVisible(false);
          humidityOffsetSpinner.setVisible(false);
          humidityMinEnable.setVisible(false);
          humidityMaxEnable.setVisible(false);
          humidityDeltaEnable.setVisible(false);
          humidityOffsetEnable.setVisible(false);
        }
        // The light row shows only for sensors reporting the type-two variant; the type-2 Save
        // branch still checks the light boxes, which remain unticked while hidden.
        if(!sensorArg.isTypeTwoVariant())
        {
          lightLevelLabel.setVisible(false);
          lightMinSpinner.setVisible(false);
          lightMaxSpinner.setVisible(false);
          lightDeltaSpinner.setVisible(false);
          lightOffsetSpinner.setVisible(false);
          lightMinEnable.setVisible(false);
          lightMaxEnable.setVisible(false);
          lightDeltaEnable.setVisible(false);
          lightOffsetEnable.setVisible(false);
        }
        break;
        
      // Type 3 keeps temperature and conditionally humidity, hiding pressure, light and setpoint.
      case 3:
        barPressureLabel.setVisible(false);
        pressureMinSpinner.setVisible(false);
        pressureMaxSpinner.setVisible(false);
        pressureDeltaSpinner.setVisible(false);
        pressureOffsetSpinner.setVisible(false);
        pressureMinEnable.setVisible(false);
        pressureMaxEnable.setVisible(false);
        pressureDeltaEnable.setVisible(false);
        pressureOffsetEnable.setVisible(false);
        lightLevelLabel.setVisible(false);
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
        if(!sensorArg.hasSubtypeFeature())
        {
          humidityLabel.setVisible(false);
          humidityMinSpinner.setVisible(false);
          humidityMaxSpinner.setVisible(false);
          humidityDeltaSpinner.setVisible(false);
          humidityOffsetSpinner.setVisible(false);
          humidityMinEnable.setVisible(false);
          humidityMaxEnable.setVisible(false);
          humidityDeltaEnable.setVisible(false);
          humidityOffsetEnable.setVisible(false);
        }
        break;
        
      // Type 4 is the only type that keeps the setpoint row; pressure and light are hidden and
      // humidity again depends on the subtype feature.
      case 4:
        barPressureLabel.setVisible(false);
        pressureMinSpinner.setVisible(false);
        pressureMaxSpinner.setVisible(false);
        pressureDeltaSpinner.setVisible(false);
        pressureOffsetSpinner.setVisible(false);
        pressureMinEnable.setVisible(false);
        pressureMaxEnable.setVisible(false);
        pressureDeltaEnable.setVisible(false);
        pressureOffsetEnable.setVisible(false);
        lightLevelLabel.setVisible(false);
        lightMinSpinner.setVisible(false);
        lightMaxSpinner.setVisible(false);
        lightDeltaSpinner.setVisible(false);
        lightOffsetSpinner.setVisible(false);
        lightMinEnable.setVisible(false);
        lightMaxEnable.setVisible(false);
        lightDeltaEnable.setVisible(false);
        lightOffsetEnable.setVisible(false);
        if(!sensorArg.hasSubtypeFeature())
        {
          humidityLabel.setVisible(false);
          humidityMinSpinner.setVisible(false);
          humidityMaxSpinner.setVisible(false);
          humidityDeltaSpinner.setVisible(false);
          humidityOffsetSpinner.setVisible(false);
          humidityMinEnable.setVisible(false);
          humidityMaxEnable.setVisible(false);
          humidityDeltaEnable.setVisible(false);
          humidityOffsetEnable.setVisible(false);
        }
        break;

      // Type 5 hides every row and all four headings, so the Settings tab is blank. Save has no
      // branch for type 5, so no thresholds are ever queued for it.
      case 5:
        temperatureLabel.setVisible(false);
        tempMinSpinner.setVisible(false);
        tempMaxSpinner.setVisible(false);
        tempDeltaSpinner.setVisible(false);
        tempOffsetSpinner.setVisible(false);
        tempMinEnable.setVisible(false);
        tempMaxEnable.setVisible(false);
        tempDeltaEnable.setVisible(false);
        tempOffsetEnable.setVisible(false);
        humidityLabel.setVisible(false);
        humidityMinSpinner.setVisible(false);
        humidityMaxSpinner.setVisible(false);
        humidityDeltaSpinner.setVisible(false);
        humidityOffsetSpinner.setVisible(false);
        humidityMinEnable.setVisible(false);
        humidityMaxEnable.setVisible(false);
        humidityDeltaEnable.setVisible(false);
        humidityOffsetEnable.setVisible(false);
        barPressureLabel.setVisible(false);
        pressureMinSpinner.setVisible(false);
        pressureMaxSpinner.setVisible(false);
        pressureDeltaSpinner.setVisible(false);
        pressureOffsetSpinner.setVisible(false);
        pressureMinEnable.setVisible(false);
        pressureMaxEnable.setVisible(false);
        pressureDeltaEnable.setVisible(false);
        pressureOffsetEnable.setVisible(false);
        lightLevelLabel.setVisible(false);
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
        minHeaderLabel.setVisible(false);
        maxHeaderLabel.setVisible(false);
        deltaHeaderLabel.setVisible(false);
        lblOffset.setVisible(false);
        break;
    }  
  }

  @Override
  public final void actionPerformed(ActionEvent e)
  {
    // Commands come from the setActionCommand calls in the constructor; a command matching no case
    // does nothing.
    switch (e.getActionCommand())
    {
      case "close":
        // Cancel clears this shared AirConfig flag, while Save sets it; the window close button
        // touches neither.
        AirConfig.debugFlag = false;

        // get ourselves out
        setVisible(false);
        // dispose releases the native window, which ends the modal wait in the code that showed
        // the dialog.
        dispose();
        break;

      case "save":

        // commit pending edits to get final values if possible
        try
        {
          // commitEdit parses text still being typed into the spinner's model; without it getValue
          // would return the last committed value. A ParseException from unparsable text is
          // swallowed, so the model keeps its previous valid value.
          batterySpinner.commitEdit();
        } catch (Exception ee)
        {
        }
        ;

        try
        {
          intervalSpinner.commitEdit();
        } catch (Exception ee)
        {
        }
        ;

        try
        {
          timeoutSpinner.commitEdit();
        } catch (Exception ee)
        {
        }
        ;

        try
        {
          tempMinSpinner.commitEdit();
        } catch (Exception ee)
        {
        }
        ;
        try
        {
          humidityMinSpinner.commitEdit();
        } catch (Exception ee)
        {
        }
        ;
        try
        {
          setpointMinSpinner.commitEdit();
        } catch (Exception ee)
        {
        }
        ;
        try
        {
          pressureMinSpinner.commitEdit();
        } catch (Exception ee)
        {
        }
        ;
        try
        {
          lightMinSpinner.commitEdit();
        } catch (Exception ee)
        {
        }
        ;

        try
        {
          lightMaxSpinner.commitEdit();
        } catch (Exception ee)
        {
        }
        ;

        try
        {
          pressureMaxSpinner.commitEdit();
        } catch (Exception ee)
        {
        }
        ;

        try
        {
          setpointMaxSpinner.commitEdit();
        } catch (Exception ee)
        {
        }
        ;

        try
        {
          humidityMaxSpinner.commitEdit();
        } catch (Exception ee)
        {
        }
        ;

        try
        {
          tempMaxSpinner.commitEdit();
        } catch (Exception ee)
        {
        }
        ;

        try
        {
          tempDeltaSpinner.commitEdit();
        } catch (Exception ee)
        {
        }
        ;
        try
        {
          humidityDeltaSpinner.commitEdit();
        } catch (Exception ee)
        {
        }
        ;
        try
        {
          setpointDeltaSpinner.commitEdit();
        } catch (Exception ee)
        {
        }
        ;
        try
        {
          pressureDeltaSpinner.commitEdit();
        } catch (Exception ee)
        {
        }
        ;
        try
        {
          lightDeltaSpinner.commitEdit();
        } catch (Exception ee)
        {
        }
        ;

        try
        {
          tempOffsetSpinner.commitEdit();
        } catch (Exception ee)
        {
        }
        ;
        try
        {
          humidityOffsetSpinner.commitEdit();
        } catch (Exception ee)
        {
        }
        ;
        try
        {
          humidityOffsetSpinner.commitEdit();
        } catch (Exception ee)
        {
        }
        ;
        try
        {
          pressureOffsetSpinner.commitEdit();
        } catch (Exception ee)
        {
        }
        ;
        try
        {
          lightOffsetSpinner.commitEdit();
        } catch (Exception ee)
        {
        }
        ;
        try
        {
          setpointOffsetSpinner.commitEdit();
        } catch (Exception ee)
        {
        }
        ;

        // Passed unchanged as the last argument of AirConfig.queueSensor; nothing in this method
        // changes it from false.
        boolean giProgCheck = false;

        // Set before the ID check, so it stays true even when the save stops at a taken BACnet ID.
        AirConfig.debugFlag = true;

        // guard against duplicate unique BACnet IDs
        if (!ebox.isIdFree((Integer) bacnetIdSpinner.getValue()))
        {
          // Reached when the gateway reports the ID as in use; nothing has been written to the
          // Sensor yet.
          JOptionPane.showMessageDialog(this, "BACNet ID already taken!", "BACnet ID error",
              JOptionPane.ERROR_MESSAGE);
          // This break leaves the switch with the dialog still open, so the user can pick another
          // ID and press Save again.
          break;
        }

        // set out values
        sensor.setNetworkId(ebox.getNetworkID());
        // The BACnet ID is cast to Integer because its model was built from an int; network ID and
        // AES come from the gateway, so the disabled fields play no part.
        sensor.setBacnetId((Integer) bacnetIdSpinner.getValue());
        sensor.setAes(ebox.getAes());
        // The channel is taken from the gateway object, the same value the four disabled boxes
        // display.
        sensor.setChannel(ebox.getChannel());
        // Stores the combo index from 0 to 8, matching how the constructor read the power back
        // with setSelectedIndex.
        sensor.setPower(powerLevelCombo.getSelectedIndex());
        // Integer casts hold because these three models were built with int arguments.
        sensor.setTimeout((Integer) timeoutSpinner.getValue());
        sensor.setInterval((Integer) intervalSpinner.getValue());
        sensor.setBattery((Integer) batterySpinner.getValue());
        sensor.setName(nameField.getText());
        sensor.setLocation(locationField.getText());
        // Registration comes after every setter, so DeviceManager receives the Sensor with all the
        // values just edited.
        DeviceManager.registerSensorInfo(sensor);

        // get ready to set thresholds
        int[] option = new int[12];
        // Twelve slots are the most any branch can fill: type 2 covers four quantities times
        // delta, min and max. Arrays option, type and value are parallel, so slot i of each
        // describes the same threshold.
        int[] type = new int[12];
        double[] value = new double[12];
        // Acts both as the next free slot and as the final count of ticked thresholds.
        int howMany = 0;

        // declare in prep for use
        int[] option2;
        // Trimmed copies sized to howMany, filled after the device-type switch.
        int[] type2;
        double[] value2;

        // get threshold values
        switch (sensor.getDeviceType())
        {
          // Branches mirror the constructor's visibility switch. Within each quantity, entries go
          // in delta, min, max order, so ticking temperature delta and max on type 1 gives option
          // [4, 6], type [2, 2] and howMany 2.
          case 1:
            // set delta thresholds
            if (tempDeltaEnable.isSelected())
            {
              // Across every branch, option 4 goes with a delta spinner, 5 with a min spinner and
              // 6 with a max spinner. Type 2 goes with the temperature row.
              option[howMany] = 4;
              type[howMany] = 2;
              // Reading through Number works for both the Double and the Integer spinner models.
              value[howMany] = ((Number) tempDeltaSpinner.getValue()).doubleValue();
              howMany++;
            }

            // set min thresholds
            if (tempMinEnable.isSelected())
            {
              // Min entry for temperature, option 5, placed after any delta entry.
              option[howMany] = 5;
              type[howMany] = 2;
              value[howMany] = ((Number) tempMinSpinner.getValue()).doubleValue();
              howMany++;
            }

            // set max thresholds
            if (tempMaxEnable.isSelected())
            {
              // Max entry for temperature, option 6, always last for its quantity.
              option[howMany] = 6;
              type[howMany] = 2;
              value[howMany] = ((Number) tempMaxSpinner.getValue()).doubleValue();
              howMany++;
            }
            break;

          // Type 2 reads temperature, humidity, pressure and light; all twelve ticked fill the
          // arrays exactly. Ticking temperature max at 30.5 and humidity delta at 5 gives option
          // [6, 4], type [2, 3] and value [30.5, 5.0].
          case 2:
            // set delta thresholds
            if (tempDeltaEnable.isSelected())
            {
              option[howMany] = 4;
              type[howMany] = 2;
              value[howMany] = ((Number) tempDeltaSpinner.getValue()).doubleValue();
              howMany++;
            }

            // set min thresholds
            if (tempMinEnable.isSelected())
            {
              option[howMany] = 5;
              type[howMany] = 2;
              value[howMany] = ((Number) tempMinSpinner.getValue()).doubleValue();
              howMany++;
            }

            // set max thresholds
            if (tempMaxEnable.isSelected())
            {
              option[howMany] = 6;
              type[howMany] = 2;
              value[howMany] = ((Number) tempMaxSpinner.getValue()).doubleValue();
              howMany++;
            }

            // set delta thresholds
            if (humidityDeltaEnable.isSelected())
            {
              // Type 3 in the threshold arrays goes with the humidity row; its integer value is
              // widened, so 5 becomes 5.0.
              option[howMany] = 4;
              type[howMany] = 3;
              value[howMany] = ((Number) humidityDeltaSpinner.getValue()).doubleValue();
              howMany++;
            }

            // set min thresholds
            if (humidityMinEnable.isSelected())
            {
              option[howMany] = 5;
              type[howMany] = 3;
              value[howMany] = ((Number) humidityMinSpinner.getValue()).doubleValue();
              howMany++;
            }

            // set max thresholds
            if (humidityMaxEnable.isSelected())
            {
              option[howMany] = 6;
              type[howMany] = 3;
              value[howMany] = ((Number) humidityMaxSpinner.getValue()).doubleValue();
              howMany++;
            }

            // set delta thresholds
            if (pressureDeltaEnable.isSelected())
            {
              // Type 4 goes with the barometric pressure row.
              option[howMany] = 4;
              type[howMany] = 4;
              value[howMany] = ((Number) pressureDeltaSpinner.getValue()).doubleValue();
              howMany++;
            }

            // set min thresholds
            if (pressureMinEnable.isSelected())
            {
              option[howMany] = 5;
              type[howMany] = 4;
              value[howMany] = ((Number) pressureMinSpinner.getValue()).doubleValue();
              howMany++;
            }

            // set max thresholds
            if (pressureMaxEnable.isSelected())
            {
              option[howMany] = 6;
              type[howMany] = 4;
              value[howMany] = ((Number) pressureMaxSpinner.getValue()).doubleValue();
              howMany++;
            }

            // set delta thresholds
            if (lightDeltaEnable.isSelected())
            {
              // Type 5 goes with the light-level row, whose integer range up to 65535 fits exactly
              // in a double.
              option[howMany] = 4;
              type[howMany] = 5;
              value[howMany] = ((Number) lightDeltaSpinner.getValue()).doubleValue();
              howMany++;
            }

            // set min thresholds
            if (lightMinEnable.isSelected())
            {
              option[howMany] = 5;
              type[howMany] = 5;
              value[howMany] = ((Number) lightMinSpinner.getValue()).doubleValue();
              howMany++;
            }

            // set max thresholds
            if (lightMaxEnable.isSelected())
            {
              option[howMany] = 6;
              type[howMany] = 5;
              value[howMany] = ((Number) lightMaxSpinner.getValue()).doubleValue();
              howMany++;
            }
            break;

          // Device type 3 reads temperature and humidity only, at most six entries.
          case 3:
            // set delta thresholds
            if (tempDeltaEnable.isSelected())
            {
              option[howMany] = 4;
              type[howMany] = 2;
              value[howMany] = ((Number) tempDeltaSpinner.getValue()).doubleValue();
              howMany++;
            }

            // set min thresholds
            if (tempMinEnable.isSelected())
            {
              option[howMany] = 5;
              type[howMany] = 2;
              value[howMany] = ((Number) tempMinSpinner.getValue()).doubleValue();
              howMany++;
            }

            // set max thresholds
            if (tempMaxEnable.isSelected())
            {
              option[howMany] = 6;
              type[howMany] = 2;
              value[howMany] = ((Number) tempMaxSpinner.getValue()).doubleValue();
              howMany++;
            }

            // set delta thresholds
            if (humidityDeltaEnable.isSelected())
            {
              option[howMany] = 4;
              type[howMany] = 3;
              value[howMany] = ((Number) humidityDeltaSpinner.getValue()).doubleValue();
              howMany++;
            }

            // set min thresholds
            if (humidityMinEnable.isSelected())
            {
              option[howMany] = 5;
              type[howMany] = 3;
              value[howMany] = ((Number) humidityMinSpinner.getValue()).doubleValue();
              howMany++;
            }

            // set max thresholds
            if (humidityMaxEnable.isSelected())
            {
              option[howMany] = 6;
              type[howMany] = 3;
              value[howMany] = ((Number) humidityMaxSpinner.getValue()).doubleValue();
              howMany++;
            }
            break;

          // Device type 4 reads temperature, humidity and setpoint, at most nine entries.
          case 4:
            // set delta thresholds
            if (tempDeltaEnable.isSelected())
            {
              option[howMany] = 4;
              type[howMany] = 2;
              value[howMany] = ((Number) tempDeltaSpinner.getValue()).doubleValue();
              howMany++;
            }

            // set min thresholds
            if (tempMinEnable.isSelected())
            {
              option[howMany] = 5;
              type[howMany] = 2;
              value[howMany] = ((Number) tempMinSpinner.getValue()).doubleValue();
              howMany++;
            }

            // set max thresholds
            if (tempMaxEnable.isSelected())
            {
              option[howMany] = 6;
              type[howMany] = 2;
              value[howMany] = ((Number) tempMaxSpinner.getValue()).doubleValue();
              howMany++;
            }

            // set delta thresholds
            if (humidityDeltaEnable.isSelected())
            {
              option[howMany] = 4;
              type[howMany] = 3;
              value[howMany] = ((Number) humidityDeltaSpinner.getValue()).doubleValue();
              howMany++;
            }

            // set min thresholds
            if (humidityMinEnable.isSelected())
            {
              option[howMany] = 5;
              type[howMany] = 3;
              value[howMany] = ((Number) humidityMinSpinner.getValue()).doubleValue();
              howMany++;
            }

            // set max thresholds
            if (humidityMaxEnable.isSelected())
            {
              option[howMany] = 6;
              type[howMany] = 3;
              value[howMany] = ((Number) humidityMaxSpinner.getValue()).doubleValue();
              howMany++;
            }

            // set delta thresholds
            if (setpointDeltaEnable.isSelected())
            {
              // Type 7 goes with the setpoint row, read only for device type 4.
              option[howMany] = 4;
              type[howMany] = 7;
              value[howMany] = ((Number) setpointDeltaSpinner.getValue()).doubleValue();
              howMany++;
            }

            // set min thresholds
            if (setpointMinEnable.isSelected())
            {
              option[howMany] = 5;
              type[howMany] = 7;
              value[howMany] = ((Number) setpointMinSpinner.getValue()).doubleValue();
              howMany++;
            }

            // set max thresholds
            if (setpointMaxEnable.isSelected())
            {
              option[howMany] = 6;
              type[howMany] = 7;
              value[howMany] = ((Number) setpointMaxSpinner.getValue()).doubleValue();
              howMany++;
            }
            break;
        }

        // set up arrays the right size to hold all the data
        option2 = new int[howMany];
        // Sizing to howMany drops the unused tail of the twelve-slot arrays, so the message gets
        // only real entries; with nothing ticked these are empty arrays.
        type2 = new int[howMany];
        value2 = new double[howMany];

        // load
        for (int i2 = 0; i2 < option2.length; i2++)
        {
          // Slots 0 to howMany-1 are exactly the ones written above, in the same order, so the
          // three arrays stay aligned.
          option2[i2] = option[i2];
          type2[i2] = type[i2];
          value2[i2] = value[i2];
        }

        // set the thresholds
        if (howMany > 0)
        {
          // A message is queued only when at least one threshold was ticked; for device type 5, or
          // with no boxes ticked, the Sensor is still saved but nothing is queued.
          AirConfig.queueSensor(sensor.getSerial(),
              AirConfig.thresholdMessage(sensor.getSerial(), option2, type2, value2), giProgCheck);
        }

        // Closing happens only on this path; the taken-ID path returns earlier and keeps the
        // dialog open.
        setVisible(false);
        dispose();
        break;

      // Instead of finding the event source, the handler recomputes all twenty spinners from their
      // boxes, so each spinner's enabled state always equals its box. Hidden rows are included,
      // which is harmless because their boxes stay unticked.
      case "checkbox":

        // check out all the spinner enables and set accordingly
        if (tempMinEnable.isSelected())
          tempMinSpinner.setEnabled(true);
        else
          tempMinSpinner.setEnabled(false);

        // The pairing of box and spinner must match the constructor; a new threshold cell needs
        // its own if/else here as well as its own entry in the Save branches.
        if (tempMaxEnable.isSelected())
          tempMaxSpinner.setEnabled(true);
        else
          tempMaxSpinner.setEnabled(false);

        if (tempDeltaEnable.isSelected())
          tempDeltaSpinner.setEnabled(true);
        else
          tempDeltaSpinner.setEnabled(false);

        if (humidityMinEnable.isSelected())
          humidityMinSpinner.setEnabled(true);
        else
          humidityMinSpinner.setEnabled(false);

        if (setpointMinEnable.isSelected())
          setpointMinSpinner.setEnabled(true);
        else
          setpointMinSpinner.setEnabled(false);

        if (pressureMinEnable.isSelected())
          pressureMinSpinner.setEnabled(true);
        else
          pressureMinSpinner.setEnabled(false);

        if (lightMinEnable.isSelected())
          lightMinSpinner.setEnabled(true);
        else
          lightMinSpinner.setEnabled(false);

        if (humidityMaxEnable.isSelected())
          humidityMaxSpinner.setEnabled(true);
        else
          humidityMaxSpinner.setEnabled(false);

        if (setpointMaxEnable.isSelected())
          setpointMaxSpinner.setEnabled(true);
        else
          setpointMaxSpinner.setEnabled(false);

        if (pressureMaxEnable.isSelected())
          pressureMaxSpinner.setEnabled(true);
        else
          pressureMaxSpinner.setEnabled(false);

        if (lightMaxEnable.isSelected())
          lightMaxSpinner.setEnabled(true);
        else
          lightMaxSpinner.setEnabled(false);

        if (humidityDeltaEnable.isSelected())
          humidityDeltaSpinner.setEnabled(true);
        else
          humidityDeltaSpinner.setEnabled(false);

        if (setpointDeltaEnable.isSelected())
          setpointDeltaSpinner.setEnabled(true);
        else
          setpointDeltaSpinner.setEnabled(false);

        if (pressureDeltaEnable.isSelected())
          pressureDeltaSpinner.setEnabled(true);
        else
          pressureDeltaSpinner.setEnabled(false);

        if (lightDeltaEnable.isSelected())
          lightDeltaSpinner.setEnabled(true);
        else
          lightDeltaSpinner.setEnabled(false);

        // Offset spinners are toggled the same way as the threshold spinners.
        if (tempOffsetEnable.isSelected())
          tempOffsetSpinner.setEnabled(true);
        else
          tempOffsetSpinner.setEnabled(false);

        if (humidityOffsetEnable.isSelected())
          humidityOffsetSpinner.setEnabled(true);
        else
          humidityOffsetSpinner.setEnabled(false);

        if (setpointOffsetEnable.isSelected())
          setpointOffsetSpinner.setEnabled(true);
        else
          setpointOffsetSpinner.setEnabled(false);

        if (pressureOffsetEnable.isSelected())
          pressureOffsetSpinner.setEnabled(true);
        else
          pressureOffsetSpinner.setEnabled(false);

        if (lightOffsetEnable.isSelected())
          lightOffsetSpinner.setEnabled(true);
        else
          lightOffsetSpinner.setEnabled(false);

        // Ends the check-box case; the dialog stays open.
        break;
    }
  }
}
