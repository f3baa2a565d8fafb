/*
 * Reacts to changes of the DccMode attribute. While the mode is 4, the element is disabled and an
 * empty list comes back. For any other mode, the element is enabled and the mode comes back with a
 * constraint that no longer offers 4.
 */
package no.dravivio.im.vines.dcn.rule;

import no.dravivio.common.val.AxxEnum;
import no.dravivio.common.val.AxxEnumConstraint;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.rule.AbstractDefaultRule;
import no.dravivio.mgt.rule.inf.IContextProvider;

public class ManagementDccRule
extends AbstractDefaultRule
{
	private static final String SOURCE 		= "DccMode";
	private static final String DESTINATION = "DccMode";
	
	public ManagementDccRule()
	{
		super(new String[] { SOURCE }, DESTINATION);
		super.setReturnSynchronousResult(false);
	}

	public AttributeList evaluate(Object sourceContext, AttributeList list, IContextProvider callback, Object userData) 
	{
		AttributeList changedAttributes = new AttributeList();
		AxxEnum mode = (AxxEnum) list.getValue(SOURCE);
		if(mode.getValue().equals(4)) {

			propertyStateChange(sourceContext, false, userData);

		} else {

			// -- mode 4 is not selectable once another mode is active
			final AxxEnumConstraint constraint = (AxxEnumConstraint) mode.getConstraint().clone();
			// The removal works on a clone and is set only as the dynamic constraint, so the
			// constraint the enum carries keeps value 4.
			constraint.removeValue(4);
			mode.setDynamicConstraint(constraint);
			propertyStateChange(sourceContext, true, userData);
			changedAttributes.add(DESTINATION, mode);
		}

		return changedAttributes;
	}

}
