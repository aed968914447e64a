/*
 * Runs license auto-activation off the Swing event thread for a LicenseDialog and applies the
 * result back on it. The dialog disables its activate and change buttons before starting the
 * worker. doInBackground passes the dialog's license to LicenseValidator.autoActivate. done then
 * either keeps, saves and shows the activated license or reports the returned status, and
 * afterwards clears the message and re-enables both buttons.
 */
package com.lorvetro.license;

import com.license4j.ActivationStatus;
import com.license4j.License;
import com.license4j.LicenseValidator;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.apache.commons.io.FileUtils;

/** Background process to perform the auto activation procedure
 */
final class ActivationWorker extends SwingWorker {
	private LicenseDialog dialog			= null;

	ActivationWorker( final LicenseDialog parent ) {
		dialog					= parent;
	}

	@Override
	protected final Object doInBackground( ) throws Exception {
		final String serverUrl = "http://activation-server.example:8090/algas/autoactivate";
		return LicenseValidator.autoActivate( dialog.license, serverUrl );
	}

	@Override
	protected final void done( ) {
		//  Get the result from the background activation processing
		try {
			// get does not block here, because done runs only after doInBackground has finished;
			// an exception from autoActivate arrives as the ExecutionException logged below.
			final License validAcLicense = (License) get( );
			if (validAcLicense.getActivationStatus() == ActivationStatus.ACTIVATION_COMPLETED ) {
				dialog.license	= validAcLicense;
				try {
					//  Save the activated license text
					FileUtils.writeStringToFile(new File(dialog.licenseFilePath),dialog.license.getLicenseString());
				} catch ( IOException ex ) {
					Logger.getLogger( LicenseDialog.class.getName( ) ).log( Level.SEVERE, null, ex );
				}
				dialog.refreshView( );
			} else {
				JOptionPane.showMessageDialog(null, LicenseDialog.language.getProperty("License.GUI.btnActivate.ErrorText") + validAcLicense.getActivationStatus(), LicenseDialog.language.getProperty("License.GUI.btnActivate.ErrorTitle"), JOptionPane.ERROR_MESSAGE);
			}
		} catch ( InterruptedException ex ) {
			Logger.getLogger( LicenseDialog.class.getName( ) ).log( Level.SEVERE, null, ex );
		} catch ( ExecutionException ex ) {
			Logger.getLogger( LicenseDialog.class.getName( ) ).log( Level.SEVERE, null, ex );
		}

		//  Remove activation status notification and re-enable handling
		dialog.messageLabel.setText( "" );
		// These resets run after the success, failure and logged-exception paths alike, undoing
		// what the dialog's activate handler disabled.
		dialog.activateButton.setEnabled( true );
		dialog.changeButton.setEnabled( true );
	}
}
