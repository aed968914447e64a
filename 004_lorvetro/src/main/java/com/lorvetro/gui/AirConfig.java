/*
 * Builds and runs the desktop configuration window for USB-radio gateways and sensors. main loads
 * encoded database settings, picks OS-specific fonts, applies the look and feel and the colors
 * from includes/color.map, creates shared widgets, then constructs the single frame kept in
 * instance. The frame first shows a start screen with a radio chooser. Pressing Start opens the
 * chosen port through the shared CommListener, enlarges the window and swaps in the gateway list,
 * device panel, sensor list and log, all placed by layoutPanes. Nearly all state is static, so
 * other classes drive the window through static methods such as queueSensor, sendAndRemoveSensor,
 * appendLog and the count setters.
 */
package com.lorvetro.gui;

import com.bapi.database.CreateFile;
import com.jtattoo.plaf.mcwin.McWinLookAndFeel;
import com.lorvetro.airconfig.FirmwareUpdater;
import com.lorvetro.db.SensorDatabase;
import com.lorvetro.discovery.BroadcastSender;
import com.lorvetro.gui.gateway.GatewayConfig;
import com.lorvetro.gui.gateway.GatewayConfigPanel;
import com.lorvetro.sensor.DeviceManager;
import com.lorvetro.sensor.Message;
import com.lorvetro.sensor.Sensor;
import com.lorvetro.usb.CommListener;
import com.lorvetro.usb.USBPort;
import com.lorvetro.util.AppSettings;
import com.lorvetro.util.BitOps;
import com.lorvetro.util.SensorImages;
import com.lorvetro.util.SensorStorage;
import com.lorvetro.util.TransmitDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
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
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.FontUIResource;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

/**
 * One frame exists, stored in instance. It is its own ActionListener and dispatches on the action
 * command strings set on its buttons and menu items.
 */
public class AirConfig extends JFrame implements ActionListener
{
  public static String appName = "airConfig";
  public static String brandName = "Lumetra";
  
  private static final long serialVersionUID = 1L;
  /**
   * Shared radio connection. It stays null when the radio is disabled in settings and is replaced
   * on each search. Every radio getter and sender below needs it to be non-null.
   */
  private static CommListener commListener = null;
  private static JPanel contentPanel;
  private static JScrollPane sensorScrollPane;
  private static JScrollPane gatewayScrollPane;
  private static JPanel devicePanel;
  private static JPanel placeholderPanel;
  /**
   * Kept in step with radioCombo: addRadio appends to both, so a combo index selects the same port
   * here, and search empties both together.
   */
  private static Vector<USBPort> ports;
  private static USBPort selectedPort;

  private static JTextPane logPane;
  private static JScrollPane logScrollPane;
  
  private static JLabel gatewayCountLabel;
  private static JLabel sensorCountLabel;
  
  private static JButton findButton;
  private static JToggleButton listenToggle;
  private static JToggleButton autoScrollToggle;
  private static JButton clearGatewaysButton;
  private static JButton clearSensorsButton;
  private static JButton refreshButton;
  
  private static Color advancedColor;
  private static Color msgSent;
  
  /**
   * Messages queued by destination serial until sendAndRemoveSensor transmits them. One serial may
   * have several entries.
   */
  private static Vector<Message> pendingSensors = new Vector<Message>();
  
  private static JButton startButton = null;
  private static JComboBox<String> radioCombo = null;
  private static JLabel radioLabel;
  /**
   * Stays 0 unless main matches the OS name: 1 for Windows, 2 for Mac, 3 for Linux.
   */
  private static int osType = 0;
  
  public static long lastUpdateTime;
  /**
   * Passed to BroadcastSender when Start is pressed, and null until something assigns it.
   */
  public static byte[] serialArray = null;
  
  private static AirConfig instance;
  /**
   * False while the start screen shows. Start sets it true and search sets it false again, and
   * showMainLayout takes its branch from this flag.
   */
  private static boolean started = false;

  private static GatewayConfigPanel deviceView;
  public static boolean autoConnect;
  /**
   * The UIManager defaults table. main adds the color.map entries to it, and getColor reads from
   * it.
   */
  private static UIDefaults uiDefaults;
  
  /**
   * Tracks at most one dialog; null means none is open.
   */
  private static TransmitDialog pressButtonDialog = null;
  
  private static boolean cloudConnected = false;
  /**
   * Set at the end of main. Until then, setCloudStatus updates only the icon and leaves the menu
   * radio items alone.
   */
  private static boolean initialized = false;
  
  private static JMenuBar menuBar;
  
  private static JMenuItem radioSettingsItem;
  private static JRadioButtonMenuItem cloudOnItem;
  private static JRadioButtonMenuItem cloudOffItem;
  private static JMenuItem exitItem;
  private static GatewayListPanel gatewayPanel;
  private static SensorListPanel2 sensorPanel;
  
  private static JButton cloudIconButton = null;
  private static int compareType = 0;
  private static JMenu settingsMenu;
  /**
   * Serial recorded by showPressButtonDialog. It lets sendAndRemoveSensor close the dialog even
   * when no message was queued for that serial.
   */
  private static String pendingSerial = "";
  public static String shortHexTag = "42415049";
  public static String longHexTag = "424150493630382D3733352D34383030";
  
  public static int gridCellWidth = 79;
  public static int gridGap = 5;
  public static int defaultDelay = 200;
  public static int longDelay = 300;
  public static int mode = 0;
  public static boolean debugFlag = false;
           
  /**
   * The startup order matters, because the constructor and later handlers use the colors, menu
   * items and buttons created here.
   */
  public static void main(String[] args)
  {
    // read the encoded settings, one value per line
    try
    {
      // Reads five lines in fixed order (host, port, name, user, password) and decodes each with
      // the shared key. Any exception is printed, and startup continues with whatever was assigned
      // before the failure.
      FileReader reader = new FileReader(CreateFile.settingsFile);
      BufferedReader reader1 = new BufferedReader(reader);
      AppSettings.databaseHost = BitOps.decode(reader1.readLine(), CreateFile.cipherKey);
      AppSettings.databasePort = BitOps.decode(reader1.readLine(), CreateFile.cipherKey);
      AppSettings.databaseName = BitOps.decode(reader1.readLine(), CreateFile.cipherKey);
      AppSettings.databaseUser = BitOps.decode(reader1.readLine(), CreateFile.cipherKey);
      AppSettings.databasePassword = BitOps.decode(reader1.readLine(), CreateFile.cipherKey);
      reader1.close();
      reader.close();
    }
    catch (Exception e1)
    {
      e1.printStackTrace();
    }
    
    // The first match wins. On Mac and Linux every default font is replaced before the look and
    // feel is installed.
    if (System.getProperty("os.name").toLowerCase().contains("windows"))
      osType = 1;
    else if (System.getProperty("os.name").toLowerCase().contains("mac")) {
      osType = 2;
      AirConfig.applyFontOverride(new FontUIResource(new Font("Arial", Font.PLAIN, 10)));
    }
    else if (System.getProperty("os.name").toLowerCase().contains("linux")) {
      osType = 3;
      AirConfig.applyFontOverride(new FontUIResource(new Font("Arial", Font.PLAIN, 10)));
    }
    
    uiDefaults = UIManager.getDefaults();
    
    Runtime.getRuntime().addShutdownHook(new Thread(new Runnable()
      { public final void run()
      {
        }
      }));
    
    AppSettings.readConfiguration();
    
    try
    {
      // Any failure while installing the look and feel or the theme is ignored, and the default
      // look remains.
      UIManager.setLookAndFeel(new McWinLookAndFeel());
      
      AirTheme t = new AirTheme();
      t.setUpColor();
      
      // Gives slider focus the slider's background color, so no separate focus color shows.
      UIManager.put("Slider.focus", UIManager.get("Slider.background"));
    }
    catch (Exception localException2) {}
    try
    {
      // Each line must hold a key, '=', then three integers separated by commas, and each becomes
      // a Color in uiDefaults.
      BufferedReader br = new BufferedReader(new FileReader(new File("includes/color.map")));
      
      String line = null;
      
      // each line: key=r,g,b
      while ((line = br.readLine()) != null)
      {
        // For "k=10,20,30": equal is 1, comma1 is 4 and comma2 is 7, giving r "10", g "20" and b
        // "30".
        int equal = line.indexOf('=');
        int comma1 = line.indexOf(',', equal);
        int comma2 = line.indexOf(',', comma1 + 1);
        
        String key = line.substring(0, line.indexOf('='));
        
        String rVal = line.substring(equal + 1, comma1);
        String gVal = line.substring(comma1 + 1, comma2);
        String bVal = line.substring(comma2 + 1);
        
        // A bad number, or a line missing '=' or a comma, throws and stops reading at that line.
        // Entries read earlier stay in the table.
        uiDefaults.put(key, new Color(Integer.parseInt(rVal), Integer.parseInt(gVal), Integer.parseInt(bVal)));
      }
      
      br.close();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    
    ports = new Vector<USBPort>();
    
    FirmwareUpdater.scanFirmwareFiles();
    
    // Read after color.map so its entries are seen. advancedColor colors the Start button in the
    // constructor, and msgSent colors sent-message log lines.
    advancedColor = uiDefaults.getColor("mes.main.btnAdvanced.Foreground");
    msgSent = uiDefaults.getColor("mes.output.sndMessage");
    
    // The menu bar is built now but attached only when showMainLayout builds the main layout after
    // Start.
    menuBar = new JMenuBar();
    JMenu fileMenu = new JMenu("File");
    exitItem = new JMenuItem("Exit", new ImageIcon(SensorImages.getImage("exit.png")));
    exitItem.setToolTipText("Exit " + appName);
    exitItem.setActionCommand("exit");
    
    fileMenu.add(exitItem);
    
    settingsMenu = new JMenu("Settings");
    
    JMenu cloudMenu = new JMenu("SensorCloud");
    
    ButtonGroup cloudGroup = new ButtonGroup();
    
    cloudOnItem = new JRadioButtonMenuItem("SensorCloud On", new ImageIcon(SensorImages.getImage("db_ok.png")));
    cloudOnItem.setToolTipText("Enable SensorCloud");
    
    cloudOffItem = new JRadioButtonMenuItem("SensorCloud Off", new ImageIcon(SensorImages.getImage("db_lost.png")));
    cloudOffItem.setToolTipText("Disable SensorCloud");
    
    // Both items share one command, so the handler decides from cloudConnected, not from which
    // item was clicked.
    cloudOnItem.setActionCommand("db");
    cloudOffItem.setActionCommand("db");
    
    cloudGroup.add(cloudOnItem);
    cloudGroup.add(cloudOffItem);
    
    cloudOnItem.setSelected(true);
    
    cloudMenu.add(cloudOnItem);
    cloudMenu.add(cloudOffItem);
    
    radioSettingsItem = new JMenuItem("USB Radio Settings");
    radioSettingsItem.setIcon(new ImageIcon(SensorImages.getImage("usb_on.png")));
    radioSettingsItem.setToolTipText("Radio configuration");
    radioSettingsItem.setActionCommand("usb");
    
    settingsMenu.addSeparator();
    settingsMenu.add(cloudMenu);
    settingsMenu.addSeparator();
    settingsMenu.add(radioSettingsItem);
    
    menuBar.add(fileMenu);
    menuBar.add(settingsMenu);
    
    // These widgets are created before the constructor runs, because the constructor sets their
    // bounds, icons, listeners and visibility.
    radioCombo = new JComboBox<String>();
    
    gatewayCountLabel = new JLabel();
    sensorCountLabel = new JLabel();
    
    cloudIconButton = new JButton();
    
    cloudIconButton.setIcon(new ImageIcon(SensorImages.getImage("cloud_OFF.png")));
    cloudIconButton.setFocusable(false);
    cloudIconButton.setContentAreaFilled(false);
    cloudIconButton.setBorder(BorderFactory.createEmptyBorder());
    
    // Connects at startup only when enabled in settings. Since initialized is still false, this
    // sets just cloudConnected and the icon.
    if (AppSettings.cloudEnabled) {
      setCloudStatus(SensorDatabase.connect());
    }
    autoScrollToggle = new JToggleButton("", false);
    
    findButton = new JButton("");
    listenToggle = new JToggleButton("", true);
    clearSensorsButton = new JButton("");
    clearGatewaysButton = new JButton("");
    clearGatewaysButton.setToolTipText("Delete all gateways");
    
    // Constructing the frame builds the start screen. The initial resize events then call
    // layoutPanes.
    instance = new AirConfig();
    instance.setIconImage(SensorImages.airConfigIcon());
    
    instance.setVisible(true);
    
    new SensorStorage();
    
    // With the radio enabled, a CommListener is created and the start controls stay hidden here.
    // Otherwise showMainLayout reveals them at once, because started is still false.
    if (AppSettings.radioEnabled) {
      if (AppSettings.comPort == null) {
        commListener = new CommListener(true);
      }
      else {
        commListener = new CommListener(AppSettings.comPort);
      }
    }
    else {
      showMainLayout();
    }
    radioSettingsItem.setToolTipText("Edit Radio Settings");
    cloudOnItem.setToolTipText("Enable SensorCloud");
    cloudOffItem.setToolTipText("Disavle SensorCloud");
    
    gatewayCountLabel.setText("Gateways");
    sensorCountLabel.setText("Sensors");
    
    findButton.setText("find");
    findButton.setToolTipText("Find Gateways on the network");
    
    autoScrollToggle.setToolTipText("Auto-Scroll");
    
    // Labels the listen toggle from its state; it starts out selected.
    if (listenToggle.isSelected()) {
      listenToggle.setText("on");
    }
    else {
      listenToggle.setText("off");
    }
    
    listenToggle.setToolTipText("Enable/Disable radio");
    
    clearSensorsButton.setText("clr");
    clearSensorsButton.setToolTipText("Delete all sensors");
    
    clearGatewaysButton.setText("clr");
    clearGatewaysButton.setToolTipText("Delete all gateways");
    
    // From now on setCloudStatus may move the menu selection. This call re-syncs the radio items
    // with the connection state found earlier.
    initialized = true;
    setCloudStatus(cloudConnected);
  }
  
  /**
   * Builds the start screen with absolute positions and prepares, but does not add, the
   * main-layout panels and buttons. It configures static widgets that main created first.
   */
  public AirConfig()  {
    setTitle("Lumetra airConfg 1.00.33");
    // 0 is DO_NOTHING_ON_CLOSE, so the window's close button only opens the confirm dialog below.
    setDefaultCloseOperation(0);
    addWindowListener(new WindowAdapter()
      { public final void windowClosing(WindowEvent we)
      {
        Object[] ObjButtons = { "Yes", "No" };
        // -1 and 2 select the default option type and the warning message type. A result of 0 is
        // the first button, Yes; No or closing the dialog keeps the program running.
        int PromptResult = JOptionPane.showOptionDialog(AirConfig.instance, "Are you sure you want to exit " + AirConfig.appName + "?", "Exit " + AirConfig.appName, -1, 2, null, ObjButtons, ObjButtons[1]);
        
        if (PromptResult == 0) {
          System.exit(0);
        }
      }
    });
    setMinimumSize(new Dimension(878, 712));
    setResizable(false);
    
    // The height of 725 is below 868, so the first layoutPanes call hides the log pane.
    setBounds(50, 50, 878, 725);
    
    addComponentListener(new ComponentAdapter() {
      public final void componentMoved(ComponentEvent e) {}
      
      public final void componentResized(ComponentEvent e) {
        // Re-runs the absolute layout on every resize. The start screen is not resizable, and
        // Start makes the frame resizable.
        AirConfig.layoutPanes(AirConfig.this.getSize());
      }
      
      public final void componentShown(ComponentEvent e) {}
      
      public final void componentHidden(ComponentEvent e) {}
    });
    // Null layouts are used throughout, so each component needs explicit bounds, set here or in
    // layoutPanes.
    getContentPane().setLayout(null);

    contentPanel = new JPanel();
    contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
    
    setContentPane(contentPanel);
    contentPanel.setLayout(null);
    
    // Refresh, the radio label, the combo and Start stay hidden and disabled until showMainLayout
    // reveals them.
    refreshButton = new JButton();
    
    refreshButton.setBounds(345, 645, 30, 30);
    refreshButton.setVisible(false);
    refreshButton.setEnabled(false);
    refreshButton.setActionCommand("search");
    refreshButton.setToolTipText("Refresh radio list");
    refreshButton.setIcon(new ImageIcon(SensorImages.getImage("btn_refresh_r.png")));
    refreshButton.addActionListener(this);
    
    radioLabel = new JLabel("Radio:");
    radioLabel.setVisible(false);
    radioLabel.setEnabled(false);
    radioLabel.setBounds(40, 620, 220, 30);
    // Font style 1 is bold. The combo below uses 2, italic, and Start uses 3, bold italic.
    radioLabel.setFont(new Font(radioLabel.getFont().getFontName(), 1, 12));
        
    radioCombo.setVisible(false);
    radioCombo.setEnabled(false);
    radioCombo.setToolTipText("Available radios");
    radioCombo.setBounds(40, 645, 300, 30);
    radioCombo.setFont(new Font(radioCombo.getFont().getFontName(), 2, 10));
    
    startButton = new JButton("Start");
    
    Font f = new Font(startButton.getFont().getFontName(), 3, 20);
    
    startButton.setToolTipText("Start " + brandName + " " + appName);
    startButton.setForeground(advancedColor);
    startButton.setFont(f);
    startButton.setActionCommand("start");
    startButton.addActionListener(this);
    
    startButton.setVisible(false);
    startButton.setEnabled(false);
    
    try {
      // If loading the image throws, the error is ignored and the start screen shows without the
      // picture.
      BufferedImage bi = SensorImages.getImage("background2.png");
      JLabel picLabel = new JLabel(new ImageIcon(bi));
      
      picLabel.setBounds(40, 30, 778, 600);
      
      contentPanel.add(picLabel);
    }
    catch (Exception ex) {}
    
    startButton.setText("Start");
    startButton.setBounds(599, 625, 220, 50);
    contentPanel.add(startButton);
    
    contentPanel.add(refreshButton);
    
    contentPanel.add(radioLabel);
    contentPanel.add(radioCombo);
    
    // This panel holds either the placeholder or the shared gateway config panel; showDevice swaps
    // them.
    devicePanel = new JPanel();
    devicePanel.setLayout(null);
    devicePanel.setBorder(BorderFactory.createEtchedBorder(0));
    
    placeholderPanel = new JPanel();
    placeholderPanel.setBounds(5, 5, 430, 627);
    try {
      BufferedImage bi = SensorImages.getImage("background1.png");
      JLabel picLabel = new JLabel(new ImageIcon(bi));
      placeholderPanel.add(picLabel);
    }
    catch (Exception ex) {}
    devicePanel.add(placeholderPanel);
    
    // Both list panels expose static scroll panes, which are taken here and placed later by
    // showMainLayout and layoutPanes.
    gatewayPanel = new GatewayListPanel();
    sensorPanel = new SensorListPanel2(AppSettings.refreshDelay);
    
    gatewayScrollPane = GatewayListPanel.getScrollPane();
    gatewayScrollPane.setBorder(BorderFactory.createEtchedBorder(0));
    
    sensorScrollPane = SensorListPanel2.getScrollPane();
    sensorScrollPane.setBorder(BorderFactory.createEtchedBorder(0));
    
    autoScrollToggle.setActionCommand("scroll2");
    autoScrollToggle.setIcon(new ImageIcon(SensorImages.getImage("btn_scroll_ON.png")));
    autoScrollToggle.setSelectedIcon(new ImageIcon(SensorImages.getImage("btn_scroll_OFF.png")));
    autoScrollToggle.addActionListener(this);
    
    findButton.setIcon(new ImageIcon(SensorImages.getImage("btn_reqGW.png")));
    findButton.setActionCommand("requestgateways");
    findButton.addActionListener(this);
    
    listenToggle.setIcon(new ImageIcon(SensorImages.getImage("btn_listenOFF.png")));
    listenToggle.setSelectedIcon(new ImageIcon(SensorImages.getImage("btn_listenON.png")));
    listenToggle.setActionCommand("listenenocean");
    listenToggle.addActionListener(this);
    
    clearSensorsButton.setActionCommand("clrenocean");
    clearSensorsButton.setIcon(new ImageIcon(SensorImages.getImage("btn_clearRadio.png")));
    clearSensorsButton.addActionListener(this);
    
    clearGatewaysButton.setActionCommand("clrmagnum");
    clearGatewaysButton.setIcon(new ImageIcon(SensorImages.getImage("btn_clearRadio.png")));
    clearGatewaysButton.addActionListener(this);
    
    // Alignment 1 is centered, so every log line is centered.
    DefaultStyledDocument doc = new DefaultStyledDocument();
    Style centerStyle = doc.addStyle("center", null);
    StyleConstants.setAlignment(centerStyle, 1);
    logPane = new JTextPane(doc);
    logPane.setLogicalStyle(centerStyle);
    logPane.setEditable(false);
    
    // 22 and 31 set the vertical scrollbar to always show and the horizontal scrollbar to never
    // show.
    logScrollPane = new JScrollPane(22, 31);
    
    logScrollPane.setViewportView(logPane);
    logScrollPane.setBorder(BorderFactory.createEtchedBorder(0));
    
    cloudOnItem.addActionListener(this);
    cloudOffItem.addActionListener(this);
    
    radioSettingsItem.addActionListener(this);
    exitItem.addActionListener(this);
    
    new DeviceManager();
    deviceView = new GatewayConfigPanel();
  }
  
  /**
   * Swaps the device area between the placeholder and the single shared config panel; a null
   * gateway shows the placeholder. The config panel is hidden first and shown again only after it
   * has been loaded with the new gateway.
   */
  public static void showDevice(GatewayConfig argDevice) { 
    if (deviceView != null) {
      GatewayConfigPanel.setPanelVisible(false);
    }
    
    devicePanel.removeAll();
      
    if (argDevice == null) {
      devicePanel.add(placeholderPanel);
      devicePanel.repaint();
      devicePanel.invalidate();
      return;
    }
    
    devicePanel.add(deviceView.panel);
    deviceView.setGateway(argDevice);
    GatewayConfigPanel.setPanelVisible(true);
  }
  
  /**
   * Dispatches on the command string. Commands not listed here do nothing.
   */
  public void actionPerformed(ActionEvent arg0)
  {
    switch (arg0.getActionCommand()) {
    case "db": 
      if (cloudConnected) {
        // Option type 0 is yes/no, and an answer of 0 means Yes.
        int answer = JOptionPane.showConfirmDialog(this, "Disconnect from SensorCloud?", "SensorCloud", 0);
        
        if (answer == 0) {
          SensorDatabase.disconnect();
          setCloudStatus(false);
          AppSettings.cloudEnabled = false;
        }
      }
      else
      {
        int answer = JOptionPane.showConfirmDialog(this, "Connect to SensorCloud?", "SensorCloud", 0);
        
        if (answer == 0) {
          if (SensorDatabase.connect()) {
            setCloudStatus(true);
          }
          else {
            // On a failed connect, the off item is selected and an error is shown. A timer thread
            // then selects the on item again after 10 seconds.
            cloudOffItem.setSelected(true);
            JOptionPane.showMessageDialog(this, "Error connecting to SensorCloud.", "SensorCloud", 0);
            Timer timer = new Timer();
            timer.schedule(new TimerTask()
            {
              public final void run() {
                AirConfig.cloudOnItem.setSelected(true);
              }
            }, 10000L);
          }
        }
        AppSettings.cloudEnabled = true;
      }
      // The settings are saved after either branch, including when the dialog was declined.
      AppSettings.saveConfiguration();
      break;
    
    case "usb": 
      EditUsbRadioDialog usbDialog = new EditUsbRadioDialog();
      usbDialog.setVisible(true);
      break;
    
    // A radio must be selected. The combo index selects the matching port, because ports and the
    // combo are filled in step.
    case "start": 
      if (radioCombo.getSelectedIndex() < 0) {
        JOptionPane.showMessageDialog(this, "No USB radio found.", "USB radio", 0);
        break;
      }
      selectedPort = ports.get(radioCombo.getSelectedIndex());
      
      commListener.openPort(selectedPort.getCpi());
      
      // Set before showMainLayout, so that it builds the main layout instead of the start
      // controls.
      started = true;
      
      AirConfig main = this;
      
      main.setResizable(true);
      main.setTitle(main.getTitle());
      // A size of 1096 by 870 gives the worked numbers in layoutPanes, with the log pane visible.
      main.setBounds(100, 100, 1096, 870);
      
      layoutPanes(main.getSize());
      showMainLayout();
      
      new BroadcastSender(serialArray);
      BroadcastSender.sendAnnounce();
      break;
    
    case "scroll2": 
      SensorListPanel2.setAutoScroll(autoScrollToggle.isSelected());
      break;
    
    case "requestgateways": 
      BroadcastSender.sendAnnounce();
      break;
    
    // Returns to the start-screen state. It empties the radio list, closes any open port and
    // creates a new listener, which may add radios again through addRadio.
    case "search": 
      started = false;
      ports.removeAllElements();
      radioCombo.removeAllItems();
      if (commListener != null) {
        commListener.closePort();
      }
      commListener = null;
      commListener = new CommListener(true);
      
      break;
    case "listenenocean": 
      if (listenToggle.isSelected()) {
        listenToggle.setText("on");
      }
      else {
        listenToggle.setText("off");
      }
      break;
    // Empties the sensor list panel and drops the sensors the device manager has not marked.
    case "clrenocean": 
      SensorListPanel2.clearSensors();
      
      DeviceManager.purgeUnmarkedSensors();
      
      break;
    case "clrmagnum": 
      GatewayListPanel.clearAll();
      DeviceManager.clearGateways();
      gatewayScrollPane.repaint();
      break;
    case "exit": 
      Object[] ObjButtons = { "Yes", "No" };
      int PromptResult = JOptionPane.showOptionDialog(instance, "Are you sure you want to exit " + appName + "?", "Exit " + appName, -1, 2, null, ObjButtons, ObjButtons[1]);
      
      if (PromptResult == 0) {
        System.exit(0);
      }
      break;
    }
  }
  
  /**
   * Queues a message for a serial. The dialog opens only when requested and none is already open,
   * and the gateway list is repainted on every call.
   */
  public static void queueSensor(String argSerial, byte[] argByte, boolean showPressButtonScreen)
  {
    pendingSensors.add(new Message(argSerial, argByte));
    
    if ((showPressButtonScreen) && (pressButtonDialog == null)) {
      pressButtonDialog = new TransmitDialog();
      pressButtonDialog.setVisible(true);
      pressButtonDialog.setAlwaysOnTop(true);
    }
    
    GatewayListPanel.repaintList();
  }
  
  /**
   * Drops every queued message for the serial. The index advances only when nothing was removed,
   * so two matches in a row at index 0 are both removed.
   */
  public static void removeSensor(String argSerial) {
    int i = 0;
    while (i < pendingSensors.size()) {
      if (pendingSensors.get(i).getDestination().equals(argSerial)) {
        pendingSensors.remove(i);
      }
      else {
        i++;
      }
    }
  }
  
  /**
   * Sends and drops only the first queued message for the serial. It then removes the sensor from
   * the device manager, logs the send, waits 100 ms, deletes the module on the radio, closes any
   * visible dialog and returns true. With no match it returns false, closing the dialog only when
   * the serial equals pendingSerial.
   */
  public static boolean sendAndRemoveSensor(String argSerial)
  {
    for (int i = 0; i < pendingSensors.size(); i++) {
      if (pendingSensors.get(i).getDestination().equals(argSerial)) {
        commListener.sendMessage(pendingSensors.get(i).getMessage());
        // The loop index is not used after this removal, because the method returns below.
        pendingSensors.remove(i);
        
        DeviceManager.removeSensor(argSerial);

        GatewayListPanel.repaintList();

        AirConfig.appendLog("MESSAGE SENT TO: " + argSerial, 12, msgSent, true);
        
        try
        {
          Thread.sleep(100L);
        }
        catch (InterruptedException localInterruptedException) {}
        
        commListener.deleteModule(argSerial);
        
        if ((pressButtonDialog != null) && (pressButtonDialog.isVisible())) {
          pressButtonDialog.setVisible(false);
          pressButtonDialog.dispose();
          pressButtonDialog = null;
        }
        
        return true;
      }
    }
    
    if ((pressButtonDialog != null) && (pressButtonDialog.isVisible()) && (argSerial.equals(pendingSerial))) {
      pressButtonDialog.setVisible(false);
      pressButtonDialog.dispose();
      pressButtonDialog = null;
      pendingSerial = "";
    }
    
    return false;
  }
  
  /**
   * Loads the panel fields from its gateway, and does nothing before the panel exists.
   */
  public static void refreshDeviceView() {
    if (deviceView != null) {
      deviceView.loadFieldsFromGateway();
    }
  }
  
  /**
   * Writes the panel fields back to the gateway and then refreshes its sensor count.
   */
  public static void redrawDeviceView() {
    if (deviceView != null) {
      deviceView.applyFieldsToGateway();
      deviceView.refreshSensorCount();
    }
  }
  
  /**
   * Writes the fields back like redrawDeviceView but without the null check, so deviceView must
   * already exist.
   */
  public static void clearDeviceView() {
    deviceView.applyFieldsToGateway();
  }
  
  public static JPanel getContentPanel() {
    return contentPanel;
  }
  
  /**
   * Before Start, it only reveals and enables the start controls, each checked for null. After
   * Start, it replaces every component on the content panel with the main layout and attaches the
   * menu bar. It then checks for application and gateway firmware updates when the update
   * connection succeeds.
   */
  public static void showMainLayout() {
    if (!started) {
      if (startButton != null) {
        startButton.setVisible(true);
        startButton.setEnabled(true);
      }
      
      if (radioCombo != null) {
        radioCombo.setVisible(true);
        radioCombo.setEnabled(true);
      }
      
      if (radioLabel != null) {
        radioLabel.setVisible(true);
        radioLabel.setEnabled(true);
      }
      if (refreshButton != null) {
        refreshButton.setVisible(true);
        refreshButton.setEnabled(true);
      }
    }
    else {
      contentPanel.removeAll();
      
      contentPanel.add(devicePanel);
      contentPanel.add(sensorScrollPane);
      contentPanel.add(gatewayScrollPane);
      contentPanel.add(gatewayCountLabel);
      contentPanel.add(sensorCountLabel);
      contentPanel.add(cloudIconButton);
      
      contentPanel.add(autoScrollToggle);
      contentPanel.add(findButton);
      contentPanel.add(listenToggle);
      contentPanel.add(clearSensorsButton);
      contentPanel.add(clearGatewaysButton);
      
      contentPanel.add(logScrollPane);
      
      instance.setJMenuBar(menuBar);
      
      contentPanel.repaint();
      
      if (FirmwareUpdater.connect()) {
        FirmwareUpdater.checkAirConfigUpdate();
        
        FirmwareUpdater.downloadGatewayUpdate();
        FirmwareUpdater.disconnect();
      }
    }
  }
  
  public static int getOsType() {
    return osType;
  }
  
  public static JFrame getFrame() {
    return instance;
  }
  
  /**
   * Places every main-layout component from the window size. The worked numbers below use Start's
   * 1096 by 870.
   */
  private static void layoutPanes(Dimension argNewSize)
  {
    double windowSizeWidth = argNewSize.getWidth();
    double windowSizeHeight = argNewSize.getHeight();
    
    // Below 868 pixels of height the log pane is hidden; at Start's 870 it shows.
    if (windowSizeHeight < 868.0D) {
      logScrollPane.setVisible(false);
    }
    else {
      logScrollPane.setVisible(true);
    }
    
    // Two equal list columns share the width left after 490 pixels for the center panel and
    // margins: (1096-490)/2 = 303.
    double scrollPaneWidthD = (windowSizeWidth - 490.0D) / 2.0D;
    
    int scrollPaneWidth = (int)scrollPaneWidthD;
    // At height 870 the lists are 870-265 = 605 tall.
    int scrollPaneLength = (int)(windowSizeHeight - 265.0D);
    
    // The cloud icon is 25 wide and sits 20 pixels from the right edge: 1096-45 = 1051.
    int cloudX = (int)windowSizeWidth - 25 - 20;
    
    // With a column width of 303, the device panel starts at 323 and the sensor list at 773.
    int mainPaneX = scrollPaneWidth + 20;
    int sensorPaneX = scrollPaneWidth + 470;
    
    // 303/2.5 = 121.2 truncates to 121 for the find, listen and clear buttons. The auto-scroll
    // button takes the rest: 303-242 = 61.
    int bigButtonWith = (int)(scrollPaneWidthD / 2.5D);
    int smallButtonWith = scrollPaneWidth - bigButtonWith - bigButtonWith;
    
    // The log starts 62 pixels below the lists' height: 667 at height 870.
    int secondHalfY = scrollPaneLength + 62;
    
    int mainHeight = 637;
    
    // The device panel stays 637 tall up to a height of 870; taller windows make it the height
    // minus 233.
    if (windowSizeHeight > 870.0D) {
      mainHeight = (int)windowSizeHeight - 233;
    }
    
    gatewayScrollPane.setBounds(10, 20, scrollPaneWidth, scrollPaneLength);
    findButton.setBounds(10, scrollPaneLength + 30, bigButtonWith, 23);
    clearGatewaysButton.setBounds(10 + bigButtonWith + smallButtonWith, scrollPaneLength + 30, bigButtonWith, 23);
    
    devicePanel.setBounds(mainPaneX, 20, 440, mainHeight);
    
    sensorScrollPane.setBounds(sensorPaneX, 20, scrollPaneWidth, scrollPaneLength);
    autoScrollToggle.setBounds(sensorPaneX + bigButtonWith, scrollPaneLength + 30, smallButtonWith, 23);
    listenToggle.setBounds(sensorPaneX, scrollPaneLength + 30, bigButtonWith, 23);
    clearSensorsButton.setBounds(sensorPaneX + bigButtonWith + smallButtonWith, scrollPaneLength + 30, bigButtonWith, 23);
    
    // The log spans both lists plus 460 pixels: 1066 wide at width 1096, and 144 tall.
    logScrollPane.setBounds(10, secondHalfY, scrollPaneWidth + scrollPaneWidth + 460, 144);
    gatewayCountLabel.setBounds(10, 5, 180, 14);
    sensorCountLabel.setBounds(sensorPaneX, 5, 108, 14);
    
    cloudIconButton.setBounds(cloudX, 2, 25, 17);
  }
  
  /**
   * Appends to ports and to the combo in step. The combo entry shows the port name, serial and
   * network separated by dashes.
   */
  public static void addRadio(USBPort argPort) {
    ports.add(argPort);
    String item = argPort.getCpi().getName() + " - " + argPort.getSerial() + " - " + argPort.getNetwork();
    radioCombo.addItem(item);
  }
  
  public static void setGatewayCount(int argCount) {
    gatewayCountLabel.setText("Gateways (" + argCount + ")");
  }
  
  public static void setSensorCount(int argCount) {
    sensorCountLabel.setText("Sensors (" + argCount + ")");
  }
  
  public static Color getColor(String argString) {
    return uiDefaults.getColor(argString);
  }
  
  /**
   * Replaces every font resource in the defaults with the given family and size while keeping each
   * original style, so a bold default font becomes bold Arial 10.
   */
  private static void applyFontOverride(FontUIResource baseFont) {
    Enumeration<?> keys = UIManager.getDefaults().keys();
    while (keys.hasMoreElements()) {
      Object key = keys.nextElement();
      Object value = UIManager.get(key);
      
      if ((value instanceof FontUIResource)) {
        FontUIResource orig = (FontUIResource)value;
        Font font = new Font(baseFont.getFontName(), orig.getStyle(), baseFont.getSize());
        UIManager.put(key, new FontUIResource(font));
      }
    }
  }
  
  /**
   * Always updates the icon. The menu radio items are moved only once main has finished.
   */
  public static void setCloudStatus(boolean isOK) {
    cloudConnected = isOK;
    
    if (initialized) {
      if (cloudConnected) {
        cloudOnItem.setSelected(true);
      } else
        cloudOffItem.setSelected(true);
    }
    if (isOK) {
      cloudIconButton.setIcon(new ImageIcon(SensorImages.getImage("cloud_ON.png")));
    } else {
      cloudIconButton.setIcon(new ImageIcon(SensorImages.getImage("cloud_OFF.png")));
    }
  }
  
  public static boolean isCloudConnected() {
    return cloudConnected;
  }
  
  public static int getWindowX() {
    return instance.getX();
  }
  
  public static int getWindowY() {
    return instance.getY();
  }
  
  /**
   * Takes the center from the frame bounds and truncates it: x 100 and width 1096 give 648.
   */
  public static int getWindowCenterX() {
    return (int)instance.getBounds().getCenterX();
  }
  
  public static int getWindowCenterY() {
    return (int)instance.getBounds().getCenterY();
  }
  
  public static boolean isListening() {
    return listenToggle.isSelected();
  }
  
  public static int getCompareType() {
    return compareType;
  }
  
  public static void setCompareType(int argCompareType) {
    compareType = argCompareType;
  }
  
  /**
   * These radio accessors forward to commListener, so they need an existing listener.
   */
  public static String getSerial() {
    return commListener.getSerial();
  }
  
  public static String getAddress() {
    return commListener.getAddress();
  }
  
  public static String getNetwork() {
    return commListener.getNetwork();
  }
  
  public static String getAES() {
    return commListener.getAES();
  }
  
  public static int getPowerLevel() {
    return commListener.getPowerLevel();
  }
  
  public static int getChannel() {
    return commListener.getChannel();
  }
  
  public static byte[] getNetworkBytes() {
    return commListener.getNetworkArray();
  }
  
  public static byte[] getAESBytes() {
    return commListener.getAESArray();
  }
  
  public static void writeRadioConfig(String argNetwork, String argAES, int argPower, int argChannel) {
    commListener.writeConfiguration(argNetwork, argAES, argPower, argChannel);
  }
  
  public static void writeStandardConfig() {
    commListener.writeStandardConfiguration();
  }
  
  public static byte[] getSensorNetworkMessage(Sensor argSensor) {
    return commListener.getSensorNetworkMessage(argSensor);
  }
  
  public static byte[] thresholdMessage(String argDestination, int[] argOptionID, int[] argType, double[] argValue) {
    return commListener.getSensorThresholdMessage(argDestination, argOptionID, argType, argValue);
  }
  
  /**
   * Always creates a new dialog and records the serial that sendAndRemoveSensor later compares.
   */
  public static void showPressButtonDialog(String argSerial) {
    pressButtonDialog = new TransmitDialog();
    pressButtonDialog.setVisible(true);
    pressButtonDialog.setAlwaysOnTop(true);
    
    pendingSerial = argSerial;
  }
  
  /**
   * Appends a timestamped line in argFontColor, at size 12 and bold, then scrolls to the bottom.
   * Text over 100 characters is split into 100-character rows, so 230 characters become rows of
   * 100, 100 and 30.
   */
  public static void appendLog(String argString, int argFontSize, Color argFontColor, boolean argBold)
  {
    Document doc = logPane.getStyledDocument();
    SimpleAttributeSet font = new SimpleAttributeSet();
    StyleConstants.setForeground(font, argFontColor);
    StyleConstants.setFontSize(font, 12);
    StyleConstants.setBold(font, true);
    
    String argString1 = BitOps.formatTimestamp(System.currentTimeMillis()) + " - " + argString;
    try
    {
      // wrap long entries every 100 characters
      if (argString1.length() > 100) {
        doc.insertString(doc.getLength(), argString1.substring(0, 100) + "\n", font);
        
        argString1 = argString1.substring(100);
        
        while (argString1.length() > 100) {
          doc.insertString(doc.getLength(), argString1.substring(0, 100) + "\n", font);
          argString1 = argString1.substring(100);
        }
        
        doc.insertString(doc.getLength(), argString1 + "\n", font);
      }
      else {
        doc.insertString(doc.getLength(), argString1 + "\n", font);
      }
      
      // Moves the vertical scrollbar to its maximum so the newest line is shown. A
      // BadLocationException is ignored.
      logScrollPane.getVerticalScrollBar().setValue(logScrollPane.getVerticalScrollBar().getMaximum());
    }
    catch (BadLocationException localBadLocationException) {}
  }
}
