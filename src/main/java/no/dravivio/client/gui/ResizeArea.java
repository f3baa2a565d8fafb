/*
 * Gives a window a resize grip: a press records the pointer's screen position and the window's
 * size, and each drag sets the window's size from those two. The grip draws three pairs of
 * diagonal lines in its bottom-right corner. A release clears the recorded start, which ends the
 * drag.
 */
package no.dravivio.client.gui;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * Grip in the corner of a status bar; dragging it resizes the window.
 */
public class ResizeArea extends JComponent {

    private static final int SIZE = 14;

    private DesktopWindow window;
    /**
     * Null except between a press and a release; while it is null, drags do nothing.
     */
    private Point start;
    private Dimension startSize;

    public ResizeArea(DesktopWindow window) {
        this.window = window;
        setPreferredSize(new Dimension(SIZE, SIZE));
        setMinimumSize(new Dimension(SIZE, SIZE));
        setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
        MouseAdapter mouse = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // Screen coordinates are used because the grip moves with the window's corner as
                // it resizes, so positions relative to the grip would shift under the pointer.
                start = e.getLocationOnScreen();
                startSize = ResizeArea.this.window.getSize();
            }

            public void mouseDragged(MouseEvent e) {
                if (start != null) {
                    Point p = e.getLocationOnScreen();
                    // With a 400x300 window pressed at (500,500) and dragged to (520,490), the
                    // window becomes 420x290; no lower bound is applied here.
                    ResizeArea.this.window.setSize(startSize.width + p.x - start.x,
                                                   startSize.height + p.y - start.y);
                }
            }

            public void mouseReleased(MouseEvent e) {
                start = null;
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
    }

    protected void paintComponent(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        // SIZE 14 gives i = 4, 8 and 12; each light line has a shadow line one pixel nearer the
        // corner.
        for (int i = 4; i < SIZE; i += 4) {
            g.setColor(SystemColor.controlLtHighlight);
            g.drawLine(w - i, h - 1, w - 1, h - i);
            g.setColor(SystemColor.controlShadow);
            g.drawLine(w - i + 1, h - 1, w - 1, h - i + 1);
        }
    }
}
