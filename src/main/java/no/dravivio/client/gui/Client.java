package no.dravivio.client.gui;

import no.dravivio.client.util.MgtUtil;
import no.dravivio.common.ICleanUp;

/**
 * Where the client finds its files, and the start of a single application for a test run.
 */
public class Client {

    /** Folder of the client's resources (images, help, maps). */
    public static String resRoot = "../res/";

    /** Folder of the client's configuration files. */
    public static String configRoot = resRoot + "config/";

    /** Id of the desktop started; its configuration files are under configRoot/startupId. */
    public static String startupId;

    /** Releases what the client holds of the management services, once the desktop is gone. */
    public static ICleanUp cleanUp = new ICleanUp() {
        public void cleanUp() {
            // MgtUtil may never have been created; then there is nothing to release.
            if (MgtUtil.getInstance() != null)
                MgtUtil.getInstance().cleanUp();
        }
    };

    public static void preInit() {
        ClientUtil.preInit();
    }

    /**
     * Initializes the client with other folders or desktop id; null keeps the current value.
     */
    public static void preInit(String resRoot, String configRoot, String startupId) {
        // A new resRoot does not move configRoot, which was fixed from the default at class load;
        // pass both to move both.
        if (resRoot != null)
            Client.resRoot = resRoot;
        if (configRoot != null)
            Client.configRoot = ClientUtil.configRoot = configRoot;
        if (startupId != null)
            Client.startupId = startupId;
        // Runs even when all three arguments are null.
        preInit();
    }

    public static DesktopWindow runApplication(Class windowClass) {
        return runApplication(windowClass, null);
    }

    /**
     * Runs the application of the window class in a frame; closing it ends the program.
     * @param name the window id, null for the application id
     */
    public static DesktopWindow runApplication(Class windowClass, String name) {
        // The application id is the simple class name: a.b.FooWindow gives FooWindow.
        String appId = windowClass.getName().substring(windowClass.getName().lastIndexOf('.') + 1);
        DesktopWindow dw = ApplicationManager.getInstance().runApplication(appId, name, null);
        // A null window means nothing was run; the null is passed on.
        if (dw != null)
            dw.setExitOnClose(true);
        return dw;
    }
}
