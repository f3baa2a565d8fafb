/*
 * Variant of OctetStringEditor whose hex mode uses a delimiter-aware document, with a character
 * domain set on it after it is installed.
 */
package no.dravivio.client.gui.editors;

import javax.swing.JTextField;

import no.dravivio.client.gui.text.AutoWhitespaceValueDelimiterDocument;
import no.dravivio.client.gui.text.MaskCharDocument;

public class OctetStringValueDelimiterEditor extends OctetStringEditor {
	AutoWhitespaceValueDelimiterDocument doc;
	
	public OctetStringValueDelimiterEditor() {
		super();
	}

	public void setValueClass(Class valueClass) {
		super.setValueClass(valueClass);
        // Reapplies the current mode so the document is rebuilt with the maxLength of the new
        // class; this empties the field.
        setCharMode(charMode);
	}

	public void setCharMode(boolean charMode) {
	    this.charMode = charMode;

	      if(charMode) {
	          button.setText("H");
	          button.setToolTipText("Switch to hexadecimal");
	          textField.setDocument(new MaskCharDocument(-1,maxLength));
	      } else {
	          button.setText("C");
	          button.setToolTipText("Switch to character");
	          doc = new AutoWhitespaceValueDelimiterDocument(7, null, maxLength*2,2, (JTextField)textField);
	          textField.setDocument(doc);
	          doc.setCharacterDomain(new int[] {0}, new String[] {new String("01234567")});
	      }		
	}

}
