/*
 * Translation keys, each starting with "$", for the desktop's reconnect label, description,
 * mnemonic and error text.
 */
package no.dravivio.client.gui;

public interface DesktopConstants {
  static final public String STR_RECONNECT = "$Desktop.RECONNECT";
  static final public String STR_RECONNECT_DESCR = "$Desktop.RECONNECT_DESCR";
  static final public String STR_RECONNECT_MNEMONIC = "$Desktop.RECONNECT_MNEMONIC";
  static final public String STR_RECONNECT_ERROR = "$Desktop.RECONNECT_ERROR";
}
