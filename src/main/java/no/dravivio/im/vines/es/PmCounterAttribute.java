/*
 * Combines two counter attributes into one 64-bit value, the first as the high 32 bits and the
 * second as the low 32 bits. The names of the two source attributes come from the HighCounter and
 * LowCounter parameters.
 */
package no.dravivio.im.vines.es;

import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.customatt.AbstractCustomImplementation;
import no.dravivio.mgt.customatt.CustomAttributeGetter;

public class PmCounterAttribute extends AbstractCustomImplementation implements
		CustomAttributeGetter {

	private static final String PARAM_HIGH_COUNTER = "HighCounter";
	private static final String PARAM_LOW_COUNTER = "LowCounter";

	private String[] req_atts = null;
	/**
	 * 2^32, which shifts the high word into the upper half of the long.
	 */
	private static final long HIGH_MULTIPLIER = (long) (Math.pow(2, 32));

	public Object getAttribute(MOID moid, String attname,
			AttributeList reqAtts, MBeanContext context) {

		Number high = (Number) reqAtts.getValue(this.getRequiredAttributes()[0]);
		Number low = (Number) reqAtts.getValue(this.getRequiredAttributes()[1]);

		// For example, high=1 and low=5 give 4294967296 + 5 = 4294967301. A high value of 2^31 or
		// more wraps the signed long.
		return new Long(high.longValue() * HIGH_MULTIPLIER + low.longValue());
	}

	/**
	 * Resolves the parameter names once and caches them in req_atts, in the order high then low
	 * that getAttribute relies on.
	 */
	public String[] getRequiredAttributes() {
		if (req_atts == null) {
			AttributeList all_params = getParameterValues();
			String high = (String) all_params.getValue(PARAM_HIGH_COUNTER);
			String low = (String) all_params.getValue(PARAM_LOW_COUNTER);
			req_atts = new String[] { high, low };
		}
		return req_atts;
	}
}
