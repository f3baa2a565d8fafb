/*
 * Makes a network element the current one: a MOID is taken from the given path, the selected
 * address or a MOID string, mapped to its network element through MgtUtil and stored as current,
 * then the tree's NE selection script runs and the menus are updated.
 */
package no.dravivio.client.appl.mgttree.cmd;

import java.util.List;

import no.dravivio.client.appl.mgttree.ManagementTree;
import no.dravivio.client.appl.mgttree.ManagementTreeConstants;
import no.dravivio.client.appl.mgttree.ManagementTreePanel;
import no.dravivio.client.gui.Desktop;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.gui.addressing.MOIDPath;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.val.AxxString;
import no.dravivio.mgt.MOID;

public class SetActiveNE extends AxxAction implements ManagementTreeConstants {
	
	private static final long serialVersionUID = -4472325578976962321L;

	public SetActiveNE() {				
		super("SetActiveNE", "$ManagementTree.SET_ACTIVE_NE", "Select.gif", "$ManagementTree.SET_ACTIVE_NE_DESCR", null, ' ');
	}
	
	public AxxResult execute(AxxParam params) {			
		ManagementTree view = appContext.get(ManagementTree.class);
		ManagementTreePanel panel = view.getManagementTreePanel();
		SetActiveNEParam p = (SetActiveNEParam) params;
		
		MOID moid = null;
		MOIDPath path = new MOIDPath(p.path.value());
		// An empty path falls back to the tree's selection, and the moid parameter is read only
		// when that is null too, so with a selection present the moid string is ignored.
		if (path.getSize() == 0) path = view.getSelectedAddress();
		
		if (path != null) {
			moid = path.getLast();			
		} else {
			String moidStr = p.moid.value();
			if (moidStr != null) moid = MOID.createMOID(moidStr);
		}
				
		if (moid != null) { 
			moid = MgtUtil.getInstance().getNe(moid);
			// When getNe gives null, the current NE, script and menus are left untouched.
			if (moid != null) {
				MgtUtil.getInstance().setCurrentNe(moid);
				List<String> script = view.getNeSelectScript();
				CommandManager.getInstance().executeScript(script, panel.getContextProvider());
				// Only a Desktop parent has its feature-dependent menus updated to match the newly
				// current NE.
				if(view.getDesktopParent() instanceof Desktop) {
					((Desktop)view.getDesktopParent()).updateFeatureDependentMenus();
				}
			}	
		}		
		return OK;
	}
	
	public static class SetActiveNEParam extends AxxParam {
		public AxxString path = AxxString.create(null, null, "The management tree path to the equipment");
		public AxxString moid = AxxString.create(null, null, "");
	}
}
