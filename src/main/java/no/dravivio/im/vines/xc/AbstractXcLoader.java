package no.dravivio.im.vines.xc;

import no.dravivio.common.AxxIterator;
import no.dravivio.common.EmptyIterator;
import no.dravivio.common.Logger;
import no.dravivio.common.config.ContId;
import no.dravivio.common.expr.IWhere;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.im.common.SPDCBKLM;
import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagedResource;
import no.dravivio.mgt.ManagedResourceWhere;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.query.avlf.AVLFExpression;

import org.apache.commons.collections.Closure;
import org.apache.commons.collections.Predicate;

/**
 * Utility class for loading xcs.
 */
public abstract class AbstractXcLoader implements XCLoader {

    /**
     * The logger is registered under TpLoader, so messages from this class appear under that name.
     */
    public static Logger log = Logger.getLogger(TpLoader.class);

    /**
     * The mbean context
     */
    private MBeanContext context = null;

    /**
     * The SNCP closure
     */
    protected SncpStatusClosure sncpStatusClosure = null;

    /**
     * The container id for new enums
     */
    private ContId containerId = null;

    /**
     * Construct the xc loader.
     *
     * @param context the mbean context.
     */
    public AbstractXcLoader(MBeanContext context) {
        this.context = context;
        this.sncpStatusClosure = new SncpStatusClosure(context);
        // The constraint repository id is taken once at construction; getContraintContainerId
        // returns this same instance afterwards.
        this.containerId = new ContId(context.getResource().getConstraintRepository().getId().getId());
    }

    /**
     * Get the xc type.
     *
     * @return xc type.
     */
     public abstract int getXCType();

    /**
     * Get the xc class.
     *
     * @return the xc class.
     */
    public abstract String getXCClass();

    public AxxIterator query(String[] select, IWhere where) {
        AxxIterator it = null;
        try {
            // The where clause must be an AttributeList; any other type fails the cast and yields
            // an empty iterator.
            AttributeList list = (AttributeList) where;
            int layer = list.getIntegerValue("Layer", new Integer(-1));
            // A requested layer of 4 is queried as layer 5; -1 means no layer filter was given.
            if (layer != -1 && layer == 4) {
                layer = 5;
            }            

            int type = getXCType();

            ManagedResourceWhere manWhere = new ManagedResourceWhere();
            AVLFExpression exp = new AVLFExpression(1);
            if (layer != -1) {
                exp.addEquals("Layer", new Integer(layer));
            }
            // A type of -1 leaves the basic xc type unfiltered, so all types of the xc class are
            // returned.
            if (type != -1) {
                exp.addEquals("BasicXcType", new Integer(type));
            }
            manWhere.addAVLFExpression(exp);
            String xcCls = getXCClass();
            ManagedResource resource = getContext().getResource();
            it = resource.getIterator(xcCls, null, manWhere, null);
        } catch (Exception e) {
            it = EmptyIterator.getInstance();
            log.error("Could not read XCs", e);
        }
        return it;
    }

    /**
     * Extract an integer value from an attribute.
     *
     * @param att the xcinfo attribute.
     * @return an integer or -1.
     */
    protected static int getIntValue(Attribute att) {
        // Returns -1 for a null value or any type other than Integer or AxxEnum.
        int res = -1;
        Object o = att.getValue();
        if (o instanceof Integer) {
            res = ((Integer) o).intValue();
        } else if (o instanceof AxxEnum) {
            res = ((AxxEnum) o).value();
        }
        return res;
    }

    /**
     * Get the mbean context.
     *
     * @return the mbean context.
     */
    public MBeanContext getContext() {
        return context;
    }

    /**
     * Get the container id.
     *
     * @return the container id.
     */
    public ContId getContraintContainerId() {
        return containerId;
    }

    /**
     * Predicate for filtering xcs by basic xc type.
     */
    protected class PPXCTypePredicate implements Predicate {

        /** the xc type */
        protected int type = -1;

        /**
         * Construct the predicate
         *
         * @param type the type to filter on.
         */
        public PPXCTypePredicate(int type) {
            this.type = type;
        }

        public boolean evaluate(Object o) {
            AttributeList list = (AttributeList) o;
            // Throws a NullPointerException if the list has no BasicXcType, unlike the layer
            // predicate which rejects such entries.
            Integer aType = (Integer) list.getValue("BasicXcType");
            return aType.intValue() == type;
        }
    }

    /**
     * Predicate for filtering tp's by layer.
     */
    protected class PPXCLayerPredicate implements Predicate {

        /** the layer */
        protected int layer = -1;

        /**
         * Construct the predicate.
         *
         * @param layer the layer.
         */
        public PPXCLayerPredicate(int layer) {
            this.layer = layer;
        }

        public boolean evaluate(Object o) {
            boolean res = false;
            AttributeList list = (AttributeList) o;
            Integer aLayer = (Integer) list.getValue("Layer");
            // Entries without a Layer value never match.
            if (aLayer != null) {
                res = (aLayer.intValue() == layer);
            }
            return res;
        }
    }

    /**
     * Check if attribute name is selected.
     *
     * @param select the selected attributes.
     * @param attName the attribute name.
     * @return true or false.
     */
    protected boolean isSelected(String[] select, String attName) {
        boolean res = false;
        // Throws a NullPointerException on a null select array; an empty array selects nothing.
        for (int i = 0; i < select.length; i++) {
            String name = select[i];
            if (name.equals(attName)) return true;
        }
        return res;
    }

    /**
     * Print the Iterator values. For testing only.
     *
     * @param it the iterator.
     * @return an empty iterator.
     */
    protected AxxIterator print(AxxIterator it) {
        int j = 1;
        try {
            while (it.hasNext()) {
                // Values are read in batches of up to three, numbered consecutively from 1 across
                // batches.
                Object[] o = it.next_n(3);
                for (int i = 0; i < o.length; i++) {
                    Object val = o[i];
                    if (val instanceof AttributeList) {
                        AttributeList l = (AttributeList) val;
                        System.out.println("#"+j++);
                        System.out.println(l.toColumnString() + "\n");
                    } else {
                        System.out.println("#"+j++);
                        System.out.println(val.toString());
                    }
                }                
            }
            it.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The input iterator is consumed and closed, so an empty iterator is returned in its
        // place.
        return EmptyIterator.getInstance();
    }

    /**
     * Closure used to get SNCP status data.
     */
    protected static class SncpStatusClosure implements Closure {

        /** the mbean context */
        private MBeanContext context = null;

        /** the containerId */
        private ContId contId = null;

        public SncpStatusClosure(MBeanContext context) {
            this.context = context;
            this.contId = new ContId(context.getResource().getConstraintRepository().getId().getId());
        }

        public void execute(Object o) {
            AttributeList list = (AttributeList ) o;
            SPDCBKLM p = (SPDCBKLM) list.getValue("Protection");
            // Only xcs with a non-empty protection value get an SncpStatus attribute.
            if (p == null || p.isEmpty()) return;

            MOID xcMoid = (MOID) list.getValue("Id");
            ManagementServer server = context.getManagementServer();
            try {
                AttRef sncpRef = (AttRef) server.getAttribute(xcMoid, "Sncp");
                MOID sncp = sncpRef.getMoid();
                if (sncp != null) {
                    AxxEnum sncpStatus = (AxxEnum) server.getAttribute(sncp, "Status");
                    // The status is copied into a new enum tagged SncpStatus in this closure's
                    // container, keeping the same numeric value.
                    list.set("SncpStatus", new AxxEnum(sncpStatus.value(), "SncpStatus", contId));
                }
            } catch (Exception e) {
                log.warn("SNCP status could not be determined", e);
            }
        }
    }

    /**
     * Closure used to add XcInfo attribute on xc list.
     */
    protected static class XcInfoClosure implements Closure {

        /** the xc info attribute*/
        private final Attribute xcInfo;

        /**
         * Construct the closure.
         *
         * @param xcInfo the xc info.
         */
        public XcInfoClosure(String xcInfo) {
            this.xcInfo = new Attribute("XcInfo", xcInfo);
        }

        public void execute(Object o) {
            AttributeList list = (AttributeList) o;
            // The same Attribute instance is added to every list this closure visits.
            list.add(xcInfo);
        }
    }
}
