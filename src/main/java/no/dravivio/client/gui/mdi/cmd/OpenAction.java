/*
 * MDI form of the template open command, calling the inherited open helper with true as its last
 * argument.
 */
package no.dravivio.client.gui.mdi.cmd;

import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;

public class OpenAction extends no.dravivio.client.gui.template.cmd.OpenAction {

	public AxxResult execute(AxxParam param) {		
		return open(appContext,param,true);			
	}
	
}
