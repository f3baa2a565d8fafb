package no.dravivio.client.gui.cmd;

import no.dravivio.client.gui.Desktop;
import no.dravivio.client.gui.DesktopConstants;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.startup.DesktopService;
import no.dravivio.common.Logger;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.lang.TranslationManager;

/**
 * Closes the desktop and the session, when the user confirms, and logs on again.
 */
public class Reconnect extends AxxAction implements DesktopConstants {

   public Reconnect() {
      super("Reconnect",                // id
            STR_RECONNECT,              // name
            null,                       // icon
            STR_RECONNECT_DESCR,        // description
            null,                       // accelerator
            STR_RECONNECT_MNEMONIC);    // mnemonic
   }


   public AxxResult execute(AxxParam params) {
      final DesktopService service =
         (DesktopService) ServiceLocator.getInstance().lookup("DesktopService", true);
      // the desktop forgets its instance as it closes, so its answer is asked of it as it was
      Desktop desktop = Desktop.getInstance();
      service.shutdown(true);
      // Without a desktop, or when the user does not confirm, there is no new logon.
      if (desktop == null || !desktop.getIfExit()) {
         return CANCEL;
      }
      // The logon loop blocks until the new desktop runs, so it gets its own thread.
      new Thread("Reconnect") {
         public void run() {
            try {
               service.startup();
            } catch (Throwable t) {
               Logger.getLogger().error(TranslationManager.getInstance().getString(STR_RECONNECT_ERROR), t);
            }
         }
      }.start();
      // Returned before the new logon has finished.
      return OK;
   }
}
