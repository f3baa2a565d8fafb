/*
 * Edits a notification filter through an ExprFilterWindow, either in a JTable cell or as a form
 * field. Both paths store the value and build a new dialog in prepareDialog. The table path opens
 * the dialog when the rendered label gains focus, and the form path opens it on a label click. The
 * dialog reports back through call: in a table, non-null data stops editing and null cancels it,
 * while in a form a non-null map goes straight into the node. getCellEditorValue wraps the
 * dialog's map in an alarm or event filter, chosen by the mode from setConfig.
 */
package no.dravivio.client.gui.editors;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;

import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.GUIConstants;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.forms.IFormEditor;
import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.table.AxxTableRendererEditor;
import no.dravivio.client.gui.table.ExprFilterWindow;
import no.dravivio.common.Env;
import no.dravivio.common.ICallback;
import no.dravivio.im.common.AlarmExprFilter;
import no.dravivio.im.common.EventExprFilter;
import no.dravivio.im.common.ExprFilter;

public class ExprFilterEditor extends AxxTableRendererEditor implements FocusListener,ICallback,IFormEditor {
    /**
     * Kept so a disposed dialog can be rebuilt with the value the editor was opened with.
     */
    private Object                 currentValue;
    private ExprFilterWindow         dialog;

    private Component cont = null;
    private boolean  isAlarmFilter =true;
    private JTable editTable;
    private AxxFormNode editNode;

    /**
     * Shared by both paths, so only the first path used on an instance adds its listener.
     */
    private boolean isInitialized = false;

    public ExprFilterEditor(){
        super();
        label.setBorder(GUIConstants.NO_CELL_BORDER);
    }

    public void setConfig(Env config) {
        if (config != null) {
            // A missing key means alarm mode, and any other string selects event filters. A null
            // config keeps the current mode.
            String mode = config.getString("mode", "NT_ALARM");
            this.isAlarmFilter = "NT_ALARM".equals(mode);
        }
    }

    public Component getTableCellEditorComponent(JTable table,Object value,boolean isSelected,int row, int column) {
        this.editTable = table;
        this.currentValue= value;
        JLabel l = (JLabel) getTableCellRendererComponent(table, value, isSelected, true,row, column);
        l.setBorder(editorBorder);
        ((AxxTable)table).setRendererColors(l, row, false);
        prepareDialog(value, table);
        if(!isInitialized) {
            l.addFocusListener(this);
            isInitialized = true;
        }
        return l;
    }

    public Object getCellEditorValue() {
        Map filter = null;
        // Without a dialog the map stays null, and the event branch is taken in either mode.
        if(dialog != null){
            filter = dialog.getValues();
            if(isAlarmFilter) {
                AlarmExprFilter aexp = new AlarmExprFilter();
                aexp.setFilter(filter);
                return aexp;
            }
        }
        EventExprFilter eexp = new EventExprFilter();
        eexp.setFilter(filter);
        return eexp;
    }

    public void addActionListener(ActionListener l) {
    }

    public void removeActionListener(ActionListener l) {
    }

    public JComponent getFormComponent(Component container,AxxFormModel model, AxxFormNode node, Object value) {

        currentValue = value;
        this.cont = container;
        this.editNode = node;
        // The dialog is built only for editable nodes. A click on a read-only node's label does
        // nothing unless a table edit already created a dialog.
        if(node.getPropertyConstraint().isEditable()) {
            prepareDialog(value, container);
        }
        if(!isInitialized) {
            label.addMouseListener(labelMouseListener);
            isInitialized = true;
        }
        label.setText("$CLICK_TO_EDIT");
        return label;
    }

    public void focusGained(FocusEvent e) {
        if(!dialog.isVisible()) dialog.setVisible(true);
    }

    public void focusLost(FocusEvent e) {
    }

    private MouseListener labelMouseListener = new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
            if(dialog == null) {
                return;
            }

            String expr = dialog.getExpression();
            if(label != null) {
                label.setText(expr);
            }

            // A disposed dialog is rebuilt from the stored value and form container before it is
            // shown again.
            if(dialog.isDisposed()) {
                prepareDialog(currentValue, cont);
            }
            if(!dialog.isVisible()) dialog.setVisible(true);
            e.consume();
        };
    };

    public void call(Object data) {
        if(editTable != null) {
            // Non-null data ends the edit through editingStopped, which makes the table read
            // getCellEditorValue; null cancels the edit instead.
            if(data != null) {
                editTable.editingStopped(new ChangeEvent(editTable));
            } else {
                editTable.editingCanceled(new ChangeEvent(editTable));
            }
        }
        else {
            if(data != null){
                // Non-null data is cast to Map and stored on the node; null leaves the node as it
                // was.
                editNode.setValue((Map)data);
            }
        }
        label.setText("Click to edit");
    }

    public void prepareDialog(Object value, Component cont){
        // filter window type: 7 for alarm filters, 9 for event filters
        int type = (isAlarmFilter )? 7 : 9;
        // If no DesktopWindow holds the component, nothing is built and dialog keeps whatever it
        // held before, possibly null.
        DesktopWindow dw = DesktopWindow.getDesktopWindow(cont);
        if(dw != null){
        	dw.getApplicationContext().add("selectedFilter", "SnmpGW");
            dialog = new ExprFilterWindow("Notification Filter", dw, true, type, this);
            dialog.initConfig();
            // Only a non-empty map is loaded, so an empty filter leaves the window at what
            // initConfig set.
            if (value instanceof ExprFilter) {
            	if( ((ExprFilter)value).getFilter().size() > 0){
            		dialog.setValues(((ExprFilter)value).getFilter());
            	}
            }else{
            	if( value instanceof Map && ((Map)value).size() > 0){
            		dialog.setValues((Map)value);
            	}
            }
        }
    }
}
