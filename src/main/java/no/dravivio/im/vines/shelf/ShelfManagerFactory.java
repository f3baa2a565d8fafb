/*
 * Builds ShelfManager instances from a shelf model read from the configuration manager under
 * "shelf" and a given key. A model that is found is wrapped in a ModelDrivenShelfManager, whose
 * inventory is loaded through a VINESNodeAccessProvider over the MBean container's resource for
 * the RID. A missing configuration yields null. A static map can hold managers per RID.
 */
package no.dravivio.im.vines.shelf;

import java.util.HashMap;
import java.util.Map;

import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.config.ConfigContainer;
import no.dravivio.common.config.ConfigManager;
import no.dravivio.im.vines.shelf.model.ShelfModel;
import no.dravivio.im.vines.shelf.model.ShelfModelDataContainer;
import no.dravivio.im.vines.shelf.model.ShelfModelEngine;
import no.dravivio.mgt.MBeanContainer;
import no.dravivio.mgt.RID;

final class ShelfManagerFactory
{
   /**
    * When true, managers are kept per RID, and a later call with the same RID returns the stored
    * manager whatever configurationKey it passes.
    */
   private static boolean useCache = false;
   private static Map<RID, ShelfManager> cache = new HashMap<RID, ShelfManager>();

   private ShelfManagerFactory()
   {
   }

   public static ShelfManager getShelfManager(String configurationKey, RID rid)
   {
      if (useCache && cache.containsKey(rid))
      {
         return cache.get(rid);
      }

      ShelfModel model = getShelfModel(configurationKey);
      if (model != null)
      {
         // Locate MBeanContainer and create access provider.
         MBeanContainer container = (MBeanContainer) ServiceLocator.getInstance().lookup(MBeanContainer.class.getSimpleName(), false);
         NodeAccessProvider provider = new VINESNodeAccessProvider(container.getMResource(rid));

         ShelfManager manager = new ModelDrivenShelfManager(model);
         // initInventory is specific to ModelDrivenShelfManager.
         ((ModelDrivenShelfManager) manager).initInventory(provider);

         if (useCache)
         {
            cache.put(rid, manager);
         }

         return manager;
      }
      return null;
   }

   /**
    * @param configurationKey
    *           ShelfProvider configuration key
    * @return the shelf model, or null if no configuration container exists
    */
   @SuppressWarnings("unchecked")
   public static ShelfModel getShelfModel(String configurationKey)
   {
      ConfigManager confmgr = ConfigManager.Default.lookup();
      ConfigContainer<ShelfModelDataContainer> cc = confmgr.getContainer("shelf", configurationKey, false);

      if (cc != null)
      {
         ShelfModelDataContainer data = cc.get("model");
         // Each call wraps the container's "model" entry in a new ShelfModelEngine.
         return new ShelfModelEngine(data);
      }
      return null;
   }
}
