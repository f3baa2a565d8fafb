/*
 * Dynamic management bean for one persistent property row; it has no logic of its own, and
 * PersistentPropTable sets its attributes through the server.
 */
package no.dravivio.coreim.sysmgt;

import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanInfo;

public class PersistentProperty extends DefaultDynamicMBean
{
    private static final long serialVersionUID = 3661523107793564913L;

    public PersistentProperty( MBeanInfo pMbInfo )
    {
        super(pMbInfo);

    }
}
