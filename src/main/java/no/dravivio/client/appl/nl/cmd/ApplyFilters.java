/*
 * Receives the filters chosen in a filter window and applies them to the tab that opened the
 * window. If that tab is not showing, the filters are either stored on the tab or the tab is first
 * brought to the front.
 */
package no.dravivio.client.appl.nl.cmd;

import java.util.HashMap;

import no.dravivio.client.appl.nl.FilterToolbar;
import no.dravivio.client.appl.nl.INotificationFilterListener;
import no.dravivio.client.appl.nl.IPageSelection;
import no.dravivio.client.appl.nl.TableTab;
import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.common.Env;

class ApplyFilters implements INotificationFilterListener {

   TableTab tab;
   ApplicationContext appContext;

   public ApplyFilters(TableTab tab, ApplicationContext appContext)
   {
      this.tab = tab;
      this.appContext = appContext;
   }

   public void setFilters(HashMap filters, String selected,
                          boolean ignoreSelection)
   {
      // The tab is compared by identity with the "selectedtab" context entry.
      TableTab activeTab = (TableTab)appContext.get("selectedtab");
      if (activeTab != tab) {
         IPageSelection sel = appContext.get(IPageSelection.class);
         // Without a page selector the tab cannot be shown, so the filters are only saved on the
         // tab for later use, and the toolbar is left alone.
         if (sel == null) {
             Env filterData = FilterToolbar.getEnv(filters);
             tab.setFilterData(filterData);
             tab.setLastSelectedFilter(selected);
             return;
         }
         // Once the tab is selected, the toolbar is assumed to belong to it, and it applies the
         // filters.
         sel.setSelectedPage(tab.getName());
      }
      FilterToolbar filterToolbar = appContext.get(FilterToolbar.class);
      filterToolbar.setFilters(filters, selected, ignoreSelection);
   }
}
