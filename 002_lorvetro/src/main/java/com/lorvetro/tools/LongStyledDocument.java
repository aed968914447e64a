/*
 * Swing document with the same insertion rules as IntStyledDocument, but parsing and bounding the
 * text as a long. A minus goes to the front at most once; other insertions must keep the text
 * within the digit limit, parseable and not above maxValue.
 */
package com.lorvetro.tools;

import java.awt.Color;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public final class LongStyledDocument
extends DefaultStyledDocument
{
	private static final long serialVersionUID = -6785400730029159602L;
    private int maxLength = 10;
    private long maxValue  = -1;
	/**
	 * -1 disables the lower-bound colouring, just as -1 disables maxValue.
	 */
	private long minValue  = -1;

    public LongStyledDocument() {
    }

    private LongStyledDocument(int maxLength, long maxValue) {
        this.maxLength  = maxLength;
        this.maxValue   = maxValue;
    }

    public LongStyledDocument(int maxLength, long maxValue, long minValue) {
        this(maxLength, maxValue);
        this.minValue  = minValue;
    }
    

    @Override
    public final void insertString(int offs, String str, AttributeSet a)
    throws BadLocationException {
    	String oldText = super.getText(0, super.getLength());
    	// the minus sign always goes to the front
    	if (str.equals("-")) {
    		if (oldText.indexOf("-") == -1)
    			super.insertString(0, str, a);
    		return;
    	}
    	
        int length = getLength();
        int max = maxLength;
        // The minus does not count toward maxLength: with the default of 10, "-1234567890" fits.
        if (oldText.contains("-")) max++;
        if (length >= max) return;
		
		try {
			String tmp = getText(0, length);
			tmp = tmp.substring(0, offs) + str + tmp.substring(offs);
			// Ten digits always fit in a long, so only non-digits or a digit placed before the
			// minus fail here and are dropped.
			long val = Long.parseLong(tmp);
			if (maxValue != -1 && val > maxValue) return;
			if (minValue != -1) {
				SimpleAttributeSet attributes=new SimpleAttributeSet();
                // Values under minValue are kept but marked red; others reset the background to
                // white.
                StyleConstants.setBackground(attributes, val < minValue ? Color.RED : Color.WHITE);
                setParagraphAttributes(0, getLength(), attributes, false);
			}
		}
		catch (NumberFormatException e) {
			return;
		}
		
        super.insertString(offs, str, a);
    }
}
