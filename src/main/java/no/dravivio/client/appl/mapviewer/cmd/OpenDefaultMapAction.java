/*
 * Opens the default map for a managed object. execute parses the MOID string from ViewMapParam and
 * asks the GV provider MBean, obtained through BSLookup, for that object's default map id. It then
 * runs a Viewer.Open command through the CommandManager, passing the map id and the MOID as a
 * query argument.
 */
package no.dravivio.client.appl.mapviewer.cmd;

import no.dravivio.bs.BSLookup;
import no.dravivio.bs.gvp.GVProviderMBean;
import no.dravivio.client.gui.action.AxxAction;
import no.dravivio.client.gui.action.AxxParam;
import no.dravivio.client.gui.action.AxxResult;
import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.common.Logger;
import no.dravivio.common.val.AxxString;
import no.dravivio.mgt.MOID;

public class OpenDefaultMapAction extends AxxAction {

	public OpenDefaultMapAction() {
		super("OpenDefaultMap", "Open Default Map", "", "View the default map for this NE", "", 'm');
	}

	public AxxResult execute(AxxParam params) {
		try {
            String moidString = ((ViewMapParam) params).moid.toString();
            MOID moid = MOID.createMOID(moidString);
            GVProviderMBean gvp = BSLookup.getGVPMBean();
            // Map id M and MOID string X give Viewer.Open(address:'M?moid=\'X\''), with the inner
            // quotes escaped by backslashes.
            String cmd = "Viewer.Open(address:'" + gvp.getDefaultMapId(moid) + "?" +
                    "moid" + "=\\'" + moidString + "\\'" + "')";
            CommandManager.getInstance().execute(cmd, null);
		} catch (Throwable t) {
            // Any failure is logged with the MOID and shown in a dialog, and OK is still returned.
            String msg = "Unable to open default map for selected object";
			Logger.getLogger().error(msg + " " + ((ViewMapParam) params).moid.toString(), t);
		    appContext.showErrorDialog(msg);
        }
		return OK;
	}

	public static class ViewMapParam extends AxxParam {

		public AxxString moid;

		public ViewMapParam() {
			moid = AxxString.create(null, null, "The MOID to view the default map for");
		}
	}

}
