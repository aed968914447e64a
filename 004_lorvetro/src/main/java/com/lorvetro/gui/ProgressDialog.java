package com.lorvetro.gui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.SwingWorker.StateValue;
import javax.swing.border.EtchedBorder;

import com.lorvetro.util.WizardHeader;

/**
 * Display a progress bar for a {@link SwingWorker SwingWorker} Thread.
 */
public final class ProgressDialog<T,V> extends JDialog implements PropertyChangeListener {

	private static final long serialVersionUID = 4904913850014784350L;

	private SwingWorker<T,V> worker;
	private JProgressBar progressBar;
	private WizardHeader header;
	private int max = 100;

	/**
	 * Default constructor
	 * 
	 */
	public ProgressDialog() {
		// With no worker, no property events arrive, so this dialog never shows or closes by
		// itself.
		this(null, null, null, false);
	}

	/**
	 * Create a progress dialog
	 * @param owner the owner of this dialog
	 * @param title the title of the dialog
	 * @param task the SwingWorker we are associated with
	 * @param cancelable currently unused
	 */
	public ProgressDialog(Window owner, String title, SwingWorker<T,V> task, boolean cancelable) {
		super(owner);
		setUndecorated(true);
		setLayout(new GridBagLayout());
		setMinimumSize(new Dimension(450,60));
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		setAlwaysOnTop(true);
		setLocationByPlatform(true);
		
		this.worker = task;
		if (worker != null) {
			// Shown on the worker's STARTED state and disposed on DONE, both through this
			// listener.
			worker.addPropertyChangeListener(this);
		}
		// A modal setVisible(true) blocks its caller until dispose, so the STARTED handler posts
		// it with invokeLater and lets the listener return first.
		setModal(true);
		setLocationRelativeTo(owner);
	
		
		// Create a Wizard style header
		header = new WizardHeader();
		header.setHeader(title);
		header.setSubtitle(null);
		

		// Progress Bar
		progressBar = new JProgressBar(0, max);
		progressBar.setStringPainted(false);

		GridBagConstraints gridBagConstraints;
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.weighty = 0;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;


		JPanel barPanel = new JPanel();
		barPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		barPanel.setLayout(new GridBagLayout());
		barPanel.add(progressBar, gridBagConstraints);
		
		GridBagConstraints constraintsWizardHeader;
		constraintsWizardHeader = new GridBagConstraints();
		constraintsWizardHeader.anchor = GridBagConstraints.NORTH;
		constraintsWizardHeader.gridx = 0;
		constraintsWizardHeader.gridy = 0;
		constraintsWizardHeader.weighty = 0;
		constraintsWizardHeader.weightx = 1;
		constraintsWizardHeader.fill = GridBagConstraints.HORIZONTAL;
		
		GridBagConstraints constraintsBarPanel;
		constraintsBarPanel = new GridBagConstraints();
		constraintsBarPanel.anchor = GridBagConstraints.NORTH;
		constraintsBarPanel.gridx = 0;
		constraintsBarPanel.gridy = 1;
		constraintsBarPanel.weighty = 0;
		constraintsBarPanel.weightx = 1;
		constraintsBarPanel.fill = GridBagConstraints.HORIZONTAL;

		JPanel contentPane = new JPanel();
		contentPane.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		contentPane.setLayout(new GridBagLayout());
		
		contentPane.add(header, constraintsWizardHeader);
		contentPane.add(barPanel, constraintsBarPanel);
		
		setContentPane(contentPane);
		
	
		pack();
	}

	/**
	 * Set the Image to use for this dialog, null means no image
	 * @param image The image of the progress bar, null means no image
	 */
	public final void setImage(Image image) {
		header.setImage(image);
	}

	/**
	 * The ProgressDialog window is disposed
	 */
	public final void closeDialog() {
		// Leaves the bar determinate before the window goes away.
		progressBar.setIndeterminate(false);
		this.dispose();
	}

	/** 
	 * Listens to the actions we care about
	 */
	public final void propertyChange(PropertyChangeEvent evt) {

		final String strPropertyName = evt.getPropertyName();
		// Events with no property name are ignored.
		if (strPropertyName == null) {
			return;
		}

		if (strPropertyName.equals("state")) {
			final StateValue newState = (StateValue) evt.getNewValue();
			// Run the initial steps on the EDT
			if (newState == StateValue.STARTED) {
				SwingUtilities.invokeLater(new Runnable(){
					public final void run() {
						try {
							setVisible(true);
						} catch (Exception ex) {
							// Do Nothing
						}
					}
				});

			} else if (newState == StateValue.DONE) {

				// Run final steps on EDT
				SwingUtilities.invokeLater(new Runnable(){
					public final void run() {
						try {
							ProgressDialog.this.closeDialog();
						} catch (Exception ex) {
							// Do Nothing
						}
					}
				});
			}
			return;
		}

		if (strPropertyName.equals("progress")) {
			// SwingWorker.setProgress only accepts 0 to 100, so a value above max arrives only
			// after "progressMax" lowers max or when the worker fires "progress" itself.
			final int newProgress = ((Integer)evt.getNewValue()).intValue();
			if (newProgress > max) {
				// Values beyond the maximum switch to indeterminate mode
				progressBar.setIndeterminate(true);
				return;
			} else {
				// Any in-range value leaves indeterminate mode, whether it came from an overflow
				// or from the "indeterminate" property. E.g. with max 100, 150 makes the bar
				// indeterminate and a later 40 shows 40.
				if (progressBar.isIndeterminate()) {
					progressBar.setIndeterminate(false);
				}
			}
			progressBar.setValue(newProgress);
			return;
		}

		if (strPropertyName.equals("progressMax")) {
			// max also drives the overflow check above. The casts in these branches expect
			// Integer, String and Boolean values and throw ClassCastException on anything else.
			max = ((Integer)evt.getNewValue()).intValue();
			progressBar.setMaximum(max);
			return;
		}
		
		if (strPropertyName.equals("progressInfo")) {
			final String newInfo = ((String)evt.getNewValue());
			header.setSubtitle(newInfo);
			return;
		}
		
		if (strPropertyName.equals("indeterminate")) {
			final boolean newIndeterminate = ((Boolean)evt.getNewValue()).booleanValue();
			this.progressBar.setIndeterminate(newIndeterminate);
			return;
		}
		
	}
}
