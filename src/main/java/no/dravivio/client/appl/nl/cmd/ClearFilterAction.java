/*
 * Clears the current filter on the FilterToolbar in the application context.
 */
package no.dravivio.client.appl.nl.cmd;

import no.dravivio.client.appl.nl.FilterToolbar;
import no.dravivio.client.appl.nl.NotificationListConstants;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;

public class ClearFilterAction extends AxxAction implements NotificationListConstants
{
   private static final long serialVersionUID = 7056610034932677938L;

   public ClearFilterAction()
   {
      super("ClearFilter", "$NotificationList.CLEAR_FILTER", "tiny/ClearFilter.gif",
            "$NotificationList.CLEAR_FILTER_DESCR", null, ' ');
   }

   public AxxResult execute(AxxParam p)
   {
      FilterToolbar filterComboPanel = appContext
            .get(FilterToolbar.class);
      filterComboPanel.clearFilter();
      // Returns null instead of the OK result that the other actions return.
      return null;
   }
}
