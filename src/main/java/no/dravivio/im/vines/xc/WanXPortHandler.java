/*
 * Lists WAN cross-connect ports and the internal termination points behind them. query() reads
 * every WANXPort row and passes it through WanXFillTransformer. The transformer finds the port's
 * VC group and LCAS mode and fills a WanXPortInfo with layer, select info and groups. The rows are
 * then filtered: ports with no layer are dropped, VC-group usage is checked when enabled, and the
 * slot/port index prefix from the where clause is applied. The transformer caches VC-group and
 * LCAS rows on first use, so each query loads them once. queryInternalTPs separately builds
 * attribute lists for the available internal TPs under one EOS VC4, or under every EOS VC4 in a
 * module's slot.
 */
package no.dravivio.im.vines.xc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorStack;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.ChainedAxxIterator;
import no.dravivio.common.Logger;
import no.dravivio.common.config.ContId;
import no.dravivio.common.expr.IWhere;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxEnumConstraint;
import no.dravivio.im.common.SPDCBKLM;
import no.dravivio.im.common.StructureContextedTp;
import no.dravivio.im.common.xc.AbstractXcTypeHandler;
import no.dravivio.im.common.xc.PortInfo;
import no.dravivio.im.common.xc.XcWhere;
import no.dravivio.im.vines.IMC;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanAttributeInfo;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.query.AnyElement;
import no.dravivio.mgt.query.QueryPath;
import no.dravivio.mgt.query.QueryPathElement;
import no.dravivio.mgt.relation.RelationResult;

import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.Transformer;

/**
 * The info arrays and enum attributes built in the constructor are shared, read-only, by every
 * transformer that query() creates.
 */
public class WanXPortHandler extends AbstractXcTypeHandler implements XcConstants
{
    private static Logger log = Logger.getLogger();


    /**
     * Indexed by layer rate 1 to 4, and slot 0 stays null, so lookups must use a layer from
     * getLayer other than -1.
     */
    private Attribute[] layerGroups = new Attribute[5];

    private MBeanAttributeInfo[] wanXcInfo;
    private MBeanAttributeInfo[] wanxcLcasInfo;

    /**
     * Direction attribute used as the Groups value for ports whose VC group is not in
     * bidirectional mode.
     */
    private Attribute unidirGroups = null;
    /**
     * Gates both adding VcgXcUsage/VcgXcType to each PortInfo and pushing VcgUsagePredicate, which
     * reads those two values, so both uses must stay switched together.
     */
    private boolean checkVcGroupUsage = true;
    private WanXPortInfoPredicate wanXPortInfoPredicate = new WanXPortInfoPredicate();



    public WanXPortHandler(MBeanContext context)
    {
        // Must run first, since the layer enums and the direction enum below resolve through this
        // constraint container id.
        setContraintContainerId(context);

        for (int layer = 1; layer <= 4; layer++)
        {
            layerGroups[layer] = new Attribute("Layer", new AxxEnum(layer, "LayerRate", getContraintContainerId()));
        }
        wanXcInfo = getAttInfos(context, "no.dravivio.im.vines.xc.WANCrossConnect");
        wanxcLcasInfo = getAttInfos(context, "no.dravivio.im.vines.xc.WANCrossConnectLcas");

        AxxEnum up = new AxxEnum("no.dravivio.im.AXXEDGE.ethernet.WANXC:Direction", getContraintContainerId());
        unidirGroups = new Attribute("Direction", up);

    }

    /**
     * Port row whose identity, hash and ordering depend only on its Id MOID, so two infos for the
     * same port compare equal whatever else they hold.
     */
    private static class WanXPortInfo extends PortInfo
    {
        private static final long serialVersionUID = 8286109429052911338L;

        public String toString()
        {
            return toColumnString();
        }

        public int hashCode()
        {
            MOID idA = (MOID)getValue("Id");
            return idA.hashCode();
        }


        public boolean equals(Object o)
        {
            boolean res = false;
            if (o != null)
            {
                // Any non-null argument is cast to PortInfo, and an Id missing on either side
                // makes the two unequal.
                PortInfo p = (PortInfo)o;
                MOID idA = (MOID)getValue("Id");
                MOID idB = (MOID)p.getValue("Id");
                if (idA != null && idB != null)
                {
                    res = idA.equals(idB);
                }
            }
            return res;
        }

        public int compareTo(Object o)
        {
            PortInfo p = (PortInfo)o;
            MOID idA = (MOID)getValue("Id");
            MOID idB = (MOID)p.getValue("Id");
            return idA.compareTo(idB);
        }
    }

    /**
     * Turns one WANXPort MoAttributeList into a WanXPortInfo. It keeps per-instance caches of
     * VC-group rows, LCAS rows and slot modes, so one instance serves a whole pass over the ports;
     * query() makes a fresh one on each call.
     */
    private class WanXFillTransformer implements Transformer, IMC
    {
        private String ATTR_CONCAT = "Concatenation";
        private String ATTR_LCAS = "LCAS";
        private String[] VCG_ATTS = new String[]{ATTR_CONCAT, ATTR_LCAS, "VcgXcUsage", "VcgXcType", "UseBidirectionalXc"};

        private Map moduleModeInfo = new HashMap();
        private ManagedResource mr = null;
        private ContId contId = null;

        public WanXFillTransformer(ManagedResource resource)
        {
            mr = resource;
            contId = new ContId(resource.getConstraintRepository().getId().getId());
        }

        public Object transform(Object o)
        {
            MoAttributeList moAttList = (MoAttributeList)o;
            PortInfo info = new WanXPortInfo();

            moAttList.getMOID().hashCode();
            info.add("Id", moAttList.getMOID());
            // Default select info, replaced below once the LCAS mode is known.
            info.setSelectInfo(wanXcInfo);

            MOID moid = (MOID)info.getValue("Id");
            try
            {
                MOID vcgMoid = findVCGroup(moid);
                if (vcgMoid != null)
                {
                    // Slot and port are taken from the VC group MOID, not from the port MOID.
                    info.setSlot(PortInfo.getSlot(vcgMoid));
                    info.setPort(PortInfo.getPort(vcgMoid));

                    AttributeList vcgAtts = getVCGAtts(vcgMoid);
                    if (checkVcGroupUsage)
                    {
                        info.add(vcgAtts.getAttribute("VcgXcUsage"));
                        info.add(vcgAtts.getAttribute("VcgXcType"));
                    }
                    Attribute concatAtt = vcgAtts.getAttribute(ATTR_CONCAT);
                    info.add(concatAtt);
                    // A null Concatenation value fails on unboxing in getLayer and ends up in the
                    // catch below.
                    Integer concat = (Integer)concatAtt.getValue();
                    int layerInt = getLayer(concat);
                    AxxEnum layer = new AxxEnum(layerInt, "LayerRate", contId);

                    info.add("Layer", layer);

                    // Layer -1 (concatenation 1) skips the mode and group setup, and
                    // WanXPortInfoPredicate later tests the layer for -1.
                    if (layerInt != -1)
                    {
                        Attribute groups = unidirGroups;
                        // A VC group with no LCAS row makes getLCASValue throw, and the outer
                        // catch logs it and returns the partly filled info.
                        Integer opModeValue = (Integer)getLCASValue(vcgMoid);
                        AxxEnum opMode = new AxxEnum(opModeValue.intValue(), "LCAS_OPERATIONAL_MODE", contId);
                        info.add("LcasOperationalMode", opMode);


                        // Since opMode was just constructed, switchVal ends up as the LCAS mode
                        // value; only modes 1 and 2 are accepted, and any other value throws into
                        // the catch.
                        int switchVal = 3;
                        if (opMode != null)
                        {
                            switchVal = opMode.value();
                        }
                        // Bidirectional VC groups get a Layer enum whose dynamic constraint allows
                        // only this port's own layer, plus select info keyed by that layer value:
                        // mode 1 selects the LCAS attribute set and mode 2 the plain one. For
                        // example, concatenation 6 gives layer 2, so layerGroups[2] supplies the
                        // label and the constraint holds just the value 2.
                        if( isBirMode(vcgAtts)){
                            AxxEnum layerEnum = (AxxEnum) layerGroups[layer.value()
                                ].getValue();
                            AxxEnum newEnum = new AxxEnum();
                            AxxEnumConstraint avc = new AxxEnumConstraint();
    
                            avc.addValue(layer.value(), layerEnum.getLabel(), layerEnum
                                .getDescription());
                            newEnum.setDynamicConstraint(avc);
                            newEnum.setValue(layerEnum.value());
                            switch (switchVal)
                            {
                                case 1:
                                {
                                    info.setSelectInfo(wanxcLcasInfo, newEnum.value());                                
                                    break;
                                }
                                case 2:
                                {
                                    info.setSelectInfo(wanXcInfo, newEnum.value());
                                    break;
                                }
                                default:
                                {
                                    throw new IllegalArgumentException("Unknown op mode " + switchVal);
                                }
                            }
                            groups = new Attribute("Layer", newEnum);
                        } else { // not BIR
                            // Otherwise the Direction attribute becomes the group, and select info
                            // is set for keys 1 and 2.
                            groups = setUniDirPortInfo(info, layer, groups, switchVal);
                        }
                        info.add("Groups", groups);
                    }
                }
                else
                {
                    log.warn("Unable to find VCGroup for " + moid);
                }
            }
            catch(Exception e)
            {
                log.warn("Failed getting wanx data for " + moid, e);
            }
            return info;
        }

        // Maps a concatenation value to a layer rate; -1 means the port has no layer
        private int getLayer(int concat)
        {
            // For example, 2 and 5 both give layer 1 and 7 gives 3, while values outside 1 to 7
            // fall through unchanged.
            switch (concat)
            {
                case 1:
                    concat = -1;
                    break;
                case 2:
                case 5:
                    concat = 1;
                    break;
                case 3:
                case 6:
                    concat = 2;
                    break;
                case 4:
                case 7:
                    concat = 3;
                    break;
                default:
                    break;
            }
            return concat;
        }
    
        /**
         * A missing UseBidirectionalXc value counts as false.
         */
        private boolean isBirMode(AttributeList vcgAtts){
            boolean res=false;
            Boolean b = (Boolean)vcgAtts.getValue("UseBidirectionalXc");
            if( b!= null) res = b.booleanValue();
            return res;
        }

        /**
         * Mode 1 gives the LCAS attribute set for key 1 and the plain set for key 2, while mode 2
         * uses the plain set for both keys. The groups value passed in is replaced by unidirGroups
         * in both accepted cases.
         */
        private Attribute setUniDirPortInfo(PortInfo info, AxxEnum layer, Attribute groups, int switchVal)
        {
            switch (switchVal)
            {
                case 1:
                {
                    groups = unidirGroups;
                    info.setSelectInfo(wanxcLcasInfo, 1);
                    info.setSelectInfo(wanXcInfo, 2);
                    break;
                }
                case 2:
                {
                    groups = unidirGroups;
                    info.setSelectInfo(wanXcInfo, 1);
                    info.setSelectInfo(wanXcInfo, 2);
                    break;
                }
                default:
                {
                    throw new IllegalArgumentException("Unknown op mode " + switchVal);
                }
            }
            return groups;
        }


        /**
         * Filled once, on the first getVCGAtts call, with every VCGroup keyed by MOID; later calls
         * only read it.
         */
        private boolean vcgCacheInited = false;
        private HashMap vcgCache = null;

        /**
         * Returns null for a VC group missing from the bulk load, which makes the attribute reads
         * in transform throw into its catch.
         */
        private AttributeList getVCGAtts(MOID vcg)
        {
            if (!vcgCacheInited)
            {
                vcgCache = new HashMap();
                AxxIterator vcgData =
                    mr.getIterator("no.dravivio.im.vines.eos.VCGroup", null, null, VCG_ATTS);
                while (vcgData.hasNext())
                {
                    // Reads in batches of 100 until the iterator is drained.
                    Object[] next_n = vcgData.next_n(100);

                    for (int i = 0; i < next_n.length; i++)
                    {
                        MoAttributeList next = (MoAttributeList)next_n[i];
                        vcgCache.put(next.getMOID(), next.getAttributeList());
                    }
                }
                vcgCacheInited = true;
            }
            return (AttributeList)vcgCache.get(vcg);
        }

        /**
         * Keyed by MOID index part rather than by full MOID, so an LCAS row is found for the VC
         * group that shares its index.
         */
        private boolean lcasCacheInited = false;
        private HashMap lcasCache = null;

        private Object getLCASValue(MOID vcg)
        {

            if (!lcasCacheInited)
            {
                lcasCache = new HashMap();
                AxxIterator lcasData =
                    mr.getIterator("no.dravivio.im.vines.eos.LCAS", null,
                                   null,
                                   new String[]{"LcasOperationalMode"}
                    );
                while (lcasData.hasNext())
                {
                    Object[] next_n = lcasData.next_n(100);
                    for (int i = 0; i < next_n.length; i++)
                    {
                        MoAttributeList next = (MoAttributeList)next_n[i];
                        MOID lcasMOID = next.getMOID();
                        String key = MOIDUtil.getIndexPart(lcasMOID);
                        lcasCache.put(key, next.getAttributeList());
                    }
                }
                lcasCacheInited = true;
            }
            // rc is null when no LCAS row shares the index, and the getValue call then throws to
            // the caller.
            String key = MOIDUtil.getIndexPart(vcg);
            AttributeList rc = (AttributeList)lcasCache.get(key);
            return (rc.getValue("LcasOperationalMode"));
        }



        /**
         * A WANXPort MOID maps straight to a VCGroup MOID: a port whose index part is X gives
         * "190:" + X on the same resource. Other port classes go through the slot-mode cache and
         * the AXXRelation parent-to-child lookup, which returns the first VCGroup child or null.
         */
        private MOID findVCGroup(MOID port)
        {
            MOID vcgMoid = null;
            if ("no.dravivio.im.vines.ethernet.WANXPort".equals(port.getClassname()))
            {

                String idx = ":" + MOIDUtil.getIndexPart(port);
                vcgMoid = new MOID("no.dravivio.im.vines.eos.VCGroup", "190" + idx, port.getResourceId());
            }
            else
            {

                String slotNr = MOIDUtil.getIndexAt(port, 1);
                // ExpectedMode is read once per slot number and kept in moduleModeInfo; a null
                // mode is not cached, so it is read again for the next port in that slot.
                Integer slotMode = (Integer)moduleModeInfo.get(slotNr);
                if (slotMode == null)
                {
                    MOID slotMoid =
                        new MOID("no.dravivio.im.vines.shelf.Slot", "161:" + slotNr, port.getResourceId());
                    slotMode = (Integer)mr.getAttribute(slotMoid, "ExpectedMode");
                    if (slotMode != null)
                    {
                        moduleModeInfo.put(slotNr, slotMode);
                    }
                }

                vcgMoid = null;
                if (vcgMoid == null)
                {
                    QueryPathElement[] paths = new QueryPathElement[2];
                    paths[0] = new QueryPathElement(null, null, null, port, null);
                    paths[1] = new AnyElement();
                    getMgt().queryMBeans(new QueryPath(paths));
                    try
                    {
                        RelationResult[] rels =
                            getContext()
                                .getRelationService()
                                .getReferencedMBeans("AXXRelation", "parent", port, "child",
                                                     "no.dravivio.im.vines.eos.VCGroup");
                        // Only the first related VCGroup is used, and any error from the relation
                        // service also leaves the result null.
                        if (rels != null && rels.length > 0)
                        {
                            vcgMoid = rels[0].getMOID();
                        }
                    }
                    catch (Exception ex)
                    {
                        // vcgMoid not found, return null
                    }
                }
            }
            return vcgMoid;
        }
    }

    /**
     * Single-attribute shortcut over getAttributes, which takes the value at position 0 of the
     * returned list.
     */
    Object getAttribute(MOID moid, String attr)
    {
        String[] atts = {attr};
        AttributeList list = getAttributes(moid, atts);
        return list.get(0).getValue();
    }

    ManagementServer getMgt()
    {
        return getContext().getManagementServer();
    }

    /**
     * If building the pipeline throws, the error is logged and an empty chain is returned, still
     * wrapped by the prefix filter when a where clause is given.
     */
    public AxxIterator query(String[] select, IWhere where)
    {
        ChainedAxxIterator chain = new ChainedAxxIterator();
        try
        {
            ManagedResource resource = getContext().getResource();
            ChainedAxxIterator portChain = new ChainedAxxIterator();
            // Every WANXPort of the resource is read with no select or where, and all filtering
            // happens in the stack below.
            portChain.add(resource.getIterator("no.dravivio.im.vines.ethernet.WANXPort", null, null, null));


            AxxIteratorStack stack = new AxxIteratorStack(portChain);
            // The predicates cast their input to PortInfo and WanXPortInfo, so they depend on the
            // transformer being pushed before them.
            stack.push(new WanXFillTransformer(resource));
            stack.push(wanXPortInfoPredicate);
            if (checkVcGroupUsage)
            {
                // The requested type defaults to 1 when there is no where clause or it lacks
                // VcgXcType; a non-null where must be an AttributeList here.
                int vcgXcType = 1;
                if (where != null)
                {
                    vcgXcType =
                        ((AttributeList)where).getIntegerValue("VcgXcType", new Integer(1)).intValue();
                }
                stack.push(new VcgUsagePredicate(vcgXcType));
            }
            chain.add(stack);
        }
        catch (Exception e)
        {
            log.error("Could not retrieve port information", e);
        }
        AxxIterator result = chain;
        if (where != null)
        {
            XcWhere xcWhere;
            if (where instanceof XcWhere)
            {
                xcWhere = (XcWhere)where;
            }
            else
            {
                xcWhere = new XcWhere((AttributeList)where);
            }
            // A null prefix keeps every port; otherwise the index part of the port MOID must start
            // with the prefix.
            String idxPrefix = xcWhere.getSlotPortString();
            result = new AxxIteratorWrapper(chain, new Predicate()
            {
                public boolean evaluate(Object o)
                {
                    PortInfo info = (PortInfo)o;
                    MOID portMoid = info.getPortId();
                    return idxPrefix == null || MOIDUtil.getIndexPart(portMoid).startsWith(idxPrefix);
                }
            });
        }
        return result;
    }

    /**
     * Keeps a port if its VC group usage is 1 or its type equals the requested type. Otherwise a
     * port of type 1 is dropped, and any other type is kept only when the requested type is 2 to
     * 6. For example, usage 2 and type 3 are dropped for requested type 1 but kept for requested
     * type 4.
     */
    private class VcgUsagePredicate implements Predicate
    {
        private final int vcgXcType;

        public VcgUsagePredicate(int vcgXcType)
        {
            this.vcgXcType = vcgXcType;
        }

        public boolean evaluate(Object o)
        {
            boolean res = true;
            PortInfo info = (PortInfo)o;
            Integer usage = (Integer)info.getValue("VcgXcUsage");
            int type = ((Integer)info.getValue("VcgXcType")).intValue();
            if (usage.intValue() != 1 && type != vcgXcType)
            {
                if (type == 1)
                {
                    res = false;
                }
                else
                {
                    res =
                        vcgXcType == 2 || vcgXcType == 3 || vcgXcType == 4
                            || vcgXcType == 5 || vcgXcType == 6;
                }
            }
            return res;
        }
    }

    /**
     * Drops ports whose layer is -1, which getLayer yields for concatenation 1.
     */
    private class WanXPortInfoPredicate implements Predicate
    {
        public boolean evaluate(Object o)
        {
            boolean res = true;
            WanXPortInfo info = (WanXPortInfo)o;
            if (info.getLayer() == -1)
            {
                res = false;
            }
            return res;
        }
    }

    /**
     * Reads TpContext from the where clause, which must be an AttributeList, and takes the slot
     * from index position 1. A ServiceModule context collects the internal TPs of every EOS VC4 in
     * that slot; any other context is treated as a single EOS VC4.
     */
    public static AxxIterator queryInternalTPs(MBeanContext context, ContId constraintId, String[] select, IWhere where)
    {
        AxxIterator it = null;

        MOID tpContext = (MOID)((AttributeList)where).getValue("TpContext");
        int slot = MOIDUtil.parseIntIndexAt(tpContext, 1);
        int layer = getLayer(where);

        if (isModuleContext(tpContext))
        {
            it = getAllITps(context, constraintId, slot, layer);
        }
        else
        {
            it = getEOSVC4ITps(context, constraintId, tpContext, slot, layer);
        }

        return it;
    }

    /**
     * Chains one iterator per EOS VC4 reported by the slot's EOS usage, in the order of that list.
     */
    private static AxxIterator getAllITps(MBeanContext context, ContId constraintId, int slot, int layer)
    {
        ChainedAxxIterator chain = new ChainedAxxIterator();
        XCStructureManager.EOSUsage usage = XCStructureManager.getEosUsage(context.getResource(), slot);
        MOIDList eosVC4s = usage.getAllEOSVC4s();
        Iterator eosVC4It = eosVC4s.iterator();
        while (eosVC4It.hasNext())
        {
            MOID eosVC4 = (MOID)eosVC4It.next();
            chain.add(getEOSVC4ITps(context, constraintId, eosVC4, slot, layer));
        }
        return chain;
    }

    private static boolean isModuleContext(MOID tpContext)
    {
        boolean res = false;
        if (tpContext.getClassname().equals("no.dravivio.im.vines.shelf.ServiceModule"))
        {
            res = true;
        }
        return res;
    }

    /**
     * Builds the internal VC4 MOID from the slot and the context's index element 3; for example,
     * slot 4 and element 2 give "202:4.63.2". Each available internal TP at the layer then becomes
     * an attribute list holding a VC MOID indexed slot.0 followed by the DCBKLM in hex, the
     * potential attribute, a structure-contexted TP and availability value 3.
     */
    private static AxxIteratorWrapper getEOSVC4ITps(MBeanContext context, ContId constraintId, MOID tpContext,
                                                    int slot, int layer)
    {
        String idx = MOIDUtil.getIndexAt(tpContext, 3);
        MOID internalVC4 = new MOID("no.dravivio.im.vines.sdh.VC4", "202:" + slot + ".63." + idx,
                                    tpContext.getResourceId());
        RID rid = context.getResource().getRID();
        XCStructureManager.EOSUsage usage = XCStructureManager.getEosUsage(context.getResource(), slot);
        List iTpList = usage.getAllAvailableITpList(layer, internalVC4);
        List holder = new ArrayList();
        Iterator iter = iTpList.iterator();
        while (iter.hasNext())
        {
            InternalTp iTp = (InternalTp)iter.next();
            AttributeList tpAtts = new AttributeList(3);
            String cls = XcUtil.getVCClassName(layer);
            String clsId = XcUtil.getVCClassId(layer);
            MOID tp = new MOID(cls, clsId + ":" + slot + ".0." + iTp.getDcbklm().toHexString(), rid);
            tpAtts.add("Id", tp);
            tpAtts.add(TpLoader.POTENSIAL_ATT);
            tpAtts.add("A", new StructureContextedTp(new SPDCBKLM(tp), iTp.getDcbklm()));
            tpAtts.add("Availability", new AxxEnum(3, "TpAvailability", constraintId));
            holder.add(tpAtts);
        }
        return new AxxIteratorWrapper(holder);
    }

}
