/*
 * Closes the application's desktop window when run, with no save step, and reports OK.
 */
package no.dravivio.client.appl.formwizard.cmd;

import java.awt.event.KeyEvent;

import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;

/**
 * Wizard cancel action.
 *
 * Closes the application without saving any data.
 *
 */
public class CancelAction extends AxxAction {
   public CancelAction() {
       // KeyEvent.CHAR_UNDEFINED stands where the other wizard actions pass a key character.
       super("Cancel", "$CANCEL", null, null, null, KeyEvent.CHAR_UNDEFINED);
   }

   public AxxResult execute(AxxParam param) {
      DesktopWindow d = appContext.getDesktopWindow();
      d.dispose();
      return OK;
   }
}
