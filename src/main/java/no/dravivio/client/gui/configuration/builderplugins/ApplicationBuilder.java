/*
 * Builds the component for an application tag. It runs a desktop application through
 * ApplicationManager with the tag's id and attributes, adds the resulting window to the desktop's
 * application order, and returns that window's UI.
 */
package no.dravivio.client.gui.configuration.builderplugins;

import no.dravivio.client.gui.ApplicationManager;
import no.dravivio.client.gui.Desktop;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.common.Env;
import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.TagData;

/**
 * Builder class for the <application> tag.
 */
public class ApplicationBuilder extends ResourceBuilder {
  public ApplicationBuilder() {
    super("application");
  }

  public Object build(TagData data) {
    Env atts = data.getAttributes();
    String appId = data.getId();
    DesktopWindow dw = null;
    // The tag id fills both identifier arguments.
    dw = ApplicationManager.getInstance().runDesktopApplication(null, appId, appId, null, atts);
    Desktop.getInstance().getAppOrder().add(dw);
    if (dw != null) {
      return dw.getUI();
    } else {
      log.error("No desktop window found for application " + appId);
      return dw;
    }
  }
}
