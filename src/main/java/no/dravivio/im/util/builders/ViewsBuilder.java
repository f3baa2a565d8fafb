/*
 * Passes 'views' to ResourceBuilder and adds one ViewBuilder to its mapper; build returns null.
 */
package no.dravivio.im.util.builders;

import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.TagData;

/**
 * Builds a list of views.
 */
public class ViewsBuilder
    extends ResourceBuilder {

  public ViewsBuilder() {
    super("views");
    getMapper().addHandler(new ViewBuilder());
  }

  public Object build(TagData data) {
    return null;
  }
}
