/*
 * Loads broadcast cross-connect rows for one resource and shapes them for callers. query takes the
 * base rows from the superclass and pushes onto an iterator stack BCTransformer, which attaches
 * the A end, the normal and protection legs, the protection end and the SNCP status;
 * TpMapperTransformer, which swaps each endpoint for its logical form; and a slot or PDH-slot
 * predicate. getNormalLegs and getProtectionLegs read child leg objects through the resource and
 * use getB to derive each leg's B endpoint. SncpStatusClosure is a standalone closure that adds
 * SNCP status to rows that have a protection end.
 */
package no.dravivio.im.vines.xc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorStack;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.EmptyIterator;
import no.dravivio.common.Logger;
import no.dravivio.common.config.ContId;
import no.dravivio.common.expr.IWhere;
import no.dravivio.common.msg.ApplicationException;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.il.xmlrpc.MOIDFilterWhere;
import no.dravivio.il.xmlrpc.XmlRpcResource;
import no.dravivio.im.common.SPDCBKLM;
import no.dravivio.im.common.xc.BroadcastXc;
import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.RID;

import org.apache.commons.collections.Closure;
import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.Transformer;

public class BCPXcLoader extends AbstractXcLoader
{
   /**
    * Shared by all instances and the nested classes for error and warning output.
    */
   private static Logger log = Logger.getLogger(TpLoader.class);


   /**
    * Container id taken from the resource's constraint repository; every AxxEnum this loader
    * builds is created in this container.
    */
   private final ContId containerId;
   /**
    * One instance of each transformer per loader, reused by every query and handed out by the
    * getters below.
    */
   private final BCTransformer bcTransformer = new BCTransformer();
   private final TpMapperTransformer tpMapperTransformer = new TpMapperTransformer();

   public BCPXcLoader(MBeanContext context)
   {
      super(context);
      containerId = new ContId(context.getResource().getConstraintRepository().getId().getId());
   }


   public int getXCType()
   {
      return -1;
   }

   public String getXCClass()
   {
      return "no.dravivio.im.vines.sdh.BroadcastXC";
   }

   /**
    * Builds the result iterator: base rows from the superclass, enriched by both transformers,
    * then filtered. Any exception during this setup is logged, and an empty iterator is returned
    * instead of propagating the error.
    */
   public AxxIterator query(String[] select, IWhere where)
   {
      AxxIterator it = null;
      try
      {
         it = super.query(select, where);
         AxxIteratorStack stack = new AxxIteratorStack(it);
         // The where argument must be an AttributeList; otherwise the cast throws, lands in the
         // catch and gives an empty result.
         AttributeList list = (AttributeList)where;
         stack.push(bcTransformer);
         stack.push(tpMapperTransformer);

         // Removing PDHSlotId changes the caller's where list. When PDHSlotId is present it takes
         // precedence, and Slot and Port are then ignored.
         Attribute pdhSlotAtt = list.removeAttribute("PDHSlotId");
         Predicate slotPortpredicate = null;

         if(pdhSlotAtt != null)
         {
            slotPortpredicate = new PdhPredicate((MOID)pdhSlotAtt.getValue());
         }
         else
         {
            slotPortpredicate = new SlotPortPredicate((AttributeList)where);
         }
         // Both predicates read "A" and "Legs", which only BCTransformer adds, so they depend on
         // each row having passed through the transformers.
         stack.push(slotPortpredicate);
         it = stack;

         // XcInfo is computed only when select asks for it, using the "Broadcast" label.
         if(isSelected(select, "XcInfo"))
         {
            it = new AxxIteratorWrapper(it, new XcInfoClosure("Broadcast"));
         }
      }
      catch(Exception e)
      {
         it = EmptyIterator.getInstance();
         log.error("Could not read Double Add and Drop cross connects", e);
      }
      return it;
   }


   public Transformer getBroadcastTransformer()
   {
      return bcTransformer;
   }

   public Transformer getTpMapperTransformer()
   {
      return tpMapperTransformer;
   }

   /**
    * Collects the BroadcastLeg objects of one XC through a filter built from the XC's index part
    * followed by ".*".
    */
   public List getNormalLegs(int layer, XmlRpcResource resource, MOID xcMoid)
   {
      List legs = new ArrayList();

      String index = MOIDUtil.getIndexPart(xcMoid) + ".*";
      MOIDFilterWhere where = new MOIDFilterWhere(index);
      AxxIterator it = resource.getIterator("no.dravivio.im.vines.sdh.BroadcastLeg", null, where, null);
      try
      {
         // Rows are fetched 32 at a time, and the finally block closes the iterator even when a
         // cast or lookup in the loop throws.
         while (it.hasNext())
         {
            Object [] o = it.next_n(32);
            for (int i=0; i<o.length; i++)
            {
               MoAttributeList moLegAtts = (MoAttributeList)o[i];
               // Each leg gets Operation 0, a B endpoint derived from its BasicXC reference, and a
               // Type built from its integer LegType in the ProtectedBCLegTypeNC enum.
               moLegAtts.add("Operation", new Integer(0));
               moLegAtts.add("B", getB((MOID)moLegAtts.getValue("BasicXC"), layer));

               int legType = ((Integer)moLegAtts.getValue("LegType")).intValue();
               moLegAtts.add("Type", new AxxEnum(legType, "ProtectedBCLegTypeNC", containerId));
               legs.add(moLegAtts);
            }
         }
      }
      finally
      {
         it.close();
      }

      return legs;
   }

   public List getProtectionLegs(int layer, XmlRpcResource resource, MOID xcMoid)
   {
      List legs = new ArrayList();

      String index = MOIDUtil.getIndexPart(xcMoid) + ".*";
      MOIDFilterWhere where = new MOIDFilterWhere(index);
      AxxIterator it = resource.getIterator("no.dravivio.im.vines.sdh.ProtectionLeg", null, where, null);
      try
      {
         while (it.hasNext())
         {
            // Every protection leg gets the same Type, value 3 of ProtectedBCLegTypeP, and one
            // enum instance is shared by all legs of a batch.
            AxxEnum protType = new AxxEnum(3, "ProtectedBCLegTypeP", containerId);
            Object [] o = it.next_n(32);
            for (int i=0; i<o.length; i++)
            {
               MoAttributeList moLegAtts = (MoAttributeList)o[i];
               moLegAtts.add("Operation", new Integer(0));
               moLegAtts.add("B", getB((MOID)moLegAtts.getValue("BasicXC"), layer));
               moLegAtts.add("Type", protType);
               legs.add(moLegAtts);
            }
         }
      }
      finally
      {
         it.close();
      }

      return legs;
   }

   /**
    * Derives the A endpoint from the XC's own index. Position 2 of the index is read as the port:
    * on layer 3 with port 63 the VC class is used, otherwise the AU/TU class. Either MOID is keyed
    * "classId:index" on this resource's RID.
    */
   private SPDCBKLM getA(MOID xcMoid, int layer)
   {
      MOID aMoid = null;

      int portNr = MOIDUtil.parseIntIndexAt(xcMoid, 2);

      if(layer == 3 && portNr == 63)
      {
         String oid = MOIDUtil.getIndexPart(xcMoid);
         String clazz = XcUtil.getVCClassName(layer);
         String clazzId = XcUtil.getVCClassId(layer);
         aMoid = new MOID(clazz, clazzId + ":" + oid, getContext().getResource().getRID());
      }
      else
      {
            String oid = MOIDUtil.getIndexPart(xcMoid);
            String clazz = XcUtil.getAUTUClassName(layer);
            String clazzId = XcUtil.getAUTUClassId(layer);
            aMoid = new MOID(clazz, clazzId + ":" + oid, getContext().getResource().getRID());
      }

      return new SPDCBKLM(aMoid);
   }

   /**
    * Derives the B endpoint from a BasicXC MOID by dropping the first three dot-separated parts of
    * its index. For "1.2.3.4.5.6", the dots at offsets 1 and 3 are counted and the dot at offset 5
    * triggers the cut, which leaves "4.5.6". An index with fewer than three dots leaves newOid
    * null.
    */
   private SPDCBKLM getB(MOID basicXc, int layer)
   {
      String oid = MOIDUtil.getIndexPart(basicXc);
      String newOid = null;

      int size = oid.length();
      int count = 0;
      boolean run = true;
      for(int i = 0; i < size && run; i++)
      {
         char c = oid.charAt(i);
         if(c == '.')
         {
            if(count >= 2)
            {
               newOid = oid.substring(i+1, size);
               run = false;
            }
            else
            {
               count++;
            }
         }
      }

      String clazz = XcUtil.getAUTUClassName(layer);
      String clazzId = XcUtil.getAUTUClassId(layer);

      RID rid = getContext().getResource().getRID();

      MOID b = new MOID(clazz, clazzId + ":" + newOid, rid);

      // Applies the same layer 3 / port 63 VC rule as getA, but to the trimmed index, so position
      // 2 is read from the remaining parts.
      int portNr = MOIDUtil.parseIntIndexAt(b, 2);

      if(layer == 3 && portNr == 63)
      {
         oid = MOIDUtil.getIndexPart(b);
         clazz = XcUtil.getVCClassName(layer);
         clazzId = XcUtil.getVCClassId(layer);
         b = new MOID(clazz, clazzId + ":" + oid, rid);
      }

      return new SPDCBKLM(b);
   }


   /**
    * Matches rows that touch one PDH slot. The slot number is position 1 of the given slot MOID's
    * index.
    */
   private class PdhPredicate implements Predicate
   {
      private Integer pdhSlotNum = null;

      public PdhPredicate(MOID slot)
      {
         pdhSlotNum = new Integer(MOIDUtil.parseIntIndexAt(slot, 1));
      }

      public boolean evaluate(Object o)
      {
         AttributeList list = (AttributeList)o;
         SPDCBKLM a = (SPDCBKLM)list.getValue("A");

         Integer as = a.getSlot();
         // The A end counts only when it is a VC on that slot. Otherwise any leg whose B end is on
         // the slot matches, and the scan stops at the first hit. An empty Legs list gives false.
         boolean res = pdhSlotNum.equals(as) && XcUtil.isVC(a.getMOID());
         if (!res)
         {
            List legList = (List)list.getValue("Legs");

            Iterator iter = legList.iterator();

            SPDCBKLM b;
            for(;iter.hasNext() && !res; )
            {
               AttributeList legAtts = (AttributeList)iter.next();
               b = (SPDCBKLM)legAtts.getValue("B");
               res = pdhSlotNum.equals(b.getSlot());
            }
         }
         return res;
      }
   }

   /**
    * Filters on Slot and Port taken from the where list. A null or 0 value turns that criterion
    * off, and with both off every row passes.
    */
   private class SlotPortPredicate implements Predicate
   {
      private boolean testSlot = false;
      private boolean testPort = false;
      private Integer slot = null;
      private Integer port = null;

      public SlotPortPredicate(AttributeList list)
      {
         Integer slot = (Integer)list.getValue("Slot");
         Integer port = (Integer)list.getValue("Port");
         if(slot != null && slot.intValue() != 0)
         {
            this.slot = slot;
            testSlot = true;
         }

         if(port != null && port.intValue() != 0)
         {
            this.port = port;
            testPort = true;
         }
      }

      public boolean evaluate(Object o)
      {
         boolean res = true;
         if(testSlot || testPort)
         {
            AttributeList list = (AttributeList)o;
            SPDCBKLM a = (SPDCBKLM)list.getValue("A");

            Integer as = a.getSlot();
            Integer ap = a.getPort();

            // In each mode the A end is tested first. If it fails, the legs are scanned until one
            // B end meets the same criterion. When both criteria are set, slot and port must match
            // on the same endpoint.
            if(testSlot && testPort)
            {
               res = slot.equals(as) && port.equals(ap);
               if (!res)
               {
                  List legList = (List)list.getValue("Legs");

                  Iterator iter = legList.iterator();

                  SPDCBKLM b;
                  for(;iter.hasNext() && !res; )
                  {
                     AttributeList legAtts = (AttributeList)iter.next();
                     b = (SPDCBKLM)legAtts.getValue("B");
                     res = slot.equals(b.getSlot()) && port.equals(b.getPort());
                  }
               }
            }
            else if(testSlot)
            {
               res = slot.equals(as);
               if (!res)
               {
                  List legList = (List)list.getValue("Legs");

                  Iterator iter = legList.iterator();

                  SPDCBKLM b;
                  for(;iter.hasNext() && !res; )
                  {
                     AttributeList legAtts = (AttributeList)iter.next();
                     b = (SPDCBKLM)legAtts.getValue("B");
                     res = slot.equals(b.getSlot());
                  }
               }
            }
            else if(testPort)
            {
               res = port.equals(ap);
               if (!res)
               {
                  List legList = (List)list.getValue("Legs");

                  Iterator iter = legList.iterator();

                  SPDCBKLM b;
                  for(;iter.hasNext() && !res; )
                  {
                     AttributeList legAtts = (AttributeList)iter.next();
                     b = (SPDCBKLM)legAtts.getValue("B");
                     res = port.equals(b.getPort());

                  }
               }
            }
         }
         return res;
      }
   }

   /**
    * Replaces A, each leg's B and a non-empty Protection with the logical endpoint returned by
    * XCStructureManager.getLogical. Legs are updated in place inside the existing list.
    */
   private class TpMapperTransformer implements Transformer
   {
      public Object transform(Object o)
      {
         AttributeList list = (AttributeList)o;
         try
         {
            MBeanContext context = getContext();
            XmlRpcResource resource = (XmlRpcResource)context.getResource();
            SPDCBKLM a = (SPDCBKLM)list.getValue("A");
            a = XCStructureManager.getLogical(resource, a);
            list.set("A", a);

            List allLegList = (List)list.getValue("Legs");
            Iterator legIt = allLegList.iterator();
            while (legIt.hasNext())
            {
               AttributeList legAtts = (AttributeList) legIt.next();
               SPDCBKLM b = (SPDCBKLM)legAtts.getValue("B");
               b = XCStructureManager.getLogical(resource, b);
               legAtts.set("B", b);
            }

            SPDCBKLM prot = (SPDCBKLM)list.getValue("Protection");
            if(prot != null && !prot.isEmpty())
            {
               prot = XCStructureManager.getLogical(resource, prot);
               list.set("Protection", prot);
            }
         }
         catch (Exception e)
         {
            // A failure is only logged and the row is returned anyway. Endpoints mapped before the
            // failing one stay mapped, and the later ones keep their original values.
            log.error("Could not map LO TP to actual slot and port", e);
         }

         return list;
      }
   }

   /**
    * Works without a loader instance. It adds SncpStatus to rows whose Protection is non-null and
    * non-empty and leaves every other row unchanged.
    */
   public static class SncpStatusClosure implements Closure
   {
      private MBeanContext context = null;
      private ContId contId = null;

      public SncpStatusClosure(MBeanContext context)
      {
         this.context = context;
         this.contId = new ContId(context.getResource().getConstraintRepository().getId().getId());
      }

      /**
       * Perform an action on the specified object.
       *
       * @param o the object to act on
       */
      public void execute(Object o)
      {
         AttributeList list = (AttributeList) o;
         SPDCBKLM p = (SPDCBKLM) list.getValue("Protection");
         if (p != null && !p.isEmpty())
         {
            MOID xcMoid = (MOID) list.getValue("Id");
            ManagementServer server = context.getManagementServer();
            try
            {
               // Follows the XC's "Sncp" reference and copies the referenced object's Status value
               // into an SncpStatus enum of this context's container. A null reference adds
               // nothing, and errors only log a warning.
               AttRef sncpRef = (AttRef) server.getAttribute(xcMoid, "Sncp");
               MOID sncp = sncpRef.getMoid();
               if (sncp != null)
               {
                  AxxEnum sncpStatus = (AxxEnum) server.getAttribute(sncp, "Status");
                  list.set("SncpStatus", new AxxEnum(sncpStatus.value(), "SncpStatus", contId));
               }
            }
            catch (Exception e)
            {
               log.warn("SNCP status could not be determined", e);
            }
         }
      }
   }


   /**
    * Turns a base row into the full broadcast row: A end, legs, protection end, SNCP status and a
    * Layer enum.
    */
   private class BCTransformer implements Transformer
   {
      public Object transform(Object obj)
      {
         AttributeList o = (AttributeList) obj;
         try
         {
            MBeanContext context = getContext();

            // A row that is not already a BroadcastXc is wrapped in one, and the wrapper is what
            // gets returned.
            if(!(o instanceof BroadcastXc))
            {
               o = new BroadcastXc(o);
            }


            MOID xcMoid = (MOID)o.getValue("Id");
            try
            {
               context.getResource().getContainerDB().create(xcMoid);
            }
            catch(Exception e)
            {
               // failure to register in the container DB is ignored
            }
            // Layer defaults to -1 when absent. It stays an integer here because getA and getB
            // take the number, and it becomes an enum only at the end.
            int layer = o.getIntegerValue("Layer", new Integer(-1));
            SPDCBKLM a = getA(xcMoid, layer);
            o.add("A", a);

            XmlRpcResource resource = (XmlRpcResource)context.getResource();

            // Normal legs come first, then protection legs, all in one list under Legs.
            List legs = new ArrayList();
            legs.addAll(getNormalLegs(layer, resource, xcMoid));
            legs.addAll(getProtectionLegs(layer, resource, xcMoid));

            o.add("Legs", legs);
            // A missing or null PEnd stores Protection as null. Otherwise the SNCP status is read
            // through the XC's BroadcastSNCP reference.
            MOID protection = (MOID)o.getValue("PEnd");
            if(protection == null || protection.isNull())
            {
               o.add("Protection", null);
            }
            else
            {
               try
               {
                  o.add("Protection", new SPDCBKLM(protection));
                  ManagementServer server = context.getManagementServer();
                  AttRef sncpRef = (AttRef)server.getAttribute(xcMoid, "BroadcastSNCP");
                  MOID sncp = sncpRef.getMoid();
                  if(sncp != null && !sncp.isNull())
                  {
                     AxxEnum sncpStatus = (AxxEnum)server.getAttribute(sncp, "Status");
                     AxxEnum sncpStatusNormalized = new AxxEnum(sncpStatus.value(), "SncpStatus", containerId);
                     o.set("SncpStatus", sncpStatusNormalized);
                  }
               }
               catch (Exception e)
               {
                  // Wrapped so that the outer catch logs it together with the row's columns. The
                  // row is still returned, with Protection set but no SncpStatus and with Layer
                  // still an integer.
                  throw new ApplicationException("Could not read SNCP status for XC " + xcMoid.toString(), e);
               }
            }

            // Rows left at the -1 default keep their original Layer value instead of an
            // SDH_PATH_LAYER enum.
            if(layer != -1)
            {
               o.set("Layer", new AxxEnum(layer, "SDH_PATH_LAYER", containerId));
            }
         }
         catch (Exception e)
         {
            log.error("Failure during broadcast loading. Details:" + o.toColumnString(), e);
         }
         return o;
      }
   }
}
