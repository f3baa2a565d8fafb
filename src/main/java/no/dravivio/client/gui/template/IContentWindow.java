/*
 * Window operation that re-applies the content pane's shown or hidden state.
 */
package no.dravivio.client.gui.template;

public interface IContentWindow {
  public void toggleContents();
}
