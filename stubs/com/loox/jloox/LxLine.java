// Stand-in for the JLoox 2D diagram library, written for this project from its callers in
// client.gui.map and client.appl.mapviewer; not the library.
package com.loox.jloox;

/**
 * A plain line.
 */
public class LxLine extends LxAbstractLine {

    public LxLine(double x1, double y1, double x2, double y2) {
        super(x1, y1, x2, y2);
    }
}
