/*
 * Builds EOS usage reports for the mapper slots of the context's managed resource. query
 * batch-reads ExpectedMode for slots 3 to 6 and keeps each slot whose value is 10. For each kept
 * slot it fetches one EOSUsage from XCStructureManager and passes it to each selected report
 * builder, then returns one AttributeList per slot through an iterator. The Ethernet report also
 * queries usage objects per layer and groups their EOS VC4s by the slot and port of the WAN
 * channel each one references. Layer numbers mean 3 for VC4, 2 for VC3 and 1 for VC12 throughout.
 */
package no.dravivio.im.vines.xc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.expr.IWhere;
import no.dravivio.common.msg.ApplicationException;
import no.dravivio.im.common.DCBKLM;
import no.dravivio.im.common.SPHolder;
import no.dravivio.im.common.xc.AbstractXcTypeHandler;
import no.dravivio.im.tech.eos.Report;
import no.dravivio.im.tech.eos.VCUsage;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.Batch;
import no.dravivio.mgt.BatchOp;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.ManagedResourceWhere;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.query.avlf.AVLFExpression;

import org.apache.commons.collections.Closure;

/**
 * Reports EOS usage per mapper slot.<br>
 * Supports three reports:
 * <ul>
 * <li>Summary report
 * <li>Resource fragmentation report
 * <li>Ethernet fragmentation report
 * </ul>
 * The selected reports are returned from the query operation.
 */
public class EOSUsageHandler extends AbstractXcTypeHandler implements Report {
   /**
    * Supplies the managed resource for slot reads, usage lookups and usage queries, so it must be
    * set before query is called.
    */
   private final MBeanContext context;

   /**
    * Used when query gets a null select; these strings are also the keys under which each slot's
    * reports are stored.
    */
   private final String[] ALL_REPORTS = new String[] {"SummaryReport",
                                                      "ResourceFragmentationReport",
                                                      "EthernetFragmentationReport"};

   public EOSUsageHandler(MBeanContext context) {
      this.context = context;
   }

   public AxxIterator query(String[] select, IWhere w) {

      // A null select means every report. An empty array selects none, and each slot then gets an
      // empty AttributeList.
      if (select == null) {
         select = ALL_REPORTS;
      }

      List<AttributeList> all = new ArrayList<AttributeList>();

      List<Integer> slotsWithMapperList = getSlotsWithMapperModule();
      Iterator<Integer> iter = slotsWithMapperList.iterator();
      while (iter.hasNext()) {
         Integer slot = iter.next();
         // One EOSUsage is read per slot and shared by all three report builders, so they all
         // describe the same snapshot of that slot.
         XCStructureManager.EOSUsage usage = XCStructureManager.getEosUsage(context.getResource(), slot.intValue());

         AttributeList report = new AttributeList();
         if (isSelected(select, "SummaryReport")) {
            report.add("SummaryReport", getSummaryReport(slot, usage));
         }
         if (isSelected(select, "ResourceFragmentationReport")) {
            report.add("ResourceFragmentationReport", getResourceFragmentationReport(slot, usage));
         }
         if (isSelected(select, "EthernetFragmentationReport")) {
            report.add("EthernetFragmentationReport", ethernetPortFragmentationReport(slot, usage));
         }
         // A row is added for every mapper slot, in ascending slot order from 3 to 6, even if no
         // report was selected.
         all.add(report);
      }

      return new AxxIteratorWrapper(all);
   }

   @Override
   public AttributeList getAttributes(MOID moid, String[] attributes) {
      throw new UnsupportedOperationException("Not implemented.");
   }

   /**
    * Reads the slot's EOS VC4s and returns them as the 'childs' attribute of a single service
    * module entry. The layer argument does not affect the result.
    */
   public static AxxIterator getVC4sWithAvailableCapacity(ManagedResource resource, int slot, int layer) {

      XCStructureManager.EOSUsage usage = XCStructureManager.getEosUsage(resource, slot);

      MOIDList allEOSVC4s = usage.getAllEOSVC4s();

      // Return the service module with its EOS-VC4s as the 'childs' attribute.
      MOID module = new MOID("no.dravivio.im.vines.shelf.ServiceModule", "193:" + slot, resource.getRID());
      MoAttributeList iTpsList = new MoAttributeList(module);
      iTpsList.add("childs", allEOSVC4s);

      List<MoAttributeList> l = new ArrayList<MoAttributeList>(1);
      l.add(iTpsList);

      AxxIterator it = new AxxIteratorWrapper(l);
      // The outer wrapper runs EOSVC4Closure on each element, so the 'childs' list is rewritten
      // into new VC4 MOIDs when the caller reads it.
      it = new AxxIteratorWrapper(it, new EOSVC4Closure());

      return it;
   }

   /**
    * Replaces the 'childs' MOIDList of a MoAttributeList with new VC4 MOIDs. Each new MOID is
    * built from index 1 (the slot) and index 3 of the original, with a fixed 0 in between, and
    * keeps the original resource id.
    */
   private static class EOSVC4Closure implements Closure {

      public void execute(Object o) {
         MoAttributeList list = (MoAttributeList) o;
         MOIDList vc4s = (MOIDList) list.getValue("childs");

         // Sized to the source list and filled in the same order, so position i of the new list
         // matches position i of the old one.
         MOIDList newVc4List = new MOIDList(vc4s.size());
         Iterator<MOID> iter = vc4s.iterator();
         while (iter.hasNext()) {
            MOID vc4 = iter.next();
            int slot = MOIDUtil.parseIntIndexAt(vc4, 1);
            String idx = MOIDUtil.getIndexAt(vc4, 3);
            MOID newVc4 = new MOID("no.dravivio.im.vines.sdh.VC4", "202:" + slot + ".0." + idx, vc4.getResourceId());
            newVc4List.add(newVc4);
         }
         list.set("childs", newVc4List);
      }
   }

   /**
    * Holds the slot number and available-versus-total counts for VC4, VC3 and VC12.
    */
   private AttributeList getSummaryReport(Integer slot, XCStructureManager.EOSUsage usage) {

      AttributeList report = new AttributeList();
      report.add("Slot", slot);

      report.add("VC4Availability", getVCUsage(usage, 3));
      report.add("VC3Availability", getVCUsage(usage, 2));
      report.add("VC12Availability", getVCUsage(usage, 1));

      return report;
   }

   /**
    * The totals are fixed per slot: 16 VC4s, 48 VC3s (16 × 3) and 1008 VC12s (16 × 63). Only the
    * available count comes from the EOSUsage. Any other layer value leaves the total at 0.
    */
   private VCUsage getVCUsage(XCStructureManager.EOSUsage usage, int layer) {

      int total = 0;
      switch (layer) {
         case 1:
            total = 63 * 16;
            break;
         case 2:
            total = 16 * 3;
            break;
         case 3:
            total = 16;
            break;
      }

      int avail = usage.getTotalAvailableVCs(layer);
      VCUsage vcUsage = new VCUsage(avail, total);

      return vcUsage;
   }

   /**
    * Returns a header row with null values followed by one row per EOS VC4. Each row holds the
    * VC4's DCBKLM id and its usage at the VC4, VC3 and VC12 layers.
    */
   private AttributeList[] getResourceFragmentationReport(Integer slot, XCStructureManager.EOSUsage usage) {
      List<AttributeList> rows = new ArrayList<AttributeList>();

      // Create header
      AttributeList header = new AttributeList(4);
      header.add("Internal VC4", null);
      header.add("VC4 Usage", null);
      header.add("VC3 Usage", null);
      header.add("VC12 Usage", null);
      rows.add(header);

      MOIDList eosVC4s = usage.getAllEOSVC4s();
      Iterator<MOID> iter = eosVC4s.iterator();
      while (iter.hasNext()) {
         AttributeList row = new AttributeList();
         MOID eosVc4 = iter.next();

         VCUsage vc4Usage = usage.getVC4Usage(eosVc4, 3);
         VCUsage vc3Usage = usage.getVC4Usage(eosVc4, 2);
         VCUsage vc12Usage = usage.getVC4Usage(eosVc4, 1);

         String dcbklmIdx = MOIDUtil.getIndexPart(eosVc4, 3, -1);
         DCBKLM dcbklm = new DCBKLM(dcbklmIdx);

         row.add("Id", dcbklm);
         row.add("VC4 Usage", vc4Usage);
         row.add("VC3 Usage", vc3Usage);
         row.add("VC12 Usage", vc12Usage);
         rows.add(row);
      }

      return rows.toArray(new AttributeList[rows.size()]);
   }

   /**
    * Builds a matrix with one row per Ethernet port, plus a header row. It has one Boolean column
    * per EOS VC4, which is TRUE when that port carries traffic on the VC4 at any layer.
    */
   private AttributeList[] ethernetPortFragmentationReport(Integer moduleSlot, XCStructureManager.EOSUsage usage) {
      List<AttributeList> rows = new ArrayList<AttributeList>();

      // Create header
      AttributeList header = getVC4Header(usage);
      rows.add(header);

      // The TreeMap sorts rows by SPHolder. For a port that appears at several layers, each putAll
      // replaces the set stored earlier rather than merging with it.
      Map<SPHolder, Set<MOID>> allSpMap = new TreeMap<SPHolder, Set<MOID>>();
      Map<SPHolder, Set<MOID>> vc4Map = getPortVC4Info(moduleSlot, 3);
      Map<SPHolder, Set<MOID>> vc3Map = getPortVC4Info(moduleSlot, 2);
      Map<SPHolder, Set<MOID>> vc12Map = getPortVC4Info(moduleSlot, 1);

      allSpMap.putAll(vc4Map);
      allSpMap.putAll(vc3Map);
      allSpMap.putAll(vc12Map);

      Iterator<Map.Entry<SPHolder, Set<MOID>>> it = allSpMap.entrySet().iterator();
      while (it.hasNext()) {
         Map.Entry<SPHolder, Set<MOID>> entry = it.next();

         SPHolder sph = entry.getKey();
         Set<MOID> vc4Set = entry.getValue();

         AttributeList row = new AttributeList();
         row.add("Id", sph);

         // The columns are walked in the same getAllEOSVC4s order, and with the same getDCBKLM
         // keys, as getVC4Header uses, so each value lines up with its header column.
         MOIDList eosVC4s = usage.getAllEOSVC4s();
         Iterator<MOID> iter = eosVC4s.iterator();
         while (iter.hasNext()) {
            MOID eosVC4 = iter.next();
            String dcbklm = getDCBKLM(eosVC4);

            // A match requires the MOID built in getPortVC4Info to equal the one returned by
            // getAllEOSVC4s.
            if (vc4Set.contains(eosVC4)) {
               row.add(dcbklm, Boolean.TRUE);
            } else {
               row.add(dcbklm, Boolean.FALSE);
            }
         }

         rows.add(row);
      }

      return rows.toArray(new AttributeList[rows.size()]);
   }

   /**
    * Maps each Ethernet slot/port to the set of EOS VC4 MOIDs that its usage objects on the given
    * module slot and layer fall into. An unknown layer throws ApplicationException.
    */
   private Map<SPHolder, Set<MOID>> getPortVC4Info(int moduleSlot, int layer) {
      ManagedResource resource = context.getResource();

      Map<SPHolder, Set<MOID>> spMap = new HashMap<SPHolder, Set<MOID>>();

      // The index filter limits results to usage objects on this module slot.
      ManagedResourceWhere where = new ManagedResourceWhere();

      where.setIndexFilter(moduleSlot + "");

      // VC3 and VC4 usages are filtered on their 'Usage' attribute
      if ((layer == 2) || (layer == 3)) {
         Integer usage = (layer == 2) ?
                         new Integer(2) : // VC3
                         new Integer(2); // VC4
         // For layers 2 and 3, only usage objects whose Usage attribute equals the chosen value
         // are returned. Layer 1 is not filtered on Usage.
         AVLFExpression exp = new AVLFExpression(1);
         exp.addEquals("Usage", usage);
         where.addAVLFExpression(exp);
      }

      String eosUsageCls = null;
      switch (layer) {
         case 1:
            eosUsageCls = "no.dravivio.im.vines.eos.EosVc12Use";
            break;
         case 2:
            eosUsageCls = "no.dravivio.im.vines.eos.EosVc123Use";
            break;
         case 3:
            eosUsageCls = "no.dravivio.im.vines.eos.EosVc4Use";
            break;
         default:
            throw new ApplicationException("Unknown layer:" + layer);
      }

      AxxIterator it = resource.getIterator(eosUsageCls, null, where, null);

      // Results are pulled in batches of the iterator's preferred size. The finally block closes
      // the iterator even if a cast or lookup fails.
      int batchSize = it.getPreferredBatchSize();
      try {
         while (it.hasNext()) {
            Object[] o = it.next_n(batchSize);
            for (int i = 0; i < o.length; i++) {
               MoAttributeList vcAtts = (MoAttributeList) o[i];
               MOID eosUsage = vcAtts.getMOID();

               // Fetch the VC4 for this usage
               int chPrVC4 = 1;
               // Channels per VC4 are 1 for VC4, 3 for VC3 and 63 for VC12, which matches the
               // totals in getVCUsage.
               if (layer == 2)
                  chPrVC4 = 3;
               else if (layer == 1) {
                  chPrVC4 = 63;
               }

               int usagePort = MOIDUtil.parseIntIndexAt(eosUsage, 2);
               // Channel-to-VC4 number uses 1-based ceiling division. At the VC12 layer, port 63
               // gives ceil(63/63) = 1 and port 64 gives ceil(64/63) = 2. At the VC3 layer, port 4
               // gives 2. This assumes ports are numbered from 1, since vc4Nr - 1 indexes the
               // vc4Idx table.
               int vc4Nr = (int) Math.round(Math.ceil(((double) usagePort) / chPrVC4));
               String vc4Idx = XCStructureManager.vc4Idx[vc4Nr - 1];
               MOID eosVC4 = new MOID("no.dravivio.im.vines.sdh.VC4", "202:" + moduleSlot + ".63.01" + vc4Idx +
                                                                      "000000", resource.getRID());

               // Map VC4 to the channel 'referenced' from usage moid
               String wanCls = "WanVC4Channel";
               if (layer == 2) {
                  wanCls = "WanVC3Channel";
               } else if (layer == 1) {
                  wanCls = "WanVC12Channel";
               }

               // Reads the channel MOID from the attribute named for this layer. Its index 1 and
               // index 2 become the slot and port of the key.
               MOID ch = (MOID) vcAtts.getValue(wanCls);
               int slot = MOIDUtil.parseIntIndexAt(ch, 1);
               int port = MOIDUtil.parseIntIndexAt(ch, 2);
               SPHolder sph = new SPHolder(slot, port);

               // Creates the set for a port on first sight. The HashSet drops duplicate VC4s when
               // several channels of one port share a VC4.
               Set<MOID> vc4Set = spMap.get(sph);
               if (vc4Set == null) {
                  vc4Set = new HashSet<MOID>();
                  spMap.put(sph, vc4Set);
               }

               vc4Set.add(eosVC4);
            }
         }
      } finally {
         it.close();
      }

      return spMap;
   }

   /**
    * The first column is the port id. It is followed by one column per EOS VC4, named by its
    * DCBKLM string, all with null values.
    */
   private AttributeList getVC4Header(XCStructureManager.EOSUsage usage) {

      AttributeList header = new AttributeList(17);
      header.add("Ethernet Port", null);

      MOIDList eosVC4s = usage.getAllEOSVC4s();
      Iterator<MOID> iter = eosVC4s.iterator();
      while (iter.hasNext()) {

         MOID eosVC4 = iter.next();
         header.add(getDCBKLM(eosVC4), null);
      }

      return header;
   }

   private String getDCBKLM(MOID eosVC4) {
      String dcbklmIdx = MOIDUtil.getIndexPart(eosVC4, 3, -1);
      DCBKLM dcbklm = new DCBKLM(dcbklmIdx);
      return dcbklm.toString();
   }

   /**
    * Reads ExpectedMode for slots 3 to 6 in one batch and keeps the slots whose value is 10.
    */
   private List<Integer> getSlotsWithMapperModule() {
      List<Integer> res = new ArrayList<Integer>(4);

      Batch batch = new Batch();
      try {
         batch.getAttribute(getSlot(3), "ExpectedMode");
         batch.getAttribute(getSlot(4), "ExpectedMode");
         batch.getAttribute(getSlot(5), "ExpectedMode");
         batch.getAttribute(getSlot(6), "ExpectedMode");

         context.getResource().executeBatch(batch);

         List<BatchOp> batchList = batch.getBatchList();
         // Batch results keep the order of the getAttribute calls, so slot i is at position i - 3.
         // The first failed operation aborts the whole scan.
         for (int i = 3; i < 7; i++) {
            BatchOp op = batchList.get(i - 3);
            if (op.hasErrors()) {
               throw op.getException();
            }

            Integer expMode = (Integer) ((AttributeList) op.getResult()).getValue("ExpectedMode");

            // If this slot has a mapper module add it to the reporting scope
            if (expMode.intValue() == 10) {
               res.add(new Integer(i));
            }
         }
      } catch (Exception e) {
         // Any failure, including a missing or non-Integer ExpectedMode, is wrapped in one
         // ApplicationException.
         throw new ApplicationException("Failed getting expected mode", e);
      }
      return res;
   }

   private MOID getSlot(int slotNr) {
      return new MOID("no.dravivio.im.vines.shelf.Slot", "161:" + slotNr, context.getResource().getRID());
   }
}
