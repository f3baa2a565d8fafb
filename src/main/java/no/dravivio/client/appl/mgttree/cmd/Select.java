/*
 * Selects a node in the management tree from a MOID string, optionally replacing it with the id of
 * the device or bridge found for it, and can then run the tree's refresh of the selection.
 */
package no.dravivio.client.appl.mgttree.cmd;

import no.dravivio.bs.BSLookup;
import no.dravivio.client.appl.mgttree.ManagementTree;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.common.val.AxxString;
import no.dravivio.mgt.MOID;

/**
 * Command for selecting a node.
 *
 */
public class Select extends AxxAction {
	
	private static final long serialVersionUID = -7031723454656401613L;
	
	public Select() {
		super("Select", "$SELECT", "Select.gif", "$ManagementTree.SELECT_DESCR", null, ' ');
	}

	public AxxResult execute(AxxParam params) {
		ManagementTree view = appContext.get(ManagementTree.class);
		SelectParam p = (SelectParam) params;
		
		MOID m = MOID.createMOID(p.moid.value());
		// Only the types device and bridge are mapped through BSLookup; a null or any other type
		// keeps the MOID as given.
		if(p.type.value() != null) {
			String ts = p.type.value();
			if ("device".equals(ts)) {
				m = BSLookup.getDevice(m).getId();
			} else if ("bridge".equals(ts)) {
				m = BSLookup.getBridge(m).getId();
			}
		} 
        
		view.setSelectedMoid(m);
		
		// Boolean.valueOf gives TRUE only for the string true in any letter case, so a null or
		// other trigger value skips the refresh.
		if (Boolean.valueOf(p.trigger.value()) == Boolean.TRUE) {
			view.refreshSelected(false);
		}
        
	  return OK;
    }
	
    /**
	 * The parameters for the selection. 
	 */
	public static class SelectParam extends AxxParam {
		public AxxString moid = AxxString.create(null, null, "MOID of the node to be selected");
		public AxxString type = AxxString.create(null, null, "Object type (device,bridge,etc)");
		public AxxString trigger = AxxString.create(null, null, "Whether the selection-script will be triggered or not");
	}
}
