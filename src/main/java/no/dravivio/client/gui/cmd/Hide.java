package no.dravivio.client.gui.cmd;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;

public class Hide extends AxxAction {

   public Hide() {
      super("Hide",                 // id/cmd
            "Hide",                 // tittel
            null,                   // ikon
            "Hides the application window",   // tooltip
            null,                   // acceleator
            ' ');                   // mnemonic
   }


   /**
    * Hides the desktop window
    *
    * @param params parameter(e) til 'komandoen'
    */
   public AxxResult execute(AxxParam params) {
      // The window is only hidden, not disposed, so it can be shown again.
      appContext.getDesktopWindow().setVisible(false);

      return OK;
   }

}
