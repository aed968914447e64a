/*
 * Builds a Swing dialog where the user picks an equipment profile, sets its values with
 * profile-specific controls, and sends the resulting radio telegram through AirSpy.sendCommand.
 * Choosing a profile runs the "profiles" branch of actionPerformed. That branch switches to the
 * input panel for the profile family and calls buildDataFields or buildOutputFields to rebuild the
 * parallel field vectors and the DB output boxes. The "send" and "lrn" actions read those
 * controls, pack bits or fixed bytes, send them with the chosen source ID and optional
 * destination, and echo the bytes into the output panel. focusLost keeps each byte field in step
 * with its physical-value field, and AddressDocument filters what may be typed as a destination.
 */
package com.lorvetro.core.telegram;

import com.lorvetro.core.BitField;
import com.lorvetro.core.ChoiceOption;
import com.lorvetro.core.DoubleField;
import com.lorvetro.core.EepManufacturer;
import com.lorvetro.core.EepProfile;
import com.lorvetro.core.EnumField;
import com.lorvetro.core.FloatField;
import com.lorvetro.core.IntField;
import com.lorvetro.core.LongField;
import com.lorvetro.core.ProfileField;
import com.lorvetro.core.SensorRegistry;
import com.lorvetro.gui.AirSpy;
import com.lorvetro.gui.ImagePanel;
import com.lorvetro.tools.ByteUtil;
import com.lorvetro.tools.DecimalDocument;
import com.lorvetro.tools.IconLoader;
import com.lorvetro.tools.IntStyledDocument;
import com.lorvetro.tools.IntegerDocument;
import com.lorvetro.tools.LanguageUtil;
import com.lorvetro.tools.LongStyledDocument;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Dialog for manually sending an EnOcean telegram based on an equipment profile.
 * 
 */
public final class ProfileSendDialog extends JDialog implements ActionListener, FocusListener {
	private static final long serialVersionUID = -7044781959952693132L;

	/**
	 * Passed as status with most F6 sends: push button, wind, leakage, smoke, handle, and the
	 * F6-02-03 and F6-02-04 rockers. The F6-02-01/02 branch replaces it with -80 or -96.
	 */
	private byte 					defaultValue 		= 0x20;		// Default status byte
	/**
	 * Read only in the F6-10 send branch, where it replaces the status when the data byte comes
	 * out as 0xF0.
	 */
	private byte					alternateValue   	= 0x30;		// Status byte used for handle data 0xF0

	/**
	 * Static, so every dialog instance shares the same loaded Properties. Label texts, tooltips
	 * and icon file names below are all looked up from it by key.
	 */
	private static Properties     	language 			= LanguageUtil.getLanguage();			// Access to the language config file for GUI labels

	private final JPanel 			contentPanel		= new JPanel();
	/**
	 * byteFields, realFields, dbNumberLabels, byteRangeLabels and unitLabels are parallel vectors
	 * indexed by the profile's field position. They stay null until buildDataFields first runs,
	 * which is why that method checks byteFields for null.
	 */
	private Vector<JTextField> 		byteFields; 													// textfields for data bytes
	private Vector<JTextField> 		realFields;														// matching textfields for real values
	private Vector<JLabel>     		dbNumberLabels;													// labels for db numbers
	/**
	 * descriptionLabels and choiceBoxes start as empty vectors so the removal loops in the
	 * "profiles" branch can run before any profile has filled them. choiceBoxes only gets entries
	 * for BitField and EnumField, so its indices do not line up with field positions.
	 */
	private Vector<JLabel>			descriptionLabels = new Vector<JLabel>();						// labels for db descriptions
	private Vector<JLabel>     		byteRangeLabels;												// labels for byte ranges 0..255
	private Vector<JLabel>     		unitLabels;														// labels for units of physical values
	
	/**
	 * dbFields and dbTitleLabels hold the read-only output boxes. dbFields.get(i) is the box
	 * labelled DB i, and the send code fills these from the data array in reverse order.
	 */
	private Vector<JTextField>     	dbFields;														// text fields
	private Vector<JLabel>     		dbTitleLabels;													// labels for db numbers
	private Vector<JComboBox<String>>choiceBoxes 		= new Vector<JComboBox<String>>();			// combo boxes for multiple choices
	
	private JComboBox<String> 		profileBox;														// combo box to chose the EEP_Profile
	/**
	 * Set by the "profiles" action and read by send, learn, focusLost and buildDataFields.
	 */
	private EepProfile 		  		selectedProfile 	= null;										// currently selected profile
	
	private JPanel					rockerPanel;
	private JLabel					rockerBLabel;															// label of rocker channel B
	private JToggleButton 			energyBowButton;
	private JToggleButton 			topLeftRockerButton;
	private JToggleButton 			bottomLeftRockerButton;
	private JToggleButton 			topRightRockerButton;
	private JToggleButton 			bottomRightRockerButton;
	private JToggleButton 			pushButton;
	private JToggleButton 			waterButton;
	private JToggleButton			smoke1Button;
	private JToggleButton 			smoke2Button;
	private JToggleButton			smoke3Button;
	private JToggleButton 			wind1Button;
	private JToggleButton 			wind2Button;
	private JToggleButton			wind3Button;
	
	private JPanel					handlePanel;
	private JPanel					handleImagePanel;
	private ImagePanel 				handleView;
	/**
	 * Handle position 0..7. rotateHandle wraps it around, and getHandleValue maps it to the data
	 * byte that is sent.
	 */
	private int 					handleIndex = 0;
	
	private ImagePanel 				windowSensorView;
	
	private JPanel 					dataPanel;						// panel for data fields
	private JPanel 					dataContainer;					// container for data panel
	private JPanel 					rockerContainer;				// container for rocker switch input
	private JPanel 					pushContainer;					// container for push button
	private JPanel 					windContainer;					// container for wind speed sensor
	private JPanel 					waterContainer;					// container for leakage sensor
	private JPanel 					smokeContainer;					// container for smoke sensor
	private JPanel 					windowSensorContainer;
	private JPanel 					windowSensorHolder;
	private JPanel 					controlPanel;
	private JScrollPane 			dataScroll;
	private	JToggleButton			magnetButton;
	private JComboBox<String> 		manufacturerBox;
	private JComboBox<String> 		typeBox;
	private JLabel 					manufacturerLabel;
	private JLabel 					typeLabel;
	/**
	 * Keeps at most one fractional digit, so 21.46 is shown as 21.5 and 3.0 as 3.
	 */
	private DecimalFormat 			decimalFormat = new DecimalFormat("#.#");
	private JButton 				lrnButton;
	private JToggleButton 			extendButton;
	
	private JPanel 					outputPanel;					// panel for output data
	private JTextField 				rorgField;
	private JTextField 				statusField;
	private JLabel 					rorgLabel;
	private JLabel 					statusLabel;
	
	/**
	 * True after a UTE learn replaced the output boxes with seven DB fields. The next send or
	 * non-UTE learn rebuilds the profile's normal boxes first, and buildOutputFields sets this
	 * back to false.
	 */
	private boolean					extendedDataMode 	= false;
	
	private Color					byteColor			= AirSpy.getColor("mes.send.eep.byte.Foreground");
	private Color					realColor			= AirSpy.getColor("mes.send.eep.real.Foreground");
	private Color					rorgColor			= AirSpy.getColor("mes.send.eep.RORG.Foreground");
	private Color					dbColor				= AirSpy.getColor("mes.send.eep.DB.Foreground");
	private Color					statusColor			= AirSpy.getColor("mes.send.eep.STATUS.Foreground");
	
	private JTextField 				destinationField;
	private JComboBox<String> 		senderBox;
	private JCheckBox 				broadcastCheck;
	/**
	 * Captured before the field is disabled, so getDestinationBytes can restore it after marking a
	 * bad input red.
	 */
	private Color 					defaultFieldBackground;
				
	/**
	 * Creates and shows the dialog for profile based sending.
	 * 
	 */
	public ProfileSendDialog() {
		setIconImage(IconLoader.getOemSoftwareIcon());
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setAlwaysOnTop(true);
		
		// Closing through the window frame goes through AirSpy.closeSecondSendWindow, as the
		// Cancel button does, while DISPOSE_ON_CLOSE releases the window itself.
		addWindowListener(new WindowAdapter() {
			@Override
			public final void windowClosing(WindowEvent event) {
				AirSpy.closeSecondSendWindow();
			}
		});
		
		// 659 is the collapsed height. The "extend" action switches between this and 795 so that
		// outputPanel, placed at y=629, comes into view.
		this.setBounds(100, 100, 660, 659);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// contentPanel and the panels inside it use null layouts, so every component is placed
		// with absolute setBounds coordinates and any new control needs explicit bounds.
		contentPanel.setLayout(null);
		
		{
			JPanel panelProfile = new JPanel();
			panelProfile.setBorder(new TitledBorder(null, language.getProperty("ProfileSendDialog.panelProfile.Text"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
			panelProfile.setToolTipText(language.getProperty("ProfileSendDialog.panelProfile.Tooltip"));
			
			panelProfile.setBounds(10, 107, 625, 84);
			contentPanel.add(panelProfile);
			panelProfile.setLayout(null);
			
			profileBox = new JComboBox<String>();
			profileBox.setFont(profileBox.getFont().deriveFont(9f));
			
			// Only profile codes longer than three characters are listed, each as "code
			// description". The "profiles" handler splits the entry again at fixed positions 0..8
			// and 9 onward, so codes are expected to be eight characters such as A5-02-05.
			Vector<EepProfile> eepProfilesVector = SensorRegistry.getProfiles();
			
			for (int i = 0; i < eepProfilesVector.size(); i++) {
				if (eepProfilesVector.get(i).getProfile().length() > 3) {
					profileBox.addItem(eepProfilesVector.get(i).getProfile()+ " " + eepProfilesVector.get(i).getDescription());
				}
			}
			
			// The same handler also runs once from setSelectedIndex(0) near the end of the
			// constructor.
			profileBox.setActionCommand("profiles");
			profileBox.addActionListener(this);
			profileBox.setBounds(164, 30, 435, 30);
			panelProfile.add(profileBox);

			// Panel fr Datenfelder
			// Panel for the data fields
			dataPanel = new JPanel();
			dataPanel.setLayout(null);
			// dataPanel has no layout manager, so the scroll pane only scrolls once the "profiles"
			// handler gives dataPanel a preferred height larger than the viewport.
			dataScroll = new JScrollPane(dataPanel);
			dataScroll.setBorder(null);
			dataScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			dataScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			dataScroll.setBounds(3, 11, 615, 293);
			
			// Container fr Datenfelder
			// Container for the data fields
			dataContainer = new JPanel(null);
			// dataContainer and the sensor containers share roughly the same bounds at (10..12,
			// 202). They occupy one area of the dialog, and visibility decides which one is seen.
			dataContainer.setBounds(12, 202, 621, 311);
			dataContainer.setBorder(new LineBorder(new Color(0, 0, 0)));
			dataContainer.setToolTipText(language.getProperty("ProfileSendDialog.panelData.Tooltip"));
			dataContainer.setLayout(null);
			dataContainer.add(dataScroll);
			
			// Panel for the rocker buttons
			// Rocker channel A:
			rockerContainer = new JPanel();
			// Starts hidden like the other sensor containers; only the "profiles" handler makes
			// one of them visible.
			rockerContainer.setBorder(new TitledBorder(null, language.getProperty("ProfileSendDialog.panelRocker.Text"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
			rockerContainer.setToolTipText(language.getProperty("ProfileSendDialog.panelRocker.Tooltip"));
			rockerContainer.setBounds(10, 202, 624, 311);
			rockerContainer.setLayout(null);
			rockerContainer.setVisible(false);
			rockerPanel = new JPanel();
			rockerPanel.setBorder(new BevelBorder(BevelBorder.RAISED, null, null, null, null));
			rockerPanel.setBounds(300, 25, 300, 260);
			rockerPanel.setLayout(null);
			rockerContainer.add(rockerPanel);
			// The four rocker toggles and the energy bow have no listener. The send action reads
			// their selected state directly, and their icons are set further down once the
			// language keys are available.
			topLeftRockerButton = new JToggleButton("");
			topLeftRockerButton.setBounds(30, 10, 70, 80);
			rockerPanel.add(topLeftRockerButton);
			JLabel zeroLabel = new JLabel("0");
			zeroLabel.setHorizontalAlignment(SwingConstants.CENTER);
			zeroLabel.setFont(new Font("Tahoma", Font.BOLD, 18));
			zeroLabel.setBounds(140, 40, 20, 22);
			rockerPanel.add(zeroLabel);
			
			JLabel rockerALabel = new JLabel("A");
			rockerALabel.setHorizontalAlignment(SwingConstants.CENTER);
			rockerALabel.setFont(new Font("Tahoma", Font.BOLD, 18));
			rockerALabel.setBounds(55, 100, 20, 22);
			rockerPanel.add(rockerALabel);
			bottomLeftRockerButton = new JToggleButton("");
			bottomLeftRockerButton.setBounds(30, 132, 70, 80);
			rockerPanel.add(bottomLeftRockerButton);
			
			// Rocker channel B:
			topRightRockerButton = new JToggleButton("");
			topRightRockerButton.setBounds(200, 10, 70, 80);
			rockerPanel.add(topRightRockerButton);
			
			bottomRightRockerButton = new JToggleButton("");
			bottomRightRockerButton.setBounds(200, 132, 70, 80);
			rockerPanel.add(bottomRightRockerButton);
			JLabel oneLabel = new JLabel("I");
			oneLabel.setHorizontalAlignment(SwingConstants.CENTER);
			oneLabel.setFont(new Font("Tahoma", Font.BOLD, 18));
			oneLabel.setBounds(140, 160, 20, 22);
			rockerPanel.add(oneLabel);
			rockerBLabel = new JLabel("B");
			rockerBLabel.setFont(new Font("Tahoma", Font.BOLD, 18));
			rockerBLabel.setBounds(230, 100, 12, 22);
			rockerPanel.add(rockerBLabel);
			
			// Energy bow:
			energyBowButton = new JToggleButton("");
			energyBowButton.setBounds(30, 224, 240, 25);
			rockerPanel.add(energyBowButton);
			
			// Panel fr Taster
			// Panel for the push button
			pushContainer = new JPanel();
			pushContainer.setBorder(new TitledBorder(null, language.getProperty("ProfileSendDialog.panelPushButton.Text"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
			pushContainer.setToolTipText(language.getProperty("ProfileSendDialog.panelPushButton.Tooltip"));
			pushContainer.setBounds(10, 202, 624, 311);
			pushContainer.setLayout(null);
			pushContainer.setVisible(false);
			
			// The "push" action switches its text between pressed and released. The send action
			// sets bit 4 of the data byte when the button is selected.
			pushButton = new JToggleButton(language.getProperty("ProfileSendDialog.panelPushButton.btnReleased"));
			pushButton.setActionCommand("push");
			pushButton.addActionListener(this);
			pushButton.setBounds(242, 115, 140, 80);
			pushContainer.add(pushButton);
			
			// Panel fr Windgeschwindigkeitssensoren
			// Panel for the wind speed sensors
			windContainer = new JPanel();
			windContainer.setBorder(new TitledBorder(null, language.getProperty("ProfileSendDialog.panelWindSpeed.Text"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
			windContainer.setToolTipText(language.getProperty("ProfileSendDialog.panelWindSpeed.Tooltip"));
			windContainer.setBounds(10, 202, 624, 311);
			windContainer.setLayout(null);
			windContainer.setVisible(false);
			
			// wind1..wind3 are kept mutually exclusive by hand: the "wind1".."wind3" actions
			// deselect the other two when one is selected, but all three can still end up
			// deselected.
			wind1Button = new JToggleButton(language.getProperty("ProfileSendDialog.panelWindSpeed.btn1"));
			wind1Button.setActionCommand("wind1");
			wind1Button.addActionListener(this);
			wind1Button.setBounds(242, 25, 140, 80);
			windContainer.add(wind1Button);
			wind2Button = new JToggleButton(language.getProperty("ProfileSendDialog.panelWindSpeed.btn2"));
			wind2Button.setActionCommand("wind2");
			wind2Button.addActionListener(this);
			wind2Button.setBounds(242, 115, 140, 80);
			windContainer.add(wind2Button);
			wind3Button = new JToggleButton(language.getProperty("ProfileSendDialog.panelWindSpeed.btn3"));
			wind3Button.setActionCommand("wind3");
			wind3Button.addActionListener(this);
			wind3Button.setBounds(242, 205, 140, 80);
			windContainer.add(wind3Button);
			
			// Panel fr Leakage sensors
			waterContainer = new JPanel();
			waterContainer.setBorder(new TitledBorder(null, language.getProperty("ProfileSendDialog.panelLeakage.Text"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
			waterContainer.setToolTipText(language.getProperty("ProfileSendDialog.panelLeakage.Tooltip"));
			waterContainer.setBounds(10, 202, 624, 311);
			waterContainer.setLayout(null);
			waterContainer.setVisible(false);
			
			// When selected the leakage button sends data 0x11, otherwise 0x00; its text follows
			// the state through the "water" action.
			waterButton = new JToggleButton(language.getProperty("ProfileSendDialog.panelLeakage.btnReleased"));
			waterButton.setActionCommand("water");
			waterButton.addActionListener(this);
			waterButton.setBounds(242, 115, 140, 80);
			waterContainer.add(waterButton);
			
			// Smoke sensor container
			smokeContainer = new JPanel();
			smokeContainer.setBorder(new TitledBorder(null, language.getProperty("ProfileSendDialog.panelSmoke.Text"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
			smokeContainer.setToolTipText(language.getProperty("ProfileSendDialog.panelSmoke.Tooltip"));
			smokeContainer.setBounds(10, 202, 624, 311);
			smokeContainer.setLayout(null);
			smokeContainer.setVisible(false);
			
			// The smoke buttons work like the wind buttons. They are kept exclusive in the
			// "smoke1".."smoke3" actions and send 0x00, 0x10 or 0x30.
			smoke1Button = new JToggleButton(language.getProperty("ProfileSendDialog.panelSmoke.btn1"));
			smoke1Button.setActionCommand("smoke1");
			smoke1Button.addActionListener(this);
			smoke1Button.setBounds(242, 25, 140, 80);
			smokeContainer.add(smoke1Button);
			smoke2Button = new JToggleButton(language.getProperty("ProfileSendDialog.panelSmoke.btn2"));
			smoke2Button.setActionCommand("smoke2");
			smoke2Button.addActionListener(this);
			smoke2Button.setBounds(242, 115, 140, 80);
			smokeContainer.add(smoke2Button);
			smoke3Button = new JToggleButton(language.getProperty("ProfileSendDialog.panelSmoke.btn3"));
			smoke3Button.setActionCommand("smoke3");
			smoke3Button.addActionListener(this);
			smoke3Button.setBounds(242, 205, 140, 80);
			smokeContainer.add(smoke3Button);
			
			// Panel for control fields
			{
				controlPanel = new JPanel();
				controlPanel.setBorder(new TitledBorder(null, language.getProperty("ProfileSendDialog.panelControl.Text"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
				controlPanel.setBounds(10, 515, 624, 87);
				contentPanel.add(controlPanel);
				controlPanel.setLayout(null);
			
				// Button: Send
				{
					// Triggers the "send" branch of actionPerformed, which builds and transmits a
					// telegram for the currently selected profile.
					JButton btnSend = new JButton(language.getProperty("ProfileSendDialog.panelControl.btnSend"));
					btnSend.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.EEP.send"))));
					btnSend.setBounds(415, 46, 100, 32);
					btnSend.setActionCommand("send");
					btnSend.addActionListener(this);
					controlPanel.add(btnSend);
					
					// Button: LRN
					lrnButton = new JButton(language.getProperty("ProfileSendDialog.panelControl.btnLRN"));
					// Enabled only while a D5, A5, D2 or D1 profile is selected; every F6 branch
					// of the profile handler disables it.
					lrnButton.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.EEP.lrn"))));
					lrnButton.setBounds(300, 46, 80, 32);
					lrnButton.setActionCommand("lrn");
					lrnButton.addActionListener(this);
					controlPanel.add(lrnButton);
					
					// Button: Cancel
					JButton btnCancel = new JButton(language.getProperty("ProfileSendDialog.panelControl.btnCancel"));
					btnCancel.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.EEP.cancel"))));
					btnCancel.setBounds(520, 46, 95, 32);
					btnCancel.setActionCommand("cancel");
					
					// German labels get a 9-point Cancel font and any other language 11 points.
					if (language.getProperty("Language").equals("de")) {
						btnCancel.setFont(btnCancel.getFont().deriveFont(9f));
					} else {
						btnCancel.setFont(btnCancel.getFont().deriveFont(11f));
					}
					
					btnCancel.addActionListener(this);
					controlPanel.add(btnCancel);
					
					manufacturerBox = new JComboBox<String>();
					
					// Lists registry manufacturers as "0x<id> - <name>", stopping one short of the
					// registry's last entry. sendLearn later reads the id back from characters
					// 2..4 of this text.
					for (int i = 0; i < SensorRegistry.getManufacturers().size()-1; i++) {
						manufacturerBox.addItem("0x" + ByteUtil.toHex(((EepManufacturer) SensorRegistry.getManufacturers().get(i)).getId(), false) + " - " + ((EepManufacturer) SensorRegistry.getManufacturers().get(i)).getName());
					}
					
					// The default manufacturer depends on the CommListener.USBOEMID property.
					// "1703" preselects an entry containing 0x02, "2004" one containing 0x0E, and
					// any other value one containing 0x29. The loops do not break, so when several
					// entries contain the text, the last one wins.
					ComboBoxModel<String> manuModel = manufacturerBox.getModel();
					
					// Switch generic OEM ID depending on the gateway USB ID
					switch (language.getProperty("CommListener.USBOEMID")) {
					case "1703":
						for (int i = 0; i < manuModel.getSize(); i++) {
							String id = manuModel.getElementAt(i);
							if(id.contains("0x02")) {
								manufacturerBox.setSelectedIndex(i);
							}
						}
						break;
					case "2004":
						for (int i = 0; i < manuModel.getSize(); i++) {
							String id = manuModel.getElementAt(i);
							if(id.contains("0x0E")) {
								manufacturerBox.setSelectedIndex(i);
							}
						}
						break;
					default:
						for (int i = 0; i < manuModel.getSize(); i++) {
							String id = manuModel.getElementAt(i);
							if(id.contains("0x29")) {
								manufacturerBox.setSelectedIndex(i);
							}
						}
					}
					
					manufacturerBox.setBounds(10, 56, 191, 20);
					controlPanel.add(manufacturerBox);
					
					// Index order matters. sendLearn treats index 0 as a single teach-in, 1 as
					// three repeats and 2 or higher as UTE, and selecting a D2 profile forces
					// index 2.
					typeBox = new JComboBox<String>();
					typeBox.addItem("1x");
					typeBox.addItem("3x");
					typeBox.addItem("UTE");
					
					((JLabel)typeBox.getRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
					typeBox.setBounds(211, 56, 78, 20);
					controlPanel.add(typeBox);
					
					manufacturerLabel = new JLabel(language.getProperty("ProfileSendDialog.panelControl.lblManufacturer"));
					manufacturerLabel.setFont(new Font("Tahoma", Font.ITALIC, 11));
					manufacturerLabel.setBounds(10, 35, 191, 14);
					controlPanel.add(manufacturerLabel);
					
					typeLabel = new JLabel(language.getProperty("ProfileSendDialog.panelControl.lblType"));
					typeLabel.setFont(new Font("Tahoma", Font.ITALIC, 11));
					typeLabel.setBounds(211, 35, 87, 14);
					controlPanel.add(typeLabel);
				}
			}
			
			// Rocker toggles swap between released and pressed images through setIcon and
			// setSelectedIcon, so the picture alone shows which rockers the send action will read
			// as pressed.
			topLeftRockerButton.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.Rocker_0_released"))));
			topLeftRockerButton.setSelectedIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.Rocker_0_pressed"))));
			topRightRockerButton.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.Rocker_0_released"))));
			topRightRockerButton.setSelectedIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.Rocker_0_pressed"))));
			bottomLeftRockerButton.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.Rocker_1_released"))));
			bottomLeftRockerButton.setSelectedIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.Rocker_1_pressed"))));
			bottomRightRockerButton.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.Rocker_1_released"))));
			bottomRightRockerButton.setSelectedIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.Rocker_1_pressed"))));
			energyBowButton.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.EnergyBow_released"))));
			energyBowButton.setSelectedIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.EnergyBow_pressed"))));
			
			// Panel fr Griffsensor
			// Panel for the window handle sensor
			{
				handlePanel = new JPanel();
				handlePanel.setBorder(new TitledBorder(null, language.getProperty("ProfileSendDialog.panelHandle.Text"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
				handlePanel.setToolTipText(language.getProperty("ProfileSendDialog.panelControl.Tooltip"));
				handlePanel.setBounds(10, 202, 624, 311);
				contentPanel.add(handlePanel);
				handlePanel.setLayout(null);
				
				{
					// panel for displaying the handle image
					handleImagePanel = new JPanel();
					handleImagePanel.setLayout(null);
					handleImagePanel.setBackground(Color.white);
					handleImagePanel.setBounds(10, 24, 604, 177);
					// handleIndex is set to 0 here to match the position-0 image loaded for the
					// handle view.
					handleView = new ImagePanel(IconLoader.getIconByKey("Filenames.Icons.Handle_192.a"), Color.white);
					handleIndex = 0;
					handleView.setBounds(50, 19, 466, 139);
					handleImagePanel.add(handleView);
					handlePanel.add(handleImagePanel);
					
					// Button: rotate right
					JButton rotRightButton = new JButton("");
					// "right" and "left" call rotateHandle, which steps handleIndex and swaps the
					// handle image.
					rotRightButton.setActionCommand("right");
					rotRightButton.addActionListener(this);
					rotRightButton.setBounds(507, 212, 107, 36);
					rotRightButton.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_Handle_right"))));
					handlePanel.add(rotRightButton);
					
					// Button: rotate left
					JButton rotLeftButton = new JButton("");
					rotLeftButton.setActionCommand("left");
					rotLeftButton.addActionListener(this);
					rotLeftButton.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_Handle_left"))));
					rotLeftButton.setBounds(375, 212, 107, 36);
					rotLeftButton.setBackground(Color.WHITE);
					handlePanel.add(rotLeftButton);
				}
			}
			
			// Add containers and panels to the main panel
			contentPanel.add(rockerContainer);
			contentPanel.add(pushContainer);
			contentPanel.add(windContainer);
			contentPanel.add(waterContainer);
			contentPanel.add(smokeContainer);
			// handlePanel was added to contentPanel directly above and starts hidden here, like
			// the other containers.
			handlePanel.setVisible(false);
			
			// Panel fr Fenster-Sensoren
			// Panel for the window sensors
			{
				windowSensorContainer = new JPanel();
				windowSensorContainer.setBorder(new TitledBorder(null, language.getProperty("ProfileSendDialog.panelWindowSensor.Text"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
				windowSensorContainer.setToolTipText(language.getProperty("ProfileSendDialog.panelWindowSensor.Tooltip"));
				windowSensorContainer.setBounds(10, 202, 624, 311);
				contentPanel.add(windowSensorContainer);
				windowSensorContainer.setLayout(null);
				
				windowSensorHolder  = new JPanel();
				windowSensorHolder.setBounds(380, 20, 60, 280);
				windowSensorContainer.add(windowSensorHolder);
				windowSensorView    = new ImagePanel(IconLoader.getIconByKey("Filenames.Icons.WindowSensor"), Color.white);
				windowSensorHolder.add(windowSensorView);
				windowSensorContainer.add(windowSensorHolder);
				// Has no listener. The D5 send reads its state, sending 0x09 when selected and
				// 0x08 otherwise, and its two icons show the current state.
				magnetButton = new JToggleButton("");
				magnetButton.setBounds(445, 97, 121, 121);
				magnetButton.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.WindowSensor.MagnetOpen"))));
				magnetButton.setSelectedIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.WindowSensor.MagnetClosed"))));
				magnetButton.setOpaque(false);
				magnetButton.setContentAreaFilled(false);
				magnetButton.setBorderPainted(false);
				windowSensorContainer.add(magnetButton);
				
				windowSensorContainer.setVisible(false);
			}
			
			
			
			// Button: extend transmit section
			{
				// When selected, enlarges the dialog to show the output panel; when deselected,
				// shrinks it back.
				extendButton = new JToggleButton("");
				extendButton.setActionCommand("extend");
				extendButton.addActionListener(this);
				extendButton.setToolTipText(language.getProperty("ProfileSendDialog.panelControl.btnOutput.Tooltip"));
				extendButton.setBounds(583, 601, 50, 15);
				extendButton.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.sendDOWN"))));
				extendButton.setSelectedIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.sendUP"))));
				contentPanel.add(extendButton);
			}
			
			// Panel fr Daten, die gesendet werden
			// Panel for outgoing data
			{
				outputPanel = new JPanel();
				outputPanel.setBorder(new TitledBorder(null, language.getProperty("ProfileSendDialog.panelOutput.Text"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
				outputPanel.setBounds(10, 629, 624, 103);
				contentPanel.add(outputPanel);
				outputPanel.setLayout(null);
				
				// RORG
				rorgField = new JTextField();
				// rorgField and statusField are display-only. buildOutputFields and the send and
				// learn paths write the RORG and status text into them.
				rorgField.setFocusable(false);
				rorgField.setBackground(SystemColor.menu);
				rorgField.setHorizontalAlignment(SwingConstants.CENTER);
				rorgField.setFont(new Font("Tahoma", Font.BOLD, 17));
				rorgField.setForeground(rorgColor);
				rorgField.setEditable(false);
				rorgField.setBounds(10, 62, 50, 30);
				outputPanel.add(rorgField);
				rorgField.setColumns(10);
				
				// Status
				statusField = new JTextField();
				statusField.setFocusable(false);
				statusField.setBackground(SystemColor.menu);
				statusField.setHorizontalAlignment(SwingConstants.CENTER);
				statusField.setForeground(statusColor);
				statusField.setFont(new Font("Tahoma", Font.BOLD, 17));
				statusField.setEditable(false);
				statusField.setColumns(10);
				statusField.setBounds(564, 62, 50, 30);
				outputPanel.add(statusField);
				
				// Labels fr RORG und Status
				// Labels for RORG and status
				rorgLabel = new JLabel(language.getProperty("ProfileSendDialog.panelOutput.lblRORG"));
				rorgLabel.setHorizontalAlignment(SwingConstants.CENTER);
				rorgLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
				rorgLabel.setBounds(10, 42, 50, 14);
				outputPanel.add(rorgLabel);
				statusLabel = new JLabel(language.getProperty("ProfileSendDialog.panelOutput.lblStatus"));
				statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
				statusLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
				statusLabel.setBounds(564, 42, 50, 14);
				outputPanel.add(statusLabel);
				
				// Hidden until the extend toggle is selected, although the send and learn paths
				// still write into its boxes while it is hidden.
				outputPanel.setVisible(false);
			}
			
			// dataContainer itself always stays visible; the profile handler only toggles
			// dataScroll inside it.
			contentPanel.add(dataContainer);
		}
		
		// JComboBox fires its action event here even though index 0 is already selected from the
		// first addItem. The "profiles" handler therefore sets up the panel and output boxes for
		// the first profile, and it has to run after every panel it toggles has been built.
		profileBox.setSelectedIndex(0);
		
		{
			JPanel panelProfile = new JPanel();
			panelProfile.setLayout(null);
			panelProfile.setToolTipText(null);
			panelProfile.setBorder(new TitledBorder(null, "Source / Destination ID", TitledBorder.LEADING, TitledBorder.TOP, null, null));
			panelProfile.setBounds(10, 12, 625, 84);
			contentPanel.add(panelProfile);
			
			senderBox = new JComboBox<String>();
			
			// Fills 129 entries from AirSpy.getAddressList(). The selected index is later passed
			// to AirSpy.getIdBytes to get the sender ID bytes, so the two lists must stay in the
			// same order.
			for (int i=0;i<129;i++) {
				senderBox.addItem(AirSpy.getAddressList()[i]);
			}
			
			senderBox.setSelectedIndex(0);
			senderBox.setFont(new Font("Tahoma", Font.PLAIN, 14));
			senderBox.setActionCommand("profiles");
			senderBox.setBounds(399, 40, 200, 30);
			((JLabel)senderBox.getRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
			panelProfile.add(senderBox);
			
			destinationField = new JTextField();
			// AddressDocument checks each insert against the field's whole resulting text and
			// rejects anything that is not a decimal or 0x-prefixed address up to 0xFFFFFFFF.
			destinationField.setDocument(new AddressDocument(destinationField));
			destinationField.setHorizontalAlignment(SwingConstants.CENTER);
			defaultFieldBackground = destinationField.getBackground();
			// Starts disabled because broadcast starts checked; the "broadcast" action enables it
			// only while the box is unchecked.
			destinationField.setEnabled(false);
			destinationField.setBounds(252, 40, 137, 30);
			panelProfile.add(destinationField);
			destinationField.setColumns(10);
			
			broadcastCheck = new JCheckBox("broadcast");
			broadcastCheck.setSelected(true);
			broadcastCheck.setHorizontalAlignment(SwingConstants.RIGHT);
			broadcastCheck.setBounds(126, 44, 120, 23);
			broadcastCheck.setActionCommand("broadcast");
			broadcastCheck.addActionListener(this);
			panelProfile.add(broadcastCheck);
			
			JLabel senderLabel = new JLabel("Source ID");
			senderLabel.setBounds(399, 20, 200, 14);
			panelProfile.add(senderLabel);
			
			JLabel destinationLabel = new JLabel("Destination ID");
			destinationLabel.setBounds(252, 20, 137, 14);
			panelProfile.add(destinationLabel);
		}
		
		// Shows the dialog from inside the constructor, so constructing the object is enough to
		// display it.
		this.setVisible(true);
	}
	
	/**
	 * Action listener for the main panel.
	 * 
	 */
	@Override
	public final void actionPerformed(ActionEvent event) {
		// Dispatches on the action command string set on each control. Commands not matched by any
		// branch are ignored.
		if (event.getActionCommand().equals("profiles")) {
			// Get EnOcean profile selected
			String eepProfileName 		= (String) profileBox.getSelectedItem();
			// Example: the entry "A5-02-05 Room" splits into code "A5-02-05" from positions 0..8
			// and description "Room" from position 9, and the registry is searched with both.
			EepProfile eepProfile 		= SensorRegistry.findProfileByDescription(eepProfileName.substring(0,8), eepProfileName.substring(9));
			// Stored before the branches below because send, learn and focusLost all work from
			// this profile. The telegram type box is then re-enabled, since a previous D2
			// selection left it disabled.
			selectedProfile = eepProfile;
			
			// Enable the telegram type selection
			typeBox.setEnabled(true);
			
			// Check EnOcean Equipment Profile and react accordingly
	    	if (selectedProfile.getProfile().startsWith("F6-02") || selectedProfile.getProfile().startsWith("F6-04")) {
	    		// EnOcean Equipment Profile Rocker Switch: F6-02-xx or F6-04-xx
	    		
	    		// ---LRN button
	    		lrnButton.setEnabled(false);
	    	
	    		// ---General panels
	    		// Data panel
	    		dataScroll.setVisible(false);
	    		// Window sensor
	    		windowSensorContainer.setVisible(false);
	    		// Griffsensor-Feld
	    		handlePanel.setVisible(false);
		    	
	    		// ---Specific panels
				// Rocker Switch
				rockerContainer.setVisible(true);
				// Push Button
				pushContainer.setVisible(false);
				// Wind Speed Sensors
    			windContainer.setVisible(false);
    			// Leakage Sensors
    			waterContainer.setVisible(false);
    			// Smoke Sensors
    			smokeContainer.setVisible(false);
	    		
				// The size argument only matters for D2 profiles. For F6 and D5 profiles
				// buildOutputFields builds a single DB0 box and shows the status box.
				buildOutputFields(1, selectedProfile.getProfile());
			} else if (selectedProfile.getProfile().startsWith("F6-01-01")) {
				// EnOcean Equipment Profile Pushbutton F6-01-01
				
				// ---LRN button
				lrnButton.setEnabled(false);
				
				// ---General Panels
				// Window sensor
				windowSensorContainer.setVisible(false);
				// Data panel
				dataScroll.setVisible(false);

				// ---Specific Panels
				// Rocker switch
				rockerContainer.setVisible(false);
				// Window handle
				handlePanel.setVisible(false);
				// Push Button
				pushContainer.setVisible(true);
				// Wind Speed Sensors
				windContainer.setVisible(false);
				// Leakage Sensors
    			waterContainer.setVisible(false);
    			// Smoke Sensors
    			smokeContainer.setVisible(false);
				
				// A push-button profile sends a single data byte, so one DB0 box is enough.
				buildOutputFields(1, selectedProfile.getProfile());
			} else if (selectedProfile.getProfile().startsWith("F6-05-00")) {
				// EnOcean Equipment Profile Wind Speed Sensors F6-05-00
				
				// ---LRN button
				lrnButton.setEnabled(false);
				
				// ---General Panels
				// Window sensor
				windowSensorContainer.setVisible(false);
				// Data panel
				dataScroll.setVisible(false);

				// ---Specific Panels
				// Rocker switch
				rockerContainer.setVisible(false);
				// Window handle
				handlePanel.setVisible(false);
	    		// Push Button
				pushContainer.setVisible(false);
				// Wind Speed Sensors
    			windContainer.setVisible(true);
    			// Leakage Sensors
    			waterContainer.setVisible(false);
    			// Smoke Sensors
    			smokeContainer.setVisible(false);
    			
				// If no wind button is selected at send time, data[0] keeps its array default of
				// 0, the same byte wind1 sends.
				buildOutputFields(1, selectedProfile.getProfile());
			} else if (selectedProfile.getProfile().startsWith("F6-05-01")) {
				// EnOcean Equipment Profile Leakage Sensor F6-05-01
				
				// ---LRN button
				lrnButton.setEnabled(false);
				
				// ---General Panels
				// Window sensor
				windowSensorContainer.setVisible(false);
				// Data panel
				dataScroll.setVisible(false);

				// ---Specific Panels
				// Rocker switch
				rockerContainer.setVisible(false);
				// Window handle
				handlePanel.setVisible(false);
	    		// Push Button
				pushContainer.setVisible(false);
				// Wind Speed Sensors
    			windContainer.setVisible(false);
    			// Leakage Sensors
    			waterContainer.setVisible(true);
    			// Smoke Sensors
    			smokeContainer.setVisible(false);
    			
				// The leakage send chooses between 0x11 and 0x00 from the one toggle, so a single
				// output box covers it.
				buildOutputFields(1, selectedProfile.getProfile());
			} else if (selectedProfile.getProfile().startsWith("F6-05-02")) {
				// EnOcean Equipment Profile Smoke Sensor F6-05-02
				
				// ---LRN button
				lrnButton.setEnabled(false);
				
				// ---General Panels
				// Window sensor
				windowSensorContainer.setVisible(false);
				// Data panel
				dataScroll.setVisible(false);

				// ---Specific Panels
				// Rocker switch
				rockerContainer.setVisible(false);
				// Window handle
				handlePanel.setVisible(false);
	    		// Push Button
				pushContainer.setVisible(false);
				// Wind Speed Sensors
    			windContainer.setVisible(false);
    			// Leakage Sensors
    			waterContainer.setVisible(false);
    			// Smoke Sensors
    			smokeContainer.setVisible(true);
    			
				// The smoke send uses the same three data values as the wind send and likewise
				// falls back to 0 when no button is selected.
				buildOutputFields(1, selectedProfile.getProfile());
			} else if (selectedProfile.getProfile().startsWith("F6-10")) {
				// EnOcean Equipment Profile Window Handles F6-10-xx
				
				// ---LRN button		
				lrnButton.setEnabled(false);
				
				// ---General Panels
				// Window sensor
				windowSensorContainer.setVisible(false);
				// Data panel
				dataScroll.setVisible(false);
				
				// ---Specific Panels
				// Rocker switch
				rockerContainer.setVisible(false);
				// Window handle
				handlePanel.setVisible(true);
        		// Push Button
				pushContainer.setVisible(false);
				// Wind Speed Sensors
    			windContainer.setVisible(false);
    			// Leakage Sensors
    			waterContainer.setVisible(false);
    			// Smoke Sensors
    			smokeContainer.setVisible(false);
    			
				// Handle profiles send one byte taken from getHandleValue for the current
				// handleIndex.
				buildOutputFields(1, selectedProfile.getProfile());
			} else if (selectedProfile.getProfile().startsWith("D5")) {
	    		// Window Contact Sensors D5-xx-xx
	    		
	    		// ---LRN button
				lrnButton.setEnabled(true);
				
				// ---General Panels
				// Data panel
				dataScroll.setVisible(false);
				// Rocker Switch
				rockerContainer.setVisible(false);
				// Window handle
				handlePanel.setVisible(false);
				// Window sensor
				windowSensorContainer.setVisible(true);
	    		// Push Button
				pushContainer.setVisible(false);
				// Wind Speed Sensors
    			windContainer.setVisible(false);
    			// Leakage Sensors
    			waterContainer.setVisible(false);
    			// Smoke Sensors
    			smokeContainer.setVisible(false);
				
				// D5 is the only panel-based branch that enables LRN. Its send uses sendCommand
				// kind 2 with status 0.
				buildOutputFields(1, selectedProfile.getProfile());
	    	} else if (selectedProfile.getProfile().startsWith("A5") || selectedProfile.getProfile().startsWith("D2") || selectedProfile.getProfile().startsWith("D1")) {
	    		// If A5, D2 or D1 is selected
	    		if(selectedProfile.getProfile().startsWith("D2")) {
	    			// Fix the telegram type to UTE
		    		typeBox.setSelectedIndex(2);
		    		// D2 profiles are fixed to UTE (index 2) and the box is locked, so LRN always
		    		// sends a UTE teach-in for them.
		    		typeBox.setEnabled(false);
	    		}
	    		// LRN is enabled for all three data families, but sendLearn only builds a telegram
	    		// for A5 with 1x or 3x, or for any profile with UTE. A D1 profile with 1x or 3x
	    		// sends nothing.
	    		lrnButton.setEnabled(true);
	    		
	    		// ---General Panels
				// Create the data panel with data labels and fields according to the profile found above
	    		if (dataScroll.isVisible() == false) {
	    			// Window sensor
	    			windowSensorContainer.setVisible(false);
	    			// Rocker Switch
	    			rockerContainer.setVisible(false);
		    		// Griffsensor-Feld
		    		handlePanel.setVisible(false);
		    		// Push Button
		    		pushContainer.setVisible(false);
		    		// Wind Speed Sensors
	    			windContainer.setVisible(false);
	    			// Leakage and Smoke Sensors
	    			waterContainer.setVisible(false);
	    			// The hiding above only runs when dataScroll was hidden, that is when coming
	    			// from a panel-based profile. Moving between two data profiles leaves those
	    			// panels as they were.
	    			smokeContainer.setVisible(false);
		    		// Data Scroll panel
		    		dataScroll.setVisible(true);
	    		}					
	    		
				// descriptionLength is the profile's field count and bounds the per-field loop
				// below; buildDataFields builds exactly this many entries in each parallel vector.
				int descriptionLength;
				Vector<ProfileField> fields = selectedProfile.getFields();
				descriptionLength = fields.size();
				
				// Has to run before the loop, because the loop indexes the new vectors by field
				// position. It also rebuilds the DB output boxes for this profile.
				buildDataFields(selectedProfile);

				// The old choice boxes and description labels are removed from dataPanel before
				// the vectors are replaced; otherwise they would stay on screen beside the new
				// rows.
				for (int i = 0; i < choiceBoxes.size(); i++) {
					dataPanel.remove(choiceBoxes.get(i));
				}
				
				for (int i = 0; i < descriptionLabels.size(); i++) {
					dataPanel.remove(descriptionLabels.get(i));
				}
				
				choiceBoxes = new Vector<JComboBox<String>>();
				descriptionLabels = new Vector<JLabel>();

				boolean[] bits = new boolean[descriptionLength];
				
				for(int i = 0; i < descriptionLength; i++) {
					bits[i] = false;
				}
				
				// Each field takes a 70-pixel row, with its description label at y=58+i*70 and its
				// inputs at y=50+i*70. Field 2, for example, sits at y=198.
				for (int i = 0; i < descriptionLength; i++) {
					ProfileField field = fields.get(i);
					// BitFields get a two-entry combo box with the false text first. Combo index 0
					// is then sent as bit value 0 and index 1 as 1. Their numeric widgets are
					// hidden.
					if (field instanceof BitField) {
						BitField bitField = (BitField)field;
						byteRangeLabels.get(i).setVisible(false);
						unitLabels.get(i).setVisible(false);
						byteFields.get(i).setVisible(false);
						realFields.get(i).setVisible(false);
						choiceBoxes.add(new JComboBox<String>());
						choiceBoxes.lastElement().setBounds(300, 50+(i*70), 280, 30);
						choiceBoxes.lastElement().addItem(bitField.getFalseText());
						choiceBoxes.lastElement().addItem(bitField.getTrueText());
						
						descriptionLabels.add(new JLabel(field.getDescription()));
						descriptionLabels.lastElement().setFont(new Font("Tahoma", Font.BOLD | Font.ITALIC, 9));
						descriptionLabels.lastElement().setBounds(10, 58+(i*70), 279, 14);
					} else if (field instanceof EnumField) {
						EnumField enumField = (EnumField)field;
						byteRangeLabels.get(i).setVisible(false);
						unitLabels.get(i).setVisible(false);
						byteFields.get(i).setVisible(false);
						realFields.get(i).setVisible(false);
						choiceBoxes.add(new JComboBox<String>());
						choiceBoxes.lastElement().setBounds(300, 50+(i*70), 280, 30);
						for (int j = 0; j < enumField.getOptions().size(); j++) {
							ChoiceOption option = (ChoiceOption) enumField.getOptions().get(j);
							choiceBoxes.lastElement().addItem(option.getText());
						}
						descriptionLabels.add(new JLabel(field.getDescription()));
						descriptionLabels.lastElement().setFont(new Font("Tahoma", Font.BOLD | Font.ITALIC, 9));
						descriptionLabels.lastElement().setBounds(10, 58+(i*70), 279, 14);
					} else if (field instanceof FloatField) {
						FloatField floatField = (FloatField)field;
						unitLabels.get(i).setText(unitName(floatField.getUnit()));
						byteFields.get(i).setEnabled(true);
						realFields.get(i).setEnabled(true);
						byteFields.get(i).setText("0");
						// DecimalDocument always gets the smaller bound first, so a profile that
						// stores max below min still gets an ordered pair.
						if(floatField.getMinValue() < floatField.getMaxValue()) {
							realFields.get(i).setDocument(new DecimalDocument(floatField.getMinValue(), floatField.getMaxValue(), 1));
						} else {
							realFields.get(i).setDocument(new DecimalDocument(floatField.getMaxValue(), floatField.getMinValue(), 1));
						}
						// Starts with byte field "0" and shows the physical value rawToReal gives
						// for raw 0, formatted with decimalFormat.
						realFields.get(i).setText(String.valueOf(decimalFormat.format(ByteUtil.rawToReal(0L, floatField.getMinValue(), floatField.getMaxValue(), floatField.getRawMin(), floatField.getRawMax()))));
						// DecimalFormat renders small negatives such as -0.04 as "-0"; this shows
						// plain 0 instead.
						if(realFields.get(i).getText().equals("-0")) {
							realFields.get(i).setText("0");
						}
						// Shows the raw limits of the field, for example "Byte: 0..255".
						byteRangeLabels.get(i).setText("Byte: " + floatField.getRawMin() + ".." + floatField.getRawMax());
						
						descriptionLabels.add(new JLabel(field.getDescription()));
						descriptionLabels.lastElement().setFont(new Font("Tahoma", Font.BOLD | Font.ITALIC, 9));
						descriptionLabels.lastElement().setBounds(10, 58+(i*70), 279, 14);
					} else if (field instanceof DoubleField) {
						// Same steps as the FloatField case, but using getMin and getMax instead
						// of getMinValue and getMaxValue.
						DoubleField doubleField = (DoubleField)field;
						unitLabels.get(i).setText(unitName(doubleField.getUnit()));
						byteFields.get(i).setEnabled(true);
						realFields.get(i).setEnabled(true);
						byteFields.get(i).setText("0");
						if(doubleField.getMin() < doubleField.getMax()) {
							realFields.get(i).setDocument(new DecimalDocument(doubleField.getMin(), doubleField.getMax(), 1));
						} else {
							realFields.get(i).setDocument(new DecimalDocument(doubleField.getMax(), doubleField.getMin(), 1));
						}
						realFields.get(i).setText(String.valueOf(decimalFormat.format(ByteUtil.rawToReal(0L, doubleField.getMin(), doubleField.getMax(), doubleField.getRawMin(), doubleField.getRawMax()))));
						if(realFields.get(i).getText().equals("-0")) {
							realFields.get(i).setText("0");
						}
						byteRangeLabels.get(i).setText("Byte: " + doubleField.getRawMin() + ".." + doubleField.getRawMax());
						
						descriptionLabels.add(new JLabel(field.getDescription()));
						descriptionLabels.lastElement().setFont(new Font("Tahoma", Font.BOLD | Font.ITALIC, 9));
						descriptionLabels.lastElement().setBounds(10, 58+(i*70), 279, 14);
					} else if (field instanceof IntField) {
						IntField intField = (IntField)field;
						unitLabels.get(i).setText(unitName(intField.getUnit()));
						byteFields.get(i).setEnabled(true);
						realFields.get(i).setEnabled(true);
						byteFields.get(i).setText("0");
						realFields.get(i).setText(String.valueOf(ByteUtil.rawToReal(0L, intField.getMin(), intField.getMax(), intField.getRawMin(), intField.getRawMax())));
						
						int diff, maxValNumbers;
						// diff is the width of the value range with its sign dropped, and the loop
						// below counts its decimal digits. For min -40 and max 60, diff is 100,
						// which gives 3 digits for the IntStyledDocument.
						diff = intField.getMax()-intField.getMin();
						if (diff < 0) {
							diff = -diff;
						}
						// Number of decimal digits of the value range
						for (maxValNumbers = 0; diff > 0; diff /= 10) {
							maxValNumbers++;
						}
						// The larger bound is always passed second and the smaller third,
						// whichever order the profile stores them in.
						if(intField.getMin() < intField.getMax()) {
							realFields.get(i).setDocument(new IntStyledDocument(maxValNumbers, intField.getMax(), intField.getMin()));
						} else {
							realFields.get(i).setDocument(new IntStyledDocument(maxValNumbers, intField.getMin(), intField.getMax()));
						}
						byteRangeLabels.get(i).setText("Byte: " + intField.getRawMin() + ".." + intField.getRawMax());
						// Set again because setDocument above swapped in a new, empty document,
						// which discards the text written before it.
						realFields.get(i).setText(String.valueOf(ByteUtil.rawToReal(0L, intField.getMin(), intField.getMax(), intField.getRawMin(), intField.getRawMax())));
						
						descriptionLabels.add(new JLabel(field.getDescription()));
						descriptionLabels.lastElement().setFont(new Font("Tahoma", Font.BOLD | Font.ITALIC, 9));
						descriptionLabels.lastElement().setBounds(10, 58+(i*70), 279, 14);
					} else if (field instanceof LongField) {
						// Mirrors the IntField steps with long values and a LongStyledDocument.
						LongField longField = (LongField)field;
						unitLabels.get(i).setText(unitName(longField.getUnit()));
						byteFields.get(i).setEnabled(true);
						realFields.get(i).setEnabled(true);
						byteFields.get(i).setText("0");
						realFields.get(i).setText(String.valueOf(ByteUtil.rawToReal(0L, longField.getMin(), longField.getMax(), longField.getRawMin(), longField.getRawMax())));
						
						long diff;
						int maxValNumbers;
						// As in the IntField case, a range of 0..65535 gives diff 65535 and 5
						// digits.
						diff = longField.getMax()-longField.getMin();
						if (diff < 0) {
							diff = -diff;
						}
						// Number of decimal digits of the value range
						for (maxValNumbers = 0; diff > 0; diff /= 10) {
							maxValNumbers++;
						}
						if(longField.getMin() < longField.getMax()) {
							realFields.get(i).setDocument(new LongStyledDocument(maxValNumbers, longField.getMax(), longField.getMin()));
						} else {
							realFields.get(i).setDocument(new LongStyledDocument(maxValNumbers, longField.getMin(), longField.getMax()));
						}
						byteRangeLabels.get(i).setText("Byte: " + longField.getRawMin() + ".." + longField.getRawMax());
						// Repeated for the same reason as in the IntField case: the new document
						// starts empty.
						realFields.get(i).setText(String.valueOf(ByteUtil.rawToReal(0L, longField.getMin(), longField.getMax(), longField.getRawMin(), longField.getRawMax())));
						
						descriptionLabels.add(new JLabel(field.getDescription()));
						descriptionLabels.lastElement().setFont(new Font("Tahoma", Font.BOLD | Font.ITALIC, 9));
						descriptionLabels.lastElement().setBounds(10, 58+(i*70), 279, 14);
					}

					// Re-adds every box and label collected so far on each pass. Container.add
					// first detaches a component from its current parent, so the repeats do not
					// create duplicates.
					for(int j = 0; j < choiceBoxes.size(); j++) {
						dataPanel.add(choiceBoxes.get(j));
					}
					
					for(int j = 0; j < descriptionLabels.size(); j++) {
						dataPanel.add(descriptionLabels.get(j));
					}
					
					// The preferred height grows only once a row starts below 311. Field 4 starts
					// at 58+280=338, giving a preferred height of 388 and a vertical scroll bar;
					// field 3, at 268, does not.
					if (58+i*70 > 311) {
						dataPanel.setPreferredSize(new Dimension(625, 58+i*70+50));
					}

					// Needed because components were added to a null-layout panel after it was
					// shown.
					this.dataPanel.repaint();
				}
				
				for(int i = 0; i < descriptionLength; i++) {
					// Unit names of 15 characters or more, such as "degrees celsius", get a
					// 150-pixel left-aligned label; shorter ones keep a centered 90-pixel label.
					if(unitLabels.get(i).getText().length() >= 15) {
						unitLabels.get(i).setHorizontalAlignment(SwingConstants.LEFT);
						unitLabels.get(i).setSize(150,14);
					} else {
						unitLabels.get(i).setSize(90,14);
					}
				}
			}
		} else if (event.getActionCommand().equals("broadcast")) {
			// Keeps the destination editable only for directed sends. The send and learn paths
			// pass a null destination while the box is checked.
			if (broadcastCheck.isSelected() == true) {
				destinationField.setEnabled(false);
			} else {
				destinationField.setEnabled(true);
			}
		} else if (event.getActionCommand().equals("send")) {
			// Main dialog: Send button: Send a telegram
			// ---Check for the selected EnOcean Equipment Profile and create data bytes accordingly
			// 1. DATA field
			// 2. ID field
			// 3. Status field
			
			System.out.println(selectedProfile.getProfile());
			System.out.println(extendedDataMode);
			
			if (selectedProfile != null) {
				if(extendedDataMode == true) {
					// A previous UTE learn left seven DB boxes. They are replaced by the profile's
					// normal boxes before new bytes are written, so the reverse-index fill below
					// sees the right count.
					buildOutputFields(selectedProfile.getDataBitCount()/8, selectedProfile.getProfile());
				}
				
				try {
					// index counts only combo-box fields, because choiceBoxes has entries for
					// BitField and EnumField alone. Numeric fields are instead read by their field
					// position i from byteFields.
					int index = 0;
					if (selectedProfile.getProfile().startsWith("A5")) {
						// A5 data is always 32 bits here, whatever getDataBitCount reports.
						boolean[] bits = new boolean[32];
						Vector<ProfileField> fields = selectedProfile.getFields();
						for(int i = 0; i < fields.size(); i++) {
							ProfileField field = fields.get(i);
							if (field instanceof BitField) {
								if(choiceBoxes.get(index).getSelectedIndex() == 0) {
									ByteUtil.setBits(bits, 0, field.getBitOffset(), 1);
								} else {
									ByteUtil.setBits(bits, 1, field.getBitOffset(), 1);
								}
								index++;
							} else if (field instanceof DoubleField || field instanceof FloatField || field instanceof IntField || field instanceof LongField) {
								// Numeric fields send the byte field's text, which focusLost keeps
								// in step with the physical value. For fields that are not 8 bits
								// wide the byte field is hidden, so it only changes through the
								// real field.
								ByteUtil.setBits(bits, Integer.parseInt(byteFields.get(i).getText()), field.getBitOffset(), field.getBitSize());
							} else if (field instanceof EnumField) {
								int selectedBox = choiceBoxes.get(index).getSelectedIndex();
								Vector<ChoiceOption> options = ((EnumField) field).getOptions();
								for(int j = 0; j < options.size(); j++) {
									// The combo index is matched against each option's index and
									// that option's value is written. When nothing matches, the
									// field's bits keep their earlier state.
									if (selectedBox == options.get(j).getIndex()) {
										ByteUtil.setBits(bits, options.get(j).getValue(), field.getBitOffset(), field.getBitSize());
										break;
									}
								}
								index++;
							}
							
							// Applied after every field, so fixed bits override any field that
							// overlaps them. A profile with no fields never gets the fixed value.
							if(selectedProfile.hasFixedValue() == true) {
								ByteUtil.setBits(bits, selectedProfile.getFixedValue(), selectedProfile.getFixedOffset(), selectedProfile.getFixedLength());
							}
						}
						// Status field
						bits[28] = true;
						
						// Passes the packed bits to ByteUtil.toBytes to get the byte array that is
						// sent and then echoed into the DB boxes.
						byte[] data = ByteUtil.toBytes(bits);
						
						if (this.broadcastCheck.isSelected()) {
							// A5 data uses sendCommand kind 3 with status 0.
							AirSpy.sendCommand(3, data, AirSpy.getIdBytes(senderBox.getSelectedIndex()), null, (byte) 0);
						} else {
							AirSpy.sendCommand(3, data, AirSpy.getIdBytes(senderBox.getSelectedIndex()), this.getDestinationBytes(), (byte) 0);
						}
						
						// With four bytes, DB0 shows data[3] and DB3 shows data[0]. DB3 is drawn
						// leftmost at x=283 and DB0 at x=463.
						for (int i = 0; i < dbFields.size(); i++) {
							dbFields.get(i).setText(ByteUtil.toHex(data[dbFields.size()-1-i]));
						}
						
						// The status box for A5 always shows "80", independent of the status
						// argument passed to sendCommand.
						statusField.setText("80");
					} else if (selectedProfile.getProfile().startsWith("F6-02") || selectedProfile.getProfile().startsWith("F6-04")) {
						// ---Panel fr Wippschalter
						// ---Panel for the rocker buttons
						byte[] data = new byte[1];
						// Overwritten below only for F6-02-01 and F6-02-02; the other rocker
						// profiles keep the default status.
						byte status = defaultValue;
						index = 0;
						
						// For F6-02-01 and F6-02-02, pressed rockers are encoded by setBit calls:
						// bit 4 for the energy bow, bits 5 and 6 for the first button, and bits
						// 0..2 for a second button. Which branch runs depends on whether
						// bottom-left is pressed.
						if (selectedProfile.getProfile().equals("F6-02-01") || selectedProfile.getProfile().equals("F6-02-02")) {
							if (energyBowButton.isSelected()) {
								index = ByteUtil.setBit(index, 4);
								// As bytes, -80 has the bit pattern 0xB0 and -96 has 0xA0. The
								// energy bow chooses between them unless no rocker is pressed.
								status = -80;
							} else {
								status = -96;
							}
							// With bottom-left pressed, a second button adds bits 0 and 1
							// (top-left), bits 0 and 2 (bottom-right) or bits 0, 1 and 2
							// (top-right). Bottom-left alone adds nothing beyond the energy-bow
							// bit.
							if (bottomLeftRockerButton.isSelected()) {
								if (topLeftRockerButton.isSelected()) {
									index = ByteUtil.setBit(index, 0);
									index = ByteUtil.setBit(index, 1);
								} else if (bottomRightRockerButton.isSelected()) {
									index = ByteUtil.setBit(index, 0);
									index = ByteUtil.setBit(index, 2);
								} else if (topRightRockerButton.isSelected()) {
									index = ByteUtil.setBit(index, 0);
									index = ByteUtil.setBit(index, 1);
									index = ByteUtil.setBit(index, 2);
								}
							} else {
								// Without bottom-left, the first pressed button sets bit 5
								// (top-left), bit 6 (bottom-right) or bits 5 and 6 (top-right). A
								// second pressed button then adds bits 0 and 2 or bits 0, 1 and 2.
								if (topLeftRockerButton.isSelected()) {
									index = ByteUtil.setBit(index, 5);
									if (bottomRightRockerButton.isSelected()) {
										index = ByteUtil.setBit(index, 0);
										index = ByteUtil.setBit(index, 2);
									} else if (topRightRockerButton.isSelected()) {
										index = ByteUtil.setBit(index, 0);
										index = ByteUtil.setBit(index, 1);
										index = ByteUtil.setBit(index, 2);
									}
								} else if (bottomRightRockerButton.isSelected()) {
									index = ByteUtil.setBit(index, 6);										
									if (topRightRockerButton.isSelected()) {
										index = ByteUtil.setBit(index, 0);
										index = ByteUtil.setBit(index, 1);
										index = ByteUtil.setBit(index, 2);
									}
								} else if (topRightRockerButton.isSelected()) {
									index = ByteUtil.setBit(index, 5);
									index = ByteUtil.setBit(index, 6);
								} else {
									// With no rocker pressed the status becomes -96 even when the
									// energy bow was selected, although the energy bow's bit 4 is
									// still set in index.
									status = -96;
								}
							}
						} else if (selectedProfile.getProfile().equals("F6-02-03")) {
							// Fixed data values: the first selected button in the order top-left,
							// bottom-left, top-right, bottom-right decides, and with none selected
							// the byte stays 0.
							if (topLeftRockerButton.isSelected()) { index = 0x30; }
							else if (bottomLeftRockerButton.isSelected()) { index = 0x10; }
							else if (topRightRockerButton.isSelected()) { index = 0x70; }
							else if (bottomRightRockerButton.isSelected()) { index = 0x50; }
						} else if (selectedProfile.getProfile().equals("F6-02-04")) {
							// Each selected button sets its own bit independently: energy bow 7,
							// bottom-right 3, top-right 2, bottom-left 1, top-left 0.
							if (energyBowButton.isSelected()) {	index = ByteUtil.setBit(index, 7); }
							if (bottomRightRockerButton.isSelected()) { index = ByteUtil.setBit(index, 3); }
							if (topRightRockerButton.isSelected()) { index = ByteUtil.setBit(index, 2); }
							if (bottomLeftRockerButton.isSelected()) { index = ByteUtil.setBit(index, 1); }
							if (topLeftRockerButton.isSelected()) { index = ByteUtil.setBit(index, 0); }
						}
						// F6-04 profiles and any other F6-02 code match none of the three cases
						// above, so they send 0x00 with the default status.
						data[0] = (byte) index;
						
						if (this.broadcastCheck.isSelected()) {
							// F6 telegrams use sendCommand kind 1 with the status computed above.
							AirSpy.sendCommand(1, data, AirSpy.getIdBytes(senderBox.getSelectedIndex()), null, status);
						} else {
							AirSpy.sendCommand(1, data, AirSpy.getIdBytes(senderBox.getSelectedIndex()), this.getDestinationBytes(), status);
						}
						// dbFields holds a DB0 box here because buildOutputFields builds exactly
						// one box for F6 profiles.
						dbFields.get(0).setText(ByteUtil.toHex(data[0]));
						statusField.setText(ByteUtil.toHex(status));
					} else if (selectedProfile.getProfile().startsWith("F6-01-01")) {
						// ---Panel fr Taster
						// ---Panel for the push button
						byte[] data = new byte[1];
						byte status = defaultValue;
						index = 0;
						
						if (pushButton.isSelected()) {
							// Bit 4 follows the push button; a released button sends 0 with the
							// default status.
							index = ByteUtil.setBit(index, 4);
						}
						data[0] = (byte) index;
						
						if (this.broadcastCheck.isSelected()) {
							AirSpy.sendCommand(1, data, AirSpy.getIdBytes(senderBox.getSelectedIndex()), null, status);
						} else {
							AirSpy.sendCommand(1, data, AirSpy.getIdBytes(senderBox.getSelectedIndex()), this.getDestinationBytes(), status);
						}
						dbFields.get(0).setText(ByteUtil.toHex(data[0]));
						statusField.setText(ByteUtil.toHex(status));
					} else if (selectedProfile.getProfile().startsWith("F6-05-00")) {
						// ---Panel fr Windgeschwindigkeitssenoren
						// ---Panel for the wind speed sensors
						byte[] data = new byte[1];
						byte status = defaultValue;
						
						// The first selected button in order 1, 2, 3 decides the byte.
						if (wind1Button.isSelected()) {
							data[0] = (byte) 0x00;
						} else if (wind2Button.isSelected()) {
							data[0] = (byte) 0x10;
						} else if (wind3Button.isSelected()) {
							data[0] = (byte) 0x30;
						}
						
						if (this.broadcastCheck.isSelected()) {
							AirSpy.sendCommand(1, data, AirSpy.getIdBytes(senderBox.getSelectedIndex()), null, status);
						} else {
							AirSpy.sendCommand(1, data, AirSpy.getIdBytes(senderBox.getSelectedIndex()), this.getDestinationBytes(), status);
						}
						dbFields.get(0).setText(ByteUtil.toHex(data[0]));
						statusField.setText(ByteUtil.toHex(status));
					} else if (selectedProfile.getProfile().startsWith("F6-05-01")) {
						// ---Panel fr Leakage sensors
						// ---Panel for the leakage sensors
						byte[] data = new byte[1];
						byte status = defaultValue;
						
						if (waterButton.isSelected()) {
							// A single toggle, so a leakage telegram is always either 0x11 or
							// 0x00.
							data[0] = (byte) 0x11;
						} else {
							data[0] = (byte) 0x00;
						}
						
						if (this.broadcastCheck.isSelected()) {
							AirSpy.sendCommand(1, data, AirSpy.getIdBytes(senderBox.getSelectedIndex()), null, status);
						} else {
							AirSpy.sendCommand(1, data, AirSpy.getIdBytes(senderBox.getSelectedIndex()), this.getDestinationBytes(), status);
						}
						dbFields.get(0).setText(ByteUtil.toHex(data[0]));
						statusField.setText(ByteUtil.toHex(status));
					} else if (selectedProfile.getProfile().startsWith("F6-05-02")) {
						// ---Panel fr Smoke sensors
						// ---Panel for the smoke sensors
						byte[] data = new byte[1];
						byte status = defaultValue;
						
						// Same selection order and values as the wind sensor branch.
						if (smoke1Button.isSelected()) {
							data[0] = (byte) 0x00;
						} else if (smoke2Button.isSelected()) {
							data[0] = (byte) 0x10;
						} else if (smoke3Button.isSelected()) {
							data[0] = (byte) 0x30;
						}
						
						if (this.broadcastCheck.isSelected()) {
							AirSpy.sendCommand(1, data, AirSpy.getIdBytes(senderBox.getSelectedIndex()), null, status);
						} else {
							AirSpy.sendCommand(1, data, AirSpy.getIdBytes(senderBox.getSelectedIndex()), this.getDestinationBytes(), status);
						}
						dbFields.get(0).setText(ByteUtil.toHex(data[0]));
						statusField.setText(ByteUtil.toHex(status));
					} else if (selectedProfile.getProfile().startsWith("F6-10")) {
						// ---Panel fr Griffsensor-Feld
						// ---Panel for the handle field
						byte[] data = new byte[1];
						byte status = defaultValue;
						// One of 192, 240 or 208, depending on handleIndex.
						int intValue = getHandleValue();
						
						if (selectedProfile.getProfile().equals("F6-10-01")) {
							// Shifting right by 4 keeps the upper four bits: 192 becomes 12, 240
							// becomes 15 and 208 becomes 13.
							intValue = intValue >> 4;
						}
						data[0] = (byte) intValue;
						
						// Only 240 on profiles other than F6-10-01 reaches this, since the shift
						// keeps that variant below 16.
						if (data[0] == (byte)0xf0) {
							status = alternateValue;
						}
						
						if (this.broadcastCheck.isSelected()) {
							AirSpy.sendCommand(1, data, AirSpy.getIdBytes(senderBox.getSelectedIndex()), null, status);
						} else {
							AirSpy.sendCommand(1, data, AirSpy.getIdBytes(senderBox.getSelectedIndex()), this.getDestinationBytes(), status);
						}
						dbFields.get(0).setText(ByteUtil.toHex(data[0]));
						statusField.setText(ByteUtil.toHex(status));
					} else if (selectedProfile.getProfile().startsWith("D5")) {
			    		// ---lese Fensterkontakt ein
			    		// ---read the window sensor
						byte[] data = new byte[1];
						
						if (magnetButton.isSelected()) {
							// The magnet toggle chooses between two fixed data bytes.
							data[0] = (byte) 0x09;
						} else {
							data[0] = (byte) 0x08;
						}
						
						if (this.broadcastCheck.isSelected()) {
							// D5 uses sendCommand kind 2 with status 0, which the status box
							// echoes as "00".
							AirSpy.sendCommand(2, data, AirSpy.getIdBytes(senderBox.getSelectedIndex()), null, (byte) 0);
						} else {
							AirSpy.sendCommand(2, data, AirSpy.getIdBytes(senderBox.getSelectedIndex()), this.getDestinationBytes(), (byte) 0);
						}
						dbFields.get(0).setText(ByteUtil.toHex(data[0]));
						statusField.setText("00");
					} else if (selectedProfile.getProfile().startsWith("D2")) {
						// D2 data is sized by the profile's bit count, unlike A5's fixed 32 bits;
						// the packing loop is the same.
						boolean[] bits = new boolean[selectedProfile.getDataBitCount()];
						Vector<ProfileField> fields = selectedProfile.getFields();
						for(int i = 0; i < fields.size(); i++) {
							ProfileField field = fields.get(i);
							if (field instanceof BitField) {
								if(choiceBoxes.get(index).getSelectedIndex() == 0) {
									ByteUtil.setBits(bits, 0, field.getBitOffset(), 1);
								} else {
									ByteUtil.setBits(bits, 1, field.getBitOffset(), 1);
								}
								index++;
							} else if (field instanceof DoubleField || field instanceof FloatField || field instanceof IntField || field instanceof LongField) {
								ByteUtil.setBits(bits, Integer.parseInt(byteFields.get(i).getText()), field.getBitOffset(), field.getBitSize());
							} else if (field instanceof EnumField) {
								int selectedBox = choiceBoxes.get(index).getSelectedIndex();
								Vector<ChoiceOption> options = ((EnumField) field).getOptions();
								for(int j = 0; j < options.size(); j++) {
									if (selectedBox == options.get(j).getIndex()) {
										ByteUtil.setBits(bits, options.get(j).getValue(), field.getBitOffset(), field.getBitSize());
										break;
									}
								}
								index++;
							}
							
							if(selectedProfile.hasFixedValue() == true) {
								ByteUtil.setBits(bits, selectedProfile.getFixedValue(), selectedProfile.getFixedOffset(), selectedProfile.getFixedLength());
							}
						}
						byte[] data = ByteUtil.toBytes(bits);
						
						if (this.broadcastCheck.isSelected()) {
							// D2 uses sendCommand kind 4 with status 0.
							AirSpy.sendCommand(4, data, AirSpy.getIdBytes(senderBox.getSelectedIndex()), null, (byte) 0);
						} else {
							AirSpy.sendCommand(4, data, AirSpy.getIdBytes(senderBox.getSelectedIndex()), this.getDestinationBytes(), (byte) 0);
						}
						
						// DB0 shows the last byte of data and the highest DB index shows data[0],
						// the same reversed order as A5.
						for (int i = 0; i < dbFields.size(); i++) {
							dbFields.get(i).setText(ByteUtil.toHex(data[dbFields.size()-1-i]));
						}
					} else if (selectedProfile.getProfile().startsWith("D1")) {
						boolean[] bits = new boolean[selectedProfile.getDataBitCount()];
						Vector<ProfileField> fields = selectedProfile.getFields();
						for(int i = 0; i < fields.size(); i++) {
							ProfileField field = fields.get(i);
							if (field instanceof BitField) {
								if(choiceBoxes.get(index).getSelectedIndex() == 0) {
									ByteUtil.setBits(bits, 0, field.getBitOffset(), 1);
								} else {
									ByteUtil.setBits(bits, 1, field.getBitOffset(), 1);
								}
								index++;
							} else if (field instanceof DoubleField || field instanceof FloatField || field instanceof IntField || field instanceof LongField) {
								ByteUtil.setBits(bits, Integer.parseInt(byteFields.get(i).getText()), field.getBitOffset(), field.getBitSize());
							} else if (field instanceof EnumField) {
								int selectedBox = choiceBoxes.get(index).getSelectedIndex();
								Vector<ChoiceOption> options = ((EnumField) field).getOptions();
								for(int j = 0; j < options.size(); j++) {
									if (selectedBox == options.get(j).getIndex()) {
										ByteUtil.setBits(bits, options.get(j).getValue(), field.getBitOffset(), field.getBitSize());
										break;
									}
								}
								index++;
							}
							
							if(selectedProfile.hasFixedValue() == true) {
								ByteUtil.setBits(bits, selectedProfile.getFixedValue(), selectedProfile.getFixedOffset(), selectedProfile.getFixedLength());
							}
						}
						byte[] data = ByteUtil.toBytes(bits);
						
						if (this.broadcastCheck.isSelected()) {
							// D1 uses sendCommand kind 5 with status 0.
							AirSpy.sendCommand(5, data, AirSpy.getIdBytes(senderBox.getSelectedIndex()), null, (byte) 0);
						} else {
							AirSpy.sendCommand(5, data, AirSpy.getIdBytes(senderBox.getSelectedIndex()), this.getDestinationBytes(), (byte) 0);
						}
						
						// buildOutputFields builds no boxes for D1 profiles, so this loop normally
						// has nothing to fill.
						for (int i = 0; i < dbFields.size(); i++) {
							dbFields.get(i).setText(ByteUtil.toHex(data[dbFields.size()-1-i]));
						}
					}
				} catch (Exception ex) {
					// Any exception, such as a byte field that does not parse, stops the rest of
					// the branch and is only printed to standard error.
					ex.printStackTrace();
				}
			}
		} else if (event.getActionCommand().equals("right")) {
			// Main dialog: Handle panel: Rotate the image
			rotateHandle(true);
		} else if (event.getActionCommand().equals("left")) {
			// Main dialog: Handle panel: Rotate the image
			rotateHandle(false);
		} else if (event.getActionCommand().equals("lrn")) {
			// Main dialog: Learn-in anforderung senden
			sendLearn();
		} else if (event.getActionCommand().equals("extend")) {
			// Main dialog: Show/Hide transmit section
			if(extendButton.isSelected()) {
				// Grows the dialog from 659 to 795 pixels so the output panel at y=629 fits.
				this.setSize(660, 795);
				outputPanel.setVisible(true);
			} else {
				this.setSize(660, 659);
				outputPanel.setVisible(false);
			}
		} else if (event.getActionCommand().equals("cancel")) {
			// Main dialog: Close the dialog
			// ---Dialogfenster schlieen
			AirSpy.closeSecondSendWindow();
		} else if (event.getActionCommand().equals("push")) {
			// Main dialog: Push button panel: Toggle button
			if (pushButton.isSelected()) {
				// Only the text changes here; the send action reads the selected state directly.
				pushButton.setText(language.getProperty("ProfileSendDialog.panelPushButton.btnPressed"));
			} else {
				pushButton.setText(language.getProperty("ProfileSendDialog.panelPushButton.btnReleased"));
			}
		} else if (event.getActionCommand().equals("water")){
			if(waterButton.isSelected()) {
				waterButton.setText(language.getProperty("ProfileSendDialog.panelLeakage.btnPressed"));
			} else {
				waterButton.setText(language.getProperty("ProfileSendDialog.panelLeakage.btnReleased"));
			}
		} else if (event.getActionCommand().equals("smoke1")){
			// Selecting one smoke button deselects the other two. Deselecting one leaves the
			// others untouched.
			if(smoke1Button.isSelected()) {
				smoke2Button.setSelected(false);
				smoke3Button.setSelected(false);
			} 
		} else if (event.getActionCommand().equals("smoke2")){
			if(smoke2Button.isSelected()){
				smoke1Button.setSelected(false);
				smoke3Button.setSelected(false);
			} 
		} else if (event.getActionCommand().equals("smoke3")){
			if(smoke3Button.isSelected()) {
				smoke2Button.setSelected(false);
				smoke1Button.setSelected(false);
			} 
		} else if (event.getActionCommand().equals("wind1")){
			// Same exclusivity handling as the smoke buttons.
			if(wind1Button.isSelected()) {
				wind2Button.setSelected(false);
				wind3Button.setSelected(false);
			} 
		} else if (event.getActionCommand().equals("wind2")){
			if(wind2Button.isSelected()){
				wind1Button.setSelected(false);
				wind3Button.setSelected(false);
			} 
		} else if (event.getActionCommand().equals("wind3")){
			if(wind3Button.isSelected()) {
				wind2Button.setSelected(false);
				wind1Button.setSelected(false);
			} 
		}
	}
	
	// Returns unit string
	  public static String unitName(int unit) {
		  // Maps a unit code from the profile definition to the text shown in the unit label.
		  // Codes without a case, such as 0, 1, 105..116, 166 and anything above 189, return the
		  // empty string and leave the label blank.
		  String unitName = "";
		  // Each case ends in break, so every code maps to exactly one name.
		  switch (unit) {
		  case 2:
			  unitName = "milliamperes";
			  break;
		  case 3:
			  unitName = "amperes";
			  break;
		  case 4:
			  unitName = "ohms";
			  break;
		  case 5:
			  unitName = "volts";
			  break;
		  case 6:
			  unitName = "kilovolts";
			  break;
		  case 7:
			  unitName = "megavolts";
			  break;
		  case 8:
			  unitName = "volt amperes";
			  break;
		  case 9:
			  unitName = "kilovolt amperes";
			  break;
		  case 10:
			  unitName = "megavolt amperes";
			  break;	
		  case 11:
			  unitName = "volt amperes reactive";
			  break;
		  case 12:
			  unitName = "kvolt amperes reactive";
			  break;
		  case 13:
			  unitName = "mvolt amperes reactive";
			  break;
		  case 14:
			  unitName = "degrees phase";
			  break;
		  case 15:
			  unitName = "power factor";
			  break;
		  case 16:
			  unitName = "joules";
			  break;
		  case 17:
			  unitName = "kilojoules";
			  break;
		  case 18:
			  unitName = "watt hours";
			  break;
		  case 19:
			  unitName = "kilowatt hours";
			  break;
		  case 20:
			  unitName = "btus";
			  break;
		  case 21:
			  unitName = "therms";
			  break;
		  case 22:
			  unitName = "ton hours";
			  break;
		  case 23:
			  unitName = "joules per kg dry air";
			  break;
		  case 24:
			  unitName = "btus per pound dry air";
			  break;
		  case 25:
			  unitName = "cycles per hour";
			  break;
		  case 26:
			  unitName = "cycles per minute";
			  break;
		  case 27:
			  unitName = "hertz";
			  break;
		  case 28:
			  unitName = "g water per kg dry air";
			  break;
		  case 29:
			  // Names of 15 characters or more, like this one, get the wider left-aligned unit
			  // label in the profile handler.
			  unitName = "% relative humidity";
			  break;
		  case 30:
			  unitName = "millimeters";
			  break;
		  case 31:
			  unitName = "meters";
			  break;
		  case 32:
			  unitName = "inches";
			  break;
		  case 33:
			  unitName = "feets";
			  break;
		  case 34:
			  unitName = "watts per square foot";
			  break;
		  case 35:
			  unitName = "watts per square meter";
			  break;
		  case 36:
			  unitName = "lumens";
			  break;
		  case 37:
			  unitName = "luxes";
			  break;
		  case 38:
			  unitName = "foot candels";
			  break;
		  case 39:
			  unitName = "kilograms";
			  break;
		  case 40:
			  unitName = "pound mass";
			  break;
		  case 41:
			  unitName = "tons";
			  break;
		  case 42:
			  unitName = "kg per second";
			  break;
		  case 43:
			  unitName = "kg per minute";
			  break;
		  case 44:
			  unitName = "kg per hour";
			  break;
		  case 45:
			  unitName = "poundsmass per minute";
			  break;
		  case 46:
			  unitName = "poundsmass per hour";
			  break;
		  case 47:
			  unitName = "watts";
			  break;
		  case 48:
			  unitName = "kilowatts";
			  break;
		  case 49:
			  unitName = "megawatts";
			  break;
		  case 50:
			  unitName = "btus per hour";
			  break;
		  case 51:
			  unitName = "horsepower";
			  break;
		  case 52:
			  unitName = "tons refrigeration";
			  break;	
		  case 53:
			  unitName = "pascals";
			  break;
		  case 54:
			  unitName = "kilopascals";
			  break;
		  case 55:
			  unitName = "bars";
			  break;
		  case 56:
			  unitName = "poundsforce per sqinch";
			  break;
		  case 57:
			  unitName = "centimeters of water";
			  break;
		  case 58:
			  unitName = "inches of water";
			  break;
		  case 59:
			  unitName = "millimeters of mercury";
			  break;
		  case 60:
			  unitName = "centimeters of mercury";
			  break;
		  case 61:
			  unitName = "inches of mercury";
			  break;
		  case 62:
			  unitName = "degrees celsius";
			  break;	
		  case 63:
			  unitName = "degrees kelvin";
			  break;
		  case 64:
			  unitName = "degrees Fahrenheit";
			  break;
		  case 65:
			  unitName = "degree days celsius";
			  break;
		  case 66:
			  unitName = "degree days fahrenheit";
			  break;
		  case 67:
			  unitName = "years";
			  break;
		  case 68:
			  unitName = "months";
			  break;
		  case 69:
			  unitName = "weeks";
			  break;
		  case 70:
			  unitName = "days";
			  break;
		  case 71:
			  unitName = "hours";
			  break;
		  case 72:
			  unitName = "minutes";
			  break;
		  case 73:
			  unitName = "seconds";
			  break;
		  case 74:
			  unitName = "meters / second";
			  break;
		  case 75:
			  unitName = "kilometers / hour";
			  break;
		  case 76:
			  unitName = "feet per second";
			  break;
		  case 77:
			  unitName = "feet per minute";
			  break;
		  case 78:
			  unitName = "miles per hour";
			  break;
		  case 79:
			  unitName = "cubic feet";
			  break;
		  case 80:
			  unitName = "cubic meters";
			  break;
		  case 81:
			  unitName = "imperial gallons";
			  break;
		  case 82:
			  unitName = "liters";
			  break;
		  case 83:
			  unitName = "us gallons";
			  break;
		  case 84:
			  unitName = "cubic feet / minute";
			  break;
		  case 85:
			  unitName = "cubic meters / second";
			  break;
		  case 86:
			  unitName = "imper. gallons/minute";
			  break;
		  case 87:
			  unitName = "liters / second";
			  break;	
		  case 88:
			  unitName = "liters / minute";
			  break;
		  case 89:
			  unitName = "us gallons / minute";
			  break;
		  case 90:
			  unitName = "degrees angular";
			  break;
		  case 91:
			  unitName = "deg celsius / hour";
			  break;
		  case 92:
			  unitName = "deg celsius / minute";
			  break;
		  case 93:
			  unitName = "deg fahrenheit / hour";
			  break;
		  case 94:
			  unitName = "deg fahrenheit/minute";
			  break;
		  case 95:
			  unitName = "no units";
			  break;
		  case 96:
			  unitName = "parts per million";
			  break;
		  case 97:
			  unitName = "parts per billion";
			  break;
		  case 98:
			  unitName = "percent";
			  break;
		  case 99:
			  unitName = "percent / second";
			  break;
		  case 100:
			  unitName = "per minute";
			  break;
		  case 101:
			  unitName = "per second";
			  break;
		  case 102:
			  unitName = "psi / deg fahrenheit";
			  break;
		  case 103:
			  unitName = "radians";
			  break;
		  case 104:
			  unitName = "revolutions per minute";
			  break;
		  // Numbering jumps from 104 to 117 here; codes in between fall through to the empty
		  // default.
		  case 117:
			  unitName = "btus per pound";
			  break;
		  case 118:
			  unitName = "centimeters";
			  break;
		  case 119:
			  unitName = "poundsmass per second";
			  break;
		  case 120:
			  unitName = "delta deg fahrenheit";
			  break;
		  case 121:
			  unitName = "delta deg kelvin";
			  break;
		  case 122:
			  unitName = "kilohms";
			  break;
		  case 123:
			  unitName = "megohms";
			  break;
		  case 124:
			  unitName = "millivolts";
			  break;
		  case 125:
			  unitName = "kilojoules per kg";
			  break;
		  case 126:
			  unitName = "megajoules";
			  break;
		  case 127:
			  unitName = "joules per deg kelvin";
			  break;
		  case 128:
			  unitName = "joules per kg deg k";
			  break;
		  case 129:
			  unitName = "kilo hertz";
			  break;
		  case 130:
			  unitName = "mega hertz";
			  break;
		  case 131:
			  unitName = "per hour";
			  break;
		  case 132:
			  unitName = "milliwatts";
			  break;
		  case 133:
			  unitName = "hectopascals";
			  break;
		  case 134:
			  unitName = "millibars";
			  break;
		  case 135:
			  unitName = "cubic meters / hour";
			  break;
		  case 136:
			  unitName = "liters / hour";
			  break;
		  case 137:
			  unitName = "kw/h per square meter";
			  break;
		  case 138:
			  unitName = "kw/h per square foot";
			  break;
		  case 139:
			  unitName = "megajoules per sq m";
			  break;
		  case 140:
			  unitName = "megajoules per sq f";
			  break;
		  case 141:
			  unitName = "watts / sq m / kelvin";
			  break;
		  case 142:
			  unitName = "cubic feet / second";
			  break;
		  case 143:
			  unitName = "% obscuration / foot";
			  break;
		  case 144:
			  unitName = "% obscuration / meter";
			  break;
		  case 145:
			  unitName = "milliohms";
			  break;
		  case 146:
			  unitName = "megawatt hours";
			  break;
		  case 147:
			  unitName = "kilo btus";
			  break;
		  case 148:
			  unitName = "mega btus";
			  break;
		  case 149:
			  unitName = "kilo joules per kg da";
			  break;	
		  case 150:
			  unitName = "mega joules per kg da";
			  break;
		  case 151:
			  unitName = "kilo joules per deg k";
			  break;
		  case 152:
			  unitName = "mega joules per deg k";
			  break;
		  case 153:
			  unitName = "newtons";
			  break;
		  case 154:
			  unitName = "grams per second";
			  break;
		  case 155:
			  unitName = "grams per minute";
			  break;
		  case 156:
			  unitName = "tons per hour";
			  break;
		  case 157:
			  unitName = "kilo btus per hour";
			  break;
		  case 158:
			  unitName = "hundreths seconds";
			  break;
		  case 159:
			  unitName = "milliseconds";
			  break;
		  case 160:
			  unitName = "newton meters";
			  break;	
		  case 161:
			  unitName = "millimeters / second";
			  break;
		  case 162:
			  unitName = "millimeters / minute";
			  break;
		  case 163:
			  unitName = "meters / minute";
			  break;
		  case 164:
			  unitName = "meters / hour";
			  break;
		  case 165:
			  unitName = "cubic meters / minute";
			  break;
		  // 166 has no case and yields an empty name.
		  case 167:
			  unitName = "amperes per meter";
			  break;
		  case 168:
			  unitName = "amperes per squarem";
			  break;
		  case 169:
			  unitName = "ampere squaremeters";
			  break;
		  case 170:
			  unitName = "farads";
			  break;
		  case 171:
			  unitName = "henrys";
			  break;	
		  case 172:
			  unitName = "ohm meters";
			  break;
		  case 173:
			  unitName = "siemens";
			  break;
		  case 174:
			  unitName = "siemens per meter";
			  break;
		  case 175:
			  unitName = "teslas";
			  break;
		  case 176:
			  unitName = "volts per deg. kelvin";
			  break;
		  case 177:
			  unitName = "volts per meter";
			  break;
		  case 178:
			  unitName = "webers";
			  break;
		  case 179:
			  unitName = "candelas";
			  break;
		  case 180:
			  unitName = "candelas per square m";
			  break;
		  case 181:
			  unitName = "degrees kelvin/hour";
			  break;
		  case 182:
			  unitName = "degrees kelvin/minute";
			  break;
		  case 183:
			  unitName = "joule seconds";
			  break;	
		  case 184:
			  unitName = "radians per second";
			  break;
		  case 185:
			  unitName = "square meters / newton";
			  break;
		  case 186:
			  unitName = "kg per cubic meter";
			  break;
		  case 187:
			  unitName = "newton seconds";
			  break;
		  case 188:
			  unitName = "newtons per meter";
			  break;
		  case 189:
			  unitName = "watts / meter / kelvin";
			  break;
		  }
		  
		  // Static and independent of dialog state, so it can be used without an instance.
		  return unitName;
	  }
	  
	  /**
	   * Synchronizes a field row when one of its text fields loses focus. Leaving a real field
	   * clamps its value into range and writes the matching raw value into the byte field. Leaving
	   * a byte field converts the raw value back into the real field. Rows are found by identity
	   * in the parallel vectors, so index i has to stay aligned with field i of selectedProfile.
	   */
	  @Override
	  public final void focusLost(FocusEvent event) {
		  // Once a real field matches, the byte-field search below is skipped.
		  boolean realSource = false;
		  Vector<ProfileField> fields = selectedProfile.getFields();
		  
		  for (int i = 0; i < realFields.size(); i++) {
			  
			  if (event.getSource() == realFields.get(i)) {
				  realSource = true; 		//Textfeld mit physikalischem Wert verlassen
				  									// Left the text field with the physical value
				ProfileField field = fields.get(i);
				if (field instanceof IntField) {
					IntField intField = (IntField)field;
					// Example: for an IntField with min 0 and max 40, the text 55 becomes 40.
					// Math.min and Math.max order the bounds first, so inverted ranges are clamped
					// the same way.
					if (Integer.parseInt(realFields.get(i).getText()) < Math.min(intField.getMin(), intField.getMax())) {
						realFields.get(i).setText(Math.min(intField.getMin(), intField.getMax()) + "");
					} else if (Integer.parseInt(realFields.get(i).getText()) > Math.max(intField.getMin(), intField.getMax())) {
						realFields.get(i).setText(Math.max(intField.getMin(), intField.getMax()) + "");
					}
					
					// The byte value is computed from the clamped text, not from what was typed.
					byteFields.get(i).setText(ByteUtil.realToRaw(Double.parseDouble(realFields.get(i).getText()), intField.getMin(), intField.getMax(), intField.getRawMin(), intField.getRawMax()) + "");
				} else if(field instanceof FloatField) {
					FloatField floatField = (FloatField)field;
					if (Float.parseFloat(realFields.get(i).getText()) < Math.min(floatField.getMinValue(), floatField.getMaxValue())) {
						// A float bound written back through string concatenation keeps its
						// decimal form, so a limit of 40 appears as "40.0".
						realFields.get(i).setText(Math.min(floatField.getMinValue(), floatField.getMaxValue()) + "");
					} else if (Float.parseFloat(realFields.get(i).getText()) > Math.max(floatField.getMinValue(), floatField.getMaxValue())) {
						realFields.get(i).setText(Math.max(floatField.getMinValue(), floatField.getMaxValue()) + "");
					}
					
					byteFields.get(i).setText(ByteUtil.realToRaw(Double.parseDouble(realFields.get(i).getText()), floatField.getMinValue(), floatField.getMaxValue(), floatField.getRawMin(), floatField.getRawMax()) + "");
				} else if(field instanceof DoubleField) {
					DoubleField doubleField = (DoubleField)field;
					if (Double.parseDouble(realFields.get(i).getText()) < Math.min(doubleField.getMin(), doubleField.getMax())) {
						realFields.get(i).setText(Math.min(doubleField.getMin(), doubleField.getMax()) + "");
					} else if (Double.parseDouble(realFields.get(i).getText()) > Math.max(doubleField.getMin(), doubleField.getMax())) {
						realFields.get(i).setText(Math.max(doubleField.getMin(), doubleField.getMax()) + "");
					}
					
					byteFields.get(i).setText(ByteUtil.realToRaw(Double.parseDouble(realFields.get(i).getText()), doubleField.getMin(), doubleField.getMax(), doubleField.getRawMin(), doubleField.getRawMax()) + "");
				} else if(field instanceof LongField) {
					LongField longField = (LongField)field;
					// Same clamp and conversion as the Int case, with Long parsing so values
					// beyond the int range are accepted.
					if (Long.parseLong(realFields.get(i).getText()) < Math.min(longField.getMin(), longField.getMax())) {
						realFields.get(i).setText(Math.min(longField.getMin(), longField.getMax()) + "");
					} else if (Long.parseLong(realFields.get(i).getText()) > Math.max(longField.getMin(), longField.getMax())) {
						realFields.get(i).setText(Math.max(longField.getMin(), longField.getMax()) + "");
					}
					
					byteFields.get(i).setText(ByteUtil.realToRaw(Double.parseDouble(realFields.get(i).getText()), longField.getMin(), longField.getMax(), longField.getRawMin(), longField.getRawMax()) + "");
				}
			}
		  }
		  
		  // Reached only when the source was not a real field, so it must be a byte field or
		  // nothing in these vectors.
		  if (realSource == false) {
			  // Textfeld mit Bytewert verlassen
			  // Left the text field with the byte value
			  for (int i = 0; i < byteFields.size(); i++) {
				if (event.getSource() == byteFields.get(i)) {
					ProfileField field = fields.get(i);
					if (field instanceof IntField) {
						IntField intField = (IntField)field;
						realFields.get(i).setText(ByteUtil.rawToReal(Long.parseLong(byteFields.get(i).getText()), intField.getMin(), intField.getMax(), intField.getRawMin(), intField.getRawMax()) + "");
					} else if (field instanceof FloatField) {
						FloatField floatField = (FloatField)field;
						// Float and Double results go through decimalFormat and show at most one
						// fractional digit; Int and Long results are written unformatted.
						realFields.get(i).setText(decimalFormat.format(ByteUtil.rawToReal(Long.parseLong(byteFields.get(i).getText()), floatField.getMinValue(), floatField.getMaxValue(), floatField.getRawMin(), floatField.getRawMax())) + "");
					} else if (field instanceof DoubleField) {
						DoubleField doubleField = (DoubleField)field;
						realFields.get(i).setText(decimalFormat.format(ByteUtil.rawToReal(Long.parseLong(byteFields.get(i).getText()), doubleField.getMin(), doubleField.getMax(), doubleField.getRawMin(), doubleField.getRawMax())) + "");
					} else if (field instanceof LongField) {
						LongField longField = (LongField)field;
						realFields.get(i).setText(ByteUtil.rawToReal(Long.parseLong(byteFields.get(i).getText()), longField.getMin(), longField.getMax(), longField.getRawMin(), longField.getRawMax()) + "");
					}
				}
			}
		  }
	  }
	  
	  /**
	   * Required by FocusListener; gaining focus changes nothing.
	   */
	  @Override
	  public final void focusGained(FocusEvent event) {
	  }
	  
	  /**
	   * Steps handleIndex up for true and down for false, wrapping 7 to 0 and 0 to 7, then swaps
	   * the image. The image order here and the value order in getHandleValue use the same index.
	   */
	  private void rotateHandle(boolean direction) {
		  // Direction: true = right, false = left; the handle has 8 positions
		  if (direction == true) {
			  if(handleIndex == 7) {
				  handleIndex = 0;
			  } else {
				  handleIndex++;
			  }
		  } else {
			  if(handleIndex == 0) {
				  handleIndex = 7;
			  } else {
				  handleIndex--;
			  }
		  }
		  
		  // The image keys follow the same cycle as getHandleValue: 192, 240, 192, 208, 192, 240,
		  // 192, 208.
		  switch(handleIndex){
		  	case 0:
		  		handleView.setImage(IconLoader.getIconByKey("Filenames.Icons.Handle_192.a"));
		  		break;
		  	case 1:
		  		handleView.setImage(IconLoader.getIconByKey("Filenames.Icons.Handle_240.a"));
		  		break;
		  	case 2:
		  		handleView.setImage(IconLoader.getIconByKey("Filenames.Icons.Handle_192.b"));
		  		break;
		  	case 3:
		  		handleView.setImage(IconLoader.getIconByKey("Filenames.Icons.Handle_208.a"));
		  		break;
		  	case 4:
		  		handleView.setImage(IconLoader.getIconByKey("Filenames.Icons.Handle_192.c"));
		  		break;
		  	case 5:
		  		handleView.setImage(IconLoader.getIconByKey("Filenames.Icons.Handle_240.b"));
		  		break;
		  	case 6:
		  		handleView.setImage(IconLoader.getIconByKey("Filenames.Icons.Handle_192.d"));
		  		break;
		  	case 7:
		  		handleView.setImage(IconLoader.getIconByKey("Filenames.Icons.Handle_208.b"));
		  		break;
		  }
	  }
	  
	  /**
	   * Maps the current handle position to its data byte. The eight positions give only three
	   * values: 192 (0xC0) for every even position, 240 (0xF0) for 1 and 5, and 208 (0xD0) for 3
	   * and 7. rotateHandle keeps the index within 0..7, so the initial 0 is never returned.
	   */
	  private int getHandleValue() {
		  int value = 0;
		  
		  switch(handleIndex){
		  	case 0:
		  		value = 192;
		  		break;
		  	case 1:
		  		value = 240;
		  		break;
		  	case 2:
		  		value = 192;
		  		break;
		  	case 3:
		  		value = 208;
		  		break;
		  	case 4:
		  		value = 192;
		  		break;
		  	case 5:
		  		value = 240;
		  		break;
		  	case 6:
		  		value = 192;
		  		break;
		  	case 7:
		  		value = 208;
		  		break;
		  }
		  
		  return value;
	  }
	  
	  // Sends a learn-in request
	  private void sendLearn() {
		  // Reads the type box (0 = 1x, 1 = 3x, 2 = UTE), the manufacturer id and the profile
		  // code, then sends a teach-in and shows it in the output boxes. Example: the
		  // manufacturer text "0x0E - Name" yields "0E", which is 14. The profile "A5-02-05"
		  // yields rorg "A5", func "02" and type "05" from fixed substrings, so codes need the
		  // AA-BB-CC layout.
		  int index = typeBox.getSelectedIndex();
		  byte man, rorg, func, type;
		  
		  // get manufacturer ID
		  String id = manufacturerBox.getSelectedItem().toString().substring(2, 4);
		  man = (byte) Integer.parseInt(id, 16);
		  // get EEP profile data
		  id = selectedProfile.getProfile();
		  // The byte cast keeps the low 8 bits, so A5 (165) is stored as -91 but keeps the same
		  // bit pattern.
		  rorg = (byte) Integer.parseInt(id.substring(0, 2), 16);
		  func = (byte) Integer.parseInt(id.substring(3, 5), 16);
		  type = (byte) Integer.parseInt(id.substring(6, 8), 16);
		  
		  // UTE builds seven bytes with type, func and rorg in data[4..6], in the reverse of their
		  // order in the profile code.
		  if (index >= 2) {
			  // UTE
			  byte[] data = new byte[7];
			  data[0] = (byte) 0x91;
			  data[1] = (byte) 0x01;
			  data[2] = man;
			  data[3] = (byte) 0x00;
			  data[4] = type;
			  data[5] = func;
			  data[6] = rorg;
			  
			  // Send the telegram
			  if (this.broadcastCheck.isSelected()) {
				  AirSpy.sendCommand(6, data, AirSpy.getIdBytes(senderBox.getSelectedIndex()), null, (byte) 0);
			  } else {
				  AirSpy.sendCommand(6, data, AirSpy.getIdBytes(senderBox.getSelectedIndex()), this.getDestinationBytes(), (byte) 0);
			  }
			  // The status box is forced visible because the previous output layout, such as D2's,
			  // may have hidden it.
			  statusField.setVisible(true);
			  statusLabel.setVisible(true);
			  statusField.setText("80");
			  // Create DB fields
			  if (dbFields != null) {
				  // The previous boxes are hidden, not removed from outputPanel.
				  for (int i = 0; i < dbFields.size(); i++) {
					  dbFields.get(i).setVisible(false);
					  dbTitleLabels.get(i).setVisible(false);
				  }
			  }
			  
			  dbFields =  new Vector<JTextField>();
			  dbTitleLabels = new Vector<JLabel>();
			  
			  // A UTE teach-in is shown with RORG "D4" whatever the profile's own RORG is.
			  rorgField.setText("D4");
			  // Create input/output fields
			  for (int i = 0; i < 7; i++) {
				  dbFields.add(new JTextField());
				  dbFields.get(i).setFocusable(false);
				  dbFields.get(i).setBackground(SystemColor.menu);
				  dbFields.get(i).setHorizontalAlignment(SwingConstants.CENTER);
				  dbFields.get(i).setForeground(dbColor);
				  dbFields.get(i).setEditable(false);
				  dbFields.get(i).setColumns(10);
				  dbTitleLabels.add(new JLabel("DB" + i));
				  dbTitleLabels.get(i).setHorizontalAlignment(SwingConstants.CENTER);
				  dbFields.get(i).setFont(new Font("Tahoma", Font.BOLD, 17));
				  // Seven boxes run from DB0 at x=463 down to DB6 at x=103 in 60-pixel steps.
				  dbFields.get(i).setBounds(463 - (i*60), 62, 50, 30);
				  dbTitleLabels.get(i).setFont(new Font("Tahoma", Font.BOLD, 11));
				  dbTitleLabels.get(i).setBounds(463 - (i*60), 42, 50, 14);
				  outputPanel.add(dbTitleLabels.get(i));
				  outputPanel.add(dbFields.get(i));
				  statusField.setVisible(true);
				  statusLabel.setVisible(true);
			  }
			  
			  // Tells the next send or learn to rebuild the profile's normal boxes before writing
			  // into them.
			  extendedDataMode = true;
			  
			  // DB6 shows data[0] and DB0 shows data[6], the same reversed order the send path
			  // uses.
			  dbFields.get(6).setText(ByteUtil.toHex(data[0]));
			  dbFields.get(5).setText(ByteUtil.toHex(data[1]));
			  dbFields.get(4).setText(ByteUtil.toHex(data[2]));
			  dbFields.get(3).setText(ByteUtil.toHex(data[3]));
			  dbFields.get(2).setText(ByteUtil.toHex(data[4]));
			  dbFields.get(1).setText(ByteUtil.toHex(data[5]));
			  dbFields.get(0).setText(ByteUtil.toHex(data[6]));
			  
		  } else {
			  // Replaces leftover UTE boxes before any dbFields.get(0) or fill loop below relies
			  // on the profile's own box count.
			  if (extendedDataMode == true) {
				  buildOutputFields(selectedProfile.getDataBitCount() / 8, selectedProfile.getProfile());
			  }
			  
			  // The D5 teach-in sends a single zero byte, whereas a normal D5 send uses 0x09 or
			  // 0x08 from the magnet toggle.
			  if (id.startsWith("D5")) {
				  // Send once or three times depending on the selected type
				  byte[] data = new byte[1];
				  
				  if (this.broadcastCheck.isSelected()) {
					  AirSpy.sendCommand(2, data, AirSpy.getIdBytes(senderBox.getSelectedIndex()), null, (byte) 0);
				  } else {
					  AirSpy.sendCommand(2, data, AirSpy.getIdBytes(senderBox.getSelectedIndex()), this.getDestinationBytes(), (byte) 0);
				  }
				  
				  // The 3x type sends the same telegram twice more with 100 ms pauses on the
				  // thread that handled the click. An interruption silently stops the remaining
				  // repeats.
				  if(index == 1) {
					  try {
						  Thread.sleep(100);
						  
						  if (this.broadcastCheck.isSelected()) {
							  AirSpy.sendCommand(2, data, AirSpy.getIdBytes(senderBox.getSelectedIndex()), null, (byte) 0);
						  } else {
							  AirSpy.sendCommand(2, data, AirSpy.getIdBytes(senderBox.getSelectedIndex()), this.getDestinationBytes(), (byte) 0);
						  }
						  
						  Thread.sleep(100);
						  
						  if (this.broadcastCheck.isSelected()) {
							  AirSpy.sendCommand(2, data, AirSpy.getIdBytes(senderBox.getSelectedIndex()), null, (byte) 0);
						  } else {
							  AirSpy.sendCommand(2, data, AirSpy.getIdBytes(senderBox.getSelectedIndex()), this.getDestinationBytes(), (byte) 0);
						  }
					  } catch (Exception ex) {
					  }
				  }
				  
				  // Resets the RORG text to D5 and echoes the zero data byte.
				  rorgField.setText("D5");
				  dbFields.get(0).setText(ByteUtil.toHex(data[0]));
				  statusField.setText("00");
			  } else if (id.startsWith("A5")) {
				  // Teach-in telegram for A5-xx-xx, sent once or three times
				  byte[] data = ByteUtil.buildLearnData(func, type, (byte) 0, man);
				  
				  // The A5 teach-in bytes come from ByteUtil.buildLearnData with func, type, a 0
				  // and the manufacturer, and are sent with kind 3 like normal A5 data.
				  if (this.broadcastCheck.isSelected()) {
					  AirSpy.sendCommand(3, data, AirSpy.getIdBytes(senderBox.getSelectedIndex()), null, (byte) 0);
				  } else {
					  AirSpy.sendCommand(3, data, AirSpy.getIdBytes(senderBox.getSelectedIndex()), this.getDestinationBytes(), (byte) 0);
				  }
				  
				  if(index == 1) {
					  try {
						  Thread.sleep(100);
						  
						  if (this.broadcastCheck.isSelected()) {
							  AirSpy.sendCommand(3, data, AirSpy.getIdBytes(senderBox.getSelectedIndex()), null, (byte) 0);
						  } else {
							  AirSpy.sendCommand(3, data, AirSpy.getIdBytes(senderBox.getSelectedIndex()), this.getDestinationBytes(), (byte) 0);
						  }
						  
						  Thread.sleep(100);
						  
						  if (this.broadcastCheck.isSelected()) {
							  AirSpy.sendCommand(3, data, AirSpy.getIdBytes(senderBox.getSelectedIndex()), null, (byte) 0);
						  } else {
							  AirSpy.sendCommand(3, data, AirSpy.getIdBytes(senderBox.getSelectedIndex()), this.getDestinationBytes(), (byte) 0);
						  }
					  } catch (Exception ex) {
					  }
				  }
				  
				  // Fills the A5 output boxes in reverse, so DB0 shows the last byte of the
				  // teach-in data.
				  for (int i = 0; i < dbFields.size(); i++) {
					  dbFields.get(i).setText(ByteUtil.toHex(data[dbFields.size()-1-i]));
				  }
				  
				  // Shows the same fixed "80" as the A5 send path.
				  statusField.setText("80");
			  }
		  }
		  
	  }
	  
	  /**
	   * Rebuilds the per-field widget vectors for a profile. It hides the previous rows, then
	   * creates a byte field, real field, range label, unit label and DB-number label for each
	   * field in 70-pixel rows, and finally rebuilds the DB output boxes. Old widgets are only
	   * hidden, not removed from dataPanel. Units, documents and initial values are set afterwards
	   * by the profile handler.
	   */
	  private void buildDataFields(EepProfile profile) {
		  int i;
		  // Fields come from selectedProfile while bit counts come from the profile argument; the
		  // only caller passes selectedProfile for both.
		  Vector<ProfileField> fields = selectedProfile.getFields();
		  int descriptionLength = fields.size();
		  
		  // byteFields is null only before the first profile with data fields has been shown.
		  if (byteFields != null) {
			  for (i = 0;i < byteFields.size(); i++) {
				  dbNumberLabels.get(i).setVisible(false);
				  byteFields.get(i).setVisible(false);
				  realFields.get(i).setVisible(false);
				  unitLabels.get(i).setVisible(false);
				  byteRangeLabels.get(i).setVisible(false);
			  }
		  }

		  byteFields = new Vector<JTextField>();
		  realFields = new Vector<JTextField>();
		  dbNumberLabels = new Vector<JLabel>();
		  byteRangeLabels = new Vector<JLabel>();
		  unitLabels = new Vector<JLabel>();
		  
		  for (i = 0; i < descriptionLength; i++) {
			  // Wertebytes
			  // Value bytes
			  byteFields.add(new JTextField());
			  byteFields.get(i).setForeground(byteColor);
			  byteFields.get(i).setFont(new Font("Tahoma", Font.BOLD, 11));
			  byteFields.get(i).setHorizontalAlignment(SwingConstants.CENTER);
			  // The byte and real fields both report focus loss to this dialog, which is how
			  // focusLost keeps them in step.
			  byteFields.get(i).addFocusListener(this);
			  byteFields.get(i).setColumns(10);
			  // Physikalische Werte
			  // Physical values
			  realFields.add(new JTextField());
			  realFields.get(i).setHorizontalAlignment(SwingConstants.CENTER);
			  realFields.get(i).setForeground(realColor);
			  realFields.get(i).setFont(new Font("Tahoma", Font.BOLD, 11));
			  realFields.get(i).setColumns(10);
			  realFields.get(i).addFocusListener(this);
			  // Byte-Range Label
			  // Byte Range label
			  byteRangeLabels.add(new JLabel(language.getProperty("ProfileSendDialog.panelData.lbl_db.range")));
			  byteRangeLabels.get(i).setHorizontalAlignment(SwingConstants.CENTER);
			  // Units Label
			  // Units label
			  unitLabels.add(new JLabel(""));
			  unitLabels.get(i).setHorizontalAlignment(SwingConstants.CENTER);
			  // Datenbytenummern
			  // Data byte numbers
			  if (fields.get(i).getBitSize() > 8) {
				  // Start-Datenbyte
				  // Start data byte
				  int stgetVLen = (profile.getDataBitCount() / 8) - 1-(fields.get(i).getBitOffset() / 8);
				  
				  // End-Datenbyte
				  // End data byte
				  int doVLen = stgetVLen-(fields.get(i).getBitSize() / 8);
				  
				  // Example for a 32-bit profile: a 16-bit field at bit offset 0 gives start 4-1-0
				  // = 3 and end 3-2 = 1, shown as "3 - 1". An 8-bit field at offset 8 gives 4-1-1
				  // = 2.
				  dbNumberLabels.add(new JLabel(language.getProperty("ProfileSendDialog.panelData.lbl_db") + " " + stgetVLen + " - " + doVLen + ":"));
			} else {
				// Start-Datenbyte
				// Start data byte
				int doVLen = (profile.getDataBitCount() / 8) - 1-(fields.get(i).getBitOffset() / 8);
				dbNumberLabels.add(new JLabel(language.getProperty("ProfileSendDialog.panelData.lbl_db") + " " + doVLen + ":"));
			}
			
			// Byte-Range Feld aktivieren
			// Byte range field activate
			if (fields.get(i).getBitSize() == 8) {
				// Only exactly 8-bit fields get a visible, editable byte field with an
				// IntegerDocument built from 3 and 255; other widths expose only the real field.
				byteFields.get(i).setDocument(new IntegerDocument(3, 255) );
				byteRangeLabels.get(i).setVisible(true);
				byteFields.get(i).setVisible(true);
			} else {
				byteRangeLabels.get(i).setVisible(false);
				byteFields.get(i).setVisible(false);
			}
			
			byteRangeLabels.add(new JLabel(language.getProperty("ProfileSendDialog.panelData.lbl_db.range")));
			byteRangeLabels.get(i).setHorizontalAlignment(SwingConstants.CENTER);
			unitLabels.add(new JLabel(""));
			unitLabels.get(i).setHorizontalAlignment(SwingConstants.CENTER);
			// In row i, the byte field is at x=300 and the real field at x=410, both at y=50+i*70.
			// The range and unit labels sit 15 pixels higher at y=35+i*70, and the DB-number label
			// at y=25+i*70.
			realFields.get(i).setBounds(410, 50+(i*70), 90, 30);
			realFields.get(i).setVisible(true);
			dbNumberLabels.get(i).setBounds(10, 25+(i*70), 279, 14);
			dbNumberLabels.get(i).setVisible(true);
			unitLabels.get(i).setBounds(410, 35+(i*70), 180, 14);
			unitLabels.get(i).setVisible(true);
			byteFields.get(i).setBounds(300, 50+(i*70), 90, 30);
			byteRangeLabels.get(i).setBounds(301, 35+(i*70), 89, 14);
			// Added to dataPanel even when hidden, so the profile handler can still toggle them.
			dataPanel.add(byteFields.get(i));
			
			dataPanel.add(realFields.get(i));
			dataPanel.add(dbNumberLabels.get(i));
			dataPanel.add(byteRangeLabels.get(i));
			dataPanel.add(unitLabels.get(i));
		  }
		  
		  // The box count is the profile's bit count divided by 8, which only the D2 branch of
		  // buildOutputFields uses.
		  buildOutputFields(profile.getDataBitCount()/8, profile.getProfile());
	  }
	  
	  private void buildOutputFields(int size, String profile) {
		  
		  // Rebuilds the DB output boxes and RORG text for a profile family. A5 always gets four
		  // boxes, D2 gets size boxes, and D5 and F6 get one. Any other prefix, such as D1, gets
		  // none and keeps the previous RORG text. The status box starts hidden and is shown again
		  // only for A5, D5 and F6.
		  statusField.setVisible(false);
		  statusLabel.setVisible(false);
		  // Create DB fields
		  if (dbFields != null) {
			  // Previous boxes are hidden rather than removed; dbFields is null only before the
			  // first call.
			  for (int i = 0; i < dbFields.size(); i++) {
				  dbFields.get(i).setVisible(false);
				  dbTitleLabels.get(i).setVisible(false);
			  }
		  }
		  dbFields =  new Vector<JTextField>();
		  dbTitleLabels = new Vector<JLabel>();
		  
		  // A5 ignores size and always builds four boxes, matching the fixed 32-bit packing in the
		  // send path.
		  if (profile.startsWith("A5")) {
			  rorgField.setText("A5");
			  // Create input/output fields
			  for (int i = 0; i < 4; i++) {
				  dbFields.add(new JTextField());
				  dbFields.get(i).setFocusable(false);
				  dbFields.get(i).setBackground(SystemColor.menu);
				  dbFields.get(i).setHorizontalAlignment(SwingConstants.CENTER);
				  dbFields.get(i).setForeground(dbColor);
				  dbFields.get(i).setEditable(false);
				  dbFields.get(i).setColumns(10);
				  dbTitleLabels.add(new JLabel("DB" + i));
				  dbTitleLabels.get(i).setHorizontalAlignment(SwingConstants.CENTER);
				  dbFields.get(i).setFont(new Font("Tahoma", Font.BOLD, 17));
				  // A5 boxes run from DB0 at x=463 to DB3 at x=283, 60 pixels apart.
				  dbFields.get(i).setBounds(463 - (i*60), 62, 50, 30);
				  dbTitleLabels.get(i).setFont(new Font("Tahoma", Font.BOLD, 11));
				  dbTitleLabels.get(i).setBounds(463 - (i*60), 42, 50, 14);
				  outputPanel.add(dbTitleLabels.get(i));
				  outputPanel.add(dbFields.get(i));
				  statusField.setVisible(true);
				  statusLabel.setVisible(true);
			  }
		  } else if (profile.startsWith("D2")) {
			  // Create fields
			  rorgField.setText("D2");
			  
			  // Create input/output fields
			  for (int i = 0; i < size; i++) {
				  dbFields.add(new JTextField());
				  dbFields.get(i).setFocusable(false);
				  dbFields.get(i).setBackground(SystemColor.menu);
				  dbFields.get(i).setHorizontalAlignment(SwingConstants.CENTER);
				  dbFields.get(i).setForeground(dbColor);
				  dbFields.get(i).setEditable(false);
				  dbFields.get(i).setColumns(10);
				  dbTitleLabels.add(new JLabel("DB" + i));
				  dbTitleLabels.get(i).setHorizontalAlignment(SwingConstants.CENTER);
				  // Up to seven D2 boxes are 50 pixels wide, placed 60 pixels apart from x=564.
				  // Eight or more shrink to 30 pixels in 35-pixel steps, so ten boxes span x=564
				  // down to x=249.
				  if (size < 8) {
					  dbFields.get(i).setFont(new Font("Tahoma", Font.BOLD, 17));
					  dbFields.get(i).setBounds(564 - (i*60), 62, 50, 30);
					  dbTitleLabels.get(i).setFont(new Font("Tahoma", Font.BOLD, 11));
					  dbTitleLabels.get(i).setBounds(564 - (i*60), 42, 50, 14);
				  } else {
					  dbFields.get(i).setFont(new Font("Tahoma", Font.BOLD, 17));
					  dbFields.get(i).setBounds(564 - (i*35), 62, 30, 30);
					  dbTitleLabels.get(i).setFont(new Font("Tahoma", Font.BOLD, 9));
					  dbTitleLabels.get(i).setBounds(564 - (i*35), 42, 30, 14);
				  }
				  outputPanel.add(dbTitleLabels.get(i));
				  outputPanel.add(dbFields.get(i));
			  }
		  } else if (profile.startsWith("D5") || profile.startsWith("F6")) {
			  if(profile.startsWith("D5")) {
				  rorgField.setText("D5"); 
			  } else {
				  rorgField.setText("F6");
			  }
			  
			  // Create fields
			  dbFields.add(new JTextField());
			  dbFields.get(0).setFocusable(false);
			  dbFields.get(0).setBackground(SystemColor.menu);
			  dbFields.get(0).setHorizontalAlignment(SwingConstants.CENTER);
			  dbFields.get(0).setForeground(dbColor);
			  dbFields.get(0).setEditable(false);
			  dbFields.get(0).setColumns(10);
			  dbTitleLabels.add(new JLabel("DB0"));
			  dbTitleLabels.get(0).setHorizontalAlignment(SwingConstants.CENTER);
			  dbFields.get(0).setFont(new Font("Tahoma", Font.BOLD, 17));
			  // A single DB0 box at the same x=463 that A5 uses for DB0.
			  dbFields.get(0).setBounds(463, 62, 50, 30);
			  dbTitleLabels.get(0).setFont(new Font("Tahoma", Font.BOLD, 11));
			  dbTitleLabels.get(0).setBounds(463, 42, 50, 14);
			  outputPanel.add(dbTitleLabels.get(0));
			  outputPanel.add(dbFields.get(0));
			  statusField.setVisible(true);
			  statusLabel.setVisible(true);
		  }
		  
		  // Every rebuild ends outside extended mode, so the seven-box UTE layout only persists
		  // until the next rebuild.
		  extendedDataMode = false;
	  }
	  
	  /**
	   * Converts the destination text into four address bytes. On any problem it returns null
	   * after coloring the field red and writing 0xFFFFFFFF into it. Text starting with "0x" is
	   * read as hex, anything else as decimal.
	   */
	  private byte[] getDestinationBytes() {
	  	byte[] byteArray = null;
	  	
	  	try {
	  		if(destinationField.getText().toLowerCase().startsWith("0x")) {
		  		if(destinationField.getText().length() > 2) {
			  		String hexStr = destinationField.getText().substring(2);
			  		
			  		// Left-pads to eight hex digits, so "0x1F" becomes "0000001F" and yields four
			  		// bytes.
			  		while(hexStr.length() < 8) {
			  			hexStr = "0" + hexStr;
			  		}
			  		
			  		byteArray = ByteUtil.hexToBytes(hexStr);
			  		// Writes the padded form back, so the user sees the full eight-digit address
			  		// that was used.
			  		destinationField.setText("0x" + hexStr);
		  		}
		  			
		  		// Rejects a hex conversion that did not produce exactly four bytes.
		  		if(byteArray.length != 4) {
		  			destinationField.setBackground(Color.RED);
		  			destinationField.setText("0xFFFFFFFF");
		  			return null;
		  		}
	  		} else {
	  			// Decimal input is parsed as a long so that values up to 4294967295 fit before the
	  			// range check.
	  			long longAddress = Long.parseLong(destinationField.getText(), 10);
	  			
	  			if(longAddress > 4294967295L) {
		  			destinationField.setBackground(Color.RED);
		  			destinationField.setText("0xFFFFFFFF");
		  			return null;
	  			}
	  			
	  			// The big-endian ByteBuffer puts the low four bytes of the long at indices 4..7.
	  			// For 300 these are 00 00 01 2C.
	  			byte[] bytes = ByteBuffer.allocate(8).putLong(longAddress).array();
	  			
	  			byteArray = new byte[4];
	  			
	  			byteArray[0] = bytes[4];
	  			byteArray[1] = bytes[5];
	  			byteArray[2] = bytes[6];
	  			byteArray[3] = bytes[7];
	  		}
	  		
	  		// A valid address clears any red left by an earlier failure.
	  		destinationField.setBackground(defaultFieldBackground);
	  		
	  		return byteArray;
	  	} catch (Exception ex) {
  			// Any parse or conversion failure, such as "12ab" in decimal form, ends here with the
  			// same red marking and fallback text.
  			destinationField.setBackground(Color.RED);
  			destinationField.setText("0xFFFFFFFF");
  			return null;
	  	}
	  }
	  
	  /**
	   * Document for the destination field that rejects any insert which would leave the text
	   * outside the accepted address forms, flashing the field red instead.
	   */
	  private static final class AddressDocument extends PlainDocument {
		private static final long serialVersionUID = -1904610500193236993L;
		private JTextField textField;
		
		public AddressDocument(JTextField textField) {
			this.textField = textField;
		}
		
		@Override
		public final void insertString(int offset, String string, AttributeSet attributes) throws BadLocationException {
		    // A null insert is ignored and leaves the document unchanged.
		    if (string == null) return;
		    
		    String s = string.toLowerCase();
		    String t = textField.getText().toLowerCase();
		    
		    // The candidate text is the current text with the new string appended, whatever the
		    // insert offset. For example, "0x1F" plus "A" is checked as "0x1fa".
		    t = t + s;
		    
		    try {
		    	long address = 0;
		    	
		    	// Accept only hexadecimal or decimal addresses up to 0xFFFFFFFF
		    	if(t.toLowerCase().startsWith("0x")) {
			    	// Just "0x" passes without parsing so the user can go on typing hex digits.
			    	if(t.length() > 2) {
			    		address = Long.parseLong(t.substring(2), 16);
			    		
			    		// 4294967295 is 0xFFFFFFFF, the largest four-byte address, so
			    		// "0x100000000" is rejected.
			    		if(address > 4294967295L) {
			    			throw new NumberFormatException();
			    		}
			    	}
		    	} else {
		    		// Decimal text uses the same upper limit; anything that Long.parseLong cannot
		    		// read throws and is rejected.
		    		address = Long.parseLong(t, 10);
		    		
		    		if(address > 4294967295L) {
		    			throw new NumberFormatException();
		    		}
		    	}
		    } catch(Exception ex) {
				// The insert is dropped and ByteUtil.flash is called on the field with red and 2.
				ByteUtil.flash(textField, Color.RED, 2);
				return;
		    }
		    // Only inserts that passed the check reach the document.
		    super.insertString(offset, string, attributes);
		}
	}
}
