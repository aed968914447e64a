/*
 * Paints a horizontal color gradient over the whole component, using two end colors read from the
 * application's color settings when the bar is created.
 */
package com.lorvetro.util;

import com.lorvetro.gui.AirConfig;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

/**
* A horizontal gradient bar whose colors come from the application's color settings.
 */

public final class GradientBar extends JComponent {
  private static final long serialVersionUID = 1L;
  private Color fromColor = AirConfig.getColor("mes.gradient.from");
  private Color toColor = AirConfig.getColor("mes.gradient.to");
  
  public GradientBar() {
    this.setPreferredSize(new Dimension(100, 10));
    this.setEnabled(false);
  }

  public final void paintComponent(Graphics g) {
    super.paintComponent(g);
    Graphics2D g2 = (Graphics2D) g;
    // The gradient runs from x 0 to the current width, so the blend stretches with the component;
    // being acyclic, it keeps the end colors beyond those points.
    GradientPaint gradient = new GradientPaint(0, 0, fromColor, (float) getWidth(), 0, toColor, false);
    g2.setPaint(gradient);
    g2.fill(g.getClip());
  }
  
}
