package no.dravivio.client.gui.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.HeadlessException;
import java.util.Map;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import no.dravivio.client.gui.AxxTextField;
import no.dravivio.client.gui.Client;
import no.dravivio.client.util.RendererEditorUtil;
import no.dravivio.client.util.UserMgtUtil;
import no.dravivio.common.Env;
import no.dravivio.common.val.AxxIntConstraint;
import no.dravivio.common.val.AxxInteger;

import org.junit.Test;

/**
 * A constrained number (a VLAN id, 1..4094) is edited with the cell the role's settings give its
 * value class; the cell refuses an illegal value and keeps editing, and takes a legal one.
 */
public class ConstrainedCellTest {

    private int stopped;

    @Test
    public void illegalVlanIdIsRefusedAndLegalOneTaken() throws Exception {
        String root = Client.configRoot, id = Client.startupId;
        Client.configRoot = "res/config/";
        Client.startupId = "AXXTMN";
        AxxTableStringCell cell;
        try {
            Env env = UserMgtUtil.getInstance().getUserConfig("components.env.xml", new Env());
            Env.getInstance().copy(env);
            Map editors = RendererEditorUtil.getMapping(RendererEditorUtil.EDITORS, null, false);
            cell = (AxxTableStringCell) ((RendererEditorUtil.Item) editors.get(AxxInteger.class.getName())).cls.newInstance();
        } finally {
            Client.configRoot = root;
            Client.startupId = id;
        }
        cell.addCellEditorListener(new CellEditorListener() {
            public void editingStopped(ChangeEvent e) {
                stopped++;
            }

            public void editingCanceled(ChangeEvent e) {
            }
        });
        cell.getTableCellEditorComponent(null, new AxxInteger(1, new AxxIntConstraint("VLAN_ID", 1, 4094, 1)), true, 0, 0);
        assertEquals("Legal values: 1..4094", cell.textField.getToolTipText());

        cell.textField.setText("5000");
        try {
            assertFalse(cell.stopCellEditing());
        } catch (HeadlessException e) {
            // the refusal's message needs a screen
        }
        assertEquals(0, stopped);
        assertFalse(((AxxTextField) cell.textField).isContentValid());

        cell.textField.setText("300");
        assertTrue(cell.stopCellEditing());
        assertEquals(1, stopped);
        assertEquals(Long.valueOf(300), ((AxxInteger) cell.getCellEditorValue()).getValue());
    }
}
