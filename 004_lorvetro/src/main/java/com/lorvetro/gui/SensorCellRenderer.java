/*
 * Draws each sensor in the list with one reused opaque label. It shows the image from
 * SensorImages, then the serial prefixed with "0x" and the BACnet id in bold, and the name on a
 * second line when it is set. Text and background colors are read from AirConfig once, when the
 * renderer is built, and are picked per cell by selection state.
 */
package com.lorvetro.gui;

import com.lorvetro.sensor.Sensor;
import com.lorvetro.util.BitOps;
import com.lorvetro.util.SensorImages;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * CellRenderer for SensorList JList
 * Paints the sensor as follows:
 *  - sensor image
 *  - serial and BACnet id in bold
 *  - name below, if set
 *
 */
public final class SensorCellRenderer extends JLabel implements ListCellRenderer<Object> {
	
	private static final long serialVersionUID = 6562387169729211269L;

	private Color selectedBackground = AirConfig.getColor("mes.list.background.selected");
	private Color selectedForeground = AirConfig.getColor("mes.list.foreground.selected");
	
	private Color notSelectedBackground = AirConfig.getColor("mes.list.background.notSelected");
	private Color notSelectedForeground = AirConfig.getColor("mes.list.foreground.notSelected");
	
	/**
	 * BitOps.toHexString turns the top-line colors into strings that are placed directly into the
	 * HTML font color attribute.
	 */
	private String topNotSelectedText = BitOps.toHexString(AirConfig.getColor("mes.list.text.top.notSelected"));
	private String topSelectedText = BitOps.toHexString(AirConfig.getColor("mes.list.text.top.selected"));
	

	/**
	 * Constructor
	 */
	public SensorCellRenderer () {
		super();
		// A JLabel is transparent by default, so without this the background colors set per cell
		// would not be painted.
		setOpaque(true);
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
	 */
	public final Component getListCellRendererComponent(JList<?> paramlist, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		
		// The cast is unchecked, so the list must hold only Sensor objects or rendering throws
		// ClassCastException.
		Sensor sensor = (Sensor) value;
		Sensor copy = sensor;

		setIcon(new ImageIcon(SensorImages.sensorImage(sensor)));
		String sensorText = "<html>";
		
		if(isSelected) {
			sensorText += "<B><font color=" + topSelectedText + ">";			
		}else {
			sensorText += "<B><font color=" + topNotSelectedText + ">";
		}
		
		// This sets the row height on the list itself, on every render, so every row ends up 50
		// pixels high.
		paramlist.setFixedCellHeight(50);
		sensorText += "0x" + copy.getSerial();
		
		// An id of -1 shows as " (n/a)", and any other id is shown in brackets; id 7 gives " (7)".
		if (sensor.getBacnetId() == -1)
			sensorText += " (n/a)";
		else
			sensorText += " (" + sensor.getBacnetId() + ")";
		
		sensorText += "</font></B>";
		// If the name is empty the entry has a single line; the name must not be null, because
		// equals is called on it.
		if (!sensor.getName().equals(""))
				sensorText += "<br>" + sensor.getName();
		
		sensorText += "</html>";
		setText(sensorText);
		
		if (isSelected) {			
			setBackground(selectedBackground);					
			setForeground(selectedForeground);						
		} else {			
			setBackground(notSelectedBackground);									
			setForeground(notSelectedForeground);				
		}		
		
		// The same label serves every row, so each call resets the icon, text and colors it sets.
		return this;
	}

}
