/*
 * Passes 'formapps' to ResourceBuilder and adds one FormAppBuilder to its mapper; build returns
 * null.
 */
package no.dravivio.im.util.builders;

import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.TagData;

public class FormAppsBuilder
    extends ResourceBuilder {
  public FormAppsBuilder() {
    super("formapps");
    getMapper().addHandler(new FormAppBuilder());
  }

  public Object build(TagData data) {
    return null;
  }
}
