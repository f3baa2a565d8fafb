/*
 * Operations a window implements to open its find and replace dialogs.
 */
package no.dravivio.client.gui.template;

/**
 * Find access dialogs.
 */
public interface IFindOperations {
  public void openFindDialog();

  public void openReplaceDialog();
}
