/*
 * Command that opens the about dialog over the desktop window and returns OK.
 */
package no.dravivio.client.gui.cmd;

import no.dravivio.client.gui.AboutDialog;
import no.dravivio.client.gui.JDialogWrapper;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.common.Env;

public class About extends AxxAction {

   public About() {
      // The tooltip appends SYSTEM.ID from Env and falls back to Desktop, giving About Desktop
      // when the key is absent.
      super("About",                // id/cmd
            "About",                // tittel
            "Note.gif",             // ikon
            "About " + Env.getInstance().getString("SYSTEM.ID", "Desktop"),  // tooltip
            "control shift A",      // acceleator
            'A');                   // mnemonic
   }


   /**
    * Åpner AboutDialog.
    *
    * @param p parameter(e) til 'komandoen'
    */
   public AxxResult execute(AxxParam p) {
      AboutDialog about = new AboutDialog();

      // The parent is set on JDialogWrapper before the dialog is given that class as its frame
      // type, builds its UI, then its configuration, and is then shown.
      JDialogWrapper.setParent(appContext.getDesktopWindow(), true);
      about.setFrameType(JDialogWrapper.class);
      about.initUI();
      about.initConfig();
      about.setVisible(true);

      return OK;
   }
}
