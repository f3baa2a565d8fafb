/*
 * Handles the desktop tag by registering a split pane builder for nested tags, and returns the
 * tag's attributes unchanged as its result.
 */
package no.dravivio.client.gui.configuration.builderplugins;

import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.TagData;

/**
 * Builder class for the <desktop> tag.
 */
public class DesktopBuilder extends ResourceBuilder {

  public DesktopBuilder() {
    super("desktop");
    getMapper().addHandler(new SplitPaneBuilder());
  }

  public Object build(TagData data) {
    return data.getAttributes();
  }
}
