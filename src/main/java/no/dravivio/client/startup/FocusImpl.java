package no.dravivio.client.startup;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import no.dravivio.client.gui.Desktop;
import no.dravivio.common.Logger;

public class FocusImpl extends UnicastRemoteObject implements Focus {
    private Logger log = Logger.getLogger("client.startup.FocusImpl");

    public FocusImpl() throws RemoteException {
        super();
        log.debug("FocusImpl()");
    }

    public boolean ping() {
        log.debug("ping");
        return true;
    }

    public void setFocus() {
        log.debug("setFocus");

        Desktop d = Desktop.getInstance();
        if (d != null) {
            JFrame theFrame = (JFrame) d.getFrame();
            // A normal-state frame is iconified before the focus request, so that the following
            // requestFocus brings it back to the front; on Windows only, as elsewhere the window
            // manager iconifies it later, after it came back.
            if (theFrame.getState() == JFrame.NORMAL) {
                if (System.getProperty("os.name").startsWith("Windows")) {
                    theFrame.setState(JFrame.ICONIFIED);
                }
            }
            d.requestFocus();
        }

    }

    public void shutdown() throws RemoteException {
        log.debug("shutdown");

        // Disposal is passed to the Swing thread because RMI calls arrive on RMI threads.
        // Desktop.getInstance() is used there without a null check.
        Runnable doShutdown = new Runnable() {
            public void run() {
                Desktop.getInstance().dispose();
            }
        };
        SwingUtilities.invokeLater(doShutdown);
    }
}
