package no.dravivio.client.gui.table;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.ListCellRenderer;

import no.dravivio.client.gui.AxxCheckBox;
import no.dravivio.client.gui.AxxFlatCheckbox;
import no.dravivio.client.gui.GUIConstants;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.IFormEditor;

/** 
 * AxxBooleanRendererEditor
 */
public class AxxBooleanRendererEditor extends AxxTableRendererEditor
implements ListCellRenderer, IFormEditor
{
    /** Checkbox used in tables for various purposes*/
    protected AxxFlatCheckbox flatCheck = new AxxFlatCheckbox() {
        // Stays disabled while the current property constraint is not
        // editable.
        public void setEnabled(boolean enable) {
            // Enable requests are forced to false while the form constraint says the property is
            // not editable.
            if ((pc != null) && !pc.isEditable()) {
                enable = false;
            }
            super.setEnabled(enable);
        }        
    };

    /** In not so flat contexts checkbox component to use */
    protected AxxCheckBox normalCheck = new AxxCheckBox();

    /** Checkbox to use */
    protected JToggleButton check = flatCheck;
    
    private Boolean value;    
    private JTable table;
    private boolean installTableLF = true;

    private PropertyConstraint pc;
    
    /** Constructor */
    public AxxBooleanRendererEditor() {    	

        // Called from the constructor so subclasses can replace check, though renderer and editor
        // paths reassign it to flatCheck.
        instantiateToggleButton();
        
        normalCheck.setBorder(null);

        // turns the click on the checkbox directly to the table model
        flatCheck.addMouseListener(new MouseAdapter() {
            // Releasing the mouse stops editing at once, so a single click commits the toggled
            // value to the table model.
            public void mouseReleased(MouseEvent e) {
                if (table != null) {
                    table.editingStopped(null);
                }
            }
        });

        // turns the click on the checkbox directly to the table model
        normalCheck.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                if (table != null) {
                    table.editingStopped(null);
                }
            }
        });
    }

    /** Allows subclasses to modify the toggle button implementation */
    protected void instantiateToggleButton() {
    	check = new AxxCheckBox();
    }
    
    private void installTableLF() {
        // Runs only once per instance; later renders reuse the borders and insets set here.
        if (installTableLF) {
            check.setOpaque(true);
            check.setBorderPainted(true);
            if (check instanceof AxxFlatCheckbox) {
                ((AxxFlatCheckbox)check).setInsets(INSETS);
            }
            check.setBorder(GUIConstants.FOCUS_CELL_BORDER);
            check.setRequestFocusEnabled(false);
            installTableLF = false;
        }
    }
    
    /** Allows subclasses to alter the TableLF */
    protected void specificInstallTableLF() {
    	((AxxFlatCheckbox)check).setInsets(INSETS);
    }

    /**
     * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        // A null cell value renders unchecked and, without render constraints, disabled.
        boolean val = value!=null?((Boolean)value).booleanValue():false;

        // Rendering is done with the flat checkbox
        check = flatCheck;
        
        installTableLF();
                
        ((AxxTable)table).setRendererColors(check, row, isSelected);
        check.setSelected(val);
        if (rConstraints != null) {
            check.setEnabled(rConstraints.isEnabled());
        } else {
            check.setEnabled(value != null);
        }

        // Focus border is only shown for a selected focused cell when the table enables cell
        // focus; otherwise the previous border stays.
        if (!hasFocus) {
            check.setBorder(GUIConstants.NO_CELL_BORDER);
        } else if (isSelected && ((AxxTable)table).isShowCellFocus()) {
            check.setBorder(GUIConstants.FOCUS_CELL_BORDER);
        }

        return check;
    }

    
    /*********** CellEditor **********/
    /*--- Methods declared in the TableCellEditor interface ---*/

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
                                                  int row, int column) {
        // Editing is done with the flat checkbox.
        check = flatCheck; 
        
        installTableLF();

        // A non-Boolean cell value throws ClassCastException here.
        this.value = (Boolean)value;
        this.table = table;
        check.setBackground(AxxTable.SELECTION_BACKGROUND);
        check.setForeground(AxxTable.SELECTION_FOREGROUND);
        check.setBorder(GUIConstants.FOCUS_CELL_BORDER);
        check.setSelected(value!=null?this.value.booleanValue():false);

        PropertyConstraint pc = null;
        // Direction 1 tables take the constraint the table gave this cell (whatever its model),
        // others per column name from the model's constraint map.
        if (((AxxTable)table).getDirection() == AxxTable.VERTICAL) {
            // Use vertical info table constraints
            pc = eConstraints;
        } else {
            // Use horizontal table constraints
            String col = ((AxxTableModel)((AxxTable)table).getModel()).getColumnName(table.convertColumnIndexToModel(column));
            Map constraints = ((AxxTableModel)table.getModel()).getConstraints();
            if (constraints != null) {
                pc = (PropertyConstraint)constraints.get(col);
            }
        }
        
        if (pc != null) {
            check.setEnabled(pc.isEnabled());
        }

        return check;
    }

    public Object getCellEditorValue() {
        // A new Boolean is returned only when the state changed; a null original value is returned
        // as null even if the box was clicked.
        if (value!=null && check.isSelected()!=value.booleanValue())
          return new Boolean(check.isSelected());
        else
          return value;
    }

    
    public int getClickCountToStart() {
        // A single click starts editing so the click toggles the box immediately.
        return 1; // cell editor will start at click once
    }

    public JToggleButton getComponent() {
        return check;
    }
    

    /************ List cell renderer *************/
    
    public Component getListCellRendererComponent(JList list, Object value, 
                                                  int index, boolean isSelected, // is selected
                                                  boolean hasFocus // cell has focus
                                                  ) 
    {
        this.value = (Boolean)value;
        check = flatCheck;
        check.setSelected(value != null && ((Boolean)value).booleanValue());

        if (!hasFocus) {
            check.setBorder(GUIConstants.NO_CELL_BORDER);
        } else {
            check.setBorder(GUIConstants.FOCUS_CELL_BORDER);
        }
        
        return check;
    }
    
    public void addActionListener(ActionListener l) {
        check.addActionListener(l);
    }

    public void removeActionListener(ActionListener l) {
        check.removeActionListener(l);
    }

    /***************** Form component ******************/

    /**
	 * 
	 * @see no.dravivio.client.gui.forms.IFormEditor#
	 *      getFormComponent(java.awt.Component, no.dravivio.client.gui.forms
	 *      .AxxFormModel, no.dravivio.client.gui.forms.AxxFormNode,
	 *      java.lang.Object)
	 */
    public JComponent getFormComponent(Component container, AxxFormModel model, AxxFormNode node, Object value) {
        // Stored in pc so the flat checkbox's setEnabled override can keep it disabled when not
        // editable.
        pc = node.getPropertyConstraint();
        // Editable properties use the normal checkbox, read-only ones the flat one.
        if (pc != null && pc.isEditable()) {
            check = normalCheck;
        } else {
            check = flatCheck;
        }
        check.setOpaque(false);
        this.value = (Boolean)value;
        // Without a property constraint the form checkbox is always disabled.
        check.setEnabled(pc!=null?(pc.isEditable() && pc.isEnabled()):false);
        // A null value leaves the previous selection state unchanged.
        if (value != null) {
            check.setSelected(value!=null?((Boolean)value).booleanValue():false);
        }
        return check;
    }

}
