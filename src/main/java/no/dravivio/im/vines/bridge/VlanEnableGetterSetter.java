/*
 * Shows the numeric CapabilitySet attribute as a boolean and writes booleans back as numbers. The
 * getter turns a number into true only when it equals 1 and passes any non-number through
 * unchanged. The setter writes true as 1 and false as 0, and any other value unchanged.
 */
package no.dravivio.im.vines.bridge;

import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.customatt.AbstractCustomImplementation;
import no.dravivio.mgt.customatt.CustomAttributeGetter;
import no.dravivio.mgt.customatt.CustomAttributeSetter;

public class VlanEnableGetterSetter extends AbstractCustomImplementation implements CustomAttributeGetter,CustomAttributeSetter {
    private final String CAPABILITY_SET = "CapabilitySet";

    public Object getAttribute(MOID moid, String attributeName,
            AttributeList requiredAttributes, MBeanContext context) {

        Object object = requiredAttributes.getValue(CAPABILITY_SET);
        if(Number.class.isInstance(object) ){
        	
        	Number number = (Number) object;
	        long value = number.longValue();
	        // The number is compared as a long, so 1 gives true while 0 or 2 give false.
	        return (value == 1) ? true : false;
        }
        return object;
    }

    public String[] getRequiredAttributes() {
        return new String[]{CAPABILITY_SET};
    }

	public void setAttribute(MOID moid, String attributeName,
			Object attributeValue, MBeanContext context)
			 {
		if(Boolean.class.isInstance(attributeValue)){
			Boolean isVlanEnable = (Boolean)attributeValue;
			int retval = isVlanEnable?1:0; 
			// The number is written to the attribute named in the call, on this object's MOID.
			context.getResource().setAttribute(moid, attributeName, retval);
			
		}else{
			context.getResource().setAttribute(moid, attributeName, attributeValue);
		}
		
	}
}
