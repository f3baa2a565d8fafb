/*
 * Moves the wizard forward by calling next on the desktop window, cast to FormWizard, then reports
 * OK.
 */
package no.dravivio.client.appl.formwizard.cmd;

import no.dravivio.client.appl.formwizard.FormWizard;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;

/**
 * Action move to next workflow element.
 *
 */
public class NextAction extends AxxAction {
   public NextAction() {
      super("Next", "Next >", null, null, "alt RIGHT", 'N');
   }

   public AxxResult execute(AxxParam param) {
      FormWizard app = (FormWizard)appContext.getDesktopWindow();
      // Whether a next step exists is left to FormWizard.
      app.next();

      return OK;
   }
}
