/*
 * Browser window built on Viewer that keeps the navigation toolbar's placement across sessions.
 * setConfig reads saved toolbar constraints stored under toolbars.Navigation, and the first open
 * afterwards re-adds the toolbar with those constraints; later opens keep the toolbar wherever it
 * currently sits. getConfig writes the current placement back. setParams opens an address taken
 * from the launch parameters. windowClosing cleans up each embedded viewer's application before
 * the window itself closes.
 */
package no.dravivio.client.appl.browser;

import no.dravivio.client.appl.viewer.ProtocolViewer;
import no.dravivio.client.appl.viewer.Viewer;
import no.dravivio.client.gui.ApplicationContext;
import no.dravivio.client.gui.DesktopWindow;
import no.dravivio.client.gui.ToolbarConstraints;
import no.dravivio.client.gui.addressing.Address;
import no.dravivio.client.gui.template.cmd.CloseAction;
import no.dravivio.common.Env;
import no.dravivio.common.IEnvParam;

/**
 * The browser window.
 *
 */
public class Browser extends Viewer implements IEnvParam
{
    private static final String NAVIGATION = "toolbars.Navigation";
    private ToolbarConstraints navConstraints;
    /**
     * Cleared only when stored constraints are actually applied, so if setConfig supplied none it
     * stays true and every open keeps the current placement.
     */
    private boolean first = true;

    /**
     * Constructor
     */
    public Browser()
    {
        docked = false;
    }

    /**
   	 * Initialize the user intereface
   	 */
    public void initUI()
    {
        super.initUI();

        getToolbarContainer().setMenuMergingEnabled(false);
    }
    
	public Address open(Address address) {
        // Captured before super.open because the toolbar is removed and re-added below, and this
        // preserves its current position on every open after the first.
        ToolbarConstraints constraints = navToolbar.getConstraints();
        
		super.open(address);
        
        // The toolbar is taken out and put back so the chosen constraints, stored or current, take
        // effect.
        getToolbarContainer().remove(navToolbar);
        if (current != null) {
            setTitle(current.getTitle());
        }
        
        // the stored configuration is only applied on the first open
        if (first && navConstraints != null) {
            constraints = navConstraints;
            first = false;
        }
        
        getToolbarContainer().add(navToolbar, constraints);
        return address;
	}
    
    public Env getConfig()
    {
        Env env = super.getConfig();
        // Saves the toolbar's live constraints, so the next setConfig restores whatever position
        // the user left it in.
        env.set(NAVIGATION, navToolbar.getConstraints().getEnv());
        return env;
    }

    public void setConfig(Env env)
    {
        super.setConfig(env);
        Env navEnv = env.getEnv(NAVIGATION);
        if (navEnv != null) {
            this.navConstraints = new ToolbarConstraints(navEnv);
        }
    }
    
    public Env getParams(Env params)
    {
        return null;
    }

    public void setParams(Env env)
    {
        if (env != null) {
            String address = env.getString("address");
            if (address != null) {
                handleAddress(new Address(address));
            }
        }
    }

    protected void updateAppContext(ApplicationContext context)
    {
        super.updateAppContext(context);
        // The cast assumes whatever is registered for CloseAction.class is a CloseAction; it is
        // then pointed at this window's own context.
        CloseAction closeAction = (CloseAction)context.getAction(CloseAction.class);
        if (closeAction != null) {
            closeAction.setApplicationContext(appContext);
        }
    }

    public void windowClosing() {
        // clean up the viewers' applications before closing
        ProtocolViewer[] viewers = mgr.getViewers();
        // Each viewer's application gets cleanUp and then windowClosing, in that order, before
        // super closes the browser itself; viewers with no application are skipped.
        for (int i = 0; i < viewers.length; i++) {
            DesktopWindow app = viewers[i].getApp();
            if (app != null) {
                app.cleanUp();
                app.windowClosing();
            }
        }
        super.windowClosing();
    }
    
}
