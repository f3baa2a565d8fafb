/*
 * Handles "item" tags, ignoring nested "menu" and "dnd" elements, and builds each item as the
 * attributes of its tag.
 */
package no.dravivio.bs.util.builders;

import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.TagData;
import no.dravivio.common.xml.IgnoreHandler;

public class MocItemBuilder extends ResourceBuilder {
    StringBuffer buffer;

    public MocItemBuilder() {
        super("item");

        getMapper().addHandler(new IgnoreHandler("menu"));
        getMapper().addHandler(new IgnoreHandler("dnd"));

        buffer = new StringBuffer();
    }

    public Object build(TagData data) {
        return data.getAttributes();
    }
}
