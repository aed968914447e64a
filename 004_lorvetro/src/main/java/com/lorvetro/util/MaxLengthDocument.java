/*
 * Limits a Swing text document's length by silently rejecting any whole insertion that would reach
 * maxChars, as well as null strings.
 */
package com.lorvetro.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public final class MaxLengthDocument extends PlainDocument {
	
	private static final long serialVersionUID = 1L;
	private int maxChars;

    public MaxLengthDocument( int maxChars ) {
      this.maxChars = maxChars;
    }

    @Override
    public final void insertString(int offs, String string, AttributeSet a) throws BadLocationException {

    	if(string == null)
    		return;

    	// An insert is accepted only if the new length stays below maxChars: with maxChars 10 and
    	// length 7, a 2-char insert gives 9 and passes, while a 3-char insert gives 10 and is
    	// dropped entirely, not truncated.
    	if((getLength() + string.length()) < maxChars)
    		super.insertString(offs, string, a);
    }
}
