/*
 * Displays one image, drawn unscaled at the component's top-left corner; the panel starts at 32 by
 * 32 pixels until an image is set.
 */
package com.lorvetro.util;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

import javax.swing.JComponent;

/**
  A component that paints an image at its top-left corner.
*/

public final class ImagePanel extends JComponent {
  private static final long serialVersionUID = 1L;
  
  private Image image = null;
  private boolean dirty = false;
  private boolean locked = false;
  
  public ImagePanel() {
    super();
    setPreferredSize(new Dimension(32, 32));
    setSize(32, 32);
  }

  public final void paint(Graphics g) {
    super.paint(g);
    if (image != null) {
      Graphics2D g2 = (Graphics2D) g;
      g2.drawImage(image, 0, 0, null);
    }
  }
  
  public final Image getImage() {
    return image;
  }
  
  /**
   * Null is ignored and the old image stays. Otherwise the preferred size becomes the image's own
   * size, which getWidth(null) reports as -1 until the image is loaded, and then layout is redone
   * and the panel repainted.
   */
  public final void setImage(Image img) {
    if (img != null) {
      image = img;
      setPreferredSize(new Dimension(img.getWidth(null), img.getHeight(null)));
      validate();
      repaint();
    }
  }
  
}
