/*
 * MBean with typed setters that store SVid and the untagged CEP and PEP flags through
 * defaultSetObject.
 */
package no.dravivio.im.vines.bridge;

import no.dravivio.mgt.DefaultDynamicMBean;
import no.dravivio.mgt.MBeanInfo;

public class CVidRegistration extends DefaultDynamicMBean
{
    public CVidRegistration(MBeanInfo info)
    {
        super(info);
    }

	public void setSVid(Integer value)
	{
		defaultSetObject("SVid", value);
	}

	public void setUntaggedCEP(Boolean value)
	{
		defaultSetObject("UntaggedCEP", value);
	}

	public void setUntaggedPEP(Boolean value)
	{
		defaultSetObject("UntaggedPEP", value);
	}
}
