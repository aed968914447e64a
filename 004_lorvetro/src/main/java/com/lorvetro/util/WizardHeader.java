/*
 * Builds a banner from an ImagePanel, a bold header label, a plain subtitle label and a
 * GradientBar, all placed at absolute coordinates inside a bordered inner panel. Each change of
 * image, text, bounds or size reruns layoutLabels, which centers the labels on the current width
 * and keeps them clear of the image. The size setters also stretch the gradient bar along the
 * bottom edge and resize the inner panel. A height of 54 is held by the preferred, minimum and
 * maximum sizes and by two of the four size setters.
 */
package com.lorvetro.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

/**
* Creates a header for wizard-style dialogs, showing an image, a header line,
* a subtitle and a gradient bar.
 */

public final class WizardHeader extends JComponent {
  private static final long serialVersionUID = 1L;
  
  private ImagePanel	imagePanel	  = new ImagePanel();
  private JLabel	headerLabel		  = new JLabel();
  private JLabel	subtitleLabel	  = new JLabel();
  private GradientBar	gradientBar	  = new GradientBar();
  private JPanel		contentPanel	= new JPanel();
  private boolean       dirty           = false;
  
  public WizardHeader() {
    // Setup image
    imagePanel.setLocation(10, 7);
    
    // Setup header
    headerLabel.setBounds(new Rectangle(59, 5, 36, 18));
    headerLabel.setHorizontalTextPosition(SwingConstants.TRAILING);
    headerLabel.setHorizontalAlignment(SwingConstants.LEFT);
    // Style 1 is bold, and style 0 below is plain; both are 11 point.
    headerLabel.setFont(new Font("Tahoma", 1, 11));
    headerLabel.setText("JWizardHeader");
    
    // Setup subtitle
    subtitleLabel.setBounds(new Rectangle(84, 25, 11, 14));
    subtitleLabel.setFont(new Font("Tahoma", 0, 11));
    subtitleLabel.setText("JWizardText");
    
    // Setup gradient bar
    gradientBar.setLocation(2, 44);
    
    // Setup panel
    contentPanel.setLayout(null);
    contentPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
    contentPanel.add(imagePanel);
    contentPanel.add(headerLabel);
    contentPanel.add(subtitleLabel);
    contentPanel.add(gradientBar);
    
    // Setup this
    setPreferredSize(new Dimension(160, 54));
    // Preferred, minimum and maximum sizes all use a height of 54, so layout managers keep the
    // header that tall while its width varies.
    setMinimumSize(new Dimension(0, 54));
    setMaximumSize(new Dimension(Integer.MAX_VALUE, 54));
    add(contentPanel);
    validate();
    repaint();
  }
  
  public final void setImage(Image img) {
    imagePanel.setImage(img);
    layoutLabels();
  }
  
  /**
   * Lay out the label text.
   */
  private void layoutLabels() {
    int width1 = headerLabel.getPreferredSize().width;
    int width2 = subtitleLabel.getPreferredSize().width;
    int longest = Math.max(width1, width2);
    // The wider label is centered on the current width and shifted 25 pixels left when there is
    // subtitle text. For example, width 595, header 200 and subtitle 120 give 297 - 100 - 25 =
    // 172. Before the component has a width, this value goes negative and is raised to the minimum
    // below.
    int leftPos = (getWidth() / 2) - (longest / 2) - (width2 == 0 ? 0 : 25);
    // The minimum left edge is 5 without an image and 59 with one, which leaves room for the image
    // drawn at x 10.
    leftPos = (imagePanel.getImage() == null ? (leftPos < 5 ? 5 : leftPos) : (leftPos < 59 ? 59 : leftPos));
    int newWidth1 = this.getWidth();
    // This width becomes the preferred width: leftPos plus the header width, or leftPos plus 35
    // plus the subtitle width when the subtitle is wider. In the example above, 172 + 200 = 372.
    int width = (width1 >= width2 ? leftPos + width1 : leftPos + 35 + width2);
    
    // Set bounds
    headerLabel.setBounds(leftPos, 5, getWidth() - 64, 18);
    // The subtitle is indented 30 pixels past the header, and both labels stretch toward the right
    // edge rather than fitting their text width.
    subtitleLabel.setBounds(headerLabel.getX() + 30, 25, getWidth() - 89, 14);
    
    // Set preferred size
    setPreferredSize(new Dimension(width, getPreferredSize().height));
  }
  
  public final void setHeader(String header) {
    headerLabel.setText(header);
    layoutLabels();
  }
  
  public final void setSubtitle(String subtitle) {
    subtitleLabel.setText(subtitle);
    layoutLabels();
  }
  
  public final void setBounds(int x, int y, int width, int height) {
    super.setBounds(x, y, width, height);
    layoutLabels();
    
    // The gradient bar sits 12 pixels above the bottom with a 2-pixel inset on each side, so at
    // height 54 it starts at y 42.
    gradientBar.setBounds(2, this.getHeight() - 12, width - 4, 10);
    contentPanel.setBounds(0, 0, width, height);
  }
  
  public final void setBounds(Rectangle r) {
    int x = (int) r.getX();
    int y = (int) r.getY();
    int width = (int) r.getWidth();
    int height = (int) r.getHeight();
    // The component itself stays 54 high, but the inner panel still takes the requested height.
    super.setBounds(x, y, width, 54); // don't care about height - fixed at 54 pixels
    layoutLabels();
    
    gradientBar.setBounds(2, this.getHeight() - 12, width - 4, 10);
    contentPanel.setBounds(0, 0, width, height);
  }
  
  public final void setSize(Dimension d) {
    int width = (int) d.getWidth();
    int height = (int) d.getHeight();
    super.setSize(width, 54); // don't care about height - fixed at 54 pixels
    layoutLabels();
    gradientBar.setBounds(2, this.getHeight() - 12, width - 4, 10);
    contentPanel.setSize(width, height);
  }
  
  /**
   * Unlike setSize(Dimension), this overload keeps the given height.
   */
  public final void setSize(int width, int height) {
    super.setSize(width, height);
    layoutLabels();
    gradientBar.setBounds(2, this.getHeight() - 12, width - 4, 10);
    contentPanel.setSize(width, height);
  }
  
  /**
   * The background lives on the inner panel, which covers the whole header, so getBackground also
   * reads it from there.
   */
  public final void setBackground(Color c) {
    contentPanel.setBackground(c);
  }
  
  public final Color getBackground() {
    return contentPanel.getBackground();
  }
  
}
