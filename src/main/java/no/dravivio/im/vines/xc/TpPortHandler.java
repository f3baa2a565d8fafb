/*
 * Lists the port termination points of one managed resource as a chain of up to three filtered and
 * transformed iterators: SDH ports, then PDH slots when enabled, then internal VC4s with free
 * capacity when the filter asks for them. SDH ports in an MSP group are reduced to the group's own
 * port, and each SDH port is rewritten to carry a childs list of AU4 MOIDs derived from its rate.
 * PDH slots get an empty childs list. The resource must be an XmlRpcResource, since it is cast
 * before any iterator is built.
 */
package no.dravivio.im.vines.xc;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorStack;
import no.dravivio.common.ChainedAxxIterator;
import no.dravivio.common.Logger;
import no.dravivio.common.expr.IWhere;
import no.dravivio.il.xmlrpc.XmlRpcResource;
import no.dravivio.im.common.xc.AbstractXcTypeHandler;
import no.dravivio.im.vines.IMC;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagedResourceWhere;
import no.dravivio.mgt.MoAttributeList;
import no.dravivio.mgt.RID;
import no.dravivio.mgt.query.avlf.AVLFExpression;

import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.Transformer;

/**
 * Handler for looking up "port termination point" on SDH ports, PDH slots
 * and, when asked for, internal VC4s.
 */
public class TpPortHandler extends AbstractXcTypeHandler implements XcConstants, IMC {
    private static Logger log = Logger.getLogger();
    /**
     * This context is kept here and used for the resource and management server lookups in query.
     */
    private MBeanContext context = null;
    private boolean includePDHSlots = true;

    /**
     * Constructs a new <code>TpPortHandler</code> instance.
     * 
     * @param context A valid MBeanContext instance.
     * @param includePDHSlots TRUE to include PDH slots, FALSE otherwise.
     */
    public TpPortHandler(MBeanContext context, boolean includePDHSlots) {
        this.context = context;
        this.includePDHSlots = includePDHSlots;
    }

    /**
     * Rewrites each SDH port into an entry holding only its MOID and childs, so other port
     * attributes read from the resource are not passed on.
     */
    private class SdhFillTransformer implements Transformer {
        public Object transform(Object o) {
            MoAttributeList portList = (MoAttributeList) o;
            MOID port = portList.getMOID();

            try {
                Integer rate = (Integer) portList.getValue("SdhRate");
                portList = addAU4s(port, rate.intValue());
            } catch (Exception e) {
                portList = new MoAttributeList(port);
                portList.add("childs", new MOIDList());
                log.error("Could not read SDH rate", e);
            }
            return portList;
        }

        private MoAttributeList addAU4s(MOID port, int rate) {
            MoAttributeList portList = new MoAttributeList(port);
            RID rid = port.getResourceId();

            // Create the "primary key"
            int slotNr = MOIDUtil.parseIntIndexAt(port, 1);
            int portNr = MOIDUtil.parseIntIndexAt(port, 2);
            StringBuffer baseOid = new StringBuffer(30);
            baseOid.append("16").append(":").append(slotNr).append(".");
            baseOid.append(portNr).append(".");

            // Create the AU4s
            switch (rate) {
                case 1: // STM-1
                    portList.add("childs", new MOIDList());
                    break;
                case 2: // STM-4
                    portList.add("childs", getAU4sForSTM4(baseOid, rid));
                    break;
                case 3: // STM-16
                    portList.add("childs", getAU4sForSTM16(baseOid, rid));
                    break;
                // Rates other than 1 to 3 get no childs attribute at all, unlike STM-1, which gets
                // an empty list.
                default:
                    // We do not create any "child ports" for these!
            }
            return portList;
        }

        private MOIDList getAU4sForSTM4(StringBuffer baseOid, RID rid) {
            // baseOid is extended in place, and addAU4s creates a new buffer for each port.
            // Continuing the example, the four AU4s are 16:2.3.010101000000 to
            // 16:2.3.010104000000; "0" + i keeps two digits because i stays below 10.
            baseOid.append("01").append("01");
            MOIDList moidList = new MOIDList(4);
            for (int i = 1; i <= 4; i++) {
                StringBuffer oid = new StringBuffer(baseOid.length() + 12);
                oid.append(baseOid).append("0" + i).append("000000");
                MOID au4 = new MOID("no.dravivio.im.vines.sdh.AU4",
                        oid.toString(), rid);
                moidList.add(au4);
            }
            return moidList;
        }

        private MOIDList getAU4sForSTM16(StringBuffer baseOid, RID rid) {
            // This builds sixteen AU4s, one per pair i, j from 1 to 4, running from
            // 16:2.3.010101000000 up to 16:2.3.010404000000.
            baseOid.append("01");
            MOIDList moidList = new MOIDList(16);
            for (int i = 1; i <= 4; i++) {
                for (int j = 1; j <= 4; j++) {
                    StringBuffer oid = new StringBuffer(baseOid.length() + 12);
                    oid.append(baseOid).append("0" + i).append("0" + j).append("000000");
                    MOID au4 = new MOID("no.dravivio.im.vines.sdh.AU4",
                            oid.toString(), rid);
                    moidList.add(au4);
                }
            }
            return moidList;
        }
    }

    /*
     * Add an empty MO list for the "childs" attribute.
     */
    private class PDHTransformer implements Transformer {
        public Object transform(Object o) {
            MoAttributeList pdhSlot = (MoAttributeList) o;
            MoAttributeList newPdhSlot = new MoAttributeList(pdhSlot.getMOID());
            newPdhSlot.add("childs", new MOIDList());
            return newPdhSlot;
        }
    }

    /**
     * Query for "port termination point" instances.
     * 
     * @param attributes
     * @param where
     * @return Matching instances.
     */
    public AxxIterator query(String[] attributes, IWhere where) {
        // Sources are appended in order, so results come SDH ports first, then PDH slots, then
        // VC4s.
        ChainedAxxIterator chain = new ChainedAxxIterator();
        try {
            // Get information about SDH ports
            XmlRpcResource resource = (XmlRpcResource) context.getResource();
            ManagedResourceWhere portWhere = new ManagedResourceWhere();
            AVLFExpression exp = new AVLFExpression(2);
            // SDH ports with SdhRate 6 are left out by the resource query itself.
            exp.addNotEquals("SdhRate", new Integer(6));
            portWhere.addAVLFExpression(exp);
            AxxIterator sdhPortIt = resource.getIterator("no.dravivio.im.vines.sdh.SDHPort", null, portWhere, null);
            AxxIteratorStack stack = new AxxIteratorStack(sdhPortIt);
            stack.push(new MSPPredicate());
            stack.push(new SdhFillTransformer());
            chain.add(stack);

            // Get information about PDH slots
            if (includePDHSlots) {
                ManagedResourceWhere pdhWhere = new ManagedResourceWhere();
                AVLFExpression pdhExp = new AVLFExpression(2);
                // Only slots numbered 3 to 6 inclusive are candidates; these are then passed
                // through PDHPredicate before the transformer.
                pdhExp.addGreaterThanOrEqual("SlotNumber", new Integer(3));
                pdhExp.addLessThanOrEqual("SlotNumber", new Integer(6));
                pdhWhere.addAVLFExpression(pdhExp);
                AxxIterator pdhIt = resource.getIterator("no.dravivio.im.vines.shelf.Slot", null, pdhWhere, null);

                stack = new AxxIteratorStack(pdhIt);
                stack.push(new SdhPortInfoHandler.PDHPredicate(
                        context.getManagementServer()));
                stack.push(new PDHTransformer());
                chain.add(stack);
            }

            if (loadInternalVC4s(where)) {
                int layer = getLayer(where);
                // loadInternalVC4s has already checked that Port is non-null here; its slot index
                // selects which slot's VC4s are returned.
                MOID port = (MOID) ((AttributeList) where).getValue("Port");
                int slotNr = MOIDUtil.parseIntIndexAt(port, 1);
                AxxIterator eosVC4 = EOSUsageHandler.getVC4sWithAvailableCapacity(
                        context.getResource(), slotNr, layer);
                chain.add(eosVC4);
            }
        } catch (Exception e) {
            log.error("Could not retrieve port information", e);
        }
        return chain;
    }

    private boolean loadInternalVC4s(IWhere where) {
        boolean res = false;

        AttributeList list = (AttributeList) where;
        // Both InternalTp and Port must be present, and InternalTp must be Boolean.TRUE; any other
        // value or a missing Port gives false.
        Boolean b = (Boolean) list.getValue("InternalTp");
        Object port = ((AttributeList) where).getValue("Port");
        if (b != null && port != null) {
            res = b.equals(Boolean.TRUE);
        }

        return res;
    }

    /*
     * Keeps ports without an MSP group. Of ports in an MSP group, only the one
     * with the same index as the group is kept.
     */
    private static class MSPPredicate implements Predicate {
        public boolean evaluate(Object o) {
            boolean res = true;

            MoAttributeList l = (MoAttributeList) o;
            // The index parts of the group MOID and the port MOID are compared as strings, so they
            // must match exactly for a grouped port to be kept.
            MOID msp = (MOID) l.getValue("MsProtectionGroup");
            if (msp != null && !(msp.isNull())) {
                String mspIdx = MOIDUtil.getIndexPart(msp);
                String sdhIdx = MOIDUtil.getIndexPart(l.getMOID());
                res = mspIdx.equals(sdhIdx);
            }
            return res;
        }
    }
}
