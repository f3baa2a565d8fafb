/*
 * Lets the user reorder a toolbar's components by dragging them with the left mouse button, and
 * draws an insertion marker on the root pane's glass pane while the drag lasts. Components added
 * through add(Component) get a shared pair of press, drag and release listeners. A press records
 * the start point. The first drag past a threshold records drop zones and highlights the
 * component, and later drags pick a zone and draw the marker. The release moves the component and
 * restores its look. Drag state lives in static fields, so all instances share one drag at a time,
 * while the start point and drop index are kept per toolbar.
 */
package no.dravivio.client.gui.toolbar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.UIManager;

import no.dravivio.client.gui.AxxButton;
import no.dravivio.client.gui.AxxPopupButton;
import no.dravivio.client.gui.Toolbar;

/**
 * This is a toolbar implementation that lets the user rearrange its
 * components by dragging them with the mouse.
 *
 * It is up to the application to make changes persistent.
 */
public class AxxEditableToolbar extends Toolbar {
    /**
     * Pixels the pointer must move on either axis from the press point before a drag starts.
     */
    private static final int DRAG_THRESHOLD = 10;
    /**
     * Half-width of the drop zone around each component's left edge; a component whose left edge
     * is at x=100 gets the zone 80..120.
     */
    private static final int DRAG_MARGIN = 20;
    /**
     * Drop index meaning nothing is dropped; mousePressed resets to it, so a click without a drag
     * moves nothing.
     */
    private static final int NO_DRAG = -1;
    /**
     * Drop index that makes mouseReleased move the dragged component into the popup menu of
     * moveToFolder instead of reordering it.
     */
    private static final int MOVE_TO_FOLDER = -2;
    /**
     * Index of the first component that can be a drop position; indexOf, the drop zones and the
     * clamped insert index all start here.
     */
    private static final int COMP_OFFSET = 2;

    private static final Color selColor = UIManager.getColor("Table.selectionBackground");
    /**
     * Saved look of the dragged component, restored on release.
     */
    private static Color orgBgColor;
    private static Color orgFgColor;
    private static boolean orgOpaque;
    /**
     * True from the first drag event past the threshold until the next release.
     */
    private static boolean dragInProgress;
    /**
     * Drop zones indexed by insertion position, each Point used as a range with x as the left
     * bound and y as the right bound; slots below COMP_OFFSET stay null.
     */
    private static Point[] dragSites;
    private static Component dragComp;
    private static AxxPopupButton moveToFolder;

    /**
     * Press position in the pressed component's coordinates, and this toolbar's chosen drop index.
     */
    int x, y;
    int pos = NO_DRAG;

    /**
     * Added to the glass pane while it is shown during a drag; a Swing component with a mouse
     * listener takes the mouse events over its area.
     */
    private static MouseListener emptyListener = new MouseAdapter() {
    };

    private static MouseListener mouseListener = new MouseAdapter() {
        public void mouseReleased(MouseEvent e) {
            AxxEditableToolbar toolbar = (AxxEditableToolbar) (((Component) e.getSource()).getParent());

            int pos = toolbar.getMovePos();

            if (dragInProgress) {
                if (pos == NO_DRAG) {
                    // no drop.
                } else if (pos == MOVE_TO_FOLDER) {
                    // dropped over AxxPopupButton with folder icon.
                    JPopupMenu popup = moveToFolder.getPopupMenu();
                    toolbar.remove(dragComp);

                    if (dragComp instanceof AxxButton) {
                        Action action = ((AxxButton) dragComp).getAction();
                        popup.add(new JMenuItem(action));
                        popup.repaint();
                    } else if (dragComp instanceof AxxPopupButton) {
                        AxxPopupButton folder = (AxxPopupButton) dragComp;
                        JMenu menu = new JMenu(folder.getText());
                        menu.setIcon(folder.getIcon());
                        popup.add(menu);
                    }
                } else {
                    int currentPos = toolbar.indexOf(dragComp);
                    int num = toolbar.getComponentCount();
                    // Removing the component first shifts everything after it down by one, so a
                    // later target is decremented, and a target just after the component is its
                    // own slot. Example: dragging index 2 onto zone 5 gives 4, and after removal
                    // index 4 is in front of the component that was at 5.
                    if (pos > currentPos) {
                        if (pos == currentPos + 1) {
                            pos = currentPos;
                        } else {
                            pos--;
                        }
                    }
                    // A drop on the trailing zone num gives num-1, which after the removal is the
                    // end of the toolbar.
                    pos = Math.max(COMP_OFFSET, Math.min(pos, num - 1));
                    toolbar.remove(dragComp);
                    toolbar.add(dragComp, Math.max(1, pos));
                }

                // Cleanup runs for every outcome of a drag, including a release outside all zones.
                Component glassPane = toolbar.getGlassPane();
                glassPane.removeMouseListener(emptyListener);
                glassPane.setVisible(false);
                ((JComponent) dragComp).setOpaque(orgOpaque);
                dragComp.setBackground(orgBgColor);
                dragComp.setForeground(orgFgColor);
            }
            // The reset and relayout happen even when the press never became a drag.
            dragInProgress = false;
            toolbar.refresh();
        }

        /**
         * Remember start position of drag.
         */
        public void mousePressed(MouseEvent e) {
            if ((e.getModifiers() & InputEvent.BUTTON1_MASK) > 0) {
                AxxEditableToolbar toolbar = (AxxEditableToolbar) (((Component) e.getSource()).getParent());
                toolbar.setDragStart(e.getX(), e.getY());
                // Clears any drop index left from an earlier drag.
                toolbar.setMovePos(-1);
            }
        }
    };

    private static MouseMotionListener motionListener = new MouseMotionAdapter() {
        public void mouseDragged(MouseEvent e) {
            if ((e.getModifiers() & InputEvent.BUTTON1_MASK) > 0) {
                Component comp = (Component) e.getSource();
                AxxEditableToolbar toolbar = (AxxEditableToolbar) (comp.getParent());

                Point p = toolbar.getDragStart();
                int x = e.getX();
                int y = e.getY();
                if (Math.abs(x - p.x) >= DRAG_THRESHOLD || Math.abs(y - p.y) >= DRAG_THRESHOLD) {

                    Component glassPane = toolbar.getGlassPane();
                    Graphics g = glassPane.getGraphics();
                    int num = toolbar.getComponentCount();

                    // The first event past the threshold builds the zones from the current layout,
                    // and they stay fixed for the rest of the drag.
                    if (!dragInProgress) {
                        int i = 0;
                        int compX;
                        dragSites = new Point[num + 1];

                        for (i = COMP_OFFSET; i < num; i++) {
                            compX = toolbar.getComponent(i).getX();
                            dragSites[i] = new Point(compX - DRAG_MARGIN, compX + DRAG_MARGIN);
                        }
                        // first insertion point is 0 == COMP_OFFSET.
                        dragSites[COMP_OFFSET].x = 0;
                        // The trailing zone num runs from 20 pixels left of the last component's
                        // right edge to the toolbar's width, for dropping at the end.
                        compX = toolbar.getComponent(num - 1).getX() + toolbar.getComponent(num - 1).getWidth();
                        dragSites[num] = new Point(compX - DRAG_MARGIN, toolbar.getWidth());

                        // capture original color of component.
                        dragComp = comp;
                        // Saved before highlighting so the release can restore it.
                        orgOpaque = ((JComponent) (dragComp)).isOpaque();
                        g.setColor(Color.red);
                        orgBgColor = dragComp.getBackground();
                        orgFgColor = dragComp.getForeground();
                        ((JComponent) (dragComp)).setOpaque(true);
                        dragComp.setBackground(selColor);
                        dragComp.setForeground(Color.white);

                        glassPane.setVisible(true);
                        glassPane.addMouseListener(emptyListener);
                        dragInProgress = true;
                        glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                        // Puts the previous marker position off-screen, so the first XOR erase in
                        // paintCursor draws nowhere visible.
                        oldY = oldX = -100;
                    } else {
                        // Event x is relative to the dragged component; adding its x makes it
                        // relative to the toolbar, like the zones.
                        x += comp.getX();
                        int height = toolbar.getHeight() - 2;
                        boolean valid = false;
                        // Zones overlap when component edges are less than 2*DRAG_MARGIN apart,
                        // and the first matching zone wins; if none matches, the previous drop
                        // index stays.
                        for (int i = COMP_OFFSET; i < dragSites.length && !valid; i++) {
                            p = dragSites[i];
                            if (x >= dragSites[i].x && x <= dragSites[i].y) {
                                // For an inner zone the marker goes one pixel left of that
                                // component's left edge (edge 100 gives toolbar x plus 99); for
                                // the trailing zone it goes one pixel left of the last component's
                                // right edge.
                                if (i != dragSites.length - 1) {
                                    x = toolbar.getX() + dragSites[i].y - DRAG_MARGIN - 1;
                                } else {
                                    x = toolbar.getX() + dragSites[i].x + DRAG_MARGIN - 1;
                                }
                                // avoid "flickering" on first hit.
                                if (x != oldX) {
                                    g.setColor(SystemColor.control);
                                    // In XOR mode drawing the same shape twice restores the
                                    // pixels, so painting at the old position erases the previous
                                    // marker before the new one is drawn.
                                    g.setXORMode(Color.black);
                                    paintCursor(g, oldX, oldY, height);
                                    paintCursor(g, x, toolbar.getY() + 1, height);
                                }
                                toolbar.setMovePos(i);
                                valid = true;
                            }
                        }
                    }
                }
            }
        }

        // Last marker position, held by the one shared listener for all toolbars.
        private int oldX = -100;
        private int oldY = -100;

        // Draws an I-shaped marker, a 2-pixel bar with 4-pixel caps at top and bottom, and records
        // its position for the next erase.
        private void paintCursor(Graphics g, int x, int y, int height) {
            oldX = x;
            oldY = y;
            g.fillRect(x, y + 1, 2, height - 2);
            g.drawLine(x - 1, y, x + 2, y);
            g.drawLine(x - 1, y + height - 1, x + 2, y + height - 1);
        }
    };

    private void setMovePos(int pos) {
        this.pos = pos;
    }

    private int getMovePos() {
        return pos;
    }

    /**
     * Searches from COMP_OFFSET, so a component at index 0 or 1, or one not on the toolbar, gives
     * -1.
     */
    private int indexOf(Component comp) {
        Component[] comps = getComponents();

        for (int i = COMP_OFFSET; i < comps.length; i++) {
            if (comps[i] == comp) {
                return i;
            }
        }
        return -1;
    }

    public AxxEditableToolbar(String ID, String name) {
        super(ID, name);
    }

    /**
     * Only components added through this overload get the drag listeners.
     */
    public Component add(Component comp) {
        super.add(comp);

        comp.addMouseListener(mouseListener);
        comp.addMouseMotionListener(motionListener);

        return comp;
    }

    /**
     * Walks up the parents to the enclosing JRootPane; gives null when the toolbar is not inside
     * one.
     */
    public Component getGlassPane() {
        Container parent = getParent();
        while (!(parent == null || parent instanceof JRootPane)) {
            parent = parent.getParent();
        }
        if (parent instanceof JRootPane) {
            return ((JRootPane) parent).getGlassPane();
        } else {
            return null;
        }
    }

    private void setDragStart(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Returns a new Point on each call, so callers can change it without touching the stored
     * start.
     */
    private Point getDragStart() {
        return new Point(x, y);
    }

    private void refresh() {
        revalidate();
        repaint();
    }
}
