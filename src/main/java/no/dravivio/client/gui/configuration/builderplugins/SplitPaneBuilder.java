/*
 * Builds a SplitPane from a splitpane tag, with builders registered for application children and,
 * through this instance, for nested split panes. The alignment attribute picks the orientation and
 * divider sets the divider location. Children are fetched by id and placed on the left side first,
 * then the right.
 */
package no.dravivio.client.gui.configuration.builderplugins;

import java.awt.Component;
import java.util.Iterator;

import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.SplitPane;
import no.dravivio.common.Env;
import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.TagData;
import no.dravivio.common.resource.TemplateResource;

/**
 * Builder class for the <splitpane> tag.
 */
public class SplitPaneBuilder extends ResourceBuilder {
  public SplitPaneBuilder() {
    super("splitpane");
    getMapper().addHandler(new ApplicationBuilder());
    getMapper().addHandler(this);
  }

  public Object build(TagData data) {
    SplitPane splitPane = null;
    Env atts = data.getAttributes();
    String alignment = atts.getString("alignment");
    double divider = atts.getDouble("divider");
    if (alignment != null) {
      // Only the exact lowercase strings horizontal and vertical are accepted; any other value
      // throws IllegalArgumentException.
      if (alignment.equals("horizontal")) {
        splitPane = new SplitPane(SplitPane.HORIZONTAL_SPLIT);
      } else if (alignment.equals("vertical")) {
        splitPane = new SplitPane(SplitPane.VERTICAL_SPLIT);
      } else {
        throw new IllegalArgumentException("Illegal alignment for splitpane, "
            + "argument was " + alignment +
            ", should be 'horizontal' or 'vertical'");
      }
    }
    splitPane.setDividerLocation(divider);
    for (Iterator i = data.getChildren().iterator(); i.hasNext();) {
      TagData td = (TagData) i.next();
      Object childInstance = TemplateResource.getInstance().getResource(td.getId(), false);
      if (childInstance instanceof DesktopWindow) {
        // A DesktopWindow child is replaced by its UI component, since only components are placed
        // in the pane.
        childInstance = ((DesktopWindow) childInstance).getUI();
      }
      // The first child fills the left side and the second the right; a third or later child is
      // ignored.
      if (splitPane.getLeftComponent() == null) {
        splitPane.setLeftComponent((Component) childInstance);
      } else if (splitPane.getRightComponent() == null) {
        splitPane.setRightComponent((Component) childInstance);
      }
    }
    return splitPane;
  }

}
