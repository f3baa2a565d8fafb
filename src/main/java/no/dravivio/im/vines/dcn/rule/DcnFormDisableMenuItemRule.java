/*
 * Toggles a form element from a boolean source attribute. evaluate enables or disables the
 * element, then sets its value to an italic HTML message when it is disabled or to null when it is
 * enabled. handleAttributesHook must run before evaluate, because it sets the source name,
 * destination and message that evaluate reads.
 */
package no.dravivio.im.vines.dcn.rule;

import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.rule.AbstractDefaultRule;
import no.dravivio.mgt.rule.inf.IContextProvider;

public class DcnFormDisableMenuItemRule extends AbstractDefaultRule 
{

	private final static String PARAM_SOURCE = "checkatt";
	private final static String PARAM_DEST = "destination";
	private final static String PARAM_MSG = "errtxt";

	private String VAR_MSG = "";
	
	public DcnFormDisableMenuItemRule () {

		super.setReturnSynchronousResult(false);

	}

	public AttributeList evaluate(Object sourceContext, AttributeList list, 
			IContextProvider cxp, Object listener) {

		boolean enabled = false;

		// A null value leaves enabled false, so the element is disabled and shows the message.
		Boolean b = (Boolean) cxp.getValue(sourceContext, getSourceAttributeNames()[0]);
		if(b != null)
			enabled = b.booleanValue();

		// -- update enabled state
		propertyStateChange(sourceContext, enabled, listener);
		
		if(!enabled) {

			String msg = new String("<html><i> - "+VAR_MSG+"</i></html>");
			propertyValueChange(sourceContext, msg, null, listener);

		} else {

			propertyValueChange(sourceContext, null, null, listener);
		}

		return null;
	}

	public void handleAttributesHook(AttributeList list) {

		String src = (String) list.getValue(PARAM_SOURCE);
		String dest = (String) list.getValue(PARAM_DEST);

		setSourceAttNames(new String[]{src});
		setDestAttName(dest);
		
		VAR_MSG = (String) list.getValue(PARAM_MSG);
	}

}
