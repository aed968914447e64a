/*
 * Limits a text document to upper-case hexadecimal input no longer than a fixed length.
 */
package com.lorvetro.tools;

import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public final class HexDocument extends PlainDocument
{
	private static final long serialVersionUID = 1L;
	private int maxLength;
	private boolean filterEnabled;
	private String decimalPattern = "([0-9]+)";
	private String hexPattern = "([0-9A-F]+)";
	

	public HexDocument(final int telegramLength, final boolean filterEnabled) {
		maxLength = telegramLength;
		this.filterEnabled = true;
	}

	@Override
    public void insertString(final int offs, String str, final AttributeSet a) throws BadLocationException {
		// Input is upper-cased before matching and inserted in that form. Since the decimal
		// pattern is a subset of the hex one, any run of hex digits passes, and an empty string
		// fails both.
		if (str != null && filterEnabled) {
			str = str.toUpperCase();
			if (!Pattern.matches(decimalPattern, str) &&
				!Pattern.matches(hexPattern, str))
				return;
		}
        if((str != null) && ((getLength()+str.length()) <= maxLength)) {
        	super.insertString(offs, str, a);
        }
    }
}
