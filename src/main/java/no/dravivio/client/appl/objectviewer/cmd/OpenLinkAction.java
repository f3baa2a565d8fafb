package no.dravivio.client.appl.objectviewer.cmd;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.lang.CommonConstants;

/**
 * Action class that opens the selected link in the same window.
 */
public class OpenLinkAction extends AxxAction implements CommonConstants
{
    /**
     * Constructor.
     */
    public OpenLinkAction()
    {
        // The label, description and mnemonic are passed as "$"-prefixed keys rather than literal
        // text, unlike OpenLinkInNewWindowAction.
        super("OpenLink", "$EXPLORE", null, "$EXPLORE_DESCR", null, "$EXPLORE_OBJECT_MNEMONIC");
    }
      
    /**
     * Executes the action.
     *
     * @param param The parameters of the action
     *
     * @return The result of the execution
     */
    public AxxResult execute(AxxParam param) 
    {
    	// Does nothing itself and always reports OK; opening the link is left to whoever handles
    	// the action.
    	return OK;
    }

}
