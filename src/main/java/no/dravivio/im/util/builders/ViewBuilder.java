/*
 * Passes 'view' to ResourceBuilder, registers no child handlers, and returns null from build.
 */
package no.dravivio.im.util.builders;

import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.TagData;

/**
 * Builds view data.
 */
public class ViewBuilder
    extends ResourceBuilder {

  public ViewBuilder() {
    super("view");
  }

  public Object build(TagData data) {
    return null;
  }
}
