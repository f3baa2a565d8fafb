package no.dravivio.client.appl.objectviewer.cmd;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;

/**
 * Action class that opens the selected link in a new window.
 */
public class OpenLinkInNewWindowAction extends AxxAction
{
    /**
     * Constructor.
     */
    public OpenLinkInNewWindowAction()
    {
        // Here the label and description are literal text and the mnemonic is given as a char.
        super("OpenLinkInNewWindow", "Open in New Window...", null, "Opens selected link in a new window", null, 'n');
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
    	// Always reports OK without doing anything here.
    	return OK;
    }

}
