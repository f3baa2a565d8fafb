package no.dravivio.client.gui;

import javax.swing.SwingUtilities;

import no.dravivio.client.gui.action.CommandManager;
import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.Env;
import no.dravivio.common.Logger;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.as.ServiceLocator;
import no.dravivio.common.as.ServiceStarter;
import no.dravivio.common.resource.ResourceService;
import no.dravivio.common.resource.TemplateResource;
import no.dravivio.mgt.MOID;

/**
 * Start and end of the client, and the selections asked for on the command line.
 */
public class ClientUtil {

    private static Logger log = Logger.getLogger("client.gui.ClientUtil");

    /** Folder of the client's configuration files. */
    public static String configRoot = Client.configRoot;

    /**
     * Sets up what the windows need before the first one is shown: the environment and the
     * repository the configuration files are read into.
     */
    public static void preInit() {
        // Called only so the environment exists before anything reads it.
        Env.getInstance();
        ResourceService.getInstance().addResource("RepositoryObject", TemplateResource.getInstance());
    }

    /**
     * Shuts the services down (which logs out) and ends the program, once the tasks already handed
     * to the invoke-later processor (the windows' settings being saved) have run.
     */
    public static void exit() {
        ApplicationRunner.getInvokeLaterProcessor().invokeLater(new Runnable() {
            public void run() {
                try {
                    // With no starter, shutdown is skipped, but the program still exits.
                    ServiceStarter starter = (ServiceStarter) ServiceLocator.getInstance().lookup("ServiceStarter", false);
                    if (starter != null)
                        starter.shutdown();
                } catch (Exception e) {
                    log.error("Shutdown failed", e);
                }
                // Reached even when shutdown throws, once the failure has been logged.
                System.exit(0);
            }
        });
    }

    private static void execute(String command) {
        if (log.isDebugEnabled())
            log.debug("execute: " + command);
        CommandManager.getInstance().execute(command, null);
    }

    /**
     * Runs the command once the event queue is through; at start the tree asks for views before
     * the desktop has docked the viewer and the notification list.
     */
    private static void executeLater(final String command) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                execute(command);
            }
        });
    }

    /**
     * Selects the default root in the management tree.
     */
    public static void selectDefaultRoot() {
        execute("ManagementTree.SelectDefault");
    }

    /**
     * Selects a network element in the management tree.
     * @param ne the object id of the element, or its IP address
     * @param type the object type, null for any
     */
    public static void selectTarget(String ne, String type) {
        MOID moid = toMOID(ne);
        // An id that is neither an object id nor a known IP falls back to the default root, so the
        // tree still has a selection.
        if (moid == null) {
            log.warn("Unknown target: " + ne);
            selectDefaultRoot();
            return;
        }
        // Builds ManagementTree.Select(moid:'X', type:'T'); the type part is left out when null.
        execute("ManagementTree.Select(moid:'" + moid + "'" + (type != null ? ", type:'" + type + "'" : "") + ")");
    }

    /**
     * Selects the object of the context in the management tree and opens the view of it.
     * @param context the object id
     * @param view the viewer protocol to show it with, null for the tree selection only
     * @return true if there was a context to select
     */
    public static boolean setContextAndView(String context, String view) {
        if (context == null)
            return false;
        // The selection runs now, and the view opens only after the queued events.
        execute("ManagementTree.Select(moid:'" + context + "')");
        if (view != null)
            executeLater("Viewer.Open(address:'" + view + "://" + context + "')");
        return true;
    }

    /**
     * Limits the notification list to a network element and selects an alarm in it.
     * @param ne the object id or IP address of the element, null for no scope
     * @param alarm the alarm id, null for none
     */
    public static void setScopeAndAlarm(String ne, String alarm) {
        if (ne != null) {
            MOID moid = toMOID(ne);
            // An element that resolves to no object id gives no scope and no warning; the alarm is
            // still selected.
            if (moid != null)
                executeLater("NotificationList.NeScope(ne:'" + moid + "')");
        }
        if (alarm != null)
            executeLater("NotificationList.SelectAlarm(id:'" + alarm + "')");
    }

    private static MOID toMOID(String ne) {
        // Object ids are taken as given. Anything else is looked up as an IP, which needs MgtUtil
        // to exist.
        if (MOID.isMOID(ne))
            return MOID.createMOID(ne);
        return MgtUtil.getInstance() != null ? MgtUtil.getInstance().getMOIDWithIP(ne) : null;
    }
}
