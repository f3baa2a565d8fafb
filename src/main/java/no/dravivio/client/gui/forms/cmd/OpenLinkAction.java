/*
 * Action that opens a link through the desktop window: it reads the Address stored in the
 * application context under OPENLINK_ADDRESS and passes it to openLink.
 */
package no.dravivio.client.gui.forms.cmd;

import no.dravivio.client.gui.IOpenLinks;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.lang.CommonConstants;

public class OpenLinkAction extends AxxAction implements CommonConstants {
   private static final long serialVersionUID = 9199308667051010064L;

   /**
    * Constructor.
    */
   public OpenLinkAction() {
      super("OpenLink", "$EXPLORE", null, "$EXPLORE_DESCR", null, "$EXPLORE_MNEMONIC");
   }

   /** {@inheritDoc} */
   public AxxResult execute(AxxParam params) {
      IOpenLinks links = (IOpenLinks) appContext.getDesktopWindow();
      Address address = (Address) appContext.get("OPENLINK_ADDRESS");
      // The desktop window must implement IOpenLinks or the cast fails; execute returns OK
      // whatever openLink does.
      links.openLink(address);
      return OK;
   }
}
