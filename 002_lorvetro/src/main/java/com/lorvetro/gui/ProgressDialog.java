/*
 * Shows a borderless, modal, always-on-top dialog that follows a SwingWorker by listening to its
 * property changes. The constructor places a header panel above an etched progress bar and
 * registers the dialog as the worker's listener. The dialog is shown when the worker reports
 * STARTED and disposed when it reports DONE. Both steps are posted to the event thread. Events
 * named for progress, maximum, detail text and indeterminate mode update the bar or the header,
 * checking progress against the shared max field.
 */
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

import com.lorvetro.tools.WizardHeader;

public final class ProgressDialog<T,V> extends JDialog implements PropertyChangeListener 
{
	private static final long serialVersionUID = 4904913850014784350L;

	/**
	 * Default Constructor.
	 * 
	 */
	public ProgressDialog()
	{
		// With a null worker no listener is registered, so nothing shows or closes this dialog on
		// its own.
		this(null, null, null, false);
	}
	
	public ProgressDialog(Window owner, String title, SwingWorker<T,V> worker, boolean showCancelButton)
	{
		super(owner);
		
		setUndecorated(true);
		setLayout(new GridBagLayout());
		setMinimumSize(new Dimension(320,60));
		// Window-system close requests are ignored, so the dialog closes only through finish(),
		// normally when the worker reaches DONE.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		setAlwaysOnTop(true);
		
		// Set the LocationByPlatform property to true to request that the
        // native windowing system place the component according to its own
        // (simple) placement algorithm.
        setLocationByPlatform(true);

		this.worker = worker;
		
		if (this.worker != null){
			// This registration ties the dialog to the worker, so any property event the worker
			// fires with a name handled in propertyChange updates this dialog.
			this.worker.addPropertyChangeListener(this);
		}
		
	    setModal(true);
	    setLocationRelativeTo(owner);
				
		this.headerPanel = new WizardHeader();
		this.headerPanel.setHeaderText(title);
		this.headerPanel.setDetailText(null);
		
		// max is already 100 here because field initializers run before the constructor body, and
		// a later "progressMax" event replaces it.
		this.progressBar = new JProgressBar(0, max);
		this.progressBar.setStringPainted(false);
		
		GridBagConstraints progressBarConstraints = new GridBagConstraints();
        progressBarConstraints.anchor = GridBagConstraints.NORTH;
        progressBarConstraints.gridx = 0;
        progressBarConstraints.gridy = 0;
        progressBarConstraints.weighty = 0;
        progressBarConstraints.weightx = 1;
        progressBarConstraints.fill = GridBagConstraints.HORIZONTAL;
        
        JPanel progressPanel = new JPanel();
        progressPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        progressPanel.setLayout(new GridBagLayout());
		progressPanel.add(this.progressBar, progressBarConstraints);

        GridBagConstraints header = new GridBagConstraints();
        header.anchor = GridBagConstraints.NORTH;
        header.gridx = 0;
        header.gridy = 0;
        header.weighty = 0;
        header.weightx = 1;
        header.fill = GridBagConstraints.HORIZONTAL;
        
        GridBagConstraints progress = new GridBagConstraints();
        progress.anchor = GridBagConstraints.NORTH;
        progress.gridx = 0;
        progress.gridy = 1;
        progress.weighty = 0;
        progress.weightx = 1;
        progress.fill = GridBagConstraints.HORIZONTAL;
                
        JPanel mainPanel = new JPanel();
        mainPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		mainPanel.setLayout(new GridBagLayout());
		mainPanel.add(headerPanel, header);
		mainPanel.add(progressPanel, progress);
		setContentPane(mainPanel);
		pack();
	}

	public final void setImage(Image image)
	{
		this.headerPanel.setImage(image);
	}
	
	public final void finish()
	{
		// Indeterminate mode is cleared before disposal so the bar stops animating.
		this.progressBar.setIndeterminate(false);
		dispose();
	}
	
	@Override
	public final void propertyChange( PropertyChangeEvent evt) 
    {
		String propertyName = evt.getPropertyName();
		// A null property name can signal that several properties changed at once, and such events
		// are ignored.
		if (propertyName == null){
			return;
		}

		if (propertyName.equals("state")){
			// Other states, such as PENDING, take neither branch and change nothing.
			final StateValue state = (StateValue)evt.getNewValue();
			if (state == StateValue.STARTED){
				// Posting the call defers setVisible to a later event-thread task instead of
				// running it inside listener notification.
				SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run() 
					{
						setVisible(true);						
					}
				});
				return;
			} else if (state == StateValue.DONE){
				SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run() 
					{
						finish();
					}
				});
				return;
			}
		} else if (propertyName.equals("progress")){
			int i = (Integer)evt.getNewValue();
			// If max is 50, progress 75 turns the bar indeterminate, while progress 30 clears
			// indeterminate mode and sets the value to 30.
			if (i > this.max){
				this.progressBar.setIndeterminate(true);
			} else {
				if(this.progressBar.isIndeterminate()){
					this.progressBar.setIndeterminate(false);
				}
				this.progressBar.setValue(i);
			}
		} else if (propertyName.equals("progressMax")){
			int i = (Integer)evt.getNewValue();
			// The field and the bar maximum are updated together so the next "progress" check uses
			// the current range.
			this.max = i;
			this.progressBar.setMaximum(i);
		} else if (propertyName.equals("progressInfo")){
			String info = (String)evt.getNewValue();
			this.headerPanel.setDetailText(info);
		} else if (propertyName.equals("indeterminate")){
			// Sets the mode directly, and a later in-range "progress" event turns it back off.
			boolean isIndeterminate = (Boolean)evt.getNewValue();
			this.progressBar.setIndeterminate(isIndeterminate);
		}
	}
	
	private SwingWorker<T,V>worker;
	private JProgressBar progressBar;
	private WizardHeader headerPanel;
	/**
	 * Upper bound for progress values; anything above it makes the bar indeterminate.
	 */
	private int max = 100;	

}
