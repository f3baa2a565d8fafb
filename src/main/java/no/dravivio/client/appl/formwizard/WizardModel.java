package no.dravivio.client.appl.formwizard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.EventListenerList;

import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.common.ICleanUp;

/**
 * WizardModel contains information for wizard instance.
 * It extends typoe of classes as JList/or other GUI components, and knows
 * the state of each wizard step, its current state and how to move forward
 * and backward.
 *
 */
public class WizardModel implements ICleanUp {
   /** List of wizard steps. */
   protected List<AxxFormModel> steps;

   /**
    * Keyed by step identity as the map uses it; a step without an entry yields null from
    * getStepAction.
    */
   private Map<AxxFormModel, FormWizardStepAction> stepActions;
   /**
    * Support for listeners,
    * @invariant current!=null --> current is a member of list
    */
   protected EventListenerList listenerList;

   /**
    * Current workflow element.
    */
   protected AxxFormModel current;

   /**
    * Create instance of wizard model.
    */
   public WizardModel() {
      steps         = new ArrayList<AxxFormModel>();
      stepActions = new HashMap<AxxFormModel, FormWizardStepAction>();
      listenerList  = new EventListenerList();
   }

   /**
    * Add a workflow step.
    * @pre element!=null
    * @param step workflow element to add
    * @post size()==size()+1 && indexOf(step)!=-1
    */
   public void add(AxxFormModel step) {
      steps.add(step);
      fireStepAdded(step);

      // The first step added becomes current, so a freshly filled model always starts on step 0.
      if (current==null) {
         setCurrent(step);
      }
   }

   /**
    * A second call for the same step replaces the earlier action.
    */
   public void addStepAction(AxxFormModel step, FormWizardStepAction stepAction) {
      stepActions.put(step, stepAction);
   }

   public FormWizardStepAction getStepAction(AxxFormModel currentStep) {
      return stepActions.get(currentStep);
   }


   /**
    * Remove a workflow step.
    * @pre element!=null && indexOf(step)!=-1
    * @param step workflow element to remove
    * @post size()==size()-1 && indexOf(step)==-1
    */
   public void remove(AxxFormModel step) {
      // Index is taken before removal so the replacement current keeps the same position, clamped
      // to the new last index.
      int index = indexOf(current);

      steps.remove(step);
      // The step's action is dropped with it, so a removed step never keeps a stale hook.
      stepActions.remove(step);
      fireStepRemoved(step);
      if (step==current) {
         // With no step left, current becomes null.
         if (steps.size()>0) {
            setCurrent(steps.get(Math.min(index, steps.size()-1)));
         } else {
            setCurrent(null);
         }
      }
   }

   public void setCurrent(AxxFormModel step) {
      setCurrent(step, true);
   }

   public AxxFormModel getCurrentStep() {
      return current;
   }

   /**
    * Passing false lets callers move the cursor without notifying listeners.
    */
   public void setCurrent(AxxFormModel step, boolean fireEvent) {
      current = step;

      if (fireEvent) {
         fireCurrentChanged();
      }
   }

   public AxxFormModel get(int index) {
      return steps.get(index);
   }

   /**
    * Get index of step.
    * @pre element!=null
    * @param step workflow element to search for
    * @return index or -1 if it is not found
    */
   public int indexOf(AxxFormModel step) {
      return steps.indexOf(step);
   }

   /**
    * Move to next step.
    * Does not check if it is allowed.
    * @return next item
    */
   public AxxFormModel next() {
      // At the last step this leaves current unchanged and returns it, so repeated calls are
      // harmless.
      if (hasNext()) {
         setCurrent(get(indexOf(current)+1));
      }

      return current;
   }

   /**
    * Move to previous step.
    * Does nt check if it is allowed.
    * @return next item
    */
   public AxxFormModel previous() {
      // At the first step current stays as it is and is returned unchanged.
      if (hasPrevious()) {
         setCurrent(get(indexOf(current)-1));
      }

      return current;
   }

   public boolean hasNext() {
      int num = size();

      // With current null, indexOf is -1, so any non-empty model reports a next step.
      return ((num>0) && (indexOf(current)<(num-1)));
   }

   public boolean hasPrevious() {
      // A null current gives -1, so hasPrevious is false.
      return ((size()>0) && (indexOf(current))>0);
   }

   public int size() {
      return steps.size();
   }

   /*===============================================================================

     Listener support methods

     ===============================================================================*/

   public void addModelListener(WizardModelListener l) {
      listenerList.add(WizardModelListener.class, l);
   }

   public void removeModelListener(WizardModelListener l) {
      listenerList.remove(WizardModelListener.class, l);
   }

   /**
    * Listeners are snapshotted into an array, so one may remove itself during notification.
    */
   protected void fireStepAdded(AxxFormModel step) {
      WizardModelListener[] list =
         listenerList.getListeners(
                  WizardModelListener.class);

      for (int i=0; i<list.length; i++) {
         list[i].stepAdded(step);
      }
   }

   protected void fireStepRemoved(AxxFormModel step) {
      WizardModelListener[] list =
         listenerList.getListeners(
                  WizardModelListener.class);

      for (int i=0; i<list.length; i++) {
         list[i].stepRemoved(step);
      }
   }

   protected void fireCurrentChanged() {
      WizardModelListener[] list =
         listenerList.getListeners(
                  WizardModelListener.class);

      for (int i=0; i<list.length; i++) {
         list[i].currentChanged(current);
      }
   }

   /**
    * Cleans every step but leaves the list, actions and current in place.
    */
   public void cleanUp() {
      int num = size();

      for (int i=0; i<num; i++) {
         AxxFormModel step = get(i);
         step.cleanUp();
      } // for
   }

   public AxxFormModel[] toArray(AxxFormModel[] type) {
      return steps.toArray(type);
   }
}
