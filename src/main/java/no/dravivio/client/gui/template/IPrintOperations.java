/*
 * Printing commands a window can offer, including print preview and print setup.
 */
package no.dravivio.client.gui.template;

public interface IPrintOperations {
  public void print();

  public void printPreview();

  public void printSetup();
}
