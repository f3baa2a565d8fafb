// Stand-in for the JLoox 2D diagram library, written for this project from its callers in
// client.gui.map and client.appl.mapviewer; not the library.
package com.loox.jloox;

import java.awt.Color;

/**
 * A text label of a group. Its location is relative to the group: (x, y) in units of the
 * group's width and height from its top-left corner; the alignments (0 leading, 1 centre,
 * 2 trailing) tell which point of the label is put there.
 */
public class LxLabel extends LxAbstractText {

    private double relX, relY;
    private short horizontalAlignment, verticalAlignment;

    public void setText(Object text) {
        setText(text == null ? "" : text.toString());
    }

    public void setBackground(Color color) {
        setPaint(color);
    }

    public void setHorizontalAlignment(short alignment) {
        horizontalAlignment = alignment;
    }

    public void setVerticalAlignment(short alignment) {
        verticalAlignment = alignment;
    }

    public void setLocation(double x, double y) {
        relX = x;
        relY = y;
        fireVisualChanged();
    }

    /** Puts the label on the group's bounds. */
    void place(double groupWidth, double groupHeight) {
        x = relX * groupWidth - horizontalAlignment * width / 2;
        y = relY * groupHeight - verticalAlignment * height / 2;
    }
}
