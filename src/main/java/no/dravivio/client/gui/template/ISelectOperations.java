package no.dravivio.client.gui.template;

import no.dravivio.client.gui.template.cmd.ClearSelectionAction;
import no.dravivio.client.gui.template.cmd.InvertSelectionAction;
import no.dravivio.client.gui.template.cmd.SelectAllAction;

/**
 * Interface to select, invert and clear a selected state in
 * a list/tree or table.
 */
public interface ISelectOperations {
  /**
   * Selection actions; cell selection toggling has no bound action.
   */
  public static final Class ACTIONS[] = new Class[] {
    SelectAllAction.class, InvertSelectionAction.class, ClearSelectionAction.class
  };

  /**
   * Select all items in list/tree or table.
   */
  public void selectAll();

  /**
   * Cancel selected items and select unselected.
   */
  public void invertSelection();

  /**
   * Clear all selected items.
   */
  public void clearSelection();

  public void toggleCellSelection();
}
