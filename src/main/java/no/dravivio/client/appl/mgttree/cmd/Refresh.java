/*
 * Refreshes part of the management tree panel, using the parameter's path or, when that is empty,
 * the current selection, and refreshes the selected node again if it is the path just refreshed.
 */
package no.dravivio.client.appl.mgttree.cmd;

import no.dravivio.client.appl.mgttree.ManagementTreePanel;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.addressing.MOIDPath;
import no.dravivio.common.val.AxxString;

/**
 * Command for refreshing the management tree.
 *
 */
public class Refresh extends AxxAction {
	private static final long serialVersionUID = -7746175762978276301L;

	public Refresh() {
		super("Refresh", "$REFRESH", "Refresh.png", "$ManagementTree.REFRESH_DESCR",
			"F5", ' ');
	}

	public AxxResult execute(AxxParam p) {
		ManagementTreePanel t = appContext.get(ManagementTreePanel.class);
		MOIDPath path = null;
		// The cast requires callers to pass an OpenParam; its path defaults to an empty string,
		// which triggers the fallback to the selection.
		OpenParam op = (OpenParam) p;
		if(!op.path.value().equals(""))
			path = new MOIDPath(op.path.value());
		else
			path = t.getSelectedAddress();
		t.refresh(path,true);
		if(t.getSelectedAddress().equals(path))
			t.refreshSelected(false);
		
		return OK;
	}
	
	public static class OpenParam extends AxxParam {
		public AxxString path = AxxString.create("", null, "The path to refresh");
	}
}
