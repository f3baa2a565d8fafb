// Stand-in for the Windows-only native tray icon library, written for this project from its
// callers; not the library. There is no native tray icon here: initTrayIcon reports it unavailable.
package com.jeans.trayicon;

import java.awt.Image;

public class WindowsTrayIcon {

    private static final String UNAVAILABLE = "Windows tray icon is not available on this platform";

    private Image image;
    private String toolTip;
    private TrayIconPopup popup;
    private boolean visible;

    /** No tray icon of this product runs, as none can run here. */
    public static boolean isRunning(String appName) {
        return false;
    }

    /** Always fails: the native tray icon does not exist on this platform. */
    public static void initTrayIcon(String appName) {
        throw new UnsatisfiedLinkError(UNAVAILABLE);
    }

    public static void cleanUp() {
    }

    public WindowsTrayIcon(Image image, int width, int height) {
        // Unlike the library, which creates a native icon, this stub always throws.
        throw new UnsatisfiedLinkError(UNAVAILABLE);
    }

    public void setImage(Image image, int width, int height) {
        this.image = image;
    }

    public void setToolTipText(String text) {
        toolTip = text;
    }

    public void setPopup(TrayIconPopup popup) {
        this.popup = popup;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
