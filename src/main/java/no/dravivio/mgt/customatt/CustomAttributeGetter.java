package no.dravivio.mgt.customatt;

import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;

/**
 * Use this interface for customizing getAttribute.
 */
public interface CustomAttributeGetter extends CustomImplementation{

	/**
	 * Get attribute
	 * @param moid identification
	 * @param attributeName name
	 * @param requiredAttributes required attributes
	 * @param context context
	 * @return attribute
	 */
    public Object getAttribute(MOID moid, String attributeName,AttributeList requiredAttributes, MBeanContext context);
    /**
     * Return required attributes - for filtering
     * @return attributes (can be null)
     */
    public String[] getRequiredAttributes();
}
