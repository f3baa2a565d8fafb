/*
 * Opens a non-modal filter window for the tab in the context. The window is titled from the
 * notification type and the desktop title, and it is wired to an ApplyFilters bound to that tab.
 */
package no.dravivio.client.appl.nl.cmd;

import no.dravivio.client.appl.nl.NotificationFilterWindow;
import no.dravivio.client.appl.nl.NotificationListConstants;
import no.dravivio.client.appl.nl.TableTab;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;

public class FilterAction extends AxxAction implements NotificationListConstants
{
   private static final long serialVersionUID = 529041718102157641L;

   public FilterAction()
   {
      super("Filter", "$NotificationList.FILTER", "tiny/Filter.gif", "$NotificationList.FILTER_DESCR", null, ' ');
   }

   public AxxResult execute(AxxParam p)
   {
      TableTab selectedTab = appContext.get(TableTab.class);
      int type = selectedTab.getNotificationType();
      String title = TableTab.getNotificationTypeLabel(type);
      // For NT_ALARM and a desktop title "Main", the title becomes "Alarm Main Filter". An unknown
      // type gives "Main Filter".
      if (title == null)
         title = "";
      else
         title += " ";
      title += appContext.getDesktopWindow().getTitle();
      title += " Filter";
      // The tab is fixed when the window opens, so switching tabs later still sends the filters to
      // this tab.
      ApplyFilters applyFilters = new ApplyFilters(selectedTab, appContext);
      NotificationFilterWindow fw = new NotificationFilterWindow(title,
            appContext.getDesktopWindow(), false, type, applyFilters);
      // PMInterval is optional in appContext
      Integer pmInterval = (Integer)appContext.get("PMInterval");
      if(pmInterval != null)
         fw.setPMQueryInterval(pmInterval.intValue());
      // The optional PM interval is set before initConfig.
      fw.initConfig();
      fw.setVisible(true);
      return AxxResult.OK;
   }
}
