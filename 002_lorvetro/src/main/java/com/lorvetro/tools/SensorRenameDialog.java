/*
 * Modal dialog that shows a sensor's hex ID and profile in a header, with two titled fields
 * prefilled with its current short and long description. Both buttons route through
 * actionPerformed. "OK" writes the trimmed texts back to the sensor, and either button then hides
 * and disposes the dialog. Because the dialog is modal, a caller's setVisible(true) blocks until
 * it closes.
 */
package com.lorvetro.tools;

import com.lorvetro.core.Sensor;
import com.lorvetro.gui.AirSpy;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

// Modal dialog that edits a sensor's short and long description; "OK" writes them back to the sensor.
public final class SensorRenameDialog extends JDialog implements ActionListener {
   private static final long serialVersionUID = -2378015429437731907L;
   /**
    * The sensor is changed only when "OK" is pressed, never on "Close" or on closing the window.
    */
   private Sensor sensor;
   private JTextField shortField = new JTextField();
   private JTextField longField = new JTextField();

   public SensorRenameDialog(Sensor sensor) {
      this.sensor = sensor;
      this.setTitle(LanguageUtil.getLanguage().getProperty("SensorScrollPane.Menu.Rename"));
      WizardHeader header = new WizardHeader();
      header.setImage(IconLoader.getOemSoftwareIcon());
      header.setHeaderText("Sensor " + sensor.getHexId());
      header.setDetailText(sensor.getProfile());
      this.shortField.setText(sensor.getShortDesc());
      this.longField.setText(sensor.getLongDesc());
      this.shortField.setBorder(BorderFactory.createTitledBorder("Short description"));
      this.longField.setBorder(BorderFactory.createTitledBorder("Long description"));
      JPanel fieldPanel = new JPanel(new GridLayout(2, 1));
      fieldPanel.add(this.shortField);
      fieldPanel.add(this.longField);
      JPanel buttonPanel = new JPanel();
      buttonPanel.add(this.createButton("OK", "ok"));
      buttonPanel.add(this.createButton("Close", "close"));
      this.getContentPane().add(header, BorderLayout.NORTH);
      this.getContentPane().add(fieldPanel, BorderLayout.CENTER);
      this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
      // Component 0 is the "OK" button because it is added first, so Enter triggers a save.
      this.getRootPane().setDefaultButton((JButton) buttonPanel.getComponent(0));
      // 2 is WindowConstants.DISPOSE_ON_CLOSE; closing the window by its frame discards edits just
      // like "Close".
      this.setDefaultCloseOperation(2);
      this.setSize(444, 260);
      this.setLocationRelativeTo(AirSpy.getMainPanel());
      this.setModal(true);
   }

   private JButton createButton(String text, String actionCommand) {
      JButton button = new JButton(text);
      button.setActionCommand(actionCommand);
      button.addActionListener(this);
      return button;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      // Any other command, here "close", skips the write and only closes.
      if(e.getActionCommand().equals("ok")) {
         // Surrounding blanks are dropped, so a field of only spaces is saved as an empty
         // description.
         this.sensor.setDescription(this.shortField.getText().trim(), this.longField.getText().trim());
      }

      this.setVisible(false);
      this.dispose();
   }
}
