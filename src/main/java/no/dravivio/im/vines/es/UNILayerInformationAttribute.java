/*
 * Derives a two-value layer enum from a UNI's CapabilitySet: 4 yields 2, and any other value,
 * including none, yields 1.
 */
package no.dravivio.im.vines.es;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.customatt.AbstractCustomImplementation;
import no.dravivio.mgt.customatt.CustomAttributeGetter;

public class UNILayerInformationAttribute extends AbstractCustomImplementation implements
		CustomAttributeGetter {

	private final String[] REQ_ATTS = {"CapabilitySet"};
	
	public Object getAttribute(MOID moid, String attributeName,
			AttributeList requiredAttributes, MBeanContext context) {
		
		Long val = (Long) requiredAttributes.getValue(REQ_ATTS[0]);
		int rc_val = 1;
		// The null check makes a missing CapabilitySet fall back to 1 instead of failing.
		if (val != null && val.intValue() == 4) {
			rc_val = 2;
		}
		return new AxxEnum(rc_val);
		
	}

	public String[] getRequiredAttributes() {
		return REQ_ATTS;
	}

	/**
	 * This hook does nothing, so the incoming attributes are left as they are.
	 */
	public void handleAttributesHook(AttributeList attributes) {
	}

}
