/*
 * Supplies a custom attribute by reading SwitchMode from the Switch MBean whose resource id
 * matches the requesting MOID. The management server query must find exactly one match. No match,
 * several matches, or a failed read raise EnvironmentException.
 */
package no.dravivio.im.vines.bridge.rule;

import no.dravivio.common.msg.EnvironmentException;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDList;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.customatt.CustomAttributeGetter;

/**
 * RstpSwitchModeAttribute is a class that fetch the Bridge SwitchMode value
 * matching the same ResourceId.
 */
public class RstpSwitchModeAttribute implements CustomAttributeGetter {


	private final String SWITCH_MBEAN = "no.dravivio.im.vines.bridge.Switch";
    private final String ATTRIBUTE_SWITCH_MODE = "SwitchMode";

    public Object getAttribute(MOID moid, String attributeName, AttributeList requiredAttributes, MBeanContext context) {

    	
    	ManagementServer mgtSrv = context.getManagementServer();
    	MOIDList moids;
    	
        // The query MOID combines the Switch class name, the fixed string "176" and the caller's
        // resource id.
        MOID switchQuery = new MOID(SWITCH_MBEAN, "176", moid.getResourceId());
        moids = mgtSrv.queryMBeans(switchQuery);
        
        // Zero matches and two or more matches both fail the same way.
        if (moids.size() != 1) {
        	throw new EnvironmentException("Could not locate Switch MBean");
        } else {
        	MOID switchMoid = moids.getMOID(0);
        	try {
				return mgtSrv.getAttribute(switchMoid, ATTRIBUTE_SWITCH_MODE);
			} catch (MBeanException e) {
				// The MBeanException is wrapped, keeping its message and cause.
				throw new EnvironmentException(e.getMessage(), e);
			}
        }
    	
        
    }

    public void handleAttributesHook(AttributeList list) {
        //do nothing
    }

    public String[] getRequiredAttributes() {
        return new String[]{ATTRIBUTE_SWITCH_MODE};
    }
}
