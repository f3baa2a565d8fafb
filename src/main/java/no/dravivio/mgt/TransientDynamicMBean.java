package no.dravivio.mgt;

public abstract class TransientDynamicMBean extends AbstractDynamicMBean {

    /**
     * Held in memory only; stays null until one of the set methods is called.
     */
    private AttributeList atts;

    public TransientDynamicMBean(MBeanInfo info) {
        super(info);
    }

    /**
     * returns the an <code>AttributeList</code> with attributes to
     * the requested MOID. If the MOID is not the id of this MBean
     * <code>null</code> is returned.
     *
     * @param moid  MOID to read
     * @param atts  only thse specified
     * @return List with values.
     */
    public AttributeList resourceGetAttributes(MOID moid, String atts[]) {

        AttributeList rc = null;
        // Throws NullPointerException if atts is null; before any set, each value is null.
        if (getId().equals(moid)) {
            rc = new AttributeList();
            for ( int i=0; i<atts.length; i++ ) {
                // The local field is referenced through this because the parameter shadows it.
                rc.add((null == this.atts) ? null : this.atts.getAttribute(atts[i]));
            }
        }
        return rc;
    }

    /**
     * override to change values. set the attributelist to the given 
     * attributes. Overrides old values.
     *
     * @param moid
     * @param atts
     */
    public void resourceSetAttributes(MOID moid, AttributeList atts) {
        if (getId().equals(moid)) {
            // Created lazily, so a get before any set gives null.
            if (null == this.atts) {
                this.atts = new AttributeList();
            }
            this.atts.setAll(atts);
        }
    }

    /**
     * returns the value for the attribute name for the given MOID
     *
     * @param moid
     * @param name
     * @return the value, or null if the MOID is not the id of this MBean
     */
    public Object resourceGetAttribute(MOID moid, String name) {
        Object rc = null;
        if (getId().equals(moid)) {
            // Stays null when nothing has been set yet.
            rc = (null == atts) ? null : atts.getValue(name);
        }
        return rc;
    }

    /**
     * Sets the attribute for the given moid by name to the given
     * value.
     *
     * @param moid
     * @param name
     * @param value
     */
    public void resourceSetAttribute(MOID moid, String name, Object value) {
        if (getId().equals(moid)) {
            if (null == atts) {
                atts  = new AttributeList();
            }
            atts.set(name, value);
        }
    }
}
