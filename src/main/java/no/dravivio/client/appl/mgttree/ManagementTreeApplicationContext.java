/*
 * Declares the ManagementTree window's context and which commands it offers. initialize registers
 * the named actions in ACTIONS, then adds command instances one by one.
 */
package no.dravivio.client.appl.mgttree;

import no.dravivio.client.appl.mgttree.cmd.Refresh;
import no.dravivio.client.appl.mgttree.cmd.Select;
import no.dravivio.client.appl.mgttree.cmd.SelectDefault;
import no.dravivio.client.appl.mgttree.cmd.SetActiveNE;
import no.dravivio.client.appl.mgttree.cmd.Stop;
import no.dravivio.client.appl.mgttree.cmd.Up;
import no.dravivio.client.gui.cmd.ContextSensitiveHelp;
import no.dravivio.client.gui.template.CommonWindowApplicationContext;

/**
 * Defines tree specific application context. This is default implementation
 * for Client tree.
 */
public class ManagementTreeApplicationContext
    extends CommonWindowApplicationContext {
    /**
     * ManagementTree.initUI passes this same array to its own initUI call, so a name added here
     * reaches both places.
     */
    public static final String[] ACTIONS =
        new String[] {
        "Close",
        "Stop",
        "Refresh",
        "Home",
    };

    /**
     * Create default application context for management tree.
     */
    public ManagementTreeApplicationContext() {
        // Ties the context id "ManagementTree" to the window class it creates.
        super("ManagementTree", ManagementTree.class);
    }

    public void initialize() {
        // Add component menu
        addActions(ACTIONS);

        add(new Up());

        add(new SetActiveNE());
        add(new Refresh());
        add(new Stop());
        add(new Select());
        add(new SelectDefault());
        add(new ContextSensitiveHelp());
    }
}
