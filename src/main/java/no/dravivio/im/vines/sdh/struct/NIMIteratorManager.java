/*
 * Builds one lazily filtered iterator over the NIM MOIDs touched by a Structure that is being
 * applied. getAffectedNIMs resolves the NIM manager, derives a "slot.port." prefix from the root
 * MOID, and then asks four helpers to add iterators to a shared ChainedAxxIterator for the AUG16,
 * AUG4, AUG1 and TUG3 points in that order. Each helper turns the qualifying points into
 * index-prefix patterns with toFilter. It then issues one queryNIMs call per bucket and wraps the
 * result with a FilterPredicate, so only MOIDs whose index starts with one of the patterns pass.
 * Helpers whose bucket ends up empty add nothing to the chain.
 */
package no.dravivio.im.vines.sdh.struct;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.ChainedAxxIterator;
import no.dravivio.common.EmptyIterator;
import no.dravivio.common.Logger;
import no.dravivio.im.common.struct.Structure;
import no.dravivio.im.vines.sdh.NIMManagerMBean;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;

import org.apache.commons.collections.Predicate;

public class NIMIteratorManager {

    private static Logger cat = Logger.getLogger();
    /**
     * Resolved from the first root that yields a manager and then reused on later calls, even when
     * those calls pass a different root.
     */
    private NIMManagerMBean fabric = null;
    /**
     * Holds the chain built by the most recent getAffectedNIMs call; each call replaces it with a
     * fresh chain before filling it.
     */
    private ChainedAxxIterator allIters = new ChainedAxxIterator();

    public AxxIterator getAffectedNIMs(Structure toApply, MOID root) {
        if (fabric == null) {
            fabric = (NIMManagerMBean) SDHStructureManager.getNIMManager(root);
        }

        // If no manager can be found, an empty iterator is returned and no query is made.
        if (fabric == null) {
            if (cat.isDebugEnabled()) {
                cat.debug("Unable to get NIMManager [root: " + root + " ]");
            }
            return EmptyIterator.getInstance();
        }

        // Index parts 1 to 2 of the root plus a trailing dot; it serves both as the queryNIMs
        // filter and as the start of every match pattern.
        String filterPrefix = MOIDUtil.getIndexPart(root, 1, 2) + ".";
        if (filterPrefix == null) {
            cat.error("FilterPrefix was null. Unable to run getAffectedNIMs [root: " + root + " ]");
            return EmptyIterator.getInstance();
        }

        allIters = new ChainedAxxIterator();

        // Iterators are appended to the chain in this order, so callers see AUG16 results first
        // and TUG3 results last.
        List aug16s = toApply.getStructurePointList(AUG16StructurePoint.class);
        createAug16Iterators(allIters, aug16s, filterPrefix);

        List aug4s = toApply.getStructurePointList(AUG4StructurePoint.class);
        createAug4Iterators(allIters, aug4s, filterPrefix);

        List aug1s = toApply.getStructurePointList(AUG1StructurePoint.class);
        createAug1Iterators(allIters, aug1s, filterPrefix);

        List tug3s = toApply.getStructurePointList(TUG3StructurePoint.class);
        createTug3Iterators(allIters, tug3s, filterPrefix);

        return allIters;
    }

    /**
     * Create filters and iterators for the NIMs of the individual AUG16s.
     */
    private void createAug16Iterators(ChainedAxxIterator iterHolder, List aug16s, String slotPort) {
        ArrayList au416cFilterBuffer = new ArrayList();
        Iterator iter = aug16s.iterator();
        while (iter.hasNext()) {
            try {
                AUG16StructurePoint a16s =
                    (AUG16StructurePoint) iter.next();

                // AUG16 points whose init value is 1 or 42, or whose state is 'u', contribute no
                // pattern; every other AUG16 point does.
                if ((a16s.getInitValue() != 1) &&
                    (a16s.getInitValue() != 42) &&
                    (a16s.getState() != 'u')) {
                    String cbk = a16s.getDcbklm().toString();
                    String filterString = slotPort + toFilter(cbk, 8);
                    au416cFilterBuffer.add(filterString);
                }
            } catch (Exception e) {
                            cat.error("createAug1Iterators", e);
            }
        }
        // All patterns share a single query on the root's slot.port prefix; the predicate then
        // narrows the returned MOIDs to those patterns.
        if (au416cFilterBuffer.size() != 0) {
            String[] au416cFilters = new String[au416cFilterBuffer.size()];
            au416cFilterBuffer.toArray(au416cFilters);
            String[] au416cQueryFilter = {slotPort};
            Predicate filterPredicate = new FilterPredicate(au416cFilters);

            AxxIterator filterWrapper =
                new AxxIteratorWrapper(fabric.queryNIMs(5,
                    au416cQueryFilter, true),filterPredicate);
            iterHolder.add(filterWrapper);
        }
    }

    private void createAug4Iterators(ChainedAxxIterator iterHolder, List aug4s, String slotPort) {
        ArrayList au44cFilterBuffer = new ArrayList();
        Iterator iter = aug4s.iterator();
        while (iter.hasNext()) {
            try {
                AUG4StructurePoint a4s =
                    (AUG4StructurePoint) iter.next();

                // Only AUG4 points with init value 6 that are not in state 'u' contribute a
                // pattern.
                if ((a4s.getInitValue() == 6) &&
                	(a4s.getState() != 'u')) {

                    String cbk = a4s.getDcbklm().toString();
                    String filterString = slotPort + toFilter(cbk, 6);
                    au44cFilterBuffer.add(filterString);
                }
            } catch (Exception e) {
                            cat.error("createAug1Iterators", e);
            }
        }
        if (au44cFilterBuffer.size() != 0) {
            String[] au44cFilters = new String[au44cFilterBuffer.size()];
            au44cFilterBuffer.toArray(au44cFilters);
            String[] au44cQueryFilter = {slotPort};
            Predicate filterPredicate = new FilterPredicate(au44cFilters);

            AxxIterator filterWrapper =
                new AxxIteratorWrapper(fabric.queryNIMs(4,
                    au44cQueryFilter, true),filterPredicate);
            iterHolder.add(filterWrapper);

        }
    }

    private void createAug1Iterators(ChainedAxxIterator iterHolder, List aug1s, String slotPort) {
        ArrayList au4FilterBuffer = new ArrayList();
        Iterator iter = aug1s.iterator();
        while (iter.hasNext()) {
            try {
                AUG1StructurePoint a1s =
                    (AUG1StructurePoint) iter.next();

                // Only AUG1 points with init value 3 that are not in state 'u' contribute a
                // pattern.
                if ((a1s.getInitValue() == 3) &&
                	(a1s.getState() != 'u')) {
                    String cbk = a1s.getDcbklm().toString();
                    String filterString = slotPort + toFilter(cbk, 2);
                    au4FilterBuffer.add(filterString);
                }
            } catch (Exception e) {
                            cat.error("createAug1Iterators", e);
            }
        }
        if (au4FilterBuffer.size() != 0) {
            String[] au4Filters = new String[au4FilterBuffer.size()];
            au4FilterBuffer.toArray(au4Filters);
            String[] au4QueryFilter = {slotPort};
            Predicate filterPredicate = new FilterPredicate(au4Filters);

            AxxIterator filterWrapper =
                new AxxIteratorWrapper(fabric.queryNIMs(3,
                    au4QueryFilter, true),filterPredicate);
            iterHolder.add(filterWrapper);
        }
    }

    private void createTug3Iterators(ChainedAxxIterator iterHolder, List tug3s, String slotPort) {
        ArrayList tu12FilterBuffer = new ArrayList();
        ArrayList tu12QueryPorts = new ArrayList();

        ArrayList tu3FilterBuffer = new ArrayList();
        ArrayList tu3QueryPorts = new ArrayList();

        Iterator iter = tug3s.iterator();
        while (iter.hasNext()) {
            try {
                TUG3StructurePoint t3s =
                    (TUG3StructurePoint) iter.next();


                // TUG3 points in state 'n' or 'u' are skipped entirely.
                if ('n' != t3s.getState() &&
                    'u' != t3s.getState()) {

                    // The prefix is rebuilt from each TUG3's own slot and port, so TUG3 patterns
                    // and queries use those values rather than the root-derived prefix passed in.
                    slotPort = t3s.getSlot() + "." + t3s.getPort() + ".";

                    String dcbklm = t3s.getDcbklm().toString();
                    String filterString = slotPort + toFilter(dcbklm, 2);

                    // Init value 2 sends the point to the TU12 buckets and 3 to the TU3 buckets;
                    // any other value builds a filter string but discards it.
                    if (t3s.getInitValue() == 2) {
                        // Query ports are de-duplicated so each slot.port is queried once, while
                        // patterns are kept even when repeated.
                        if (!tu12QueryPorts.contains(slotPort)) {
                            tu12QueryPorts.add(slotPort);
                        }
                        tu12FilterBuffer.add(filterString);
                    } else if (t3s.getInitValue() == 3) {
                        if (!tu3QueryPorts.contains(slotPort)) {
                            tu3QueryPorts.add(slotPort);
                        }
                        tu3FilterBuffer.add(filterString);
                    }

                }
            } catch (Exception e) {
                    cat.error("createTug3Iterators", e);
            }
        }
        // The TU3 iterator is chained before the TU12 iterator; each is queried over every
        // distinct port collected for it.
        if (tu3FilterBuffer.size() != 0) {
            String[] tu3Filters = new String[tu3FilterBuffer.size()];
            tu3FilterBuffer.toArray(tu3Filters);
            String[] tu3QueryFilter = new String[tu3QueryPorts.size()];
            tu3QueryFilter = (String[]) tu3QueryPorts.toArray(tu3QueryFilter);
            Predicate filterPredicate = new FilterPredicate(tu3Filters);

            AxxIterator filterWrapper =
                new AxxIteratorWrapper(fabric.queryNIMs(2,
                    tu3QueryFilter, true),filterPredicate);
            iterHolder.add(filterWrapper);
        }
        if (tu12FilterBuffer.size() != 0) {
            String[] tu12Filters = new String[tu12FilterBuffer.size()];
            tu12FilterBuffer.toArray(tu12Filters);
            String[] tu12QueryFilter = new String[tu12QueryPorts.size()];
            tu12QueryFilter = (String[]) tu12QueryPorts.toArray(tu12QueryFilter);
            Predicate filterPredicate = new FilterPredicate(tu12Filters);

            AxxIterator filterWrapper =
                new AxxIteratorWrapper(fabric.queryNIMs(1,
                    tu12QueryFilter, true),filterPredicate);
            iterHolder.add(filterWrapper);
        }
    }

    /**
     * Converts the DCBKLM to its native form and cuts off the trailing
     * digits below the given layer.
     */
    private String toFilter(String dcbklm, int layer) {
        // The number of trailing characters cut off depends on the layer: 10 for layer 8, 8 for
        // layers 6 and 9, 6 for layer 5, and 4 for any other layer, including 2.
        String postFix = "0000";
        switch (layer) {
        case 5:
            postFix = "000000";
            break;
        case 6:
        case 9:
            postFix = "00000000";
            break;
        case 8:
            postFix = "0000000000";
            break;
        default:
        }
        // Dots become '0' and a leading '0' is added before the tail is cut. For example, with
        // layer 8 a 12-character native string keeps its first 2 characters, and a native string
        // shorter than the cut throws StringIndexOutOfBoundsException.
        String nativeDCBKLM = "0" + dcbklm.replace('.', '0');
        return nativeDCBKLM.substring(0, nativeDCBKLM.length() - postFix.length());
    }

    /**
     * Matches a NIM MOID when its full index part starts with any of the given patterns.
     */
    class FilterPredicate implements Predicate {
        private String[] match = null;

        public FilterPredicate(String[] matchpatterns) {
            this.match = matchpatterns;
        }

        public boolean evaluate(Object object) {
            MOID nimMoid = (MOID) object;
            String nimMoidIdx = MOIDUtil.getIndexPart(nimMoid);
            boolean found = false;
            // Scans the patterns in order and stops at the first prefix match; an empty pattern
            // array matches nothing, and a non-MOID argument throws ClassCastException.
            for (int i = 0; i < match.length && !found; i ++) {
                found = nimMoidIdx.startsWith(match[i]);
            }
            return found;
        }
    }

}
