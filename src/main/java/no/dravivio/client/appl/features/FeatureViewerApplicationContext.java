/*
 * Registers the FeatureViewer window with its action names; initialize adds the same ACTIONS list
 * that FeatureViewer.initUI also passes on.
 */
package no.dravivio.client.appl.features;

import no.dravivio.client.gui.template.CommonWindowApplicationContext;

public class FeatureViewerApplicationContext
extends CommonWindowApplicationContext {

  public static String[] ACTIONS = new String[] {
    "Close",
    "Refresh",
    "Filter",
    "SelectAll",
    "InvertSelection",
    "ClearSelection",
    "Copy"
  };

  public FeatureViewerApplicationContext() {
    super("FeatureViewer", FeatureViewer.class);
  }

  public void initialize() {
    addActions(ACTIONS);
  }

}
