/*
 * Business rule tying the Weight attribute to the TrafficSched enum of the same context. The
 * constructor registers both names as sources and Weight as the destination. evaluate replaces an
 * integer weight of 0 with "NA" and reattaches the TrafficSched enum's own constraint as its
 * dynamic constraint. It turns the property state off for enum values 1 and 3 and leaves other
 * values untouched.
 */
package no.dravivio.im.vines.cos.rule;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxEnumConstraint;
import no.dravivio.common.val.AxxInteger;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.rule.AbstractDefaultRule;
import no.dravivio.mgt.rule.inf.IContextProvider;

public class TrafficSchedAndQueueMgmt extends AbstractDefaultRule {

	private static final String SOURCE = "TrafficSched";

	private static final String SINK = "Weight";

	private final String NA = "NA";

	public TrafficSchedAndQueueMgmt() {
		super(new String[] { SOURCE, SINK }, SINK);
	}

	/* (non-Javadoc)
	 * @see no.dravivio.mgt.rule.AbstractDefaultRule#evaluate(java.lang.Object, no.dravivio.mgt.AttributeList, no.dravivio.mgt.rule.inf.IContextProvider, java.lang.Object)
	 */
	public AttributeList evaluate(Object sourceContext, AttributeList list, IContextProvider callback, Object userData) {

		// look after the weigth
		Object value = list.getValue(SINK);

		// The exact-class check means subclasses of AxxInteger and other value types skip the
		// weight step entirely.
		if (value.getClass() == AxxInteger.class) {

			AxxInteger axxInteger = (AxxInteger) value;
			int weigth = axxInteger.value();

			if (weigth == 0) {
				propertyValueChange(sourceContext, NA, axxInteger, userData);
			}
		}

		// look after the rest
		AxxEnum axxEnum = (AxxEnum) list.getValue(SOURCE);
		AxxEnumConstraint axxEnumCon = (AxxEnumConstraint) axxEnum.getConstraint();
		axxEnum.setDynamicConstraint(axxEnumCon);

		switch (axxEnum.value()) {
			case 1:
				propertyStateChange(sourceContext, false, userData);
				break;
			case 3:
				propertyStateChange(sourceContext, false, userData);
				break;
		}

		return list;
	}
}
