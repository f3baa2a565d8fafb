package no.dravivio.im.vines.security;

import no.dravivio.common.msg.EnvironmentException;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MBeanException;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.ManagementServer;
import no.dravivio.mgt.customatt.CustomAttributeGetter;

/**
 * Custom getter that reads PasswordAgingEnabled from the resource's UserPolicy MBean instead of
 * from the MBean it is attached to.
 */
public class PwdAgingEnabledAttribute implements CustomAttributeGetter {

    private final String USER_MBEAN = "no.dravivio.im.vines.security.UserPolicy";
    private final String ATTRIBUTE_PWD_AGING_ENABLED = "PasswordAgingEnabled";

    /**
     * Returns the list of required attributes for the custom attribute getter
     * @return the list of attributes that this custom getter needs
     */    
    public String[] getRequiredAttributes()
    {
        return new String[]{ATTRIBUTE_PWD_AGING_ENABLED};
    }

    /**
     * Fetch PasswordAgingEnabled parameter from user policy MBean.
     * @param moid the moid that this attribute returns for
     * @param attributeName the name of the attributes to get
     * @param requiredAttributes the map holding the required attributes
     * and their values (note this list may contain only a subset of the
     * required attributes.
     * @return boolean the attribute value
     * @throws EnvironmentException if the value cannot be fetched or is not a Boolean
     */    
    public Object getAttribute( MOID moid, 
                                String attributeName,
                                AttributeList requiredAttributes,
                                MBeanContext context)
    {
        ManagementServer server = context.getManagementServer();
        // The UserPolicy instance is addressed by the fixed object id "231" on the same resource
        // as the requesting MBean.
        MOID userPolicyQuery = new MOID(USER_MBEAN, "231", moid.getResourceId());
        try {
            Object retval = server.getAttribute(userPolicyQuery, ATTRIBUTE_PWD_AGING_ENABLED);
            // Only an exact Boolean is returned. Any other type falls through to the
            // EnvironmentException below, and a null value throws NullPointerException.
            if (Boolean.class == retval.getClass())
                return retval;
        } catch (MBeanException e) {
            throw new EnvironmentException(e.getMessage(), e);
        }
        throw new EnvironmentException("Could not locate USer Policy MBean");
    }

       /**
     * Method not used by this implementation
     * @param attList
     */
    public void handleAttributesHook(AttributeList attList)
    {
    }
}
