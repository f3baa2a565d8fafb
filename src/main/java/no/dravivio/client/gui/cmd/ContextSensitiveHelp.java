/*
 * Runs the context sensitive help registered on the application context. Its text first has
 * context variables resolved, and is then either handed to the desktop window as an address or run
 * as a command. Every path returns null.
 */
package no.dravivio.client.gui.cmd;

import no.dravivio.bs.BSLookup;
import no.dravivio.client.gui.DefaultContextStore;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.common.Logger;
import no.dravivio.mgt.MOID;

public class ContextSensitiveHelp extends AxxAction {

   public AxxResult execute(AxxParam p) {
      String cmd = appContext.getContextSensitiveHelp();
      if (cmd != null) {
         cmd = CommandManager.resolveContext(cmd, new DefaultContextStore());
         if (cmd != null) {
            
            Address address = new Address(cmd);

            // Only text that parses with a protocol is treated as an address; anything else is
            // taken as an action id.
            if (address.getProtocol() != null) {
               // An address        
               
               String path = address.getPath();
               if (MOID.isMOID(path)) {
                  MOID moid = MOID.createMOID(path);
                  try {
                     // An incomplete object id is completed by a single BSLookup query; the
                     // rebuilt address keeps the protocol, query and anchor.
                     if (!moid.isComplete()) {
                        moid = BSLookup.queryOne(moid);
                     }
                     address = new Address(address.getProtocol(), moid.toString(),
                                           address.getQuery(), address.getAnchor());
                  } catch (Throwable t) {
                     // On failure the unresolved address is still handled below.
                     Logger.getLogger().error("Unable to resolve object", t);
                  }
               }
               
               appContext.getDesktopWindow().getAddressable().handleAddress(address);
               
            } else {
               // Assume an action
               CommandManager.getInstance().execute(cmd, null);
            }  
         }
      } else {
         appContext.showMessageDialog("No context sensitive help available");
      }
      return null;
   }

}
