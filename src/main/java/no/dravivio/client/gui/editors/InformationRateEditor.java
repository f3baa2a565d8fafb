package no.dravivio.client.gui.editors;

import no.dravivio.client.gui.table.AxxTableStringCell;
import no.dravivio.im.tech.es.InformationRate;

/**
 * Table cell and form editor of an information rate (kbit/s): the rate is typed as a whole number;
 * empty text hands over nothing (null, which the table and form models ignore) and is accepted;
 * other text is refused.
 */
public class InformationRateEditor extends AxxTableStringCell {

    public InformationRateEditor() {
        super();
        textField.setToolTipText("Legal values: whole numbers");
    }

    /**
     * @return the rate of the text, or null if the text is empty or not a whole number
     */
    public Object getCellEditorValue() {
        try {
            // Text the InformationRate constructor refuses with NumberFormatException ends as null
            // rather than reaching the model.
            return new InformationRate(textField.getText().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    protected boolean isValid(Object value) {
        // Null passes only for blank text, so clearing the cell is allowed while unreadable text
        // is not.
        return value != null || textField.getText().trim().length() == 0;
    }
}
