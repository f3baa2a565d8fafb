package no.dravivio.im.vines.eos;

import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.MOIDUtil;
import no.dravivio.mgt.customatt.AbstractCustomImplementation;
import no.dravivio.mgt.customatt.CustomAttributeGetter;

/**
 * Custom implementation of the LCAS operational mode attribute, as this is the one to
 * recognise as the master controller of lcas operational mode. In contrast tot this,
 * we now treat the vcg concatenation mode as the master controller of concatenation mode,
 * and use a custom override of this attribute to detect vcg concatenation.
 */
public class WANChannelLCASModeAttribute extends AbstractCustomImplementation
		implements CustomAttributeGetter {

	/**
	 * Needs no attributes of the channel, since the value is fetched from another object.
	 */
	private static final String[] REQ_ATTS = new String[0];
	private static final String ATTR_LCAS_OPER_MODE = "LcasOperationalMode";

	/**
	 * Read out the lcas operational mode from the LCAS object of the
	 * channel.
	 */
	public Object getAttribute(MOID moid, String att, AttributeList reqAtts,
			MBeanContext ctx) {	
		// Index parts 1 to 2 of the channel address the LCAS object under prefix 89.
		String idx = MOIDUtil.getIndexPart(moid,1,2);
		MOID lcasMoid = new MOID("no.dravivio.im.vines.eos.LCAS", "89:"+idx, moid.getResourceId());
		return (Integer) ctx.getResource().getAttribute(lcasMoid, ATTR_LCAS_OPER_MODE);
	}

	public String[] getRequiredAttributes() {
		return REQ_ATTS;
	}

}
