/*
 * Builds a toolbar from a "toolbar" tag by resolving each child tag through TemplateResource;
 * child tags are handled by the three builders registered in the constructor.
 */
package no.dravivio.client.gui.configuration.builderplugins;

import java.awt.Component;
import java.util.Iterator;

import javax.swing.JSeparator;

import no.dravivio.client.gui.Toolbar;
import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.TagData;
import no.dravivio.common.resource.TemplateResource;

public class ToolbarBuilder extends ResourceBuilder {

    public ToolbarBuilder() {
        super("toolbar");
        getMapper().addHandler(new ButtonBuilder());
        getMapper().addHandler(new SeparatorBuilder());
        getMapper().addHandler(new ToggleButtonBuilder());
    }

    public Object build(TagData data) {
        Toolbar toolbar = new Toolbar("Standard", "$STANDARD");
        Iterator i = data.getChildren().iterator();
        while (i.hasNext()) {
            TagData td = (TagData)i.next();
            // Each child is fetched by id from the shared TemplateResource. A JSeparator becomes a
            // toolbar separator gap rather than a component, any other Component is added as is,
            // and anything else, including null, is skipped.
            Object builtSub = TemplateResource.getInstance().getResource(td.getId(), false);
            if (builtSub instanceof JSeparator) {
                toolbar.addSeparator();
            } else if (builtSub instanceof Component) {
                toolbar.add((Component)builtSub);
            }
        }
        return toolbar;
    }

}
