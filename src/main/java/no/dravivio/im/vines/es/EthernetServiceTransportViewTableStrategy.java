/*
 * Supplies the rows for a table of service transport views by listing service rows and giving each
 * a view MOID with the same index. getRowProvider installs the custom provider. Its getRowIterator
 * briefly sets the inherited row class name to EthernetService so the parent lists service rows.
 * It then restores the view class and returns the collected view rows.
 */
package no.dravivio.im.vines.es;

import java.util.ArrayList;
import java.util.List;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.il.xmlrpc.strategy.ComplexTableStrategy;
import no.dravivio.mgt.AxxMBTable;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.MoAttributeList;

public class EthernetServiceTransportViewTableStrategy extends ComplexTableStrategy {

    private static final String CN_ESTVIEW =
        "no.dravivio.im.vines.es.EthernetServiceTransportView";

    protected AxxMBTable.RowProvider getRowProvider(String rowClassname, String oidPrefix,
            String classId, String parentIndex, String filter) {
        return new EthernetServiceTransportViewRowProvider(rowClassname, oidPrefix,
                                                     classId, parentIndex, filter);
    }

    /*inner class RowProvider*/
    public static class EthernetServiceTransportViewRowProvider extends ComplexTableRowProvider {

        public EthernetServiceTransportViewRowProvider(String rowClassname, String oidPrefix,
                String classId, String parentIndex, String filter) {
            super(rowClassname, oidPrefix, classId, parentIndex, filter);
        }

        @Override
        public AxxIterator getRowIterator(ManagedResource mr, String[] fields) {
            // The shared field rowClassname is changed in place for the parent query; the
            // requested fields are ignored and none are fetched.
            rowClassname = "no.dravivio.im.vines.es.EthernetService";
            AxxIterator iter = super.getRowIterator(mr, new String [0]);
            List<MoAttributeList> holder = new ArrayList<MoAttributeList>();
            while (iter.hasNext()) {
                Object [] next_n = iter.next_n(25);
                for (int i = 0; i < next_n.length; i++) {
                    MoAttributeList next = (MoAttributeList) next_n[i];
                    MOID next_moid = next.getMOID();
                    String idx = MOIDUtil.getIndexPart(next_moid);
                    // Example: service index "12" becomes view MOID "servicetransport:12" on the
                    // same resource; the row carries only this MOID.
                    MOID view_moid = new MOID(CN_ESTVIEW,
                                              "servicetransport:"+idx,
                                              mr.getRID());
                    MoAttributeList nextUniView = new MoAttributeList(view_moid);
                    holder.add(nextUniView);
                }
            }
            // Restored before returning so the table again refers to the view class; every row is
            // held in memory and wrapped as a new iterator.
            rowClassname = CN_ESTVIEW;
            return new AxxIteratorWrapper(holder);
        }
    }
}
