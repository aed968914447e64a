/*
 * Paints a horizontal colour ramp whose two end colours are read from AirSpy by key once, when
 * each bar is created.
 */
package com.lorvetro.tools;

import com.lorvetro.gui.AirSpy;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

public final class GradientBar extends JComponent {

  private static final long serialVersionUID = 0x1L;
  private Color gradientFrom = AirSpy.getColor("mes.gradient.from");
  private Color gradientTo   = AirSpy.getColor("mes.gradient.to");

  public GradientBar() {

    setPreferredSize(new Dimension(100,10));
    setEnabled(false);
  }

  public final void paintComponent(final Graphics g) {
    super.paintComponent(g);
    Graphics2D g2d = (Graphics2D) g;
    // The gradient runs along x only, from the left edge to the current width, so a resized bar is
    // stretched to fit; false keeps it from repeating.
    GradientPaint gp = new GradientPaint(0, 0, gradientFrom, getWidth(), 0, gradientTo, false);
    g2d.setPaint(gp);
    g2d.fill(g.getClip());
  }
}
