/*
 * Finds the cross-connects on one SDH port that touch the structure being applied and returns them
 * as XcInfo objects through a lazy iterator chain. getAffectedXcs builds a 'slot/port/' prefix
 * from the root MOID and turns the AUG4, AUG1 and TUG3 points of the structure into prefix
 * filters. It reduces those filters so that none contains another, then stacks a repository
 * iterator with a prefix predicate, an AttributeList-to-XcInfo transformer and a slot-0
 * point-to-point predicate. The fabric query runs only when the returned iterator is first used,
 * and its rows are cached in that call's repository. Parent lookups walk the relation service from
 * child to parent.
 */
package no.dravivio.im.vines.sdh.struct;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import no.dravivio.common.AbstractAxxIterator;
import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorStack;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.ChainedAxxIterator;
import no.dravivio.common.EmptyIterator;
import no.dravivio.common.Logger;
import no.dravivio.common.StringUtil;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.im.common.DCBKLM;
import no.dravivio.im.common.SPContainerId;
import no.dravivio.im.common.SPDCBKLM;
import no.dravivio.im.common.XcInfo;
import no.dravivio.im.common.struct.AUG16Point;
import no.dravivio.im.common.struct.AUG1Point;
import no.dravivio.im.common.struct.AUG4Point;
import no.dravivio.im.common.struct.Structure;
import no.dravivio.im.common.struct.TUG3Point;
import no.dravivio.im.common.xc.XCFabricMBean;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.relation.Relation;
import no.dravivio.mgt.relation.RelationService;
import no.dravivio.mgt.relation.RoleNotFoundException;

import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.Transformer;

public class XcIteratorManager {

    private static Logger log = Logger.getLogger();

    /**
     * Resolved from the first root passed in and reused by every later call on this instance, even
     * one with a different root.
     */
    private XCFabricMBean newFabric = null;
    /**
     * Replaced by each getAffectedXcs call, and the method returns this same object.
     */
    private ChainedAxxIterator allIters = new ChainedAxxIterator();


    /**
     * Returns a bare empty iterator when no fabric or slot/port can be found, and a chain holding
     * one empty iterator when no filter survives. Otherwise it returns a chain over the filtered
     * and transformed repository rows.
     */
    public AxxIterator getAffectedXcs(Structure toApply, MOID root) {

        if (this.newFabric == null) {
            this.newFabric = SDHStructureManager.getNewXcFabric(root);
        }

        if (this.newFabric == null) {
            log.error("Unable to get NewXcFabric [root: " + root + " ]");
            return EmptyIterator.getInstance();
        }

        // Null here means getSlotPort caught an exception, for example when a slot-0 root has no
        // reachable SDHPort ancestor.
        String filterPrefix = getSlotPort(root);
        if (filterPrefix == null) {
            log.error("FilterPrefix was null. Unable to run getAffectedXcs [root: " + root + " ]");
            return EmptyIterator.getInstance();
        }

        String oidTail = filterPrefix.replace('/', '.');
        // The prefix always ends with '/', which is now '.', so dropping the last character leaves
        // 'slot.port'; '3/1/' becomes '3.1'.
        oidTail = oidTail.substring(0, oidTail.length()-1);
        
        // create repository
        MOID port = new MOID("no.dravivio.im.vines.sdh.SDHPort", "155:" + oidTail, root.getResourceId());
        // Building the repository does not query the fabric; the query runs on the first hasNext,
        // next_n or size of the repository iterator.
        XCRepository xcRepository = new XCRepository(this.newFabric, port);
        allIters = new ChainedAxxIterator();
        // Collects the prefixes from all four resolvers; their order only decides ties in
        // processResolvedFilters.
        ArrayList filterHolder = new ArrayList(); // List of String - to be used by filter

        // Handle any AUG16s
        List aug16s = toApply.getStructurePointList(AUG16Point.class);
        resolveAug16Filters(filterHolder, port, aug16s, filterPrefix);

        // Handle any AUG4s
        List aug4s = toApply.getStructurePointList(AUG4Point.class);
        resolveAug4Filters(filterHolder, port, aug4s, filterPrefix);

        // Handle any AUG1s
        List aug1s = toApply.getStructurePointList(AUG1Point.class);
        resolveAug1Filters(filterHolder, port, aug1s, filterPrefix);

        List tug3s = toApply.getStructurePointList(TUG3Point.class);
        resolveTug3Filters(filterHolder, port, tug3s, filterPrefix);

        // Keeps the shortest filters and drops any remaining filter that contains one of them, so
        // the predicate tests fewer prefixes.
        String[] filterSet = processResolvedFilters(filterHolder);

        if (filterSet.length == 0) {
            // Nothing to iterate - return empty
            allIters.add(EmptyIterator.getInstance());
        } else {
            // Apply filters to repository iterator
            AxxIteratorStack stack = new AxxIteratorStack(new XCRepositoryIterator(xcRepository));
            // FilterPredicate casts rows to AttributeList and FilterHoLoPredicate casts to XcInfo,
            // so they must stay before and after the transformer respectively.
            stack.push(new FilterPredicate(filterSet));
            stack.push(new Xc2XcInfoTransformer());
            stack.push(new FilterHoLoPredicate());

            allIters.add(stack);
        }

        return this.allIters;
    }


    /**
     * Builds 'slot/port/' from index 1 and index 2 of the MOID. A slot of '0' marks a logical
     * object, whose slot and port are taken from its SDHPort ancestor instead. Any exception,
     * including a failed traversal, is logged and gives null.
     */
    private String getSlotPort(MOID root) {
        String retval = null;

        try {

            String slot = MOIDUtil.getIndexAt(root, 1);
            String port = null;

            if ("0".equals(slot)) {
                // Logical object
                MOID test = reverseTraverse(root, "no.dravivio.im.vines.sdh.SDHPort");

                slot = MOIDUtil.getIndexAt(test, 1);
                port = MOIDUtil.getIndexAt(test, 2);
            }

            // Only the physical branch leaves port null here, so that branch reads index 2 of root
            // itself.
            port = (port == null) ? MOIDUtil.getIndexAt(root, 2) : port;
            retval = slot + "/" + port + "/";

        } catch (Exception e) {
            log.error("Unable to get slotPort [" + root + "].", e);
        }

        return retval;
    }

    /**
     * Reduces the filter list. The shortest remaining filter is repeatedly moved to the result,
     * and every other remaining filter that contains it is dropped.
     * 
     * @param tpFilters
     *            The list of filters to reduce; it is emptied by this method
     * @return A String array containing the remaining filters
     */
    private String[] processResolvedFilters(ArrayList tpFilters) {
        ArrayList newList = new ArrayList();

        // Example: from ['3/1/1.2.3', '3/1/1.2', '3/1/4'] it first takes '3/1/4' (5 chars), which
        // no other filter contains. It then takes '3/1/1.2', which drops '3/1/1.2.3', giving
        // ['3/1/4', '3/1/1.2'].
        while (!tpFilters.isEmpty()) {
            String shortest = null;

            Iterator iter = tpFilters.iterator();
            while (iter.hasNext()) {
                String nextFilter = (String) iter.next();

                // The strict less-than keeps the first of several equal-length filters.
                if (shortest == null) {
                    shortest = nextFilter;
                } else if (nextFilter.length() < shortest.length()) {
                    shortest = nextFilter;
                }
            }
            // remove drops one occurrence; a duplicate of shortest still contains it and is
            // dropped by the loop below, so the result has no duplicates.
            tpFilters.remove(shortest);
            newList.add(shortest);

            // Iterates over an array copy so that removing from tpFilters does not disturb the
            // iteration.
            String[] filters = new String[tpFilters.size()];
            filters = (String[]) tpFilters.toArray(filters);

            for (int i = 0; i < filters.length; i++) {
                // indexOf tests containment anywhere in the string, not only as a prefix.
                if (filters[i].indexOf(shortest) != -1) {
                    tpFilters.remove(filters[i]);
                }
            }
        }

        // return new array
        String[] rc = new String[newList.size()];
        rc = (String[]) newList.toArray(rc);

        return rc;
    }


    /**
     * Adds nothing, so AUG16 points never change the filter set.
     */
    private void resolveAug16Filters(ArrayList filterHolder, MOID port, List aug16s, String filterPrefix) {
        // No filters are resolved for AUG16
    }

    /**
     * Each AUG4 point with init value 6 or 43 that is not in state 'u' adds one prefix. The prefix
     * is slotPort plus the first 5 chars of its CBKLM or, when it has no CBKLM, the first 3 chars
     * of its DCBKLM.
     */
    private void resolveAug4Filters(ArrayList filterHolder, MOID port, List aug4s, String slotPort) {
        // Buffer for AUG4 filters
        ArrayList au44cFilterBuffer = new ArrayList();

        // Iterate through AUG4 structurepoints
        Iterator iter = aug4s.iterator();
        while (iter.hasNext()) {
            // The try covers one point at a time: a failed cast or a string shorter than the cut
            // logs the error and moves on to the next point.
            try {
                AUG4StructurePoint a4s = (AUG4StructurePoint) iter.next();

                // Check for initvalue and reject 'to be deleted'
                if ((a4s.getInitValue() == 6 || a4s.getInitValue() == 43)
                        && a4s.getState() != 'u') {
                    String cbk;
                    String filterString = null;

                    // Check if AUG4 is VC4 or VC4_nC - this is one way of doing it, perhaps not the best one...
                    if (a4s.getCbklm() != null) {
                        cbk = a4s.getCbklm().toString();
                        filterString = slotPort + cbk.substring(0, 5); // Reduce the CBKLM to its first 5 characters
                    } else {
                        cbk = a4s.getDcbklm().toString();
                        filterString = slotPort + cbk.substring(0, 3); // Reduce the DCBKLM to its first 3 characters
                    }

                    au44cFilterBuffer.add(filterString);
                }

            } catch (Exception e) {
                log.error("createAug4Iterators", e);
            }
        }

        // Add the collected filters to the global filter buffer
        filterHolder.addAll(au44cFilterBuffer);
    }

    /**
     * Each AUG1 point with init value 3 or 2 that is not in state 'u' adds slotPort plus the first
     * 5 chars of its DCBKLM; errors are logged per point and the loop goes on.
     */
    private void resolveAug1Filters(ArrayList filterHolder, MOID port, List aug1s, String slotPort) {
        // Buffer for AUG1-filters
        ArrayList au4FilterBuffer = new ArrayList();

        // Iterate through all the AUG1-structure points
        Iterator iter = aug1s.iterator();
        while (iter.hasNext()) {
            try {
                AUG1StructurePoint a1s = (AUG1StructurePoint) iter.next();

                // Check for initvalue and state
                if ((a1s.getInitValue() == 3 || a1s.getInitValue() == 2)
                        && a1s.getState() != 'u') {

                    // Create filter - first 5 char of the DCBKLM
                    String cbk = a1s.getDcbklm().toString();
                    String filterString = slotPort + cbk.substring(0, 5);

                    au4FilterBuffer.add(filterString);
                }

            } catch (Exception e) {
                log.error("createAug1Iterators", e);
            }
        }

        // Add collected filters to the global filter buffer
        filterHolder.addAll(au4FilterBuffer);
    }

    /**
     * Each TUG3 point not in state 'n' or 'u' builds a filter from slotPort, the AUG1's DCBKLM cut
     * by StringUtil.substring at '.' with 3, a '.', and the first character of what
     * StringUtil.substringFrom returns from the point's own DCBKLM. Init value 2 goes to the TU12
     * buffer and 3 to the TU3 buffer; any other value adds nothing.
     */
    private void resolveTug3Filters(ArrayList filterHolder, MOID port, List tug3s, String slotPort) {
        // Buffers for TU12 and TU3 filters - they are added after the others
        ArrayList tu12FilterBuffer = new ArrayList();
        ArrayList tu3FilterBuffer = new ArrayList();

        // Iterate through TUG3-structurepoints
        Iterator iter = tug3s.iterator();
        while (iter.hasNext()) {
            try {
                TUG3StructurePoint t3s = (TUG3StructurePoint) iter.next();

                // Reject 'new' and 'to be deleted'
                if ('n' == t3s.getState() || 'u' == t3s.getState()) {
                    // Skipped points add no filter and trigger no traversal.
                    continue;
                }

                // Create MOID for TUG
                MOID tug3 = new MOID("no.dravivio.im.vines.sdh.TUG", "197:" + t3s.getSlot() + "." + t3s.getPort() + "." + t3s.getDcbklm().toHexString(),
                        port.getResourceId());

                // Get CBKLM
                String cbk = t3s.getDcbklm().toString();
                // The TUG MOID built above is only used by the fallback traversal when the point
                // carries no AUG1.
                String klm = StringUtil.substringFrom(cbk, '.', 3);

                // Get KL leaf
                klm = klm.substring(0, 1); // reduce klm to n

                // Try to find the AUG1
                AUG1StructurePoint aug1 = t3s.getAug1();
                DCBKLM aug1Dcbklm = null;

                // A traversal failure, such as a missing relation or role, is thrown out of here
                // and logged by the catch for this point only.
                if (null == aug1) {
                    // Backup solution - traverse upwards to find AUG1 moid
                    MOID aug1Moid = reverseTraverse(tug3, "no.dravivio.im.vines.sdh.AUG1");

                    SPDCBKLM spAug1 = new SPDCBKLM(aug1Moid);
                    aug1Dcbklm = spAug1.getDcbklm();

                } else {
                    // Use aug1 StructurePoints
                    aug1Dcbklm = aug1.getDcbklm();

                }

                // Get AAB of AUG1
                String aug4Dcb = StringUtil.substring(aug1Dcbklm.toString(), '.', 3);

                // Create filter
                String filterString = slotPort + aug4Dcb + "." + klm;

                // What type?
                if (t3s.getInitValue() == 2) {
                    tu12FilterBuffer.add(filterString);

                } else if (t3s.getInitValue() == 3) {
                    tu3FilterBuffer.add(filterString);
                }

            } catch (Exception e) {
                log.error("createTug3Iterators", e);
            }
        }

        // First add TU3 before TU12 -filters
        filterHolder.addAll(tu3FilterBuffer);
        // The shortest filter is taken first and ties keep list order, so putting TU3 first only
        // decides which of two equal-length filters is listed first.
        filterHolder.addAll(tu12FilterBuffer);
    }

    /**
     * Climbs from leaf until the class name equals cn; a leaf that already has that class is
     * returned unchanged. Each step takes the first relation in which the current MOID plays
     * 'child' and moves to its 'parent' role. When there are several relations, the map's
     * iteration order picks one; when there are none, next() throws NoSuchElementException.
     */
    private MOID reverseTraverse(MOID leaf, String cn) throws RoleNotFoundException {
        // The service is looked up again on every call.
        RelationService rs = (RelationService) ServiceLocator.getInstance().lookup("RelationService", true);

        while (!cn.equals(leaf.getClassname())) {
            Map rels = rs.findReferencingRelations(leaf, null, "child");
            Relation r = (Relation) rels.values().iterator().next();
            leaf = r.getRole("parent");
        }

        return leaf;
    }


    // ------------------------- INNER CLASSES
    class XCRepositoryIterator extends AbstractAxxIterator {

        /**
         * Null until first use; ensureInited fills it from the repository, which triggers the
         * fabric query.
         */
        private AxxIterator innerIterator = null;
        private XCRepository repository = null;

        public XCRepositoryIterator(XCRepository rep) {
            this.repository = rep;
        }

        private void ensureInited() {
            if (this.innerIterator == null) {
                this.innerIterator = this.repository.getIterator();
            }
        }

        public Object[] next_n(int n) {
            ensureInited();
            return innerIterator.next_n(n);
        }

        public boolean hasNext() {
            ensureInited();
            return innerIterator.hasNext();
        }

        public int size() {
            ensureInited();
            return innerIterator.size();
        }

        /**
         * After close the inner iterator is an empty one, so later calls see no rows and do not
         * query again. Closing before first use does nothing, so a later call still queries.
         */
        public void close() {
            if (this.innerIterator != null) {
                this.innerIterator.close();
                this.innerIterator = EmptyIterator.getInstance();
            }
        }

    }

    /**
     * Runs one fabric query for the given port and caches all of its rows in dataHolder.
     */
    class XCRepository {

        private boolean inited = false;
        private ArrayList dataHolder = new ArrayList();
        private XCFabricMBean fab = null;
        /**
         * The where clause: a PortSet that holds only the one port.
         */
        private AttributeList queryAtts = null;

        public XCRepository(XCFabricMBean fab, MOID port) {
            this.fab = fab;

            AttributeList where = new AttributeList();
            MOIDList portSet = new MOIDList();
            portSet.add(port);
            where.add("PortSet", portSet);

            this.queryAtts = where;
        }

        /**
         * Each call returns a new iterator over the same cached list.
         */
        public AxxIterator getIterator() {
            ensureInited();
            return new AxxIteratorWrapper(this.dataHolder.iterator());
        }

        /**
         * Synchronized so that concurrent first calls run the query once; if the query throws,
         * inited stays false and the next call queries again.
         */
        private synchronized void ensureInited() {
            if (!this.inited) {
                // These are the column names that the predicates and the transformer later read
                // back with getValue.
                String[] select = { "A", "A2", "B", "B2", "Legs", "Type", "ProtectedTp", "Protection", "Id", "Direction", "XcInfo" };

                // Query the fabric and collect data
                AxxIterator iter = this.fab.query(10, select, this.queryAtts);

                while (iter.hasNext()) {

                    // Rows are pulled 25 at a time until the fabric iterator reports no more.
                    Object[] next_n = iter.next_n(25);

                    // Add data
                    for (int i = 0; i < next_n.length; i++) {
                        this.dataHolder.add(next_n[i]);
                    }
                }

                this.inited = true;
            }

        }
    }

    /**
     * Accepts a row when the toString of A, B, Protection, A2, B2 or any leg's B starts with any
     * filter. The loops stop at the first match, and null points are skipped, but each leg is
     * expected to carry a B value.
     */
    class FilterPredicate implements Predicate {

        private String[] filters = null;

        public FilterPredicate(String[] filters) {
            this.filters = filters;
        }

        public boolean evaluate(Object obj) {
            boolean rc = false;

            AttributeList list = (AttributeList) obj;
            SPDCBKLM a = (SPDCBKLM) list.getValue("A");
            SPDCBKLM a2 = (SPDCBKLM) list.getValue("A2");
            SPDCBKLM b = (SPDCBKLM) list.getValue("B");
            SPDCBKLM b2 = (SPDCBKLM) list.getValue("B2");
            SPDCBKLM p = (SPDCBKLM) list.getValue("Protection");
            List legs = (List) list.getValue("Legs");

            SPDCBKLM[] allTps = { a, b, p, a2, b2 };

            for (int i = 0; i < this.filters.length && !rc; i++) {

                for (int j = 0; j < allTps.length && !rc; j++) {
                    if (allTps[j] != null) {
                        rc = allTps[j].toString().startsWith(this.filters[i]);
                    }
                }

                // Check legs
                if (legs != null) {
                    Iterator iter = legs.iterator();
                    while (iter.hasNext() && !rc) {
                        AttributeList leg = (AttributeList) iter.next();
                        SPDCBKLM leg_b = (SPDCBKLM) leg.getValue("B");
                        rc = leg_b.toString().startsWith(this.filters[i]);
                    }
                }
            }

            return rc;
        }

    }

    /**
     * Rejects point to point XCs whose first B point is on slot 0
     * 
     */
    class FilterHoLoPredicate implements Predicate {
        /**
         * Every XC type other than 'Point to Point' passes; the type is the 'XcInfo' column that
         * the transformer copied into the XcInfo.
         */
        public boolean evaluate(Object obj) {
            boolean rc = true;

            XcInfo info = (XcInfo) obj;

            if ("Point to Point".equals(info.getXcType())) {
                SPContainerId[] b = info.getB();
                // Only the first B point is checked.
                rc = (0 != b[0].getSlot().intValue());
            }

            return rc;
        }
    }

    /**
     * Turns a row into an XcInfo when its Id has class BasicXC, RingToRingXC or BroadcastXC; a row
     * with no points or with any other Id class gives null.
     */
    class Xc2XcInfoTransformer implements Transformer {

        /**
         * Indexed by the bitmask from matches: 1 for A, 2 for B, 4 for Protection. Example: A and
         * Protection set gives 1|4 = 5, which is 'A&P'. Index 0 is never used because transform
         * needs a positive mask.
         */
        protected String[] tpInfo = { "Dummy", "A", "B", "A&B", "P", "A&P", "B&P", "A,B&P" };

        public Object transform(Object input) {
            AttributeList xcValues = (AttributeList) input;

            int match = matches(xcValues);

            if (match > 0) {
                Attribute xcMoid = xcValues.getAttribute("Id");
                MOID theXcMoid = (MOID) xcMoid.getValue();
                
                // A missing A, B or Protection attribute is replaced by an SPDCBKLM built from the
                // XC's own MOID.
                if(theXcMoid.getClassname().equals("no.dravivio.im.vines.sdh.BasicXC")){
                    SPContainerId aSpc = null;
                    SPContainerId bSpc = null;
                    SPContainerId pSpc = null;
                    
                    Attribute attASpc = xcValues.getAttribute("A");
                    if (null != attASpc) aSpc = (SPContainerId)attASpc.getValue();
                    else aSpc = new SPDCBKLM(theXcMoid);
                        
                    Attribute attBSpc = xcValues.getAttribute("B");
                    if (null != attBSpc) bSpc = (SPContainerId)attBSpc.getValue();                        
                    else bSpc = new SPDCBKLM(theXcMoid);
                    
                    Attribute attPSpc = xcValues.getAttribute("Protection");
                    if (null != attPSpc) pSpc = (SPContainerId)attPSpc.getValue();                        
                    else pSpc = new SPDCBKLM(theXcMoid);
                        
                    XcInfo xcInfo = new XcInfo(theXcMoid, tpInfo[match], aSpc, bSpc, pSpc, match);
                    xcInfo.setXcType((String) xcValues.getValue("XcInfo"));
                    xcInfo.setOriginalData(xcValues);
                    
                    return xcInfo;
                } else if(theXcMoid.getClassname().equals("no.dravivio.im.vines.sdh.RingToRingXC")){
                    SPContainerId a1Spc = null;
                    SPContainerId a2Spc = null;
                    SPContainerId b1Spc = null;
                    SPContainerId b2Spc = null;                    
                    
                    Attribute attA1Spc = xcValues.getAttribute("A");
                    if (null != attA1Spc) a1Spc = (SPContainerId)attA1Spc.getValue();
                    else a1Spc = new SPDCBKLM(theXcMoid);
                        
                    Attribute attA2Spc = xcValues.getAttribute("A2");
                    if (null != attA2Spc) a2Spc = (SPContainerId)attA2Spc.getValue();                        
                    else a2Spc = new SPDCBKLM(theXcMoid);
                    
                    Attribute attB1Spc = xcValues.getAttribute("B");
                    if (null != attB1Spc) b1Spc = (SPContainerId)attB1Spc.getValue();                        
                    else b1Spc = new SPDCBKLM(theXcMoid);
                    
                    Attribute attB2Spc = xcValues.getAttribute("B2");
                    if (null != attB2Spc) b2Spc = (SPContainerId)attB2Spc.getValue();                        
                    else b2Spc = new SPDCBKLM(theXcMoid);
                    
                    // Xcinfo does not deal with several A and B points, 
                    // for this reason the second A and B points are added below
                    XcInfo xcInfo = new XcInfo(theXcMoid, tpInfo[match], a1Spc, b1Spc, null, match);
                    SPContainerId[] a = xcInfo.getA();
                    SPContainerId[] b = xcInfo.getB();
                    SPContainerId[] tmp;
                    
                    tmp = new SPContainerId[] {a[0], a2Spc};
                    xcInfo.setA(tmp);
                    tmp = new SPContainerId[] {b[0], b2Spc};
                    xcInfo.setB(tmp);
                    xcInfo.setXcType((String) xcValues.getValue("XcInfo"));
                    xcInfo.setOriginalData(xcValues);
                    
                    return xcInfo;                    
                } else if(theXcMoid.getClassname().equals("no.dravivio.im.vines.sdh.BroadcastXC")){
                    SPContainerId aSpc = null;
                    SPContainerId bSpc = new SPDCBKLM();   
                    Attribute attASpc = xcValues.getAttribute("A");
                    if (null != attASpc) aSpc = (SPContainerId)attASpc.getValue();                        
                    else aSpc = new SPDCBKLM(theXcMoid);
                    
                    XcInfo xcInfo = new XcInfo(theXcMoid, tpInfo[match], aSpc, bSpc, null, match);
                    xcInfo.setXcType("Broadcast");
                    SPContainerId[] bs;                    
                    List l = (List)xcValues.getValue("Legs");
                    bs = new SPContainerId[l.size()];
                    int n = 0;                    
                    Iterator iter = l.iterator();
                    while (iter.hasNext()) {
                        AttributeList bAtts = (AttributeList)iter.next();
                        bs[n] = (SPContainerId) bAtts.getValue("B");
                        n++;
                    }
                    SPContainerId[] as = new SPContainerId[bs.length];
                    as[0] = xcInfo.getA()[0];
                    xcInfo.setA(as);
                    xcInfo.setB(bs);
                    xcInfo.setXcType((String) xcValues.getValue("XcInfo"));
                    xcInfo.setOriginalData(xcValues);
                    return xcInfo;
                }
                
                
                               
            }

            return null; // No match
        }

        /**
         * Lays out vals as A, A2, Protection, B, B2, then one B per leg, and ORs in 1 for a
         * non-null A slot, 4 for Protection and 2 for any B or leg. Example: a broadcast row with
         * A and two legs has 7 slots, sets 1 and 2, and returns 3, which is 'A&B'.
         */
        protected int matches(AttributeList xcValues) {
            int rc = 0;

            SPDCBKLM a = (SPDCBKLM) xcValues.getValue("A");
            SPDCBKLM a2 = (SPDCBKLM) xcValues.getValue("A2");
            SPDCBKLM b = (SPDCBKLM) xcValues.getValue("B");
            SPDCBKLM b2 = (SPDCBKLM) xcValues.getValue("B2");

            SPDCBKLM prot = (SPDCBKLM) xcValues.getValue("Protection");
            List legs = (List) xcValues.getValue("Legs");

            int IDX_A = 0; // 2 places
            int IDX_PROT = IDX_A + 2; // 1 place
            int IDX_B = IDX_PROT + 1; // 2+ places

            // The array has 5 fixed slots plus one per leg.
            SPDCBKLM[] vals = new SPDCBKLM[IDX_B + 2 + (null == legs ? 0 : legs.size())];
            vals[IDX_A] = a;
            vals[IDX_A + 1] = a2;
            vals[IDX_PROT] = prot;
            vals[IDX_B] = b;
            vals[IDX_B + 1] = b2;

            int n = IDX_B + 2;

            if (null != legs) {
                Iterator iter = legs.iterator();
                while (iter.hasNext()) {
                    AttributeList leg = (AttributeList) iter.next();
                    vals[n++] = (SPDCBKLM) leg.getValue("B");
                }
            }

            for (int i = 0; i < vals.length; i++) {
                if (null != vals[i]) {
                    // Every index from IDX_B on, legs included, counts as a B point.
                    if (IDX_B <= i) {
                        rc |= 2;
                    } else if (IDX_PROT == i) {
                        rc |= 4;
                    } else {
                        rc |= 1;
                    }
                }
            }

            return rc;
        }

    }
}
