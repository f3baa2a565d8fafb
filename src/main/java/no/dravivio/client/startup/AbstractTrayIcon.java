/*
 * Shows a status icon in the Windows system tray for the running product. It loads a native
 * library from one of two relative paths and does not create a second icon when one already runs
 * under the same product name. It also builds a one-item popup whose Shutdown entry stays disabled
 * until setStatus reports RUNNING. setStatus then changes the tooltip and draws an overlay image
 * onto the base icon. Subclasses supply the base icon path and the shutdown action. Any failure
 * during construction is logged and leaves trayIcon null, which setStatus checks, so the
 * application keeps running without a tray.
 */
package no.dravivio.client.startup;

import com.jeans.trayicon.TrayIconPopup;
import com.jeans.trayicon.TrayIconPopupSimpleItem;
import com.jeans.trayicon.WindowsTrayIcon;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import no.dravivio.client.gui.AxxOverlayIcon;
import no.dravivio.common.Logger;
import no.dravivio.common.as.ApplicationRunner;
import no.dravivio.common.as.ApplicationStatus;
import no.dravivio.common.as.ServiceProfile;
import no.dravivio.common.build.Release;
import no.dravivio.common.resource.ImageResource;
import no.dravivio.common.resource.ResourceService;

/**
 * Implements the ApplicationStatus callback through setStatus, using that interface's INIT,
 * RUNNING, FAILED and SHUTTING_DOWN constants.
 */
public abstract class AbstractTrayIcon implements ApplicationStatus {
    private static Logger log = Logger.getLogger();

    private static String iconPath = "../res/images/icons/";
    /**
     * The overlay paths go unchanged to ResourceService.getImage and are not joined with iconPath;
     * subclasses can replace them by overriding the getters.
     */
    private static String initOverlayPath = "overlay/hourglass.gif";
    private static String failedOverlayPath = "overlay/redcross.gif";
    private static String shutdownOverlayPath = "overlay/gear.gif";

    /**
     * Stays null when construction fails or returns early, and setStatus uses that as its guard;
     * icon and shutdownItem are set only on the same successful path.
     */
    private WindowsTrayIcon trayIcon;
    private AxxOverlayIcon icon;
    private TrayIconPopupSimpleItem shutdownItem;

    public AbstractTrayIcon() {

        try {
            String prodName = getProductName();

            // Jar installation
            File path = new File("../lib/ext/TrayIcon12.dll");

            if (path.exists()) {
                // System.load requires an absolute path name, hence the canonical path of the
                // relative file.
                System.load(path.getCanonicalPath());
            } else {
                log.debug("Could not find dll " + path.getPath());

                // Fall back to the native library folder
                path = new File("../lib/ext/native/TrayIcon12.dll");
                if (path.exists()) {
                    System.load(path.getCanonicalPath());
                } else {
                    // When neither file exists nothing is loaded, and any error from the native
                    // calls below ends in the Throwable handler at the bottom.
                    log.debug("Could not find dll " + path.getPath());
                }
            }

            // If there already is a tray icon running for this product, it should find it and quit
            if (WindowsTrayIcon.isRunning(prodName)) {
                log.error("Tray icon for " + prodName + " already running");
                // Returning here leaves trayIcon null, so every later setStatus call on this
                // instance does nothing.
                return; // Break execution. Exit the rest.
            }

            // Initial LnF setting
            try {
                // Set before the popup and any confirmation dialog are created; failing only costs
                // the look, so it is merely warned about.
                UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
            } catch (Exception ex) {
                log.warn("Unable to set desired LnF");
            }

            // Init and set up user interface
            WindowsTrayIcon.initTrayIcon(prodName);

            // getImage returns null when the resource is missing, and that null is handed to
            // AxxOverlayIcon unchanged.
            Image baseImage = getImage(getBaseIconPath());

            icon = new AxxOverlayIcon(baseImage, null, 0);
            trayIcon = new WindowsTrayIcon(icon.getImage(), 16, 16);

            TrayIconPopup popup = new TrayIconPopup();
            shutdownItem = new TrayIconPopupSimpleItem("&Shutdown");
            // Enabled only when setStatus receives RUNNING; no later status disables it again.
            shutdownItem.setEnabled(false);
            shutdownItem.setDefault(true);
            shutdownItem.addActionListener(getShutdownListener());
            popup.addMenuItem(shutdownItem);
            trayIcon.setPopup(popup);
            trayIcon.setVisible(true);

            // A shutdown hook that releases the tray icon when the VM is shutting down
            Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run() {
                    WindowsTrayIcon.cleanUp();
                }
            });

        } catch (Throwable t) {
            // The lack of a tray icon should not cause the client to fail running normal headless.
            log.debug("Will not start tray icon", t);
        }
    }

    /**
     * INIT, FAILED and SHUTTING_DOWN each set a suffixed tooltip and an overlay. RUNNING enables
     * Shutdown and uses the plain product name with a null overlay. An unknown status leaves text
     * null, so nothing is changed.
     */
    public void setStatus(int status) {

        String prodName = getProductName();

        if (trayIcon != null) {   // Could become null if not able to initialize the tray icon

            String text = null;
            Image overlay = null;

            switch (status) {
                case INIT:
                    text = prodName + " (init...)";
                    overlay = getImage(getInitOverlayPath());
                    break;
                case RUNNING:
                    shutdownItem.setEnabled(true);
                    text = prodName;
                    break;
                case FAILED:
                    text = prodName + " (failed!)";
                    overlay = getImage(getFailedOverlayPath());
                    break;
                case SHUTTING_DOWN:
                    text = prodName + " (shutting down...)";
                    overlay = getImage(getShutdownOverlayPath());
                    break;
            }

            if (text != null) {
                trayIcon.setToolTipText(text);
                // Both the tooltip and the redrawn 16x16 image are applied together for every
                // recognised status, including RUNNING with its null overlay.
                icon.setOverlayImage(overlay, 3);
                try {
                    trayIcon.setImage(icon.getImage(), 16, 16);
                } catch (Exception e) {
                    log.error("Failed updating tray icon", e);
                }
            }
        }
    }

    /**
     * Creates the ResourceService and registers the image resource on first use. It logs and
     * returns null for a path the service cannot find.
     */
    private Image getImage(String path) {
        if (!ResourceService.isCreated()) {
            ResourceService.create();
            ResourceService.getInstance().addResource(ImageResource.ID, new ImageResource());
        }

        ImageIcon imageIcon = ResourceService.getInstance().getImage(path);
        if (imageIcon == null) {
            log.warn("Not able to find image:'" + path + "'");
            return null;
        }
        return imageIcon.getImage();
    }

    /**
     * Requires a current service profile; the name shown is the release's product name for that
     * profile's application name.
     */
    public String getProductName() {
        // Retrieve product name
        ServiceProfile profile = ApplicationRunner.getCurrentProfile();
        String appName = profile.getName();
        return Release.getInstance().getProductName(appName);
    }

    public ImageIcon getIcon() {
        return icon;
    }

    public String getIconPath() {
        return iconPath;
    }

    /**
     * Returns a new listener on each call. The confirmation dialog appears only when
     * java.awt.headless is unset or "false" and the profile property "<name>.ConfirmExit" is
     * "true", its default. Otherwise choice stays YES_OPTION and shutdown runs at once.
     */
    public ActionListener getShutdownListener() {
        ActionListener shutdownListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int choice = JOptionPane.YES_OPTION;
                ServiceProfile profile = ApplicationRunner.getCurrentProfile();
                String confirmExit = profile.getProperty(profile.getName() + ".ConfirmExit", "true");

                if ("false".equals(System.getProperty("java.awt.headless", "false"))) {
                    if (confirmExit.equals("true")) {
                        choice = JOptionPane.showConfirmDialog(null,
                                "Are you sure you want to shutdown the " + getProductName() + "?",
                                "Shutdown", JOptionPane.YES_NO_OPTION,
                                JOptionPane.WARNING_MESSAGE, getIcon());
                    }
                }
                // Closing the dialog or answering No yields a value other than YES_OPTION, so
                // nothing is shut down.
                if (choice == JOptionPane.YES_OPTION) {
                    try {
                        shutdown();
                    } catch (Exception ex) {
                        log.error("Failed shutting down the " + getProductName(), ex);
                    }
                }
            }
        };
        return shutdownListener;
    }

    public String getShutdownOverlayPath() {
        return shutdownOverlayPath;
    }

    public String getFailedOverlayPath() {
        return failedOverlayPath;
    }

    public String getInitOverlayPath() {
        return initOverlayPath;
    }

    /**
     * Path handed to getImage for the base tray image; a null image from there is passed on as is.
     */
    public abstract String getBaseIconPath();

    /**
     * Called from the Shutdown menu item once confirmed; exceptions it throws are logged, not
     * propagated.
     */
    public abstract void shutdown();

}
