/*
 * Clears the notification list found in the application context by calling its clearEvents method.
 */
package no.dravivio.client.appl.nl.cmd;

import no.dravivio.client.appl.nl.NotificationList;
import no.dravivio.client.appl.nl.NotificationListConstants;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;

public class ClearAction extends AxxAction implements NotificationListConstants
{
   private static final long serialVersionUID = 3337242328593148142L;

   public ClearAction()
   {
      super("Clear", "$NotificationList.CLEAR", null, "$NotificationList.CLEAR_DESCR", null, ' ');
   }

   /**
    * Any parameter is ignored. The context must contain a NotificationList.
    */
   public AxxResult execute(AxxParam p)
   {
      NotificationList list = appContext.get(NotificationList.class);
      list.clearEvents();
      return OK;
   }
}
