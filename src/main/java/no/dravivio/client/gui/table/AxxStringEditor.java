package no.dravivio.client.gui.table;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;

import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.text.SuperMaskCharDocument;
import no.dravivio.common.val.AxxString;
import no.dravivio.common.val.AxxStringConstraint;

/**
 * Editor for string cells. As <code>AxxString</code> is constrained,
 * The editor updates constraints on the fly, and returns a new
 * <code>AxxString</code> instead of a plain <code>String</code>
 * when <code>getCellEditorValue()</code> is invoked.
 * The document is changed for the text field.
 *
 */
public class AxxStringEditor extends AxxTableStringCell{

    private Object editValue;
    private AxxStringConstraint valConstraint;
    /**
     * Owned by this editor instance and installed whenever the current value carries no
     * constraint.
     */
    private SuperMaskCharDocument defaultDoc = new SuperMaskCharDocument(SuperMaskCharDocument.ANY);

    public Component getTableCellEditorComponent(
            JTable table,
            Object value,
            boolean isSelected,
            int row,
            int column){

        // The base class runs first; setValue then swaps in the document and tooltip for this
        // value's constraint.
        super.getTableCellEditorComponent(table,value,isSelected,row,column);
        setValue(value);
        return textField;

    }

    /**
     * Returns the <code>AxxString</code> with the new text value.
     * Constraints are inherited from previous value.
     */
    public Object getCellEditorValue(){

        String v = textField.getText();
        try{
            // A new AxxString is built only when the text changed, so an unchanged edit returns
            // the original instance. If this throws, for example on a null editValue, the text is
            // wrapped without a constraint.
            if(!v.equals(editValue.toString()))
                editValue = new AxxString(v,valConstraint);
        }catch(Exception ex){
            editValue = new AxxString(v);
        }

        return editValue;

    }

    protected boolean isValid(Object value){

        if(value!=null && valConstraint!=null){
            String str = value.toString();
            int len = str.length();

            int min = valConstraint.getMinChars();
            int max = valConstraint.getMaxChars();
            // -1 means no bound on that side. With min 2 and max 5, "a" and "abcdef" are rejected
            // and "abc" passes.
            if((min!=-1 && len<min) || (max!=-1 && len>max))
                    return false;
        }
        return super.isValid(value);
    }

    /**
     * Sets the document according to the constraint for the
     * AxxString object. The tool tip for the text field is
     * updated for the editor.
     */
    private void setValue(Object value){

        editValue = value;

        if(editValue!=null){
            // Any non-null value must be an AxxString; other types throw ClassCastException here.
            AxxString as = (AxxString)editValue;
            valConstraint = (AxxStringConstraint)as.getConstraint();
            if(valConstraint!=null){
                int min = valConstraint.getMinChars();
                int max = valConstraint.getMaxChars();
                int mask = valConstraint.getMask();
                String acceptedChars = valConstraint.getAcceptedChars();
                String notAcceptedChars = valConstraint.getNotAcceptedChars();
                // The document is replaced before setText, so the initial text goes through the
                // new mask and the max length.
                textField.setDocument(new SuperMaskCharDocument(mask,
                	acceptedChars,notAcceptedChars,max));
                textField.setText(value.toString());
                if(min!=-1 && max!=-1)
                    textField.setToolTipText("String must be between "+
                            min+" and "+max+" characters long");
                else if(min!=-1)
                    textField.setToolTipText("String must be minimum "+
                            min+" characters");
                else if(max!=-1)
                    textField.setToolTipText("String must be maximum "+
                            max+" characters");
            }else{
                textField.setDocument(defaultDoc);
                textField.setText(value.toString());
            }
        }else{
            // A null value clears the tooltip and constraint but keeps the current document.
            textField.setToolTipText(null);
            valConstraint = null;
        }
    }

    public JComponent getFormComponent(Component container,
            AxxFormModel model,AxxFormNode node,Object value){
        // Here the constraint and document are set before the base class builds the form
        // component, the reverse of the table path.
        setValue(value);
        super.getFormComponent(container,model,node,value);
        return textField;
    }

}
