package no.dravivio.im.vines.sdh.struct;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.im.common.DCBKLM;
import no.dravivio.im.common.MoModification;
import no.dravivio.im.common.struct.CommonAbstractStructurePoint;
import no.dravivio.mgt.MOID;

import org.apache.commons.collections.Closure;

/**
 * Common for local sdh structure points.
 */
abstract class AbstractStructurePoint extends CommonAbstractStructurePoint {
    private String enumId;
    private String displayHint;
    /**
     * Port of the location.
     */
    protected Integer port;
    /**
     * Slot of the location.
     */
    protected Integer slot;

    /**
     * @param dcbklm
     * @param structValue
     * @param enumId       the enum id for this guy
     * @param children    initializes current children to this
     * @param fullStruct  goal structure passed on to valueUpdated
     */
    public AbstractStructurePoint(final DCBKLM dcbklm, final int structValue, final String enumId,
                                  final List<CommonAbstractStructurePoint> children, final int fullStruct) {
        setDcbklm(dcbklm);
        this.enumId = enumId;
        struct = new AxxEnum(structValue, enumId);
        initState = 'u';
        state = initState;
        initValue = -1;
        // initValue is set to -1 so that overrides fall back to the base behaviour during
        // construction. It is then reset, because valueUpdated may change it, and the real value
        // is stored only after that.
        valueUpdated(null, struct, fullStruct);
        initValue = -1;
        setState('u');
        initValue = structValue;
        // Children are added after valueUpdated, so the initial update cannot delete or change
        // them.
        if (null != children) {
            currentChildren.addAll(children);
        }
    }

    /**
     * Some string to describe this in output (errors)
     *
     * @return a display hint for this
     */
    public String getDisplayHint() {
        if (null == displayHint) {
            // The hint is built once and cached, so later changes to slot, port or DCBKLM do not
            // show in it. Example: "aug4:1.2." followed by the DCBKLM text.
            displayHint = getHintPrefix() + ":" + (((null != port) && (null != slot))
                    ? ("" + slot + "." + port)
                    : (""))
                + ((null == getDcbklm())
                    ? ("")
                    : (((null != port) ? (".") : ("")) + getDcbklm().toString()));
        }
        return displayHint;
    }

    /**
     * @return prefix for the display hint
     */
    protected abstract String getHintPrefix();

    /**
     * @return the configuration position SPDCBKLM last element
     */
    public Integer getPort() {
        return port;
    }

    /**
     * @param port the configuration position SPDCBKLM last element
     */
    public void setPort(final Integer port) {
        this.port = port;
        propagatePortChange(port);
    }

    /**
     * Sets the port on this and all current and deleted children.
     *
     * @param prt
     */
    protected void propagatePortChange(final Integer prt) {
        port = prt;
        final Closure cl = new Closure() {
            public void execute(final Object collection) {
                // The cast assumes that every child is an AbstractStructurePoint; any other child
                // causes a ClassCastException.
                final Collection<AbstractStructurePoint> points = (Collection<AbstractStructurePoint>)collection;
                final Iterator<AbstractStructurePoint> iter = points.iterator();
                while (iter.hasNext()) {
                    final AbstractStructurePoint pt = iter.next();
                    pt.propagatePortChange(prt);
                }
            }
        };
        cl.execute(currentChildren);
        cl.execute(deletedChildren);
    }

    /**
     * @return SPDCBKLM major position
     */
    public Integer getSlot() {
        return slot;
    }

    /**
     * @param slot SPDCBKLM major position
     */
    public void setSlot(final Integer slot) {
        this.slot = slot;
        propagateSlotChange(slot);
    }

    /**
     * Sets the slot on this and all current and deleted children.
     *
     * @param snr
     */
    protected void propagateSlotChange(final Integer snr) {
        slot = snr;
        final Closure cl = new Closure() {
            public void execute(final Object collection) {
                final Collection<AbstractStructurePoint> points = (Collection<AbstractStructurePoint>)collection;
                final Iterator<AbstractStructurePoint> iter = points.iterator();
                while (iter.hasNext()) {
                    final AbstractStructurePoint pt = iter.next();
                    pt.propagateSlotChange(snr);
                }
            }
        };
        cl.execute(currentChildren);
        cl.execute(deletedChildren);
    }

    /**
     * @param val value to set as init value
     */
    protected void setInitValue(final int val) {
        initValue = val;
    }

    /**
     * @return constructed enum
     */
    protected AxxEnum makeEnum(final int value) {
        return new AxxEnum(value, enumId);
    }

    /**
     * Deletes current children
     */
    @SuppressWarnings({"unchecked"})
    protected void deleteChildren() {
        if (!currentChildren.isEmpty()) {
            final CommonAbstractStructurePoint sp = currentChildren.get(0);
            // Only the first child's state is checked. If it is new ('n'), the children are
            // dropped without being reset or recorded as deleted, since they do not exist on the
            // device.
            if (sp.getState() != 'n') {
                final Iterator<CommonAbstractStructurePoint> iter = currentChildren.iterator();
                while (iter.hasNext()) {
                    final CommonAbstractStructurePoint pt = iter.next();
                    // Each child is first reset to unstructured (1), so its own apply writes that
                    // value.
                    pt.applyValue(new AxxEnum(1));
                }
                deletedChildren.addAll(currentChildren);
            }
            currentChildren.clear();
        }
    }

    /**
     * Returns the sub-structure apply commands, ie applies for current children.
     *
     * @param entryPoint base moid
     *
     * @return sub.apply.cmds
     */
    protected List<MoModification> getSubStructureApplyCommands(final MOID entryPoint) {
        final ArrayList<MoModification> rc = new ArrayList<MoModification>();
        final Iterator<CommonAbstractStructurePoint> iter = currentChildren.iterator();
        while (iter.hasNext()) {
            final CommonAbstractStructurePoint element = iter.next();
            List<MoModification> l = null;
            l = element.getApplyCommands(entryPoint);
            if (0 < l.size()) {
                rc.addAll(l);
            }
        }
        return rc;
    }

    /**
     * @param state initial state
     */
    protected void setInitState(final char state) {
        initState = state;
        // The current state is set along with the initial state, so a point starts with no pending
        // change.
        this.state = state;
    }

    /**
     * Only reports the point on stderr.
     *
     * @param point
     */
    public void assimilate(final CommonAbstractStructurePoint point) {
        System.err.println("ASSIMILATE: " + point + " in  " + this);
    }
}
