/*
 * Help-topics command whose run ignores its parameter, only logs a warning and returns the ERROR
 * result.
 */
package no.dravivio.client.gui.cmd;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;

public class HelpTopics extends AxxAction {

   public HelpTopics() {
      super("HelpTopics",               // id
            "Help Topics",              // tittel
            "Opens help",               // tooltip
            'h');                       // mnemonic
   }


   public AxxResult execute(AxxParam params) {
      appContext.warn("HelpTopics not implemented");

      // Callers always get ERROR, so this command never reports success.
      return ERROR;
   }

}
