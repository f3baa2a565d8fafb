/*
 * Builds the rows of the PJE threshold table from the device's AU4 and AU4_4c termination points.
 * The strategy only swaps in its own row provider; that provider reads all rows of both classes,
 * relabels each as a PjeThresholdEntry and keeps a TP attribute pointing at the original object.
 * The new object id encodes the source class id and index, which PjeThresholdEntry.getTP later
 * parses back. All rows are gathered in memory before one wrapper iterator is returned.
 */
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

public class PjeThresholdTableStrategy extends ComplexTableStrategy {
    @Override
    protected AxxMBTable.RowProvider getRowProvider(String rowClassname, String oidPrefix, String classId, String parentIndex, String filter) {
        // The five arguments are only handed to the superclass; getRowIterator below does not use
        // oidPrefix, classId, parentIndex or filter.
        return new PjeThresholdTableRowProvider(rowClassname, oidPrefix, classId, parentIndex, filter);
    }

    public static class PjeThresholdTableRowProvider extends ComplexTableRowProvider {
        public PjeThresholdTableRowProvider(String rowClassname, String oidPrefix, String classId, String parentIndex, String filter) {
            super(rowClassname, oidPrefix, classId, parentIndex, filter);
        }

        /**
         * Removes the "Id" attribute from the AU4 and AU4_4c entries, and adds
         * a "TP" attribute to the entries holding the AU4/AU4_4c entry moid.
         */
        @Override
        public AxxIterator getRowIterator(ManagedResource mr, String[] fields) {
            String CLASS_NAME = "no.dravivio.im.vines.notification.PjeThresholdEntry";
            // Ends with a dot: getTP reads the class id after the first dot, so this prefix must
            // not contain one.
            String CLASS_ID = "PjeThresholdEntry.";

            XmlRpcResource xmlRes = (XmlRpcResource) mr;
            // Holds every row of both classes, so memory grows with the number of termination
            // points.
            ArrayList holder = new ArrayList();

            String[] classes = new String[]{"no.dravivio.im.vines.sdh.AU4", "no.dravivio.im.vines.sdh.AU4_4c"};
            // Iterate classes
            for (int classCnt = 0; classCnt < classes.length; classCnt++) {
                // Requests only the caller's fields, with no filter, from each class in turn; AU4
                // rows come before AU4_4c rows.
                AxxIterator iter = xmlRes.getIterator(classes[classCnt], null, null, fields);

                // Iterate rows in class
                while (iter.hasNext()) {
                    // Fetches up to ten rows per call; the inner loop uses the returned length, so
                    // a shorter last batch is handled.
                    Object[] next_n = iter.next_n(10);

                    for (int i = 0; i < next_n.length; i++) {
                        MoAttributeList next = (MoAttributeList) next_n[i];
                        MOID nextMoid = next.getMOID();
                        // Also modify MO id
                        String newIdx = CLASS_ID;
                        // Joins the prefix, the source object id without its index and the index.
                        // For example, if these are "16:" and "5", the id is
                        // "PjeThresholdEntry.16:5", which getTP splits back into class id 16 and
                        // index 5.
                        newIdx += MOIDUtil.getOidWithoutIndex(nextMoid) + MOIDUtil.getIndexPart(nextMoid);
                        MOID entryMoid = new MOID(CLASS_NAME, newIdx, nextMoid.getResourceId());

                        // Id is removed from the source row's list before that list is wrapped in
                        // the new entry row.
                        next.getAttributeList().removeAttribute("Id");
                        MoAttributeList nextEntry = new MoAttributeList(entryMoid, next.getAttributeList());
                        // Stores the original AU4/AU4_4c MOID so table users can reach the
                        // termination point directly.
                        nextEntry.add("TP", nextMoid);
                        holder.add(nextEntry);
                    }
                }
            }
            return new AxxIteratorWrapper(holder);
        }
    }
}
