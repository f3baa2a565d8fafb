package no.dravivio.client.startup;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;

import no.dravivio.client.gui.Desktop;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.rpc.AxxRpcException;
import no.dravivio.common.xlaunch.XLaunchPlugin;

/**
 * Abstract superclass for instancemanager plugins. The application XLaunchPlugin classes
 * should extend this class to reuse common functionality
 */
public abstract class ClientXLaunchPlugin extends XLaunchPlugin {

	/**
	 * Only "execute" is served. The argument Hashtable must be element 0 of params; any other type
	 * there gives fault 100.
	 */
	public Object call(final String method, Vector params) throws AxxRpcException {
		if ("execute".equals(method) == false) {
			throw new AxxRpcException(30,"Unknown method \""+method+"\"");
		}
		try {
			Hashtable p = (Hashtable)params.elementAt(0);
			String act = getArgumentParser().getAction(p);
			if ("shutdown".equals(act)) {
				// Disposal is handed to the invoke-later processor, so this call returns true
				// without waiting for the desktop to close.
				Runnable doShutdown = new Runnable() {
					public void run() {
						Desktop.getInstance().dispose();
					}
				};
				ApplicationRunner.getInvokeLaterProcessor().invokeLater(doShutdown);
				return new Boolean(true);
			}
			if ("focus".equals(act)) {
				setFocus(p);
				return new Boolean(true);
			}

			// Any other action, including none, is accepted only when ne or al is present and is
			// then handled like focus. Everything else gives fault 40.
			if (p.containsKey("ne") || p.containsKey("al")) {	
				/*
				 * if you provide an ne or al parameter, the desktop is brought to focus
				 */
				setFocus(p);
				return new Boolean(true);
			}
			else {
				// Default action when we don't know what...
				throw new AxxRpcException(40,"Unknown action \""+act+"\" in execute()");
			}

		}
		catch (ClassCastException ex) {
			throw new AxxRpcException(100,"Parameter mismatch in method \""+
				method+"\"");
		}
	}

	public void setFocus(Hashtable p) {
		Desktop d = Desktop.getInstance();
		// With no desktop instance nothing happens, yet the caller still receives true.
		if (d != null) {
			JFrame theFrame = (JFrame)d.getFrame();
			// On Windows a frame in normal state is iconified before focus is requested. Other
			// platforms and states go straight to requestFocus.
			if (theFrame.getState() == JFrame.NORMAL && 
				System.getProperty("os.name").startsWith("Windows")) {
				theFrame.setState(JFrame.ICONIFIED);		
			}
			d.requestFocus();

			//Update browse scope from the arguments sent (target, al, context, view)
			ApplicationRunner.getCommandLineProperties().putAll(p);
			DesktopService ds = (DesktopService)ServiceLocator.getInstance().lookup(
				"DesktopService",false);
			ds.setScope();
		} 
	}

}
