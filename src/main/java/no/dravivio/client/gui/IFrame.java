package no.dravivio.client.gui;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * The frame a desktop window is shown in: a frame, a dialog or a place docked in the desktop.
 */
public interface IFrame {

    /**
     * The wrappers pass the closing and activation of their window on to this desktop window. With
     * null, those events are dropped.
     */
    public DesktopWindow getDesktopWindow();

    public void setDesktopWindow(DesktopWindow window);

    public Container getContentPane();

    /**
     * The wrappers put an empty panel in place of null.
     */
    public void setContentPane(Container content);

    public String getTitle();

    public void setTitle(String title);

    public ImageIcon getIcon();

    public void setIcon(ImageIcon icon);

    public JButton getDefaultButton();

    public void setDefaultButton(JButton button);

    public Dimension getSize();

    public void setSize(Dimension size);

    public void setSize(int width, int height);

    public Point getLocation();

    public void setLocation(int x, int y);

    /**
     * The bounds of the frame in its normal (not maximized) state.
     */
    public Rectangle getNormalBounds();

    /**
     * Frame state bits such as Frame.ICONIFIED. A dialog is always Frame.NORMAL.
     */
    public int getExtendedState();

    public void setExtendedState(int state);

    public boolean isResizable();

    public void setResizable(boolean resizable);

    public boolean isVisible();

    public void setVisible(boolean visible);

    public void toFront();

    public void dispose();
}
