/*
 * Hides FlowClassification while SwitchMode is 2 and shows it for every other value, through
 * propertyVisibilityChange on the row context; it returns null.
 */
package no.dravivio.im.vines.es.rule;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.rule.AbstractDefaultRule;
import no.dravivio.mgt.rule.inf.IContextProvider;

public class UniVisiblenameRule extends AbstractDefaultRule {
	private static final String ATTR_SWITCH_MODE = "SwitchMode";
	private static final String ATTR_FLOW_CLASSIFICATION = "FlowClassification";

	public UniVisiblenameRule() {
		super(new String[] { ATTR_SWITCH_MODE }, ATTR_FLOW_CLASSIFICATION);
	}

	/**
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public AttributeList evaluate(Object sourceContext, AttributeList attributeList, IContextProvider callback, Object userData) {
		Attribute switchModeAtt = attributeList.getAttribute(ATTR_SWITCH_MODE);
		AxxEnum switchMode = (AxxEnum) switchModeAtt.getValue();
		// This is the opposite of UniVisibleNameEncap: with SwitchMode 2, Encapsulation is shown
		// and FlowClassification hidden, and any other value swaps them.
		switch (switchMode.value()) {
		case 2: // VISIBLE_NAME
			this.propertyVisibilityChange(sourceContext, false, userData);
			break;
		default:
			this.propertyVisibilityChange(sourceContext, true, userData);
			break;
		}
		return null;	
	}

}
