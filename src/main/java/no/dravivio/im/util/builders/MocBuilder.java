/*
 * Passes 'moc' to ResourceBuilder with item, menu and views builders in its mapper. build walks
 * the parsed children in order and, for each one, asks TemplateResource for the resource with that
 * child's id.
 */
package no.dravivio.im.util.builders;

import java.util.Iterator;

import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.TagData;
import no.dravivio.common.resource.TemplateResource;

/**
 * Builds a set of moc items
 */
public class MocBuilder
    extends ResourceBuilder {
  public MocBuilder() {
    super("moc");
    getMapper().addHandler(new MocItemBuilder());
    getMapper().addHandler(new MenuBuilder());
    getMapper().addHandler(new ViewsBuilder());
  }

  public Object build(TagData data) {
    Iterator i = data.getChildren().iterator();
    while (i.hasNext()) {
      TagData td = (TagData) i.next();
      // The returned resource is not kept, and build itself returns null.
      TemplateResource.getInstance().getResource(td.getId(), false);
    }
    return null;
  }
}
