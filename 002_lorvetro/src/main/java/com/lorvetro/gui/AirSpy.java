/*
 * Runs the program's startup and its single main window. main reads the language properties and a
 * color map into Swing's UI defaults, picks a look and feel from the OEM id, and creates every
 * widget. It then builds the frame, opens the USB connection and, for unverified chips, runs a
 * license gate that exits the program if no valid license results. Controls stay hidden behind a
 * search background until showMainUi reveals them; actionPerformed then turns toolbar action
 * commands into dialog, logging, connection and repeater changes. Received telegrams flow through
 * onTelegramReceived into showSensorDetails, which rewrites the left text pane and the RSSI pane.
 * All state is static and shared with other classes through static accessors, so main must have
 * run before any of them is called.
 */
package com.lorvetro.gui;

import com.jtattoo.plaf.acryl.AcrylLookAndFeel;
import com.jtattoo.plaf.mcwin.McWinLookAndFeel;
import com.license4j.License;
import com.license4j.ValidationStatus;
import com.lorvetro.core.AnswerSession;
import com.lorvetro.core.Sensor;
import com.lorvetro.core.SensorRegistry;
import com.lorvetro.core.SensorText;
import com.lorvetro.core.message.AirSpyConnection;
import com.lorvetro.core.message.SensorMessage;
import com.lorvetro.core.telegram.MessageSendDialog;
import com.lorvetro.core.telegram.ProfileSendDialog;
import com.lorvetro.license.LicenseDialog;
import com.lorvetro.sensorinfo.CloudCommunicator;
import com.lorvetro.tools.ByteUtil;
import com.lorvetro.tools.FileOperations;
import com.lorvetro.tools.IconLoader;
import com.lorvetro.tools.LanguageUtil;
import com.lorvetro.tools.ProfileLoader;
import com.lorvetro.tools.XMLExport;
import com.lorvetro.update.UpdateChecker;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.ByteBuffer;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Main window: owns the search/main background panels, top toolbar, sensor list,
 * log view, and detail view. Coordinates all user actions via button handlers.
 */
public class AirSpy extends JFrame implements ActionListener {
	private static final long serialVersionUID = 1L;

	/**
	 * Replaced on each press of the connect toggle and set to null when it is released; the id and
	 * send helpers near the end of the class dereference it directly, so they need a live
	 * connection.
	 */
	private static AirSpyConnection connection = null;
	private static JPanel mainPanel;
	private static JScrollPane sensorListPane;
	private static JTextPane logPane;
	private static JScrollPane logScrollPane;
	private static JTextPane rssiPane;
	private static JScrollPane detailScrollPane;
	private static JTextPane detailPane;
	private static JLabel titleLabel;
	private static JLabel sensorHeaderLabel;
	private static JToggleButton logButton;
	private static JToggleButton listenButton;
	private static JToggleButton subtelegramsButton;
	private static JToggleButton connectButton;
	private static JButton reportButton;
	private static JButton clearButton;
	private static JToggleButton filterButton;
	private static JToggleButton repeater1Button;
	private static JToggleButton repeater2Button;
	private static JToggleButton detailsButton;
	private static JToggleButton sendButton;
	private static JToggleButton eepButton;
	private static JComboBox languageComboBox;
	private static JButton licenseButton;
	private static JToggleButton answerButton;
	private static JToggleButton rssiButton;
	private static JToggleButton scrollButton;
	/**
	 * Each dialog reference is null while its window is closed; the matching toggle handler in
	 * actionPerformed or a close* method creates, disposes and clears it.
	 */
	private static MessageListDialog detailsWindow = null;
	private static MessageSendDialog sendWindow = null;
	private static ProfileSendDialog secondSendWindow = null;
	private static AnswerListDialog answerWindow = null;
	private static ReportDialog reportWindow = null;
	private static RssiGraphDialog rssiWindow = null;
	private static FilterDialog filterWindow = null;
	private static Color headerColor;
	private static Color textColor;
	private static Color timeColor;
	private static Color plainColor;
	private static Color greenColor;
	private static Color yellowColor;
	private static Color redColor;
	/**
	 * Sensor whose details are currently drawn; showSensorDetails clears the watched flag of the
	 * previous one when the selection moves.
	 */
	private static Sensor selectedSensor = null;

	private static JButton cloudIndicatorButton;

	/**
	 * Read by refreshDetailsIfVisible and refreshAnswerThrottled; the scroll and label flags are
	 * only stored and returned here for other classes to query.
	 */
	private static boolean autoRefreshDetails = true;
	private static boolean autoRefreshAnswer = false;
	private static boolean autoScrollDetails = true;
	private static boolean autoScrollAnswer = false;
	private static boolean showLabel = true;
	private static boolean sensorListVisible = true;
	private static boolean repeatEnabled = true;
	/**
	 * While true, setIndicatorColor is ignored so the red set by lockIndicatorRed stays;
	 * showMainUi clears it.
	 */
	private static boolean indicatorLocked = false;

	private static Properties language;
	private static JButton cloudButton;
	private static JLabel searchBackgroundLabel;
	private static JLabel mainBackgroundLabel;
	private static AirSpy instance;
	private static AnswerSession answerSession = null;
	/**
	 * 0 when the os.name property matches none of the three checks in main, otherwise 1, 2 or 3 in
	 * the order tested there.
	 */
	private static int osType = 0;
	/**
	 * Default used until main parses the configured value; it chooses the look and feel, whether a
	 * license check runs and whether the cloud connect path is offered.
	 */
	public static int oemId = 705;
	/**
	 * Set by showMainUi; the resize handler uses it to choose where the main background image
	 * sits.
	 */
	private static boolean searchDone = false;
	private static UIDefaults uiDefaults;
	private static boolean cloudConnected = false;
	/**
	 * Guards setCloudConnected, which main calls once before cloudButton exists; the real icon is
	 * applied by the second call at the end of main.
	 */
	private static boolean initialized = false;

	private static boolean licenseChecked = false;
	private static Timer logTimer = null;
	private static LicenseDialog licenseDialog;
	/**
	 * Timestamp in milliseconds of the last answer-table refresh, used for throttling.
	 */
	private static long lastAnswerRefresh = 0;

	public static void main(String[] args) {
		// Load configuration
		LanguageUtil.readConfiguration();
		// Every later text, icon file name and OEM lookup goes through this Properties object, so
		// it is loaded before anything else.
		language = LanguageUtil.getLanguage();

		// Check OS
		if (System.getProperty("os.name").toLowerCase().contains("windows")) {
			osType = 1;
		} else if (System.getProperty("os.name").toLowerCase().contains("mac")) {
			osType = 2;
		} else if (System.getProperty("os.name").toLowerCase().contains("linux")) {
			osType = 3;
		}

		uiDefaults = UIManager.getDefaults();
		try {

			// The OEM id parse and the color map share one try block, so a missing or non-numeric
			// id throws before the file is read and no theme colors are loaded.
			oemId = Integer.parseInt(language.getProperty("CommListener.USBOEMID"));
			// Each line must have the form key=r,g,b; for example "mes.list.rssi.red=200,30,30"
			// stores Color(200,30,30) under that key. A line that does not fit throws, is printed,
			// and stops reading the rest of the file.
			BufferedReader colorConfig = new BufferedReader(
					new FileReader(new File("includes/color.map")));

			// Load the themes color properties
			String line = null;
			while ((line = colorConfig.readLine()) != null) {
				int equalsIndex = line.indexOf('=');
				int colonIndex1 = line.indexOf(',', equalsIndex);
				int colonIndex2 = line.indexOf(',', colonIndex1 + 1);

				String key = line.substring(0, line.indexOf('='));
				int r = Integer.parseInt(line.substring(equalsIndex + 1, colonIndex1));
				int g = Integer.parseInt(line.substring(colonIndex1 + 1, colonIndex2));
				int b = Integer.parseInt(line.substring(colonIndex2 + 1));
				Color color = new Color(r, g, b);

				uiDefaults.put(key, color);
			}
			colorConfig.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs a MouseMover task once, 3 * 60 * 1000 = 180000 ms after startup.
		Timer moveTimer = new Timer();
		moveTimer.schedule(new MouseMover(), 3 * 60 * 1000);

		// Read after the color map is applied so keys defined there resolve; a key absent from the
		// defaults yields null.
		headerColor = uiDefaults.getColor("mes.main.SensorDescription.Header.Foreground");
		textColor = uiDefaults.getColor("mes.main.SensorDescription.Text.Foreground");
		timeColor = uiDefaults.getColor("mes.main.msgTime.Foreground");
		plainColor = uiDefaults.getColor("mes.main.SensorDescription.Text.Foreground");
		greenColor = uiDefaults.getColor("mes.list.rssi.green");
		yellowColor = uiDefaults.getColor("mes.list.rssi.yellow");
		redColor = uiDefaults.getColor("mes.list.rssi.red");

		// Only the flag is recorded here because initialized is still false; the button icon is
		// set at the end of main.
		if (LanguageUtil.cloudEnabled)
			setCloudConnected(CloudCommunicator.connectToCloud());

		// Apply the look and feel
		try {
			// Three OEM ids get a fixed theme plus MainTheme colors, anything else the system look
			// and feel; a failure is swallowed and leaves the previous look and feel.
			if (oemId == 705) {
				UIManager.setLookAndFeel("com.jtattoo.plaf.hifi.HiFiLookAndFeel");
				MainTheme msgTheme = new MainTheme();
				msgTheme.setUpColor();
			} else if (oemId == 1703) {
				UIManager.setLookAndFeel(new AcrylLookAndFeel());
				MainTheme msgTheme = new MainTheme();
				msgTheme.setUpColor();
			} else if (oemId == 911) {
				UIManager.setLookAndFeel(new McWinLookAndFeel());
				MainTheme msgTheme = new MainTheme();
				msgTheme.setUpColor();
			} else {
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			}
		} catch (Exception e) {
		}

		// Widgets are created here, before the constructor, because the constructor adds and wires
		// these static fields and applyLanguage sets their texts.
		titleLabel = new JLabel();
		sensorHeaderLabel = new JLabel();
		logButton = new JToggleButton("", false);
		listenButton = new JToggleButton("", true);
		subtelegramsButton = new JToggleButton("", false);
		connectButton = new JToggleButton("", false);
		filterButton = new JToggleButton();
		rssiButton = new JToggleButton();
		scrollButton = new JToggleButton("", false);
		reportButton = new JButton();
		licenseButton = new JButton();
		clearButton = new JButton();
		repeater1Button = new JToggleButton("", false);
		repeater2Button = new JToggleButton("", false);
		detailsButton = new JToggleButton("", false);
		sendButton = new JToggleButton("", false);
		eepButton = new JToggleButton("", false);
		answerButton = new JToggleButton("", false);
		// With no content area and no border, the answer button is drawn only by its two icons.
		answerButton.setContentAreaFilled(false);
		answerButton.setBorder(null);
		applyLanguage();

		listenButton
				.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_listen"))));
		listenButton.setSelectedIcon(
				new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_listen_r"))));
		logButton.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_log"))));
		logButton.setSelectedIcon(
				new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_log_r"))));
		subtelegramsButton
				.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_subon"))));
		subtelegramsButton.setSelectedIcon(
				new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_subon_r"))));
		connectButton.setIcon(
				new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_enocean"))));
		connectButton.setSelectedIcon(
				new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_enocean_b"))));
		filterButton.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_filter"))));
		filterButton.setSelectedIcon(
				new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_filter_r"))));
		reportButton.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_report"))));
		reportButton.setSelectedIcon(
				new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_report_r"))));
		clearButton.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_Clear"))));
		clearButton.setSelectedIcon(
				new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_Clear_r"))));
		repeater1Button
				.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_repeater"))));
		repeater1Button.setSelectedIcon(
				new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_repeater_r"))));
		repeater2Button
				.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_repeater2"))));
		repeater2Button.setSelectedIcon(
				new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_repeater2_r"))));
		detailsButton
				.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_details"))));
		detailsButton.setSelectedIcon(
				new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_details_r"))));
		sendButton.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_send1"))));
		sendButton.setSelectedIcon(
				new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_send1_h"))));
		eepButton.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_EEP.off"))));
		eepButton.setSelectedIcon(
				new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_EEP.on"))));

		answerButton.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_Answer"))));
		answerButton.setSelectedIcon(
				new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_Answer_h"))));
		// Items and their flag icons both come from the OEM id. The saved language is selected
		// before the constructor registers the "language" listener, so this initial selection does
		// not trigger a save.
		languageComboBox = new JComboBox(
				IconLoader.getFlagIndexes(Integer.parseInt(language.getProperty("CommListener.USBOEMID"))));
		IconListCellRenderer renderer = new IconListCellRenderer(
				IconLoader.getFlagIcons(Integer.parseInt(language.getProperty("CommListener.USBOEMID"))));
		licenseButton.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_license"))));
		cloudButton = new JButton();

		languageComboBox.setRenderer(renderer);
		languageComboBox.setMaximumRowCount(3);
		languageComboBox.setSelectedIndex(LanguageUtil.getLanguageId());

		// The log pane is built in main because the constructor adds logScrollPane to the panel.
		logPane = new JTextPane();
		logPane.setEditable(false);
		logScrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		logScrollPane.setAutoscrolls(false);
		logScrollPane.setViewportView(logPane);
		logScrollPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));

		rssiPane = new JTextPane();

		// The constructor needs language and all widgets above; it also builds the sensor list,
		// detail pane and background labels.
		instance = new AirSpy();

		instance.setIconImage(IconLoader.getOemSoftwareIcon());

		instance.setVisible(true);

		// Done after the frame is visible so the combo box picks up the frame's themed background.
		languageComboBox.setBackground(instance.getBackground());

		FileOperations fop = new FileOperations();

		SensorRegistry registry = new SensorRegistry();

		// Load the profiles
		ProfileLoader.loadProfiles();

		// Try to connect to the usb stick and handle license verification.
		connection = new AirSpyConnection();
		// The connection is opened and powered before sensor info is saved and before the chip
		// verification it reports is checked below.
		connection.setPowerState(true);
		FileOperations.saveSensorInfo(SensorRegistry.getSensorInfos());

		// License gate: the license is accepted at once only when it is valid and has activation
		// days left or needs no activation. Otherwise a message explains why and the license
		// dialog is shown; afterwards the license is loaded again and the process exits unless
		// that second load passes the same two tests.
		if (!connection.isChipVerified() && oemId != 911) {
			licenseDialog = new LicenseDialog(instance, true);
			License license = licenseDialog.loadLicense();
			boolean ok = false;
			if (license != null) {
				if (license.getValidationStatus() == ValidationStatus.LICENSE_VALID) {
					// Zero remaining activation days counts as not activated, even for an
					// otherwise valid license.
					if (license.isActivationRequired() && license.getLicenseActivationDaysRemaining(null) == 0) {
						JOptionPane.showMessageDialog(instance, language.getProperty("License.StartUp.Activation.Text"),
								language.getProperty("License.StartUp.Activation.Title"), JOptionPane.INFORMATION_MESSAGE);
						licenseDialog.setVisible(true);
					} else {
						ok = true;
					}
				} else {
					JOptionPane.showMessageDialog(null,
							language.getProperty("License.StartUp.Invalid.Text") + license.getValidationStatus() + ")",
							language.getProperty("License.StartUp.Invalid.Title"), JOptionPane.INFORMATION_MESSAGE);
					licenseDialog.setVisible(true);
				}

			} else {
				JOptionPane.showMessageDialog(null, language.getProperty("License.StartUp.LicenseNeeded.Text"),
						language.getProperty("License.StartUp.LicenseNeeded.Title"), JOptionPane.ERROR_MESSAGE);
				licenseDialog.setVisible(true);
			}
			if (!ok) {
				// Re-reads the license after the dialog so one entered or activated there is
				// accepted without restarting.
				if ((license = licenseDialog.loadLicense()) != null) { // check license again after GUI.
					if (license.getValidationStatus() != ValidationStatus.LICENSE_VALID)
						System.exit(0);
					else {
						if (license.isActivationRequired() && license.getLicenseActivationDaysRemaining(null) == 0)
							System.exit(0);
					}
				} else
					System.exit(0);
			}
		} else {
			// No check is needed for a verified chip or OEM 911, so no LicenseDialog exists and
			// the license action has nothing to show.
			licenseButton.setVisible(false);
		}

		// Connect to the database and check for updates
		if (UpdateChecker.connectDatabase()) {
			// Updates are checked against the chip id only when the database connection succeeds.
			UpdateChecker.checkForUpdates(connection.getChipIdValue());
		}

		initialized = true;

		// Applies the cloud state recorded earlier now that cloudButton and initialized are ready.
		setCloudConnected(cloudConnected);
	}

	public AirSpy() {
		// Title is the localized name followed by a fixed version string.
		setTitle(language.getProperty("Main_Name") + " 4.07.00");

		// Closing goes through the confirm dialog below instead of disposing the frame.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		addWindowListener(new WindowAdapter() {
			// Option 0 is Yes, so only Yes disconnects the cloud and exits. No is the default
			// button, and closing the dialog returns -1, which keeps the program running. The
			// throwaway always-on-top frame is the parent so the dialog appears in front.
			public final void windowClosing(WindowEvent we) {
				String[] options = {
						AirSpy.language.getProperty("MainClass.Menu.File.Exit.Dialog.Yes"),
						AirSpy.language.getProperty("MainClass.Menu.File.Exit.Dialog.No") };
				JFrame dummy = new JFrame();
				dummy.setAlwaysOnTop(true);
				int answer = JOptionPane.showOptionDialog(dummy,
						AirSpy.language.getProperty("MainClass.Menu.File.Exit.Dialog.Text"),
						AirSpy.language.getProperty("MainClass.Menu.File.Exit.Dialog.Title"),
						JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[1]);
				if (answer == 0) {
					CloudCommunicator.disconnect();
					System.exit(0);
				}
			}
		});
		// Initial size 778 x 713, which also sets the layout numbers in the resize handler.
		setBounds(50, 50, 770 + 8, 680 + 33);
		mainPanel = new JPanel();
		mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(mainPanel);
		setMinimumSize(new Dimension(778, 362));

		// All children use absolute bounds (null layout), so every resize recomputes them; heights
		// below 570 are treated as 570 for layout only.
		addComponentListener(new ComponentAdapter() {
			public final void componentResized(ComponentEvent e) {
				Dimension size = getSize();
				double width = size.getWidth();
				double height = size.getHeight();
				if (height <= 557 + 13) {
					height = 557 + 13;
				}

				// Worked example at the initial 778 x 713: listWidth = (778 - 46) / 1.46 = 501,
				// listHeight = 388, detailWidth = 231, detailHeight = 425, logWidth = 460, and
				// buttonX = 501 + 20 + (231 - 232) / 2 = 521 because integer division rounds -1/2
				// to 0.
				int listWidth = (int) ((width - 16 - 30) / 1.46);
				int listHeight = (int) (height - 325);
				int detailWidth = (int) (width - 16 - 30 - listWidth);
				int detailHeight = (int) (height - 288);
				int logWidth = (int) (width - 16 - 302);

				// Centers a 232-pixel-wide button group inside the right-hand column.
				int buttonX = listWidth + 20 + (detailWidth - 232) / 2;

				logScrollPane.setBounds(10, 28, listWidth, listHeight);
				sensorListPane.setBounds(10 + listWidth + 10, 28, detailWidth, detailHeight);
				rssiPane.setBounds(10, listHeight + 30, listWidth - 36, 35);
				rssiButton.setBounds(listWidth - 25, listHeight + 30, 35, 35);
				detailScrollPane.setBounds(10 + 272 + 10, listHeight + 29 + 160, logWidth, 87);
				listenButton.setBounds(buttonX, listHeight + 29 + 58, 136, 30);
				clearButton.setBounds(buttonX, listHeight + 29 + 93, 95, 30);
				scrollButton.setBounds(buttonX + 95 + 1, listHeight + 29 + 93, 40, 30);
				detailsButton.setBounds(buttonX + 136 + 1, listHeight + 29 + 93, 95, 30);
				sendButton.setBounds(buttonX + 136 + 1, listHeight + 29 + 58, 80, 30);
				eepButton.setBounds(buttonX + 136 + 1 + 80, listHeight + 29 + 58, 15, 30);

				languageComboBox.setBounds(10, 3, 55, 25);
				licenseButton.setBounds(75, 5, 20, 20);
				licenseButton.setFocusable(false);
				licenseButton.setContentAreaFilled(false);
				licenseButton.setBorder(BorderFactory.createEmptyBorder());
				answerButton.setBounds(10 + 210, listHeight + 29 + 160, 70, 87);
				logButton.setBounds(10, listHeight + 29 + 58, 175, 30);
				repeater1Button.setBounds(10 + 210, listHeight + 29 + 58, 120, 30);
				repeater2Button.setBounds(10 + 210 + 126, listHeight + 29 + 58, 120, 30);
				filterButton.setBounds(10, listHeight + 29 + 93, 85, 30);
				subtelegramsButton.setBounds(10 + 210, listHeight + 29 + 93, 120, 30);
				connectButton.setBounds(10 + 210 + 126, listHeight + 29 + 93, 120, 30);
				reportButton.setBounds(10 + 90, listHeight + 29 + 93, 85, 30);
				titleLabel.setBounds(10, 5, 100, 14);
				sensorHeaderLabel.setBounds(20 + listWidth, 5, 108, 14);

				// For OEM 705 the background logo moves left once the search screen is gone; other
				// OEMs use a full-width banner.
				if (language.getProperty("CommListener.USBOEMID").equals("705")) {
					if (!searchDone)
						mainBackgroundLabel.setBounds(90, listHeight + 29 + 170, 118, 71);
					else
						mainBackgroundLabel.setBounds(45, listHeight + 29 + 170, 118, 71);
				} else {
					mainBackgroundLabel.setBounds(0, listHeight + 29 + 160, 263, 87);
				}

				// The indicator sits at the right edge of the sensor list column, the cloud button
				// at the right edge of the left pane.
				cloudIndicatorButton.setBounds(5 + listWidth + detailWidth, 7, 15, 15);
				cloudButton.setFocusable(false);
				cloudButton.setBounds(
						logScrollPane.getBounds().x + logScrollPane.getBounds().width - 22,
						5, 25, 25);
				cloudButton.setContentAreaFilled(false);
				cloudButton.setBorder(BorderFactory.createEmptyBorder());
			}

			public final void componentMoved(ComponentEvent e) {
			}

			public final void componentShown(ComponentEvent e) {
			}

			public final void componentHidden(ComponentEvent e) {
			}
		});

		// The search background covers the window until showMainUi removes it; a failed image load
		// is only printed.
		try {
			BufferedImage bg = IconLoader.loadImage(language.getProperty("Filenames.BackGround.SearchUSB"));
			searchBackgroundLabel = new JLabel(new ImageIcon(bg));
			searchBackgroundLabel.setBounds(0, 20, 778, 512);
			mainPanel.add(searchBackgroundLabel);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The sensor list builds its own scroll pane, fetched statically, with the configured GUI
		// refresh delay.
		SensorListPanel sensorListPanel = new SensorListPanel(LanguageUtil.guiRefreshDelay);
		sensorListPane = SensorListPanel.getScrollPane();
		sensorListPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		mainPanel.add(sensorListPane);
		// Controls start hidden and are revealed together by showMainUi; cloudButton,
		// detailScrollPane and the main background are never hidden here.
		sensorListPane.setVisible(false);

		titleLabel.setVisible(false);
		mainPanel.add(titleLabel);

		sensorHeaderLabel.setVisible(false);
		mainPanel.add(sensorHeaderLabel);

		logButton.setActionCommand("log");
		logButton.addActionListener(this);
		mainPanel.add(logButton);
		logButton.setVisible(false);

		// The listen toggle has no listener; other code reads its state through isListenSelected.
		mainPanel.add(listenButton);
		listenButton.setVisible(false);

		mainPanel.add(subtelegramsButton);
		subtelegramsButton.setActionCommand("sub");
		subtelegramsButton.addActionListener(this);
		subtelegramsButton.setVisible(false);

		mainPanel.add(connectButton);
		connectButton.setActionCommand("connect");
		connectButton.addActionListener(this);
		connectButton.setVisible(false);

		filterButton.setActionCommand("filter");
		filterButton.addActionListener(this);
		filterButton.setSelected(false);
		mainPanel.add(filterButton);
		filterButton.setVisible(false);

		clearButton.setActionCommand("clear");
		clearButton.addActionListener(this);
		mainPanel.add(clearButton);
		clearButton.setVisible(false);

		reportButton.setActionCommand("report");
		reportButton.addActionListener(this);
		mainPanel.add(reportButton);
		reportButton.setVisible(false);

		repeater1Button.setActionCommand("repeat1");
		repeater1Button.addActionListener(this);
		mainPanel.add(repeater1Button);
		repeater1Button.setVisible(false);

		repeater2Button.setActionCommand("repeat2");
		repeater2Button.addActionListener(this);
		mainPanel.add(repeater2Button);
		repeater2Button.setVisible(false);

		detailsButton.setActionCommand("details");
		detailsButton.addActionListener(this);
		mainPanel.add(detailsButton);
		detailsButton.setVisible(false);

		sendButton.setActionCommand("send");
		sendButton.addActionListener(this);
		mainPanel.add(sendButton);
		sendButton.setVisible(false);

		// The EEP toggle also has no listener; the send case reads it to choose which send dialog
		// to open.
		mainPanel.add(eepButton);
		eepButton.setVisible(false);

		languageComboBox.setActionCommand("language");
		languageComboBox.addActionListener(this);
		mainPanel.add(languageComboBox);
		languageComboBox.setVisible(false);

		licenseButton.setActionCommand("license");
		licenseButton.addActionListener(this);
		mainPanel.add(licenseButton);
		licenseButton.setVisible(false);

		answerButton.setActionCommand("answer");
		answerButton.addActionListener(this);
		mainPanel.add(answerButton);
		answerButton.setVisible(false);

		scrollButton.setActionCommand("scroll");
		scrollButton
				.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_scroll"))));
		scrollButton.setSelectedIcon(
				new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_scroll_h"))));
		scrollButton.addActionListener(this);
		scrollButton.setVisible(false);
		mainPanel.add(scrollButton);

		cloudButton.setActionCommand("db");
		cloudButton.addActionListener(this);
		mainPanel.add(cloudButton);

		logScrollPane.setVisible(false);
		logScrollPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		mainPanel.add(logScrollPane);

		rssiPane.setEditable(false);
		rssiPane.setVisible(false);
		rssiPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		mainPanel.add(rssiPane);

		// The centered style is the logical style of the detail pane created below.
		StyledDocument doc = new DefaultStyledDocument();

		Style center = doc.addStyle("center", null);
		StyleConstants.setAlignment(center, StyleConstants.ALIGN_CENTER);

		// The null layout is what lets the bounds set in the resize handler take effect.
		mainPanel.setLayout(null);

		// Added after the controls, so with Swing's z-order (earlier children on top) this image
		// sits behind them, while the search background added first covers everything.
		try {
			BufferedImage bg = IconLoader.loadImage(language.getProperty("Filenames.BackGround.Main"));
			mainBackgroundLabel = new JLabel(new ImageIcon(bg));
			mainPanel.add(mainBackgroundLabel);

		} catch (Exception e) {
			e.printStackTrace();
		}

		detailPane = new JTextPane(doc);
		detailPane.setLogicalStyle(center);
		detailPane.setEditable(false);
		detailScrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		detailScrollPane.setAutoscrolls(false);
		detailScrollPane.setViewportView(detailPane);
		detailScrollPane.setBorder(null);
		detailScrollPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		mainPanel.add(detailScrollPane);

		// Starts gray; setIndicatorColor and lockIndicatorRed change its color later.
		cloudIndicatorButton = new JButton("");
		cloudIndicatorButton.setToolTipText(language.getProperty("MainClass.btnConnect.Tooltip"));
		cloudIndicatorButton.setBackground(Color.gray);
		cloudIndicatorButton.setFocusable(false);
		cloudIndicatorButton.setVisible(false);
		mainPanel.add(cloudIndicatorButton);

		// Shows the "x" image until a received telegram sets a signal level icon in
		// showSensorDetails.
		rssiButton.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.RSSI.x"))));
		rssiButton.setActionCommand("rssi");
		rssiButton.setContentAreaFilled(false);
		rssiButton.addActionListener(this);
		rssiButton.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		rssiButton.setVisible(false);
		rssiButton.setSelected(false);
		mainPanel.add(rssiButton);
	}

	/**
	 * Writes one styled run into the left log pane; clear = true empties the pane first, which
	 * showSensorDetails uses for its first line so each redraw replaces the old text.
	 */
	private static void appendStyledText(boolean clear, String text, int size, Color color, boolean bold) {
		Document doc = logPane.getStyledDocument();

		SimpleAttributeSet attributes = new SimpleAttributeSet();
		StyleConstants.setFontSize(attributes, size);
		StyleConstants.setBold(attributes, bold);
		StyleConstants.setForeground(attributes, color);
		try {
			if (clear) {
				doc.remove(0, doc.getLength());
			}
			doc.insertString(doc.getLength(), text, attributes);
		} catch (BadLocationException exception) {
			exception.printStackTrace();
		}

	}

	/**
	 * Always replaces the whole RSSI pane: a 4-point newline as top spacing, then the bold
	 * 16-point "RSSI:" label and " db" unit in the header color around the value in the given
	 * color.
	 */
	private static void appendRssiText(String text, Color color) {
		Document doc = rssiPane.getStyledDocument();
		SimpleAttributeSet attributes = new SimpleAttributeSet();
		try {
			doc.remove(0, doc.getLength());
			StyleConstants.setFontSize(attributes, 4);
			doc.insertString(doc.getLength(), "\n", attributes);

			StyleConstants.setFontSize(attributes, 16);
			StyleConstants.setBold(attributes, true);
			StyleConstants.setForeground(attributes, headerColor);
			doc.insertString(doc.getLength(), "RSSI:        ", attributes);

			StyleConstants.setForeground(attributes, color);
			doc.insertString(doc.getLength(), text, attributes);

			StyleConstants.setForeground(attributes, headerColor);
			doc.insertString(doc.getLength(), " db", attributes);
		} catch (BadLocationException exception) {
			exception.printStackTrace();
		}

	}

	public static boolean isListenSelected() {
		return listenButton.isSelected();
	}

	/**
	 * Dispatches on the action command set in the constructor; toggle cases read the button's new
	 * selected state to decide between opening and closing.
	 */
	public void actionPerformed(ActionEvent actionEvent) {
		String buttonName = actionEvent.getActionCommand();
		switch (buttonName) {
			case "log": {
				if (logButton.isSelected()) {
					// An existing XML log is only overwritten after a Yes (0) answer. The timer
					// writes at once and then every logFrequency seconds, so a frequency of 5
					// gives 5000 ms. Releasing the button writes a final log before cancelling.
					File test = new File(LanguageUtil.logFile + ".xml");
					if (!test.exists()
							|| (JOptionPane.showConfirmDialog(null,
									language.getProperty("LogFileOverrideMsg.Text"),
									language.getProperty("LogFileOverrideMsg.Title"),
									JOptionPane.YES_NO_OPTION) == 0)) {
						logTimer = new Timer();
						logTimer.schedule(new TimerTask() {
							public final void run() {
								XMLExport.writeXMLLog();
							}
						}, 0, LanguageUtil.logFrequency * 1000);
					}
				} else {
					if (logTimer != null) {
						XMLExport.writeXMLLog();
						logTimer.cancel();
					}
				}
				break;
			}
			case "filter": {
				if (filterButton.isSelected()) {
					// A fresh dialog is built on every press and disposed on release, so it starts
					// from its initial state each time.
					filterWindow = new FilterDialog();
					filterWindow.setVisible(true);
				} else if (filterWindow != null) {
					filterWindow.setVisible(false);
					filterWindow.dispose();
					filterWindow = null;
				}
				break;
			}
			case "language": {
				// The choice is saved and the properties reloaded, but applyLanguage only resets
				// texts, tooltips and the send button font; icons keep their current images.
				LanguageUtil.setLanguage(languageComboBox.getSelectedIndex());
				LanguageUtil.saveConfiguration();
				language = LanguageUtil.getLanguage();
				applyLanguage();
				break;
			}
			case "clear": {
				// Queues and list are cleared, then the details table is refreshed.
				// selectSensor(null) repaints the list, but showSensorDetails ignores null, so the
				// text panes keep their last content.
				SensorRegistry.resetTelegramQueues();
				SensorListPanel.clearSensors();
				if (detailsWindow != null) {
					detailsWindow.refreshTable();
				}
				selectSensor(null);
				break;
			}
			case "connect": {
				if (connectButton.isSelected()) {

					// A reconnect tears down any existing connection and waits one second before
					// opening a new one; releasing the toggle only tears down.
					if (connection != null) {
						connection.onUsbDisconnected();
						connection = null;
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							/* empty block */
						}
					}
					connection = new AirSpyConnection();

				} else if (connection != null) {
					connection.onUsbDisconnected();
					connection = null;
				}
				break;
			}
			case "sub": {
				// Ignored while there is no connection; the button state then drives
				// setPowerState.
				if (connection != null)
				if (subtelegramsButton.isSelected()) {
					connection.setPowerState(true);
				} else {
					connection.setPowerState(false);
				}
				break;
			}
			case "repeat1": {
				// The two repeater toggles exclude each other. Selecting sends mode 1 or 2,
				// releasing sends 0, and nothing is sent without a connection.
				repeater2Button.setSelected(false);
				repeatEnabled = true;
				if (connection != null)
				if (repeater1Button.isSelected()) {
					connection.sendModeCommand(1);
				} else {
					connection.sendModeCommand(0);
				}
				break;
			}

			case "repeat2": {
				repeater1Button.setSelected(false);
				repeatEnabled = true;
				if (connection != null)
				if (repeater2Button.isSelected()) {
					connection.sendModeCommand(2);
				} else {
					connection.sendModeCommand(0);
				}
				break;
			}
			case "details": {
				if (detailsButton.isSelected()) {
					detailsWindow = new MessageListDialog();
					detailsWindow.setVisible(true);
				} else if (detailsWindow != null) {
					detailsWindow.setVisible(false);
					detailsWindow.dispose();
					detailsWindow = null;
				}
				break;
			}
			case "send": {
				if (sendButton.isSelected()) {
					// The EEP toggle chooses the profile-based dialog; on release both send
					// dialogs are disposed because either may be open.
					if (eepButton.isSelected()) {
						secondSendWindow = new ProfileSendDialog();
					} else {
						sendWindow = new MessageSendDialog();
					}
				} else {
					if (sendWindow != null) {
						sendWindow.setVisible(false);
						sendWindow.dispose();
						sendWindow = null;
					}
					if (secondSendWindow != null) {
						secondSendWindow.setVisible(false);
						secondSendWindow.dispose();
						secondSendWindow = null;
					}
				}
				break;
			}
			case "answer": {
				// Opening clears device states and starts a new AnswerSession; closing through the
				// button closes that session.
				if (answerButton.isSelected()) {
					answerWindow = new AnswerListDialog();
					answerWindow.setVisible(true);
					SensorRegistry.clearDeviceStates();
					answerSession = new AnswerSession();
				} else if (answerWindow != null) {
					answerSession.close();
					answerWindow.setVisible(false);
					answerWindow.dispose();
					answerWindow = null;
				}
				break;
			}
			case "scroll": {
				SensorListPanel.setAutoScroll(scrollButton.isSelected());
				break;
			}
			case "report": {
				// A new report dialog is made only when none is showing, so repeated presses do
				// not stack windows.
				if (reportWindow == null || !reportWindow.isVisible()) {
					reportWindow = new ReportDialog();
					reportWindow.setVisible(true);
				}
				break;
			}
			case "license": {
				if (licenseDialog != null)		// none made when the stick needs no licence
					licenseDialog.setVisible(true);
				break;
			}
			case "rssi": {
				// Without a selected sensor no window opens, though the toggle remains selected.
				if (rssiButton.isSelected()) {
					if (selectedSensor != null) {
						rssiWindow = new RssiGraphDialog(selectedSensor.getID());
						rssiWindow.setVisible(true);
					}
				} else if (rssiWindow != null) {
					rssiWindow.setVisible(false);
					rssiWindow.dispose();
					rssiWindow = null;
				}
				break;
			}
			case "db": {
				// When connected, the user may disconnect. Otherwise only OEM 705 may connect; a
				// failed attempt disables the button for 10 seconds through a timer, and
				// setCloudConnected(true) re-enables it on a later success.
				if (cloudConnected) {
					int choice = JOptionPane.showConfirmDialog(this,
							language.getProperty("MainClass.cloud.endConnection.text"),
							language.getProperty("RemoteConfigTool.cloud.endConnection.title"),
							JOptionPane.YES_NO_OPTION);
					if (choice == JOptionPane.YES_OPTION) {
						CloudCommunicator.disconnect();
						setCloudConnected(false);
					}
				} else {
					if (oemId == 705) {
						int choice = JOptionPane.showConfirmDialog(this,
								language.getProperty("MainClass.cloud.startConnection.text"),
								language.getProperty("RemoteConfigTool.cloud.startConnection.title"),
								JOptionPane.YES_NO_OPTION);
						if (choice == JOptionPane.YES_OPTION) {
							if (CloudCommunicator.connectToCloud()) {
								setCloudConnected(true);
							} else {
								cloudButton.setEnabled(false);
								JOptionPane.showMessageDialog(this,
										language.getProperty("MainClass.cloud.Error.text"),
										language.getProperty("RemoteConfigTool.cloud.Error.title"),
										JOptionPane.ERROR_MESSAGE);
								Timer timer = new Timer();
								timer.schedule(new TimerTask() {
									public final void run() {
										AirSpy.cloudButton.setEnabled(true);
									}
								}, 10000);
							}
						}
					} else {
						JOptionPane.showMessageDialog(this,
								language.getProperty("MainClass.cloud.notSupported.text"),
								language.getProperty("RemoteConfigTool.cloud.notSupported.title"),
								JOptionPane.WARNING_MESSAGE);
					}
				}
				break;
			}
		}
	}

	/**
	 * Called by other code after data changes; does nothing unless auto refresh is on and the
	 * details window is showing.
	 */
	public static void refreshDetailsIfVisible() {
		if (autoRefreshDetails && detailsWindow != null && detailsWindow.isVisible())
			detailsWindow.refreshTable();
	}

	/**
	 * Refreshes at most once per 100 ms: with the last refresh at t = 0, calls at 50 and 100 ms
	 * are skipped and the next one after 100 ms refreshes.
	 */
	public static void refreshAnswerThrottled() {
		if (autoRefreshAnswer && answerWindow != null && answerWindow.isVisible()
				&& System.currentTimeMillis() - lastAnswerRefresh > 100) {
			lastAnswerRefresh = System.currentTimeMillis();
			answerWindow.refreshTable();
		}
	}

	public static void setAutoRefreshDetails(boolean state) {
		autoRefreshDetails = state;
	}

	public static void setAutoRefreshAnswer(boolean state) {
		autoRefreshAnswer = state;
	}

	public static boolean isAutoRefreshDetails() {
		return autoRefreshDetails;
	}

	public static boolean isAutoRefreshAnswer() {
		return autoRefreshAnswer;
	}

	public static void setShowLabel(boolean argLabel) {
		showLabel = argLabel;
	}

	public static boolean isShowLabel() {
		return showLabel;
	}

	public static void setAutoScrollDetails(boolean state) {
		autoScrollDetails = state;
	}

	public static void setAutoScrollAnswer(boolean state) {
		autoScrollAnswer = state;
	}

	public static boolean isAutoScrollDetails() {
		return autoScrollDetails;
	}

	public static boolean isAutoScrollAnswer() {
		return autoScrollAnswer;
	}

	/**
	 * Appends a styled line to the detail pane and scrolls to its end; insertion errors are
	 * ignored.
	 */
	public static void appendDetailLine(String text, int size, Color color, boolean bold) {
		Document doc = detailPane.getStyledDocument();

		SimpleAttributeSet attributes = new SimpleAttributeSet();
		StyleConstants.setFontSize(attributes, size);
		StyleConstants.setBold(attributes, bold);
		StyleConstants.setForeground(attributes, color);
		try {
			doc.insertString(doc.getLength(), text + "\n", attributes);
		} catch (BadLocationException exception) {
		}
		detailScrollPane.getVerticalScrollBar().setValue(detailScrollPane.getVerticalScrollBar().getMaximum());
	}

	/**
	 * Needs a live connection; see the connection field.
	 */
	public static long getSensorBaseId() {
		return connection.getBaseId();
	}

	public static JPanel getMainPanel() {
		return mainPanel;
	}

	/**
	 * Repaints the list, then redraws details with clear = true, which also marks the sensor
	 * watched.
	 */
	public static void selectSensor(Sensor record) {
		sensorListPane.repaint();
		showSensorDetails(record, true);
	}

	/**
	 * Telegrams from senders not in the registry are dropped. Known ones update the record and
	 * redraw with clear = false, so that record's watched flag is set to false.
	 */
	public static void onTelegramReceived(SensorMessage telegram) {
		Sensor record = SensorRegistry.findRecord(telegram.getSenderId());
		if (record != null) {
			record.setTelegram(telegram);
			showSensorDetails(record, false);
		}
	}

	/**
	 * Null is ignored. Otherwise the previous sensor loses its watched flag, and the new one is
	 * marked watched only for a clearing redraw (user selection). The left pane is then rewritten
	 * from the first call, which clears it.
	 */
	public static void showSensorDetails(Sensor sensor, boolean clear) {
		if (sensor != null) {
			if (sensor != selectedSensor && selectedSensor != null) {
				selectedSensor.setWatched(false);
			}
			sensor.setWatched(clear);
			selectedSensor = sensor;

			// Header Line (Sensor name and EnOcean-ID)
			SensorMessage t = sensor.getTelegram();
			appendStyledText(true,
					language.getProperty("MainClass.SensorInfo.MessageTime")
							+ sensor.getTimeString() + "\n",
					12, timeColor, false);
			appendStyledText(false, "\n"
					+ language.getProperty("MainClass.SensorInfo.EnOceanID")
					+ "\n",
					16, headerColor, true);

			appendStyledText(false, sensor.getHexId()
					+ " (" + sensor.getID() + ")"
					+ "\n",
					14, textColor, true);

			// The short description is shown only when it differs from the decimal id text;
			// otherwise a blank line keeps the spacing.
			if (sensor.getShortDescription() != null && !sensor.getShortDescription().equals(sensor.getID() + "")) {
				appendStyledText(false, sensor.getShortDescription() + "\n\n",
						14, textColor, true);
			} else {
				appendStyledText(false, "\n", 14, textColor, true);
			}

			// Rows are built before branching so every branch below prints the same list with the
			// color codes mapped by colorForType.
			Vector<SensorText> sensorText = sensor.buildDisplayRows(clear);
			int lineCount = sensorText.size();

			// Telegrams with ORG 246 or 213 carry a single data byte (no details before the first telegram)
			if (t != null && sensor.getOrgByte() != 246 && sensor.getOrgByte() != 213) {
				// Each ORG value has its own layout. 165 shows profile, manufacturer, data bytes
				// and either a learn note or the rows; ORG values other than those handled print
				// only the shared header.
				if (sensor.getOrgByte() == 165) {
					appendStyledText(false,
							language.getProperty("MainClass.SensorInfo.Profile") + "\n",
							16, headerColor, true);
					appendStyledText(false, sensor.getProfile() + "\n",
							14, textColor, true);
					if (sensor.getProfileDescription() != "")
						appendStyledText(false, sensor.getProfileDescription(),
								12, textColor, false);
					appendStyledText(false, "\n\n", 14,
							textColor, true);
					appendStyledText(false,
							language.getProperty("MainClass.SensorInfo.Manufacturer")
									+ "\n",
							16, headerColor, true);
					if (sensor.getRssi() != 0)
						appendStyledText(false,
								SensorRegistry.getManufacturerName(sensor.getRssi()) + "\n\n",
								14, textColor, true);
					else
						appendStyledText(false,
								language.getProperty("MainClass.SensorInfo.unknown")
										+ "\n\n",
								14, textColor, true);
					appendStyledText(false,
							language.getProperty("MainClass.SensorInfo.DeviceStatus")
									+ "\n",
							16, headerColor, true);
					appendStyledText(false,
							language.getProperty("MainClass.SensorInfo.DataBytes")
									+ "\n",
							10, headerColor, true);
					// Pairs the hex digits: "A50F" becomes "0xA5 0x0F ". With an odd digit count
					// the last digit stands alone, so "ABC" becomes "0xAB 0xC".
					String data = sensor.getTelegram().getDataHex();
					String text = "";
					int count = 0;
					for (int i = 0; i < data.length(); ++i) {
						if (count == 0) {
							text = text + "0x";
							text = text + data.charAt(i);
							++count;
						} else if (count == 1) {
							text = text + data.charAt(i);
							text = text + " ";
							count = 0;
						}
					}
					appendStyledText(false, text + "\n\n",
							10, headerColor, true);
					if (sensor.isTeachIn()) {
						appendStyledText(false,
								language.getProperty("MainClass.SensorInfo.LearnMessage")
										+ "\n",
								14, textColor, true);
					} else {
						for (int i = 0; i < lineCount; ++i) {
							appendStyledText(false, sensorText.get(i).getText() + "\n",
									sensorText.get(i).getSize(),
									colorForType(sensorText.get(i).getColor()), true);
						}
					}
				} else if (sensor.getOrgByte() == 210) {
					appendStyledText(false,
							language.getProperty("MainClass.SensorInfo.VLDMessage")
									+ "\n",
							16, textColor, true);
					String data = sensor.getTelegram().getDataHex();
					String text = "";
					int count = 0;
					for (int i = 0; i < data.length(); ++i) {
						if (count == 0) {
							text = text + "0x";
							text = text + data.charAt(i);
							++count;
						} else if (count == 1) {
							text = text + data.charAt(i);
							text = text + " ";
							count = 0;
						}
					}
					appendStyledText(false, text + "\n\n",
							10, headerColor, true);
					for (int i = 0; i < lineCount; ++i) {
						appendStyledText(false, sensorText.get(i).getText() + "\n",
								sensorText.get(i).getSize(),
								colorForType(sensorText.get(i).getColor()), true);
					}
				} else if (sensor.getOrgByte() == 212) {
					appendStyledText(false,
							language.getProperty("MainClass.SensorInfo.UTEMessage")
									+ "\n",
							16, textColor, true);
					String data = sensor.getTelegram().getDataHex();
					String text = "";
					int count = 0;
					for (int i = 0; i < data.length(); ++i) {
						if (count == 0) {
							text = text + "0x";
							text = text + data.charAt(i);
							++count;
						} else if (count == 1) {
							text = text + data.charAt(i);
							text = text + " ";
							count = 0;
						}
					}
					appendStyledText(false, text + "\n\n",
							10, headerColor, true);
					if (sensor.isTeachIn()) {
						appendStyledText(false,
								language.getProperty("MainClass.SensorInfo.LearnMessage")
										+ "\n",
								14, textColor, true);
					} else {
						for (int i = 0; i < lineCount; ++i) {
							appendStyledText(false, sensorText.get(i).getText() + "\n",
									sensorText.get(i).getSize(),
									colorForType(sensorText.get(i).getColor()), true);
						}
					}
				} else if (sensor.getOrgByte() == 209) {
					// Only profile D1-0A-01 gets the full profile block, with the manufacturer
					// looked up by the fixed value 10; other 209 senders get the short message
					// layout.
					if (sensor.getProfile().equals("D1-0A-01")) {
						appendStyledText(false,
								language.getProperty("MainClass.SensorInfo.Profile") + "\n",
								16, headerColor, true);
						appendStyledText(false, sensor.getProfile() + "\n",
								14, textColor, true);
						if (sensor.getProfileDescription() != "")
							appendStyledText(false, sensor.getProfileDescription(),
									12, textColor, false);
						appendStyledText(false, "\n\n", 14,
								textColor, true);
						appendStyledText(false,
								language.getProperty("MainClass.SensorInfo.Manufacturer")
										+ "\n",
								16, headerColor, true);
						appendStyledText(false,
								SensorRegistry.getManufacturerName(10) + "\n\n",
								14, textColor, true);
						appendStyledText(false,
								language.getProperty("MainClass.SensorInfo.DeviceStatus")
										+ "\n",
								16, headerColor, true);
						appendStyledText(false,
								language.getProperty("MainClass.SensorInfo.DataBytes")
										+ "\n",
								10, textColor, true);
						String data = sensor.getTelegram().getDataHex();
						String text = "";
						int count = 0;
						for (int i = 0; i < data.length(); ++i) {
							if (count == 0) {
								text = text + "0x";
								text = text + data.charAt(i);
								++count;
							} else if (count == 1) {
								text = text + data.charAt(i);
								text = text + " ";
								count = 0;
							}
						}
						appendStyledText(false, text + "\n\n",
								10, headerColor, true);
						for (int i = 0; i < lineCount; ++i) {
							appendStyledText(false, sensorText.get(i).getText() + "\n",
									sensorText.get(i).getSize(),
									colorForType(sensorText.get(i).getColor()), true);
						}
					} else {
						appendStyledText(false,
								language.getProperty("MainClass.SensorInfo.MSCMessage")
										+ "\n",
								16, headerColor, true);
						String data = sensor.getTelegram().getDataHex();
						String text = "";
						int count = 0;
						for (int i = 0; i < data.length(); ++i) {
							if (count == 0) {
								text = text + "0x";
								text = text + data.charAt(i);
								++count;
							} else if (count == 1) {
								text = text + data.charAt(i);
								text = text + " ";
								count = 0;
							}
						}
						appendStyledText(false, text + "\n\n",
								10, headerColor, true);
						for (int i = 0; i < lineCount; ++i) {
							appendStyledText(false, sensorText.get(i).getText() + "\n",
									sensorText.get(i).getSize(),
									colorForType(sensorText.get(i).getColor()), true);
						}
					}
				}
			} else if (t != null) {
				appendStyledText(false,
						language.getProperty("MainClass.SensorInfo.Profile") + "\n",
						16, headerColor, true);
				appendStyledText(false, sensor.getProfile() + "\n",
						14, textColor, true);
				if (sensor.getProfileDescription() != "")
					appendStyledText(false, sensor.getProfileDescription(),
							12, textColor, false);
				appendStyledText(false, "\n\n", 14,
						textColor, true);
				appendStyledText(false,
						language.getProperty("MainClass.SensorInfo.Manufacturer")
								+ "\n",
						16, headerColor, true);
				if (sensor.getRssi() != 0)
					appendStyledText(false,
							SensorRegistry.getManufacturerName(sensor.getRssi()) + "\n\n",
							14, textColor, true);
				else
					appendStyledText(false,
							language.getProperty("MainClass.SensorInfo.unknown")
									+ "\n\n",
							14, textColor, true);
				appendStyledText(false,
						language.getProperty("MainClass.SensorInfo.DeviceStatus")
								+ "\n",
						16, headerColor, true);
				String data = sensor.getTelegram().getDataHex();
				appendStyledText(false,
						language.getProperty("MainClass.SensorInfo.DataByte")
								+ "\n",
						10, headerColor, true);
				appendStyledText(false, "0x" + data + "\n", 12, textColor, true);
				if (!sensor.isTeachIn()) {
					for (int i = 0; i < lineCount; ++i) {
						appendStyledText(false, sensorText.get(i).getText() + "\n",
								sensorText.get(i).getSize(),
								colorForType(sensorText.get(i).getColor()), true);
					}
				} else {
					appendStyledText(false,
							language.getProperty("MainClass.SensorInfo.LearnMessage")
									+ "\n",
							14, textColor, true);
				}
			}
			if (t != null) {
				int t_val = t.getRssi();

				// Tests run from threshold6 downward and the first met wins, so yellow only
				// appears when threshold5 is below threshold6. With thresholds 90 and 80, a value
				// of 85 shows " -85" in yellow.
				if (t_val >= LanguageUtil.threshold6)
					appendRssiText(" -" + t.getRssi(), redColor);
				else if (t_val >= LanguageUtil.threshold5)
					appendRssiText(" -" + t.getRssi(), yellowColor);
				else
					appendRssiText(" -" + t.getRssi(), greenColor);

				// Same first-match rule over threshold0 to threshold4; values under threshold4
				// pick image 5.
				if (t_val >= LanguageUtil.threshold0)
					rssiButton.setIcon(new ImageIcon(
							IconLoader.loadImage(language.getProperty("Filenames.RSSI.0"))));
				else if (t_val >= LanguageUtil.threshold1)
					rssiButton.setIcon(new ImageIcon(
							IconLoader.loadImage(language.getProperty("Filenames.RSSI.1"))));
				else if (t_val >= LanguageUtil.threshold2)
					rssiButton.setIcon(new ImageIcon(
							IconLoader.loadImage(language.getProperty("Filenames.RSSI.2"))));
				else if (t_val >= LanguageUtil.threshold3)
					rssiButton.setIcon(new ImageIcon(
							IconLoader.loadImage(language.getProperty("Filenames.RSSI.3"))));
				else if (t_val >= LanguageUtil.threshold4)
					rssiButton.setIcon(new ImageIcon(
							IconLoader.loadImage(language.getProperty("Filenames.RSSI.4"))));
				else
					rssiButton.setIcon(new ImageIcon(
							IconLoader.loadImage(language.getProperty("Filenames.RSSI.5"))));

			} else
				appendRssiText(language.getProperty("MainClass.SensorInfo.na"), Color.BLACK);

			// An open RSSI graph follows the newly shown sensor.
			if (rssiWindow != null && rssiWindow.isVisible()) {
				rssiWindow.setEnoceanID(sensor.getID());
			}
		}
	}

	public static void refreshRssiWindow() {
		if (rssiWindow != null && rssiWindow.isVisible()) {
			rssiWindow.refresh();
		}
	}

	/**
	 * Maps SensorText color codes 1 to 5 to theme or fixed colors; any other code gives black.
	 * Code 4 reads the same UI default key as code 2.
	 */
	private static Color colorForType(int t) {
		switch (t) {
			case 1:
				return headerColor;
			case 2:
				return textColor;
			case 3:
				return timeColor;
			case 4:
				return plainColor;
			case 5:
				return Color.red;
			default:
				return Color.black;
		}
	}

	/**
	 * Switches from the search screen to the working view. setSelected on the subtelegram and
	 * connect toggles changes their state without firing actionPerformed, so no power or reconnect
	 * command is sent here.
	 */
	public static void showMainUi() {
		searchDone = true;
		mainPanel.remove(searchBackgroundLabel);
		sensorListPane.setVisible(true);
		logButton.setVisible(true);
		filterButton.setVisible(true);
		reportButton.setVisible(true);
		clearButton.setVisible(true);
		listenButton.setVisible(true);
		titleLabel.setVisible(true);
		sensorHeaderLabel.setVisible(true);
		logScrollPane.setVisible(true);
		subtelegramsButton.setVisible(true);
		subtelegramsButton.setSelected(true);
		connectButton.setVisible(true);
		connectButton.setSelected(true);
		repeater1Button.setVisible(true);
		repeater2Button.setVisible(true);
		detailsButton.setVisible(true);
		sendButton.setVisible(true);
		eepButton.setVisible(true);
		languageComboBox.setVisible(true);
		licenseButton.setVisible(true);
		answerButton.setVisible(true);
		scrollButton.setVisible(true);
		cloudIndicatorButton.setVisible(true);
		rssiPane.setVisible(true);
		rssiButton.setVisible(true);

		indicatorLocked = false;
		// Automatic logging prefixes the log file name with the current milliseconds so earlier
		// logs are not overwritten. Unlike the manual button, the first write comes after one full
		// interval.
		if (LanguageUtil.autoLog) {
			logButton.setSelected(true);
			File logPath = new File(LanguageUtil.logFile);
			LanguageUtil.logFile = new File(logPath.getParentFile(), System.currentTimeMillis() + "_" + logPath.getName()).getPath();
			logTimer = new Timer();
			logTimer.schedule(new TimerTask() {
				public final void run() {
					XMLExport.writeXMLLog();
				}
			}, LanguageUtil.logFrequency * 1000, LanguageUtil.logFrequency * 1000);

		}
		// 587 equals listHeight + 29 + 170 at the initial 713-pixel height, matching where the
		// resize handler puts the logo once searchDone is set.
		if (language.getProperty("CommListener.USBOEMID").equals("705"))
			mainBackgroundLabel.setBounds(45, 587, 118, 71);
		mainPanel.repaint();
	}

	public static String[] getDeviceNames() {
		return SensorListPanel.getSensorNames();
	}

	/**
	 * The close* methods let a dialog close itself: each clears its toggle so the button matches,
	 * then disposes and forgets the window.
	 */
	public static void closeDetailsWindow() {
		detailsButton.setSelected(false);
		if (detailsWindow != null) {
			detailsWindow.setVisible(false);
			detailsWindow.dispose();
			detailsWindow = null;
		}
	}

	public static void closeSendWindow() {
		sendButton.setSelected(false);
		if (sendWindow != null) {
			sendWindow.setVisible(false);
			sendWindow.dispose();
			sendWindow = null;
		}
	}

	public static void closeSecondSendWindow() {
		// Shares the send toggle with closeSendWindow, since one button controls both send
		// dialogs.
		sendButton.setSelected(false);

		if (secondSendWindow != null) {
			secondSendWindow.setVisible(false);
			secondSendWindow.dispose();
			secondSendWindow = null;
		}
	}

	/**
	 * Unlike the button path, this also clears answerSession after closing it.
	 */
	public static void closeAnswerWindow() {
		if (answerSession != null) {
			answerSession.close();
			answerSession = null;
		}
		answerButton.setSelected(false);
		if (answerWindow != null) {
			answerWindow.setVisible(false);
			answerWindow.dispose();
			answerWindow = null;
		}
	}

	/**
	 * Forwards the id to AnswerListDialog only while an answer window exists.
	 */
	public static void forwardToAnswer(long id) {
		if (answerWindow != null) {
			AnswerListDialog.closeDetails(id);
		}
	}

	public static void closeRssiWindow() {
		rssiButton.setSelected(false);
		if (rssiWindow != null) {
			rssiWindow.setVisible(false);
			rssiWindow.dispose();
			rssiWindow = null;
		}
	}

	public static void closeFilterWindow() {
		filterButton.setSelected(false);
		if (filterWindow != null) {
			filterWindow.setVisible(false);
			filterWindow.dispose();
			filterWindow = null;
		}
	}

	public static void setIndicatorColor(Color color) {
		if (!indicatorLocked)
			cloudIndicatorButton.setBackground(color);
	}

	public static boolean isRepeatEnabled() {
		return repeatEnabled;
	}

	/**
	 * Mirrors a reported repeater mode onto the toggles without sending a command; 0 clears both,
	 * id 1 selects the first, and any other id the second.
	 */
	public static void setRepeatMode(int repeat, int id) {
		if (repeat == 0) {
			repeater1Button.setSelected(false);
			repeater2Button.setSelected(false);
		} else {
			if (id == 1) {
				repeater1Button.setSelected(true);
				repeater2Button.setSelected(false);
			} else {
				repeater1Button.setSelected(false);
				repeater2Button.setSelected(true);
			}
		}
	}

	/**
	 * Locks the indicator red until showMainUi unlocks it.
	 */
	public static void lockIndicatorRed() {
		indicatorLocked = true;
		cloudIndicatorButton.setBackground(Color.RED);
	}

	public static String getSensorBaseIdHex() {
		return ByteUtil.toHexString(connection.getChipIdBytes());
	}

	/**
	 * Returns 129 entries: index 0 is the chip id, indexes 1 to 128 are baseId + 0 through baseId
	 * + 127, matching getIdBytes indexes.
	 */
	public static String[] getAddressList() {
		String[] idList = new String[129];
		idList[0] = "0x" + ByteUtil.toHex(connection.getChipId(), false);
		for (int i = 0; i < 128; i++)
			idList[i + 1] = ("0x" + ByteUtil.toHex(connection.getBaseId() + i, false));
		return idList;
	}

	/**
	 * Index 0 gives the chip id and 1 the base id. Higher indexes add index - 1 to the base id and
	 * keep the low four bytes of the big-endian long, so base 0x1000 at index 3 gives 00 00 10 02.
	 */
	public static byte[] getIdBytes(int index) {
		if (index == 0)
			return connection.getChipIdBytes();
		else if (index == 1)
			return connection.getBaseIdBytes();
		else {
			byte[] buffer = ByteBuffer.allocate(8).putLong(connection.getBaseId() + (index - 1)).array();
			byte[] id = new byte[4];
			id[0] = buffer[4];
			id[1] = buffer[5];
			id[2] = buffer[6];
			id[3] = buffer[7];
			return id;
		}
	}

	public static boolean isAnswerSelected() {
		return answerButton.isSelected();
	}

	public static boolean isSensorListVisible() {
		return sensorListVisible;
	}

	/**
	 * updateUI makes the list pane re-render with the new visibility flag.
	 */
	public static void setSensorListVisible(boolean v) {
		sensorListVisible = v;
		sensorListPane.updateUI();
	}

	/**
	 * Covers only texts, tooltips and the send button font; the smaller font for German keeps the
	 * longer caption inside the 80-pixel button.
	 */
	private static void applyLanguage() {
		sensorHeaderLabel.setText(language.getProperty("MainClass.lblSensor"));

		logButton.setText(language.getProperty("MainClass.btnLog.Title"));
		logButton.setToolTipText(language.getProperty("MainClass.btnLog.Tooltip"));

		listenButton.setText(language.getProperty("MainClass.btnListen.Title"));
		listenButton.setToolTipText(language.getProperty("MainClass.btnListen.Tooltip"));

		subtelegramsButton.setText(language.getProperty("MainClass.btnSubtelegrams.Title"));
		subtelegramsButton.setToolTipText(language.getProperty("MainClass.btnSubtelegrams.Tooltip"));

		connectButton.setText(language.getProperty("MainClass.btnConnect.Title"));
		connectButton.setToolTipText(language.getProperty("MainClass.btnConnect.Tooltip"));

		filterButton.setText(language.getProperty("MainClass.btnFilter.Title"));
		filterButton.setToolTipText(language.getProperty("MainClass.btnFilter.Tooltip"));

		rssiButton.setToolTipText(language.getProperty("MainClass.btnRSSI.Tooltip"));

		scrollButton.setToolTipText(language.getProperty("MainClass.btnAutoScroll.Tooltip"));

		reportButton.setText(language.getProperty("MainClass.btnReport.Title"));
		reportButton.setToolTipText(language.getProperty("MainClass.btnReport.Tooltip"));

		clearButton.setText(language.getProperty("MainClass.btnClear.Title"));
		clearButton.setToolTipText(language.getProperty("MainClass.btnClear.Tooltip"));

		repeater1Button.setText(language.getProperty("MainClass.btnRepeater1.Title"));
		repeater1Button.setToolTipText(language.getProperty("MainClass.btnRepeater1.Tooltip"));

		repeater2Button.setText(language.getProperty("MainClass.btnRepeater2.Title"));
		repeater2Button.setToolTipText(language.getProperty("MainClass.btnRepeater2.Tooltip"));

		detailsButton.setText(language.getProperty("MainClass.btnDetails.Title"));
		detailsButton.setToolTipText(language.getProperty("MainClass.btnDetails.Tooltip"));

		if (language.getProperty("Language").equals("de")) {
			sendButton.setFont(sendButton.getFont().deriveFont(8.3f));
		} else {
			sendButton.setFont(sendButton.getFont().deriveFont(11f));
		}

		sendButton.setText(language.getProperty("MainClass.btnSend.Title"));
		sendButton.setToolTipText(language.getProperty("MainClass.btnSend.Tooltip"));
		eepButton.setToolTipText(language.getProperty("MainClass.btnEEP.Tooltip"));
	}

	public static Properties getLanguageProperties() {
		return language;
	}

	public static int getOsType() {
		return osType;
	}

	public static void sendBytes(byte[] msg) {
		connection.sendRaw(msg);
	}

	/**
	 * Types 1 and 2 send only data[0]; types 2 and 6 take no telegram count; any other type sends
	 * nothing.
	 */
	public static void sendCommand(int type, byte[] data, byte[] senderId, byte[] destinationId, byte telCount) {
		switch (type) {
			case 1:
				connection.sendControl(data[0], senderId, destinationId, telCount);
				break;
			case 2:
				connection.sendRequest(data[0], senderId, destinationId);
				break;
			case 3:
				connection.sendFrame(data, senderId, destinationId, telCount);
				break;
			case 4:
				connection.sendPayload(data, senderId, destinationId, telCount);
				break;
			case 5:
				connection.sendPayloadRaw(data, senderId, destinationId, telCount);
				break;
			case 6:
				connection.sendFrameTrailer(data, senderId, destinationId);
				break;
		}
	}

	public static Color getColor(String arg) {
		return uiDefaults.getColor(arg);
	}

	/**
	 * Stores the state, and after startup swaps the cloud icon; a successful connect also
	 * re-enables the button.
	 */
	public static void setCloudConnected(boolean state) {
		cloudConnected = state;
		if (initialized) {
			if (cloudConnected) {
				cloudButton.setEnabled(true);
				cloudButton.setIcon(new ImageIcon(
						IconLoader.loadImage(language.getProperty("Filenames.Icons.btnDB.ok"))));
			} else
				cloudButton.setIcon(new ImageIcon(
						IconLoader.loadImage(language.getProperty("Filenames.Icons.btnDB.nok"))));
		}
	}

	public static boolean isCloudConnected() {
		return cloudConnected;
	}

	public static void markLicenseChecked() {
		licenseChecked = true;
	}

	public static boolean isLicenseChecked() {
		return licenseChecked;
	}

	/**
	 * Writes one final log and stops the timer, then clears the log toggle so it matches.
	 */
	public static void stopLogging() {
		logButton.setSelected(false);
		if (logTimer != null) {
			XMLExport.writeXMLLog();
			logTimer.cancel();
		}
	}

	/**
	 * Returns the center of the main frame in screen coordinates, so main must have created the
	 * frame first.
	 */
	public static int getCenterX2() {
		return (int) instance.getBounds().getCenterX();
	}

	public static int getCenterY2() {
		return (int) instance.getBounds().getCenterY();
	}
}
