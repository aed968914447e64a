/*
 * Builds a dialog that shows an RssiGraphPanel for one sensor ID above a right-aligned row holding
 * a label toggle and a close button. Both the close button and the window-closing event go through
 * AirSpy.closeRssiWindow(). The dialog keeps the current ID so that toggling labels, refresh() and
 * setEnoceanID() can all reload the panel's samples through graphPanel.setEnoceanID, which also
 * repaints it. The label setting itself is stored in AirSpy, and the panel reads it from there
 * while painting.
 */
package com.lorvetro.gui;

import com.lorvetro.tools.IconLoader;
import com.lorvetro.tools.LanguageUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public final class RssiGraphDialog extends JDialog implements ActionListener {

	private static Properties language = LanguageUtil.getLanguage();
	
	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private RssiGraphPanel graphPanel;
	private JToggleButton labelToggle;
	/**
	 * Sensor currently graphed; it is reused whenever the panel has to reload its data.
	 */
	private long enoceanID;

	/**
	 * Create the dialog.
	 */
	public RssiGraphDialog(long enoceanID) {
		
		setTitle(language.getProperty("DrawRSSIGraphDialog.Title")); //$NON-NLS-1$
		// The window is disposed on close, and the listener below lets AirSpy react as well.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		
		setIconImage(IconLoader.getOemSoftwareIcon());
		
		addWindowListener(new WindowAdapter() {
			@Override
			public final void windowClosing(WindowEvent e) {
				AirSpy.closeRssiWindow();
			}
		});
		
		this.enoceanID = enoceanID;
		// Fixed start position and a size of 863 by 525 pixels.
		setBounds(100, 100, 863, 525);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// One column and any number of rows, so the graph panel fills the whole centre area.
		contentPanel.setLayout(new GridLayout(0, 1, 0, 0));
		{
			graphPanel = new RssiGraphPanel(enoceanID);
			graphPanel.setBorder(new TitledBorder(null, language.getProperty("DrawRSSIGraphDialog.Border"), TitledBorder.LEADING, TitledBorder.TOP, null, null)); //$NON-NLS-1$
			contentPanel.add(graphPanel);
			graphPanel.setLayout(new GridLayout(0, 1, 0, 0));
		}
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
					labelToggle = new JToggleButton(language.getProperty("DrawRSSIGraphDialog.btnLabel.Titel")); //$NON-NLS-1$ 
					labelToggle.setToolTipText(language.getProperty("DrawRSSIGraphDialog.btnLabel.Tooltip")); //$NON-NLS-1$
					labelToggle.setActionCommand("label"); //$NON-NLS-1$
					// Starts in the state held by AirSpy, so the button matches what the panel
					// draws.
					labelToggle.setSelected(AirSpy.isShowLabel());
					//- icons
					labelToggle.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_log")))); //$NON-NLS-1$ 
					labelToggle.setSelectedIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_log_r")))); //$NON-NLS-1$ 
					labelToggle.addActionListener(this);
			}
			JButton okButton;
			{
				okButton = new JButton(language.getProperty("DrawRSSIGraphDialog.btnClose.Title")); //$NON-NLS-1$
				okButton.setToolTipText(language.getProperty("DrawRSSIGraphDialog.btnClose.Tooltip")); //$NON-NLS-1$
				okButton.setActionCommand("close"); //$NON-NLS-1$
				
				//- icons
				okButton.setIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_off")))); //$NON-NLS-1$ 
				okButton.setSelectedIcon(new ImageIcon(IconLoader.loadImage(language.getProperty("Filenames.Icons.btn_off_r")))); //$NON-NLS-1$ 
				
				okButton.addActionListener(this);
			}
			
			buttonPane.add(labelToggle);
			{
				buttonPane.add(okButton);
			}
		}
	}
	
	@Override
	public final void actionPerformed(ActionEvent arg0) {
		// Dispatches on the action commands set in the constructor; any other command is ignored.
		switch(arg0.getActionCommand()) {
		case "close": //$NON-NLS-1$
			AirSpy.closeRssiWindow();
			break;
		case "label": //$NON-NLS-1$
			AirSpy.setShowLabel(labelToggle.isSelected());
			// Reloading the same ID is what makes the panel repaint with or without value labels.
			graphPanel.setEnoceanID(enoceanID);
			break;
		}
	}

	/**
	 * Switches both the stored ID and the panel's data to another sensor.
	 */
	public final void setEnoceanID(long enoceanID) {
		this.enoceanID = enoceanID;
		graphPanel.setEnoceanID(enoceanID);
	}
	
	/**
	 * Reloads whatever getTelegramPairs now returns for the current ID, then repaints.
	 */
	public final void refresh() {
		graphPanel.setEnoceanID(enoceanID);
	}
}
