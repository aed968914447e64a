/*
 * Restricts a plain text document to whole numbers, a maximum length and optional bounds, where -1
 * leaves a bound unchecked.
 */
package com.lorvetro.tools;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public final class IntegerDocument
extends PlainDocument
{
	private static final long serialVersionUID = -6785400730029159602L;
    private int maxLength = 10;
    private int maxValue  = -1;
	private int minValue  = -1;

    public IntegerDocument() {
    }

    public IntegerDocument(int maxLength, int maxValue) {
        this.maxLength  = maxLength;
        this.maxValue   = maxValue;
    }


    @Override
    public final void insertString(int offs, String str, AttributeSet a)
    throws BadLocationException {
        int length = getLength();
        if (length >= maxLength) return;
		
		try {
			String tmp = getText(0, length);
			// The candidate places str at the caret offset. With maxValue 255, "25" plus "5"
			// passes, but plus "6" gives 256 and is refused; non-numeric text fails parsing.
			tmp = tmp.substring(0, offs) + str + tmp.substring(offs);
			int val = Integer.parseInt(tmp);
			if (maxValue != -1 && val > maxValue) return;
			if (minValue != -1 && val < minValue) return;
		}
		catch (NumberFormatException e) {
			return;
		}
		
        super.insertString(offs, str, a);
    }
}
