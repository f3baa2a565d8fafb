/*
 * Converts between text and values of the same class as a sample object. Parsing calls that
 * class's public String constructor by reflection, and any failure is rethrown as a ParseException
 * at offset 0. Double values are formatted by padding them on the right with zeros to the length
 * of the sample's text.
 */
package no.dravivio.client.gui.spinner;

import java.text.ParseException;

import javax.swing.JFormattedTextField;

public class SpinnerFormatter extends JFormattedTextField.AbstractFormatter
{
	private Object type;
	public SpinnerFormatter(Object type)
	{
		this.type = type;
	}
	
	public Object stringToValue(String text) throws ParseException
	{
		try
		{
			// The sample's class name is resolved back to its class. For a Long sample this
			// amounts to new Long(text).
			return Class.forName(type.getClass().getName()).getConstructor(
   	        	new Class[] {String.class}).newInstance(new Object[] {text});
		}
		catch (Throwable t)
		{
			throw new ParseException(text, 0);
		}
	}
	
	public String valueToString(Object value) throws ParseException 
	{
		if (type != null)
		{
			if (value instanceof Double)
			{
				// Pad with zeros up to the length of the type's text form
				StringBuffer buf = new StringBuffer(value.toString());
				String tmp = type.toString();
				// One extra character is allowed for a minus sign. For example, with a sample
				// whose text is "0.25" (length 4), 1.5 becomes "1.50" and -1.5 becomes "-1.50"
				// (length 5).
				int len = tmp.length()+(((Number)value).doubleValue() < 0 ? 1 : 0);
				
				for (int i = (tmp = value.toString()).length();  i < len; ++i)
					buf.append('0');

				return buf.toString();
			}
		}
		
		return value.toString();
	}
}
