/*
 * Returns a new JSeparator for each separator tag; MenuBuilder checks for this type to add a menu
 * separator.
 */
package no.dravivio.client.gui.configuration.builderplugins;

import javax.swing.JSeparator;

import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.TagData;

/**
 * Builder class for the <separator> tags.
 */
public class SeparatorBuilder extends ResourceBuilder {
  public SeparatorBuilder() {
    super("separator");
  }

  public Object build(TagData data) {
    return new JSeparator();
  }

}
