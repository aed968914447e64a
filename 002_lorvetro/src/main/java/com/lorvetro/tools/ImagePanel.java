/*
 * Draws one image at its top-left corner and sets its preferred size to that image's size; callers
 * supply the image through setImage.
 */
package com.lorvetro.tools;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

import javax.swing.JComponent;

public final class ImagePanel extends JComponent {

  private static final long serialVersionUID = 0x1L;

  private Image image            = null;
  private boolean pendingRepaint = false;
  private boolean sized          = false;

  public ImagePanel() {

    setPreferredSize(new Dimension(32,32));
    setSize(32,32);
  }

  /**
   * The image is drawn unscaled after the normal painting, so a component smaller than the image
   * clips it.
   */
  public final void paint(final Graphics g) {
    super.paint(g);
    if (image != null) {
      Graphics2D g2d = (Graphics2D) g;
      g2d.drawImage(image, 0, 0, null);
    }
  }

  public final Image getImage() {
    return image;
  }

  public final void setImage(final Image image) {
    // A null argument is ignored, so the shown image can be replaced but never cleared.
    if (image != null) {
      this.image = image;
      setPreferredSize(new Dimension(image.getWidth(null),image.getHeight(null)));
      validate();
      repaint();
    }
  }
}
