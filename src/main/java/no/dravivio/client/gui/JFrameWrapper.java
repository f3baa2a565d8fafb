package no.dravivio.client.gui;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Shows a desktop window in a frame of its own. Closing the frame disposes the desktop window,
 * which decides by its close operation what happens.
 */
public class JFrameWrapper extends JFrame implements IFrame {

    private DesktopWindow desktopWindow;
    private ImageIcon icon;
    private Rectangle normalBounds;

    public JFrameWrapper() {
        // The frame never closes itself. windowClosing disposes the desktop window instead, and
        // that window decides what happens.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // (-1,-1) tells DesktopWindow.setSize that the frame was never placed
        super.setLocation(-1, -1);

        addWindowListener(desktopWindowEvents(this));
        // Tracks the last bounds in the normal state. A maximized frame can then still report
        // where it would return to.
        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                storeNormalBounds();
            }

            public void componentMoved(ComponentEvent e) {
                storeNormalBounds();
            }
        });
    }

    /**
     * Passes the closing and (de)activation of a wrapper's window on to its desktop window.
     */
    static WindowListener desktopWindowEvents(final IFrame frame) {
        // Events that arrive while no desktop window is set are dropped.
        return new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                if (frame.getDesktopWindow() != null)
                    frame.getDesktopWindow().dispose();
            }

            public void windowActivated(WindowEvent e) {
                if (frame.getDesktopWindow() != null)
                    frame.getDesktopWindow().focusGained();
            }

            public void windowDeactivated(WindowEvent e) {
                if (frame.getDesktopWindow() != null)
                    frame.getDesktopWindow().focusLost();
            }
        };
    }

    private void storeNormalBounds() {
        // Moves and resizes while maximized or iconified are not stored, so the last normal bounds
        // are kept.
        if (getExtendedState() == Frame.NORMAL)
            normalBounds = getBounds();
    }

    /**
     * A frame whose window set no size takes the size its content asks for, centred on the screen.
     */
    public void setVisible(boolean visible) {
        // A width and height of 0 mean that no size was set yet. A frame sized earlier keeps its
        // size and place.
        if (visible && getWidth() == 0 && getHeight() == 0) {
            pack();
            setLocationRelativeTo(null);
        }
        super.setVisible(visible);
    }

    /**
     * An iconified frame is shown again as it comes to the front.
     */
    public void toFront() {
        // Clears only the iconified bit, so a maximized frame stays maximized. Example: ICONIFIED
        // | MAXIMIZED_BOTH (7) becomes MAXIMIZED_BOTH (6).
        setExtendedState(getExtendedState() & ~Frame.ICONIFIED);
        super.toFront();
    }

    public DesktopWindow getDesktopWindow() {
        return desktopWindow;
    }

    public void setDesktopWindow(DesktopWindow window) {
        desktopWindow = window;
    }

    public void setContentPane(Container content) {
        // a frame cannot be without a content pane; an empty one stands in for none
        if (content == null)
            content = new JPanel();
        super.setContentPane(content);
    }

    public ImageIcon getIcon() {
        return icon;
    }

    public void setIcon(ImageIcon icon) {
        this.icon = icon;
        setIconImage(icon != null ? icon.getImage() : null);
    }

    public JButton getDefaultButton() {
        return getRootPane().getDefaultButton();
    }

    public void setDefaultButton(JButton button) {
        getRootPane().setDefaultButton(button);
    }

    public Rectangle getNormalBounds() {
        // Before any normal bounds were stored, or while the frame is normal, the current bounds
        // are the normal ones.
        if (normalBounds == null || getExtendedState() == Frame.NORMAL)
            return getBounds();
        // A copy, so callers cannot change the stored bounds.
        return new Rectangle(normalBounds);
    }
}
