package no.dravivio.client.appl.formwizard;

import java.util.EventListener;

/**
 * Listener used by WizardModel to notify about changes in itematser stepModel.
 *
 */
public interface WizardModelListener extends EventListener {
   /**
    * Steps are passed as Object; listeners cast them as needed.
    */
   public void stepAdded(Object step);

   public void stepRemoved(Object step);

   public void currentChanged(Object step);
}
