package no.dravivio.client.gui.configuration.builderplugins;

import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.TagData;

/**
 * Builder of a set of templates (the equipment's *.moc.templates.xml): the items, menus and views
 * of its object classes as the client builds them, e.g. the views the viewer offers for an object.
 */
public class TemplateBuilder extends ResourceBuilder {

    public TemplateBuilder() {
        super("templates");
        // Handlers for the menus, items and views inside the templates.
        getMapper().addHandler(new MenuBuilder());
        getMapper().addHandler(new MocItemBuilder());
        getMapper().addHandler(new ViewsBuilder());
    }

    public Object build(TagData data) {
        // The object built for this element is its attribute set.
        return data.getAttributes();
    }
}
