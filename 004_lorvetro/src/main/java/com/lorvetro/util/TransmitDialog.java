/*
 * Shows a fixed-size, non-modal window with a WizardHeader above a panel holding a single OK
 * button. The header carries the application icon and a prompt to press the device's PING button.
 * The dialog listens to its own button, and the OK action hides and disposes it; closing the
 * window disposes it as well.
 */
package com.lorvetro.util;

import com.lorvetro.gui.AirConfig;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

/**
* Non-modal dialog asking the user to press the PING button on the device
* so that the configuration is transmitted.
 */

public final class TransmitDialog extends JDialog implements ActionListener {
  private static final long serialVersionUID = 1711625397641361564L;

  private JPanel    contentPanel	= null;
  private WizardHeader	header;
  private JPanel		buttonPanel		= null;
  private JButton		okButton		  = null;
  private String		headerMessage;
  private String		detailMessage;

  public TransmitDialog() {
    // Set up dialog.
    setTitle("Transmit configuration");
    setIconImage(SensorImages.airConfigIcon());
    headerMessage = "Please press PING button on device";
    detailMessage = "to send configuration";
    // Set up main panel.
    contentPanel = new JPanel();
    // With a null layout every child needs explicit bounds, which the setBounds, setSize and
    // setLocation calls below provide.
    contentPanel.setLayout(null);
    header = new WizardHeader();
    header.setBounds(0, 0, 595, 60);
    header.setImage(SensorImages.airConfigIcon());
    header.setHeader(headerMessage);
    header.setSubtitle(detailMessage);
    contentPanel.add(header);
    // Set up button panel.
    buttonPanel = new JPanel();
    buttonPanel.setSize(595, 60);
    // The header fills the top 60 pixels and this panel starts at y 58, so the two overlap by 2
    // pixels.
    buttonPanel.setLocation(0, 58);
    buttonPanel.setLayout(null);
    buttonPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
    okButton = new JButton();
    okButton.setSize(100, 30);
    okButton.setLocation(482, 15);
    okButton.setText("OK");
    okButton.setPreferredSize(new Dimension(100, 25));
    okButton.setMaximumSize(new Dimension(100, 24));
    okButton.setMinimumSize(new Dimension(100, 24));
    okButton.setActionCommand("close");
    okButton.addActionListener(this);
    buttonPanel.add(okButton);
    contentPanel.add(buttonPanel);
    this.setContentPane(contentPanel);
    // Closing the window disposes the dialog, just as the OK button does.
    this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    this.setResizable(false);
    this.addWindowListener(new WindowAdapter() {
      public final void windowClosed(WindowEvent e) {
    }
  });
    this.setSize(600, 146);
    this.setLocationRelativeTo(AirConfig.getContentPanel());
    // Non-modal, so showing the dialog does not block its caller, and the rest of the application
    // stays usable.
    this.setModal(false);
  }

  public final void actionPerformed(ActionEvent e) {
    String cmd = e.getActionCommand();
    // The hash code only preselects the case; the equals check decides, so a different command
    // with the same hash does nothing.
    switch (cmd.hashCode()) {
      case 94756344:
        if (cmd.equals("close")) {
            this.setVisible(false);
            dispose();
          }
    }
  }

}
