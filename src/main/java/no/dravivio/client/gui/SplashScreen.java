package no.dravivio.client.gui;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The image shown while the client starts. It closes when the first window of the client is
 * shown (setComponent), or at the latest after the time given.
 */
public class SplashScreen extends JWindow {

    /**
     * The splash shown last. setComponent closes only this one, and a splash clears it only while
     * it is still the one held.
     */
    private static SplashScreen current;

    /**
     * Shows the splash.
     * @param image the image
     * @param owner the window it belongs to, null for none
     * @param waitTime the longest time shown, in seconds
     */
    public SplashScreen(ImageIcon image, Window owner, int waitTime) {
        super(owner);
        JLabel label = new JLabel(image);
        label.setBorder(BorderFactory.createLineBorder(java.awt.Color.gray));
        getContentPane().add(label, BorderLayout.CENTER);
        pack();
        setLocationRelativeTo(null);

        // The wait is in seconds and Timer takes milliseconds, so 5 becomes 5000. The timer fires
        // on the event thread.
        Timer timer = new Timer(waitTime * 1000, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
        // The timer closes the splash once, not repeatedly.
        timer.setRepeats(false);
        timer.start();

        // Set before showing, so setComponent can already find this splash while it appears.
        current = this;
        setVisible(true);
    }

    private void close() {
        setVisible(false);
        dispose();
        // A newer splash may have replaced this one. When this timer fires late, it must not clear
        // the newer one.
        if (current == this)
            current = null;
    }

    /**
     * The window now shown takes over from the splash, which closes.
     */
    public static void setComponent(final DesktopWindow window) {
        // Read now, because current may change or be cleared before the queued task runs.
        final SplashScreen splash = current;
        if (splash != null) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    splash.close();
                    // The window is brought forward after the splash closes, so the window does
                    // not stay behind other windows.
                    if (window != null && window.isVisible())
                        window.toFront();
                }
            });
        }
    }
}
