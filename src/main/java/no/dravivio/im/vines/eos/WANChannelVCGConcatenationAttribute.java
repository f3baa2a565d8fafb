package no.dravivio.im.vines.eos;

import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.customatt.AbstractCustomImplementation;
import no.dravivio.mgt.customatt.CustomAttributeGetter;

/**
 * Custom implementation of the concatenation attribute, reading the
 * concatenation mode of the vcg the channel belongs to, as the vcg is the
 * master controller of concatenation mode.
 */
public class WANChannelVCGConcatenationAttribute extends AbstractCustomImplementation
		implements CustomAttributeGetter {

	/**
	 * Empty, since the value comes from the VC group rather than the channel.
	 */
	private static final String[] REQ_ATTS = new String[0];
	private static final String ATTR_CONCATENATION = "Concatenation";

	/**
	 * Read out the concatenation mode from the VC group of the channel.
	 */
	public Object getAttribute(MOID moid, String attName, AttributeList reqAtts,
			MBeanContext ctx) {	
		// Index parts 1 to 2 of the channel address the VC group under prefix 190.
		String idx = MOIDUtil.getIndexPart(moid,1,2);
		MOID vcgMoid = new MOID("no.dravivio.im.vines.eos.VCGroup", "190:"+ idx, moid.getResourceId());
		return (Integer) ctx.getResource().getAttribute(vcgMoid, ATTR_CONCATENATION);
	}

	public String[] getRequiredAttributes() {
		return REQ_ATTS;
	}

}
