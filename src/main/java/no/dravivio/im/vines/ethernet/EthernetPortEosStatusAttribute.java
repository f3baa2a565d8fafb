/*
 * Computes a derived text attribute for a port. Only WANXPort MOIDs are examined. For one, it
 * builds a VCGroup MOID whose index is "190:" followed by the port index, on the same resource,
 * and reads Concatenation. It answers "enabled" when that value is present and not 1. For example,
 * WAN port index "3" maps to VCGroup "190:3". A Concatenation of 2 gives "enabled", while 1 or a
 * missing value gives "disabled". Every other class always gives "disabled".
 */
package no.dravivio.im.vines.ethernet;

import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.customatt.AbstractCustomImplementation;
import no.dravivio.mgt.customatt.CustomAttributeGetter;

public class EthernetPortEosStatusAttribute extends AbstractCustomImplementation implements CustomAttributeGetter {

	private static final String ATTR_CONCATENATION = "Concatenation";

	/**
	 * Empty because the value is read straight from the resource instead of from prefetched
	 * attributes.
	 */
	private static final String[] REQ_ATTS = new String[] { };

	/*
	 * @see no.dravivio.mgt.customatt.CustomAttributeGetter#getAttribute(no.dravivio.mgt.MOID,
	 *      java.lang.String,
	 *      no.dravivio.mgt.AttributeList,
	 *      no.dravivio.mgt.MBeanContext)
	 */
	public Object getAttribute(MOID moid, String attributeName, AttributeList requiredAttributes, MBeanContext context) {
		if ("no.dravivio.im.vines.ethernet.WANXPort".equals(moid.getClassname())) {
			String index = MOIDUtil.getIndexPart(moid);
			MOID vcgMoid =
					new MOID("no.dravivio.im.vines.eos.VCGroup", "190:" + index,
							moid.getResourceId());

			Integer val = (Integer) context.getResource().getAttribute(vcgMoid, ATTR_CONCATENATION);
			if (val != null && val.intValue() != 1) {
				return "enabled";
			}
		}
		return "disabled";
	}

	/*
	 * @see no.dravivio.mgt.customatt.CustomAttributeGetter#getRequiredAttributes()
	 */
	public String[] getRequiredAttributes() {
		return REQ_ATTS;
	}
}
