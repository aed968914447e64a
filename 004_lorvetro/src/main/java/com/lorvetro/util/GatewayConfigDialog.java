package com.lorvetro.util;

import com.lorvetro.gui.AirConfig;
import com.lorvetro.gui.gateway.GatewayConfig;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.EtchedBorder;

/**
* Modal dialog asking for the password of a gateway that is not yet configured;
* OK stores the password with the gateway, which logs in to request its configuration.
 */

public final class GatewayConfigDialog extends JDialog implements ActionListener {
  private static final long serialVersionUID = 1L;

  private GatewayConfig gateway;
  private JPasswordField passwordField;

  public GatewayConfigDialog(GatewayConfig gateway) {
    this.gateway = gateway;
    setTitle("Gateway login");
    setIconImage(SensorImages.airConfigIcon());
    JPanel contentPanel = new JPanel();
    contentPanel.setLayout(null);
    WizardHeader header = new WizardHeader();
    header.setBounds(0, 0, 395, 60);
    header.setImage(SensorImages.airConfigIcon());
    header.setHeader("Gateway 0x" + gateway.getSerial());
    header.setSubtitle("Please enter the gateway password");
    contentPanel.add(header);
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(null);
    buttonPanel.setBounds(0, 58, 395, 100);
    buttonPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
    JLabel passwordLabel = new JLabel("Password:");
    passwordLabel.setBounds(15, 15, 80, 25);
    buttonPanel.add(passwordLabel);
    passwordField = new JPasswordField();
    passwordField.setBounds(100, 15, 280, 25);
    passwordField.setActionCommand("ok");
    passwordField.addActionListener(this);
    buttonPanel.add(passwordField);
    JButton okButton = new JButton("OK");
    okButton.setBounds(170, 55, 100, 30);
    okButton.setActionCommand("ok");
    okButton.addActionListener(this);
    buttonPanel.add(okButton);
    JButton cancelButton = new JButton("Cancel");
    cancelButton.setBounds(280, 55, 100, 30);
    cancelButton.setActionCommand("cancel");
    cancelButton.addActionListener(this);
    buttonPanel.add(cancelButton);
    contentPanel.add(buttonPanel);
    this.setContentPane(contentPanel);
    this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    this.setResizable(false);
    this.setSize(400, 190);
    this.setLocationRelativeTo(AirConfig.getFrame());
    this.setModal(true);
  }

  public final void actionPerformed(ActionEvent e) {
    if (e.getActionCommand().equals("ok")) {
      gateway.setPasswordKey(new String(passwordField.getPassword()));
    }
    this.setVisible(false);
    dispose();
  }
}
