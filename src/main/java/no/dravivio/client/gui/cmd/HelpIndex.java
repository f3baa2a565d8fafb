/*
 * Help-index command whose run ignores its parameter, only logs a warning and returns the ERROR
 * result.
 */
package no.dravivio.client.gui.cmd;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;

public class HelpIndex extends AxxAction {

   public HelpIndex() {
      super("HelpIndex",                // id
            "Help index",               // tittel
            "Opens the help index",     // tooltip
            'i');                       // mnemonic
   }


   public AxxResult execute(AxxParam params) {
      appContext.warn("HelpIndex not implemented");

      // Callers always get ERROR, so this command never reports success.
      return ERROR;
   }

}
