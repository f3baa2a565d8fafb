/*
 * Sets up the log viewer window's context: it names LogViewer as the window class and registers
 * the shared actions in ACTIONS plus the clear and log-level actions.
 */
package no.dravivio.client.appl.logviewer;

import no.dravivio.client.appl.logviewer.cmd.ClearAction;
import no.dravivio.client.appl.logviewer.cmd.LogLevelAction;
import no.dravivio.client.gui.template.CommonWindowApplicationContext;

/**
 * The application context for the logger client application.
 */
public class LogViewerApplicationContext extends CommonWindowApplicationContext {
  /**
   * The same names are also given to initUI in LogViewer.
   */
  public static String[] ACTIONS = new String[] {
      "Save",
      "SaveAs",
      "Open",
      "Delete",
      "Close",
      "Copy",
      "SelectAll",
      "InvertSelection",
      "ClearSelection",
      "CellSelection"
  };

  public LogViewerApplicationContext() {
    super("LogViewer", LogViewer.class);
  }

  public void initialize() {
    addActions(ACTIONS);
    add(new ClearAction());
    add(new LogLevelAction());
  }
}
