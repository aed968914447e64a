/*
 * Offers to restore a gateway's configuration from one of two cloud backups, manual or automatic,
 * stored per gateway serial in SensorDatabase. The constructor looks up the gateway's record once.
 * It then builds either a not-found message or the two backup times, enabling only the buttons
 * whose backup exists. actionPerformed calls Restorer.restore with the chosen kind, asks about a
 * reboot on success, and disposes the dialog on every path. The dialog never makes itself visible,
 * so the caller must show it.
 */
package com.lorvetro.db;

import com.lorvetro.discovery.BroadcastSender;
import com.lorvetro.gui.AirConfig;
import com.lorvetro.gui.gateway.GatewayConfig;
import com.lorvetro.util.BitOps;
import com.lorvetro.util.Restorer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public final class CloudRestoreDialog extends JDialog implements ActionListener {
	
	private static final long serialVersionUID = -7576049622594152287L;
	/**
	 * infoPanel gets a null layout in the constructor, so every label on it is placed only by its
	 * own setBounds rectangle.
	 */
	private final JPanel infoPanel;
	private JButton manualButton, autoButton, cancelButton;
	/**
	 * Kept for actionPerformed, which passes it and its IP address string to Restorer and its
	 * serial to BroadcastSender.
	 */
	private GatewayConfig backupDevice;

	public CloudRestoreDialog(GatewayConfig argGateway) {
			
		infoPanel = new JPanel();
		
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setBounds(100, 100, 370, 300);
		getContentPane().setLayout(new BorderLayout());
		infoPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(infoPanel, BorderLayout.CENTER);
		infoPanel.setLayout(null);
		
		backupDevice = argGateway;
		
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		
		manualButton = new JButton("Manual");
		manualButton.setActionCommand("manual");
		manualButton.addActionListener(this);
		buttonPane.add(manualButton);
		
		autoButton = new JButton("Auto");
		autoButton.setActionCommand("auto");
		autoButton.addActionListener(this);
		buttonPane.add(autoButton);
		
		cancelButton = new JButton("Cancel");
		cancelButton.setActionCommand("cancel");
		cancelButton.addActionListener(this);
		buttonPane.add(cancelButton);
		
		GatewayRecord gatewayRecord = SensorDatabase.findGateway(argGateway.getSerial());
		
		// With no record, both restore buttons are disabled and Cancel becomes the root pane's
		// default button, so pressing Enter only closes the dialog.
		if(gatewayRecord == null) { // backup device not found!

			this.getRootPane().setDefaultButton(cancelButton);
			
			autoButton.setEnabled(false);
			manualButton.setEnabled(false);
			
			JLabel lblNotFound = new JLabel("No Cloud-Backups available!");
			lblNotFound.setFont(new Font("Tahoma", Font.BOLD | Font.ITALIC, 20));
			lblNotFound.setBounds(10, 11, 414, 39);
			lblNotFound.setForeground(Color.RED);
			
			infoPanel.add(lblNotFound);
			
		}
		else { // backup device found!
			
			JLabel lblCloudbackupsAvailable = new JLabel("Cloud-Backups available:");
			lblCloudbackupsAvailable.setFont(new Font("Tahoma", Font.BOLD | Font.ITALIC, 20));
			lblCloudbackupsAvailable.setBounds(10, 11, 414, 39);
			infoPanel.add(lblCloudbackupsAvailable);
			
			JLabel lblManualBackup = new JLabel("Manual backup:");
			lblManualBackup.setFont(new Font("Tahoma", Font.PLAIN, 14));
			lblManualBackup.setBounds(10, 72, 249, 30);
			infoPanel.add(lblManualBackup);
			
			JLabel lblAutoBackup = new JLabel("Auto backup:");
			lblAutoBackup.setFont(new Font("Tahoma", Font.PLAIN, 14));
			lblAutoBackup.setBounds(10, 113, 249, 30);
			infoPanel.add(lblAutoBackup);
			
			// The time labels start at x 95 and are right-aligned in a 249-wide box, so their text
			// ends at x 344, to the right of the caption labels in the same rows.
			JLabel lblManualTime = new JLabel();
			lblManualTime.setHorizontalAlignment(SwingConstants.RIGHT);
			lblManualTime.setFont(new Font("Tahoma", Font.PLAIN, 14));
			lblManualTime.setBounds(95, 72, 249, 30);
			infoPanel.add(lblManualTime);
			
			JLabel lblAutoTime = new JLabel();
			lblAutoTime.setHorizontalAlignment(SwingConstants.RIGHT);
			lblAutoTime.setFont(new Font("Tahoma", Font.PLAIN, 14));
			lblAutoTime.setBounds(95, 113, 249, 30);		
			infoPanel.add(lblAutoTime);
			
			// A timestamp of 0 means there is no backup of that kind, so its button stays disabled
			// and actionPerformed can never be asked to restore a missing backup.
			if(gatewayRecord.getTimestampManual() == 0)  {
				manualButton.setEnabled(false);
				
				lblManualTime.setText("n/a");
			}
			else
				lblManualTime.setText(BitOps.formatTimestamp(gatewayRecord.getTimestampManual()));			
			
			if(gatewayRecord.getTimestampAuto() == 0) {
				autoButton.setEnabled(false);
				
				lblAutoTime.setText("n/a");
			}
			else
				lblAutoTime.setText(BitOps.formatTimestamp(gatewayRecord.getTimestampAuto()));				
				
			// The newer backup is shown in bold red; for example, manual 5000 and auto 3000
			// highlights the manual time. Equal values, including both 0, highlight neither.
			if(gatewayRecord.getTimestampManual() > gatewayRecord.getTimestampAuto()) {
				lblManualTime.setForeground(Color.RED);
				lblManualTime.setFont(new Font("Tahoma", Font.BOLD, 14));
			}
			else if(gatewayRecord.getTimestampAuto() > gatewayRecord.getTimestampManual()) {
				lblAutoTime.setForeground(Color.RED);
				lblAutoTime.setFont(new Font("Tahoma", Font.BOLD, 14));
			}
		}
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		
		String command = e.getActionCommand();
						
		// Commands come from the setActionCommand calls in the constructor; any other command
		// matches no case and is ignored.
		switch(command) {
		case "manual":
			
			// The third argument selects the backup kind: false restores the manual backup, true
			// in the auto case restores the automatic one; otherwise both branches are identical.
			if(Restorer.restore(backupDevice, backupDevice.getIpAddressString(), false)) { // success!
				
				int resultCode = JOptionPane.showConfirmDialog(AirConfig.getFrame(), "<html>Restore successful!<br>Do want to reboot the gateway?</html>", "Ok", JOptionPane.YES_NO_OPTION);
		    		
	    		if(resultCode == JOptionPane.YES_OPTION) // reboot device
	    			BroadcastSender.sendQuery(backupDevice.getSerial());
			
			}
			else { // error restoring configuration!			
				
				JOptionPane.showMessageDialog(AirConfig.getFrame(), "<html>Restore NOT successful.<br>Please try again!</html>", "Restore Error", JOptionPane.ERROR_MESSAGE);
			}
	    		
			// The dialog is disposed whether the restore succeeded or failed, so a retry needs a
			// new dialog.
			setVisible(false);
			dispose();
			
			break;
			
		case "auto":
			
			if(Restorer.restore(backupDevice, backupDevice.getIpAddressString(), true)) { // success!
				
				int resultCode = JOptionPane.showConfirmDialog(AirConfig.getFrame(), "<html>Restore successful!<br>Do want to reboot the gateway?</html>", "Ok", JOptionPane.YES_NO_OPTION);
		    		
	    		if(resultCode == JOptionPane.YES_OPTION) // reboot device
	    			BroadcastSender.sendQuery(backupDevice.getSerial());
			
			}
			else { // error restoring configuration!			
				
				JOptionPane.showMessageDialog(AirConfig.getFrame(), "<html>Restore NOT successful.<br>Please try again!</html>", "Restore Error", JOptionPane.ERROR_MESSAGE);
			}
			
			setVisible(false);
			dispose();
			
			break;
			
		case "cancel":

			setVisible(false);
			dispose();
			
			break;	
		}
		
	}
}
