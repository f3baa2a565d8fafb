/*
 * Edits AxxInteger values in a text field bound to each value's integer constraint. setValue
 * installs a mask document built from that constraint: digits, a minus sign when the minimum is
 * negative, and the constraint's named values. It also sets a tooltip listing the legal values.
 * getCellEditorValue turns the text back into an AxxInteger carrying the same constraint, or into
 * a named value. Focus changes toggle the unit display and reload editValue, and in forms a key
 * listener revalidates the content after every keystroke.
 */
package no.dravivio.client.gui.table;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import no.dravivio.client.gui.AxxTextField;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.text.AxxIntegerField;
import no.dravivio.client.gui.text.MaskCharDocument;
import no.dravivio.common.val.AxxIntConstraint;
import no.dravivio.common.val.AxxInteger;

public class AxxIntegerEditor extends AxxTableStringCell {
  private static final long serialVersionUID = -4879196804567273589L;
  /**
   * Last value loaded by setValue or parsed from the text; it is returned unchanged while the text
   * still matches it.
   */
  private Object editValue;
  private AxxIntConstraint valConstraint;
  /**
   * Ensures the key listener is added only once, on the first form use.
   */
  private boolean initialize=true;
  private KeyListener keyListener = new KeyAdapter() {
    public void keyTyped(KeyEvent e) {
      if(textField instanceof AxxTextField) {
        // Deferred so that validation sees the text after the typed character has been inserted
        // into the document.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            ((AxxTextField)textField).setContentValid(isValid(getCellEditorValue()));
          }
        });
      }
    }
  };

  public AxxIntegerEditor() {
    super();
    // Initial document used until a value with a constraint replaces it.
    setDocument(new MaskCharDocument("-0123456789"));
    textField.addFocusListener(listener);
  }

  FocusListener listener = new FocusListener() {
    public void focusGained(FocusEvent event) {
      showUnit(false);
      // Both focus changes rebuild the field from editValue, so typed text that getCellEditorValue
      // has not yet turned into editValue is replaced.
      setValue(editValue);
      textField.setCaretPosition(textField.getText().length());
    }

    public void focusLost(FocusEvent event) {
      showUnit(true);
      setValue(editValue);
    }
  };

  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    super.getTableCellEditorComponent(table, value, isSelected, row, column);
    setValue(value);
    return textField;
  }

  /**
   * A null value, or a value whose constraint is not an AxxIntConstraint, counts as valid.
   */
  protected boolean isValid(Object value) {
    if (value != null) {
      AxxInteger ai = (AxxInteger)value;
      Object aic = ai.getConstraint();
      if(aic instanceof AxxIntConstraint)
        return ((AxxIntConstraint)aic).isLegal(ai.longValue());
    }

    return true;
  }
  public Object getCellEditorValue() {
	String v = textField.getText();
	// Parses only when the text differs from editValue's string. For example, with editValue 5 and
	// text "5" the same object is returned, and with no value and empty text null is returned.
	if(editValue == null ? v.length() > 0 : !v.equals(editValue.toString())) {
      long ival = 0;
      // Named values are checked before numeric parsing, so a name accepted by the document
      // becomes the constraint's own value.
      if (valConstraint != null && valConstraint.getNames().contains(v)) {
        editValue = valConstraint.createValue(v);
	  } else {
	    try {
		  ival = Long.parseLong(v);
		  AxxInteger ai = new AxxInteger(ival, valConstraint);
		  ai.setValue(ival);
		  editValue = ai;
	    } catch (Exception ex) {
		  // Unparseable text such as "-" keeps the previous editValue, or creates an AxxInteger
		  // from ival (still 0 when parsing failed) if there was none.
		  if (editValue == null) editValue = new AxxInteger(ival);
	    }
	  }
	}

    return editValue;
  }

  private void setValue(Object value) {
    editValue = value;
    textField.setToolTipText(null);

    // Cleared first so that a null value leaves no constraint behind from an earlier value.
    valConstraint = null;
    if (value != null) {
      String mask = "0123456789";

	  AxxInteger ai = (AxxInteger)editValue;
      valConstraint = (AxxIntConstraint)ai.getConstraint();
      if (valConstraint!=null) {
        // The minus sign is accepted only when the constraint allows negative numbers.
        if (valConstraint.getMinValue() < 0)
          mask = "-" + mask;

        String tooltip = valConstraint.toString();
        textField.setToolTipText("Legal values: " + tooltip);
      }

      MaskCharDocument document = new MaskCharDocument(mask);
      if (valConstraint != null) {
        String[] validNames = valConstraint.getNames().toArray(new String[0]);
        document.setAcceptedStrings(validNames);
      }

      // A fresh document replaces the field's content, so the text is set after installing it.
      textField.setDocument(document);
      setTextValue(value);
    } else {
    	textField.setText("");
    }
    if(textField instanceof AxxIntegerField) {
      ((AxxIntegerField)textField).setContentValid(isValid(value));
    }
  }

  /**
   * Supplies an AxxIntegerField, the type setValue checks for when flagging invalid content.
   */
  public JTextComponent getTextComponent() {
    return new AxxIntegerField();
  }


  public JComponent getFormComponent(Component container,
                                     AxxFormModel model,
                                     AxxFormNode node,
                                     Object value) {
    if(initialize) {
      textField.addKeyListener(keyListener);
      initialize=false;
    }
    super.getFormComponent(container, model, node, value);
    setValue(value);
    return textField;
  }
}
