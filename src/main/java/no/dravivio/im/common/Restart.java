/*
 * Dynamic MBean that forces or conditionally triggers a restart by writing its Restart attribute.
 * Callers enable named conditions such as RC_CDB_DOWNLOAD, and setConditialRestart writes the
 * attribute only while that key is enabled. cdbDownloadComplete triggers the CDB download
 * condition and then clears it, so a second call does nothing until the condition is enabled
 * again.
 */
package no.dravivio.im.common;

import java.util.HashMap;
import java.util.Map;

import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanInfo;

public class Restart extends DefaultDynamicMBean
{

    private static final String ATTR_RESTART="Restart";

    public static String RC_CDB_DOWNLOAD = "CDB_DOWNLOAD";
    public static String RC_SW_DOWNLOAD = "SW_DOWNLOAD";

    private Map conditions = new HashMap();

    public Restart(MBeanInfo info)
    {
        super(info);
    }   

    public void setEnableCondition(String key)
    {
        conditions.put(key, new Boolean(true));
    }

    public String getEnableCondition()
    {
        // Returns the attribute name, not the state of any condition.
        return ATTR_RESTART;
    }

    public void setDisableCondition(String key)
    {
        conditions.remove(key);
    }

    public void setConditialRestart(String key)
    {
        Boolean b = (Boolean)conditions.get(key);
        if(b != null)
        {
            setForcedRestart( new Integer(1));
        }
    }

    public void setForcedRestart(Integer value)
    {
        // Writes 1 to the Restart attribute of this bean's moid through the inherited resource.
        resource.setAttribute(moid,ATTR_RESTART,new Integer(1));
    }

    //Helper methods
    public void cdbDownloadComplete()
    {
        setConditialRestart(RC_CDB_DOWNLOAD);
        setDisableCondition(RC_CDB_DOWNLOAD);
    }

}
