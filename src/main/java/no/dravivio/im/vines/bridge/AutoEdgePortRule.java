/*
 * Rule that depends on the Id attribute and governs AutoEdgePort. An Id label containing "pep"
 * disables the property through propertyStateChange; other labels cause no state change. It
 * returns the attribute list unchanged.
 */
package no.dravivio.im.vines.bridge;

import no.dravivio.client.util.GUIMOID;
import no.dravivio.mgt.AttributeList;
import no.dravivio.mgt.rule.AbstractDefaultRule;
import no.dravivio.mgt.rule.inf.IContextProvider;

public class AutoEdgePortRule extends AbstractDefaultRule
{
    private static final String ATTR_ID   = "Id";
    private static final String ATTR_AUTO_EDGE_PORT = "AutoEdgePort";

	public AutoEdgePortRule()
	{
		super(new String[] { ATTR_ID }, ATTR_AUTO_EDGE_PORT);
	}

	public AttributeList evaluate(Object sourceContext, AttributeList list, IContextProvider context, Object userData)
	{
        boolean fire_events = false;
        boolean enable_state = true;

        // Id must be a GUIMOID; a null value throws at getLabel.
        GUIMOID idMOID = (GUIMOID) list.getValue(ATTR_ID);
        String label = idMOID.getLabel();

        if (label.indexOf("pep") != -1)
        {
            fire_events = true;
            enable_state = false;
        }
        
        Object destCtx = sourceContext;

        if (fire_events)
        {
            propertyStateChange(destCtx, enable_state, userData);
        }

		return list;
	}

}
