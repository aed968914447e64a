/*
 * Draws each Sensor in a JList as a three-line HTML label, with an icon chosen from the sensor's
 * profile. The lines are the hex id in bold, the short description, and an RSSI reading. One label
 * instance is reconfigured on every call, so each call sets the border, colours, icon, text and
 * tooltip again. Colours are read from AirSpy.getColor when the renderer is built, and text
 * colours are turned into hex strings for HTML font tags. Selection and the sensor's flash value
 * choose between plain, highlighted and learn-bordered styles, and unselected rows grade the RSSI
 * colour against LanguageUtil thresholds.
 */
package com.lorvetro.gui;

import com.lorvetro.core.Sensor;
import com.lorvetro.tools.ByteUtil;
import com.lorvetro.tools.IconLoader;
import com.lorvetro.tools.LanguageUtil;

import java.awt.Color;
import java.awt.Component;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public final class SensorCellRenderer extends JLabel implements ListCellRenderer
{
    private static final long serialVersionUID = 6562387169729211269L;
    
    /**
     * Shared by all renderers and loaded once with the class; only the tooltip labels read from
     * it.
     */
    private static Properties language = LanguageUtil.getLanguage();
    
    /**
     * Row colours are fetched once per renderer instance, so this renderer does not pick up colour
     * changes made after it is built.
     */
    private Color selectedBackground = AirSpy.getColor("mes.list.background.selected");
    private Color selectedForeground = AirSpy.getColor("mes.list.foreground.selected");
    private Color unselectedBackground = AirSpy.getColor("mes.list.background.notSelected");
    private Color unselectedForeground = AirSpy.getColor("mes.list.foreground.notSelected");
    private Color highlightSelectedBackground = AirSpy.getColor("mes.list.background.highlight.selected");
    private Color highlightSelectedForeground = AirSpy.getColor("mes.list.foreground.highlight.selected");
    private Color highlightUnselectedBackground = AirSpy.getColor("mes.list.background.highlight.notSelected");
    private Color highlightUnselectedForeground = AirSpy.getColor("mes.list.foreground.highlight.notSelected");
    /**
     * learnBorder colours the side stripe for flash value 2, and separatorBorder colours the
     * one-pixel line under every row.
     */
    private Color learnBorder = AirSpy.getColor("mes.list.border.learn");
    private Color separatorBorder = AirSpy.getColor("mes.list.border.seperator");
    
    /**
     * Per-line text colours for the top id, middle description and bottom RSSI label, each with
     * selected, unselected and highlighted variants. They are stored as strings so they can be
     * inserted into the font color attribute as they are.
     */
    private String topUnselectedText = ByteUtil.toHexColor(AirSpy.getColor("mes.list.text.top.notSelected"));
    private String topUnselectedHighlightText = ByteUtil.toHexColor(AirSpy.getColor("mes.list.text.top.notSelected.highlighted"));
    private String topSelectedText = ByteUtil.toHexColor(AirSpy.getColor("mes.list.text.top.selected"));
    private String topSelectedHighlightText = ByteUtil.toHexColor(AirSpy.getColor("mes.list.text.top.selected.highlighted"));
    private String middleUnselectedText = ByteUtil.toHexColor(AirSpy.getColor("mes.list.text.middle.notSelected"));
    private String middleUnselectedHighlightText = ByteUtil.toHexColor(AirSpy.getColor("mes.list.text.middle.notSelected.highlighted"));
    private String middleSelectedText = ByteUtil.toHexColor(AirSpy.getColor("mes.list.text.middle.selected"));
    private String middleSelectedHighlightText = ByteUtil.toHexColor(AirSpy.getColor("mes.list.text.middle.selected.highlighted"));
    private String bottomUnselectedText = ByteUtil.toHexColor(AirSpy.getColor("mes.list.text.bottom.notSelected"));
    private String bottomUnselectedHighlightText = ByteUtil.toHexColor(AirSpy.getColor("mes.list.text.bottom.notSelected.highlighted"));
    private String bottomSelectedText = ByteUtil.toHexColor(AirSpy.getColor("mes.list.text.bottom.selected"));
    private String bottomSelectedHighlightText = ByteUtil.toHexColor(AirSpy.getColor("mes.list.text.bottom.selected.highlighted"));
    
    /**
     * Unselected rows use one of the three graded colours, while selected rows use rssiSelected or
     * rssiSelectedHighlighted whatever the strength.
     */
    private String rssiRed = ByteUtil.toHexColor(AirSpy.getColor("mes.list.rssi.red"));
    private String rssiYellow = ByteUtil.toHexColor(AirSpy.getColor("mes.list.rssi.yellow"));
    private String rssiGreen = ByteUtil.toHexColor(AirSpy.getColor("mes.list.rssi.green"));
    private String rssiSelected = ByteUtil.toHexColor(AirSpy.getColor("mes.list.rssi.selected"));
    private String rssiSelectedHighlighted = ByteUtil.toHexColor(AirSpy.getColor("mes.list.rssi.selected.highlighted"));

    /**
     * A JLabel paints no background unless it is opaque, so without this the selected and
     * highlight backgrounds would not show.
     */
    public SensorCellRenderer() { setOpaque(true); }

    @Override
    public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        // Only Sensor elements are supported; any other value in the list raises
        // ClassCastException here.
        Sensor sensor = (Sensor) value;
        
        // The label is reused for every row, so the plain bottom separator is set first. Otherwise
        // the stripe added for flash value 2 would carry over to rows drawn after it.
        setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, separatorBorder));
        // A sensor without a profile gets the generic icon; otherwise the icon depends on both the
        // profile and the org byte.
        if (sensor.getProfile() == null)
        {
            setIcon(new ImageIcon(IconLoader.getRpsIcon()));
        }
        else
        {
            setIcon(new ImageIcon(IconLoader.getSensorIcon(sensor.getProfile(), sensor.getOrgByte())));
        }
        
        // Flash value 1 uses the highlight colours. Flash value 2 uses the same colours plus a
        // 3-pixel right edge in learnBorder, with the 1-pixel bottom separator kept. Any other
        // value, including ones above 2, gets plain colours here, although the text further down
        // switches to its highlighted colours for every value above 0.
        if (sensor.getFlashValue() == 1)
        {
            if (isSelected)
            {
                setBackground(highlightSelectedBackground);
                setForeground(highlightSelectedForeground);
            }
            else
            {
                setBackground(highlightUnselectedBackground);
                setForeground(highlightUnselectedForeground);
            }
        }
        else if (sensor.getFlashValue() == 2)
        {
            if (isSelected)
            {
                setBackground(highlightSelectedBackground);
                setForeground(highlightSelectedForeground);
                setBorder(BorderFactory.createMatteBorder(0, 0, 1, 3, learnBorder));
            }
            else
            {
                setBackground(highlightUnselectedBackground);
                setForeground(highlightUnselectedForeground);
                setBorder(BorderFactory.createMatteBorder(0, 0, 1, 3, learnBorder));
            }
        }
        else
        {
            if (isSelected)
            {
                setBackground(selectedBackground);
                setForeground(selectedForeground);
            }
            else
            {
                setBackground(unselectedBackground);
                setForeground(unselectedForeground);
            }
        }
        
        // Nineteen non-breaking spaces push the number away from the "RSSI:" label; HTML would
        // collapse ordinary spaces into one.
        String alignmentLeft = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
        
        // Stays 0 when there is no telegram or getRssi throws, so such rows read "-0 dB".
        int rssi = 0;
        if (sensor.getTelegram() != null)
        {
            try 
            {
                rssi = sensor.getTelegram().getRssi();
            } 
            catch (final Exception e) { /* Do nothing... */ }
        }
        
        // The stored value is printed after a minus sign, so rssi 70 shows as "-70 dB"; the <br>
        // tags split the text into three lines.
        if (isSelected)
        {
            if (sensor.getFlashValue() > 0)
            {
                setText("<html><B><font color=" + topSelectedHighlightText + ">" + sensor.getHexId() + "<br></font></B><font color=" 
                        + middleSelectedHighlightText + ">" + sensor.getShortDesc() + "<br></font><font color=" 
                        + bottomSelectedHighlightText + "><B>RSSI:<font color=" + rssiSelectedHighlighted + ">" + alignmentLeft + "-" + rssi + " dB</B></font></html>"); 
            }
            else
            {
                setText("<html><B><font color=" + topSelectedText + ">" + sensor.getHexId() + "<br></font></B><font color=" 
                        + middleSelectedText + ">" + sensor.getShortDesc() + "<br></font><font color=" 
                        + bottomSelectedText + "><B>RSSI:<font color=" + rssiSelected + ">" + alignmentLeft + "-" + rssi + " dB</B></font></html>"); 
            }
        }
        else
        {
            // threshold6 is checked first, so a value that meets both thresholds is red. Values at
            // or above threshold5 only are yellow, and anything lower is green.
            String rssiColor;
            if (rssi >= LanguageUtil.threshold6) { rssiColor = rssiRed; }
            else if (rssi >= LanguageUtil.threshold5) { rssiColor = rssiYellow; }
            else { rssiColor = rssiGreen; }
            
            // Any flash value above 0 switches all three text lines to their highlighted colours,
            // independent of the background chosen above.
            if (sensor.getFlashValue() > 0)
            {
                setText("<html><B><font color=" + topUnselectedHighlightText + ">" + sensor.getHexId() + "<br></font></B><font color=" 
                        + middleUnselectedHighlightText + ">" + sensor.getShortDesc() + "<br></font><font color=" 
                        + bottomUnselectedHighlightText + "><B>RSSI:<font color=" + rssiColor + ">" + alignmentLeft + "-" + rssi + " dB</B></font></html>");
            }
            else
            {
                setText("<html><B><font color=" + topUnselectedText + ">" + sensor.getHexId() + "<br></font></B><font color=" 
                        + middleUnselectedText + ">" + sensor.getShortDesc() + "<br></font><font color=" 
                        + bottomUnselectedText + "><B>RSSI:<font color=" + rssiColor + ">" + alignmentLeft + "-" + rssi + " dB</B></font></html>");
            }
        }
        
        // When the sensor list is visible the tooltip shows the decimal ID with the DEC label;
        // otherwise it shows the hex id with the HEX label. The long description always follows on
        // the second line.
        if (AirSpy.isSensorListVisible())
        {
            setToolTipText("<html>" + language.getProperty("ScrollPaneCellRenderer.DEC") + sensor.getID() 
                    + "<br>" + sensor.getLongDesc() + "</html>");
        }
        else
        {
            setToolTipText("<html>" + language.getProperty("ScrollPaneCellRenderer.HEX") + sensor.getHexId() 
                    + "<br>" + sensor.getLongDesc() + "</html>");
        }

        // Returns the shared label itself, configured for this one row.
        return this;
    }
}
