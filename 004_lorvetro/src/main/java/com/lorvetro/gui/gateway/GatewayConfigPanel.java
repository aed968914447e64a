/*
 * Builds a Swing editor for one gateway's configuration, with absolutely positioned widgets on
 * tabs for wired network, mesh, radio and BACnet settings, MQTT, linked sensors, BBMD foreign
 * device registration and backup. A single static GatewayConfig holds the gateway being edited.
 * setGateway first writes the widgets back into the previous gateway with applyFieldsToGateway,
 * then swaps in the new one and refills the widgets with loadFieldsFromGateway. The widgets that
 * carry an action command report to actionPerformed, which switches on that string to toggle
 * dependent widgets or to send commands through BroadcastSender, DeviceManager, Restorer and
 * FirmwareUpdater. The update*State helpers work out which widgets are editable from the current
 * check box and combo selections, so they must run after those selections change.
 */
package com.lorvetro.gui.gateway;

import com.lorvetro.db.CloudRestoreDialog;
import com.lorvetro.db.GatewayRecord;
import com.lorvetro.db.SensorDatabase;
import com.lorvetro.discovery.BroadcastSender;
import com.lorvetro.ede.EdeExportFrame;
import com.lorvetro.gui.AirConfig;
import com.lorvetro.gui.GatewayListPanel;
import com.lorvetro.gui.ProgressDialog;
import com.lorvetro.gui.SensorListPanel;
import com.lorvetro.sensor.DeviceManager;
import com.lorvetro.util.AppSettings;
import com.lorvetro.util.BitOps;
import com.lorvetro.airconfig.FirmwareUpdater;
import com.lorvetro.util.MaxLengthDocument;
import com.lorvetro.util.Restorer;
import com.lorvetro.util.SensorImages;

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

/**
 * Serves as the single ActionListener for its own widgets. Each widget carries an action command
 * string, and several widgets can share one: the three MQTT radio buttons all send "mqtt", and the
 * two backup type boxes both send "type". The dispatcher has no case for "type", so the backup and
 * restore handlers read the selected type only when they run.
 */
public final class GatewayConfigPanel implements ActionListener {

    /**
     * Root component that callers embed. With a null layout it is fixed at 430 by 627 pixels. The
     * tabbed pane fills the top 505 pixels, and the control panel below it stays visible whichever
     * tab is selected.
     */
    public JPanel panel;
    private JTabbedPane tabbedPane;
    private JPanel networkTab;
    private JPanel meshTab;
    private JPanel fdrTab;
    private JPanel settingsTab;
    private JPanel sensorsTab;
    private JPanel wamTab;
    private JPanel backupTab;

    /**
     * Static, so it is shared by every instance and by the static setPanelVisible. It stays null
     * until setGateway is first called. applyFieldsToGateway checks for null, but updateBbmdStatus
     * and refreshSensorCount dereference it directly.
     */
    protected static GatewayConfig gateway = null;

    private JButton rebootButton;

    private Color backgroundColor;
    private Color foregroundColor;

    private JSpinner[] ipSpinners;
    private JSpinner[] subnetSpinners;
    private JSpinner[] gatewaySpinners;
    private JSpinner[] bbmdSpinners;
    private JSpinner bbmdPortSpinner;
    private JSpinner ttlSpinner;
    private JCheckBox dhcpCheckBox;
    private JTextField firmwareField;
    /**
     * Declared as a JTextField but built as a JPasswordField, so getText returns the typed
     * password. The "request" handler passes that text to setPasswordKey, and the factory reset
     * passes it to sendPassword.
     */
    private JTextField configPasswordField;
    private JTextField hostNameField;
    private JPanel wlanPanel;
    private JPanel networkSettingsPanel;
    private JPanel controlPanel;
    private JPanel ipPanel;
    private JPanel subnetPanel;
    private JPanel gatewayPanel;
    private JPanel hostnamePanel;
    private JTextField macField;
    private JPanel macPanel;
    private SensorListPanel sensorsList;
    private JScrollPane sensorsScrollPane;

    private JSpinner bacnetIdSpinner;
    private JPanel gatewayInfoPanel;
    private JPanel mqttPanel;
    private JPasswordField wlanPasswordField;
    private JTextField wlanSsidField;
    private JCheckBox wlanCheckBox;
    private JComboBox<String> encryptionCombo;
    private JButton factoryResetButton;
    private JLabel securityLabel;
    private JLabel ssidLabel;
    private JLabel wlanPasswordLabel;
    private JLabel sensorsLabel;
    private JPanel bbmdIpPanel;
    private JPanel bbmdPortPanel;
    private JPanel ttlPanel;
    private JButton bbmdRegisterButton;
    private JTextField bbmdStatusField;
    private JPanel bbmdStatusPanel;
    private JPanel fdrPanel;
    private JComboBox<String> unitCombo;
    private JSpinner bacnetPortSpinner;
    private JLabel bacnetPortLabel;
    private JLabel bacnetIdLabel;
    private JButton edeButton;
    private JCheckBox fdrActiveCheckBox;
    private JTextField networkNameField;
    private JTextField aesKeyField;
    private JCheckBox channel0CheckBox;
    private JButton requestButton;
    private JButton sendButton;
    private JButton bbmdUnregisterButton;
    private JButton updateButton;
    private JButton backupButton;
    private JButton restoreButton;
    private JCheckBox localTypeCheckBox;
    private JCheckBox cloudTypeCheckBox;
    private JTextField locationField;
    private JRadioButton localRadio;
    private JRadioButton wamRadio;
    private JRadioButton offRadio;

    private JPanel meshSettingsPanel;
    private JPanel meshIpPanel;
    private JPanel meshHostnamePanel;
    private JTextField meshHostnameField;

    private JSpinner[] meshIpSpinners;
    private JSpinner[] meshSubnetSpinners;
    private JSpinner[] meshGatewaySpinners;
    private JSpinner[] meshBridgeIpSpinners;
    private JCheckBox meshEnabledCheckBox;
    private JCheckBox meshBridgeCheckBox;
    private JSpinner meshNetworkIdSpinner;
    private JComboBox<String> networkClassCombo;
    private JSpinner wifiChannelSpinner;
    private JComboBox<String> txPowerCombo;
    private JComboBox<String> spanningTreeCombo;
    private JLabel spanningTreeLabel;
    private JTextField mqttUrlField;
    private JTextField mqttUserField;
    private JPasswordField mqttPasswordField;

    private String[] subnetMasks = {"255.255.255.252", "255.255.255.248", "255.255.255.240", "255.255.255.224", "255.255.255.192",
            "255.255.255.128", "255.255.255.0", "255.255.254.0", "255.255.252.0", "255.255.248.0", "255.255.240.0",
            "255.255.224.0", "255.255.192.0", "255.255.128.0", "255.255.0.0"};
    /**
     * Recomputed by every applyFieldsToGateway call and read only by the "send" handler. It starts
     * true so that nothing is blocked before the first apply. DHCP forces it to true, because no
     * fixed mask is sent in that case.
     */
    private boolean subnetValid;
    private JTextField nameField;

    private JCheckBox channel1CheckBox;
    private JCheckBox channel2CheckBox;
    private JCheckBox channel3CheckBox;
    private JComboBox<String> powerLevelCombo;
    private JCheckBox radioEditCheckBox;

    /**
     * Builds every widget up front while no gateway is loaded. Controls that only make sense for a
     * known gateway start disabled, including reboot, reset, send, backup, restore, name, location
     * and the FDR and mesh controls. loadFieldsFromGateway enables them later to match the loaded
     * gateway.
     */
    public GatewayConfigPanel() {
        backgroundColor = AirConfig.getColor("mes.firmware.background");
        foregroundColor = AirConfig.getColor("mes.firmware.foreground");
        AirConfig.getColor("mes.firmware.tcp.background");
        AirConfig.getColor("mes.firmware.tcp.foreground");
        AirConfig.getColor("mes.firmware.tcp.error.background");
        AirConfig.getColor("mes.firmware.tcp.error.foreground");

        // Each address is edited as four spinners, one per octet with indexes 0 to 3. Every loop
        // below and the gateway setters rely on this fixed length of 4.
        ipSpinners = new JSpinner[4];
        subnetSpinners = new JSpinner[4];
        gatewaySpinners = new JSpinner[4];
        bbmdSpinners = new JSpinner[4];
        meshIpSpinners = new JSpinner[4];
        meshSubnetSpinners = new JSpinner[4];
        meshGatewaySpinners = new JSpinner[4];
        meshBridgeIpSpinners = new JSpinner[4];

        subnetValid = true;

        panel = new JPanel();
        panel.setBounds(5, 5, 430, 627);
        // With a null layout, each child must be given explicit bounds through setBounds or it
        // will not appear. The same applies to every nested panel below.
        panel.setLayout(null);
        panel.setFont(panel.getFont().deriveFont(10f));

        controlPanel = new JPanel();
        controlPanel.setToolTipText("Gateway control");
        controlPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Control", TitledBorder.LEADING,
                TitledBorder.TOP, null, null));
        controlPanel.setLayout(null);
        controlPanel.setBounds(5, 505, 425, 122);
        panel.add(controlPanel);

        tabbedPane = new JTabbedPane(JTabbedPane.TOP);
        tabbedPane.setBounds(5, 5, 430, 505);
        tabbedPane.setFont(tabbedPane.getFont().deriveFont(10f));
        panel.add(tabbedPane);

        networkTab = new JPanel();
        tabbedPane.addTab("Network", null, networkTab, null);
        networkTab.setLayout(null);

        networkSettingsPanel = new JPanel();
        networkSettingsPanel.setToolTipText("Network settings");
        networkSettingsPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Network", TitledBorder.LEADING,
                TitledBorder.TOP, null, null));
        networkSettingsPanel.setLayout(null);
        networkSettingsPanel.setBounds(0, 11, 425, 45);
        networkTab.add(networkSettingsPanel);

        dhcpCheckBox = new JCheckBox("DHCP");
        dhcpCheckBox.setToolTipText("DHCP or fixed IP");
        dhcpCheckBox.setHorizontalAlignment(SwingConstants.RIGHT);
        dhcpCheckBox.setBounds(97, 15, 77, 23);
        // Ticking DHCP goes through actionPerformed to updateDhcpState, which turns off the fixed
        // IP, subnet and gateway spinners. applyFieldsToGateway then skips the subnet whitelist.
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

        // The order of these items is a contract. applyFieldsToGateway maps index 0 to encryption
        // code 3, index 1 to 1 and index 2 to 2, and loadFieldsFromGateway maps those codes back.
        // Reordering the items would change what is sent.
        encryptionCombo = new JComboBox<String>();
        encryptionCombo.setToolTipText("WLAN encryption");
        encryptionCombo.addItem("disabled");
        encryptionCombo.addItem("WPA-PSK");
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

        rebootButton = new JButton("Reboot");
        rebootButton.setToolTipText("Reboot gateway");
        rebootButton.setBounds(10, 39, 90, 30);
        controlPanel.add(rebootButton);
        rebootButton.setIcon(new ImageIcon(SensorImages.getImage("btn_on.png")));
        rebootButton.setRolloverIcon(new ImageIcon(SensorImages.getImage("btn_on_h.png")));
        // Starts disabled and is enabled only when a configured gateway is loaded. Its action
        // listener is attached further down, after the MAC field is built.
        rebootButton.setEnabled(false);
        rebootButton.setActionCommand("reset");

        configPasswordField = new JPasswordField();
        configPasswordField.setToolTipText("Configuration Password");
        configPasswordField.setText("");
        configPasswordField.setHorizontalAlignment(SwingConstants.CENTER);
        configPasswordField.setColumns(10);
        configPasswordField.setBounds(217, 39, 198, 30);
        configPasswordField.setBackground(backgroundColor);
        configPasswordField.setForeground(foregroundColor);
        controlPanel.add(configPasswordField);

        factoryResetButton = new JButton("Reset");
        factoryResetButton.setToolTipText("Factory reset gateway");
        factoryResetButton.setEnabled(false);
        factoryResetButton.setActionCommand("factory");
        factoryResetButton.setIcon(new ImageIcon(SensorImages.getImage("btn_settings.png")));
        factoryResetButton.setRolloverIcon(new ImageIcon(SensorImages.getImage("btn_settings_h.png")));
        factoryResetButton.setBounds(110, 39, 90, 30);
        factoryResetButton.addActionListener(this);
        controlPanel.add(factoryResetButton);

        edeButton = new JButton("EDE");
        edeButton.setToolTipText("Create EDE files");
        edeButton.setIcon(new ImageIcon(SensorImages.getImage("btn_ede.png")));
        edeButton.setRolloverIcon(new ImageIcon(SensorImages.getImage("btn_ede_h.png")));
        edeButton.setActionCommand("ede");
        edeButton.addActionListener(this);
        edeButton.setBounds(10, 80, 190, 30);
        controlPanel.add(edeButton);

        JLabel lblPassword_1 = new JLabel("Password:");
        lblPassword_1.setBounds(217, 25, 82, 14);
        controlPanel.add(lblPassword_1);

        requestButton = new JButton("Request");
        requestButton.setActionCommand("request");
        requestButton.addActionListener(this);
        requestButton.setBounds(217, 80, 89, 30);
        controlPanel.add(requestButton);

        sendButton = new JButton("Send");
        // Enabled only for a configured gateway (see loadFieldsFromGateway). Pressing it applies
        // the form and broadcasts the configuration when the subnet check passes.
        sendButton.setEnabled(false);
        sendButton.setActionCommand("send");
        sendButton.addActionListener(this);
        sendButton.setBounds(326, 80, 89, 30);
        controlPanel.add(sendButton);

        ipPanel = new JPanel();
        ipPanel.setLayout(null);
        ipPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "IP Address", TitledBorder.LEADING,
                TitledBorder.TOP, null, null));
        ipPanel.setBounds(0, 61, 425, 55);
        networkTab.add(ipPanel);

        subnetPanel = new JPanel();
        subnetPanel.setLayout(null);
        subnetPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Subnet Mask", TitledBorder.LEADING,
                TitledBorder.TOP, null, null));
        subnetPanel.setBounds(0, 121, 425, 55);
        networkTab.add(subnetPanel);

        gatewayPanel = new JPanel();
        gatewayPanel.setLayout(null);
        gatewayPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Gateway", TitledBorder.LEADING,
                TitledBorder.TOP, null, null));
        gatewayPanel.setBounds(0, 181, 425, 55);
        networkTab.add(gatewayPanel);

        // The first octet is limited to 1 to 254 and the last octet to 0 to 254, so the spinner
        // itself blocks a leading zero and the .255 host part. The middle octets allow the full 0
        // to 255 range.
        ipSpinners[0] = new JSpinner(new SpinnerNumberModel(192, 1, 254, 1));
        ipSpinners[1] = new JSpinner(new SpinnerNumberModel(168, 0, 255, 1));
        ipSpinners[2] = new JSpinner(new SpinnerNumberModel(168, 0, 255, 1));
        ipSpinners[3] = new JSpinner(new SpinnerNumberModel(168, 0, 254, 1));

        // The first mask octet is allowed up to 255 so that masks like 255.x.x.x can be entered.
        // The spinner does not check that the mask is contiguous; the subnetMasks whitelist checks
        // that when the form is applied.
        subnetSpinners[0] = new JSpinner(new SpinnerNumberModel(255, 1, 255, 1));
        subnetSpinners[1] = new JSpinner(new SpinnerNumberModel(255, 0, 255, 1));
        subnetSpinners[2] = new JSpinner(new SpinnerNumberModel(255, 0, 255, 1));
        subnetSpinners[3] = new JSpinner(new SpinnerNumberModel(255, 0, 255, 1));

        gatewaySpinners[0] = new JSpinner(new SpinnerNumberModel(192, 1, 254, 1));
        gatewaySpinners[1] = new JSpinner(new SpinnerNumberModel(168, 0, 255, 1));
        gatewaySpinners[2] = new JSpinner(new SpinnerNumberModel(168, 0, 255, 1));
        gatewaySpinners[3] = new JSpinner(new SpinnerNumberModel(1, 0, 254, 1));

        for (int i = 0; i < 4; i++) {
            ipSpinners[i].setToolTipText("IP address of the gateways");
            // Places the spinners 64 pixels apart (54 wide plus a 10-pixel gap). The x positions
            // are 169, 233, 297 and 361, so the last spinner ends at 415, which is 10 pixels
            // inside the 425-wide panel.
            ipSpinners[i].setBounds(169 + i * 54 + i * 10, 15, 54, 30);
            ipPanel.add(ipSpinners[i]);

            subnetSpinners[i].setToolTipText("Subnetmask of the gateways");
            subnetSpinners[i].setBounds(169 + i * 54 + i * 10, 15, 54, 30);
            subnetPanel.add(subnetSpinners[i]);

            gatewaySpinners[i].setToolTipText("Network gateway");
            gatewaySpinners[i].setBounds(169 + i * 54 + i * 10, 15, 54, 30);
            gatewayPanel.add(gatewaySpinners[i]);
        }

        hostnamePanel = new JPanel();
        hostnamePanel.setLayout(null);
        hostnamePanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Hostname", TitledBorder.LEADING,
                TitledBorder.TOP, null, null));
        hostnamePanel.setBounds(0, 241, 425, 55);
        networkTab.add(hostnamePanel);

        hostNameField = new JTextField();
        hostNameField.setToolTipText("Hostname of the gateway");
        hostNameField.setHorizontalAlignment(SwingConstants.RIGHT);
        hostNameField.setColumns(10);
        hostNameField.setBounds(169, 15, 246, 30);
        hostnamePanel.add(hostNameField);

        meshTab = new JPanel();
        tabbedPane.addTab("Mesh", null, meshTab, null);
        meshTab.setLayout(null);

        meshSettingsPanel = new JPanel();
        meshSettingsPanel.setToolTipText("Mesh settings");
        meshSettingsPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Settings",
                TitledBorder.LEADING, TitledBorder.TOP, null, null));
        meshSettingsPanel.setLayout(null);
        meshSettingsPanel.setBounds(0, 3, 425, 230);
        meshTab.add(meshSettingsPanel);

        // Starts unchecked and disabled. Its action command sends it through updateMeshState,
        // which switches the form between wired/WLAN editing and mesh editing.
        meshEnabledCheckBox = new JCheckBox("enabled");
        meshEnabledCheckBox.setToolTipText(
                "<html>Enables/Disables WiFi mesh.<br>" + "<b>CAUTION:</b> The IP addresses need to be static to use mesh!</html>");
        meshEnabledCheckBox.setBounds(6, 15, 76, 23);
        meshSettingsPanel.add(meshEnabledCheckBox);
        meshEnabledCheckBox.setSelected(false);
        meshEnabledCheckBox.setEnabled(false);
        meshEnabledCheckBox.setActionCommand("meshenabled");
        meshEnabledCheckBox.addActionListener(this);

        // Starts selected. While mesh is on, its state decides whether updateMeshState enables the
        // spanning tree combo and the bridge IP spinners.
        meshBridgeCheckBox = new JCheckBox("brdige");
        meshBridgeCheckBox.setToolTipText("<html>Enables/Disables bridge mode.<br>In bridge mode the eBox will bridge the "
                + "WiFi mesh network to a wired LAN.<br><b>" + "CAUTION:</b> In bridge mode the eBox requires two IP "
                + "addresses!<br>For more than one bridge per network, </b>" + "spanning tree<b> has to be active!</html>");
        meshBridgeCheckBox.setBounds(95, 15, 76, 23);
        meshBridgeCheckBox.setSelected(true);
        meshBridgeCheckBox.setEnabled(false);
        meshBridgeCheckBox.setActionCommand("meshbridge");
        meshBridgeCheckBox.addActionListener(this);
        meshSettingsPanel.add(meshBridgeCheckBox);

        // Limited to 1 to 255. applyFieldsToGateway stores the value through setMeshId, and
        // loadFieldsFromGateway copies it back.
        meshNetworkIdSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 255, 1));
        meshNetworkIdSpinner.setToolTipText("<html>ID for the WiFi mesh network.<br>" + "To create seperate WiFi mesh "
                + "networks that do not communicate with each other,<br>" + "different IDs are required</html>");
        meshNetworkIdSpinner.setBounds(302, 16, 113, 20);
        meshSettingsPanel.add(meshNetworkIdSpinner);
        meshNetworkIdSpinner.setEnabled(false);

        JLabel lblNetworkId = new JLabel("Network ID:");
        lblNetworkId.setHorizontalAlignment(SwingConstants.RIGHT);
        lblNetworkId.setBounds(195, 19, 97, 14);
        meshSettingsPanel.add(lblNetworkId);

        // The index stored through setMeshNetwork is 0 for class C, 1 for B and 2 for A. Inserting
        // or reordering items here would change that stored value.
        networkClassCombo = new JComboBox<String>();
        networkClassCombo.setBounds(302, 47, 113, 20);
        meshSettingsPanel.add(networkClassCombo);
        networkClassCombo.setToolTipText(
                "<html>Network Class.<br>C, 256 clients, " + "255.255.255.0<br>B, 65534 clients, 255.255.0.0<br>A, 16777216 "
                        + "clients, 255.0.0.0</html>");
        networkClassCombo.addItem("C (/24)");
        networkClassCombo.addItem("B (/16)");
        networkClassCombo.addItem("A (/8)");
        ((JLabel) networkClassCombo.getRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
        networkClassCombo.setEnabled(false);

        // The spinner allows channels 1 to 165. It does not check which channels a given band
        // permits.
        wifiChannelSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 165, 1));
        wifiChannelSpinner.setBounds(302, 78, 113, 20);
        meshSettingsPanel.add(wifiChannelSpinner);
        wifiChannelSpinner.setToolTipText("<html>WiFi channel for the mesh network.<br>" + "Selecting the proper "
                + "<b>WiFi channel</b> can significantly<br>" + "improve your WiFi coverage and performance.<br>"
                + "In the 2.4 GHz band, 1, 6, and 11 are the only non-overlapping channels.<br>"
                + "Selecting one or more of these channels is an important part of setting up your network correctly.</html>");
        wifiChannelSpinner.setEnabled(false);

        JLabel lblNetworkType = new JLabel("Network class:");
        lblNetworkType.setBounds(195, 50, 97, 14);
        meshSettingsPanel.add(lblNetworkType);
        lblNetworkType.setHorizontalAlignment(SwingConstants.RIGHT);

        JLabel lblNetworkChannel = new JLabel("WiFi channel:");
        lblNetworkChannel.setBounds(105, 81, 187, 14);
        meshSettingsPanel.add(lblNetworkChannel);
        lblNetworkChannel.setHorizontalAlignment(SwingConstants.RIGHT);

        txPowerCombo = new JComboBox<String>();
        txPowerCombo.setBounds(302, 110, 113, 20);
        meshSettingsPanel.add(txPowerCombo);
        txPowerCombo.setToolTipText("<html>Transmit power for the mesh network.<br>" + "The maximum transmit power is "
                + "limited the WiFi hardware and the FCC regulations of your country.<br>"
                + "<b>CAUTION:</b> Please check your local FCC regulations before increasing the TX power.</html>");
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
        // The transmit power is stored as the combo index, not as a dB number. Index 2 ("20 db")
        // is the default, so a new gateway sends 2 through setMeshTxpower unless the user changes
        // it.
        txPowerCombo.setSelectedIndex(2);

        spanningTreeCombo = new JComboBox<String>();
        spanningTreeCombo.setBounds(302, 141, 113, 20);
        meshSettingsPanel.add(spanningTreeCombo);
        spanningTreeCombo.setToolTipText("<html>Activate/Deactivate the Spanning Tree Protocol.<br>"
                + "The Spanning Tree Protocol (STP) is a network protocol that builds a loop-free<br>"
                + "logical topology for Ethernet networks.<br>" + "The basic function of STP is to prevent bridge loops<br>"
                + "and the broadcast radiation that results from them.<br>" + "<b>CAUTION:</b> STP is required for more "
                + "than one bridge in the network.</html>");
        // applyFieldsToGateway treats only index 1 ("enabled") as turning spanning tree on. Any
        // other index turns it off.
        spanningTreeCombo.addItem("disabled");
        spanningTreeCombo.addItem("enabled");
        spanningTreeCombo.setEnabled(false);

        JLabel lblTxPower = new JLabel("TX power:");
        lblTxPower.setBounds(105, 113, 187, 14);
        meshSettingsPanel.add(lblTxPower);
        lblTxPower.setHorizontalAlignment(SwingConstants.RIGHT);

        spanningTreeLabel = new JLabel("Spanning Tree:");
        spanningTreeLabel.setBounds(105, 144, 187, 14);
        meshSettingsPanel.add(spanningTreeLabel);
        spanningTreeLabel.setHorizontalAlignment(SwingConstants.RIGHT);

        JPanel panel_mesh_wirelessIP = new JPanel();
        panel_mesh_wirelessIP.setBounds(6, 167, 415, 55);
        meshSettingsPanel.add(panel_mesh_wirelessIP);
        panel_mesh_wirelessIP.setLayout(null);
        panel_mesh_wirelessIP.setToolTipText("IP address for the wireless mesh network");
        panel_mesh_wirelessIP.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Wireless IP",
                TitledBorder.LEADING, TitledBorder.TOP, null, null));
        ((JLabel) spanningTreeCombo.getRenderer()).setHorizontalAlignment(SwingConstants.CENTER);

        JPanel panel_mesh_wired = new JPanel();
        panel_mesh_wired.setLayout(null);
        panel_mesh_wired.setToolTipText("IP configuration for the eBox");
        panel_mesh_wired.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "IP configuration",
                TitledBorder.LEADING, TitledBorder.TOP, null, null));
        panel_mesh_wired.setBounds(0, 233, 425, 240);
        meshTab.add(panel_mesh_wired);

        meshIpPanel = new JPanel();
        meshIpPanel.setToolTipText("IP address of the eBox (wired)");
        meshIpPanel.setLayout(null);
        meshIpPanel.setBorder(
                new TitledBorder(UIManager.getBorder("TitledBorder.border"), "IP", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        meshIpPanel.setBounds(5, 15, 415, 55);
        panel_mesh_wired.add(meshIpPanel);

        meshHostnamePanel = new JPanel();
        meshHostnamePanel.setToolTipText("Hostname of the eBox");
        meshHostnamePanel.setLayout(null);
        meshHostnamePanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Hostname", TitledBorder.LEADING,
                TitledBorder.TOP, null, null));
        meshHostnamePanel.setBounds(5, 180, 415, 55);
        panel_mesh_wired.add(meshHostnamePanel);

        // These defaults are placeholders that loadFieldsFromGateway overwrites only when the
        // gateway reports mesh enabled. For a gateway without mesh they stay as built.
        meshIpSpinners[0] = new JSpinner(new SpinnerNumberModel(192, 1, 254, 1));
        meshIpSpinners[1] = new JSpinner(new SpinnerNumberModel(168, 0, 255, 1));
        meshIpSpinners[2] = new JSpinner(new SpinnerNumberModel(1, 0, 255, 1));
        meshIpSpinners[3] = new JSpinner(new SpinnerNumberModel(10, 0, 254, 1));

        meshSubnetSpinners[0] = new JSpinner(new SpinnerNumberModel(255, 1, 255, 1));
        meshSubnetSpinners[1] = new JSpinner(new SpinnerNumberModel(255, 0, 255, 1));
        meshSubnetSpinners[2] = new JSpinner(new SpinnerNumberModel(255, 0, 255, 1));
        meshSubnetSpinners[3] = new JSpinner(new SpinnerNumberModel(255, 0, 255, 1));

        meshGatewaySpinners[0] = new JSpinner(new SpinnerNumberModel(192, 1, 254, 1));
        meshGatewaySpinners[1] = new JSpinner(new SpinnerNumberModel(168, 0, 255, 1));
        meshGatewaySpinners[2] = new JSpinner(new SpinnerNumberModel(1, 0, 255, 1));
        meshGatewaySpinners[3] = new JSpinner(new SpinnerNumberModel(1, 0, 254, 1));

        meshBridgeIpSpinners[0] = new JSpinner(new SpinnerNumberModel(192, 1, 254, 1));
        meshBridgeIpSpinners[1] = new JSpinner(new SpinnerNumberModel(168, 0, 255, 1));
        meshBridgeIpSpinners[2] = new JSpinner(new SpinnerNumberModel(1, 0, 255, 1));
        meshBridgeIpSpinners[3] = new JSpinner(new SpinnerNumberModel(11, 0, 254, 1));

        JPanel panel_mesh_wiredSubnet = new JPanel();
        panel_mesh_wiredSubnet.setBounds(5, 70, 415, 55);
        panel_mesh_wiredSubnet.setToolTipText("Subnet Mask of the network");
        panel_mesh_wired.add(panel_mesh_wiredSubnet);
        panel_mesh_wiredSubnet.setLayout(null);
        panel_mesh_wiredSubnet.setBorder(
                new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Subnet", TitledBorder.LEADING, TitledBorder.TOP, null,
                        null));

        JPanel panel_mesh_wiredGateway = new JPanel();
        panel_mesh_wiredGateway.setBounds(5, 125, 415, 55);
        panel_mesh_wiredGateway.setToolTipText("Network gateway");
        panel_mesh_wired.add(panel_mesh_wiredGateway);
        panel_mesh_wiredGateway.setLayout(null);
        panel_mesh_wiredGateway.setBorder(
                new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Gateway", TitledBorder.LEADING, TitledBorder.TOP, null,
                        null));

        for (int i = 0; i < 4; i++) {
            // Uses the same 64-pixel step as the wired spinners, but starting at 159 because these
            // panels are 415 wide. That gives x positions 159, 223, 287 and 351, so the last
            // spinner ends at 405.
            meshIpSpinners[i].setBounds(159 + i * 54 + i * 10, 15, 54, 30);
            meshIpSpinners[i].setEnabled(false);
            panel_mesh_wirelessIP.add(meshIpSpinners[i]);

            meshSubnetSpinners[i].setBounds(159 + i * 54 + i * 10, 15, 54, 30);
            meshSubnetSpinners[i].setEnabled(false);
            panel_mesh_wiredSubnet.add(meshSubnetSpinners[i]);

            meshGatewaySpinners[i].setBounds(159 + i * 54 + i * 10, 15, 54, 30);
            meshGatewaySpinners[i].setEnabled(false);
            panel_mesh_wiredGateway.add(meshGatewaySpinners[i]);

            meshBridgeIpSpinners[i].setBounds(159 + i * 54 + i * 10, 15, 54, 30);
            meshBridgeIpSpinners[i].setEnabled(false);
            meshIpPanel.add(meshBridgeIpSpinners[i]);
        }

        meshHostnameField = new JTextField();
        meshHostnameField.setToolTipText("Hostname of the eBox");
        meshHostnameField.setHorizontalAlignment(SwingConstants.RIGHT);
        meshHostnameField.setColumns(10);
        meshHostnameField.setBounds(159, 15, 246, 30);
        meshHostnameField.setEnabled(false);
        meshHostnamePanel.add(meshHostnameField);

        settingsTab = new JPanel();
        tabbedPane.addTab("Settings", null, settingsTab, null);
        settingsTab.setLayout(null);

        gatewayInfoPanel = new JPanel();
        gatewayInfoPanel
                .setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Gateway Info:", TitledBorder.LEADING,
                        TitledBorder.TOP, null, null));
        gatewayInfoPanel.setBounds(0, 10, 425, 461);
        gatewayInfoPanel.setToolTipText("Radio and BACnet settings");
        settingsTab.add(gatewayInfoPanel);
        gatewayInfoPanel.setLayout(null);

        // Hidden by default. loadFieldsFromGateway shows it and narrows the firmware field when
        // the gateway reports an update is available.
        updateButton = new JButton("update");
        updateButton.setBounds(316, 102, 99, 25);
        updateButton.setActionCommand("update");
        updateButton.addActionListener(this);
        updateButton.setVisible(false);
        gatewayInfoPanel.add(updateButton);

        // Read-only and not focusable. It only shows the version string that loadFieldsFromGateway
        // writes.
        firmwareField = new JTextField();
        firmwareField.setBounds(129, 102, 286, 25);
        gatewayInfoPanel.add(firmwareField);
        firmwareField.setToolTipText("Firmware version of the gateway");
        firmwareField.setHorizontalAlignment(SwingConstants.CENTER);
        firmwareField.setFocusable(false);
        firmwareField.setEditable(false);
        firmwareField.setColumns(10);
        firmwareField.setBackground(backgroundColor);
        firmwareField.setForeground(foregroundColor);

        JLabel lblFirmware = new JLabel("Firmware");
        lblFirmware.setBounds(10, 107, 109, 14);
        gatewayInfoPanel.add(lblFirmware);
        lblFirmware.setHorizontalAlignment(SwingConstants.LEFT);

        // Not editable and disabled until radio editing is turned on. Its red text makes the
        // network name, which linked sensors depend on, stand out.
        networkNameField = new JTextField();
        networkNameField.setEditable(false);
        networkNameField.setEnabled(false);
        networkNameField.setToolTipText(null);
        networkNameField.setHorizontalAlignment(SwingConstants.CENTER);
        networkNameField.setForeground(Color.RED);
        networkNameField.setColumns(10);
        networkNameField.setBackground(null);
        networkNameField.setBounds(129, 30, 286, 25);
        gatewayInfoPanel.add(networkNameField);

        JLabel lblNetwork = new JLabel("Network");
        lblNetwork.setHorizontalAlignment(SwingConstants.LEFT);
        lblNetwork.setBounds(10, 35, 109, 14);
        gatewayInfoPanel.add(lblNetwork);

        aesKeyField = new JTextField();
        aesKeyField.setEditable(false);
        aesKeyField.setEnabled(false);
        aesKeyField.setToolTipText(null);
        aesKeyField.setHorizontalAlignment(SwingConstants.CENTER);
        aesKeyField.setForeground(Color.RED);
        aesKeyField.setColumns(10);
        aesKeyField.setBackground(null);
        aesKeyField.setBounds(129, 66, 286, 25);
        gatewayInfoPanel.add(aesKeyField);

        JLabel lblAesKey = new JLabel("AES Key");
        lblAesKey.setHorizontalAlignment(SwingConstants.LEFT);
        lblAesKey.setBounds(10, 71, 109, 14);
        gatewayInfoPanel.add(lblAesKey);

        JLabel lblPowerLevel = new JLabel("Power Level");
        lblPowerLevel.setHorizontalAlignment(SwingConstants.LEFT);
        lblPowerLevel.setBounds(10, 143, 109, 14);
        gatewayInfoPanel.add(lblPowerLevel);

        JLabel lblChannel = new JLabel("Channel");
        lblChannel.setHorizontalAlignment(SwingConstants.LEFT);
        lblChannel.setBounds(10, 178, 109, 14);
        gatewayInfoPanel.add(lblChannel);

        // The nine levels are stored by index, not by dBm value. For example, "0 dBm" is index 5,
        // and applyRadioSettings compares that index with gateway.getPower().
        String[] dBm = {"-30 dBm", "-20 dBm", "-15 dBm", "-10 dBm", "-5 dBm", "0 dBm", "5 dBm", "7 dBm", "10 dBm"};
        powerLevelCombo = new JComboBox<String>();
        for (int i = 0; i < 9; i++) {
            powerLevelCombo.addItem(dBm[i]);
        }
        ((JLabel) powerLevelCombo.getRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
        powerLevelCombo.setBounds(316, 138, 99, 25);
        gatewayInfoPanel.add(powerLevelCombo);

        // The four radio channel boxes are disabled until radio editing is turned on.
        // loadFieldsFromGateway sets them from bits 0 to 3 of the gateway's channel value.
        channel3CheckBox = new JCheckBox("3");
        channel3CheckBox.setEnabled(false);
        channel3CheckBox.setBounds(342, 174, 38, 23);
        gatewayInfoPanel.add(channel3CheckBox);

        channel2CheckBox = new JCheckBox("2");
        channel2CheckBox.setEnabled(false);
        channel2CheckBox.setBounds(302, 174, 38, 23);
        gatewayInfoPanel.add(channel2CheckBox);

        channel1CheckBox = new JCheckBox("1");
        channel1CheckBox.setEnabled(false);
        channel1CheckBox.setBounds(262, 174, 38, 23);
        gatewayInfoPanel.add(channel1CheckBox);

        channel0CheckBox = new JCheckBox("0");
        channel0CheckBox.setEnabled(false);
        channel0CheckBox.setBounds(222, 174, 38, 23);
        gatewayInfoPanel.add(channel0CheckBox);

        // Index 0 maps to setFahrenheit(false) and index 1 to setFahrenheit(true).
        // loadFieldsFromGateway maps the flag back the same way.
        unitCombo = new JComboBox<String>();
        unitCombo.setBounds(129, 214, 286, 25);
        gatewayInfoPanel.add(unitCombo);
        unitCombo.addItem("Celsius");
        unitCombo.addItem("Fahrenheit");
        unitCombo.setToolTipText("Temperature unit used by the gateway");
        unitCombo.setSelectedIndex(0);

        JLabel lblUnit = new JLabel("Unit");
        lblUnit.setHorizontalAlignment(SwingConstants.LEFT);
        lblUnit.setBounds(10, 219, 109, 14);
        gatewayInfoPanel.add(lblUnit);

        locationField = new JTextField();
        locationField.setBounds(129, 296, 286, 25);
        gatewayInfoPanel.add(locationField);
        // The document is created with a maximum of 20, which sets how long a location can be
        // typed. The field stays disabled until a gateway is loaded.
        locationField.setDocument(new MaxLengthDocument(20));
        locationField.setEnabled(false);
        locationField.setToolTipText("BACnet location");
        locationField.setHorizontalAlignment(SwingConstants.RIGHT);
        locationField.setColumns(10);

        JLabel lblLocation = new JLabel("Location");
        lblLocation.setHorizontalAlignment(SwingConstants.LEFT);
        lblLocation.setBounds(10, 302, 109, 14);
        gatewayInfoPanel.add(lblLocation);

        // The upper bound 4194303 is 2^22 - 1, the largest value a 22-bit BACnet instance number
        // can hold. The same model is created again in loadFieldsFromGateway before the stored ID
        // is set.
        bacnetIdSpinner = new JSpinner(new SpinnerNumberModel(123, 1, 4194303, 1));
        bacnetIdSpinner.setBounds(330, 337, 85, 25);
        gatewayInfoPanel.add(bacnetIdSpinner);
        bacnetIdSpinner.setToolTipText("BACnet ID");

        bacnetIdLabel = new JLabel("BACnet ID");
        bacnetIdLabel.setBounds(10, 343, 85, 14);
        gatewayInfoPanel.add(bacnetIdLabel);
        bacnetIdLabel.setHorizontalAlignment(SwingConstants.LEFT);

        // Defaults to 47808, the standard BACnet/IP UDP port, and accepts any port from 1 to
        // 65535.
        bacnetPortSpinner = new JSpinner(new SpinnerNumberModel(47808, 1, 65535, 1));
        bacnetPortSpinner.setBounds(330, 378, 85, 25);
        gatewayInfoPanel.add(bacnetPortSpinner);
        bacnetPortSpinner.setToolTipText("BACnet port");

        bacnetPortLabel = new JLabel("BACnet Port");
        bacnetPortLabel.setBounds(10, 384, 85, 14);
        gatewayInfoPanel.add(bacnetPortLabel);
        bacnetPortLabel.setHorizontalAlignment(SwingConstants.LEFT);

        nameField = new JTextField();
        nameField.setToolTipText(null);
        nameField.setHorizontalAlignment(SwingConstants.RIGHT);
        nameField.setEnabled(false);
        nameField.setColumns(10);
        nameField.setBounds(129, 255, 286, 25);
        gatewayInfoPanel.add(nameField);

        JLabel lblName = new JLabel("Name");
        lblName.setHorizontalAlignment(SwingConstants.LEFT);
        lblName.setBounds(10, 261, 109, 14);
        gatewayInfoPanel.add(lblName);

        // Unlocks the network name, AES key, power level and channel boxes. refreshSensorCount
        // disables it while any sensor is linked, so the radio settings cannot change under linked
        // sensors.
        radioEditCheckBox = new JCheckBox("edit Radio settings");
        radioEditCheckBox.setActionCommand("radio");
        radioEditCheckBox.addActionListener(this);
        radioEditCheckBox.setBounds(5, 415, 194, 23);
        gatewayInfoPanel.add(radioEditCheckBox);
        ((JLabel) unitCombo.getRenderer()).setHorizontalAlignment(SwingConstants.CENTER);

        wlanPanel = new JPanel();
        wlanPanel.setBounds(0, 301, 425, 60);
        networkTab.add(wlanPanel);
        wlanPanel.setLayout(null);
        wlanPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "WLAN settings", TitledBorder.LEADING,
                TitledBorder.TOP, null, null));

        wlanPasswordField = new JPasswordField();
        // Created with a maximum of 63, the longest WPA passphrase. The field is enabled only when
        // WLAN is on and a WPA option is selected.
        wlanPasswordField.setDocument(new MaxLengthDocument(63));
        wlanPasswordField.setToolTipText("WLAN password of the gateway");
        wlanPasswordField.setHorizontalAlignment(SwingConstants.RIGHT);
        wlanPasswordField.setColumns(10);
        wlanPasswordField.setBounds(295, 19, 120, 30);
        wlanPanel.add(wlanPasswordField);

        wlanSsidField = new JTextField();
        // Created with a maximum of 32, the longest SSID that 802.11 allows.
        wlanSsidField.setDocument(new MaxLengthDocument(32));
        wlanSsidField.setToolTipText("WLAN SSID");
        wlanSsidField.setHorizontalAlignment(SwingConstants.RIGHT);
        wlanSsidField.setColumns(10);
        wlanSsidField.setBounds(88, 19, 120, 30);
        wlanPanel.add(wlanSsidField);

        wlanPasswordLabel = new JLabel("Password:");
        wlanPasswordLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        wlanPasswordLabel.setBounds(218, 27, 67, 14);
        wlanPanel.add(wlanPasswordLabel);

        ssidLabel = new JLabel("SSID:");
        ssidLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        ssidLabel.setBounds(10, 27, 68, 14);
        wlanPanel.add(ssidLabel);

        macPanel = new JPanel();
        macPanel.setLayout(null);
        macPanel.setBorder(
                new TitledBorder(UIManager.getBorder("TitledBorder.border"), "MAC address", TitledBorder.LEADING, TitledBorder.TOP, null,
                        null));
        macPanel.setBounds(0, 366, 425, 95);
        networkTab.add(macPanel);

        macField = new JTextField();
        macField.setFont(new Font("Tahoma", Font.PLAIN, 17));
        macField.setHorizontalAlignment(SwingConstants.CENTER);
        macField.setEditable(false);
        macField.setBounds(10, 26, 405, 47);
        macField.setToolTipText("MAC address of the gateway");
        macPanel.add(macField);
        macField.setColumns(10);
        rebootButton.addActionListener(this);

        wamTab = new JPanel();
        wamTab.setLayout(null);
        tabbedPane.addTab("WAM", null, wamTab, null);

        mqttPanel = new JPanel();
        mqttPanel.setBorder(
                new TitledBorder(UIManager.getBorder("TitledBorder.border"), "MQTT Settings:", TitledBorder.LEADING, TitledBorder.TOP,
                        null, null));
        mqttPanel.setBounds(0, 10, 425, 461);
        mqttPanel.setToolTipText("Settings to connect to WAM via MQTT");
        wamTab.add(mqttPanel);
        mqttPanel.setLayout(null);

        // The three MQTT modes are stored as 0 (off), 1 (WAM) and 2 (local). All three buttons
        // share the "mqtt" command, so one handler re-reads which one is selected.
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

        // Grouping makes the three modes mutually exclusive. No button is selected until
        // loadFieldsFromGateway selects one from the stored mode.
        ButtonGroup mqttGroup = new ButtonGroup();
        mqttGroup.add(offRadio);
        mqttGroup.add(wamRadio);
        mqttGroup.add(localRadio);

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

        JLabel lblNewLabel = new JLabel("URL");
        lblNewLabel.setBounds(10, 219, 104, 20);
        mqttPanel.add(lblNewLabel);

        JLabel lblUser = new JLabel("User");
        lblUser.setBounds(11, 258, 104, 20);
        mqttPanel.add(lblUser);

        JLabel lblPassword_2 = new JLabel("Password");
        lblPassword_2.setBounds(10, 299, 104, 20);
        mqttPanel.add(lblPassword_2);

        sensorsTab = new JPanel();
        sensorsTab.setLayout(null);
        tabbedPane.addTab("Sensors", null, sensorsTab, null);

        // Receives the static gateway, which is still null when the first instance is built.
        // loadFieldsFromGateway rebinds the list with setDevice and turns dropping on once a
        // gateway is loaded.
        sensorsList = new SensorListPanel(gateway);
        sensorsScrollPane = sensorsList.getScrollPane();
        sensorsScrollPane.setEnabled(false);
        sensorsList.setDropEnabled(false);
        sensorsScrollPane.setBounds(3, 38, 420, 430);
        sensorsTab.add(sensorsScrollPane);

        sensorsLabel = new JLabel("Sensors:");
        sensorsLabel.setBounds(10, 11, 220, 14);
        sensorsTab.add(sensorsLabel);

        fdrTab = new JPanel();
        tabbedPane.addTab("FDR", null, fdrTab, null);
        fdrTab.setLayout(null);

        fdrPanel = new JPanel();
        fdrPanel.setBorder(new TitledBorder(null, "Foreign Device Registration", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        fdrPanel.setToolTipText("FDR settings");
        fdrPanel.setBounds(0, 11, 425, 388);
        fdrTab.add(fdrPanel);
        fdrPanel.setLayout(null);

        bbmdIpPanel = new JPanel();
        bbmdIpPanel.setLayout(null);
        bbmdIpPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "BBMD IP address", TitledBorder.LEADING,
                TitledBorder.TOP, null, null));
        bbmdIpPanel.setBounds(3, 100, 419, 55);
        fdrPanel.add(bbmdIpPanel);

        // When FDR is on and the user registers, these four octets are the BBMD address sent with
        // the registration. An all-zero address means no registration: the "register" handler
        // refuses it, and updateBbmdStatus shows FDR as off.
        bbmdSpinners[0] = new JSpinner(new SpinnerNumberModel(192, 1, 254, 1));
        bbmdSpinners[1] = new JSpinner(new SpinnerNumberModel(168, 0, 254, 1));
        bbmdSpinners[2] = new JSpinner(new SpinnerNumberModel(168, 0, 254, 1));
        bbmdSpinners[3] = new JSpinner(new SpinnerNumberModel(168, 0, 254, 1));

        for (int i = 0; i < 4; i++) {
            bbmdSpinners[i].setToolTipText("IP address of the BBMD router");
            bbmdSpinners[i].setBounds(169 + i * 54 + i * 10, 15, 54, 30);
            bbmdSpinners[i].setEnabled(false);
            bbmdIpPanel.add(bbmdSpinners[i]);
        }

        bbmdPortPanel = new JPanel();
        bbmdPortPanel.setLayout(null);
        bbmdPortPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "BBMD port", TitledBorder.LEADING,
                TitledBorder.TOP, null, null));
        bbmdPortPanel.setBounds(3, 162, 419, 55);
        fdrPanel.add(bbmdPortPanel);

        bbmdPortSpinner = new JSpinner(new SpinnerNumberModel(47808, 1, 65535, 1));
        bbmdPortSpinner.setToolTipText("Port of the BBMD router");
        bbmdPortSpinner.setBounds(242, 15, 170, 30);
        bbmdPortSpinner.setEnabled(false);
        bbmdPortPanel.add(bbmdPortSpinner);

        ttlPanel = new JPanel();
        ttlPanel.setLayout(null);
        ttlPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Time-To-Life", TitledBorder.LEADING,
                TitledBorder.TOP, null, null));
        ttlPanel.setBounds(3, 228, 419, 55);
        fdrPanel.add(ttlPanel);

        // Defaults to 60 and accepts 1 to 3600. Its value is copied into the gateway by the
        // "register" handler through setBbmdTtl.
        ttlSpinner = new JSpinner(new SpinnerNumberModel(60, 1, 3600, 1));
        ttlSpinner.setToolTipText("TTL for the registration");
        ttlSpinner.setBounds(242, 15, 170, 30);
        ttlPanel.add(ttlSpinner);

        // Disabled until updateBbmdStatus runs for a loaded gateway. Its handler enables or
        // disables the BBMD inputs and zeroes the address when it is unticked.
        fdrActiveCheckBox = new JCheckBox("FDR active");
        fdrActiveCheckBox.setEnabled(false);
        fdrActiveCheckBox.addActionListener(this);
        fdrActiveCheckBox.setActionCommand("fdractive");
        fdrActiveCheckBox.setSelected(false);
        fdrActiveCheckBox.setBounds(15, 305, 170, 30);
        fdrPanel.add(fdrActiveCheckBox);

        bbmdRegisterButton = new JButton("Register");
        bbmdRegisterButton.setActionCommand("register");
        bbmdRegisterButton.setEnabled(false);
        bbmdRegisterButton.addActionListener(this);
        bbmdRegisterButton.setBounds(245, 305, 170, 30);
        fdrPanel.add(bbmdRegisterButton);

        bbmdStatusPanel = new JPanel();
        bbmdStatusPanel.setLayout(null);
        bbmdStatusPanel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "BBMD status", TitledBorder.LEADING,
                TitledBorder.TOP, null, null));
        bbmdStatusPanel.setToolTipText("Status of the BBMD registration");
        bbmdStatusPanel.setBounds(3, 32, 419, 55);
        fdrPanel.add(bbmdStatusPanel);

        bbmdStatusField = new JTextField();
        bbmdStatusField.setFont(new Font("Tahoma", Font.BOLD | Font.ITALIC, 11));
        bbmdStatusField.setHorizontalAlignment(SwingConstants.CENTER);
        bbmdStatusField.setToolTipText("Status of the BBMD registration");
        bbmdStatusField.setEditable(false);
        bbmdStatusField.setBounds(78, 15, 333, 30);
        bbmdStatusPanel.add(bbmdStatusField);
        bbmdStatusField.setColumns(10);

        // Wired to the "unregister" command, which sends sendDeviceReset for the current gateway.
        bbmdUnregisterButton = new JButton("Register");
        bbmdUnregisterButton.setActionCommand("unregister");
        bbmdUnregisterButton.setEnabled(false);
        bbmdUnregisterButton.addActionListener(this);
        bbmdUnregisterButton.setBounds(245, 346, 170, 25);
        fdrPanel.add(bbmdUnregisterButton);

        // Backup Tab
        backupTab = new JPanel();
        tabbedPane.addTab("Backup", null, backupTab, null);
        backupTab.setLayout(null);

        JPanel panel_backup = new JPanel();
        panel_backup
                .setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Backup", TitledBorder.LEADING, TitledBorder.TOP,
                        null, null));
        panel_backup.setBounds(0, 108, 425, 86);
        backupTab.add(panel_backup);
        panel_backup.setLayout(null);

        backupButton = new JButton("Backup");
        backupButton.setActionCommand("backup");
        backupButton.addActionListener(this);
        backupButton.setBounds(295, 29, 120, 30);
        backupButton.setEnabled(false);
        panel_backup.add(backupButton);

        JPanel panel_restore = new JPanel();
        panel_restore.setLayout(null);
        panel_restore
                .setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Restore", TitledBorder.LEADING, TitledBorder.TOP,
                        null, null));
        panel_restore.setBounds(0, 205, 425, 86);
        backupButton.setEnabled(false);
        backupTab.add(panel_restore);

        restoreButton = new JButton("Restore");
        restoreButton.setActionCommand("restore");
        restoreButton.addActionListener(this);
        restoreButton.setBounds(295, 29, 120, 30);
        restoreButton.setEnabled(false);
        panel_restore.add(restoreButton);

        JPanel panel_type = new JPanel();
        panel_type.setLayout(null);
        panel_type.setBorder(
                new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Type", TitledBorder.LEADING, TitledBorder.TOP, null,
                        null));
        panel_type.setBounds(0, 11, 425, 86);
        backupTab.add(panel_type);

        localTypeCheckBox = new JCheckBox("Local");
        localTypeCheckBox.setBounds(99, 34, 97, 42);
        localTypeCheckBox.setIcon(new ImageIcon(SensorImages.getImage("hdd_nsel.png")));
        localTypeCheckBox.setSelectedIcon(new ImageIcon(SensorImages.getImage("hdd_sel.png")));
        localTypeCheckBox.setRolloverIcon(new ImageIcon(SensorImages.getImage("hdd_nsel_r.png")));
        localTypeCheckBox.setRolloverSelectedIcon(new ImageIcon(SensorImages.getImage("hdd_sel_r.png")));
        localTypeCheckBox.setFocusable(false);
        localTypeCheckBox.setContentAreaFilled(false);
        localTypeCheckBox.setBorder(BorderFactory.createEmptyBorder());
        panel_type.add(localTypeCheckBox);

        cloudTypeCheckBox = new JCheckBox("Cloud");
        cloudTypeCheckBox.setBounds(246, 34, 97, 42);
        cloudTypeCheckBox.setIcon(new ImageIcon(SensorImages.getImage("cloud_nsel.png")));
        cloudTypeCheckBox.setSelectedIcon(new ImageIcon(SensorImages.getImage("cloud_sel.png")));
        cloudTypeCheckBox.setRolloverIcon(new ImageIcon(SensorImages.getImage("cloud_nsel_r.png")));
        cloudTypeCheckBox.setRolloverSelectedIcon(new ImageIcon(SensorImages.getImage("cloud_sel_r.png")));
        cloudTypeCheckBox.setFocusable(false);
        cloudTypeCheckBox.setContentAreaFilled(false);
        cloudTypeCheckBox.setBorder(BorderFactory.createEmptyBorder());
        panel_type.add(cloudTypeCheckBox);

        // Grouping makes Local and Cloud mutually exclusive, with Local selected by default. Only
        // the Cloud selection is read, by the backup and restore handlers.
        ButtonGroup bgType = new ButtonGroup();
        bgType.add(localTypeCheckBox);
        bgType.add(cloudTypeCheckBox);
        localTypeCheckBox.setSelected(true);
        localTypeCheckBox.setActionCommand("type");
        cloudTypeCheckBox.setActionCommand("type");
        localTypeCheckBox.addActionListener(this);
        cloudTypeCheckBox.addActionListener(this);

    }

    /**
     * The order matters. The outgoing gateway first receives the current widget values (this does
     * nothing if it is null), and only then is the shared field replaced and the form refilled.
     * Reversing the order would write the old gateway's form into the new gateway.
     */
    public final void setGateway(GatewayConfig newGateway) {
        applyFieldsToGateway();

        gateway = newGateway;
        loadFieldsFromGateway();
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        switch (event.getActionCommand()) {
        case "reset":
            int dialogResult = JOptionPane.showConfirmDialog(AirConfig.getFrame(), "Reboot gateway?", "Reboot",
                                                             JOptionPane.OK_CANCEL_OPTION);
            // showConfirmDialog returns 0 (OK_OPTION) when OK is pressed. Cancel or closing the
            // dialog gives a different value, so nothing is sent.
            if (dialogResult == 0) {
                // After the reboot command is sent, the gateway is removed from DeviceManager and
                // from the gateway list, so it appears again only if it is found anew.
                BroadcastSender.sendQuery(gateway.getSerial());
                DeviceManager.removeGatewayDevice(gateway);
                GatewayListPanel.deleteSelected();
            }
            break;
        case "request":
            // Clears the gateway's sensor list and stores the typed password through
            // setPasswordKey. Nothing is sent to the gateway here.
            gateway.clearSensors();
            gateway.setPasswordKey(configPasswordField.getText());
            break;
        case "send":
            // applyFieldsToGateway runs first so that subnetValid and the gateway fields reflect
            // the form. The sensor info is registered with DeviceManager before the subnet check,
            // so it is recorded even when the broadcast is refused.
            applyFieldsToGateway();
            DeviceManager.addSensorInfo(gateway.getSerial(), gateway.getNetworkID(), gateway.getAes(), gateway.getName(),
                                         gateway.getLocation(), 99, gateway.getChannel());

            if (subnetValid) {
                BroadcastSender.sendGatewayConfig(gateway);
            } else {
                JOptionPane.showMessageDialog(AirConfig.getFrame(), "Invalid subnet mask!", "Network error",
                                              JOptionPane.ERROR_MESSAGE);
            }

            break;
        case "dhcp":
            updateDhcpState();
            break;
        case "factory":
            // Both branches do the same thing on confirm. They differ only in the warning shown
            // when sensors are still linked. The reset sends the typed configuration password,
            // then removes the gateway locally just as a reboot does.
            if (gateway.getLearnedDevices().size() > 0) {
                int confirm = JOptionPane.showConfirmDialog(
                        AirConfig.getFrame(), "<html><b>There are still sensors linked to this gateway!</b>" + "<br>"
                                + "Factory reset anyway?</html>",
                        "Factory reset", JOptionPane.OK_CANCEL_OPTION);
                if (confirm == 0) {
                    BroadcastSender.sendPassword(gateway.getSerial(), configPasswordField.getText());
                    DeviceManager.removeGatewayDevice(gateway);
                    GatewayListPanel.deleteSelected();
                }

            } else {
                int confirm = JOptionPane.showConfirmDialog(AirConfig.getFrame(), "Factory reset gateway?", "Factory reset",
                                                            JOptionPane.OK_CANCEL_OPTION);
                if (confirm == 0) {
                    BroadcastSender.sendPassword(gateway.getSerial(), configPasswordField.getText());
                    DeviceManager.removeGatewayDevice(gateway);
                    GatewayListPanel.deleteSelected();
                }
            }
            break;
        case "wlan":
            updateWlanState();
            break;
        case "ede":
            EdeExportFrame ede = new EdeExportFrame(gateway);
            ede.setVisible(true);
            break;
        case "encryption":
            updateEncryptionState();
            break;
        case "mqtt":
            // The URL, user and password fields are editable only in WAM mode. Off and local clear
            // them when applied, so editing them in those modes would have no effect.
            if (!localRadio.isSelected() && !offRadio.isSelected()) {
                mqttUrlField.setEnabled(true);
                mqttUserField.setEnabled(true);
                mqttPasswordField.setEnabled(true);
            } else {
                mqttUrlField.setEnabled(false);
                mqttUserField.setEnabled(false);
                mqttPasswordField.setEnabled(false);
            }
            break;
        case "fdractive":
            // All BBMD inputs and both register buttons follow the check box.
            boolean enabled = fdrActiveCheckBox.isSelected();
            for (int i = 0; i < 4; i++) {
                bbmdSpinners[i].setEnabled(enabled);
            }

            bbmdPortSpinner.setEnabled(enabled);
            ttlSpinner.setEnabled(enabled);
            bbmdRegisterButton.setEnabled(enabled);
            bbmdUnregisterButton.setEnabled(enabled);

            // Unticking writes zeros to the address. applyFieldsToGateway copies those zeros into
            // the gateway, and updateBbmdStatus reads an all-zero address as FDR off.
            if (!enabled) {
                for (int i = 0; i < 4; i++) {
                    bbmdSpinners[i].setValue(0);
                }
            }

            break;
        case "register":
            // commitEdit pushes text that was typed but not yet confirmed into each spinner's
            // model, so that getValue sees it. Text that cannot be parsed is ignored, and the
            // previous value is kept.
            for (int i = 0; i < bbmdSpinners.length; i++) {
                try {
                    bbmdSpinners[i].commitEdit();
                } catch (Exception ignored) {
                }
            }
            try {
                bbmdPortSpinner.commitEdit();
            } catch (Exception ignored) {
            }
            try {
                ttlSpinner.commitEdit();
            } catch (Exception ignored) {
            }

            // Port and TTL are written before the address is checked. A registration refused for
            // an all-zero address still updates those two values on the gateway.
            gateway.setBbmdPort((Integer) bbmdPortSpinner.getValue());
            gateway.setBbmdTtl((Integer) ttlSpinner.getValue());
            if (!((Integer) bbmdSpinners[0].getValue() == 0 && (Integer) bbmdSpinners[1].getValue() == 0
                    && (Integer) bbmdSpinners[2].getValue() == 0 && (Integer) bbmdSpinners[3].getValue() == 0)) {
                gateway.setBbmdIp(0, (Integer) bbmdSpinners[0].getValue());
                gateway.setBbmdIp(1, (Integer) bbmdSpinners[1].getValue());
                gateway.setBbmdIp(2, (Integer) bbmdSpinners[2].getValue());
                gateway.setBbmdIp(3, (Integer) bbmdSpinners[3].getValue());
                gateway.setBbmdPort((Integer) bbmdPortSpinner.getValue());
                gateway.setBbmdTtl((Integer) ttlSpinner.getValue());
            } else {
                JOptionPane.showMessageDialog(null, "Invalid IP address!", "BBMD error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            // Yellow "Request Sent" marks a request still waiting for an answer. updateBbmdStatus
            // replaces it with the gateway's reported state the next time the form is loaded.
            bbmdStatusField.setBackground(Color.yellow);
            bbmdStatusField.setForeground(Color.black);
            BroadcastSender.sendDeviceSettings(gateway);
            bbmdStatusField.setText("Request Sent");
            break;
        case "unregister":
            // Sends sendDeviceReset for the gateway and shows the same yellow pending status as
            // registering, without changing any stored BBMD values.
            BroadcastSender.sendDeviceReset(gateway);
            bbmdStatusField.setText("Request Sent");
            bbmdStatusField.setBackground(Color.yellow);
            bbmdStatusField.setForeground(Color.black);
            break;
        case "update":
            // Asks for confirmation, naming the version from AppSettings.latestFirmwareVersion.
            // The update itself runs on a SwingWorker so that the event thread is not blocked
            // while FirmwareUpdater works.
            int res = JOptionPane.showConfirmDialog(AirConfig.getFrame(),
                                                    "Update to " + AppSettings.latestFirmwareVersion + "?", "Firmware update",
                                                    JOptionPane.OK_CANCEL_OPTION);
            if (res == 0) {
                SwingWorker<Void, Integer> task = new SwingWorker<Void, Integer>() {

                    @Override
                    protected Void doInBackground() throws Exception {
                        // These property changes go to the listeners registered on the task. The
                        // ProgressDialog below is given this task and shows the text and an
                        // indeterminate progress bar.
                        firePropertyChange("progressInfo", null, "Updating ... please don't turn off device");
                        firePropertyChange("indeterminate", null, true);
                        // On success, the gateway is told to reset and is dropped from
                        // DeviceManager and from the list, just as after a reboot. Either way, a
                        // "state" change to DONE is fired before the result message.
                        if (FirmwareUpdater.updateFirmware(gateway)) {
                            BroadcastSender.sendReset(gateway.getSerial());
                            DeviceManager.removeGatewayDevice(gateway);
                            GatewayListPanel.deleteSelected();
                            firePropertyChange("state", null, SwingWorker.StateValue.DONE);
                            JOptionPane.showMessageDialog(AirConfig.getFrame(),
                                                          "<html>Firmware successfully updated." + "<br>"
                                                                  + "Gateway is rebooting.!</html>",
                                                          "Update OK", JOptionPane.PLAIN_MESSAGE);
                        } else {
                            firePropertyChange("state", null, SwingWorker.StateValue.DONE);
                            JOptionPane.showMessageDialog(AirConfig.getFrame(),
                                                          "<html>Firmware could not be updated!." + "<br>"
                                                                  + "Please check the IP settings of the gateway!</html>",
                                                          "Update error", JOptionPane.ERROR_MESSAGE);
                        }

                        return null;
                    }
                };
                // The first window in Window.getWindows() becomes the dialog's owner. The task is
                // created before the dialog, and execute is called only after the dialog is set
                // up.
                ProgressDialog<Void, Integer> progress = new ProgressDialog<>(Window.getWindows()[0], "Firmware update", task, false);
                progress.setImage(SensorImages.airConfigIcon());
                task.execute(); // Will execute SwingWorker.doInBackground()
            }
            break;
        case "backup":
            // Backup needs a configured gateway. A cloud backup also needs
            // AirConfig.isCloudConnected(); otherwise the handler tells the user to try local and
            // returns.
            if (gateway.isConfigured()) {
                if (cloudTypeCheckBox.isSelected() && !AirConfig.isCloudConnected()) {
                    JOptionPane.showMessageDialog(AirConfig.getFrame(),
                                                  "<html>Cloud not available.<br>Please try local!</html>",
                                                  "Backup error", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // Restorer.backup receives the gateway, its IP string and the cloud flag, and
                // returns whether it succeeded.
                if (Restorer.backup(gateway, gateway.getIpAddressString(),
                                                           cloudTypeCheckBox.isSelected())) {
                    if (cloudTypeCheckBox.isSelected()) {
                        // A successful cloud backup is also recorded in SensorDatabase as a
                        // GatewayRecord holding the serial and the current time in milliseconds. A
                        // local backup writes no record.
                        SensorDatabase.saveGateway(
                                new GatewayRecord(gateway.getSerial(), System.currentTimeMillis(), 0L));
                    }
                    JOptionPane.showMessageDialog(AirConfig.getFrame(), "Backup successful!", "Ok",
                                                  JOptionPane.INFORMATION_MESSAGE);
                } else {
                    JOptionPane.showMessageDialog(AirConfig.getFrame(),
                                                  "<html>Backup NOT successful.<br>Please try again!</html>",
                                                  "Backup error", JOptionPane.ERROR_MESSAGE);
                }
            } else {
                JOptionPane.showMessageDialog(AirConfig.getFrame(), "Gateway could not be reached.",
                                              "Gateway error", JOptionPane.ERROR_MESSAGE);
            }
            break;
        case "restore":
            // Cloud restore goes through CloudRestoreDialog, and local restore calls
            // Restorer.restore directly. Only the local path offers a reboot afterwards.
            if (cloudTypeCheckBox.isSelected() && !AirConfig.isCloudConnected()) {
                JOptionPane.showMessageDialog(AirConfig.getFrame(),
                                              "<html>Cloud not available.<br>Please try local!</html>",
                                              "Restore error", JOptionPane.ERROR_MESSAGE);
                return;
            }

            if (cloudTypeCheckBox.isSelected()) {
                CloudRestoreDialog cloudDialog = new CloudRestoreDialog(gateway);
                cloudDialog.setVisible(true);
            } else {
                if (Restorer.restore(gateway, gateway.getIpAddressString())) {
                    int result = JOptionPane.showConfirmDialog(AirConfig.getFrame(),
                                                               "<html>Restore successful!<br>Do want to reboot the gateway?</html>",
                                                               "Ok", JOptionPane.YES_NO_OPTION);
                    if (result == 0) {
                        // The reboot uses the same sendQuery call as the Reboot button. Unlike
                        // that button, it leaves the gateway in DeviceManager and in the list.
                        BroadcastSender.sendQuery(gateway.getSerial());
                    }
                } else {
                    JOptionPane.showMessageDialog(AirConfig.getFrame(),
                                                  "<html>Restore NOT successful.<br>Please try again!</html>",
                                                  "Restore error", JOptionPane.ERROR_MESSAGE);
                }
            }
            break;
        case "meshenabled":
            updateMeshState();
            break;
        case "meshbridge":
            updateMeshState();
            break;
        case "radio":
            // Radio editing is refused while any sensor is linked. Unlocking the fields also
            // disables the sensor list, so sensors cannot be added while the radio parameters are
            // being changed.
            if (radioEditCheckBox.isSelected()) {
                if (gateway.getLearnedDevices().size() > 0) {
                    JOptionPane.showMessageDialog(null, "<html>Before adjusting the radio settings<br>"
                            + "<b>please unlink all sensors first!</b></html>", "Not allowed", JOptionPane.ERROR_MESSAGE);
                } else {
                    sensorsScrollPane.setEnabled(false);
                    networkNameField.setEnabled(true);
                    aesKeyField.setEnabled(true);
                    powerLevelCombo.setEnabled(true);
                    channel0CheckBox.setEnabled(true);
                    channel1CheckBox.setEnabled(true);
                    channel2CheckBox.setEnabled(true);
                    channel3CheckBox.setEnabled(true);
                }
            } else {
                // Unticking commits the edited radio fields to the gateway before they are locked.
                // applyFieldsToGateway also calls applyRadioSettings while the box is ticked.
                applyRadioSettings();

                networkNameField.setEnabled(false);
                aesKeyField.setEnabled(false);
                powerLevelCombo.setEnabled(false);
                channel0CheckBox.setEnabled(false);
                channel1CheckBox.setEnabled(false);
                channel2CheckBox.setEnabled(false);
                channel3CheckBox.setEnabled(false);
                sensorsScrollPane.setEnabled(true);
            }
            break;
        }
    }

    /**
     * Switches the form between wired/WLAN editing and mesh editing, based on the mesh and bridge
     * check boxes. It sets the enabled state of every affected widget each time, so it can be
     * called again safely after any change.
     */
    private void updateMeshState() {
        if (meshEnabledCheckBox.isSelected()) {
            for (int i = 0; i < 4; i++) {
                ipSpinners[i].setEnabled(false);
                subnetSpinners[i].setEnabled(false);
                gatewaySpinners[i].setEnabled(false);
            }
            encryptionCombo.setEnabled(false);
            wlanSsidField.setEnabled(false);
            wlanPasswordField.setEnabled(false);

            meshBridgeCheckBox.setEnabled(true);
            wifiChannelSpinner.setEnabled(true);
            txPowerCombo.setEnabled(true);
            // The spanning tree combo and the bridge IP spinners are editable only in bridge mode,
            // since applyFieldsToGateway sends them only when the bridge box is ticked.
            if (meshBridgeCheckBox.isSelected()) {
                spanningTreeCombo.setEnabled(true);
            } else {
                spanningTreeCombo.setEnabled(false);
            }

            for (int i = 0; i < 4; i++) {
                meshIpSpinners[i].setEnabled(true);
                meshSubnetSpinners[i].setEnabled(true);
                meshGatewaySpinners[i].setEnabled(true);
                if (meshBridgeCheckBox.isSelected()) {
                    meshBridgeIpSpinners[i].setEnabled(true);
                } else {
                    meshBridgeIpSpinners[i].setEnabled(false);
                }
            }
            meshHostnameField.setEnabled(true);
            networkClassCombo.setEnabled(true);
            meshNetworkIdSpinner.setEnabled(true);

            // Mesh forces DHCP and WLAN off and locks both. As a result, applyFieldsToGateway
            // sends a fixed address and encryption 0 while mesh is on.
            dhcpCheckBox.setSelected(false);
            dhcpCheckBox.setEnabled(false);
            wlanCheckBox.setSelected(false);
            wlanCheckBox.setEnabled(false);
            encryptionCombo.setEnabled(false);
        } else {
            meshBridgeCheckBox.setEnabled(false);
            spanningTreeCombo.setEnabled(false);
            for (int i = 0; i < 4; i++) {
                meshIpSpinners[i].setEnabled(false);
                meshSubnetSpinners[i].setEnabled(false);
                meshGatewaySpinners[i].setEnabled(false);
                meshBridgeIpSpinners[i].setEnabled(false);
            }
            meshHostnameField.setEnabled(false);
            networkClassCombo.setEnabled(false);
            meshNetworkIdSpinner.setEnabled(false);
            wifiChannelSpinner.setEnabled(false);
            txPowerCombo.setEnabled(false);

            // When mesh is off, the DHCP and WLAN check boxes are unlocked again. The three
            // helpers then set the wired, WLAN and password widgets from the current selections.
            dhcpCheckBox.setEnabled(true);
            wlanCheckBox.setEnabled(true);

            updateDhcpState();
            updateWlanState();
            updateEncryptionState();
        }
    }

    /**
     * Copies every widget into the shared gateway and recomputes subnetValid. It does nothing when
     * no gateway is set. Later steps can overwrite earlier ones: WLAN encryption, IP, subnet,
     * gateway and hostname are replaced by the mesh values when mesh is on.
     */
    public final void applyFieldsToGateway() {
        if (gateway != null) {
            // Each spinner is committed before it is read, so a value typed without pressing Enter
            // is still stored. A value that cannot be parsed keeps the previous model value.
            for (int i = 0; i < ipSpinners.length; i++) {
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

            for (int i = 0; i < meshIpSpinners.length; i++) {
                try {
                    meshIpSpinners[i].commitEdit();
                } catch (Exception ignored) {
                }
            }
            for (int i = 0; i < meshSubnetSpinners.length; i++) {
                try {
                    meshSubnetSpinners[i].commitEdit();
                } catch (Exception ignored) {
                }
            }
            for (int i = 0; i < meshGatewaySpinners.length; i++) {
                try {
                    meshGatewaySpinners[i].commitEdit();
                } catch (Exception ignored) {
                }
            }
            for (int i = 0; i < meshBridgeIpSpinners.length; i++) {
                try {
                    meshBridgeIpSpinners[i].commitEdit();
                } catch (Exception ignored) {
                }
            }
            try {
                wifiChannelSpinner.commitEdit();
            } catch (Exception ignored) {
            }
            try {
                meshNetworkIdSpinner.commitEdit();
            } catch (Exception ignored) {
            }

            if (!dhcpCheckBox.isSelected()) {
                String subnetMask;
                if (meshEnabledCheckBox.isSelected()) {
                    subnetMask = meshSubnetSpinners[0].getValue() + "." + meshSubnetSpinners[1].getValue() + "."
                            + meshSubnetSpinners[2].getValue() + "." + meshSubnetSpinners[3].getValue();
                } else {
                    subnetMask = subnetSpinners[0].getValue() + "." + subnetSpinners[1].getValue() + "."
                            + subnetSpinners[2].getValue() + "." + subnetSpinners[3].getValue();
                }
                subnetValid = Arrays.stream(subnetMasks).anyMatch(subnetMask::equals);
            } else {
                subnetValid = true;
            }

            // The wired values and the BBMD address are always written here. When mesh is on, the
            // later mesh block replaces the IP, subnet and gateway.
            for (int i = 0; i < 4; i++) {
                gateway.setIpAddress(i, (Integer) ipSpinners[i].getValue());
                gateway.setSubnetMask(i, (Integer) subnetSpinners[i].getValue());
                gateway.setGateway(i, (Integer) gatewaySpinners[i].getValue());
                gateway.setBbmdIp(i, (Integer) bbmdSpinners[i].getValue());
            }

            gateway.setHostName(hostNameField.getText());
            gateway.setBacnetId((Integer) bacnetIdSpinner.getValue());
            gateway.setBacnetPort((Integer) bacnetPortSpinner.getValue());
            gateway.setDhcp(dhcpCheckBox.isSelected());
            // The combo index is turned into an encryption code: "disabled" to 3, WPA-PSK to 1 and
            // WPA2-PSK to 2. With WLAN off the code is 0. loadFieldsFromGateway reads these same
            // four codes back.
            if (wlanCheckBox.isSelected()) {
                switch (encryptionCombo.getSelectedIndex()) {
                case 0:
                    gateway.setEncryption(3);
                    break;
                case 1:
                    gateway.setEncryption(1);
                    break;
                case 2:
                    gateway.setEncryption(2);
                    break;
                }
            } else {
                gateway.setEncryption(0);
            }
            gateway.setSsid(wlanSsidField.getText());
            gateway.setPassword(wlanPasswordField.getText());

            // Replaces the gateway's learned devices with whatever the sensor list holds right
            // now.
            gateway.setLearnedDevices(sensorsList.getSensors());

            gateway.setName(nameField.getText());
            gateway.setLocation(locationField.getText());

            switch (unitCombo.getSelectedIndex()) {
            case 0:
                gateway.setFahrenheit(false);
                break;
            case 1:
                gateway.setFahrenheit(true);
                break;
            }

            // Off and local store empty broker, user and password strings. Only WAM keeps the
            // typed values. If no radio button is selected, the MQTT fields on the gateway are
            // left unchanged.
            if (offRadio.isSelected()) {
                gateway.setMqttActive(0);
                gateway.setMqttBroker("");
                gateway.setMqttUser("");
                gateway.setMqttPassword("");
            } else if (wamRadio.isSelected()) {
                gateway.setMqttActive(1);
                gateway.setMqttBroker(mqttUrlField.getText());
                gateway.setMqttUser(mqttUserField.getText());
                gateway.setMqttPassword(mqttPasswordField.getText());
            } else if (localRadio.isSelected()) {
                gateway.setMqttActive(2);
                gateway.setMqttBroker("");
                gateway.setMqttUser("");
                gateway.setMqttPassword("");
            }

            // The radio fields are committed only while editing is unlocked. Otherwise the gateway
            // keeps its current network ID, AES key, power and channel.
            if (radioEditCheckBox.isSelected()) {
                applyRadioSettings();
            }

            // Mesh values replace what was written above. Encryption is forced to 0, the hostname
            // comes from the mesh field, and the addresses come from the mesh spinners. Without
            // mesh, both the mesh and bridge flags are cleared.
            if (meshEnabledCheckBox.isSelected()) {
                gateway.setEncryption(0);
                gateway.setMeshEnabled(true);
                gateway.setMeshId((Integer) meshNetworkIdSpinner.getValue());
                gateway.setMeshNetwork(networkClassCombo.getSelectedIndex());
                gateway.setMeshChannel((Integer) wifiChannelSpinner.getValue());
                gateway.setHostName(meshHostnameField.getText());
                gateway.setMeshTxpower(txPowerCombo.getSelectedIndex());
                for (int i = 0; i < 4; i++) {
                    gateway.setIpAddress(i, (Integer) meshIpSpinners[i].getValue());
                    gateway.setSubnetMask(i, (Integer) meshSubnetSpinners[i].getValue());
                    gateway.setGateway(i, (Integer) meshGatewaySpinners[i].getValue());
                }
                // The wired IP is written only in bridge mode. With bridge off, spanning tree is
                // also forced off whatever the combo shows.
                if (meshBridgeCheckBox.isSelected()) {
                    gateway.setBridgeEnabled(true);
                    if (spanningTreeCombo.getSelectedIndex() == 1) {
                        gateway.setSpanningTreeEnabled(true);
                    } else {
                        gateway.setSpanningTreeEnabled(false);
                    }
                    for (int i = 0; i < 4; i++) {
                        gateway.setMeshWiredIp(i, (Integer) meshBridgeIpSpinners[i].getValue());
                    }
                } else {
                    gateway.setBridgeEnabled(false);
                    gateway.setSpanningTreeEnabled(false);
                }
            } else {
                gateway.setMeshEnabled(false);
                gateway.setBridgeEnabled(false);
            }
        }
    }

    /**
     * Packs the radio widgets into gateway values and writes only those that differ, calling
     * markDirty for each change. When nothing differs, the gateway is not marked dirty.
     */
    private void applyRadioSettings() {
        String newNetwok = networkNameField.getText();
        String newAES = aesKeyField.getText();
        int newPowerLevel = powerLevelCombo.getSelectedIndex();

        // Calculate new channel
        int channelAmount = 0;
        // Bits 0 to 3 are requested for channels 0 to 3, matching the bits that
        // loadFieldsFromGateway tests. For example, with channels 0 and 2 ticked, bits 0 and 2 are
        // requested here and bit 5 is added below for a count of two.
        int newChannel = 0;
        if (channel0CheckBox.isSelected()) {
            channelAmount++;
            newChannel = BitOps.setBit(0, 0);
        }
        if (channel1CheckBox.isSelected()) {
            channelAmount++;
            newChannel = BitOps.setBit(newChannel, 1);
        }
        if (channel2CheckBox.isSelected()) {
            channelAmount++;
            newChannel = BitOps.setBit(newChannel, 2);
        }
        if (channel3CheckBox.isSelected()) {
            channelAmount++;
            newChannel = BitOps.setBit(newChannel, 3);
        }
        // The number of ticked channels is also encoded in bits 4 to 6: one sets bit 4, two sets
        // bit 5, three sets bits 4 and 5, and four sets bit 6. When no channel is ticked,
        // newChannel stays 0.
        switch (channelAmount) {
        case 1:
            newChannel = BitOps.setBit(newChannel, 4);
            break;
        case 2:
            newChannel = BitOps.setBit(newChannel, 5);
            break;
        case 3:
            newChannel = BitOps.setBit(newChannel, 4);
            newChannel = BitOps.setBit(newChannel, 5);
            break;
        case 4:
            newChannel = BitOps.setBit(newChannel, 6);
            break;
        }

        // Check for changes
        if (!gateway.getNetworkID().equals(newNetwok)) {
            // Each value is compared with the gateway's current one and written only if it
            // changed, so the gateway is marked dirty only when something really changed.
            gateway.setNetworkID(newNetwok);
            gateway.markDirty();
        }
        if (!gateway.getAes().equals(newAES)) {
            gateway.setAes(newAES);
            gateway.markDirty();
        }
        if (gateway.getPower() != newPowerLevel) {
            gateway.setPower(newPowerLevel);
            gateway.markDirty();
        }
        if (gateway.getChannel() != newChannel) {
            gateway.setChannel(newChannel);
            gateway.markDirty();
        }
    }

    /**
     * Fills every widget from the shared gateway and sets which widgets are enabled. It ends by
     * calling updateMeshState, which has the final say over the enabled state of the network, WLAN
     * and mesh widgets.
     */
    public final void loadFieldsFromGateway() {
        // The sensor list is rebound before the null check, so clearing the gateway with
        // setGateway(null) also clears the list's device.
        sensorsList.setDevice(gateway);

        if (gateway != null) {
            // Reboot, reset and send are usable only for a configured gateway. Backup and restore
            // are enabled further down under the same condition.
            if (gateway.isConfigured()) {
                rebootButton.setEnabled(true);
                factoryResetButton.setEnabled(true);
                sendButton.setEnabled(true);
            } else {
                rebootButton.setEnabled(false);
                factoryResetButton.setEnabled(false);
                sendButton.setEnabled(false);
            }

            networkNameField.setText(gateway.getNetworkID());
            aesKeyField.setText(gateway.getAes());
            powerLevelCombo.setSelectedIndex(gateway.getPower());
            // Only bits 0 to 3 are shown. The count bits 4 to 6 that applyRadioSettings adds are
            // worked out again from the boxes when the settings are applied.
            channel0CheckBox.setSelected(BitOps.testBit(gateway.getChannel(), 0));
            channel1CheckBox.setSelected(BitOps.testBit(gateway.getChannel(), 1));
            channel2CheckBox.setSelected(BitOps.testBit(gateway.getChannel(), 2));
            channel3CheckBox.setSelected(BitOps.testBit(gateway.getChannel(), 3));

            if (gateway.isFahrenheit()) {
                unitCombo.setSelectedIndex(1);
            } else {
                unitCombo.setSelectedIndex(0);
            }

            // A new model restores the 1 to 4194303 range before the stored ID is set through
            // setValue below.
            bacnetIdSpinner.setModel(new SpinnerNumberModel(123, 1, 4194303, 1));
            nameField.setEnabled(true);
            locationField.setEnabled(true);
            sensorsList.setDropEnabled(true);

            fdrActiveCheckBox.setEnabled(true);

            // WLAN settings
            wlanSsidField.setText(gateway.getSsid());
            wlanPasswordField.setText(gateway.getPassword());
            // Encryption code 0 means WLAN off, and 1 and 2 select WPA-PSK and WPA2-PSK. Code 3
            // means WLAN on with "disabled" selected, so the password field stays locked. Any
            // other code leaves these widgets as they were.
            switch (gateway.getEncryption()) {
            case 0:
                wlanCheckBox.setSelected(false);
                wlanSsidField.setEnabled(false);
                wlanPasswordField.setEnabled(false);
                encryptionCombo.setEnabled(false);
                encryptionCombo.setSelectedIndex(0);
                break;
            case 1:
                wlanCheckBox.setSelected(true);
                wlanSsidField.setEnabled(true);
                wlanPasswordField.setEnabled(true);
                encryptionCombo.setEnabled(true);
                encryptionCombo.setSelectedIndex(1);
                break;
            case 2:
                wlanCheckBox.setSelected(true);
                wlanSsidField.setEnabled(true);
                wlanPasswordField.setEnabled(true);
                encryptionCombo.setEnabled(true);
                encryptionCombo.setSelectedIndex(2);
                break;
            case 3:
                wlanCheckBox.setSelected(true);
                wlanSsidField.setEnabled(true);
                wlanPasswordField.setEnabled(false);
                encryptionCombo.setEnabled(true);
                encryptionCombo.setSelectedIndex(0);
                break;
            }

            firmwareField.setText(gateway.getVersionString());
            if (gateway.isUpdateAvailable()) {
                // The field shrinks from 286 to 186 pixels to make room for the update button. It
                // then spans x 129 to 315, just left of the button at x 316.
                firmwareField.setBounds(129, 102, 186, 25);
                updateButton.setVisible(true);
            } else {
                firmwareField.setBounds(129, 102, 286, 25);
                updateButton.setVisible(false);
            }

            // BACnet settings
            bacnetIdSpinner.setValue(gateway.getBacnetId());
            bacnetPortSpinner.setValue(gateway.getBacnetPort());

            for (int i = 0; i < 4; i++) {
                ipSpinners[i].setValue(gateway.getIpAddress(i));
                subnetSpinners[i].setValue(gateway.getSubnetMask(i));
                gatewaySpinners[i].setValue(gateway.getGateway(i));
            }

            macField.setText(gateway.getMacAddress());
            hostNameField.setText(gateway.getHostName());
            // Both hostname fields show the same stored hostname. On apply, the mesh field
            // overrides the wired one when mesh is on.
            meshHostnameField.setText(gateway.getHostName());
            dhcpCheckBox.setSelected(gateway.isDhcp());

            // This only disables the spinners for DHCP. Turning them back on for a fixed address
            // happens through updateMeshState, which calls updateDhcpState when mesh is off.
            if (gateway.isDhcp()) {
                for (int i = 0; i < 4; i++) {
                    ipSpinners[i].setEnabled(false);
                    subnetSpinners[i].setEnabled(false);
                    gatewaySpinners[i].setEnabled(false);
                }
            }

            sensorsList.setSensors(gateway.getLearnedDevices());

            nameField.setText(gateway.getName());
            locationField.setText(gateway.getLocation());

            // Only WAM mode fills the URL, user and password fields. For off and local, the fields
            // keep whatever text the previous gateway left in them.
            switch (gateway.getMqttActive()) {
            case 0:
                offRadio.setSelected(true);
                mqttUrlField.setEnabled(false);
                mqttUserField.setEnabled(false);
                mqttPasswordField.setEnabled(false);
                break;
            case 1:
                wamRadio.setSelected(true);
                mqttUrlField.setEnabled(true);
                mqttUserField.setEnabled(true);
                mqttPasswordField.setEnabled(true);
                mqttUrlField.setText(gateway.getMqttBroker());
                mqttUserField.setText(gateway.getMqttUser());
                mqttPasswordField.setText(gateway.getMqttPassword());
                break;
            case 2:
                localRadio.setSelected(true);
                mqttUrlField.setEnabled(false);
                mqttUserField.setEnabled(false);
                mqttPasswordField.setEnabled(false);
                break;
            }

            if (gateway.isConfigured()) {
                backupButton.setEnabled(true);
                restoreButton.setEnabled(true);
            }

            // Fills the FDR tab from the gateway's reported state and stored BBMD values.
            updateBbmdStatus();

            // The mesh widgets are filled only when the gateway reports mesh. The bridge IP and
            // spanning tree are read only when bridging is also on.
            if (gateway.isMeshEnabled()) {
                meshEnabledCheckBox.setSelected(true);
                for (int i = 0; i < 4; i++) {
                    meshIpSpinners[i].setValue(gateway.getIpAddress(i));
                    meshSubnetSpinners[i].setValue(gateway.getSubnetMask(i));
                    meshGatewaySpinners[i].setValue(gateway.getGateway(i));
                }
                meshNetworkIdSpinner.setValue(gateway.getMeshId());
                networkClassCombo.setSelectedIndex(gateway.getMeshNetwork());
                wifiChannelSpinner.setValue(gateway.getMeshChannel());
                txPowerCombo.setSelectedIndex(gateway.getMeshTxpower());
                if (gateway.isBridgeEnabled()) {
                    meshBridgeCheckBox.setSelected(true);
                    if (gateway.isSpanningTreeEnabled()) {
                        spanningTreeCombo.setSelectedIndex(1);
                    } else {
                        spanningTreeCombo.setSelectedIndex(0);
                    }
                    for (int i = 0; i < 4; i++) {
                        meshBridgeIpSpinners[i].setValue(gateway.getMeshWiredIp(i));
                    }
                } else {
                    spanningTreeCombo.setSelectedIndex(0);
                    meshBridgeCheckBox.setSelected(false);
                }
            } else {
                meshEnabledCheckBox.setSelected(false);
                // These two check boxes are disabled here, but the updateMeshState call below
                // unlocks them again when mesh is off, so this state does not last.
                dhcpCheckBox.setEnabled(false);
                wlanCheckBox.setEnabled(false);
            }

            // Run last so that the enabled state of the network, WLAN and mesh widgets follows the
            // check boxes just set, overriding the per-case settings above.
            updateMeshState();

            // Updates the sensor count label and locks radio editing if sensors are linked.
            refreshSensorCount();
        }
    }

    /**
     * With DHCP ticked, all twelve wired address spinners are disabled. Otherwise all of them are
     * editable.
     */
    private void updateDhcpState() {
        if (!dhcpCheckBox.isSelected()) {
            for (int i = 0; i < 4; i++) {
                ipSpinners[i].setEnabled(true);
                subnetSpinners[i].setEnabled(true);
                gatewaySpinners[i].setEnabled(true);
            }
        } else {
            for (int i = 0; i < 4; i++) {
                ipSpinners[i].setEnabled(false);
                subnetSpinners[i].setEnabled(false);
                gatewaySpinners[i].setEnabled(false);
            }
        }
    }

    /**
     * SSID and encryption follow the WLAN box. The password is editable only for WPA-PSK or
     * WPA2-PSK (index 1 or 2), because index 0 means no encryption.
     */
    private void updateWlanState() {
        if (wlanCheckBox.isSelected()) {
            encryptionCombo.setEnabled(true);
            wlanSsidField.setEnabled(true);
            switch (encryptionCombo.getSelectedIndex()) {
            case 0:
                wlanPasswordField.setEnabled(false);
                break;
            case 1:
            case 2:
                wlanPasswordField.setEnabled(true);
                break;
            }

        } else {
            encryptionCombo.setEnabled(false);
            wlanSsidField.setEnabled(false);
            wlanPasswordField.setEnabled(false);
        }
    }

    /**
     * Changes only the password field, based on the encryption index: locked for index 0 and
     * editable for 1 or 2.
     */
    private void updateEncryptionState() {
        switch (encryptionCombo.getSelectedIndex()) {
        case 0:
            wlanPasswordField.setEnabled(false);
            break;
        case 1:
        case 2:
            wlanPasswordField.setEnabled(true);
            break;
        }
    }

    /**
     * Static, so it can be called without an instance. It forwards to whichever gateway is
     * currently shared and does nothing before one is set.
     */
    public static void setPanelVisible(boolean visible) {
        if (gateway != null) {
            gateway.setVisible(visible);
        }
    }

    /**
     * Shows the gateway's reported BBMD result code, copies the stored BBMD address, port and TTL
     * into the FDR tab, and then sets whether FDR looks active from that address. It dereferences
     * the gateway without a null check.
     */
    private void updateBbmdStatus() {
        // -1 shows "not active" in grey, 0x00 shows success in green, and each NAK code from 0x10
        // to 0x60 shows its own text in red. Any other code leaves the previous text and colours
        // in place.
        switch (gateway.getState()) {
        case -1:
            bbmdStatusField.setText("not active");
            bbmdStatusField.setBackground(Color.lightGray);
            bbmdStatusField.setForeground(Color.black);
            break;
        case 0x00:
            bbmdStatusField.setText("Successful Completion");
            bbmdStatusField.setBackground(Color.green);
            bbmdStatusField.setForeground(Color.black);
            break;
        case 0x10:
            bbmdStatusField.setText("Write Broadcast Distribution Table NAK");
            bbmdStatusField.setBackground(Color.red);
            bbmdStatusField.setForeground(Color.white);
            break;
        case 0x20:
            bbmdStatusField.setText("Read Broadcast Distribution Table NAK");
            bbmdStatusField.setBackground(Color.red);
            bbmdStatusField.setForeground(Color.white);
            break;
        case 0x30:
            bbmdStatusField.setText("Register Foreign Device NAK");
            bbmdStatusField.setBackground(Color.red);
            bbmdStatusField.setForeground(Color.white);
            break;
        case 0x40:
            bbmdStatusField.setText("Read Foreign Device Table NAK");
            bbmdStatusField.setBackground(Color.red);
            bbmdStatusField.setForeground(Color.white);
            break;
        case 0x50:
            bbmdStatusField.setText("Delete Foreign Device Table Entry NAK");
            bbmdStatusField.setBackground(Color.red);
            bbmdStatusField.setForeground(Color.white);
            break;
        case 0x60:
            bbmdStatusField.setText("Distribute Broadcast to Network NAK");
            bbmdStatusField.setBackground(Color.red);
            bbmdStatusField.setForeground(Color.white);
            break;
        }

        for (int i = 0; i < 4; i++) {
            bbmdSpinners[i].setValue(gateway.getBbmdIp(i));
        }
        bbmdPortSpinner.setValue(gateway.getBbmdPort());
        ttlSpinner.setValue(gateway.getBbmdTtl());

        // An all-zero stored address is shown as FDR off, with the inputs locked. Any non-zero
        // octet ticks FDR active and unlocks the address, port, TTL and both buttons.
        if (gateway.getBbmdIp(0) == 0 && gateway.getBbmdIp(1) == 0 && gateway.getBbmdIp(2) == 0
                && gateway.getBbmdIp(3) == 0) {
            for (int i = 0; i < 4; i++) {
                bbmdSpinners[i].setEnabled(false);
            }
            bbmdPortSpinner.setEnabled(false);
            ttlSpinner.setEnabled(false);
            fdrActiveCheckBox.setSelected(false);
            bbmdRegisterButton.setEnabled(false);
            bbmdUnregisterButton.setEnabled(false);

        } else {
            for (int i = 0; i < 4; i++) {
                bbmdSpinners[i].setEnabled(true);
            }
            bbmdPortSpinner.setEnabled(true);
            ttlSpinner.setEnabled(true);
            fdrActiveCheckBox.setSelected(true);
            bbmdRegisterButton.setEnabled(true);
            bbmdUnregisterButton.setEnabled(true);
        }

        // The FDR box is always made usable once a gateway is loaded, so the user can turn FDR on
        // even when the stored address is all zeros.
        fdrActiveCheckBox.setEnabled(true);

    }

    /**
     * Locks radio editing while at least one sensor is linked and shows the count, for example
     * "Sensors: (3)". It needs a gateway to be set.
     */
    public final void refreshSensorCount() {
        if (gateway.getLearnedDevices().size() > 0) {
            radioEditCheckBox.setEnabled(false);
        } else {
            radioEditCheckBox.setEnabled(true);
        }
        sensorsLabel.setText("Sensors: (" + gateway.getLearnedDevices().size() + ")");
    }
}
