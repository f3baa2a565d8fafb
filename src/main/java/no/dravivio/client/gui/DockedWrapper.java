package no.dravivio.client.gui;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
 * Frame of a desktop window docked in another window (the desktop's split panes or a viewer).
 * It has no window of its own: its content pane is placed by the one who docks it, and the frame
 * properties act on that content.
 */
public class DockedWrapper implements IFrame {

    private DesktopWindow desktopWindow;
    private Container content;
    private String title;
    private ImageIcon icon;
    private JButton defaultButton;
    private boolean resizable = true;

    public DesktopWindow getDesktopWindow() {
        return desktopWindow;
    }

    public void setDesktopWindow(DesktopWindow window) {
        desktopWindow = window;
    }

    public Container getContentPane() {
        return content;
    }

    public void setContentPane(Container content) {
        this.content = content;
        // A title set before the content arrives is shown once a ClosePane is given.
        if (content instanceof ClosePane && title != null)
            ((ClosePane) content).setText(title);
    }

    public String getTitle() {
        return title;
    }

    /**
     * A titled content (ClosePane) shows the title.
     */
    public void setTitle(String title) {
        this.title = title;
        if (content instanceof ClosePane)
            ((ClosePane) content).setText(title);
    }

    public ImageIcon getIcon() {
        return icon;
    }

    public void setIcon(ImageIcon icon) {
        this.icon = icon;
    }

    public JButton getDefaultButton() {
        return defaultButton;
    }

    public void setDefaultButton(JButton button) {
        defaultButton = button;
    }

    public Dimension getSize() {
        // Without content the size is zero.
        return content != null ? content.getSize() : new Dimension();
    }

    public void setSize(Dimension size) {
        setSize(size.width, size.height);
    }

    /**
     * The size is also the preferred size, which the docking container lays out by.
     */
    public void setSize(int width, int height) {
        if (content != null) {
            // The preferred size is set as well, since a size set alone would be undone when the
            // container lays out again.
            content.setPreferredSize(new Dimension(width, height));
            content.setSize(width, height);
        }
    }

    /**
     * @return the place in the container docked in; (-1,-1), never placed, if not docked
     */
    public Point getLocation() {
        // (-1,-1) is the location DialogWindow.setVisible takes as not placed yet.
        return content != null && content.getParent() != null ? content.getLocation() : new Point(-1, -1);
    }

    /**
     * The docking container places the content; the location is not changed here.
     */
    public void setLocation(int x, int y) {
    }

    public Rectangle getNormalBounds() {
        return content != null ? content.getBounds() : new Rectangle();
    }

    public int getExtendedState() {
        // A docked frame is always shown as normal; asking for another state is ignored.
        return Frame.NORMAL;
    }

    public void setExtendedState(int state) {
    }

    public boolean isResizable() {
        return resizable;
    }

    public void setResizable(boolean resizable) {
        // Only stored; the docking container decides the size.
        this.resizable = resizable;
    }

    public boolean isVisible() {
        return content != null && content.isVisible();
    }

    public void setVisible(boolean visible) {
        // The parent is laid out again only on a change, so the space of the content is given or
        // taken back.
        if (content != null && content.isVisible() != visible) {
            content.setVisible(visible);
            if (content.getParent() != null)
                content.getParent().validate();
        }
    }

    /**
     * Brings the window the content is docked in to the front.
     */
    public void toFront() {
        Window window = content != null ? SwingUtilities.getWindowAncestor(content) : null;
        if (window != null)
            window.toFront();
    }

    /**
     * Takes the content out of the container it is docked in.
     */
    public void dispose() {
        // The content field is kept after it is taken out.
        if (content != null && content.getParent() != null) {
            Container parent = content.getParent();
            parent.remove(content);
            parent.validate();
            parent.repaint();
        }
    }
}
