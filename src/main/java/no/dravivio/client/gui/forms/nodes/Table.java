package no.dravivio.client.gui.forms.nodes;

import java.util.Map;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.client.gui.table.AxxMBTableModel;
import no.dravivio.client.gui.table.AxxTableModel;
import no.dravivio.client.gui.table.PropertyConstraint;
import no.dravivio.client.util.Filter;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.TableRef;

/**
 * Node showing the table attribute named by its id; its value is the table model, and the node
 * counts as edited while the model has changes.
 */
public class Table extends AxxFormNode {

    private TableModelListener changeListener = new TableModelListener() {
        public void tableChanged(TableModelEvent e) {
            // The source is the AxxTableModel this listener was added to. setEdited is called only
            // when the state flips, not on every cell change.
            boolean changes = ((AxxTableModel) e.getSource()).hasChanges();
            if (changes != isEdited()) {
                setEdited(changes);
            }
        }
    };

    public Table() {
        super();
    }

    /**
     * Loads the rows of the table. A node bound to a class only gets an empty table of the class
     * in its constraint.
     */
    public boolean fetch(AxxFormModel model) throws Exception {
        MOID moid = getMOID();
        String id = getId();
        // With no object or no attribute id, the value is left unchanged.
        if (moid == null || id == null) {
            return true;
        }
        PropertyConstraint pc = getPropertyConstraint();
        if (pc == null) {
            // A table with no constraint of its own: read-only, of no known class
            pc = new PropertyConstraint(null, null, false, false, true, false);
            // Stored on the node, so later fetches reuse this constraint.
            setPropertyConstraint(pc);
        }
        MOID tableMoid;
        Map c;
        // A class-only node gets a table MOID made of the constraint's type and the node's
        // resource, with no object id. The column constraints then come from that class.
        if (moid.getObjectId() == null) {
            tableMoid = new MOID(pc.getType(), null, moid.getResourceId());
            c = MgtUtil.getInstance().getConstraints(pc.getType());
        } else {
            // The attribute's value must be a TableRef; its MOID names the table object.
            tableMoid = ((TableRef) MgtUtil.getInstance().getAttribute(moid, id)).getMoid();
            c = MgtUtil.getInstance().getConstraints(tableMoid);
        }
        AxxMBTableModel tableModel = getTableModel(c, tableMoid);
        // The rows are loaded before the column constraints are stored and before the model
        // becomes the value.
        tableModel.load(null);
        pc.setTableConstraints(c);

        Object old = getValue();
        // The listener moves from the old model to the new one, so a replaced model no longer
        // marks this node edited.
        if (old instanceof AxxTableModel) {
            ((AxxTableModel) old).removeTableModelListener(changeListener);
        }
        tableModel.addTableModelListener(changeListener);
        setValue(tableModel);
        return true;
    }

    /**
     * Creates the model of the table's rows.
     * @param c the column constraints
     * @param tableMoid the table object
     */
    protected AxxMBTableModel getTableModel(Map c, MOID tableMoid) throws Exception {
        return new AxxMBTableModel(tableMoid, new Filter(Filter.INCLUDE, c));
    }

    /**
     * Saves the changed rows; the element stops cell editing first and keeps its selection over
     * the save.
     */
    public boolean commit(AxxFormModel model) throws Exception {
        Object value = getValue();
        if (!(value instanceof AxxMBTableModel)) {
            return true;
        }
        // Set before hasChanges is checked, so a value still in a cell editor reaches the model
        // and is counted.
        setProperty("editingStopped", Boolean.TRUE);
        AxxMBTableModel tableModel = (AxxMBTableModel) value;
        if (!tableModel.hasChanges()) {
            return true;
        }
        // finally clears the flag even when the save fails or throws, so the element always gets
        // its selection back.
        setProperty("Table.saving", Boolean.TRUE);
        try {
            return tableModel.save(null);
        } finally {
            setProperty("Table.saving", Boolean.FALSE);
        }
    }
}
