/*
 * Base class for text cells that serve both as table cell editors and as form editors. Subclasses
 * supply the text component. It receives a MaskCharDocument built with a fixed character set and
 * an inverted mask. Both editor entry points load the value through getText and return that same
 * component. The edited value is read back as the raw text.
 */
package no.dravivio.client.gui.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.KeyListener;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.text.AbstractDocument;
import javax.swing.text.JTextComponent;

import no.dravivio.client.gui.LineBorderInset;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.IFormEditor;
import no.dravivio.client.gui.text.MaskCharDocument;

public abstract class AbstractAxxTableStringCell extends AxxTableRendererEditor implements IFormEditor 
{
	protected JTextComponent textField;
	protected boolean installTableBorders = true;
	protected KeyListener keyListener;

	public AbstractAxxTableStringCell() 
	{
		super();
		// The constructor calls the subclass's getTextComponent before the subclass field
		// initialisers have run, so it must not rely on them.
		textField = getTextComponent();

		MaskCharDocument doc = new MaskCharDocument("&'?,%\"");
		setDocument(doc);
		// The mask is inverted after the document is installed on the text component.
		doc.setMaskInverted(true);
	}

	public void setTextValue(Object textvalue)
	{
		textField.setText(getText(textvalue));
	}
	
	abstract public JTextComponent getTextComponent();

	public void setDocument(AbstractDocument doc)
	{
		textField.setDocument(doc);
	}

	public Component getTableCellEditorComponent(final JTable table, Object value, boolean isSelected, int row,
												 int column) 
	{
		// The table border is installed only on the first editor request. Clearing the flag makes
		// later calls keep the existing border.
		if (installTableBorders)
		{
			textField.setBorder(new LineBorderInset(Color.black, new Insets(1, 6, 1, 1)));
			installTableBorders = false;
		}
		
		setTextValue(value);
		return textField;
	}


	public Object getCellEditorValue() 
	{
		// The result is always the field's String, whatever type the original cell value had.
		return textField.getText();
	}

	public JComponent getFormComponent(Component container, AxxFormModel model, AxxFormNode node, Object value) 
	{
		setTextValue(value);
		return textField;
	}
}
