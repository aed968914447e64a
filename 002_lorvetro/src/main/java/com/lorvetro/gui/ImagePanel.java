/*
 * Paints one image at the panel's top-left corner. The panel's preferred, minimum, maximum and
 * current sizes are all fixed to the first image's pixel size.
 */
package com.lorvetro.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * Custom Panel for displaying images
 * 
 */
public final class ImagePanel extends JPanel {
	
	private static final long serialVersionUID = 2864860769811414939L;
	private Image image;

	public ImagePanel(Image img, Color bgcolor) {
		this.image = img;
		// Needs a fully loaded image, because getWidth and getHeight return -1 while the size is
		// unknown.
		Dimension panelSize = new Dimension(img.getWidth(null), img.getHeight(null));
		setPreferredSize(panelSize);
		setMinimumSize(panelSize);
		setMaximumSize(panelSize);
		setSize(panelSize);
		setLayout(null);
		setBackground(bgcolor);
	}

	public final void paintComponent(Graphics g) {
		g.drawImage(this.image,0,0,null);
	}
	
	/**
	 * Keeps the size set in the constructor, so a larger replacement image is clipped to it.
	 */
	public final void setImage(Image img) {
		this.image = img;
		repaint();
	}

}
