/*
 * Answers termination point queries for a cross-connect by picking one source from the filter's
 * Type and TpContext values. WANX and LANX channel ports go to the fabric, MPLS goes to the MPLS
 * port handler, VC4 #0 and service module contexts go to the internal TP lookup, and everything
 * else goes to the loader. An SPFilter entry in the filter is turned into one or more TpContext
 * values before the loader is asked, giving one loader query per matching slot or port. The
 * predicates are tested in that order and all of them read Type, so Type must be present as an
 * Integer.
 */
package no.dravivio.im.vines.xc;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.ChainedAxxIterator;
import no.dravivio.common.EmptyIterator;
import no.dravivio.common.expr.IWhere;
import no.dravivio.im.common.SPFilter;
import no.dravivio.im.common.xc.AbstractXcTypeHandler;
import no.dravivio.im.vines.IMC;
import no.dravivio.im.vines.shelf.ShelfUtil;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.RID;

/**
 * Handler for looking up "port termination point".
 * 
 */
public class TpHandler extends AbstractXcTypeHandler implements IMC {
    /**
     * This is the source used for the default path and for each TpContext derived from an
     * SPFilter.
     */
    private XCLoader loader = null;

    /**
     * Constructs a new <code>TpHandler</code> instance.
     * 
     * @param context
     * @param loader
     */
    public TpHandler(MBeanContext context, XCLoader loader) {
        this.loader = loader;
        setSelectInfoFromMBean("no.dravivio.im.vines.xc.FreeTP", context);
        setContraintContainerId(context);
    }

    /**
     * Query for "port termination point" instances.
     * 
     * @param attributes
     * @param where
     * @return Matching instances.
     */
    public AxxIterator query(String[] attributes, IWhere where) {
        AxxIterator it = null;
        if (isChannelContext(where)) {
            it = queryWanChannels(attributes, where);
        } else if (isMPLSContext(where)) {
            it = MPLSPortInfoHandler.queryTPs(attributes, where);
        } else if (isInternalTPContext(where)) {
            it = WanXPortHandler.queryInternalTPs(getContext(),
                    getContraintContainerId(), attributes, where);
        } else {
            // A MOID filter is used directly as the context: it is moved from SPFilter to
            // TpContext so the loader sees an ordinary context query.
            Object spFilter = ((AttributeList) where).getValue("SPFilter");
            if (spFilter != null && spFilter instanceof MOID) {
                ((AttributeList) where).removeAttribute("SPFilter");
                ((AttributeList) where).add("TpContext", spFilter);
                // The filter is changed in place, so the caller's where no longer holds SPFilter
                // afterwards.
                it = loader.query(attributes, where);
            } else if (spFilter != null && spFilter instanceof SPFilter) {
                try {
                    AttributeList list = (AttributeList) where;
                    ChainedAxxIterator chain = new ChainedAxxIterator();

                    SPFilter f = (SPFilter) spFilter;
                    SPFilter.FilterElement[] elem = f.getElements();
                    // Each element adds its own results to the chain in element order, and an
                    // empty element array gives an empty chain.
                    for (int i = 0; i < elem.length; i++) {
                        SPFilter.FilterElement e = elem[i];

                        int slot = e.getSlot();
                        RID rid = getContext().getResource().getRID();

                        // For a slot holding a PDH module, the context becomes the slot itself;
                        // for example, slot 4 gives a Slot MOID with index 161:4.
                        if (ShelfUtil.hasPDHModule(rid, slot)) {
                            list.removeAttribute("SPFilter");
                            MOID pdhSlot = new MOID("no.dravivio.im.vines.shelf.Slot",
                                    "161:" + slot, rid);
                            list.set("TpContext", pdhSlot);
                            chain.add(loader.query(attributes, where));
                        } else {
                            // Otherwise every SDH port is listed, with PDH slots excluded. Each
                            // port whose slot index equals the element's slot becomes a TpContext,
                            // giving one loader query per port in that slot.
                            TpPortHandler hdl = new TpPortHandler(getContext(), false);
                            AxxIterator tpPortIt = hdl.query(null, where);
                            while (tpPortIt.hasNext()) {
                                Object[] o = tpPortIt.next_n(50);
                                for (int j = 0; j < o.length; j++) {
                                    MoAttributeList atts = (MoAttributeList) o[j];
                                    MOID sdhPort = atts.getMOID();
                                    int tmpSlot = MOIDUtil.parseIntIndexAt(sdhPort, 1);
                                    if (tmpSlot == slot) {
                                        list.set("TpContext", atts.getMOID());
                                        chain.add(loader.query(attributes, list));
                                    }
                                }
                            }
                            tpPortIt.close();
                        }
                    }
                    it = chain;
                } catch (Exception e) {
                    XCFabric.logger.error("Error while not querying " +
                            "termination points", e);
                    it = EmptyIterator.getInstance();
                }
            } else {
                it = loader.query(attributes, where);
            }
        }
        return it;
    }

    /**
     * Is this an internal connect context for VC4 #0 or a service module?
     * 
     * @param where
     * @return TRUE if this we are looking for internal TPs, FALSE otherwise.
     */
    private boolean isInternalTPContext(IWhere where) {
        boolean res = false;

        // Only Type 0 filters can be internal, and a missing TpContext gives false.
        Integer type = (Integer) ((AttributeList) where).getValue("Type");
        if (type.intValue() == 0) {
            MOID tpContext = (MOID) ((AttributeList) where).getValue("TpContext");
            if (tpContext != null) {
                String cls = tpContext.getClassname();
                // Index 2 of the context MOID only matters for VC4s; a ServiceModule context
                // matches whatever its indexes are.
                int port = MOIDUtil.parseIntIndexAt(tpContext, 2);

                if ((cls.equals("no.dravivio.im.vines.sdh.VC4") && port == 0)
                        || (cls.equals("no.dravivio.im.vines.shelf.ServiceModule"))) {
                    res = true;
                }
            }
        }
        return res;
    }

    /**
     * Is this an MPLS context?
     * 
     * @param where
     * @return TRUE if this in an MPLS context, FALSE otherwise.
     */
    private boolean isMPLSContext(IWhere where) {
        Integer type = (Integer) ((AttributeList) where).getValue("Type");
        return (type.intValue() == 13);
    }

    private AxxIterator queryWanChannels(String[] attributes, IWhere where) {
        // The WANX or LANX port in TpContext is copied into the filter as Port before the fabric
        // query of type 11.
        MOID etherPort = (MOID) ((AttributeList) where).getValue("TpContext");
        ((AttributeList) where).add("Port", etherPort);
        return getFabric().query(11, attributes, where);
    }

    /**
     * Is the context for channel termination points? Ex. termination points for
     * WANX or LANX ports.
     * 
     * @param where
     * @return TRUE if the context is for channel TP, FALSE otherwise.
     */
    private boolean isChannelContext(IWhere where) {
        boolean res = false;

        Integer type = (Integer) ((AttributeList) where).getValue("Type");
        if (type.intValue() == 12) {
            MOID tpContext = (MOID) ((AttributeList) where).getValue("TpContext");
            if (tpContext != null) {
                String cls = tpContext.getClassname();
                if (cls.equals("no.dravivio.im.vines.ethernet.WANXPort")
                        || cls.equals("no.dravivio.im.vines.ethernet.LANXPort")) {
                    res = true;
                }
            }
        }
        return res;
    }
}
