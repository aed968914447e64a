/*
 * Draws a 54-pixel-high banner with an optional icon, a bold header line, a detail line and a
 * gradient strip, all placed by hand inside one etched panel that has no layout manager. Every
 * setter for text, image, bounds or size calls updateLayout. updateLayout re-centres the two
 * labels in the current width and updates the preferred width, so positions are only meaningful
 * once a size has been set.
 */
package com.lorvetro.tools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

public final class WizardHeader extends JComponent {

  private static final long serialVersionUID = 1L;

  private ImagePanel iconPanel      = new ImagePanel();
  private JLabel     headerLabel    = new JLabel();
  private JLabel     textLabel      = new JLabel();
  private GradientBar gradientBar    = new GradientBar();
  private JPanel     contentPanel   = new JPanel();
  private boolean    layoutDone     = false;

  public WizardHeader() {

    // These bounds are only starting values: updateLayout replaces the label bounds, and the
    // setBounds and setSize overrides place the bar and the panel.
    iconPanel.setLocation(10,7);
    headerLabel.setBounds(new Rectangle(59, 5, 36, 18));
    headerLabel.setHorizontalTextPosition(11);
    // 2 is SwingConstants.LEFT and font style 1 is Font.BOLD, so the header is bold and
    // left-aligned above the plain detail text.
    headerLabel.setHorizontalAlignment(2);
    headerLabel.setFont(new Font("Tahoma", 1, 11));
    headerLabel.setText("JWizardHeader");
    textLabel.setBounds(new Rectangle(84, 25, 11, 14));
    textLabel.setFont(new Font("Tahoma", 0, 11));
    textLabel.setText("JWizardText");
    gradientBar.setLocation(2, 44);
    contentPanel.setLayout(null);
    contentPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
    contentPanel.add(iconPanel, null);
    contentPanel.add(headerLabel, null);
    contentPanel.add(textLabel, null);
    contentPanel.add(gradientBar, null);
    setPreferredSize(new Dimension(160, 54));
    setMinimumSize(new Dimension(0, 54));
    setMaximumSize(new Dimension(Integer.MAX_VALUE, 54));
    add(contentPanel);

    validate();
    repaint();
  }

  public final void setImage(final Image image) {
    iconPanel.setImage(image);
    updateLayout();
  }

  /**
   * Reads getWidth(), so it must run after the size changes. With width 400, header 120 and text
   * 200 wide, pos = 200 - 100 - 25 = 75, which is above both minimums, so offset is 75. The labels
   * then go at x 75 and 105, and the preferred width becomes 75 + 35 + 200 = 310. The 59 minimum
   * keeps text clear of the icon at x 10.
   */
  private void updateLayout() {

    final int minXPath = 59;
    final int minXNoPath = 5;
    int headerWidth = headerLabel.getPreferredSize().width;
    int textWidth   = textLabel.getPreferredSize().width;
    int panelWidth  = Math.max(headerWidth, textWidth);

    int pos = (getWidth()/2) - (panelWidth/2) - ((textWidth == 0) ? 0 : 25);
    int offset = ((iconPanel.getImage() == null) ? ((pos < minXNoPath) ? minXNoPath : pos)  :  ((pos < minXPath) ? minXPath : pos));
    int w = (getWidth() - 64);

    panelWidth = (headerWidth >= textWidth) ? offset + headerWidth : offset + 35 + textWidth;

    headerLabel.setBounds(offset, 5, w, 18);
    textLabel.setBounds(headerLabel.getX() + 30, 25, w - 25, 14);

    setPreferredSize(new Dimension(panelWidth,getPreferredSize().height));
  }

  public final void setHeaderText(final String text) {
    headerLabel.setText(text);
    updateLayout();
  }

  public final void setDetailText(final String text) {
    textLabel.setText(text);
    updateLayout();
  }

  public final void setBounds(int x, int y, int w, int h) {
    super.setBounds(x,y,w,h);
    updateLayout();
    // The bar is 10 high with a 2-pixel margin on the left, right and bottom: y = height - 12,
    // width w - 4. It uses getHeight() so it follows the height actually applied.
    this.gradientBar.setBounds(2, this.getHeight()-12, w-4, 10);
    this.contentPanel.setBounds(0, 0, w, h);
  }

  public final void setBounds(Rectangle r) {
    int x = (int)r.getX();
    int y = (int)r.getY();
    int w = (int)r.getWidth();
    int h = (int)r.getHeight();
    // This overload and setSize(Dimension) force the header's own height to 54, while the int
    // overloads keep the given height. The inner panel still takes h.
    super.setBounds(x,y,w,54);
    updateLayout();
    this.gradientBar.setBounds(2, this.getHeight()-12, w-4, 10);
    this.contentPanel.setBounds(0, 0, w, h);
  }

  public final void setSize(Dimension d) {
    int w = (int)d.getWidth();
    int h = (int)d.getHeight();
    super.setSize(w, 54);
    updateLayout();
    this.gradientBar.setBounds(2, this.getHeight()-12, w-4, 10);
    this.contentPanel.setSize(w, h);
  }

  public final void setSize(int w, int h) {
    super.setSize(w,h);
    updateLayout();
    this.gradientBar.setBounds(2, this.getHeight()-12, w-4, 10);
    this.contentPanel.setSize(w, h);
  }

  /**
   * The colour goes to the inner panel because that panel covers the whole header and is what
   * shows.
   */
  public final void setBackground(Color c) {
    contentPanel.setBackground(c);
  }

  public final Color getBackground() {
    return contentPanel.getBackground();
  }
}
