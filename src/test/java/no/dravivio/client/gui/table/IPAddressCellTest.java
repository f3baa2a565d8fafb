package no.dravivio.client.gui.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.HeadlessException;
import java.util.Map;

import no.dravivio.client.gui.AxxTextField;
import no.dravivio.client.gui.Client;
import no.dravivio.client.util.RendererEditorUtil;
import no.dravivio.client.util.UserMgtUtil;
import no.dravivio.common.Env;
import no.dravivio.im.common.IPAddress;

import org.junit.Test;

/**
 * An IP address (the default gateway) is edited with the cell the role's settings give its value
 * class: the cell refuses text that is no address and hands over a typed one as an IPAddress, the
 * value the gateway's setter takes.
 */
public class IPAddressCellTest {

    @Test
    public void addressIsHandedOverAsIPAddressAndNoAddressRefused() throws Exception {
        String root = Client.configRoot, id = Client.startupId;
        Client.configRoot = "res/config/";
        Client.startupId = "AXXTMN";
        AxxTableStringCell cell;
        try {
            Env env = UserMgtUtil.getInstance().getUserConfig("components.env.xml", new Env());
            Env.getInstance().copy(env);
            Map editors = RendererEditorUtil.getMapping(RendererEditorUtil.EDITORS, null, false);
            cell = (AxxTableStringCell) ((RendererEditorUtil.Item) editors.get(IPAddress.class.getName())).cls.newInstance();
        } finally {
            Client.configRoot = root;
            Client.startupId = id;
        }
        cell.getTableCellEditorComponent(null, new IPAddress("0.0.0.0"), true, 0, 0);

        cell.textField.setText("300.1.1.1");
        try {
            assertFalse(cell.stopCellEditing());
        } catch (HeadlessException e) {
            // the refusal's message needs a screen
        }
        assertFalse(((AxxTextField) cell.textField).isContentValid());
        cell.textField.setText("10.0.0.254");
        assertTrue(cell.stopCellEditing());
        assertEquals(new IPAddress("10.0.0.254"), cell.getCellEditorValue());
    }
}
