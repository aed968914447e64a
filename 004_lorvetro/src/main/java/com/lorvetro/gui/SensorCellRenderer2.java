/*
 * Builds the look of each sensor row in a Swing list: a fixed-height cell with the sensor's image,
 * a three-line HTML label (hex serial, name, RSSI in dB) and a location tooltip. Colours are read
 * from AirConfig once, when the renderer is built, and the text colours are turned into hex
 * strings for the HTML font tags. On each call, the text colours are chosen by selection, then by
 * a positive state, then by the marked flag. Afterwards, states 1 and 2, selection and the marked
 * flag choose the background, foreground and border.
 */
package com.lorvetro.gui;

import com.lorvetro.sensor.Sensor;
import com.lorvetro.util.AppSettings;
import com.lorvetro.util.BitOps;
import com.lorvetro.util.SensorImages;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Renders a sensor as a list cell, coloured by its selection, state and
 * marked flag.
 */
public final class SensorCellRenderer2 extends JLabel implements ListCellRenderer
{
	private static final long serialVersionUID = 6562387169729211269L;
	
	/**
	 * Background and foreground pairs for plain and highlighted rows; the highlighted pairs are
	 * used only when the sensor's state is 1 or 2.
	 */
	private Color selectedBackground 		 		= AirConfig.getColor("mes.list.background.selected");
	private Color selectedForeground 		 		= AirConfig.getColor("mes.list.foreground.selected");
	private Color notSelectedBackground 	 		= AirConfig.getColor("mes.list.background.notSelected");
	private Color notSelectedForeground 	 		= AirConfig.getColor("mes.list.foreground.notSelected");
	private Color highlightSelectedBackground 	= AirConfig.getColor("mes.list.background.highlight.selected");
	private Color highlightSelectedForeground 	= AirConfig.getColor("mes.list.foreground.highlight.selected");
	private Color highlightNotSelectedBackground = AirConfig.getColor("mes.list.background.highlight.notSelected");
	private Color highlightNotSelectedForeground = AirConfig.getColor("mes.list.foreground.highlight.notSelected");
	
	/**
	 * The separator colour draws the 1-pixel bottom line under each row; the learn colour draws
	 * the extra 3-pixel right edge that only state 2 gets.
	 */
	private Color separatorBorderColor			= AirConfig.getColor("mes.list.border.seperator");
	private Color learnBorderColor			= AirConfig.getColor("mes.list.border.learn");
	
	/**
	 * Only the background changes for a marked, unselected row whose state is not 1 or 2, so the
	 * foreground stays whatever the previously rendered cell set on this reused label.
	 */
	private Color markedBackground			= AirConfig.getColor("mes.list.background.marked");
	
	/**
	 * Text colours are converted once by BitOps.toHexString so each render only concatenates them
	 * into font tags; each line has four variants, picked by selection and by a positive state.
	 */
	private String topNotSelectedHex 				= BitOps.toHexString(AirConfig.getColor("mes.list.text.top.notSelected"));
	private String topNotSelectedHighlightedHex 	= BitOps.toHexString(AirConfig.getColor("mes.list.text.top.notSelected.highlighted"));
	private String topSelectedHex 					= BitOps.toHexString(AirConfig.getColor("mes.list.text.top.selected"));
	private String topSelectedHighlightedHex 		= BitOps.toHexString(AirConfig.getColor("mes.list.text.top.selected.highlighted"));
	
	private String middleNotSelectedHex 			= BitOps.toHexString(AirConfig.getColor("mes.list.text.middle.notSelected"));
	private String middleNotSelectedHighlightedHex 	= BitOps.toHexString(AirConfig.getColor("mes.list.text.middle.notSelected.highlighted"));
	private String middleSelectedHex 				= BitOps.toHexString(AirConfig.getColor("mes.list.text.middle.selected"));
	private String middleSelectedHighlightedHex 	= BitOps.toHexString(AirConfig.getColor("mes.list.text.middle.selected.highlighted"));
	
	private String bottomNotSelectedHex 			= BitOps.toHexString(AirConfig.getColor("mes.list.text.bottom.notSelected"));
	private String bottomNotSelectedHighlightedHex 	= BitOps.toHexString(AirConfig.getColor("mes.list.text.bottom.notSelected.highlighted"));
	private String bottomSelectedHex 				= BitOps.toHexString(AirConfig.getColor("mes.list.text.bottom.selected"));
	private String bottomSelectedHighlightedHex 	= BitOps.toHexString(AirConfig.getColor("mes.list.text.bottom.selected.highlighted"));

	/**
	 * Red, yellow and green grade the RSSI value on unselected rows with state 0 or below; the two
	 * selected variants colour it on selected rows.
	 */
	private String rssiRedHex 						= BitOps.toHexString(AirConfig.getColor("mes.list.rssi.red"));
	private String rssiYellowHex 					= BitOps.toHexString(AirConfig.getColor("mes.list.rssi.yellow"));
	private String rssiGreenHex 					= BitOps.toHexString(AirConfig.getColor("mes.list.rssi.green"));
	private String rssiSelectedHex 					= BitOps.toHexString(AirConfig.getColor("mes.list.rssi.selected"));
	private String rssiSelectedHighlightedHex 		= BitOps.toHexString(AirConfig.getColor("mes.list.rssi.selected.highlighted"));
	
	public SensorCellRenderer2()
	{
		// Opaque so that the background set for each row is painted; a JLabel is not opaque by
		// default.
		setOpaque(true);
	}
	
	//Set attributes of list item here
	@Override
	public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		// Reset on every call because this one label paints every row; the state 2 branch below
		// replaces it with the learn border.
		setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, separatorBorderColor));
		
		// Set on the list itself during rendering, so every row is 50 pixels high whatever the
		// three-line label would prefer.
		list.setFixedCellHeight(50);
		// The model must hold only Sensor objects; any other value throws ClassCastException here.
		Sensor sensor = (Sensor) value;
		setIcon(new ImageIcon(SensorImages.sensorImage(sensor)));
		int rssi = sensor.getRssi();
		
		// Selected rows use the selected colour set, switching to its highlighted variant when
		// state is positive; unselected rows with a positive state have no separate RSSI colour,
		// so the value takes the bottom line's colour.
		if (isSelected)
		{
			if (sensor.getState() > 0)
			{
				setText("<html><B><font color=" + topSelectedHighlightedHex + ">0x" + sensor.getSerial() +
						  "<br></font></B><font color=" + middleSelectedHighlightedHex + ">" + sensor.getName() +
						  "<br></font><font color=" + bottomSelectedHighlightedHex + "><B>RSSI:<font color=" + rssiSelectedHighlightedHex + ">" +
						  "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
						  rssi + " dB</B></font></html>");
			}
			else
			{
				setText("<html><B><font color=" + topSelectedHex + ">0x" + sensor.getSerial() +
						  "<br></font></B><font color=" + middleSelectedHex + ">" + sensor.getName() +
						  "<br></font><font color=" + bottomSelectedHex + "><B>RSSI:<font color=" + rssiSelectedHex + ">" +
						  "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
						  rssi + " dB</B></font></html>");
			}
		}
		else
		{
			if (sensor.getState() > 0)
			{
				setText("<html><B><font color=" + topNotSelectedHighlightedHex + ">0x" + sensor.getSerial() +
						  "<br></font></B><font color=" + middleNotSelectedHighlightedHex + ">" + sensor.getName() +
						  "<br></font><font color=" + bottomNotSelectedHighlightedHex + ">" +
						  "<B>RSSI:&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
						  rssi + " dB</B></font></html>");
			}
			else
			{
				String rssi_color;
				
				// Higher readings grade hotter: with highThreshold -50 and lowThreshold -70, an
				// rssi of -45 is red, -60 yellow and -80 green; the high test runs first, so it
				// wins when both hold.
				if (rssi >= AppSettings.highThreshold)
				{
					rssi_color = rssiRedHex;
				}
				else if (rssi >= AppSettings.lowThreshold)
				{
					rssi_color = rssiYellowHex;
				}
				else
				{
					rssi_color = rssiGreenHex;
				}
				
				// A marked row keeps the unselected top and bottom colours but shows its name in
				// the selected-highlighted middle colour.
				if (sensor.isMarked())
				{
					setText("<html><B><font color=" + topNotSelectedHex + ">0x" + sensor.getSerial() +
							  "<br></font></B><font color=" + middleSelectedHighlightedHex + ">" + sensor.getName() +
							  "<br></font><font color=" + bottomNotSelectedHex + "><B>RSSI:<font color=" + rssi_color + ">" +
							  "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
							  rssi + " dB</B></font></html>");
				}
				else
				{
					setText("<html><B><font color=" + topNotSelectedHex + ">0x" + sensor.getSerial() +
							  "<br></font></B><font color=" + middleNotSelectedHex + ">" + sensor.getName() +
							  "<br></font><font color=" + bottomNotSelectedHex + "><B>RSSI:<font color=" + rssi_color + ">" +
							  "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
							  rssi + " dB</B></font></html>");
				}
			}
		}
		setToolTipText("<html>Location: " + sensor.getLocation() + "</html>");
		
		// States 1 and 2 take the highlight pair whether selected or not, and state 2 also gets
		// the learn border; every other state falls through to selected, then marked, then plain
		// colours.
		if (sensor.getState() == 1)
		{
			if (isSelected)
			{
				setBackground(highlightSelectedBackground);
				setForeground(highlightSelectedForeground);
			}
			else
			{
				setBackground(highlightNotSelectedBackground);
				setForeground(highlightNotSelectedForeground);
			}
		}
		else if (sensor.getState() == 2)
		{
			if (isSelected)
			{
				setBackground(highlightSelectedBackground);
				setForeground(highlightSelectedForeground);
				setBorder(BorderFactory.createMatteBorder(0, 0, 1, 3, learnBorderColor));
			}
			else
			{
				setBackground(highlightNotSelectedBackground);
				setForeground(highlightNotSelectedForeground);
				setBorder(BorderFactory.createMatteBorder(0, 0, 1, 3, learnBorderColor));
			}
		}
		else if (isSelected)
		{
			setBackground(selectedBackground);
			setForeground(selectedForeground);
		}
		else if (sensor.isMarked())
		{
			setBackground(markedBackground);
		}
		else
		{
			setBackground(notSelectedBackground);
			setForeground(notSelectedForeground);
		}
		
		// Swing paints this same label once per row, so every property that varies must be set
		// again on each call.
		return this;
	}
}
