/*
 * Provides the single "Op" action for the fault management client: a parameter object names an
 * Alarm Processing Circuit to mount or unmount, and execute turns that name into a proxy for the
 * circuit and creates or deletes its management relations.
 */
package no.dravivio.client.appl.fm;

import no.dravivio.bs.BSLookup;
import no.dravivio.bs.fm.FaultManagerMBean;
import no.dravivio.bs.fm.apc.APCMBean;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.common.val.AxxString;
import no.dravivio.mgt.MOID;

public class FMAction extends AxxAction {
	
	/**
	 * Constructor
	 */
	public FMAction() {
		super("Op", "Op", "Executes an operation against the Fault Management Service");
	}
	/**
	 * Executes the action
	 */
	public AxxResult execute(AxxParam params) {
		// Any parameter object other than MgtParam fails this cast with a ClassCastException.
		MgtParam p = (MgtParam)params;
		String mount = p.mount.value();
		String unmount = p.unmount.value();
		// Mount is checked first, so when both fields are filled only the mount runs; when both
		// are empty nothing is called.
		if ( !mount.equals("") ){
			MOID apcMoid = new MOID("no.dravivio.bs.fm.apc.APC",mount,FaultManagerMBean.RID);
			APCMBean apc = (APCMBean)BSLookup.createProxy(apcMoid);
			apc.createManagementRelations();
		}else if( !unmount.equals("") ){
			MOID apcMoid = new MOID("no.dravivio.bs.fm.apc.APC",unmount,FaultManagerMBean.RID);
			APCMBean apc = (APCMBean)BSLookup.createProxy(apcMoid);
			apc.deleteManagementRelations();
		}
		return null;
	}

  /** Parameter class for the Op action */
  public static class MgtParam extends AxxParam {
  	/** String attribute */
  	public AxxString mount = AxxString.create("", null, "Mounts an Alarm Processing Circuit");
  	/** String attribute */
  	public AxxString unmount = AxxString.create("", null, "Unmounts an Alarm Processing Circuit");
  }
}
