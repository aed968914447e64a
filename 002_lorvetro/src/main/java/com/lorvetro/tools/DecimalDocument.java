/*
 * Restricts a Swing text document to decimal numbers by checking each insertion before
 * PlainDocument stores it. It enforces an upper bound and a cap on digits after the point, and
 * accepts a minus sign only when the lower bound is negative.
 */
package com.lorvetro.tools;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public final class DecimalDocument extends PlainDocument
{
	private double minValue;
	private double maxValue;
	private int maxDecimals;
	private static final long serialVersionUID = -4845962131002781697L;

	public DecimalDocument(double min, double max, int decimals)
	{
		this.minValue = min;
		this.maxValue = max;
		// At least one decimal is always allowed, so 0 or a negative count becomes 1.
		maxDecimals = decimals < 1 ? 1 : decimals;
	}

	@Override
	public final void insertString(int offs, String str, AttributeSet a) throws BadLocationException
	{
		if (str.equals(".")) {
            String string = super.getText(0, super.getLength());
            // A point is accepted once, and only where at most maxDecimals characters follow it:
            // with "12345" and 2 decimals, offset 3 gives "123.45", but offset 2 is refused.
            if (string.indexOf(".") == -1 && string.length() - offs <= maxDecimals)
            	super.insertString(offs, str, a);
            return;
        }
		// a minus sign is only accepted once and only if negative values are allowed
		if (str.equals("-")) {
            if (minValue < 0) {
                String string = super.getText(0, super.getLength());
                if (string.indexOf("-") == -1)
                	super.insertString(offs, str, a);
                return;
            }
            return;
		}
		try
		{
			String oldString = super.getText(0, super.getLength());
			// Other input is tested on the full candidate text. Unparseable text is refused, and
			// with max 100 and 2 decimals "99.99" passes while "99.999" does not.
			String newString = oldString.substring(0, offs) + str + oldString.substring(offs);
			Double newValue = Double.parseDouble(newString);
			if (newString.indexOf(".") != -1) {
				String decimalsString = newString.substring(newString.indexOf(".") + 1);
				if ((newValue > this.maxValue) || (decimalsString.length() > this.maxDecimals)) return;
			} else {
				if (newValue > this.maxValue) return;
			}
		} catch (NumberFormatException e) {
			return;
		}
		super.insertString(offs, str, a);
	}
}
