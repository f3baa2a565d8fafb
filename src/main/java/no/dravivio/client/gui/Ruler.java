/*
 * Draws a ruler of ticks and labels along the width or height of another component, with positions
 * scaled by the zoom factor. The ruler's mouse positions are compared directly with the
 * component's pixel length, so the ruler's origin is taken to line up with the component's. A
 * press near the component's end starts a drag that passes each pointer position to
 * handleUserResize and repaints. Mouse moves switch to a resize cursor near that end.
 */
package no.dravivio.client.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Horizontal or vertical ruler along a component, in units of the component scaled by the zoom
 * factor. The end of the ruler marks the size of the component and can be dragged to resize it.
 */
public class Ruler extends JComponent {

    /**
     * Tolerance in pixels on either side of the component's end for starting a resize.
     */
    private static final int GRIP = 4;

    /** The component measured. */
    protected Component comp;
    /** SwingConstants.HORIZONTAL or SwingConstants.VERTICAL. */
    protected int type;
    private double zoomFactor = 1.0;
    /**
     * Set only by a press near the end; only then do drags resize.
     */
    private boolean resizing;

    public Ruler(Component comp, int type, int size) {
        this.comp = comp;
        this.type = type;
        // The length along the ruler is left at zero for the layout to set; size is the thickness
        // only.
        setPreferredSize(type == SwingConstants.HORIZONTAL ? new Dimension(0, size) : new Dimension(size, 0));
        setBackground(UIManager.getColor("control"));
        setOpaque(true);
        MouseAdapter mouse = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // With the component 300 pixels wide, a press at x 302 gives |302 - 300| = 2,
                // which is at most GRIP, so dragging resizes.
                resizing = Math.abs(pos(e) - getLength()) <= GRIP;
            }

            public void mouseDragged(MouseEvent e) {
                if (resizing) {
                    handleUserResize(pos(e));
                    repaint();
                }
            }

            public void mouseReleased(MouseEvent e) {
                resizing = false;
            }

            public void mouseMoved(MouseEvent e) {
                boolean atEnd = Math.abs(pos(e) - getLength()) <= GRIP;
                // A null cursor makes the ruler use its parent's cursor.
                setCursor(!atEnd ? null : Cursor.getPredefinedCursor(
                        Ruler.this.type == SwingConstants.HORIZONTAL ? Cursor.E_RESIZE_CURSOR : Cursor.S_RESIZE_CURSOR));
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
    }

    private int pos(MouseEvent e) {
        return type == SwingConstants.HORIZONTAL ? e.getX() : e.getY();
    }

    /**
     * Length of the measured component, in pixels.
     */
    private int getLength() {
        return type == SwingConstants.HORIZONTAL ? comp.getWidth() : comp.getHeight();
    }

    /**
     * Called while the end of the ruler is dragged, with the new size in pixels. This resizes the
     * component.
     */
    public void handleUserResize(int size) {
        // Dragging past the ruler's start gives a negative position; it is clamped to zero. The
        // size is in pixels and is not divided by the zoom factor.
        size = Math.max(0, size);
        if (type == SwingConstants.HORIZONTAL) {
            comp.setSize(size, comp.getHeight());
        } else {
            comp.setSize(comp.getWidth(), size);
        }
    }

    public double getZoomFactor() {
        return zoomFactor;
    }

    public void setZoomFactor(double zoomFactor) {
        this.zoomFactor = zoomFactor;
        repaint();
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        int w = getWidth();
        int h = getHeight();
        g.setColor(getBackground());
        g.fillRect(0, 0, w, h);
        int length = getLength();
        int thickness = type == SwingConstants.HORIZONTAL ? h : w;
        g.setColor(Color.black);
        // a tick every 10 units, longer every 50, labelled every 100
        for (int unit = 0; zoomFactor > 0 && unit * zoomFactor <= length; unit += 10) {
            int p = (int) (unit * zoomFactor);
            // Hundreds are tested first because they are also multiples of 50; with a thickness of
            // 20 the ticks are 10, 6 and 4 pixels long.
            int tick = unit % 100 == 0 ? thickness / 2 : (unit % 50 == 0 ? thickness / 3 : thickness / 5);
            if (type == SwingConstants.HORIZONTAL) {
                g.drawLine(p, h - tick, p, h - 1);
                if (unit % 100 == 0) {
                    g.drawString(String.valueOf(unit), p + 2, h / 2);
                }
            } else {
                g.drawLine(w - tick, p, w - 1, p);
                if (unit % 100 == 0) {
                    // The ascent moves the label below its tick so the text starts at the tick.
                    g.drawString(String.valueOf(unit), 1, p + g.getFontMetrics().getAscent());
                }
            }
        }
        g.setColor(UIManager.getColor("controlShadow"));
        if (type == SwingConstants.HORIZONTAL) {
            // A two-pixel bar over pixels length-1 and length marks the component's end, the spot
            // a press must be near to resize.
            g.fillRect(length - 1, 0, 2, h);
        } else {
            g.fillRect(0, length - 1, w, 2);
        }
    }
}
