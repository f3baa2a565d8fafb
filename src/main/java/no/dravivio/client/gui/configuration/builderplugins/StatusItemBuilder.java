/*
 * Instantiates the class named by the class attribute through its no-argument constructor and
 * returns it as a JComponent. Any failure, including a missing attribute, an unknown class or a
 * wrong type, is logged and yields null.
 */
package no.dravivio.client.gui.configuration.builderplugins;

import javax.swing.JComponent;

import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.TagData;

/**
 * Builder class for the <statusitem> tag.
 */
public class StatusItemBuilder extends ResourceBuilder {
  public StatusItemBuilder() {
    super("statusitem");
  }

  public Object build(TagData data) {
    JComponent component = null;
    String className = data.getAttributes().getString("class");
    try {
      Class cls = Class.forName(className);
      component = (JComponent) cls.newInstance();
    } catch (Exception e) {
      log.error(e);
    }
    return component;
  }
}
