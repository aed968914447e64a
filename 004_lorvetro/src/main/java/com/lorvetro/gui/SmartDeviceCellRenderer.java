/*
 * Draws each gateway in the device list with one reused opaque label. The label has a bottom
 * separator line, a lock-state icon, a tooltip with the ID and location, and two HTML lines: the
 * bold serial and the name, colored by selection state. A locked device gets a full border in the
 * wrong-code color. A serial of "00000000" overrides the background and foreground with red and
 * white. Values that are not GatewayConfig get only the separator border, and every other label
 * property keeps what the previous render set.
 */
package com.lorvetro.gui;

import com.lorvetro.gui.gateway.GatewayConfig;
import com.lorvetro.util.BitOps;
import com.lorvetro.util.SensorImages;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * CellRenderer for the smart device JList
 * Paints the states of devices as follows:
 *  - locked devices get the wrongCodeBorder
 *  - lock state as image
 *  - serial in bold, name below it
 *  - location in the tooltip
 *
 */
public final class SmartDeviceCellRenderer extends JLabel implements ListCellRenderer<Object> {

	private static final long serialVersionUID = 6562387169729211269L;
	
	private Color selectedBackground = AirConfig.getColor("mes.list.background.selected");
	private Color selectedForeground = AirConfig.getColor("mes.list.foreground.selected");

	private Color notSelectedBackground = AirConfig.getColor("mes.list.background.notSelected");
	private Color notSelectedForeground = AirConfig.getColor("mes.list.foreground.notSelected");

	private Color separatorBorder = AirConfig.getColor("mes.list.border.seperator");
	private Color wrongCodeBorder = AirConfig.getColor("mes.list.border.wrongcode");

	private String topNotSelectedText = BitOps.toHexString(AirConfig.getColor("mes.list.text.top.notSelected"));
	private String topSelectedText = BitOps.toHexString(AirConfig.getColor("mes.list.text.top.selected"));

	private String middleNotSelectedText = BitOps.toHexString(AirConfig.getColor("mes.list.text.middle.notSelected"));
	private String middleSelectedText = BitOps.toHexString(AirConfig.getColor("mes.list.text.middle.selected"));

	public SmartDeviceCellRenderer() {
		super();
		setOpaque(true);
	}

	/* (non-Javadoc)
	 * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
	 */
	public final Component getListCellRendererComponent(JList<?> paramlist, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// The separator border is set on every call, before any other styling, so a wrong-code
		// border drawn for a locked row does not carry over to the next row.
		setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, separatorBorder));

		if (value instanceof GatewayConfig) {
			paramlist.setFixedCellHeight(50);

			GatewayConfig smartDevice = (GatewayConfig) value;

			setIcon(new ImageIcon(SensorImages.wamImage(smartDevice.isLocked())));
			// The current font is derived to plain on each call, so the label always starts from a
			// non-bold base; bold comes only from the HTML tags.
			setFont(getFont().deriveFont(Font.PLAIN));
			// The tooltip repeats the "0x" serial and adds the location on a second line.
			setToolTipText("<html>ID: 0x" + smartDevice.getSerial() + "<br>" + smartDevice.getLocation() + "</html>");

			if (isSelected) {
				setText("<html><B><font color=" + topSelectedText + ">0x" + smartDevice.getSerial() + "<br></font></B>" 
										+ "<font color=" + middleSelectedText + ">" + smartDevice.getName() + "<br></font>" +
										"<B></html>");
				// For a locked device, the one-pixel bottom separator is replaced by a one-pixel
				// border on all four sides in the wrong-code color. The background still follows
				// selection state.
				if (smartDevice.isLocked()) {
					setBackground(selectedBackground);
					setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, wrongCodeBorder));
				}
				else {
					setBackground(selectedBackground);
					setForeground(selectedForeground);
				}

			} else {
				setText("<html><B><font color=" + topNotSelectedText + ">0x" + smartDevice.getSerial() + "<br></font></B>"
						+ "<font color=" + middleNotSelectedText + ">" + smartDevice.getName() + "<br></font>" +
						"<B></html>");
				if (smartDevice.isLocked()) { 
					setBackground(notSelectedBackground); 
					setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, wrongCodeBorder)); 

				} else {
					setBackground(notSelectedBackground);
					setForeground(notSelectedForeground);
				}
			}
			
			// This check runs after the selection and lock branches, so red background and white
			// foreground win over both. The text keeps the colors from its font tags.
			if(smartDevice.getSerial().equals("00000000")) {
				setBackground(Color.red);
				setForeground(Color.white);
			}
		}

		return this;
	}

}
