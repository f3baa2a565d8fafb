/*
 * Custom attribute getter that returns the stored SystemId byte array with a dynamic constraint
 * that ties its size to the SystemIdLen attribute. REQ_ATTS names both inputs so that they are
 * present in inAtts when getAttribute runs.
 */
package no.dravivio.im.vines.dcn;

import no.dravivio.common.val.ByteArray;
import no.dravivio.common.val.ByteArrayConstraint;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.customatt.AbstractCustomImplementation;
import no.dravivio.mgt.customatt.CustomAttributeGetter;

/**
 * Returns the OSI SystemId.
 * 
 */
public class OSISystemIdAttribute
	extends AbstractCustomImplementation
	implements CustomAttributeGetter {
	private static final String ATT_SYSID_LENGTH = "SystemIdLen";
	private static final String ATT_SYSID = "SystemId";
	private static final String[] REQ_ATTS = {
		ATT_SYSID,
		ATT_SYSID_LENGTH };

	public Object getAttribute(
		MOID moid,
		String attName,
		AttributeList inAtts,
		MBeanContext ctx) {
		ByteArray sysId = (ByteArray) inAtts.getValue(ATT_SYSID);
		Integer len = (Integer) inAtts.getValue(ATT_SYSID_LENGTH);
		// restrict the value to exactly the reported length
		ByteArrayConstraint constraint = new ByteArrayConstraint();
		// Min and max are the same value, so a length of 6 admits exactly 6 bytes and nothing
		// shorter or longer.
		constraint.setMinBytes(len);
		constraint.setMaxBytes(len);
		sysId.setDynamicConstraint(constraint);

		return sysId;
	}
	
	/* (non-Javadoc)
	 * @see no.dravivio.mgt.customatt.CustomAttributeGetter#getRequiredAttributes()
	 */
	public String[] getRequiredAttributes() {
		return REQ_ATTS;
	}

}
