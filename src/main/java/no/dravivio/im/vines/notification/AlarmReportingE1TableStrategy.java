package no.dravivio.im.vines.notification;

import java.util.ArrayList;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.il.xmlrpc.XmlRpcResource;
import no.dravivio.il.xmlrpc.strategy.ComplexTableStrategy;
import no.dravivio.mgt.AxxMBTable;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.MoAttributeList;

/**
 * ServerStrategy to support Dravivio proprietary notifications for Vines.
 * 
 * Combines the E1 MOs into an AlarmReportingE1 "view". Unlike the parent
 * class, filters are not supported.
 */
public class AlarmReportingE1TableStrategy extends ComplexTableStrategy {

    // override the default provider
    @Override
    protected AxxMBTable.RowProvider getRowProvider (String rowClassname, String oidPrefix, String classId, String parentIndex, String filter) {
        return new AlarmReportingE1TableRowProvider(rowClassname, oidPrefix, classId, parentIndex, filter);
    }

    public static class AlarmReportingE1TableRowProvider extends ComplexTableStrategy.ComplexTableRowProvider {

        public AlarmReportingE1TableRowProvider (String rowClassname, String oidPrefix, String classId, String parentIndex, String filter) {
            super (rowClassname, oidPrefix, classId, parentIndex, filter);
        }

        @Override
        public AxxIterator getRowIterator (ManagedResource mr, String[] fields) {
            String CLASS_NAME = "no.dravivio.im.vines.notification.AlarmReportingE1";
            String CLASS_ID = "AlarmReportingE1:";
            
            XmlRpcResource xmlRes = (XmlRpcResource) mr;
            ArrayList holder = new ArrayList ();

            // TODO: this could be externalized and flexible
            String[] classes = new String[] {
                    "no.dravivio.im.vines.pdh.E1"
            };

            // loop over all source classes
            for (int classCnt = 0; classCnt < classes.length; classCnt++) {
                AxxIterator iter = xmlRes.getIterator(classes[classCnt], null, null, fields);
    
                // get ALL rows for the given xmlclass, 10 at a time
                while (iter.hasNext()) {
                    // Reads rows in batches of 10, and the last batch can be shorter; all rows are
                    // kept in memory before the wrapper is returned.
                    Object[] next_n = iter.next_n(10);

                    for (int i=0; i<next_n.length; i++) {
                        MoAttributeList next = (MoAttributeList)next_n[i];
                        MOID nextMoid = next.getMOID();

                        // Patch MOID to be the AlarmReportingE1 MO, keeping the source MOID as the E1 attribute
                        MOID entryMoid = new MOID (CLASS_NAME,
                                CLASS_ID+MOIDUtil.getIndexPart(nextMoid),
                                nextMoid.getResourceId());
                        MoAttributeList nextEntry = new MoAttributeList (entryMoid, next.getAttributeList());
                        nextEntry.add("E1", nextMoid);

                        holder.add(nextEntry);
                    }
                }
            }
            // The iterator returned here ignores the filter, because the rows were fetched with a
            // null filter.
            return new AxxIteratorWrapper (holder);
        }
    }
}
