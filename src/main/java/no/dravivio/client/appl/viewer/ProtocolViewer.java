/*
 * Binds one viewer id and command to a Protocol and creates the desktop window that shows them.
 * createApp starts the application through ApplicationManager and ties it to the parent window's
 * status and addressing. The two-argument form keeps the result in app, which getApp and
 * ProtocolManager.cleanUp later read.
 */
package no.dravivio.client.appl.viewer;

import no.dravivio.client.gui.ApplicationManager;
import no.dravivio.client.gui.ClosePane;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.common.Env;

public class ProtocolViewer {
	
	private Protocol protocol;
	private String cmd;
	private String id;
	private DesktopWindow app;
	
	public static final String APP_PROTOCOL = "app://";

	
	public ProtocolViewer(Protocol protocol, String id, String cmd) {
		this.protocol = protocol;
		this.id = id;
		this.cmd = cmd;
	}

	public DesktopWindow createApp(DesktopWindow parent, boolean docked) {
		// Only this form stores the window; the three-argument form just returns it.
		return app = createApp(parent, id, docked);
	}
	
	public DesktopWindow createApp(DesktopWindow parent, String id, boolean docked) {
		DesktopWindow app = null;
		try {
        Env env = new Env();
        if (docked) {
          env.set("window", "docked");
          env.set("titled", "true");
        }
        if (id.startsWith(APP_PROTOCOL)) {
          Address adr = new Address(id);
          id = adr.getPath();
        }
			  app = ApplicationManager.getInstance().runDesktopApplication(parent, id, null, null, env);
        app.setDesktopParent(parent);
        app.setStatus(parent.getStatus());
			  app.addAppFocus(app.getContentPane(), true);
			  app.setAddressable(parent);
        app.setStatus(parent.getStatus());
        try {
          ClosePane closePane = getClosePane();
          closePane.getCloseButton().setVisible(false);
        } catch (Throwable t) {
                //ignore  
        }

		} catch (Exception e) {
			// Failures are printed and swallowed: the caller gets null, or the window if it was
			// created before the failure.
			e.printStackTrace();
		}
		return app;
	}
	
	
	public DesktopWindow getApp() {
		return app;
	}
	
	public String getCmd() {
		// A viewer with no configured command, such as one created for an alias, runs Open.
		if (cmd == null) {
			return "Open";
		} else {
		  return cmd;
    }
	}
	
	public String getId() {
		return id;
	}
	
	public Protocol getProtocol() {
		return protocol;
	}
	
	public void setCmd(String cmd) {
		this.cmd = cmd;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setProtocol(Protocol protocol) {
		this.protocol = protocol;
	}
	
	public String toString() {
		return "ProtocolViewer[id: " + id + "]";
	}


    public ClosePane getClosePane() {
      try {
        // The content pane's grandparent is expected to be the ClosePane; a null app or another
        // container type yields null.
        return (ClosePane)app.getContentPane().getParent().getParent();        
      } catch (Throwable t) {
        return null;    
      }
    }
}
