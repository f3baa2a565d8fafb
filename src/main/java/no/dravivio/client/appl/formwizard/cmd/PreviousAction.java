/*
 * Moves the wizard back a step by calling previous on the FormWizard desktop window, then always
 * reports OK.
 */
package no.dravivio.client.appl.formwizard.cmd;

import no.dravivio.client.appl.formwizard.FormWizard;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;

/**
 * "Previous" action - move to previous workflow element.
 *
 */
public class PreviousAction extends AxxAction {
   public PreviousAction() {
      super("Back", "< Back", null, null, "alt LEFT", 'P');
   }

   public AxxResult execute(AxxParam param) {
      FormWizard app = (FormWizard)appContext.getDesktopWindow();
      // Whether an earlier step exists is left to FormWizard.
      app.previous();

      return OK;
   }
}
