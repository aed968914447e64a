/*
 * Draws a line chart of two series from the telegram pairs that SensorRegistry returns for one
 * sensor ID. Element 0 of each pair is plotted as a green line with red dots, and element 1 as a
 * blue line with darker blue dots. Both are scaled at 3 pixels per unit above a 20-pixel margin.
 * Samples are loaded only in the constructor and in setEnoceanID, so paintComponent just reads the
 * cached vector and new data appears only after setEnoceanID is called again. Value labels beside
 * the dots depend on AirSpy.isShowLabel().
 */
package com.lorvetro.gui;

import com.lorvetro.core.SensorRegistry;
import com.lorvetro.tools.LanguageUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JPanel;

public final class RssiGraphPanel extends JPanel {
	private static Properties language = LanguageUtil.getLanguage();
	
	private static final long serialVersionUID = 1L;

	/**
	 * Each int[] must hold at least two values; index 0 and index 1 are the two plotted series.
	 */
	private Vector<int[]> samples;
	
	private long enoceanID;
	
	/**
	 * Create the panel.
	 */
	public RssiGraphPanel(long enoceanID) {
		this.enoceanID = enoceanID;
		samples = SensorRegistry.getTelegramPairs(enoceanID);
	}
	
	public final void setEnoceanID(long enoceanID) {
		this.enoceanID = enoceanID;
		samples = SensorRegistry.getTelegramPairs(enoceanID);
		// The repaint is needed because painting reads only the cached samples.
		repaint();
	}

	@Override
	protected final void paintComponent(Graphics g) {
		super.paintComponent(g);
		
        Graphics2D g2d = (Graphics2D) g;

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        int iWidth = getWidth();
        int iHeight = getHeight();

        // xAchse is the vertical line at x = 20, running from 20 pixels below the top to 20 above
        // the bottom; yAchse is the horizontal line along the bottom margin.
        Line2D.Double xAchse = new Line2D.Double(20.0D, 20.0D, 20.0D, iHeight - 20);
        g2d.draw(xAchse);

        Line2D.Double yAchse = new Line2D.Double(20.0D, iHeight - 20, iWidth - 20, iHeight - 20);
        g2d.draw(yAchse);
        
        Font f = g2d.getFont();
        // The ID is drawn in a larger font, then the previous font f is restored so the captions
        // and labels use it.
        g2d.setFont(new Font("Helvetica", Font.BOLD | Font.ITALIC, 20));
        g2d.drawString("ID: " +  SensorRegistry.findRecord(enoceanID).getDisplayId(), getWidth() - 170, 30);
        g2d.setFont(f);

        FontRenderContext frc = g2d.getFontRenderContext();
        LineMetrics lm = f.getLineMetrics("0", frc);
        // Line height of f, used as the step between stacked letters and to centre text in the
        // margins.
        float sH = lm.getAscent() + lm.getDescent();
        
        // vertical axis caption, drawn one letter per line
        String s = new StringBuilder(String.valueOf(language.getProperty("DrawRSSIGraph.RSSI"))).append("/").append(language.getProperty("DrawRSSIGraph.Subtelegrams")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
        // Places the first baseline so the stacked caption, length times sH tall, is centred
        // between y = 20 and height - 20; with height 500, 10 letters and sH 15, the top edge is
        // at 20 + (460 - 150) / 2 = 175.
        float x = 20.0F + (iHeight - 40 - s.length() * sH) / 2F + lm.getAscent();
        for(int a = 0; a < s.length(); a++) {
            String letter = String.valueOf(s.charAt(a));
            float letterWidth = (float) f.getStringBounds(letter, frc).getWidth();
            // Centres each letter horizontally inside the 20-pixel left margin.
            float positionX = (20 - letterWidth) / 2;
            g2d.drawString(letter, positionX, x);
            x += sH;
        }
        
        String s1 = "time"; //$NON-NLS-1$
        // Centres the baseline of the time caption vertically in the 20-pixel bottom margin.
        float x1 = iHeight - 20 + (20 - sH) / 2F + lm.getAscent();
        g2d.drawString(s1, ((float)iWidth - (float) f.getStringBounds(s1, frc).getWidth()) / 2F, x1);

        // Spacing that puts the first sample at x = 20 and the last at width - 20; with width 840
        // and 5 samples it is 800 / 4 = 200.
        double xInterval = (double) (iWidth - 40) / (double) (samples.size() - 1);

        g2d.setPaint(Color.green.darker());

        // Stops one short of the end because each step joins sample i to i + 1; with no samples,
        // none of the four loops draws anything.
        for(int i = 0; i < samples.size() - 1; i++)
        {
            double x2 = 20D + ((double) (i) * xInterval);
            // Values rise 3 pixels per unit from the bottom axis: with height 500, a value of 60
            // lands at y = 480 - 180 = 300.
            double y2 = (iHeight - 20D) - (double) 3 * samples.get(i)[0];
            double x2Intervall = 20D + ((double) (i + 1) * xInterval);
            double y2Intervall = (iHeight - 20D) - (double) 3 * samples.get(i + 1)[0];
            Line2D line = new Line2D.Double(x2, y2, x2Intervall, y2Intervall);
            g2d.draw(line);
        }

        g2d.setPaint(Color.red);

        for(int j = 0; j < samples.size(); j++)
        {
            double x2 = 20D + ((double) (j) * xInterval);
            double y2 = iHeight - 20 - (double) 3 * samples.get(j)[0];
            // Labels sit 3 pixels above and 1 to the left of the point, and series 0 values get a
            // leading minus sign.
            if(AirSpy.isShowLabel())
            	g2d.drawString("-" + samples.get(j)[0], (float) x2 - 1F, (float) y2 - 3F);
            // A 4 by 4 dot centred on the point.
            g2d.fill(new Ellipse2D.Double(x2 - 2D, y2 - 2D, 4D, 4D));
        }

        g2d.setPaint(Color.blue.brighter());

        for(int k = 0; k < samples.size() - 1; k++)
        {
            double x3 = 20D + ((double) (k) * xInterval);
            double y3 = iHeight - 20 - (double) 3 * samples.get(k)[1];

            double x3Intervall = 20D + ((double) (k + 1) * xInterval);
            double y3Intervall = iHeight - 20 - (double) 3 * samples.get(k + 1)[1];
            Line2D line = new Line2D.Double(x3, y3, x3Intervall, y3Intervall);
            g2d.draw(line);
        }

        g2d.setPaint(Color.blue.darker());

        // Same geometry as the first series, using element 1 of each pair and no minus sign on the
        // labels.
        for(int l = 0; l < samples.size(); l++)
        {
            double x3 = 20D + ((double) (l) * xInterval);
            double y3 = iHeight - 20 - (double) 3 * ((int[]) samples.get(l))[1];
            if(AirSpy.isShowLabel())
            	g2d.drawString("" + ((int[]) samples.get(l))[1], (float) x3 - 1F, (float) y3 - 3F);
            g2d.fill(new Ellipse2D.Double(x3 - 2D, y3 - 2D, 4D, 4D));
        }
	}

}
