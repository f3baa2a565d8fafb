package no.dravivio.common.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import javax.swing.JMenu;
import javax.swing.JSeparator;

import no.dravivio.client.gui.AxxMenuItem;
import no.dravivio.client.gui.configuration.builderplugins.MocBuilder;
import no.dravivio.common.Env;
import no.dravivio.im.util.builders.ConfigurationReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The popup menu and drop targets of an object class, read from a .moc.xml file as the desktop
 * reads them, and looked up by class id as the management tree does.
 */
public class ResourceServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void menuAndDropTargetsOfAClass() throws Exception {
        // The file sits one folder below the root that parseAll is given, and it is still read.
        File folder = tmp.newFolder("VINES");
        FileWriter w = new FileWriter(new File(folder, "VINES.moc.xml"));
        w.write("<moc>"
                + "<item id=\"default\" icon=\"Object.png\"/>"
                + "<item id=\"Port\" icon=\"Port.png\">"
                + "<menu name=\"$Menu.PORT\">"
                + "<menuitem id=\"openPort\" name=\"Open\" action=\"Viewer.Open(address:'object://%MOID%')\"/>"
                + "<separator/>"
                + "<menu name=\"More\"><menuitem id=\"morePort\" name=\"Edit\" action=\"FormViewer.Run(%menuitem.id%)\"/></menu>"
                + "</menu>"
                + "<dnd><dnditem source=\"Card\" action=\"move\"/></dnd>"
                + "</item></moc>");
        w.close();
        // The shared instance may hold items from earlier reads. Flushing first means only this
        // file's items are seen.
        TemplateResource.getInstance().flush();
        ResourceService rs = ResourceService.getInstance();
        // This registers the key that getResource looks up further down.
        rs.addResource("RepositoryObject", new TemplateResource());
        new ConfigurationReader(new MocBuilder()).parseAll(tmp.getRoot().getPath(), ".moc.xml", true);

        JMenu menu = rs.getMenuByParentID("Port");
        // a key without a text shows the key
        assertEquals("Menu.PORT", menu.getText());
        // The three components are the item, the separator and the nested menu.
        assertEquals(3, menu.getMenuComponentCount());
        AxxMenuItem open = (AxxMenuItem) menu.getMenuComponent(0);
        assertEquals("Open", open.getText());
        // %MOID% is kept as written in the action.
        assertEquals("Viewer.Open(address:'object://%MOID%')", open.getCommandAction().getActionString());
        assertTrue(menu.getMenuComponent(1) instanceof JSeparator);
        AxxMenuItem edit = (AxxMenuItem) ((JMenu) menu.getMenuComponent(2)).getMenuComponent(0);
        // %menuitem.id% is replaced by the item's own id, morePort, when the file is read.
        assertEquals("FormViewer.Run(morePort)", edit.getCommandAction().getActionString());

        // Drop targets are read per source class: Card dropped on Port gives move.
        assertEquals("move", rs.getEnvByParentID("dnd", "Port").getEnv("Card").getString("action"));
        // a class without an item of its own has the default item, here without menu
        assertEquals("Object.png", ((Env) rs.getResource("RepositoryObject", "Card")).getString("icon"));
        assertNull(rs.getMenuByParentID("Card"));
    }
}
