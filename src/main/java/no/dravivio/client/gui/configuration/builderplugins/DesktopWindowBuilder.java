/*
 * Handles the desktopwindow tag by registering builders for its nested desktop, toolbar, status
 * bar and menu bar tags; its own result is just the tag's attributes.
 */
package no.dravivio.client.gui.configuration.builderplugins;

import no.dravivio.common.resource.ResourceBuilder;
import no.dravivio.common.resource.TagData;

/**
 * Builder class for the <desktopwindow> tag.
 */
public class DesktopWindowBuilder extends ResourceBuilder {
  public DesktopWindowBuilder() {
    super("desktopwindow");
    getMapper().addHandler(new DesktopBuilder());
    getMapper().addHandler(new ToolbarBuilder());
    getMapper().addHandler(new StatusBarBuilder());
    getMapper().addHandler(new MenuBarBuilder());
  }

  public Object build(TagData data) {
    return data.getAttributes();
  }
}
