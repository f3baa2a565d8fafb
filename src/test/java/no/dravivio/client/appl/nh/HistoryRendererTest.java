package no.dravivio.client.appl.nh;

import static org.junit.Assert.assertSame;
import static org.mockito.Mockito.mock;

import java.util.Map;

import javax.swing.table.TableCellRenderer;

import no.dravivio.client.gui.Client;
import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.table.CustomRenderer;
import no.dravivio.client.gui.table.GUIMOIDRenderer;
import no.dravivio.client.util.GUIMOID;
import no.dravivio.client.util.RendererEditorUtil;
import no.dravivio.client.util.UserMgtUtil;
import no.dravivio.common.Env;
import no.dravivio.mgt.MOID;

import org.junit.Test;

/**
 * The role's settings give object references (MOIDs) their renderer; the notification history asks
 * its table's renderer for the one of GUIMOIDs, a kind of MOID, and gets that same renderer. (The
 * table's renderer is filled from the settings as the table does; the table itself needs a display.)
 */
public class HistoryRendererTest {

    @Test
    public void guimoidsGetTheRendererTheSettingsGiveMoids() throws Exception {
        // The static settings are saved here and restored in the finally block, so other tests see
        // them unchanged.
        String root = Client.configRoot, id = Client.startupId;
        Client.configRoot = "res/config/";
        Client.startupId = "AXXTMN";
        try {
            // The role's settings for startup id AXXTMN are copied into the global Env, which
            // getRenderers then reads.
            Env.getInstance().copy(UserMgtUtil.getInstance().getUserConfig("components.env.xml", new Env()));
        } finally {
            Client.configRoot = root;
            Client.startupId = id;
        }
        Map<String, TableCellRenderer> settings = RendererEditorUtil.getRenderers(TableCellRenderer.class);
        // The table is a mock because a real one needs a display. The renderer is filled with each
        // class from the settings, as the table itself does it.
        CustomRenderer r = new CustomRenderer(mock(AxxTable.class));
        for (String cls : settings.keySet())
            r.addRenderer(Class.forName(cls), settings.get(cls));

        // GUIMOID is looked up as a subclass. The renderer it gets must come from the MOID entry.
        GUIMOIDRenderer gr = (GUIMOIDRenderer) r.getRenderer(GUIMOID.class);
        // It must be the very same renderer instance that the settings give MOID.
        assertSame(settings.get(MOID.class.getName()), gr);
    }
}
