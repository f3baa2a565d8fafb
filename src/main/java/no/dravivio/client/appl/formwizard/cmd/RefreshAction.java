/*
 * Refreshes the wizard through FormWizard.refresh on the desktop window, reporting OK; F5 is bound
 * as its key.
 */
package no.dravivio.client.appl.formwizard.cmd;

import no.dravivio.client.appl.formwizard.FormWizard;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;

/**
 * Refresh action command.
 *
 */
public class RefreshAction extends AxxAction {
   public RefreshAction() {
      super("Refresh", "Refresh", null, null, "F5", 'R');
   }

   public AxxResult execute(AxxParam param) {
      FormWizard app = (FormWizard)appContext.getDesktopWindow();
      app.refresh();

      return OK;
   }
}
