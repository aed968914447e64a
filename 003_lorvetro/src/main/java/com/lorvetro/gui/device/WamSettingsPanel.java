/*
 * Builds and drives a Swing editor for the settings of one networked gateway device, held in the
 * static device field that every instance of the class shares. setDevice first writes the current
 * widget values into the outgoing device through applySettings, then fills the widgets from the
 * new device through loadSettings, so edits survive a device switch. Buttons, check boxes, radio
 * buttons and the encryption combo register this object as listener, and actionPerformed
 * dispatches on their action command strings. Those commands cover reboot, factory reset,
 * configuration request and send, firmware update, backup and restore, and BBMD registration.
 * Others call updateDhcpState, updateWlanState, updateEncryptionState or updateMeshState, which
 * enable or disable groups of fields. Most actions read device without a null check, so setDevice
 * must have been given a device first.
 */
package com.lorvetro.gui.device;

import com.lorvetro.cloud.BackupEvent;
import com.lorvetro.cloud.EventPublisher;
import com.lorvetro.cloud.RestoreDialog;
import com.lorvetro.util.BackupUtils;
import com.lorvetro.util.BitUtils;
import com.lorvetro.util.FirmwareInfo;
import com.lorvetro.util.FirmwareUpdater;
import com.lorvetro.util.IconLoader;
import com.lorvetro.util.LengthLimitedDocument;
import com.lorvetro.gui.AirConfig;
import com.lorvetro.gui.MainFrame;
import com.lorvetro.gui.ProgressDialog;
import com.lorvetro.gui.SensorTable;
import com.lorvetro.wam.DeviceCommands;
import com.lorvetro.config.ConfigCommands;
import com.lorvetro.ede.EdeDialog;

import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

public final class WamSettingsPanel implements ActionListener {

	/**
	 * Device being edited. Because it is static, every instance and the static setDeviceVisible
	 * work on the same object. It is null until setDevice is called; applySettings then does
	 * nothing, and loadSettings only passes the null on to the sensor table.
	 */
	protected static DeviceAnnouncement device = null;

	/**
	 * Colours for the configuration password field and the firmware field, read from AirConfig
	 * under these keys when the instance is created.
	 */
	private Color backgroundColor = AirConfig.getColor("mes.firmware.background");
	private Color foregroundColor = AirConfig.getColor("mes.firmware.foreground");

	/**
	 * Each array holds the four octets of one IPv4 address, index 0 being the leftmost. The
	 * network tab uses ip, subnet and gateway. The mesh tab uses wirelessIp, wiredSubnet,
	 * wiredGateway and wiredIp. The FDR tab uses bbmdIp.
	 */
	private JSpinner[] ipSpinners = new JSpinner[4];
	private JSpinner[] subnetSpinners = new JSpinner[4];
	private JSpinner[] gatewaySpinners = new JSpinner[4];
	private JSpinner[] bbmdIpSpinners = new JSpinner[4];
	private JSpinner[] wirelessIpSpinners = new JSpinner[4];
	private JSpinner[] wiredSubnetSpinners = new JSpinner[4];
	private JSpinner[] wiredGatewaySpinners = new JSpinner[4];
	private JSpinner[] wiredIpSpinners = new JSpinner[4];

	private String[] subnetMasks = new String[] { "255.255.255.252", "255.255.255.248", "255.255.255.240",
			"255.255.255.224", "255.255.255.192", "255.255.255.128", "255.255.255.0", "255.255.254.0", "255.255.252.0",
			"255.255.248.0", "255.255.240.0", "255.255.224.0", "255.255.192.0", "255.255.128.0", "255.255.0.0" };

	/**
	 * Result of the last subnet check in applySettings; the send action transmits the
	 * configuration only while it is true. It starts true so that nothing is blocked before the
	 * first check.
	 */
	private boolean subnetValid = true;

	//region Elements
	public JPanel rootPanel;
	private JTabbedPane tabs;
	private JPanel networkPanel;
	private JPanel meshPanel;
	private JPanel fdrPanel;
	private JPanel settingsPanel;
	private JPanel sensorsPanel;
	private JPanel wamPanel;
	private JPanel backupPanel;
	private JButton rebootButton;
	private JSpinner channelSpinner;
	private JComboBox<String> unitCombo;
	private JCheckBox cloudCheckBox;
	private JCheckBox localCheckBox;
	private JCheckBox dhcpCheckBox;
	private JTextField macField;
	private JTextField firmwareField;
	private JPanel networkSettingsPanel;
	private JButton sendButton;
	private JCheckBox wlanCheckBox;
	private JCheckBox fdrActiveCheckBox;
	private JCheckBox radioCheckBox;
	private JSpinner networkIdSpinner;
	private JComboBox<String> networkClassCombo;
	private JComboBox<String> txPowerCombo;
	private JComboBox<String> stpCombo;
	private JTextField mqttUrlField;
	private JTextField mqttUserField;
	private JPasswordField wlanPasswordField;
	private JRadioButton wamRadio;
	private JRadioButton localRadio;
	private JRadioButton offRadio;
	private JTextField bbmdStatusField;
	private JTextField ssidField;
	private JPasswordField mqttPasswordField;
	private JTextField aesKeyField;
	private JCheckBox channel4CheckBox;
	private JCheckBox channel3CheckBox;
	private JCheckBox channel2CheckBox;
	private JCheckBox channel1CheckBox;
	private JTextField networkField;
	private JComboBox<String> powerCombo;
	private JLabel passwordLabel;
	private JLabel ssidLabel;
	private JTextField wiredHostnameField;
	private JTextField hostnameField;
	//endregion Elements

	public WamSettingsPanel() {

		AirConfig.getColor("mes.firmware.tcp.background");
		AirConfig.getColor("mes.firmware.tcp.foreground");
		AirConfig.getColor("mes.firmware.tcp.error.background");
		AirConfig.getColor("mes.firmware.tcp.error.foreground");

		// Each panel uses a null layout, so every component is placed by its absolute setBounds
		// rectangle; moving or resizing one means adjusting its neighbours by hand. rootPanel is
		// the public component a caller embeds.
		rootPanel = new JPanel();
		rootPanel.setBounds(5, 5, 430, 627);
		rootPanel.setLayout(null);
		rootPanel.setFont(rootPanel.getFont().deriveFont(10.0F));

		// The control panel sits at y 505, directly below the 505-pixel-high tab pane, so reboot,
		// reset, request and send stay visible whichever tab is selected.
		controlPanel = new JPanel();
		controlPanel.setToolTipText("Gateway control");
		controlPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Control",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		controlPanel.setLayout(null);
		controlPanel.setBounds(5, 505, 425, 122);
		rootPanel.add(controlPanel);

		// Tabs are added in the order Network, Mesh, Settings, WAM, Sensors, FDR and Backup.
		// updateMeshState relies on Mesh belonging at index 1 when it reinserts it.
		tabs = new JTabbedPane(JTabbedPane.TOP);
		tabs.setBounds(5, 5, 430, 505);
		tabs.setFont(tabs.getFont().deriveFont(10.0F));
		rootPanel.add(tabs);

		networkPanel = new JPanel();
		tabs.addTab("Network", null, networkPanel, null);
		networkPanel.setLayout(null);

		networkSettingsPanel = new JPanel();
		networkSettingsPanel.setToolTipText("Network settings");
		networkSettingsPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Network",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		networkSettingsPanel.setLayout(null);
		networkSettingsPanel.setBounds(0, 11, 425, 45);
		networkPanel.add(networkSettingsPanel);

		dhcpCheckBox = new JCheckBox("DHCP");
		dhcpCheckBox.setToolTipText("DHCP or fixed IP");
		dhcpCheckBox.setHorizontalAlignment(SwingConstants.RIGHT);
		dhcpCheckBox.setBounds(97, 15, 77, 23);
		// The DHCP, WLAN and encryption controls send their commands to actionPerformed, which
		// calls the matching update helper to lock or unlock the dependent fields.
		dhcpCheckBox.setActionCommand("dhcp");
		dhcpCheckBox.addActionListener(this);
		networkSettingsPanel.add(dhcpCheckBox);

		wlanCheckBox = new JCheckBox("WLAN");
		wlanCheckBox.setToolTipText("WLAN or wired connection");
		wlanCheckBox.setHorizontalAlignment(SwingConstants.RIGHT);
		wlanCheckBox.setActionCommand("wlan");
		wlanCheckBox.setBounds(176, 15, 65, 23);
		wlanCheckBox.addActionListener(this);
		networkSettingsPanel.add(wlanCheckBox);

		// Index 0 means no encryption and index 1 WPA2-PSK. applySettings turns these into WLAN
		// modes 3 and 2, and loadSettings maps those modes back to these indices.
		encryptionCombo = new JComboBox<String>();
		encryptionCombo.setToolTipText("WLAN encryption");
		encryptionCombo.addItem("disabled");
		encryptionCombo.addItem("WPA2-PSK");
		((JLabel) encryptionCombo.getRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
		encryptionCombo.setActionCommand("encryption");
		encryptionCombo.addActionListener(this);
		encryptionCombo.setBounds(317, 16, 98, 20);
		networkSettingsPanel.add(encryptionCombo);

		securityLabel = new JLabel("Security:");
		securityLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		securityLabel.setBounds(247, 19, 60, 14);
		networkSettingsPanel.add(securityLabel);

		// The Reboot button carries the command "reset" and the Reset button below carries
		// "factory", so the case names in actionPerformed differ from the button labels. Both
		// start disabled, and loadSettings enables them only for a reachable device.
		rebootButton = new JButton("Reboot");
		rebootButton.setToolTipText("Reboot gateway");
		rebootButton.setBounds(10, 39, 90, 30);
		controlPanel.add(rebootButton);
		rebootButton.setIcon(new ImageIcon(IconLoader.load("btn_on.png")));
		rebootButton.setRolloverIcon(new ImageIcon(IconLoader.load("btn_on_h.png")));
		rebootButton.setEnabled(false);
		rebootButton.setActionCommand("reset");

		// Configuration password typed by the user; its text is passed with the factory reset and
		// configuration request commands.
		passwordField = new JPasswordField();
		passwordField.setToolTipText("Configuration Password");
		passwordField.setText("");
		passwordField.setHorizontalAlignment(SwingConstants.CENTER);
		passwordField.setColumns(10);
		passwordField.setBounds(217, 39, 198, 30);
		passwordField.setBackground(backgroundColor);
		passwordField.setForeground(foregroundColor);
		controlPanel.add(passwordField);

		resetButton = new JButton("Reset");
		resetButton.setToolTipText("Factory reset gateway");
		resetButton.setEnabled(false);
		resetButton.setActionCommand("factory");
		resetButton.setIcon(new ImageIcon(IconLoader.load("btn_settings.png")));
		resetButton.setRolloverIcon(new ImageIcon(IconLoader.load("btn_settings_h.png")));
		resetButton.setBounds(110, 39, 90, 30);
		resetButton.addActionListener(this);
		controlPanel.add(resetButton);

		edeButton = new JButton("EDE");
		edeButton.setToolTipText("Create EDE files");
		edeButton.setIcon(new ImageIcon(IconLoader.load("btn_ede.png")));
		edeButton.setRolloverIcon(new ImageIcon(IconLoader.load("btn_ede_h.png")));
		edeButton.setActionCommand("ede");
		edeButton.addActionListener(this);
		edeButton.setBounds(10, 80, 190, 30);
		controlPanel.add(edeButton);

		JLabel controlPasswordLabel = new JLabel("Password:");
		controlPasswordLabel.setBounds(217, 25, 82, 14);
		controlPanel.add(controlPasswordLabel);

		// Request is the only control-panel button enabled from the start, since it asks the
		// device for its configuration instead of changing it.
		requestButton = new JButton("Request");
		requestButton.setActionCommand("request");
		requestButton.addActionListener(this);
		requestButton.setBounds(217, 80, 89, 30);
		controlPanel.add(requestButton);

		// Send stays disabled until loadSettings finds the device reachable.
		sendButton = new JButton("Send");
		sendButton.setEnabled(false);
		sendButton.setActionCommand("send");
		sendButton.addActionListener(this);
		sendButton.setBounds(326, 80, 89, 30);
		controlPanel.add(sendButton);

		// The IP, subnet and gateway panels are stacked 60 pixels apart at y 61, 121 and 181, each
		// holding a row of four octet spinners.
		ipPanel = new JPanel();
		ipPanel.setLayout(null);
		ipPanel.setBorder(
				new TitledBorder(UIManager.getBorder("TitledBorder.border"), "IP Address", TitledBorder.LEADING,
						TitledBorder.TOP, null, null));
		ipPanel.setBounds(0, 61, 425, 55);
		networkPanel.add(ipPanel);

		subnetPanel = new JPanel();
		subnetPanel.setLayout(null);
		subnetPanel.setBorder(
				new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Subnet Mask", TitledBorder.LEADING,
						TitledBorder.TOP, null, null));
		subnetPanel.setBounds(0, 121, 425, 55);
		networkPanel.add(subnetPanel);

		gatewayPanel = new JPanel();
		gatewayPanel.setLayout(null);
		gatewayPanel.setBorder(
				new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Gateway", TitledBorder.LEADING,
						TitledBorder.TOP, null, null));
		gatewayPanel.setBounds(0, 181, 425, 55);
		networkPanel.add(gatewayPanel);
		// Address spinners limit the first octet to 1..254, the inner octets to 0..255 and the
		// last to 0..254. loadSettings overwrites these initial values with the device's own.
		ipSpinners[0] = new JSpinner(new SpinnerNumberModel(192, 1, 254, 1));
		ipSpinners[1] = new JSpinner(new SpinnerNumberModel(168, 0, 255, 1));
		ipSpinners[2] = new JSpinner(new SpinnerNumberModel(168, 0, 255, 1));
		ipSpinners[3] = new JSpinner(new SpinnerNumberModel(168, 0, 254, 1));

		// Mask spinners allow 0..255 in each octet except the first, which must be at least 1.
		// Which combinations count as valid is decided later, against subnetMasks.
		subnetSpinners[0] = new JSpinner(new SpinnerNumberModel(255, 1, 255, 1));
		subnetSpinners[1] = new JSpinner(new SpinnerNumberModel(255, 0, 255, 1));
		subnetSpinners[2] = new JSpinner(new SpinnerNumberModel(255, 0, 255, 1));
		subnetSpinners[3] = new JSpinner(new SpinnerNumberModel(255, 0, 255, 1));

		gatewaySpinners[0] = new JSpinner(new SpinnerNumberModel(192, 1, 254, 1));
		gatewaySpinners[1] = new JSpinner(new SpinnerNumberModel(168, 0, 255, 1));
		gatewaySpinners[2] = new JSpinner(new SpinnerNumberModel(168, 0, 255, 1));
		gatewaySpinners[3] = new JSpinner(new SpinnerNumberModel(1, 0, 254, 1));

		// Each octet spinner is 54 pixels wide with a 10-pixel gap, so x is 169 + 64 * i, giving
		// 169, 233, 297 and 361.
		for (int i = 0; i < 4; i++) {
			ipSpinners[i].setToolTipText("IP address of WAM Connect");
			ipSpinners[i].setBounds(169 + (i * 54) + (i * 10), 15, 54, 30);
			ipPanel.add(ipSpinners[i]);

			subnetSpinners[i].setToolTipText("Subnetmask of WAM Connect");
			subnetSpinners[i].setBounds(169 + (i * 54) + (i * 10), 15, 54, 30);
			subnetPanel.add(subnetSpinners[i]);

			gatewaySpinners[i].setToolTipText("Network gateway");
			gatewaySpinners[i].setBounds(169 + (i * 54) + (i * 10), 15, 54, 30);
			gatewayPanel.add(gatewaySpinners[i]);
		}

		// The hostname typed here is stored only while mesh is off. With mesh on, applySettings
		// takes the hostname from the mesh tab's field.
		hostnamePanel = new JPanel();
		hostnamePanel.setLayout(null);
		hostnamePanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Hostname",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		hostnamePanel.setBounds(0, 241, 425, 55);
		networkPanel.add(hostnamePanel);

		hostnameField = new JTextField();
		hostnameField.setToolTipText("Hostname of WAM Connect");
		hostnameField.setHorizontalAlignment(SwingConstants.RIGHT);
		hostnameField.setColumns(10);
		hostnameField.setBounds(169, 15, 246, 30);
		hostnamePanel.add(hostnameField);

		// The Mesh tab is added here, but updateMeshState removes it for hardware revision 1 or
		// lower and reinserts it at index 1 otherwise.
		meshPanel = new JPanel();
		tabs.addTab("Mesh", null, meshPanel, null);
		meshPanel.setLayout(null);

		meshSettingsPanel = new JPanel();
		meshSettingsPanel.setToolTipText("Mesh settings");
		meshSettingsPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Settings",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		meshSettingsPanel.setLayout(null);
		meshSettingsPanel.setBounds(0, 3, 425, 230);
		meshPanel.add(meshSettingsPanel);

		// Mesh starts off and loadSettings sets it from the device. Its tooltip warns that mesh
		// needs static addresses, which is why updateMeshState unchecks and locks DHCP when mesh
		// is on.
		meshEnabledCheckBox = new JCheckBox("enabled");
		meshEnabledCheckBox.setToolTipText(
				"<html>Enables/Disables WiFi mesh.<br><b>CAUTION:</b> The IP addresses need to be static to use mesh!</html>");
		meshEnabledCheckBox.setBounds(6, 15, 76, 23);
		meshSettingsPanel.add(meshEnabledCheckBox);
		meshEnabledCheckBox.setSelected(false);
		meshEnabledCheckBox.setActionCommand("meshenabled");
		meshEnabledCheckBox.addActionListener(this);

		meshBridgeCheckBox = new JCheckBox("bridge");
		meshBridgeCheckBox.setToolTipText(
				"<html>Enables/Disables bridge mode.<br>In bridge mode WAM connect will bridge the WiFi mesh network to a wired LAN.<br><b>CAUTION:</b> In bridge mode WAM connect requires two IP addresses!<br>For more than one bridge per network, </b>spanning tree<b> has to be active!</html>");
		meshBridgeCheckBox.setBounds(95, 15, 76, 23);
		// Bridge defaults to selected but stays disabled until mesh is enabled. Its state decides
		// in updateMeshState whether the spanning tree combo and the wired IP spinners are
		// editable.
		meshBridgeCheckBox.setSelected(true);
		meshBridgeCheckBox.setEnabled(false);
		meshBridgeCheckBox.setActionCommand("meshbridge");
		meshBridgeCheckBox.addActionListener(this);
		meshSettingsPanel.add(meshBridgeCheckBox);

		// The mesh network ID ranges from 1 to 255 and is stored as the spinner's Integer value.
		networkIdSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 255, 1));
		networkIdSpinner.setToolTipText(
				"<html>ID for the WiFi mesh network.<br>To create seperate WiFi mesh networks that do not communicate with each other,<br>different IDs are required</html>");
		networkIdSpinner.setBounds(302, 16, 113, 20);
		meshSettingsPanel.add(networkIdSpinner);
		networkIdSpinner.setEnabled(false);

		JLabel networkIdLabel = new JLabel("Network ID:");
		networkIdLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		networkIdLabel.setBounds(195, 19, 97, 14);
		meshSettingsPanel.add(networkIdLabel);

		// The selected index, 0 for C through 2 for A, is stored as the mesh network class, and
		// loadSettings selects it back by index.
		networkClassCombo = new JComboBox<String>();
		networkClassCombo.setBounds(302, 47, 113, 20);
		meshSettingsPanel.add(networkClassCombo);
		networkClassCombo.setToolTipText(
				"<html>Network Class.<br>C, 256 clients, 255.255.255.0<br>B, 65534 clients, 255.255.0.0<br>A, 16777216 clients, 255.0.0.0</html>");
		networkClassCombo.addItem("C (/24)");
		networkClassCombo.addItem("B (/16)");
		networkClassCombo.addItem("A (/8)");
		((JLabel) networkClassCombo.getRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
		networkClassCombo.setEnabled(false);

		// The mesh WiFi channel spinner accepts 1..165 and is stored unchanged as the mesh
		// channel.
		channelSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 165, 1));
		channelSpinner.setBounds(302, 78, 113, 20);
		meshSettingsPanel.add(channelSpinner);
		channelSpinner.setToolTipText(
				"<html>WiFi channel for the mesh network.<br>Selecting the proper <b>WiFi channel</b> can significantly<br>improve your WiFi coverage and performance.<br>In the 2.4 GHz band, 1, 6, and 11 are the only non-overlapping channels.<br>Selecting one or more of these channels is an important part of setting up your network correctly.</html>");
		channelSpinner.setEnabled(false);

		JLabel networkClassLabel = new JLabel("Network class:");
		networkClassLabel.setBounds(195, 50, 97, 14);
		meshSettingsPanel.add(networkClassLabel);
		networkClassLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		JLabel wifiChannelLabel = new JLabel("WiFi channel:");
		wifiChannelLabel.setBounds(105, 81, 187, 14);
		meshSettingsPanel.add(wifiChannelLabel);
		wifiChannelLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		// The eight TX power entries are stored by index, 0 to 7, so the order of the addItem
		// calls below fixes the meaning of the stored value. Index 2 is the default.
		txPowerCombo = new JComboBox<String>();
		txPowerCombo.setBounds(302, 110, 113, 20);
		meshSettingsPanel.add(txPowerCombo);
		txPowerCombo.setToolTipText(
				"<html>Transmit power for the mesh network.<br>" + "The maximum transmit power is limited the WiFi hardware and the FCC regulations of your country.<br>" +
				"<b>CAUTION:</b> Please check your local FCC regulations before increasing the TX power.</html>");
		txPowerCombo.setEnabled(false);
		txPowerCombo.addItem("10 db");
		txPowerCombo.addItem("15 db");
		txPowerCombo.addItem("20 db");
		txPowerCombo.addItem("22 db");
		txPowerCombo.addItem("24 db");
		txPowerCombo.addItem("26 db");
		txPowerCombo.addItem("28 db");
		txPowerCombo.addItem("30 db");
		((JLabel) txPowerCombo.getRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
		txPowerCombo.setSelectedIndex(2);

		// Index 1 means spanning tree on. applySettings stores it only while bridge mode is
		// selected and otherwise forces it off.
		stpCombo = new JComboBox<String>();
		stpCombo.setBounds(302, 141, 113, 20);
		meshSettingsPanel.add(stpCombo);
		stpCombo.setToolTipText(
				"<html>Activate/Deactivate the Spanning Tree Protocol.<br>" + "The Spanning Tree Protocol (STP) is a network protocol that builds a loop-free<br>" +
				"logical topology for Ethernet networks.<br>" + "The basic function of STP is to prevent bridge loops<br>" +
				"and the broadcast radiation that results from them.<br>" + "<b>CAUTION:</b> STP is required for more than one bridge in the network.</html>");
		stpCombo.addItem("disabled");
		stpCombo.addItem("enabled");
		stpCombo.setEnabled(false);

		JLabel txPowerLabel = new JLabel("TX power:");
		txPowerLabel.setBounds(105, 113, 187, 14);
		meshSettingsPanel.add(txPowerLabel);
		txPowerLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		stpLabel = new JLabel("Spanning Tree:");
		stpLabel.setBounds(105, 144, 187, 14);
		meshSettingsPanel.add(stpLabel);
		stpLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		// The wireless IP is what applySettings writes into the device's main IP address when mesh
		// is enabled.
		JPanel wirelessIpPanel = new JPanel();
		wirelessIpPanel.setBounds(6, 167, 415, 55);
		meshSettingsPanel.add(wirelessIpPanel);
		wirelessIpPanel.setLayout(null);
		wirelessIpPanel.setToolTipText("IP address for the wireless mesh network");
		wirelessIpPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Wireless IP",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		((JLabel) stpCombo.getRenderer()).setHorizontalAlignment(SwingConstants.CENTER);

		// The IP configuration block on the mesh tab holds the bridge IP, subnet, gateway and
		// hostname rows stacked at y 15, 70, 125 and 180.
		JPanel meshWiredPanel = new JPanel();
		meshWiredPanel.setLayout(null);
		meshWiredPanel.setToolTipText("IP configuration for WAM Connect");
		meshWiredPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "IP configuration",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		meshWiredPanel.setBounds(0, 233, 425, 240);
		meshPanel.add(meshWiredPanel);

		wiredIpPanel = new JPanel();
		wiredIpPanel.setToolTipText("IP address of WAM Connect (wired)");
		wiredIpPanel.setLayout(null);
		wiredIpPanel.setBorder(
				new TitledBorder(UIManager.getBorder("TitledBorder.border"), "IP", TitledBorder.LEADING,
						TitledBorder.TOP, null, null));
		wiredIpPanel.setBounds(5, 15, 415, 55);
		meshWiredPanel.add(wiredIpPanel);

		wiredHostnamePanel = new JPanel();
		wiredHostnamePanel.setToolTipText("Hostname of WAM Connect");
		wiredHostnamePanel.setLayout(null);
		wiredHostnamePanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Hostname",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		wiredHostnamePanel.setBounds(5, 180, 415, 55);
		meshWiredPanel.add(wiredHostnamePanel);

		// Mesh-side spinners use the same octet limits as the network-tab ones. All start
		// disabled, and updateMeshState enables them when mesh is selected.
		wirelessIpSpinners[0] = new JSpinner(new SpinnerNumberModel(192, 1, 254, 1));
		wirelessIpSpinners[1] = new JSpinner(new SpinnerNumberModel(168, 0, 255, 1));
		wirelessIpSpinners[2] = new JSpinner(new SpinnerNumberModel(1, 0, 255, 1));
		wirelessIpSpinners[3] = new JSpinner(new SpinnerNumberModel(10, 0, 254, 1));

		wiredSubnetSpinners[0] = new JSpinner(new SpinnerNumberModel(255, 1, 255, 1));
		wiredSubnetSpinners[1] = new JSpinner(new SpinnerNumberModel(255, 0, 255, 1));
		wiredSubnetSpinners[2] = new JSpinner(new SpinnerNumberModel(255, 0, 255, 1));
		wiredSubnetSpinners[3] = new JSpinner(new SpinnerNumberModel(255, 0, 255, 1));

		wiredGatewaySpinners[0] = new JSpinner(new SpinnerNumberModel(192, 1, 254, 1));
		wiredGatewaySpinners[1] = new JSpinner(new SpinnerNumberModel(168, 0, 255, 1));
		wiredGatewaySpinners[2] = new JSpinner(new SpinnerNumberModel(1, 0, 255, 1));
		wiredGatewaySpinners[3] = new JSpinner(new SpinnerNumberModel(1, 0, 254, 1));

		wiredIpSpinners[0] = new JSpinner(new SpinnerNumberModel(192, 1, 254, 1));
		wiredIpSpinners[1] = new JSpinner(new SpinnerNumberModel(168, 0, 255, 1));
		wiredIpSpinners[2] = new JSpinner(new SpinnerNumberModel(1, 0, 255, 1));
		wiredIpSpinners[3] = new JSpinner(new SpinnerNumberModel(11, 0, 254, 1));

		JPanel wiredSubnetPanel = new JPanel();
		wiredSubnetPanel.setBounds(5, 70, 415, 55);
		wiredSubnetPanel.setToolTipText("Subnet Mask of the network");
		meshWiredPanel.add(wiredSubnetPanel);
		wiredSubnetPanel.setLayout(null);
		wiredSubnetPanel.setBorder(
				new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Subnet", TitledBorder.LEADING,
						TitledBorder.TOP, null, null));

		JPanel wiredGatewayPanel = new JPanel();
		wiredGatewayPanel.setBounds(5, 125, 415, 55);
		wiredGatewayPanel.setToolTipText("Network gateway");
		meshWiredPanel.add(wiredGatewayPanel);
		wiredGatewayPanel.setLayout(null);
		wiredGatewayPanel.setBorder(
				new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Gateway", TitledBorder.LEADING,
						TitledBorder.TOP, null, null));

		// The mesh spinners sit at x = 159 + 64 * i, giving 159, 223, 287 and 351, inside the
		// narrower 415-pixel mesh panels.
		for (int i = 0; i < 4; i++) {
			wirelessIpSpinners[i].setBounds(159 + (i * 54) + (i * 10), 15, 54, 30);
			wirelessIpSpinners[i].setEnabled(false);
			wirelessIpPanel.add(wirelessIpSpinners[i]);

			wiredSubnetSpinners[i].setBounds(159 + (i * 54) + (i * 10), 15, 54, 30);
			wiredSubnetSpinners[i].setEnabled(false);
			wiredSubnetPanel.add(wiredSubnetSpinners[i]);

			wiredGatewaySpinners[i].setBounds(159 + (i * 54) + (i * 10), 15, 54, 30);
			wiredGatewaySpinners[i].setEnabled(false);
			wiredGatewayPanel.add(wiredGatewaySpinners[i]);

			wiredIpSpinners[i].setBounds(159 + (i * 54) + (i * 10), 15, 54, 30);
			wiredIpSpinners[i].setEnabled(false);
			wiredIpPanel.add(wiredIpSpinners[i]);
		}

		// The mesh hostname field replaces the network-tab hostname when mesh is enabled, and
		// loadSettings fills it from the same device hostname.
		wiredHostnameField = new JTextField();
		wiredHostnameField.setToolTipText("Hostname of WAM Connect");
		wiredHostnameField.setHorizontalAlignment(SwingConstants.RIGHT);
		wiredHostnameField.setColumns(10);
		wiredHostnameField.setBounds(159, 15, 246, 30);
		wiredHostnameField.setEnabled(false);
		wiredHostnamePanel.add(wiredHostnameField);

		settingsPanel = new JPanel();
		tabs.addTab("Settings", null, settingsPanel, null);
		settingsPanel.setLayout(null);

		// The info panel groups the radio values (network, AES key, power, channels), the unit,
		// name, location and the BACnet ID and port.
		wamInfoPanel = new JPanel();
		wamInfoPanel.setBorder(
				new TitledBorder(UIManager.getBorder("TitledBorder.border"), "WAM Connect Info:", TitledBorder.LEADING,
						TitledBorder.TOP, null, null));
		wamInfoPanel.setBounds(0, 10, 425, 461);
		wamInfoPanel.setToolTipText("Radio and BACnet settings");
		settingsPanel.add(wamInfoPanel);
		wamInfoPanel.setLayout(null);

		// The update button is hidden until loadSettings sees that a newer firmware is available.
		// At that point it also narrows the firmware field to make room.
		updateButton = new JButton("update");
		updateButton.setBounds(316, 102, 99, 25);
		updateButton.setActionCommand("update");
		updateButton.addActionListener(this);
		updateButton.setVisible(false);
		wamInfoPanel.add(updateButton);

		firmwareField = new JTextField();
		firmwareField.setBounds(129, 102, 286, 25);
		wamInfoPanel.add(firmwareField);
		firmwareField.setToolTipText("Firmware version of WAM Connect");
		firmwareField.setHorizontalAlignment(SwingConstants.CENTER);
		firmwareField.setFocusable(false);
		firmwareField.setEditable(false);
		firmwareField.setColumns(10);
		firmwareField.setBackground(backgroundColor);
		firmwareField.setForeground(foregroundColor);

		JLabel firmwareLabel = new JLabel("Firmware");
		firmwareLabel.setBounds(10, 107, 109, 14);
		wamInfoPanel.add(firmwareLabel);
		firmwareLabel.setHorizontalAlignment(SwingConstants.LEFT);

		// The network and AES key fields start disabled. The radio action enables them while radio
		// editing is on, and applyRadioSettings reads their text back.
		networkField = new JTextField();
		networkField.setEditable(false);
		networkField.setEnabled(false);
		networkField.setToolTipText(null);
		networkField.setHorizontalAlignment(SwingConstants.CENTER);
		networkField.setForeground(Color.RED);
		networkField.setColumns(10);
		networkField.setBackground(null);
		networkField.setBounds(129, 30, 286, 25);
		wamInfoPanel.add(networkField);

		JLabel networkLabel = new JLabel("Network");
		networkLabel.setHorizontalAlignment(SwingConstants.LEFT);
		networkLabel.setBounds(10, 35, 109, 14);
		wamInfoPanel.add(networkLabel);

		// The AES key text is compared with the device's key in applyRadioSettings, and is stored
		// only if it differs.
		aesKeyField = new JTextField();
		aesKeyField.setEditable(false);
		aesKeyField.setEnabled(false);
		aesKeyField.setToolTipText(null);
		aesKeyField.setHorizontalAlignment(SwingConstants.CENTER);
		aesKeyField.setForeground(Color.RED);
		aesKeyField.setColumns(10);
		aesKeyField.setBackground(null);
		aesKeyField.setBounds(129, 66, 286, 25);
		wamInfoPanel.add(aesKeyField);

		JLabel aesKeyLabel = new JLabel("AES Key");
		aesKeyLabel.setHorizontalAlignment(SwingConstants.LEFT);
		aesKeyLabel.setBounds(10, 71, 109, 14);
		wamInfoPanel.add(aesKeyLabel);

		JLabel powerLevelLabel = new JLabel("Power Level");
		powerLevelLabel.setHorizontalAlignment(SwingConstants.LEFT);
		powerLevelLabel.setBounds(10, 143, 109, 14);
		wamInfoPanel.add(powerLevelLabel);

		JLabel channelLabel = new JLabel("Channel");
		channelLabel.setHorizontalAlignment(SwingConstants.LEFT);
		channelLabel.setBounds(10, 178, 109, 14);
		wamInfoPanel.add(channelLabel);

		// The power combo holds nine levels. The selected index, not the dBm text, is what
		// applyRadioSettings stores and loadSettings selects.
		String[] dBm = { "-30 dBm", "-20 dBm", "-15 dBm", "-10 dBm", "-5 dBm", "0 dBm", "5 dBm", "7 dBm", "10 dBm" };
		powerCombo = new JComboBox<>();
		for (int i = 0; i < 9; i++) {
			powerCombo.addItem(dBm[i]);
		}
		((JLabel) powerCombo.getRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
		powerCombo.setBounds(316, 138, 99, 25);
		wamInfoPanel.add(powerCombo);

		// The four channel check boxes correspond to bits 0 to 3 of the device's channel value;
		// see applyRadioSettings for the full encoding.
		channel4CheckBox = new JCheckBox("4");
		channel4CheckBox.setEnabled(false);
		channel4CheckBox.setBounds(342, 174, 38, 23);
		wamInfoPanel.add(channel4CheckBox);

		channel3CheckBox = new JCheckBox("3");
		channel3CheckBox.setEnabled(false);
		channel3CheckBox.setBounds(302, 174, 38, 23);
		wamInfoPanel.add(channel3CheckBox);

		channel2CheckBox = new JCheckBox("2");
		channel2CheckBox.setEnabled(false);
		channel2CheckBox.setBounds(262, 174, 38, 23);
		wamInfoPanel.add(channel2CheckBox);

		channel1CheckBox = new JCheckBox("1");
		channel1CheckBox.setEnabled(false);
		channel1CheckBox.setBounds(222, 174, 38, 23);
		wamInfoPanel.add(channel1CheckBox);

		// Index 0 is Celsius and index 1 Fahrenheit; applySettings stores the choice as the
		// device's Fahrenheit flag.
		unitCombo = new JComboBox<String>();
		unitCombo.setBounds(129, 214, 286, 25);
		wamInfoPanel.add(unitCombo);
		unitCombo.addItem("Celsius");
		unitCombo.addItem("Fahrenheit");
		unitCombo.setToolTipText("Temperature unit used by WAM Connect");
		unitCombo.setSelectedIndex(0);

		JLabel unitLabel = new JLabel("Unit");
		unitLabel.setHorizontalAlignment(SwingConstants.LEFT);
		unitLabel.setBounds(10, 219, 109, 14);
		wamInfoPanel.add(unitLabel);

		// LengthLimitedDocument caps the BACnet location at 20 characters. Like the name field, it
		// stays disabled until loadSettings has a device.
		locationField = new JTextField();
		locationField.setBounds(129, 296, 286, 25);
		wamInfoPanel.add(locationField);
		locationField.setDocument(new LengthLimitedDocument(20));
		locationField.setEnabled(false);
		locationField.setToolTipText("BACnet location");
		locationField.setHorizontalAlignment(SwingConstants.RIGHT);
		locationField.setColumns(10);

		JLabel locationLabel = new JLabel("Location");
		locationLabel.setHorizontalAlignment(SwingConstants.LEFT);
		locationLabel.setBounds(10, 302, 109, 14);
		wamInfoPanel.add(locationLabel);

		// The BACnet ID spans 1..4194303, the largest 22-bit value. The "#" number editor displays
		// it without grouping separators.
		bacnetIdSpinner = new JSpinner(new SpinnerNumberModel(123, 1, 4194303, 1));
		bacnetIdSpinner.setBounds(330, 337, 85, 25);
		JSpinner.NumberEditor editor = new JSpinner.NumberEditor(bacnetIdSpinner, "#");
		bacnetIdSpinner.setEditor(editor);
		wamInfoPanel.add(bacnetIdSpinner);
		bacnetIdSpinner.setToolTipText("BACnet ID");

		bacnetIdLabel = new JLabel("BACnet ID");
		bacnetIdLabel.setBounds(10, 343, 85, 14);
		wamInfoPanel.add(bacnetIdLabel);
		bacnetIdLabel.setHorizontalAlignment(SwingConstants.LEFT);

		// The default 47808 is the standard BACnet/IP UDP port, and the range covers every nonzero
		// 16-bit port.
		bacnetPortSpinner = new JSpinner(new SpinnerNumberModel(47808, 1, 65535, 1));
		bacnetPortSpinner.setBounds(330, 378, 85, 25);
		JSpinner.NumberEditor editor1 = new JSpinner.NumberEditor(bacnetPortSpinner, "#");
		bacnetPortSpinner.setEditor(editor1);
		wamInfoPanel.add(bacnetPortSpinner);
		bacnetPortSpinner.setToolTipText("BACnet port");

		bacnetPortLabel = new JLabel("BACnet Port");
		bacnetPortLabel.setBounds(10, 384, 85, 14);
		wamInfoPanel.add(bacnetPortLabel);
		bacnetPortLabel.setHorizontalAlignment(SwingConstants.LEFT);

		nameField = new JTextField();
		nameField.setToolTipText(null);
		nameField.setHorizontalAlignment(SwingConstants.RIGHT);
		nameField.setEnabled(false);
		nameField.setColumns(10);
		nameField.setBounds(129, 255, 286, 25);
		wamInfoPanel.add(nameField);

		JLabel nameLabel = new JLabel("Name");
		nameLabel.setHorizontalAlignment(SwingConstants.LEFT);
		nameLabel.setBounds(10, 261, 109, 14);
		wamInfoPanel.add(nameLabel);

		// Radio settings may only be edited while no sensor is linked. updateSensorCount disables
		// this check box otherwise, and the radio action checks the count again.
		radioCheckBox = new JCheckBox("edit Radio settings");
		radioCheckBox.setActionCommand("radio");
		radioCheckBox.addActionListener(this);
		radioCheckBox.setBounds(5, 415, 194, 23);
		wamInfoPanel.add(radioCheckBox);
		((JLabel) unitCombo.getRenderer()).setHorizontalAlignment(SwingConstants.CENTER);

		wlanPanel = new JPanel();
		wlanPanel.setBounds(0, 301, 425, 60);
		networkPanel.add(wlanPanel);
		wlanPanel.setLayout(null);
		wlanPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "WLAN settings",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));

		wlanPasswordField = new JPasswordField();
		// Capped at 63 characters, the longest WPA2 passphrase. The SSID field below is capped at
		// 32, the 802.11 SSID limit.
		wlanPasswordField.setDocument(new LengthLimitedDocument(63));
		wlanPasswordField.setToolTipText("WLAN password of WAM Connect");
		wlanPasswordField.setHorizontalAlignment(SwingConstants.RIGHT);
		wlanPasswordField.setColumns(10);
		wlanPasswordField.setBounds(295, 19, 120, 30);
		wlanPanel.add(wlanPasswordField);

		ssidField = new JTextField();
		ssidField.setDocument(new LengthLimitedDocument(32));
		ssidField.setToolTipText("WLAN SSID");
		ssidField.setHorizontalAlignment(SwingConstants.RIGHT);
		ssidField.setColumns(10);
		ssidField.setBounds(88, 19, 120, 30);
		wlanPanel.add(ssidField);

		passwordLabel = new JLabel("Password:");
		passwordLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		passwordLabel.setBounds(218, 27, 67, 14);
		wlanPanel.add(passwordLabel);

		ssidLabel = new JLabel("SSID:");
		ssidLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		ssidLabel.setBounds(10, 27, 68, 14);
		wlanPanel.add(ssidLabel);

		// The MAC address is shown read-only in a large font and is filled from the device by
		// loadSettings.
		macPanel = new JPanel();
		macPanel.setLayout(null);
		macPanel.setBorder(
				new TitledBorder(UIManager.getBorder("TitledBorder.border"), "MAC address", TitledBorder.LEADING,
						TitledBorder.TOP, null, null));
		macPanel.setBounds(0, 366, 425, 95);
		networkPanel.add(macPanel);

		macField = new JTextField();
		macField.setFont(new Font("Tahoma", Font.PLAIN, 17));
		macField.setHorizontalAlignment(SwingConstants.CENTER);
		macField.setEditable(false);
		macField.setBounds(10, 26, 405, 47);
		macField.setToolTipText("MAC address of WAM Connect");
		macPanel.add(macField);
		macField.setColumns(10);
		// The Reboot button's listener is attached here, well after the button was created in the
		// control panel.
		rebootButton.addActionListener(this);

		wamPanel = new JPanel();
		wamPanel.setLayout(null);
		tabs.addTab("WAM", null, wamPanel, null);

		mqttPanel = new JPanel();
		mqttPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "MQTT Settings:",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		mqttPanel.setBounds(0, 10, 425, 461);
		mqttPanel.setToolTipText("Settings to connect to WAM via MQTT");
		wamPanel.add(mqttPanel);
		mqttPanel.setLayout(null);

		// The three MQTT mode buttons share the command "mqtt" and a ButtonGroup, so at most one
		// is selected. applySettings and loadSettings treat off, WAM and local as modes 0, 1 and
		// 2.
		offRadio = new JRadioButton("off");
		offRadio.setBounds(11, 43, 155, 29);
		offRadio.setActionCommand("mqtt");
		offRadio.addActionListener(this);
		mqttPanel.add(offRadio);

		wamRadio = new JRadioButton("WAM");
		wamRadio.setBounds(11, 80, 155, 29);
		wamRadio.setActionCommand("mqtt");
		wamRadio.addActionListener(this);
		mqttPanel.add(wamRadio);

		localRadio = new JRadioButton("local");
		localRadio.setBounds(11, 117, 155, 29);
		localRadio.setActionCommand("mqtt");
		localRadio.addActionListener(this);
		mqttPanel.add(localRadio);

		ButtonGroup modeGroup = new ButtonGroup();
		modeGroup.add(offRadio);
		modeGroup.add(wamRadio);
		modeGroup.add(localRadio);

		// URL, user and password are enabled and stored only for WAM mode; off and local store
		// empty strings instead.
		mqttUrlField = new JTextField();
		mqttUrlField.setBounds(129, 214, 286, 25);
		mqttPanel.add(mqttUrlField);
		mqttUrlField.setColumns(10);

		mqttUserField = new JTextField();
		mqttUserField.setBounds(129, 255, 286, 25);
		mqttPanel.add(mqttUserField);
		mqttUserField.setColumns(10);

		mqttPasswordField = new JPasswordField();
		mqttPasswordField.setBounds(129, 296, 286, 25);
		mqttPanel.add(mqttPasswordField);

		JLabel urlLabel = new JLabel("URL");
		urlLabel.setBounds(10, 219, 104, 20);
		mqttPanel.add(urlLabel);

		JLabel userLabel = new JLabel("User");
		userLabel.setBounds(11, 258, 104, 20);
		mqttPanel.add(userLabel);

		JLabel mqttPasswordLabel = new JLabel("Password");
		mqttPasswordLabel.setBounds(10, 299, 104, 20);
		mqttPanel.add(mqttPasswordLabel);

		JLabel exampleLabel = new JLabel("Example: \"example.example.com:port_number\"");
		exampleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		exampleLabel.setBounds(129, 190, 286, 14);
		mqttPanel.add(exampleLabel);

		sensorsPanel = new JPanel();
		sensorsPanel.setLayout(null);
		tabs.addTab("Sensors", null, sensorsPanel, null);

		// The sensor table is built with the current device, which may still be null here;
		// loadSettings rebinds it through setDevice.
		sensorTable = new SensorTable(device);
		sensorScroll = sensorTable.getScrollPane();
		sensorScroll.setEnabled(false);
		sensorTable.setTableEnabled(false);
		sensorScroll.setBounds(3, 38, 420, 430);
		sensorsPanel.add(sensorScroll);

		sensorsLabel = new JLabel("Sensors:");
		sensorsLabel.setBounds(10, 11, 220, 14);
		sensorsPanel.add(sensorsLabel);

		// The FDR tab edits foreign device registration with a BBMD: address, port and TTL, the
		// register and unregister requests, and the returned status.
		fdrPanel = new JPanel();
		tabs.addTab("FDR", null, fdrPanel, null);
		fdrPanel.setLayout(null);

		fdrSettingsPanel = new JPanel();
		fdrSettingsPanel.setBorder(new TitledBorder(null, "Foreign Device Registration", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		fdrSettingsPanel.setToolTipText("FDR settings");
		fdrSettingsPanel.setBounds(0, 11, 425, 388);
		fdrPanel.add(fdrSettingsPanel);
		fdrSettingsPanel.setLayout(null);

		bbmdIpPanel = new JPanel();
		bbmdIpPanel.setLayout(null);
		bbmdIpPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "BBMD IP address",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		bbmdIpPanel.setBounds(3, 100, 419, 55);
		fdrSettingsPanel.add(bbmdIpPanel);

		// BBMD octets allow 0..254 with a first octet of at least 1. An address of all zeros is
		// what updateFdrState and the register action read as FDR inactive.
		bbmdIpSpinners[0] = new JSpinner(new SpinnerNumberModel(192, 1, 254, 1));
		bbmdIpSpinners[1] = new JSpinner(new SpinnerNumberModel(168, 0, 254, 1));
		bbmdIpSpinners[2] = new JSpinner(new SpinnerNumberModel(168, 0, 254, 1));
		bbmdIpSpinners[3] = new JSpinner(new SpinnerNumberModel(168, 0, 254, 1));

		for (int i = 0; i < 4; i++) {
			bbmdIpSpinners[i].setToolTipText("IP address of the BBMD router");
			bbmdIpSpinners[i].setBounds(169 + (i * 54) + (i * 10), 15, 54, 30);
			bbmdIpSpinners[i].setEnabled(false);
			bbmdIpPanel.add(bbmdIpSpinners[i]);
		}

		bbmdPortPanel = new JPanel();
		bbmdPortPanel.setLayout(null);
		bbmdPortPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "BBMD port",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		bbmdPortPanel.setBounds(3, 162, 419, 55);
		fdrSettingsPanel.add(bbmdPortPanel);

		// The BBMD port uses the "#" editor like the BACnet spinners, with the same 1..65535
		// range.
		bbmdPortSpinner = new JSpinner(new SpinnerNumberModel(47808, 1, 65535, 1));
		bbmdPortSpinner.setToolTipText("Port of the BBMD router");
		bbmdPortSpinner.setBounds(242, 15, 170, 30);
		bbmdPortSpinner.setEnabled(false);
		JSpinner.NumberEditor editor2 = new JSpinner.NumberEditor(bbmdPortSpinner, "#");
		bbmdPortSpinner.setEditor(editor2);
		bbmdPortPanel.add(bbmdPortSpinner);

		bbmdTtlPanel = new JPanel();
		bbmdTtlPanel.setLayout(null);
		bbmdTtlPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Time-To-Life",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		bbmdTtlPanel.setBounds(3, 228, 419, 55);
		fdrSettingsPanel.add(bbmdTtlPanel);

		// Registration TTL ranges from 1 to 3600 with a default of 60.
		bbmdTtlSpinner = new JSpinner(new SpinnerNumberModel(60, 1, 3600, 1));
		bbmdTtlSpinner.setToolTipText("TTL for the registration");
		bbmdTtlSpinner.setBounds(242, 15, 170, 30);

		JSpinner.NumberEditor editor3 = new JSpinner.NumberEditor(bbmdTtlSpinner, "#");
		bbmdTtlSpinner.setEditor(editor3);
		bbmdTtlPanel.add(bbmdTtlSpinner);

		// FDR active starts disabled and unchecked. loadSettings enables it, and updateFdrState
		// checks it when the device has a nonzero BBMD address.
		fdrActiveCheckBox = new JCheckBox("FDR active");
		fdrActiveCheckBox.setEnabled(false);
		fdrActiveCheckBox.addActionListener(this);
		fdrActiveCheckBox.setActionCommand("fdractive");
		fdrActiveCheckBox.setSelected(false);
		fdrActiveCheckBox.setBounds(15, 305, 170, 30);
		fdrSettingsPanel.add(fdrActiveCheckBox);

		registerButton = new JButton("Register");
		registerButton.setActionCommand("register");
		registerButton.setEnabled(false);
		registerButton.addActionListener(this);
		registerButton.setBounds(245, 305, 170, 30);
		fdrSettingsPanel.add(registerButton);

		// The status field at the top of the FDR tab shows the text and colour chosen by
		// updateFdrState, or a yellow Request Sent after register or unregister.
		bbmdStatusPanel = new JPanel();
		bbmdStatusPanel.setLayout(null);
		bbmdStatusPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "BBMD status",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		bbmdStatusPanel.setToolTipText("Status of the BBMD registration");
		bbmdStatusPanel.setBounds(3, 32, 419, 55);
		fdrSettingsPanel.add(bbmdStatusPanel);

		bbmdStatusField = new JTextField();
		bbmdStatusField.setFont(new Font("Tahoma", Font.BOLD | Font.ITALIC, 11));
		bbmdStatusField.setHorizontalAlignment(SwingConstants.CENTER);
		bbmdStatusField.setToolTipText("Status of the BBMD registration");
		bbmdStatusField.setEditable(false);
		bbmdStatusField.setBounds(78, 15, 333, 30);
		bbmdStatusPanel.add(bbmdStatusField);
		bbmdStatusField.setColumns(10);

		// This button sends the unregister request through the "unregister" command and is enabled
		// together with Register.
		unregisterButton = new JButton("Register");
		unregisterButton.setActionCommand("unregister");
		unregisterButton.setEnabled(false);
		unregisterButton.addActionListener(this);
		unregisterButton.setBounds(245, 346, 170, 25);
		fdrSettingsPanel.add(unregisterButton);

		backupPanel = new JPanel();
		tabs.addTab("Backup", null, backupPanel, null);
		backupPanel.setLayout(null);

		JPanel backupGroupPanel = new JPanel();
		backupGroupPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Backup",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		backupGroupPanel.setBounds(0, 108, 425, 86);
		backupPanel.add(backupGroupPanel);
		backupGroupPanel.setLayout(null);

		// Backup and restore start disabled; loadSettings enables them when the device is
		// reachable.
		backupButton = new JButton("Backup");
		backupButton.setActionCommand("backup");
		backupButton.addActionListener(this);
		backupButton.setBounds(295, 29, 120, 30);
		backupButton.setEnabled(false);
		backupGroupPanel.add(backupButton);

		JPanel restoreGroupPanel = new JPanel();
		restoreGroupPanel.setLayout(null);
		restoreGroupPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Restore",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		restoreGroupPanel.setBounds(0, 205, 425, 86);
		backupButton.setEnabled(false);
		backupPanel.add(restoreGroupPanel);

		restoreButton = new JButton("Restore");
		restoreButton.setActionCommand("restore");
		restoreButton.addActionListener(this);
		restoreButton.setBounds(295, 29, 120, 30);
		restoreButton.setEnabled(false);
		restoreGroupPanel.add(restoreButton);

		JPanel typePanel = new JPanel();
		typePanel.setLayout(null);
		typePanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Type", TitledBorder.LEADING,
				TitledBorder.TOP, null, null));
		typePanel.setBounds(0, 11, 425, 86);
		backupPanel.add(typePanel);

		// Local and Cloud act as one choice through the ButtonGroup, with Local selected by
		// default. Their "type" command has no case in actionPerformed, so the backup and restore
		// actions simply read cloudCheckBox when they run.
		localCheckBox = new JCheckBox("Local");
		localCheckBox.setBounds(99, 34, 97, 42);
		localCheckBox.setIcon(new ImageIcon(IconLoader.load("hdd_nsel.png")));
		localCheckBox.setSelectedIcon(new ImageIcon(IconLoader.load("hdd_sel.png")));
		localCheckBox.setRolloverIcon(new ImageIcon(IconLoader.load("hdd_nsel_r.png")));
		localCheckBox.setRolloverSelectedIcon(new ImageIcon(IconLoader.load("hdd_sel_r.png")));
		localCheckBox.setFocusable(false);
		localCheckBox.setContentAreaFilled(false);
		localCheckBox.setBorder(BorderFactory.createEmptyBorder());
		typePanel.add(localCheckBox);

		cloudCheckBox = new JCheckBox("Cloud");
		cloudCheckBox.setBounds(246, 34, 97, 42);
		cloudCheckBox.setIcon(new ImageIcon(IconLoader.load("cloud_nsel.png")));
		cloudCheckBox.setSelectedIcon(new ImageIcon(IconLoader.load("cloud_sel.png")));
		cloudCheckBox.setRolloverIcon(new ImageIcon(IconLoader.load("cloud_nsel_r.png")));
		cloudCheckBox.setRolloverSelectedIcon(new ImageIcon(IconLoader.load("cloud_sel_r.png")));
		cloudCheckBox.setFocusable(false);
		cloudCheckBox.setContentAreaFilled(false);
		cloudCheckBox.setBorder(BorderFactory.createEmptyBorder());
		typePanel.add(cloudCheckBox);

		ButtonGroup typeGroup = new ButtonGroup();
		typeGroup.add(localCheckBox);
		typeGroup.add(cloudCheckBox);
		localCheckBox.setSelected(true);
		localCheckBox.setActionCommand("type");
		cloudCheckBox.setActionCommand("type");
		localCheckBox.addActionListener(this);
		cloudCheckBox.addActionListener(this);

	}

	/**
	 * Writes pending edits into the outgoing device before replacing it, then fills the widgets
	 * from the new one. Swapping these steps would write the old widget values into the new
	 * device. On the first call there is no previous device and applySettings does nothing.
	 */
	public final void setDevice(DeviceAnnouncement d) {
		applySettings();
		device = d;
		loadSettings();
	}

	@Override
	public final void actionPerformed(ActionEvent e) {

		// Dispatches on the action command set on each component. Most cases use device, so they
		// need setDevice to have been called with a device.
		switch (e.getActionCommand()) {
		case "update" : {

			// split the encoded firmware version into its parts
			int x = (int) FirmwareInfo.latestVersion / 1000000;
			int y = (int) FirmwareInfo.latestVersion / 1000 % 1000;
			int z = (int) FirmwareInfo.latestVersion / 10000 % 100;
			int b = (int) FirmwareInfo.latestVersion % 1000;
			// Example: latestVersion 1002003 gives x = 1002003 / 1000000 = 1, y = 1002 % 1000 = 2,
			// z = 100 % 100 = 0 and b = 1002003 % 1000 = 3, so the prompt reads 1.2.0.3. The int
			// cast applies before each division.
			int ret = JOptionPane.showConfirmDialog(AirConfig.getMainWindow(),
					"Update to " + x + "." + y + "." + z + "." + b + "?", "Firmware update", JOptionPane.OK_CANCEL_OPTION);
			// The dialog uses OK_CANCEL_OPTION. OK_OPTION and YES_OPTION are both 0 in
			// JOptionPane, so this test matches OK.
			if (ret == JOptionPane.YES_OPTION) {

				// The update runs in a SwingWorker so the blocking FirmwareUpdater call stays off
				// the event thread. Progress text and the indeterminate flag are published as
				// property changes on the worker.
				SwingWorker<Void, Integer> task = new SwingWorker<Void, Integer>() {

					@Override
					protected Void doInBackground() throws Exception {

						SwingWorker<Void, Integer> self = this;

						self.firePropertyChange("progressInfo", null,
								"Updating ... please don't turn off device");
						self.firePropertyChange("indeterminate", null, true);

						// FirmwareUpdater.update returns whether the update succeeded. Only on
						// success is the update confirmed to the device by serial, the device
						// removed through ConfigCommands and the device list refreshed. The
						// message then tells the user the device is rebooting.
						boolean updated = FirmwareUpdater.update(device);

						if (updated) {

							DeviceCommands.confirmUpdate(device.getSerial());

							ConfigCommands.removeDevice(device);

							MainFrame.refreshDevices();

							// The DONE state is fired by hand before the result message is shown,
							// instead of waiting for doInBackground to return.
							self.firePropertyChange("state", null, SwingWorker.StateValue.DONE);

							JOptionPane.showMessageDialog(AirConfig.getMainWindow(),
									"<html>Firmware successfully updated.<br>WAM Connect is rebooting.!</html>",
									"Update OK", JOptionPane.PLAIN_MESSAGE);

						} else {

							self.firePropertyChange("state", null, SwingWorker.StateValue.DONE);

							JOptionPane.showMessageDialog(AirConfig.getMainWindow(),
									"<html>Firmware could not be updated!.<br>Please check the IP settings of WAM Connect!</html>",
									"Update error", JOptionPane.ERROR_MESSAGE);

						}
						return null;

					}
				};

				// The progress dialog is attached to the first open window and receives the worker
				// before execute starts it, so it exists before the first property change is
				// fired.
				ProgressDialog dialog = new ProgressDialog<>(Window.getWindows()[0], "Firmware update", task, false);
				dialog.setImage(IconLoader.getAppImage());
				task.execute();

			}

			break;
		}
		case "backup": {
			// Backup needs a reachable device. A cloud backup also needs AirConfig to report the
			// cloud as available; otherwise the break ends the case before anything is sent.
			if (device.isReachable()) {

				if (cloudCheckBox.isSelected() && AirConfig.isCloudAvailable() == false) {

					JOptionPane.showMessageDialog(AirConfig.getMainWindow(),
							"<html>Cloud not available.<br>Please try local!</html>", "Backup error",
							JOptionPane.ERROR_MESSAGE);
					break;

				}

				// BackupUtils.backup receives the device, its backup data and the cloud flag. Only
				// a successful cloud backup publishes a BackupEvent carrying the serial and the
				// current time in milliseconds.
				if (BackupUtils.backup(device, device.getBackupData(), cloudCheckBox.isSelected())) {

					if (cloudCheckBox.isSelected()) {

						EventPublisher.publish(new BackupEvent(device.getSerial(), System.currentTimeMillis(), 0L));

					}

					JOptionPane.showMessageDialog(AirConfig.getMainWindow(), "Backup successful!", "Ok",
							JOptionPane.INFORMATION_MESSAGE);

				} else {

					JOptionPane.showMessageDialog(AirConfig.getMainWindow(),
							"<html>Backup NOT successful.<br>Please try again!</html>", "Backup error",
							JOptionPane.ERROR_MESSAGE);

				}
			} else {
				JOptionPane.showMessageDialog(AirConfig.getMainWindow(), "WAM Connect could not be reached.", "WAM Connect error",
						JOptionPane.ERROR_MESSAGE);
			}
			break;
		}
		case "restore": {

			// Restore checks cloud availability the same way. For a cloud restore it only opens
			// RestoreDialog and does nothing further here.
			if (cloudCheckBox.isSelected() && AirConfig.isCloudAvailable() == false) {

				JOptionPane.showMessageDialog(AirConfig.getMainWindow(),
						"<html>Cloud not available.<br>Please try local!</html>", "Restore error",
						JOptionPane.ERROR_MESSAGE);
				break;

			}

			if (cloudCheckBox.isSelected()) {

				RestoreDialog rd = new RestoreDialog(device);
				rd.setVisible(true);
				break;

			}

			// A local restore uses the device's backup data. A reboot is offered only on success
			// and is sent only after the user answers Yes.
			if (BackupUtils.restore(device, device.getBackupData())) {

				int ret = JOptionPane.showConfirmDialog(AirConfig.getMainWindow(),
						"<html>Restore successful!<br>Do want to reboot WAM Connect?</html>", "Ok",
						JOptionPane.YES_NO_OPTION);
				if (ret == JOptionPane.YES_OPTION) {
					DeviceCommands.reboot(device.getSerial());
				}

			} else {

				JOptionPane.showMessageDialog(AirConfig.getMainWindow(),
						"<html>Restore NOT successful.<br>Please try again!</html>", "Restore error",
						JOptionPane.ERROR_MESSAGE);

			}
			break;

		}
		case "wlan":
			updateWlanState();
			break;
		// Both mesh check boxes share one handler because bridge mode matters only while mesh is
		// enabled.
		case "meshenabled":
		case "meshbridge":
			updateMeshState();
			break;
		case "encryption":
			updateEncryptionState();
			break;
		case "radio":

			// Turning radio editing on is refused while any sensor is linked, with a message
			// asking the user to unlink them first.
			if (radioCheckBox.isSelected()) {

				if (device.getSensors().size() > 0) {

					JOptionPane.showMessageDialog(null,
							"<html>Before adjusting the radio settings<br><b>please unlink all sensors first!</b></html>",
							"Not allowed", JOptionPane.ERROR_MESSAGE);
					break;

				}

				// While the radio fields are editable the sensor list is disabled. Turning editing
				// off first stores the radio values through applyRadioSettings, then locks the
				// fields and re-enables the list.
				sensorScroll.setEnabled(false);
				networkField.setEnabled(true);
				aesKeyField.setEnabled(true);
				powerCombo.setEnabled(true);
				channel1CheckBox.setEnabled(true);
				channel2CheckBox.setEnabled(true);
				channel3CheckBox.setEnabled(true);
				channel4CheckBox.setEnabled(true);

			} else {

				applyRadioSettings();
				networkField.setEnabled(false);
				aesKeyField.setEnabled(false);
				powerCombo.setEnabled(false);
				channel1CheckBox.setEnabled(false);
				channel2CheckBox.setEnabled(false);
				channel3CheckBox.setEnabled(false);
				channel4CheckBox.setEnabled(false);
				sensorScroll.setEnabled(true);

			}
			break;
		case "mqtt":
			// Only WAM mode uses the MQTT URL, user and password, so off and local disable those
			// fields.
			if (localRadio.isSelected() || offRadio.isSelected()) {

				mqttUrlField.setEnabled(false);
				mqttUserField.setEnabled(false);
				mqttPasswordField.setEnabled(false);

			} else {

				mqttUrlField.setEnabled(true);
				mqttUserField.setEnabled(true);
				mqttPasswordField.setEnabled(true);

			}
			break;
		case "reset": {
			// After the reboot command the device is removed through ConfigCommands and the device
			// list refreshed, the same sequence used after a factory reset or a successful
			// firmware update.
			int ret = JOptionPane.showConfirmDialog(AirConfig.getMainWindow(), "Reboot WAM Connect?", "Reboot",
					JOptionPane.OK_CANCEL_OPTION);
			if (ret == JOptionPane.YES_OPTION) {

				DeviceCommands.reboot(device.getSerial());
				ConfigCommands.removeDevice(device);
				MainFrame.refreshDevices();
			}
			break;
		}
		case "factory": {
			// Both branches send the same factory reset with the typed password; linked sensors
			// only change the wording of the confirmation.
			if (device.getSensors().size() <= 0) {

				int ret = JOptionPane.showConfirmDialog(AirConfig.getMainWindow(), "Factory reset WAM Connect?",
						"Factory reset", JOptionPane.OK_CANCEL_OPTION);
				if (ret == JOptionPane.YES_OPTION) {

					DeviceCommands.factoryReset(device.getSerial(), passwordField.getText());
					ConfigCommands.removeDevice(device);
					MainFrame.refreshDevices();

				}
			} else {
				int ret = JOptionPane.showConfirmDialog(AirConfig.getMainWindow(),
						"<html><b>There are still sensors linked to this WAM Connect!</b><br>Factory reset anyway?</html>",
						"Factory reset", JOptionPane.OK_CANCEL_OPTION);
				if (ret == JOptionPane.YES_OPTION) {

					DeviceCommands.factoryReset(device.getSerial(), passwordField.getText());
					ConfigCommands.removeDevice(device);
					MainFrame.refreshDevices();

				}
			}
			break;
		}
		case "request":
			// The device's request state is cleared before it is asked for its configuration with
			// the typed password.
			device.resetRequestState();
			DeviceCommands.requestConfig(device.getSerial(), passwordField.getText());
			break;
		case "dhcp":
			updateDhcpState();
			break;
		case "send": {
			// applySettings copies the widgets into device and recomputes subnetValid.
			// ConfigCommands.saveDevice runs before the subnet check, so network, key, name,
			// location and channel are saved whatever the outcome. Only DeviceCommands.sendConfig
			// is skipped for an unlisted mask.
			applySettings();
			ConfigCommands.saveDevice(device.getSerial(), device.getNetwork(), device.getAesKey(), device.getName(),
					device.getLocation(), 99, device.getChannel());
			
			if (subnetValid) {
				
				DeviceCommands.sendConfig(device);
				
			} else {
				
				JOptionPane.showMessageDialog(AirConfig.getMainWindow(), "Invalid subnet mask!", "Network error", JOptionPane.ERROR_MESSAGE);
				
			}
			
			break;
		}
		// The EDE dialog is built for the current device and shown.
		case "ede": {
			EdeDialog dialog = new EdeDialog(device);
			dialog.setVisible(true);
			break;
		}
		case "fdractive": {

			// Checking FDR active enables the BBMD fields and both buttons. Unchecking disables
			// them and zeroes the address spinners. Because applySettings copies those spinners
			// into the device, a later apply stores the all-zero address that updateFdrState reads
			// as inactive.
			boolean selected = fdrActiveCheckBox.isSelected();

			for (int i = 0; i < 4; i++) {
				bbmdIpSpinners[i].setEnabled(selected);
			}
			bbmdPortSpinner.setEnabled(selected);
			bbmdTtlSpinner.setEnabled(selected);
			registerButton.setEnabled(selected);
			unregisterButton.setEnabled(selected);

			if (!selected) {
				for (int i = 0; i < 4; i++) {
					bbmdIpSpinners[i].setValue(0);
				}
			}
			break;
		
		}
		case "register": {

			// commitEdit moves text typed into a spinner's editor into its model. A parse error is
			// ignored, which keeps the last valid value.
			for (int i = 0; i < this.bbmdIpSpinners.length; i++) {

				try {

					bbmdIpSpinners[i].commitEdit();

				} catch (Exception ignored) {
				}

			}

			try {

				bbmdPortSpinner.commitEdit();

			} catch (Exception ignore2) {
			}

			try {

				bbmdTtlSpinner.commitEdit();

			} catch (Exception ignore3) {
			}

			// Port and TTL are written before the address check, so they are kept in the device
			// even when the address is rejected.
			device.setBbmdPort(((Integer) bbmdPortSpinner.getValue()).intValue());
			device.setBbmdTtl(((Integer) bbmdTtlSpinner.getValue()).intValue());
			// An all-zero BBMD address cannot be registered, so the case ends with an error
			// message and sends nothing.
			if ((((Integer) this.bbmdIpSpinners[0].getValue()).intValue() == 0) && (((Integer) this.bbmdIpSpinners[1].getValue()).intValue() == 0)
					&& (((Integer) this.bbmdIpSpinners[2].getValue()).intValue() == 0)
					&& (((Integer) this.bbmdIpSpinners[3].getValue()).intValue() == 0)) {
				JOptionPane.showMessageDialog(null, "Invalid IP address!", "BBMD error", JOptionPane.ERROR_MESSAGE);
				break;

			}
			device.setBbmdIp(0, ((Integer) this.bbmdIpSpinners[0].getValue()).intValue());
			device.setBbmdIp(1, ((Integer) this.bbmdIpSpinners[1].getValue()).intValue());
			device.setBbmdIp(2, ((Integer) this.bbmdIpSpinners[2].getValue()).intValue());
			device.setBbmdIp(3, ((Integer) this.bbmdIpSpinners[3].getValue()).intValue());
			device.setBbmdPort(((Integer) this.bbmdPortSpinner.getValue()).intValue());
			device.setBbmdTtl(((Integer) this.bbmdTtlSpinner.getValue()).intValue());
			// Yellow marks a pending request. The field keeps the text Request Sent until
			// updateFdrState is next called for a status it recognises.
			bbmdStatusField.setBackground(Color.yellow);
			bbmdStatusField.setForeground(Color.black);
			DeviceCommands.registerForeignDevice(device);
			bbmdStatusField.setText("Request Sent");

			break;

		}
		case "unregister":
			// Unregister needs no field values; it sends the request and shows the same yellow
			// pending state as register.
			DeviceCommands.unregisterForeignDevice(device);
			bbmdStatusField.setText("Request Sent");
			bbmdStatusField.setBackground(Color.yellow);
			bbmdStatusField.setForeground(Color.black);
			break;
		
		}

	}

	/**
	 * Mesh exists only for hardware revision above 1: the tab is reinserted at index 1 when
	 * missing, and removed otherwise. With mesh on, the network-tab addresses, WLAN and DHCP are
	 * locked, and the mesh fields unlocked. With mesh off, the mesh fields are locked and the
	 * DHCP, WLAN and encryption helpers rebuild the network tab.
	 */
	private void updateMeshState() {
		if (device.getHardwareRevision() > 1 && tabs.indexOfComponent(meshPanel) < 0) {
			tabs.insertTab("Mesh", null, meshPanel, null, 1);
		}
		
		if (device.getHardwareRevision() > 1) {

			if (meshEnabledCheckBox.isSelected()) {

				for (int i = 0; i < 4; i++) {

					ipSpinners[i].setEnabled(false);
					subnetSpinners[i].setEnabled(false);
					gatewaySpinners[i].setEnabled(false);

				}

				encryptionCombo.setEnabled(false);
				ssidField.setEnabled(false);
				wlanPasswordField.setEnabled(false);

				meshBridgeCheckBox.setEnabled(true);
				channelSpinner.setEnabled(true);
				txPowerCombo.setEnabled(true);

				// Spanning tree and the wired bridge address apply only in bridge mode, so both
				// follow the bridge check box.
				if (meshBridgeCheckBox.isSelected()) {

					stpCombo.setEnabled(true);

				} else {

					stpCombo.setEnabled(false);

				}

				for (int i = 0; i < 4; i++) {

					wirelessIpSpinners[i].setEnabled(true);
					wiredSubnetSpinners[i].setEnabled(true);
					wiredGatewaySpinners[i].setEnabled(true);

					if (meshBridgeCheckBox.isSelected()) {

						wiredIpSpinners[i].setEnabled(true);

					} else {

						wiredIpSpinners[i].setEnabled(false);

					}

				}

				wiredHostnameField.setEnabled(true);
				networkClassCombo.setEnabled(true);
				networkIdSpinner.setEnabled(true);
				
				// DHCP and WLAN are unchecked as well as disabled, so applySettings stores fixed
				// addressing for a mesh device; it also forces WLAN mode 0 in its mesh block.
				dhcpCheckBox.setSelected(false);
				dhcpCheckBox.setEnabled(false);
				wlanCheckBox.setSelected(false);
				wlanCheckBox.setEnabled(false);
				encryptionCombo.setEnabled(false);
				
			} else {

				meshBridgeCheckBox.setEnabled(false);
				stpCombo.setEnabled(false);

				for (int i = 0; i < 4; i++) {

					wirelessIpSpinners[i].setEnabled(false);
					wiredSubnetSpinners[i].setEnabled(false);
					wiredGatewaySpinners[i].setEnabled(false);
					wiredIpSpinners[i].setEnabled(false);

				}

				wiredHostnameField.setEnabled(false);
				networkClassCombo.setEnabled(false);
				networkIdSpinner.setEnabled(false);
				channelSpinner.setEnabled(false);
				txPowerCombo.setEnabled(false);

				// Re-enabling DHCP and WLAN and then rerunning their helpers rebuilds the
				// network-tab field states from the current check boxes.
				dhcpCheckBox.setEnabled(true);
				wlanCheckBox.setEnabled(true);
				updateDhcpState();
				updateWlanState();
				updateEncryptionState();

			}

		} else {

			tabs.remove(meshPanel);

		}
	}
	/**
	 * Copies the widget values into device, and does nothing while device is null. Spinners are
	 * committed first so half-typed text counts; a failed commit keeps the previous value. Order
	 * matters: the mesh block near the end overwrites the IP, subnet, gateway, hostname and WLAN
	 * mode written earlier, so a mesh device ends up with the mesh tab's values.
	 */
	public final void applySettings() {
		if (device != null) {

			for (int i = 0; i < this.ipSpinners.length; i++) {

				try {

					ipSpinners[i].commitEdit();

				} catch (Exception ignored) {
				}

			}

			for (int i = 0; i < subnetSpinners.length; i++) {

				try {

					subnetSpinners[i].commitEdit();

				} catch (Exception ignored) {
				}

			}

			for (int i = 0; i < gatewaySpinners.length; i++) {

				try {

					gatewaySpinners[i].commitEdit();

				} catch (Exception ignored) {
				}

			}

			try {

				bacnetIdSpinner.commitEdit();

			} catch (Exception ignored) {
			}

			try {

				bacnetPortSpinner.commitEdit();

			} catch (Exception ignored) {
			}
			
			for (int i = 0; i < wirelessIpSpinners.length; i++) {

				try {

					wirelessIpSpinners[i].commitEdit();

				} catch (Exception ignored) {
				}

			}
			
			for (int i = 0; i < wiredSubnetSpinners.length; i++) {

				try {

					wiredSubnetSpinners[i].commitEdit();

				} catch (Exception ignored) {
				}

			}
			
			for (int i = 0; i < wiredGatewaySpinners.length; i++) {

				try {

					wiredGatewaySpinners[i].commitEdit();

				} catch (Exception ignored) {
				}

			}
			
			for (int i = 0; i < wiredIpSpinners.length; i++) {

				try {

					wiredIpSpinners[i].commitEdit();

				} catch (Exception ignored) {
				}

			}
			
			try {

				channelSpinner.commitEdit();

			} catch (Exception ignored) {
			}
			
			try {

				networkIdSpinner.commitEdit();

			} catch (Exception ignored) {
			}
			
			// with a fixed IP only subnet masks from the list are accepted
			if (!dhcpCheckBox.isSelected()) {
				
				String subnet;
				
				if (meshEnabledCheckBox.isSelected()) {
					
					subnet = wiredSubnetSpinners[0].getValue() + "." +
							 wiredSubnetSpinners[1].getValue() + "." +
							 wiredSubnetSpinners[2].getValue() + "." +
							 wiredSubnetSpinners[3].getValue();
					
				} else {
					
					subnet = subnetSpinners[0].getValue() + "." +
							 subnetSpinners[1].getValue() + "." +
							 subnetSpinners[2].getValue() + "." +
							 subnetSpinners[3].getValue();
					
				}
				
				subnetValid = Arrays.stream(subnetMasks).anyMatch(subnet::equals);
				
			} else {
				
				// With DHCP the mask is not taken from these spinners, so no check is made.
				subnetValid = true;
				
			}

			for (int i = 0; i < 4; i++) {
				device.setIp(i, ((Integer) this.ipSpinners[i].getValue()).intValue());
				device.setSubnet(i, ((Integer) this.subnetSpinners[i].getValue()).intValue());
				device.setGateway(i, ((Integer) this.gatewaySpinners[i].getValue()).intValue());
				// BBMD octets are copied on every apply, which is how the zeros set by unchecking
				// FDR active reach the device.
				device.setBbmdIp(i, ((Integer) this.bbmdIpSpinners[i].getValue()).intValue());
			}
			
			device.setHostName(hostnameField.getText());
			// The casts rely on the spinner models having been built with int values, so their
			// getValue returns Integer.
			device.setBacnetId(((Integer) this.bacnetIdSpinner.getValue()));
			device.setBacnetPort(((Integer) this.bacnetPortSpinner.getValue()));
			device.setDhcp(this.dhcpCheckBox.isSelected());

			// WLAN mode is 0 when WLAN is unchecked, 3 for no encryption and 2 for WPA2-PSK.
			// loadSettings reads 1 and 2 as WPA2 and 3 as open, so the values round-trip.
			if (wlanCheckBox.isSelected()) {
				
				switch (encryptionCombo.getSelectedIndex()) {
				case 0 : {
					device.setWlanMode(3);
					break;
				}
				case 1 : {
					device.setWlanMode(2);
					break;
				}
				}
				
			} else {
				
				device.setWlanMode(0);
				
			}
			
			// SSID and password are stored even when WLAN is off, so they are still there if WLAN
			// is switched on later.
			device.setSsid(ssidField.getText());
			device.setPassword(wlanPasswordField.getText());
			// The sensor list is taken from the table, so edits made in the Sensors tab reach the
			// device.
			device.setSensors(this.sensorTable.getSensors());
			device.setName(nameField.getText());
			device.setLocation(locationField.getText());

			switch (unitCombo.getSelectedIndex()) {
			case 0: {
				device.setFahrenheit(false);
				break;
			}
			case 1: {
				device.setFahrenheit(true);
				break;
			}
			}

			// MQTT mode is 0 for off, 1 for WAM and 2 for local, and only WAM keeps the
			// credentials. If no radio button is selected, the device's MQTT values stay as they
			// were.
			if (offRadio.isSelected()) {

				device.setMqttMode(0);
				device.setMqttUrl("");
				device.setMqttUser("");
				device.setMqttPassword("");

			} else if (wamRadio.isSelected()) {

				device.setMqttMode(1);
				device.setMqttUrl(mqttUrlField.getText());
				device.setMqttUser(mqttUserField.getText());
				device.setMqttPassword(mqttPasswordField.getText());

			} else if (localRadio.isSelected()) {

				device.setMqttMode(2);
				device.setMqttUrl("");
				device.setMqttUser("");
				device.setMqttPassword("");

			}
			
			// Radio values are taken over only while radio editing is on; the radio action also
			// applies them when editing is switched off.
			if (radioCheckBox.isSelected()) {
				applyRadioSettings();
			}
			
			// The mesh values override earlier writes: WLAN mode becomes 0, the main IP becomes
			// the wireless IP, and the hostname comes from the mesh tab. The network class and TX
			// power are stored as combo indices.
			if (meshEnabledCheckBox.isSelected()) {
				
				device.setWlanMode(0);
				device.setMeshEnabled(true);
				device.setMeshNetworkId(((Integer) this.networkIdSpinner.getValue()));
				device.setMeshNetworkClass(this.networkClassCombo.getSelectedIndex());
				device.setMeshChannel(((Integer) this.channelSpinner.getValue()));
				device.setHostName(this.wiredHostnameField.getText());
				device.setMeshTxPower(this.txPowerCombo.getSelectedIndex());
				
				for (int i = 0; i < 4; i++) {
					device.setIp(i, ((Integer) this.wirelessIpSpinners[i].getValue()).intValue());
					device.setSubnet(i, ((Integer) this.wiredSubnetSpinners[i].getValue()).intValue());
					device.setGateway(i, ((Integer) this.wiredGatewaySpinners[i].getValue()).intValue());
				}
				
				// Only bridge mode stores a bridge IP and the spanning tree choice. Without it,
				// spanning tree is forced off and the bridge IP already in the device is left as
				// it is.
				if (meshBridgeCheckBox.isSelected()) {
					
					device.setMeshBridge(true);
					
					if (stpCombo.getSelectedIndex() == 1) {
						
						device.setSpanningTree(true);
						
					} else {
						
						device.setSpanningTree(false);
						
					}
					
					for (int i = 0; i < 4; i++) {
						device.setBridgeIp(i, ((Integer) this.wiredIpSpinners[i].getValue()).intValue());
					}
					
				} else {
					
					device.setMeshBridge(false);
					device.setSpanningTree(false);
					
				}
				
			} else {
				
				// Turning mesh off also clears bridge mode; the other mesh values in the device
				// stay as they were.
				device.setMeshEnabled(false);
				device.setMeshBridge(false);
				
			}

		}
	}
	/**
	 * Reads the radio fields and builds the channel value. It writes only the fields that differ
	 * from the device, calling markRadioChanged once per changed field, so an unchanged radio
	 * configuration does not call it.
	 */
	private void applyRadioSettings() {
		String newNetwork = networkField.getText();
		String newAES = aesKeyField.getText();

		int newPowerLevel = powerCombo.getSelectedIndex();
		// x counts the selected channels and picks which count bits are set below.
		int x = 0;

		// bits 0-3 select the channels, bits 4-6 hold how many are selected
		int newChannel = 0;
		if (channel1CheckBox.isSelected()) {
			x++;
			newChannel = BitUtils.setBit(newChannel, 0);
		}
		if (channel2CheckBox.isSelected()) {
			x++;
			newChannel = BitUtils.setBit(newChannel, 1);
		}
		if (channel3CheckBox.isSelected()) {
			x++;
			newChannel = BitUtils.setBit(newChannel, 2);
		}
		if (channel4CheckBox.isSelected()) {
			x++;
			newChannel = BitUtils.setBit(newChannel, 3);
		}
		// Example: channels 1 and 3 set bits 0 and 2, giving 5. x is 2, so bit 5 is added and the
		// value becomes 5 + 32 = 37. One to four channels add 16, 32, 48 or 64; with none selected
		// the value stays 0.
		switch (x) {
		case 1: {
			newChannel = BitUtils.setBit(newChannel, 4);
			break;
		}
		case 2: {
			newChannel = BitUtils.setBit(newChannel, 5);
			break;
		}
		case 3: {
			newChannel = BitUtils.setBit(newChannel, 4);
			newChannel = BitUtils.setBit(newChannel, 5);
			break;
		}
		case 4: {
			newChannel = BitUtils.setBit(newChannel, 6);
			break;
		}
		}

		// getNetwork and getAesKey are called with equals, so the device must return non-null
		// strings for them.
		if (!device.getNetwork().equals(newNetwork)) {
			device.setNetwork(newNetwork);
			device.markRadioChanged();
		}

		if (!device.getAesKey().equals(newAES)) {
			device.setAesKey(newAES);
			device.markRadioChanged();
		}

		if (device.getPowerLevel() != newPowerLevel) {
			device.setPowerLevel(newPowerLevel);
			device.markRadioChanged();
		}

		if (device.getChannel() != newChannel) {
			device.setChannel(newChannel);
			device.markRadioChanged();
		}
	}

	/**
	 * Fills the widgets from device. The sensor table is rebound even when device is null, but
	 * everything else is skipped then. Reachability enables or disables reboot, reset and send.
	 */
	public final void loadSettings() {
		sensorTable.setDevice(device);
		if (device != null) {
			if (device.isReachable()) {

				rebootButton.setEnabled(true);
				resetButton.setEnabled(true);
				sendButton.setEnabled(true);

			} else {

				rebootButton.setEnabled(false);
				resetButton.setEnabled(false);
				sendButton.setEnabled(false);

			}

			networkField.setText(device.getNetwork());
			aesKeyField.setText(device.getAesKey());
			powerCombo.setSelectedIndex(device.getPowerLevel());
			// Only bits 0 to 3 of the channel value are read back; the count in bits 4 to 6 is
			// rebuilt by applyRadioSettings on the next apply.
			channel1CheckBox.setSelected(BitUtils.testBit(device.getChannel(), 0));
			channel2CheckBox.setSelected(BitUtils.testBit(device.getChannel(), 1));
			channel3CheckBox.setSelected(BitUtils.testBit(device.getChannel(), 2));
			channel4CheckBox.setSelected(BitUtils.testBit(device.getChannel(), 3));
			if (device.isFahrenheit()) {
				unitCombo.setSelectedIndex(1);
			} else {
				unitCombo.setSelectedIndex(0);
			}
			// A fresh model resets the BACnet ID range; the device's value is set into it further
			// down.
			bacnetIdSpinner.setModel(new SpinnerNumberModel(Integer.valueOf(123), Integer.valueOf(1),
					Integer.valueOf(4194303), Integer.valueOf(1)));
			nameField.setEnabled(true);
			locationField.setEnabled(true);
			sensorTable.setTableEnabled(true);
			fdrActiveCheckBox.setEnabled(true);
			
			ssidField.setText(device.getSsid());
			wlanPasswordField.setText(device.getPassword());
			
			// For hardware revision 0 the WLAN widgets are locked and the mesh panel disabled.
			// From revision 1 on, the WLAN mode chooses the check box state, the encryption index
			// and whether the password is editable.
			if (device.getHardwareRevision() > 0) {

				wlanCheckBox.setEnabled(true);
				// Mode 0 is WLAN off, 1 and 2 show WPA2-PSK with a password, and 3 shows an open
				// network without one. Any other value leaves these widgets as they were.
				switch (device.getWlanMode()) {

				case 0 : {
					
					wlanCheckBox.setSelected(false);
					ssidField.setEnabled(false);
					wlanPasswordField.setEnabled(false);
					encryptionCombo.setEnabled(false);
					encryptionCombo.setSelectedIndex(0);
					break;
					
				}
				case 1 : 
				case 2 : {
					
					wlanCheckBox.setSelected(true);
					ssidField.setEnabled(true);
					wlanPasswordField.setEnabled(true);
					encryptionCombo.setEnabled(true);
					encryptionCombo.setSelectedIndex(1);
					break;
					
				}
				case 3 : {
					
					wlanCheckBox.setSelected(true);
					ssidField.setEnabled(true);
					wlanPasswordField.setEnabled(false);
					encryptionCombo.setEnabled(true);
					encryptionCombo.setSelectedIndex(0);
					break;
					
				}
				
				}
				
			} else {

				wlanCheckBox.setEnabled(false);
				ssidField.setEnabled(false);
				wlanPasswordField.setEnabled(false);
				encryptionCombo.setEnabled(false);
				encryptionCombo.setSelectedIndex(0);
				meshPanel.setEnabled(false);

			}

			firmwareField.setText(device.getVersionString());

			// When an update exists, the firmware field shrinks by 100 pixels to end at x 315,
			// just before the update button at x 316.
			if (device.isUpdateAvailable()) {

				firmwareField.setBounds(129, 102, 186, 25);
				updateButton.setVisible(true);

			} else {

				firmwareField.setBounds(129, 102, 286, 25);
				updateButton.setVisible(false);

			}

			bacnetIdSpinner.setValue(device.getBacnetId());
			bacnetPortSpinner.setValue(device.getBacnetPort());

			for (int i = 0; i < 4; i++) {

				ipSpinners[i].setValue(device.getIp(i));
				subnetSpinners[i].setValue(device.getSubnet(i));
				gatewaySpinners[i].setValue(device.getGateway(i));

			}

			macField.setText(device.getMac());
			hostnameField.setText(device.getHostName());

			// The DHCP box is set before updateDhcpState runs, so the address spinners follow the
			// stored mode.
			dhcpCheckBox.setSelected(device.isDhcp());
			updateDhcpState();
			
			if (device.isDhcp()) {
				
				for (int i = 0; i < 4; i++) {
					
					ipSpinners[i].setEnabled(false);
					subnetSpinners[i].setEnabled(false);
					gatewaySpinners[i].setEnabled(false);
					
				}
				
			}
			
			// The table shows the device's sensors; updateSensorCount at the end reflects their
			// number in the label and the radio check box.
			sensorTable.setSensors(device.getSensors());

			nameField.setText(device.getName());
			locationField.setText(device.getLocation());

			// Only WAM mode loads URL, user and password into the fields. For off and local the
			// fields are disabled and keep whatever text they held before.
			switch (device.getMqttMode()) {
			
			case 0 : {
				
				offRadio.setSelected(true);
				mqttUrlField.setEnabled(false);
				mqttUserField.setEnabled(false);
				mqttPasswordField.setEnabled(false);
				break;
				
			}
			case 1 : {

				wamRadio.setSelected(true);
				mqttUrlField.setEnabled(true);
				mqttUserField.setEnabled(true);
				mqttPasswordField.setEnabled(true);
				mqttUrlField.setText(device.getMqttUrl());
				mqttUserField.setText(device.getMqttUser());
				mqttPasswordField.setText(device.getMqttPassword());
				break;
				
			}
			case 2 : {
				
				localRadio.setSelected(true);
				mqttUrlField.setEnabled(false);
				mqttUserField.setEnabled(false);
				mqttPasswordField.setEnabled(false);
				break;
				
			}
			
			}
			
			// Backup and restore are enabled here for a reachable device.
			if (device.isReachable()) {
				
				backupButton.setEnabled(true);
				restoreButton.setEnabled(true);
				
			}

			// updateFdrState shows the BBMD status and fills and locks or unlocks the BBMD
			// widgets.
			updateFdrState();
			
			// The mesh tab shares the device's IP, subnet, gateway and hostname with the network
			// tab, so those values are copied into the mesh spinners only when mesh is enabled.
			if (device.getHardwareRevision() > 1) {
				
				meshPanel.setVisible(true);
				meshPanel.setEnabled(true);
				
				if (device.isMeshEnabled()) {

					meshEnabledCheckBox.setSelected(true);
					for (int i = 0; i < 4; i++) {
						wirelessIpSpinners[i].setValue(device.getIp(i));
						wiredSubnetSpinners[i].setValue(device.getSubnet(i));
						wiredGatewaySpinners[i].setValue(device.getGateway(i));
					}
					
					wiredHostnameField.setText(device.getHostName());
					networkIdSpinner.setValue(device.getMeshNetworkId());
					networkClassCombo.setSelectedIndex(device.getMeshNetworkClass());
					channelSpinner.setValue(device.getMeshChannel());
					txPowerCombo.setSelectedIndex(device.getMeshTxPower());
					
					// In bridge mode the bridge IP and spanning tree choice are loaded; without it
					// spanning tree shows as disabled.
					if (device.isMeshBridge()) {
						
						meshBridgeCheckBox.setSelected(true);
						
						if (device.isSpanningTree()) {
							stpCombo.setSelectedIndex(1);
						} else {
							stpCombo.setSelectedIndex(0);
						}
						
						for (int i = 0; i < 4; i++) {
							wiredIpSpinners[i].setValue(device.getBridgeIp(i));
						}
						
					} else {
					
						stpCombo.setSelectedIndex(0);
						meshBridgeCheckBox.setSelected(false);
						
					}
					
				} else {

					// DHCP and WLAN are disabled here, but updateMeshState, called just below,
					// re-enables them because mesh is off.
					meshEnabledCheckBox.setSelected(false);
					
					dhcpCheckBox.setEnabled(false);
					wlanCheckBox.setEnabled(false);

				}
				
			} else {
				
				meshPanel.setVisible(false);
				meshPanel.setEnabled(false);
				
			}
			
			// updateMeshState runs last so its enable states win over those set above.
			// updateSensorCount then refreshes the radio check box and the sensor label.
			updateMeshState();
			updateSensorCount();
		}
	}

	/**
	 * Fixed addressing makes the network tab's IP, subnet and gateway spinners editable; DHCP
	 * locks them.
	 */
	private void updateDhcpState() {
		if (!this.dhcpCheckBox.isSelected()) {
			for (int i = 0; i < 4; i++) {
				this.ipSpinners[i].setEnabled(true);
				this.subnetSpinners[i].setEnabled(true);
				this.gatewaySpinners[i].setEnabled(true);
			}
		} else {
			for (int i = 0; i < 4; i++) {
				this.ipSpinners[i].setEnabled(false);
				this.subnetSpinners[i].setEnabled(false);
				this.gatewaySpinners[i].setEnabled(false);
			}
		}
	}
	
	/**
	 * From hardware revision 1 on, the WLAN check box unlocks the SSID and encryption, and the
	 * password only when encryption is selected. Revision 0 locks all of these, including the
	 * check box.
	 */
	private void updateWlanState() {
		if (device.getHardwareRevision() > 0) {
			if (wlanCheckBox.isSelected()) {
				encryptionCombo.setEnabled(true);
				ssidField.setEnabled(true);
				switch (encryptionCombo.getSelectedIndex()) {
					case 0 : {
						wlanPasswordField.setEnabled(false);
						break;
					}
					case 1 :
					case 2 : {
						wlanPasswordField.setEnabled(true);
						break;
					}
				}
			} else {
				encryptionCombo.setEnabled(false);
				ssidField.setEnabled(false);
				wlanPasswordField.setEnabled(false);
			}
		} else {
			wlanCheckBox.setEnabled(false);
			encryptionCombo.setEnabled(false);
			ssidField.setEnabled(false);
			wlanPasswordField.setEnabled(false);
		}
	}
	
	/**
	 * A password is needed only with encryption, and index 0 means none.
	 */
	private void updateEncryptionState() {
		switch (encryptionCombo.getSelectedIndex()) {
			case 0 : {
				wlanPasswordField.setEnabled(false);
				break;
			}
			case 1 :
			case 2 : {
				wlanPasswordField.setEnabled(true);
				break;
			}
		}
	}

	/**
	 * Static, so it works on the shared device from anywhere; it does nothing before a device has
	 * been set.
	 */
	public static void setDeviceVisible(boolean visible) {
		if (device != null) {
			device.setVisible(visible);
		}
	}
	//region Elements
	private JButton updateButton;
	private JTextField passwordField;
	private JButton resetButton;
	private JSpinner bacnetPortSpinner;
	private JLabel bacnetIdLabel;
	private JLabel securityLabel;
	private JSpinner bbmdTtlSpinner;
	private JButton requestButton;
	private JTextField nameField;
	private JTextField locationField;
	private JPanel controlPanel;
	private JLabel bacnetPortLabel;
	private JComboBox<String> encryptionCombo;
	private JButton edeButton;
	private JSpinner bacnetIdSpinner;
	private JButton backupButton;
	private JButton restoreButton;
	private JPanel ipPanel;
	private JPanel subnetPanel;
	private JPanel gatewayPanel;
	private JPanel hostnamePanel;
	private JPanel macPanel;
	private JPanel mqttPanel;
	private JPanel bbmdStatusPanel;
	private JPanel bbmdTtlPanel;
	private JPanel wamInfoPanel;
	private JPanel bbmdPortPanel;
	private JPanel bbmdIpPanel;
	private JPanel fdrSettingsPanel;
	private JPanel meshSettingsPanel;
	private JPanel wiredIpPanel;
	private JPanel wiredHostnamePanel;
	private JCheckBox meshEnabledCheckBox;
	private JCheckBox meshBridgeCheckBox;
	private JLabel stpLabel;
	private JButton unregisterButton;
	private JButton registerButton;
	private JSpinner bbmdPortSpinner;
	private JLabel sensorsLabel;
	private SensorTable sensorTable;
	private JPanel wlanPanel;
	private JScrollPane sensorScroll;

	//endregion Elements

	private void updateFdrState() {

		// Status -1 shows not active in grey and 0 shows success in green. The listed codes 16 to
		// 96 appear as red messages with the texts below. An unlisted code leaves the previous
		// text and colours.
		switch (device.getBbmdStatus()) {
			
			case -1: {
				
				bbmdStatusField.setText("not active");
				bbmdStatusField.setBackground(Color.lightGray);
				bbmdStatusField.setForeground(Color.black);
				break;
				
			}
			case 0: {
				
				bbmdStatusField.setText("Successful Completion");
				bbmdStatusField.setBackground(Color.green);
				bbmdStatusField.setForeground(Color.black);
				break;
				
			}
			case 16: {
				
				bbmdStatusField.setText("Write Broadcast Distribution Table NAK");
				bbmdStatusField.setBackground(Color.red);
				bbmdStatusField.setForeground(Color.white);
				break;
				
			}
			case 32: {
				
				bbmdStatusField.setText("Read Broadcast Distribution Table NAK");
				bbmdStatusField.setBackground(Color.red);
				bbmdStatusField.setForeground(Color.white);
				break;
				
			}
			case 48: {
				
				bbmdStatusField.setText("Register Foreign Device NAK");
				bbmdStatusField.setBackground(Color.red);
				bbmdStatusField.setForeground(Color.white);
				break;
				
			}
			case 64: {
				
				bbmdStatusField.setText("Read Foreign Device Table NAK");
				bbmdStatusField.setBackground(Color.red);
				bbmdStatusField.setForeground(Color.white);
				break;
				
			}
			case 80: {
				
				bbmdStatusField.setText("Delete Foreign Device Table Entry NAK");
				bbmdStatusField.setBackground(Color.red);
				bbmdStatusField.setForeground(Color.white);
				break;
				
			}
			case 96: {
				
				bbmdStatusField.setText("Distribute Broadcast to Network NAK");
				bbmdStatusField.setBackground(Color.red);
				bbmdStatusField.setForeground(Color.white);
				break;
				
			}
			
		}
		
		// The BBMD spinners are filled from the device before the all-zero test below decides
		// whether they stay editable.
		for (int i = 0; i < 4; i++) {
			
			bbmdIpSpinners[i].setValue(device.getBbmdIp(i));
			
		}
		
		bbmdPortSpinner.setValue(device.getBbmdPort());
		bbmdTtlSpinner.setValue(device.getBbmdTtl());
		// An all-zero BBMD address means FDR is off: the fields and buttons are locked and the
		// check box cleared. Any nonzero octet turns FDR on and unlocks them.
		if ((device.getBbmdIp(0) == 0) && device.getBbmdIp(1) == 0 && device.getBbmdIp(2) == 0 && device.getBbmdIp(3) == 0) {
			
			for (int i = 0; i < 4; i++) {
				
				bbmdIpSpinners[i].setEnabled(false);
				
			}
			
			bbmdPortSpinner.setEnabled(false);
			bbmdTtlSpinner.setEnabled(false);
			fdrActiveCheckBox.setSelected(false);
			registerButton.setEnabled(false);
			unregisterButton.setEnabled(false);

		} else {
			
			for (int i = 0; i < 4; i++) {
				
				bbmdIpSpinners[i].setEnabled(true);
				
			}
			
			bbmdPortSpinner.setEnabled(true);
			bbmdTtlSpinner.setEnabled(true);
			fdrActiveCheckBox.setSelected(true);
			registerButton.setEnabled(true);
			unregisterButton.setEnabled(true);
			
		}
		
		// The check box itself stays enabled in both cases so the user can switch FDR on or off.
		fdrActiveCheckBox.setEnabled(true);

	}

	/**
	 * Radio editing is offered only while no sensor is linked, and the label shows the count, for
	 * example "Sensors: (3)". Requires a device to be set.
	 */
	public final void updateSensorCount() {
		if (device.getSensors().size() > 0) {
			radioCheckBox.setEnabled(false);
		} else {
			radioCheckBox.setEnabled(true);
		}
		sensorsLabel.setText("Sensors: (" + device.getSensors().size() + ")");
	}
}
