/*
 * Swing document capped at the limit given to the constructor: each insert is cut to the room left
 * (e.g. limit 4, length 3, paste "xy" stores "x"), and a full document drops it.
 */
package no.dravivio.client.gui.text;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class MaxCharDocument extends PlainDocument
{
	private int max = 0;

	public MaxCharDocument(int maxChars)
	{
		max = maxChars;
	}

	public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException
	{
		if (str == null)
		{
			return;
		}
		int strLen = str.length();
		int docLen = getLength();
		if (docLen + strLen > max)
		{
			strLen = max - docLen;
			if (strLen > 0)
			{
				super.insertString(offset, str.substring(0, strLen), attr);
			}
		}
		else
		{
			super.insertString(offset, str, attr);
		}
	}
}
