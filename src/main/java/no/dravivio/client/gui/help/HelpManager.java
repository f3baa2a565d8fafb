package no.dravivio.client.gui.help;

import no.dravivio.client.gui.addressing.Address;
import no.dravivio.common.Env;
import no.dravivio.mgt.MOID;

/**
 * Finds the context sensitive help of what a window shows. The help table is the
 * <code>help</code> entry of the program environment: it maps help ids, object class names,
 * address protocols and context ids to help commands (an address, or a command to execute).
 */
public class HelpManager {

    private static HelpManager instance = null;

    /**
     * Creates the help manager if it does not exist.
     */
    public static void create() {
        // Later calls keep the first manager. getInstance returns null until create has run.
        if (instance == null) {
            instance = new HelpManager();
        }
    }

    /**
     * @return the help manager; must be created using "create" first
     */
    public static HelpManager getInstance() {
        return instance;
    }

    /**
     * Looks up the help id, then the object's class, then the address protocol, then the
     * context id.
     * @return the help command of the first one in the help table, or null if none is
     */
    public String getHelp(Address address, String help, MOID moid, String contextId) {
        // The first match wins: a help id beats the class, the class beats the protocol, and the
        // protocol beats the context id. For example, a class entry hides the entry of the
        // address's protocol.
        String cmd = lookup(help);
        if (cmd == null && moid != null) {
            cmd = lookup(moid.getClassname());
        }
        if (cmd == null && address != null) {
            cmd = lookup(address.getProtocol());
        }
        if (cmd == null) {
            cmd = lookup(contextId);
        }
        return cmd;
    }

    private String lookup(String key) {
        // The table is read on every lookup, so changes to the environment's help entry apply at
        // once. A null key or a missing table gives no match.
        Env table = Env.getInstance().getEnv("help");
        if (key == null || table == null) {
            return null;
        }
        return table.getString(key);
    }
}
