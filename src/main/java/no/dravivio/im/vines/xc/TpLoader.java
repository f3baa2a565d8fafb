/*
 * Loads candidate SDH and PDH termination points for a cross-connect query. query() fixes a
 * TpContext, either from the where list or one per port found by TpPortHandler. _query then chains
 * AU/TU points derived from the AUG4/AUG1 structure with VC12/VC3 points from PDH modules. Each
 * element passes through TP_TRANSFORMER, which turns MappingMode into Availability, before the
 * Type, Direction and select-driven predicates and closures run. Points are either read from the
 * managed resource or built as potential entries carrying MappingMode 1. Static helpers list the
 * fixed TU12/TU3 layout and convert between TU position numbers and MOIDs.
 */
package no.dravivio.im.vines.xc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.ChainedAxxIterator;
import no.dravivio.common.Logger;
import no.dravivio.common.config.ContId;
import no.dravivio.common.expr.IWhere;
import no.dravivio.common.msg.ApplicationException;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.il.xmlrpc.XmlRpcResource;
import no.dravivio.im.common.SPDCBKLM;
import no.dravivio.im.vines.shelf.ShelfUtil;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.AxxMBTableMBean;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MBeanProxy;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.ManagedResourceWhere;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.RID;

import org.apache.commons.collections.Closure;
import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.Transformer;

public class TpLoader implements XCLoader {
    private static Logger log = Logger.getLogger(TpLoader.class);
    /**
     * Source of the managed resource and management server for every lookup; set once in the
     * constructor.
     */
    private MBeanContext context = null;

    /**
     * Must wrap results before any predicate that reads Availability, because it is what adds that
     * attribute.
     */
    public final static Transformer TP_TRANSFORMER = new TpTransformer();
    /**
     * Marks synthesised potential points; TpTransformer maps MappingMode 1 to Availability 3, and
     * BidirPredicate lets it through.
     */
    public final static Attribute POTENSIAL_ATT = new Attribute("MappingMode", new Integer(1));
    
    /**
     * Container id given to the Availability enum that EOSAvailabilityClosure writes back.
     */
    private final ContId containerId;

    public TpLoader(MBeanContext context, ContId containerId) {
        this.context = context;
        this.containerId = containerId;
    }

    @Override
    public AxxIterator query(String[] select, IWhere where) {
        // A null select becomes an empty array so the select loop at the end can run without a
        // null check.
        if (select == null) {
            select = new String[0];
        }
        AxxIterator it = null;
        // The where is expected to be an AttributeList; it is read for TpContext, Type, Direction
        // and Layer, and may be written to.
        AttributeList list = (AttributeList)where;
        // Without a TpContext, the query runs once per port from TpPortHandler and the per-port
        // results are chained together.
        if (list.getValue("TpContext") == null) {
            ChainedAxxIterator chain = new ChainedAxxIterator();
            TpPortHandler hdl = new TpPortHandler(context, true);
            AxxIterator tpPortIt = hdl.query(null, where);
            while (tpPortIt.hasNext()) {
                Object[] o = tpPortIt.next_n(tpPortIt.getPreferredBatchSize());
                for (int i = 0; i < o.length; i++) {
                    MoAttributeList atts = (MoAttributeList)o[i];
                    // Reusing the same list for each port works because _query reads TpContext and
                    // Layer right away and passes on the MOID, not the list; the list keeps the
                    // last port afterwards.
                    list.set("TpContext", atts.getMOID());
                    chain.add(_query(select, list));
                }
            }
            // The port iterator is closed only after every port has been queried; it is not in a
            // finally block.
            tpPortIt.close();
            it = new AxxIteratorWrapper(chain, TP_TRANSFORMER);
        } else {
            it = new AxxIteratorWrapper(_query(select, where), TP_TRANSFORMER);
        }

        // Type 3 or 5 drops points whose MappingMode is 3 or 4; Type 0 applies a direction filter
        // and then the EOS availability rewrite; other types are not filtered.
        Integer xcType = (Integer)list.getValue("Type");
        //Filter for bidirectional and unidirectional. Bidirectional XCs may contain elements of unidirectional
        if (xcType != null && ((xcType == 3) || (xcType == 5))) {
            it = new AxxIteratorWrapper(it, new BidirPredicate());
        } else if ((xcType != null) && (xcType == 0)) {
            // we must find the correct direction to add to a unidirectional xc.
            AxxEnum dir = (AxxEnum)list.getValue("Direction");
            if (dir != null) {
                // With Direction 1, points with Availability 1 or 3 are kept; with Direction 2,
                // points with Availability 2 or 3 are kept.
                it = new AxxIteratorWrapper(it, new DirectionPredicate(dir.value()));
            } else {
                it = new AxxIteratorWrapper(it, new BidirPredicate());
            }
            // Runs after the direction filter, so points are chosen by their original Availability
            // 2 before it is rewritten to 1.
            it = new AxxIteratorWrapper(it, new EOSAvailabilityClosure());
        }

        // Extra attributes are added only for the requested columns; the Layer value comes from
        // the where list, not from each point.
        for (int i = 0; i < select.length; i++) {
            String s = select[i];
            if (s.equals("Layer")) {
                Object layerObj = list.getValue("Layer");
                // Layer may arrive as an AxxEnum or as a plain Number; a missing Layer would fail
                // on the Number cast.
                int layer = (layerObj instanceof AxxEnum) ? ((AxxEnum)layerObj).value() : ((Number)layerObj).intValue();
                it = new AxxIteratorWrapper(it, new AddLayerClosure(layer));
            } else if (s.equals("Direction")) {
                it = new AxxIteratorWrapper(it, new AddDirectionClosure());
            }
        }
        return it;
    }

    /**
     * For Type 0 queries, rewrites Availability 2 to 1 and tags it with this loader's containerId;
     * other values are left unchanged.
     */
    private class EOSAvailabilityClosure implements org.apache.commons.collections.Closure {
        public void execute(Object o) {
            AttributeList l = (AttributeList)o;
            AxxEnum avail = (AxxEnum)l.getValue("Availability");
            if (avail != null) {
                switch (avail.value()) {
                    case 2:
                        l.set("Availability", new AxxEnum(1, "TpAvailability", containerId));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Derives Direction from Availability: 1 or 2 give Direction 1, 3 gives Direction 2, and
     * anything else adds nothing. Because it runs after EOSAvailabilityClosure, a Type 0 point
     * that had Availability 2 now has 1 and still gets Direction 1.
     */
    private class AddDirectionClosure implements org.apache.commons.collections.Closure {
        private Attribute biDir = new Attribute("Direction", new AxxEnum(2, "Direction"));
        private Attribute uniDir = new Attribute("Direction", new AxxEnum(1, "Direction"));
        public void execute(Object o) {
            AttributeList l = (AttributeList)o;
            AxxEnum avail = (AxxEnum)l.getValue("Availability");
            if (avail != null) {
                switch (avail.value()) {
                    case 1:
                    case 2:
                        l.add(uniDir);
                        break;
                    case 3:
                        l.add(biDir);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Availability 3 always passes; otherwise the requested direction and the availability must
     * both be 1 or both be 2. Availability must already be set by TpTransformer, or the cast or
     * unboxing fails.
     */
    private static class DirectionPredicate implements Predicate {
        private int direction = -1;

        public DirectionPredicate(int direction) {
            this.direction = direction;
        }

        public boolean evaluate(Object o) {
            boolean res = true;
            AttributeList l = (AttributeList)o;
            int avail = ((AxxEnum)l.getValue("Availability")).value();
            if (avail != 3) {
                res = (direction == 1 && avail == 1) ||
                        (direction == 2 && avail == 2);
            }
            return res;
        }
    }

    /**
     * Rejects MappingMode 3 and 4; an entry without MappingMode passes.
     */
    private static class BidirPredicate implements Predicate {
        public boolean evaluate(Object o) {
            boolean res = true;
            AttributeList l = (AttributeList)o;
            Integer mappingMode = (Integer)l.getValue("MappingMode");
            if (mappingMode != null) {
                res =
                        (mappingMode.intValue() != 3) &&
                        (mappingMode.intValue() != 4);
            }
            return res;
        }
    }

    /**
     * Builds the results for one TpContext by chaining AU/TU points ahead of the PDH VC points,
     * using the numeric Layer read as in query().
     */
    private AxxIterator _query(String[] select, IWhere where) {
        AttributeList list = (AttributeList)where;
        Object layerObj = list.getValue("Layer");
        int layer = (layerObj instanceof AxxEnum) ? ((AxxEnum)layerObj).value() : ((Number)layerObj).intValue();
        MOID tpContext = (MOID)list.getValue("TpContext");
        if (tpContext == null) {
            throw new IllegalArgumentException("Query context is null");
        }

        ChainedAxxIterator chain = new ChainedAxxIterator();

        chain.add(getAuTuTPs(tpContext, layer));
        chain.add(getVCs(tpContext, layer));
        return chain;
    }

    /**
     * Reads every AUG4 and AUG1 under the context's slot and port. Each AUG4's Structure decides
     * how TPs are found: 1 gives potential AU4-based TPs, 2 gives TPs under its contained AUG1s, 3
     * gives the concatenated AU4_4c. Only when no AUG4 exists are all AUG1s used directly.
     */
    private AxxIterator getAuTuTPs(MOID tpContext, int layer) {
        ChainedAxxIterator chain = new ChainedAxxIterator();
        ManagedResourceWhere aug4Where = XcUtil.getSlotPortFilter(tpContext);
        ManagedResourceWhere aug1Where = aug4Where;

        List aug4s = getAUGs("no.dravivio.im.vines.sdh.AUG4", aug4Where);
        List aug1s = getAUGs("no.dravivio.im.vines.sdh.AUG1", aug1Where);

        if (!aug4s.isEmpty()) {
            Iterator aug4It = aug4s.iterator();
            while (aug4It.hasNext()) {
                MoAttributeList aug4Atts = (MoAttributeList)aug4It.next();
                MOID aug4 = aug4Atts.getMOID();
                int structure = ((Integer)aug4Atts.getValue("Structure")).intValue();
                switch (structure) {
                    case 1:
                        chain.add(getPotensialTPsUnderAUG4(aug4, tpContext, layer));
                        break;
                    case 2:
                        List containedAUG1s = getContainedAUG1s(aug4, aug1s);
                        chain.add(getTPsUnderAUG1(containedAUG1s, layer));
                        break;
                    case 3:
                        //only layer 4 yields TPs for a concatenated AUG4.
                        chain.add(getAU44c(aug4, layer));
                        break;
                    default:
                }
            }
        } else {
            //No AUG4s found, use the AUG1s.
            chain.add(getTPsUnderAUG1(aug1s, layer));
        }

        AxxIterator it = chain;
        // When the context is itself an AU4, only TPs whose index starts like the context's index
        // are kept.
        if (isAU4(tpContext)) {
            it = new AxxIteratorWrapper(it, new AU4Predicate(tpContext));
        }
        return it;
    }

    /**
     * Keeps TPs whose index part, taken with getIndexPart(…, 3, 3), starts with the first six
     * characters of that same part of the AU4 context.
     */
    private static class AU4Predicate implements Predicate {
        private String matchingIdx;
        public AU4Predicate(MOID au4Context) {
            matchingIdx = MOIDUtil.getIndexPart(au4Context, 3, 3);
            matchingIdx = matchingIdx.substring(0,6);
        }
        public boolean evaluate(Object o) {
            AttributeList atts = (AttributeList)o;
            MOID tp = (MOID)atts.getValue("Id");
            return MOIDUtil.getIndexPart(tp, 3, 3).startsWith(matchingIdx);
        }
    }

    private boolean isAU4(MOID moid) {
        String cls = moid.getClassname();
        return cls.equals("no.dravivio.im.vines.sdh.AU4");
    }

    /**
     * VCs come only for layers 1 and 2 and never for an SDHPort context. A failure while loading
     * is logged and yields an empty iterator instead of failing the whole query.
     */
    private AxxIterator getVCs(MOID moid, int layer) {
        if (moid.getClassname().equals("no.dravivio.im.vines.sdh.SDHPort") || 
                    (layer != 1 && layer != 2)) {
            return EMPTY_ITERATOR;
        }

        AxxIterator it = EMPTY_ITERATOR;
        try {
            it = getLayeredVCIterator(context.getResource(), moid, layer);
            // Drops VCs with MappingMode 5 or 6; the Role filter below is applied even to the
            // empty iterator.
            it = new AxxIteratorWrapper(it, new TpFreePredicate());
        } catch (Exception e) {
            log.warn("Failed loading VCs from PDH modules", e);
        }
        return new AxxIteratorWrapper(it, new VCFreeForXcPredicate());
    }
    
    /**
     * Picks VC12 for a slot with a PDH E1 module and VC3 for one with an E3 module. The index
     * filter is "<slot>.*", so slot 5 gives "5.*". Other slots give EMPTY_ITERATOR.
     */
    public static AxxIterator getVCIterator(ManagedResource resource, MOID slotMoid) {
        AxxIterator it = EMPTY_ITERATOR;
        int slotNr = MOIDUtil.parseIntIndexAt(slotMoid, 1);
        ManagedResourceWhere where = new ManagedResourceWhere();
        where.setIndexFilter(slotNr + ".*");
        if (ShelfUtil.hasPDHE1Module(slotMoid.getResourceId(), slotNr)) {
            it = resource.getIterator("no.dravivio.im.vines.sdh.VC12",null,  where, null);
        } else if (ShelfUtil.hasPDHE3Module(slotMoid.getResourceId(), slotNr)) {
            it = resource.getIterator("no.dravivio.im.vines.sdh.VC3", null, where, null);
        }
        return it;
    }
    
    /**
     * Same as getVCIterator, but the module check is also bound to the layer: layer 1 needs an E1
     * module for VC12s, and layer 2 needs an E3 module for VC3s.
     */
    private static AxxIterator getLayeredVCIterator(ManagedResource resource, MOID slotMoid, int layer) {
        AxxIterator it = EMPTY_ITERATOR;
        int slotNr = MOIDUtil.parseIntIndexAt(slotMoid, 1);
        ManagedResourceWhere where = new ManagedResourceWhere();
        where.setIndexFilter(slotNr + ".*");
        if (layer == 1 && ShelfUtil.hasPDHE1Module(slotMoid.getResourceId(), slotNr)) {
            it = resource.getIterator("no.dravivio.im.vines.sdh.VC12",null,  where, null);
        } else if(layer == 2 && ShelfUtil.hasPDHE3Module(slotMoid.getResourceId(), slotNr)) {
            it = resource.getIterator("no.dravivio.im.vines.sdh.VC3", null, where, null);
        }
        return it;
    }

    /**
     * Chooses VC12 or VC3 from the given mode value rather than by asking ShelfUtil about the
     * installed module.
     */
    public static AxxIterator getVCIterator(ManagedResource resource, MOID slotMoid, int expMode) {
        AxxIterator it = EMPTY_ITERATOR;
        int slotNr = MOIDUtil.parseIntIndexAt(slotMoid, 1);
        ManagedResourceWhere where = new ManagedResourceWhere();
        where.setIndexFilter(slotNr + ".*");
        if (ShelfUtil.isPDHE1Module(expMode)) {
            it = resource.getIterator("no.dravivio.im.vines.sdh.VC12", null,  where, null);
        } else if (ShelfUtil.isPDHE3Module(expMode)) {
            it = resource.getIterator("no.dravivio.im.vines.sdh.VC3", null, where, null);
        }
        return it;
    }

    /**
     * Keeps the AUG1s whose last dotted object-id segment starts with the first four characters of
     * the AUG4's last segment. For example, AUG4 segment "0102…" matches AUG1 segment "01020300".
     * The AUG4 segment needs at least four characters, or substring throws.
     */
    private List getContainedAUG1s(MOID aug4, List aug1s) {
        //get the aug4 oid's last part(i.e. its structure) and match with aug1s oid's last part
        String aug4Oid = aug4.getObjectId().toString();
        int idx = aug4Oid.lastIndexOf(".") + 1;
        String matchPattern = aug4Oid.substring(idx, idx + 4);
        List l = new ArrayList(aug1s.size());
        Iterator it = aug1s.iterator();
        while (it.hasNext()) {
            MoAttributeList aug1Att = (MoAttributeList)it.next();
            MOID aug1 = aug1Att.getMOID();
            String aug1Oid = aug1.getObjectId().toString();
            idx = aug1Oid.lastIndexOf(".") + 1;
            String aug1Pattern = aug1Oid.substring(idx);
            if (aug1Pattern.startsWith(matchPattern)) {
                l.add(aug1Att);
            }
        }

        return l;
    }

    /**
     * For each AUG1, a matching AU4 MOID is derived and its Structure selects the output. 1 gives
     * potential TU12s (layer 1), TU3s (layer 2) or the AU4 (layer 3). 2 reads the real TUs under
     * the VC4 for layers 1 and 2. 3 gives the existing AU4 for layer 3 only. Any other combination
     * adds nothing.
     */
    private AxxIterator getTPsUnderAUG1(List aug1s, int layer) {
        ChainedAxxIterator chain = new ChainedAxxIterator();
        Iterator it = aug1s.iterator();
        while (it.hasNext()) {
            MoAttributeList aug1Att = (MoAttributeList)it.next();
            MOID aug1 = aug1Att.getMOID();
            // The Structure attribute must be present; a null Integer here fails on unboxing.
            int structure = ((Integer)aug1Att.getValue("Structure")).intValue();
            //fake au4 from aug1 moid.
            MOID au4 = XcUtil.createAU4FromAUG1(aug1);
            switch (structure) {
                case 1:
                    if (layer == 1) {
                        chain.add(getAllPotensialTU12(new SPDCBKLM(au4)));
                    } else if (layer == 2) {
                        chain.add(getAllPotensialTU3(new SPDCBKLM(au4)));
                    } else if (layer == 3) {
                        chain.add(getPotensialAU4(au4));
                    }
                    break;
                case 2:
                    if(layer == 1 || layer == 2){
                        chain.add(getTUsUnderVC4(au4, layer));
                    }
                    break;
                case 3:
                    if(layer == 3){
                        chain.add(getAU4(aug1, au4));
                    }
                    break;
                default:
            }
        }
        return chain;
    }
    
    /**
     * Only layer 4 yields a result. The AU4_4c MOID is built from the AUG4 index, and its
     * MappingMode is read from the resource; modes 5 and 6 give an empty result.
     */
    private AxxIterator getAU44c(MOID aug4, int layer) {
        AxxIterator it = EMPTY_ITERATOR;
        if (layer == 4) {
            String index = MOIDUtil.getIndexPart(aug4);
            String oid = "19:" + index;
            MOID au44c = new MOID("no.dravivio.im.vines.sdh.AU4_4c", oid, aug4.getResourceId());
            ManagedResource resource = context.getResource();
            final Integer mappingMode = (Integer)resource.getAttribute(au44c, "MappingMode");
            if (mappingMode.intValue() != 5 && mappingMode.intValue() != 6) {
                AttributeList atts = new AttributeList(2);
                atts.add("Id", au44c);
                atts.add("MappingMode", mappingMode);
                List l = new ArrayList(1);
                l.add(atts);
                it = new AxxIteratorWrapper(l);
            }
        }
        return it;
    }

    /**
     * Layer 4 gives one potential AU4_4c unless the context is a single AU4. Layers 1 to 3
     * enumerate the candidate AU4s and emit potential TU12s, TU3s or the AU4 itself.
     */
    private AxxIterator getPotensialTPsUnderAUG4(MOID aug4, MOID tpContext, int layer) {
        ChainedAxxIterator chain = new ChainedAxxIterator();
        if (layer == 4) {
            if (!isAU4(tpContext)) {
                chain.add(getPotensialAU44C(aug4));
            }
        } else {
            MOIDList au4s = getPotensialAU4s(new SPDCBKLM(aug4), tpContext);
            Iterator iter = au4s.iterator();
            while (iter.hasNext()) {
                MOID au4 = (MOID)iter.next();
                switch (layer) {
                    case 1:
                        chain.add(getAllPotensialTU12(new SPDCBKLM(au4)));
                        break;
                    case 2:
                        chain.add(getAllPotensialTU3(new SPDCBKLM(au4)));
                        break;
                    case 3:
                        chain.add(getPotensialAU4(au4));
                        break;
                    default:
                }
            }
        }
        return chain;
    }

    /**
     * Builds the AU4_4c entry without asking the resource; it is marked potential through
     * POTENSIAL_ATT.
     */
    private AxxIterator getPotensialAU44C(MOID aug4) {
        List res = new ArrayList(1);
        String index = MOIDUtil.getIndexPart(aug4);
        String oid = "no.dravivio.im.vines.sdh.AU4_4c:" + index;
        MOID au44c = new MOID("no.dravivio.im.vines.sdh.AU4_4c", oid, aug4.getResourceId());
        AttributeList atts = new AttributeList(2);
        atts.add("Id", au44c);
        atts.add(POTENSIAL_ATT);
        res.add(atts);
        return new AxxIteratorWrapper(res);
    }

    /**
     * If the context is an AU4, it is returned only when its D/C hex string equals the AUG4's.
     * Otherwise four AU4 MOIDs are built with the pattern slot.port.0D0C0i000000. For example,
     * slot 3, port 1, D=1, C=2 and i=1 give "3.1.010201000000".
     */
    private MOIDList getPotensialAU4s(SPDCBKLM aug4, MOID tpContext) {
        MOIDList l = new MOIDList(4);

        if (isAU4(tpContext)) {
            SPDCBKLM tpContextDCBKLM = new SPDCBKLM(tpContext);
            String aIdx = aug4.getDcbklm().toDCHexString();
            String bIdx = tpContextDCBKLM.getDcbklm().toDCHexString();

            if (aIdx.equals(bIdx)) {
                l.add(tpContext);
            }
        } else {
            for (int i = 1; i <= 4; i++) {
                String au4Oid = "no.dravivio.im.vines.sdh.AU4:" + aug4.getSlot() + "." + aug4.getPort() + "." + "0" + aug4.getValueD() + "0" + aug4.getValueC() + "0" + i + "000000";
                MOID au4 = new MOID("no.dravivio.im.vines.sdh.AU4", au4Oid, aug4.getMOID().getResourceId());
                l.add(au4);
            }
        }
        return l;
    }
    
    /**
     * Wraps one AU4 as a single potential entry, without checking the resource.
     */
    private AxxIterator getPotensialAU4(MOID au4) {
        List res = new ArrayList(1);
        AttributeList atts = new AttributeList(2);
        atts.add("Id", au4);
        atts.add(POTENSIAL_ATT);
        res.add(atts);
        return new AxxIteratorWrapper(res);
    }

    /**
     * Drains the resource iterator in preferred-size batches into a list, so the caller can walk
     * the AUGs more than once. The finally block closes the iterator even when a batch fails.
     */
    private List getAUGs(String augClass, IWhere where) {
        List res = new ArrayList();
        XmlRpcResource resource = (XmlRpcResource)context.getResource();
        AxxIterator it = null;
        try {
            it = resource.getIterator(augClass, null, where, null);
        
            while (it.hasNext()) {
                Object[] augAttsList = it.next_n(it.getPreferredBatchSize());
                for (int i = 0; i < augAttsList.length; i++) {
                    MoAttributeList augAtts = (MoAttributeList)augAttsList[i];
                    res.add(augAtts);
                }
            }
        }
        finally {
            if(it != null) {
                it.close();
            }
        }
        return res;
    }

    /**
     * Selects all TU12s or TU3s from AU4 below the VC4 TTP
     */
    private AxxIterator getTUsUnderVC4(MOID au4, int layer) {
        // Reaching the TUGs needs the VC4 adjacent to the AU4; without it an ApplicationException
        // is thrown.
        ChainedAxxIterator chain = new ChainedAxxIterator();
        XmlRpcResource resource = (XmlRpcResource)context.getResource();
        MOID vc4 = (MOID)resource.getAttribute(au4, "AdjacentTP");
        if(vc4 == null || vc4.isNull()){
            throw new ApplicationException("\nStructure-XC mismatch: AU4=3xTUG3, but no AdjacentTP found.\nAU4=" + au4 + ").");
        }
        MOID tugs = (MOID)resource.getAttribute(vc4, "TUG");
        AxxMBTableMBean tugTable = null;
        try {
            // The TUG attribute names a table MBean; a ClassNotFoundException from the proxy is
            // rethrown as an ApplicationException.
            tugTable = (AxxMBTableMBean)MBeanProxy.createInstance(tugs, context.getManagementServer());
        } catch (ClassNotFoundException e) {
            throw new ApplicationException("Could not retrieve TUG information", e);
        }

        String[] fields = new String[] { "Id", "Structure" };
        AxxIterator tugIt = tugTable.getRowIterator(fields);
        int batchSize = tugIt.getPreferredBatchSize();
        boolean freeTU12isAdded = false;
        boolean freeTU3isAdded = false;
        while (tugIt.hasNext()) {
            Object[] tugList = tugIt.next_n(batchSize);
            for (int j = 0; j < tugList.length; j++) {
                MoAttributeList tugAtts = (MoAttributeList)tugList[j];
                AxxEnum structure = (AxxEnum)tugAtts.getValue("Structure");
                SPDCBKLM tug = new SPDCBKLM((MOID)tugAtts.getValue("Id"));
                // TUG Structure 1 gives potential TU12s or TU3s for that TUG number (K value).
                // Structure 2 or 3 gives the existing TUs with usable mapping modes. Those are
                // read for the whole VC4, so the flags add each list at most once no matter how
                // many TUGs share the structure.
                switch (structure.value()) {
                    case 1:

                        if (layer == 1) {
                            int kValue = tug.getValueK();
                            chain.add(getAllPotensialTU12UnderTUG(new SPDCBKLM(au4), kValue));
                        } else if (layer == 2) {
                            int kValue = tug.getValueK();
                            chain.add(getAllPotensialTU3UnderTUG(new SPDCBKLM(au4), kValue));
                        }
                        break;
                    case 2:
                        if (freeTU12isAdded == false && layer == 1) {
                            List free12List = getFreeTUs(resource, layer, au4, vc4);
                            chain.add(new AxxIteratorWrapper(free12List.iterator()));
                            freeTU12isAdded = true;
                        }
                        break;
                    case 3:
                        if (freeTU3isAdded == false && layer == 2) {
                            List free3List = getFreeTUs(resource, layer, au4, vc4);
                            chain.add(new AxxIteratorWrapper(free3List.iterator()));
                            freeTU3isAdded = true;
                        }
                        break;
                    default:
                }
            }
        }
        // Closed only when the loop ends normally; an exception in the loop skips it.
        tugIt.close();
        return chain;
    }

    private AxxIterator getAU4(MOID aug1, MOID au4) {
        AxxIterator it = EMPTY_ITERATOR;
        XmlRpcResource resource = (XmlRpcResource)context.getResource();
        Integer mappingMode = (Integer)resource.getAttribute(au4, "MappingMode");
        if(mappingMode.intValue() != 5 && mappingMode.intValue() != 6){
            AttributeList atts = new AttributeList(2);
            atts.add("Id", au4);
            atts.add("MappingMode", mappingMode);
            List l = new ArrayList(1);
            l.add(atts);
            it = new AxxIteratorWrapper(l);
        }
        return it;
    }

    /**
     * Lists existing TU12s (layer 1) or TU3s (any other layer) under the VC4's slot and port, kept
     * only when their index starts with the filter. Entries with MappingMode 2, 3 or 4 are kept,
     * with Id moved into the AU4's slot, port and DCB, and the real MOID kept as OrgId.
     */
    private List getFreeTUs(XmlRpcResource resource, int layer, MOID au4, MOID vc4) {
        List res = (layer == 1) ? new ArrayList(63) : new ArrayList(3);
        ManagedResourceWhere filter = XcUtil.getSlotPortFilter(vc4);
        String className = (layer == 1) ? "no.dravivio.im.vines.sdh.TU12" : "no.dravivio.im.vines.sdh.TU3";
        AxxIterator tuIt = resource.getIterator(className, null, filter, null);
        //keep only TUs whose index strictly starts with the filter
        AxxIteratorWrapper filteredTuIt = new AxxIteratorWrapper(tuIt, new StrictFilter(filter.getIndexFilter()));
        try {
        while (filteredTuIt.hasNext()) {
            // 63 matches the TU12 count per AU4 (3 × 7 × 3); a batch smaller than the remaining
            // count just needs more loop passes.
            Object[] tuAttsList = filteredTuIt.next_n(63);
            for (int i = 0; i < tuAttsList.length; i++) {
                MoAttributeList tuAtts = (MoAttributeList)tuAttsList[i];
                final Integer mappingMode = (Integer)tuAtts.getValue("MappingMode");
                switch (mappingMode) {
                    case 2:
                    case 3:
                    case 4:
                        MOID orgTu = (MOID)tuAtts.getValue("Id");
                        MOID mappedTu = replaceSlotPortDCBValue(au4, orgTu);
                        tuAtts.set("Id", mappedTu);
                        tuAtts.set("OrgId", orgTu);
                        res.add(tuAtts.getAttributeList());
                        break;
                    default:
                }
            }
        }
        } finally {
            // Only the underlying resource iterator is closed; the wrapper holds no resource of
            // its own here.
            tuIt.close();
        }
        return res;
    }

    /**
     * Builds the single potential TU3 for one TUG3 number. The index is "196:slot.port." followed
     * by the DCB hex string, "0" plus the TUG3 number, and "0000", so TUG3 2 ends in "020000".
     */
    private static AxxIterator getAllPotensialTU3UnderTUG(SPDCBKLM au4, int tug3Nr) {
        List res = new ArrayList(1);
        String dcb = au4.getDcbklm().toDCBHexString();
        int slotNr = au4.getSlot();
        int portNr = au4.getPort();

        StringBuffer baseOid = new StringBuffer(30);
        baseOid.append("196");
        baseOid.append(":");
        baseOid.append(slotNr);
        baseOid.append(".");
        baseOid.append(portNr);
        baseOid.append(".");
        baseOid.append(dcb);
        baseOid.append("0" + tug3Nr); //catch all for k=1-3
        baseOid.append("0000");

        RID rid = au4.getMOID().getResourceId();
        StringBuffer oid = new StringBuffer(30);
        oid.append(baseOid);
        AttributeList tu3Atts = new AttributeList(2);
        tu3Atts.add("Id", new MOID("no.dravivio.im.vines.sdh.TU3", oid.toString(), rid));
        tu3Atts.add(POTENSIAL_ATT);
        res.add(tu3Atts);
        return new AxxIteratorWrapper(res.iterator());
    }

    /**
     * Returns the MOID of the tuNumber-th potential TU, counting from 1 in getAllPotensialTU12/TU3
     * order, or null when tuNumber is out of range. For layer 1, 22 lands on TUG3 2, TUG2 1, TU12
     * 1, because each TUG3 holds 21 TU12s. Any layer other than 1 or 2 throws.
     */
    public static MOID getVCMappedTU(MOID ftpVC4, int tuNumber, int layer) {
        MOID tu = null;
        AxxIterator it = null;

        if (layer == 1) {
            it = getAllPotensialTU12(new SPDCBKLM(ftpVC4));
        } else if (layer == 2) {
            it = getAllPotensialTU3(new SPDCBKLM(ftpVC4));
        } else {
            throw new RuntimeException("Layer not recognized");
        }
        boolean execute = true;
        int count = 1;
        while (execute && it.hasNext()) {
            Object[] o = it.next_n(100);
            for (int i = 0; execute && i < o.length; i++) {
                // count is advanced only on a miss, so it always equals the 1-based position of
                // the element being checked.
                if (tuNumber == count) {
                    AttributeList atts = (AttributeList)o[i];
                    tu = (MOID)atts.getValue("Id");
                    execute = false;
                } else {
                    count++;
                }
            }
        }
        it.close();
        return tu;
    }

    /**
     * Return the port number of a VC3 or VC12 tp.
     */
    public static int getVCPortNumber(SPDCBKLM tp, SPDCBKLM au4, int layer) {
        AxxIterator it = null;

        if (layer == 1) {
            it = getAllPotensialTU12(au4);
        } else if (layer == 2) {
            it = getAllPotensialTU3(au4);
        } else {
            throw new RuntimeException("Layer not recognized");
        }
        boolean execute = true;
        int count = 1;
        while (execute && it.hasNext()) {
            Object[] o = it.next_n(100);
            for (int i = 0; execute && i < o.length; i++) {
                AttributeList atts = (AttributeList)o[i];
                MOID tu = (MOID)atts.getValue("Id");
                if (tu.equals(tp.getMOID())) {
                    execute = false;
                } else {
                    count++;
                }
            }
        }
        it.close();
        return count;
    }

    /**
     * Three potential TU3s, one per TUG3, in ascending order; getVCMappedTU and getVCPortNumber
     * rely on this order.
     */
    private static AxxIterator getAllPotensialTU3(SPDCBKLM au4) {
        ChainedAxxIterator chain = new ChainedAxxIterator();
        for (int tug3Nr = 1; tug3Nr <= 3; tug3Nr++) {
            chain.add(getAllPotensialTU3UnderTUG(au4, tug3Nr));
        }
        return chain;
    }

    /**
     * Replaces the slot, port and DCB parts of the tuMoid index with those of au4Moid.
     */
    private MOID replaceSlotPortDCBValue(MOID au4Moid, MOID tuMoid) {
        // The DCB segment is replaced first, at the position taken from lastIndexOf. Slot and port
        // are then replaced by looking up ':' and the dots again, so their length changes do not
        // matter. For example, "195:7.2.030201010203" with AU4 slot 3, port 1 and DCB "010101"
        // becomes "195:3.1.010101010203".
        SPDCBKLM au4 = new SPDCBKLM(au4Moid);
        String dcbStr = au4.getDcbklm().toDCBHexString();
        StringBuffer tuOid = new StringBuffer(tuMoid.getObjectId().toString());
        int idx = tuOid.lastIndexOf(".");
        if (idx != -1) {
            // Assumes the six characters after the last dot are the DCB part; the rest of the
            // segment keeps the TU's own K, L, M digits.
            tuOid.replace(idx + 1, idx + 7, dcbStr);
            int startIdx = tuOid.indexOf(":");
            int endIdx = tuOid.indexOf(".");
            tuOid.replace(startIdx + 1, endIdx, au4.getSlot().toString());
            startIdx = tuOid.indexOf(".") + 1;
            endIdx = tuOid.indexOf(".", startIdx);
            tuOid.replace(startIdx, endIdx, au4.getPort().toString());
        }
        return new MOID(tuMoid.getClassname(), tuOid.toString(), tuMoid.getResourceId());
    }

    /**
     * 63 potential TU12s: TUG3 1..3 on the outside, then TUG2 1..7, then TU12 1..3. This order
     * defines the position numbers used by getVCMappedTU and getVCPortNumber.
     */
    protected static AxxIterator getAllPotensialTU12(SPDCBKLM au4) {
        ChainedAxxIterator chain = new ChainedAxxIterator();
        for (int tug3Nr = 1; tug3Nr <= 3; tug3Nr++) {
            chain.add(getAllPotensialTU12UnderTUG(au4, tug3Nr));
        }
        return chain;
    }

    /**
     * The 21 potential TU12s of one TUG3, each with the index "195:slot.port." followed by the
     * DCB, then "0" and the TUG3, TUG2 and TU12 numbers. For example, TUG3 1, TUG2 7, TU12 3 end
     * in "010703".
     */
    protected static AxxIterator getAllPotensialTU12UnderTUG(SPDCBKLM au4, int tug3Nr) {
        List res = new ArrayList(7 * 3);
        String dcb = au4.getDcbklm().toDCBHexString();
        int slotNr = au4.getSlot();
        int portNr = au4.getPort();

        StringBuffer baseOid = new StringBuffer(30);
        baseOid.append("195");
        baseOid.append(":");
        baseOid.append(slotNr);
        baseOid.append(".");
        baseOid.append(portNr);
        baseOid.append(".");
        baseOid.append(dcb);
        baseOid.append("0" + tug3Nr); //catch all for k=1-3
        RID rid = au4.getMOID().getResourceId();
        for (int tug2Nr = 1; tug2Nr <= 7; tug2Nr++) {
            for (int tu12Nr = 1; tu12Nr <= 3; tu12Nr++) {
                StringBuffer oid = new StringBuffer(30);
                oid.append(baseOid);
                oid.append("0" + tug2Nr);
                oid.append("0" + tu12Nr);
                AttributeList tu12Atts = new AttributeList(2);
                tu12Atts.add("Id", new MOID("no.dravivio.im.vines.sdh.TU12", oid.toString(), rid));
                tu12Atts.add(POTENSIAL_ATT);
                res.add(tu12Atts);
            }
        }
        return new AxxIteratorWrapper(res.iterator());
    }

    /**
     * Derives Availability from MappingMode. Modes 1 and 2 give 3, and modes 5 and 6 give 0. Mode
     * 3 gives 1 for a plain TP and 2 for a VC or WAN channel; mode 4 is the reverse. It also adds
     * the parsed SPDCBKLM of the Id under "A". The element is changed in place and returned.
     */
    private static class TpTransformer implements Transformer {
        public Object transform(Object o) {
            AttributeList list = (AttributeList)o;
            MOID id = (MOID)list.getValue("Id");
            Integer mappingMode = (Integer)list.getValue("MappingMode");

            AxxEnum tpAvailability = null;
            switch (mappingMode) {
                case 1:
                case 2:
                    tpAvailability = new AxxEnum(3, "TpAvailability");
                    break;
                case 3:
                    if(!XcUtil.isVC(id) && !XcUtil.isWANChannel(id)){
                        tpAvailability = new AxxEnum(1, "TpAvailability");
                    }else{
                        tpAvailability = new AxxEnum(2, "TpAvailability");
                    }
                    break;
                case 4:
                    if(!XcUtil.isVC(id) && !XcUtil.isWANChannel(id)){
                        tpAvailability = new AxxEnum(2, "TpAvailability");
                    }else{
                        tpAvailability = new AxxEnum(1, "TpAvailability");
                    }
                    break;
                case 5:
                case 6:
                    tpAvailability = new AxxEnum(0, "TpAvailability");
                    break;
                default:
            }
            // The Availability container id is taken from the point's own resource id, not from
            // the loader's containerId.
            ContId contId = new ContId(id.getResourceId().toString());
            tpAvailability.setContainerId(contId);
            list.add("Availability", tpAvailability);
            SPDCBKLM spdcbklm = new SPDCBKLM(id);
            list.add("A", spdcbklm);
            return list;
        }
    }

    /**
     * Excludes VCs with MappingMode 5 or 6, the same modes TpTransformer maps to Availability 0.
     */
    private class TpFreePredicate implements Predicate {
        public boolean evaluate(Object o) {
            boolean res = true;
            AttributeList list = (AttributeList)o;
            Integer mappingMode = (Integer)list.getValue("MappingMode");
            switch (mappingMode) {
                case 5:
                    res = false;
                    break;
                case 6:
                    res = false;
                    break;
                default:
            }
            return res;
        }

    }

    /**
     * Excludes VCs whose Role is 3 or 4; Role must be present, since a null cannot be switched on.
     */
    private class VCFreeForXcPredicate implements Predicate {
        public boolean evaluate(Object o) {
            boolean res=true;
            AttributeList list = (AttributeList)o;
            Integer role = (Integer)list.getValue("Role");
            switch (role) {
                case 3:
                case 4:
                    res=false;
                    break;
                default:
            }
            return res;
        }
    }

    /**
     * Plain prefix match on the MOID index part. It narrows the broader resource filter result to
     * indexes that start with the filter text itself.
     */
    public class StrictFilter implements Predicate {
        public String strictFilter = null;

        public StrictFilter(String fltr) {
            strictFilter = fltr;
        }

        public boolean evaluate(Object o) {
            String idxPart = MOIDUtil.getIndexPart(((MoAttributeList)o).getMOID());
            if (idxPart.startsWith(strictFilter)) {
                return true;
            } else {
                return false;
            }
        }
    }
    
    /**
     * Fixed type code for this loader; it has no per-instance state.
     */
    public int getLoaderType() {
        return 10000;
    }

    /**
     * No named transformers are offered; callers get null for every name.
     */
    public Transformer getTransformer(String name) {
        return null;
    }

    /**
     * Adds the same Layer enum instance to every element it sees, built once from the query's
     * layer value.
     */
    private static class AddLayerClosure implements Closure {
        private AxxEnum layer = null;
        public AddLayerClosure(int layerValue) {
            layer = new AxxEnum(layerValue, "SDH_PATH_LAYER");
        }
        public void execute(Object o) {
            AttributeList l = (AttributeList)o;
            l.add("Layer", layer);
        }
    }
}
