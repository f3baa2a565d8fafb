/*
 * Moves keyboard focus to the form components of one form element ID, optionally only those under
 * a given MOID context. The action takes the form model and form container from the application
 * context, gets every node the model holds for that ID, and asks the component of each matching
 * node to request focus.
 */
package no.dravivio.client.appl.formviewer.cmd;

import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.forms.AxxFormContainer;
import no.dravivio.client.gui.forms.AxxFormModel;
import no.dravivio.client.gui.forms.AxxFormNode;
import no.dravivio.common.val.AxxString;
import no.dravivio.mgt.MOID;

public class RequestFocusAction extends AxxAction {

	public AxxResult execute(AxxParam params) {
		RequestFocusParam p = (RequestFocusParam) params;
		AxxFormModel model = appContext.get(AxxFormModel.class);
		AxxFormNode[] nodes = model.getNodes(p.id.value());
		MOID moid = MOID.createMOID(p.moid.value());
		if (nodes != null) {
			AxxFormContainer form = appContext.get(AxxFormContainer.class);
			for (int i = 0; i < nodes.length; i++) {
				AxxFormNode node = nodes[i];
				// When createMOID returns null there is no context filter, and every node found
				// for the ID is asked for focus in turn. Otherwise only nodes whose MOID equals it
				// are used.
				if (moid == null || moid.equals(node.getMOID())) {
					form.getElement(node).getFormComponent(null, model, node, node.getValue()).requestFocus();
				}
			}
		}
		return OK;
	}

	public static class RequestFocusParam extends AxxParam {
		public AxxString moid = AxxString.create("", null, "The MOID context"); //$NON-NLS-1$//$NON-NLS-2$
		public AxxString id = AxxString.create("", null, "The form element ID"); //$NON-NLS-1$//$NON-NLS-2$
	}

}
