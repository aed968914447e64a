/*
 * Builds a modal Swing dialog for editing one sensor linked to a device announcement, with three
 * tabs: Naming, Radio and per-measurement Settings. The constructor lays out every control with
 * absolute bounds, fills them from the given Sensor and DeviceAnnouncement, and hides the Settings
 * rows that the sensor's type code does not use. The buttons and enable checkboxes all route
 * through actionPerformed by action command: "close" discards, "checkbox" syncs each spinner's
 * enabled state with its checkbox, and "save" applies only the tab currently selected. Naming
 * saves write into the Sensor and call ConfigCommands.updateSensor, while Radio and Settings saves
 * build a message through AirConfig and send it with DeviceCommands, addressed by device serial
 * and sensor serial.
 */
package com.lorvetro.gui;

import com.lorvetro.sensor.ConfigCommands;
import com.lorvetro.sensor.Sensor;
import com.lorvetro.util.BitUtils;
import com.lorvetro.util.IconLoader;
import com.lorvetro.gui.device.DeviceAnnouncement;
import com.lorvetro.wam.DeviceCommands;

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
 * Modal editor for a single linked sensor; it implements ActionListener itself so one
 * actionPerformed handles Save, Cancel and every enable checkbox through their action command
 * strings.
 */
public final class EditLinkedSensorDialog extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 3124515714752308336L;

	/**
	 * Sensor being edited, stored by reference; the Naming and Radio saves call its setters
	 * directly, so changes land in the caller's object before any command is sent.
	 */
	private Sensor sensor = null;
	/**
	 * Device the sensor is linked to; supplies the network, AES key and channel shown on the Radio
	 * tab, the serial every sent command is addressed to, and the BACnet ID availability check.
	 */
	private DeviceAnnouncement ebox = null;
	private JTextField serialField;
	private JTextField sensorTypeField;
	private JTextField networkField;
	private JTextField aesKeyField;
	private JTextField nameField;
	private JTextField locationField;
	private JComboBox<String> powerLevelBox;
	/**
	 * One read-only checkbox per radio channel, ticked from the low four bits of the device's
	 * channel value.
	 */
	private JCheckBox channelBox4, channelBox3, channelBox2, channelBox1;
	/**
	 * The interval spinner is read by the Radio save, the BACnet ID spinner by the Naming save.
	 */
	private JSpinner intervalSpinner, bacnetIdSpinner;
	/**
	 * Tab order decides what Save does: index 0 is Naming, 1 is Radio, 2 is Settings, because that
	 * is the order the addTab calls below run in.
	 */
	private JTabbedPane tabPane;
	/**
	 * Row labels are fields rather than locals so the type switch at the end of the constructor
	 * can hide them.
	 */
	private JLabel temperatureLabel;
	private JLabel humidityLabel;
	private JLabel setpointLabel;
	private JLabel pressureLabel;
	private JLabel lightLabel;
	private JSpinner tempMinSpinner;
	private JSpinner humidityMinSpinner;
	private JSpinner setpointMinSpinner;
	private JSpinner pressureMinSpinner;
	private JSpinner lightMinSpinner, lightMaxSpinner;
	private JSpinner pressureMaxSpinner;
	private JSpinner setpointMaxSpinner;
	private JSpinner humidityMaxSpinner;
	private JSpinner tempMaxSpinner;
	/**
	 * Delta column spinners; on save their values are sent with option code 4, while min uses 5
	 * and max uses 6.
	 */
	private JSpinner tempDeltaSpinner, humidityDeltaSpinner, setpointDeltaSpinner, pressureDeltaSpinner, lightDeltaSpinner;
	private JCheckBox tempMinEnable;
	private JCheckBox humidityMinEnable;
	private JCheckBox setpointMinEnable;
	private JCheckBox pressureMinEnable;
	/**
	 * Each spinner on the Settings tab has one enable checkbox; a value is only sent when its
	 * checkbox is ticked, and the checkbox handler keeps the spinner's enabled state in step with
	 * it.
	 */
	private JCheckBox lightMinEnable, tempMaxEnable, humidityMaxEnable, setpointMaxEnable, pressureMaxEnable, lightMaxEnable, tempDeltaEnable, humidityDeltaEnable, setpointDeltaEnable, pressureDeltaEnable, lightDeltaEnable;
	/**
	 * Offset spinners and their checkboxes take part in the enable sync and the row hiding like
	 * the other columns.
	 */
	private JSpinner setpointOffsetSpinner, pressureOffsetSpinner, lightOffsetSpinner;
	private JCheckBox setpointOffsetEnable, pressureOffsetEnable, lightOffsetEnable;
	private JSpinner tempOffsetSpinner, humidityOffsetSpinner;
	private JCheckBox tempOffsetEnable, humidityOffsetEnable;
	/**
	 * Column header labels are kept as fields so type 5 can hide the whole grid header; the "sec"
	 * label sits next to the interval spinner.
	 */
	private JLabel minLabel, maxLabel, deltaLabel, secLabel;

	/**
	 * Builds the whole control tree in order: the sensor info panel, the tab pane with its three
	 * tabs, then the Save and Cancel buttons, and finally hides Settings rows by sensor type. The
	 * dialog is not shown here; a caller must call setVisible(true). Both arguments are
	 * dereferenced without checks, so neither may be null.
	 */
	public EditLinkedSensorDialog(Sensor linkedSensor, DeviceAnnouncement linkedEbox)
	{
		
		{
			// Content pane uses no layout manager, so every child must get explicit bounds; the
			// width and height here match the minimum size set below.
			this.setBounds(100, 100, 569, 610);
			this.getContentPane().setLayout(null);
			{
				setTitle("Edit Linked Sensor");
				setIconImage(IconLoader.getAppIcon());
			}
			// Tab pane sits below the info panel, which ends at y 117, and stops above the buttons
			// at y 531.
			tabPane = new JTabbedPane(JTabbedPane.TOP);
			{
				tabPane.setBounds(5,125,538, 395);
			}
			// Stored for actionPerformed; the constructor itself reads from the parameters
			// directly.
			this.sensor = linkedSensor;
			this.ebox = linkedEbox;
			
			{
				JPanel panel_Info = new JPanel();
				{
					// Info panel shows identity only: the serial and type name fields are not
					// editable and nothing in it is written back on save.
					panel_Info.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Sensor Info", TitledBorder.LEADING, TitledBorder.TOP, null, null));
					panel_Info.setBounds(5, 11, 539, 106);
					getContentPane().add(panel_Info);
					panel_Info.setLayout(null);
				}									
				{
					JLabel lblSerial = new JLabel("Serial #");
					{
						lblSerial.setBounds(28, 33, 46, 14);
						panel_Info.add(lblSerial);
					}
				}
				{
					// Serial is shown read-only in red and is also the sensor address used when
					// sending commands on save.
					serialField = new JTextField(linkedSensor.getSerial());
					{
						serialField.setHorizontalAlignment(SwingConstants.CENTER);
						serialField.setForeground(Color.RED);
						serialField.setEditable(false);
						serialField.setBounds(317, 28, 207, 25);
						panel_Info.add(serialField);
						serialField.setColumns(10);
					}
				}
				{
					JLabel lblSensorType = new JLabel("Sensor Type");
					{
						lblSensorType.setBounds(28, 69, 91, 14);
						panel_Info.add(lblSensorType);
					}
				}
				{
					sensorTypeField = new JTextField(linkedSensor.getTypeName());
					{
						sensorTypeField.setHorizontalAlignment(SwingConstants.CENTER);
						sensorTypeField.setForeground(Color.RED);
						sensorTypeField.setEditable(false);
						sensorTypeField.setColumns(10);
						sensorTypeField.setBounds(317, 64, 207, 25);
						panel_Info.add(sensorTypeField);
					}
				}
				
			}
			// Positions the dialog relative to the application's main frame, overriding the
			// location given to setBounds above.
			this.setLocationRelativeTo(AirConfig.getFrame());
			this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			this.setMinimumSize(new Dimension(569, 610));
			// Being modal, setVisible(true) blocks the caller until Save or Cancel hides the
			// dialog, so AirConfig.settingsSaved is already set when control returns.
			this.setModal(true);
			getContentPane().setLayout(null);
			getContentPane().add(tabPane);
		}
		
		// Panel containing Naming stuff
		{
			JPanel panel_Naming = new JPanel();
			{
				panel_Naming.setLayout(null);
				panel_Naming.setBounds(10, 429, 534, 106);
				// First tab added, so it has index 0; the bounds set on the panel are replaced by
				// the tab pane's own sizing.
				tabPane.addTab("Naming", null, panel_Naming, null);
				
			}
			{
				JLabel lblName = new JLabel("Name");
				lblName.setBounds(28, 33, 46, 14);
				panel_Naming.add(lblName);
			}
			{
				// Name and location are plain text; whatever is in these fields, including an
				// empty string, is written back on a Naming save.
				nameField = new JTextField(linkedSensor.getName());
				{
					nameField.setHorizontalAlignment(SwingConstants.CENTER);
					nameField.setColumns(10);
					nameField.setBounds(317, 28, 207, 25);
					panel_Naming.add(nameField);
				}
			}
			{
				JLabel lblLocation = new JLabel("Location");
				lblLocation.setBounds(28, 69, 91, 14);
				panel_Naming.add(lblLocation);
			}
			{
				locationField = new JTextField(linkedSensor.getLocation());
				{
					locationField.setHorizontalAlignment(SwingConstants.CENTER);
					locationField.setColumns(10);
					locationField.setBounds(317, 64, 207, 25);
					panel_Naming.add(locationField);
				}
			}
			{
				JLabel lblBacnetId = new JLabel("BACnet ID");
				lblBacnetId.setBounds(28, 105, 118, 14);
				panel_Naming.add(lblBacnetId);
			}
			{
				// SpinnerNumberModel requires min <= value <= max, so the sensor's current BACnet
				// ID must lie between 1000 and 990000000 or construction throws
				// IllegalArgumentException. Arrow clicks move in steps of 1000.
				this.bacnetIdSpinner = new JSpinner(new SpinnerNumberModel(linkedSensor.getBacnetId(), 1000, 990000000, 1000));
				this.bacnetIdSpinner.setBounds(317, 100, 207, 25);
				// Pattern "#" shows the ID as a bare integer with no grouping, for example 12000
				// rather than 12,000.
				JSpinner.NumberEditor spinnerEditor = new JSpinner.NumberEditor(this.bacnetIdSpinner, "#");
				this.bacnetIdSpinner.setEditor(spinnerEditor);
				panel_Naming.add(this.bacnetIdSpinner);
			}
		}
		
		// Panel containing Radio stuff
		{
			// Second tab added, index 1 in the save logic.
			final JPanel panel_Radio = new JPanel();
			panel_Radio.setBounds(10, 128, 534, 290);
			tabPane.addTab("Radio", null, panel_Radio, null);
			panel_Radio.setLayout(null);
			{
				// Network and AES key are display-only; the Radio save copies them from the device
				// object, not from these fields.
				networkField = new JTextField(linkedEbox.getNetwork());
				{
					networkField.setHorizontalAlignment(SwingConstants.CENTER);
					networkField.setEnabled(false);
					networkField.setColumns(10);
					networkField.setBounds(317, 28, 207, 25);
					panel_Radio.add(networkField);
				}									
			}
			{
				aesKeyField = new JTextField(linkedEbox.getAesKey());
				{
					aesKeyField.setHorizontalAlignment(SwingConstants.CENTER);
					aesKeyField.setEnabled(false);
					aesKeyField.setColumns(10);
					aesKeyField.setBounds(168, 64, 356, 25);
					panel_Radio.add(aesKeyField);
				}
			}
			{
				JLabel lblNetwork = new JLabel("Network");
				lblNetwork.setBounds(28, 33, 117, 14);
				panel_Radio.add(lblNetwork);
			}
			{
				JLabel lblAesKey = new JLabel("AES Key");
				lblAesKey.setBounds(28, 69, 101, 14);
				panel_Radio.add(lblAesKey);
			}
			{
				// Combo box index is the power level value itself: index 0 is "-30 dBm", index 5
				// is "0 dBm", index 8 is "10 dBm", and the save writes back getSelectedIndex().
				String[] dBm = {"-30 dBm", "-20 dBm", "-15 dBm", "-10 dBm", "-5 dBm", "0 dBm", "5 dBm", "7 dBm", "10 dBm"};
				powerLevelBox = new JComboBox<String>();
				for (int i=0; i<9; i++)
					powerLevelBox.addItem(dBm[i]);
				((JLabel) powerLevelBox.getRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
				powerLevelBox.setBounds(366, 136, 118, 25);
				// The stored power level must be an index from -1 to 8, or
				// JComboBox.setSelectedIndex throws IllegalArgumentException.
				powerLevelBox.setSelectedIndex(linkedSensor.getPowerLevel());
				panel_Radio.add(powerLevelBox);
			}
			{
				JLabel lblPowerLevel = new JLabel("Power Level");
				lblPowerLevel.setBounds(28, 141, 117, 14);
				panel_Radio.add(lblPowerLevel);
			}
			{
				JLabel lblChannel = new JLabel("Channel");
				lblChannel.setBounds(28, 105, 117, 14);
				panel_Radio.add(lblChannel);
			}
			{
				// Channel boxes are disabled, so they only display the device's channel mask and
				// are never read on save.
				this.channelBox4 = new JCheckBox("4");
				this.channelBox4.setEnabled(false);
				this.channelBox4.setBounds(486, 100, 38, 25);
				panel_Radio.add(this.channelBox4);
			}
			{
				this.channelBox3 = new JCheckBox("3");
				this.channelBox3.setEnabled(false);
				this.channelBox3.setBounds(446, 100, 38, 25);
				panel_Radio.add(this.channelBox3);
			}
			{
				this.channelBox2 = new JCheckBox("2");
				this.channelBox2.setEnabled(false);
				this.channelBox2.setBounds(406, 100, 38, 25);
				panel_Radio.add(this.channelBox2);
			}
			{
				this.channelBox1 = new JCheckBox("1");
				this.channelBox1.setEnabled(false);
				this.channelBox1.setBounds(366, 100, 38, 25);
				panel_Radio.add(this.channelBox1);
			}
			// Bit 0 of the device's channel value drives box 1 through to bit 3 for box 4, tested
			// with BitUtils.testBit.
			this.channelBox1.setSelected(BitUtils.testBit(linkedEbox.getChannel(), 0));
			this.channelBox2.setSelected(BitUtils.testBit(linkedEbox.getChannel(), 1));
			this.channelBox3.setSelected(BitUtils.testBit(linkedEbox.getChannel(), 2));
			this.channelBox4.setSelected(BitUtils.testBit(linkedEbox.getChannel(), 3));
			
			{
				// Interval must already be within 0 to 65535 for the model to accept it; pattern
				// "#" keeps the number free of grouping separators.
				this.intervalSpinner = new JSpinner(new SpinnerNumberModel(linkedSensor.getInterval(), 0, 65535, 1));
				this.intervalSpinner.setBounds(366, 210, 118, 25);
				JSpinner.NumberEditor intervalSpinnerEditor = new JSpinner.NumberEditor(this.intervalSpinner, "#");
				this.intervalSpinner.setEditor(intervalSpinnerEditor);
				panel_Radio.add(this.intervalSpinner);
			}
			{
				JLabel lblInterval = new JLabel("Transmission Interval");
				lblInterval.setBounds(28, 215, 195, 14);
				panel_Radio.add(lblInterval);
			}
			{
				this.secLabel = new JLabel("sec");
				secLabel.setBounds(494, 215, 38, 14);
				panel_Radio.add(secLabel);
			}
			
		}
		
		// Declared outside the Settings block so the type 5 branch at the end of the constructor
		// can still hide the offset header.
		JLabel lblOffset;
		
		// Panel containing Settings stuff
		{
			// Third tab added, index 2; its rows are laid out as a grid with label, min, max,
			// delta and offset columns at x 10, 102, 211, 318 and 425, each spinner followed by
			// its enable checkbox.
			final JPanel panel_Settings = new JPanel();
			panel_Settings.setBounds(10, 128, 534, 290);
			tabPane.addTab("Settings", null, panel_Settings, null);
			panel_Settings.setLayout(null);
			{
				// Temperature spinners hold doubles from -32768.0 to 32767.0 in steps of 0.5,
				// start at 0 and disabled until their checkbox is ticked. Pattern "#.#" shows at
				// most one decimal, so 21.5 reads "21.5" and 21.0 reads "21".
				tempMinSpinner = new JSpinner(new SpinnerNumberModel(0.0, -32768.0, 32767.0, 0.5));
				tempMinSpinner.setEnabled(false);
				tempMinSpinner.setBounds(102, 38, 65, 25);
				JSpinner.NumberEditor tempMinSpinnerEditor = new JSpinner.NumberEditor(tempMinSpinner, "#.#");
				tempMinSpinner.setEditor(tempMinSpinnerEditor);
				panel_Settings.add(tempMinSpinner);
			}
			{
				tempMaxSpinner = new JSpinner(new SpinnerNumberModel(0.0, -32768.0, 32767.0, 0.5));
				tempMaxSpinner.setEnabled(false);
				tempMaxSpinner.setBounds(211, 38, 65, 25);
				JSpinner.NumberEditor tempMaxSpinnerEditor = new JSpinner.NumberEditor(tempMaxSpinner, "#.#");
				tempMaxSpinner.setEditor(tempMaxSpinnerEditor);
				panel_Settings.add(tempMaxSpinner);
			}
			{
				tempDeltaSpinner = new JSpinner(new SpinnerNumberModel(0.0, -32768.0, 32767.0, 0.5));
				tempDeltaSpinner.setEnabled(false);
				tempDeltaSpinner.setBounds(318, 38, 65, 25);
				JSpinner.NumberEditor tempDeltaSpinnerEditor = new JSpinner.NumberEditor(tempDeltaSpinner, "#.#");
				tempDeltaSpinner.setEditor(tempDeltaSpinnerEditor);
				panel_Settings.add(tempDeltaSpinner);
			}
			{
				// Header labels are centred over the spinner columns they name.
				this.maxLabel = new JLabel("max");
				this.maxLabel.setHorizontalAlignment(SwingConstants.CENTER);
				this.maxLabel.setBounds(211, 13, 89, 14);
				panel_Settings.add(this.maxLabel);
			}
			{
				this.deltaLabel = new JLabel("delta");
				this.deltaLabel.setHorizontalAlignment(SwingConstants.CENTER);
				this.deltaLabel.setBounds(318, 13, 89, 14);
				panel_Settings.add(this.deltaLabel);
			}
			{
				this.minLabel = new JLabel("min");
				this.minLabel.setHorizontalAlignment(SwingConstants.CENTER);
				this.minLabel.setBounds(102, 13, 89, 14);
				panel_Settings.add(this.minLabel);
			}
			{
				this.temperatureLabel = new JLabel("Temperature");
				this.temperatureLabel.setBounds(10, 43, 82, 14);
				panel_Settings.add(this.temperatureLabel);
			}
			{
				this.humidityLabel = new JLabel("Humidity");
				this.humidityLabel.setBounds(10, 79, 82, 14);
				panel_Settings.add(this.humidityLabel);
			}
			{
				// Humidity spinners use an integer model from 0 to 100 with the default editor, so
				// the save path reads them through Number.doubleValue().
				this.humidityMinSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 100, 1));
				this.humidityMinSpinner.setEnabled(false);
				this.humidityMinSpinner.setBounds(102, 74, 65, 25);
				panel_Settings.add(this.humidityMinSpinner);
			}
			{
				this.humidityMaxSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 100, 1));
				this.humidityMaxSpinner.setEnabled(false);
				this.humidityMaxSpinner.setBounds(211, 74, 65, 25);
				panel_Settings.add(this.humidityMaxSpinner);
			}
			{
				this.humidityDeltaSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 100, 1));
				this.humidityDeltaSpinner.setEnabled(false);
				this.humidityDeltaSpinner.setBounds(318, 74, 65, 25);
				panel_Settings.add(this.humidityDeltaSpinner);
			}
			{
				this.setpointLabel = new JLabel("Setpoint");
				this.setpointLabel.setBounds(10, 115, 82, 14);
				panel_Settings.add(this.setpointLabel);
			}
			{
				// Setpoint spinners are integers from 0 to 100 like humidity.
				this.setpointMinSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 100, 1));
				this.setpointMinSpinner.setEnabled(false);
				this.setpointMinSpinner.setBounds(102, 110, 65, 25);
				panel_Settings.add(this.setpointMinSpinner);
			}
			{
				this.setpointMaxSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 100, 1));
				this.setpointMaxSpinner.setEnabled(false);
				this.setpointMaxSpinner.setBounds(211, 110, 65, 25);
				panel_Settings.add(this.setpointMaxSpinner);
			}
			{
				this.setpointDeltaSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 100, 1));
				this.setpointDeltaSpinner.setEnabled(false);
				this.setpointDeltaSpinner.setBounds(318, 110, 65, 25);
				panel_Settings.add(this.setpointDeltaSpinner);
			}
			{
				this.pressureLabel = new JLabel("Bar. pressure");
				this.pressureLabel.setBounds(10, 151, 82, 14);
				panel_Settings.add(this.pressureLabel);
			}
			{
				// Pressure spinners share the temperature model range, step and one-decimal
				// format.
				this.pressureMinSpinner = new JSpinner(new SpinnerNumberModel(0.0, -32768.0, 32767.0, 0.5));
				this.pressureMinSpinner.setEnabled(false);
				this.pressureMinSpinner.setBounds(102, 146, 65, 25);
				JSpinner.NumberEditor pressureMinSpinnerEditor = new JSpinner.NumberEditor(pressureMinSpinner, "#.#");
				pressureMinSpinner.setEditor(pressureMinSpinnerEditor);
				panel_Settings.add(this.pressureMinSpinner);
			}
			{
				this.pressureMaxSpinner = new JSpinner(new SpinnerNumberModel(0.0, -32768.0, 32767.0, 0.5));
				this.pressureMaxSpinner.setEnabled(false);
				this.pressureMaxSpinner.setBounds(211, 146, 65, 25);
				JSpinner.NumberEditor pressureMaxSpinnerEditor = new JSpinner.NumberEditor(pressureMaxSpinner, "#.#");
				pressureMaxSpinner.setEditor(pressureMaxSpinnerEditor);
				panel_Settings.add(this.pressureMaxSpinner);
			}
			{
				this.pressureDeltaSpinner = new JSpinner(new SpinnerNumberModel(0.0, -32768.0, 32767.0, 0.5));
				this.pressureDeltaSpinner.setEnabled(false);
				this.pressureDeltaSpinner.setBounds(318, 146, 65, 25);
				JSpinner.NumberEditor pressureDeltaSpinnerEditor = new JSpinner.NumberEditor(pressureDeltaSpinner, "#.#");
				pressureDeltaSpinner.setEditor(pressureDeltaSpinnerEditor);
				panel_Settings.add(this.pressureDeltaSpinner);
			}
			{
				this.lightLabel = new JLabel("Light level");
				this.lightLabel.setBounds(10, 187, 82, 14);
				panel_Settings.add(this.lightLabel);
			}
			{
				// Light spinners are integers from 0 to 65535 shown with "#" so large values have
				// no grouping separators.
				this.lightMinSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 65535, 1));
				this.lightMinSpinner.setEnabled(false);
				this.lightMinSpinner.setBounds(102, 182, 65, 25);
				JSpinner.NumberEditor lightMinSpinnerEditor = new JSpinner.NumberEditor(lightMinSpinner, "#");
				lightMinSpinner.setEditor(lightMinSpinnerEditor);
				panel_Settings.add(this.lightMinSpinner);
			}
			{
				this.lightMaxSpinner = new JSpinner(new SpinnerNumberModel(0,0,65535,1));
				this.lightMaxSpinner.setEnabled(false);
				this.lightMaxSpinner.setBounds(211, 182, 65, 25);
				JSpinner.NumberEditor lightMaxSpinnerEditor = new JSpinner.NumberEditor(lightMaxSpinner, "#");
				lightMaxSpinner.setEditor(lightMaxSpinnerEditor);
				panel_Settings.add(this.lightMaxSpinner);
			}
			{
				this.lightDeltaSpinner = new JSpinner(new SpinnerNumberModel(0,0,65535,1));
				this.lightDeltaSpinner.setEnabled(false);
				this.lightDeltaSpinner.setBounds(318, 182, 65, 25);
				JSpinner.NumberEditor lightDeltaSpinnerEditor = new JSpinner.NumberEditor(lightDeltaSpinner, "#");
				lightDeltaSpinner.setEditor(lightDeltaSpinnerEditor);
				panel_Settings.add(this.lightDeltaSpinner);
			}
			{
				// Enable checkboxes start unticked and all use the "checkbox" command with this
				// dialog as listener, so any click re-syncs every spinner's enabled state.
				this.tempMinEnable = new JCheckBox("");
				this.tempMinEnable.setBounds(175, 39, 30, 23);
				this.tempMinEnable.setActionCommand("checkbox");
				this.tempMinEnable.addActionListener(this);
				panel_Settings.add(this.tempMinEnable);
			}
			{
				this.tempMaxEnable = new JCheckBox("");
				this.tempMaxEnable.setBounds(282, 39, 30, 23);
				this.tempMaxEnable.setActionCommand("checkbox");
				this.tempMaxEnable.addActionListener(this);
				panel_Settings.add(this.tempMaxEnable);
			}
			{
				this.tempDeltaEnable = new JCheckBox("");
				this.tempDeltaEnable.setBounds(389, 39, 30, 23);
				this.tempDeltaEnable.setActionCommand("checkbox");
				this.tempDeltaEnable.addActionListener(this);
				panel_Settings.add(this.tempDeltaEnable);
			}
			{
				this.humidityMinEnable = new JCheckBox("");
				this.humidityMinEnable.setActionCommand("checkbox");
				this.humidityMinEnable.addActionListener(this);
				this.humidityMinEnable.setBounds(175, 75, 30, 23);
				panel_Settings.add(this.humidityMinEnable);
			}
			{
				this.setpointMinEnable = new JCheckBox("");
				this.setpointMinEnable.setActionCommand("checkbox");
				this.setpointMinEnable.addActionListener(this);
				this.setpointMinEnable.setBounds(175, 111, 30, 23);
				panel_Settings.add(this.setpointMinEnable);
			}
			{
				this.pressureMinEnable = new JCheckBox("");
				this.pressureMinEnable.setActionCommand("checkbox");
				this.pressureMinEnable.addActionListener(this);
				this.pressureMinEnable.setBounds(175, 147, 30, 23);
				panel_Settings.add(this.pressureMinEnable);
			}
			{
				this.lightMinEnable = new JCheckBox("");
				this.lightMinEnable.setBounds(175, 182, 30, 23);
				this.lightMinEnable.setActionCommand("checkbox");
				this.lightMinEnable.addActionListener(this);
				panel_Settings.add(this.lightMinEnable);
			}
			{
				this.humidityMaxEnable = new JCheckBox("");
				this.humidityMaxEnable.setBounds(282, 75, 30, 23);
				this.humidityMaxEnable.setActionCommand("checkbox");
				this.humidityMaxEnable.addActionListener(this);
				panel_Settings.add(this.humidityMaxEnable);
			}
			{
				this.setpointMaxEnable = new JCheckBox("");
				this.setpointMaxEnable.setBounds(282, 111, 30, 23);
				this.setpointMaxEnable.setActionCommand("checkbox");
				this.setpointMaxEnable.addActionListener(this);
				panel_Settings.add(this.setpointMaxEnable);
			}
			{
				this.pressureMaxEnable = new JCheckBox("");
				this.pressureMaxEnable.setBounds(282, 147, 30, 23);
				this.pressureMaxEnable.setActionCommand("checkbox");
				this.pressureMaxEnable.addActionListener(this);
				panel_Settings.add(this.pressureMaxEnable);
			}
			{
				this.lightMaxEnable = new JCheckBox("");
				this.lightMaxEnable.setBounds(282, 183, 30, 23);
				this.lightMaxEnable.setActionCommand("checkbox");
				this.lightMaxEnable.addActionListener(this);
				panel_Settings.add(this.lightMaxEnable);
			}
			{
				this.humidityDeltaEnable = new JCheckBox("");
				this.humidityDeltaEnable.setBounds(389, 75, 30, 23);
				this.humidityDeltaEnable.setActionCommand("checkbox");
				this.humidityDeltaEnable.addActionListener(this);
				panel_Settings.add(this.humidityDeltaEnable);
			}
			{
				this.setpointDeltaEnable = new JCheckBox("");
				this.setpointDeltaEnable.setBounds(389, 111, 30, 23);
				this.setpointDeltaEnable.setActionCommand("checkbox");
				this.setpointDeltaEnable.addActionListener(this);
				panel_Settings.add(this.setpointDeltaEnable);
			}
			{
				this.pressureDeltaEnable = new JCheckBox("");
				this.pressureDeltaEnable.setBounds(389, 147, 30, 23);
				this.pressureDeltaEnable.setActionCommand("checkbox");
				this.pressureDeltaEnable.addActionListener(this);
				panel_Settings.add(this.pressureDeltaEnable);
			}
			{
				this.lightDeltaEnable = new JCheckBox("");
				this.lightDeltaEnable.setBounds(389, 183, 30, 23);
				this.lightDeltaEnable.setActionCommand("checkbox");
				this.lightDeltaEnable.addActionListener(this);
				panel_Settings.add(this.lightDeltaEnable);
			}
			{
				// Temperature and humidity offsets range from -10 to 10 in steps of 0.1 with the
				// default editor.
				tempOffsetSpinner = new JSpinner(new SpinnerNumberModel(0.0, -10, 10, 0.1));
				tempOffsetSpinner.setEnabled(false);
				tempOffsetSpinner.setBounds(425, 38, 65, 25);
				panel_Settings.add(tempOffsetSpinner);
			}
			{
				tempOffsetEnable = new JCheckBox("");
				tempOffsetEnable.setActionCommand("checkbox");
				tempOffsetEnable.addActionListener(this);
				tempOffsetEnable.setBounds(496, 39, 30, 23);
				panel_Settings.add(tempOffsetEnable);
			}
			{
				humidityOffsetSpinner = new JSpinner(new SpinnerNumberModel(0.0, -10, 10, 0.1));
				humidityOffsetSpinner.setEnabled(false);
				humidityOffsetSpinner.setBounds(425, 76, 65, 25);
				panel_Settings.add(humidityOffsetSpinner);
			}
			{
				// Setpoint offset ranges from -90 to 90 in steps of 0.1.
				setpointOffsetSpinner = new JSpinner(new SpinnerNumberModel(0.0, -90, 90, 0.1));
				setpointOffsetSpinner.setEnabled(false);
				setpointOffsetSpinner.setBounds(425, 112, 65, 25);
				panel_Settings.add(setpointOffsetSpinner);
			}
			{
				// Pressure and light offsets range from -1000 to 1000 and use the one-decimal
				// "#.#" format.
				pressureOffsetSpinner = new JSpinner(new SpinnerNumberModel(0.0, -1000, 1000, 0.1));
				pressureOffsetSpinner.setEnabled(false);
				pressureOffsetSpinner.setBounds(425, 148, 65, 25);
				JSpinner.NumberEditor pressureOffsetEditor = new JSpinner.NumberEditor(pressureOffsetSpinner, "#.#");
				pressureOffsetSpinner.setEditor(pressureOffsetEditor);
				panel_Settings.add(pressureOffsetSpinner);
			}
			{
				lightOffsetSpinner = new JSpinner(new SpinnerNumberModel(0.0, -1000, 1000, 0.1));
				lightOffsetSpinner.setEnabled(false);
				lightOffsetSpinner.setBounds(425, 184, 65, 25);
				JSpinner.NumberEditor lightOffsetEditor = new JSpinner.NumberEditor(lightOffsetSpinner, "#.#");
				lightOffsetSpinner.setEditor(lightOffsetEditor);
				panel_Settings.add(lightOffsetSpinner);
			}
			{
				humidityOffsetEnable = new JCheckBox("");
				humidityOffsetEnable.setActionCommand("checkbox");
				humidityOffsetEnable.addActionListener(this);
				humidityOffsetEnable.setBounds(496, 75, 30, 23);
				panel_Settings.add(humidityOffsetEnable);
			}
			{
				setpointOffsetEnable = new JCheckBox("");
				setpointOffsetEnable.setActionCommand("checkbox");
				setpointOffsetEnable.addActionListener(this);
				setpointOffsetEnable.setBounds(496, 111, 30, 23);
				panel_Settings.add(setpointOffsetEnable);
			}
			{
				pressureOffsetEnable = new JCheckBox("");
				pressureOffsetEnable.setActionCommand("checkbox");
				pressureOffsetEnable.addActionListener(this);
				pressureOffsetEnable.setBounds(496, 147, 30, 23);
				panel_Settings.add(pressureOffsetEnable);
			}
			{
				lightOffsetEnable = new JCheckBox("");
				lightOffsetEnable.setActionCommand("checkbox");
				lightOffsetEnable.addActionListener(this);
				lightOffsetEnable.setBounds(496, 183, 30, 23);
				panel_Settings.add(lightOffsetEnable);
			}
			{
				lblOffset = new JLabel("offset");
				lblOffset.setHorizontalAlignment(SwingConstants.CENTER);
				lblOffset.setBounds(425, 13, 89, 14);
				panel_Settings.add(lblOffset);
			}
		}
		
		
		{
			// Cancel sends "close", which clears AirConfig.settingsSaved and disposes the dialog.
			JButton btnCancel = new JButton("Cancel");
			{
				btnCancel.setBounds(455, 531, 89, 25);
				btnCancel.setActionCommand("close");
				btnCancel.addActionListener(this);
				getContentPane().add(btnCancel);
			}
		}
		{
			// Save sends "save", whose effect depends on which tab is selected when it is clicked.
			JButton btnSave = new JButton("Save");
			{
				btnSave.setActionCommand("save");
				btnSave.addActionListener(this);
				btnSave.setBounds(355, 531, 89, 25);
				getContentPane().add(btnSave);
			}
		}
		
		// Hides Settings rows by sensor type code. A hidden checkbox cannot be clicked, so it
		// stays unticked and contributes nothing on save. Codes not listed here leave every row
		// visible.
		int type = linkedSensor.getType();
		
		switch (type) {
			case 1:
				// Hide the humidity, pressure, light and setpoint options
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
				break;
			// Type 2 keeps temperature and pressure always, and humidity or light only when the
			// sensor reports them.
			case 2:
				// Hide the setpoint options, and humidity and light when the sensor lacks them
				setpointLabel.setVisible(false);
				setpointMinSpinner.setVisible(false);
				setpointMaxSpinner.setVisible(false);
				setpointDeltaSpinner.setVisible(false);
				setpointOffsetSpinner.setVisible(false);
				setpointMinEnable.setVisible(false);
				setpointMaxEnable.setVisible(false);
				setpointDeltaEnable.setVisible(false);
				setpointOffsetEnable.setVisible(false);
				if (!linkedSensor.hasHumidity()) {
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
				if (!linkedSensor.hasLight()) {
					lightLabel.setVisible(false);
					lightMinSpinner.setVisible(false);
					lightDeltaSpinner.setVisible(false);
					lightMaxSpinner.setVisible(false);
					lightOffsetSpinner.setVisible(false);
					lightMinEnable.setVisible(false);
					lightMaxEnable.setVisible(false);
					lightDeltaEnable.setVisible(false);
					lightOffsetEnable.setVisible(false);
				}
				break;
			// Type 4 keeps temperature and setpoint, plus humidity only when the sensor reports
			// it.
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
				if (!linkedSensor.hasHumidity()) {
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
			// Type 3 keeps temperature, plus humidity only when the sensor reports it.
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
				if (!linkedSensor.hasHumidity()) {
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
				break;
			case 5:
				// Hide every option row and the column headers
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
				break;
		}
	}
	
	/**
	 * Dispatches on the action command set on each control: "close" from Cancel, "save" from Save,
	 * and "checkbox" from every enable checkbox. Any other command falls through the switch with
	 * no effect.
	 */
	@Override
	public final void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();
		int i, n;
		
		switch(command) {
		
			// Marks the edit as not saved for the code that opened the modal dialog; hiding the
			// dialog ends the blocking setVisible call and dispose releases its native resources.
			case "close":
				AirConfig.settingsSaved = false;
				setVisible(false);
				dispose();
				break;
				
			// Commits each spinner's editor text first, then applies only the selected tab's data.
			case "save":
				
				// commitEdit pushes text still being typed into the spinner's model; without it,
				// getValue would return the previous value for a field that still has focus. A
				// ParseException from unparsable text is ignored, leaving the model's last valid
				// value in place.
				try {
					intervalSpinner.commitEdit();
				} catch (Exception ex) {
				}
				try {
					tempMinSpinner.commitEdit();
				} catch (Exception ex) {
				}
				try {
					humidityMinSpinner.commitEdit();
				} catch (Exception ex) {
				}
				try {
					setpointMinSpinner.commitEdit();
				} catch (Exception ex) {
				}
				try {
					pressureMinSpinner.commitEdit();
				} catch (Exception ex) {
				}
				try {
					lightMinSpinner.commitEdit();
				} catch (Exception ex) {
				}
				try {
					lightMaxSpinner.commitEdit();
				} catch (Exception ex) {
				}
				try {
					pressureMaxSpinner.commitEdit();
				} catch (Exception ex) {
				}
				try {
					setpointMaxSpinner.commitEdit();
				} catch (Exception ex) {
				}
				try {
					humidityMaxSpinner.commitEdit();
				} catch (Exception ex) {
				}
				try {
					tempMaxSpinner.commitEdit();
				} catch (Exception ex) {
				}
				try {
					tempDeltaSpinner.commitEdit();
				} catch (Exception ex) {
				}
				try {
					humidityDeltaSpinner.commitEdit();
				} catch (Exception ex) {
				}
				try {
					setpointDeltaSpinner.commitEdit();
				} catch (Exception ex) {
				}
				try {
					pressureDeltaSpinner.commitEdit();
				} catch (Exception ex) {
				}
				try {
					lightDeltaSpinner.commitEdit();
				} catch (Exception ex) {
				}
				try {
					tempOffsetSpinner.commitEdit();
				} catch (Exception ex) {
				}
				try {
					humidityOffsetSpinner.commitEdit();
				} catch (Exception ex) {
				}
				try {
					humidityOffsetSpinner.commitEdit();
				} catch (Exception ex) {
				}
				try {
					pressureOffsetSpinner.commitEdit();
				} catch (Exception ex) {
				}
				try {
					lightOffsetSpinner.commitEdit();
				} catch (Exception ex) {
				}
				try {
					setpointOffsetSpinner.commitEdit();
				} catch (Exception ex) {
				}
				
				// Set to true before validation so that only the BACnet ID failure below has to
				// clear it.
				AirConfig.settingsSaved = true;
				
				// Naming tab: BACnet ID, name and location are only applied when this tab is
				// showing.
				if (tabPane.getSelectedIndex() == 0) {
					// The free check runs only when the ID has changed, because the &&
					// short-circuits; an unchanged ID is never reported as taken by the sensor
					// that holds it. If the new ID is taken, nothing is written and the dialog
					// stays open for another try.
					if (sensor.getBacnetId() != (Integer)bacnetIdSpinner.getValue() && ebox.isBacnetIdFree((Integer)bacnetIdSpinner.getValue()) == false) {
						AirConfig.settingsSaved = false;
						JOptionPane.showMessageDialog(this, "BACNet ID already taken!", "BACnet ID error", JOptionPane.ERROR_MESSAGE);
					} else {
						// Writes into the shared Sensor object first, then pushes the updated
						// sensor through ConfigCommands.updateSensor.
						sensor.setBacnetId((Integer)bacnetIdSpinner.getValue());
						sensor.setName(nameField.getText());
						sensor.setLocation(locationField.getText());
						ConfigCommands.updateSensor(sensor);
						setVisible(false);
						dispose();
					}
				} else if (tabPane.getSelectedIndex() == 1) {
					// Radio tab: network, AES key and channel are copied from the device, and only
					// power level and interval come from the user's controls.
					sensor.setNetwork(ebox.getNetwork());
					sensor.setAesKey(ebox.getAesKey());
					sensor.setChannel(ebox.getChannel());
					sensor.setPowerLevel(powerLevelBox.getSelectedIndex());
					sensor.setInterval((Integer)intervalSpinner.getValue());
					// Message is built from the sensor just updated, so these setter calls must
					// come before it; it is addressed by device serial, then sensor serial.
					DeviceCommands.send(ebox.getSerial(), sensor.getSerial(), AirConfig.getSensorNetworkMessage(sensor));
					setVisible(false);
					dispose();
				} else if (tabPane.getSelectedIndex() == 2) {
					
					// Room for every option any sensor type can send
					int[] option = new int[12];
					// Parallel arrays: slot k holds the option code (4 delta, 5 min, 6 max), the
					// measurement type code (2 temperature, 3 humidity, 4 pressure, 5 light, 7
					// setpoint) and the spinner value. The 12 slots fit the largest case, type 2,
					// with all twelve of its checkboxes ticked.
					int[] type = new int[12];
					double[] value = new double[12];
					
					// i is both the count of filled slots and the index of the next free one.
					i = 0;
					
					// Each case collects the same measurements its constructor branch leaves
					// visible. Type 5 and any unlisted type add nothing, so i stays 0 and the
					// dialog closes without sending.
					switch (sensor.getType()) {
						case 1:
							// The first check writes slot 0 directly, which equals slot i because
							// i is still 0 at this point.
							if (tempDeltaEnable.isSelected()) {
								option[0] = 4;
								type[0] = 2;
								value[0] = ((Number)tempDeltaSpinner.getValue()).doubleValue();
								i++;
							}
							if (tempMinEnable.isSelected()) {
								option[i] = 5;
								type[i] = 2;
								value[i] = ((Number)tempMinSpinner.getValue()).doubleValue();
								i++;
							}
							if (tempMaxEnable.isSelected()) {
								option[i] = 6;
								type[i] = 2;
								value[i] = ((Number)tempMaxSpinner.getValue()).doubleValue();
								i++;
							}
							break;
						// Type 2 gathers temperature, humidity, pressure and light in that order,
						// each as delta, min, max. For example, with only pressure max and light
						// delta ticked, i ends at 2 with options {6, 4} and types {4, 5}.
						case 2:
							if (tempDeltaEnable.isSelected()) {
								option[0] = 4;
								type[0] = 2;
								value[0] = ((Number)tempDeltaSpinner.getValue()).doubleValue();
								i++;
							}
							if (tempMinEnable.isSelected()) {
								option[i] = 5;
								type[i] = 2;
								value[i] = ((Number)tempMinSpinner.getValue()).doubleValue();
								i++;
							}
							if (tempMaxEnable.isSelected()) {
								option[i] = 6;
								type[i] = 2;
								value[i] = ((Number)tempMaxSpinner.getValue()).doubleValue();
								i++;
							}
							// Humidity rows are hidden when the sensor lacks humidity, so their
							// checkboxes stay unticked and these blocks are skipped.
							if (humidityDeltaEnable.isSelected()) {
								option[i] = 4;
								type[i] = 3;
								value[i] = ((Number)humidityDeltaSpinner.getValue()).doubleValue();
								i++;
							}
							if (humidityMinEnable.isSelected()) {
								option[i] = 5;
								type[i] = 3;
								value[i] = ((Number)humidityMinSpinner.getValue()).doubleValue();
								i++;
							}
							if (humidityMaxEnable.isSelected()) {
								option[i] = 6;
								type[i] = 3;
								value[i] = ((Number)humidityMaxSpinner.getValue()).doubleValue();
								i++;
							}
							if (pressureDeltaEnable.isSelected()) {
								option[i] = 4;
								type[i] = 4;
								value[i] = ((Number)pressureDeltaSpinner.getValue()).doubleValue();
								i++;
							}
							if (pressureMinEnable.isSelected()) {
								option[i] = 5;
								type[i] = 4;
								value[i] = ((Number)pressureMinSpinner.getValue()).doubleValue();
								i++;
							}
							if (pressureMaxEnable.isSelected()) {
								option[i] = 6;
								type[i] = 4;
								value[i] = ((Number)pressureMaxSpinner.getValue()).doubleValue();
								i++;
							}
							if (lightDeltaEnable.isSelected()) {
								option[i] = 4;
								type[i] = 5;
								value[i] = ((Number)lightDeltaSpinner.getValue()).doubleValue();
								i++;
							}
							if (lightMinEnable.isSelected()) {
								option[i] = 5;
								type[i] = 5;
								value[i] = ((Number)lightMinSpinner.getValue()).doubleValue();
								i++;
							}
							if (lightMaxEnable.isSelected()) {
								option[i] = 6;
								type[i] = 5;
								value[i] = ((Number)lightMaxSpinner.getValue()).doubleValue();
								i++;
							}
							break;
						// Type 3 gathers temperature and humidity only.
						case 3:
							if (tempDeltaEnable.isSelected()) {
								option[0] = 4;
								type[0] = 2;
								value[0] = ((Number)tempDeltaSpinner.getValue()).doubleValue();
								i++;
							}
							if (tempMinEnable.isSelected()) {
								option[i] = 5;
								type[i] = 2;
								value[i] = ((Number)tempMinSpinner.getValue()).doubleValue();
								i++;
							}
							if (tempMaxEnable.isSelected()) {
								option[i] = 6;
								type[i] = 2;
								value[i] = ((Number)tempMaxSpinner.getValue()).doubleValue();
								i++;
							}
							if (humidityDeltaEnable.isSelected()) {
								option[i] = 4;
								type[i] = 3;
								value[i] = ((Number)humidityDeltaSpinner.getValue()).doubleValue();
								i++;
							}
							if (humidityMinEnable.isSelected()) {
								option[i] = 5;
								type[i] = 3;
								value[i] = ((Number)humidityMinSpinner.getValue()).doubleValue();
								i++;
							}
							if (humidityMaxEnable.isSelected()) {
								option[i] = 6;
								type[i] = 3;
								value[i] = ((Number)humidityMaxSpinner.getValue()).doubleValue();
								i++;
							}
							break;
						// Type 4 gathers temperature, humidity and setpoint; for example, ticking
						// temperature max and setpoint delta gives options {6, 4} and types {2, 7}
						// with i = 2.
						case 4:
							if (tempDeltaEnable.isSelected()) {
								option[0] = 4;
								type[0] = 2;
								value[0] = ((Number)tempDeltaSpinner.getValue()).doubleValue();
								i++;
							}
							if (tempMinEnable.isSelected()) {
								option[i] = 5;
								type[i] = 2;
								value[i] = ((Number)tempMinSpinner.getValue()).doubleValue();
								i++;
							}
							if (tempMaxEnable.isSelected()) {
								option[i] = 6;
								type[i] = 2;
								value[i] = ((Number)tempMaxSpinner.getValue()).doubleValue();
								i++;
							}
							if (humidityDeltaEnable.isSelected()) {
								option[i] = 4;
								type[i] = 3;
								value[i] = ((Number)humidityDeltaSpinner.getValue()).doubleValue();
								i++;
							}
							if (humidityMinEnable.isSelected()) {
								option[i] = 5;
								type[i] = 3;
								value[i] = ((Number)humidityMinSpinner.getValue()).doubleValue();
								i++;
							}
							if (humidityMaxEnable.isSelected()) {
								option[i] = 6;
								type[i] = 3;
								value[i] = ((Number)humidityMaxSpinner.getValue()).doubleValue();
								i++;
							}
							// Setpoint spinners hold Integer values, so the Number cast turns them
							// into doubles like the other rows.
							if (setpointDeltaEnable.isSelected()) {
								option[i] = 4;
								type[i] = 7;
								value[i] = ((Number)setpointDeltaSpinner.getValue()).doubleValue();
								i++;
							}
							if (setpointMinEnable.isSelected()) {
								option[i] = 5;
								type[i] = 7;
								value[i] = ((Number)setpointMinSpinner.getValue()).doubleValue();
								i++;
							}
							if (setpointMaxEnable.isSelected()) {
								option[i] = 6;
								type[i] = 7;
								value[i] = ((Number)setpointMaxSpinner.getValue()).doubleValue();
								i++;
							}
							break;
					}
					
					if (i > 0) {
						// Trim the arrays to the number of selected options
						int[] gaugeOption = new int[i];
						int[] gaugeType = new int[i];
						double[] gaugeValue = new double[i];
						
						// Copies only the first i filled slots so the message carries exactly the
						// selected options, in the order they were collected.
						for (n = 0; n < gaugeOption.length; n++) {
							gaugeOption[n] = option[n];
							gaugeType[n] = type[n];
							gaugeValue[n] = value[n];
						}
						
						// Sends one settings message with all selected options to the sensor,
						// addressed through the linked device.
						DeviceCommands.send(ebox.getSerial(), sensor.getSerial(), AirConfig.getSensorSettingsMessage(sensor.getSerial(), gaugeOption, gaugeType, gaugeValue));
					}
					// Closes whether or not anything was sent; AirConfig.settingsSaved stays true
					// from above.
					setVisible(false);
					dispose();
				}
				break;
				
			// Re-syncs every spinner with its checkbox instead of only the one clicked, so the
			// handler does not need to know which checkbox fired. A spinner is enabled exactly
			// when its checkbox is ticked, matching the disabled, unticked start state set in the
			// constructor.
			case "checkbox":
				if (tempMinEnable.isSelected()) {
					tempMinSpinner.setEnabled(true);
				} else {
					tempMinSpinner.setEnabled(false);
				}
				if (tempMaxEnable.isSelected()) {
					tempMaxSpinner.setEnabled(true);
				} else {
					tempMaxSpinner.setEnabled(false);
				}
				if (tempDeltaEnable.isSelected()) {
					tempDeltaSpinner.setEnabled(true);
				} else {
					tempDeltaSpinner.setEnabled(false);
				}
				if (humidityMinEnable.isSelected()) {
					humidityMinSpinner.setEnabled(true);
				} else {
					humidityMinSpinner.setEnabled(false);
				}
				if (setpointMinEnable.isSelected()) {
					setpointMinSpinner.setEnabled(true);
				} else {
					setpointMinSpinner.setEnabled(false);
				}
				if (pressureMinEnable.isSelected()) {
					pressureMinSpinner.setEnabled(true);
				} else {
					pressureMinSpinner.setEnabled(false);
				}
				if (lightMinEnable.isSelected()) {
					lightMinSpinner.setEnabled(true);
				} else {
					lightMinSpinner.setEnabled(false);
				}
				if (humidityMaxEnable.isSelected()) {
					humidityMaxSpinner.setEnabled(true);
				} else {
					humidityMaxSpinner.setEnabled(false);
				}
				if (setpointMaxEnable.isSelected()) {
					setpointMaxSpinner.setEnabled(true);
				} else {
					setpointMaxSpinner.setEnabled(false);
				}
				if (pressureMaxEnable.isSelected()) {
					pressureMaxSpinner.setEnabled(true);
				} else {
					pressureMaxSpinner.setEnabled(false);
				}
				if (lightMaxEnable.isSelected()) {
					lightMaxSpinner.setEnabled(true);
				} else {
					lightMaxSpinner.setEnabled(false);
				}
				if (humidityDeltaEnable.isSelected()) {
					humidityDeltaSpinner.setEnabled(true);
				} else {
					humidityDeltaSpinner.setEnabled(false);
				}
				if (setpointDeltaEnable.isSelected()) {
					setpointDeltaSpinner.setEnabled(true);
				} else {
					setpointDeltaSpinner.setEnabled(false);
				}
				if (pressureDeltaEnable.isSelected()) {
					pressureDeltaSpinner.setEnabled(true);
				} else {
					pressureDeltaSpinner.setEnabled(false);
				}
				if (lightDeltaEnable.isSelected()) {
					lightDeltaSpinner.setEnabled(true);
				} else {
					lightDeltaSpinner.setEnabled(false);
				}
				if (tempOffsetEnable.isSelected()) {
					tempOffsetSpinner.setEnabled(true);
				} else {
					tempOffsetSpinner.setEnabled(false);
				}
				if (humidityOffsetEnable.isSelected()) {
					humidityOffsetSpinner.setEnabled(true);
				} else {
					humidityOffsetSpinner.setEnabled(false);
				}
				if (setpointOffsetEnable.isSelected()) {
					setpointOffsetSpinner.setEnabled(true);
				} else {
					setpointOffsetSpinner.setEnabled(false);
				}
				if (pressureOffsetEnable.isSelected()) {
					pressureOffsetSpinner.setEnabled(true);
				} else {
					pressureOffsetSpinner.setEnabled(false);
				}
				if (lightOffsetEnable.isSelected()) {
					lightOffsetSpinner.setEnabled(true);
				} else {
					lightOffsetSpinner.setEnabled(false);
				}
				break;
		}
	}
}
