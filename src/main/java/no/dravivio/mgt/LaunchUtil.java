package no.dravivio.mgt;

import no.dravivio.common.PluginContainer;
import no.dravivio.common.PluginManager;

/**
 * Utility class that loads and launches the StartupPlugin at the
 * appropriate times
 */

public class LaunchUtil {
    /**
     * @param stage      Stage in launching of Management
     * @param parameters Parameters. Can vary according to the stage
     */
    public static void executeCode(int stage, Object parameters) throws Exception {
        // The container is looked up on every call, so each stage resolves the startup plugin
        // afresh.
        PluginContainer ctr = PluginManager.getInstance().
                getPluginContainer("StartupCodeExecution",
                        IStartupCodeExecutionPlugin.class.getName(),
                        null,
                        "*.startup.plugins");

        // With no startup plugin configured the call does nothing, for every stage.
        IStartupCodeExecutionPlugin plugin = (IStartupCodeExecutionPlugin) ctr.getPlugin("StartupCodeExecution");
        if (plugin != null) {
            // Stages outside 1 to 6 are ignored without error; only stage 1 requires the
            // parameters to be a MOID, and a different type fails the cast.
            switch (stage) {
                case IStartupCodeExecutionPlugin.preLogon: // pre-logon
                    plugin.preLogon((MOID) parameters);
                    break;

                case IStartupCodeExecutionPlugin.preDesktop: // pre-desktop
                    plugin.preDesktop(parameters);
                    break;

                case IStartupCodeExecutionPlugin.postDesktop: // post-desktop
                    plugin.postDesktop(parameters);
                    break;

                case IStartupCodeExecutionPlugin.shutdown: // shutdown
                    plugin.shutDown(parameters);
                    break;

                case IStartupCodeExecutionPlugin.preLogin: // pre-login
                    plugin.preLogin(parameters);
                    break;

                case IStartupCodeExecutionPlugin.preLogout: // pre-logout
                    plugin.preLogout(parameters);
                    break;
            }
        }
    }
}
