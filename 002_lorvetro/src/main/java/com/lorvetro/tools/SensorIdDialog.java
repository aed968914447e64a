/*
 * Runs a modal dialog in which the user enters an ID for a new sensor of a given profile.
 * Components are built lazily by getter methods: the main panel pulls in a header, an example ID
 * row and an input row, plus a button row. A custom document on the input field rejects any
 * keystroke that would make the text unparseable. parseEnOceanId, shared by that filter and the
 * Create handler, accepts decimal or 0x-prefixed hex up to 32 bits. Create registers a new Sensor
 * with SensorRegistry and disposes the dialog, while Close only disposes it.
 */
package com.lorvetro.tools;

import com.lorvetro.core.Sensor;
import com.lorvetro.core.SensorRegistry;
import com.lorvetro.gui.AirSpy;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public final class SensorIdDialog extends JDialog implements ActionListener {
   private static final long serialVersionUID = 3124515714752308336L;
   private JPanel mainPanel;
   private WizardHeader sensorView;
   private JPanel idPanel;
   private JPanel buttonPanel;
   private JButton createButton;
   private JButton closeButton;
   private JPanel exampleIdPanel = null;
   private JPanel newIdPanel = null;
   private JTextField exampleField = null;
   private JTextField newIdField = null;
   /**
    * The profile name given by the caller; it is attached to every Sensor this dialog creates.
    */
   private String profile = null;

   public SensorIdDialog(String profile) {
      this.setTitle("Sensor-ID");
      this.profile = profile;
      this.setSize(444, 353);
      this.setContentPane(this.getMainPanel());
      // 2 is DISPOSE_ON_CLOSE, so the window-close button disposes the dialog just as the Close
      // button does.
      this.setDefaultCloseOperation(2);
      // pack replaces the 444x353 size with the preferred size. The packed size then becomes the
      // minimum, and the dialog is not resizable.
      this.pack();
      this.setMinimumSize(this.getSize());
      this.setResizable(false);
      this.addWindowListener(new WindowAdapter() {
         @Override
         public final void windowClosed(WindowEvent event) {
         }
      });
      this.setLocationRelativeTo(AirSpy.getMainPanel());
      // Being modal, a later setVisible(true) blocks the caller until the dialog is hidden by one
      // of the buttons or the window close.
      this.setModal(true);
   }

   /**
    * Lays out three rows in one column: the header on row 0, the ID panel on row 1 (fill BOTH with
    * weight 1, so it takes all spare space) and the buttons on row 2 (fill HORIZONTAL).
    */
   private JPanel getMainPanel() {
      if(this.mainPanel == null) {
         GridBagConstraints buttonConstraints;
         (buttonConstraints = new GridBagConstraints()).gridx = 0;
         buttonConstraints.fill = 2;
         buttonConstraints.gridy = 2;
         GridBagConstraints idConstraints;
         (idConstraints = new GridBagConstraints()).gridx = 0;
         idConstraints.fill = 1;
         idConstraints.weightx = 1.0D;
         idConstraints.weighty = 1.0D;
         idConstraints.gridy = 1;
         GridBagConstraints headerConstraints;
         (headerConstraints = new GridBagConstraints()).gridx = 0;
         headerConstraints.fill = 2;
         headerConstraints.gridy = 0;
         this.mainPanel = new JPanel();
         this.mainPanel.setLayout(new GridBagLayout());
         this.mainPanel.add(this.getSensorView(), headerConstraints);
         this.mainPanel.add(this.getIdPanel(), idConstraints);
         this.mainPanel.add(this.getButtonPanel(), buttonConstraints);
      }

      return this.mainPanel;
   }

   private WizardHeader getSensorView() {
      if(this.sensorView == null) {
         this.sensorView = new WizardHeader();
         this.sensorView.setImage(IconLoader.getOemSoftwareIcon());
         this.sensorView.setHeaderText("Create new EnOcean Sensor");
         this.sensorView.setDetailText("DEC/HEX ID");
      }

      return this.sensorView;
   }

   private JPanel getIdPanel() {
      if(this.idPanel == null) {
         GridBagConstraints newIdConstraints;
         (newIdConstraints = new GridBagConstraints()).gridx = 0;
         newIdConstraints.fill = 2;
         newIdConstraints.weightx = 1.0D;
         newIdConstraints.gridy = 1;
         GridBagConstraints exampleConstraints;
         (exampleConstraints = new GridBagConstraints()).gridx = 0;
         exampleConstraints.fill = 2;
         exampleConstraints.weightx = 1.0D;
         exampleConstraints.gridy = 0;
         GridBagConstraints centeredConstraints;
         (centeredConstraints = new GridBagConstraints()).gridx = 0;
         centeredConstraints.fill = 2;
         centeredConstraints.anchor = 10;
         centeredConstraints.weighty = 0.0D;
         centeredConstraints.gridy = 1;
         GridBagConstraints topConstraints;
         (topConstraints = new GridBagConstraints()).gridx = 0;
         topConstraints.fill = 2;
         topConstraints.weightx = 1.0D;
         topConstraints.gridy = 0;
         this.idPanel = new JPanel();
         this.idPanel.setLayout(new GridBagLayout());
         // Etched border type 1 is LOWERED; the same style frames the button panel and the titled
         // sub-panels.
         this.idPanel.setBorder(BorderFactory.createEtchedBorder(1));
         // The example sits on row 0 and the input on row 1, both stretched horizontally with
         // weightx 1.
         this.idPanel.add(this.getExampleIdPanel(), exampleConstraints);
         this.idPanel.add(this.getNewIdPanel(), newIdConstraints);
      }

      return this.idPanel;
   }

   private JPanel getExampleIdPanel() {
      if(this.exampleIdPanel == null) {
         GridBagConstraints fieldConstraints;
         (fieldConstraints = new GridBagConstraints()).fill = 2;
         fieldConstraints.gridy = 0;
         fieldConstraints.weightx = 1.0D;
         fieldConstraints.gridx = 0;
         this.exampleIdPanel = new JPanel();
         this.exampleIdPanel.setLayout(new GridBagLayout());
         // The titled border uses default justification (0), the title at the top (2) and plain
         // 11-point Tahoma in dark grey.
         this.exampleIdPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(1), "Example", 0, 2, new Font("Tahoma", 0, 11), new Color(59, 59, 59)));
         this.exampleIdPanel.add(this.getExampleField(), fieldConstraints);
      }

      return this.exampleIdPanel;
   }

   private JTextField getExampleField() {
      if(this.exampleField == null) {
         this.exampleField = new JTextField();
         this.exampleField.setEditable(false);
         // The fixed example value is shown in decimal and hex. The field is read-only and not
         // focusable, so Tab skips it and goes straight to the input field.
         this.exampleField.setText(String.format("%d / 0x%s", new Object[]{Integer.valueOf(427289830), ByteUtil.toHex(427289830, false)}));
         this.exampleField.setFocusable(false);
      }

      return this.exampleField;
   }

   private JPanel getNewIdPanel() {
      if(this.newIdPanel == null) {
         GridBagConstraints fieldConstraints;
         (fieldConstraints = new GridBagConstraints()).fill = 2;
         fieldConstraints.gridy = 0;
         fieldConstraints.weightx = 1.0D;
         fieldConstraints.gridx = 0;
         this.newIdPanel = new JPanel();
         this.newIdPanel.setLayout(new GridBagLayout());
         this.newIdPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(1), "New Sensor-ID", 0, 2, new Font("Tahoma", 0, 11), new Color(59, 59, 59)));
         this.newIdPanel.add(this.getNewIdField(), fieldConstraints);
      }

      return this.newIdPanel;
   }

   private JTextField getNewIdField() {
      if(this.newIdField == null) {
         this.newIdField = new JTextField();
         // The custom document replaces the default one, so every typed or pasted string passes
         // the ID check before it is stored.
         this.newIdField.setDocument(new SensorIdDialog.IdInputDocument(this.newIdField));
      }

      return this.newIdField;
   }

   private JPanel getButtonPanel() {
      if(this.buttonPanel == null) {
         GridBagConstraints closeConstraints;
         (closeConstraints = new GridBagConstraints()).insets = new Insets(5, 0, 5, 5);
         GridBagConstraints createConstraints;
         (createConstraints = new GridBagConstraints()).insets = new Insets(5, 5, 5, 5);
         createConstraints.weightx = 1.0D;
         createConstraints.weighty = 0.0D;
         // weightx 1 with anchor 13 (EAST) pushes Create to the right edge of its cell, so Close
         // sits directly after it.
         createConstraints.anchor = 13;
         this.buttonPanel = new JPanel();
         this.buttonPanel.setLayout(new GridBagLayout());
         this.buttonPanel.setBorder(BorderFactory.createEtchedBorder(1));
         this.buttonPanel.add(this.getCreateButton(), createConstraints);
         this.buttonPanel.add(this.getCloseButton(), closeConstraints);
      }

      return this.buttonPanel;
   }

   private JButton getCreateButton() {
      if(this.createButton == null) {
         this.createButton = new JButton();
         this.createButton.setText("Create");
         this.createButton.setPreferredSize(new Dimension(100, 25));
         this.createButton.setMaximumSize(new Dimension(100, 24));
         this.createButton.setMinimumSize(new Dimension(100, 24));
         // The command strings are the keys matched in actionPerformed; changing one here requires
         // changing it there too.
         this.createButton.setActionCommand("create");
         this.createButton.addActionListener(this);
      }

      return this.createButton;
   }

   private JButton getCloseButton() {
      if(this.closeButton == null) {
         this.closeButton = new JButton();
         this.closeButton.setText("Close");
         this.closeButton.setPreferredSize(new Dimension(100, 25));
         this.closeButton.setMaximumSize(new Dimension(100, 24));
         this.closeButton.setMinimumSize(new Dimension(100, 24));
         this.closeButton.setActionCommand("close");
         this.closeButton.addActionListener(this);
      }

      return this.closeButton;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      String actionCommand = e.getActionCommand();
      // Each case value is the hash of one command string, and the equals check confirms it. An
      // unknown or colliding command returns without closing the dialog.
      switch(actionCommand.hashCode()) {
      case -1352294148:
         if(!actionCommand.equals("create")) {
            return;
         }

         long sensorId;
         try {
            // A parse failure is mapped to 0 so that a single check below handles both a bad
            // format and a zero ID.
            sensorId = parseEnOceanId(this.getNewIdField().getText());
         } catch (NumberFormatException ex) {
            sensorId = 0L;
         }

         // Empty text, "0" and a bare "0x" all end up as 0 and are rejected here. The dialog stays
         // open so the user can correct the value.
         if(sensorId == 0L) {
            JOptionPane.showMessageDialog(this, "Illegal EnOcean-ID!");
            return;
         }

         // After registration, the break falls through to the shared hide-and-dispose step.
         SensorRegistry.addRecord(new Sensor(sensorId, this.profile));
         break;
      case 94756344:
         if(!actionCommand.equals("close")) {
            return;
         }

         break;
      default:
         return;
      }

      // Reached only from a successful Create or from Close.
      this.setVisible(false);
      this.dispose();
   }

   // Accepts a decimal or "0x"-prefixed hex ID; values above 32 bits are rejected.
   private static long parseEnOceanId(String text) throws NumberFormatException {
      // For example, "0x1A" gives 26 and "123" gives 123, while empty text throws
      // NumberFormatException from Long.parseLong.
      long id = 0L;
      // The prefix test ignores case, so "0X1a" is parsed as hex too.
      if(text.toLowerCase().startsWith("0x")) {
         // A bare prefix skips parsing and returns 0, which lets the input filter accept "0x"
         // while the user is still typing.
         if(text.length() > 2) {
            // 4294967295 is the largest unsigned 32-bit value, so "0xFFFFFFFF" passes and
            // "0x100000000" throws.
            if((id = Long.parseLong(text.substring(2), 16)) > 4294967295L) {
               throw new NumberFormatException();
            }
         }
      } else if((id = Long.parseLong(text, 10)) > 4294967295L) {
         throw new NumberFormatException();
      }

      return id;
   }

   // Rejects typed input that would not leave a parseable ID in the field.
   private static final class IdInputDocument extends PlainDocument {
      private static final long serialVersionUID = -975692186695030670L;
      /**
       * The field whose current text is read for each check; it is the same field this document is
       * installed on.
       */
      private JTextField textField;

      public IdInputDocument(JTextField textField) {
         this.textField = textField;
      }

      @Override
      public final void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
         // A null string inserts nothing.
         if(str != null) {
            String lowerStr = str.toLowerCase();
            String currentText = this.textField.getText().toLowerCase();
            // The check appends the new string to the whole current text. For example, "0x1"
            // followed by a typed "g" gives "0x1g", which fails as hex, and a leading "x" fails as
            // decimal.
            String combined = new StringBuilder(String.valueOf(currentText)).append(lowerStr).toString();

            try {
               SensorIdDialog.parseEnOceanId(combined);
            } catch (Exception ex) {
               // The rejected text is dropped, so the field keeps its old content and flashes red
               // as feedback.
               ByteUtil.flash(this.textField, Color.RED, 2);
               return;
            }

            // The original string is inserted, not the lowercased copy, so the letter case the
            // user typed is kept.
            super.insertString(offset, str, attr);
         }
      }
   }
}
