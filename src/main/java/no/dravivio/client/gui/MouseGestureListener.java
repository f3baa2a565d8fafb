package no.dravivio.client.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Mouse listener for navigation gestures: pressing the right button and releasing it further to
 * the left means back, further to the right means forward.
 */
public abstract class MouseGestureListener extends MouseAdapter {

    /** Horizontal distance, in pixels, a gesture must cover. */
    private static final int DISTANCE = 40;

    private int startX;
    private int startY;
    private boolean pressed;

    public abstract void back();

    public abstract void forward();

    public void mousePressed(MouseEvent e) {
        // Pressing any other button clears the gesture, so both press and release must be of the
        // right button.
        pressed = SwingUtilities.isRightMouseButton(e);
        // Screen coordinates keep the distance right whichever component reports the event.
        startX = e.getXOnScreen();
        startY = e.getYOnScreen();
    }

    public void mouseReleased(MouseEvent e) {
        if (pressed && SwingUtilities.isRightMouseButton(e)) {
            pressed = false;
            int dx = e.getXOnScreen() - startX;
            int dy = e.getYOnScreen() - startY;
            // Example: dx = -60 needs |dy| < 30 and means back; with dx = 41, |dy| may be at most
            // 19 because of the integer division.
            if (Math.abs(dx) >= DISTANCE && Math.abs(dy) < Math.abs(dx) / 2) {
                // Consumed, so listeners that check isConsumed can ignore this release.
                e.consume();
                if (dx < 0) {
                    back();
                } else {
                    forward();
                }
            }
        }
    }

    /**
     * Adds the listener to the component and all components inside it.
     */
    public static void installMouseGesturesRecursively(Component comp, MouseGestureListener listener) {
        // The same instance goes on every component; components added later do not get it.
        comp.addMouseListener(listener);
        if (comp instanceof Container) {
            Component[] children = ((Container) comp).getComponents();
            for (int i = 0; i < children.length; i++) {
                installMouseGesturesRecursively(children[i], listener);
            }
        }
    }
}
