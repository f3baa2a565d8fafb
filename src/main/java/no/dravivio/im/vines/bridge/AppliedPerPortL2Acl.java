/*
 * MBean whose getPerPortL2Acl follows this object's PerPortL2Acl reference and returns the Name
 * attribute of the referenced object.
 */
package no.dravivio.im.vines.bridge;

import no.dravivio.common.Logger;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;

public class AppliedPerPortL2Acl extends DefaultDynamicMBean
{
    private static final long serialVersionUID = -5856089508997691009L;
    private static Logger log = Logger.getLogger();

    public AppliedPerPortL2Acl(MBeanInfo info)
    {
        super(info);
    }
  
    public Object getPerPortL2Acl()
    {
        // Two reads: the reference MOID first, then that object's Name.
        MOID perPortL2AclMoid = (MOID) resourceGetAttribute(moid, "PerPortL2Acl");
        return resourceGetAttribute(perPortL2AclMoid, "Name");
    }
}
