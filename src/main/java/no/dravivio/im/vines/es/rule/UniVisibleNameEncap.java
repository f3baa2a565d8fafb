/*
 * Shows the Encapsulation property only while SwitchMode is 2 and hides it for any other
 * SwitchMode value, by handing the row context and user data to propertyVisibilityChange. No
 * values are changed and null is returned.
 */
package no.dravivio.im.vines.es.rule;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.mgt.Attribute;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.rule.AbstractDefaultRule;
import no.dravivio.mgt.rule.inf.IContextProvider;

/**
 * This rule is executed one way only; from SwitchMode change to Encapsulation change.
 */

public class UniVisibleNameEncap extends AbstractDefaultRule {

	private static final String ATTR_SWITCH_MODE = "SwitchMode";
	private static final String ATTR_ENCAPSULATION = "Encapsulation";

	public UniVisibleNameEncap() {
		super(new String[] { ATTR_SWITCH_MODE }, ATTR_ENCAPSULATION);
	}

	/**
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public AttributeList evaluate(Object sourceContext, AttributeList attributeList, IContextProvider callback, Object userData) {
		Attribute switchModeAtt = attributeList.getAttribute(ATTR_SWITCH_MODE);
		AxxEnum switchMode = (AxxEnum) switchModeAtt.getValue();
		// For example, SwitchMode 2 makes Encapsulation visible, while 1 or 3 hides it.
		switch (switchMode.value()) {
		case 2: // VISIBLE_NAME
			this.propertyVisibilityChange(sourceContext, true, userData);
			break;
		default:
			this.propertyVisibilityChange(sourceContext, false, userData);
			break;
		}
		return null;
	}

}
