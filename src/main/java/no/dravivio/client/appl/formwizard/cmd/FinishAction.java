/*
 * Finishes the wizard by calling finish on the desktop window, cast to FormWizard, and reports OK.
 */
package no.dravivio.client.appl.formwizard.cmd;

import no.dravivio.client.appl.formwizard.FormWizard;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;

/**
 * "Finish" action command
 *
 */
public class FinishAction extends AxxAction {
   public FinishAction() {
      super("Finish", "Finish", null, null, null, 'F');
   }

   public AxxResult execute(AxxParam param) {
      // A desktop window that is not a FormWizard throws ClassCastException.
      FormWizard app = (FormWizard)appContext.getDesktopWindow();
      app.finish();
      return OK;
   }
}
