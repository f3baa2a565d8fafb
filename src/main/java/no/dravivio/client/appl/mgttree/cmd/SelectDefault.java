/*
 * Resets the management tree panel to its default path, taking the tree from the application
 * context and ignoring the parameters.
 */
package no.dravivio.client.appl.mgttree.cmd;

import no.dravivio.client.appl.mgttree.ManagementTree;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;

public class SelectDefault extends AxxAction {

	private static final long serialVersionUID = 7463738994579317560L;

	public SelectDefault() {				
		super("SelectDefault", "$ManagementTree.SELECT_DEFAULT", "Select.gif", "$ManagementTree.SELECT_DEFAULT_MNEMONIC", null, ' ');
	}
	
	public AxxResult execute(AxxParam params) {			
		ManagementTree view = appContext.get(ManagementTree.class);	
		view.getManagementTreePanel().setDefaultPath();					
		return OK;
	}

}
