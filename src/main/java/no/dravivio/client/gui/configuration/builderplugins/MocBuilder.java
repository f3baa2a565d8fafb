/*
 * Handles a moc tag by registering builders for its item, menu and views children. It requests
 * each child from TemplateResource by id and prints each id to standard output; the returned
 * objects are discarded and build returns null.
 */
package no.dravivio.client.gui.configuration.builderplugins;

import java.util.Iterator;

import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.TagData;
import no.dravivio.common.resource.TemplateResource;

/**
 * Builder class that deals with the building of a list of specific forms.
 */
public class MocBuilder extends ResourceBuilder {
  public MocBuilder() {
    super("moc");
    getMapper().addHandler(new MocItemBuilder());
    getMapper().addHandler(new MenuBuilder());
    getMapper().addHandler(new ViewsBuilder());
  }

  public Object build(TagData data) {
    for (Iterator i = data.getChildren().iterator(); i.hasNext();) {
      TagData td = (TagData) i.next();
      String id = td.getId();
      System.out.println("Moc id:" + id);
      TemplateResource.getInstance().getResource(id, false);
    }
    return null;
  }
}
