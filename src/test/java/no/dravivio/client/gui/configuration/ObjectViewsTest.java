package no.dravivio.client.gui.configuration;

import static org.junit.Assert.assertEquals;

import no.dravivio.client.appl.viewer.ProtocolManager;
import no.dravivio.client.appl.viewer.ProtocolViewer;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.configuration.builderplugins.TemplateBuilder;
import no.dravivio.common.resource.TagData;
import no.dravivio.common.resource.TemplateResource;
import no.dravivio.im.util.builders.ConfigurationReader;

import org.junit.Test;

/**
 * The device's templates, read as the desktop reads them, give the viewer the views of a slot:
 * its attributes and its map, each an address of the selected object.
 */
public class ObjectViewsTest {

    @Test
    public void slotHasAttributeAndMapViews() {
        // Parsing fills the TemplateResource that getInstance returns below. Without it, the slot
        // cannot be resolved.
        new ConfigurationReader(new TemplateBuilder()).parse("res/config/VINES/VINES.moc.templates.xml");
        TagData slot = TemplateResource.getInstance().getResolvedTagData("VINES.no.dravivio.im.vines.shelf.Slot", false);
        // The views child is looked up by its id and gives an Address array in template order.
        Address[] views = (Address[]) TemplateResource.getInstance().getResource(slot.getChildByTag("views").getId(), false);

        // The map view's moid stays the unresolved %selected.moid% placeholder.
        assertEquals(3, views.length);
        assertEquals("Attributes", views[0].getLabel());
        assertEquals("object", views[0].getProtocol());
        assertEquals("Map", views[1].getLabel());
        assertEquals("map", views[1].getProtocol());
        assertEquals("%selected.moid%", views[1].getParam("moid"));
    }

    /**
     * The device's Form view opens the object in the form attributes viewer, the application the
     * address names.
     */
    @Test
    public void deviceFormViewOpensInTheFormAttributesViewer() {
        new ConfigurationReader(new TemplateBuilder()).parse("res/config/VINES/VINES.moc.templates.xml");
        TagData device = TemplateResource.getInstance().getResolvedTagData("VINES.no.dravivio.im.vines.device.Device", false);
        Address[] views = (Address[]) TemplateResource.getInstance().getResource(device.getChildByTag("views").getId(), false);

        assertEquals("Form", views[2].getLabel());
        assertEquals("%selected.moid%", views[2].getParam("moid"));
        // The viewer is chosen from the address. Its id names the application that opens it.
        ProtocolViewer viewer = new ProtocolManager().getDefaultViewer(views[2]);
        assertEquals("app://FormAttributesViewer", viewer.getId());
    }
}
