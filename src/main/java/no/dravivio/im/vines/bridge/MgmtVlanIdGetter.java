/*
 * Returns the MngtVlanId value of the ManagementVlan object with object id "97" in the same
 * resource as the given moid. On any error it prints the stack trace and returns null.
 */
package no.dravivio.im.vines.bridge;

import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.customatt.CustomAttributeGetter;

public class MgmtVlanIdGetter implements CustomAttributeGetter
{
    private static String MANAGEMENT_VLAN_ID = "MngtVlanId";

    public MgmtVlanIdGetter()
    {
        super();
    }

    public Object getAttribute(MOID moid, String attributeName, AttributeList requiredAttributes, MBeanContext context)
    {
        try
        {
            // Only the resource id comes from the caller; the class name and object id are fixed.
            MOID mgtVlan = new MOID("no.dravivio.im.vines.dcn.ManagementVlan", "97", moid.getResourceId());
            return (Integer) context.getResource().getAttribute(mgtVlan, MANAGEMENT_VLAN_ID);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public String[] getRequiredAttributes()
    {
        // MngtVlanId is declared as required, but getAttribute reads it from the ManagementVlan
        // object, not from requiredAttributes.
        return new String[]{MANAGEMENT_VLAN_ID};
    }

    public void handleAttributesHook(AttributeList attributes)
    {
    }
}
