package no.dravivio.im.tech.bridge;

import no.dravivio.mgt.AttRef;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;

/**
 * Base for bridge VLAN roots. Subclasses provide the constraint bean names, and the MSTP names
 * stay null unless overridden.
 */
public abstract class VLANRoot extends DefaultDynamicMBean implements VLANRootMBean
{
    /**
     * Constructor.
     */
    public VLANRoot(MBeanInfo info)
    {
        super(info);
    }


    @Override
    public MOID getVLANConstraintDescription()
    {
        // The constraint-description MOID combines the subclass bean name, a fixed GUI key and
        // this object's resource id.
        return new MOID(getVLANConstraintBean(), "vlan.gui", moid.getResourceId());
    }


    @Override
    public MOID getVLANPortConstraintDescription()
    {
        return new MOID(getVLANPortConstraintBean(), "vlanport.gui", moid.getResourceId());
    }


    @Override
    public MOID getVLANTable()
    {
        // Assumes the "VLAN" attribute holds an AttRef; a missing attribute causes a
        // NullPointerException here.
        AttRef ref = (AttRef) this.defaultGetObject("VLAN");
        return ref.getMoid();
    }


    @Override
    public MOID getMSTPTable()
    {
        AttRef ref = (AttRef) this.defaultGetObject("MSTP");
        return ref.getMoid();
    }


    @Override
    public MOID getMSTPConstraintDescription()
    {
        // If the MSTP bean name keeps its null default, the MOID is built with a null class name.
        return new MOID(getMSTPConstraintBean(), "mstp.gui", moid.getResourceId());
    }


    @Override
    public MOID getMSTPVLANConstraintDescription()
    {
        // Uses the same "mstp.gui" key as getMSTPConstraintDescription; only the bean name
        // differs.
        return new MOID(getMSTPVLANConstraintBean(), "mstp.gui", moid.getResourceId());
    }


    @Override
    public boolean isMSTPMode()
    {
        // MSTP mode is off by default; subclasses that support it override this method.
        return false;
    }


    /**
     * To be implemented by sub classes.
     */
    protected abstract String getVLANConstraintBean();


    /**
     * To be implemented by sub classes.
     */
    protected abstract String getVLANPortConstraintBean();


    /**
     * May be overridden by sub classes.
     * 
     * @default MSTP is optional, null indicates no support
     */
    protected String getMSTPConstraintBean()
    {
        return null;
    }


    /**
     * May be overridden by sub classes.
     * 
     * @default MSTP is optional, null indicates no support
     */
    protected String getMSTPVLANConstraintBean()
    {
        return null;
    }
}
