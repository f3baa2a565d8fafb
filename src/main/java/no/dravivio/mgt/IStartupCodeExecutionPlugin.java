package no.dravivio.mgt;

import no.dravivio.common.IPlugin;

/**
 * Extension point for executing custom code while the application initializes and shuts down.
 *
 */
public interface IStartupCodeExecutionPlugin extends IPlugin {

    /**
     * This plugin's ID.
     *
     */
    public final static String startupCodeExecutionId = "StartupCodeExecution";

    /**
     * Identifies the preLogon phase.
     *
     */
    public final static int preLogon = 1;

    /**
     * Identifies the preDesktop phase.
     *
     */
    public final static int preDesktop = 2;

    /**
     * Identifies the postDesktop phase.
     *
     */
    public final static int postDesktop = 3;

    /**
     * Identifies the shutDown phase.
     *
     */
    public final static int shutdown = 4;

    /**
     * Identifies the preLogin phase.
     *
     */
    public final static int preLogin = 5;

    /**
     * Identifies the preLogout phase.
     *
     */
    public final static int preLogout = 6;

    /**
     * Allows custom code to be executed before logon.
     *
     * @param mid   The MOID passed to the plugin
     *
     * @throws Exception   If something goes wrong
     */
    void preLogon(MOID mid) throws Exception;

    /**
     * Allows custom code to be executed before the desktop is initialized.
     *
     * @param context   The initialization context
     *
     * @throws Exception   If something goes wrong
     */
    void preDesktop(Object context) throws Exception;

    /**
     * Allows custom code to be executed before login.
     *
     * @param context   The initialization context
     *
     * @throws Exception   If something goes wrong
     */
    void preLogin(Object context) throws Exception;

    /**
     * Allows custom code to be executed before logout.
     *
     * @param context   The initialization context
     */
    void preLogout(Object context);

    /**
     * Allows custom code to be executed after the desktop phase.
     *
     * @param context   The initialization context
     *
     * @throws Exception   If something goes wrong
     */
    void postDesktop(Object context) throws Exception;

    /**
     * Allows custom code to be executed on shutdown.
     *
     * @param context   The initialization context
     *
     */
    void shutDown(Object context);
}
