package com.lorvetro.gui;

import com.lorvetro.core.SensorRegistry;
import com.lorvetro.tools.FileOperations;
import com.lorvetro.tools.IconLoader;
import com.lorvetro.tools.LanguageUtil;
import com.lorvetro.tools.PasswordAuthenticator;
import com.lorvetro.tools.ReportSettings;

import it.sauronsoftware.ftp4j.FTPClient;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * Report settings dialog.
 * 
 * Provides the means to configure the periodic sending of report files
 * (XML/XLS/CSV) to an FTP server and/or an e-mail address.
 * 
 */
public final class ReportDialog
    extends JDialog
    implements
    ActionListener
{

    private static final long   serialVersionUID = 8745916704231252210L;
    /**
     * Loaded once when the class is initialised, so every dialog shares the same language
     * properties.
     */
    private static Properties   language         = LanguageUtil.getLanguage();
    private JTextField          emailServerField;
    private JTextField          emailUserField;
    private JTextField          emailPasswordField;
    private JTextField          emailSenderField;
    private JTextField          emailRecipientField;
    private JTextField          emailSubjectField;
    private JTextField          ftpServerField;
    private JTextField          ftpUserField;
    private JTextField          ftpPasswordField;
    private JTextField          ftpDirectoryField;
    private JRadioButton        xmlRadio;
    private JRadioButton        xlsRadio;
    private JRadioButton        csvRadio;
    private JRadioButton        hourlyRadio;
    private JRadioButton        onceRadio;
    private JComboBox<String>   onceTimeCombo;
    private JRadioButton        twiceRadio;
    private JComboBox<String>   twiceFirstTimeCombo;
    private JComboBox<String>   twiceSecondTimeCombo;
    private JCheckBox           emailCheckBox;
    private JCheckBox           ftpCheckBox;
    private JTabbedPane         tabbedPane;
    private Color               sendMessageColor = AirSpy.getColor("mes.output.sndMessage"); //$NON-NLS-1$
    private Color               errorMessageColor = AirSpy.getColor("mes.output.errorMessage"); //$NON-NLS-1$
    /**
     * Set only in sendStoredReport. While it is null, each "test" run calls
     * FileOperations.exportData itself.
     */
    private String              reportFilename   = null; // file exported once for a scheduled report (sendStoredReport)

    /**
     * Constructor. Creates and initializes the dialog.
     * 
     */
    public ReportDialog() {
        // set title and icon
        setTitle(language.getProperty("ReportDialog.Title")); //$NON-NLS-1$
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setIconImage(IconLoader.getOemSoftwareIcon());
        // add listener to handle closing of window
        addWindowListener(new WindowAdapter() {
            @Override
            public final void windowClosing(WindowEvent e) {
                ReportDialog.this.setVisible(false);
                ReportDialog.this.dispose();
            }
        });
        // time selection strings
        String[] strHourly = {
            language.getProperty("Time.00"), //$NON-NLS-1$
            language.getProperty("Time.01"), //$NON-NLS-1$
            language.getProperty("Time.02"), //$NON-NLS-1$
            language.getProperty("Time.03"), //$NON-NLS-1$
            language.getProperty("Time.04"), //$NON-NLS-1$
            language.getProperty("Time.05"), //$NON-NLS-1$
            language.getProperty("Time.06"), //$NON-NLS-1$
            language.getProperty("Time.07"), //$NON-NLS-1$
            language.getProperty("Time.08"), //$NON-NLS-1$
            language.getProperty("Time.09"), //$NON-NLS-1$
            language.getProperty("Time.10"), //$NON-NLS-1$
            language.getProperty("Time.11"), //$NON-NLS-1$
            language.getProperty("Time.12"), //$NON-NLS-1$
            language.getProperty("Time.13"), //$NON-NLS-1$
            language.getProperty("Time.14"), //$NON-NLS-1$
            language.getProperty("Time.15"), //$NON-NLS-1$
            language.getProperty("Time.16"), //$NON-NLS-1$
            language.getProperty("Time.17"), //$NON-NLS-1$
            language.getProperty("Time.18"), //$NON-NLS-1$
            language.getProperty("Time.19"), //$NON-NLS-1$
            language.getProperty("Time.20"), //$NON-NLS-1$
            language.getProperty("Time.21"), //$NON-NLS-1$
            language.getProperty("Time.22"), //$NON-NLS-1$
            language.getProperty("Time.23")}; //$NON-NLS-1$
        // get current ReportSettings
        ReportSettings reportSettings = SensorRegistry.getConfig();
        // initialize dialog
        setBounds(100, 100, 650, 400);
        // create panel for top checkboxes
        JPanel panel = new JPanel();
        // Layout: channel checkboxes north, schedule controls south, format radios and buttons
        // east, and the settings tabs in the center.
        getContentPane().add(panel, BorderLayout.NORTH);
        // create panel for the send time selection at the bottom
        JPanel buttonPane = new JPanel();
        getContentPane().add(buttonPane, BorderLayout.SOUTH);
        // panel containing the buttons on the right side of the dialog
        JPanel rightButtons = new JPanel();
        getContentPane().add(rightButtons, BorderLayout.EAST);
        // Zero rows and one column stack the components vertically in the order they are added.
        rightButtons.setLayout(new GridLayout(0, 1, 0, 0));
        // create button group for the file format radio buttons
        ButtonGroup rButtonGroupF = new ButtonGroup();
        // 1st button for selecting the XML format
        this.xmlRadio = new JRadioButton(language
            .getProperty("ReportDialog.btnXML.Title")); //$NON-NLS-1$
        this.xmlRadio.setToolTipText(language
            .getProperty("ReportDialog.btnXML.Tooltip")); //$NON-NLS-1$
        this.xmlRadio.setHorizontalAlignment(SwingConstants.CENTER);
        rButtonGroupF.add(this.xmlRadio);
        rightButtons.add(this.xmlRadio);
        // 2nd button for selecting the XLS (Excel) format
        this.xlsRadio = new JRadioButton(language
            .getProperty("ReportDialog.btnXLS.Title")); //$NON-NLS-1$
        this.xlsRadio.setToolTipText(language
            .getProperty("ReportDialog.btnXLS.Tooltip")); //$NON-NLS-1$
        this.xlsRadio.setHorizontalAlignment(SwingConstants.CENTER);
        rButtonGroupF.add(this.xlsRadio);
        rightButtons.add(this.xlsRadio);
        // 3rd button for selecting the CSV (Spreadsheet) format
        this.csvRadio = new JRadioButton(language
            .getProperty("ReportDialog.btnCSV.Title")); //$NON-NLS-1$
        this.csvRadio.setToolTipText(language
            .getProperty("ReportDialog.btnCSV.Tooltip")); //$NON-NLS-1$
        this.csvRadio.setHorizontalAlignment(SwingConstants.CENTER);
        rButtonGroupF.add(this.csvRadio);
        rightButtons.add(this.csvRadio);
        // create button group for the time based send radio buttons
        ButtonGroup rButtonGroupT = new ButtonGroup();
        // 1st button for selecting hourly sending
        this.hourlyRadio = new JRadioButton(language
            .getProperty("ReportDialog.btnHourly.Title")); //$NON-NLS-1$
        this.hourlyRadio.setToolTipText(language
            .getProperty("ReportDialog.btnHourly.Tooltip")); //$NON-NLS-1$
        // All three schedule radios share the "send" command. It only re-syncs which time combos
        // are enabled and sends nothing.
        this.hourlyRadio.setActionCommand("send"); //$NON-NLS-1$
        this.hourlyRadio.addActionListener(this);
        rButtonGroupT.add(this.hourlyRadio);
        buttonPane.add(this.hourlyRadio);
        // 2nd button for selecting the once-a-day sending
        this.onceRadio = new JRadioButton(language
            .getProperty("ReportDialog.btnOnce.Title")); //$NON-NLS-1$
        this.onceRadio.setToolTipText(language
            .getProperty("ReportDialog.rdbtnOnce.Tooltip")); //$NON-NLS-1$
        rButtonGroupT.add(this.onceRadio);
        this.onceRadio.setActionCommand("send"); //$NON-NLS-1$
        this.onceRadio.addActionListener(this);
        buttonPane.add(this.onceRadio);
        // combobox on the right of the once-a-day button for selecting the time
        // of day
        this.onceTimeCombo = new JComboBox<String>(strHourly);
        buttonPane.add(this.onceTimeCombo);
        // 3rd button for selecting the twice-a-day sending
        this.twiceRadio = new JRadioButton(language
            .getProperty("ReportDialog.btnTwice.Title")); //$NON-NLS-1$
        this.twiceRadio.setToolTipText(language
            .getProperty("ReportDialog.btnTwice.Tooltip")); //$NON-NLS-1$
        this.twiceRadio.setActionCommand("send"); //$NON-NLS-1$
        this.twiceRadio.addActionListener(this);
        rButtonGroupT.add(this.twiceRadio);
        buttonPane.add(this.twiceRadio);
        // 1st of two comboboxes for selecting two times of day for
        // twice-a-day sending
        this.twiceFirstTimeCombo = new JComboBox<String>(strHourly);
        buttonPane.add(this.twiceFirstTimeCombo);
        // 2nd of two comboboxes for selecting two times of day for
        // twice-a-day sending
        this.twiceSecondTimeCombo = new JComboBox<String>(strHourly);
        buttonPane.add(this.twiceSecondTimeCombo);
        // empty label at the right: just used for spacing
        rightButtons.add(new JLabel("")); //$NON-NLS-1$
        // dialog button at the right for saving the current configuration
        JButton saveButton = new JButton(language
            .getProperty("ReportDialog.btnSave.Title")); //$NON-NLS-1$
        saveButton.setToolTipText(language
            .getProperty("ReportDialog.btnSave.Tooltip")); //$NON-NLS-1$
        saveButton.setActionCommand("save"); //$NON-NLS-1$
        saveButton.addActionListener(this);
        saveButton.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_report")))); //$NON-NLS-1$
        saveButton.setSelectedIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_report_r")))); //$NON-NLS-1$
        rightButtons.add(saveButton);
        // dialog button at the right for closing without saving
        JButton closeButton = new JButton(language
            .getProperty("ReportDialog.btnClose.Title")); //$NON-NLS-1$
        closeButton.setToolTipText(language
            .getProperty("ReportDialog.btnClose.Tooltip")); //$NON-NLS-1$
        closeButton.setActionCommand("close"); //$NON-NLS-1$
        closeButton.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_off")))); //$NON-NLS-1$
        closeButton.setSelectedIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_off_r")))); //$NON-NLS-1$
        closeButton.addActionListener(this);
        rightButtons.add(closeButton);
        // dialog button at the right for testing the configuration
        JButton testButton = new JButton(language
            .getProperty("ReportDialog.btnTest.Title")); //$NON-NLS-1$
        testButton.setToolTipText(language
            .getProperty("ReportDialog.btnTest.Tooltip")); //$NON-NLS-1$
        testButton.setActionCommand("test"); //$NON-NLS-1$
        testButton.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_test")))); //$NON-NLS-1$
        testButton.addActionListener(this);
        rightButtons.add(testButton);
        // panel top checkbox for selecting the e-mail sending
        this.emailCheckBox = new JCheckBox(language
            .getProperty("ReportDialog.btnEmail.Title")); //$NON-NLS-1$
        this.emailCheckBox.setToolTipText(language
            .getProperty("ReportDialog.btnEmail.Tooltip")); //$NON-NLS-1$
        panel.add(this.emailCheckBox);
        // panel top checkbox for selecting the FTP sending
        this.ftpCheckBox = new JCheckBox(language
            .getProperty("ReportDialog.btnFTP.Title")); //$NON-NLS-1$
        this.ftpCheckBox.setToolTipText(language
            .getProperty("ReportDialog.btnFTP.Tooltip")); //$NON-NLS-1$
        panel.add(this.ftpCheckBox);
        // tabbed pane for the e-mail and FTP settings
        this.tabbedPane = new JTabbedPane(SwingConstants.TOP);
        getContentPane().add(this.tabbedPane, BorderLayout.CENTER);
        // panel containing e-mail configuration controls
        JPanel mailPanel = new JPanel();
        this.tabbedPane.addTab(language
            .getProperty("ReportDialog.Tabs.eMail"), //$NON-NLS-1$
            null,
            mailPanel,
            null);
        // The two columns fill row by row in add order. Each label must be added directly before
        // its field, and each pair of empty labels leaves a blank row.
        mailPanel.setLayout(new GridLayout(0, 2, 5, 5));
        // some labels for the mail panel
        JLabel mailServerLabel = new JLabel(language.getProperty("ReportDialog.lblEmailServer")); //$NON-NLS-1$
        JLabel mailUserLabel = new JLabel(language.getProperty("ReportDialog.lblEmailUser")); //$NON-NLS-1$
        JLabel mailPasswordLabel = new JLabel(language.getProperty("ReportDialog.lblEmailPassword")); //$NON-NLS-1$
        JLabel mailSenderLabel = new JLabel(language.getProperty("ReportDialog.lblEmailSender")); //$NON-NLS-1$
        JLabel mailRecipientLabel = new JLabel(language.getProperty("ReportDialog.lblEmailRecipient")); //$NON-NLS-1$
        JLabel mailSubjectLabel = new JLabel(language.getProperty("ReportDialog.lblEmailSubject")); //$NON-NLS-1$
        JLabel emailLabel1 = new JLabel(""); //$NON-NLS-1$
        JLabel emailLabel2 = new JLabel(""); //$NON-NLS-1$
        JLabel emailLabel3 = new JLabel(""); //$NON-NLS-1$
        JLabel emailLabel4 = new JLabel(""); //$NON-NLS-1$
        // some entry fields for the mail panel
        this.emailServerField = new JTextField();
        this.emailUserField = new JTextField();
        this.emailPasswordField = new JTextField();
        this.emailSenderField = new JTextField();
        this.emailRecipientField = new JTextField();
        this.emailSubjectField = new JTextField();
        // A single column keeps the preferred width small; GridLayout stretches each field to its
        // cell anyway.
        this.emailServerField.setColumns(1);
        this.emailUserField.setColumns(1);
        this.emailPasswordField.setColumns(1);
        this.emailSenderField.setColumns(1);
        this.emailRecipientField.setColumns(1);
        this.emailSubjectField.setColumns(1);
        // add mail panel labels and entry fields to the panel
        mailPanel.add(mailServerLabel);
        mailPanel.add(this.emailServerField);
        mailPanel.add(mailUserLabel);
        mailPanel.add(this.emailUserField);
        mailPanel.add(mailPasswordLabel);
        mailPanel.add(this.emailPasswordField);
        mailPanel.add(emailLabel1);
        mailPanel.add(emailLabel2);
        mailPanel.add(mailSenderLabel);
        mailPanel.add(this.emailSenderField);
        mailPanel.add(mailRecipientLabel);
        mailPanel.add(this.emailRecipientField);
        mailPanel.add(emailLabel3);
        mailPanel.add(emailLabel4);
        mailPanel.add(mailSubjectLabel);
        mailPanel.add(this.emailSubjectField);
        // panel containing FTP configuration controls
        JPanel ftpPanel = new JPanel();
        this.tabbedPane.addTab(language
            .getProperty("ReportDialog.Tabs.FTP"), //$NON-NLS-1$
            null,
            ftpPanel,
            null);
        ftpPanel.setLayout(new GridLayout(0, 2, 5, 5));
        // some labels for the ftp panel
        JLabel ftpServerLabel = new JLabel(language.getProperty("ReportDialog.lblFTPServer")); //$NON-NLS-1$
        JLabel ftpUserLabel = new JLabel(language.getProperty("ReportDialog.lblFTPUser")); //$NON-NLS-1$
        JLabel ftpPasswordLabel = new JLabel(language.getProperty("ReportDialog.lblFTPPassword")); //$NON-NLS-1$
        JLabel ftpDirectoryLabel = new JLabel(language.getProperty("ReportDialog.lblFTPDirectory")); //$NON-NLS-1$
        JLabel ftpLabel1 = new JLabel(""); //$NON-NLS-1$
        JLabel ftpLabel2 = new JLabel(""); //$NON-NLS-1$
        JLabel ftpLabel3 = new JLabel(""); //$NON-NLS-1$
        JLabel ftpLabel4 = new JLabel(""); //$NON-NLS-1$
        JLabel ftpLabel5 = new JLabel(""); //$NON-NLS-1$
        JLabel ftpLabel6 = new JLabel(""); //$NON-NLS-1$
        // some entry fields for the ftp panel
        this.ftpServerField = new JTextField();
        this.ftpUserField = new JTextField();
        this.ftpPasswordField = new JTextField();
        this.ftpDirectoryField = new JTextField();
        this.ftpServerField.setColumns(1);
        this.ftpUserField.setColumns(1);
        this.ftpPasswordField.setColumns(1);
        this.ftpDirectoryField.setColumns(1);
        // add ftp panel labels and entry fields to the panel
        ftpPanel.add(ftpLabel1);
        ftpPanel.add(ftpLabel2);
        ftpPanel.add(ftpServerLabel);
        ftpPanel.add(this.ftpServerField);
        ftpPanel.add(ftpUserLabel);
        ftpPanel.add(this.ftpUserField);
        ftpPanel.add(ftpPasswordLabel);
        ftpPanel.add(this.ftpPasswordField);
        ftpPanel.add(ftpLabel3);
        ftpPanel.add(ftpLabel4);
        ftpPanel.add(ftpDirectoryLabel);
        ftpPanel.add(this.ftpDirectoryField);
        ftpPanel.add(ftpLabel5);
        ftpPanel.add(ftpLabel6);
        // set values from settings info, if previously defined
        if (reportSettings != null) {
            // set values for top checkboxes and radio buttons
            this.emailCheckBox.setSelected(reportSettings.getEnabled());
            this.ftpCheckBox.setSelected(reportSettings.getActive());
            // ReportSettings accessors carry values under unrelated names. getDelay holds the file
            // format (0 CSV, 1 XLS, 2 XML) and getFrequency the schedule (0 hourly, 1 once, 2
            // twice). getName and getModel hold the first and second send time. This pairing must
            // mirror the argument order of the ReportSettings built in the "save" case, or saved
            // values reload into the wrong controls.
            switch (reportSettings.getDelay()) {
                case 0: // CSV
                    this.csvRadio.setSelected(true);
                    break;
                case 1: // XLS
                    this.xlsRadio.setSelected(true);
                    break;
                case 2: // XML
                    this.xmlRadio.setSelected(true);
                    break;
                default:
                    break;
            }
            switch (reportSettings.getFrequency()) {
                case 0: // hourly
                    this.hourlyRadio.setSelected(true);
                    this.onceTimeCombo.setEnabled(false);
                    this.twiceFirstTimeCombo.setEnabled(false);
                    this.twiceSecondTimeCombo.setEnabled(false);
                    break;
                case 1: // once a day
                    this.onceRadio.setSelected(true);
                    this.onceTimeCombo.setEnabled(true);
                    this.twiceFirstTimeCombo.setEnabled(false);
                    this.twiceSecondTimeCombo.setEnabled(false);
                    // Times are stored as the localized combo labels, not as indices. A
                    // non-editable JComboBox ignores setSelectedItem for a value not in its list,
                    // so a label from another language leaves the first entry ("Time.00")
                    // selected.
                    this.onceTimeCombo.setSelectedItem(reportSettings.getName());
                    break;
                case 2: // twice a day
                    this.twiceRadio.setSelected(true);
                    this.onceTimeCombo.setEnabled(false);
                    this.twiceFirstTimeCombo.setEnabled(true);
                    this.twiceSecondTimeCombo.setEnabled(true);
                    this.twiceFirstTimeCombo.setSelectedItem(reportSettings
                        .getName());
                    this.twiceSecondTimeCombo.setSelectedItem(reportSettings
                        .getModel());
                    break;
                default:
                    break;
            }
            // set text strings for entry fields
            this.emailServerField.setText(reportSettings.getDescription());
            this.emailUserField.setText(reportSettings.getShortDescription());
            this.emailPasswordField.setText(reportSettings.getLongDescription());
            this.emailSenderField.setText(reportSettings.getProfile());
            this.emailRecipientField.setText(reportSettings.getNotes());
            this.emailSubjectField.setText(reportSettings.getExtra());
            this.ftpServerField.setText(reportSettings.getCode());
            this.ftpUserField.setText(reportSettings.getInfo());
            this.ftpPasswordField.setText(reportSettings.getLabel());
            this.ftpDirectoryField.setText(reportSettings.getRemark());
        } else {
            // set default values for top checkboxes and radio buttons
            this.onceRadio.setSelected(true);
            this.onceTimeCombo.setEnabled(true);
            this.twiceFirstTimeCombo.setEnabled(false);
            this.twiceSecondTimeCombo.setEnabled(false);
            this.xmlRadio.setSelected(true);
            // preselect the entry "Time.12" for the second time of day
            this.twiceSecondTimeCombo.setSelectedIndex(12);
        }
    }

    /**
     * Sends the stored report by e-mail and/or FTP, as the stored settings say, the way the "test"
     * button does, with one export for both (ReportMailJob, at the report times).
     */
    public final void sendStoredReport() {
        ReportSettings reportSettings = SensorRegistry.getConfig();
        // One export serves both channels. From here on reportFilename is non-null, so the "test"
        // branches attach or upload this file instead of exporting their own. The format code
        // comes from the stored settings. The server, addresses and credentials used below come
        // from the text fields that the constructor filled from the same settings.
        this.reportFilename = FileOperations.exportData(reportSettings.getDelay());
        if (reportSettings.getEnabled()) {
            // The "test" case picks its channel from the selected tab: index 0 sends e-mail and
            // any other index uploads by FTP. Setting the tab before each synthetic event is what
            // routes it.
            this.tabbedPane.setSelectedIndex(0);
            actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "test")); //$NON-NLS-1$
        }
        // E-mail runs first. Its failures are caught and logged inside actionPerformed, so the FTP
        // upload still runs when the mail could not be sent.
        if (reportSettings.getActive()) {
            this.tabbedPane.setSelectedIndex(1);
            actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "test")); //$NON-NLS-1$
        }
        // The dialog is disposed after both channels have run, whether or not they succeeded.
        dispose();
    }

    /**
     * Handles the parsing and execution of the various user actions.
     * 
     * @param actionEvent the event triggered by a dialog control
     */
    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        // Dispatches on the command string set on each control. An unknown command does nothing.
        switch (actionEvent.getActionCommand()) {
            // Reached from any schedule radio. Exactly the combos that belong to the selected
            // schedule are enabled, mirroring the constructor's frequency switch.
            case "send":
                // set activation status of time based send radio buttons
                if (this.hourlyRadio.isSelected()) {
                    this.onceTimeCombo.setEnabled(false);
                    this.twiceFirstTimeCombo.setEnabled(false);
                    this.twiceSecondTimeCombo.setEnabled(false);
                } else if (this.onceRadio.isSelected()) {
                    this.onceTimeCombo.setEnabled(true);
                    this.twiceFirstTimeCombo.setEnabled(false);
                    this.twiceSecondTimeCombo.setEnabled(false);
                } else if (this.twiceRadio.isSelected()) {
                    this.onceTimeCombo.setEnabled(false);
                    this.twiceFirstTimeCombo.setEnabled(true);
                    this.twiceSecondTimeCombo.setEnabled(true);
                }
                break;

            case "save":
                // check for e-mail selection
                if (this.emailCheckBox.isSelected()) {
                    // check for all necessary information ...
                    boolean filled = (this.emailServerField.getText().equals("")) ? false //$NON-NLS-1$
                        : (this.emailUserField.getText().equals("")) ? false //$NON-NLS-1$
                            : (this.emailPasswordField.getText().equals("")) ? false //$NON-NLS-1$
                                : (this.emailSenderField.getText().equals("")) ? false //$NON-NLS-1$
                                    : (this.emailRecipientField.getText()
                                        .equals("")) ? false //$NON-NLS-1$
                                            : true;
                    if (!filled) {
                        // ... and if it's missing, tell the user about it and
                        // break off
                        JOptionPane.showMessageDialog(null,
                            language.getProperty("ReportDialog.ErrorEMail.Text"), //$NON-NLS-1$
                            language.getProperty("ReportDialog.ErrorEMail.Title"), //$NON-NLS-1$
                            JOptionPane.ERROR_MESSAGE);
                        // Returning here stores nothing and keeps the dialog open for correction.
                        return;
                    }
                }
                // check for FTP selection
                if (this.ftpCheckBox.isSelected()) {
                    // check for all necessary information ...
                    boolean filled = (this.ftpServerField.getText().equals("")) ? false //$NON-NLS-1$
                        : (this.ftpUserField.getText().equals("")) ? false //$NON-NLS-1$
                            : (this.ftpPasswordField.getText().equals("")) ? false //$NON-NLS-1$
                                : true;
                    if (!filled) {
                        // ... and if it's missing, tell the user about it and
                        // break off
                        JOptionPane.showMessageDialog(null,
                            language.getProperty("ReportDialog.ErrorFTP.Text"), //$NON-NLS-1$
                            language.getProperty("ReportDialog.ErrorFTP.Title"), //$NON-NLS-1$
                            JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                }
                // find the selected file format (0 = CSV, 1 = XLS, 2 = XML)
                int fileFormat = 0;
                if (this.xlsRadio.isSelected()) {
                    fileFormat = 1;
                } else if (this.xmlRadio.isSelected()) {
                    fileFormat = 2;
                }
                // define some values and find the selected send time intervals
                // (0 = hourly, 1 = once a day, 2 = twice a day)
                int sendTimes = 0;
                // Both times always get a value. Hourly stores "Time.00" and "Time.12", and
                // once-a-day keeps "Time.12" as the second time.
                String timeA = language.getProperty("Time.00"); //$NON-NLS-1$
                String timeB = language.getProperty("Time.12"); //$NON-NLS-1$
                if (this.onceRadio.isSelected()) {
                    sendTimes = 1;
                    timeA = (String) this.onceTimeCombo.getSelectedItem();
                } else if (this.twiceRadio.isSelected()) {
                    sendTimes = 2;
                    timeA = (String) this.twiceFirstTimeCombo.getSelectedItem();
                    timeB = (String) this.twiceSecondTimeCombo
                        .getSelectedItem();
                }
                // define the ReportSettings object
                ReportSettings reportSettings = new ReportSettings(
                    this.emailCheckBox.isSelected(),
                    this.ftpCheckBox.isSelected(),
                    fileFormat,
                    sendTimes,
                    timeA,
                    timeB,
                    this.emailServerField.getText(),
                    this.emailUserField.getText(),
                    this.emailPasswordField.getText(),
                    this.emailSenderField.getText(),
                    this.emailRecipientField.getText(),
                    this.emailSubjectField.getText(),
                    this.ftpServerField.getText(),
                    this.ftpUserField.getText(),
                    this.ftpPasswordField.getText(),
                    this.ftpDirectoryField.getText());
                // store it via registry service
                SensorRegistry.setConfig(reportSettings);
                // compose status message and present it to the user
                String status = language
                    .getProperty("ReportDialog.MessageSaved"); //$NON-NLS-1$
                // The activation note is appended whenever at least one channel is enabled.
                if (this.emailCheckBox.isSelected()
                    || this.ftpCheckBox.isSelected()) {
                    status += language
                        .getProperty("ReportDialog.MessageActivated"); //$NON-NLS-1$
                }
                JOptionPane.showMessageDialog(null,
                    status,
                    "OK", //$NON-NLS-1$
                    JOptionPane.INFORMATION_MESSAGE);
                // close the dialog
                this.setVisible(false);
                dispose();
                break;

            case "close":
                this.setVisible(false);
                dispose();
                break;

            case "test":
                // find the selected file format (0 = CSV, 1 = XLS, 2 = XML)
                int testFileFormat = 2;
                if (this.csvRadio.isSelected()) {
                    testFileFormat = 0;
                } else if (this.xlsRadio.isSelected()) {
                    testFileFormat = 1;
                }
                // test e-mail sending
                if (this.tabbedPane.getSelectedIndex() == 0) {
                    try {
                        // split e-mail server address from port number
                        String server;
                        String port;
                        // The server field may hold "host:port", split at the first colon:
                        // "host:465" gives host "host" and port "465". Without a colon the port is
                        // 25. The port stays a string and is not checked for digits here.
                        if (!this.emailServerField.getText().contains(":")) { //$NON-NLS-1$
                            server = this.emailServerField.getText();
                            port = "25"; //$NON-NLS-1$
                        } else {
                            server = this.emailServerField.getText().substring(
                                0,
                                this.emailServerField.getText().indexOf(':'));
                            port = this.emailServerField.getText()
                                .substring(
                                    this.emailServerField.getText()
                                        .indexOf(':') + 1);
                        }
                        // define the properties for sending this e-mail
                        java.util.Properties properties = new java.util.Properties();
                        properties.clear();
                        // Authentication and STARTTLS are requested for every port, so the user
                        // and password fields are always offered to the server.
                        properties.put("mail.smtp.auth", "true"); //$NON-NLS-1$ //$NON-NLS-2$
                        properties.put("mail.smtp.starttls.enable", "true"); //$NON-NLS-1$ //$NON-NLS-2$
                        properties.put("mail.smtp.host", server); //$NON-NLS-1$
                        properties.put("mail.smtp.port", port); //$NON-NLS-1$
                        // plain SMTP port 25 uses STARTTLS instead of implicit SSL
                        if (!"25".equals(port)) { //$NON-NLS-1$
                            properties.put("mail.smtp.socketFactory.port", port); //$NON-NLS-1$
                            properties.put("mail.smtp.socketFactory.class", //$NON-NLS-1$
                                "javax.net.ssl.SSLSocketFactory"); //$NON-NLS-1$
                            properties.put("mail.smtp.socketFactory.fallback", //$NON-NLS-1$
                                "false"); //$NON-NLS-1$
                        }
                        // create a mail session using the correct authenticator
                        Session mailSession = Session.getInstance(
                            properties,
                            new PasswordAuthenticator(
                                this.emailUserField.getText(),
                                this.emailPasswordField.getText()));
                        // create the mail itself
                        MimeMessage message = new MimeMessage(mailSession);
                        // add multi part mail params
                        MimeMultipart content = new MimeMultipart(
                            "alternative"); //$NON-NLS-1$
                        MimeBodyPart textPart = new MimeBodyPart();
                        MimeBodyPart htmlPart = new MimeBodyPart();
                        MimeMultipart attachment = new MimeMultipart();
                        textPart.setText(language
                            .getProperty("ReportDialog.eMail.text")); //$NON-NLS-1$
                        textPart.setHeader("MIME-Version", "1.0"); //$NON-NLS-1$ //$NON-NLS-2$
                        textPart.setHeader("Content-Type", //$NON-NLS-1$
                            textPart.getContentType());
                        htmlPart.setContent(
                            language.getProperty("ReportDialog.eMail.html"), //$NON-NLS-1$
                            "text/html"); //$NON-NLS-1$
                        htmlPart.setHeader("MIME-Version", "1.0"); //$NON-NLS-1$ //$NON-NLS-2$
                        htmlPart.setHeader("Content-Type", //$NON-NLS-1$
                            htmlPart.getContentType());
                        content.addBodyPart(textPart);
                        content.addBodyPart(htmlPart);
                        // set subject line
                        if (this.emailSubjectField.getText() != null
                            && !this.emailSubjectField.getText().equals("")) { //$NON-NLS-1$
                            message.setSubject(this.emailSubjectField.getText());
                        } else {
                            message.setSubject(language
                                .getProperty("ReportDialog.eMail.subject")); //$NON-NLS-1$
                        }
                        // define more mail headers ...
                        message.setHeader("MIME-Version", "1.0"); //$NON-NLS-1$ //$NON-NLS-2$
                        message
                            .setHeader("Content-Type", content.getContentType()); //$NON-NLS-1$
                        message.setHeader("X-Mailer", //$NON-NLS-1$
                            "Java-Mailer V 1.60217733"); //$NON-NLS-1$
                        message.setSentDate(new Date());
                        InternetAddress senderAddress;
                        // An empty sender falls back to the language default address. The
                        // recipient has no fallback, and a malformed one makes InternetAddress
                        // throw, which the catch below reports.
                        if (this.emailSenderField.getText().equals("")) { //$NON-NLS-1$
                            senderAddress = new InternetAddress(language
                                .getProperty("ReportDialog.eMail.from")); //$NON-NLS-1$
                        } else {
                            senderAddress = new InternetAddress(this.emailSenderField.getText());
                        }
                        message.setFrom(senderAddress);
                        InternetAddress recipientAddress = new InternetAddress(this.emailRecipientField.getText());
                        message.setRecipient(Message.RecipientType.TO, recipientAddress);
                        // export data to file in selected file format
                        String actualFilename = this.reportFilename != null ? this.reportFilename : FileOperations.exportData(testFileFormat);
                        // create attachment body part and attach it to the mail
                        File file = new File(actualFilename);
                        MimeBodyPart attachmentBody;
                        attachmentBody = new MimeBodyPart();
                        DataSource dataSource = new FileDataSource(file);
                        attachmentBody.setDataHandler(new DataHandler(dataSource));
                        attachmentBody.setFileName(file.getName());
                        attachmentBody.setDisposition(MimeBodyPart.ATTACHMENT);
                        // add the file part to the multipart and the multipart
                        // to the message
                        attachment.addBodyPart(attachmentBody);
                        message.setContent(attachment);
                        // finally save changes ...
                        message.saveChanges();
                        // ... and send the mail
                        Transport.send(message);
                        // everything went fine, so tell the user
                        AirSpy.appendDetailLine(language.getProperty("ReportDialog.eMail.msgSent"), 10, this.sendMessageColor, false); //$NON-NLS-1$
                    } catch (Exception e) {
                        e.printStackTrace();
                        // something went wrong, so tell the user and report the
                        // error message
                        AirSpy.appendDetailLine(language.getProperty("ReportDialog.eMail.msgNotSent"), 10, this.errorMessageColor, false); //$NON-NLS-1$
                        AirSpy.appendDetailLine(e.getMessage(), 8, this.errorMessageColor, false);
                    }
                    // test FTP sending
                } else {
                    // create an FTP client
                    FTPClient ftpClient = new FTPClient();
                    // split FTP server address from port number
                    String server;
                    int port;
                    // This uses the same "host:port" split as e-mail, with 21 as the default. A
                    // port that does not parse falls back to 21 instead of failing. For example,
                    // "host:abc" and "host:" both connect to host on port 21.
                    if (!this.ftpServerField.getText().contains(":")) { //$NON-NLS-1$
                        server = this.ftpServerField.getText();
                        port = 21;
                    } else {
                        server = this.ftpServerField.getText().substring(
                            0,
                            this.ftpServerField.getText().indexOf(':'));
                        try {
                            port = Integer.parseInt(this.ftpServerField
                                .getText().substring(
                                    this.ftpServerField.getText().indexOf(':') + 1));
                        } catch (Exception e) {
                            port = 21;
                        }
                    }
                    try {
                        // connect to FTP server
                        ftpClient.connect(server, port);
                        // login using FTP username and password
                        ftpClient.login(
                            this.ftpUserField.getText(),
                            this.ftpPasswordField.getText());
                        // change directory if neccessary
                        if (this.ftpDirectoryField.getText() != null
                            && !this.ftpDirectoryField.getText().equals("") //$NON-NLS-1$
                            && !this.ftpDirectoryField.getText().equals("null")) { //$NON-NLS-1$
                            ftpClient.changeDirectory(this.ftpDirectoryField
                                .getText());
                        }
                        // export data to file in selected file format
                        String actualFilename = this.reportFilename != null ? this.reportFilename : FileOperations.exportData(testFileFormat);
                        // upload the file to the FTP server ...
                        ftpClient.upload(new File(actualFilename));
                        // ... and tell the user that everything went well
                        AirSpy.appendDetailLine(language.getProperty("ReportDialog.FTP.fileUploaded"), 10, this.sendMessageColor, false); //$NON-NLS-1$
                    } catch (Exception e) {
                        // something went wrong, so tell the user and report the
                        // error message
                        AirSpy.appendDetailLine(language.getProperty("ReportDialog.FTP.fileNotUploaded"), 10, this.errorMessageColor, false); //$NON-NLS-1$
                        AirSpy.appendDetailLine(e.getMessage(), 8, this.errorMessageColor, false);
                    }
                }
                break;
        }
    }
}
