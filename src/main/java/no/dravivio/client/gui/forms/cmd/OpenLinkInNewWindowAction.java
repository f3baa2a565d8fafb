/*
 * Action that reads the Address stored under OPENLINK_ADDRESS in the application context and asks
 * the desktop window to open it in a new window.
 */
package no.dravivio.client.gui.forms.cmd;

import no.dravivio.client.gui.IOpenLinks;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.lang.CommonConstants;

public class OpenLinkInNewWindowAction extends AxxAction implements CommonConstants {
   private static final long serialVersionUID = -1852300222292089514L;

   /**
    * Constructor.
    */
   public OpenLinkInNewWindowAction() {
      super("OpenLinkInNewWindow", "$OPEN_IN_NEW_WINDOW", null,
            "$OPEN_IN_NEW_WINDOW_DESCR", null, "$OPEN_IN_NEW_WINDOW_MNEMONIC");
   }

   /** {@inheritDoc} */
   public AxxResult execute(AxxParam params) {
      IOpenLinks links = (IOpenLinks) appContext.getDesktopWindow();
      Address address = (Address) appContext.get("OPENLINK_ADDRESS");
      // The address must be stored under the key before execute runs, and the desktop window must
      // implement IOpenLinks; OK is returned whatever openLinkInNewWindow does.
      links.openLinkInNewWindow(address);
      return OK;
   }
}
