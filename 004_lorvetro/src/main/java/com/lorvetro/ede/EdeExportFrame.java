/*
 * Builds a Swing window that lists the BACnet points of one gateway and its learned sensors, and
 * exports them either as a set of EDE CSV files or as an Excel workbook. The constructor calls
 * buildPoints once to fill the shared points vector, then fills the sensor combo from that vector.
 * Every later action reads the same vector. Choosing a combo entry rebuilds the table with only
 * that entry's points. Saving walks all points again, whatever the combo shows, and writes the
 * units, object-type and state-text files before the EDE file, stopping at the first failure.
 * Export hands the same points to DatabaseIo and ExcelExporter.
 */
package com.lorvetro.ede;

import com.bapi.database.DatabaseIo;
import com.lorvetro.gui.AirConfig;
import com.lorvetro.gui.gateway.GatewayConfig;
import com.lorvetro.sensor.DeviceManager;
import com.lorvetro.sensor.Sensor;
import com.lorvetro.util.BitOps;
import com.lorvetro.util.SensorImages;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;


/**
 * The frame is its own listener, so the buttons, the combo and the toggle all reach
 * actionPerformed, which tells them apart only by their action-command strings.
 */
public final class EdeExportFrame extends JFrame implements ActionListener {

	private static final long serialVersionUID = -2052943905726616144L;

	private JPanel contentPanel;
	private JTextField projectNameField;
	private JTextField authorField;
	/**
	 * Holds every point buildPoints created: gateway points first, then each learned device's
	 * points in device order. The combo, the table, the EDE writer and the Excel export all read
	 * this one vector, so its order is the order of rows in the EDE file.
	 */
	private Vector<SensorPoint> points;
	/**
	 * Its entries are the fixed "Gateway Points" text followed by one entry per sensor, built as
	 * serial, two spaces, then name. The "sensor" action rebuilds that exact string to find the
	 * matching points, so both places must change together.
	 */
	private JComboBox<String> sensorCombo;
	/**
	 * Set once when the frame is built, using the day, dot, short month and two-digit year
	 * pattern. It is written as TIMESTAMP_OF_LAST_CHANGE however long the window stays open.
	 */
	private String timeStamp;
	private JSpinner versionSpinner;
	/**
	 * Decimal text of the gateway's BACnet id, written unchanged as the device object instance on
	 * every EDE row.
	 */
	private String deviceId;
	/**
	 * "0x" followed by the serial text exactly as the gateway returns it, with no number
	 * conversion. It prefixes the names of the four saved files.
	 */
	private String hexSerial;
	/**
	 * Stays null until the first "sensor" action, which creates it once and adds it to the panel.
	 * Later selections only swap its viewport.
	 */
	private JScrollPane tableScrollPane = null;
	/**
	 * Replaced by a brand-new JTable on every combo selection, so anything set on an older table
	 * does not carry over.
	 */
	private JTable table;
	private GatewayConfig gateway;

	/**
	 * Starts selected. Each click pushes its new state into the "active" column of every row in
	 * the table currently shown.
	 */
	private JToggleButton selectAllToggle;

	/**
	 * Reads the gateway's id and serial and builds all points before any component is created,
	 * because the combo items are derived from the points.
	 */
	public EdeExportFrame(GatewayConfig gateway) {
		setIconImage(SensorImages.airConfigIcon());

		this.gateway=gateway;
		deviceId=""+this.gateway.getBacnetId();

		hexSerial="0x"+gateway.getSerial();

		// Must run before the combo loop below; otherwise points would still be null when the loop
		// reads it.
		buildPoints(gateway);

		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setBounds(100, 100, 1062, 758);
		contentPanel = new JPanel();
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPanel);
		// With no layout manager, every component keeps the fixed bounds set below and does not
		// move when the frame is resized.
		contentPanel.setLayout(null);

		JLabel lblProjectName;
		sensorCombo= new JComboBox<String>();
		Vector<String> sensors =new Vector<String>();
		sensors.add("Gateway Points");

		// Adds one entry per distinct serial-and-name text, skipping points that report
		// isInternal. A device with several points therefore appears once, at the position of its
		// first point.
		for(int i=0;i<points.size();i++)
		{
			String sensorSerialAndName=points.get(i).getSensorSerial()+"  "+points.get(i).getSensorName();
			if(!sensors.contains(sensorSerialAndName)&&!points.get(i).isInternal()) {sensors.add(sensorSerialAndName);}
		}

		for(int i=0;i<sensors.size();i++)
		{
			sensorCombo.addItem(sensors.get(i));
		}

		sensorCombo.setActionCommand("sensor");
		// The listener is attached only after all items are added, so filling the combo raises no
		// "sensor" action.
		sensorCombo.addActionListener(this);
		sensorCombo.setBounds( 10,113, 468, 20);
		contentPanel.add(sensorCombo);
		// Selecting index 0 notifies the listener, so the table for "Gateway Points" is built here
		// during construction. contentPanel already exists at this point, which that action needs
		// for adding the scroll pane. The count is always at least one because of the fixed first
		// entry.
		if(sensorCombo.getItemCount()>0)sensorCombo.setSelectedIndex(0);

		lblProjectName = new JLabel("Project Name:");
		lblProjectName.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblProjectName.setBounds(10, 22, 118, 14);
		contentPanel.add(lblProjectName);

		JLabel lblVersion;
		lblVersion = new JLabel("Version:");
		lblVersion.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblVersion.setBounds(10, 47, 118, 14);
		contentPanel.add(lblVersion);

		JLabel lblAuthor;
		lblAuthor = new JLabel("Author:");
		lblAuthor.setFont(new Font("Tahoma", Font.BOLD, 11));
		lblAuthor.setBounds(10, 72, 118, 14);
		contentPanel.add(lblAuthor);

		projectNameField = new JTextField();
		projectNameField.setHorizontalAlignment(SwingConstants.RIGHT);
		projectNameField.setBounds(138, 19, 340, 20);
		contentPanel.add(projectNameField);
		projectNameField.setColumns(10);

		authorField = new JTextField();
		authorField.setHorizontalAlignment(SwingConstants.RIGHT);
		authorField.setColumns(10);
		authorField.setBounds(138, 69, 340, 20);
		contentPanel.add(authorField);

		versionSpinner = new JSpinner();
		versionSpinner.setBounds(138, 44, 340, 20);
		contentPanel.add(versionSpinner);

		JLabel lblTimestamp;
		lblTimestamp = new JLabel("Time-Stamp:");
		lblTimestamp.setFont(new Font("Tahoma", Font.BOLD | Font.ITALIC, 11));
		lblTimestamp.setBounds(182, 694, 90, 14);
		contentPanel.add(lblTimestamp);

		JLabel lblVersionOfLayout;
		lblVersionOfLayout = new JLabel("Version of Layout: 2.1");
		lblVersionOfLayout.setHorizontalAlignment(SwingConstants.RIGHT);
		lblVersionOfLayout.setFont(new Font("Tahoma", Font.BOLD | Font.ITALIC, 11));
		lblVersionOfLayout.setBounds(892, 694, 144, 14);
		contentPanel.add(lblVersionOfLayout);

		// f1 formats the date shown in the red label at the bottom of the window. f2 formats the
		// value that goes into the EDE file, so the two may look different.
		Format f1 = new SimpleDateFormat("MM/dd/yyyy");
		Format f2 = new SimpleDateFormat("dd. MMM yy");

		timeStamp=f2.format(GregorianCalendar.getInstance().getTime());

		JLabel label;
		label=new JLabel(f1.format(GregorianCalendar.getInstance().getTime()));
		label.setForeground(Color.RED);
		label.setFont(new Font("Tahoma", Font.BOLD | Font.ITALIC, 11));
		label.setBounds(282, 694, 90, 14);
		contentPanel.add(label);

		JButton btn_Save;
		btn_Save = new JButton("save");
		// Each button's command string selects its branch in actionPerformed. Changing a string
		// here requires changing the matching case there.
		btn_Save.setActionCommand("save");
		btn_Save.addActionListener(this);
		btn_Save.setBounds(937, 18, 99, 40);
		btn_Save.setIcon(new ImageIcon(SensorImages.getImage("ashrae.png")));

		contentPanel.add(btn_Save);

		JButton btnClose;
		btnClose = new JButton("close");
		btnClose.setActionCommand("close");
		btnClose.addActionListener(this);
		btnClose.setIcon(new ImageIcon(SensorImages.getImage("edeClose.png")));
		btnClose.setBounds(937, 105, 99, 30);
		contentPanel.add(btnClose);

		BufferedImage myPicture = SensorImages.getImage("EBE.png");
		JLabel picLabel = new JLabel(new ImageIcon(myPicture));
		picLabel.setBounds(548, 20, 329, 113);
		contentPanel.add(picLabel);

		JButton btn_XLS;
		btn_XLS = new JButton("export");
		// The "xls" command produces an .xlsx workbook through ExcelExporter; it does not write
		// the EDE CSV set.
		btn_XLS.setActionCommand("xls");
		btn_XLS.addActionListener(this);
		btn_XLS.setIcon(new ImageIcon(SensorImages.getImage("excel.png")));
		btn_XLS.setBounds(937, 63, 99, 35);
		contentPanel.add(btn_XLS);

		selectAllToggle=new JToggleButton();
		selectAllToggle.setSelectedIcon(		new ImageIcon(SensorImages.getImage("btn_unsel.png")));
		selectAllToggle.setIcon(		new ImageIcon(SensorImages.getImage("btn_selall.png")));
		selectAllToggle.setContentAreaFilled(false);
		selectAllToggle.setBorder(BorderFactory.createEmptyBorder());
		selectAllToggle.setFocusable(false);

		selectAllToggle.setActionCommand("select");
		// Because the toggle starts selected, the first click turns it off and clears the "active"
		// column of every visible row. The next click sets them all again.
		selectAllToggle.setSelected(true);
		selectAllToggle.addActionListener(this);
		selectAllToggle.setBounds(10, 683, 25,25);
		contentPanel.add(selectAllToggle);
	}

	/**
	 * Recreates points from scratch: six gateway points, then a fixed set per learned device
	 * chosen by its device type. Each sensor point's instance number is the device's BACnet id
	 * plus a per-quantity offset. The same offset is the index used to look up a custom name.
	 * Devices whose type is not 1 to 5 add no points.
	 */
	private void buildPoints(GatewayConfig gateway) {

		points = new Vector<SensorPoint>();
		Vector<Sensor> inputs = gateway.getLearnedDevices();

		String gwname = gateway.getName();
		String gwlocation =	gateway.getLocation();

			// The gateway device point uses object type "8" and the gateway's own BACnet id as its
			// instance. Its trailing flag is false, unlike the five statistics points below, which
			// pass true.
			points.add(new SensorPoint(	gwname,	gwlocation,	"8","" + gateway.getBacnetId(), "","",	"","", "", "","", false));

			// The statistics points use fixed instances 1 to 5. The code just before the trailing
			// flag, here "98", matches the percent entry written by writeUnitsFile.
			points.add(new SensorPoint("CPU load", gwlocation, "0", "1",
					"CPU load in %", "0.00", "0.00", "100.0", "", "", "98",true));


			points.add(new SensorPoint("Free RAM in kb", gwlocation, "0", "2",
					"Free memory in kb", "0.00", "", "", "", "", "95",
					true));
			points.add(new SensorPoint("System UpTime in hours", gwlocation,
					"0", "3", "UpTime in hours", "0.00", "", "", "", "",
					"71", true));

			points.add(new SensorPoint("Radio Error Count", gwlocation, "0",
					"4", "Cumulated Radio Error Counter", "0.00", "", "",
					"", "", "95", true));
			points.add(new SensorPoint("BACnet Stack Error Count", gwlocation,
					"0", "5", "Cumulated BACnet Stack Error Counter", "0.00",
					"", "", "", "", "95", true));


			// Per device, a point's key name is a type-specific prefix, the serial, and the
			// quantity. For example, serial "123" of type 1 yields the key "WFP900 123 Battery".
			for (int x = 0; x < inputs.size(); x++) {


					long i_bacnetID 	= 	inputs.get(x).getBacnetId();
					String i_serial 	= 	inputs.get(x).getSerial();
						String i_sname 		= 	inputs.get(x).getName();
						String i_sloc 		=  	inputs.get(x).getLocation();

						String name;
						String description;

						// Stays empty for every sensor point built here.
						String profile="";
						String keyName;

					switch (inputs.get(x).getDeviceType()) {

								// Type 1 gives four points: temperature at offset 0, battery at 4,
								// signal at 5 and heartbeat at 9. A device with BACnet id 300
								// therefore gets instances 300, 304, 305 and 309.
								case 1:
								{

									// The two branches differ only in the unit code: 64, listed as
									// degreesFahrenheit, or 62, listed as degreesCelsius, in the
									// units file.
									if (gateway.isFahrenheit()) {
										keyName="WFP900 "+i_serial+" Temperature";

							            // When a custom name exists for this serial and index, its
							            // BACnet name and description replace the defaults.
							            // Otherwise the key name doubles as the object name and
							            // the description is empty. The lookup runs up to three
							            // times per point.
							            if(DeviceManager.findCustomName(i_serial, 0)!=null)
							            {
							            	name=DeviceManager.findCustomName(i_serial, 0).getBac_name();
							            	description=DeviceManager.findCustomName(i_serial, 0).getBac_description();
							            }
							            else
							            {
							            	name=keyName;
							            	description="";
							            }


										points.add(new SensorPoint(	i_serial,	i_sname,name,keyName,i_sloc, "0", "" + i_bacnetID,	profile, description, "0", "0", "255", "255", "0", "64",null));
									}
									else {

										keyName="WFP900 "+i_serial+" Temperature";

							            if(DeviceManager.findCustomName(i_serial, 0)!=null)
							            {
							            	name=DeviceManager.findCustomName(i_serial, 0).getBac_name();
							            	description=DeviceManager.findCustomName(i_serial, 0).getBac_description();
							            }
							            else
							            {
							            	name=keyName;
							            	description="";
							            }

										points.add( new SensorPoint(i_serial,

												i_sname,name,keyName,i_sloc,
												"0",	"" + i_bacnetID,
												profile,description,

												"0","0",	"255", "255",	"0", "62",
												null));
									}

									// The battery point uses unit code 5, which the units file
									// lists as volts.
									keyName="WFP900 "+i_serial+" Battery";

						            if(DeviceManager.findCustomName(i_serial, 4)!=null)
						            {
						            	name=DeviceManager.findCustomName(i_serial, 4).getBac_name();
						            	description=DeviceManager.findCustomName(i_serial, 4).getBac_description();
						            }
						            else
						            {
						            	name=keyName;
						            	description="";
						            }

									points.add(new SensorPoint(i_serial,i_sname,name,keyName,i_sloc, "0", "" + (i_bacnetID + 4),profile,description, "0", "0",	"255", "255", "0", "5",	null));

						            keyName="WFP900 "+i_serial+" Signal";
						            if(DeviceManager.findCustomName(i_serial, 5)!=null)
						            {
						            	name=DeviceManager.findCustomName(i_serial, 5).getBac_name();
						            	description=DeviceManager.findCustomName(i_serial, 5).getBac_description();
						            }
						            else
						            {
						            	name=keyName;
						            	description="";
						            }

									// The signal point uses unit code 199, which the units file
									// lists as decibels.
									points.add(new SensorPoint(	i_serial,i_sname,name,keyName,i_sloc, "0", "" + (i_bacnetID + 5),	profile,description, "0", "0",	"255", "255", "0", "199",		null));

						            keyName="WFP900 "+i_serial+" Heartbeat check";
						            if(DeviceManager.findCustomName(i_serial, 9)!=null)
						            {
						            	name=DeviceManager.findCustomName(i_serial, 9).getBac_name();
						            	description=DeviceManager.findCustomName(i_serial, 9).getBac_description();
						            }
						            else
						            {
						            	name=keyName;
						            	description="";
						            }

									// Heartbeat points use object type "1", so the table shows
									// them as analogOutput, unlike the type "0" analog inputs
									// around them.
									points.add(new SensorPoint(i_serial,	i_sname,	name,	keyName, i_sloc, "1", "" + (i_bacnetID + 9),
											profile,	description, "0", "0",	"255", "255", "0", "72",null));
									break;
								}
								// Type 2 gives seven points at offsets 0, 1, 2, 3, 4, 5 and 9. A
								// device with id 200 gets instances 200 to 205 and 209.
								case 2:

								{

									// The name lookup runs before the Fahrenheit test because both
									// branches share the same name and description.
									String keyName2="WTH900-LL-BB "+i_serial+" Temperature";
						            if(DeviceManager.findCustomName(i_serial, 0)!=null)
						            {
						            	name=DeviceManager.findCustomName(i_serial, 0).getBac_name();
						            	description=DeviceManager.findCustomName(i_serial, 0).getBac_description();
						            }
						            else
						            {
						            	name=keyName2;
						            	description="";
						            }

									if (gateway.isFahrenheit())
										points.add(new SensorPoint(	i_serial, i_sname,name,keyName2,i_sloc,"0", "" + i_bacnetID, profile,description,
												"0",	"0", "255", "255",	"0", "64", null));
									else
										points.add(new SensorPoint(	i_serial, i_sname,name,keyName2,i_sloc,"0", "" + i_bacnetID, profile,description,
												"0","0", "255", "255","0", "62", null));


									// Humidity at offset 1 uses unit 29, listed as
									// percentRelativeHumidity.
									String keyName3="WTH900-LL-BB "+i_serial+" Humidity";
						            if(DeviceManager.findCustomName(i_serial, 1)!=null)
						            {
						            	name=DeviceManager.findCustomName(i_serial, 1).getBac_name();
						            	description=DeviceManager.findCustomName(i_serial, 1).getBac_description();
						            }
						            else
						            {
						            	name=keyName3;
						            	description="";
						            }
									points.add(new SensorPoint(i_serial,	i_sname, name,keyName3,	i_sloc,	"0", "" + (i_bacnetID + 1), profile,description,

											"0", "0", 	"255", "255",	"0", "29",	 null));

									// Barometric pressure at offset 2 uses unit 54, listed as
									// kilopascals.
									String keyName4="WTH900-LL-BB "+i_serial+" Barometric Pressure";
						            if(DeviceManager.findCustomName(i_serial, 2)!=null)
						            {
						            	name=DeviceManager.findCustomName(i_serial, 2).getBac_name();
						            	description=DeviceManager.findCustomName(i_serial, 2).getBac_description();
						            }
						            else
						            {
						            	name=keyName4;
						            	description="";
						            }
									points.add(new SensorPoint(i_serial,	i_sname,name,keyName4,i_sloc,"0",
											"" + (i_bacnetID + 2), profile,description, "0", "0",	"255", "255","0", "54",null));



									// Light level at offset 3 uses unit 37, listed as luxes.
									String keyName5="WTH900-LL-BB "+i_serial+" Light Level";
								            if(DeviceManager.findCustomName(i_serial, 3)!=null)
								            {
								            	name=DeviceManager.findCustomName(i_serial, 3).getBac_name();
								            	description=DeviceManager.findCustomName(i_serial, 3).getBac_description();
								            }
								            else
								            {
								            	name=keyName5;
								            	description="";
								            }
									points.add(new SensorPoint(i_serial,	i_sname,name,keyName5, i_sloc,"0", "" + (i_bacnetID + 3),
											profile,	description, "0", "0",	"255", "255", "0", "37",		null));





									// keyName2 to keyName4 are reused for the later quantities, so
									// each value must be assigned just before it is used.
									keyName2="WTH900-LL-BB "+i_serial+" Battery";
						            if(DeviceManager.findCustomName(i_serial, 4)!=null)
						            {
						            	name=DeviceManager.findCustomName(i_serial, 4).getBac_name();
						            	description=DeviceManager.findCustomName(i_serial, 4).getBac_description();
						            }
						            else
						            {
						            	name=keyName2;
						            	description="";
						            }
									points.add( new SensorPoint(i_serial, i_sname,name,keyName2,	i_sloc,"0", "" + (i_bacnetID + 4),profile, description,

											"0",	"0", "255","255", "0", "5", 				null));

									keyName3="WTH900-LL-BB "+i_serial+" Signal";
						            if(DeviceManager.findCustomName(i_serial, 5)!=null)
						            {
						            	name=DeviceManager.findCustomName(i_serial, 5).getBac_name();
						            	description=DeviceManager.findCustomName(i_serial, 5).getBac_description();
						            }
						            else
						            {
						            	name=keyName3;
						            	description="";
						            }
									points.add(new SensorPoint(i_serial,i_sname,name,keyName3, i_sloc, "0", "" + (i_bacnetID + 5), profile, description, 	"0", "0",	"255", "255", "0", "199",		null));

									keyName4="WTH900-LL-BB "+i_serial+" Heartbeat check";
						            if(DeviceManager.findCustomName(i_serial, 9)!=null)
						            {
						            	name=DeviceManager.findCustomName(i_serial, 9).getBac_name();
						            	description=DeviceManager.findCustomName(i_serial, 9).getBac_description();
						            }
						            else
						            {
						            	name=keyName4;
						            	description="";
						            }
									points.add(new SensorPoint(i_serial,i_sname, name, keyName4, i_sloc, "1", "" + (i_bacnetID + 9), profile,description, "0", "0", "255", "255", "0", "72",null));

									break;
								}
								// Type 3 gives six points. It has no pressure or light point, and
								// it adds a reed switch at offset 6.
								case 3:
								{
									String keyName2="WTH900-QSL "+i_serial+" Temperature";

						            if(DeviceManager.findCustomName(i_serial, 0)!=null)
						            {
						            	name=DeviceManager.findCustomName(i_serial, 0).getBac_name();
						            	description=DeviceManager.findCustomName(i_serial, 0).getBac_description();
						            }
						            else
						            {
						            	name=keyName2;
						            	description="";
						            }

									if (gateway.isFahrenheit())
										points.add(new SensorPoint(	i_serial,i_sname,name,keyName2,	i_sloc, "0", "" + i_bacnetID,profile, description,	"0",  "0", "255", "255", "0", "64",	null));
									else
										points.add(new SensorPoint(	i_serial, 	i_sname,name, keyName2,i_sloc,	"0", "" + i_bacnetID,	profile,description, "0", "0",	"255", "255",	"0", "62", null));

									String keyName3="WTH900-QSL "+i_serial+" Humidity";
						            if(DeviceManager.findCustomName(i_serial, 1)!=null)
						            {
						            	name=DeviceManager.findCustomName(i_serial, 1).getBac_name();
						            	description=DeviceManager.findCustomName(i_serial, 1).getBac_description();
						            }
						            else
						            {
						            	name=keyName3;
						            	description="";
						            }
									points.add(new SensorPoint(	i_serial,	i_sname,name,keyName3, i_sloc, "0", "" + (i_bacnetID + 1),	profile,description, "0", "0",	"255", "255", "0", "29", null));


									keyName2="WTH900-QSL "+i_serial+" Battery";
						            if(DeviceManager.findCustomName(i_serial, 4)!=null)
						            {
						            	name=DeviceManager.findCustomName(i_serial, 4).getBac_name();
						            	description=DeviceManager.findCustomName(i_serial, 4).getBac_description();
						            }
						            else
						            {
						            	name=keyName2;
						            	description="";
						            }
									points.add( new SensorPoint(i_serial,i_sname,name,	keyName2, i_sloc, "0", "" + (i_bacnetID + 4),	profile, description,

											"0", "0", 	"255","255",	"0", "5", 	null));

									keyName3="WTH900-QSL "+i_serial+" Signal";
						            if(DeviceManager.findCustomName(i_serial, 5)!=null)
						            {
						            	name=DeviceManager.findCustomName(i_serial, 5).getBac_name();
						            	description=DeviceManager.findCustomName(i_serial, 5).getBac_description();
						            }
						            else
						            {
						            	name=keyName3;
						            	description="";
						            }
									points.add(new SensorPoint(	i_serial,i_sname,name,keyName3, i_sloc,"0", "" + (i_bacnetID + 5), profile,description,
											"0", "0", "255","255", "0", "199", null));

									// The reed switch uses object type "3" (binaryInput). The EDE
									// writer therefore gives it state-text reference 1, the off/on
									// pair.
									keyName3="WTH900-QSL "+i_serial+" Reed Switch";
						            if(DeviceManager.findCustomName(i_serial, 6)!=null)
						            {
						            	name=DeviceManager.findCustomName(i_serial, 6).getBac_name();
						            	description=DeviceManager.findCustomName(i_serial, 6).getBac_description();
						            }
						            else
						            {
						            	name=keyName3;
						            	description="";
						            }
									// The reed switch uses unit code 95, listed as noUnits.
									points.add(new SensorPoint(	i_serial,i_sname,name,keyName3, i_sloc,"3", "" + (i_bacnetID + 6), profile,description,"0", "0","255", "255", "0", "95",null));


									String keyName4="WTH900-QSL "+i_serial+" Heartbeat check";
						            if(DeviceManager.findCustomName(i_serial, 9)!=null)
						            {
						            	name=DeviceManager.findCustomName(i_serial, 9).getBac_name();
						            	description=DeviceManager.findCustomName(i_serial, 9).getBac_description();
						            }
						            else
						            {
						            	name=keyName4;
						            	description="";
						            }
									points.add(new SensorPoint(	i_serial,i_sname,name,keyName4,i_sloc, "1", "" + (i_bacnetID + 9),profile, description, "0", "0",	"255", "255", "0", "72", null));

									break;
								}
								// Type 4 gives seven points: temperature, humidity, setpoint at
								// offset 2, battery, signal, override at offset 6 and heartbeat.
								case 4:
								{
									String keyName2="WTH900-Q "+i_serial+" Temperature";
						            if(DeviceManager.findCustomName(i_serial, 0)!=null)
						            {
						            	name=DeviceManager.findCustomName(i_serial, 0).getBac_name();
						            	description=DeviceManager.findCustomName(i_serial, 0).getBac_description();
						            }
						            else
						            {
						            	name=keyName2;
						            	description="";
						            }

									if (gateway.isFahrenheit())
										points.add(new SensorPoint(	i_serial,i_sname,name,keyName2, i_sloc, "0", "" + i_bacnetID,
												 profile,description, "0", "0",	"255", "255", "0", "64", null));
									else
										points.add(new SensorPoint(  i_serial,i_sname,name, keyName2,	i_sloc,"0", "" + i_bacnetID,profile,description,	 "0", "0",
												"255", "255",	"0", "62",	 null));

									String keyName3="WTH900-Q "+i_serial+" Humidity";
						            if(DeviceManager.findCustomName(i_serial, 1)!=null)
						            {
						            	name=DeviceManager.findCustomName(i_serial, 1).getBac_name();
						            	description=DeviceManager.findCustomName(i_serial, 1).getBac_description();
						            }
						            else
						            {
						            	name=keyName3;
						            	description="";
						            }
									points.add( new SensorPoint(	i_serial,	i_sname,name,keyName3,i_sloc,"0", "" + (i_bacnetID + 1),
											 profile, description,

											"0", "0", 	"255", "255",	"0", "29",	 null));


									String keyName4="WTH900-Q "+i_serial+" Setpoint";
						            if(DeviceManager.findCustomName(i_serial, 2)!=null)
						            {
						            	name=DeviceManager.findCustomName(i_serial, 2).getBac_name();
						            	description=DeviceManager.findCustomName(i_serial, 2).getBac_description();
						            }
						            else
						            {
						            	name=keyName4;
						            	description="";
						            }
									// The setpoint takes offset 2, which type 2 uses for pressure.
									// Its unit code 98 is listed as percent.
									points.add(new SensorPoint(i_serial,	i_sname,name, keyName4,i_sloc,"0", "" + (i_bacnetID + 2),profile,description,
											"0", "0",	"255", "255","0",	"98", null));

									String keyName5="WTH900-Q "+i_serial+" Battery";
						            if(DeviceManager.findCustomName(i_serial, 4)!=null)
						            {
						            	name=DeviceManager.findCustomName(i_serial, 4).getBac_name();
						            	description=DeviceManager.findCustomName(i_serial, 4).getBac_description();
						            }
						            else
						            {
						            	name=keyName5;
						            	description="";
						            }
									points.add( new SensorPoint(i_serial, i_sname,name,keyName5,i_sloc, "0", "" + (i_bacnetID + 4),profile,description,"0", "0", "255","255", "0", "5", null));

									String keyName6="WTH900-Q "+i_serial+" Signal";
						            if(DeviceManager.findCustomName(i_serial, 5)!=null)
						            {
						            	name=DeviceManager.findCustomName(i_serial, 5).getBac_name();
						            	description=DeviceManager.findCustomName(i_serial, 5).getBac_description();
						            }
						            else
						            {
						            	name=keyName6;
						            	description="";
						            }
									points.add(new SensorPoint(	i_serial,	i_sname,name,keyName6,i_sloc,"0", "" + (i_bacnetID + 5),
											profile,description,"0", "0", "255","255", "0", "199",null));


									String keyName7="WTH900-Q "+i_serial+" Override";
						            if(DeviceManager.findCustomName(i_serial, 6)!=null)
						            {
						            	name=DeviceManager.findCustomName(i_serial, 6).getBac_name();
						            	description=DeviceManager.findCustomName(i_serial, 6).getBac_description();
						            }
						            else
						            {
						            	name=keyName7;
						            	description="";
						            }

									// Like the type 3 reed switch, the override is a binary input
									// at offset 6 with unit 95.
									points.add(new SensorPoint(	i_serial,	i_sname, name,keyName7,i_sloc,"3", "" + (i_bacnetID
											+ 6),profile, description,	"0", "0", 	"255","255", "0", "95",		null));

									String keyName8="WTH900-Q "+i_serial+" Heartbeat check";
						            if(DeviceManager.findCustomName(i_serial, 9)!=null)
						            {
						            	name=DeviceManager.findCustomName(i_serial, 9).getBac_name();
						            	description=DeviceManager.findCustomName(i_serial, 9).getBac_description();
						            }
						            else
						            {
						            	name=keyName8;
						            	description="";
						            }

									points.add(new SensorPoint(	i_serial,	i_sname, name,	keyName8, i_sloc,"1", "" + (i_bacnetID + 9),	 profile,description, 	"0", "0",
													"255", "255", "0", "72",	null));

									break;
								}
								// Type 5 gives four inputs at offsets 0 to 3, all with unit 95,
								// followed by signal at 5 and heartbeat at 9. It has no battery
								// point at offset 4.
								case 5:
								{
									String keyName1="WAI "+i_serial+" Input 1";

						            if(DeviceManager.findCustomName(i_serial, 0)!=null)
						            {
						            	name=DeviceManager.findCustomName(i_serial, 0).getBac_name();
						            	description=DeviceManager.findCustomName(i_serial, 0).getBac_description();
						            }
						            else
						            {
						            	name=keyName1;
						            	description="";
						            }

									points.add(new SensorPoint( 	i_serial,	i_sname,name,keyName1,i_sloc,"0", ""+i_bacnetID, profile,description,"0", "0",	"255", "255", "0", "95",null));

									keyName1="WAI "+i_serial+" Input 2";
						            if(DeviceManager.findCustomName(i_serial, 1)!=null)
						            {
						            	name=DeviceManager.findCustomName(i_serial, 1).getBac_name();
						            	description=DeviceManager.findCustomName(i_serial, 1).getBac_description();
						            }
						            else
						            {
						            	name=keyName1;
						            	description="";
						            }

									points.add(new SensorPoint(	i_serial,	i_sname,name,keyName1, i_sloc,"0", ""+(i_bacnetID+1), profile,description,	"0", "0",	"255", "255", "0", "95",null));

									keyName1="WAI "+i_serial+" Input 3";
						            if(DeviceManager.findCustomName(i_serial, 2)!=null)
						            {
						            	name=DeviceManager.findCustomName(i_serial, 2).getBac_name();
						            	description=DeviceManager.findCustomName(i_serial, 2).getBac_description();
						            }
						            else
						            {
						            	name=keyName1;
						            	description="";
						            }

									points.add(new SensorPoint(	i_serial,	i_sname,name,keyName1, i_sloc,"0", ""+(i_bacnetID+2), profile,description,	"0", "0",
															"255", "255", "0", "95",null));

									keyName1="WAI "+i_serial+" Input 4";
						            if(DeviceManager.findCustomName(i_serial, 3)!=null)
						            {
						            	name=DeviceManager.findCustomName(i_serial, 3).getBac_name();
						            	description=DeviceManager.findCustomName(i_serial, 3).getBac_description();
						            }
						            else
						            {
						            	name=keyName1;
						            	description="";
						            }

									points.add(new SensorPoint(i_serial,	i_sname,name,keyName1,i_sloc,   "0",
											""+(i_bacnetID+3),profile,description,	"0", "0",				"255", "255", "0", "95",null));




									String keyName2="WAI "+i_serial+" Signal";
						            if(DeviceManager.findCustomName(i_serial, 5)!=null)
						            {
						            	name=DeviceManager.findCustomName(i_serial, 5).getBac_name();
						            	description=DeviceManager.findCustomName(i_serial, 5).getBac_description();
						            }
						            else
						            {
						            	name=keyName2;
						            	description="";
						            }
									points.add(new SensorPoint(i_serial, i_sname,
															name,keyName2, i_sloc, "0", "" + (i_bacnetID + 5), profile,
															description, "0", "0",	"255", "255", "0", "199",
															null));

									String keyName3 = "WAI "+i_serial+" Heartbeat check";
						            if(DeviceManager.findCustomName(i_serial, 9)!=null)
						            {
						            	name=DeviceManager.findCustomName(i_serial, 9).getBac_name();
						            	description=DeviceManager.findCustomName(i_serial, 9).getBac_description();
						            }
						            else
						            {
						            	name=keyName3;
						            	description="";
						            }

									points.add(new SensorPoint(	i_serial, i_sname,name,   keyName3, i_sloc, "1", "" + (i_bacnetID + 9),profile,
									description,"0","0",	"255", "255", "0", "72", null));

									break;
								}
								// An unrecognised device type contributes nothing, so that device
								// has no combo entry and no EDE rows.
								default:

									break;
							}
						}

	}

	/**
	 * Dispatches on the command string set on each component. Commands not listed fall through to
	 * the default and do nothing.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		EdeExportFrame root = this;
		String actionCommand = e.getActionCommand();
		DatabaseIo database;
		String path;
		String hexFolder;
		// Starts at 0 but is read only after an approved save dialog has assigned it.
		int result = 0;

		switch (actionCommand) {
		case "close": {

			// getCellEditor returns null when no cell is being edited, so the resulting exception
			// is swallowed. When an edit is in progress, stopping it commits the typed value
			// before the frame is disposed.
			try {
				table.getCellEditor().stopCellEditing();
			} catch (Exception e1) {}

			root.dispose();
			break;
		}
		case "save": {

			// Commits any cell still being edited, so that value is part of what gets written.
			try {
				table.getCellEditor().stopCellEditing();
			} catch (Exception e1) {}


			JFileChooser fileChooser = new JFileChooser();

			fileChooser.setCurrentDirectory(BitOps.getWorkingDirectory());
			fileChooser.setDialogTitle("Select directory");
			// Only a directory is chosen; the four file names are derived from it.
			fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);


			fileChooser.setAcceptAllFileFilterUsed(false);


			if (fileChooser.showOpenDialog(root) == JFileChooser.APPROVE_OPTION) {



				path = fileChooser.getSelectedFile().getPath();
				// Not a folder but a name prefix. For example, directory "/data" and serial "A1"
				// give "/data/0xA1", and the files become "/data/0xA1_Units.csv" and so on.
				hexFolder = path+File.separator+hexSerial;

				// The files are written in a fixed order. A failure shows its own message and
				// breaks out, so later files are not written while earlier ones stay on disk.
				if (!(writeUnitsFile(hexFolder+ "_Units.csv")))
				{
					JOptionPane.showMessageDialog(root, "Units file creation error!", "Error", JOptionPane.ERROR_MESSAGE);
					break;
				}

				if (!(writeObjectTypesFile(hexFolder+ "_ObjTypes.csv")))
				{
					JOptionPane.showMessageDialog(root, "ObjectType file creation error!", "Error", JOptionPane.ERROR_MESSAGE);
					break;
				}

				if (!(writeStateTextsFile(hexFolder+ "_StateTexts.csv")))
				{
					JOptionPane.showMessageDialog(root, "StateTexts file creation error!", "Error", JOptionPane.ERROR_MESSAGE);
					break;
				}

				// Only this last file depends on the points. The success message appears only if
				// all four writes returned true.
				if (root.writeEdeFile(hexFolder+ "_EDE.csv"))
					JOptionPane.showMessageDialog(root, "EDE files successfully created.", "Ok", JOptionPane.INFORMATION_MESSAGE);
				else
					JOptionPane.showMessageDialog(root, "EDE file creation error!", "Error", JOptionPane.ERROR_MESSAGE);

			}

			break;
		}
		case "xls": {

			try {
				table.getCellEditor().stopCellEditing();
			} catch (Exception e1) {}


			// Built from the current field texts and the whole points vector before the dialog
			// opens, so it is created even when the user then cancels.
			database = new DatabaseIo(
					root.projectNameField.getText(),
					root.authorField.getText(),
					root.gateway.getLocation(),
					"0x"+root.gateway.getSerial(),
					root.gateway.getIpAddressString(),
					root.gateway.getBacnetId(),
					root.points);


			JFileChooser fileChooser = new JFileChooser();
			fileChooser.setCurrentDirectory(BitOps.getWorkingDirectory());
			// This extra frame only serves as the dialog's owner carrying the button icon; the
			// shown code never makes it visible.
			JFrame parentFrame = new JFrame();
			parentFrame.setIconImage(SensorImages.buttonImage());
			fileChooser.setFileFilter(new BClosure(root));

			int returnValue = fileChooser.showSaveDialog(parentFrame);

			boolean createOk = false;
			switch (returnValue) {
			case JFileChooser.APPROVE_OPTION: {
				createOk = true;

				// Appends ".xlsx" unless the name already ends with it. For example, "report"
				// becomes "report.xlsx". The check is case-sensitive, so "report.XLSX" becomes
				// "report.XLSX.xlsx".
				if (fileChooser.getSelectedFile().getAbsolutePath().endsWith(".xlsx")) {
					result = ExcelExporter.exportToExcel(
							database,
							fileChooser.getSelectedFile().getAbsolutePath()
					);
				}
				else {
					result = ExcelExporter.exportToExcel(
							database,
							fileChooser.getSelectedFile().getAbsolutePath() + ".xlsx"
					);
				}

				break;
			}
			default:
				break;
			}

			// createOk stays false on cancel or on a dialog error, so no message follows.
			if (createOk) {
				// the exporter reports 1 on success, 0 or 2 on failure; other codes show nothing
				switch (result) {
				case 0:
				case 2:
					JOptionPane.showMessageDialog(root,
							"Error creating Excel file.", "Error",
							JOptionPane.ERROR_MESSAGE);
					break;
				case 1:
					JOptionPane.showMessageDialog(
							root,
							"Excel file successfully created.", "Ok",
							JOptionPane.INFORMATION_MESSAGE);
					break;
				default:
					break;
				}
			}

			break;
		}
		case "sensor": {

			// The last column holds the SensorPoint object itself next to its displayed fields.
			String[] columns = {"active","ID","Type","Name","Keyname","Location","Value","object"};
			Object[][] info;

			String sensorSerial=(String)root.sensorCombo.getSelectedItem();

			Vector<SensorPoint> nPoints =new Vector<SensorPoint>();

			// The gateway view shows points that report both isInternal and isVisible. The sensor
			// views show only points that are not internal.
			if(sensorSerial.equals("Gateway Points")) {
				for(int j=0;j<root.points.size();j++)if(root.points.get(j).isInternal()&&root.points.get(j).isVisible()) {nPoints.add(root.points.get(j));}
			}
			else
			{
				for(int i=0;i<root.points.size();i++)
				{
					// Rebuilds the same serial, two spaces, name text the constructor placed in
					// the combo, so only exact matches are collected.
					String combo=root.points.get(i).getSensorSerial() +"  "+root.points.get(i).getSensorName();

					if(sensorSerial.equals(combo)&&(!root.points.get(i).isInternal()))
					{
						nPoints.add(root.points.get(i));
					}
				}
			}

			// Sized before sorting, which is fine because sorting changes order, not count.
			info = new Object[nPoints.size()][columns.length];

			// Uses SensorPoint's natural ordering, so the table's initial row order can differ
			// from the order in points and in the EDE file.
			Collections.sort(nPoints);

			for(int i=0;i<nPoints.size();i++)
			{
				SensorPoint pn= nPoints.get(i);
				info[i][0] = pn.isActive();
				info[i][1] = pn.getObjInstance();

				// Throws NumberFormatException if the type text is not numeric. A type other than
				// 0, 1 or 3, such as the gateway device point's "8", leaves the type cell null.
				switch (Integer.parseInt(pn.getObjType())) {

				case 0:
					info[i][2] = "analogInput";
					break;
				case 1:
					info[i][2] = "analogOutput";
					break;
				case 3:
					info[i][2] = "binaryInput";
					break;
				}

				info[i][3] = pn.getObjName();
				info[i][4] = pn.getKeyName();
				info[i][5] = pn.getLocation();
				info[i][6] = pn.getPvDefault();
				info[i][7] = pn;

			}
			// With a row sorter enabled, view row indices and model row indices can differ once
			// the user sorts a column.
			root.table = new JTable(new EditTableModel(info, columns));
			root.table.setAutoCreateRowSorter(true);

			DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
			centerRenderer.setHorizontalAlignment( JLabel.CENTER );
			root.table.getColumnModel().getColumn( 1 ).setCellRenderer( centerRenderer );
			root.table.getColumnModel().getColumn( 2 ).setCellRenderer( centerRenderer );
			root.table.getColumnModel().getColumn( 6 ).setCellRenderer( centerRenderer );

			TableColumnModel tcm = root.table.getColumnModel();
		    tcm.getColumn(0).setMaxWidth(50);
		  	tcm.getColumn(1).setMaxWidth(70);
		  	tcm.getColumn(2).setMinWidth(130);
		  	tcm.getColumn(2).setMaxWidth(130);
		  	tcm.getColumn(5).setMaxWidth(100);
		  	tcm.getColumn(6).setMaxWidth(60);

			// Created and added to the panel only on the first selection. Later selections reuse
			// it and just replace the table it shows.
			if (root.tableScrollPane == null) {
				root.tableScrollPane = new JScrollPane();
				root.tableScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
				root.tableScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
				root.tableScrollPane.setBounds(10, 153, 1026, 523);
				root.contentPanel.add(root.tableScrollPane);
			}

			root.tableScrollPane.setViewportView(root.table);

			break;
		}
		case "select":
		{
					// Loops over model rows, so a sorted view does not matter. Only the rows of
					// the sensor currently selected are changed; points of other sensors keep
					// their state.
					for (int i=0;i<table.getModel().getRowCount();i++)
						table.getModel().setValueAt(selectAllToggle.isSelected(),i,0);

					break;
		}
		default:
			break;
		}
	}

	/**
	 * Writes the code-to-name map for the object types that the points use. The three codes match
	 * the cases the table's type column understands. Any exception prints a stack trace and
	 * returns false.
	 */
	private static  boolean writeObjectTypesFile(String argFileName)
	{
		try
		{
			BufferedWriter writer = new BufferedWriter(new FileWriter(argFileName));
			writer.write("#Encoding of BACnet Object Types;\n");
			writer.write("#Code;Object Type\n");

			writer.write("0;analogInput\n");
			writer.write("1;analogOutput\n");
			writer.write("3;binaryInput\n");

			writer.close();
			return true;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Defines reference 1 as the off/on pair that writeEdeFile assigns to every object type "3"
	 * row. The last line has no newline.
	 */
	private static  boolean writeStateTextsFile(String argFileName)
	{
		try
		{
			BufferedWriter writer = new BufferedWriter(new FileWriter(argFileName));
			writer.write("#State Text Reference;\n");
			writer.write("#Reference Number;Text 1 or Inactive-Text ;Text 2 or Active-Text ;Text 3;Text 4;Text 5;...;Text n\n");

			writer.write("1;off;on");


			writer.close();
			return true;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Lists every unit code the sensor points use. Both temperature units are always written,
	 * whichever one the gateway is set to.
	 */
	private static  boolean writeUnitsFile(String argFileName)
	{
		try
		{
			BufferedWriter writer = new BufferedWriter(new FileWriter(argFileName));
			writer.write("#Encoding of BACnet Engineering Units;\n");
			writer.write("#Code;Unit Text\n");

			writer.write("5;volts\n");
			writer.write("29;percentRelativeHumidity\n");
			writer.write("37;luxes\n");
			writer.write("54;kilopascals\n");
			writer.write("62;degreesCelsius\n");
			writer.write("64;degreesFahrenheit\n");
			writer.write("73;seconds\n");
			writer.write("95;noUnits\n");
			writer.write("98;percent\n");
			writer.write("199;decibels\n");

			writer.close();
			return true;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Writes the header block and then one semicolon-separated row per active point, taken from
	 * every sensor and not only the one in the combo. It returns false after printing the stack
	 * trace on any exception.
	 */
	private boolean writeEdeFile(String argFileName)
	{
		try
		{
			BufferedWriter writer = new BufferedWriter(new FileWriter(argFileName));

			// The header line ends without a newline; the next write starts with one.
			writer.write("#Engineering-Data-Exchange - "+AirConfig.brandName+";");

			String projectName	= projectNameField.getText();
			// The default JSpinner holds Integer values, so this cast succeeds. A different
			// spinner model could throw here, and the catch would turn that into a false result.
			String versionOfRef	= ((Integer) versionSpinner.getValue()).toString();
			String author		= authorField.getText();

			// An empty project name or author falls back to brand-based or application-based text,
			// so these header fields are never empty.
			if(projectName.equals("")) projectName 	= ""+AirConfig.brandName +" EDE file";
			if(author.equals(""))      author 		= AirConfig.appName;

			writer.write("\nPROJECT_NAME;"				+projectName +";\n");
			writer.write("VERSION_OF_REFERENCEFILE;"	+versionOfRef +";\n");
			writer.write("TIMESTAMP_OF_LAST_CHANGE;"	+timeStamp +";\n");
			writer.write("AUTHOR_OF_LAST_CHANGE;"		+author +";\n");
			writer.write("VERSION_OF_LAYOUT;2.1;\n");
			writer.write("#mandatory;mandatory;mandatory;mandatory;mandatory;optional;optional;optional;optional;optional;"
					+ "optional;optional;optional;optional;optional;optional\n");
			writer.write("#keyname;device obj.-instance;object-name;object-type;object-instance;description;"
					+ "present-value-default;min-present-value;max-present-value;settable;supports COV;"
					+ "hi-limit;low-limit;state-text-reference;unit-code;vendor-specific-address\n");

			// Inactive points are skipped entirely, so the EDE file can have fewer rows than there
			// are points.
			for(int i=0;i<points.size();i++)
			{
				if(points.get(i).isActive())
				{
					// The values are written in the same positional order as the sixteen header
					// columns above. Adding or moving a field needs the same change in both
					// places.
					writer.write(points.get(i).getKeyName()	+";");
					// Every row carries the gateway's id as its device instance, including rows
					// for the sensor points.
					writer.write(deviceId				+";");
					writer.write(points.get(i).getObjName()	+";");
					writer.write(points.get(i).getObjType()	+";");
					writer.write(points.get(i).getObjInstance()+";");
					writer.write(points.get(i).getDescription()+";");
					writer.write(points.get(i).getPvDefault()+";");
					writer.write(points.get(i).getMinValue()+";");
					writer.write(points.get(i).getMaxValue()+";");
					writer.write(points.get(i).getFlagN()+";");
					writer.write(points.get(i).getFlagY()+";");
					writer.write(points.get(i).getHiLimit()+";");
					writer.write(points.get(i).getLowLimit()+";");

					// binary inputs use state text reference 1 (off/on)
					if(points.get(i).getObjType().equals("3"))
					{
						writer.write("1;");
					}
					else
					{
						writer.write("0;");
					}
					// Unit codes are written as given by each point; the table is the only place
					// the user sees them, and it shows only the value column.
					writer.write(points.get(i).getUnitCode()+";");


					// The final column ends the row with a newline instead of a semicolon.
					writer.write(points.get(i).getExtraValue()+"\n");
				}
			}
			writer.close();
			return true;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return false;
		}
	}
}
