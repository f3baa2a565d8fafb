/*
 * Holds one notification tab: its names, its notification type and the NotificationContainer
 * created for it. It also holds the filter state the filter dialog saves into it. set connects a
 * table to the container's model and loads the table's saved settings, and update stores them
 * again, both under the key CONFIGPREFIX plus configName. initConfig limits the container's size,
 * and cleanUp passes on to the container.
 */
package no.dravivio.client.appl.nl;

import no.dravivio.client.gui.table.AxxTable;
import no.dravivio.client.gui.table.TableManager;
import no.dravivio.common.Env;
import no.dravivio.common.ICleanUp;
import no.dravivio.mgt.notification.NotificationType;

public class TableTab
   implements ICleanUp
{
   public String configName;
   public String name;
   public int notificationType;
   private NotificationContainer container;
   /**
    * Prefix for table-settings keys: a configName of "Active" is stored under "Alarms-Active".
    */
   public static final String CONFIGPREFIX = "Alarms-";
   public Env filterData;
   public String lastSelectedFilter;
   public String windowTitle;
   /**
    * Stays 1000 unless initConfig is given a non-null config.
    */
   private int maxRows = 1000;

   public TableTab(String name, String configName, int notificationType)
   {
      this.name = name;
      this.configName = configName;
      this.notificationType = notificationType;
      container = new NotificationContainer(name);
   }

   /**
    * Spaces in the tab name become dashes in the key, so "Active Alarms" reads
    * "tables.Active-Alarms.max". The result is also passed to the container as its alarm limit.
    */
   public void initConfig(Env config)
   {
      if(config != null) {
         String n = name.replace(' ', '-');
         maxRows = config.getInt("tables."+n+".max", 1000);
         container.setMaxAlarms(maxRows);
      }
   }

   public int getMaxRows()
   {
      return maxRows;
   }

   /**
    * The model must be set before the saved settings are read, so that the column settings apply
    * to this tab's columns.
    */
   public void set(AxxTable table)
   {
      table.setModel(container.getModel());
      TableManager.getInstance().readTableSettings(CONFIGPREFIX+configName, null, table, true);
   }

   public void setConfig(String configName)
   {
      this.configName = configName;
   }

   public void update(AxxTable table)
   {
      TableManager.getInstance().storeTableSettings(CONFIGPREFIX+configName, table, true);
   }

   public NotificationContainer getContainer()
   {
      return container;
   }

   public String getName()
   {
      return name;
   }

   public Env getFilterData()
   {
      return filterData;
   }

   /**
    * A null argument is stored as an empty Env, so the value saved here is never null. The field
    * itself stays null until this method is first called.
    */
   public void setFilterData(Env filterData)
   {
      if (filterData != null) {
         this.filterData = filterData;
      } else {
          this.filterData = new Env();
      }
   }

   public int getNotificationType()
   {
      return notificationType;
   }

   public void setLastSelectedFilter(String lastSelectedFilter)
   {
      this.lastSelectedFilter = lastSelectedFilter;
   }

   public String getLastSelectedFilter()
   {
      return lastSelectedFilter;
   }

   /**
    * Returns null for any type other than the three listed, and callers such as FilterAction check
    * for that.
    */
   public static String getNotificationTypeLabel(int notificationType)
   {
      switch(notificationType) {
         case NotificationType.NT_ALARM:
            return "Alarm";
         case NotificationType.NT_PROTECTION_SWITCH:
            return "Protection switch";
         case NotificationType.NT_EVENT:
            return "Event";
         default:
            return null;
      }
   }

   public void setWindowTitle(String title)
   {
      windowTitle = title;
   }

   public String getWindowTitle()
   {
      return windowTitle;
   }

   public void cleanUp()
   {
      if(container != null)
         container.cleanUp();
   }
}
