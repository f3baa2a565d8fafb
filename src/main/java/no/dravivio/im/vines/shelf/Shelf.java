/*
 * An MBean for a shelf. It builds its ShelfManagerProvider from its resource in onCreate, reads
 * its manager through that provider, and commits a given manager through a new
 * VINESNodeAccessProvider.
 */
package no.dravivio.im.vines.shelf;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxEnumConstraint;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanInfo;

public class Shelf extends DefaultDynamicMBean
{

   private ShelfManagerProvider shelfManagerProvider;

   public Shelf(MBeanInfo info)
   {
      super(info);
   }

   @Override
   public void onCreate()
   {
      super.onCreate();
      // getShelfManager depends on this field, so it must not be called before onCreate.
      shelfManagerProvider = new VINESShelfManagerProvider(resource);
   }

   public AxxEnum getShelfType()
   {
      // TODO: Lookup from javabean ShelfModel
      AxxEnumConstraint constraint = new AxxEnumConstraint("SHELF_TYPE");
      // The shelf type is fixed at value 1, with a new one-entry constraint built on each call.
      constraint.addValue(1, "AMM 6p D", "Shelf: AMM 6p D", "AMM6pD");
      return new AxxEnum(1, constraint);
   }

   public ShelfManager getShelfManager()
   {
      return shelfManagerProvider.getShelfManager();
   }

   public void setShelfManager(ShelfManager manager)
   {
      manager.commit(new VINESNodeAccessProvider(resource));
   }

}
