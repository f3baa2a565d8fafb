/*
 * Edits an MstVidList as plain text limited to digits, commas and hyphens, building a new list
 * from the text only when it differs from the list the editor was opened with.
 */
package no.dravivio.client.gui.editors;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;

import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.table.AxxTableStringCell;
import no.dravivio.client.gui.text.MaskCharDocument;
import no.dravivio.im.common.MstVidList;

public class MstVidListEditor extends AxxTableStringCell {
	
	private MstVidList mstvidlist = null;
	
	public MstVidListEditor() {
		textField.setDocument(new MaskCharDocument(",-0123456789"));
	}
	
    public Object getCellEditorValue() {
        String value = textField.getText();
        // With no list to start from, null is returned and the typed text is not used.
        if (mstvidlist != null && !mstvidlist.toString().equals(value)) {
			return new MstVidList(value);
        }
        return mstvidlist;
    }
    
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // The cast throws for values of any other type; the list is kept before the superclass
        // fills the field.
        mstvidlist = (MstVidList) value;
        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

    public JComponent getFormComponent(Component container,AxxFormModel model, AxxFormNode node, Object value) {
    	mstvidlist = (MstVidList) value;
    	textField.setText(mstvidlist == null ? "" : mstvidlist.toString());
        return textField;
    }

	private static final long serialVersionUID = -3899385357953490549L;

}
