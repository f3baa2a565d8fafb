package no.dravivio.client.util;

import static org.junit.Assert.assertTrue;

import java.util.Map;

import javax.swing.table.TableCellEditor;

import no.dravivio.client.gui.Client;
import no.dravivio.client.gui.forms.IFormEditor;
import no.dravivio.common.Env;

import org.junit.Test;

/**
 * The settings the craft's roles list (res/config/AXXTMN/*.env.xml), read as the logged-on user's
 * local configuration, give text values an editor that serves both table cells and form fields.
 */
public class RoleSettingsTest {

    @Test
    public void settingsGiveTextAnEditorForTablesAndForms() {
        // The static root and startup id point at res/config/AXXTMN for the load. They are
        // restored in finally so later tests see the old values.
        String root = Client.configRoot, id = Client.startupId;
        Client.configRoot = "res/config/";
        Client.startupId = "AXXTMN";
        try {
            Env env = UserMgtUtil.getInstance().getUserConfig("components.env.xml", new Env());
            // The loaded settings go into the shared Env before the editor mapping is read.
            Env.getInstance().copy(env);
            Map editors = RendererEditorUtil.getMapping(RendererEditorUtil.EDITORS, null, false);
            // One class must serve both as a table cell editor and as a form editor.
            Class cls = ((RendererEditorUtil.Item) editors.get(String.class.getName())).cls;
            assertTrue(TableCellEditor.class.isAssignableFrom(cls));
            assertTrue(IFormEditor.class.isAssignableFrom(cls));
        } finally {
            Client.configRoot = root;
            Client.startupId = id;
        }
    }
}
