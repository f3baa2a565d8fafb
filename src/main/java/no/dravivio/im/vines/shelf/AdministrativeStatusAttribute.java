/*
 * Derives one administrative value from a port's admin status and link status, both read from the
 * attribute list, and returns it as an enum from the TMN administrative value set.
 * getRequiredAttributes names the two attributes that getAttribute reads, so the list it receives
 * should hold both.
 */
package no.dravivio.im.vines.shelf;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.customatt.CustomAttributeGetter;

/**
 * Returns the administrative value combined from the admin and link status.
 */
public class AdministrativeStatusAttribute implements CustomAttributeGetter {
	private static final String ATTR_ADMINSTATUS = "AdminStatus";
	private static final String ATTR_OP_STATUS = "LinkStatus";

	/**
	 * Get the combined value of the administrative and operational status
	 */
	@Override
	public Object getAttribute(MOID moid, String attr, AttributeList list, MBeanContext context) {
		AxxEnum value = null;
		// Get administrative status
		Integer adminstatus = list.getIntegerValue(ATTR_ADMINSTATUS, null);
		// Get operational status
		Integer opstatus = list.getIntegerValue(ATTR_OP_STATUS, null);

		// Link status 2 selects the first mapping: admin 1 gives 1 and admin 2 gives 3, and any
		// other admin value leaves the result null.
		if (opstatus.intValue() == 2) {
			switch (adminstatus.intValue()) {
			case 1:
				value = new AxxEnum(1, "no.dravivio.im.TMN:ADMINISTRATIVE_VALUES");
				break;
			case 2:
				value = new AxxEnum(3, "no.dravivio.im.TMN:ADMINISTRATIVE_VALUES");
			}
		} else {
			// For any other link status, admin values 1 to 4 map to 2, 4, 5 and 6, so admin 3 with
			// link status 1 gives 5; admin values outside 1 to 4 return null.
			switch (adminstatus.intValue()) {
			case 1:
				value = new AxxEnum(2, "no.dravivio.im.TMN:ADMINISTRATIVE_VALUES");
				break;
			case 2:
				value = new AxxEnum(4, "no.dravivio.im.TMN:ADMINISTRATIVE_VALUES");
				break;
			case 3:
				value = new AxxEnum(5, "no.dravivio.im.TMN:ADMINISTRATIVE_VALUES");
				break;
			case 4:
				value = new AxxEnum(6, "no.dravivio.im.TMN:ADMINISTRATIVE_VALUES");
				break;
			}
		}
		return value;
	}

	@Override
	public void handleAttributesHook(AttributeList list) {
	}

	@Override
	public String[] getRequiredAttributes() {
		// These are the two attributes getAttribute looks up in the list it is given.
		return new String[] { ATTR_ADMINSTATUS, ATTR_OP_STATUS };
	}

}
