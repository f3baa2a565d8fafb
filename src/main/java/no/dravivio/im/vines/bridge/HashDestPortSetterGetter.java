/*
 * Converts the hash destination port between the integer stored on the resource and the text shown
 * to users, with 255 standing for N/A in both directions.
 */
package no.dravivio.im.vines.bridge;

import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.customatt.AbstractCustomImplementation;
import no.dravivio.mgt.customatt.CustomAttributeGetter;
import no.dravivio.mgt.customatt.CustomAttributeSetter;

/**
 * Custom implementation for HashDestPort attributes.
 *
 */

public class HashDestPortSetterGetter extends AbstractCustomImplementation 
		implements CustomAttributeGetter,CustomAttributeSetter {

	
	private final String HASH_DEST_PORT = "HashDestPort";
	private final String NA = "N/A";
	
	public void setAttribute(MOID moid, String attributeName, Object attributeValue, MBeanContext context) {

		// The string N/A becomes 255 and the string 12 becomes 12; a null, empty or blank string
		// writes nothing, and non-numeric text throws NumberFormatException. Values of other types
		// are passed through unchanged.
		if ( String.class.isInstance(attributeValue) )
		{
			String destPort = (String)attributeValue;

			if ( destPort != null && destPort.trim().length() > 0 )
			{
				if ( destPort.trim().equals(NA) )
				{
					context.getResource().setAttribute(moid,
							attributeName, 255); // 0xff value is NA...

				}else
				{
					context.getResource().setAttribute(moid,
							attributeName, Integer.parseInt(destPort.trim()));
				}
			}
		}else
		{
			context.getResource().setAttribute(moid,
					 attributeName, attributeValue);
		}
	}

	public Object getAttribute(MOID moid, String attributeName,AttributeList requiredAttributes, MBeanContext context) {

		Object object = requiredAttributes.getValue(HASH_DEST_PORT);

		if ( object instanceof Integer )
		{
			// An Integer of 255 reads back as N/A and 7 reads back as 7; values that are not
			// Integers are returned as they are.
			return ((Integer)object).equals( Integer.valueOf( 255 ) ) ? NA:((Integer)object).toString();
		}

		return object;
	}

	public String[] getRequiredAttributes() {
		return new String[] { HASH_DEST_PORT };
	}
}
