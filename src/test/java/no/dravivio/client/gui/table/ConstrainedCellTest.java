/*
 * Each test looks up the editor class that the AXXTMN role settings map to a value class and
 * instantiates it. It starts editing with a constrained value, then types into the cell's text
 * field and calls stopCellEditing. A refused value gives false, marks the field content invalid
 * and notifies no listener. A legal value stops editing and comes back as the typed value object.
 */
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
import no.dravivio.im.common.IPAddress;

import org.junit.Test;

/**
 * Constrained values are edited with the cell the role's settings give their value class: a VLAN
 * id (1..4094), and an IP address (the default gateway), which the gateway's setter takes as an
 * IPAddress. The cell refuses an illegal value and keeps editing, and takes a legal one.
 */
public class ConstrainedCellTest {

    /**
     * Counts editingStopped notifications; JUnit makes a new instance for each test, so it starts
     * at zero.
     */
    private int stopped;

    /**
     * Client's static configRoot and startupId point at the shipped AXXTMN configuration only
     * while the user config and editor mapping are read. The finally block restores them for later
     * tests, but the copy into Env.getInstance() stays.
     */
    private static AxxTableStringCell editorOf(Class cls) throws Exception {
        String root = Client.configRoot, id = Client.startupId;
        Client.configRoot = "res/config/";
        Client.startupId = "AXXTMN";
        try {
            Env env = UserMgtUtil.getInstance().getUserConfig("components.env.xml", new Env());
            Env.getInstance().copy(env);
            Map editors = RendererEditorUtil.getMapping(RendererEditorUtil.EDITORS, null, false);
            // The mapped class is created with its no-argument constructor; a value class with no
            // mapping fails here with a NullPointerException.
            return (AxxTableStringCell) ((RendererEditorUtil.Item) editors.get(cls.getName())).cls.newInstance();
        } finally {
            Client.configRoot = root;
            Client.startupId = id;
        }
    }

    /**
     * If stopCellEditing throws HeadlessException, its assertion is skipped, but the field's
     * validity is still checked afterwards.
     */
    private static void assertRefused(AxxTableStringCell cell, String text) {
        cell.textField.setText(text);
        try {
            assertFalse(cell.stopCellEditing());
        } catch (HeadlessException e) {
            // the refusal's message needs a screen
        }
        assertFalse(((AxxTextField) cell.textField).isContentValid());
    }

    @Test
    public void illegalVlanIdIsRefusedAndLegalOneTaken() throws Exception {
        AxxTableStringCell cell = editorOf(AxxInteger.class);
        cell.addCellEditorListener(new CellEditorListener() {
            public void editingStopped(ChangeEvent e) {
                stopped++;
            }

            public void editingCanceled(ChangeEvent e) {
            }
        });
        // The constraint's bounds 1 and 4094 are what the tooltip shows as the legal range.
        cell.getTableCellEditorComponent(null, new AxxInteger(1, new AxxIntConstraint("VLAN_ID", 1, 4094, 1)), true, 0, 0);
        assertEquals("Legal values: 1..4094", cell.textField.getToolTipText());

        // 5000 is above 4094, so editing does not stop and the listener is not called.
        assertRefused(cell, "5000");
        assertEquals(0, stopped);

        // 300 lies within 1..4094, so editing stops, the listener fires once and the value is an
        // AxxInteger holding 300 as a Long.
        cell.textField.setText("300");
        assertTrue(cell.stopCellEditing());
        assertEquals(1, stopped);
        assertEquals(Long.valueOf(300), ((AxxInteger) cell.getCellEditorValue()).getValue());
    }

    @Test
    public void addressIsHandedOverAsIPAddressAndNoAddressRefused() throws Exception {
        AxxTableStringCell cell = editorOf(IPAddress.class);
        cell.getTableCellEditorComponent(null, new IPAddress("0.0.0.0"), true, 0, 0);

        // 300 is too large for an address octet, so the text is refused; the accepted text then
        // comes back as an IPAddress, not a String.
        assertRefused(cell, "300.1.1.1");
        cell.textField.setText("10.0.0.254");
        assertTrue(cell.stopCellEditing());
        assertEquals(new IPAddress("10.0.0.254"), cell.getCellEditorValue());
    }
}
