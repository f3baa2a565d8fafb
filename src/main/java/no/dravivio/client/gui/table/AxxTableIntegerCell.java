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

/**
 * AxxTable cell editor and renderer for <CODE>Integer</CODE>. The implementaion uses unit conversion if unit is specified
 * for the property.<br>
 * The class is a supper class for several of the table cell implementations in dravivio.gui.table
 *
 * @see AxxUnit
 *
 */
public class AxxTableIntegerCell extends AxxTableStringCell implements IFormEditor{

	private Integer editValue=null;

    /**
     * Default constructor sets the document attribute for the base <CODE>JTextField</CODE>
     */
    public AxxTableIntegerCell(){

        super();
        // The mask limits the characters typed. Parsing can still fail, for example on an empty
        // field or a lone "-", which getCellEditorValue handles.
        textField.setDocument(new MaskCharDocument("-0123456789"));
        // The listener field is initialised before this constructor body runs, so it is non-null
        // here.
        textField.addFocusListener(listener);

    }

    /**
     * Returns the local <CODE>Integer</CODE> value. If the <CODE>AxxTableStringCell.textField</CODE> can't be
     * parsed, the previous value is kept, or 0 is used if there is none.
     *
     * @see AxxTableStringCell
     */
    public Object getCellEditorValue(){

    	// Unparsable text, including values beyond the Integer range, keeps the previous value.
    	try{ editValue = new Integer(textField.getText()); }catch(NumberFormatException e){}
    	if(editValue==null) editValue = new Integer(0);
    	return editValue;

    }

    /**
     * If an <CODE>Integer</CODE> is passed as value, the local variable is set to it.
     */
    public Component getTableCellEditorComponent(JTable table,Object value,boolean isSelected,int row,int column){

        super.getTableCellEditorComponent(table,value,isSelected,row,column);
        // A non-Integer value clears editValue from the previous edit.
        editValue = (value instanceof Integer) ? (Integer)value : null;
        setTextValue(value);
        return textField;

    }

    public JComponent getFormComponent(Component container,AxxFormModel model,AxxFormNode node,Object value){
        super.getFormComponent(container,model,node,value);
        if(value instanceof Integer)
            editValue = (Integer)value;
        setTextValue(value);
        return textField;
    }

	FocusListener listener = new FocusListener(){

		public void focusGained(FocusEvent event){

            // The unit is hidden while editing so the bare number is edited, and shown again on
            // focus loss.
            showUnit(false);
            setTextValue(editValue);
            // Places the caret at the end of the text.
            textField.setCaretPosition(textField.getDocument().getLength());

        }

        public void focusLost(FocusEvent event){

            showUnit(true);
            setTextValue(editValue);

        }
	};

}
