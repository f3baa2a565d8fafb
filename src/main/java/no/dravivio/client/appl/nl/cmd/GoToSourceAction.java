/*
 * Opens a viewer for the source of the selected notification by running a Viewer.Open command
 * through CommandManager.
 */
package no.dravivio.client.appl.nl.cmd;

import no.dravivio.client.appl.nl.NotificationList;
import no.dravivio.client.appl.nl.NotificationListConstants;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.common.IContextProvider;

public class GoToSourceAction extends AxxAction implements
               NotificationListConstants
{
   private static final long serialVersionUID = -5176411707348046960L;

   public GoToSourceAction()
   {
      super("Show Notification Source", "$NotificationList.GO_TO_SOURCE", null);
   }

   public AxxResult execute(AxxParam params)
   {
      // The context provider is looked up under the string form of the NotificationList class, not
      // the class object, and is passed to the command as the context for the placeholder in the
      // address.
      CommandManager.getInstance().execute("Viewer.Open(address:'object://%selected.Source%')",
         (IContextProvider)appContext.get(NotificationList.class.toString()));
      return OK;
   }
}
