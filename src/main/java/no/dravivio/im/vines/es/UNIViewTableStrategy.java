/*
 * Builds the rows of the UNI view table. The strategy hands the table a custom row provider, which
 * reads every UNI matching the table's where clause and turns each one into a UNIView row. Rows
 * are collected eagerly into a list and served through an iterator wrapper, so the whole table is
 * built before the first row is returned.
 */
package no.dravivio.im.vines.es;

import java.util.ArrayList;
import java.util.List;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.il.xmlrpc.strategy.ComplexTableStrategy;
import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.AxxMBTable;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.ManagedResourceWhere;
import no.dravivio.mgt.MoAttributeList;

public class UNIViewTableStrategy extends ComplexTableStrategy {
  private static final String CN_UNIVIEW = "no.dravivio.im.vines.es.UNIView";

  protected AxxMBTable.RowProvider getRowProvider(String rowClassname, String oidPrefix,
      String classId, String parentIndex, String filter) {
    // The table parameters are passed through unchanged to the provider.
    return new UNIViewRowProvider(rowClassname, oidPrefix, classId, parentIndex, filter);
  }

  public static class UNIViewRowProvider extends ComplexTableStrategy.ComplexTableRowProvider {
    public UNIViewRowProvider(String rowClassname, String oidPrefix, String classId,
        String parentIndex, String filter) {
      super(rowClassname, oidPrefix, classId, parentIndex, filter);
    }

    public AxxIterator getRowIterator(ManagedResource mr, String[] fields) {
      // The UNI query always asks for this fixed field set, whatever fields the caller passes.
      AxxIterator iter = getAllUnis(mr, new String[]{"Slot", "Port", "UniName", "PortType", "TargetRateLimitation"});
      List<MoAttributeList> holder = new ArrayList<MoAttributeList>();
      while (iter.hasNext()) {
        // Reads in batches of 25, and the inner loop uses the actual batch length, so a shorter
        // last batch is handled.
        Object[] next_n = iter.next_n(25);
        for (int i = 0; i < next_n.length; i++) {
          MoAttributeList next = (MoAttributeList) next_n[i];
          MOID next_moid = next.getMOID();
          String idx = MOIDUtil.getIndexPart(next_moid);
          // Each row gets a UNIView MOID on the same resource that keeps the UNI's index under the
          // "uni:" prefix.
          MOID view_moid = new MOID(CN_UNIVIEW, "uni:" + idx, mr.getRID());
          MoAttributeList nextUniView = new MoAttributeList(view_moid);
          nextUniView.add(next.getAttribute("UniName"));
          nextUniView.add(next.getAttribute("PortType"));
          nextUniView.add(next.getAttribute("TargetRateLimitation"));
          // Details points straight at the UNI object that the row was built from.
          nextUniView.add("Details", new AttRef(next_moid));
          // Add to holder
          holder.add(nextUniView);
        }
      }
      return new AxxIteratorWrapper(holder);
    }

    /**
     * The where clause comes from resolveWhereStatement, so only UNIs matching it become rows.
     */
    private AxxIterator getAllUnis(ManagedResource mr, String[] fields) {
      // create where
      ManagedResourceWhere where = resolveWhereStatement();
      // Get iterator
      return mr.getIterator("no.dravivio.im.vines.es.UNI", null, where, fields);
    }
  }
}
