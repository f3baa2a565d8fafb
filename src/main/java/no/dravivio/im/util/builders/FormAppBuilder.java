/*
 * Passes 'app' to ResourceBuilder, registers no child handlers, and returns null from build.
 */
package no.dravivio.im.util.builders;

import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.TagData;

public class FormAppBuilder
    extends ResourceBuilder {
  public FormAppBuilder() {
    super("app");
  }

  public Object build(TagData data) {
    return null;
  }
}
