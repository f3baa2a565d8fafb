package no.dravivio.client.gui.template;

import no.dravivio.client.gui.template.cmd.CopyAction;
import no.dravivio.client.gui.template.cmd.CutAction;
import no.dravivio.client.gui.template.cmd.PasteAction;

/**
 * Interface to cut, copy and paste into and from the
 * system clipboard.
 */
public interface IClipboardOperations {
  /**
   * Action classes that operate on an implementation of this interface.
   */
  public static final Class ACTIONS[] = new Class[]{
    CutAction.class, CopyAction.class, PasteAction.class
  };

  /**
   * Removes the currently selected object or data
   * from the current window and copies it to the system clipboard.
   */
  public void cut();

  /**
   * If the currently selected object or data can be
   * copied, then do so and write this to the system clipboard.
   */
  public void copy();

  /**
   * Performs a paste action with any data found
   * on the system clipboard (if it is compatible with the
   * current window).
   */
  public void paste();
}
