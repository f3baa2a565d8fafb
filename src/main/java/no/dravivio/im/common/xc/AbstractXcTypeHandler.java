package no.dravivio.im.common.xc;

import no.dravivio.common.IStatusFeedback;
import no.dravivio.common.config.ContId;
import no.dravivio.common.expr.IWhere;
import no.dravivio.common.val.AxxEnum;
import no.dravivio.im.common.fabric.AbstractTypeHandler;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagedResource;

/**
 * Base of the cross connect fabric's type handlers. The context is the fabric's, set when the
 * handler is registered; attributes are read from the fabric's resource. Handlers that only query
 * do not create, delete or set.
 */
public abstract class AbstractXcTypeHandler extends AbstractTypeHandler {

    private ContId containerId;

    public MBeanContext getContext() {
        return getFabric().getContext();
    }

    public ManagedResource getResource() {
        return getContext().getResource();
    }

    /**
     * @return the id of the constraint repository that new enums are made in
     */
    public ContId getContraintContainerId() {
        return containerId;
    }

    public void setContraintContainerId(MBeanContext context) {
        // The id comes from the repository of the given context, which need not be the fabric's.
        // Until this is called, getContraintContainerId returns null.
        containerId = new ContId(context.getResource().getConstraintRepository().getId().getId());
    }

    public AttributeList getAttributes(MOID moid, String[] atts) {
        return getResource().getAttributes(moid, atts);
    }

    /**
     * Create, delete and set always throw unless a subclass overrides them.
     */
    public MOID create(AttributeList attributes, IStatusFeedback fb) throws MBeanException {
        throw new UnsupportedOperationException("create not supported by " + getClass().getName());
    }

    public AttributeList delete(MOID moid, Boolean forceDelete, IStatusFeedback fb) throws MBeanException {
        throw new UnsupportedOperationException("delete not supported by " + getClass().getName());
    }

    public AttributeList setAttributes(MOID moid, AttributeList atList) throws MBeanException {
        throw new UnsupportedOperationException("setAttributes not supported by " + getClass().getName());
    }

    /**
     * @return the "Layer" of the where list (an AxxEnum or a number), or -1 if it has none
     */
    protected static int getLayer(IWhere where) {
        // The where list must be an AttributeList. A Layer that is neither an AxxEnum nor a Number
        // throws ClassCastException.
        Object layer = ((AttributeList) where).getValue("Layer");
        if (layer instanceof AxxEnum) {
            return ((AxxEnum) layer).value();
        }
        return layer == null ? -1 : ((Number) layer).intValue();
    }

    /**
     * @return true if attName is one of the selected names
     */
    protected boolean isSelected(String[] select, String attName) {
        // Names are compared exactly and case-sensitively. A null array or a null entry throws
        // NullPointerException.
        for (int i = 0; i < select.length; i++) {
            if (select[i].equals(attName)) {
                return true;
            }
        }
        return false;
    }
}
