/*
 * Passes 'templates' to ResourceBuilder with fresh menu, item and views builders in its mapper;
 * build returns the tag's attributes.
 */
package no.dravivio.im.util.builders;

import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.TagData;

/**
 * Builds the templates structure for a set of templates.
 */
public class TemplateBuilder
    extends ResourceBuilder {
  public TemplateBuilder() {
    super("templates");
    getMapper().addHandler(new MenuBuilder());
    getMapper().addHandler(new MocItemBuilder());
    getMapper().addHandler(new ViewsBuilder());
  }

  public Object build(TagData data) {
    return data.getAttributes();
  }
}
