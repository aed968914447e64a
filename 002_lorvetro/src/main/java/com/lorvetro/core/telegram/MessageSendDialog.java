/*
 * Runs a Swing dialog where the user builds a list of telegrams in a table and then sends that
 * list. The bottom input panel changes its fields to match the type chosen in the type combo. The
 * "add" action pads and checks the inputs, makes each name unique, and builds a Telegram with the
 * constructor for that type. Every button, menu item and combo event goes through actionPerformed,
 * switched on the action command. The table and its model are static, so the static helpers
 * addMessage, setMessages and getMessages always work on whichever dialog was constructed last.
 * setSending and selectRow change the button state and the highlighted row while a run is active.
 */
package com.lorvetro.core.telegram;

import com.lorvetro.gui.AirSpy;
import com.lorvetro.tools.ByteUtil;
import com.lorvetro.tools.FileOperations;
import com.lorvetro.tools.HexDocument;
import com.lorvetro.tools.IconLoader;
import com.lorvetro.tools.IntegerDocument;
import com.lorvetro.tools.LanguageUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public final class MessageSendDialog extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 8289766069309744824L;
	private static Properties language = LanguageUtil.getLanguage();
	private final JPanel centerPanel = new JPanel();
	/**
	 * Static, and replaced by each new dialog, so a second open dialog would take over the list
	 * the first one shows.
	 */
	private static JTable table;
	private static MessageSendTableModel model = null;
	private JTextField  payloadField, statusField, destinationField, nameField, securityField;
	private JComboBox<String> typeCombo, idCombo, gotoCombo;
	private JComboBox<Integer> subtelCombo;
	/**
	 * Null means idle; while it is non-null, pressing send cancels the run instead of starting a
	 * new one.
	 */
	private CommandRunner sendTask = null;
	/**
	 * Holds the send button's normal background so setSending(false) can restore it after it has
	 * been turned green.
	 */
	private Color defaultColor;
	private ListSelectionModel selectionModel;
	public MessageSendDialog()
	{
		setTitle(language.getProperty("MessageSendDialog.Title"));
		setIconImage(IconLoader.getOemSoftwareIcon());
		model = new MessageSendTableModel();
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Besides disposing the dialog, closing it tells AirSpy that the send window is gone.
		addWindowListener(new WindowAdapter() 
		{
			 public final void windowClosing(WindowEvent e)
			 {
				 AirSpy.closeSendWindow();
			 }
		});
		setBounds(100, 100, 1301, 697);
		getContentPane().setLayout(new BorderLayout());
		centerPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(centerPanel, BorderLayout.CENTER);
		centerPanel.setLayout(new GridLayout(0, 1, 0, 0));
		typeLabel =   new JLabel(language.getProperty("MessageSendDialog.lblType"));
		subtelLabel = new JLabel(language.getProperty("MessageSendDialog.lblSubtel"));
		securityLabel =    new JLabel(language.getProperty("MessageSendDialog.lblSecurity"));
		nameLabel = new JLabel(language.getProperty("MessageSendDialog.lblName"));
		idLabel = new JLabel(language.getProperty("MessageSendDialog.lblID"));
		statusLabel =   new JLabel(language.getProperty("MessageSendDialog.lblStatus"));
		destinationLabel = new JLabel(language.getProperty("MessageSendDialog.lblDestination"));
		payloadLabel = new JLabel(language.getProperty("MessageSendDialog.lblPayload"));
		gotoLabel =  new JLabel(language.getProperty("MessageSendDialog.lblGoto"));
		gotoNaLabel = new JLabel(language.getProperty("MessageSendDialog.lblGotoNA"));
		delayLabel =   new JLabel(language.getProperty("MessageSendDialog.lblDelay"));
		// These item strings must match the case labels in actionPerformed and buildPanel exactly,
		// or a type gets no payload document or an empty panel.
		typeCombo = new JComboBox<String>();
		typeCombo.addItem("RPS");
		typeCombo.addItem("1BS");
		typeCombo.addItem("4BS");
		typeCombo.addItem("MSC");
		typeCombo.addItem("VLD");
		typeCombo.addItem("UTE");
		typeCombo.addItem("RmtMgmt");
		typeCombo.addItem("Delay");
		typeCombo.addItem("Goto");
		typeCombo.setActionCommand("rorg");
		typeCombo.addActionListener(this);
		idCombo = new JComboBox<String>();
		// Each entry carries a "0x" prefix, which the add action strips with substring(2) before
		// converting to bytes; the loop adds the base id plus 0 through 127.
		idCombo.addItem("0x"+AirSpy.getSensorBaseIdHex());
		for (int i = 0; i < 128; i++)
		{
			long id = AirSpy.getSensorBaseId() + i;
			idCombo.addItem("0x"+ByteUtil.toHex(id, false));
		}
		subtelCombo = new JComboBox<Integer>();
		subtelCombo.addItem(1);
		subtelCombo.addItem(2);
		subtelCombo.addItem(3);
		// Index 2 is the value 3; add reads index + 1, which equals the shown value only while the
		// items stay 1, 2, 3 in order.
		subtelCombo.setSelectedIndex(2);
		payloadField = new JTextField();
		statusField = new JTextField();
		destinationField = new JTextField("");
		nameField = new JTextField();
		securityField = new JTextField();
		payloadField.setColumns(24);
		// Starts with the same payload document that the "rorg" branch sets for RPS, to match the
		// RPS panel built at the end of the constructor.
		payloadField.setDocument(new HexDocument(2, true));
		statusField.setDocument(new HexDocument(2, true));
		statusField.setColumns(2);
		statusField.setText("00");
		destinationField.setColumns(8);
		destinationField.setDocument(new HexDocument(8, true));
		destinationField.setText("FFFFFFFF");
		securityField.setColumns(2);
		securityField.setDocument(new HexDocument(2, true));
		securityField.setText("00");
		nameField.setColumns(15);
		nameField.setText(language.getProperty("MessageSendDialog.Message"));
		addButton = new JButton();
		addButton.setToolTipText(language.getProperty("MessageSendDialog.btnAdd.Tooltip"));
		addButton.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_add1"))));
		addButton.setActionCommand("add");
		addButton.addActionListener(this);
		sendButton = new JButton();
		sendButton.setToolTipText(language.getProperty("MessageSendDialog.btnPlay.Tooltip"));
		sendButton.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_play"))));
		sendButton.setActionCommand("send");
		sendButton.addActionListener(this);
		defaultColor = sendButton.getBackground();
		loadButton = new JButton();
		loadButton.setToolTipText(language.getProperty("MessageSendDialog.btnLoad.Tooltip"));
		loadButton.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_load1"))));
		loadButton.setActionCommand("load");
		loadButton.addActionListener(this);
		saveButton = new JButton();
		saveButton.setToolTipText(language.getProperty("MessageSendDialog.btnSave.Tooltip"));
		saveButton.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_save"))));
		saveButton.setActionCommand("save");
		saveButton.addActionListener(this);
		JPanel panel_1 = new JPanel();
		panel_1.setBorder(new TitledBorder(null, language.getProperty("MessageSendDialog.Border"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
		centerPanel.add(panel_1);
		panel_1.setLayout(new GridLayout(0, 1, 0, 0));
		table = new JTable(model);
		table.setRowSelectionAllowed(true);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		selectionModel = table.getSelectionModel();
		// Sets widths for eight columns by name, so the table model must expose at least eight
		// columns.
		table.getColumn(table.getColumnName(0)).setPreferredWidth(20);
		table.getColumn(table.getColumnName(1)).setPreferredWidth(5);
		table.getColumn(table.getColumnName(2)).setPreferredWidth(30);
		table.getColumn(table.getColumnName(3)).setPreferredWidth(30);
		table.getColumn(table.getColumnName(4)).setPreferredWidth(60);
		table.getColumn(table.getColumnName(5)).setPreferredWidth(5);
		table.getColumn(table.getColumnName(6)).setPreferredWidth(5);
		table.getColumn(table.getColumnName(7)).setPreferredWidth(300);
		panel_1.add(new JScrollPane(table));
		table.addMouseListener(new MouseAdapter()
		{
			public final void mouseReleased(MouseEvent e)
			{
				// Right-clicking does nothing unless some row is already selected; a popup trigger
				// or a mouse button above 2 opens the delete menu.
				int row = table.getSelectedRow();
				if (row < 0)
					return;
				if ((e.isPopupTrigger() || e.getButton() > 2) && e.getComponent() instanceof JTable)
				{
					JPopupMenu popup = new JPopupMenu();
					JMenuItem menuItem = new JMenuItem(language.getProperty("MessageSendDialog.MenuDelete"));
					menuItem.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_off_r"))));
					menuItem.setActionCommand("delete");
			        // Both menu items send their commands ("delete", "deleteall") back into
			        // actionPerformed.
			        menuItem.addActionListener(MessageSendDialog.this);
			        JMenuItem menuItem_1 = new JMenuItem(language.getProperty("MessageSendDialog.MenuDeleteAll"));
			        menuItem_1.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_Clear_r"))));
			        menuItem_1.setActionCommand("deleteall");
			        menuItem_1.addActionListener(MessageSendDialog.this);
			        popup.add(menuItem);
			        popup.add(menuItem_1);
			        popup.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		});
		// The center panel was added first, so this south panel sits at content-pane index 1; the
		// "rorg" branch removes index 1 and depends on this order.
		getContentPane().add(buildPanel("RPS"), BorderLayout.SOUTH);
		setVisible(true);
	}
	public final void actionPerformed(ActionEvent e)
	{
		switch(e.getActionCommand())
		{
			case "add":
				String rorg = (String)typeCombo.getSelectedItem();
				String id = ((String)idCombo.getSelectedItem()).substring(2);
				String payload = payloadField.getText();
				String status = statusField.getText();
				String destination = destinationField.getText();
				String security = securityField.getText();
				String name = nameField.getText();
				// The combo index is zero-based, so index 2 becomes subtelegram count 3.
				int subtel = subtelCombo.getSelectedIndex()+1;
				int tries = 1;
				// Left-pads to two digits, e.g. "A" becomes "0A", so hexToBytes(status)[0] reads a
				// full byte.
				for (int i = status.length(); i < 2; i++)				//make status have 2 hex digits
					status = "0" + status;
				// A blank destination falls back to FFFFFFFF; a short one is left-padded, e.g.
				// "ABC" becomes "00000ABC".
				if (!destination.equals(""))
				{
					for (int i = destination.length(); i < 8; i++)		//make destination have 8 hex digits
						destination = "0" + destination;
				}
				else
					destination = "FFFFFFFF";
				for (int i = security.length(); i < 2; i++)				//make security have 2 hex digits
					security ="0" + security;
				// Makes the name unique in the model. A blank name tries Message_1, Message_2 and
				// so on. An existing name "Foo" becomes "Foo1", then "Foo2", stopping at the first
				// name not yet used.
				if (name.equals(""))
				{
					while (tries != 0)
					{
						name = language.getProperty("MessageSendDialog.Message") + "_"+ tries;
						if (model.containsName(name))
							tries++;
						else
							tries = 0;
					}
				}
				else
				{
					while(tries != 0)
					{
						if (model.containsName(name))
						{
							name = nameField.getText() + tries;
							tries++;
						}
						else
							tries = 0;
					}
				}
				switch(rorg)
				{
					case "RPS":
					// Pads to at least one byte: "" becomes "00" and "5" becomes "05".
					case "1BS":
						//make sure payload has at least 1 byte
						for (int i = payload.length(); i < 2; i++)
							payload = "0" + payload;
						Telegram small = new Telegram(rorg, ByteUtil.hexToBytes(id), 
								ByteUtil.hexToBytes(destination), ByteUtil.hexToBytes(payload), 
								ByteUtil.hexToBytes(status)[0], subtel, ByteUtil.hexToBytes(security)[0], name);
						addMessage(small);
						break;
					case "MSC":
					case "UTE":
					case "VLD":
						// Only odd lengths get a leading zero, e.g. "ABC" becomes "0ABC", so the
						// hex splits into whole bytes; an empty payload stays empty.
						if (payload.length()%2 == 1)
							payload = "0" + payload;
						Telegram big = new Telegram(rorg, ByteUtil.hexToBytes(id), 
								ByteUtil.hexToBytes(destination), ByteUtil.hexToBytes(payload), 
								ByteUtil.hexToBytes(status)[0], subtel, ByteUtil.hexToBytes(security)[0], name);
						addMessage(big);
						break;
					case "4BS":
						// Pads to exactly four bytes, e.g. "1234" becomes "00001234".
						for (int i = payload.length(); i < 8; i++)
							payload = "0" + payload;
						Telegram four = new Telegram(rorg, ByteUtil.hexToBytes(id), 
								ByteUtil.hexToBytes(destination), ByteUtil.hexToBytes(payload), 
								ByteUtil.hexToBytes(status)[0], subtel, ByteUtil.hexToBytes(security)[0], name);
						addMessage(four);
						break;
					case "RmtMgmt":
						if (payload.length()%2 == 1)
							payload = "0" + payload;
						// This constructor takes only id, destination, payload and name, so any
						// status, security or subtelegram values entered are not used.
						Telegram rmt = new Telegram(ByteUtil.hexToBytes(id), 
								ByteUtil.hexToBytes(destination), ByteUtil.hexToBytes(payload), name);
						addMessage(rmt);
						break;
					case "Delay":
						// An empty delay defaults to 5000; the digits-only document is what keeps
						// parseInt from failing on letters.
						if (payload.length() == 0)
							payload = "5000";
						Telegram delay = new Telegram(name, Integer.parseInt(payload));
						addMessage(delay);
						break;
					case "Goto":
						// gotoCombo is null when the list was empty at the time the Goto panel was
						// built, and then nothing is added; its entries are the names at that
						// moment, so names added later appear only after the type is selected
						// again.
						if (gotoCombo != null)
						{
							Telegram _goto = new Telegram(name, (String)gotoCombo.getSelectedItem());
							addMessage(_goto);
						}
						break;
				}
				break;
			case "send":
				// The same button starts a run or cancels it; setSending(false) clears sendTask so
				// that the next press starts again.
				if (sendTask == null)
					sendTask = new CommandRunner(MessageSendDialog.this);
				else
					sendTask.cancel();
				break;
			case "delete":
				int[] rows = table.getSelectedRows();
				// After removing the selected rows, updateUI repaints the table and the view
				// scrolls to the new last row.
				model.removeRows(rows);
				table.updateUI();
				table.scrollRectToVisible(table.getCellRect(table.getRowCount() - 1, 0, true));
				break;
			case "load":
				// Replaces the whole list; a null result from loading becomes an empty list in
				// setMessages.
				setMessages(FileOperations.loadMessages());
				break;
			case "save":
				// Hands over the model's live vector, not a copy.
				FileOperations.saveMessages(getMessages());
				break;
			case "deleteall":
				setMessages(null);
				break;
			case "rorg":
				// setDocument swaps in a new, empty document, so changing the type clears any
				// payload already typed; "Goto" has no case here and keeps the previous document.
				switch((String)typeCombo.getSelectedItem())
				{
					case "RPS":
					case "1BS":
						payloadField.setColumns(24);
						payloadField.setDocument(new HexDocument(2, true));
						break;
					case "MSC":
					case "UTE":
					case "VLD":
						payloadField.setColumns(24);
						payloadField.setDocument(new HexDocument(28, true));
						break;
					case "4BS":
						payloadField.setColumns(24);
						payloadField.setDocument(new HexDocument(8, true));
						break;
					case "RmtMgmt":
						payloadField.setColumns(48);
						payloadField.setDocument(new HexDocument(510, true));
						break;
					case "Delay":
						payloadField.setColumns(16);
						payloadField.setDocument(new IntegerDocument(6, 9999999));
						break;
				}
				// Removes the old south panel (index 1) before adding the one for the new type;
				// validate then lays out the new components.
				getContentPane().remove(1);
				getContentPane().add(buildPanel((String)typeCombo.getSelectedItem()), BorderLayout.SOUTH);
				getContentPane().validate();
				break;
		}
	}
	/**
	 * Appends straight to the model's vector, then repaints and scrolls so the new last row is
	 * visible.
	 */
	private static void addMessage(Telegram t)
	{
		model.telegrams.add(t);
		table.updateUI();
		table.scrollRectToVisible(table.getCellRect(table.getRowCount() - 1, 0, true));
	}
	/**
	 * Replaces the vector reference instead of copying into it, so the loaded vector itself
	 * becomes the model's list.
	 */
	private static void setMessages(Vector<Telegram> messages)
	{
		if (messages == null)
			model.telegrams = new Vector<Telegram>();
		else
			model.telegrams = messages;
		table.updateUI();
		table.scrollRectToVisible(table.getCellRect(table.getRowCount() - 1, 0, true));
	}
	/**
	 * True disables add and turns the send button green; false re-enables add, restores the saved
	 * color and clears sendTask so send can start a new run.
	 */
	public final void setSending(boolean state)
	{
		if (state)
		{
			addButton.setEnabled(!state);
			sendButton.setBackground(Color.GREEN);
		}
		else
		{
			addButton.setEnabled(true);
			sendButton.setBackground(defaultColor);
			sendTask = null;
		}
	}
	/**
	 * Returns the model's own vector; changes made through it show in the table after the next
	 * repaint.
	 */
	public static Vector<Telegram> getMessages()
	{
		return model.telegrams;
	}
	/**
	 * Replaces any multi-row selection with just this one row.
	 */
	public final void selectRow(int row)
	{
		/* select the row and make it the active row */
		selectionModel.setSelectionInterval(row, row);
	}
	/**
	 * These controls are shared by every panel buildPanel makes; adding a Swing component to a new
	 * parent removes it from the old one, so each rebuild moves them.
	 */
	private JLabel typeLabel, idLabel, payloadLabel, statusLabel, destinationLabel, securityLabel, subtelLabel, nameLabel, delayLabel, 
	gotoLabel, gotoNaLabel;
	private JButton addButton, sendButton, saveButton, loadButton;
	/**
	 * Builds the south panel for one type, including only the fields that type's add branch reads;
	 * a type with no case here yields an empty panel.
	 */
	private JPanel buildPanel(String rorg)
	{
		JPanel commandPanel;
		commandPanel = new JPanel();
		commandPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		switch(rorg)
		{
			case "Delay":
				commandPanel.add(typeLabel);
				commandPanel.add(typeCombo);
				commandPanel.add(delayLabel);
				commandPanel.add(payloadField);
				commandPanel.add(nameLabel);
				commandPanel.add(nameField);
				commandPanel.add(addButton);
				commandPanel.add(sendButton);
				commandPanel.add(loadButton);
				commandPanel.add(saveButton);
				break;
			case "Goto":
				commandPanel.add(typeLabel);
				commandPanel.add(typeCombo);
				Vector<Telegram> list = getMessages();
				// With no messages there is nothing to jump to, so gotoCombo is set to null, which
				// the add branch checks before making a Goto telegram.
				if (list.size() != 0)
				{
					commandPanel.add(gotoLabel);
					gotoCombo = new JComboBox<String>();
					for (int i = 0; i < list.size(); i++)
					{
						Telegram t = list.get(i);
						gotoCombo.addItem(t.name);
					}
					commandPanel.add(gotoCombo);
				}
				else
				{
					gotoCombo = null;
					commandPanel.add(gotoNaLabel);
				}
				commandPanel.add(nameLabel);
				commandPanel.add(nameField);
				commandPanel.add(addButton);
				commandPanel.add(sendButton);
				commandPanel.add(loadButton);
				commandPanel.add(saveButton);
				break;
			case "4BS":
			case "RPS":
			case "1BS":
			case "MSC":
			case "UTE":
			case "VLD":
				commandPanel.add(typeLabel);
				commandPanel.add(typeCombo);
				commandPanel.add(idLabel);
				commandPanel.add(idCombo);
				commandPanel.add(payloadLabel);
				commandPanel.add(payloadField);
				commandPanel.add(statusLabel);
				commandPanel.add(statusField);
				commandPanel.add(destinationLabel);
				commandPanel.add(destinationField);
				commandPanel.add(securityLabel);
				commandPanel.add(securityField);
				commandPanel.add(subtelLabel);
				commandPanel.add(subtelCombo);
				commandPanel.add(nameLabel);
				commandPanel.add(nameField);
				commandPanel.add(addButton);
				commandPanel.add(sendButton);
				commandPanel.add(loadButton);
				commandPanel.add(saveButton);
				break;
			// Leaves out the status, security and subtelegram fields, since the RmtMgmt
			// constructor does not take them.
			case "RmtMgmt":
				commandPanel.add(typeLabel);
				commandPanel.add(typeCombo);
				commandPanel.add(idLabel);
				commandPanel.add(idCombo);
				commandPanel.add(payloadLabel);
				commandPanel.add(payloadField);
				commandPanel.add(destinationLabel);
				commandPanel.add(destinationField);
				commandPanel.add(nameLabel);
				commandPanel.add(nameField);
				commandPanel.add(addButton);
				commandPanel.add(sendButton);
				commandPanel.add(loadButton);
				commandPanel.add(saveButton);
				break;
		}
		return commandPanel;
	}
}
