package no.dravivio.mgt.customatt;

import java.io.Serializable;

import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;

/**
 * Redirect request to a specified attribute. 
 * Do not do any verification on attribute type, because JMX 1.2 do not seem
 * to check attribute classes (and complains a lot if they are different
 * on getAttribute and getMbeanInfo.
 * Provide parameters:
 * <ul>
 *  <li> Source - the source of the MBeanAttribute.
 * </ul>
 * No parameter name or null string returned
 */
public class AttributeRedirector extends AbstractCustomImplementation implements
		CustomAttributeGetter, Serializable {

	public Object getAttribute(MOID moid, String attributeName,
			AttributeList requiredAttributes, MBeanContext context) {
		// Returns the value of the attribute named by the Source parameter; null if that attribute
		// was not supplied.
		return requiredAttributes.getValue(getRequiredAttributes()[0]);
	}

	public String[] getRequiredAttributes() {
		// A missing Source parameter yields an array holding one null name.
		String reqAtt=getParemeterValue("Source");
		return new String[]{reqAtt};
	}

}
