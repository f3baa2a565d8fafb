package no.dravivio.client.gui.cmd;

import no.dravivio.client.gui.ClosePane;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.action.AxxToggleAction;

public class ClosePaneAction extends AxxToggleAction {
   
   private ClosePane closePane;

   /**
    * Toggle state starts as the current visibility of the pane.
    *
    * @param closePane the pane shown or hidden by this action
    */
   public ClosePaneAction(String title, String description, char mnemonic, ClosePane closePane) {
       super(title, title, null, description, null, mnemonic);
       
       this.closePane = closePane;
       // The toggle starts in step with the pane's visibility at construction.
       setToggleState(closePane.isVisible());

       closePane.addActionListener(this);
   }

   /**
    * The stored toggle state is flipped first, and then the pane's visibility is set to match it.
    */
   public AxxResult execute(AxxParam p) {
      setToggleState(!getToggleState());
      closePane.setVisible(getToggleState());

      return null;
   }

}
