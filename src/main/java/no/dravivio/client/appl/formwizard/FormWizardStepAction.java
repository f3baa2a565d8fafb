/*
 * Base type for per-step wizard actions whose default onNext hook does nothing.
 */
package no.dravivio.client.appl.formwizard;

import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.forms.AxxFormContainer;

public abstract class FormWizardStepAction {
   protected void onNext(AxxFormContainer form, ApplicationContext appContext) {
      return;
   }
}
