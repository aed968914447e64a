/*
 * A modal dialog that shows the USB radio settings read from AirConfig and writes edited values
 * back. The user can edit the network ID, AES key, power level and channels; serial and address
 * are shown read-only. actionPerformed handles three commands. Close discards changes. Save
 * validates the input, packs the channel boxes into one value and calls
 * AirConfig.writeRadioConfig. Reset calls AirConfig.writeStandardConfig. Save and reset close the
 * dialog after writing, while a failed check leaves it open.
 */
package com.lorvetro.gui;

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
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

public final class EditUsbRadioDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 3124515714752308336L;
	private JTextField serialField;
	private JTextField addressField;

	private JTextField networkField;
	private JTextField aesKeyField;
	private JComboBox<String> powerLevelBox;
	/**
	 * One box per bit 0-3 of the channel value from AirConfig.getChannel; save packs them back the
	 * same way.
	 */
	private JCheckBox channel3Box;
	private JCheckBox channel2Box;
	private JCheckBox channel1Box;
	private JCheckBox channel0Box;

	public EditUsbRadioDialog() {

		setBounds(100, 100, 569, 405);
		getContentPane().setLayout(null);
		setTitle("Edit USB Radio");
		setIconImage(SensorImages.airConfigIcon());
		// The size is set before this call because the centring is computed from it.
		setLocationRelativeTo(AirConfig.getContentPanel());
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setMinimumSize(new Dimension(569, 405));
		// Being modal, setVisible(true) on this dialog blocks the caller until the dialog is
		// disposed.
		setModal(true);

		getContentPane().setLayout(null);

		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Settings", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel.setBounds(10, 128, 534, 189);
		getContentPane().add(panel);
		panel.setLayout(null);

		networkField = new JTextField(AirConfig.getNetwork());
		networkField.setHorizontalAlignment(SwingConstants.CENTER);
		networkField.setColumns(10);
		networkField.setBounds(317, 28, 207, 25);
		panel.add(networkField);

		aesKeyField = new JTextField(AirConfig.getAES());
		aesKeyField.setHorizontalAlignment(SwingConstants.CENTER);
		aesKeyField.setColumns(10);
		aesKeyField.setBounds(168, 64, 356, 25);
		panel.add(aesKeyField);

		JLabel lblNetwork = new JLabel("Network");
		lblNetwork.setBounds(28, 33, 117, 14);
		panel.add(lblNetwork);

		JLabel lblAesKey = new JLabel("AES Key");
		lblAesKey.setBounds(28, 69, 101, 14);
		panel.add(lblAesKey);

		String[] dBm = { "-30 dBm", "-20 dBm", "-15 dBm", "-10 dBm", "-5 dBm", "0 dBm", "5 dBm", "7 dBm", "10 dBm" };
		powerLevelBox = new JComboBox<>(dBm);
		((JLabel) powerLevelBox.getRenderer()).setHorizontalAlignment(JLabel.CENTER);
		powerLevelBox.setBounds(406, 136, 118, 25);
		// AirConfig reads and writes the index, not the text, so reordering these entries changes
		// the stored level. An index outside 0-8 makes setSelectedIndex throw.
		powerLevelBox.setSelectedIndex(AirConfig.getPowerLevel());
		panel.add(powerLevelBox);

		JLabel lblPowerLevel = new JLabel("Power Level");
		lblPowerLevel.setBounds(28, 141, 117, 14);
		panel.add(lblPowerLevel);

		JLabel lblChannel = new JLabel("Channel");
		lblChannel.setBounds(28, 105, 117, 14);
		panel.add(lblChannel);

		channel3Box = new JCheckBox("3");
		channel3Box.setBounds(486, 100, 38, 25);
		panel.add(channel3Box);

		channel2Box = new JCheckBox("2");
		channel2Box.setBounds(446, 100, 38, 25);
		panel.add(channel2Box);

		channel1Box = new JCheckBox("1");
		channel1Box.setBounds(406, 100, 38, 25);
		panel.add(channel1Box);

		channel0Box = new JCheckBox("0");
		channel0Box.setBounds(366, 100, 38, 25);
		panel.add(channel0Box);

		// Reads back the low four bits; a stored value of 0x25 (binary 0010 0101) ticks boxes 0
		// and 2.
		channel0Box.setSelected(BitOps.testBit(AirConfig.getChannel(), 0));
		channel1Box.setSelected(BitOps.testBit(AirConfig.getChannel(), 1));
		channel2Box.setSelected(BitOps.testBit(AirConfig.getChannel(), 2));
		channel3Box.setSelected(BitOps.testBit(AirConfig.getChannel(), 3));

		JPanel panel_1 = new JPanel();
		panel_1.setBorder(
				new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Identification", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_1.setBounds(10, 11, 534, 106);
		getContentPane().add(panel_1);
		panel_1.setLayout(null);

		JLabel lblSerial = new JLabel("Serial #");
		lblSerial.setBounds(28, 33, 46, 14);
		panel_1.add(lblSerial);

		serialField = new JTextField(AirConfig.getSerial());
		serialField.setHorizontalAlignment(SwingConstants.CENTER);
		serialField.setForeground(Color.RED);
		// Serial and address are display-only; save never reads them.
		serialField.setEditable(false);
		serialField.setBounds(317, 28, 207, 25);
		panel_1.add(serialField);
		serialField.setColumns(10);

		JLabel Address = new JLabel("Address");
		Address.setBounds(28, 69, 91, 14);
		panel_1.add(Address);

		addressField = new JTextField(AirConfig.getAddress());
		addressField.setHorizontalAlignment(SwingConstants.CENTER);
		addressField.setForeground(Color.RED);
		addressField.setEditable(false);
		addressField.setColumns(10);
		addressField.setBounds(317, 64, 207, 25);
		panel_1.add(addressField);

		JButton btnCancel = new JButton("Cancel");
		btnCancel.setBounds(454, 328, 89, 25);
		btnCancel.setActionCommand("close");
		btnCancel.addActionListener(this);
		getContentPane().add(btnCancel);

		JButton btnSave = new JButton("Save");
		btnSave.setActionCommand("save");
		btnSave.addActionListener(this);
		btnSave.setBounds(356, 328, 89, 25);
		getContentPane().add(btnSave);

		JButton btnReset = new JButton("Reset");
		btnReset.addActionListener(this);
		btnReset.setActionCommand("reset");
		btnReset.setBounds(10, 329, 89, 25);
		getContentPane().add(btnReset);
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		switch (e.getActionCommand()) {
		case "close":
			// Cancel writes nothing.
			setVisible(false);
			dispose();
			break;
		case "save":
			// Only text lengths are checked: 8 characters for the network ID and 32 for the AES
			// key. Each failure shows its own error and keeps the dialog open for correction.
			if (networkField.getText().length() != 8) {
				JOptionPane.showMessageDialog(this, "Invalid Network ID!", "Network ID error", JOptionPane.ERROR_MESSAGE);
			} else if (aesKeyField.getText().length() != 32) {
				JOptionPane.showMessageDialog(this, "Invalid AES Key!", "AES error", JOptionPane.ERROR_MESSAGE);

			} else if ((!channel0Box.isSelected()) && (!channel1Box.isSelected()) && (!channel2Box.isSelected()) && (!channel3Box.isSelected())) {
				JOptionPane.showMessageDialog(this, "At least one channel needs to be active!", "Channel error", JOptionPane.ERROR_MESSAGE);
			} else {
				// At least one box is ticked here, so channelAmount ends between 1 and 4 and the
				// switch below always matches a case.
				int channelAmount = 0;
				int newChannel = 0;

				// bits 0-3 mark the active channels
				if (channel0Box.isSelected()) {
					channelAmount += 1;
					newChannel = BitOps.setBit(newChannel, 0);
				}
				if (channel1Box.isSelected()) {
					channelAmount += 1;
					newChannel = BitOps.setBit(newChannel, 1);
				}
				if (channel2Box.isSelected()) {
					channelAmount += 1;
					newChannel = BitOps.setBit(newChannel, 2);
				}
				if (channel3Box.isSelected()) {
					channelAmount += 1;
					newChannel = BitOps.setBit(newChannel, 3);
				}

				// bits 4-6 encode how many channels are active
				switch (channelAmount) {
				// Bits 4-6 hold the count as a plain three-bit number: 1 is 001, 2 is 010, 3 is
				// 011 and 4 is 100. Ticking 0, 1 and 3 gives 0x0B plus 0x30, which is 0x3B.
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

				AirConfig.writeRadioConfig(networkField.getText(), aesKeyField.getText(), powerLevelBox.getSelectedIndex(), newChannel);

				setVisible(false);
				dispose();
			}
			break;
		case "reset":

			// Reset writes the standard configuration without asking, discarding anything edited
			// here.
			AirConfig.writeStandardConfig();

			setVisible(false);
			dispose();

			break;
		}
	}
}
