/*
 * Edits Long values in a text field that accepts only digits and a minus sign. editValue holds the
 * last accepted Long; focus changes toggle the unit display and redisplay editValue.
 * getCellEditorValue parses the text and falls back to the previous Long or to 0.
 */
package no.dravivio.client.gui.table;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;
import javax.swing.JTable;

import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.IFormEditor;
import no.dravivio.client.gui.text.MaskCharDocument;

public class AxxLongCell extends AxxTableStringCell implements IFormEditor {

  /**
   * Last Long loaded or parsed; null until a Long value is loaded or parsed.
   */
  private Long editValue=null;

  public AxxLongCell() {
    super();
    textField.setDocument(new MaskCharDocument("-0123456789"));
    textField.addFocusListener(listener);
  }

  FocusListener listener = new FocusListener() {
    public void focusGained(FocusEvent event) {
      showUnit(false);
      setTextValue(editValue);
      // Puts the caret after the shown number when there is one.
      if (editValue != null)
        textField.setCaretPosition(editValue.toString().length());
    }

    public void focusLost(FocusEvent event) {
      showUnit(true);
      setTextValue(editValue);
    }

  };

  public Object getCellEditorValue() {
	try {
		// Text such as "-" or "" fails to parse and leaves the previous editValue in place.
		editValue = new Long(textField.getText());
    } catch (NumberFormatException e) {
	}
	// With no earlier value, unparseable text yields 0 rather than null.
	if (editValue==null) editValue = new Long(0);
	return editValue;
  }

  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
    int row, int column) {
      super.getTableCellEditorComponent(table,value,isSelected,row,column);
      // A value that is not a Long clears editValue while the text shows the
      // new value.
      editValue = (value instanceof Long) ? (Long)value : null;
	  setTextValue(value);
      return textField;
    }

  public JComponent getFormComponent(Component container,
                                     AxxFormModel model,
                                     AxxFormNode node,
                                     Object value) {
    super.getFormComponent(container, model, node, value);
    // Unlike the table path, a form value that is not a Long keeps the earlier editValue.
    if(value instanceof Long) {
      editValue = (Long)value;
    }
    setTextValue(value);
    return textField;
  }

}
