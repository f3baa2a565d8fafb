/*
 * Folder MBean that creates a LAGCreate object in the resource's container DB under the fixed
 * object id "LAGCreate". Any failure is logged, not thrown, and deleteLAG does nothing.
 */
package no.dravivio.im.vines.bridge;

import no.dravivio.common.Logger;
import no.dravivio.im.tech.bridge.LAGRootMBean;
import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.InstanceAlreadyExistsException;
import no.dravivio.mgt.MBeanInfo;
import no.dravivio.mgt.MOID;

public class LAGFolder extends DefaultDynamicMBean implements LAGRootMBean
{
    private static Logger oLog = Logger.getLogger();

    public LAGFolder(MBeanInfo oInfo)
    {
        super(oInfo);
    }

    public MOID createLAG()
    {
        // The object id is fixed. A second call for the same resource therefore logs
        // InstanceAlreadyExistsException, but still returns this MOID.
        MOID oLagMoid = new MOID("no.dravivio.im.vines.bridge.LAGCreate", "LAGCreate", moid.getResourceId());

        createLAG(oLagMoid);

        return oLagMoid;
    }

    public void createLAG(MOID oLagMoid)
    {
        try
        {
            // The MOID returned by create is assigned only to the local parameter, so createLAG()
            // returns the MOID it built, not this one.
            oLagMoid = resource.getContainerDB().create(oLagMoid, null, null).getId();
        }
        catch (InstanceAlreadyExistsException iaeex)
        {
            oLog.error(iaeex.getClass().getName() + " caught when creating LAG!");
        }
        catch (Exception ex)
        {
            oLog.error(ex.getClass().getName() + " caught when creating LAG!");
        }
    }

    public void deleteLAG(MOID lagToDelete)
    {
    }
}
