/*
 * Builds a Statusbar named by the tag's name attribute. Each child component, produced by the
 * registered statusitem builder and fetched by id, is added under that child's id.
 */
package no.dravivio.client.gui.configuration.builderplugins;

import java.util.Iterator;

import javax.swing.JComponent;

import no.dravivio.client.gui.Desktop;
import no.dravivio.client.gui.Statusbar;
import no.dravivio.common.ICleanUp;
import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.TagData;
import no.dravivio.common.resource.TemplateResource;

/**
 * Builder class for the <statusbar> tag.
 */
public class StatusBarBuilder extends ResourceBuilder {
  public StatusBarBuilder() {
    super("statusbar");
    getMapper().addHandler(new StatusItemBuilder());
  }

  public Object build(TagData data) {
    Statusbar bar = new Statusbar(data.getAttributes().getString("name"));
    for (Iterator i = data.getChildren().iterator(); i.hasNext();) {
      TagData child = (TagData) i.next();
      JComponent component = (JComponent) TemplateResource.getInstance().getResource(child.getId(), false);
      String id = child.getId();
      int pos = child.getAttributes().getInt("pos");
      // A pos of -1 appends the component; any other value is passed as the position.
      if (pos != -1) {
        bar.add(id, component, pos);
      } else {
        bar.add(id, component);
      }
      // Components that implement ICleanUp are also handed to the desktop's cleanup registration.
      if (component instanceof ICleanUp) {
        Desktop.getInstance().addCleanUp((ICleanUp)component);
      }
    }
    return bar;
  }

}
