/*
 * Handles the "moc" tag and registers MocItemBuilder for its children. build asks the
 * TemplateResource singleton for the resource of each child tag's id, discards each result and
 * always returns null.
 */
package no.dravivio.bs.util.builders;

import java.util.Iterator;

import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.TagData;
import no.dravivio.common.resource.TemplateResource;

public class MocBuilder extends ResourceBuilder {
    public MocBuilder() {
        super("moc");
        getMapper().addHandler(new MocItemBuilder());
    }

    public Object build(TagData data) {
        Object ref = null;
        Iterator i = data.getChildren().iterator();
        TagData o;

        while(i.hasNext()) {
            o = (TagData) i.next();
            TemplateResource.getInstance().getResource(o.getId(), false);
        }

        return ref;
    }
}
