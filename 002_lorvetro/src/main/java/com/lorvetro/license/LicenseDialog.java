/*
 * Shows the current license's status, expiry and user details in a modal dialog, and lets the user
 * enter a new key or start activation. loadLicense first tries a saved activated license under the
 * user's home directory, then a key file in the working directory, and calls refreshView. A
 * license is stored only when reading and validating it throw no exception. The change handler
 * validates and saves a typed key and removes the activated file. The activate handler hands the
 * license to ActivationWorker, which writes the activated text back and calls refreshView. Closing
 * the dialog ends the program when a loaded license is not valid.
 */
package com.lorvetro.license;

import com.license4j.License;
import com.license4j.LicenseValidator;
import com.license4j.ValidationStatus;
import com.lorvetro.tools.LanguageUtil;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;

/** 
	Provides a window to allow the user to view or modify the License Key and Activation status.
 */
public class LicenseDialog extends javax.swing.JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared with ActivationWorker for its error texts; every label, title and product value here
	 * is looked up in it, and a missing key yields null.
	 */
	static Properties language = LanguageUtil.getLanguage();

	/**
	 * pubKey goes to every validate call; internalKey goes only to the key-file step and the
	 * change-key validation.
	 */
	private final String pubKey = language.getProperty("License.pubKey");
	private final String internalKey = language.getProperty("License.internalString");
	
	/**
	 * Passed as the licenseId and machineId arguments of the text-file validation in loadLicense,
	 * and always null.
	 */
	private final String machineId = null;
	private final String licenseId = null;
	
	/**
	 * Product, edition and version are used only by the text-file validation in loadLicense.
	 */
	private final String productId = language.getProperty("License.productID");
	private final String edition = language.getProperty("License.edition");
	private final String version = language.getProperty("License.version");
	private final Date expiryDate = null;
	private final Date maintenanceDate = null;
	
	/**
	 * ActivationWorker writes the activated license text here on success, and
	 * changeButtonActionPerformed deletes this file when a new key is applied.
	 */
	final String licenseFilePath = System.getProperty("user.home") + "/airSpy/aCtext.lic";
	
	/**
	 * Null until a license loads; package-visible because ActivationWorker replaces it after
	 * activation.
	 */
	License license;
	
	/** Creates new form LicenseDialog
	 * @param parent	Parent frame
	 * @param modal		Ignored, the dialog is always modal
	 */
	public LicenseDialog( java.awt.Frame parent, boolean modal ) {
		// initComponents must run before the next two calls, since it creates the components and
		// packs the dialog to the size used for centering.
		super( parent, true );
		initComponents();
		setLocationRelativeTo( parent );
		// Stays hidden until refreshView finds a valid license that is not yet activated.
		activateButton.setVisible( false );
	}
	
	/**
	 * With a null license the dialog simply closes; any loaded license whose status is not
	 * LICENSE_VALID ends the JVM with status -1. Closing the window also comes here, through
	 * DISPOSE_ON_CLOSE.
	 */
	@Override
	public void dispose( ) {
		//  Close the app if the loaded license is not valid
		if (license != null && (license.getValidationStatus() != ValidationStatus.LICENSE_VALID) ) {
				System.exit( -1 );
		}
		super.dispose( );
	}	
	
	/** Retrieve the License and refresh the view
	 * @return	License object
	 */
	public final License loadLicense( ) {

		//  Try reading text file first
		try {
			// Only an exception (missing or unreadable file, or one thrown by validate) falls
			// through to the key file; a license returned with any validation status is kept and
			// returned.
			license = LicenseValidator.validate( FileUtils.readFileToString( new File(licenseFilePath)), pubKey, productId, edition, version, licenseId, machineId );
			refreshView( );
			return license;
		} catch ( Exception ex ) {
			System.out.println("License Text not found");
		}

		//  Try reading Key file next
		try {
			// Path is relative to the working directory with a backslash separator, the same path
			// the change handler writes.
			license = LicenseValidator.validate( FileUtils.readFileToString( new File("license\\aCkey.lic")), pubKey, internalKey,null, null,  0 );
			refreshView( );
			return license;
		} catch ( Exception ex ) {
			System.out.println("License Key not found");
		}

		// Both assignments are skipped on exception, so license keeps its previous value; on a
		// fresh dialog it is null and the view shows the no-license state.
		refreshView( );		// shows "no license"
		return null;
	}

	/** Update all the information in the dialog view
	 */
	final void refreshView( ) {

		//  Update License Status
		if (this.license != null) {
			// Only LICENSE_VALID is treated separately; every other status shows its enum name in
			// red and leaves the activate button as it was.
			switch ( license.getValidationStatus() ) {
				case LICENSE_VALID:
					// The not-activated branch writes days left into the expiry field, but the
					// expiry block below overwrites that text when the license text carries an
					// expiry date.
					if ( license.isActivationCompleted() ) {
						statusField.setText( language.getProperty("License.VALID.activated") );
						statusField.setForeground( java.awt.Color.GREEN );
						activateButton.setVisible( false );
					}
					else {
						statusField.setText( language.getProperty("License.VALID.nactivated") );
						expiryField.setText( language.getProperty("License.VALID.leftForActivation") + license.getLicenseActivationDaysRemaining( null ) );
						statusField.setForeground( java.awt.Color.red );
						expiryField.setForeground( java.awt.Color.red );
						activateButton.setVisible( true );
					}
					break;
				default:
					statusField.setText( license.getValidationStatus() + "" );
					statusField.setForeground( java.awt.Color.red );
					break;
			}

			// Without license text the user fields are blanked, while the expiry field keeps
			// whatever it last showed.
			if (license.getLicenseText() != null) {

				//  Update User Info
				if (license.getLicenseText().getLicenseExpireDate()!= null) {
					// Formatted in the default time zone.
					expiryField.setText( new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format( license.getLicenseText().getLicenseExpireDate()));
					// The color is judged against the time of this refresh and changes only when
					// refreshView runs again.
					if (license.getLicenseText().getLicenseExpireDate().before(new Date() )) {
						expiryField.setForeground( Color.red );
					} else {
						expiryField.setForeground( Color.GREEN );
					}
				}

				// Null user values become empty strings so no field keeps text from an earlier
				// license.
				nameField.setText( license.getLicenseText().getUserFullName( ) == null ? "" : license.getLicenseText().getUserFullName( ) );
				emailField.setText( license.getLicenseText().getUserEMail( ) == null ? "" : license.getLicenseText().getUserEMail( ) );
				companyField.setText( license.getLicenseText().getUserCompany( ) == null ? "" : license.getLicenseText().getUserCompany( ) );
			} else {
				nameField.setText( "" );
				emailField.setText( "" );
				companyField.setText( "" );
			}

		} else {
			//  No license loaded
			statusField.setText( language.getProperty("License.NA") );
			statusField.setForeground( java.awt.Color.red );

			//  Remove User Details
			nameField.setText( "" );
			emailField.setText( "" );
			companyField.setText( "" );
		}		
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed"
	// desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		infoPanel = new javax.swing.JPanel();
		statusLabel = new javax.swing.JLabel();
		expiryLabel = new javax.swing.JLabel();
		expiryField = new javax.swing.JTextField();
		statusField = new javax.swing.JTextField();
		closeButton = new javax.swing.JButton();
		userPanel = new javax.swing.JPanel();
		nameLabel = new javax.swing.JLabel();
		nameField = new javax.swing.JTextField();
		emailLabel = new javax.swing.JLabel();
		emailField = new javax.swing.JTextField();
		companyField = new javax.swing.JTextField();
		companyLabel = new javax.swing.JLabel();
		changeButton = new javax.swing.JButton();
		activateButton = new javax.swing.JButton();
		messageLabel = new javax.swing.JLabel();

		// Routes the window's close box through the overridden dispose, so it applies the same
		// exit check as the close button.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(language.getProperty("License.GUI.Title")); // NOI18N

		infoPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(language.getProperty("License.GUI.Border1"))); // NOI18N

		statusLabel.setText( language.getProperty("License.GUI.lblStatus") ); // NOI18N

		expiryLabel.setText( language.getProperty("License.GUI.lblExpDate") ); // NOI18N

		expiryField.setEditable(false);

		statusField.setEditable(false);

		javax.swing.GroupLayout infoPanelLayout = new javax.swing.GroupLayout(infoPanel);
		infoPanel.setLayout(infoPanelLayout);
		// Labels align right in one column with their read-only fields in the next, after a
		// 20-pixel left margin.
		infoPanelLayout.setHorizontalGroup(infoPanelLayout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(infoPanelLayout.createSequentialGroup().addGap(20, 20, 20)
						.addGroup(infoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
								.addComponent(expiryLabel).addComponent(statusLabel))
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(infoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addComponent(expiryField).addComponent(statusField)).addContainerGap()));
		infoPanelLayout.setVerticalGroup(infoPanelLayout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(infoPanelLayout.createSequentialGroup().addContainerGap()
						.addGroup(infoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(statusLabel).addComponent(statusField, javax.swing.GroupLayout.PREFERRED_SIZE,
										javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
						.addGroup(infoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(expiryLabel).addComponent(expiryField, javax.swing.GroupLayout.PREFERRED_SIZE,
										javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
						.addContainerGap()));

		closeButton.setText( language.getProperty("License.GUI.btnClose") ); // NOI18N
		closeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				closeButtonActionPerformed(evt);
			}
		});

		userPanel.setBorder(javax.swing.BorderFactory
				.createTitledBorder( language.getProperty("License.GUI.Border2")) ); // NOI18N

		nameLabel.setText( language.getProperty("License.GUI.lblName") ); // NOI18N

		nameField.setEditable(false);

		emailLabel.setText( language.getProperty("License.GUI.lblEmail") ); // NOI18N

		emailField.setEditable(false);

		companyField.setEditable(false);

		companyLabel.setText( language.getProperty("License.GUI.lblCompany") ); // NOI18N

		javax.swing.GroupLayout userPanelLayout = new javax.swing.GroupLayout(userPanel);
		userPanel.setLayout(userPanelLayout);
		// Same two-column pattern as the info panel, with an 87-pixel left gap and the name, email
		// and company rows stacked at preferred height.
		userPanelLayout.setHorizontalGroup(userPanelLayout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, userPanelLayout
						.createSequentialGroup().addGap(87, 87, 87)
						.addGroup(userPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addComponent(nameLabel, javax.swing.GroupLayout.Alignment.TRAILING)
								.addComponent(emailLabel, javax.swing.GroupLayout.Alignment.TRAILING)
								.addComponent(companyLabel, javax.swing.GroupLayout.Alignment.TRAILING))
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(userPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addComponent(nameField, javax.swing.GroupLayout.Alignment.TRAILING)
								.addComponent(emailField, javax.swing.GroupLayout.Alignment.TRAILING)
								.addComponent(companyField, javax.swing.GroupLayout.Alignment.TRAILING))
						.addContainerGap()));
		userPanelLayout.setVerticalGroup(userPanelLayout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(userPanelLayout.createSequentialGroup().addContainerGap()
						.addGroup(userPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(nameLabel).addComponent(nameField, javax.swing.GroupLayout.PREFERRED_SIZE,
										javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
						.addGroup(userPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(emailLabel).addComponent(emailField, javax.swing.GroupLayout.PREFERRED_SIZE,
										javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
						.addGroup(userPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(companyLabel)
								.addComponent(companyField, javax.swing.GroupLayout.PREFERRED_SIZE,
										javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
						.addContainerGap()));

		changeButton.setText( language.getProperty("License.GUI.btnChange") ); // NOI18N
		changeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				changeButtonActionPerformed(evt);
			}
		});

		activateButton.setText( language.getProperty("License.GUI.btnActivate") ); // NOI18N
		activateButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				activateButtonActionPerformed(evt);
			}
		});

		messageLabel.setForeground(java.awt.Color.red);
		messageLabel.setText(" ");

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// The bottom row puts the stretching message label before the activate, change and close
		// buttons; both panels span the full width.
		layout.setHorizontalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup().addContainerGap()
						.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addComponent(infoPanel, javax.swing.GroupLayout.DEFAULT_SIZE,
										javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout
										.createSequentialGroup().addComponent(messageLabel,
												javax.swing.GroupLayout.DEFAULT_SIZE, 117, Short.MAX_VALUE)
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(activateButton)
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(changeButton)
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(closeButton))
								.addComponent(userPanel, javax.swing.GroupLayout.DEFAULT_SIZE,
										javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));
		// Only the user panel can grow vertically; the info panel and the button row keep their
		// preferred heights.
		layout.setVerticalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup().addContainerGap()
						.addComponent(infoPanel, javax.swing.GroupLayout.PREFERRED_SIZE,
								javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addGap(18, 18, 18)
						.addComponent(userPanel, javax.swing.GroupLayout.DEFAULT_SIZE,
								javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
						.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
								.addComponent(closeButton).addComponent(changeButton).addComponent(activateButton)
								.addComponent(messageLabel))
						.addContainerGap()));

		// Gives the three buttons one common height.
		layout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] { activateButton, changeButton,
				closeButton });

		// Sizes the dialog to the layout's preferred size, which the constructor then centers on
		// the parent.
		pack();
	}// </editor-fold>//GEN-END:initComponents

	private void activateButtonActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_activateButtonActionPerformed
		//  Start background thread for activation
		ActivationWorker activator = new ActivationWorker( this );
		// done is queued on this same event thread, so it cannot run before this handler returns;
		// ActivationWorker's re-enable therefore always follows the disable below.
		activator.execute( );

		//  Announce activation status and prevent more handling
		messageLabel.setText( language.getProperty("License.GUI.lblActivating") );
		activateButton.setEnabled( false );
		changeButton.setEnabled( false );

	}// GEN-LAST:event_activateButtonActionPerformed

	private void changeButtonActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_changeButtonActionPerformed
		//  Display dialog for entry of new key
		String licenseString = JOptionPane.showInputDialog(null, language.getProperty("License.GUI.btnChange.Text"), language.getProperty("License.GUI.btnChange.Title"), JOptionPane.QUESTION_MESSAGE);

		//  If not cancelled
		if ( licenseString != null ) {
			// Removes surrounding whitespace, such as from a pasted key, before both validation
			// and saving.
			licenseString = licenseString.trim( );

			//  Validate new key
			License newLicense = LicenseValidator.validate(licenseString, pubKey, internalKey, null,null,0);
			// Uses the same validation overload and keys as the key-file step of loadLicense; an
			// invalid key leaves the current license and both files untouched and only shows the
			// status in an error box.
			if (newLicense.getValidationStatus() == ValidationStatus.LICENSE_VALID) {
				
				//  If it succeeds, apply new key
				license				= newLicense;
				// Deleting the activated file makes the next loadLicense fall back to the key
				// file; an IOException from the write skips the delete and is only logged.
				try {					
					//  Save the new key and delete the activated license text file
					FileUtils.writeStringToFile(new File("license\\aCkey.lic"),licenseString);
					FileUtils.deleteQuietly(new File(licenseFilePath));					
				} catch ( IOException ex ) {
					Logger.getLogger( LicenseDialog.class.getName( ) ).log( Level.SEVERE, null, ex );
				}
				// A valid but unactivated new key makes the activate button appear here.
				refreshView( );
			} else {
				//  If it fails, report to user			
				JOptionPane.showMessageDialog(null, language.getProperty("License.GUI.btnChange.ErrorText") + newLicense.getValidationStatus(), language.getProperty("License.GUI.btnChange.ErrorTitle"), JOptionPane.ERROR_MESSAGE);
			}
		}
	}// GEN-LAST:event_changeButtonActionPerformed

	private void closeButtonActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_closeButtonActionPerformed
		// Goes through the overridden dispose, so an invalid loaded license ends the program.
		this.dispose( );
	}// GEN-LAST:event_closeButtonActionPerformed

	// Variables declaration - do not modify//GEN-BEGIN:variables
	javax.swing.JButton activateButton;
	/**
	 * Package-visible, like activateButton and messageLabel, so ActivationWorker can reset it
	 * after activation.
	 */
	javax.swing.JButton changeButton;
	private javax.swing.JButton closeButton;
	private javax.swing.JTextField companyField;
	private javax.swing.JLabel companyLabel;
	private javax.swing.JTextField emailField;
	private javax.swing.JLabel emailLabel;
	private javax.swing.JTextField expiryField;
	private javax.swing.JLabel expiryLabel;
	private javax.swing.JPanel infoPanel;
	javax.swing.JLabel messageLabel;
	private javax.swing.JTextField nameField;
	private javax.swing.JLabel nameLabel;
	private javax.swing.JTextField statusField;
	private javax.swing.JLabel statusLabel;
	private javax.swing.JPanel userPanel;
	// End of variables declaration//GEN-END:variables

}
