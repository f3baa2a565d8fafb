/*
 * An MBean setter for a port's ExpectedPortInterface attribute. After storing the new value it
 * reads the slot's ExpectedMode and queries the children of the matching SDH or LAN port through
 * an AXXRelation parent-to-child path. When the old and new values both differ from 1, the write
 * goes through value 1 first.
 */
package no.dravivio.im.vines.shelf;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.im.vines.IMC;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.query.AnyElement;
import no.dravivio.mgt.query.QueryPath;
import no.dravivio.mgt.query.QueryPathElement;

public class PortInterfaceSettings extends DefaultDynamicMBean implements IMC
{
   private static final String ATTR_EXPPORTINTERFACE = "ExpectedPortInterface";

   public PortInterfaceSettings(MBeanInfo info)
   {
      super(info);
   }

   public void setExpectedPortInterface(AxxEnum val)
   {
      int currentInterface = ((AxxEnum) defaultGetObject(ATTR_EXPPORTINTERFACE)).value();
      // An equal value skips the write, but the slot lookup and the query below still run.
      if (currentInterface != val.value())
      {
         // Example: from current 5 to requested 7 there are two writes, 1 then 7; when either
         // value is 1 there is a single write.
         if (val.value() != 1 && currentInterface != 1)
         {
            // Switching between two other values goes through value 1 first
            defaultSetObject(ATTR_EXPPORTINTERFACE, new AxxEnum(1));
         }
         // Change Interface Module
         defaultSetObject(ATTR_EXPPORTINTERFACE, val);
      }
      MOID moid = getId();
      int slotNr = MOIDUtil.parseIntIndexAt(moid, 1);
      MOID slotMoid = ShelfUtil.createSlotMoid(slotNr, moid.getResourceId());
      // ExpectedMode must be an Integer on the resource, or this cast throws ClassCastException.
      int slot_expected_mode = ((Integer) getContext().getResource().getAttribute(slotMoid, "ExpectedMode")).intValue();
      if (slot_expected_mode > 0)
      {
         // Expected mode is set
         boolean isSdh = ShelfUtil.isSDHModule(slot_expected_mode);

         boolean isEth = ShelfUtil.isWANLAN_GE_Module(slot_expected_mode);
         // Query the children of the parent port
         String idx = MOIDUtil.getIndexPart(getId());
         MOID parentPort = null;
         // When the mode is both SDH and WAN/LAN GE, the LAN port assigned next replaces the SDH
         // port.
         if (isSdh)
         {
            parentPort = new MOID("no.dravivio.im.vines.sdh.SDHPort", "155:" + idx, getId().getResourceId());
         }
         if (isEth)
         {
            parentPort = new MOID("no.dravivio.im.vines.ethernet.LANXPort", "86:" + idx, getId().getResourceId());
         }
         // The path follows AXXRelation from parentPort as parent to its children, then matches
         // any element.
         QueryPathElement[] paths = new QueryPathElement[]
         {new QueryPathElement("AXXRelation", "parent", "child", parentPort, null),
               new AnyElement()};
         context.getManagementServer().queryMBeans(new QueryPath(paths));
      }
   }

}
