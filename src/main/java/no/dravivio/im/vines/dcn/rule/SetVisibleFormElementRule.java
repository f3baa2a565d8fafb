/*
 * Shows or hides one form element chosen by name. evaluate takes the first context whose string
 * form contains the configured context text, then applies the boolean expression's result to that
 * context's visibility.
 */
package no.dravivio.im.vines.dcn.rule;

import no.dravivio.im.vines.IMC;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.rule.AbstractExpressionRule;
import no.dravivio.mgt.rule.inf.IContextProvider;

public class SetVisibleFormElementRule 
extends AbstractExpressionRule 
implements IMC
{

	private String CONTEXT = "";


	public SetVisibleFormElementRule () {
		setReturnSynchronousResult(false);
	}

	public AttributeList evaluate(Object sourceContext, AttributeList list, 
			IContextProvider cxp, Object listener) {


		Object targetContext = null;
		if(CONTEXT != null) {

			Object[] contexts = cxp.getContexts();

			for(int i = 0 ; i < contexts.length ; i++) {

				String moid = contexts[i].toString();
				if(moid.indexOf(CONTEXT) > 0) {

					targetContext = contexts[i];
					break;
				}
			}
		}

		// The expression is evaluated even when no context matched; in that case its result is
		// dropped and no visibility changes.
		boolean visible = evaluateBooleanExpression(list);
		
		if(targetContext != null) {

			propertyVisibilityChange(targetContext, visible, listener);
		}	
		return null;
	}

	public void handleAttributesHook(AttributeList list) {

		super.handleAttributesHook(list);

		CONTEXT = (String) list.getValue("context");
	}

}
