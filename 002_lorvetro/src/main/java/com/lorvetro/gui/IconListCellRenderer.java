package com.lorvetro.gui;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Renders each list value as the icon at that index in the array given to the constructor, so
 * every list value must be an Integer.
 */
public final class IconListCellRenderer extends JLabel implements ListCellRenderer<Object> {

	private static final long serialVersionUID = 8438345724076447810L;
	private ImageIcon[] icons;
	
	// This is the only constructor - we need to get
	// the mapping between integer values and Internal
	// images before we can do anything useful
	public IconListCellRenderer(ImageIcon[] i)
	{
		icons = i;
		// Opaque is needed so the per-cell background set below is actually painted.
		setOpaque(true);
		setHorizontalAlignment(CENTER);
		setVerticalAlignment(CENTER);
	}

	// This gets called every time a cell needs rendering
	// We asked for a JLabel, so we will get one.
	// We already set up all the stuff that won't change higher up.
	// We will use the parameters passed to us to work out the
	// correct icon to paint in the cell.
	@Override
	public final Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// Note the cast that will fail if the list is not made up of Integer objects
		int selectedIndex = ((Integer)value).intValue();

		if (isSelected) {
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
		} else {
			setBackground(list.getBackground());
			setForeground(list.getForeground());
		}

		// An index outside the icon array throws. A null entry clears the icon and leaves the font
		// unchanged.
		ImageIcon icon = icons[selectedIndex];
		setIcon(icon);

		if (icon != null) {
			setFont(list.getFont());
		}

		return this;
	}
}
