package no.dravivio.client.gui.template;

import no.dravivio.client.gui.template.cmd.AddAction;
import no.dravivio.client.gui.template.cmd.DeleteAction;

 /**
  * Interface to add and delete data from the current window.
  */
public interface IEditOperations {
  /**
   * Action classes for adding and deleting data.
   */
  public static final Class ACTIONS[] = new Class[]{
    AddAction.class, DeleteAction.class
  };

	/**
   * Add data to current window.
   */
  public void add();

  /**
   * Delete current data in window.
   */
  public void delete();
}
