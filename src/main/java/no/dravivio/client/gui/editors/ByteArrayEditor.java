package no.dravivio.client.gui.editors;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;

import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.IFormEditor;
import no.dravivio.client.gui.table.AxxTableStringCell;
import no.dravivio.client.gui.text.AutoWhitespaceDocument;
import no.dravivio.client.gui.text.MaskCharDocument;
import no.dravivio.common.Logger;
import no.dravivio.common.val.AxxValueConstraint;
import no.dravivio.common.val.ByteArray;
import no.dravivio.common.val.ByteArrayConstraint;

/**
 * Table and form editor for byte arrays typed as hex pairs split by spaces.
 */
public class ByteArrayEditor extends AxxTableStringCell implements IFormEditor{
	
	private ByteArray array = null;
	/**
	 * The space is allowed so the byte separators can be typed.
	 */
	String legalChars = " 0123456789ABCDEFabcdef";
	MaskCharDocument document = null;
    Logger logger = Logger.getLogger();
    int max_length = 1000;
    int min_length = 0;


    /**
     * Prepares the editor for the given value and returns the editing
     * component from the superclass.
     *
     * @param table      the JTable being edited
     * @param value      the current value of the given cell
     * @param isSelected passed on to the superclass
     * @param row        passed on to the superclass
     * @param column     passed on to the superclass
     *
     * @return the Component for editing the given cell
     *
     */
	public Component getTableCellEditorComponent(JTable table,
			                                     Object value,
			                                     boolean isSelected,
			                                     int row, int column) {

        prepareEditor(value);
		return super.getTableCellEditorComponent(table, value, isSelected, row, column);
	}


    /**
     * Returns a new ByteArray, padded up to the minimum length, if the text
     * differs from the original value; otherwise the original value.
     *
     * @return the value the cell editor holds during or after editing
     *
     */
	public Object getCellEditorValue() {
    	String value = textField.getText();
        // Unchanged text returns the original object, so an unedited cell is not seen as modified.
        if (value != null && !array.toString().equals(value)) {
            value = padMinLength(value);
            return new ByteArray(value);
		}
		
		return array;
	}


    /**
     * Prepares the editor for the given value and returns the form
     * component from the superclass.
     *
     * @return the Component for editing values
     * @param container container for the editor
     * @param model the form model
     * @param node the form node being edited
     * @param value to edit
     */
	public JComponent getFormComponent(Component container, AxxFormModel model,  AxxFormNode node, Object value) {


        prepareEditor(value);
		return super.getFormComponent(container, model, node, value);
	}

    private void prepareEditor(Object value) {
        Object axxConstraint = eConstraints == null ? null : eConstraints.getConstraint();
        if (axxConstraint instanceof ByteArrayConstraint) {
            ByteArrayConstraint baCon = (ByteArrayConstraint)axxConstraint;
            // Lengths are kept in hex digits, two per byte.
            max_length = baCon.getMaxBytes()*2;
            min_length = baCon.getMinBytes()*2;
            textField.setToolTipText("Length limitations: " + baCon.toString());
            // A null value is replaced by the constraint's default so the editor has something to
            // show.
            if (value == null) value = baCon.createValue(null);
        }

        array = getValue(value);

        AxxValueConstraint dynConstr  = array.getDynamicConstraint();
        // A per-value constraint overrides the editor's limits; clearing the document forces a new
        // one with the new maximum.
        if (dynConstr != null && dynConstr instanceof ByteArrayConstraint) {
            ByteArrayConstraint bDynConstr = (ByteArrayConstraint)dynConstr;
            int dyn_max_length = bDynConstr.getMaxBytes()*2;
            int dyn_min_length = bDynConstr.getMinBytes()*2;
            if (dyn_max_length != max_length || dyn_min_length != min_length) {
                this.max_length = dyn_max_length;
                this.min_length = dyn_min_length;
                textField.setToolTipText("Length limitations: " + bDynConstr.toString());
                document = null;
            }
        }

        if (document == null) {
            if (array.length() == 0)
                logger.warn("ByteArrayEditor : Empty array as input! Must have default value!");

            // The document is reused across cells and rebuilt only when the limits change or none
            // exists yet.
            document = new AutoWhitespaceDocument(0, legalChars, max_length, 2, textField);
        }
        textField.setDocument(document);
    }


    private ByteArray getValue(Object val) {
        if (val instanceof ByteArray) return (ByteArray)val;
        if (val instanceof String) return new ByteArray((String)val);
        return new ByteArray();
    }


    private String padMinLength(String val) {
        String paddedString = val;

        int lastSpace = paddedString.lastIndexOf(" ");

        // A lone digit after the last space gets a leading zero: "0A B" becomes "0A 0B".
        if (paddedString.length() > 2 && lastSpace == paddedString.length() - 2) {
            paddedString = paddedString.substring(0,lastSpace+1) + "0" + paddedString.substring(lastSpace+1);
        } else if (paddedString.length() < 2 && paddedString.length() > 0) {
            paddedString = "0" + paddedString;
        }

        int currLength = new ByteArray(paddedString).byteValue().length;

        // Appends "00" bytes up to the minimum; with min 3 bytes, "0A" becomes "0A 00 00".
        if (currLength < min_length/2) {
            for (int i = 0; i < min_length/2 - currLength; i++) {
                if (paddedString.length() == 0)
                    paddedString = paddedString + "00";
                else
                    paddedString = paddedString + " 00";
            }
        }
        return paddedString;
    }


}
