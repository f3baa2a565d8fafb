/*
 * Refreshes one tree node and then its nodes in the model as an application operation, keeping the
 * Stop action enabled for that time so the work can be cancelled.
 */
package no.dravivio.client.appl.mgttree.op;

import no.dravivio.client.appl.mgttree.MOIDTreeNode;
import no.dravivio.client.appl.mgttree.ManagementTreeModel;
import no.dravivio.client.appl.mgttree.cmd.Stop;
import no.dravivio.client.gui.AppOperation;
import no.dravivio.client.gui.ApplicationContext;

/**
 * Operation for expanding a node in a management tree background thread.
 *
 */
public class ExpandOp extends AppOperation {
	MOIDTreeNode node;
	ManagementTreeModel model;
	ApplicationContext context;
	
	public ExpandOp(MOIDTreeNode node, ApplicationContext context, ManagementTreeModel model) {
		this.node = node;
		this.context = context;
		this.model = model;
	}
	
	@Override
	public Object execute() {
		context.setActionEnabled(Stop.class, true);
		model.refresh(node);
		model.refreshNodes(node);
		// Stop is disabled again once both refreshes return.
		context.setActionEnabled(Stop.class, false);
		return SUCCESS;
	}
}
