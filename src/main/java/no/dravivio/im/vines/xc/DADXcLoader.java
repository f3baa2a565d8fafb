/*
 * Loads double add-and-drop cross connects as a lazily filtered and transformed iterator. query
 * fetches every object of the ring-to-ring class from the XML-RPC resource and stacks stages on
 * it: the rows are wrapped, filtered by type and optional layer, have their low-order ends mapped
 * to logical slots, are filtered by slot, port or PDH slot, and are finally renamed for output.
 * SNCP status and XcInfo columns are added only when the select list names them. The predicates
 * read the A1End, A2End, B1End and B2End keys that DADTransformer later removes, so the stage
 * order matters.
 */
package no.dravivio.im.vines.xc;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.AxxIteratorStack;
import no.dravivio.common.AxxIteratorWrapper;
import no.dravivio.common.EmptyIterator;
import no.dravivio.common.config.ContId;
import no.dravivio.common.expr.IWhere;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.il.xmlrpc.XmlRpcResource;
import no.dravivio.im.common.SPDCBKLM;
import no.dravivio.im.common.xc.RingToRingXc;
import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.ManagementServer;

import org.apache.commons.collections.Closure;
import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.Transformer;

public class DADXcLoader extends AbstractXcLoader {

    /**
     * Passes null through and returns rows that already are RingToRingXc unchanged, so each row is
     * wrapped at most once before the predicates see it.
     */
    private static final Transformer doubleAddAndDropConnectionTransformer = new Transformer() {
        public Object transform(Object arg) {
            AttributeList l = (AttributeList) arg;
            if (l != null && !(l instanceof RingToRingXc)) {
                l = new RingToRingXc(l);
            }
            return l;
        }
    };

    public DADXcLoader(MBeanContext context) {
        super(context);
    }

    /**
     * Cross-connect type code that RingRingXCTypePredicate matches against each row's
     * RingToRingXCType value.
     */
    public int getXCType() {
        return 1;
    }

    public String getXCClass() {
        return "no.dravivio.im.vines.sdh.RingToRingXC";
    }


    /**
     * Any exception while building the stack is logged and yields an empty iterator rather than
     * propagating. Rows are fetched and filtered only as the returned iterator is consumed.
     */
    public AxxIterator query(String[] select, IWhere where) {
        AxxIterator it = null;
        final MBeanContext context = getContext();
        try {
            // The where clause must be an AttributeList; otherwise the cast fails and the query
            // returns an empty iterator.
            AttributeList list = (AttributeList) where;
            final XmlRpcResource resource = (XmlRpcResource) getContext().getResource();
            it = resource.getIterator(getXCClass(), null, null, null);
            final AxxIteratorStack stack = new AxxIteratorStack(it);
            stack.push(doubleAddAndDropConnectionTransformer);
            stack.push(new RingRingXCTypePredicate(getXCType()));
            // A missing Layer in the where clause gives -1, which means no layer filtering.
            final int layer = list.getIntegerValue("Layer", new Integer(-1));
            if (layer != -1) {
                stack.push(new RingRingXCLayerPredicate(layer));
            }
            // Removing PDHSlotId takes it out of the caller's where list. When it is present it
            // replaces the Slot/Port filter entirely.
            final Attribute pdhSlotAtt = list.removeAttribute("PDHSlotId");
            Predicate slotPortpredicate = null;
            if (pdhSlotAtt != null) {
                slotPortpredicate = new PdhPredicate((MOID) pdhSlotAtt.getValue());
            } else {
                slotPortpredicate = new SlotPortPredicate((AttributeList) where);
            }
            // The slot filter reads A1End..B2End after TpMapperTransformer has rewritten them, and
            // DADTransformer removes those keys, so these three pushes keep this order.
            stack.push(new TpMapperTransformer(context));
            stack.push(slotPortpredicate);
            stack.push(new DADTransformer(context));
            it = stack;
            if (isSelected(select, "SncpStatus")) {
                it = new AxxIteratorWrapper(it, new SncpStatusClosure(context));
            }
            if (isSelected(select, "XcInfo")) {
                it = new AxxIteratorWrapper(it, new XcInfoClosure("Double Add & Drop"));
            }
        } catch (Exception e) {
            it = EmptyIterator.getInstance();
            log.error("Could not read Double Add and Drop cross connects", e);
        }
        return it;
    }

    /**
     * Keeps a row when any of its four ends has the requested slot number at MOID index 1 and
     * XcUtil.isVC accepts that end. For example, with slot 7, a row whose B2End has slot 7 and is
     * a VC passes, even if its other ends are elsewhere.
     */
    private class PdhPredicate implements Predicate {
        private int pdhSlotNum = -1;


        public PdhPredicate(MOID slot) {
            pdhSlotNum = MOIDUtil.parseIntIndexAt(slot, 1);
        }

        public boolean evaluate(Object object) {
            boolean res = true;
            AttributeList list = (AttributeList) object;
            MOID a1 = (MOID) list.getValue("A1End");
            MOID a2 = (MOID) list.getValue("A2End");
            MOID b1 = (MOID) list.getValue("B1End");
            MOID b2 = (MOID) list.getValue("B2End");

            int a1s = MOIDUtil.parseIntIndexAt(a1, 1);
            int a2s = MOIDUtil.parseIntIndexAt(a2, 1);
            int b1s = MOIDUtil.parseIntIndexAt(b1, 1);
            int b2s = MOIDUtil.parseIntIndexAt(b2, 1);

            res = (pdhSlotNum == a1s && XcUtil.isVC(a1)) || (pdhSlotNum == a2s && XcUtil.isVC(a2))
                    || (pdhSlotNum == b1s && XcUtil.isVC(b1)) || (pdhSlotNum == b2s && XcUtil.isVC(b2));
            return res;
        }
    }

    /**
     * A Slot or Port of null or 0 in the where clause disables that test. When both are disabled
     * every row passes. Slot is read from MOID index 1 and port from index 2.
     */
    private class SlotPortPredicate implements Predicate {
        private boolean testSlot = false;
        private boolean testPort = false;
        private Integer slot = null;
        private Integer port = null;


        public SlotPortPredicate(AttributeList list) {
            Integer _slot = (Integer) list.getValue("Slot");
            Integer _port = (Integer) list.getValue("Port");
            if (_slot != null && _slot.intValue() != 0) {
                slot = _slot;
                testSlot = true;
            }
            if (_port != null && _port.intValue() != 0) {
                port = _port;
                testPort = true;
            }
        }

        public boolean evaluate(Object object) {
            boolean res = true;
            if (testSlot || testPort) {
                AttributeList list = (AttributeList) object;
                MOID a1 = (MOID) list.getValue("A1End");
                MOID a2 = (MOID) list.getValue("A2End");
                MOID b1 = (MOID) list.getValue("B1End");
                MOID b2 = (MOID) list.getValue("B2End");
                // With both set, one end must match both values. Slot 3, Port 2 matches an A2End
                // of 3/2, but not an A1End of 3/1 together with a B1End of 4/2.
                if (testSlot && testPort) {
                    Integer tmpSlotTpA1 = new Integer(MOIDUtil.parseIntIndexAt(a1, 1));
                    Integer tmpSlotTpA2 = new Integer(MOIDUtil.parseIntIndexAt(a2, 1));
                    Integer tmpPortTpA1 = new Integer(MOIDUtil.parseIntIndexAt(a1, 2));
                    Integer tmpPortTpA2 = new Integer(MOIDUtil.parseIntIndexAt(a2, 2));
                    Integer tmpSlotTpB1 = new Integer(MOIDUtil.parseIntIndexAt(b1, 1));
                    Integer tmpSlotTpB2 = new Integer(MOIDUtil.parseIntIndexAt(b2, 1));
                    Integer tmpPortTpB1 = new Integer(MOIDUtil.parseIntIndexAt(b1, 2));
                    Integer tmpPortTpB2 = new Integer(MOIDUtil.parseIntIndexAt(b2, 2));

                    res = ((slot.equals(tmpSlotTpA1) && port.equals(tmpPortTpA1)) || (slot.equals(tmpSlotTpA2) && port.equals(tmpPortTpA2)))
                            || ((slot.equals(tmpSlotTpB1) && port.equals(tmpPortTpB1)) || (slot.equals(tmpSlotTpB2) && port.equals(tmpPortTpB2)));
                } else if (testSlot) {
                    Integer tmpSlotTpA1 = new Integer(MOIDUtil.parseIntIndexAt(a1, 1));
                    Integer tmpSlotTpA2 = new Integer(MOIDUtil.parseIntIndexAt(a2, 1));
                    Integer tmpSlotTpB1 = new Integer(MOIDUtil.parseIntIndexAt(b1, 1));
                    Integer tmpSlotTpB2 = new Integer(MOIDUtil.parseIntIndexAt(b2, 1));
                    res = (slot.equals(tmpSlotTpA1) || slot.equals(tmpSlotTpA2))
                            || (slot.equals(tmpSlotTpB1) || slot.equals(tmpSlotTpB2));
                } else if (testPort) {
                    Integer tmpPortTpA1 = new Integer(MOIDUtil.parseIntIndexAt(a1, 2));
                    Integer tmpPortTpA2 = new Integer(MOIDUtil.parseIntIndexAt(a2, 2));
                    Integer tmpPortTpB1 = new Integer(MOIDUtil.parseIntIndexAt(b1, 2));
                    Integer tmpPortTpB2 = new Integer(MOIDUtil.parseIntIndexAt(b2, 2));
                    res = (port.equals(tmpPortTpA1) || port.equals(tmpPortTpA2))
                            || (port.equals(tmpPortTpB1) || port.equals(tmpPortTpB2));
                }
            }
            return res;
        }
    }

    /**
     * Layer 5 rows are treated as layer 4, so a query for layer 4 also returns layer 5 rows. A row
     * with no Layer value does not match.
     */
    protected class RingRingXCLayerPredicate extends PPXCLayerPredicate {
        public RingRingXCLayerPredicate(int layer) {
            super(layer);
        }

        /**
         * The layer being compared is the value passed to the superclass constructor.
         */
        public boolean evaluate(Object arg) {
            AttributeList list = (AttributeList) arg;
            // Layer value 5 is compared as layer 4
            Integer aLayer = (Integer) list.getValue("Layer");
            if (aLayer == null) {
                return false;
            }
            if (aLayer.intValue() == 5) {
                aLayer = new Integer(4);
            }

            boolean res = aLayer.intValue() == layer;

            return res;
        }
    }

    protected class RingRingXCTypePredicate extends PPXCTypePredicate {
        public RingRingXCTypePredicate(int type) {
            super(type);
        }

        /**
         * Rows without RingToRingXCType are rejected and a warning is logged, with the row's Id
         * appended when it is a MOID.
         */
        public boolean evaluate(Object arg) {
            AttributeList list = (AttributeList) arg;
            Integer aType = (Integer) list.getValue("RingToRingXCType");
            boolean res = false;
            if (aType != null) {
                res = aType.intValue() == type;
            } else {
                // The logging is guarded so that a failure while building the message cannot break
                // iteration over the remaining rows.
                try {
                    String msg = "RingToRingXCType attribute not found.";
                    Object xcId = list.getValue("Id");
                    if (xcId != null && xcId instanceof MOID) {
                        msg += "XC:" + xcId.toString();
                    }
                    log.warn(msg);
                } catch (Throwable t) {
                    log.warn("Got exception when trying to log problem...", t);
                }
            }
            return res;
        }
    }

    /**
     * Only rows whose Layer is missing, 1 or 2 are rewritten: each end is replaced by the logical
     * termination point that XCStructureManager finds on the resource.
     */
    public static class TpMapperTransformer implements Transformer {
        private MBeanContext context = null;

        public TpMapperTransformer(MBeanContext context) {
            this.context = context;
        }

        public Object transform(Object obj) {
            AttributeList list = (AttributeList) obj;
            try {
                int layer = list.getIntegerValue("Layer", new Integer(-1));
                if (layer == -1 || layer == 1 || layer == 2) {
                    XmlRpcResource resource = (XmlRpcResource) context.getResource();
                    MOID a1Moid = (MOID) list.getValue("A1End");
                    MOID a2Moid = (MOID) list.getValue("A2End");
                    MOID b1Moid = (MOID) list.getValue("B1End");
                    MOID b2Moid = (MOID) list.getValue("B2End");
                    SPDCBKLM a1 = new SPDCBKLM(a1Moid);
                    a1 = XCStructureManager.getLogical(resource, a1);
                    SPDCBKLM a2 = new SPDCBKLM(a2Moid);
                    a2 = XCStructureManager.getLogical(resource, a2);
                    SPDCBKLM b1 = new SPDCBKLM(b1Moid);
                    b1 = XCStructureManager.getLogical(resource, b1);
                    SPDCBKLM b2 = new SPDCBKLM(b2Moid);
                    b2 = XCStructureManager.getLogical(resource, b2);

                    // These set calls run only after all four lookups succeed, so a failed lookup
                    // leaves the ends unchanged. The error is logged and the row is still
                    // returned.
                    list.set("A1End", a1.getMOID());
                    list.set("A2End", a2.getMOID());
                    list.set("B1End", b1.getMOID());
                    list.set("B2End", b2.getMOID());
                }
            } catch (Exception e) {
                log.error("Could not map LO TP to actual slot and port", e);
            }
            return list;
        }
    }

    /**
     * Final stage: it replaces the four raw end keys with SPDCBKLM values under A, A2, B and B2,
     * and turns Layer into an SDH_PATH_LAYER enum.
     */
    public static class DADTransformer implements Transformer {

        private MBeanContext context = null;
        private ContId contId = null;

        public DADTransformer(MBeanContext context) {
            this.context = context;
            // The constraint container id is resolved once per transformer, not once per row.
            this.contId = new ContId(context.getResource().getConstraintRepository().getId().getId());
        }

        public Object transform(Object obj) {
            AttributeList list = (AttributeList) obj;
            MOID xcMoid = (MOID) list.getValue("Id");
            try {
                // Registers the cross connect's Id in the container database. Any failure is
                // ignored so that the row is still emitted.
                context.getResource().getContainerDB().create(xcMoid);
            } catch (Exception e) {
                // ignore
            }
            // Each end must be present. The removed attribute is dereferenced directly, so a
            // missing end throws out of transform.
            MOID a1Moid = (MOID) list.removeAttribute("A1End").getValue();
            MOID a2Moid = (MOID) list.removeAttribute("A2End").getValue();
            MOID b1Moid = (MOID) list.removeAttribute("B1End").getValue();
            MOID b2Moid = (MOID) list.removeAttribute("B2End").getValue();
            SPDCBKLM a1 = new SPDCBKLM(a1Moid);
            SPDCBKLM a2 = new SPDCBKLM(a2Moid);
            SPDCBKLM b1 = new SPDCBKLM(b1Moid);
            SPDCBKLM b2 = new SPDCBKLM(b2Moid);
            list.add("A", a1);
            list.add("A2", a2);
            list.add("B", b1);
            list.add("B2", b2);

            int layer = list.getIntegerValue("Layer", new Integer(-1));
            // A missing Layer stays absent rather than becoming an enum of -1.
            if (layer != -1) {
                list.set("Layer", new AxxEnum(layer, "SDH_PATH_LAYER", this.contId));
            }
            return list;
        }
    }

    /**
     * Adds the Status of the SncpA and SncpB objects referenced by the cross connect, as
     * SncpStatus and SncpStatusB, re-typed as the SncpStatus enum.
     */
    public static class SncpStatusClosure implements Closure {
        private MBeanContext context = null;
        private ContId contId = null;

        public SncpStatusClosure(MBeanContext context) {
            this.context = context;
            this.contId = new ContId(context.getResource().getConstraintRepository().getId().getId());
        }

        public void execute(Object o) {
            AttributeList list = (AttributeList) o;
            MOID xcMoid = (MOID) list.getValue("Id");
            ManagementServer server = context.getManagementServer();
            // A failure part-way, for example when reading SncpB, leaves SncpStatus added but not
            // SncpStatusB. Only a warning is logged.
            try {
                AttRef sncpARef = (AttRef) server.getAttribute(xcMoid, "SncpA");
                AttRef sncpBRef = (AttRef) server.getAttribute(xcMoid, "SncpB");
                AxxEnum orgStatus = (AxxEnum) server.getAttribute(sncpARef.getMoid(), "Status");
                list.add("SncpStatus", new AxxEnum(orgStatus.value(), "SncpStatus", this.contId));
                orgStatus = (AxxEnum) server.getAttribute(sncpBRef.getMoid(), "Status");
                list.add("SncpStatusB", new AxxEnum(orgStatus.value(), "SncpStatus", this.contId));
            } catch (Exception e) {
                log.warn("SNCP status could not be determined", e);
            }
        }
    }
}
