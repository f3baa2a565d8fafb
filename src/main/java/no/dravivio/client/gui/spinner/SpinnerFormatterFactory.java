/*
 * Hands the same SpinnerFormatter to every field that asks for one. The formatter is built around
 * the given sample, or a Long 0 when the sample is null.
 */
package no.dravivio.client.gui.spinner;

import javax.swing.JFormattedTextField;

public class SpinnerFormatterFactory extends JFormattedTextField.AbstractFormatterFactory
{
	private SpinnerFormatter formatter;
	public SpinnerFormatterFactory(Object type)
	{
		formatter = new SpinnerFormatter(type == null ? new Long(0) : type);
	}

	public JFormattedTextField.AbstractFormatter getFormatter(JFormattedTextField tf)
	{
		return formatter;
	}
}
