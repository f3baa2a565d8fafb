package no.dravivio.client.gui.table;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JTable;

import no.dravivio.client.gui.GUIConstants;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.IFormRenderer;
import no.dravivio.common.Env;
import no.dravivio.mgt.AxxUnit;

/**
 * Base label implementation for <CODE>AxxTable</CODE> default renderers. AxxTable implementors must override this
 * class to make new cell renderer classes for <CODE>AxxTable</CODE>. This class will make sure that the cell
 * colors are set correctly, and that focus rectangle is set/removed correctly. Focus can be set for the table as
 * a whole (all cells) or only one single cell, dependent on the applications need. Focus on one single cell is
 * default for AxxTable.<br>
 * The default implementation is for a row-based AxxTable that only renders a cell focus indicator for the cell
 * that actually has focus.
 *
 */
public abstract class AxxTableRenderer
    extends AxxBaseRendererLabel
    implements IAxxTableCellRenderer,IAxxTableCellConstraints,IFormRenderer{

    protected PropertyConstraint rConstraints;

    /**
     * Subclasses may get the rendering constraints external by
     * installing them through this method.
     */
    public void setRendererConstraints(PropertyConstraint constraints){
        rConstraints=constraints;
    }

    /**
     * Editor constraints are ignored by renderers.
     */
    public void setEditorConstraints(PropertyConstraint constraints){
    }

    public void setConfig(Env config){

    }

    public Component getTableCellRendererComponent(
            JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column){

        // Opaque so the background set by the table is painted.
        setOpaque(true);
        ((AxxTable)table).setRendererColors(this,row,isSelected);
        setValue(value);

        // Unfocused cells get no border. The focus border needs the cell to be selected and the
        // table to show cell focus.
        if(!hasFocus)
            setBorder(GUIConstants.NO_CELL_BORDER);
        else if(isSelected && ((AxxTable)table).isShowCellFocus())
            setBorder(GUIConstants.FOCUS_CELL_BORDER);

        return this;

    }

    /**
     * Every value counts as valid here; subclasses may narrow this.
     */
    protected boolean isValid(Object value){
    	return true;
    }

    public void paintTooltip(Graphics g){
        paint(g);
    }

    protected void setValue(Object value){

        if(value!=null){

            // With a unit in the constraints the unit's label is shown; otherwise toString.
            AxxUnit unit = rConstraints==null?null:rConstraints.getUnit();
            setText(unit==null?value.toString():unit.getLabel(value));

        }else{
            // A single space rather than empty text keeps the label's text height.
            setText(" ");
        }

        setValid(isValid(value));

    }

    public JComponent getFormComponent(Component container, AxxFormModel model, AxxFormNode node, Object value){
        // Form rendering uses the same text and validity but no table colors or border.
        setValue(value);
        return this;
    }

}
