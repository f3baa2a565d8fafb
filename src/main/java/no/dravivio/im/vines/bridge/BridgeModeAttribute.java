/*
 * Custom attribute getter that answers with the SwitchMode of the resource's switch object,
 * whatever object is asked about. It declares SwitchMode as its only required attribute and does
 * nothing in the attribute hook.
 */
package no.dravivio.im.vines.bridge;

import no.dravivio.common.Logger;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.OperationException;
import no.dravivio.mgt.customatt.CustomAttributeGetter;

public class BridgeModeAttribute implements CustomAttributeGetter
{	private static final String SWITCH_MODE         = "SwitchMode";
	private static Logger log = Logger.getLogger();
	
	public Object getAttribute(MOID moid, String attributeName,	AttributeList requiredAttributes, MBeanContext context)
	{
		// The MOID is fixed as Switch "176" on the requested object's resource, so every object of
		// that resource gets the same value.
		MOID bridge    = new MOID("no.dravivio.im.vines.bridge.Switch", "176", moid.getResourceId());
		try
		{
			// Operation and MBean failures are logged, and null is returned in their place.
			return 	  context.getManagementServer().getAttribute(bridge, SWITCH_MODE);
		} catch (OperationException oE)
		{
			log.error("OperationException while retrieving " + SWITCH_MODE, oE);
		} catch (MBeanException mBe)
		{
			log.error("MBeanException while retrieving " + SWITCH_MODE, mBe);
		}
		return null;
	}
	
	public String[] getRequiredAttributes()
	{
		return new String[] { SWITCH_MODE };
	}
	
	public void handleAttributesHook(AttributeList attributeList){}

}
