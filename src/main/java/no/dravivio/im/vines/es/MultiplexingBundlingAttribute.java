/*
 * Maps three stored UNI indicator attributes to one UNI_BUNDLING enum and back. Each indicator
 * stores 1 for enabled and 2 for disabled. getAttribute folds the three indicators into a single
 * code from 0 to 4, testing them in a fixed priority order. setAttribute expands a code back into
 * the three indicators and writes them in one setAttributes call.
 */
package no.dravivio.im.vines.es;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.MBeanContext;
import no.dravivio.mgt.MOID;
import no.dravivio.mgt.customatt.AbstractCustomImplementation;
import no.dravivio.mgt.customatt.CustomAttributeGetter;
import no.dravivio.mgt.customatt.CustomAttributeSetter;

public class MultiplexingBundlingAttribute extends AbstractCustomImplementation
		implements CustomAttributeGetter, CustomAttributeSetter, IMConstants {

	protected static final String ATTS_SERVICE_MULTIPLEX = "ServiceMultiplexingIndicator";
	protected static final String ATTS_BUNDLING = "BundlingIndicator";
	protected static final String ATTS_ALL_TO_ONE = "AllToOneIndicator";

	/**
	 * These are the five UNI_BUNDLING codes. The names read in order: no multiplexing with
	 * one-to-one, bundling, or all-to-one, then multiplexing with one-to-one or bundling.
	 */
	private static int EV_UNIB__NO_SERVMULT_ONE_TO_ONE = 0;
	private static int EV_UNIB__NO_SERVMULT_BUNLDING = 1;
	private static int EV_UNIB__NO_SERVMULT_ALL_TO_ONE = 2;
	private static int EV_UNIB__SERVMULT_ONE_TO_ONE = 3;
	private static int EV_UNIB__SERVMULT_BUNLDING = 4;

	/**
	 * Stored indicator encoding, in which 1 is enabled and 2 is disabled.
	 */
	private static Integer disabled = new Integer(2);
	private static Integer enabled = new Integer(1);

	public MultiplexingBundlingAttribute() {
		super();
	}

	/**
	 * A value of 1 counts as enabled and anything else as off. Service multiplexing plus bundling
	 * wins first, then multiplexing alone, then bundling, then all-to-one. For example, smi=1,
	 * bi=2, atoi=1 gives 3, because all-to-one is never checked once multiplexing is set. All
	 * three off gives 0.
	 */
	public Object getAttribute(MOID moid, String attributeName,
			AttributeList requiredAttributes, MBeanContext context) {

		int enumVal = 0;
		String[] in_atts = this.getRequiredAttributes();

		// The indexes 0 to 2 follow the order returned by getRequiredAttributes, so that order
		// must not change.
		AxxEnum smi = (AxxEnum) requiredAttributes.getValue(in_atts[0]);
		AxxEnum bi = (AxxEnum) requiredAttributes.getValue(in_atts[1]);
		AxxEnum atoi = (AxxEnum) requiredAttributes.getValue(in_atts[2]);

		if (((Integer) smi.getValue()).intValue() == 1
				&& ((Integer) bi.getValue()).intValue() == 1) {
			enumVal = EV_UNIB__SERVMULT_BUNLDING;
		} else if (((Integer) smi.getValue()).intValue() == 1) {
			enumVal = EV_UNIB__SERVMULT_ONE_TO_ONE;
		} else if (((Integer) bi.getValue()).intValue() == 1) {
			enumVal = EV_UNIB__NO_SERVMULT_BUNLDING;
		} else if (((Integer) atoi.getValue()).intValue() == 1) {
			enumVal = EV_UNIB__NO_SERVMULT_ALL_TO_ONE;
		} else {
			enumVal = EV_UNIB__NO_SERVMULT_ONE_TO_ONE;
		}

		return new AxxEnum(enumVal, "UNI_BUNDLING");
	}

	/**
	 * Each known code writes all three indicators, with exactly one or two set to enabled. A code
	 * outside 0 to 4 matches no branch.
	 */
	public void setAttribute(MOID moid, String attributeName,
			Object attributeValue, MBeanContext context) {

		AxxEnum val = (AxxEnum) attributeValue;
		int selected = ((Integer) val.getValue()).intValue();
		AttributeList values = new AttributeList();

		if (selected == EV_UNIB__NO_SERVMULT_ONE_TO_ONE) {
			values.add(ATTS_SERVICE_MULTIPLEX, disabled);
			values.add(ATTS_ALL_TO_ONE, disabled);
			values.add(ATTS_BUNDLING, disabled);
		} else if (selected == EV_UNIB__NO_SERVMULT_BUNLDING) {
			values.add(ATTS_SERVICE_MULTIPLEX, disabled);
			values.add(ATTS_ALL_TO_ONE, disabled);
			values.add(ATTS_BUNDLING, enabled);
		} else if (selected == EV_UNIB__NO_SERVMULT_ALL_TO_ONE) {
			values.add(ATTS_SERVICE_MULTIPLEX, disabled);
			values.add(ATTS_BUNDLING, disabled);
			values.add(ATTS_ALL_TO_ONE, enabled);
		} else if (selected == EV_UNIB__SERVMULT_ONE_TO_ONE) {
			values.add(ATTS_BUNDLING, disabled);
			values.add(ATTS_ALL_TO_ONE, disabled);
			values.add(ATTS_SERVICE_MULTIPLEX, enabled);
		} else if (selected == EV_UNIB__SERVMULT_BUNLDING) {
			values.add(ATTS_ALL_TO_ONE, disabled);
			values.add(ATTS_SERVICE_MULTIPLEX, enabled);
			values.add(ATTS_BUNDLING, enabled);
		}

		// For an unmatched code, the list is empty and the empty list is still passed to
		// setAttributes.
		context.getResource().setAttributes(moid, values);
	}

	public String[] getRequiredAttributes() {
		return new String[] { ATTS_SERVICE_MULTIPLEX, ATTS_BUNDLING,
				ATTS_ALL_TO_ONE };
	}
}
